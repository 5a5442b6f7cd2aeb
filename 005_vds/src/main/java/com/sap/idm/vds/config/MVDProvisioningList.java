package com.sap.idm.vds.config;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A static container for all provisioning groups.
 */
public class MVDProvisioningList {
  
  /**
   * allProvisioningGroups is the active set read by lookups and createInternalTree;
   * newProvisioningGroups is the staging set filled by readProvisioningGroup. Both are keyed by
   * the group ID boxed as Integer.
   */
  private static Hashtable allProvisioningGroups = new Hashtable();
  private static Hashtable newProvisioningGroups = new Hashtable();
    
  /**
   * Returns a single MVDProvisioningGroup with the given ID.
   * @param id it is the ID, not the name of the MVDProvisioningGroup !!! 
   * @return MVDProvisioningGroup with the specified ID
   */
  public static MVDProvisioningGroup getProvisioningGroupByID(int id) {
    // The key must be boxed as Integer to match the keys put in readProvisioningGroup. Returns
    // null when no active group has this ID.
    return (MVDProvisioningGroup)allProvisioningGroups.get(new Integer(id));
  }

  /**
   * Internal usage only.
   * Apply the new changes in provisioning group's configuration 
   * to the running namespace.
   */  
  public static void applyChanges()
  {
    // This swaps the reference and copies nothing. Afterwards both fields share one table until
    // the next readProvisioningGroup replaces the staging field with a fresh table, so a later
    // reload never changes the active set.
    allProvisioningGroups =  newProvisioningGroups;
  }

  /**
   * This method is executed when changes in config occurs.
   * It reads all the provisioning groups into a new list
   * that becomes active on applyChanges().
   * @param dsTopNode root of the XML subtree containing provisioning groups description
   */
  public static void reloadConfig(Node dsTopNode) throws MVDConfigException {
    // This only stages the groups. Lookups keep seeing the previous set until applyChanges is
    // called.
    readProvisioningGroup(dsTopNode);
  }  
  
  /**
   * This method is the first entry point during startup. 
   * It loads the whole list of provisioning groups.
   */
  public static void loadConfig(Node dsTopNode) throws MVDConfigException {
    // If reading throws, applyChanges is skipped and the previously active set stays in place. The
    // catch only rethrows the same exception.
    try {
      readProvisioningGroup(dsTopNode);
      applyChanges();
    } catch(MVDConfigException e) {
      throw e;
    }     
  }
  
  /**
   * Read all provisioning groups.
   * @param dsTopNode root of the XML subtree containing provisioningGroup description
   * @throws MVDConfigException in case invalid configuration entries are found.
   */  
  public static void readProvisioningGroup(Node dsTopNode) throws MVDConfigException {
    // A fresh table on every read, so groups missing from the new config are dropped. If an
    // exception occurs, this table holds only the groups read before it.
    newProvisioningGroups = new Hashtable();
      // Read all the provisioning groups in the config file:
      NodeList nodeList = dsTopNode.getChildNodes();
      // Every child of the top node is a candidate. Children without child nodes, such as
      // whitespace text, are rejected by fillProvisioningGroup and not added.
      for(int i = 0; i < nodeList.getLength(); i++) { // Search for provisioning groups
        MVDProvisioningGroup ds = new MVDProvisioningGroup();
        // The key is the group's ID, so a later group with the same ID replaces an earlier one.
        if (fillProvisioningGroup(ds, nodeList.item(i))) {
          // Add the new group in the configuration:
          newProvisioningGroups.put(new Integer(ds.ID()), ds);
        }
      }
  }
 
