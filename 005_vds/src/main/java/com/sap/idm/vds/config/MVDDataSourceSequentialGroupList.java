package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDLogger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// This class holds all sequential DS groups in memory
public class MVDDataSourceSequentialGroupList {
  // Sequential DS group information
  private static Hashtable allDS      = new Hashtable();
  /**
   * Groups read by readDSGroup are staged here and stay invisible to getDSByID until applyChanges.
   */
  private static Hashtable newDS      = new Hashtable();

  public static MVDDataSourceSequentialGroup getDSByID(int id) {
    return (MVDDataSourceSequentialGroup) allDS.get(new Integer(id));
  }

  public static void applyChanges() {
    // Only the reference is swapped, so both fields share one table afterwards. The next read
    // gives newDS a fresh table rather than clearing it, which is what keeps allDS intact during a
    // reload.
    allDS = newDS;
  }

  //  ============================================================================
  //  Load config & tree
  //  ============================================================================
  // Load Data Source Sequential group config and set the list structure variable
  public static void reloadConfig( Node dsTopNode) throws MVDConfigException {
    // Try and read the new config into the new map
    readDSGroup(dsTopNode);
  }

  /**
   * Unlike reloadConfig, which only stages and leaves activation to a later applyChanges, this
   * activates at once. If the read fails, applyChanges is skipped and allDS keeps the previous
   * groups.
   */
  public static void loadConfig( Node dsTopNode) throws MVDConfigException {
    try {
      // Try and read the new config into the new map
      readDSGroup(dsTopNode);
      // Set the new config (if read was successful)
      applyChanges();
    } catch (MVDConfigException e) {
      // The exception is rethrown unchanged. The catch only marks that activation was skipped.
      throw e;
    }
  }

  // Actually read new Data
  public static void readDSGroup( Node dsTopNode) throws MVDConfigException {
    // A new table on every read keeps groups from an earlier read from carrying over.
    newDS = new Hashtable();
    NodeList nodeList=dsTopNode.getChildNodes();

    for(int i=0;i<nodeList.getLength();i++) {
      MVDDataSourceSequentialGroup ds = new MVDDataSourceSequentialGroup();
      // A group is kept only when filling returns true. A later group with the same ID replaces an
      // earlier one.
      if (FillDataSourceSequentialGroup(ds, nodeList.item(i)))
        newDS.put(new Integer(ds.IID()), ds);
    }
  }

  /**
   * Returns false when Enabled is anything but "true". Elements without children are skipped, so
   * defaults stay. An unknown element name throws, and number and DOM errors become
   * MVDConfigException.
   */
  private static boolean FillDataSourceSequentialGroup(MVDDataSourceSequentialGroup ds,
                                                       Node dsRecordNode)             throws MVDConfigException {
    try {
      // Now loop through the definitions within the top nodes
      NodeList nodeList=dsRecordNode.getChildNodes();
      for(int i=0;i<nodeList.getLength();i++) {
        Node node=nodeList.item( i );
        // Only do something here if this node HAS children (else it is not an element node)
        if( node.hasChildNodes() ) {
          // Get the node name
          String nodeStr=node.getNodeName();
          // Is it the NiceName element ?
          if( nodeStr.equalsIgnoreCase("Name") || nodeStr.equalsIgnoreCase("NiceName") ) {
            String strVal  = node.getFirstChild().getNodeValue();
            ds.SetNiceName(strVal);
          }
          // Is it the ID element ?
          else if( nodeStr.equalsIgnoreCase("ID")) {
            int intVal     = Integer.parseInt(node.getFirstChild().getNodeValue());
            ds.SetIID(intVal);
          }
          // Is it the Enabled element ?
          else if( nodeStr.equalsIgnoreCase("Enabled") ) {
            boolean boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
            if (!boolVal) {
              // The name is logged only if Name came before Enabled in the record; otherwise it is
              // null here.
              MVDLogger.Log("Data source configuration: Cleaning unused DS group: " + ds.NiceName(), 4);
              return false;
            } else
              ds.SetIsAllowed(boolVal);
          }
          // Is it the IncludedDS element ?
          else if (nodeStr.equalsIgnoreCase("MemberIDs") || nodeStr.equalsIgnoreCase("IncludedDS")) {
            String strVal = node.getFirstChild().getNodeValue();
            // Lowercasing does not affect the numeric IDs.
            ds.SetIncludedDS(strVal.toLowerCase());
          }
          // Is it a source ?
          else if (nodeStr.equalsIgnoreCase("Source")) {
            MVDSource sss = new MVDSource();
            MVDSourceList.FillSource(sss, node);
            // MemberIDs and Source elements both set the master, so whichever comes last in the
            // record wins.
            ds.AddIncludedDS(sss);
          }
          // Is it the custom ServerSelectClass ?
          else if (nodeStr.equalsIgnoreCase("ServerSelectClass")) {
            ds.setServerSelectClass(node.getFirstChild().getNodeValue());
          } else if (nodeStr.equalsIgnoreCase("EnableServerSelect")) {
            boolean boolVal = Boolean.valueOf(node.getFirstChild().getNodeValue()).booleanValue();
            ds.setEnableServerSelect(boolVal);
          } else if( nodeStr.equalsIgnoreCase("MasterDS") ) {
            // ignored
          } else if( nodeStr.equalsIgnoreCase("Description") ) {
            // do nothing
          }
          // Is it the SearchOneServerOnly element ?
          else if( nodeStr.equalsIgnoreCase("SearchOneServerOnly")  ) {
            boolean boolVal = Boolean.valueOf(node.getFirstChild().getNodeValue()).booleanValue();
            ds.setSearchOneServerOnly(boolVal);
          }
          // Is it the ReturnMoreThanLimit element ?
          else if( nodeStr.equalsIgnoreCase("ReturnMoreThanLimit")  ) {
            // ignored
          } else if (nodeStr.equalsIgnoreCase("UniqueName")) {
            String strVal = node.getFirstChild().getNodeValue();
            // An empty value is ignored, so getUniqueName derives the name instead.
            if (strVal != null && strVal.length()>0)
              ds.setUniqueName(strVal);
          }else {
            throw new MVDConfigException("Configuration error: "+
                                         "Wrong node type in DS group config: " + nodeStr);
          }
        } // *** if( node.hasChildNodes() )
      } // *** for(int i=0;i<nodeList.getLength();i++)
    } catch(NumberFormatException nfe) {
                                      throw new MVDConfigException("Data Source Group Configuration error: "+
                                                                 "Expected int but got String: "+
                                                                 nfe.getMessage()); }
    catch(DOMException de) {
                           throw new MVDConfigException("Data Source Group Configuration error: "+
                                                      "Cannot get node value: "+
                                                      de.getMessage()); }
    return true;
  }

  public static void createInternalTree() throws MVDConfigException {
    MVDDataSourceSequentialGroup src;
    Iterator iter = allDS.entrySet().iterator();
    Map.Entry element;
    while (iter.hasNext()) {
      element = (Map.Entry) iter.next();
      src = (MVDDataSourceSequentialGroup) element.getValue();
      // A group without an Enabled element is stored but IsAllowed stays false, so it gets no
      // referral tree.
      if (src.IsAllowed())
        MVDAcl.createReferralTree(src);
    }
  }
}
