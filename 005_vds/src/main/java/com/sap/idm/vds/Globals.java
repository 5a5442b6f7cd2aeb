/*
 * Keeps the server's process-wide settings and counters in static fields, shared by every caller
 * of the class. These include result delimiters, attribute lists for caching and JNDI binary
 * handling, error counters, the global priority queue, a pool of engine ids and two class loaders
 * for external classes. The constructor must run first, because it sets the work area, the startup
 * map and the id pool. External classes go through a two-step reload: initReload prepares
 * newLoader, and applyReload makes it the loader that GetExternalClass uses.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.config.MVDConfigException;
import com.sap.idm.vds.queue.MVDPriorityQueue;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

public class Globals {
    public static final String VDS_PRODUCT_NAME = "Virtual Directory Server";
    public static final String MVD_PRODUCT_NAME = "MaXware Virtual Directory";
    public static final String FED_PRODUCT_NAME = "Federation Server";

    /**
     * Prints and logs the throwable and a fatal message, then ends the JVM with status 1, so it
     * never returns to the caller.
     */
    public static void blownAwayByThrowable(Throwable vte) {
        System.out.println("Throwable:" + vte);
        MVDLogger.Log("Throwable:" + vte, 7);
        System.out.println("FATAL error - shutting down");
        MVDLogger.Log("FATAL error - shutting down", 7);
        System.exit(1);
    }

    /**
     * Defaults to "_|_"; the setter replaces it with no check, so null or an empty string is
     * stored as given.
     */
    private static String mDebitDelimiter = "_|_";

    public static String getDebitDelimiter() {
        return mDebitDelimiter;
    }

    public static void setDebitDelimiter(String s) {
        mDebitDelimiter = s;
    }

    private static String mStatisticsDelimiter = "_|_";

    public static String getStatisticsDelimiter() {
        return mStatisticsDelimiter;
    }

    public static void setStatisticsDelimiter(String s) {
        mStatisticsDelimiter = s;
    }

    /**
     * Reassigned by either setExtendedSetForCaching overload; the getter returns this live Vector,
     * not a copy.
     */
    private static Vector mExtendedSetForCaching = new Vector();

    private static Vector mOperationalAttributes = new Vector();

    /**
     * The constructor appends fourteen lower-case attribute names here, and JNDIOriginalBinaryAttr
     * hands out this same Vector.
     */
    private static Vector mJNDIOriginalBinaryAttr = new Vector();
    // JNDI returns the following attributes as ";binary", so the dispatcher
    // should assume to find a byte[] for them.

    private static String mWorkArea;

    private static long ReceivedReqCnt = 0;
    /**
     * Raised only inside the synchronized static increment methods, which lock on the class, so
     * concurrent increments are not lost.
     */
    private static long ErrorReqCnt = 0;
    private static long TimeOutErrorReqCnt = 0;

    private static MVDPriorityQueue globalPriorityQueue;

    public static MVDHashMap mStartUpHash;

    /**
     * The constructor sets the minimum limit on and the maximum limit off.
     */
    public static boolean bLimitMinNrOfEngines;
    public static boolean bLimitMaxNrOfEngines;

    private static Vector mUniqueEngineIds;

    /**
     * Returned by GetUniqueEngineId once all MAX_NUMBER_ENGINES ids are taken; the pool holds ids
     * 1 to MAX_NUMBER_ENGINES.
     */
    public static final int MSGH_COMMON_ID = -9999;
    public static final int MAX_NUMBER_ENGINES = 8000;
    public static final int NODE_TYPE_ROOTDSE = 11;
    public static final int NODE_TYPE_STATIC = 22;
    public static final int NODE_TYPE_VIRTUAL = 33;
    public static final int NODE_TYPE_CANDIDATE_FETCHED_FROM_CACHE = 111;
    public static final int NODE_TYPE_CANDIDATE_INVALIDATED_BY_FETCHING_FROM_CACHE = 222;

    public static final int NODE_TYPE_MVD_STATISTIC = 44;

    public static final int NODE_PREPARATION_OK = -1;
    public static final String IGNORED_FILTER = "(IGNOREDFILTER)";
    public static final String IGNORED_ATTR = "IGNOREDATTR";
    public static final String INVALID_FILTER = "(INVALIDFILTER)";
    public static final String INVALID_ATTR = "INVALIDATTR";
    public static final String FILTER_PASS_THROUGH = "(objectclass=*)";

    public static final String STR_BASE = "o=sap";
    public static final String CREDENTIALS = "";

