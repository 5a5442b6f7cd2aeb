/*
 * Holds only static fields: integer codes and string keys shared across the infrastructure layer,
 * with no methods. Most groups are runs of consecutive integers, such as presentation types,
 * status codes and reference types. A few are bit flags or values derived from other constants by
 * an offset. The same number recurs in unrelated groups; for example, 5 is both a presentation
 * type and a data type. A value therefore only has meaning together with the group it came from.
 */
package com.sap.idm.jmx.ic.entities;

/**
 * Collection of constants used by the infrastructure layer
 * 
 *
 */
public class Constants {

    /**
     * Boolean values.
     */
    /** false */    final public static int FALSE = 0;
    /** true */     final public static int TRUE  = 1;
    
    /* ----------------------------------------------------------------- *
     * Request Overview Severity                                         *
     * ----------------------------------------------------------------- */

    final public static int SEVERITY_ERROR = 2;
    /**
     * Severity grows with value: error 2, warning 1, info 0, and debug info at -1000, far below
     * the rest. So, for example, severity >= SEVERITY_WARNING holds for warnings and errors only.
     */
    final public static int SEVERITY_WARNING = 1;
    final public static int SEVERITY_INFO = 0;
    final public static int SEVERITY_DEBUGINFO = -1000;

    /**
     * Operations
     */
    public final static int ADD_OPERATION = 0;
    /**
     * Add, delete and modify are 0, 1 and 2. Deleting future values is 10, outside that run.
     */
    public final static int DELETE_OPERATION = 1;
    public final static int MODIFY_OPERATION = 2;
    public final static int DELETE_FUTURE_VALUES_OPERATION = 10;

    /**
     * Values for forced state transition
     */
    public static final int FORCE_ESCALATE = 0x6;
    /**
     * Written in hex, these are the plain integers 6 and 7.
     */
    public static final int FORCE_DECLINE = 0x7;



    /**
     * tab constants
     */
    public final static String TAB_OVERVIEW = "OVERVIEW";
    /**
     * Tab keys are compared as exact strings. The later ones use colon-separated MX_PRIV keys, so
     * a key must be copied exactly as declared.
     */
    public final static String TAB_SELF_SERVICE = "SELF_SERVICE";
    public final static String TAB_TODO = "TAB_TODO";
    public final static String TAB_MANAGE = "MANAGE";
    public final static String TAB_HISTORY = "HISTORY";
    public final static String TAB_REPORT = "REPORT";
    public final static String TAB_MONITORING = "MONITORING";
    public final static String TAB_TRANSPORT = "TRANSPORT";
    public final static String TAB_TRANSPORT_IMPORT = "TRANSPORT_IMPORT";
    public final static String TAB_TRANSPORT_EXPORT = "TRANSPORT_EXPORT";
    public final static String TAB_CONFIG_AUDIT = "CONFIG_AUDIT";
    public final static String TAB_SYSTEM_PARAMS = "SYSTEM_PARAMS";
    public final static String TAB_SYSTEM_PARAMS_R = "SYSTEM_PARAMS_R";
    public final static String TAB_SYSTEM_PARAMS_RW = "SYSTEM_PARAMS_RW";
    public final static String TAB_TRACE = "TRACE_DATA";
    public final static String TAB_THRESHOLD = "THRESHOLD_DATA";
    public final static String TAB_MESSAGETEMPLATES_R = "MX_PRIV:WD:MSGTEMPLATE:R";
    public final static String TAB_MESSAGETEMPLATES_RW = "MX_PRIV:WD:MSGTEMPLATE:RW";
    public final static String TAB_APPROVALS_MGMT_READONLY = "MX_PRIV:APPROVALS:READONLY";
    public final static String TAB_APPROVALS_MGMT_PROCESS = "MX_PRIV:APPROVALS:PROCESS";
    public final static String TAB_APPROVALS_MGMT_MODIFY = "MX_PRIV:APPROVALS:MODIFY";
    public final static String TAB_MANAGEDAPPROVALS_MGMT_READONLY = "MX_PRIV:MANAGED_APPROVALS:READONLY";
    public final static String TAB_MANAGEDAPPROVALS_MGMT_PROCESS = "MX_PRIV:MANAGED_APPROVALS:PROCESS";
    public final static String TAB_MANAGEDAPPROVALS_MGMT_MODIFY = "MX_PRIV:MANAGED_APPROVALS:MODIFY";
    public final static String TAB_APPROVALS_MGMT_HISTORY = "MX_PRIV:APPROVALHISTORY";
    public final static String TAB_MANAGEDAPPROVALS_MGMT_HISTORY = "MX_PRIV:MANAGED_APPHISTORY";
    public final static String TAB_ROLE_MGMT_VIEW = "MX_PRIV:ROLE_MANAGEMENT:VIEW";
    public final static String TAB_ROLE_MGMT_EDIT = "MX_PRIV:ROLE_MANAGEMENT:EDIT";
    

