package com.sap.idm.vds.config;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDServer;
import com.sap.idm.vds.ie.op.common.AbstractReader;
import com.sap.idm.vds.ie.op.db.vdsReadDB;
import com.sap.idm.vds.ie.op.http.vdsReadHTTP;
import com.sap.idm.vds.util.ConfigUtil;

import java.io.File;
import java.io.FileWriter;
import java.security.SecureRandom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Thread of the running server that
 * <ul>
 * <li>keeps the control file <code>&lt;workArea&gt;/&lt;config name&gt;.rnd</code> fresh
 * (rewritten every few seconds): <code>magic,localhost:port,source[,ssl:keystore$$password]</code>,
 * where source is the kind of the configuration source: db, http or file.
 * The tools vdsStop, vdsClearCache and vdsCheckListeners bind with the magic number and
 * delete entries below the secret DN <code>o=&lt;magic&gt;,c=&lt;config name&gt;</code>;
 * <li>lets the reader of a server started from a database or a URL re-read its source,
 * which rewrites the configuration file when the source has changed;
 * <li>reloads the configuration when the configuration file has changed, through
 * the reloadConfig and applyChanges methods of the configuration lists, and
 * reports the result in the .kkr file.
 * </ul>
 * Listeners, the request queue and the loggers keep their start-up configuration.
 */
public class ReloadConfig extends Thread {

	/* the tools accept a control file written within the last 30 s */
	private static final long POLL_INTERVAL = 5000;

	private Config mConfig;

	private File mRandomFile;

	private volatile boolean mRunning = true;

	public ReloadConfig(Config aConfig) {
		super("ConfigReloader");
		setDaemon(true);
		mConfig = aConfig;
		int magic = new SecureRandom().nextInt(Integer.MAX_VALUE - 1) + 1;
		MVDProxy.SetSecretDNToStopMVD(magic, aConfig.getConfigName());
		mRandomFile = new File(aConfig.getWorkArea(), aConfig.getConfigName() + ".rnd");
		MVDProxy.SetRandomFile(mRandomFile.getAbsolutePath());
	}

