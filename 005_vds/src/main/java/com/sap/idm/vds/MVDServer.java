/*
 * Starts the directory server from the command line and tears it down again. prepare registers the
 * instance and parses the arguments into the static hashCommandArguments map. It handles -version
 * and -helper at once, and it can first pull the configuration through a database or HTTP reader
 * into the FILE argument. main picks the protocol and instance ID and calls start, which passes
 * the FILE configuration to Serv. Serv loads the configuration, starts the reloader, runs the
 * start-up class, builds the engine pool and, in LDAP mode, starts the listeners. kill calls
 * shutdown and clears mContinueStartup, which Serv checks between steps; prepare must run before
 * start, getConfigSourceType or getMessageHandlerInstance.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.cache.MVDCachePool;
import com.sap.idm.vds.config.Config;
import com.sap.idm.vds.config.MVDConfig;
import com.sap.idm.vds.config.MVDDataSource;
import com.sap.idm.vds.config.MVDDataSourceList;
import com.sap.idm.vds.config.MVDLDAPDeployment;
import com.sap.idm.vds.config.MVDLDAPDeploymentList;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.config.MVDProxyLoggerDebitList;
import com.sap.idm.vds.config.MVDWSDeployment;
import com.sap.idm.vds.config.MVDWSDeploymentList;
import com.sap.idm.vds.config.ReloadConfig;
import com.sap.idm.vds.event.EventHandler;
import com.sap.idm.vds.ie.op.common.AbstractReader;
import com.sap.idm.vds.ie.op.db.vdsReadDB;
import com.sap.idm.vds.ie.op.http.vdsReadHTTP;
import com.sap.idm.vds.protocols.ldap.MxLdapListener;
import com.sap.idm.vds.sldreg.VDSSLDRegDeployed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MVDServer
  {

  /**
   * main uses this as the unique instance ID for LDAP mode and for any protocol value it does not
   * recognise.
   */
  public final static String DEFAULT_APPLICATION_ID = "USE_PORT";

  /**
   * prepare sets this only when a JDBCURL or HTTPURL argument is given; otherwise it stays null.
   */
  private static AbstractReader             mExternReader      = null;

  public static AbstractReader getExternReader()
    {
    return mExternReader;
    }

   /**
    * kill clears this flag and no shown code sets it back, so once it is cleared, Serv returns at
    * its next check and startup does not resume.
    */
   private static boolean mContinueStartup = true;


