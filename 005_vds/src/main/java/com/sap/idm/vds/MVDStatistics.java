/*
 * Collects the server's runtime figures and renders them as log text, a search result entry, a
 * Properties object or an MVDStatisticsInformation map. The figures are JVM memory, cache counters
 * and configuration, LDAP operation counters, priority-queue counters, per-DN counts and values
 * exported through MVDGlobalStatistics. One shared instance is configured through its setters.
 * startStatisticsCollection then launches a worker that wakes every mWriteFrequency seconds and
 * calls printStatistics, which snapshots through createStatisticsAsObject, can skip a snapshot
 * equal to the previous one, and writes it to the logging Location created by setLoggerName. The
 * boolean flags pick the sections each builder includes, and mDoCollect with mClassFilename lets
 * an external MVDStatisticsInterface class run doInit and collect before exports are read.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.cache.MVDCachePool;
import com.sap.idm.vds.queue.MVDEngineCounter;
import com.sap.idm.vds.queue.MVDPriorityQueue;
import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.Location;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Extends Thread, but startStatisticsCollection runs the loop inside a separate Thread that wraps
 * this object as its Runnable rather than calling start on the instance itself.
 */
public class MVDStatistics extends Thread
{
  /**
   * When true, and the cache pool reports itself enabled, each builder adds the cache counter
   * section.
   */
  private boolean              mPrintCacheStatistics;
  /**
   * True means printStatistics writes a snapshot only when it differs from mLastStatistic; it is
   * set through setPrintEqualStats.
   */
  private boolean              mDontPrintEqualStats;
  /**
   * Gates the priority-queue section in every builder.
   */
  private boolean              mPrintQueueStatistics;
  /**
   * Read by configReloadFinished to choose between starting and stopping the worker.
   */
  private boolean              mEnabled;
  /**
   * With a non-null mClassFilename, this makes createStatistics, createOldStatistics and
   * createStatisticsAsObject run doInit then collect on the external class, makes fetchStatistics
   * run collect alone, and makes initialize run doInit.
   */
  private boolean              mDoCollect;
  /**
   * Name handed to Globals.GetExternalClass; null turns off every external-class step.
   */
  private String               mClassFilename;
  // logging section
  private boolean              mDoLogUsingClass;
  /**
   * Only read when printStatistics builds its error message.
   */
  private String               mLogFileName;
  private String               mLastLogFile;

  private boolean              mDoStatLDAPOpCnt;
  private boolean              mDoPerDNStat;
  private boolean              mDoPrintCacheConfig;
  /**
   * Lowercased list built by setStatDNs and returned by getStatDNs.
   */
  private Vector               mStatDNs;
  /**
   * Seconds between prints; run multiplies it by 1000 for sleep, so 60 gives a 60000 ms pause.
   */
  private int                  mWriteFrequency;

  /**
   * Loop flag of the worker: startStatisticsCollection and run set it, stopStatisticsCollection
   * clears it, and startStatisticsCollection checks it so it does not launch a second worker.
   */
  private boolean              running                = false;
  /**
   * The thread that executes this object's run; stopStatisticsCollection interrupts it to cut its
   * sleep short.
   */
  private Thread               mWorker;

  /**
   * Static logging Location, created on the first setLoggerName call that gets one and written by
   * printStatistics; it stays null until then.
   */
  private static Location mStatLogger;
  private static String mLoggerName = "";
  /**
   * Created lazily by getInstance.
   */
  private static MVDStatistics instance               = null;

  /**
   * Falls back to "\n" when the line.separator property is absent.
   */
  private static String        lineSeparator          = System.getProperty("line.separator", "\n");
  
	/**
	 * Previous written snapshot that printStatistics compares against when equal snapshots are
	 * suppressed; null until the first write.
	 */
	private MVDStatisticsInformation mLastStatistic;

  /**
   * Only getInstance calls this constructor; "Stat" names this Thread object, the same name later
   * given to the worker.
   */
  private MVDStatistics()
  {
    super("Stat");
  }
  
  /**
   * Stores the name, then chooses between standalone and server logging by reading
   * standalonelog.prop from the work area: a null result from readPropertyFile means not
   * standalone, and existing logs are left untouched. In standalone mode the statistics go to
   * STATLOGLOCATION, or to logs\statistics.trc under the work area when that key is absent. The
   * Location is created only while mStatLogger is null, so a later call with another name keeps
   * the first Location but still replaces its file log.
   */
  public static void setLoggerName(String aLoggerName) {
	  mLoggerName = aLoggerName;
	  String wa;
		wa = Globals.getWorkArea();
		// The path is joined with a backslash, as is the default trace path below.
		String propf = wa + "\\standalonelog.prop";
		boolean bStandalone = true;
		
		String aLoc = "";
		HashMap standaloneProps = MVDUtil.readPropertyFile(propf);
		
		if (standaloneProps == null) {
			bStandalone = false;
		} else {
			bStandalone = true;
			// Only consulted when the property file was read; otherwise aLoc stays empty and is
			// never used.
			aLoc = (String) standaloneProps.get("STATLOGLOCATION");
			if (aLoc == null) {
				aLoc = wa + "\\logs\\statistics.trc";
			}
		}
		
		// If getLocation returns null, the method prints a message and returns before any severity
		// or log is set, leaving mStatLogger null.
		if (mStatLogger == null) {
			mStatLogger = Location.getLocation(aLoggerName);
			if (mStatLogger == null) {
				System.out.println("Can not create SAP Logging Location ... ");
				return;
			}
		}
		if (bStandalone) {
			// 300 matches the severity that printStatistics passes to logT.
			mStatLogger.setEffectiveSeverity(300);			
		    Collection c = mStatLogger.getLogs();
		    if (c.size() > 0) {
		    	// The logs are copied into a Vector before iterating, so removeLog does not change
		    	// the collection being walked.
		    	Iterator iterator = new Vector(c).iterator();
		        FileLog fl;
		        while (iterator.hasNext()) {
		        	// Each attached log is cast to FileLog, so a log of another type makes the
		        	// cast throw ClassCastException.
		        	fl = (FileLog) iterator.next();
		            fl.close();
		        	mStatLogger.removeLog(fl);
		        }
		        // Both branches end by attaching one FileLog on aLoc, after any earlier logs have
		        // been closed and removed.
		        mStatLogger.addLog(new FileLog(aLoc));
		    } else {
		    	mStatLogger.addLog(new FileLog(aLoc));	
		    }
		}
  }
  
  public static String getLoggerName() {
	  return mLoggerName;
  }
  
  /**
   * Builds the instance on the first call and returns that same object on every later call.
   */
  public static MVDStatistics getInstance()
  {
    if (instance == null)
    {
      instance = new MVDStatistics();
    }
    return instance;
  }

