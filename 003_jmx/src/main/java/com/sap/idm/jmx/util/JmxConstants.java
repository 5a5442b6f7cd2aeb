/*
 * Holds fixed codes and names shared by other classes: repository item types, parameter and column
 * names, crypt tags, task data types, a table name, permission names and workflow task types.
 * Nothing here changes at run time.
 */
package com.sap.idm.jmx.util;

/**
 * common constants definition to be used by classes.
 * 
 */
public class JmxConstants {

    /**
     * Repository item types.
     */
    public static final int ITEM_REPOSITORY = 0;
    /**
     * Item type codes run 0, 1, 2 from ITEM_REPOSITORY; each must stay distinct so an item type
     * can be told apart by value.
     */
    public static final int ITEM_ROLE = 1;
    public static final int ITEM_PRIVILEGE = 2;

    /**
     * Parameter names
     */
    public static final String VARNAME = "VARNAME"; //$NON-NLS-1$
    /**
     * Each parameter name's value is its own constant name spelled the same, in upper case.
     */
    public static final String VARTYPE = "VARTYPE"; //$NON-NLS-1$
    public static final String VARDESCRIPTION = "VARDESCRIPTION"; //$NON-NLS-1$
    public static final String VARVALUE = "VARVALUE"; //$NON-NLS-1$
    public static final String VARCATEGORY = "VARCATEGORY"; //$NON-NLS-1$
    public static final String REP_ID = "REP_ID"; //$NON-NLS-1$
    public static final String REP_NAME = "REP_NAME"; //$NON-NLS-1$
    public static final String REP_TYPE = "REP_TYPE"; //$NON-NLS-1$
    public static final String REP_DESCRIPTION = "REP_DESCRIPTION"; //$NON-NLS-1$

    /**
     * Crypt types.
     */
    public static final String CRYPT_DEFAULT = "{CRYPT}"; //$NON-NLS-1$
    /**
     * Crypt tags are each wrapped in braces, as in "{DES3}".
     */
    public static final String CRYPT_DES3 = "{DES3}"; //$NON-NLS-1$
    public static final String CRYPT_DES3CBC = "{DES3CBC}"; //$NON-NLS-1$

    /**
     * Task data type values.
     */
    public static final String TYPE_JDBC_URL = "1"; //$NON-NLS-1$
    /**
     * Task data type codes are strings, not ints, so compare them with equals; the numbers are not
     * contiguous (1, 2, 4, 5, 7, 9, 13).
     */
    public static final String TYPE_LDAP_URL = "2"; //$NON-NLS-1$
    public static final String TYPE_PASSWORD = "4"; //$NON-NLS-1$
    public static final String TYPE_TASK_REFERENCE = "5"; //$NON-NLS-1$
    public static final String TYPE_FILE_FOLDER = "7"; //$NON-NLS-1$
    public static final String TYPE_OLE_DB_CONNECT = "9"; //$NON-NLS-1$
    public static final String TYPE_JOB_REFERENCE = "13"; //$NON-NLS-1$

    /**
     * Fields
     */
    public static final String FIELD_REP_DESC = "rep_Description"; //$NON-NLS-1$
    /**
     * Field names keep their mixed case as written, "rep_Description" beside "rep_guid".
     */
    public static final String FIELD_REP_GUID = "rep_guid"; //$NON-NLS-1$

    /**
     * Tables
     */
    public static final String TABLE_REP_TYPE = "mc_repository_type"; //$NON-NLS-1$

    /**
     * Permissions
     */
    public static final String PERMISSION_CONFIG_R = "SYSTEM_PARAMS_R"; //$NON-NLS-1$
    public static final String PERMISSION_CONFIG_RW = "SYSTEM_PARAMS_RW"; //$NON-NLS-1$
    public static final String PERMISSION_TRACE = "TRACE_DATA"; //$NON-NLS-1$
    public static final String PERMISSION_THRESHOLD = "THRESHOLD_DATA"; //$NON-NLS-1$

    /*
     * workflow Task types
     */
    public static final int TASK_TYPE_ACTION = -10;
    /**
     * Workflow task types use negative codes from -10 to -1 and non-negative codes from 0; two
     * types sharing a value would be indistinguishable.
     */
    public static final int TASK_TYPE_ATTESTATION = -6;
    public static final int TASK_TYPE_APPROVAL = -5;
    public static final int TASK_TYPE_SWITCH = -4;
    public static final int TASK_TYPE_CONDITIONAL = -3;
    public static final int TASK_TYPE_UNORDERED = -2;
    public static final int TASK_TYPE_ORDERED = -1;
    public static final int TASK_TYPE_MODIFY_UI = 0;
    /**
     * SHOW_ASSIGNMENT_DETAILS is 2 but sits before CREATE_UI at 1, so declaration order is not
     * numeric order.
     */
    public static final int TASK_TYPE_SHOW_ASSIGNMENT_DETAILS = 2;
    public static final int TASK_TYPE_CREATE_UI = 1;
    public static final int TASK_TYPE_RESERVED_UI_TASK = 1001;
    public static final int TASK_TYPE_VIEW_ASSIGNMENT_REQUEST = 1002;
    public static final int TASK_TYPE_PASSWORD_RESET = 1003;
    /**
     * ASSIGNMENT_REQUEST is 1000, the lowest of the 1000 to 1003 group, though declared last.
     */
    public static final int TASK_TYPE_ASSIGNMENT_REQUEST = 1000;
}
