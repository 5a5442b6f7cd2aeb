/*
 * Builds a registry of attribute sources from a DOM configuration node and looks them up by
 * numeric id. Each child element of the top node becomes one MVDAttributeSource, filled through
 * its setters. Parsed sources go into a static staging table that initReload creates. loadConfig
 * and reloadConfig only fill that table, and lookups see the result only after applyChanges makes
 * it the live table.
 */
package com.sap.idm.vds.config;

import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MVDAttributeSourceList {
	/**
	 * Live table read by getAttributeSourceByID, keyed by Integer id; applyChanges replaces it as
	 * a whole rather than editing it.
	 */
	private static Hashtable allAttributeSources = new Hashtable();
	/**
	 * Staging table filled during a read; it stays null until initReload runs, so initReload has
	 * to come before loadConfig or reloadConfig.
	 */
	private static Hashtable newAttributeSources;

	/**
	 * Constructor for MVDAttributeSourceList.
	 */
	public MVDAttributeSourceList() {
		super();
	}

    public static MVDAttributeSource getAttributeSourceByID(int attributeSourceID) {
        MVDAttributeSource attributeSource = null;
        
		// Returns null when no source with this id has been applied.
		attributeSource = (MVDAttributeSource)allAttributeSources.get(new Integer(attributeSourceID));

		return attributeSource;
    }
    
	public static void reloadConfig(Node aRuleTopNode) throws MVDConfigException {
		readAllAttributeSources(aRuleTopNode);
	}

	public static void initReload() {
		newAttributeSources = new Hashtable();
	}

	public static void loadConfig(Node aRuleTopNode) throws MVDConfigException {
		try {
			readAllAttributeSources(aRuleTopNode);
		} catch (MVDConfigException e) {
			throw e;
		}
	}

	public static void applyChanges() {
		// Only a reference swap: the staged table becomes the live one as it is.
		allAttributeSources = newAttributeSources;
	}

	public static void readAllAttributeSources(Node attributeSourceTopNode)
		throws MVDConfigException {
		NodeList nodeList = attributeSourceTopNode.getChildNodes();

		// Child nodes with no children of their own, such as whitespace text between elements,
		// make fillAttributeSourceNode return false and are skipped.
		for (int i = 0; i < nodeList.getLength(); i++) {
			MVDAttributeSource attributeSource = new MVDAttributeSource();
			
			boolean result = fillAttributeSourceNode(attributeSource, nodeList.item(i));
			if (result) {
				// A source without an ID element keeps the default id 0. Hashtable.put returns the
				// entry it displaced, so a second source with the same id aborts the read with an
				// error naming the id and name.
				Object o = newAttributeSources.put(new Integer(attributeSource.getId()), attributeSource);
				if (o != null) {
					throw new MVDConfigException("Attribute source config: "
							+ "Identical id " + attributeSource.getId() + "/" + attributeSource.getName());
				}
			}
		}
	}

	private static boolean fillAttributeSourceNode(MVDAttributeSource attributeSource, Node attributeSourceRecordNode)
		throws MVDConfigException {

		if (!attributeSourceRecordNode.hasChildNodes()) {
			return false;
		}

		try {
			NodeList nodeList = attributeSourceRecordNode.getChildNodes();
			String strVal;
			int intVal;
			String nodeStr;
			
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				// Only elements that carry content are read, so an empty element leaves that field
				// at its default. Names are matched case-insensitively, and the value is the text
				// of the first child.
				if (node.hasChildNodes()) {
					nodeStr = node.getNodeName();
					if (nodeStr.equalsIgnoreCase("Name")) {
						strVal = node.getFirstChild().getNodeValue();
						attributeSource.setName(strVal);
					} else if (nodeStr.equalsIgnoreCase("ID")) {
						strVal = node.getFirstChild().getNodeValue();
						intVal = Integer.parseInt(strVal);
						attributeSource.setId(intVal);
					} else if (nodeStr.equalsIgnoreCase("StartingPoint")) {
						strVal = node.getFirstChild().getNodeValue();
						attributeSource.setStartingPoint(strVal);
					} else if (nodeStr.equalsIgnoreCase("template")) {
						strVal = node.getFirstChild().getNodeValue();
						attributeSource.setTemplateDN(strVal);
					} else if (nodeStr.equalsIgnoreCase("filter")) {
						strVal = node.getFirstChild().getNodeValue();
						attributeSource.setFilter(strVal);
					}  else if (nodeStr.equalsIgnoreCase("optype")) {
						strVal = node.getFirstChild().getNodeValue();
						// Accepts only base, one-level or sub-tree in any case; any other value
						// throws.
						attributeSource.setOperationType(strVal);
					} else if (nodeStr.equalsIgnoreCase("username")) {
						strVal = node.getFirstChild().getNodeValue();
						attributeSource.setUsername(strVal);	
					} else if (nodeStr.equalsIgnoreCase("password")) {
						strVal = node.getFirstChild().getNodeValue();
						attributeSource.setPassword(strVal);	
					} else if (nodeStr.equalsIgnoreCase("Server")) {
						strVal = node.getFirstChild().getNodeValue();
						attributeSource.setServeraddress(strVal);	
					} else if (nodeStr.equalsIgnoreCase("Port")) {
						strVal = node.getFirstChild().getNodeValue();
						attributeSource.setServerport(Integer.parseInt(strVal));	
					} else if (nodeStr.equalsIgnoreCase("Tree")) {
						strVal = node.getFirstChild().getNodeValue();
						attributeSource.setInternalTree(Integer.parseInt(strVal));	
					} else if (nodeStr.equalsIgnoreCase("Method")) {
						strVal = node.getFirstChild().getNodeValue();
						attributeSource.setAttributeMethods(strVal);	
					} else if (nodeStr.equalsIgnoreCase("Internal")) {
						strVal = node.getFirstChild().getNodeValue();
						// Boolean.valueOf gives true only for "true" in any case, so "yes" or "1"
						// give false.
						boolean boolVal = Boolean.valueOf(strVal).booleanValue();
						attributeSource.setUseInternalServer(boolVal);	
					} else {
						// Any unrecognised element name rejects the whole configuration.
						throw new MVDConfigException("Configuration error: "
							+ "Wrong node type in Attribute source config: " + nodeStr);
					}
				}
			}
			return true;
		} catch (NumberFormatException nfe) {
			
			// Raised when ID, Port or Tree is not an integer, for example an ID of "abc", and
			// rethrown as a configuration error.
			throw new MVDConfigException(
				"Attribute source Configuration error: Expected int but got String: " + nfe.getMessage());

		} catch (DOMException de) {
			throw new MVDConfigException(
				"Attribute source Configuration error: Cannot get node value: " + de.getMessage());
		}

	}

}
