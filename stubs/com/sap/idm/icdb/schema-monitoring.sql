-- Stand-in for the SAP Identity Center database (not to be had): the tables and views of the
-- message template, monitoring, trace, threshold, report and SLD operations of the IdM JMX service, in their plainest form.
--
-- Objects of this part: mc_template_class, mc_templates, mc_components, mc_exec_stat,
-- mc_trace_entries, mc_trace, mxp_ext_audit, mxi_old_values, mc_dbschema, mc_syslog; columns of
-- mc_dispatcher (jobs part), mxp_tasks (entries part) and mxp_provision (task part); the views
-- mcmv_dispatcher, mxwv_dispatcher_sld, mcmv_jobs, mcv_syslog_ext, idmv_exec_stat,
-- idmv_trace_basic, idmv_trace_data, mxpv_ext_audit, mcmv_ids_oentries, idmv_entry_simple,
-- idmv_vallink_basic_active, MXWV_dbschema, mcmv_provision, mcmv_provqueue, mcmv_audit,
-- mxwv_approvalqueue. The job log view mcmv_joblog is the jobs part's.
--
-- Components (mc_components) are numbered negative in the trace and threshold records: -1 the
-- dispatcher, -2 the runtime engine, -3 the Identity Management service, -4 the database
-- procedures, -11 the IdM JMX service (MC_Component_n in the message bundle).

-- Message templates ---------------------------------------------------------------------------

-- The classes of message templates, with the parameters and attributes a template of the class uses
CREATE TABLE mc_template_class (
    mcClass VARCHAR(255) NOT NULL PRIMARY KEY,
    mcDescription VARCHAR(1024),
    mcParameters VARCHAR(4000),
    mcAttributes VARCHAR(4000)
);

-- A message template in one language. mcTemplate holds "{HEX}" and the hex digits of the text's
-- bytes in the character set it was written in; mcType is 1 or 2 (MessageTemplateUtil.getValidTypes);
-- mcLocalChange 1: changed in this system, not brought by a transport
CREATE TABLE mc_templates (
    mcId VARCHAR(255) NOT NULL,
    mcLanguage VARCHAR(16) NOT NULL,
    mcDescription VARCHAR(1024),
    mcType INT DEFAULT 1 NOT NULL,
    mcTemplate CLOB,
    mcSubject VARCHAR(1024),
    mcParameters VARCHAR(4000),
    mcClass VARCHAR(255),
    mcLocalChange INT DEFAULT 0,
    PRIMARY KEY (mcId, mcLanguage)
);

-- Components, trace and threshold --------------------------------------------------------------

CREATE TABLE mc_components (
    mcComponentId INT NOT NULL PRIMARY KEY,
    mcComponentName VARCHAR(255) NOT NULL
);

-- Statements whose execution took longer than the threshold of their component; mcExecTime in
-- milliseconds, mcNumEntries the number of entries the statement returned or changed
CREATE TABLE mc_exec_stat (
    mcUniqueId INT IDENTITY PRIMARY KEY,
    mcDateTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    mcComponent INT NOT NULL,
    mcStatement VARCHAR(4000),
    mcExecTime INT,
    mcNumEntries INT,
    mcMskey INT,
    mcTaskId INT,
    mcJobId INT,
    mcDescription VARCHAR(1024)
);

-- The entries whose processing is traced; mcCategories: the trace categories traced, as bits (0 all)
CREATE TABLE mc_trace_entries (
    mcMskey INT NOT NULL PRIMARY KEY,
    mcCategories INT DEFAULT 0
);

-- Trace records: what a component did on a traced entry; mcEvent as MC_TRACE_EVENT_n, mcChangeType
-- as TRACE_CHANGE_TYPE_n in the message bundle; mcIDOriginal is the id a record had before a
-- rollback removed it and mcp_RBTrace wrote it again; mcLogData what the component logged with it
CREATE TABLE mc_trace (
    mcID INT IDENTITY PRIMARY KEY,
    mcIDOriginal INT,
    mcMskey INT NOT NULL,
    mcMskeyChild INT,
    mcDateTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    mcComponent INT,
    mcEvent INT,
    mcRepository INT,
    mcOriginatorMskey INT,
    mcTaskId INT,
    mcJobId INT,
    mcAttrId INT,
    mcAttrValue VARCHAR(4000),
    mcChangeType INT,
    mcAuditId INT,
    mcRequestId VARCHAR(255),
    mcMessage VARCHAR(1024),
    mcCategory INT DEFAULT 0,
    mcLogData VARCHAR(4000)
);

-- Audits, history and the database schema ------------------------------------------------------

