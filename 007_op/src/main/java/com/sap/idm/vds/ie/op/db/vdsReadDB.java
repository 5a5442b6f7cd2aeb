package com.sap.idm.vds.ie.op.db;

import com.sap.idm.vds.ie.op.common.AbstractReader;
import com.sap.idm.vds.ie.op.common.Config;
import com.sap.idm.vds.ie.op.common.MVDIELogger;
import com.sap.idm.vds.ie.op.common.util.DBUtil;

import java.sql.Connection;
import java.util.Properties;

/**
 * Configuration reader using a database
 */
public class vdsReadDB extends AbstractReader {

	//the version of the last configuration read
	private long mLastChangeNumber = -1;

	//stores the name of the JDBC driver
	private String mJdbcDriver = null;

	//the connection to the database. this connection is only created once!
	private Connection mConnection = null;

	//the mConfigName of the MVD to be imported / compiled. the MVD has to reside
	//in the database
	private String mConfigName = null;

	//the database connection string
	private String mConnectionString = null;

	public vdsReadDB() {
		super();
	}

	/**
	 * Print out usage information for the command line.
	 */
	public void usage() {
		System.out.println("-----------------------------------------------------------------------------------------");
		System.out.println("USAGE:");
		System.out.println("  ReadDB  -version");
		System.out.println("     or");
		System.out.println("  ReadDB options OPER=<get|compile|start>");
		System.out.println("        (See 'options' below)");
		System.out.println("  options:");
		System.out.println("        [JDKHOME=<Path to Java SDK>]");
		System.out.println("        JDBCURL=<Connection string>");
		System.out.println("        DRIVER=<JDBC driver>");
		System.out.println("        DBCFG=<The name of the MVD configuration in the database>");
		System.out.println("        OUTPUTCONFIG=<Full path to XML file to be created>");
		System.out.println("        [LOGLEVEL=<Log level: None=3, Error=2, Normal=1, Debug=0>]");
		System.out.println("----------------------------------------------------------------------------------------");
	}

	/**
	 * Extract class specific parameter
	 * 
	 * @param defaultProps Default properties of the .ini file
	 */
	public void fetchSpecificProperties(Properties defaultProps) {
		try {
			// Only fields still null are filled, so a value already set, for example from the
			// command line, is never replaced by the property file.
			if ( mConnectionString == null ) {
				String field = "JDBCURL";
				String tmpStr = defaultProps.getProperty(field, "");
				tmpStr = tmpStr.trim();

				// getProperty with a default never returns null, so only the length test applies.
				// A missing field is logged, yet the empty string is still stored.
				if ( (tmpStr == null)||(tmpStr.length() == 0) ) {
					MVDIELogger.Log("Missing field:" +field+" in the property file", 2);
				}
				mConnectionString = tmpStr;
			}

			if ( mConfigName == null ) {
				String field = "DBCFG";
				String tmpStr = defaultProps.getProperty(field, "");
				tmpStr = tmpStr.trim();

				if ( (tmpStr == null)||(tmpStr.length() == 0) ) {
					MVDIELogger.Log("Missing field:" +field+" in the property file", 2);
				}
				mConfigName = tmpStr;
			}

			if ( mJdbcDriver == null ) {
				String field = "DRIVER";
				String tmpStr = defaultProps.getProperty(field, "");
				tmpStr = tmpStr.trim();

				if ( (tmpStr == null)||(tmpStr.length() == 0) ) {
					MVDIELogger.Log("Missing field:" +field+" in the property file", 2);
				}
				mJdbcDriver = tmpStr;
			}
		}
		catch(Exception e) {
			MVDIELogger.Log("Error reading specific properties :"+e.toString(), 2);
		}
	}

	/**
	 * Check that the class specific parameters are set
	 */
	public void sanitySpecificCheck() {
		String field = "JDBCURL";
		String tmpStr = mConnectionString;
		if ( (tmpStr == null)||(tmpStr.length() == 0) ) {
			MVDIELogger.Log("Missing field:" +field, 2);
		}

		field = "DRIVER";
		tmpStr = mJdbcDriver;
		if ( (tmpStr == null)||(tmpStr.length() == 0) ) {
			MVDIELogger.Log("Missing field:" +field, 2);
		}

		field = "DBCFG";
		tmpStr = mConfigName;
		if ( (tmpStr == null)||(tmpStr.length() == 0) ) {
			MVDIELogger.Log("Missing field:" +field, 2);
		}
	}

