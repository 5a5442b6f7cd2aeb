-- Stand-in for the SAP Identity Center database (not to be had): the tables and views of the
-- task and approval operations (tasks, task groups, execution, approvals, request history) of the IdM JMX service, in their plainest form.
--
-- Executing a task: MXPU_XPROVISION opens a request (mxp_audit, status -1 waiting) and queues
-- the task (mxp_provision, state 1 waiting for the values); mxi_xset_attr_value writes each value;
-- MXPG_UPDATE_TASK releases the request (status 0 started, queue state 2 ready to run) and
-- mxi_xvalidate checks the entry: allowed values (mxi_valuechoice of all tasks), unique values
-- (mxi_attributes.UniqueValue) and the required attributes of its entry type.
-- Approvals of the old framework are values "STATUS=WAIT!!TASK=<t>!!AUDITID=<a>!!APPROVER=<0>!!REASON="
-- of MX_APPROVALS; whoever may run the task t on the entry approves. A pending value (an entry of
-- type MX_PENDING_VALUE) holds a value MX_ATTRIBUTE_VALUE of the attribute MX_ATTRIBUTE_NAME for the
-- entry MX_ENTRY_REFERENCE, to be approved by the entries in MX_APPROVERS. Approvals of the new
-- framework are rows of mxa_approval (state 0 pending, 1 approved, 2 declined) with their approvers
-- and their history.

-- Tasks ---------------------------------------------------------------------------------------

-- Parameters of a task (MX_CTX_TYPE, MX_NUM_SHOW_QUESTIONS, ...)
CREATE TABLE mxp_taskparameters (
    mctaskid INT NOT NULL,
    mckey VARCHAR(255) NOT NULL,
    mcvalue VARCHAR(4000),
    PRIMARY KEY (mctaskid, mckey)
);

-- Task groups (mxp_tasks.TaskGroup); a group with wfshowgroup 0 is not shown, its children are
-- shown in its place
CREATE TABLE mxp_provgroups (
    group_id INT NOT NULL PRIMARY KEY,
    group_name VARCHAR(255) NOT NULL,
    displayname VARCHAR(255),
    idstore INT NOT NULL,
    parent_group INT,
    wfshowgroup INT DEFAULT 1,
    wfdisplayorder INT DEFAULT 0
);

-- Who may run a task (membertype, mskey, attr_id, sqlscript) on which entries (targetmembertype,
-- targetmskey, targetattr_id, targetsqlscript). Member types: 0 anybody; 1 the entry mskey or an
-- entry assigned to it (mskey 0: anybody, as target: the user himself); 3 the entries the SQL
-- statement lists (%ADMINMSKEY%, %USERMSKEY%); 4 the entries the target references in attr_id.
-- Target member types 101 and up are relations of the user to the target (mxi_check_relation).
CREATE TABLE mxp_taskaccess (
    accessid INT IDENTITY PRIMARY KEY,
    taskid INT NOT NULL,
    membertype INT DEFAULT 0,
    mskey INT DEFAULT 0,
    attr_id INT DEFAULT 0,
    sqlscript VARCHAR(4000),
    targetmembertype INT DEFAULT 0,
    targetmskey INT DEFAULT 0,
    targetattr_id INT DEFAULT 0,
    targetsqlscript VARCHAR(4000)
);

-- Requests: one run of a task on an entry, started by StartedBy (UserID "STARTEDBY:<mskey>");
-- ProvStatus as ProvStatus_<n> in the message bundle
CREATE TABLE mxp_audit (
    AuditID INT IDENTITY PRIMARY KEY,
    TaskID INT,
    MSKEY INT,
    AuditRoot INT,
    RefAudit INT,
    PostedDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    StatusDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    ProvStatus INT DEFAULT -1,
    MSG VARCHAR(4000),
    UserID VARCHAR(255),
    StartedBy INT,
    RepositoryID INT
);

-- The provisioning queue: State 1 waiting for the values of the task, 2 ready to run
CREATE TABLE mxp_provision (
    ProvisionID INT IDENTITY PRIMARY KEY,
    MSKEY INT,
    ActionID INT,
    AuditID INT,
    State INT DEFAULT 1,
    ExecTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    RepositoryID INT
);

-- The tasks whose values the user interface is writing
CREATE TABLE mxpg_task_finished (
    taskid INT,
    auditid INT
);

