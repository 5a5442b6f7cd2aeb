-- Stand-in for the SAP Identity Center database (not to be had): message templates, monitoring,
-- trace, threshold and report data to work on.
-- ADMIN (101) may change message templates and see the trace and threshold data (privileges
-- 850..852, links 850..852). Templates WELCOME (EN, DE) of class NOTIFICATION and
-- APPROVAL_PENDING (EN) of class APPROVAL. MSMITH (103) is traced: three trace records.
-- Two statements over their threshold. The extended audit and the former values of JDOE (102).
-- The dispatcher DISP1 of the jobs data polled ten minutes ago; system log of the jobs 50 and 51.
-- Task 80 "Provision to LDAP" (run by job 51) of the process 82 "Create LDAP account" is queued for
-- JDOE (request 871 of 870) and, after three failed tries, for MSMITH (873 of 872); the report task
-- 81 made the reports (requests 874..876).
-- Reports (entry type MX_REPORT, attributes 850..854) of ADMIN: 860 with a CSV file as result on
-- JDOE, 861 with a link to its result on MSMITH, 862 without a result yet.

INSERT INTO mc_components (mcComponentId, mcComponentName) VALUES
    (-1, 'Dispatcher'),
    (-2, 'Runtime engine'),
    (-3, 'Identity Management service'),
    (-4, 'Database procedure'),
    (-11, 'IdM JMX service');

-- Message templates ---------------------------------------------------------------------------

INSERT INTO mc_template_class (mcClass, mcDescription, mcParameters, mcAttributes) VALUES
    ('NOTIFICATION', 'Notification of a user', 'TASKNAME', 'MX_FIRSTNAME,MX_LASTNAME,MX_MAIL_PRIMARY'),
    ('APPROVAL', 'Request for an approval', 'TASKNAME,APPROVER', 'MX_FIRSTNAME,MX_LASTNAME');

-- 'Dear %MX_FIRSTNAME%,\nwelcome to the company.', 'Hallo %MX_FIRSTNAME%,\nwillkommen im
-- Unternehmen.' and 'The request of %MX_FIRSTNAME% %MX_LASTNAME% for %TASKNAME% waits for your
-- approval.' in UTF-8
INSERT INTO mc_templates (mcId, mcLanguage, mcDescription, mcType, mcTemplate, mcSubject, mcParameters, mcClass,
        mcLocalChange) VALUES
    ('WELCOME', 'EN', 'Welcome mail', 1,
        '{HEX}4465617220254D585F46495253544E414D45252C0A77656C636F6D6520746F2074686520636F6D70616E792E',
        'Welcome', 'MX_FIRSTNAME', 'NOTIFICATION', 0),
    ('WELCOME', 'DE', 'Willkommensmail', 1,
        '{HEX}48616C6C6F20254D585F46495253544E414D45252C0A77696C6C6B6F6D6D656E20696D20556E7465726E65686D656E2E',
        'Willkommen', 'MX_FIRSTNAME', 'NOTIFICATION', 0),
    ('APPROVAL_PENDING', 'EN', 'An approval waits', 2,
        '{HEX}5468652072657175657374206F6620254D585F46495253544E414D452520254D585F4C4153544E414D452520666F7220255441534B4E414D452520776169747320666F7220796F757220617070726F76616C2E',
        'Approval of %TASKNAME%', 'MX_FIRSTNAME,MX_LASTNAME,TASKNAME', 'APPROVAL', 0);

-- Privileges of ADMIN -------------------------------------------------------------------------

INSERT INTO mxi_entry (mcMSKEY, mcIdStore, mcACEntry, mcIdentityCategory) VALUES
    (850, 1, 0, 0),
    (851, 1, 0, 0),
    (852, 1, 0, 0);

