package com.sap.idm.vds.ie;

import com.sap.idm.vds.ie.cache.CacheGlobal;
import com.sap.idm.vds.ie.deployments.LDAPDeployment;
import com.sap.idm.vds.ie.deployments.WSDeployment;
import com.sap.idm.vds.ie.dsgroups.DynamicAdd;
import com.sap.idm.vds.ie.dsgroups.FailoverGroup;
import com.sap.idm.vds.ie.dsgroups.Joined;
import com.sap.idm.vds.ie.dsgroups.LoadBalancingGroup;
import com.sap.idm.vds.ie.dsgroups.Provisioning;
import com.sap.idm.vds.ie.dsgroups.Unlinked;
import com.sap.idm.vds.ie.lists.Acl;
import com.sap.idm.vds.ie.lists.DataSource;
import com.sap.idm.vds.ie.lists.EventTriggers;
import com.sap.idm.vds.ie.lists.Forest;
import com.sap.idm.vds.ie.lists.KeyStore;
import com.sap.idm.vds.ie.lists.Method;
import com.sap.idm.vds.ie.lists.Proxy;
import com.sap.idm.vds.ie.lists.Rule;
import com.sap.idm.vds.ie.lists.User;
import com.sap.idm.vds.ie.lists.UserGroup;
import com.sap.idm.vds.ie.lists.VerifierUtil;
import com.sap.idm.vds.ie.logging.Appender;
import com.sap.idm.vds.ie.logging.AuditLog;
import com.sap.idm.vds.ie.logging.AuditLog83;
import com.sap.idm.vds.ie.logging.AuditLogSAP;
import com.sap.idm.vds.ie.logging.OperationLog;
import com.sap.idm.vds.ie.logging.OperationLog83;
import com.sap.idm.vds.ie.logging.OperationLogSAP;
import com.sap.idm.vds.ie.logging.PerformanceLog;
import com.sap.idm.vds.ie.logging.SNMPLog;
import com.sap.idm.vds.ie.logging.Statistics;
import com.sap.idm.vds.ie.logging.Statistics83;
import com.sap.idm.vds.ie.logging.StatisticsSAP;
import com.sap.idm.vds.ie.single.Queue;
import com.sap.idm.vds.ie.util.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * VerifyMVDConf is responsible for the verifying of the specified Virtual Directory Server configuration.
 * When a new configuration file has to be prepared according to a modified DB schema, the <code>verifyMVDConfiguration()</code> has to be updated
 * Verification can be denied for an older version by modifying Verify() method
 *
 */
public class VerifyMVDConf
{
	public static final String READ_AUTH_UPGRADE_TUTORIAL = "EXTAUTH";
	public static final String SOMTHING_ELSE = "NOTYET";
		
	/**The actual configuration version which is read each time the config to import is read */
	private static double mConfigVersion = 0;

	/** The property file containing the fields of the configuration */
	private static String mPropertyFile = null;

	/** The imported XML file */
	private static String mXmlConfigFileName;

	/**
	 * Configuration Name
	 */
	private static String mConfigName;

	/** Is this input a template */
	private static boolean mIsTemplate=false;

	/** Type of template */
	private static String mTemplateType=null;

	public static final String HIGHEST_VERIFIER_VERSION = "8.4"; 
	/**
	 * Parsed as a double by checkConfigVersion. A document below it gets status -2 and no
	 * verifying step runs.
	 */
	public static final String LOWEST_VERIFIER_VERSION  = "8.2";


	/**
	 * The types of configuration updates one line at the time. When for example
	 * one new item like a configuration switch is added in 8.3 version after an update from 8.2 to 8.4
	 * the switch should be set to the default value added in the 8.3 version
	 */
	public static final double[] mVerifyingSteps = {8.2,8.3,8.4};
	
