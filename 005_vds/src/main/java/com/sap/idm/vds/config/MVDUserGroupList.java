/*
 * Keeps a static registry of user groups in three tables: by ID, by lowercase name, and from tree
 * ID to group ID. A load reads each child of the given DOM node into an MVDUserGroup and builds
 * fresh "new" tables. It then merges the internal groups queued by createUserGroup and passes
 * every group to MVDAcl.addUG. Lookups see the previous tables until applyChanges swaps the new
 * ones in. loadConfig swaps at the end, while reloadConfig leaves the swap to its caller. The
 * queue is emptied after each merge, so createUserGroup must run before the load that should
 * include its groups.
 */
package com.sap.idm.vds.config;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MVDUserGroupList - contains all user groups, for iterative access
 * 
 * @see MVDUserGroup
 * 
 */
public class MVDUserGroupList {

	/**
	 * All state is static and shared. allUGName and allTreeUGMap stay null until the first
	 * applyChanges, so name and tree lookups need a completed load before they are called.
	 */
	private static Hashtable allUG = new Hashtable(), allUGName,
			allTreeUGMap, newUG, newUGName, newTreeUGMap,tmpInternalUG;

	public static MVDUserGroup getUGByID(int ugID) {
		return (MVDUserGroup) allUG.get(new Integer(ugID));
	}

	public static MVDUserGroup getUGByName(String ugName) {
		return (MVDUserGroup) allUGName.get(ugName.toLowerCase());
	}

	/**
	 * Throws NullPointerException when the tree ID has no group, because intValue is called on the
	 * null result of get.
	 */
	public static int getUGIdByTreeId(Integer treeId) {
		return ((Integer) MVDUserGroupList.allTreeUGMap.get(treeId))
				.intValue();
	}

	/**
	 * Only references are swapped. readUserGroups later creates fresh new* tables, so the live
	 * tables are never cleared in place.
	 */
	public static void applyChanges() {
		allUG = newUG;
		allUGName = newUGName;
		allTreeUGMap = newTreeUGMap;
	}

	/**
	 * Builds and merges into the new* tables only. tmpInternalUG must be non-null here, which
	 * means createUserGroup or an earlier load has already set it.
	 */
	public static void reloadConfig(Node ugTopNode) throws MVDConfigException {
			readUserGroups(ugTopNode);
			
			
			Iterator iter = tmpInternalUG.entrySet().iterator();
			while (iter.hasNext()) {

				Map.Entry entry = (Map.Entry) iter.next();
				MVDUserGroup ug=(MVDUserGroup)entry.getValue();
				int i = ug.ID();
				// Internal groups follow the same duplicate rules as configured ones. A configured
				// group whose ID equals Integer.MAX_VALUE minus a tree ID will therefore make the
				// merge fail.
				if (newUG.put(new Integer(i), ug) != null) {
					throw new MVDConfigException("UserGroup config: identical hash " + ug.ID());
				}
				if (newUGName.put(ug.Name().toLowerCase(), ug) != null) {
					throw new MVDConfigException("UserGroup config: identical names " + ug.Name());
				}
				newTreeUGMap.put(new Integer(ug.TreeID()), new Integer(i));
				MVDAcl.addUG(ug);

			}
			// Emptying the queue keeps the same internal groups from being merged again on the
			// next load.
			tmpInternalUG = new Hashtable();
	}

	public static void loadConfig(Node ugTopNode) throws MVDConfigException {
		try {

			readUserGroups(ugTopNode);
			// This guard lets a first load run when createUserGroup was never called.
			if (tmpInternalUG != null) {

				Iterator iter = tmpInternalUG.entrySet().iterator();
				while (iter.hasNext()) {

					Map.Entry entry = (Map.Entry) iter.next();
					MVDUserGroup ug = (MVDUserGroup) entry.getValue();

					int i = ug.ID();
					if (newUG.put(new Integer(i), ug) != null) {
						throw new MVDConfigException(
								"UserGroup config: identical hash "
										+ ug.ID());
					}
					if (newUGName.put(ug.Name().toLowerCase(), ug) != null) {
						throw new MVDConfigException(
								"UserGroup config: identical names "
										+ ug.Name());
					}
					newTreeUGMap.put(new Integer(ug.TreeID()), new Integer(i));
					MVDAcl.addUG(ug);

				}
			}
			tmpInternalUG = new Hashtable();	
			// The swap happens only after every group has been read and merged, so an exception
			// leaves the old tables in use.
			applyChanges();
		}

		catch (MVDConfigException e) {
		
			throw e;
		}
	}