    /*
     * This cursor type can be used to handle cursor issues in Oracle jdbc driver
     */
    final public static int ORACLE_CURSOR_TYPE  = -10;
    
    /*
     * This cursor type can be used to handle cursor issues in DB2 jdbc driver
     */
    final public static int DB2_CURSOR_TYPE  = -100008;
    
    /**
     * MD5 obfuscated digest prefix. No clear text value can start with this prefix, because that would be swallowed as digest.
     */    
    final public static String MD5_PREFIX= "!<MD5=";
    
    /**
     * Adapter value an externe empty string won't be translated as NULL at the database and will be dectected as "empty"
     */
    final public static String EXT_EMPTY = "!!EMPTY!!";
    
    /**
     * Attribute reason levels: hidden, optional or mandatory.
     */
    final public static int REASON_HIDE = 0;
    /**
     * Reason levels rank by value: hide 0, optional 1, mandatory 2. Mandatory is declared before
     * optional but has the larger value.
     */
    final public static int REASON_MANDATORY = 2;
    final public static int REASON_OPTIONAL = 1;
    
    
    /**
     * Its value 5 equals PRESENTATION_BOOLEAN and DB_BOOLEAN, so data types must not be mixed with
     * presentation types.
     */
    final public static int DATATYPE_REFERENCE = 5;

    /**
     * Attribute presentation types
     * 
     */

    final public static int PRESENTATION_SINGLELINE = 1;
    /**
     * Presentation codes run from 1 to 23 without gaps; a new single code would take 24.
     */
    final public static int PRESENTATION_MULTILINE = 2;
    final public static int PRESENTATION_SINGLESELECT = 3;
    final public static int PRESENTATION_MULTISELECT = 4;
    final public static int PRESENTATION_BOOLEAN = 5;
    final public static int PRESENTATION_PICTURE = 6;
    final public static int PRESENTATION_CUSTOM = 7;
    final public static int PRESENTATION_REFERRAL = 8;
    final public static int PRESENTATION_FILE = 9; 
    final public static int PRESENTATION_LOOKUP = 10;
    final public static int PRESENTATION_INVISIBLE = 11;
    final public static int PRESENTATION_RADIO_BUTTON = 12;
    final public static int PRESENTATION_DATE = 13;
    final public static int PRESENTATION_DATETIME = 14;
    final public static int PRESENTATION_MAIL = 15;
    final public static int PRESENTATION_OBJECTVALUEHELP = 16;
    final public static int PRESENTATION_AUTOCONTEXTS=17;
    final public static int PRESENTATION_REPOSITORY=18;
    final public static int PRESENTATION_PROCESSOFFSET=19;
    final public static int PRESENTATION_CONTEXTTYPE=20;
    final public static int PRESENTATION_ENTRYVISIBILITY=21;
    final public static int PRESENTATION_TIMEOUT = 22;
    final public static int PRESENTATION_CONTEXT_REFERRAL = 23;

    /**
     * These bound two adjacent blocks, 1000 to 1099 and 1100 to 1199. The blocks do not overlap
     * each other or the single codes 1 to 23.
     */
    final public static int PRESENTATION_PROCESS_MIN = 1000;
    final public static int PRESENTATION_PROCESS_MAX = 1099;
    final public static int PRESENTATION_FORM_MIN = 1100;
    final public static int PRESENTATION_FORM_MAX = 1199;
    
    /**
     * -17, -18 and 10001 lie outside the 1 to 23 run and both blocks, so a range test on the
     * blocks never matches them.
     */
    final public static int PRESENTATION_LINK = -17;
    final public static int PRESENTATION_MULTI_REFFERAL = -18;
    final public static int PRESENTATION_TABLE = 10001;

