/*
 * Loads a configuration from an HTTP URL and parses it through the inherited Read method. execute
 * reads the command-line arguments into fields, runs sanityCheck and then calls load(true).
 * fetchSpecificProperties can also supply the URL from a properties file. mUrl must be set before
 * load runs. mLastChangeNumber keeps the Last-Modified time of the last parsed document, so later
 * load(false) calls parse again only when the server reports a newer time.
 */
package com.sap.idm.vds.ie.op.http;

import com.sap.idm.vds.ie.op.common.AbstractReader;
import com.sap.idm.vds.ie.op.common.Config;
import com.sap.idm.vds.ie.op.common.MVDIELogger;

import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

/**
 * Viewdefinition reader using HTTP
 */
public class vdsReadHTTP extends AbstractReader {

	//the last time the view definition was modified
	private long mLastChangeNumber = -1;

    //the URL to the view definition
    private URL mUrl = null;

    //-----------------------------------------------------
    // Public methods.
    //-----------------------------------------------------

    /**
     * Constructor
     */
    public vdsReadHTTP() {
		super();
    }

  	/**
	 * Print out usage information for the command line.
     */
    public void usage() {
        System.out.println("-----------------------------------------------------------------------------------------");
        System.out.println("USAGE:");
        System.out.println("  ReadHTTP  -version");
        System.out.println("     or");
        System.out.println("  ReadHTTP options OPER=<get|compile|start>");
        System.out.println("        (See 'options' below)");
        System.out.println("  options:");
        System.out.println("        [JDKHOME=<Path to Java SDK>]");
        System.out.println("        HTTPURL=<URL of XML file to be read>");
        System.out.println("        OUTPUTCONFIG=<Full path pf XML file to be created>");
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
            // Skipped when mUrl is already set, so a URL given earlier, for example on the command
            // line, is kept.
            if ( mUrl == null ) {
            	String field = "HTTPURL";
                String tmpStr = defaultProps.getProperty(field, "");
                tmpStr = tmpStr.trim();
                if ((tmpStr == null) || (tmpStr.length() == 0)) {
                	MVDIELogger.Log("Missing field:" +field+" in the property file", 2);
                }
                // An empty value is only logged, so new URL("") then throws a
                // MalformedURLException. The catch below logs it and mUrl stays null.
                mUrl = new URL(tmpStr);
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
    	String field = "HTTPURL";
        // A null mUrl becomes a null string here, so it is logged as missing instead of throwing.
        String tmpStr = mUrl == null ? null : mUrl.toString();
        if ((tmpStr == null) || (tmpStr.length() == 0)) {
        	MVDIELogger.Log("Missing field:" +field, 2);
        }
    }

    /**
     * Read the Meta Data Driver configuration.
     */
    public void load(boolean firstload) throws Exception {

    	try {
    		if (firstload == true) {
    			URLConnection urlconn = mUrl.openConnection();
    			// getHeaderFieldDate returns the parsed header in epoch milliseconds, or the
    			// default when the header is absent. Here the default is the current time, so a
    			// server without the header still yields a starting stamp.
    			mLastChangeNumber = urlconn.getHeaderFieldDate("Last-Modified", System.currentTimeMillis());
    			Read(new Config(mUrl));
    		}
    		else {
    			URLConnection urlconn = mUrl.openConnection();
    			// The stored stamp is the default, so a missing header gives urlmodified equal to
    			// it and skips the reload. For example, stored 1000 with no header gives 1000, and
    			// 1000 < 1000 is false.
    			long urlmodified = urlconn.getHeaderFieldDate("Last-Modified", mLastChangeNumber);

    			if (mLastChangeNumber < urlmodified) {
    				Read(new Config(mUrl));
    				// The stamp is updated only after Read returns, so if Read throws, the next
    				// call compares against the old stamp and tries again.
    				mLastChangeNumber = urlmodified;
    			}
    		}
    	}
    	catch (Exception e) {
    		// Every failure is logged and swallowed, so callers never see an exception from load
    		// despite its throws clause.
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

        if ((args.length > 0) && (args[0].equalsIgnoreCase("-version"))) {
            printVersion(true);
            return;
        }
        else {
            printVersion(true);

            // Check input arguments
            for (int x = 0; x < args.length; x++) {
                commandArgument = args[x];
                int iHelp = commandArgument.indexOf("=");
                if (iHelp >= 0) {
                    commandKey = commandArgument.substring(0, iHelp);
                    commandKey = commandKey.toUpperCase();
                    if (commandKey.equalsIgnoreCase("OUTPUTCONFIG")) {
                        mXmlConfigFileName = commandArgument.substring(iHelp + 1);
                    }
                    else if (commandKey.equalsIgnoreCase("HTTPURL")) {
                        // A malformed URL throws MalformedURLException, which escapes execute
                        // because it is outside the try around load.
                        mUrl = new URL(commandArgument.substring(iHelp + 1));
                    }
                    else if (commandKey.equalsIgnoreCase("OPER")){
                        setOperType(commandArgument.substring(iHelp + 1));
                    }
                    else if (commandKey.equalsIgnoreCase("JDKHOME")){
                        setJdkHome(commandArgument.substring(iHelp + 1));
                    }
                    else if (commandKey.equalsIgnoreCase("LOGLEVEL")){
                        // A non-numeric level throws NumberFormatException out of execute.
                        MVDIELogger.setLevel(Integer.parseInt(commandArgument.substring(iHelp + 1)));
                    }
                    else {
                        usage();
                        MVDIELogger.Log("Missing delimiter on command line", 2);
                    }
                }
            }

            // checking
            sanityCheck();

            // Execution
            try{
            	load(true);
            }

            catch (Exception e) {
                MVDIELogger.Log("Error while importing configuration:" + mXmlConfigFileName + ":"+ e.toString(), 2);
            }
        }
    }

    /**
     * Main entry point.
     * 
     * @param  args Command execution parameter.
     * 
     */
    public static void main(String[] args) throws Exception {
        vdsReadHTTP rhttp = new vdsReadHTTP();
        rhttp.execute(args, true);

        // Reached with status 0 even when loading failed, because load only logs its errors.
        System.exit(0);
    }
}
