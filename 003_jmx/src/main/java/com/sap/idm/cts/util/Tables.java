package com.sap.idm.cts.util;

/**
 * Names of the Identity Center tables and columns the configuration transport
 * reads and writes. The column names are also the property names of the
 * transport entities and the element names of the exported configuration.
 */
public class Tables {

    public static final String TABLE_GLOBALS = "mc_global_variables";
    public static final String TABLE_REPOSITORY = "mc_repository";
    public static final String TABLE_REPOSITORY_VARS = "mc_repository_vars";
    public static final String TABLE_REPOSITORY_TYPE = "mc_repository_type";
    public static final String TABLE_TASKS = "mxp_tasks";

    /** Columns of mc_global_variables and mc_repository_vars */
    public static final String VARNAME = "VARNAME";
    public static final String VARVALUE = "VARVALUE";
    public static final String VARTYPE = "VARTYPE";
    public static final String VARCATEGORY = "VARCATEGORY";
    public static final String VARDESCRIPTION = "VARDESCRIPTION";
    /** Column of mc_repository_vars: the rep_id of the repository */
    public static final String REPOSITORY = "REPOSITORY";

    /** Properties of a repository; REP_TYPE is the GUID of the repository type */
    public static final String REP_ID = "REP_ID";
    public static final String REP_NAME = "REP_NAME";
    public static final String REP_TYPE = "REP_TYPE";
    public static final String REP_DESCRIPTION = "REP_DESCRIPTION";

    /** The properties of a variable that are transported, in their order */
    public static final String[] VAR_PROPS = {VARNAME, VARVALUE, VARTYPE, VARCATEGORY, VARDESCRIPTION};

    /** The properties of a repository that are transported, in their order */
    public static final String[] REP_PROPS = {REP_NAME, REP_TYPE, REP_DESCRIPTION};

    /** Columns of mc_repository_type */
    public static final String COL_REPTYPE_ID = "rep_id";
    public static final String COL_REPTYPE_GUID = "rep_guid";

    /** Columns of mxp_tasks */
    public static final String COL_TASKID = "taskid";
    public static final String COL_TASKGUID = "taskguid";
}