    // attribute DB (AUDIT) presentation types
    // --------------------------------
    final public static int DB_SINGLELINE = 1;
    /**
     * DB codes repeat the presentation values 1 to 21 name for name; for example, DB_DATE and
     * PRESENTATION_DATE are both 13. Presentation codes 22 and 23 have no DB counterpart.
     */
    final public static int DB_MULTILINE = 2;
    final public static int DB_SINGLESELECT = 3;
    final public static int DB_MULTISELECT = 4;
    final public static int DB_BOOLEAN = 5;
    final public static int DB_PICTURE = 6;
    final public static int DB_CUSTOM = 7;
    final public static int DB_REFERRAL = 8;
    final public static int DB_FILE = 9; 
    final public static int DB_LOOKUP = 10; 
    final public static int DB_INVISIBLE = 11;    
    final public static int DB_RADIO_BUTTON = 12;
    final public static int DB_DATE = 13;
    final public static int DB_DATETIME = 14;
    final public static int DB_MAIL = 15;
    final public static int DB_OBJECTVALUEHELP = 16;
    final public static int DB_AUTOCONTEXTS=17;
    final public static int DB_REPOSITORY=18;
    final public static int DB_PROCESSOFFSET=19;
    final public static int DB_CONTEXTTYPE=20;
    final public static int DB_ENTRYVISIBILITY=21;
    
    // attribute particular IDs
    // --------------------------------
    final public static int AUDIT_ATTRID = -100;
    /**
     * These attribute IDs are all negative, from -100 down to -106, so they stay clear of any zero
     * or positive ID.
     */
    final public static int EXT_AUDIT_ATTRID = -101;
    final public static int HISTORICAL_VALUES_ATTRID = -102; 
    final public static int PENDING_VALUES_ATTRID = -103; 
    final public static int EXISTING_VALUES_ATTRID = -104; 
    final public static int ASSIGNMENT_HISTORY_VALUES_ATTRID = -105; 
    final public static int SELECTED_HISTORICAL_VALUES_ATTRID = -106;
    
    // SEARCH TYPES
    // ---------------------------------
    final public static int SEARCH_FREETEXT = 4;
    /**
     * Search types ranked 2 to 4 are basic, advanced and free text; 0 and 1 are not defined here.
     */
    final public static int SEARCH_ADVANCED = 3;
    final public static int SEARCH_BASIC = 2;

    // particular IDs
	// ----------------------------------
	final public static int RECOVER_PASSWORD_TASK_ID = -2; 
	/**
	 * -2 is also INTERNAL_STATUS_CODE_RETRY_ONLY and HIDDEN_GLOBAL_CONSTANT, and -1 is also
	 * INTERNAL_STATUS_CODE_NEW. Compare these only with values of the same kind.
	 */
	final public static int ANONYMOUS_USER = -1;
	
	/**
	 * These are SimpleDateFormat patterns where the quoted 'T' is a literal. The first pattern
	 * ends in three-digit milliseconds and the second stops at seconds. Neither has a zone offset,
	 * so the text carries no time zone.
	 */
	public static final String DATE_TIME_FORMAT_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static final String DATE_TIME_FORMAT_ISO_8601_SIMPLE = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DEFAULT_LANGUAGE = "en";
    
    public static final String PWDRESET_STEP_ID = "ID_STEP";
    public static final String PWDRESET_STEP_VERIFY = "VERIFY_STEP";
    public static final String PWDRESET_STEP_CONFIRM = "PWDRESET_STEP";
    
    /**
     * constant used for entForm values
     */
    public final static int IS_DEFAULT_VALUE = 100;
    
    /**
     * Each flag is a distinct power of two (1, 2, 4, 8, 16), so flags combine with OR. For
     * example, pending plus historical is 0x1 | 0x2 = 3, and (mask & SHOW_HISTORICAL_VALUES) != 0
     * tests a single flag.
     */
    public static int SHOW_PENDING_VALUES = 0x1;
    public static int SHOW_HISTORICAL_VALUES = 0x2;
    public static int SHOW_ALL_EXISTING_VALUES = 0x4;
    public static int SHOW_SELECTED_HISTORICAL_VALUES = 0x8;
    public static int SHOW_ASSIGNMENT_HISTORY_VALUES = 0x10;
    
	
    /* taskVersion */
    public final static int UITYPE_NOUI = 0;
    /**
     * UI types 0 to 4 form one run; the types from 1000 to 1003 form a second run after a gap.
     */
    public final static int UITYPE_NORMAL = 1;
    public final static int UITYPE_ASSIGNMENT_DETAILS = 2;
    public final static int UITYPE_DISPLAY = 3;
    public final static int UITYPE_SEARCH = 4;
    public final static int UITYPE_ADV_REQ_LINK = 1000;
    public final static int UITYPE_SIMPLE_REQ_LINK = 1001;
    public final static int UITYPE_VIEW_REQ = 1002;
    public final static int UITYPE_PWD_RESET = 1003;

