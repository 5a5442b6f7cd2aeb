/*
 * Reads the audit section of the configuration and passes each traffic-logging setting straight to
 * MVDDebitLogger as its element is parsed. Nothing in this class fills the allAudit and newAudit
 * tables; applyChanges only swaps them. Settings therefore take effect during the read, not at
 * applyChanges. loadConfig reads and swaps in one step, while reloadConfig only reads and
 * applyReload does the swap later.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.util.MVDDebitLogger;

import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MVDAuditList {
	private static Hashtable allAudit = null;
	private static Hashtable newAudit = new Hashtable();

	/**
	 * Constructor for MVDAuditList.
	 */
	public MVDAuditList() {
		super();
	}

	public static void applyChanges() {
		// The staged table becomes live and a fresh empty one is created for the next read.
		allAudit = newAudit;
		newAudit = new Hashtable();
	}

	public static void reloadConfig(Node node) throws MVDConfigException {
		readAudit(node);
	}

	public static void applyReload() {
		applyChanges();
	}

	public static void loadConfig(Node node) throws MVDConfigException {
		try {
			readAudit(node);
			applyChanges();
		} catch (MVDConfigException e) {
			throw e;
		}
	}

	private static void readAudit(Node statTopNode) throws MVDConfigException {
		FillAudit(statTopNode);
	}


	
	private static void FillAudit(Node proxyRecordNode) throws MVDConfigException {

		try {
			NodeList nodeList = proxyRecordNode.getChildNodes();
			String strVal;
			String nodeStr;

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				// Empty elements are skipped, so the logger keeps its current setting.
				if (node.hasChildNodes()) {
					nodeStr = node.getNodeName();
					
					// Elements that are accepted and ignored still need their own branches,
					// because any name not listed falls through to the error at the end.
					if (nodeStr.equalsIgnoreCase("LogTrafficFileName")) {
						// accepted, not used here
					} else if (nodeStr.equalsIgnoreCase("DoLogTraffic") ||
						nodeStr.equalsIgnoreCase("LogTraffic")) {
						boolean boolVal;
						strVal = node.getFirstChild().getNodeValue();
						// Only "true" in any case turns the flag on; any other text turns it off.
						boolVal = strVal.equalsIgnoreCase("true")?true:false;
						MVDDebitLogger.SetLogTraffic(boolVal); 
					} else if (nodeStr.equalsIgnoreCase("DoLogEmptySearchTraffic") || 
							nodeStr.equalsIgnoreCase("LogEmptyTraffic")) {
						boolean boolVal;
						strVal = node.getFirstChild().getNodeValue();
						boolVal = strVal.equalsIgnoreCase("true")?true:false;
						MVDDebitLogger.SetLogEmptyTraffic(boolVal); 
					} else if (nodeStr.equalsIgnoreCase("TrafficLogAllOperations")) {
						// accepted, not used here
					} else if (nodeStr.equalsIgnoreCase("LogTrafficOperationMask") || 
						nodeStr.equalsIgnoreCase("LogTrafficOperationTypes")) {
						strVal = node.getFirstChild().getNodeValue();
						// The raw text is passed on unparsed.
						MVDDebitLogger.SetLogTrafficOperationTypes(strVal);
							
					} else if (nodeStr.equalsIgnoreCase("LogDestination") || nodeStr.equalsIgnoreCase("LogLocation")) {
						// accepted, not used here
					} else {
						// Aborts the read, but settings already passed to MVDDebitLogger by
						// earlier elements stay in force.
						throw new MVDConfigException("Configuration error: "
							+ "Wrong node type in Audit config: " + nodeStr);
					}
				}
			}

		} catch (NumberFormatException nfe) {
			throw new MVDConfigException(
				"Audit Configuration error: Expected int but got String: " + nfe.getMessage());
		} catch (DOMException de) {
			throw new MVDConfigException(
				"Audit Configuration error: Cannot get node value: " + de.getMessage());
		}
	}
}