//*******************************************
  // Configuration source types from which VDS
  // can take server information for deployment
  //*******************************************

  // Configuration data is taken from file
  // location given at command line
  //******************************************
  public final static int CONFIGURATION_FROM_FILE = 0;

  // Configuration data is taken from database.
  //******************************************
  public final static int CONFIGURATION_FROM_DB   = 1;

  // Configuration data is taken from MIC.
  //******************************************
  public final static int CONFIGURATION_FROM_MIC   = 2;

  // Configuration data is taken from HTTP/HTTPS URL
  //******************************************
  public final static int CONFIGURATION_FROM_HTTP   = 3;


  /**
   * prepare sets this and shutdown resets it to null, so the static methods that use it work only
   * between those two calls.
   */
  private static MVDServer mMVDServerInstance;
  /**
   * Stays empty until start stores the ID chosen by main ("USE_PORT" in LDAP mode); Serv passes it
   * to MVDProxy.setActiveDeployment and MVDConfig.
   */
  private static String mUniqueInstanceID = "";
  /**
   * Only its initializer assigns this field within the class, so getConfigSourceType reports
   * CONFIGURATION_FROM_FILE here.
   */
  private int mConfigSource = CONFIGURATION_FROM_FILE;

  public final static int MVD_PROTOCOL_LDAP = 0;
  public final static int MVD_PROTOCOL_API  = 1;

  /**
   * Serv copies the protocol given to start into this field, and the value decides whether any
   * LDAP listeners are started.
   */
  private static int mMvdProtocol;

  public static int getMVDProtocol ()
    {
    return mMvdProtocol;
    }

  /**
   * Keys are upper case: PROTOCOL (set to LDAP before parsing), FILE, MIC, MICCFG, DB, DBCFG,
   * DRIVER, CONFIG, WORKAREA, HTTPURL and JDBCURL; prepare fills the map, and main and start read
   * it.
   */
  public static HashMap hashCommandArguments = new HashMap();

  /**
   * The main listener is kept apart from mLdapListeners, which holds only the secondary listeners;
   * Serv creates it last.
   */
  private static MxLdapListener mLdapMainListener = null;
  private static Vector mLdapListeners = new Vector();
  /**
   * Maps each deployment name to its listener, the main one included, and fills only as Serv
   * creates the listeners.
   */
  private static HashMap mActiveLdapListenerNames = new HashMap();
  /**
   * mReloader and mEnginePool stay null until Serv reaches them, so shutdown checks both before
   * using them.
   */
  private ReloadConfig mReloader;
  private EnginePool mEnginePool;

  /**
   * Returns the live map itself, so callers see listeners that Serv adds later.
   */
  public static HashMap getActiveLdapListenerNames()
    {
    return mActiveLdapListenerNames;
    }

  //***************************************************************************************************
  //Return information, which is unique for that instance of VDS (for that server configured in config)
  // It can be:
  // => PORT (configured), if we deploy this instance of VDS in LDAP mode
  // => some ID, if we deploy this instance of VDS in API mode
  //****************************************************************************************************
  public static String getUniqueInstanceID ()
    {
    return mUniqueInstanceID;
    }
  public static void setUniqueInstanceID(String aID)
    {
    mUniqueInstanceID = aID;
    }

  /**
   * Checks an engine out of the static EnginePool; any exception is swallowed and gives null, so
   * callers must handle a null engine.
   */
  public Engine getMessageHandler()
    {
    Engine engine = null;
    try
      {
      engine = EnginePool.checkOut();
      }
    catch(Exception e)
      {
      engine = null;
      }
    return engine;
    }

  //***********************************************
  // Returns configuration source types
  //***********************************************
  public static int getConfigSourceType()
    {
    // With no registered instance, before prepare or after shutdown, the result falls back to
    // CONFIGURATION_FROM_FILE.
    int result = MVDServer.CONFIGURATION_FROM_FILE;
    if (mMVDServerInstance != null)
      {
      result = mMVDServerInstance.mConfigSource;
      }
    return result;
    }

  //**************************************
  // SLD registration (deployed mode)
  //**************************************
  public static void SLDRegDeployed()
    {
    MVDLogger.Log("SLD registration (deployed mode) ... ",2);

    // Builds one "<application name>/router" entry for each enabled web-service deployment;
    // disabled deployments are left out.
    Vector vAppURLs = new Vector();
    Iterator iter = MVDWSDeploymentList.getWsDeployments().keySet().iterator();
    while ( iter.hasNext() )
      {
      String lsName = (String) iter.next();
      MVDWSDeployment wsdp = (MVDWSDeployment) MVDWSDeploymentList.getWsDeployments().get(lsName);
      if (wsdp.isEnabled())
        vAppURLs.add(wsdp.getApplicationName() + "/router");
      }
    MVDLogger.Log("SLD registration (deployed mode) - configuring",2);
    // The entries are configured first and then published, in that order.
    VDSSLDRegDeployed.doConfigure(vAppURLs);
    VDSSLDRegDeployed.doPublish();
    }

  /**
   * Runs each startup step in turn, and a kill between steps makes it return early. Any Exception
   * or Error is printed and logged at level 7 rather than thrown, so start and main continue
   * normally after a failed startup.
   */
  private void Serv(Config config, int aMvdProtocol)
    {
    try
      {
        {
        // Selects the active deployment by instance ID before any configuration is loaded.
        MVDProxy.setActiveDeployment(mUniqueInstanceID);

        printVersions();

        mMvdProtocol = aMvdProtocol;
        // The startup thread is named "0", and its thread-group name is recorded as the main
        // group.
        Thread.currentThread().setName("0");
        MVDGlobals.setMainGroupName(Thread.currentThread().getThreadGroup().getName());
        MVDGlobals.setConfigurationFile(config.getConfigFile().getAbsolutePath());

        // These constructors are called for their side effects; the objects they create are not
        // kept.
        new Globals(config.getWorkArea());

        new MVDConfig (config, mUniqueInstanceID);
        config.setProtocol(aMvdProtocol);

        if ( ! mContinueStartup)
          return;

        // The reloader runs as its own thread from here on, and shutdown stops it.
        mReloader = new ReloadConfig (config);
        mReloader.start();

        if ( ! mContinueStartup)
          return;

        // check that the VM supports UTF-8 conversion
        try
          {
          // Round-trips a string through UTF-8, and MVDError.ConfigError reports a VM that lacks
          // the charset.
          new String("gurba".getBytes("UTF-8"),"UTF-8");
          }
        catch (UnsupportedEncodingException uee)
          {
          MVDError.ConfigError("This Java Virtual Machine does not support UTF-8 conversion, which is needed for LDAP");
          }

        if ( ! mContinueStartup)
          return;

        // Loads the JDBC drivers and runs the configured start-up class before any engines exist.
        RunStartUpMethod();

        if ( ! mContinueStartup)
          return;

        // The engine pool must exist before getMessageHandler can check out engines.
        mEnginePool = new EnginePool();

        if ( ! mContinueStartup)
          return;

        if ( Globals.getPriorityQueue() != null)
          {
          System.out.println("Starting priority queue (" + Globals.getPriorityQueue().getEngineLimit() + "," +
            Globals.getPriorityQueue().getQueueSizeLimit() + ")");
          }

        //***********************
        // Wait for LDAP requests
        // and respond
        //***********************

        MxLdapListener aLdapListener = null;
        // In API mode this block is skipped, so no listeners are started.
        if (mMvdProtocol == MVD_PROTOCOL_LDAP )
          {

          //all listeners except the Main Listener, which must be started last
          Iterator iter = MVDLDAPDeploymentList.getLDAPDeployments().keySet().iterator();
          while ( iter.hasNext() )
            {
            String lsName = (String) iter.next();
            MVDLDAPDeployment ldp = (MVDLDAPDeployment) MVDLDAPDeploymentList.getLDAPDeployments().get(lsName);

            // Takes every enabled deployment except the main one; the names are compared without
            // regard to case.
            if (
                ((ldp.isEnabled())
                  && (!lsName.equalsIgnoreCase(MVDLDAPDeploymentList.getMainLDAPDeployment().getName()))
                )
               )
              {
              aLdapListener = new MxLdapListener(ldp);
              mLdapListeners.add(aLdapListener);
              mActiveLdapListenerNames.put(ldp.getName(), aLdapListener);

              }
            }
          // Starts each secondary listener and waits 300 ms. A listener that is no longer alive by
          // then throws, which ends startup through the catch below.
          for(int ix = 0; ix < mLdapListeners.size(); ix++)
            {
            aLdapListener = (MxLdapListener)mLdapListeners.elementAt(ix);
            aLdapListener.start();
            Thread.sleep(300);
            if ( ! aLdapListener.isAlive())
              {
              throw (new Exception("Could not start all listeners - exiting"));
              }
            }
          // The main listener is registered under its deployment name and executed only after
          // every secondary listener is running.
          mLdapMainListener = new MxLdapListener(MVDLDAPDeploymentList.getMainLDAPDeployment());
          mActiveLdapListenerNames.put(MVDLDAPDeploymentList.getMainLDAPDeployment().getName(), mLdapMainListener);
          mLdapMainListener.execute();
          }


        if ( ! mContinueStartup)
          return;

        }
      }
    catch ( Exception e )
      {
      System.out.println (e.getMessage());
      MVDLogger.Log (e.getMessage(), 7,e);
      }
    catch (Error e)
      {
      System.out.println("Error: " + e.toString());
      MVDLogger.Log("Error:" + e.toString(), 7,e);
      }

    }


  /**
   * Logs at level 4 the same facts that printVersions prints, but turns each ";" in the classpath
   * into "; ".
   */
  public static void logVersions()
    {
    MVDLogger.Log(MVDVersion.getVersionInfo(),4);
    MVDLogger.Log ("Java VM: " + System.getProperty("java.vendor") + "   Version: " + System.getProperty("java.version"),4);
    MVDLogger.Log ("Java home: " + System.getProperty("java.home"),4);
    MVDLogger.Log ("Java lib/ext: " + System.getProperty("java.ext.dirs"),4);
    MVDLogger.Log ("CLASSPATH: " + MVDUtil.replace(System.getProperty("java.class.path"),";","; "),4);
    }

  /**
   * Prints to standard output; Serv calls it at the start of startup.
   */
  private void printVersions()
    {
    System.out.println(MVDVersion.getVersionInfo());
    System.out.println ("Java VM: " + System.getProperty("java.vendor") + "   Version: " + System.getProperty("java.version"));
    System.out.println ("Java home: " + System.getProperty("java.home"));
    System.out.println ("Java lib/ext: " + System.getProperty("java.ext.dirs"));
    System.out.println ("CLASSPATH: " + System.getProperty("java.class.path"));
    }

  /**
   * Tries the text as a URL first. A malformed URL or an I/O failure falls back to opening a file,
   * whose FileNotFoundException reaches the caller. For example, "config.xml" has no protocol, so
   * new URL throws MalformedURLException and the file is opened instead.
   */
  public static InputStream openFileOrURL (String aLocation) throws FileNotFoundException /* if both cannot be opened*/
    {
    InputStream result = null;
    try
      {
      URL url = new URL(aLocation);
      result = url.openStream();
      } catch (MalformedURLException mue)
      {
      result = null;
      } catch (IOException ioe)
      {
      result = null;
      }
    if (result == null)
      {
      result = new FileInputStream(aLocation);   // if not a valid file either
      }
    return result;
    }

    public void prepare (String[] args) throws Exception
     {
      // The instance is registered first, so kill and shutdown can reach it even if parsing exits.
      MVDServer.mMVDServerInstance = this;
      String xmlFileName = "";
      int startOpt = 0;

      // usage exits the process, so args[0] below is never read on empty input.
      if (args.length == 0)
        {
        usage();
        }

      if (args[0].equalsIgnoreCase("-version"))
        {
        System.out.println(MVDVersion.getVersionInfo());
        System.exit(0);
        }

      // Expects -helper <DS id> <xml file> with an optional fourth argument. It prints the field
      // list or the "ERROR:" text and exits; the Config gets a null work area.
      if (args[0].equalsIgnoreCase("-helper"))
        {
        if (args.length < 3)
          {
          usage();
          }
        xmlFileName = args[2];
        String addArgument = "";
        if (args.length == 4)
          addArgument = args[3];
        System.out.println(fetchAvailableFields (new Config (xmlFileName, null), args[1], addArgument));
        System.exit(0);
        }

      String commandParValue = "";
      String commandArgument = "";
      String commandKey = "";

      // Setting the default here means main always finds a PROTOCOL value.
      hashCommandArguments.put( "PROTOCOL", "LDAP");
      // An argument without "=" sets FILE, and the last one wins. Otherwise the text before the
      // first "=" is matched without regard to case and the rest becomes the value, so
      // "jdbcurl=jdbc:x?a=b" stores "jdbc:x?a=b". Unknown keys are ignored.
      for (int x = startOpt; x < args.length; x ++)
        {

        commandArgument = args[x];

        int iHelp = commandArgument.indexOf("=");
        if (iHelp < 0)
          {
          hashCommandArguments.put( "FILE", commandArgument);
          }
        else
          {
          commandKey = commandArgument.substring(0, iHelp).toLowerCase();
          commandParValue = commandArgument.substring(iHelp + 1);
          if (commandKey.equalsIgnoreCase("file"))
            {
            hashCommandArguments.put( "FILE", commandParValue);
            }
          else
            if (commandKey.equalsIgnoreCase("type"))
              {
              hashCommandArguments.put( "PROTOCOL", commandParValue);
              }
              else
                if (commandKey.equalsIgnoreCase("mic"))
                  {
                  hashCommandArguments.put( "MIC", commandParValue);
                  }
                else
                  if (commandKey.equalsIgnoreCase("miccfg"))
                    {
                    hashCommandArguments.put( "MICCFG", commandParValue);
                    }
                else
                  if (commandKey.equalsIgnoreCase("db"))
                    {
                    hashCommandArguments.put( "DB", commandParValue);
                    }
                  else
                    if (commandKey.equalsIgnoreCase("dbcfg"))
                      {
                      hashCommandArguments.put( "DBCFG", commandParValue);
                      }
                    else
                      if (commandKey.equalsIgnoreCase("driver"))
                        {
                        hashCommandArguments.put( "DRIVER", commandParValue);
                        }
                      else
                        if (commandKey.equalsIgnoreCase("config"))
                          {
                          hashCommandArguments.put( "CONFIG", commandParValue);
                          }
                      else
                        if (commandKey.equalsIgnoreCase("workArea"))
                          {
                          hashCommandArguments.put( "WORKAREA", commandParValue);
                          }
                     else
                        if (commandKey.equalsIgnoreCase("httpurl"))
                          {
                          hashCommandArguments.put( "HTTPURL", commandParValue);
                          }
                     else
                        if (commandKey.equalsIgnoreCase("jdbcurl"))
                          {
                          hashCommandArguments.put( "JDBCURL", commandParValue);
                          }
           }
        }

      String jdbcurl = (String)hashCommandArguments.get("JDBCURL");
      String httpurl = (String)hashCommandArguments.get("HTTPURL");

      // Either URL switches to an external reader, which runs before start reads FILE.
      if(jdbcurl != null || httpurl != null) {
          // Twelve slots leave room for at most five entries: OPER, OUTPUTCONFIG, JDBCURL, DBCFG
          // and DRIVER; the HTTP path uses three.
          String [] s = new String[12];
          int index = 0;
          // try to read configuration from database or from http, write it to a file and continue startup

          s[index++] = "OPER=start";

        // FILE names the output file that start later loads; without it the process exits with
        // status 1.
        String exportConfigName = (String)hashCommandArguments.get( "FILE");
        if(exportConfigName == null) {
          // no output file specified. Writing the configuration file obtained from
          // database or from http back to where it came from makes no sense.
          System.exit(1);
          } else {
          s[index++] = "OUTPUTCONFIG="+ exportConfigName;
          }

          // When both URLs are given, the database reader wins and HTTPURL is ignored.
          if(jdbcurl != null) {
              s[index++] = "JDBCURL="+ jdbcurl;

            String importtConfigName = (String)hashCommandArguments.get("DBCFG");
            if(importtConfigName != null) {
                s[index++] = "DBCFG="+ importtConfigName;
                }

            String jdbcDriver    = (String)hashCommandArguments.get("DRIVER");
            if(jdbcDriver != null) {
                s[index++] = "DRIVER="+ jdbcDriver;
                }

              mExternReader =     new vdsReadDB() ;

              } else {
              if(httpurl != null) {
                  s[index++] = "HTTPURL="+ httpurl;
                  mExternReader =     new vdsReadHTTP() ;
                  }
              }

          // Trims the array to the entries actually filled, e.g. 3 for OPER, OUTPUTCONFIG and
          // HTTPURL.
          String [] co = new String[index];
          System.arraycopy(s, 0, co, 0, index);

          mExternReader.execute(co, false);
          }

     }


  /**
   * Stores the instance ID and then runs Serv on the FILE configuration with the WORKAREA
   * argument; with no FILE argument, nothing is started.
   */
  public void start (int aProtocol, String aUniqueID) throws Exception
    {
      String xmlFileName = "";
     //**************************************
     // #1 Store uniqueInstanceID
     // for identifying actual VDS deployment
     //**************************************
     mUniqueInstanceID = aUniqueID;
     xmlFileName = (String) hashCommandArguments.get( "FILE");
     if ( xmlFileName != null )
       {
       // file name is given on command line, so we use xml file to get configuration data
       Serv(new Config (xmlFileName, (String) hashCommandArguments.get( "WORKAREA")),aProtocol);
       }


    }

  /**
   * Maps PROTOCOL case-insensitively: "API" gives MVD_PROTOCOL_API with ID "myID", and anything
   * else gives LDAP with "USE_PORT". Once start returns, kill tears everything down.
   */
  public static void main (String[] args) throws Exception
    {
    MVDServer mvdServer = new MVDServer();
    mvdServer.prepare(args);
    int aMvdProtocol = MVD_PROTOCOL_LDAP;
    String strProto = (String)hashCommandArguments.get("PROTOCOL");
    String aMVDUniqueID = null;
    if(strProto.equalsIgnoreCase("LDAP"))
      {
      aMvdProtocol = MVD_PROTOCOL_LDAP;
      aMVDUniqueID = DEFAULT_APPLICATION_ID;
      }
    else if(strProto.equalsIgnoreCase("API"))
      {
      aMvdProtocol = MVD_PROTOCOL_API;
      aMVDUniqueID = "myID";
      }
    // default - LDAP and USE_PORT
    else
      {
      aMvdProtocol = MVD_PROTOCOL_LDAP;
      aMVDUniqueID = DEFAULT_APPLICATION_ID;
      }
    mvdServer.start(aMvdProtocol,aMVDUniqueID);
    kill();
    }

  /**
   * Must be called only while an instance is registered, between prepare and shutdown.
   */
  public static Engine getMessageHandlerInstance()
    {
    return mMVDServerInstance.getMessageHandler();
    }


  /**
   * Synchronized so that concurrent calls run one at a time. A second call finds the instance
   * already set to null and only clears the startup flag.
   */
  public static synchronized void kill()
    {
    if(MVDServer.mMVDServerInstance != null)
      MVDServer.mMVDServerInstance.shutdown();
    mContinueStartup = false;
    }

  /**
   * Shuts down all listeners, the cache pool, the config reloader,
   * the engine pool and statistics collection.
   */
  public void shutdown()
    {
    // Tears down in this order: secondary listeners, main listener, cache pool, reloader, engine
    // pool, statistics, the registered instance and the event handler.
    System.out.println("Shutting down...");

    //shut all listeners down (main too)
    for (int ix = 0; ix < mLdapListeners.size(); ix++)
      {
      MxLdapListener aListener  = (MxLdapListener)mLdapListeners.elementAt(ix);
      aListener.shutdown();
      }
    if ( mLdapMainListener != null)
      {
      mLdapMainListener.shutdown();
      }

    // The cache pool is a singleton, so this shuts it down for the whole process.
    MVDCachePool.instance().shutdown();

    if(MVDServer.mMVDServerInstance.mReloader != null)
      MVDServer.mMVDServerInstance.mReloader.shutdown();
    if(MVDServer.mMVDServerInstance.mEnginePool != null)
      MVDServer.mMVDServerInstance.mEnginePool.shutdown();

    MVDStatistics.getInstance().stopStatisticsCollection();

    //set instance to null for garbage collection
    MVDServer.mMVDServerInstance = null;
    EventHandler.shutdown();
    }


  /**
   * Exits with status 0, so no caller continues past it.
   */
  private static void usage()
    {
    System.out.println ("USAGE:\n" +
      "MVDServer -version \n" +
      "MVDServer <xml configuration file> \n" +
      "MVDServer <url for xml configuration file> \n" +
      "MVDServer -helper <DS id> <xml file> \n" +
      "MVDServer database=<database> config=<config name> workArea=<VDS home> [driver=<jdbc driver>] ");
    System.exit (0);
    }


  /**
   * Each driver is loaded by class name; a missing class is logged at level 7 and skipped, so the
   * remaining drivers still load.
   */
  private void LoadJDBCdrivers()
    {
    Vector jdbcDrivers = MVDProxy.JDBCDrivers();
    String JDriver = "";
    int ls;
    if (jdbcDrivers != null && jdbcDrivers.size() > 0)
      {
      ls = jdbcDrivers.size();
      for (int x=0; x< ls; x++)
        {
        try {
          JDriver =  (String)jdbcDrivers.elementAt(x);
          Class.forName(JDriver);
          MVDLogger.Log("Loaded JDBCDriver: " + JDriver, 1);
          }
        catch (java.lang.ClassNotFoundException e)
          {
          MVDLogger.Log("Failed loading JDBCDriver: " + JDriver, 7,e);
          }
        }
      }
    }

  /**
   * Copies the MVDProxy globals as start-up parameters and loads the drivers first. The start-up
   * class is skipped when its name is empty or "none", or when it is MxBackwardsSystemManagement
   * and both explicit and transparent authentication are off.
   */
  private void RunStartUpMethod()
    {
    MVDHashMap param = new MVDHashMap();
    param.putAll(MVDProxy.MVDGlobals());
    LoadJDBCdrivers();
    String startStr = MVDProxy.SystemManagementClass();
    if ((startStr == null) ||
        (startStr.length() == 0) ||
        (startStr.equalsIgnoreCase("none")) ||
        ((startStr.equalsIgnoreCase("com.sap.idm.vds.bc.MxBackwardsSystemManagement")) &&
         (MVDProxy.ExplAuth() == false) &&
         (MVDProxy.TransparentAuth() == false)))
      {
      MVDOperationResult res = new MVDOperationResult();
      res.setOK();
      }
    else
      {
      // Class.newInstance needs an accessible no-argument constructor; a failure here, a failed
      // cast or a result that is not OK is reported through MVDError.ConfigError.
      Class t = (Class)Globals.GetExternalClass(startStr);
      AbstractSystemManagement o = null;
      try {
         o = (AbstractSystemManagement)t.newInstance();
         MVDOperationResult res = o.startUp(param);
         if (res.isOK() == false)
           {
           MVDError.ConfigError("Start-up method failed: " + res.getMessage());
           }
        }
      catch (InstantiationException e)
         {
         MVDError.ConfigError("Can not create object for start-up method!");
         }
      catch (java.lang.IllegalAccessException ee)
         {
           MVDError.ConfigError("Can not create object for start-up method!");
         }
      catch (Throwable ee)
         {
           MVDError.ConfigError("Exception in start-up method! " + ee.getMessage());
         }
       }
    }

  // ***************************************************
  //
  //  Returns a list of the available fields of the
  //  given data source, or an error message starting
  //  with "ERROR:" if something goes wrong
  //
  // ***************************************************
  private static String fetchAvailableFields (Config config, String dsIdStr, String additionalParams)
    {
    Thread.currentThread().setName("Help");
    new Globals(config.getWorkArea());
    String strVal = "";
    Document doc = null;
    int dsIdInt;
    doc = config.getDoc();
    try {
      dsIdInt = Integer.parseInt(dsIdStr);
      }
    catch (Exception e)
      {
      return "ERROR: Datasource ID is not a number";
      }
    try {
      NodeList nl = doc.getElementsByTagName("Proxy");
      Node node = nl.item(0);
      MVDProxyLoggerDebitList.loadConfig(node, true);

      nl = doc.getElementsByTagName("DataSources");
      node = nl.item(0);
      MVDDataSourceList.loadHelperConfig(node, dsIdInt);
      }
    catch (VirtualMachineError vte)
      {
      // A VirtualMachineError goes to Globals.blownAwayByThrowable; any other Throwable is printed
      // and logged, and execution carries on to the lookup below.
      Globals.blownAwayByThrowable(vte);
      }
    catch (Throwable tr)
      {
      System.out.println ("Throwable, Failed reading config file: " + tr);
      MVDLogger.Log("Throwable:" + tr, 7);
      }

    MVDHashMap param = new MVDHashMap();
    MVDDataSource ds = MVDDataSourceList.getDSByID(dsIdInt);
    if (ds == null)
      {
      return "ERROR: No datasource found with id=" + dsIdInt;
      }
    param.putAll(ds.ParamFields());
    try
      {
      // The "database" type, in any case, uses the JDBC helper; every other type uses the LDAP
      // helper with the extra helper argument.
      if (ds.DSType().equalsIgnoreCase("database"))
        {
        FetchAvailableFieldsJDBC mvdHelpJDBC = new FetchAvailableFieldsJDBC();
        return mvdHelpJDBC.fetchAvailableFields(param);
        }
      else
        {
          FetchAvailableFieldsLDAP mvdHelpLDAP = new FetchAvailableFieldsLDAP();
          return mvdHelpLDAP.fetchAvailableFields(param, additionalParams);
        }
      }
    catch( Throwable e )
      {
      // Any failure while fetching is returned as an "ERROR:" string rather than thrown.
      return "ERROR: Fetching attributes: " + e;
      }
    }
  }