-- Context variables of a request (#MxEventType, #MxEventAttrName_n, ...)
CREATE TABLE mxi_auditlogcontext (
    AuditID INT NOT NULL,
    VarName VARCHAR(255) NOT NULL,
    VarValue VARCHAR(4000),
    PRIMARY KEY (AuditID, VarName)
);

-- Approvals of the new framework ------------------------------------------------------------

-- ApprovalType as ApprovalType_<n>: 1 add, 2 remove, 3 modify the assignment LinkID (EntryMSKEY
-- to AssignmentMSKEY), 200 run the task of the request AuditID; ApprovalMSKEY is the entry
-- approved; State 0 pending, 1 approved, 2 declined
CREATE TABLE mxa_approval (
    UniqueID INT IDENTITY PRIMARY KEY,
    ApprovalType INT NOT NULL,
    DateAdded TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    ApprovalMSKEY INT NOT NULL,
    AuditID INT,
    TaskID INT,
    LinkID INT,
    EntryMSKEY INT,
    AssignmentMSKEY INT,
    CtxMSKEY INT,
    ExpiryDate TIMESTAMP,
    ValidFrom TIMESTAMP,
    ValidTo TIMESTAMP,
    NewValidFrom TIMESTAMP,
    NewValidTo TIMESTAMP,
    Reason VARCHAR(1024),
    ModifyReason VARCHAR(1024),
    RequestedBy INT,
    RequestedApprovals INT DEFAULT 1,
    DoneApprovals INT DEFAULT 0,
    TimeoutRule INT DEFAULT 0,
    MaxEscalations INT DEFAULT 0,
    TimeoutEscalations TIMESTAMP,
    EscalationsDone INT DEFAULT 0,
    State INT DEFAULT 0
);

-- The approvers of an approval; DelegatedFrom: the approver who delegated it
CREATE TABLE mxa_approvers (
    ApprovalID INT NOT NULL,
    ApproverMSKEY INT NOT NULL,
    DelegatedFrom INT,
    PRIMARY KEY (ApprovalID, ApproverMSKEY)
);

-- What happened to an approval; Operation as AuditOperation_<n> (0 requested, 2 approved,
-- 3 declined, 6 delegated to ToMSKEY), UserMSKEY who did it
CREATE TABLE mxa_approval_history (
    UniqueID INT IDENTITY PRIMARY KEY,
    ApprovalID INT NOT NULL,
    UserMSKEY INT,
    EventDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    EventReason VARCHAR(1024),
    Operation INT NOT NULL,
    ToMSKEY INT
);

-- Views ---------------------------------------------------------------------------------------

CREATE VIEW mxwv_provgroups AS
SELECT group_id, group_name, displayname, idstore, parent_group, wfshowgroup, wfdisplayorder
FROM mxp_provgroups;

CREATE VIEW mxwv_taskaccessprop AS
SELECT taskid, membertype, mskey, attr_id, sqlscript, targetmembertype, targetmskey,
       targetattr_id, targetsqlscript
FROM mxp_taskaccess;

-- The access of the enabled tasks with their group, create flag and entry type (null: any)
CREATE VIEW mxwv_taskaccessprop2 AS
SELECT a.taskid, a.membertype, a.mskey, a.attr_id, a.sqlscript, a.targetmembertype, a.targetmskey,
       a.targetattr_id, a.targetsqlscript, t.TaskGroup AS taskgroup, t.Task_Flags AS task_flags,
       NULLIF(t.ObjectClass, 0) AS ocID, t.IncludeDisabledEntries AS includedisabledentries
FROM mxp_taskaccess a JOIN mxp_tasks t ON t.TaskID = a.taskid
WHERE t.Enabled = 1;

CREATE VIEW mxpv_audit AS
SELECT a.AuditID AS auditid, a.TaskID AS taskid, t.TaskName AS taskname,
       t.DisplayName AS taskdisplayname, a.MSKEY AS mskey, a.AuditRoot AS auditroot,
       a.RefAudit AS refaudit, a.PostedDate AS posteddate, a.StatusDate AS statusdate,
       a.ProvStatus AS provstatus, a.MSG AS msg, a.UserID AS userid, a.StartedBy AS startedby
FROM mxp_audit a LEFT JOIN mxp_tasks t ON t.TaskID = a.TaskID;

CREATE VIEW mxwv_audit_simple AS
SELECT auditid, taskid, mskey, auditroot, provstatus AS statuscode, taskdisplayname, refaudit,
       posteddate, msg, taskname, startedby AS by_userid
FROM mxpv_audit;