  /**
   * null, "None" and "Default", compared without regard to case, all clear the name and so turn
   * off the external-class steps; any other value is stored as given.
   */
  public void setClassFilename(String filename)
  {
    if ((filename != null) && (!filename.equalsIgnoreCase("None")) && (!filename.equalsIgnoreCase("Default")))
    {
      mClassFilename = filename;

    }
    else
    {
      mClassFilename = null;
    }
  }

  public String getClassFilename()
  {
    return mClassFilename;
  }

  public void setDoLogUsingClass(boolean boolVal)
  {
    mDoLogUsingClass = boolVal;
  }

  /**
   * Passing true sets mDontPrintEqualStats, so true suppresses repeated identical snapshots.
   */
  public void setPrintEqualStats(boolean boolVal)
  {
    mDontPrintEqualStats = boolVal;
  }

  /**
   * Read on every pass of run, so a new value takes effect after the current sleep ends.
   */
  public void setWriteFrequency(int writeFrequency)
  {
    mWriteFrequency = writeFrequency;
  }

  public void setDoPrintCacheConfig(boolean boolVal)
  {
    mDoPrintCacheConfig = boolVal;
  }

  public void setDoStatLDAPOpCnt(boolean boolVal)
  {
    mDoStatLDAPOpCnt = boolVal;
  }

  public void setPerDNStat(boolean boolVal)
  {
    mDoPerDNStat = boolVal;
  }

  public boolean getPerDNStat()
  {
    return mDoPerDNStat;
  }

  /**
   * Lowercases the whole string before splitting it with the "[$]" pattern; a null argument throws
   * NullPointerException at toLowerCase.
   */
  public void setStatDNs(String strVal)
  {
    mStatDNs = MVDUtil.splitString(strVal.toLowerCase(), "[$]");
  }

  public Vector getStatDNs()
  {
    return mStatDNs;
  }
 
  /**
   * Does nothing while running; otherwise it wraps this object in a new thread named "Stat" and
   * starts it, so run executes on that thread.
   */
  public void startStatisticsCollection()
  {
	if (!running) {
		running = true;
		mWorker = new Thread(this, "Stat");
		mWorker.start();
	}
  }

  /**
   * Clears the flag before interrupting, so the InterruptedException from sleep lands in run's
   * catch and the loop test then sees false and ends.
   */
  public void stopStatisticsCollection()
  {
	if (running) {
		running = false;
		mWorker.interrupt();
	}
  }

