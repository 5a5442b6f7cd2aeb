/*
 * Static console logger: a message is printed only if its level is at or above the global
 * threshold, which defaults to NORMAL and so drops DEBUG.
 */
package com.sap.idm.vds.ie.op.common;

public class MVDIELogger {
	public final static int LEVEL_NONE=3;
	public final static int LEVEL_ERROR=2;
	public final static int LEVEL_NORMAL=1;
	public final static int LEVEL_DEBUG=0;

	private static int mLevel=LEVEL_NORMAL; //DEFAULT LEVEL
	
	public static void setLevel(int level) {
		mLevel=level;
	}

	public static void Log(String message, int level) {
		if(level>=mLevel) {
			System.out.println(message);
		}
	}

}