/**
 * Method IncErrorReqCount. A new error request has been received.
 */
    public synchronized static void IncErrorReqCount() {
        ErrorReqCnt += 1L;
    }
/**
 * Method IncTimeOutErrorReqCount.  A new TimeOut error request has been received.
 */
    public synchronized static void IncTimeOutErrorReqCount() {
        TimeOutErrorReqCnt += 1L;
    }

    public static long ErrorReqCount() {
        return ErrorReqCnt;
    }

    public static long TimeOutErrorReqCount() {
        return TimeOutErrorReqCnt;
    }

    public static MVDPriorityQueue getPriorityQueue() {
        return globalPriorityQueue;
    }

    public static void setPriorityQueue(MVDPriorityQueue aQ) {
        globalPriorityQueue = aQ;
    }

    public static Vector JNDIOriginalBinaryAttr() {
        return mJNDIOriginalBinaryAttr;
    }

    public static MVDHashMap StartUpHash() {
        return mStartUpHash;
    }

    //these are special booleans for using Strings in connection with JNDI API
    public static final Boolean bTrue = Boolean.valueOf("true");
    public static final Boolean bFalse = Boolean.valueOf("false");

    /**
     * Indexed 0 to 2 in the order base, one-level, sub.
     */
    public static final String SearchTypeOperations[] = {
        "base",
        "one-level",
        "sub"
    };

    private static ReloadableClassLoader activeLoader;

    private static ReloadableClassLoader newLoader;

    public static Vector UniqueEngineIds() {
        return mUniqueEngineIds;
    }

/**
 * Method GetUniqueEngineId.
 * @return the next free engine id, or MSGH_COMMON_ID if none is left
 */
    public static int GetUniqueEngineId() {
        // Takes the head of the pool, so ids come out in ascending order: 1, then 2, and so on up
        // to 8000, then -9999. Nothing here puts an id back. The pool is created only by the
        // constructor.
        if (mUniqueEngineIds.size() > 0) return ((Integer) mUniqueEngineIds.remove(0)).intValue();
        return MSGH_COMMON_ID;
    }

    public static Vector getExtendedSetForCaching() {
        return mExtendedSetForCaching;
    }

    public static void setExtendedSetForCaching(Vector v) {
        mExtendedSetForCaching = v;
    }

    public static void setExtendedSetForCaching(String s) {
        Vector v = null;
        // An empty string gives an empty set rather than being split; any other string is split on
        // commas.
        if(s.length() == 0){
            v = new Vector();
        } else {
            v = MVDUtil.splitString(s, ",");
        }
        setExtendedSetForCaching(v);
    }

    public static Vector getOperationalAttributes() {
        return mOperationalAttributes;
    }

    public static void setOperationalAttributes(Vector v) {
        mOperationalAttributes = v;
    }

    /**
     * Also overwrites the extended set for caching, so a later setExtendedSetForCaching call
     * replaces what this one builds.
     */
    public static void setOperationalAttributes(String s) {
        Vector v = null;
        if(s.length() == 0){
            v = new Vector();
         } else {
             v = MVDUtil.splitString(s, ",");
             // if non-null operational attributes are set, then this set is considered to be
             // part of the extended set for caching by default
         }
        setOperationalAttributes(v);

        // Copies the split list and puts "*" first. For example, "createTimestamp,modifyTimestamp"
        // gives the extended set "*", createTimestamp, modifyTimestamp, if the split yields those
        // two names.
        Vector e = new Vector(v);
        e.add(0,"*");
            // when merging, one has all the attributes expanded !!!
        setExtendedSetForCaching(e);
     }

    public static String getWorkArea() {
        return mWorkArea;
    }