    /**
     * Internal utillity status codes to indicate an object status that does not fit to the normal status data
     * These codes will consolidate various string-based values that should be used to indicate special status
     * values like RETRY ONLY. 
     */
    final public static int INTERNAL_STATUS_CODE_NOTSHOWLINK = -579; // no ui link should be generated
    /**
     * Special states are negative and regular outcomes run from 0 (OK) to 6. The two codes below
     * -500 sit far from the -3 to 6 run.
     */
    final public static int INTERNAL_STATUS_CODE_IGNORED = -578; // ignored transition
    final public static int INTERNAL_STATUS_CODE_RETRY_AND_EDIT = -3; // request failed and has retry action in UI
    final public static int INTERNAL_STATUS_CODE_RETRY_ONLY = -2; // request failed and has only retry action as only possibility
    final public static int INTERNAL_STATUS_CODE_NEW = -1;
    final public static int INTERNAL_STATUS_CODE_OK = 0;
    final public static int INTERNAL_STATUS_CODE_PARTIALLY_OK = 1;
    final public static int INTERNAL_STATUS_CODE_REJECTED = 2;
    final public static int INTERNAL_STATUS_CODE_FAILED = 3;
    final public static int INTERNAL_STATUS_CODE_PENDING = 4;
    final public static int INTERNAL_STATUS_CODE_NOT_ALLOWED = 5;
    final public static int INTERNAL_STATUS_CODE_UNKOWN = 6;
    
    /**
     * These share the values 0 and 1 with ADD_OPERATION and DELETE_OPERATION.
     */
    final public static int ATTRIBUTE_OPERATION_ADD = 0;
    final public static int ATTRIBUTE_OPERATION_DELETE = 1;
    
    //additional operations
    final public static int ATTRIBUTE_OPERATION_UNADD = ATTRIBUTE_OPERATION_ADD + 100;
    /**
     * Derived by an offset of 100: UNADD = 0 + 100 = 100 and UNDELETE = 1 + 100 = 101. Subtracting
     * 100 gives back the base operation.
     */
    final public static int ATTRIBUTE_OPERATION_UNDELETE = ATTRIBUTE_OPERATION_DELETE + 100;
    
    /**
     * Each string's value equals its constant's name.
     */
    public static final String MX_ENHANCED_APPROVAL_UI = "MX_ENHANCED_APPROVAL_UI";
    public static final String MAX_FAVORITE_COUNT = "MAX_FAVORITE_COUNT";
    
    /**
     * -1 marks not applicable, which sits apart from the real reference types.
     */
    final public static int REFERENCETYPE_NOT_APPLICABLE = -1;
    
    /**
     * Reference types run from 0 to 6 without gaps, with 0 meaning none.
     */
    final public static int REFERENCETYPE_NONE = 0;
    final public static int REFERENCETYPE_CHILD_HIERARCHY = 1;
    final public static int REFERENCETYPE_PARENT_HIERARCHY = 2;
    final public static int REFERENCETYPE_CHILD_ASSIGNMENT = 3;
    final public static int REFERENCETYPE_PARENT_ASSIGNMENT = 4;
    final public static int REFERENCETYPE_MEMBER = 5;
    final public static int REFERENCETYPE_SIMPLE = 6;

    /**
     * -2 recurs in other groups here, so compare it only with global-constant values.
     */
    public final static int HIDDEN_GLOBAL_CONSTANT = -2;
    
    /**
     * The string value is the constant's name without the _GLOBAL_CONSTANT suffix.
     */
    public final static String HIDE_ENHANCED_ASSIGNMENT_DETAILS_GLOBAL_CONSTANT = "HIDE_ENHANCED_ASSIGNMENT_DETAILS";

    /**
     * Database Type constants
     * These constants should be used to set the type of Database in use.
     */
    final public static int DATABASE_TYPE_MSSQL = 0;
    /**
     * Database types run 0 to 2. They are separate from the cursor type values -10 and -100008
     * declared above.
     */
    final public static int DATABASE_TYPE_ORACLE = 1;
    final public static int DATABASE_TYPE_DB2 = 2;

}