-- The extended audit: the steps of a request (aud_ref) with the task, the approver (an mskey or
-- a negative MX_MODIFY_BY_* code of MonitoringUtil) and what was done
CREATE TABLE mxp_ext_audit (
    aud_id INT IDENTITY PRIMARY KEY,
    aud_ref INT NOT NULL,
    aud_task INT,
    aud_onentry INT,
    aud_datetime TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    aud_approver VARCHAR(255),
    aud_info VARCHAR(4000),
    aud_startedby INT
);

-- Former values of the entries' attributes; Operation Add, Modify or Delete; ChangedBy an mskey
-- or a negative MX_MODIFY_BY_* code
CREATE TABLE mxi_old_values (
    OldValueId INT IDENTITY PRIMARY KEY,
    MSKEY INT NOT NULL,
    Attr_ID INT NOT NULL,
    aValue VARCHAR(4000),
    ContextMskey INT,
    Operation VARCHAR(16),
    ModifyTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    ChangedBy VARCHAR(255),
    UserId VARCHAR(255)
);

-- The updates of the database schema that were applied
CREATE TABLE mc_dbschema (
    versionnum INT NOT NULL PRIMARY KEY,
    applied TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    description VARCHAR(1024)
);

-- Dispatchers and the system log ---------------------------------------------------------------

-- What a dispatcher (mc_dispatcher of the jobs part) tells of itself: when it last polled the
-- database for work, its version ("MxDispatcher v<major>.<minor>.<sp>.<build>"), its address and
-- how often, in seconds, it reloads its configuration and polls
ALTER TABLE mc_dispatcher ADD COLUMN IF NOT EXISTS Last_Visited TIMESTAMP;
ALTER TABLE mc_dispatcher ADD COLUMN IF NOT EXISTS Version VARCHAR(255);
ALTER TABLE mc_dispatcher ADD COLUMN IF NOT EXISTS IpAddress VARCHAR(255);
ALTER TABLE mc_dispatcher ADD COLUMN IF NOT EXISTS Reload_Interval INT;
ALTER TABLE mc_dispatcher ADD COLUMN IF NOT EXISTS Polling_Interval INT;

-- The system log of the dispatchers and runtime engines; Severity 0 info, 1 warning, 2 error
CREATE TABLE mc_syslog (
    LogId INT IDENTITY PRIMARY KEY,
    LogDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    Severity INT DEFAULT 0,
    Computer VARCHAR(255),
    LogText VARCHAR(4000),
    JobId INT,
    AddInfo VARCHAR(4000)
);

-- Tasks and the provisioning queue -------------------------------------------------------------

-- The job that runs an action task, and the process a task is a step of
ALTER TABLE mxp_tasks ADD COLUMN IF NOT EXISTS JobId INT;
ALTER TABLE mxp_tasks ADD COLUMN IF NOT EXISTS ParentID INT;

-- How often the runtime tried to run a queued task (mxp_provision of the task part)
ALTER TABLE mxp_provision ADD COLUMN IF NOT EXISTS RetryCount INT DEFAULT 0;

-- Views ---------------------------------------------------------------------------------------

-- The dispatchers as the monitoring shows them: a dispatcher runs while it polls
CREATE VIEW mcmv_dispatcher AS
SELECT DispatcherId, Name AS Dispatcher, Reload_Interval, Polling_Interval, Last_Visited AS Last_polled
FROM mc_dispatcher;

CREATE VIEW mxwv_dispatcher_sld AS
SELECT DispatcherId, Name AS machine, Last_Visited, IpAddress, Version
FROM mc_dispatcher;

-- The jobs with their state, folder, dispatcher, last start and next run
CREATE VIEW mcmv_jobs AS
SELECT JobId, Name AS Job_name, StateText AS State, Group_Name, Machine AS Dispatcher,
       StartTime AS Last_started, ScheduledTime AS Scheduled, Provision, CurrentEntry
FROM mcv_joblist;

-- The system log with the job and its repository; text, message and job_id are the names the
-- filters of the monitoring use
CREATE VIEW mcv_syslog_ext AS
SELECT l.LogId, l.LogDate, l.Severity, l.Computer, l.LogText, l.LogText AS text, l.JobId,
       l.JobId AS job_id, l.AddInfo, l.AddInfo AS message, j.Name AS JobName,
       r.rep_name AS RepositoryName, j.SharedMaster
FROM mc_syslog l
LEFT JOIN mc_jobs j ON j.JobId = l.JobId
LEFT JOIN mc_repository r ON r.rep_id = j.Repository;

