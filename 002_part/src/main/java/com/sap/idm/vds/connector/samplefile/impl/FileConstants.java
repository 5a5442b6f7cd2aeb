/*
 * Each code is an index into both LDAP_CODES and MESSAGES. The two arrays must keep exactly one
 * slot per constant from 0 to 11, in the same order, or a code maps to the wrong LDAP result or
 * text.
 */
package com.sap.idm.vds.connector.samplefile.impl;

/**
 * Result codes of the sample file connector operations. The operations
 * return an index into LDAP_CODES and MESSAGES; 0 is success.
 */
public class FileConstants {

    public static final int SUCCESS = 0;
    public static final int NO_SUCH_OBJECT = 1;
    public static final int ALREADY_EXISTS = 2;
    public static final int NO_PARENT = 3;
    public static final int NOT_A_DIRECTORY = 4;
    public static final int NOT_A_FILE = 5;
    public static final int NOT_EMPTY = 6;
    public static final int IO_ERROR = 7;
    public static final int UNSUPPORTED_SCOPE = 8;
    public static final int UNSUPPORTED_MODIFICATION = 9;
    public static final int INVALID_FILTER = 10;
    public static final int UNAVAILABLE = 11;

    /**
     * Several codes share one LDAP result. NO_SUCH_OBJECT (1), NO_PARENT (3), NOT_A_DIRECTORY (4)
     * and NOT_A_FILE (5) all give 32, and both unsupported codes, 8 and 9, give 53.
     */
    public static final int[] LDAP_CODES = {
        0,  // success
        32, // noSuchObject
        68, // entryAlreadyExists
        32, // noSuchObject
        32, // noSuchObject
        32, // noSuchObject
        66, // notAllowedOnNonLeaf
        80, // other
        53, // unwillingToPerform
        53, // unwillingToPerform
        87, // filterError
        52  // unavailable
    };

    /**
     * For example IO_ERROR, 7, reads "Input/output error in the file system" here and gives 80 in
     * LDAP_CODES.
     */
    public static final String[] MESSAGES = {
        "Success",
        "The file or directory does not exist",
        "The file or directory already exists",
        "The parent directory does not exist",
        "The path is a file, not a directory",
        "The path is a directory, not a file",
        "The directory is not empty",
        "Input/output error in the file system",
        "Only base, one-level and subtree searches are supported",
        "Only the content of a file can be added or replaced",
        "Invalid filter",
        "The root folder of the data source is not available"
    };
}
