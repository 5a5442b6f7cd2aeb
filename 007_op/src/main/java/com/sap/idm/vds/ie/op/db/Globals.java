package com.sap.idm.vds.ie.op.db;

/**
 * Manage global data and other static values.
 */
public class Globals {
	/** SQL tables **/
	
	// vds configuration table
	public static final String	CONFIGURATION_TABLE            = "mx_configurations";
	
	// vds configuration history table
	public static final String	CONFIGURATION_HISTORY_TABLE    = "mx_configuration_history";
	
	// table where all DB user reside
	public static final String	DB_USERS_TABLE                 = "mx_users";
	
	// default OID
	public static final int      DEFAULT_OID                    = 0;
	public static final String BASE64_PREFIX = "{BASE64}";

	/** SQL special chars ( : \ , ' ') **/	
	public static final char[][] SPECIAL_CHARACTERS = {{':', '\\'}, {'\'', '\''}};

	/** Misc Variables */
	public static final String  EXIST_IN_SOURCE = "-1";
	/**
	 * Existence markers follow the sign of the side: "-1" means source only, "1" target only, and
	 * "0" both. They are strings, so compare them as text with equals.
	 */
	public static final String  EXIST_IN_TARGET = "1";
	public static final String  EXIST_BOTH_PLACES = "0";

    // Key marking that the DOM has been changed
    public static final String DOM_HAS_CHANGED = "DOM_HAS_CHANGED";

}
