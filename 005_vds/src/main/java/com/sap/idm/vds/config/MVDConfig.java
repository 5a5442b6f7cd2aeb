package com.sap.idm.vds.config;

import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDDebitInfo;
import com.sap.idm.vds.MVDError;
import com.sap.idm.vds.MVDGlobals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDServer;
import com.sap.idm.vds.MVDSnmpSettings;
import com.sap.idm.vds.MVDStatistics;
import com.sap.idm.vds.queue.MVDPriorityQueue;
import com.sap.idm.vds.util.ConfigUtil;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MVDConfig
{
    private String mVersion = "1.0";

    /**
     * Read the MVD configuration XML file.
     *             
     * @param config	the configuration holding the parsed document
     * @param aUniqueID	the unique instance ID, or "USE_PORT" to use the port number
     * @throws Exception
     */
    public MVDConfig(Config config, String aUniqueID) throws Exception {

        Document doc = config.getDoc();

        try {
        	boolean mvdMode = false;    // will become true if we know we run in MVD mode 
        	new MVDProxy();
        	// load the Proxy startup parameters 
        	NodeList nl = doc.getElementsByTagName("Proxy");
        	Node node = (Node) nl.item(0);
        	MVDProxyLoggerDebitList.loadStartUpParameters(node);
			// if initialized with unique ID, set it
			if ((aUniqueID != null) && (aUniqueID.length() != 0)) {

				if (aUniqueID.equals("USE_PORT")) {
					// read the port number
					String aPort = MVDProxyLoggerDebitList.getPort();
					config.setUniqueInstanceID(aPort);
					mvdMode = true;
				} else {
					config.setUniqueInstanceID(aUniqueID);
				}
			} else {
				config.setUniqueInstanceID("null");
			}

			// reload feature is ready
			Globals.initReload();

	        // Get the configuration version and the global operational attributes
			nl = doc.getElementsByTagName("MVDConfig");
			node = (Node) nl.item(0);
	        NamedNodeMap attrMap = node.getAttributes();
			Node oneAttrNode = attrMap.getNamedItem("Version");
			if (oneAttrNode != null) {
				mVersion = oneAttrNode.getNodeValue();
			}

	        String operationaAttributes = MVDGlobals.getGlobalParameter("GLOBAL_OPERATIONAL_ATTRIBUTES", "");
			Globals.setOperationalAttributes(operationaAttributes);

			// store the Cache relevant global attributes
			String extendedCacheAttributes = MVDGlobals.getGlobalParameter("GLOBAL_EXTENDED_CACHE_ATTRIBUTES", "");
			if (extendedCacheAttributes.length() != 0) {
				Globals.setExtendedSetForCaching(extendedCacheAttributes);
			}

	        // Determine operation mode (VDS or MVD)
			Node parent = node.getParentNode();
			if (parent == doc) {
				// VDS mode
				MVDGlobals.setOperationMode(0);
				nl = ((Element) node).getElementsByTagName("Logging");
				node = (Node) nl.item(0);
			} else {
				// MVD mode
				if(mvdMode) {
					MVDGlobals.setOperationMode(2);
					// read the logging configuration
					nl = doc.getElementsByTagName("Logging");
					node = (Node) nl.item(0);
				} else {
					MVDGlobals.setOperationMode(1);
					// read the logging configuration
					nl = doc.getElementsByTagName("Logging");
					node = (Node) nl.item(0);
				}
			}

			// Read the logging information
			Vector loggerKeys = new Vector();
			loggerKeys.add(MVDGlobals.getMainGroupName());
			// make sure to have a logger for standard access through WS
			loggerKeys.add("Web Service" + ":" + config.getUniqueInstanceID());
			// now read the config (will configure a master logger)
			LogConfig.readLogConfig(node, loggerKeys);
			loggerKeys.clear();

            // Read the keystore configuration
			nl = doc.getElementsByTagName("KeyStores");
			node = (Node) nl.item(0);
            MVDKeyStoreList.loadConfig(node);

            // load the Proxy configuration
            nl = doc.getElementsByTagName("Proxy");
            node = (Node) nl.item(0);
            // let it use the startup parameters which have already been initialized
            MVDProxyLoggerDebitList.loadConfig(node, false);
            
            // Read the LDAP Deployments
            // add the different LDAP sessions loggers also
            MVDLogger.Log("Reading LDAP Deployments configuration", 2);
            nl = doc.getElementsByTagName("LDAPDeployments");
            node = (Node) nl.item(0);
            
            MVDLDAPDeploymentList.loadConfig(node);
            Iterator iter = MVDLDAPDeploymentList.getLDAPDeployments().keySet().iterator();
            while (iter.hasNext()) {
            	String lid =  (String) iter.next();
            	MVDLDAPDeployment dep = (MVDLDAPDeployment) MVDLDAPDeploymentList.getLDAPDeployments().get(lid);
    			// now forward to logger configuration
    			String aLoggerKey = "LDAP Sessions" + ":" + dep.getName()
    			+ "_" + dep.getPortNumber();
    			loggerKeys.add(aLoggerKey);
        	}
			LogConfig.addLoggers(loggerKeys);             
			loggerKeys.clear();
            
            // now read the WS Deployments
            MVDLogger.Log("Reading WS Deployments configuration", 2);
            nl = doc.getElementsByTagName("WSDeployments");
            node = (Node) nl.item(0);
            
            MVDWSDeploymentList.loadConfig(node);
            Iterator iter1 = MVDWSDeploymentList.getWsDeployments().keySet().iterator();
            while (iter1.hasNext()) {
            	String lid =  (String) iter1.next();
            	MVDWSDeployment dep = (MVDWSDeployment) MVDWSDeploymentList.getWsDeployments().get(lid);
    			// now forward to logger configuration
    			String aLoggerKey = "Web Service" + ":" + dep.getApplicationName();
    			loggerKeys.add(aLoggerKey);
        	}
			LogConfig.addLoggers(loggerKeys);             
            
			MVDLogger.Log("<<<<  Virtual Directory Server starts  >>>>", 4);
            MVDServer.logVersions();


			// read the cache config
			MVDLogger.Log("Reading cache configuration", 2);
			nl = doc.getElementsByTagName("Cache");

			node = (Node) nl.item(0);

			if (node != null) {
				MVDCacheList.loadConfig(node);
			}

			// read the queue definition
			MVDLogger.Log("Reading request queue configuration", 2);
			nl = doc.getElementsByTagName("RequestQueue");

			// this node may be null - in this case we will not initialize the
			// queue
			node = (Node) nl.item(0);
			if (node != null) {
				MVDPriorityObject.FillQueueDef(node);
			}

            // read the rules config
			MVDLogger.Log("Reading rules configuration", 2);
            nl = doc.getElementsByTagName("Rules");
			node = (Node) nl.item(0);
			MVDRulesList.loadConfig(node);

            // read the attribute sources config from each node
            MVDLogger.Log("Reading attribute source configuration", 2);
            MVDAttributeSourceList.initReload();
            nl = doc.getElementsByTagName("AttributeSources");
            for (int i=0; i<nl.getLength(); i++) {
                node = (Node) nl.item(i);
                MVDAttributeSourceList.loadConfig(node);
            }
            MVDAttributeSourceList.applyChanges();


            // read the Forest information
            MVDLogger.Log("Reading forest configuration", 2);
            nl = doc.getElementsByTagName("Forest");
            node = (Node) nl.item(0);
            MVDForestList.loadConfig(node);

            // Read the User groups information
            MVDLogger.Log("Reading user group configuration", 2);
            nl = doc.getElementsByTagName("UserGroups");
            node = (Node) nl.item(0);
            MVDUserGroupList.loadConfig(node);

            // Read the Users information
            MVDLogger.Log("Reading users configuration", 2);
            nl = doc.getElementsByTagName("Users");
            node = (Node) nl.item(0);
            MVDUserList.loadConfig(node);

            // read the multi server groups
            MVDLogger.Log("Reading multi server groups configuration", 2);
            nl = doc.getElementsByTagName("MultiServerGroups");
            if (nl.getLength()>0) {
                node = (Node) nl.item(0);
                MVDTopMultiServerGroupList.loadConfig(node);
            }

            // read the data sources
            MVDLogger.Log("Reading data source configuration", 2);
            nl = doc.getElementsByTagName("DataSources");
            node = (Node) nl.item(0);
            MVDDataSourceList.loadConfig(node);
            
            if(mVersion.equalsIgnoreCase("1.5") || mVersion.equalsIgnoreCase("8.2") || mVersion.equalsIgnoreCase("8.3") ||mVersion.equalsIgnoreCase("8.4")) {
	            // read the unlinkedDataSourceSequentialGroups config
				MVDLogger.Log("Reading unlinked data source group configuration", 2);
	            nl = doc.getElementsByTagName("UnlinkedDataSourceGroups");
	            node = (Node) nl.item(0);
	            if(node != null) {
	                MVDDataSourceSequentialGroupList.loadConfig(node);
	            }
	            // read the ProvisioningGroups config
				MVDLogger.Log("Reading provisioning data source group configuration", 2);
				nl = doc.getElementsByTagName("ProvisioningGroups");
	            if(nl!=null&&nl.getLength()>0) {
	    			node = (Node) nl.item(0);
	    			MVDProvisioningList.loadConfig(node);
	            }
	                
	            // read the JoinGroups config
				MVDLogger.Log("Reading join data source group configuration", 2);
				nl = doc.getElementsByTagName("JoinGroups");
	            if(nl!=null&&nl.getLength()>0) {
	    			node = (Node) nl.item(0);
	    			MVDJoinGroupList.loadConfig(node);
	            }
	                
	            // read the DynamicAddGroups config
				MVDLogger.Log("Reading dynamic add data source group configuration", 2);
				nl = doc.getElementsByTagName("DynamicAddGroups");
	            if(nl!=null&&nl.getLength()>0) {
	    			node = (Node) nl.item(0);
	    			MVDDynamicAddGroupList.loadConfig(node);
	            }
	            // read the LoadBalancing config
				MVDLogger.Log("Reading load balancing data source group configuration", 2);
				nl = doc.getElementsByTagName("LoadBalancingGroups");
	            if(nl!=null&&nl.getLength()>0) {
	    			node = (Node) nl.item(0);
	    			LoadBalancingGroupList.loadConfig(node);
	
	            }
	            // read the FailoverGroups config
				MVDLogger.Log("Reading failover data source group configuration", 2);
				nl = doc.getElementsByTagName("FailoverGroups");
	            if(nl!=null&&nl.getLength()>0) {
	    			node = (Node) nl.item(0);
	    			FailoverGroupList.loadConfig(node);
	    			
	            }
            } else {
				MVDError.ConfigError("The version of this configuration is too old. Please open in n the GUI first.");
            }

            // read the event triggers config
			MVDLogger.Log("Reading event trigger configuration", 2);
			nl = doc.getElementsByTagName("EventTriggers");
            if(nl!=null&&nl.getLength()>0) {
    			node = (Node) nl.item(0);
    			EventTriggerList.readEventTriggers(node);
            }            
            
            // read the ACLs information
	        nl = doc.getElementsByTagName("ACLs");
	        node = (Node) nl.item(0);
	        MVDAcl.loadConfig(node);

            // now create all lists
            MVDDataSourceList.createInternalTree();
            MVDDataSourceSequentialGroupList.createInternalTree();
            MVDProvisioningList.createInternalTree();
            MVDJoinGroupList.createInternalTree();
            MVDDynamicAddGroupList.createInternalTree();
            LoadBalancingGroupList.createInternalTree();
            FailoverGroupList.createInternalTree();
            MVDSourceList.connectSourcesToInternalTree();

            // SNMP traps are initialized once the config is read
            if (MVDSnmpSettings.EnableSnmpTraps()) {
                MVDLogger.initSNMP(MVDSnmpSettings.SnmpServer(), MVDSnmpSettings.SnmpPort());
            }
            
            MVDAttributeSourceList.applyChanges();

            new MVDDebitInfo();

            new MVDError();
            
            
            Globals.applyReload();

            // create the priority queue only if enabled.
            MVDPriorityQueue aQueue = new MVDPriorityQueue();
            if (!aQueue.getEnabled()) {
            	aQueue = null;
            }
            Globals.setPriorityQueue(aQueue);
            
    		// prepare the statistics
            String sc = MVDGlobals.getConfigurationName();
            MVDStatistics.setLoggerName("com.sap.idm.vds." + sc + ".statistics");
            MVDStatistics.getInstance().configReloadFinished();
            
            // reset the transformation class in proxy class
            MVDProxy.reInitializeTransformationClass();
            
			MVDLogger.Log("Completed configuration start up", 3);
			String base = config.getUniqueConfigBase();
			ConfigUtil.writeKKRFile(base + ".kkr", null);

        } catch (Exception e){
        	String base = config.getUniqueConfigBase();
        	ConfigUtil.writeKKRFile(base + ".kkr", e);
 			MVDError.ConfigError("Exception: " + e.getMessage());
        	throw e;
        }

    }

}