-- The statements over their threshold with the names of their component, job, task and entry
CREATE VIEW idmv_exec_stat AS
SELECT s.mcUniqueId, s.mcDateTime AS DateTime, s.mcComponent AS ComponentId,
       c.mcComponentName AS componentname, s.mcJobId AS JobId, j.name AS JobName,
       s.mcTaskId AS TaskId, t.TaskName, s.mcMskey AS MSKEY, e.mcMSKEYVALUE AS MSKEYVALUE,
       e.mcDisplayName AS DisplayName, s.mcStatement, s.mcExecTime, s.mcNumEntries, s.mcDescription
FROM mc_exec_stat s
LEFT JOIN mc_components c ON c.mcComponentId = s.mcComponent
LEFT JOIN mc_jobs j ON j.jobid = s.mcJobId
LEFT JOIN mxp_tasks t ON t.TaskID = s.mcTaskId
LEFT JOIN mxiv_entry e ON e.mcMSKEY = s.mcMskey;

-- The columns of a trace record in the order of TraceRecord
CREATE VIEW idmv_trace_basic AS
SELECT mcID, mcMskey, mcMskeyChild, mcDateTime, mcComponent, mcEvent, mcRepository,
       mcOriginatorMskey, mcTaskId, mcJobId, mcAttrId, mcAttrValue, mcChangeType, mcAuditId,
       mcRequestId, mcMessage, mcCategory, mcLogData
FROM mc_trace;

-- A trace record with the names of its entry, component, event, attribute, repository, job and
-- task; TaskSQL is what the component logged with the record
CREATE VIEW idmv_trace_data AS
SELECT t.mcID AS ID, t.mcIDOriginal AS IDOriginal, t.mcDateTime AS TraceTime,
       e.mcDisplayName AS Displayname, t.mcMskey AS EntryMSKEY, t.mcMskeyChild AS ChildMSKEY,
       c.mcComponentName AS Component, t.mcComponent AS ComponentId,
       CASE t.mcEvent WHEN 0 THEN 'Error' WHEN 1 THEN 'Start' WHEN 2 THEN 'End' WHEN 3 THEN 'Value change'
            WHEN 7 THEN 'Setting the values of a task' WHEN 8 THEN 'Values of a task set'
            WHEN 9 THEN 'Values of a task rolled back' END AS Event,
       t.mcEvent AS EventId, a.AttrName AS AttributeName, t.mcAttrId AS AttributeID,
       t.mcAttrValue AS AttributeValue, t.mcRepository AS RepositoryID, r.rep_name AS RepositoryName,
       j.name AS JobName, t.mcJobId AS JobID, k.TaskName, t.mcTaskId AS TaskID, k.TaskType,
       t.mcChangeType AS Changetype, t.mcAuditId AS AuditID, t.mcMessage AS Message,
       t.mcRequestId AS Request, t.mcLogData AS TaskSQL
FROM mc_trace t
LEFT JOIN mxiv_entry e ON e.mcMSKEY = t.mcMskey
LEFT JOIN mc_components c ON c.mcComponentId = t.mcComponent
LEFT JOIN mxi_attributes a ON a.Attr_ID = t.mcAttrId
LEFT JOIN mc_repository r ON r.rep_id = t.mcRepository
LEFT JOIN mc_jobs j ON j.jobid = t.mcJobId
LEFT JOIN mxp_tasks k ON k.TaskID = t.mcTaskId;

CREATE VIEW mxpv_ext_audit AS
SELECT aud_ref, aud_task, aud_onentry, aud_datetime, aud_approver, aud_info, aud_startedby
FROM mxp_ext_audit;

-- The former values of the entries, with the attribute
CREATE VIEW mcmv_ids_oentries AS
SELECT o.MSKEY AS mcmv_mskey, o.Attr_ID AS AttributeID, a.AttrName AS attribute_name,
       a.display_name AS Attribute_displayname, o.aValue AS attribute_value,
       o.ContextMskey AS Context, o.Operation AS operation, o.ModifyTime AS modify_time,
       o.ChangedBy AS modified_by, o.UserId AS user_id
FROM mxi_old_values o JOIN mxi_attributes a ON a.Attr_ID = o.Attr_ID;

-- The active entries
CREATE VIEW idmv_entry_simple AS
SELECT mcMSKEY, mcMSKEYVALUE, mcDisplayName, mcEntryType, mcEntryTypeId, mcIdStore, mcEntryState
FROM mxiv_entry WHERE mcEntryState = 0;

-- The plain values and the active references of the entries, one row per value
CREATE VIEW idmv_vallink_basic_active AS
SELECT MSKEY AS mskey, Attr_ID AS mcattrid, SearchValue AS mcsearchvalue
FROM mxi_values
UNION ALL
SELECT mcThisMskey, mcAttrId, CAST(mcOtherMskey AS VARCHAR(4000))
FROM mxi_link WHERE mcLinkState = 0;