	private static void readUserGroups(Node ugTopNode)
			throws MVDConfigException {
		newUG = new Hashtable();
		newUGName = new Hashtable();
		newTreeUGMap = new Hashtable();
		NodeList nodeList = ugTopNode.getChildNodes();
		MVDUserGroup ug;
		int i;

		// Whitespace text nodes between records have no children, so fillUserGroup returns false
		// and they are skipped.
		for (i = 0; i < nodeList.getLength(); i++) {
			ug = new MVDUserGroup();

			if (fillUserGroup(ug, nodeList.item(i))) {
				// A duplicate ID or a duplicate lowercase name aborts the whole read. The tree map
				// has no such check, so a later group with the same tree ID replaces the earlier
				// mapping.
				if (newUG.put(new Integer(ug.ID()), ug) != null) {
					throw new MVDConfigException(
							"UserGroup config: identical hash " + ug.ID());
				}
				if (newUGName.put(ug.Name().toLowerCase(), ug) != null) {
					throw new MVDConfigException(
							"UserGroup config: identical names " + ug.Name());
				}
				// MVDAcl.addUG is called as soon as a group is read, even if the load later fails.
				newTreeUGMap.put(new Integer(ug.TreeID()), new Integer(ug.ID()));
				MVDAcl.addUG(ug);
			}
		}
	}

