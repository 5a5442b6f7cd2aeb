/*
 * Keeps the registry of multi server groups. The live table allTopMultiServerGroups answers
 * lookups by Integer ID or by name, and a pending table is built by the XML reader. loadConfig
 * reads and publishes at once; reloadConfig only builds the pending table, and applyChanges then
 * replaces the live table with it. Groups built from a definition string go straight into the live
 * table through put, so a later applyChanges drops them unless the XML also defines them.
 */
package com.sap.idm.vds.config;

import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds collection of configured multi server groups
 */
public class MVDTopMultiServerGroupList {

    static private Hashtable allTopMultiServerGroups = new Hashtable();
   
    static private Hashtable newTopMultiServerGroups;

    /**
     * The first argument is not used; the key is o.getName(). Only a name key is stored, so groups
     * added this way are not found by getTopMultiServerGroupByID.
     */
    static public void put(String s, MVDTopMultiServerGroup o)
            throws MVDConfigException {
        if (allTopMultiServerGroups.put(o.getName(), o) != null) {
            throw new MVDConfigException("TopMultiServerGroup config: Identical hash " +
                                         o.getName());
        }
    }

    static public MVDTopMultiServerGroup getTopMultiServerGroupByID(int TopMultiServerGroupID) {
        // The key is boxed to Integer, matching the ID keys added by readAllTopMultiServerGroups.
        return (MVDTopMultiServerGroup) (allTopMultiServerGroups.get(new Integer(TopMultiServerGroupID)));
    }

    // this is just for direct connection to multi server group by name
    static public MVDTopMultiServerGroup getTopMultiServerGroupByName(String aName) {
        return (MVDTopMultiServerGroup) (allTopMultiServerGroups.get(aName));
    }


    public static void reloadConfig(Node TopMultiServerGroupTopNode) throws
            MVDConfigException {
        readAllTopMultiServerGroups(TopMultiServerGroupTopNode);

    }

    /**
     * Replaces the whole live table, so lookups afterwards see only groups from the last read.
     */
    public static void applyChanges() {
        allTopMultiServerGroups = newTopMultiServerGroups;

    }


    public static void loadConfig(Node TopMultiServerGroupTopNode) throws
            MVDConfigException {
        try {
            readAllTopMultiServerGroups(TopMultiServerGroupTopNode);
            applyChanges();

        } catch (MVDConfigException e) {
            throw e;
        };
    }

    /*
     * Reads all groups into a new collection, keyed by both ID and name.
     */
    private static void readAllTopMultiServerGroups(Node TopMultiServerGroupTopNode) throws
            MVDConfigException{
        MVDTopMultiServerGroup aTopMultiServerGroup;

        newTopMultiServerGroups = new Hashtable();

        NodeList nodeList = TopMultiServerGroupTopNode.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            aTopMultiServerGroup=new MVDTopMultiServerGroup();
            if (fillTopMultiServerGroupNode(aTopMultiServerGroup, nodeList.item(i))) {
                if (newTopMultiServerGroups.put(new Integer(aTopMultiServerGroup.getID()),aTopMultiServerGroup ) != null) {
                    throw new MVDConfigException("TopMultiServerGroup config: Identical hash " +
                                         aTopMultiServerGroup.getID());
                }
                if (newTopMultiServerGroups.put(aTopMultiServerGroup.getName(),aTopMultiServerGroup)  != null) {
                    throw new MVDConfigException("TopMultiServerGroup config: Identical hash " +
                                         aTopMultiServerGroup.getName());
                }
            }
        }

    }

    // Reading into TopMultiServerGroup
    private static boolean fillTopMultiServerGroupNode(MVDTopMultiServerGroup TopMultiServerGroup, Node TopMultiServerGroupRecordNode) throws
            MVDConfigException {
        String nodeStr;
        NodeList nodeList;
        Node node;

        if (TopMultiServerGroupRecordNode.hasChildNodes() == false) {
            return false;
        }

        try {
            nodeList = TopMultiServerGroupRecordNode.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                node = nodeList.item(i);
                if (node.hasChildNodes()) {
                    nodeStr = node.getNodeName();

                    if (nodeStr.equalsIgnoreCase("RetryTime")) {
                        TopMultiServerGroup.setRetryTime(node.getFirstChild().
                                getNodeValue());
                    } else if (nodeStr.equalsIgnoreCase("Name")) {
                        TopMultiServerGroup.setName(node.getFirstChild().
                                                    getNodeValue());
                    } else if (nodeStr.equalsIgnoreCase("ID")) {
                        TopMultiServerGroup.setID(Integer.parseInt(node.
                                getFirstChild().getNodeValue()));
                    } else if(nodeStr.equalsIgnoreCase("Servers")) {
                        TopMultiServerGroup.
                        setMultiServerGroupString(node.getFirstChild
                                ().getNodeValue());
                    }
                }
            }
            return true;
        } catch (NumberFormatException nfe) {
            throw new MVDConfigException("TopMultiServerGroup Configuration error: Expected int but got String: " +
                                         nfe.getMessage());
        } catch (DOMException de) {
            throw new MVDConfigException("TopMultiServerGroup Configuration error: Cannot get node value: " +
                                         de.getMessage());
        }

    }

}
