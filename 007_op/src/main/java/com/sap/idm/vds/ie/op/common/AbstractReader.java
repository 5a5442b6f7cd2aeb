/*
 * Base for command-line readers that load settings, optionally compile the scripts embedded in a
 * configuration document, and write that document out again. Subclasses supply property handling,
 * checks, usage text, loading and execution. loadPropertyFile merges property files with
 * first-wins and copies a JDKHOME value into a static field that CompileUtil reads. setOperType
 * then decides whether Read compiles the Scripts records through Method before the document is
 * written to mXmlConfigFileName. The JDK home must be set before CompileUtil is first touched,
 * because its static initializer reads it only once.
 */
package com.sap.idm.vds.ie.op.common;

import com.sap.idm.vds.ie.op.common.util.CompileUtil;
import com.sap.idm.vds.ie.util.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Document;

public abstract class AbstractReader {
	/**
	 * Operation codes; GET_CONFIG is the default and makes Read write the document without
	 * compiling.
	 */
	protected static int GET_CONFIG = 1;
	protected static int COMPILE_CONFIG = 2;
	protected static int START_CONFIG = 3;

	protected static String OPER_GET_CONFIG = "GET";
	protected static String OPER_COMPILE_CONFIG = "COMPILE";
	protected static String OPER_START_CONFIG = "START";

	protected static String JDKHOME = "JDKHOME";

	/**
	 * Static, so CompileUtil can read it through getJdkHome without a reader instance; it is
	 * shared by every reader, and the last value set wins.
	 */
	private static String mJdkHome = null;
	private Properties mProperties = null;
	private int mOperType = GET_CONFIG;
	protected String mPropertyFile = null;

	protected String mXmlConfigFileName = null;

	protected void setJdkHome(String s) {
		mJdkHome = s;
	}
  
	/**
	 * Prefers a JDKHOME value from a property file and falls back to the JDK_HOME system property,
	 * so the result may be null.
	 */
	public static String getJdkHome() {
		if (mJdkHome != null)
			return mJdkHome;
		String systemJDKHOME = System.getProperty("JDK_HOME");
		return systemJDKHOME;
	}

	/**
	 * The comparison ignores case. Any string other than GET or COMPILE, misspellings included,
	 * selects START. A null argument throws NullPointerException.
	 */
	protected void setOperType(String s) {
		if (s.toUpperCase().equals(OPER_GET_CONFIG))
			mOperType = GET_CONFIG;
		else if (s.toUpperCase().equals(OPER_COMPILE_CONFIG))
			mOperType = COMPILE_CONFIG;
		else
			mOperType = START_CONFIG;
	}

	public String getXmlConfigFileName() {
		return mXmlConfigFileName;
	}

	/**
	 * A key already present is kept, so for each key the first file loaded wins. For example,
	 * loading a file with JDKHOME=/x and then one with JDKHOME=/y leaves /x. A missing file raises
	 * IOException before anything is merged.
	 */
	public void loadPropertyFile(String aPropFileName) throws IOException {
		File propFile = new File(aPropFileName);

		if (!propFile.exists())
			throw new IOException("Cannot find the properties file: " + aPropFileName);

		if (mProperties == null)
			mProperties = new Properties();

		Properties temp = new Properties();
		temp.load(new FileInputStream(propFile));
		Iterator i = temp.keySet().iterator();
		while (i.hasNext()) {
			String key = i.next().toString();
			String value = temp.getProperty(key);
			Object v = mProperties.get(key);
			if (v == null) {
				// The JDKHOME key matches in any case. An empty value is still stored in the
				// properties but does not replace the JDK home.
				if (key.equalsIgnoreCase(AbstractReader.JDKHOME)) {
					if (value != null && value.length() != 0) {
						setJdkHome(value);
					}
				}
				mProperties.put(key, value);
			}
		}

		// Runs after every load and receives the cumulative property set, not only the keys from
		// this file.
		fetchSpecificProperties(mProperties);
	}

	public abstract void fetchSpecificProperties(Properties aProperties);

	// Checks all compulsory parameters
	protected void sanityCheck() {
		// A missing output file name is only logged, so the subclass check still runs afterwards.
		String field = "OUTPUTCONFIG";
		String tmpStr = mXmlConfigFileName;
		if (tmpStr == null || tmpStr.length() == 0)
			MVDIELogger.Log("Missing field:" + field, MVDIELogger.LEVEL_ERROR);
		sanitySpecificCheck();
	}

	public abstract void sanitySpecificCheck();

	public abstract void usage();

	protected final void printVersion(boolean aLongVersion) {
		String sMajorVersion = "1";
		String sMinorVersion = "0";
		String sBuildInfo = "0";

		// The reported build date and time are the moment of the call, not of any build.
		Date myDate = new Date();
		String BUILDDATE = DateFormat.getDateInstance(DateFormat.SHORT).format(
				myDate);
		String BUILDTIME = DateFormat.getTimeInstance().format(myDate);
		String COPYRIGHT = "Acme Software 2004";

		String result = " Version: " + sMajorVersion + "." + sMinorVersion
				+ "." + sBuildInfo + "  Built: " + BUILDDATE + " " + BUILDTIME
				+ " Copyright: " + COPYRIGHT;
		MVDIELogger.Log(result, MVDIELogger.LEVEL_NORMAL);
	}

	public abstract void load(boolean aLongVersion) throws Exception;

	public abstract void execute(String[] args, boolean aLongversion)
			throws Exception;

	// Reads the methods, compiles them if required and writes the configuration
	protected void Read(Config config) {
		Document doc = config.getDoc();
		try {
			// Compile methods in the vds and mvd configurations if the
			// operation is compile or start
			if ((mOperType == COMPILE_CONFIG) || (mOperType == START_CONFIG)) {
				// Resets the static record list from this document's Scripts element before
				// compiling.
				Method.init(doc);
				// This is the first use of CompileUtil here, which runs its static initializer;
				// the JDK home must already be set by then for javac to be chosen.
				if (CompileUtil.isCompileEnabled()) {
					Method.compileMethods(this);
				} else {
					MVDIELogger
							.Log(
									"Either JDK_HOME must be defined or proper tools.jar must be in classpath",
									MVDIELogger.LEVEL_ERROR);
				}
			}//compile property end
			// Writes the document for every operation, including GET. Any exception from compiling
			// or writing is logged and not rethrown.
			XMLUtil.WriteXMLtoFile(doc, mXmlConfigFileName);
		} catch (Exception e) {
			MVDIELogger.Log("Processing MVD configuration failed : " + e,
					MVDIELogger.LEVEL_ERROR);
		}
	}

}