  /**
   * Sleeps, then prints, until running is false; every exception, including the interrupt from
   * stopStatisticsCollection, is swallowed, so one failed print does not end the loop.
   */
  public void run()
  {
    // Set again here so the loop also runs when run is invoked without startStatisticsCollection.
    running = true;
    while (running)
    {
      try
      {
        // sleep is static and pauses the calling worker thread; with mWriteFrequency 0 the loop
        // prints with no pause between passes.
        sleep(mWriteFrequency * 1000);
        printStatistics();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Returns start left-aligned in a field of width characters: width spaces are inserted, then the
   * first start.length() of them are replaced by start. For width 6 and "ab", the result is "ab"
   * followed by four spaces. When start is longer than width, replace clips the end index to the
   * buffer length, so start comes back whole, with no padding and no truncation.
   */
  public static String padMe(int width, String start)
  {
    StringBuffer sb = new StringBuffer(width);
    for (int x = 0; x < width; x++)
      sb.replace(0, 0, " "); // Insert one space (java doesn't have a padding function)
    sb.replace(0, start.length(), start); // Replace the spaces with the input string
    return sb.toString();
  }

  /**
   * Takes one snapshot, can drop it as unchanged, logs its text form and hands it to the external
   * class when class logging is on. Any failure lands in the outer catch and is logged rather than
   * thrown, including a null mStatLogger when setLoggerName never created one.
   */
  public void printStatistics()
  {
    try
    {
    	MVDStatisticsInformation statistic = this.createStatisticsAsObject();
    	boolean printStatistics = true;
		// A snapshot is printed when there is no previous one, when the entry counts differ, or
		// when a previous key is missing or holds an unequal value. Equal counts with every
		// previous entry matched means the snapshots match. Free memory is part of every snapshot,
		// so a change there alone is enough to print.
		if (mDontPrintEqualStats) {
			printStatistics = false;
			if (mLastStatistic != null && mLastStatistic.size() == statistic.size()) {
				Iterator it = mLastStatistic.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					Object key = entry.getKey();
					Object val1 = entry.getValue();
					Object val2 = statistic.get(key);
					if (val2 == null || !val1.equals(val2)) {
						printStatistics = true;
						break;
					}
				}
			} else {
	            printStatistics = true;
			}
		}
		if (!printStatistics) {
			return;
		}
		// Only snapshots that are actually written become the comparison base; a skipped one never
		// replaces it.
		mLastStatistic = statistic;
		// The text written is statistic.toString(). It is logged before the external class is
		// tried, so a failing external class does not stop the log entry.
		mStatLogger.logT(300, statistic.toString());
		if (mDoLogUsingClass && (mClassFilename != null) && printStatistics)
		{
			try
			{
			  // Loaded and instantiated afresh on each print; the class must implement
			  // MVDStatisticsInterface and offer a no-argument constructor that newInstance can
			  // call.
			  Class c = (Class) Globals.GetExternalClass(mClassFilename);
			  Object o = c.newInstance();
			  MVDStatisticsInterface mvds = (MVDStatisticsInterface)o;
			  mvds.log(statistic);
			}
			catch(Exception e) {
		        MVDLogger.Log("Unable to find external statisticsclass: " + mClassFilename, 7,e);
			}
		}
    }
    catch (Exception e)
    {
      MVDLogger.Log("Error writing to statistics file: " + mLogFileName, 7,e);
    }
  }

  /**
   * Builds the multi-line text report in a StringBuffer, one section per enabled flag, each line
   * being a label padded up to a colon and then the value. DN counts and exported values are
   * always appended. When configured, the external class runs doInit and collect between those two
   * parts, so the export section is read after collect returns.
   */
  public String createStatistics()
  {
    StringBuffer cacheStatistic = new StringBuffer();
    // Memory figures are integer-divided into kilobytes, so 1536000 free bytes show as 1500; this
    // builder prints them only inside the cache section.
    long freeI = Runtime.getRuntime().freeMemory()/1024;
    long totalI = Runtime.getRuntime().totalMemory()/1024;
    long maxI = Runtime.getRuntime().maxMemory()/1024;

    if (mPrintCacheStatistics && MVDCachePool.instance().getEnabled())
    {
      cacheStatistic.append("Cache Statistics:");
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("CACHE_HITS                      :");
      cacheStatistic.append(MVDCacheUtil.getCacheHits());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("CACHE_WRITES                    :");
      cacheStatistic.append(MVDCacheUtil.getCacheWrites());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("CACHE_READS                     :");
      cacheStatistic.append(MVDCacheUtil.getCacheReadOperations());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("CACHE_HITRATIO                  :");
      // Hits over reads as doubles, times 100, truncated: 30 hits of 120 reads gives 0.25 * 100 =
      // 25. Zero reads do not throw: 0/0 gives NaN, which casts to 0, and a positive count over
      // zero gives Infinity, which casts to Integer.MAX_VALUE.
      cacheStatistic.append((int) (((double) MVDCacheUtil.getCacheHits() / (double) MVDCacheUtil.getCacheReadOperations()) * 100));
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("CACHE_SIZE                      :");
      cacheStatistic.append(MVDCacheUtil.getCacheSize());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("CACHE_REJECTED                  :");
      cacheStatistic.append(MVDCachePool.instance().getRejected());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("CACHE_TOTALCLEANED              :");
      cacheStatistic.append(MVDCachePool.instance().getTotalCleaned());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append(lineSeparator);

      cacheStatistic.append("FREE MEMORY                     :");
      cacheStatistic.append(freeI);
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("TOTAL MEMORY                    :");
      cacheStatistic.append(totalI);
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("MAX MEMORY                      :");
      cacheStatistic.append(maxI);
      cacheStatistic.append(lineSeparator);
    }

    // The global variable PRINT_CACHE_CONFIG can turn on the configuration section alongside
    // mDoPrintCacheConfig; Boolean.valueOf yields true only for "true" in any letter case, so
    // "yes" or "1" leave it off.
    String tmpStr = (String) MVDGlobalStatistics.getVariable("PRINT_CACHE_CONFIG");
    boolean bPrintConfiguration = false;

    if (tmpStr != null)
      bPrintConfiguration = Boolean.valueOf(tmpStr).booleanValue();

    if (bPrintConfiguration || mDoPrintCacheConfig)
    {

      // Without an enabled cache, the section shrinks to a single CACHE_ENABLED FALSE line.
      if (MVDCachePool.instance().getEnabled())
      {
        HashMap conf_params = MVDCachePool.instance().getConfigurationParameters();

        cacheStatistic.append("Cache Configuration:");
        cacheStatistic.append(lineSeparator);
        cacheStatistic.append("CACHE_MAX_SIZE                  :");
        // Map values are appended as they are, so a missing key prints as "null".
        cacheStatistic.append(conf_params.get("cachesize"));
        cacheStatistic.append(lineSeparator);
        cacheStatistic.append("CACHE_REMOVE_PERCENT            :");
        cacheStatistic.append(conf_params.get("cleantopercentage"));
        cacheStatistic.append(lineSeparator);
        cacheStatistic.append("CACHE_CLEAN_INTERVAL            :");
        cacheStatistic.append(conf_params.get("cleaninterval"));
        cacheStatistic.append(lineSeparator);
        cacheStatistic.append("CACHE_TTL                       :");
        cacheStatistic.append(conf_params.get("TTL"));
        cacheStatistic.append(lineSeparator);
        cacheStatistic.append("MEMBASED_ENABLED                :");
        cacheStatistic.append(conf_params.get("MXCACHE_DO_MEMORY_CACHING"));
        cacheStatistic.append(lineSeparator);
        cacheStatistic.append("MEM_HARD_LIMIT                  :");
        cacheStatistic.append(conf_params.get("MXCACHE_MEM_HARD_LIMIT"));
        cacheStatistic.append(lineSeparator);
        cacheStatistic.append("MEM_SOFT_LIMIT                  :");
        cacheStatistic.append(conf_params.get("MXCACHE_MEM_SOFT_LIMIT"));
        cacheStatistic.append(lineSeparator);
        cacheStatistic.append("GC_THRESHOLD                    :");
        cacheStatistic.append(conf_params.get("MXCACHE_CALL_GC_CLEAN_TRESHOLD"));
        cacheStatistic.append(lineSeparator);
        cacheStatistic.append("MEMBASED_INITIAL_SIZE           :");
        cacheStatistic.append(conf_params.get("MXCACHE_MEM_INITIAL_CACHE_SIZE"));
        cacheStatistic.append(lineSeparator);
        cacheStatistic.append("MEMBASED_REMOVE_PERCENT         :");
        cacheStatistic.append(conf_params.get("MXCACHE_MEM_CLEAN_PERCENTAGE"));
        cacheStatistic.append(lineSeparator);
        cacheStatistic.append(lineSeparator);
      }
      else
      {
        cacheStatistic.append("CACHE_ENABLED                   :FALSE");
        cacheStatistic.append(lineSeparator);
        cacheStatistic.append(lineSeparator);
      }
    }

    // The operation counters and the error and engine figures share one flag.
    if (mDoStatLDAPOpCnt)
    {
      cacheStatistic.append("Number Of Operations:");
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("LDAP_BIND                       :");
      cacheStatistic.append(Engine.getBindCounter());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("LDAP_SEARCH                     :");
      cacheStatistic.append(Engine.getSearchCounter());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("LDAP_ADD                        :");
      cacheStatistic.append(Engine.getAddCounter());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("LDAP_MODIFY                     :");
      cacheStatistic.append(Engine.getModifyCounter());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("LDAP_DELETE                     :");
      cacheStatistic.append(Engine.getDeleteCounter());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("LDAP_COMPARE                    :");
      cacheStatistic.append(Engine.getCompareCounter());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("REQUEST_ERRORS (timeout/others) :");
      // Two counters joined by a slash, timeouts first, for example "3/12".
      cacheStatistic.append(Globals.TimeOutErrorReqCount() + "/" + Globals.ErrorReqCount());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("VDS_ENGINES (free/busy)         :");
      cacheStatistic.append(EnginePool.getFreeEnginesCount() + "/" + EnginePool.getBusyEnginesCount());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append(lineSeparator);
    }

    // queue statistics

    if (mPrintQueueStatistics)
    {
      cacheStatistic.append("Priority Queue:");
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("Processed requests              :");
      cacheStatistic.append(MVDPriorityQueue.getNumberOfRequests());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("MaxNumberOfRequestsInQueue      :");
      cacheStatistic.append(MVDPriorityQueue.getMaxNumberOfElementsInQueue());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("MaxNumberOfEngines              :");
      cacheStatistic.append(MVDEngineCounter.getMaxNumberOfEngines());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("NumberOfDirectExecutions        :");
      cacheStatistic.append(MVDPriorityQueue.getNumberOfDirectExecutions());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("NumberOfWaits_FullQueue         :");
      cacheStatistic.append(MVDPriorityQueue.getFullQueueWaits());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("NumberOfWaits_ProcessingLimit   :");
      cacheStatistic.append(MVDPriorityQueue.getEngineWaits());
      cacheStatistic.append(lineSeparator);
      // Tabs in this label make its colon column depend on the viewer's tab width instead of
      // lining up with the space-padded labels.
      cacheStatistic.append("Rejections_FullQueue  \t\t   :");
      cacheStatistic.append(MVDPriorityQueue.getWaitForQueueRejections());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append("Rejections_WaitForExecute       :");
      cacheStatistic.append(MVDPriorityQueue.getNumberOfRejectionsWaitForExecute());
      cacheStatistic.append(lineSeparator);
      cacheStatistic.append(lineSeparator);
    }

    cacheStatistic.append("DN based statistics:");
    cacheStatistic.append(lineSeparator);

    // Each DN key is looked up again in getDNs for its count and padded to 50 columns by padMe; a
    // longer DN pushes its colon further right.
    Iterator iter = MVDGlobalStatistics.getDNs().keySet().iterator();
    while (iter.hasNext())
    {
      String element = (String) iter.next();
      Integer aVal = (Integer) MVDGlobalStatistics.getDNs().get(element);

      cacheStatistic.append(padMe(50, element));
      cacheStatistic.append(":");
      cacheStatistic.append(aVal);
      cacheStatistic.append(lineSeparator);
    }

    cacheStatistic.append(lineSeparator);
    // Runs each time this report is built, so a configured external class gets doInit and collect
    // on every call.
    if(mDoCollect
        && mClassFilename != null)
    {
      try
      {
        Class c = (Class) Globals.GetExternalClass(mClassFilename);
        Object o = c.newInstance();
        MVDStatisticsInterface mvds = (MVDStatisticsInterface)o;
        mvds.doInit();
        mvds.collect();
      }
      catch (IllegalAccessException e)
      {
        MVDLogger.Log("Unable to find external statisticsclass: " + mClassFilename, 7,e);
      }
      catch (InstantiationException e)
      {
        MVDLogger.Log("Unable to find external statisticsclass: " + mClassFilename, 7,e);
      }
      catch (NoClassDefFoundError e)
      {
        // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; the final
        // catch below would not take it.
        MVDLogger.Log("Unable to find external statisticsclass: " + mClassFilename, 7,e);
      }
      catch (Exception e)
      {
        MVDLogger.Log("Exception in external statisticsclass: " + mClassFilename+ lineSeparator + "Exception is: " + e.getMessage(), 7,e);
        // Writes only an empty line to standard error; the details go through MVDLogger.
        System.err.println();
      }

    }

    String statistic = cacheStatistic.toString();

    HashMap map = MVDGlobalStatistics.getExports();
    // 32 spaces: appending them to a key and keeping the first 32 characters pads short keys and
    // cuts longer ones at 32, so "CONNS" becomes "CONNS" plus 27 spaces.
    String dummyspaces = "                                ";

    // A null map leaves the export section out entirely.
    if (map != null)
    {
      Set keys = map.keySet();
      Iterator keyIterator = keys.iterator();

      while (keyIterator.hasNext())
      {
        String key = (String) keyIterator.next();
        String line = key + dummyspaces;

        statistic += line.substring(0, 32) + ":" + map.get(key) + lineSeparator;
      }
      // The closing blank line is added only when at least one export exists.
      if (keys.size() > 0)
      {
        statistic += lineSeparator;
      }
    }

    return statistic;
  }
  
  /**
   * Produces the same sections, order and labels as createStatistics, but through repeated String
   * concatenation instead of a StringBuffer.
   */
  public String createOldStatistics()
  {
    String cacheStatistic = "";
    long freeI = Runtime.getRuntime().freeMemory()/1024;
    long totalI = Runtime.getRuntime().totalMemory()/1024;
    long maxI = Runtime.getRuntime().maxMemory()/1024;

    if (mPrintCacheStatistics && MVDCachePool.instance().getEnabled())
    {
      cacheStatistic += "Cache Statistics:" + lineSeparator;
      cacheStatistic += "CACHE_HITS                      :" + MVDCacheUtil.getCacheHits() + lineSeparator;
      cacheStatistic += "CACHE_WRITES                    :" + MVDCacheUtil.getCacheWrites() + lineSeparator;
      cacheStatistic += "CACHE_READS                     :" + MVDCacheUtil.getCacheReadOperations() + lineSeparator;
      // Same truncated ratio as in createStatistics: 30 hits of 120 reads gives 25.
      cacheStatistic += "CACHE_HITRATIO                  :" + (int) (((double) MVDCacheUtil.getCacheHits() / (double) MVDCacheUtil.getCacheReadOperations()) * 100) + lineSeparator;
      cacheStatistic += "CACHE_SIZE                      :" + MVDCacheUtil.getCacheSize() + lineSeparator;
      cacheStatistic += "CACHE_REJECTED                  :" + MVDCachePool.instance().getRejected() + lineSeparator;
      cacheStatistic += "CACHE_TOTALCLEANED              :" + MVDCachePool.instance().getTotalCleaned() + lineSeparator;
      cacheStatistic += lineSeparator;

      cacheStatistic += "FREE MEMORY                     :" + freeI + lineSeparator;
      cacheStatistic += "TOTAL MEMORY                    :" + totalI + lineSeparator;
      cacheStatistic += "MAX MEMORY                      :" + maxI + lineSeparator;
    }

    // Same PRINT_CACHE_CONFIG rule as createStatistics: only "true", ignoring case, turns the
    // section on.
    String tmpStr = (String) MVDGlobalStatistics.getVariable("PRINT_CACHE_CONFIG");
    boolean bPrintConfiguration = false;

    if (tmpStr != null)
      bPrintConfiguration = Boolean.valueOf(tmpStr).booleanValue();

    if (bPrintConfiguration || mDoPrintCacheConfig)
    {

      if (MVDCachePool.instance().getEnabled())
      {
        HashMap conf_params = MVDCachePool.instance().getConfigurationParameters();

        cacheStatistic += "Cache Configuration:" + lineSeparator;
        cacheStatistic += "CACHE_MAX_SIZE                  :" + conf_params.get("cachesize") + lineSeparator;
        cacheStatistic += "CACHE_REMOVE_PERCENT            :" + conf_params.get("cleantopercentage") + lineSeparator;
        cacheStatistic += "CACHE_CLEAN_INTERVAL            :" + conf_params.get("cleaninterval") + lineSeparator;
        cacheStatistic += "CACHE_TTL                       :" + conf_params.get("TTL") + lineSeparator;

        cacheStatistic += "MEMBASED_ENABLED                :" + conf_params.get("MXCACHE_DO_MEMORY_CACHING") + lineSeparator;
        cacheStatistic += "MEM_HARD_LIMIT                  :" + conf_params.get("MXCACHE_MEM_HARD_LIMIT") + lineSeparator;
        cacheStatistic += "MEM_SOFT_LIMIT                  :" + conf_params.get("MXCACHE_MEM_SOFT_LIMIT") + lineSeparator;
        cacheStatistic += "GC_THRESHOLD                    :" + conf_params.get("MXCACHE_CALL_GC_CLEAN_TRESHOLD") + lineSeparator;
        cacheStatistic += "MEMBASED_INITIAL_SIZE           :" + conf_params.get("MXCACHE_MEM_INITIAL_CACHE_SIZE") + lineSeparator;
        cacheStatistic += "MEMBASED_REMOVE_PERCENT         :" + conf_params.get("MXCACHE_MEM_CLEAN_PERCENTAGE") + lineSeparator;
        cacheStatistic += lineSeparator;
      }
      else
      {
        cacheStatistic += "CACHE_ENABLED                   :FALSE" + lineSeparator;
        cacheStatistic += lineSeparator;
      }
    }

    if (mDoStatLDAPOpCnt)
    {
      cacheStatistic += "Number Of Operations:" + lineSeparator;
      cacheStatistic += "LDAP_BIND                       :" + Engine.getBindCounter() + lineSeparator;
      cacheStatistic += "LDAP_SEARCH                     :" + Engine.getSearchCounter() + lineSeparator;
      cacheStatistic += "LDAP_ADD                        :" + Engine.getAddCounter() + lineSeparator;
      cacheStatistic += "LDAP_MODIFY                     :" + Engine.getModifyCounter() + lineSeparator;
      cacheStatistic += "LDAP_DELETE                     :" + Engine.getDeleteCounter() + lineSeparator;
      cacheStatistic += "LDAP_COMPARE                    :" + Engine.getCompareCounter() + lineSeparator;
      cacheStatistic += "REQUEST_ERRORS (timeout/others) :" + Globals.TimeOutErrorReqCount() + "/" + Globals.ErrorReqCount() + lineSeparator;
      cacheStatistic += "VDS_ENGINES (free/busy)         :" + EnginePool.getFreeEnginesCount() + "/" + EnginePool.getBusyEnginesCount() + lineSeparator;
      cacheStatistic += lineSeparator;
    }

    // queue statistics

    if (mPrintQueueStatistics)
    {
      cacheStatistic += "Priority Queue:" + lineSeparator;
      cacheStatistic += "Processed requests              :" + MVDPriorityQueue.getNumberOfRequests() + lineSeparator;
      cacheStatistic += "MaxNumberOfRequestsInQueue      :" + MVDPriorityQueue.getMaxNumberOfElementsInQueue() + lineSeparator;
      cacheStatistic += "MaxNumberOfEngines              :" + MVDEngineCounter.getMaxNumberOfEngines() + lineSeparator;
      cacheStatistic += "NumberOfDirectExecutions        :" + MVDPriorityQueue.getNumberOfDirectExecutions() + lineSeparator;
      cacheStatistic += "NumberOfWaits_FullQueue         :" + MVDPriorityQueue.getFullQueueWaits() + lineSeparator;
      cacheStatistic += "NumberOfWaits_ProcessingLimit   :" + MVDPriorityQueue.getEngineWaits() + lineSeparator;
      cacheStatistic += "Rejections_FullQueue  \t\t   :" + MVDPriorityQueue.getWaitForQueueRejections() + lineSeparator;
      cacheStatistic += "Rejections_WaitForExecute       :" + MVDPriorityQueue.getNumberOfRejectionsWaitForExecute() + lineSeparator;
      cacheStatistic += lineSeparator;
    }

    cacheStatistic += "DN based statistics:" + lineSeparator;

    Iterator iter = MVDGlobalStatistics.getDNs().keySet().iterator();
    while (iter.hasNext())
    {
      String element = (String) iter.next();
      Integer aVal = (Integer) MVDGlobalStatistics.getDNs().get(element);

      // DN names are padded to 50 columns by padMe, as in createStatistics.
      cacheStatistic += padMe(50, element) + ":" + aVal + lineSeparator;
    }

    cacheStatistic += lineSeparator;

    // Here too a configured external class runs doInit and then collect on every call.
    if(mDoCollect
    && mClassFilename != null)
    {
      try
      {
        Class c = (Class) Globals.GetExternalClass(mClassFilename);
        Object o = c.newInstance();
        MVDStatisticsInterface mvds = (MVDStatisticsInterface)o;
        mvds.doInit();
        mvds.collect();
      }
      catch (IllegalAccessException e)
      {
        MVDLogger.Log("Unable to find external statisticsclass: " + mClassFilename, 7,e);
      }
      catch (InstantiationException e)
      {
        MVDLogger.Log("Unable to find external statisticsclass: " + mClassFilename, 7,e);
      }
      catch (NoClassDefFoundError e)
      {
        MVDLogger.Log("Unable to find external statisticsclass: " + mClassFilename, 7,e);
      }
      catch (Exception e)
      {
        MVDLogger.Log("Exception in external statisticsclass: " + mClassFilename+ lineSeparator + "Exception is: " + e.getMessage(), 7,e);
        System.err.println();
      }

    }

    String statistic = "";
    statistic += cacheStatistic;

    // Read after collect has returned, so the export lines reflect the state at that point.
    HashMap map = MVDGlobalStatistics.getExports();
    String dummyspaces = "                                ";

    if (map != null)
    {
      Set keys = map.keySet();
      Iterator keyIterator = keys.iterator();

      while (keyIterator.hasNext())
      {
        String key = (String) keyIterator.next();
        String line = key + dummyspaces;

        // Keys are padded or cut to 32 columns, as in createStatistics.
        statistic += line.substring(0, 32) + ":" + map.get(key) + lineSeparator;
      }
      if (keys.size() > 0)
      {
        statistic += lineSeparator;
      }
    }

    return statistic;
  }

  /**
   * Returns the statistics as one search result holding a single entry with DN "o=mvdstat", each
   * figure stored as a string attribute. Memory figures and DN counts are left out, and the
   * external class gets collect without doInit.
   */
  public MVDSearchResults fetchStatistics()
  {
    MVDSearchResultEntry entry = new MVDSearchResultEntry();

    if (mPrintCacheStatistics && MVDCachePool.instance().getEnabled())
    {
      entry.setAttrValue("CACHE_HITS", false, MVDCacheUtil.getCacheHits() + "");
      entry.setAttrValue("CACHE_WRITES", false, MVDCacheUtil.getCacheWrites() + "");
      entry.setAttrValue("CACHE_READS", false, MVDCacheUtil.getCacheReadOperations() + "");
      // Same truncated hit ratio as the text report: 30 hits of 120 reads gives "25".
      entry.setAttrValue("CACHE_HITRATIO", false, (int) (((double) MVDCacheUtil.getCacheHits() / (double) MVDCacheUtil.getCacheReadOperations()) * 100) + "");
      entry.setAttrValue("CACHE_SIZE", false, MVDCacheUtil.getCacheSize() + "");
      entry.setAttrValue("CACHE_REJECTED", false, MVDCachePool.instance().getRejected() + "");
      entry.setAttrValue("CACHE_TOTALCLEANED", false, MVDCachePool.instance().getTotalCleaned() + "");
    }

    String tmpStr = (String) MVDGlobalStatistics.getVariable("PRINT_CACHE_CONFIG");
    boolean bPrintConfiguration = false;

    if (tmpStr != null)
      bPrintConfiguration = Boolean.valueOf(tmpStr).booleanValue();

    if (bPrintConfiguration || mDoPrintCacheConfig)
    {

      if (MVDCachePool.instance().getEnabled())
      {
        HashMap conf_params = MVDCachePool.instance().getConfigurationParameters();

        // Concatenating with "" turns a missing value into the text "null", while the six casts
        // below pass a missing value on as null.
        entry.setAttrValue("CACHE_MAX_SIZE", false, conf_params.get("cachesize") + "");
        // In places the attribute names differ from the text labels, for example
        // CACHE_REMOVE_PROCENT and GC_TRESHOLD here against CACHE_REMOVE_PERCENT and GC_THRESHOLD
        // in createStatistics.
        entry.setAttrValue("CACHE_REMOVE_PROCENT", false, conf_params.get("cleantopercentage") + "");
        entry.setAttrValue("CACHE_CLEAN_INTERVAL", false, conf_params.get("cleaninterval") + "");
        entry.setAttrValue("CACHE_TTL", false, conf_params.get("TTL") + "");

        entry.setAttrValue("MEMBASED_ENABLED", false, (String) conf_params.get("MXCACHE_DO_MEMORY_CACHING"));
        entry.setAttrValue("MEM_HARD_LIMIT", false, (String) conf_params.get("MXCACHE_MEM_HARD_LIMIT"));
        entry.setAttrValue("MEM_SOFT_LIMIT", false, (String) conf_params.get("MXCACHE_MEM_SOFT_LIMIT"));
        entry.setAttrValue("GC_TRESHOLD", false, (String) conf_params.get("MXCACHE_CALL_GC_CLEAN_TRESHOLD"));
        entry.setAttrValue("MEMBASED_INITIAL_SIZE", false, (String) conf_params.get("MXCACHE_MEM_INITIAL_CACHE_SIZE"));
        entry.setAttrValue("MEMBASED_CLEAN_PERCENT", false, (String) conf_params.get("MXCACHE_MEM_CLEAN_PERCENTAGE"));
      }
      else
      {
        entry.setAttrValue("CACHE_ENABLED", false, "FALSE");
      }
    }

    // Same gated LDAP counters as the text report; the two slash-joined values stay single
    // strings.
    if (mDoStatLDAPOpCnt)
    {
      entry.setAttrValue("LDAP_BIND", false, Engine.getBindCounter() + "");
      entry.setAttrValue("LDAP_SEARCH", false, Engine.getSearchCounter() + "");
      entry.setAttrValue("LDAP_ADD", false, Engine.getAddCounter() + "");
      entry.setAttrValue("LDAP_MODIFY", false, Engine.getModifyCounter() + "");
      entry.setAttrValue("LDAP_DELETE", false, Engine.getDeleteCounter() + "");
      entry.setAttrValue("LDAP_COMPARE", false, Engine.getCompareCounter() + "");
      entry.setAttrValue("REQUEST_ERRORS (timeout/others)", false, Globals.TimeOutErrorReqCount() + "/" + Globals.ErrorReqCount());
      entry.setAttrValue("VDS_ENGINES (free/busy)", false, EnginePool.getFreeEnginesCount() + "/" + EnginePool.getBusyEnginesCount());
    }

    // queue statistics

    if (mPrintQueueStatistics)
    {
      // The queue attributes carry the text labels without their padding.
      entry.setAttrValue("Processed requests", false, MVDPriorityQueue.getNumberOfRequests() + "");
      entry.setAttrValue("MaxNumberOfRequestsInQueue", false, MVDPriorityQueue.getMaxNumberOfElementsInQueue() + "");
      entry.setAttrValue("MaxNumberOfEngines", false, MVDEngineCounter.getMaxNumberOfEngines() + "");
      entry.setAttrValue("NumberOfDirectExecutions", false, MVDPriorityQueue.getNumberOfDirectExecutions() + "");
      entry.setAttrValue("NumberOfWaits_FullQueue", false, MVDPriorityQueue.getFullQueueWaits() + "");
      entry.setAttrValue("NumberOfWaits_ProcessingLimit", false, MVDPriorityQueue.getEngineWaits() + "");
      entry.setAttrValue("Rejections_FullQueue", false, MVDPriorityQueue.getWaitForQueueRejections() + "");
      entry.setAttrValue("Rejections_WaitForExecute", false, MVDPriorityQueue.getNumberOfRejectionsWaitForExecute() + "");
    }

    if(mDoCollect
    && mClassFilename != null)
    {
      try
      {
        Class c = (Class) Globals.GetExternalClass(mClassFilename);
        Object o = c.newInstance();
        MVDStatisticsInterface mvds = (MVDStatisticsInterface)o;
        mvds.collect();
      }
      catch (Exception e)
      {
        // Only Exception is caught here, so an Error such as NoClassDefFoundError goes to the
        // caller, unlike in the text builders.
        MVDLogger.Log("Unable to find external statisticsclass: " + mClassFilename, 7,e);
      }
    }

    // Export keys become attribute names as they are, and each value is cast to String, so exports
    // must hold String values.
    HashMap map = MVDGlobalStatistics.getExports();

    Iterator iter = map.keySet().iterator();
    while (iter.hasNext())
    {
      String key = (String) iter.next();
      String value = (String) map.get(key);

      entry.setAttrValue(key, false, value);
    }

    // The DN is fixed, so every call yields an entry with the same name.
    entry.setDn("o=mvdstat");

    MVDSearchResults res = new MVDSearchResults();
    res.add(entry);
    // Marked OK in every case; failures of the external class are only logged.
    res.setOK();

    return res;
  }

  public void setDoCollect(boolean boolval)
  {
    mDoCollect = boolval;
  }

  public void setPrintCacheStatistics(boolean printCacheStatistics)
  {
    mPrintCacheStatistics = printCacheStatistics;
  }

  public void setPrintQueueStatistics(boolean printQueueStatistics)
  {
    mPrintQueueStatistics = printQueueStatistics;
  }

  public boolean isEnabled()
  {
    return mEnabled;
  }

  public void setEnabled(boolean enabled)
  {
    mEnabled = enabled;
  }

  /**
   * When enabled, it runs the external doInit and then startStatisticsCollection, which starts no
   * second worker if one is running; doInit still runs on every such call. When disabled, it stops
   * the worker.
   */
  public void configReloadFinished()
  {
    if (mEnabled)
    {
      initialize();
      startStatisticsCollection();
    }
    else {
      stopStatisticsCollection();
    }
  }

  /**
   * creates a Properties object from the statistic data
   * 
   * @return Properties object with statistic data
   */
  public Properties createStatisticsAsProperties()
  {
    // Fills the same keys as fetchStatistics, without memory figures or DN counts, and never calls
    // the external class, so only values already in the exports appear.
    Properties props = new Properties();

    if (mPrintCacheStatistics && MVDCachePool.instance().getEnabled())
    {
      props.put("CACHE_HITS", MVDCacheUtil.getCacheHits() + "");
      props.put("CACHE_WRITES", MVDCacheUtil.getCacheWrites() + "");
      props.put("CACHE_READS", MVDCacheUtil.getCacheReadOperations() + "");
      props.put("CACHE_HITRATIO", (int) (((double) MVDCacheUtil.getCacheHits() / (double) MVDCacheUtil.getCacheReadOperations()) * 100) + "");
      props.put("CACHE_SIZE", MVDCacheUtil.getCacheSize() + "");
      props.put("CACHE_REJECTED", MVDCachePool.instance().getRejected() + "");
      props.put("CACHE_TOTALCLEANED", MVDCachePool.instance().getTotalCleaned() + "");
    }

    String tmpStr = (String) MVDGlobalStatistics.getVariable("PRINT_CACHE_CONFIG");
    boolean bPrintConfiguration = false;

    if (tmpStr != null)
      bPrintConfiguration = Boolean.valueOf(tmpStr).booleanValue();

    // Same PRINT_CACHE_CONFIG and mDoPrintCacheConfig test as the other builders.
    if (bPrintConfiguration || mDoPrintCacheConfig)
    {
      if (MVDCachePool.instance().getEnabled())
      {
        HashMap conf_params = MVDCachePool.instance().getConfigurationParameters();

        // Properties is a Hashtable, whose put throws NullPointerException for a null value, and
        // these configuration values are put without conversion.
        props.put("CACHE_MAX_SIZE", conf_params.get("cachesize"));
        props.put("CACHE_REMOVE_PROCENT", conf_params.get("cleantopercentage"));
        props.put("CACHE_CLEAN_INTERVAL", conf_params.get("cleaninterval"));
        props.put("CACHE_TTL", conf_params.get("TTL"));

        props.put("MEMBASED_ENABLED", ((String) conf_params.get("MXCACHE_DO_MEMORY_CACHING")));
        props.put("MEM_HARD_LIMIT", ((String) conf_params.get("MXCACHE_MEM_HARD_LIMIT")));
        props.put("MEM_SOFT_LIMIT", ((String) conf_params.get("MXCACHE_MEM_SOFT_LIMIT")));
        props.put("GC_TRESHOLD", ((String) conf_params.get("MXCACHE_CALL_GC_CLEAN_TRESHOLD")));
        props.put("MEMBASED_INITIAL_SIZE", ((String) conf_params.get("MXCACHE_MEM_INITIAL_CACHE_SIZE")));
        props.put("MEMBASED_CLEAN_PERCENT", ((String) conf_params.get("MXCACHE_MEM_CLEAN_PERCENTAGE")));
      }
      else
      {
        props.put("CACHE_ENABLED", "FALSE");
      }
    }

    // The counters are stored as strings through concatenation with "".
    if (mDoStatLDAPOpCnt)
    {
      props.put("LDAP_BIND", Engine.getBindCounter() + "");
      props.put("LDAP_SEARCH", Engine.getSearchCounter() + "");
      props.put("LDAP_ADD", Engine.getAddCounter() + "");
      props.put("LDAP_MODIFY", Engine.getModifyCounter() + "");
      props.put("LDAP_DELETE", Engine.getDeleteCounter() + "");
      props.put("LDAP_COMPARE", Engine.getCompareCounter() + "");
      props.put("REQUEST_ERRORS (timeout/others)", Globals.TimeOutErrorReqCount() + "/" + Globals.ErrorReqCount());
      props.put("VDS_ENGINES (free/busy)", EnginePool.getFreeEnginesCount() + "/" + EnginePool.getBusyEnginesCount());
    }

    // queue statistics
    if (mPrintQueueStatistics)
    {
      props.put("Processed requests", MVDPriorityQueue.getNumberOfRequests() + "");
      props.put("MaxNumberOfRequestsInQueue", MVDPriorityQueue.getMaxNumberOfElementsInQueue() + "");
      props.put("MaxNumberOfEngines", MVDEngineCounter.getMaxNumberOfEngines() + "");
      props.put("NumberOfDirectExecutions", MVDPriorityQueue.getNumberOfDirectExecutions() + "");
      props.put("NumberOfWaits_FullQueue", MVDPriorityQueue.getFullQueueWaits() + "");
      props.put("NumberOfWaits_ProcessingLimit", MVDPriorityQueue.getEngineWaits() + "");
      props.put("Rejections_FullQueue", MVDPriorityQueue.getWaitForQueueRejections() + "");
      props.put("Rejections_WaitForExecute", MVDPriorityQueue.getNumberOfRejectionsWaitForExecute() + "");
    }

    // Each export value is cast to String and stored under its own key.
    HashMap map = MVDGlobalStatistics.getExports();

    Iterator iter = map.keySet().iterator();
    while (iter.hasNext())
    {
      String key = (String) iter.next();
      String value = (String) map.get(key);

      props.put(key, value);
    }

    return props;
  }

  /**
   * Builds the snapshot that printStatistics uses: memory figures always, then the flag-gated
   * sections, the DN counts, and finally the exports, after the external class has run doInit and
   * collect. DN entries keep Integer values while the other entries are strings.
   */
  public MVDStatisticsInformation createStatisticsAsObject()
  {
    MVDStatisticsInformation props = new MVDStatisticsInformation();
    long freeI = Runtime.getRuntime().freeMemory()/1024;
    long totalI = Runtime.getRuntime().totalMemory()/1024;
    long maxI = Runtime.getRuntime().maxMemory()/1024;
    // Added on every call, unlike the text report, which shows memory only inside the cache
    // section.
    props.put("FREE MEMORY", freeI + "");
    props.put("TOTAL MEMORY", totalI +"");
    props.put("MAX MEMORY", maxI + "");

    if (mPrintCacheStatistics && MVDCachePool.instance().getEnabled())
    {
      props.put("CACHE_HITS", MVDCacheUtil.getCacheHits() + "");
      props.put("CACHE_WRITES", MVDCacheUtil.getCacheWrites() + "");
      props.put("CACHE_READS", MVDCacheUtil.getCacheReadOperations() + "");
      props.put("CACHE_HITRATIO", (int) (((double) MVDCacheUtil.getCacheHits() / (double) MVDCacheUtil.getCacheReadOperations()) * 100) + "");
      props.put("CACHE_SIZE", MVDCacheUtil.getCacheSize() + "");
      props.put("CACHE_REJECTED", MVDCachePool.instance().getRejected() + "");
      props.put("CACHE_TOTALCLEANED", MVDCachePool.instance().getTotalCleaned() + "");
    }

    String tmpStr = (String) MVDGlobalStatistics.getVariable("PRINT_CACHE_CONFIG");
    boolean bPrintConfiguration = false;

    if (tmpStr != null)
      bPrintConfiguration = Boolean.valueOf(tmpStr).booleanValue();

    if (bPrintConfiguration || mDoPrintCacheConfig)
    {
      if (MVDCachePool.instance().getEnabled())
      {
        HashMap conf_params = MVDCachePool.instance().getConfigurationParameters();

        props.put("CACHE_MAX_SIZE", conf_params.get("cachesize"));
        props.put("CACHE_REMOVE_PROCENT", conf_params.get("cleantopercentage"));
        props.put("CACHE_CLEAN_INTERVAL", conf_params.get("cleaninterval"));
        props.put("CACHE_TTL", conf_params.get("TTL"));

        props.put("MEMBASED_ENABLED", ((String) conf_params.get("MXCACHE_DO_MEMORY_CACHING")));
        props.put("MEM_HARD_LIMIT", ((String) conf_params.get("MXCACHE_MEM_HARD_LIMIT")));
        props.put("MEM_SOFT_LIMIT", ((String) conf_params.get("MXCACHE_MEM_SOFT_LIMIT")));
        props.put("GC_TRESHOLD", ((String) conf_params.get("MXCACHE_CALL_GC_CLEAN_TRESHOLD")));
        props.put("MEMBASED_INITIAL_SIZE", ((String) conf_params.get("MXCACHE_MEM_INITIAL_CACHE_SIZE")));
        props.put("MEMBASED_CLEAN_PERCENT", ((String) conf_params.get("MXCACHE_MEM_CLEAN_PERCENTAGE")));
      }
      else
      {
        props.put("CACHE_ENABLED", "FALSE");
      }
    }

    if (mDoStatLDAPOpCnt)
    {
      props.put("LDAP_BIND", Engine.getBindCounter() + "");
      props.put("LDAP_SEARCH", Engine.getSearchCounter() + "");
      props.put("LDAP_ADD", Engine.getAddCounter() + "");
      props.put("LDAP_MODIFY", Engine.getModifyCounter() + "");
      props.put("LDAP_DELETE", Engine.getDeleteCounter() + "");
      props.put("LDAP_COMPARE", Engine.getCompareCounter() + "");
      props.put("REQUEST_ERRORS (timeout/others)", Globals.TimeOutErrorReqCount() + "/" + Globals.ErrorReqCount());
      props.put("VDS_ENGINES (free/busy)", EnginePool.getFreeEnginesCount() + "/" + EnginePool.getBusyEnginesCount());
    }

    // queue statistics
    if (mPrintQueueStatistics)
    {
      props.put("Processed requests", MVDPriorityQueue.getNumberOfRequests() + "");
      props.put("MaxNumberOfRequestsInQueue", MVDPriorityQueue.getMaxNumberOfElementsInQueue() + "");
      props.put("MaxNumberOfEngines", MVDEngineCounter.getMaxNumberOfEngines() + "");
      props.put("NumberOfDirectExecutions", MVDPriorityQueue.getNumberOfDirectExecutions() + "");
      props.put("NumberOfWaits_FullQueue", MVDPriorityQueue.getFullQueueWaits() + "");
      props.put("NumberOfWaits_ProcessingLimit", MVDPriorityQueue.getEngineWaits() + "");
      props.put("Rejections_FullQueue", MVDPriorityQueue.getWaitForQueueRejections() + "");
      props.put("Rejections_WaitForExecute", MVDPriorityQueue.getNumberOfRejectionsWaitForExecute() + "");
    }

  	// DNs are used directly as keys, next to the fixed statistic names, and stored with their
  	// Integer counts.
  	Iterator iter = MVDGlobalStatistics.getDNs().keySet().iterator();
    while (iter.hasNext())
    {
      String element = (String) iter.next();
      Integer aVal = (Integer) MVDGlobalStatistics.getDNs().get(element);

      props.put(element, aVal);
    }

    // Runs before the exports are read, so exports reflect the state after collect returns.
    if(mDoCollect 
      && mClassFilename != null)
    {
      try
      {
        Class c = (Class) Globals.GetExternalClass(mClassFilename);
        Object o = c.newInstance();
        MVDStatisticsInterface mvds = (MVDStatisticsInterface)o;
        mvds.doInit();
        mvds.collect();
      }
      catch (IllegalAccessException e)
      {
        MVDLogger.Log("Unable to find external statisticsclass: " + mClassFilename, 7,e);
      }
      catch (InstantiationException e)
      {
        MVDLogger.Log("Unable to find external statisticsclass: " + mClassFilename, 7,e);
      }
      catch (NoClassDefFoundError e)
      {
        MVDLogger.Log("Unable to find external statisticsclass: " + mClassFilename, 7,e);
      }
      catch (Exception e)
      {
        MVDLogger.Log("Exception in external statisticsclass: " + mClassFilename+ lineSeparator + "Exception is: " + e.getMessage(), 7,e);
        System.err.println();
      }

    }

    // Each export value is cast to String before it is stored.
    HashMap map = MVDGlobalStatistics.getExports();

    Iterator exportIterator = map.keySet().iterator();
    while (exportIterator.hasNext())
    {
      String key = (String) exportIterator.next();
      String value = (String) map.get(key);

      props.put(key, value);
    }

    return props;
  }
  
  /**
   * Runs only the external class's doInit, and only when collection is on and a class name is set;
   * configReloadFinished calls it before starting the worker. Failures are logged, never thrown.
   */
  public void initialize() {
      if (mDoCollect
       && this.mClassFilename != null )
      {
       try
       {
         Class c = (Class)Globals.GetExternalClass(mClassFilename);
         Object o = c.newInstance();
         MVDStatisticsInterface mvds = (MVDStatisticsInterface)o;
         mvds.doInit();
       }
       catch (IllegalAccessException e)
       {
         MVDLogger.Log("Unable to find external statisticsclass: " + mClassFilename, 7,e);
       }
       catch (InstantiationException e)
       {
         MVDLogger.Log("Unable to find external statisticsclass: " + mClassFilename, 7,e);
       }
       catch (NoClassDefFoundError e)
       {
         MVDLogger.Log("Unable to find external statisticsclass: " + mClassFilename, 7,e);
       }
       catch (Exception e)
         {
   	      MVDLogger.Log("Exception in external statisticsclass: " + mClassFilename+ lineSeparator + "Exception is: " + e.getMessage(), 7,e);
          System.err.println();
         }

      }
  }
}
