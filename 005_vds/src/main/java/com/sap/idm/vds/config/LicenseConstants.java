/*
 * Holds the names and texts used in license checking: the license file name, product names matched
 * against a license, field names read from it, report fragments and error-message prefixes. Every
 * member is a public static String that is not final, so any code can reassign it.
 */
package com.sap.idm.vds.config;

/**
 Constants used for license checking
 
 */

public class LicenseConstants
{
    // name for the license file
	public static String licenseFileName = "LICENSE.XML";
	
	// string for matching if there is valid license...
	public static String VDS_LICENSE_STRING = "Virtual Directory Server"; 
    /**
     * One of the three product strings used to check that a license names a matching product.
     */
    public static String MVD_LICENSE_STRING = "MaXware Virtual Directory"; 
	public static String MFS_LICENSE_STRING = "Federation Server"; 
	
	// license info
	public static String STR_LICENSE_OK = "License is OK";
	public static String STR_INVALID_LICENSE = "Invalid license";
	
	/**
	 * Field names looked up in the license data.
	 */
	public static String LICENSE = "LICENSE";
	
	public static String PRODUCT = "PRODUCT";
	public static String LICENSED_TO = "LicensedTo";
	public static String UNKNOWN_USER = "UNKNOWN USER!!";
	public static String CUSTOMER_NAME = "CustomerName";
	public static String CUSTOMER_EMAIL = "CustomerEmail";
	public static String VALID_FROM = "ValidFrom";
	public static String VALID_TO = "ValidTo";
	public static String EXPIRES = "Expires";
	/**
	 * Values an expiry field can hold in place of a date.
	 */
	public static String FOREVER = "forever";
	public static String NEVER = "never";
	
	public static String HOST_NAME = "Hostname";
	public static String KEY = "Key";
	public static String MAX_DATASOURCES ="MaxDatasources";
	public static String STR_MAX_DATASOURCES ="Max number of datasources";
	public static String MAX_SESSIONS="MaxSessions";
	public static String STR_MAX_SESSIONS="Max number of simultaneous connections";


	public static String STR_LICENSED_TO = "Licensed to: ";
	/**
	 * The leading line break lets these fragments be appended after STR_LICENSED_TO to build a
	 * multi-line report.
	 */
	public static String STR_LIC_VALID_FROM = "\nLicense valid from: ";
	public static String STR_LIC_EXPIRES = "\nLicense expires: ";
	public static String STR_LIC_VALID_MACHINES = "\nLicense is valid on the machine(s): ";
	public static String STR_LIC_HAS_EXPIRED = "\nLicense has expired!";
	public static String STR_LIC_NOT_VALID_MACHINE = "\nLicense is not valid for this machine!";
	public static String STR_LIC_TAMPERED = "\nLicense file has been tampered with!";

	// error messages
	public static String ERR_PARSE_FAIL = "Could not parse license file: ";
	public static String ERR_EXCEPTION = "License manager got exception: ";
	/**
	 * Both date messages end with an opening quote, so the failing date text that follows appears
	 * quoted.
	 */
	public static String ERR_PARSE_DATE = "Failed parsing from date:'";
	public static String ERR_PARSE_EXP_DATE = "Failed parsing expiry date:'";


}
