-- Stand-in for the SAP Identity Center database (not to be had): the tables and views of the
-- entries, entry types, attributes, identity store and search, in their plainest form, with the
-- columns the IdM JMX service reads. Also the tables other areas share (global constants,
-- repositories, tasks); later parts extend them with ALTER TABLE ... ADD COLUMN IF NOT EXISTS.
--
-- Storage: an entry is a row of mxi_entry; all its plain attribute values, MSKEYVALUE, DISPLAYNAME
-- and MX_ENTRYTYPE included, are rows of mxi_values; all its reference values (data type 5) are
-- links (mxi_link) from the entry (mcThisMskey) to the referenced entry (mcOtherMskey).
-- Link states: 0 active, 1 requested (not yet active), 2 removed. Link type 2: assignment.
-- An entry is inactive (mcEntryState 1) while it has a value of MX_INACTIVE.

-- Identity store ------------------------------------------------------------------------------

CREATE TABLE mxi_idstores (
    is_id INT NOT NULL PRIMARY KEY,
    idstorename VARCHAR(255),
    resultsize INT DEFAULT 100,
    workflowrepository INT,
    enablepwdprovisioning INT DEFAULT 0,
    PwdUseDictionary INT DEFAULT 0,
    ChkPwdHistory INT DEFAULT 0,
    wfWelcomeFieldHeader VARCHAR(4000),
    wFwelcomeFieldFooter VARCHAR(4000),
    ldapattribute INT,
    assignmentstatusviewtask INT DEFAULT 0,
    assignmentstatusexectask INT DEFAULT 0
);

CREATE TABLE mxi_idsparameters (
    mcidsid INT NOT NULL,
    mckey VARCHAR(255) NOT NULL,
    mcvalue VARCHAR(4000),
    PRIMARY KEY (mcidsid, mckey)
);

CREATE TABLE mxi_pwddictionary (
    is_id INT NOT NULL,
    pwdreserved VARCHAR(255) NOT NULL
);

-- Attributes: datatypeid 5 is a reference to an entry of type ReferenceObjectClass;
-- presentationtypeid as in com.sap.idm.jmx.ic.entities.Constants (PRESENTATION_*)
CREATE TABLE mxi_attributes (
    Attr_ID INT NOT NULL PRIMARY KEY,
    IS_ID INT NOT NULL,
    AttrName VARCHAR(255) NOT NULL,
    display_name VARCHAR(255),
    ToolTip VARCHAR(1024),
    datatypeid INT DEFAULT 1,
    presentationtypeid INT DEFAULT 1,
    MultiValue INT DEFAULT 0,
    Min_len INT DEFAULT 0,
    Max_len INT DEFAULT 0,
    Access_code INT DEFAULT 0,
    required_attr INT DEFAULT 0,
    encrypted_attr INT DEFAULT 0,
    MixedChar INT DEFAULT 0,
    CharNumb INT DEFAULT 0,
    ConfInput INT DEFAULT 0,
    HiddenInput INT DEFAULT 0,
    UniqueValue INT DEFAULT 0,
    ExternalIndication INT DEFAULT 0,
    ExternalRepository INT DEFAULT 0,
    ExternalReference VARCHAR(2000),
    SQLValues VARCHAR(4000),
    ReferenceObjectClass INT DEFAULT 0,
    atNumRows INT DEFAULT 0,
    SqlAccessTask INT DEFAULT 0,
    atMaxNumToShow INT DEFAULT 0,
    atDefaultShow INT DEFAULT 0,
    SqlValuesTable VARCHAR(255),
    SqlValuesId VARCHAR(255),
    SqlValuesUseLanguage INT DEFAULT 0,
    owner_id INT DEFAULT 0,
    regexvalidate VARCHAR(1024),
    multivaluesearch INT DEFAULT 0,
    serverfunction VARCHAR(255),
    atDirectOnly INT DEFAULT 0,
    atShowFuture INT DEFAULT 0,
    atStatusFilter INT DEFAULT 0,
    atFilterReadOnly INT DEFAULT 0,
    atDefaultFilter VARCHAR(1024),
    atShowAdvancedSearch INT DEFAULT 0,
    atEntryTypeSelect INT DEFAULT 0
);