	public void run() {
		while (mRunning) {
			if (mConfig.getProtocol() == MVDServer.MVD_PROTOCOL_LDAP) {
				writeRandomFile();
			}
			AbstractReader reader = MVDServer.getExternReader();
			if (reader != null) {
				try {
					reader.load(false);
				} catch (Exception e) {
					MVDLogger.Log("Cannot read the configuration source: " + e.getMessage(), 6);
				}
			}
			Document doc = mConfig.getNewDoc();
			if (doc != null && mRunning) {
				reload(doc);
			}
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				// shutdown
			}
		}
	}

	public void shutdown() {
		mRunning = false;
		interrupt();
		if (mRandomFile.exists() && !mRandomFile.delete()) {
			MVDLogger.Log("Cannot delete the random file", 6);
		}
	}

	private void writeRandomFile() {
		MVDLDAPDeployment main = MVDLDAPDeploymentList.getMainLDAPDeployment();
		if (main == null) {
			return;
		}
		try {
			AbstractReader reader = MVDServer.getExternReader();
			String source = reader instanceof vdsReadDB ? "db" : reader instanceof vdsReadHTTP ? "http" : "file";
			String contents = MVDProxy.getMagicNumber() + ",localhost:" + main.getPortNumber() + "," + source;
			if (main.getSecureServer()) {
				// the server's own keystore lets the tools trust its certificate
				MVDKeyStore ks = MVDKeyStoreList.getKeyStoreByID(Integer.parseInt(main.getKeystoreID()));
				contents += ",ssl:" + ks.getCertStorePath() + "$$" + ks.getCertStorePassword();
			}
			FileWriter writer = new FileWriter(mRandomFile);
			writer.write(contents);
			writer.close();
		} catch (Exception e) {
			MVDLogger.Log("Cannot write the random file " + mRandomFile + ": " + e.getMessage(), 6);
		}
	}

	/**
	 * Reads the changed configuration into the lists, in the order of the start-up.
	 */
	private void reload(Document aDoc) {
		String base = mConfig.getUniqueConfigBase();
		MVDLogger.Log("Configuration file has changed, reloading", 4);
		try {
			Globals.initReload();

			Node node = getNode(aDoc, "Logging");
			if (node != null) {
				NodeList nl = ((Element) node).getElementsByTagName("SNMP");
				if (nl.getLength() > 0) {
					MVDSnmpList.reloadConfig(nl.item(0));
					MVDSnmpList.applyReload();
				}
				nl = ((Element) node).getElementsByTagName("Statistics");
				if (nl.getLength() > 0) {
					MVDStatisticsList.reloadConfig(nl.item(0));
					MVDStatisticsList.applyReload();
				}
				nl = ((Element) node).getElementsByTagName("Audit");
				if (nl.getLength() > 0) {
					MVDAuditList.reloadConfig(nl.item(0));
					MVDAuditList.applyReload();
				}
			}

			MVDKeyStoreList.reloadConfig(getNode(aDoc, "KeyStores"));
			MVDKeyStoreList.applyChanges();

			MVDProxyLoggerDebitList.reloadConfig(getNode(aDoc, "Proxy"));

			node = getNode(aDoc, "Cache");
			if (node != null) {
				MVDCacheList.reloadConfig(node);
				MVDCacheList.applyReload();
			}

			MVDRulesList.reloadConfig(getNode(aDoc, "Rules"));
			MVDRulesList.applyChanges();

			MVDAttributeSourceList.initReload();
			NodeList nl = aDoc.getElementsByTagName("AttributeSources");
			for (int i = 0; i < nl.getLength(); i++) {
				MVDAttributeSourceList.reloadConfig(nl.item(i));
			}
			MVDAttributeSourceList.applyChanges();

			MVDAcl.initReload();
			MVDForestList.reloadConfig(getNode(aDoc, "Forest"));
			MVDForestList.applyChanges();
			MVDUserGroupList.reloadConfig(getNode(aDoc, "UserGroups"));
			MVDUserGroupList.applyChanges();
			MVDUserList.reloadConfig(getNode(aDoc, "Users"));
			MVDUserList.applyChanges();

			node = getNode(aDoc, "MultiServerGroups");
			if (node != null) {
				MVDTopMultiServerGroupList.reloadConfig(node);
				MVDTopMultiServerGroupList.applyChanges();
			}

			MVDDataSourceList.reloadConfig(getNode(aDoc, "DataSources"));
			MVDDataSourceList.applyChanges();

			node = getNode(aDoc, "UnlinkedDataSourceGroups");
			if (node != null) {
				MVDDataSourceSequentialGroupList.reloadConfig(node);
				MVDDataSourceSequentialGroupList.applyChanges();
			}
			node = getNode(aDoc, "ProvisioningGroups");
			if (node != null) {
				MVDProvisioningList.reloadConfig(node);
				MVDProvisioningList.applyChanges();
			}
			node = getNode(aDoc, "JoinGroups");
			if (node != null) {
				MVDJoinGroupList.reloadConfig(node);
				MVDJoinGroupList.applyChanges();
			}
			node = getNode(aDoc, "DynamicAddGroups");
			if (node != null) {
				MVDDynamicAddGroupList.reloadConfig(node);
				MVDDynamicAddGroupList.applyChanges();
			}
			node = getNode(aDoc, "LoadBalancingGroups");
			if (node != null) {
				LoadBalancingGroupList.reloadConfig(node);
				LoadBalancingGroupList.applyChanges();
			}
			node = getNode(aDoc, "FailoverGroups");
			if (node != null) {
				FailoverGroupList.reloadConfig(node);
				FailoverGroupList.applyChanges();
			}

			node = getNode(aDoc, "EventTriggers");
			if (node != null) {
				EventTriggerList.reloadEventTriggers(node);
				EventTriggerList.applyChanges();
			}

			MVDAcl.reloadConfig(getNode(aDoc, "ACLs"));
			MVDAcl.applyChanges();

			MVDDataSourceList.createInternalTree();
			MVDDataSourceSequentialGroupList.createInternalTree();
			MVDProvisioningList.createInternalTree();
			MVDJoinGroupList.createInternalTree();
			MVDDynamicAddGroupList.createInternalTree();
			LoadBalancingGroupList.createInternalTree();
			FailoverGroupList.createInternalTree();
			MVDSourceList.connectSourcesToInternalTree();

			Globals.applyReload();
			MVDProxy.reInitializeTransformationClass();
			Engine.increaseGlobalReloadCounter();

			MVDLogger.Log("Reload configuration succeeded", 4);
			ConfigUtil.writeKKRFile(base + ".kkr", null);
			mConfig.saveLastCorrectConfig();
		} catch (Exception e) {
			MVDLogger.Log("Reload of the configuration failed: " + e.getMessage(), 7, e);
			ConfigUtil.writeKKRFile(base + ".kkr", e);
		}
	}

	private static Node getNode(Document aDoc, String aName) {
		return aDoc.getElementsByTagName(aName).item(0);
	}
}
