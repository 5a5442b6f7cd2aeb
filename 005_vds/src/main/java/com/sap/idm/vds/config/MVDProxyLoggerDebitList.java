/*
 * Reads the proxy section of a DOM configuration tree and pushes each recognised setting into
 * static setters on MVDProxy, with a few going to EventHandler, MVDLogger or JVM system properties
 * instead. Each entry point finds the first child of the given top node that itself has children,
 * then either fills the full proxy settings, fills only MVDGlobals in helper mode, or records just
 * the start-up port. The static checking flag, set by checkConfig and cleared by reloadConfig, is
 * shared by every routine; while it is true most values are parsed but not applied. loadConfig,
 * readMVDGlobals and the start-up path leave the flag as the last call set it.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.event.EventHandler;
import com.sap.idm.vds.ie.util.MVDMic_Util;
import com.sap.idm.vds.util.ConfigUtil;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MVDProxyLoggerDebitList {
	
	/**
	 * When true, most settings are read and parsed so that malformed values still raise
	 * MVDConfigException, but their MVDProxy setters are skipped; the flag persists between calls
	 * because it is static.
	 */
	private static boolean checking = false;
	private static String mStartUpLogFileName = null;
	private static String mStartUpTrafficLogFileName = null;
	/**
	 * Kept as the raw text of the PortNumber element, never parsed here, so a non-numeric value is
	 * stored as is; stays "389" until loadStartUpParameters finds a PortNumber element.
	 */
	private static String mPort = "389";	
	
	
	public static String getPort(){
		return mPort;
	}
	
	public static String getStartUpLogFileName(){
		return mStartUpLogFileName;
	}
	
	public static  String getStartUpTrafficLogFileName(){
		return mStartUpTrafficLogFileName;
	}
	
	/**
	 * Validation pass: sets checking before reading, so the full proxy settings are parsed but
	 * mostly not applied; helper mode is never used on this path.
	 */
	public static void checkConfig(Node logNodeTopNode) throws MVDConfigException{
			checking = true;
			readProxy(logNodeTopNode, false);
	}
	
	/**
	 * Applying pass: clears checking so the same full read stores every recognised value.
	 */
	public static void reloadConfig(Node logNodeTopNode) throws MVDConfigException{
		checking = false;
		readProxy(logNodeTopNode, false);
	}
	/**
	 * Only the port is taken from the tree here; any MVDConfigException from the read reaches the
	 * caller unchanged.
	 */
	public static void loadStartUpParameters(Node logNodeTopNode) throws MVDConfigException {
		try {
			readStartUpParameters(logNodeTopNode);
		}
		catch (MVDConfigException e){
			throw e;
		}
	}
	/**
	 * Uses the same search for the record node as readProxy, then hands it to
	 * FillStartUpParameters, which looks only at PortNumber.
	 */
	private static void readStartUpParameters(Node logNodeTopNode) throws MVDConfigException {
		NodeList nodeList = logNodeTopNode.getChildNodes();
		Node logNode = nodeList.item(0);

		int i = 0;
		// Example with children [whitespace text, Proxy]: item(0) has no children, so the loop
		// reads item(0) again with i becoming 1, then item(1), which has children, and stops
		// there.
		while( !logNode.hasChildNodes()){
			logNode = nodeList.item(i++);
		} 	
		FillStartUpParameters(logNode);
	}
		
	/**
	 * Does not touch checking, so values are applied or skipped according to the last checkConfig
	 * or reloadConfig call; bHelperMode selects the reduced helper read.
	 */
	public static void loadConfig(Node logNodeTopNode, boolean bHelperMode) throws MVDConfigException {
		try {
			readProxy(logNodeTopNode, bHelperMode);
		}
		catch (MVDConfigException e){
			throw e;
		}
	}
	
	/**
	 * Reads only the MVDGlobals element, walking the record node itself instead of going through
	 * FillProxy, so other elements are ignored and never cause an error.
	 */
	public static void readMVDGlobals(Node aProxyTopNode) throws MVDConfigException {
		NodeList nodeList = aProxyTopNode.getChildNodes();
		Node proxyNode = nodeList.item(0);
		String nodeStr = "", strVal = "";
		

		int i = 0;
		try {
			// Skips leading children without children, typically whitespace text, to reach the
			// record element whose children are the settings.
			while( !proxyNode.hasChildNodes()){
				proxyNode = nodeList.item(i++);
			}
			nodeList = proxyNode.getChildNodes();
			
			for (i = 0; i < nodeList.getLength(); i++) {
				proxyNode = nodeList.item(i);		
				// Text nodes and empty elements have no children and are passed over, so
				// getFirstChild below is only reached on elements with content.
				if (proxyNode.hasChildNodes()) {
					nodeStr = proxyNode.getNodeName();
					// MVD Globals 
					if (nodeStr.equalsIgnoreCase("MVDGlobals")){  
						strVal = proxyNode.getFirstChild().getNodeValue();
						if (checking) continue;
						MVDProxy.SetMVDGlobals(strVal);
						continue;
					}
				}
			} // for each nodes 
			
		} catch (DOMException de) {
			 // DOM failures while reading a value are reported as a configuration error carrying
			 // the DOM message.
			 throw new MVDConfigException("Proxy Configuration error: Cannot get node value: " + de.getMessage());
		} 
	}

	
	/**
	 * Locates the record node the same way as readStartUpParameters and dispatches on bHelperMode:
	 * false for the full settings, true for MVDGlobals only.
	 */
	private static void readProxy(Node proxyTopNode, boolean bHelperMode) throws MVDConfigException {
		NodeList nodeList = proxyTopNode.getChildNodes();
		Node proxyNode = nodeList.item(0);

		int i = 0;
		while( !proxyNode.hasChildNodes()){
			proxyNode = nodeList.item(i++);
		}
				
		if (!bHelperMode){
			FillProxy(proxyNode);
		}
		else {
			FillHelperProxy(proxyNode);
		}
	}
	
	/**
	 * Walks every child element of the record node, matching names case-insensitively, and throws
	 * for any name it does not know. Integer-valued settings are parsed before the checking test,
	 * so a check run rejects a non-numeric value as firmly as a real load. A few elements, such as
	 * the transformation operations, UI protection, test mode, event handler, SLD and SSL entries,
	 * have no checking test and take effect on every pass.
	 */
	private static void FillProxy(Node proxyRecordNode) throws MVDConfigException {
		
		// Clears both operation lists first, so a reload whose tree lacks PreTransOperations or
		// PostTransOperations leaves them empty instead of holding earlier values.
		if (!checking) {
			MVDProxy.SetPreTransOps("");
			MVDProxy.SetPostTransOps("");
		}
		// Filled from ProhibitedSearchURLs during the loop and handed to MVDProxy once, after
		// every element has been read.
		Vector prohibitedURLs = new Vector(); // List of URLs to prohibit search on
		
		try {
			NodeList nodeList = proxyRecordNode.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				// Elements with no content are passed over, so an empty known element keeps its
				// previous value and an empty unknown element does not reach the final exception.
				if (node.hasChildNodes()) {
					String nodeStr = node.getNodeName();
					// JDBC Drivers
					if (nodeStr.equalsIgnoreCase("JDBCDrivers")){  
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						MVDProxy.SetJDBCDrivers(strVal);
						continue;
					}
					// MVD Globals
					if (nodeStr.equalsIgnoreCase("MVDGlobals")){  
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						MVDProxy.SetMVDGlobals(strVal);
						continue;
					}
					// Port Number
					if (nodeStr.equalsIgnoreCase("PortNumber")){  
						// A non-numeric value such as "abc" throws NumberFormatException here,
						// which the outer catch turns into MVDConfigException.
						int intVal = Integer.parseInt(node.getFirstChild().getNodeValue());
						if (checking) continue;
						MVDProxy.SetPortNumber(intVal);
						continue;
					}
					// Service Name
					if (nodeStr.equalsIgnoreCase("ServiceName")){ 
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						MVDProxy.SetServiceName(strVal);
						continue;
					}
					
					// ExplAuth - explicit authentication
					// ExecuteBindMethod - alternative name
					if (nodeStr.equalsIgnoreCase("ExecuteBindMethod") ||
							nodeStr.equalsIgnoreCase("ExplAuth")) { 
						// Only the text "true", in any letter case, gives true; any other text,
						// for example "yes" or "1", gives false.
						boolean boolVal = node.getFirstChild().getNodeValue()
								.equalsIgnoreCase("true");
						if (checking) continue; 
						MVDProxy.SetExplAuth(boolVal);
						continue;
					}
					
					// BindMethodParameters
					if (nodeStr.equalsIgnoreCase("BindMethodParameters")){
						// This branch has no checking test, so the map read from the element is
						// set on MVDProxy during check runs as well.
						HashMap m = ConfigUtil.readParams(node, "AUTH_", true);
						MVDProxy.setBindMethodParameters(m);
						continue;
					}
					
					// TransparentAuth - transparent authentication
					// EnableTransparentAuth - alternative name
					if (nodeStr.equalsIgnoreCase("EnableTransparentAuth") ||
							nodeStr.equalsIgnoreCase("TransparentAuth")) {
						boolean boolVal = node.getFirstChild().getNodeValue()
								.equalsIgnoreCase("true");
						if (checking) continue;
						MVDProxy.SetTransparentAuth(boolVal);
						continue;
					}
					
					// AuthServer - authentication server
					// TransparentAuthServer - alternative name
					if (nodeStr.equalsIgnoreCase("TransparentAuthServer") ||
							nodeStr.equalsIgnoreCase("AuthServer")) {
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						MVDProxy.SetAuthServer(strVal);
						continue;
					}
					
					// AuthPort - port on authentication server
					// TransparentAuthPort - alternative name
					if (nodeStr.equalsIgnoreCase("TransparentAuthPort") ||
							nodeStr.equalsIgnoreCase("AuthPort")) { 
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						MVDProxy.SetAuthPort(strVal);
						continue;
					}
					
					// CharSet - character set
					if (nodeStr.equalsIgnoreCase("CharSet")) {
						int intVal = Integer.parseInt(node.getFirstChild().getNodeValue());
						if (checking) continue; 
						MVDProxy.SetCharSet(intVal);
						continue;
					}
					
					// SessionMaxLifeTime - ignored
					if (nodeStr.equalsIgnoreCase("SessionMaxLifeTime")) { 
						continue;
					}
					
					// ProhibitedOperations - LDAP operations which are not supported
					if (nodeStr.equalsIgnoreCase("ProhibitedOperations")){  
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						MVDProxy.SetProhibitedOperations(strVal);
						continue;
					}
					
					// ProhibitedSearchURLs - a list of URLs on which search is prohibited
					if (nodeStr.equalsIgnoreCase("ProhibitedSearchURLs")) {
						// In check runs the URL list is not collected at all, so malformed URL
						// children are not examined.
						if (checking) continue;
						if ((node != null) && (!node.hasChildNodes())) continue;
						NodeList urlNodes = node.getChildNodes();
						for (int urlCounter = 0 ; urlCounter < urlNodes.getLength() ; urlCounter++)
						{
							Node urlNode = urlNodes.item(urlCounter);
							// Whitespace between the URL child elements arrives as text nodes;
							// each remaining child contributes its own first child's value, so a
							// child element with no content would have no first child to read.
							if (urlNode.getNodeType() == Node.TEXT_NODE) continue;
							prohibitedURLs.add(urlNode.getFirstChild().getNodeValue());							
						}
						continue;
					}
					
					// AllowPartialAddOrModify
					// AllowPartialModify - allow partial MODIFY operation
					if (nodeStr.equalsIgnoreCase("AllowPartialAddOrModify") ||
							nodeStr.equalsIgnoreCase("AllowPartialModify")) {
						boolean boolVal = node.getFirstChild().getNodeValue()
								.equalsIgnoreCase("true");
						if (checking) continue;
						MVDProxy.SetAllowPartialModify(boolVal);
						continue;
					}
					
					// AllAttributes
					// InternalAttributes - alternative name
					if (nodeStr.equalsIgnoreCase("InternalAttributes") ||
							nodeStr.equalsIgnoreCase("AllAttributes")) {
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						MVDProxy.SetAllAttributes(strVal);
						continue;
					}

					// Engines
					// KeepMinimumEngines - alternative name
					if (nodeStr.equalsIgnoreCase("KeepMinimumEngines") ||
							nodeStr.equalsIgnoreCase("Engines")){  
						// Both element names set the same value; if both appear, the one later in
						// document order wins, as with the other paired names.
						int intVal = Integer.parseInt(node.getFirstChild().getNodeValue());
						if (checking) continue;
						MVDProxy.SetEngines(intVal);
						continue;
					}
					
					// EnforceDNRelation
					if (nodeStr.equalsIgnoreCase("EnforceDNRelation")){  
						boolean boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
						if (checking) continue;
						MVDProxy.SetEnforceDNRelation(boolVal);
						continue;
					}
					
					// ClientVersion
					if (nodeStr.equalsIgnoreCase("ClientVersion")){
						int intVal = Integer.parseInt(node.getFirstChild().getNodeValue());
						if (checking) continue;
						MVDProxy.SetClientVersion(intVal);
						continue;
					}
					
					// KeepEngine
					// FreeEngineDuration - alternative name
					if (nodeStr.equalsIgnoreCase("FreeEngineDuration") ||
							nodeStr.equalsIgnoreCase("KeepEngine")){
						int intVal = Integer.parseInt(node.getFirstChild().getNodeValue());
						if (checking) continue;
						MVDProxy.SetKeepEngine(intVal);
						continue;
					}
					
					// SessionTimeout
					if (nodeStr.equalsIgnoreCase("SessionTimeout")){ 
						int intVal = Integer.parseInt(node.getFirstChild().getNodeValue());
						if (checking) continue;
						MVDProxy.SetSessionTimeout(intVal);
						continue;
					}
										
					// Control classes
					// RootClass - Root DSE
					if (nodeStr.equalsIgnoreCase("RootClass")) {
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						MVDProxy.SetRootClass(strVal);
						continue;
					}
					// RootDSEClass
					if (nodeStr.equalsIgnoreCase("RootDSEClass")) { 
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						MVDProxy.SetRootDSEClass(strVal);
						continue;
					}
					// AuthenticationClass
					if (nodeStr.equalsIgnoreCase("AuthenticationClass")){ 
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						MVDProxy.SetAuthenticationClass(strVal);
						continue;
					}
					// SystemManagementClass
					if (nodeStr.equalsIgnoreCase("SystemManagementClass")){  
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						MVDProxy.SetSystemManagementClass(strVal);
						continue;
					}
					
					// Processing classes
					// TransClass - Transformation Class
					if (nodeStr.equalsIgnoreCase("TransClass")){  
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						// The configured class name is passed through Globals.AddExternalClass and
						// the returned value is what gets stored; the same happens for the
						// pre-process, post-process and attribute classes.
						strVal = Globals.AddExternalClass(strVal);
						MVDProxy.SetTransformationClass(strVal);
						continue;
					}
					// PreProcessClass
					if (nodeStr.equalsIgnoreCase("PreProcessClass")){  
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						strVal = Globals.AddExternalClass(strVal);
						MVDProxy.setPreProcessClass(strVal);
						continue;
					}
					
					// PostProcessClass
					if (nodeStr.equalsIgnoreCase("PostProcessClass")){  
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						strVal = Globals.AddExternalClass(strVal);
						MVDProxy.setPostProcessClass(strVal);
						continue;
					}
					
					// PreTransOperations
					if (nodeStr.equalsIgnoreCase("PreTransOperations")){ 
						// Applied with no checking test, so a check run also replaces the list
						// that was reset at the start of this method.
						String strVal = node.getFirstChild().getNodeValue();
						MVDProxy.SetPreTransOps(strVal);
						continue;
					}

					// PostTransOperations
					if (nodeStr.equalsIgnoreCase("PostTransOperations")){  
						String strVal = node.getFirstChild().getNodeValue();
						MVDProxy.SetPostTransOps(strVal);
						continue;
					}
				
					// ProtocolTransform - ignored
					if (nodeStr.equalsIgnoreCase("ProtocolTransform")){
						continue;
					}
					// AttrClass 
					if (nodeStr.equalsIgnoreCase("AttrClass")){
						// The "Default" substitution happens before AddExternalClass, so the
						// mapped class name is the one passed on.
						String strVal = node.getFirstChild().getNodeValue();
						if (checking) continue;
						if ((strVal != null) && (strVal.equalsIgnoreCase("Default"))){ 
							// "Default" maps to MxAttributeFixClass
							strVal = "MxAttributeFixClass";
						}						
						strVal = Globals.AddExternalClass(strVal);
						MVDProxy.SetAttrClass(strVal);
						continue;
					}
						
					// UI protection
					// DoProtectUI / SrvProtection - protect UI
					if (nodeStr.equalsIgnoreCase("DoProtectUI") ||
							nodeStr.equalsIgnoreCase("SrvProtection")){
						// From here to the SLD entries the values are applied on every pass
						// regardless of checking.
						boolean boolVal = node.getFirstChild().getNodeValue()
								.equalsIgnoreCase("true");
						MVDProxy.SetProtectUI(boolVal);
						continue;
					}
										
					// UIPassword
					// PwdProtection - alternative name
					if (nodeStr.equalsIgnoreCase("UIPassword") ||
							nodeStr.equalsIgnoreCase("PwdProtection")){
						String strVal = node.getFirstChild().getNodeValue();
						MVDProxy.SetUIPassword(strVal);
						continue;
					}
					
					// TestModeEnabled
					if (nodeStr.equalsIgnoreCase("TestModeEnabled")){
						boolean boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
						MVDProxy.setTestModeEnabled(boolVal);
						continue;
					}
					
					// TestModeUser
					if (nodeStr.equalsIgnoreCase("TestModeUser")){
						String strVal = node.getFirstChild().getNodeValue();
						MVDProxy.setTestModeUser(strVal);
						continue;
					}
					
					// TestModePassword
					if (nodeStr.equalsIgnoreCase("TestModePassword")){
						String strVal = node.getFirstChild().getNodeValue();
						MVDProxy.setTestModePassword(strVal);
						continue;
					}

					// Event Handlers
					if (nodeStr.equalsIgnoreCase("EventHandlers")){
						// A non-numeric value is swallowed here instead of becoming
						// MVDConfigException, and zero or a negative number leaves the event
						// thread limit unchanged.
						try {
							int intVal = Integer.parseInt(node.getFirstChild().getNodeValue());
							if (intVal > 0)
								EventHandler.setMaxEventThreads(intVal);
						}
						catch (NumberFormatException e){}
						continue;
					}
					
					// Strip Additional Info
					if (nodeStr.equalsIgnoreCase("StripAdditionalInfo")){
						boolean boolVal = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
						MVDProxy.setStripAdditionalInfo(boolVal);
						continue;
					}
					
					// DumpASN1 - write ASN.1 files
					if ( nodeStr.equalsIgnoreCase("DumpASN1") ) {
				        String strVal = node.getFirstChild().getNodeValue();
				        // Boolean parsing of the text gives true only for "true" in any letter
				        // case, matching the equalsIgnoreCase tests used above.
				        boolean boolVal = new Boolean(strVal).booleanValue();
				        MVDLogger.setWriteASNFiles(boolVal);
				        continue;
				       }
					
					// SLD Enabled
			       if ( nodeStr.equalsIgnoreCase("SLDRegEnabled") ) {
				        String strVal = node.getFirstChild().getNodeValue();
				        boolean boolVal = new Boolean(strVal).booleanValue();
				        MVDProxy.setSLDRegEnabled(boolVal);
				        continue;
			       }
			       // SLD URL
			       if ( nodeStr.equalsIgnoreCase("SLDURL") ) {
			    	   String strVal = node.getFirstChild().getNodeValue();
			    	   MVDProxy.setSLDUrl(strVal);
			    	   continue;
			       }
			       // SLD Username
			       if ( nodeStr.equalsIgnoreCase("SLDUsername") ) {
			    	   String strVal = node.getFirstChild().getNodeValue();
			    	   MVDProxy.setSLDUsername(strVal);
			    	   continue;
			       }
			       // SLD Password
			       if ( nodeStr.equalsIgnoreCase("SLDPassword") ) {
			    	   String strVal = node.getFirstChild().getNodeValue();
			    	   MVDProxy.setSLDPassword(strVal);
			    	   continue;
			       }
			       
					  // Not used
			          if (nodeStr.equalsIgnoreCase("ClientKeystoreID") || nodeStr.equalsIgnoreCase("ClientTrustStoreID")) continue; 
			          if (nodeStr.equalsIgnoreCase("ScreenLimit") || nodeStr.equalsIgnoreCase("AvailableMemory") ||
			          		nodeStr.equalsIgnoreCase("HeapSettings") || nodeStr.equalsIgnoreCase("JavaOptions")) continue;
			          if (nodeStr.equalsIgnoreCase("Description") || nodeStr.equalsIgnoreCase("WebServiceName") ||
			          		nodeStr.equalsIgnoreCase("WebServicePort") || nodeStr.equalsIgnoreCase("ServiceType") ||
			          		nodeStr.equalsIgnoreCase("PreOpScript")) continue; 
			          if (nodeStr.equalsIgnoreCase("ClientPackageSize") || nodeStr.equalsIgnoreCase("DoPrepare") ||
			          		nodeStr.equalsIgnoreCase("SessionPrepare")) continue;
			          if (nodeStr.equalsIgnoreCase("ClassDir") || nodeStr.equalsIgnoreCase("XMLFile") ||
			          		nodeStr.equalsIgnoreCase("StartingPointAsOutlook")) continue;
		
		              // SSL keystore and truststore and their passwords
					if (nodeStr.equalsIgnoreCase("sslClientTrustStore")) { 
						String val = node.getFirstChild().getNodeValue();
						// An empty value leaves any earlier javax.net.ssl.trustStore system
						// property in place instead of clearing it.
						if ((val != null) && (val.length() > 0)) {
							System.setProperty("javax.net.ssl.trustStore", val);
						}
						continue;
					}
					if (nodeStr.equalsIgnoreCase("sslClientTrustStorePassword")) { 
						String val = node.getFirstChild().getNodeValue();
						// The stored text is passed through MVDMic_Util.dcString, and only a
						// non-null, non-empty result becomes the JVM property.
						val = MVDMic_Util.dcString(val);
						if ((val != null) && (val.length() > 0)) {
							System.setProperty("javax.net.ssl.trustStorePassword", val);
						}
						continue;
					}
					if (nodeStr.equalsIgnoreCase("sslClientKeyStore")) {  
						String val = node.getFirstChild().getNodeValue();
						// Same rule as the trust store: the JVM property changes only when the
						// element holds non-empty text.
						if ((val != null) && (val.length() > 0)) {
							System.setProperty("javax.net.ssl.keyStore", val);
						}
						continue;
					}
					if (nodeStr.equalsIgnoreCase("sslClientKeyStorePassword")) {  
						String val = node.getFirstChild().getNodeValue();
						// As with the trust store password, the value from dcString is what the
						// emptiness test and the property use.
						val = MVDMic_Util.dcString(val);
						if ((val != null) && (val.length() > 0)) {
							System.setProperty("javax.net.ssl.keyStorePassword", val);
						}
						continue;
					}

		              // Logger
		              if (nodeStr.equalsIgnoreCase("Logger")) {
		                // do nothing   
	                  continue;
		              }
		                 
		              // Any element with content whose name matched none of the branches above
		              // stops the whole read, so later elements are not processed and the
		              // post-loop steps below do not run.
		              throw new MVDConfigException("Configuration error: Wrong node type in Proxy config: " + nodeStr);
				} 
			} // Proxy for loop
			// set prohibited in search URLs 
			if (!checking) MVDProxy.setProhibitedSearchURLs(prohibitedURLs);
			// Called after all class settings have been stored, so it sees the RootDSEClass value
			// from this pass.
			if (!checking) MVDProxy.checkRootDSEClass();
		} catch (NumberFormatException nfe) {
			// Wraps failures from every Integer.parseInt in the loop; EventHandlers is the
			// exception because it catches its own.
			throw new MVDConfigException
			("Proxy Configuration error: Expected int but got String: " + nfe.getMessage());
		} catch (DOMException de) {
			 throw new MVDConfigException("Proxy Configuration error: Cannot get node value: " + de.getMessage());
		} 
	} // end Proxy

	
	
	/**
	 * Looks only for PortNumber and copies its text into mPort; all other elements are ignored
	 * without error, and the checking flag plays no part.
	 */
	private static void FillStartUpParameters(Node proxyRecordNode) throws MVDConfigException {
		try {
				NodeList nodeList = proxyRecordNode.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					if (node.hasChildNodes()) {
						String nodeStr = node.getNodeName();
						if (nodeStr.equalsIgnoreCase("PortNumber")){ 
							String strVal = node.getFirstChild().getNodeValue();
							// If several PortNumber elements are present, the last one in document
							// order is kept.
							mPort = strVal;
						}
						
				
					} 
				} // Proxy params for loop
			
			} catch (DOMException de) {
				throw new MVDConfigException("Proxy Configuration error: Cannot get node value: " + de.getMessage());
			} catch (Exception e) {
				// Any other exception raised while walking the children is wrapped with its
				// message, so callers only ever see MVDConfigException.
				throw new MVDConfigException("Proxy Configuration error:  " +  e.getMessage());
			}
		
	} // end FillStartUpParameters
	
	
	// Helper MVD : read only MVD Globals
	private static void FillHelperProxy(Node proxyRecordNode) throws MVDConfigException {
		
		// Unlike FillProxy, unknown element names are silently skipped here, so a full proxy
		// record can be read in helper mode without error.
		try {
				NodeList nodeList = proxyRecordNode.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					if (node.hasChildNodes()) {
						String nodeStr = node.getNodeName();
						// JDBC Drivers are skipped
						if (nodeStr.equalsIgnoreCase("JDBCDrivers")) continue; 
						// MVD Globals
						if (nodeStr.equalsIgnoreCase("MVDGlobals")){  
							String strVal = node.getFirstChild().getNodeValue();
							// Honours checking like the full read, so a helper read after
							// checkConfig does not change the globals.
							if (checking) continue;
							MVDProxy.SetMVDGlobals(strVal);
							continue;
						}
						
				
					} 
				} // Proxy params for loop
			
			} catch (NumberFormatException nfe) {
				throw new MVDConfigException("Proxy Configuration error: Expected int but got String: " + nfe.getMessage());
			} catch (DOMException de) {
				throw new MVDConfigException("Proxy Configuration error: Cannot get node value: " + de.getMessage());
			} 
		
	} // end FillHelperProxy
	
} // end class