	/**
	 * Print the current program version
	 */
	private static final void printVersion(boolean aLongVersion, boolean sys)
	{ String sMajorVersion = "1", sMinorVersion = "0", sBuildInfo = "0";
		// Load object and get date and time
		Date myDate = new Date();
		// DateFormat style 3 is SHORT. The date and time are taken when this method runs.
		String BUILDDATE = DateFormat.getDateInstance(3).format(myDate);
        String BUILDTIME = DateFormat.getTimeInstance().format(myDate);  
		String COPYRIGHT = "Example Software 2006";
		String result = " Version: "+sMajorVersion +"."+sMinorVersion+"."+sBuildInfo+
			"  Built: "+BUILDDATE+" "+BUILDTIME+" Copyright: "+COPYRIGHT;
		// When sys is true the line goes straight to standard output regardless of log level.
		// Otherwise it is logged at NORMAL and dropped when the level is NONE.
		if (sys)	System.out.println(result);
		else      MVDIELogger.Log(result, MVDIELogger.LEVEL_NORMAL);
	}

	static private void usage()
	{
		System.out.println("-----------------------------------------------------------------------------------------");
		System.out.println("USAGE:");
		System.out.println("  VerifyDB  -version");
		System.out.println("     or");
		System.out.println("  VerifyDB options ");
		System.out.println("        In this case, all of the mandatory parameters have to be supplied");
		System.out.println("        (See 'options' below)");
		System.out.println("     or");
		System.out.println("  VerifyDB PROPFILE=< file> [options]");
		System.out.println("        In this case, options can be ANY subset of parameters described below.");
		System.out.println("        These settings override the values given by PROPFILE parameter");
		System.out.println("");
		System.out.println("  options:");
		System.out.println("        INPUTCONFIG=<Full path pf XML file to be written to MIC>");
		System.out.println("        TEMPLATE=<1 if the input file is a Template file, 0 otherwises>");
		System.out.println("----------------------------------------------------------------------------------------");
	}

	/**
	 * Verify the specified configuration
	 * @param aConfig the configuration to be verified
	 * @throws Exception in case of any error
	 */
	static private void Verify(Config aConfig) throws Exception
	{
		Document doc = aConfig.getDoc();
		Verify(doc);
	}
		