-- Allowed values of an attribute: taskid 0 for all tasks, otherwise for that task only
CREATE TABLE mxi_valuechoice (
    Attr_ID INT NOT NULL,
    taskid INT DEFAULT 0 NOT NULL,
    attr_value VARCHAR(1024) NOT NULL
);

-- Entry types
CREATE TABLE mxi_objectclasses (
    ocid INT NOT NULL PRIMARY KEY,
    ocisid INT NOT NULL,
    ocname VARCHAR(255) NOT NULL,
    ocdisplayname VARCHAR(255),
    ociddisplayname INT DEFAULT 0,
    ocacuserattr INT DEFAULT 0,
    ocacsearchattr INT DEFAULT 0,
    ocACDisplayTask INT DEFAULT 0,
    ocIdentity INT DEFAULT 0,
    occontext INT DEFAULT 0,
    ocsearchable INT DEFAULT 1,
    ocdisplaytask INT DEFAULT 0,
    ocadvsearchtask INT DEFAULT 0
);

-- Attributes of an entry type; ocDisplayAttribute 1: shown in lists and details
CREATE TABLE mxi_objectclassattributes (
    ocobjectclass INT NOT NULL,
    Attr_ID INT NOT NULL,
    ocOrder INT DEFAULT 0,
    ocDisplayAttribute INT DEFAULT 0,
    ocValidity INT DEFAULT 0,
    ocReason INT DEFAULT 0,
    ocContext INT DEFAULT 0,
    ocStatus INT DEFAULT 0,
    ocDiagram INT DEFAULT 0,
    PRIMARY KEY (ocobjectclass, Attr_ID)
);

-- Entries and values --------------------------------------------------------------------------

