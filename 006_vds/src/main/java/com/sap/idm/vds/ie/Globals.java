package com.sap.idm.vds.ie;

/**
 * Global constants used throughout the whole import and export
 */
public class Globals
{

	/*** Database Definitions ***/
	/**
	 * The name of the configuration table in the database
	 */
	public static final String CONFIGURATION_TABLE ="mx_configurations";
	
	/**
	 * The name of the configuration history table in the database
	 */
	public static final String CONFIGURATION_HISTORY_TABLE ="mx_configuration_history";
	
	/**
	 * The table of the database where the users are stored
	 */
	public static final String 		  DB_USERS_TABLE = "mx_users";
	
	/**
	 * Prefix prepended in the password in case of base64 encoding
	 */
	public static final String BASE64_PREFIX = "{BASE64}";
	
	/*
	 * dn utility constants
	 */
	public static final int DEFAULT_OID=0;
	public static final char[][] SPECIAL_CHARACTERS = {{':','\\'},{'\'','\''}};
	
	/*
	 * Results of comparing configurations
	 */
	public static final String EXIST_IN_SOURCE   = "-1" ;
	/**
	 * These are strings, so compare them with equals, not as numbers. A configuration found only
	 * in the source is "-1", only in the target "1", and in both "0".
	 */
	public static final String EXIST_IN_TARGET   = "1";
	public static final String EXIST_BOTH_PLACES = "0";


	/**
	 * Name of the system property telling whether the verifier changed the DOM
	 */
	public static final String DOM_HAS_CHANGED = "DOM_HAS_CHANGED";

}