CREATE VIEW MXWV_dbschema AS
SELECT versionnum, applied, description FROM mc_dbschema;

-- The queued tasks (mxp_provision) with the state of the queue entry and the message of the request
CREATE VIEW mcmv_provision AS
SELECT p.MSKEY AS MSKey, t.TaskName, t.TaskType, p.State,
       CASE p.State WHEN 1 THEN 'Waiting for the values' WHEN 2 THEN 'Ready to run' END AS StateName,
       p.ExecTime, p.RetryCount, p.RepositoryID, a.MSG, p.AuditID AS AuditRef,
       p.ActionID AS mcmv_taskid, t.IDStore AS idstore
FROM mxp_provision p
LEFT JOIN mxp_tasks t ON t.TaskID = p.ActionID
LEFT JOIN mxp_audit a ON a.AuditID = p.AuditID;

-- The tasks with entries in the provisioning queue: how many, when the task last ended a request,
-- the job that runs it
CREATE VIEW mcmv_provqueue AS
SELECT t.TaskID, t.TaskName, t.Private, COUNT(p.ProvisionID) AS QueSize,
       (SELECT MAX(a.StatusDate) FROM mxp_audit a WHERE a.TaskID = t.TaskID AND a.ProvStatus >= 1000) AS last_executed,
       j.Active AS mcmv_jobactive, j.State AS mcmv_jobstate, j.Machine AS mcmv_jobdispatcher,
       j.ScheduledTime AS mcmv_jobscheduled, t.JobId AS mcmv_jobid, t.ParentID AS mcmv_parentid,
       t.IDStore AS idstore
FROM mxp_provision p
JOIN mxp_tasks t ON t.TaskID = p.ActionID
LEFT JOIN mc_jobs j ON j.JobId = t.JobId
GROUP BY t.TaskID, t.TaskName, t.Private, j.Active, j.State, j.Machine, j.ScheduledTime, t.JobId,
         t.ParentID, t.IDStore;

-- The requests (mxp_audit) with their task and the provisioning status as text and as number
CREATE VIEW mcmv_audit AS
SELECT a.AuditID AS Auditref, t.TaskName AS Task_name,
       CASE WHEN a.ProvStatus = -1 THEN 'Waiting' WHEN a.ProvStatus = 0 THEN 'Started'
            WHEN a.ProvStatus IN (20, 21) THEN 'Running' WHEN a.ProvStatus IN (1000, 1100) THEN 'OK'
            WHEN a.ProvStatus IN (1001, 1101) THEN 'Failed' END AS Provision_status,
       a.MSKEY AS mcmv_mskey, a.MSG AS Message, a.PostedDate AS Posted_date, a.StartedBy AS user_id,
       a.ProvStatus AS mcmv_ProvStatus, a.TaskID AS mcmv_taskid, t.Private AS mcmv_privatetask,
       a.RefAudit AS refaudit, t.IDStore AS idstore
FROM mxp_audit a
LEFT JOIN mxp_tasks t ON t.TaskID = a.TaskID;

-- The pending approvals (status 0) of both frameworks: the MX_APPROVALS values
-- "STATUS=WAIT!!TASK=<t>!!AUDITID=<a>!!APPROVER=<0>!!REASON=<r>" of the entries and the rows of
-- mxa_approval of state 0 (task part), with the entry to approve
CREATE VIEW mxwv_approvalqueue AS
SELECT q.mskey, q.taskid, q.auditid, 0 AS status, q.reason, q.modifytime, t.TaskName AS taskname,
       e.mcMSKEYVALUE AS approval_entry, q.mskey AS approval_entryref, e.mcIdStore AS is_id
FROM (SELECT v.MSKEY AS mskey,
             CAST(REGEXP_SUBSTR(v.aValue, 'TASK=<(-?[0-9]+)>', 1, 1, '', 1) AS INT) AS taskid,
             CAST(REGEXP_SUBSTR(v.aValue, 'AUDITID=<(-?[0-9]+)>', 1, 1, '', 1) AS INT) AS auditid,
             REGEXP_SUBSTR(v.aValue, 'REASON=(.*)$', 1, 1, '', 1) AS reason, v.ModifyTime AS modifytime
      FROM mxi_values v JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID
      WHERE a.AttrName = 'MX_APPROVALS' AND v.aValue LIKE 'STATUS=WAIT!!%'
      UNION ALL
      SELECT ApprovalMSKEY, TaskID, AuditID, Reason, DateAdded
      FROM mxa_approval WHERE State = 0) q
LEFT JOIN mxp_tasks t ON t.TaskID = q.taskid
LEFT JOIN mxiv_entry e ON e.mcMSKEY = q.mskey;