INSERT INTO mxi_values (MSKEY, IS_ID, Attr_ID, aValue) VALUES
    (850, 1, 1, 'MX_PRIV:WD:MSGTEMPLATE:RW'), (850, 1, 2, 'Change message templates'), (850, 1, 3, 'MX_PRIVILEGE'),
    (851, 1, 1, 'MX_PRIV:WD:TAB_TRACE'), (851, 1, 2, 'Trace tab'), (851, 1, 3, 'MX_PRIVILEGE'),
    (852, 1, 1, 'MX_PRIV:WD:TAB_THRESHOLD'), (852, 1, 2, 'Threshold tab'), (852, 1, 3, 'MX_PRIVILEGE');

INSERT INTO mxi_link (mcUniqueId, mcThisMskey, mcOtherMskey, mcAttrId, mcLinkState, mcExecState,
        mcExecStateHierarchy, mcAssignedDirect, mcAssignedInheritCount, mcReason, mcAssigner) VALUES
    (850, 101, 850, 9, 0, 1, 1, 1, 0, 'Administrator', 101),
    (851, 101, 851, 9, 0, 1, 1, 1, 0, 'Administrator', 101),
    (852, 101, 852, 9, 0, 1, 1, 1, 0, 'Administrator', 101);

-- Trace and threshold -------------------------------------------------------------------------

INSERT INTO mc_trace_entries (mcMskey, mcCategories) VALUES (103, 0);

INSERT INTO mc_trace (mcID, mcMskey, mcDateTime, mcComponent, mcEvent, mcRepository, mcOriginatorMskey, mcTaskId,
        mcAttrId, mcAttrValue, mcChangeType, mcAuditId, mcMessage, mcLogData) VALUES
    (850, 103, DATEADD(MINUTE, -30, CURRENT_TIMESTAMP), -2, 1, 1, 101, 1, NULL, NULL, 0, 1003,
        'Change person started', NULL),
    (851, 103, DATEADD(MINUTE, -29, CURRENT_TIMESTAMP), -4, 3, 1, 101, 1, 5, 'Smith-Jones', 2, 1003,
        'Last name changed', 'exec mxi_xset_attr_value 103, ''MX_LASTNAME'', ''Smith-Jones'''),
    (852, 103, DATEADD(MINUTE, -28, CURRENT_TIMESTAMP), -2, 2, 1, 101, 1, NULL, NULL, 0, 1003,
        'Change person ended', NULL);
ALTER TABLE mc_trace ALTER COLUMN mcID RESTART WITH 1000;

INSERT INTO mc_exec_stat (mcDateTime, mcComponent, mcStatement, mcExecTime, mcNumEntries, mcMskey, mcTaskId, mcJobId,
        mcDescription) VALUES
    (DATEADD(HOUR, -3, CURRENT_TIMESTAMP), -2, 'SELECT * FROM users WHERE changed > ?', 12500, 5000, NULL, NULL, 50,
        'Reading the directory'),
    (DATEADD(HOUR, -2, CURRENT_TIMESTAMP), -4, 'mxi_xset_attr_value', 3200, 1, 102, 1, NULL,
        'Setting the department');

-- Audits, history and the database schema -----------------------------------------------------

INSERT INTO mxp_ext_audit (aud_ref, aud_task, aud_onentry, aud_datetime, aud_approver, aud_info, aud_startedby) VALUES
    (1002, 1, 102, DATEADD(DAY, -10, CURRENT_TIMESTAMP), '102', 'Requested the role Manager', 102),
    (1002, 1, 102, DATEADD(DAY, -9, CURRENT_TIMESTAMP), '101', 'Approved by the administrator', 102);

INSERT INTO mxi_old_values (MSKEY, Attr_ID, aValue, ContextMskey, Operation, ModifyTime, ChangedBy, UserId) VALUES
    (102, 16, 'Support', NULL, 'Modify', DATEADD(DAY, -30, CURRENT_TIMESTAMP), '101', 'ADMIN'),
    (102, 6, 'jdoe@example.com', NULL, 'Delete', DATEADD(DAY, -20, CURRENT_TIMESTAMP), '-2', 'ADMIN');