  /**
   * Gets the provisioning Group from a given XML subtree.
   * Fills the given provisioningGroup DS with data from xml tree.
   * @return true if success and false otherwise
   * @throws MVDConfigException for errors
   */
  private static boolean fillProvisioningGroup(MVDProvisioningGroup ds, Node dsRecordNode) 
     throws MVDConfigException {    
    // Text nodes and empty elements are not groups. They give false rather than an error.
    if(!dsRecordNode.hasChildNodes()) {
      return false;
    }
    try {
      // Get the names and values of all the provisioning params:
      NodeList nodeList = dsRecordNode.getChildNodes();
      for(int i = 0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        // Empty elements are skipped, so an empty tag leaves that field at its default.
        if(!node.hasChildNodes()) {
          continue;
        }
        String nodeStr = node.getNodeName();
        // Update local DS with values from config:
        String strVal;
        boolean boolVal;
        if(nodeStr.equalsIgnoreCase("ID")) {
          // Only the first child's value is read. A value split over several child nodes is cut at
          // the first one.
          strVal = node.getFirstChild().getNodeValue();
          ds.SetID(strVal);
        } else if(nodeStr.equalsIgnoreCase("Name")) {
          strVal = node.getFirstChild().getNodeValue();
          ds.SetName(strVal);
        } else if(nodeStr.equalsIgnoreCase("Enabled")) {
          // Only the text "true", in any case, enables the group; any other text disables it.
          boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
          ds.SetIsAllowed(boolVal);
        } else if(nodeStr.equalsIgnoreCase("Description")) { 
          // ignore
        } else if(nodeStr.equalsIgnoreCase("Source")) { 
          MVDSource sss = new MVDSource();
          MVDSourceList.FillSource(sss, node);
          ds.AddUpdateElements(sss);
        } else if(nodeStr.equalsIgnoreCase("AddUpdateDS")) { 
          MVDProvisioningUpdateElem cr = new MVDProvisioningUpdateElem();
          // An update element with no children is left out of the list instead of being added
          // empty.
          if(fillProvisioningGroupElem(cr, node)) {
            ds.getAddUpdateElements().add(cr);
          }
        } else if(nodeStr.equalsIgnoreCase("ModUpdateDS")) { 
          MVDProvisioningUpdateElem cr = new MVDProvisioningUpdateElem();
          if(fillProvisioningGroupElem(cr, node)) {
            ds.getModifyUpdateElements().add(cr);
          }
        } else if(nodeStr.equalsIgnoreCase("DeleteUpdateDS")) { 
          MVDProvisioningUpdateElem cr = new MVDProvisioningUpdateElem();
          if(fillProvisioningGroupElem(cr, node)) {
            ds.getDeleteUpdateElements().add(cr);
          }
        } else if(nodeStr.equalsIgnoreCase("UniqueName")) {
          strVal = node.getFirstChild().getNodeValue();
          // An empty UniqueName keeps the unique name already in the group.
          if (strVal != null && strVal.length() > 0)
		    ds.setUniqueName(strVal);
        } else {
          /* The node type is not correct */
          throw new MVDConfigException(
            "Configuration error: Wrong node type in Provisioning group config: " 
            + nodeStr);
        }
      }
    } catch(NumberFormatException nfe) {
      // Parse and DOM errors are both turned into MVDConfigException, so callers handle a single
      // exception type. Any unknown tag also fails the whole load.
      throw new MVDConfigException("Provisioning Configuration error: invalid format: " + nfe.getMessage());
    } catch(DOMException de) {
      throw new MVDConfigException("Provisioning Configuration error: Cannot get node value: " + de.getMessage());
    } 
    /*
        If processing was successful, fill in the provisioning updates with
        the appropriate sources:
      */   
    try {
      // This runs after every child is read, so all three update lists are complete whatever order
      // the elements appear in.
      ds.SetSources(ds.getAddUpdateElements());
      ds.SetSources(ds.getModifyUpdateElements());
      ds.SetSources(ds.getDeleteUpdateElements());
    } catch(Exception e) {
      // Any exception, runtime ones included, becomes this message; the cause's text is not kept.
      throw new MVDConfigException("Provisioning config, Could not find proper source");
    }
    return true;
  }

  /**
   * Gets the provisioning Group ELEM from a given XML subtree.
   * Fills the given provisioningGroup ELEM DS with data from xml tree.
   * @return true if success and false otherwise
   * @throws MVDConfigException for errors
   */
  private static boolean fillProvisioningGroupElem(MVDProvisioningUpdateElem ds, Node dsRecordNode) 
     throws MVDConfigException {    
    // As with groups, an element without children is treated as absent and gives false.
    if(!dsRecordNode.hasChildNodes()) {
      return false;
    }
    try {
      // Get the names and values of all the provisioning params:
      NodeList nodeList = dsRecordNode.getChildNodes();
      for(int i = 0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        if(!node.hasChildNodes()) {
          continue;
        }
        String nodeStr = node.getNodeName();
        // Update local DS with values from config:
        String strVal;
        boolean boolVal;
        if(nodeStr.equalsIgnoreCase("SrcID")) { 
          strVal = node.getFirstChild().getNodeValue();
          ds.SetSrcID(strVal);
        } else if(nodeStr.equalsIgnoreCase("UpdID")) { 
          strVal = node.getFirstChild().getNodeValue();
          ds.SetUpdID(strVal);
        } else if(nodeStr.equalsIgnoreCase("Operation")) { 
          strVal = node.getFirstChild().getNodeValue();
          ds.SetOperation(strVal);
        } else if(nodeStr.equalsIgnoreCase("OnError")) { 
          strVal = node.getFirstChild().getNodeValue();
          ds.SetOnError(strVal);
        } else if(nodeStr.equalsIgnoreCase("Attributes")) { 
          // SetAttributes lowercases the list before storing it.
          strVal = node.getFirstChild().getNodeValue();
          ds.SetAttributes(strVal);
        } else if(nodeStr.equalsIgnoreCase("Enabled")) {
          // Same rule as the group flag: only "true", in any case, enables the element.
          boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
          ds.SetEnabled(boolVal);
        } else {
          /* The node type is not correct */
          throw new MVDConfigException(
            "Configuration error: Wrong node type in Provisioning group config: " 
            + nodeStr);
        }
      }
    } catch(NumberFormatException nfe) {
      throw new MVDConfigException("Provisioning Elem Configuration error: invalid format: " 
      + nfe.getMessage());
    } catch(DOMException de) {
      throw new MVDConfigException("Provisioning Elem Configuration error: Cannot get node value: " 
      + de.getMessage());
    } 
    return true;
  }

  /**
   * Creates the referral tree for every enabled provisioning group.
   */

  public static void createInternalTree() throws MVDConfigException 
  {
	  
	Map.Entry element;
    // Only the active set is walked. Groups staged by reloadConfig but not yet applied get no
    // tree.
    Iterator iter = allProvisioningGroups.entrySet().iterator();
    while (iter.hasNext()) {
      element = (Map.Entry) iter.next();

      MVDProvisioningGroup src = (MVDProvisioningGroup)element.getValue();
      // Disabled groups get no referral tree.
      if(src.IsAllowed())
      {
        MVDAcl.createReferralTree(src);
      }
    }
  }
  
  
}
