/*
 * Keeps the dynamic add groups read from a configuration DOM in two static tables keyed by group
 * ID: a live one used for lookups and tree building, and a staging one that each read rebuilds.
 * loadConfig reads and swaps at once, while reloadConfig only fills staging, so applyChanges must
 * follow to make the result live. A read that throws leaves the live table unchanged.
 * createInternalTree then builds a referral tree for each enabled live group.
 */
package com.sap.idm.vds.config;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MVDDynamicAddGroupList {
  private static Hashtable allDynamicAddGroups  = new Hashtable();
  private static Hashtable reloadDynamicAddGroups  = new Hashtable();

  public static MVDDynamicAddGroup getDynamicAddGroupByID(int aID) {
    return (MVDDynamicAddGroup) allDynamicAddGroups.get(new Integer(aID));
  }

  public static void reloadConfig(Node aTopNode) throws MVDConfigException {
    // Try and read the new config into the new map
    readDynamicAddGroup(aTopNode);
  }

  public static void applyChanges() {
    // Staging gets a fresh table so the two fields never share one table after the swap.
    allDynamicAddGroups = reloadDynamicAddGroups;
    reloadDynamicAddGroups = new Hashtable();
  }
  
  // ============================================================================
  // Load config & tree
  // ============================================================================
  // Load dynamic add group config and set the list structure variable
  public static void loadConfig(Node aTopNode) throws MVDConfigException {
    try {
      // Try and read the new config into the new map
      readDynamicAddGroup(aTopNode);
      // Set the new config (if read was successful)
      applyChanges();
    } catch (MVDConfigException e) {
      throw e;
    }
  }

  // Actually read new Data
  public static void readDynamicAddGroup(Node aTopNode) throws MVDConfigException {
    reloadDynamicAddGroups = new Hashtable();
    NodeList nodeList = aTopNode.getChildNodes();
    MVDDynamicAddGroup group;
    for (int i = 0; i < nodeList.getLength(); i++) {
      group = new MVDDynamicAddGroup();
      // Groups are keyed by their ID element, so a later group with the same ID replaces an
      // earlier one, and a group with no ID element is stored under 0. Disabled groups are stored
      // too.
      if (fillDynamicAddGroup(group, nodeList.item(i)))
        reloadDynamicAddGroups.put(new Integer(group.getID()), group);
    }
  }

  private static boolean fillDynamicAddGroup(MVDDynamicAddGroup aGroup, Node aRecordNode) throws MVDConfigException {
    String nodeStr;
    String configuredAttrVal = ""; // buffered until all nodes are read
    // A child node without children, such as whitespace text between records, is not a group and
    // is skipped.
    if (!aRecordNode.hasChildNodes())
      return false;
    try {
      // Now loop through the definitions within the top nodes
      NodeList nodeList = aRecordNode.getChildNodes();
      for (int i = 0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        // Only do something here if this node HAS children (else it is not an
        // element node)
        if (node.hasChildNodes()) {
          // Get the node name
          nodeStr = node.getNodeName();

          // Element names match case-insensitively. Any name not handled below aborts the whole
          // read with MVDConfigException.
          if (nodeStr.equalsIgnoreCase("ID")) {
            int intVal = Integer.parseInt(node.getFirstChild().getNodeValue());
            aGroup.setID(intVal);
          } else if (nodeStr.equalsIgnoreCase("Source")) {
            MVDSource sss = new MVDSource();
            MVDSourceList.FillSource(sss, node);
            // If several Source elements appear, the last one becomes the master.
            aGroup.setMaster(sss);
          } else if (nodeStr.equalsIgnoreCase("AttributeSources")) {
            continue;
          } else if (nodeStr.equalsIgnoreCase("Enabled")) {
            // Only a case-insensitive "true" enables the group.
            boolean boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
            aGroup.setEnabled(boolVal);
          } else if (nodeStr.equalsIgnoreCase("Name")) {
            String strVal = node.getFirstChild().getNodeValue();
            aGroup.setName(strVal);
          } else if (nodeStr.equalsIgnoreCase("Attributes")) {
            configuredAttrVal = node.getFirstChild().getNodeValue();
          } else if (nodeStr.equalsIgnoreCase("Description")) {
            // not used
          } else if (nodeStr.equalsIgnoreCase("UniqueName")) {
            String strVal = node.getFirstChild().getNodeValue();
            if (strVal != null && strVal.length()>0)
              aGroup.setUniqueName(strVal);
          } else {
            throw new MVDConfigException("Configuration error: " + "Wrong node type in Dynamic add group config: "
                                         + nodeStr);
          }
        } // *** if( node.hasChildNodes() )
      } // *** for(int i=0;i<nodeList.getLength();i++)
    } catch (NumberFormatException nfe) {
      throw new MVDConfigException("Dynamic add group Configuration error: " + "invalid format: " + nfe.getMessage());
    } catch (DOMException de) {
      throw new MVDConfigException("Dynamic add group Configuration error: " + "Cannot get node value: "
                                   + de.getMessage());
    }
    // Called even when no Attributes element was seen, so the group's attribute and source maps
    // always exist. Its own MVDConfigException passes straight to the caller.
    aGroup.setDynamicAddEntries(configuredAttrVal);
    return true;
  }

  
  public static void createInternalTree() throws MVDConfigException {
    MVDDynamicAddGroup src;
    Iterator iter = allDynamicAddGroups.entrySet().iterator();
    Map.Entry element;
    while (iter.hasNext()) {
      element = (Map.Entry) iter.next();
      src = (MVDDynamicAddGroup) element.getValue();
      // Disabled groups stay in the table but get no referral tree.
      if (src.isEnabled())
        MVDAcl.createReferralTree(src);
    }
  }  
}