INSERT INTO mc_dbschema (versionnum, applied, description) VALUES
    (1001, DATEADD(DAY, -400, CURRENT_TIMESTAMP), 'Identity Center 7.2 schema'),
    (1065, DATEADD(DAY, -30, CURRENT_TIMESTAMP), 'Update to 7.20 SP10');

-- Dispatchers and the system log ---------------------------------------------------------------

UPDATE mc_dispatcher SET Last_Visited = DATEADD(MINUTE, -10, CURRENT_TIMESTAMP), Version = 'MxDispatcher v7.20.10.2',
    IpAddress = '127.0.0.1', Reload_Interval = 60, Polling_Interval = 10
WHERE Name = 'DISP1';

INSERT INTO mc_syslog (LogDate, Severity, Computer, LogText, JobId, AddInfo) VALUES
    (DATEADD(HOUR, -5, CURRENT_TIMESTAMP), 0, 'idmhost1', 'Dispatcher DISP1 started', NULL, NULL),
    (DATEADD(HOUR, -4, CURRENT_TIMESTAMP), 2, 'idmhost1', 'Could not connect to ldap.example.com:636', 50,
        'javax.naming.CommunicationException: connection refused'),
    (DATEADD(HOUR, -1, CURRENT_TIMESTAMP), 1, 'idmhost1', 'One user without mail address', 51, 'JDOE');

-- Tasks, requests and the provisioning queue ---------------------------------------------------

INSERT INTO mxp_tasks (TaskID, TaskGuid, TaskName, DisplayName, IDStore, TaskType, UITaskType, Enabled, Private,
        ReportTask, JobId, ParentID) VALUES
    (80, 'C0FFEE00-0000-4000-8000-000000000080', 'Provision to LDAP', 'Provision to LDAP', 1, 0, 0, 1, 0, 0, 51, 82),
    (81, 'C0FFEE00-0000-4000-8000-000000000081', 'Create report', 'Create report', 1, 0, 0, 1, 0, 1, NULL, NULL),
    (82, 'C0FFEE00-0000-4000-8000-000000000082', 'Create LDAP account', 'Create LDAP account', 1, 1, 0, 1, 0, 0,
        NULL, NULL);

INSERT INTO mxp_audit (AuditID, TaskID, MSKEY, AuditRoot, RefAudit, PostedDate, StatusDate, ProvStatus, MSG, UserID,
        StartedBy, RepositoryID) VALUES
    (870, 82, 102, 870, NULL, DATEADD(MINUTE, -10, CURRENT_TIMESTAMP), DATEADD(MINUTE, -10, CURRENT_TIMESTAMP), 0,
        NULL, 'STARTEDBY:101', 101, NULL),
    (871, 80, 102, 870, 870, DATEADD(MINUTE, -9, CURRENT_TIMESTAMP), DATEADD(MINUTE, -9, CURRENT_TIMESTAMP), 0,
        NULL, 'STARTEDBY:101', 101, 2),
    (872, 82, 103, 872, NULL, DATEADD(DAY, -1, CURRENT_TIMESTAMP), DATEADD(HOUR, -20, CURRENT_TIMESTAMP), 1101,
        'LDAP server not reachable', 'STARTEDBY:101', 101, NULL),
    (873, 80, 103, 872, 872, DATEADD(DAY, -1, CURRENT_TIMESTAMP), DATEADD(HOUR, -20, CURRENT_TIMESTAMP), 1101,
        'LDAP server not reachable', 'STARTEDBY:101', 101, 2),
    (874, 81, 860, 874, NULL, DATEADD(DAY, -3, CURRENT_TIMESTAMP), DATEADD(DAY, -3, CURRENT_TIMESTAMP), 1100,
        NULL, 'STARTEDBY:101', 101, NULL),
    (875, 81, 861, 875, NULL, DATEADD(DAY, -2, CURRENT_TIMESTAMP), DATEADD(DAY, -2, CURRENT_TIMESTAMP), 1100,
        NULL, 'STARTEDBY:101', 101, NULL),
    (876, 81, 862, 876, NULL, DATEADD(MINUTE, -5, CURRENT_TIMESTAMP), DATEADD(MINUTE, -5, CURRENT_TIMESTAMP), 20,
        NULL, 'STARTEDBY:101', 101, NULL);