/**
 * Constructor Globals.
 * @param aWorkarea
 */
    public Globals(String aWorkarea) {

        mWorkArea = aWorkarea;

        mStartUpHash = new MVDHashMap();

        // Initial capacity equals the pool size, with growth by 50, so filling ids 1 to 8000 needs
        // no resize.
        mUniqueEngineIds = new Vector(MAX_NUMBER_ENGINES,50);
        for (int i=1; i<=MAX_NUMBER_ENGINES; i++) mUniqueEngineIds.add(new Integer(i));
        bLimitMinNrOfEngines = true;
        bLimitMaxNrOfEngines = false;

        // default JNDI binary attributes
        mJNDIOriginalBinaryAttr.add("photo");
        mJNDIOriginalBinaryAttr.add("personalsignature");
        mJNDIOriginalBinaryAttr.add("audio");
        mJNDIOriginalBinaryAttr.add("jpegphoto");
        mJNDIOriginalBinaryAttr.add("javaserializeddata");
        mJNDIOriginalBinaryAttr.add("thumbnailphoto");
        mJNDIOriginalBinaryAttr.add("thumbnaillogo");
        mJNDIOriginalBinaryAttr.add("userpassword");
        mJNDIOriginalBinaryAttr.add("usercertificate");
        mJNDIOriginalBinaryAttr.add("cacertificate");
        mJNDIOriginalBinaryAttr.add("authorityrevocationlist");
        mJNDIOriginalBinaryAttr.add("certificaterevocationlist");
        mJNDIOriginalBinaryAttr.add("crosscertificatepair");
        mJNDIOriginalBinaryAttr.add("x500uniqueidentifier");
    }


    /**
     * Loads the external class through the active loader; returns null if it is not found.
     */

    public static Object GetExternalClass(String external)
    {
        Object obj = null;
        try
        {
            // activeLoader is set only by applyReload, so initReload and applyReload must run
            // before this call. A missing class is swallowed and gives null.
            obj = activeLoader.loadDaClass(external, false);
        }
        catch (ClassNotFoundException cnfe)
        {
            //ignore - this is just a getter
        }
        return obj;
    }

    /**
     * Loads the full qualified external class through the new loader to check that it is available.
     */
    public static String AddExternalClass(String strVal) throws MVDConfigException {
        String result = null;

        // "As defined for data source" and "none", in any case, are not loaded and map to "None".
        // Any other value is loaded through newLoader, so initReload must have run.
        if((!strVal.equalsIgnoreCase("As defined for data source")) && (!strVal.equalsIgnoreCase("none"))){
            // gui reset of library, or default "no external" is not put in mapping
            // But a already chosen external class is loaded, just to see if
            // existing already in the system library !
            try{
                Object test = newLoader.loadDaClass(strVal, true);
                // A null from the loader leaves the result null, while the log line below is still
                // written.
                if (test != null) result = strVal;
                MVDLogger.Log("Loaded External: " + strVal, 1);

            }catch(ClassNotFoundException e){
                // A missing class or dependency becomes a configuration error that carries the
                // class name.
                throw new MVDConfigException("Could not load external '" + strVal + "' or one of its referenced classes ");
            }
        } else {
            result = "None";
        }
        return result;
    }

    private static URLClassLoader urlLoader = null;

    public static void initReload(){
        // The URL loader over the work-area archives is built once; later calls reuse it and only
        // wrap a fresh ReloadableClassLoader around it.
        if (urlLoader == null){
            File dir;

            if (mWorkArea != null){
                dir = new File(mWorkArea);
            }else{
                dir = new File(".");
            }

            FilenameFilter jarzipFilter = new FilenameFilter(){
                public boolean accept(File dir, String name){
                    name = name.toLowerCase();
                    // Matching ignores case, so "Lib.JAR" and "x.zip" are both accepted.
                    return (name.endsWith(".jar") || name.endsWith(".zip"));
                }
            };

            // File.list returns null when the path is not a readable directory; that case gives an
            // empty URL array.
            String[] children = dir.list(jarzipFilter);
            URL[] urls = new URL[children != null ? children.length : 0];

            if (children != null)
            {
                for (int i=0; i<children.length; i++)
                {
                    String filename = children[i];
                    try{
                        // A null work area resolves the file name against the current directory,
                        // the same place that was listed above.
                        urls[i] = new File(mWorkArea, filename).toURL();
                    }catch(Exception e){
                    }
                }
            }
            urlLoader = new URLClassLoader(urls);
        }
        // A new loader every call, which stays inactive until applyReload.
        newLoader = new ReloadableClassLoader(mWorkArea, urlLoader);
    }


    public static void applyReload(){
        // Publishes the loader that initReload last prepared; if initReload never ran, this stores
        // null.
        activeLoader = newLoader;
    }
}
