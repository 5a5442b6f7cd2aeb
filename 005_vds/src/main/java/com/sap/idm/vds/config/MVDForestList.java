package com.sap.idm.vds.config;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MVDForestList {
  /**
   * The internal tree uses this fixed ID and is never put in the forest map. getNodeByName maps
   * the exact internal name to it.
   */
  public static int INTERNAL_TREE_ID = 999999999;
  public static String INTERNAL_TREE_NAME = "INTERNAL_TREE";
  private static HashMap myForest = new HashMap();
  private static HashMap newForest = new HashMap();
  
  public static int getIdByName(String treeName) {
    // The name must be a configured tree. For an unknown name the lookup yields null, and unboxing
    // it throws NullPointerException.
    return ((Integer)myForest.get(treeName.toLowerCase())).intValue();
  }
  
  public static MVDAcl getTreeByName(String treeName) {
    // Names are stored lowercased, so lookups ignore case.
    Integer treeId = (Integer) myForest.get(treeName.toLowerCase());
    if (treeId == null)
      return null;

    // get the relevant user group
    int userGroup = MVDUserGroupList.getUGIdByTreeId(treeId.intValue());
    
    return MVDAcl.getChild("", userGroup);
  }
  
  public static MVDAcl getNodeByName(String treeName, String childName) {
    Integer treeId = null;
    // The internal name is checked case-sensitively and before the map, because it is not stored
    // there.
    if (treeName.equals(INTERNAL_TREE_NAME))
      treeId = new Integer(INTERNAL_TREE_ID);
    else
      treeId = (Integer) myForest.get(treeName.toLowerCase());
    
    if (treeId == null)
      return null;

    // get the relevant user group
    int userGroup = MVDUserGroupList.getUGIdByTreeId(treeId.intValue());
    
    return MVDAcl.getChild(childName, userGroup);
  }
  
  public static String getDefaultTree() {
    // HashMap order is unspecified, so the default tree is whichever key iteration yields first.
    // With no trees this returns null.
    Iterator it = myForest.keySet().iterator();
    if(it.hasNext()){
      String aTree = (String) it.next();
      return aTree;
    }
    return null;
  }

  public static void reloadConfig( Node forestTopNode) throws MVDConfigException {
    // Try and read the new config into the new map
    readForest(forestTopNode);
  }
  
  public static void applyChanges() {
    // Only the reference is swapped; readForest gives newForest a new map on the next read.
    myForest = newForest;
  }  
  // Load data in the config file
  public static void loadConfig( Node forestTopNode) throws MVDConfigException {
    // Activates at once; if the read fails, the previous forest stays active.
    try {
      // Try and read the new config into the new map
      readForest(forestTopNode);
      // Set the new config (if read was successful)
      applyChanges();
    } catch (MVDConfigException e) {
      throw e;
    }
  }

  private static void readForest( Node forestTopNode) throws MVDConfigException {
    // User groups are created while reading, so they exist even if a later tree fails or
    // applyChanges is never called.
    newForest = new HashMap();
    NodeList nodeList = forestTopNode.getChildNodes();
    Node aTreeNode;

    MVDTree tree;
    // loop through the tree nodes
    for (int i=0; i < nodeList.getLength(); i++) {
      aTreeNode = nodeList.item(i);
      // only do something here if this node HAS children (else it is not an element node)
      if (aTreeNode.hasChildNodes()) {
        tree = new MVDTree();
        try {
          // try filling the tree info
          fillTree(tree, aTreeNode);
          // put the tree in the new tree
          newForest.put(tree.Name().toLowerCase(), new Integer(tree.ID()));
          // create an internal user group for this tree
          MVDUserGroupList.createUserGroup(tree.ID(), "INTERNAL_" + tree.Name());
        } catch (MVDConfigException e) {
          // The error is prefixed with the tree name when the Name element was read before the
          // failure.
          if (tree.Name() != null)
            throw new MVDConfigException("Tree '" + tree.Name() + "' failed. " + e.getMessage());
          else
            throw e;
        }
      }
    }
    
    // The internal tree's user group is created on every read, after the configured trees.
    tree = new MVDTree();
    tree.setId(INTERNAL_TREE_ID);
    tree.setName(INTERNAL_TREE_NAME);
    // create an internal user group for the internal tree (not added to the forest map)
    MVDUserGroupList.createUserGroup(tree.ID(), "INTERNAL_" + tree.Name());

    
  }
  
  /**
   * Elements without children are skipped. Any element other than ID, Name or Description throws.
   */
  private static void fillTree(MVDTree aTree, Node treeNode) throws MVDConfigException {
    String nodeStr;
    try {
      // loop through all child nodes
      NodeList nodeList = treeNode.getChildNodes();
      for(int i=0;i<nodeList.getLength();i++) {
        Node node=nodeList.item( i );
        // only do something here if this node HAS children (else it is not an element node)
        if( node.hasChildNodes() ) {
          // get the node name
          nodeStr=node.getNodeName();
          // is it the ID element ?
          if( nodeStr.equalsIgnoreCase("ID") ) {
            aTree.setId(Integer.parseInt(node.getFirstChild().getNodeValue()));
          // is it the Name element ?
          } else if( nodeStr.equalsIgnoreCase("Name") ) {
            aTree.setName(node.getFirstChild().getNodeValue());
          // is it the Description element ?
          } else if( nodeStr.equalsIgnoreCase("Description") ) {
              aTree.setDescription(node.getFirstChild().getNodeValue());
          }
          else
            throw new MVDConfigException("Configuration error: " +
                                         "Wrong node type in Forest config: " + nodeStr);
        } // *** if( node.hasChildNodes() )
      } // *** for(int i=0;i<nodeList.getLength();i++)
    } catch(NumberFormatException nfe) {
       throw new MVDConfigException("Forest Configuration error: " +
                                    "Expected int but got String: " +
                                    nfe.getMessage());}
    catch(DOMException de) {
      throw new MVDConfigException("Forest Configuration error: " +
                                   "Cannot get node value: " +
                                   de.getMessage()); }
  }
}