INSERT INTO mxp_provision (ProvisionID, MSKEY, ActionID, AuditID, State, ExecTime, RepositoryID, RetryCount) VALUES
    (850, 102, 80, 871, 2, DATEADD(MINUTE, -9, CURRENT_TIMESTAMP), 2, 0),
    (851, 103, 80, 873, 2, DATEADD(MINUTE, 5, CURRENT_TIMESTAMP), 2, 3);
ALTER TABLE mxp_provision ALTER COLUMN ProvisionID RESTART WITH 1000;

-- Reports -------------------------------------------------------------------------------------

INSERT INTO mxi_objectclasses (ocid, ocisid, ocname, ocdisplayname, ocIdentity, occontext, ocsearchable) VALUES
    (850, 1, 'MX_REPORT', 'Report', 0, 0, 0);

INSERT INTO mxi_attributes (Attr_ID, IS_ID, AttrName, display_name, datatypeid, presentationtypeid, MultiValue,
        ReferenceObjectClass) VALUES
    (850, 1, 'MX_REPORT_RESULT', 'Report result', 1, 9, 0, 0),
    (851, 1, 'MX_REPORT_RESULT_REF', 'Link to the report result', 1, 1, 0, 0),
    (852, 1, 'MX_REPORT_ENTRY', 'Report on', 5, 8, 0, 1),
    (853, 1, 'MX_REPORT_DATE', 'Report date', 1, 13, 0, 0),
    (854, 1, 'MX_REPORT_FORMAT', 'Report format', 1, 1, 0, 0);

INSERT INTO mxi_entry (mcMSKEY, mcIdStore, mcACEntry, mcIdentityCategory) VALUES
    (860, 1, 0, 0),
    (861, 1, 0, 0),
    (862, 1, 0, 0);

INSERT INTO mxi_values (MSKEY, IS_ID, Attr_ID, aValue) VALUES
    (860, 1, 1, 'REPORT:ROLES_JDOE'), (860, 1, 2, 'Roles of John Doe'), (860, 1, 3, 'MX_REPORT'),
    (860, 1, 853, '2025-06-30'), (860, 1, 854, 'CSV'),
    (860, 1, 850, 'roles.csv:MSKEYVALUE;DISPLAYNAME' || CHAR(10) || 'ROLE:MANAGER;Manager' || CHAR(10)
        || 'ROLE:EMPLOYEE;Employee'),
    (861, 1, 1, 'REPORT:AUDIT_MSMITH'), (861, 1, 2, 'Audit of Mary Smith'), (861, 1, 3, 'MX_REPORT'),
    (861, 1, 853, '2025-07-01'), (861, 1, 851, 'http://reports.example.com/idm/861.pdf'),
    (862, 1, 1, 'REPORT:PENDING'), (862, 1, 2, 'Report in progress'), (862, 1, 3, 'MX_REPORT'),
    (862, 1, 853, '2025-07-02');

INSERT INTO mxi_link (mcUniqueId, mcThisMskey, mcOtherMskey, mcAttrId, mcLinkState, mcExecState,
        mcExecStateHierarchy, mcAssignedDirect, mcAssignedInheritCount, mcAssigner) VALUES
    (853, 860, 101, 12, 0, 1, 1, 1, 0, 101),
    (854, 861, 101, 12, 0, 1, 1, 1, 0, 101),
    (855, 862, 101, 12, 0, 1, 1, 1, 0, 101),
    (856, 860, 102, 852, 0, 1, 1, 1, 0, 101),
    (857, 861, 103, 852, 0, 1, 1, 1, 0, 101);