	/**
	 * Verify the specified configuration
	 * @param doc the configuration to be verified
	 * @throws Exception in case of any error
	 */
	static private void Verify(Document doc) throws Exception
	{
		try {

			// This must come first, because the VerifierUtil calls below take no document argument
			// and work on the one set here.
			VerifierUtil.setDocument(doc);

			// Check mvdconfig root tag
			VerifierUtil.checkMVDConfigRoot();

			// Set IDs of the document
			VerifierUtil.setLargestID(null, "ID");

			try
			{
				// run every verifying step that is not older than the configuration version
				for(int ix=0; ix < mVerifyingSteps.length;ix++)
				{
					 // Runs each step whose level is not below the document version, in ascending
					 // order, so an upgrade applies every intermediate step. Example: version 8.3
					 // runs 8.3 and 8.4, 8.2 runs all three, and 8.5 runs none. mConfigVersion is
					 // static and changes only when checkConfigVersion accepts a document.
					 if(!(mConfigVersion > mVerifyingSteps[ix]))
					 {
					 	verifyMVDConfiguration(mVerifyingSteps[ix]);
					 }
				}
			}
			catch(Exception e)
			{
				// Step failures are logged at ERROR and wrapped. Failures from the root check or
				// ID setup skip this log and propagate unwrapped.
				MVDIELogger.Log("Verifying MVD configuration failed : "+e.toString(),MVDIELogger.LEVEL_ERROR);
				throw new Exception(e);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Verify the MVD configuration
	 * @param verifyingLevel the version level whose verifying step is executed
	 * @throws Exception in case of any verification error
	 */
	 static private void verifyMVDConfiguration(double verifyingLevel) throws Exception
	{
		if (mConfigName != null && mConfigName.length() != 0) {
			MVDIELogger.Log("Beginning verifying process of the Virtual Directory Server configuration" + " (NAME:" + mConfigName + ", LEVEL:"+ verifyingLevel+ ")", MVDIELogger.LEVEL_NORMAL);
		} else {
			MVDIELogger.Log("Beginning verifying process of the Virtual Directory Server configuration " + "(LEVEL:" + verifyingLevel + ")", MVDIELogger.LEVEL_NORMAL);
		}

		// Exact double comparison matches because the loop passes the same literals held in
		// mVerifyingSteps. Any other level runs no section and only logs the begin and end lines.
		if (verifyingLevel == 8.2) {

			//*************************
			//   verifying ACL list
			//*************************
			MVDIELogger.Log("Verifying ACL configuration", MVDIELogger.LEVEL_NORMAL);
			// Each section runs only when its init() returns true, and sections run in the order
			// listed. The Appender and log sections write no progress line of their own.
			Acl acl = new Acl();
			if (acl.init()) {
				acl.verifyACLTags();
			}
			//*************************
			//   Joined group
			//*************************
			MVDIELogger.Log("Verifying joined group configuration", MVDIELogger.LEVEL_NORMAL);
			Joined j = new Joined();
			if (j.init()) {
				j.findAndVerifyTopNode(null);
			}

			//*************************
			//   dynamic add group
			//*************************
			MVDIELogger.Log("Verifying dynamic add group configuration", MVDIELogger.LEVEL_NORMAL);
			DynamicAdd dad = new DynamicAdd();
			if (dad.init()) {
				dad.findAndVerifyTopNode(null);
			}


			//*************************
			//   unlinked group
			//*************************
			MVDIELogger.Log("Verifying unlinked group configuration", MVDIELogger.LEVEL_NORMAL);
			Unlinked u = new Unlinked();
			if (u.init()) {
				u.findAndVerifyTopNode(null);
			}

			//*************************
			//   provisioning group
			//*************************
			MVDIELogger.Log("Verifying provisioning group configuration", MVDIELogger.LEVEL_NORMAL);
			Provisioning p = new Provisioning();
			if (p.init()) {
				p.findAndVerifyTopNode(null);
			}

			//*************************
			//   load balancing group
			//*************************
			MVDIELogger.Log("Verifying load balacing group configuration", MVDIELogger.LEVEL_NORMAL);
			LoadBalancingGroup loa = new LoadBalancingGroup();
			if (loa.init()) {
				loa.findAndVerifyTopNode(null);
			}

			//*************************
			//   failover group
			//*************************
			MVDIELogger.Log("Verifying failover group configuration", MVDIELogger.LEVEL_NORMAL);
			FailoverGroup fa = new FailoverGroup();
			if (fa.init()) {
				fa.findAndVerifyTopNode(null);
			}

						//*******************************
			//   data source list
			//*******************************
			MVDIELogger.Log("Verifying data sources configuration", MVDIELogger.LEVEL_NORMAL);
			DataSource ds = new DataSource();
			if (ds.init()) {
				ds.verifyTopNode();
			}

						//*******************************
			//   forest list
			//*******************************
			MVDIELogger.Log("Verifying forest configuration", MVDIELogger.LEVEL_NORMAL);
			Forest fs = new Forest();
			if (fs.init()) {
				fs.verifyTopNode();
			}

			//*******************************
			//   Appenders
			//*******************************
			Appender apr = new Appender();
			if (apr.init()) {
				apr.verifyTopNode();
			}

			//*******************************
			//   OperationLog
			//*******************************
			OperationLog oro = new OperationLog();
			if (oro.init()) {
				oro.verifyTags();
			}

			//******************************
			//	Statistics
			//*******************************
			Statistics sta = new Statistics();
			if (sta.init()) {
			     sta.verifyTags();
			}
			//******************************
			//	PerformLog
			//*******************************
			PerformanceLog perf = new PerformanceLog();
			if (perf.init()) {
			     perf.verifyTags();
			}
			//*******************************
			//	AuditLog
			//*******************************
			AuditLog au = new AuditLog();
			if (au.init()) {
			     au.verifyTags();
			}
			//*****************************
			//	SNMP Log
			//*****************************
			SNMPLog sn = new SNMPLog();
			if (sn.init()) {
			     sn.verifyTags();
			}

			//*******************************
			//   keystore list
			//*******************************
			MVDIELogger.Log("Verifying Keystore configuration", MVDIELogger.LEVEL_NORMAL);
			KeyStore ks = new KeyStore();
			if (ks.init()) {
				ks.verifyTopNode();
			}

			//*******************************
			//   LDAP deployments
			//*******************************
			MVDIELogger.Log("Verifying LDAP deployments configuration", MVDIELogger.LEVEL_NORMAL);
			LDAPDeployment ldp = new LDAPDeployment();
			if (ldp.init()) {
				ldp.verifyTopNode();
			}

			//*******************************
			//   WebServicedeployments
			//*******************************
			MVDIELogger.Log("Verifying WS deployments configuration", MVDIELogger.LEVEL_NORMAL);
			WSDeployment wsd = new WSDeployment();
			if (wsd.init()) {
				wsd.verifyTopNode();
			}

			//*******************************
			//   proxies
			//*******************************
			MVDIELogger.Log("Verifying proxy configuration", MVDIELogger.LEVEL_NORMAL);
			Proxy pr = new Proxy();

			if (pr.init()) {
				pr.verifyTopNode();
			}

			//*******************************
			//   rules
			//*******************************
			MVDIELogger.Log("Verifying rule configuration", MVDIELogger.LEVEL_NORMAL);
			Rule rl = new Rule();
			if (rl.init()) {
				rl.verifyTopNode();
			}

			//*******************************
			//   methods
			//*******************************
			MVDIELogger.Log("Verifying method configuration", MVDIELogger.LEVEL_NORMAL);
			Method mtd = new Method();
			if (mtd.init()) {
				mtd.verifyTopNode();
			}

			//*******************************
			//   usergroups
			//*******************************
			MVDIELogger.Log("Verifying usergroups configuration", MVDIELogger.LEVEL_NORMAL);
			UserGroup ug = new UserGroup();
			if (ug.init()) {
				ug.verifyTopNode();
			}

			//*******************************
			//   users
			//*******************************
			MVDIELogger.Log("Verifying user configuration", MVDIELogger.LEVEL_NORMAL);
			User usr = new User();
			if (usr.init()) {
				usr.verifyTopNode();
			}

						//*******************************
			//   cache configurations
			//*******************************
			MVDIELogger.Log("Verifying cache configuration", MVDIELogger.LEVEL_NORMAL);
			CacheGlobal cgb = new CacheGlobal();
			if (cgb.init()) {
				cgb.verifyTopNode();
			}

			//*******************************
			//   eventtriggers
			//*******************************
			MVDIELogger.Log("Verifying event triggers", MVDIELogger.LEVEL_NORMAL);
			EventTriggers etr = new EventTriggers();
			if (etr.init()) {
				etr.verifyTopNode();
			}

			//*******************************
			//   queue configuration
			//*******************************
			MVDIELogger.Log("Verifying request queue configuration", MVDIELogger.LEVEL_NORMAL);
			Queue qu = new Queue();
			if (qu.init()) {
				qu.findAndVerifyNode();
			}


		} else if (verifyingLevel == 8.3) {
			//*******************************
			//   OperationLog
			//*******************************
			OperationLog83 oro = new OperationLog83();
			// The 8.3 step verifies its own log classes, then repeats the Appender and Proxy
			// checks already run at 8.2.
			if (oro.init()) {
				oro.verifyTags();
			}
			//******************************
			//	Statistics
			//*******************************
			Statistics83 sta = new Statistics83();
			if (sta.init()) {
			     sta.verifyTags();
			}
			//*******************************
			//	AuditLog
			//*******************************
			AuditLog83 au = new AuditLog83();
			if (au.init()) {
			     au.verifyTags();
			}

			//******************************
			// Appenders
			//******************************
			Appender apr = new Appender();
			if (apr.init()) {
				apr.verifyTopNode();
			}

			//******************************
			//	proxies
			//******************************
			MVDIELogger.Log("Verifying proxy configuration", MVDIELogger.LEVEL_NORMAL);
			Proxy pr = new Proxy();
			if (pr.init()) {
				pr.verifyTopNode();
			}

		} else if (verifyingLevel == 8.4) {
			//*******************************
			// operation log SAP
			//*******************************
			OperationLogSAP oro = new OperationLogSAP();
			// The 8.4 step verifies the SAP log variants and repeats the Proxy check once more.
			if (oro.init()) {
				oro.verifyTags();
			}
			//*******************************
			//	auditlog SAP
			//*******************************

			AuditLogSAP au = new AuditLogSAP();
			if (au.init()) {
			     au.verifyTags();
			}
			//******************************
			//	Statistics SAP
			//*******************************
			StatisticsSAP sta = new StatisticsSAP();
			if (sta.init()) {
		         sta.verifyTags();
			}

			//******************************
			//	proxies
			//******************************
			MVDIELogger.Log("Verifying proxy configuration", MVDIELogger.LEVEL_NORMAL);
			Proxy pr = new Proxy();
			if (pr.init()) {
				pr.verifyTopNode();
			}

		}

		if (mConfigName != null && mConfigName.length() != 0)
			MVDIELogger.Log("Ended verifying process of "+ "Virtual Directory Server configuration (NAME:"	+ mConfigName + ", LEVEL:"+ verifyingLevel+ ")", MVDIELogger.LEVEL_NORMAL);
		else
			MVDIELogger.Log("Ended verifying process of Virtual Directory Server configuration (LEVEL:"+ verifyingLevel + ")", MVDIELogger.LEVEL_NORMAL);
	}

	/**
	 * Fetch the properties from the specified property file into VerifyMVDConf class static variables
	 * @param propFile the property file name
	 * @throws Exception in case of I/O error
	 */
	static private void fetchProperties(String propFile) throws Exception
     {
		Properties defaultProps = new Properties();
		try {
			// On any read failure the error is logged and rethrown, which ends execute(String[]).
			FileInputStream in = new FileInputStream(propFile);
			defaultProps.load(in);
			in.close();
		} catch (Exception e) {
			MVDIELogger.Log("Error reading property file : "+propFile+" : "+e.toString(),MVDIELogger.LEVEL_ERROR);
			throw e;
		}
		String field, tmpStr;
		// An INPUTCONFIG given on the command line wins. The file value is read only when none was
		// given.
		if(mXmlConfigFileName == null)
		{
			field = "INPUTCONFIG";
			tmpStr = defaultProps.getProperty(field, "");
			tmpStr = tmpStr.trim();
			// getProperty with a default never returns null, so only the length check matters. A
			// missing value is logged and stored as "".
			if(tmpStr == null || tmpStr.length()==0)
				MVDIELogger.Log("Missing field:"+field+" in the property file",MVDIELogger.LEVEL_ERROR);
			mXmlConfigFileName = tmpStr;
		}
		
		// TEMPLATE is always taken from the file, replacing any TEMPLATE= from the command line,
		// because this runs after argument parsing.
		field = "TEMPLATE";
		tmpStr = defaultProps.getProperty(field, "");
		tmpStr = tmpStr.trim();
		if(tmpStr == null || tmpStr.length()==0)
			MVDIELogger.Log("Missing field:"+field+" in the property file",MVDIELogger.LEVEL_ERROR);
		if(!tmpStr.equalsIgnoreCase("0") && !tmpStr.equalsIgnoreCase("1"))
			MVDIELogger.Log("Field:"+field+" in the property file is invalid",MVDIELogger.LEVEL_ERROR);
		// Only "1" sets mIsTemplate. An invalid value is logged and then treated like "0".
		mIsTemplate = tmpStr.equalsIgnoreCase("1")?true:false;
    }
	
	//this will be the callable method from outside
	public static void main(String[] args)
	{
		// The exit code is 0 on success and 1 when execute throws. The usage and -version paths
		// exit 0 before returning.
		try
		{
			execute(args);
		}
		catch(Exception e)
		{
			MVDIELogger.Log(e.getMessage(),MVDIELogger.LEVEL_ERROR);
			System.exit(1);
		}
		System.exit(0);
	}
	public static Vector execute(Document aDOMConfig)
	{
		// Any exception yields null instead of a result vector. This also sets the global log
		// level to normal.
		Vector retVector = null;
		try
		{
			retVector=execute(aDOMConfig,true);
		}
		catch(Exception e)
		{
		}
		return retVector;
	}
	/*
	 * for checking purposes !!
	 */
 	public static Vector execute(Document aDOMConfig, boolean aVerbose) throws Exception
 	{
		// Result by path: success gives five elements (status "0" or "-1", VerifierUtil's
		// document, message, change messages, importance flag). A too-old version gives three
		// ("-2", document, upgrade message). Null input or an exception gives Boolean.FALSE, the
		// input document and, for an exception, its text.
		if(aVerbose)
		   MVDIELogger.setLevel(MVDIELogger.LEVEL_NORMAL);
		else
		   MVDIELogger.setLevel(MVDIELogger.LEVEL_NONE);

		//Vector : status code, the verified DOM as Document, a message, change messages and importance flag
		Vector retVector = new Vector();

		//Check if the DOM object has changed
	    String domHasChanged = System.setProperty(Globals.DOM_HAS_CHANGED, "0");

		//check if the document is correctly given in the parameter
		if (aDOMConfig == null)
		{
			// A null document returns before the version check, so VerifierUtil and mConfigVersion
			// are left unchanged.
			retVector.add(Boolean.FALSE);
			retVector.add(aDOMConfig);
			return retVector;
		}


		try
		{
			String message="";

			//compare the config version with the lowest version supported by the Verifier
			//if it is older, then return status -2 with an upgrade message
			if(!VerifyMVDConf.checkConfigVersion(aDOMConfig))
			{
				// No step runs on this path. The document returned is whatever VerifierUtil last
				// held, because setDocument is only called in Verify.
				retVector.add("-2");
				message="This configuration file can not be upgraded to the latest version directly.";
				message+="\n\nYou should first execute the following command:";
				message+="\njava -jar lib\\confupgrade.jar <oldfile> <newfile>";
				message+="\nand then open the result file in the GUI";

				retVector.add(VerifierUtil.getDocument());
				retVector.add(message);

				return retVector;
			}
			Verify(aDOMConfig);

			// DOM_HAS_CHANGED was reset to "0" at the start of this call, so "1" here means a step
			// changed the document. It is a JVM-wide system property shared by every verification
			// in the process.
			domHasChanged = System.getProperty(Globals.DOM_HAS_CHANGED);

			if(domHasChanged.equalsIgnoreCase("1"))
			{
				retVector.add("-1");
				message="Verifier has changed the configuration.";
			}
			else
				retVector.add("0");

			retVector.add(VerifierUtil.getDocument());
			retVector.add(message);
			retVector.add(VerifierUtil.getChangeMessages());
			retVector.add(VerifierUtil.getImportanceFlag());

			return retVector;
		}
		catch(Exception e)
		{
			MVDIELogger.Log("Error while verifying configuration:"+e.toString(),MVDIELogger.LEVEL_ERROR);
			// Partial results are discarded, so element 0 is Boolean.FALSE whenever an exception
			// reaches here.
			retVector.clear();
			retVector.add(Boolean.FALSE);
			retVector.add(aDOMConfig);
			retVector.add(e.toString());
		}

		return retVector;
     }


	/**
	 * Check that the version of the specified configuration can be verified
	 * @param aXMLConfig the configuration
	 * @return false if the configuration is older than the lowest supported version
	 * @throws Exception in case of an error
	 */
	private static boolean checkConfigVersion(Config aXMLConfig) throws Exception
	{
		Document document = aXMLConfig.getDoc();
		return checkConfigVersion(document);
	}

	private static boolean checkConfigVersion(Document document) throws Exception
	{
		// getAttribute returns "" for a missing attribute, so "Version" is only the fallback. If
		// both are missing, parseDouble("") throws NumberFormatException, and execute turns that
		// into a Boolean.FALSE result.
		String version = document.getDocumentElement().getAttribute("version");

		if(version == null || version.equals(""))
			version = document.getDocumentElement().getAttribute("Version");

		double dVersion = Double.parseDouble(version);
		double lowestVersion = Double.parseDouble(LOWEST_VERIFIER_VERSION);

		if(dVersion < lowestVersion)
			return false;

		// There is no upper bound here, so 9.0 is accepted and then no step runs. An older
		// document leaves the previous static value in place.
		mConfigVersion = dVersion;
		return true;
	}

 	/**
 	 * Execute the verification process
 	 * @param args the command line arguments
 	 * @throws Exception in case of an error
 	 */
 	private static void execute(String[] args) throws Exception
 	{
	     // Resets the change flag before any document is read. The returned previous value is
	     // overwritten below.
	     String domHasChanged = System.setProperty(Globals.DOM_HAS_CHANGED, "0");

		 String commandArgument = "",tmpStr, commandKey = "";

		 //Command line parsing
		 if(args.length == 0)
		 {
			 usage();
			 System.exit(0);
		 }

		 if (args.length > 0 && args[0].equalsIgnoreCase("-version"))
		 {
			 printVersion(true ,true);
			 System.exit(0);
		 }

		 // A single argument must start with PROPFILE, otherwise usage is printed and the exit
		 // code is 0. Two or more arguments skip this check.
		 if(args.length < 2)
		 {
			 tmpStr = args[0].toUpperCase();
			 if(!tmpStr.toUpperCase().startsWith("PROPFILE"))
			 {
				 usage();
				 System.exit(0);
			 }
		 }



		 printVersion(true,false);
		 int iHelp;
		 boolean hasTemplateVar = false;
		 for(int x = 0;x<args.length;x++)
		 {
			//fetch an argument from the command line
			commandArgument = args[x];

			//command line global blokk
			iHelp = commandArgument.indexOf("=");
			// Arguments without "=" are ignored silently. Keys are case-insensitive and the value
			// is everything after the first "=", so "INPUTCONFIG=a=b.xml" gives "a=b.xml".
			if(iHelp >= 0)
			{
				commandKey = commandArgument.substring(0,iHelp);
				commandKey = commandKey.toUpperCase();

				if(commandKey.equalsIgnoreCase("PROPFILE"))
					mPropertyFile = commandArgument.substring(iHelp+1);

				else if(commandKey.equalsIgnoreCase("INPUTCONFIG"))
					mXmlConfigFileName = commandArgument.substring(iHelp+1);

				//the input configuration is a template or not (1 for true, 0 for false)
				else if(commandKey.equalsIgnoreCase("TEMPLATE"))
				{
				   mIsTemplate = commandArgument.substring(iHelp+1).equalsIgnoreCase("1")?true:false;
				   hasTemplateVar = true;
				}
				else
				{
					// An unknown key prints usage and logs an error, but parsing continues with
					// the next argument.
					usage();
					MVDIELogger.Log("Missing delimiter on command line", MVDIELogger.LEVEL_ERROR);
				}
			}

		}

		//if property file was given, then the remaining parameters are read from that file
		if(mPropertyFile != null && mPropertyFile.length() >0) fetchProperties(mPropertyFile);

		String field = "INPUTCONFIG";
		tmpStr = mXmlConfigFileName;
		// A missing INPUTCONFIG is only logged. The null or empty name then fails below and is
		// rethrown.
		if(tmpStr == null || tmpStr.length()==0)
		   MVDIELogger.Log("Missing field:"+field,MVDIELogger.LEVEL_ERROR);


		String strXmlFileName = "empty";
		try
		{
			//fetch the config name
			strXmlFileName = mXmlConfigFileName;
			if(mConfigName == null)
			{
				   // The name is the text between the last backslash and the last dot:
				   // "C:\conf\vds.xml" and "vds.xml" both give "vds". Forward slashes are not
				   // separators, and a name without a dot throws StringIndexOutOfBoundsException.
				   // It is set only once, since mConfigName is static.
				   mConfigName = strXmlFileName.substring(strXmlFileName.lastIndexOf("\\")+1, strXmlFileName.lastIndexOf("."));
			}

			Config xmlConf=null;

			if(strXmlFileName != null)
			  {
				File configFile = new File(strXmlFileName);
				// A missing file leaves xmlConf null, so getDoc below throws NullPointerException.
				// That is logged and rethrown, giving exit code 1.
				if(configFile != null && configFile.exists())
				   xmlConf = new Config(configFile);
				else
				   MVDIELogger.Log("Can not find config file:"+strXmlFileName,MVDIELogger.LEVEL_ERROR);
			  }

			Document doc = xmlConf.getDoc();
			// The result vector is discarded, so only the DOM_HAS_CHANGED property is read
			// afterwards. If Config could not parse the file, execute receives null and returns
			// without verifying.
			VerifyMVDConf.execute(doc);

			domHasChanged = System.getProperty(Globals.DOM_HAS_CHANGED);
			// The document written is xmlConf's own, not the one in the result vector. An
			// unchanged configuration leaves the input file untouched.
			if(domHasChanged.equalsIgnoreCase("1"))
			  {
				// write the changed configuration back to the input file
				XMLUtil.WriteXMLtoFile(xmlConf.getDoc(), mXmlConfigFileName);
			  }

		 }
		 catch (Exception e)
		 {
			 MVDIELogger.Log("Error while verifying configuration:"+strXmlFileName+":"+e.toString(),MVDIELogger.LEVEL_ERROR);
			 throw e;
		 }
	 }
}