	/**
	 * Read the Meta Data Driver configuration from a database table.
	 * 
	 * @param firstload indicates if this load() function is the first time in the application or not
	 */
	public void load(boolean firstload) throws Exception {

		try {
			// The first load opens the one connection that every later load reuses, so load(false)
			// before load(true) has no connection to query.
			if (firstload == true) {

				//init the database connection
				mConnection = DBUtil.initConnection(mConnectionString, mJdbcDriver);

				//holds the DBConfig object
				DBConfig dc = null;

				//get the config information from the DBMS
				dc = DBUtil.getConfigurationByConfigName(mConnection, mConfigName, "0"); 

				//store the number of the change
				mLastChangeNumber = Integer.parseInt(dc.getVersion());

				//parse the configuration
				Read(new Config(dc.getDoc()));
			}
			else { //not first time run

				// only reread the configuration if the stored version is newer
				String version = DBUtil.getConfigurationVersion(mConnection, mConfigName);
				// Versions must be decimal text within int range; anything else throws and is only
				// logged below, leaving the current configuration active.
				long dbcfgmodified = Integer.parseInt(version);

				// Reload only on a strictly higher version; an equal or lower one is ignored.
				if ( mLastChangeNumber < dbcfgmodified ) {

					// Unlike the first load, the version is recorded only after Read succeeds, so
					// a failed read is retried on the next call.
					DBConfig dc = DBUtil.getConfigurationByConfigName(mConnection, mConfigName, "0"); 

					// read configuration
					Read(new Config(dc.getDoc()));

					// store the changenumber
					mLastChangeNumber = Integer.parseInt(dc.getVersion());
				}				

			}
		}
		catch (Exception e) {
			// Errors are logged, not rethrown, so callers never see a failed import.
			MVDIELogger.Log("Error while importing configuration: "+e.getMessage(), 2);
		}
	}

	/**
	 * Starting the application
	 * 
	 * @param args Command execution parameter.
	 * @param aDoExitOnFatalError Exit application on error
	 */
	public void execute(String[] args, boolean aDoExitOnFatalError) throws Exception {
		String commandArgument = "";
		String commandKey = "";

		if (args.length == 0) {
			usage();
			throw (new Exception("Invalid arguments"));
		}

		// -version is recognized only as the first argument; elsewhere it has no '=' and is
		// reported as a missing delimiter.
		if (args.length > 0 && args[0].equalsIgnoreCase("-version")) {
			printVersion(true);
			return;
		}
		else {
			printVersion(true);

			// Check input arguments
			for (int x = 0; x < args.length; x++) {
				commandArgument = args[x];
				// Splits at the first '=' only, so values may contain '='; e.g.
				// "JDBCURL=jdbc:x;a=b" yields key JDBCURL and value "jdbc:x;a=b".
				int iHelp = commandArgument.indexOf("=");
				if (iHelp >= 0) {
					commandKey = commandArgument.substring(0, iHelp);
					commandKey = commandKey.toUpperCase();

					if (commandKey.equalsIgnoreCase("OUTPUTCONFIG")) {
						mXmlConfigFileName = commandArgument.substring(iHelp + 1);
					}
					else if (commandKey.equalsIgnoreCase("JDBCURL")) {
						mConnectionString = commandArgument.substring(iHelp + 1);
					}
					else if (commandKey.equalsIgnoreCase("OPER")) {
						setOperType(commandArgument.substring(iHelp + 1));
					}
					else if (commandKey.equalsIgnoreCase("DBCFG")) {
						mConfigName = commandArgument.substring(iHelp + 1);
					}
					else if (commandKey.equalsIgnoreCase("DRIVER")) {
						mJdbcDriver = commandArgument.substring(iHelp + 1);
					}
					else if (commandKey.equalsIgnoreCase("JDKHOME")) {
						setJdkHome(commandArgument.substring(iHelp + 1));
					}
					else if (commandKey.equalsIgnoreCase("LOGLEVEL")) {
						// A non-numeric level throws NumberFormatException straight out of
						// execute.
						MVDIELogger.setLevel(Integer.parseInt(commandArgument.substring(iHelp + 1)));
					}
					else {
						// Unknown keys print usage and are logged, but parsing continues.
						usage();
						MVDIELogger.Log("Unknown command:"+commandKey, 2);
					}
				}
				else {
					usage();
					MVDIELogger.Log("Missing delimiter on command line", 2);
				}
			}

			// checking
			sanityCheck();

			// Execution
			try {
				load(true);
			}

			catch (Exception e) {
				MVDIELogger.Log(
						"Error while importing configuration:"
						+ mXmlConfigFileName
						+ ":"
						+ e.toString(), 2);
			}
		}
	}

	/**
	 * Main entry point.
	 * 
	 * @param args Command execution parameter.
	 * 
	 */
	public static void main(String[] args) throws Exception {
		vdsReadDB rdb = new vdsReadDB();

		rdb.execute(args, true);

		// Exits with status 0 whenever execute returns, since load errors are only logged.
		System.exit(0);

	}
}