-- mcACEntry: who sees the entry: 0 everybody, 1 its members and owners, 2 its owners;
-- mcIdentityCategory: 1 internal, 2 external identity, 0 none
CREATE TABLE mxi_entry (
    mcMSKEY INT IDENTITY PRIMARY KEY,
    mcIdStore INT NOT NULL,
    mcACEntry INT DEFAULT 0,
    mcIdentityCategory INT DEFAULT 0,
    mcCreated TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- SearchValue is the upper-case value searches compare with; aLong the full text of a value
-- stored as "!<MD5=...>"; ValOwner the repository that wrote the value
CREATE TABLE mxi_values (
    ValueId INT IDENTITY PRIMARY KEY,
    MSKEY INT NOT NULL,
    IS_ID INT NOT NULL,
    Attr_ID INT NOT NULL,
    aValue VARCHAR(4000),
    SearchValue VARCHAR(4000) GENERATED ALWAYS AS (UPPER(aValue)),
    aLong CLOB,
    ValOwner INT DEFAULT 0,
    ContextMskey INT,
    ChangedBy VARCHAR(255),
    ModifyTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
CREATE INDEX ix_mxi_values_mskey ON mxi_values (MSKEY, Attr_ID);
CREATE INDEX ix_mxi_values_search ON mxi_values (Attr_ID, SearchValue);

-- References; for an assignment (mcLinkType 2) the exec state is 0 not processed, 1 ok,
-- 2 rejected, 3 partially ok, 4 failed, 512 and up pending; mcExecStateHierarchy is the state
-- of the assignment with everything it inherits
CREATE TABLE mxi_link (
    mcUniqueId INT IDENTITY PRIMARY KEY,
    mcThisMskey INT NOT NULL,
    mcOtherMskey INT NOT NULL,
    mcAttrId INT NOT NULL,
    mcLinkType INT DEFAULT 2,
    mcLinkState INT DEFAULT 0,
    mcExecState INT DEFAULT 1,
    mcExecStateHierarchy INT DEFAULT 1,
    mcAssignedDirect INT DEFAULT 1,
    mcAssignedDynamicGroup INT DEFAULT 0,
    mcAssignedInheritCount INT DEFAULT 0,
    mcAssignedMasterPrivilege INT DEFAULT 0,
    mcOrphan INT DEFAULT 0,
    mcValidFrom TIMESTAMP,
    mcValidTo TIMESTAMP,
    mcDirValidFrom TIMESTAMP,
    mcDirValidTo TIMESTAMP,
    mcReason VARCHAR(1024),
    mcModifyReason VARCHAR(1024),
    mcModifyNewValidFrom TIMESTAMP,
    mcModifyNewValidTo TIMESTAMP,
    mcContextMskey INT,
    mcAssigner INT,
    mcAuditId INT,
    mcAddedTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    mcModifyTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
CREATE INDEX ix_mxi_link_this ON mxi_link (mcThisMskey, mcAttrId);
CREATE INDEX ix_mxi_link_other ON mxi_link (mcOtherMskey, mcAttrId);

-- An inherited link (mcThisLinkId) and the direct assignment it comes from (mcRootLinkId)
CREATE TABLE mxi_root_reference (
    mcThisLinkId INT NOT NULL,
    mcRootLinkId INT NOT NULL,
    PRIMARY KEY (mcThisLinkId, mcRootLinkId)
);

-- Audit of the links; mcOperation as AuditOperation_<n> in the message bundle
-- (0 requested, 1 added, 2 approved, 3 declined, 4 removed, 5 modified, ...)
CREATE TABLE mxi_link_audit (
    mcAuditRowId INT IDENTITY PRIMARY KEY,
    mcLinkId INT NOT NULL,
    mcAuditID INT,
    mcDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    mcOperation INT NOT NULL,
    mcResponsible INT,
    mcReason VARCHAR(1024),
    mcMSKEYUser INT,
    mcMSKEYAssignment INT,
    mcMSKEYContext INT,
    mcMSKEYDelegatedFrom INT,
    mcMSKEYDelegatedTo INT,
    mcValidFrom TIMESTAMP,
    mcValidTo TIMESTAMP,
    mcNewValidFrom TIMESTAMP,
    mcNewValidTo TIMESTAMP,
    mcAdditionalInfo VARCHAR(4000)
);

-- Additional information on an audit or an assignment
CREATE TABLE mxp_audit_extra (
    ae_UniqueID INT IDENTITY PRIMARY KEY,
    ae_AuditID INT,
    ae_MSKEY INT,
    ae_OtherMSKEY INT,
    ae_AddedDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    ae_Title VARCHAR(255),
    ae_ShortText VARCHAR(1024),
    ae_AddInfo VARCHAR(4000)
);

-- Translations of the language keys ("#KEY") of an identity store
CREATE TABLE mc_language_translations (
    langidstore INT NOT NULL,
    langcode VARCHAR(16) NOT NULL,
    langkey VARCHAR(255) NOT NULL,
    langvalue VARCHAR(4000),
    PRIMARY KEY (langidstore, langcode, langkey)
);

-- Versions of the Identity Center (IC_VERSION, major.minor.sp.build) and of its procedures
-- (PROCEDURE_VERSION)
CREATE TABLE mc_version_info (
    versionname VARCHAR(64) NOT NULL PRIMARY KEY,
    versionvalue VARCHAR(64) NOT NULL
);

-- Shared by several areas ---------------------------------------------------------------------

CREATE TABLE mc_global_variables (
    VARNAME VARCHAR(255) NOT NULL PRIMARY KEY,
    VARVALUE VARCHAR(4000),
    VARTYPE INT,
    VARCATEGORY INT,
    VARDESCRIPTION VARCHAR(1024)
);

CREATE TABLE mc_repository_type (
    rep_id INT NOT NULL PRIMARY KEY,
    rep_name VARCHAR(255),
    rep_description VARCHAR(512),
    rep_guid VARCHAR(64),
    mcPackageID INT,
    mcQualifiedName VARCHAR(512)
);

CREATE TABLE mc_repository (
    rep_id INT IDENTITY PRIMARY KEY,
    rep_name VARCHAR(255) NOT NULL,
    rep_description VARCHAR(512),
    rep_type INT,
    rep_disabled INT DEFAULT 0,
    mcRepositoryTypeQN VARCHAR(512)
);

CREATE TABLE mc_repository_vars (
    REPOSITORY INT NOT NULL,
    VARNAME VARCHAR(255) NOT NULL,
    VARVALUE VARCHAR(4000),
    VARTYPE INT,
    VARCATEGORY INT,
    VARDESCRIPTION VARCHAR(1024),
    PRIMARY KEY (REPOSITORY, VARNAME)
);

-- Tasks: Task_Flags 1 creates an entry of type ObjectClass; TaskType 1 is a process that can be
-- started from the UI; UITaskType 0 is not shown in the UI
CREATE TABLE mxp_tasks (
    TaskID INT NOT NULL PRIMARY KEY,
    TaskGuid VARCHAR(64),
    TaskName VARCHAR(255),
    DisplayName VARCHAR(255),
    IDStore INT,
    TaskGroup INT DEFAULT 0,
    TaskType INT DEFAULT 0,
    ActionType INT DEFAULT 0,
    ProcessType INT DEFAULT 0,
    UITaskType INT DEFAULT 0,
    Task_Flags INT DEFAULT 0,
    ObjectClass INT DEFAULT 0,
    Enabled INT DEFAULT 1,
    Private INT DEFAULT 0,
    IncludeDisabledEntries INT DEFAULT 0,
    ReportTask INT DEFAULT 0,
    UseContextVars INT DEFAULT 0,
    OnSubmit VARCHAR(512),
    OnFlags INT DEFAULT 0,
    wfHeader VARCHAR(4000),
    wfTrailer VARCHAR(4000),
    wfDisplayOrder INT DEFAULT 0,
    wfSaveCaption VARCHAR(255),
    wfCancelCaption VARCHAR(255),
    wfConfirmMessage VARCHAR(1024),
    wfHelpURL VARCHAR(1024),
    wfDeclineCaption VARCHAR(255),
    wfNoDenyButton INT DEFAULT 0,
    wfSaveOption INT DEFAULT 1,
    wfModifyCaption VARCHAR(255),
    wfFlags INT DEFAULT 0
);

-- The attributes a task shows; LayoutAttr is the break type (tab, label) of a layout item,
-- whose Attr_ID is not an attribute; task_* override the attribute's own settings
CREATE TABLE mxp_taskattributes (
    taskid INT NOT NULL,
    Attr_ID INT NOT NULL,
    display_order INT DEFAULT 0,
    listed INT DEFAULT 1,
    LayoutAttr INT DEFAULT 0,
    DefaultValue VARCHAR(4000),
    task_required_attr INT,
    task_access_code INT,
    task_display_name VARCHAR(255),
    task_ConfInput INT,
    task_ToolTip VARCHAR(1024),
    task_HiddenInput INT,
    task_SQLValues VARCHAR(4000),
    task_SqlAccessTask INT,
    task_SqlValuesTable VARCHAR(255),
    task_SqlValuesId VARCHAR(255),
    task_SqlValuesUseLanguage INT,
    task_regexvalidate VARCHAR(1024),
    task_atDirectOnly INT,
    task_atShowFuture INT,
    task_atStatusFilter INT,
    task_atFilterReadOnly INT,
    task_atDefaultFilter VARCHAR(1024),
    task_atShowAdvancedSearch INT,
    task_atEntryTypeSelect INT,
    PRIMARY KEY (taskid, Attr_ID)
);

-- Views ---------------------------------------------------------------------------------------

CREATE VIEW mxwv_objectclasses AS
SELECT ocid, ocisid, ocname, ocdisplayname FROM mxi_objectclasses;

CREATE VIEW mxiv_entrytypes AS
SELECT ocid, ocisid, ocname, ocdisplayname, ociddisplayname, ocacuserattr, ocacsearchattr,
       ocACDisplayTask, ocIdentity, occontext, ocsearchable, ocdisplaytask, ocadvsearchtask
FROM mxi_objectclasses;

CREATE VIEW mxiv_allattributes AS
SELECT * FROM mxi_attributes;

CREATE VIEW mxwv_attributes AS
SELECT Attr_ID, AttrName, display_name, datatypeid AS AttrType_ID, IS_ID FROM mxi_attributes;

CREATE VIEW mxiv_objectclassattributes AS
SELECT oa.ocobjectclass, oa.ocOrder, oa.ocDisplayAttribute, oa.ocValidity, oa.ocReason,
       oa.ocContext, oa.ocStatus, oa.ocDiagram, a.Attr_ID, a.AttrName, a.display_name, a.ToolTip,
       a.datatypeid, a.presentationtypeid, a.ReferenceObjectClass, a.SqlValuesTable,
       a.SqlValuesId, a.SqlValuesUseLanguage, a.MultiValue
FROM mxi_objectclassattributes oa JOIN mxi_attributes a ON a.Attr_ID = oa.Attr_ID;

CREATE VIEW mxwv_attrvaluechoice AS
SELECT Attr_ID, attr_value FROM mxi_valuechoice WHERE taskid = 0;

CREATE VIEW mxwv_taskattr_valuechoice AS
SELECT Attr_ID, taskid, attr_value FROM mxi_valuechoice WHERE taskid > 0;

CREATE VIEW mxwv_taskattributes AS
SELECT t.taskid, t.Attr_ID, a.AttrName, a.display_name, a.ToolTip, a.datatypeid,
       a.presentationtypeid, a.MultiValue, a.Min_len, a.Max_len, a.Access_code, a.required_attr,
       a.encrypted_attr, a.MixedChar, a.CharNumb, a.ConfInput, a.HiddenInput, a.UniqueValue,
       a.ExternalIndication, a.ExternalRepository, a.ExternalReference, a.SQLValues,
       a.ReferenceObjectClass, a.atNumRows, a.SqlAccessTask, a.atMaxNumToShow, a.atDefaultShow,
       a.SqlValuesTable, a.SqlValuesId, a.SqlValuesUseLanguage, a.owner_id, a.regexvalidate,
       a.multivaluesearch, a.serverfunction, a.atDirectOnly, a.atShowFuture, a.atStatusFilter,
       a.atFilterReadOnly, a.atDefaultFilter, a.atShowAdvancedSearch, a.atEntryTypeSelect,
       t.display_order, t.listed, t.LayoutAttr, t.DefaultValue, t.task_required_attr,
       t.task_access_code, t.task_display_name, t.task_ConfInput, t.task_ToolTip,
       t.task_HiddenInput, t.task_SQLValues, t.task_SqlAccessTask, t.task_SqlValuesTable,
       t.task_SqlValuesId, t.task_SqlValuesUseLanguage, t.task_regexvalidate, t.task_atDirectOnly,
       t.task_atShowFuture, t.task_atStatusFilter, t.task_atFilterReadOnly, t.task_atDefaultFilter,
       t.task_atShowAdvancedSearch, t.task_atEntryTypeSelect
FROM mxp_taskattributes t LEFT JOIN mxi_attributes a ON a.Attr_ID = t.Attr_ID;

-- An entry with its MSKEYVALUE, DISPLAYNAME, entry type (name and id) and state
CREATE VIEW mxiv_entry AS
SELECT e.mcMSKEY, e.mcIdStore, e.mcACEntry, e.mcIdentityCategory, e.mcCreated,
       (SELECT MAX(v.aValue) FROM mxi_values v JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID
         WHERE v.MSKEY = e.mcMSKEY AND a.AttrName = 'MSKEYVALUE') AS mcMSKEYVALUE,
       (SELECT MAX(v.aValue) FROM mxi_values v JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID
         WHERE v.MSKEY = e.mcMSKEY AND a.AttrName = 'DISPLAYNAME') AS mcDisplayName,
       oc.ocname AS mcEntryType,
       oc.ocid AS mcEntryTypeId,
       CASE WHEN EXISTS (SELECT 1 FROM mxi_values v JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID
                          WHERE v.MSKEY = e.mcMSKEY AND a.AttrName = 'MX_INACTIVE')
            THEN 1 ELSE 0 END AS mcEntryState
FROM mxi_entry e
LEFT JOIN mxi_objectclasses oc ON oc.ocisid = e.mcIdStore AND oc.ocname =
    (SELECT MAX(v.aValue) FROM mxi_values v JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID
      WHERE v.MSKEY = e.mcMSKEY AND a.AttrName = 'MX_ENTRYTYPE');

CREATE VIEW idmv_entry_simple_all AS
SELECT mcMSKEY, mcMSKEYVALUE, mcDisplayName, mcEntryType, mcEntryTypeId, mcIdStore, mcEntryState
FROM mxiv_entry;

-- The plain values and the references (not removed) of the entries, one row per value;
-- execstatus is the exec state of a reference, null for a plain value
CREATE VIEW idmv_jmx_entries AS
SELECT v.MSKEY AS mskey, v.Attr_ID AS attr_id, a.AttrName AS attrname, v.aValue AS aValue,
       v.SearchValue AS SearchValue, CAST(NULL AS INT) AS execstatus, v.ValOwner AS valowner,
       v.ContextMskey AS contextmskey, v.ChangedBy AS changedby, v.ModifyTime AS modifytime,
       e.mcEntryState AS disabled
FROM mxi_values v
JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID
JOIN mxiv_entry e ON e.mcMSKEY = v.MSKEY
UNION ALL
SELECT l.mcThisMskey, l.mcAttrId, a.AttrName, CAST(l.mcOtherMskey AS VARCHAR(4000)),
       CAST(l.mcOtherMskey AS VARCHAR(4000)), l.mcExecState, 0, l.mcContextMskey,
       CAST(l.mcAssigner AS VARCHAR(255)), l.mcModifyTime, e.mcEntryState
FROM mxi_link l
JOIN mxi_attributes a ON a.Attr_ID = l.mcAttrId
JOIN mxiv_entry e ON e.mcMSKEY = l.mcThisMskey
WHERE l.mcLinkState <> 2;

-- The values of the entries by attribute name, as the identity-store helpers of the VDS
-- (util/HidedIDStoreOperations, util/mic/MICUtilities) and its LDAP filters read them: the plain
-- values and the active references (data type 5; the value is the referenced MSKEY), one row per value
CREATE VIEW mxiv_entries AS
SELECT v.MSKEY AS mskey, v.IS_ID AS is_id, v.Attr_ID AS attr_id, a.AttrName AS attrname,
       v.aValue AS aValue, v.SearchValue AS SearchValue, a.datatypeid AS datatypeid
FROM mxi_values v JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID
UNION ALL
SELECT l.mcThisMskey, a.IS_ID, l.mcAttrId, a.AttrName, CAST(l.mcOtherMskey AS VARCHAR(4000)),
       CAST(l.mcOtherMskey AS VARCHAR(4000)), a.datatypeid
FROM mxi_link l JOIN mxi_attributes a ON a.Attr_ID = l.mcAttrId
WHERE l.mcLinkState = 0;

CREATE VIEW idmv_value_ext AS
SELECT v.MSKEY AS mskey, v.Attr_ID AS attr_id, a.AttrName AS attrname, v.aValue, v.SearchValue,
       v.ValOwner, v.ContextMskey, v.ChangedBy, v.ModifyTime
FROM mxi_values v JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID;

CREATE VIEW mxiv_link AS
SELECT l.*, t.mcEntryTypeId AS mcThisEntryType, o.mcEntryTypeId AS mcOtherEntryType
FROM mxi_link l
LEFT JOIN mxiv_entry t ON t.mcMSKEY = l.mcThisMskey
LEFT JOIN mxiv_entry o ON o.mcMSKEY = l.mcOtherMskey;

CREATE VIEW mxiv_link_entry AS
SELECT l.*, t.mcEntryTypeId AS mcThisEntryType, t.mcMSKEYVALUE AS mcThisEntryMskeyvalue,
       t.mcDisplayName AS mcThisEntryDisplayName, o.mcEntryTypeId AS mcOtherEntryType,
       o.mcMSKEYVALUE AS mcOtherEntryMskeyvalue, o.mcDisplayName AS mcOtherEntryDisplayName,
       c.mcEntryTypeId AS mcContextEntryType
FROM mxi_link l
LEFT JOIN mxiv_entry t ON t.mcMSKEY = l.mcThisMskey
LEFT JOIN mxiv_entry o ON o.mcMSKEY = l.mcOtherMskey
LEFT JOIN mxiv_entry c ON c.mcMSKEY = l.mcContextMskey;

CREATE VIEW idmv_link_ext AS
SELECT l.*, a.AttrName AS mcAttrName, t.mcEntryType AS mcThisOcName,
       t.mcDisplayName AS mcThisDisplayName, o.mcEntryType AS mcOtherOcName,
       o.mcDisplayName AS mcOtherDisplayName
FROM mxi_link l
JOIN mxi_attributes a ON a.Attr_ID = l.mcAttrId
LEFT JOIN mxiv_entry t ON t.mcMSKEY = l.mcThisMskey
LEFT JOIN mxiv_entry o ON o.mcMSKEY = l.mcOtherMskey;

CREATE VIEW idmv_link_ext_active AS
SELECT * FROM idmv_link_ext WHERE mcLinkState = 0;

CREATE VIEW mxiv_root_reference AS
SELECT mcThisLinkId, mcRootLinkId FROM mxi_root_reference;

CREATE VIEW mxiv_link_audit AS
SELECT * FROM mxi_link_audit;

-- Members of an entry: the entries with an active reference to it
CREATE VIEW idmv_members AS
SELECT DISTINCT mcOtherMskey AS EntryMskey, mcThisMskey AS MemberMskey
FROM mxi_link WHERE mcLinkState = 0;

-- Owners of an entry (MX_OWNER), each expanded to itself and its members
CREATE VIEW idmv_owners AS
SELECT l.mcThisMskey AS EntryMSKEY, l.mcOtherMskey AS OwnerMskey, l.mcOtherMskey AS OwnerExpandedMskey
FROM mxi_link l JOIN mxi_attributes a ON a.Attr_ID = l.mcAttrId
WHERE a.AttrName = 'MX_OWNER' AND l.mcLinkState = 0
UNION
SELECT l.mcThisMskey, l.mcOtherMskey, m.mcThisMskey
FROM mxi_link l JOIN mxi_attributes a ON a.Attr_ID = l.mcAttrId
JOIN mxi_link m ON m.mcOtherMskey = l.mcOtherMskey AND m.mcLinkState = 0
WHERE a.AttrName = 'MX_OWNER' AND l.mcLinkState = 0;

-- The entries as the license audit counts them
CREATE VIEW mxiv_license_info AS
SELECT e.mcMSKEY AS MSKEY, e.mcEntryType AS EntryType, oc.ocIdentity AS IdentityEntryType,
       e.mcEntryState AS Inactive, e.mcIdentityCategory AS IdentityCategory
FROM mxiv_entry e LEFT JOIN mxi_objectclasses oc ON oc.ocid = e.mcEntryTypeId;