	/**
	 * Returns false for a record with no children. Child elements with no content are skipped, so
	 * their fields keep their defaults. An unknown element name with content throws. Paired names
	 * such as Enabled and Allowed set the same field, so the one that comes later in the record
	 * wins.
	 */
	private static boolean fillUserGroup(MVDUserGroup userGroup,
			Node ugRecordNode) throws MVDConfigException {
		if (!ugRecordNode.hasChildNodes()) {
			// return false since this is not a node of a user group
			return false;
		}
		try {
			Node node;
			NodeList nodeList = ugRecordNode.getChildNodes();
			int i;
			String nodeStr;
			for (i = 0; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);
				if (node.hasChildNodes()) {
					nodeStr = node.getNodeName();
					if (nodeStr.equalsIgnoreCase("ShortName")) {
						// not used
					} else if (nodeStr.equalsIgnoreCase("ID")) {
						userGroup.setID(Integer.parseInt(node.getFirstChild()
								.getNodeValue()));
					} else if (nodeStr.equalsIgnoreCase("ForestID")) {
						// not used
					} else if (nodeStr.equalsIgnoreCase("VTree")) {
						userGroup.setTreeID(Integer.parseInt(node
								.getFirstChild().getNodeValue()));
					} else if (nodeStr.equalsIgnoreCase("Name")) {
						userGroup.setName(node.getFirstChild().getNodeValue());
					} else if (nodeStr.equalsIgnoreCase("DisplayName")) {
						// not used
					} else if (nodeStr.equalsIgnoreCase("Enabled")) {
						userGroup.setIsAllowed(node.getFirstChild()
								.getNodeValue().equalsIgnoreCase("true"));
					} else if (nodeStr.equalsIgnoreCase("Allowed")) {
						userGroup.setIsAllowed(node.getFirstChild()
								.getNodeValue().equalsIgnoreCase("true"));
					} else if (nodeStr.equalsIgnoreCase("LegalStartingPoints")) {
						// not used
					} else if (nodeStr.equalsIgnoreCase("optPrefDS")) {
						userGroup.setOptPrefDS(Integer.parseInt(node
								.getFirstChild().getNodeValue()));
					} else if (nodeStr.equalsIgnoreCase("optSizeLimit")) {
						userGroup.setOptSizeLimit(Integer.parseInt(node
								.getFirstChild().getNodeValue()));
					} else if (nodeStr.equalsIgnoreCase("optLegalDN")) {
						// not used
					} else if (nodeStr.equalsIgnoreCase("FixMapp")) {
						// not used
					} else if (nodeStr.equalsIgnoreCase("EnableConvToClient")) {
						userGroup.setEnableConvServer(node.getFirstChild()
								.getNodeValue().equalsIgnoreCase("true"));
					} else if (nodeStr.equalsIgnoreCase("EnableConvServer")) {
						userGroup.setEnableConvServer(node.getFirstChild()
								.getNodeValue().equalsIgnoreCase("true"));
					} else if (nodeStr
							.equalsIgnoreCase("EnableConvFromClient")) {
						userGroup.setEnableConvClient(node.getFirstChild()
								.getNodeValue().equalsIgnoreCase("true"));
					} else if (nodeStr.equalsIgnoreCase("EnableConvClient")) {
						userGroup.setEnableConvClient(node.getFirstChild()
								.getNodeValue().equalsIgnoreCase("true"));
					} else if (nodeStr.equalsIgnoreCase("AttrConvFromClient")) {
						userGroup.setAttrConvIn(node.getFirstChild()
								.getNodeValue());
					} else if (nodeStr.equalsIgnoreCase("AttrConvIn")) {
						userGroup.setAttrConvIn(node.getFirstChild()
								.getNodeValue());
					} else if (nodeStr.equalsIgnoreCase("AttrConvToClient")) {
						userGroup.setAttrConvOut(node.getFirstChild()
								.getNodeValue());
					} else if (nodeStr.equalsIgnoreCase("AttrConvOut")) {
						userGroup.setAttrConvOut(node.getFirstChild()
								.getNodeValue());
					} else if (nodeStr.equalsIgnoreCase("DoEditAttributeSet")) {
						userGroup.setEditAttrIsRequired(node.getFirstChild()
								.getNodeValue().equalsIgnoreCase("true"));
					} else if (nodeStr
							.equalsIgnoreCase("EditAttributeSetMethod")) {
						userGroup.setEditAttrMethod(node.getFirstChild()
								.getNodeValue());
					} else if (nodeStr.equalsIgnoreCase("ExecuteBindMethod")) {
						// Boolean.valueOf gives true only for "true" in any case, the same test
						// the other flags use.
						boolean executeBind = Boolean.valueOf(
								node.getFirstChild().getNodeValue())
								.booleanValue();
						userGroup.setExecuteBindMethod(executeBind);
					} else if (nodeStr.equalsIgnoreCase("Description")) {
						// not used
					} else {
						throw new MVDConfigException(
								"Configuration error: Wrong node type in User Group config: "
										+ nodeStr);
					}
				}
			}
			return true;
		} catch (NumberFormatException nfe) {
			throw new MVDConfigException(
					"User Group Configuration error: Expected int but got String: "
							+ nfe.getMessage());
		} catch (DOMException de) {
			throw new MVDConfigException(
					"User Group Configuration error: Cannot get node value: "
							+ de.getMessage());
		}

	}
	
	
	public static void createUserGroup(int aTreeId, String aName) throws MVDConfigException {
		if (tmpInternalUG == null) {
			tmpInternalUG = new Hashtable();
		}
	  	  		
		MVDUserGroup ug = new MVDUserGroup();
		
		ug.setAttrConvIn(""); // string
		ug.setAttrConvOut(""); // string
		ug.setEditAttrIsRequired(false); // boolean
		ug.setEditAttrMethod(""); // String
		ug.setEnableConvClient(false); // boolean
		ug.setEnableConvServer(false); // boolean
		// Derives the ID from the tree so that each tree gets its own high value. Tree 5 gives
		// 2147483647 - 5 = 2147483642.
		ug.setID(Integer.MAX_VALUE-aTreeId);// int
		ug.setName(aName); // String
		ug.setOptPrefDS(1); // int
		ug.setOptSizeLimit(0); // int
		ug.setTreeID(aTreeId); // int 
		ug.setInternal(true);
		
		
		// The queue is keyed by ID, so a second call for the same tree replaces the group queued
		// earlier.
		tmpInternalUG.put(new Integer(ug.ID()), ug);
		
	}	
	

}
