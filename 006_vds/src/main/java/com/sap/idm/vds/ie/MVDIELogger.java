package com.sap.idm.vds.ie;

/**
 * The logger for the MVD import and export operations
 */
public class MVDIELogger
{
	/**
	 * "No" log level : no messages will be logged
	 */
	public static final int LEVEL_NONE   = 3;
	/**
	 * Error level : Only error messages will be logged
	 */
	public static final int LEVEL_ERROR  = 2;
	/**
	 * Normal level : short description logged
	 */
	public static final int LEVEL_NORMAL = 1;
	/**
	 * Debug level : all messages will be logged
	 */
	public static final int LEVEL_DEBUG  = 0;
	/**The logger level*/
	private static int mLevel=LEVEL_NORMAL;

	/**
	 * Set the logging level
	 * @param aLevel the logging level
	 */
	public static void setLevel(int aLevel)
	{
		// Static and process-wide. VerifyMVDConf.execute(Document, boolean) overwrites it on every
		// call.
		mLevel = aLevel;
	}

	/**
	 * Log the message if its level is at least the current logging level
	 * @param aMessage the message to be logged
	 * @param aErrorLevel the message level
	 */
	public static void Log(String aMessage, int aErrorLevel)
	{
		// Lower numbers are more verbose. With mLevel at NORMAL (1), ERROR (2) and NORMAL messages
		// print and DEBUG (0) is dropped. NONE (3) drops every message logged below 3.
		if(aErrorLevel >=  mLevel)
			System.out.println(aMessage);
	}
}
