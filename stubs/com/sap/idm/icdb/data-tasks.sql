-- Stand-in for the SAP Identity Center database (not to be had): tasks, requests and approvals on
-- the identity store of data-entries.sql.
-- Tasks (group 500 "Manage persons", ADMIN may run them on anybody): 2 changes the contact data of
-- a person (context variables, the mail needs an "@", the department is required; no customer
-- processing: OnSubmit is empty), 3 approves requests, 4 creates a
-- person; task 5 (group 501 "Self services") lets every user change his own contact data; task 6
-- resets a password after the questions MX_AUTHQ_PET and MX_AUTHQ_CITY (JDOE answered "Rex" and
-- "Berlin"; his password is "Welcome1"), task 7 runs when that fails. The identity store checks that a
-- new password is not the stored one.
-- The privileges PRIV:MAIL (303) and MX_PRIV:WD:TAB_HISTORY (304) belong to the repository GRC10,
-- whose risks the GRC peer analyses.
-- Requests 1001..1005 are those of the assignments of data-entries.sql. Approvals: MSMITH's and
-- JDOE's requests 510 and 511 wait for task 3; the pending values 520 and 521 would set the
-- department and the first name of OLDUSER; the assignments 500..503 (links) wait in mxa_approval
-- 500..503, the last one for JDOE, the others for ADMIN; JDOE's request 516 of task 2 is queued
-- until ADMIN approves it (approval 504).
-- Requests created at run time get ids from 1006 on, approvals from 1000 on.

INSERT INTO mxi_attributes (Attr_ID, IS_ID, AttrName, display_name, datatypeid, presentationtypeid,
        MultiValue, ReferenceObjectClass, encrypted_attr) VALUES
    (500, 1, 'MX_APPROVALS', 'Approvals', 1, 1, 1, 0, 0),
    (501, 1, 'MX_AUTODELEGATE_MSKEY', 'Delegate approvals to', 5, 8, 0, 1, 0),
    (502, 1, 'MX_AUTODELEGATE_MESSAGE', 'Delegation message', 1, 1, 0, 0, 0),
    (503, 1, 'MX_AUTHQ_PET', 'Name of your first pet', 1, 1, 0, 0, 2),
    (504, 1, 'MX_AUTHQ_CITY', 'City you were born in', 1, 1, 0, 0, 2),
    (505, 1, 'MX_FAILEDRECOVER', 'Failed password resets', 1, 1, 0, 0, 0),
    (506, 1, 'MX_PASSWORD', 'Password', 1, 10, 0, 0, 2),
    (507, 1, 'MX_ENTRY_REFERENCE', 'Entry', 5, 8, 0, 1, 0),
    (508, 1, 'MX_ATTRIBUTE_NAME', 'Attribute', 1, 1, 0, 0, 0),
    (509, 1, 'MX_ATTRIBUTE_VALUE', 'New value', 1, 1, 0, 0, 0),
    (510, 1, 'MX_APPROVERS', 'Approvers', 1, 1, 1, 0, 0),
    (511, 1, 'MX_DEPUTY', 'Deputy', 1, 3, 0, 0, 0),
    (512, 1, 'MX_REPOSITORYNAME', 'Repository', 1, 1, 0, 0, 0);

INSERT INTO mxi_objectclasses (ocid, ocisid, ocname, ocdisplayname, ocIdentity, occontext, ocsearchable) VALUES
    (500, 1, 'MX_PENDING_VALUE', 'Pending value', 0, 0, 0);

INSERT INTO mxi_objectclassattributes (ocobjectclass, Attr_ID, ocOrder, ocDisplayAttribute) VALUES
    (500, 1, 1, 1),
    (500, 507, 2, 1),
    (500, 508, 3, 1),
    (500, 509, 4, 1),
    (500, 510, 5, 0),
    (500, 500, 6, 0);

UPDATE mxi_idstores SET ChkPwdHistory = 1 WHERE is_id = 1;

INSERT INTO mxi_idsparameters (mcidsid, mckey, mcvalue) VALUES
    (1, 'MX_PWD_RESET', 'C0FFEE00-0000-4000-8000-000000000006'),
    (1, 'MX_SHOW_FAVORITE_TASKBAR', 'TRUE');

INSERT INTO mc_global_variables (VARNAME, VARVALUE, VARTYPE, VARCATEGORY, VARDESCRIPTION) VALUES
    ('MX_NEW_APPROVALS', 'TRUE', 0, -2, 'Show the approval management of IdM 7.2'),
    ('MX_ENHANCED_APPROVAL_UI', '1', 0, -2, 'Approvals of the new framework in the user interface'),
    ('MAX_FAVORITE_COUNT', '10', 0, -2, 'Most favorite tasks a user may have');

INSERT INTO mxp_provgroups (group_id, group_name, displayname, idstore, parent_group, wfshowgroup, wfdisplayorder) VALUES
    (500, 'MANAGE_PERSONS', 'Manage persons', 1, NULL, 1, 1),
    (501, 'SELF_SERVICES', 'Self services', 1, NULL, 1, 2);

INSERT INTO mxp_tasks (TaskID, TaskGuid, TaskName, DisplayName, IDStore, TaskGroup, TaskType, ProcessType,
        UITaskType, Task_Flags, ObjectClass, Enabled, Private, UseContextVars, OnSubmit, OnFlags,
        wfDisplayOrder, wfConfirmMessage, wfSaveOption) VALUES
    (2, 'C0FFEE00-0000-4000-8000-000000000002', 'Change contact data', 'Change contact data', 1, 500, 1, 0,
        1, 0, 1, 1, 0, 1, NULL, 0,
        1, 'Request %AUDITID%: the contact data of %MX_FIRSTNAME% will be changed.', 1),
    (3, 'C0FFEE00-0000-4000-8000-000000000003', 'Approve request', 'Approve request', 1, 500, 1, 0,
        1, 0, 1, 1, 0, 0, NULL, 0, 2, NULL, 1),
    (4, 'C0FFEE00-0000-4000-8000-000000000004', 'Create person', 'Create person', 1, 500, 1, 1,
        1, 1, 1, 1, 0, 0, NULL, 0, 3, NULL, 1),
    (5, 'C0FFEE00-0000-4000-8000-000000000005', 'My contact data', 'My contact data', 1, 501, 1, 0,
        1, 0, 1, 1, 0, 0, NULL, 0, 1, NULL, 1),
    (6, 'C0FFEE00-0000-4000-8000-000000000006', 'Reset password', 'Reset password', 1, 0, 1, 0,
        1003, 0, 1, 1, 1, 0, NULL, 0, 0, NULL, 1),
    (7, 'C0FFEE00-0000-4000-8000-000000000007', 'Password reset failed', 'Password reset failed', 1, 0, 1, 0,
        0, 0, 1, 1, 1, 0, NULL, 0, 0, NULL, 1);

INSERT INTO mxp_taskattributes (taskid, Attr_ID, display_order, listed, task_required_attr,
        task_regexvalidate, task_SqlAccessTask) VALUES
    (2, 4, 1, 1, NULL, NULL, NULL),
    (2, 6, 2, 1, NULL, '[^@]+@[^@]+', NULL),
    (2, 16, 3, 1, 1, NULL, NULL),
    (2, 511, 4, 1, NULL, NULL, 3),
    (3, 500, 1, 0, NULL, NULL, NULL),
    (4, 1, 1, 1, 1, NULL, NULL),
    (4, 2, 2, 1, NULL, NULL, NULL),
    (4, 5, 3, 1, NULL, NULL, NULL),
    (5, 4, 1, 1, NULL, NULL, NULL),
    (5, 6, 2, 1, NULL, NULL, NULL),
    (6, 506, 1, 1, 1, NULL, NULL);

INSERT INTO mxp_taskparameters (mctaskid, mckey, mcvalue) VALUES
    (6, 'MX_NUM_SHOW_QUESTIONS', '2'),
    (6, 'MX_NUM_REQ_ANSWERS', '2'),
    (6, 'MX_MIN_QUESTIONS', '2'),
    (6, 'MX_MAX_ATTEMPTS', '3'),
    (6, 'MX_PWDGEN_METHOD', '1'),
    (6, 'MX_BOTH_IDS', '1'),
    (6, 'MX_FAILED_TASK', 'C0FFEE00-0000-4000-8000-000000000007'),
    (6, 'MX_STEP_1_CAPTION', 'Enter your user ID'),
    (6, 'MX_STEP_2_CAPTION', 'Answer your questions'),
    (6, 'MX_STEP_3_CAPTION', 'Choose a new password'),
    (6, 'MX_STEP_4_CAPTION', 'Your password was reset');

INSERT INTO mxp_taskaccess (taskid, membertype, mskey, targetmembertype, targetmskey) VALUES
    (2, 1, 101, 0, 0),
    (3, 1, 101, 0, 0),
    (4, 1, 101, 0, 0),
    (5, 1, 0, 1, 0),
    (6, 0, 0, 0, 0),
    (7, 0, 0, 0, 0);

INSERT INTO mxp_audit (AuditID, TaskID, MSKEY, AuditRoot, PostedDate, StatusDate, ProvStatus, UserID, StartedBy) VALUES
    (1001, 1, 101, 1001, DATEADD(DAY, -20, CURRENT_TIMESTAMP), DATEADD(DAY, -20, CURRENT_TIMESTAMP), 1000, 'STARTEDBY:101', 101),
    (1002, 1, 102, 1002, DATEADD(DAY, -10, CURRENT_TIMESTAMP), DATEADD(DAY, -9, CURRENT_TIMESTAMP), 1000, 'STARTEDBY:101', 101),
    (1003, 1, 103, 1003, DATEADD(DAY, -1, CURRENT_TIMESTAMP), DATEADD(DAY, -1, CURRENT_TIMESTAMP), -1, 'STARTEDBY:101', 101),
    (1004, 1, 102, 1004, DATEADD(DAY, -2, CURRENT_TIMESTAMP), DATEADD(DAY, -2, CURRENT_TIMESTAMP), 1001, 'STARTEDBY:101', 101),
    (1005, 1, 103, 1005, DATEADD(DAY, -3, CURRENT_TIMESTAMP), DATEADD(DAY, -3, CURRENT_TIMESTAMP), 1000, 'STARTEDBY:101', 101),
    (510, 2, 103, 510, DATEADD(DAY, -1, CURRENT_TIMESTAMP), DATEADD(DAY, -1, CURRENT_TIMESTAMP), -1, 'STARTEDBY:103', 103),
    (511, 2, 102, 511, DATEADD(DAY, -1, CURRENT_TIMESTAMP), DATEADD(DAY, -1, CURRENT_TIMESTAMP), -1, 'STARTEDBY:102', 102),
    (512, 1, 103, 512, DATEADD(DAY, -2, CURRENT_TIMESTAMP), DATEADD(DAY, -2, CURRENT_TIMESTAMP), -1, 'STARTEDBY:103', 103),
    (513, 1, 103, 513, DATEADD(DAY, -2, CURRENT_TIMESTAMP), DATEADD(DAY, -2, CURRENT_TIMESTAMP), -1, 'STARTEDBY:103', 103),
    (514, 1, 102, 514, DATEADD(DAY, -1, CURRENT_TIMESTAMP), DATEADD(DAY, -1, CURRENT_TIMESTAMP), -1, 'STARTEDBY:102', 102),
    (515, 1, 104, 515, DATEADD(DAY, -1, CURRENT_TIMESTAMP), DATEADD(DAY, -1, CURRENT_TIMESTAMP), -1, 'STARTEDBY:101', 101),
    (516, 2, 102, 516, DATEADD(DAY, -1, CURRENT_TIMESTAMP), DATEADD(DAY, -1, CURRENT_TIMESTAMP), -1, 'STARTEDBY:102', 102),
    (520, 2, 104, 520, DATEADD(DAY, -1, CURRENT_TIMESTAMP), DATEADD(DAY, -1, CURRENT_TIMESTAMP), -1, 'STARTEDBY:101', 101),
    (521, 2, 104, 521, DATEADD(DAY, -1, CURRENT_TIMESTAMP), DATEADD(DAY, -1, CURRENT_TIMESTAMP), -1, 'STARTEDBY:101', 101);
ALTER TABLE mxp_audit ALTER COLUMN AuditID RESTART WITH 1006;

INSERT INTO mxp_provision (MSKEY, ActionID, AuditID, State) VALUES (102, 2, 516, 1);

-- Approvals of the old framework, answers to the questions of the password reset (MD5 of the
-- upper-case answer) and password (MD5) of JDOE, the repository of the privileges the GRC peer knows,
-- the pending values of OLDUSER
INSERT INTO mxi_values (MSKEY, IS_ID, Attr_ID, aValue) VALUES
    (103, 1, 500, 'STATUS=WAIT!!TASK=<3>!!AUDITID=<510>!!APPROVER=<0>!!REASON='),
    (102, 1, 500, 'STATUS=WAIT!!TASK=<3>!!AUDITID=<511>!!APPROVER=<0>!!REASON='),
    (102, 1, 503, '322bc8b0879e315d869ffab825d19bb0'),
    (102, 1, 504, '6c9bd029abc9676d1dde7e47514a3dc0'),
    (102, 1, 506, 'b56e0b4ea4962283bee762525c2d490f'),
    (303, 1, 512, 'GRC10'),
    (304, 1, 512, 'GRC10'),
    (520, 1, 1, 'PENDING:520'), (520, 1, 3, 'MX_PENDING_VALUE'), (520, 1, 508, 'MX_DEPARTMENT'),
    (520, 1, 509, 'Finance'), (520, 1, 510, '101'),
    (520, 1, 500, 'STATUS=WAIT!!TASK=<3>!!AUDITID=<520>!!APPROVER=<0>!!REASON='),
    (521, 1, 1, 'PENDING:521'), (521, 1, 3, 'MX_PENDING_VALUE'), (521, 1, 508, 'MX_FIRSTNAME'),
    (521, 1, 509, 'Otto'), (521, 1, 510, '101'),
    (521, 1, 500, 'STATUS=WAIT!!TASK=<3>!!AUDITID=<521>!!APPROVER=<0>!!REASON=');

INSERT INTO mxi_entry (mcMSKEY, mcIdStore, mcACEntry, mcIdentityCategory) VALUES
    (520, 1, 0, 0),
    (521, 1, 0, 0);

-- Assignments waiting for approval; the pending values' references to OLDUSER
INSERT INTO mxi_link (mcUniqueId, mcThisMskey, mcOtherMskey, mcAttrId, mcLinkState, mcExecState,
        mcExecStateHierarchy, mcAssignedDirect, mcReason, mcAssigner, mcAuditId) VALUES
    (500, 103, 303, 9, 1, 512, 512, 1, 'Mail account for Mary', 103, 512),
    (501, 103, 304, 9, 1, 512, 512, 1, 'History for Mary', 103, 513),
    (502, 102, 302, 9, 1, 512, 512, 1, 'To do tab for John', 102, 514),
    (503, 104, 303, 9, 1, 512, 512, 1, 'Mail account again', 101, 515),
    (520, 520, 104, 507, 0, 1, 1, 1, NULL, 101, 520),
    (521, 521, 104, 507, 0, 1, 1, 1, NULL, 101, 521);

INSERT INTO mxi_link_audit (mcLinkId, mcAuditID, mcDate, mcOperation, mcResponsible, mcReason,
        mcMSKEYUser, mcMSKEYAssignment) VALUES
    (500, 512, DATEADD(DAY, -2, CURRENT_TIMESTAMP), 0, 103, 'Mail account for Mary', 103, 303),
    (501, 513, DATEADD(DAY, -2, CURRENT_TIMESTAMP), 0, 103, 'History for Mary', 103, 304),
    (502, 514, DATEADD(DAY, -1, CURRENT_TIMESTAMP), 0, 102, 'To do tab for John', 102, 302),
    (503, 515, DATEADD(DAY, -1, CURRENT_TIMESTAMP), 0, 101, 'Mail account again', 104, 303);

INSERT INTO mxa_approval (UniqueID, ApprovalType, DateAdded, ApprovalMSKEY, AuditID, TaskID, LinkID,
        EntryMSKEY, AssignmentMSKEY, ExpiryDate, Reason, RequestedBy, RequestedApprovals,
        TimeoutRule, MaxEscalations, TimeoutEscalations) VALUES
    (500, 1, DATEADD(DAY, -2, CURRENT_TIMESTAMP), 103, 512, 1, 500, 103, 303,
        DATEADD(DAY, 12, CURRENT_TIMESTAMP), 'Mail account for Mary', 103, 1, 1, 2, DATEADD(DAY, 5, CURRENT_TIMESTAMP)),
    (501, 1, DATEADD(DAY, -2, CURRENT_TIMESTAMP), 103, 513, 1, 501, 103, 304,
        DATEADD(DAY, 12, CURRENT_TIMESTAMP), 'History for Mary', 103, 1, 0, 0, NULL),
    (502, 1, DATEADD(DAY, -1, CURRENT_TIMESTAMP), 102, 514, 1, 502, 102, 302,
        DATEADD(DAY, 13, CURRENT_TIMESTAMP), 'To do tab for John', 102, 1, 0, 0, NULL),
    (503, 1, DATEADD(DAY, -1, CURRENT_TIMESTAMP), 104, 515, 1, 503, 104, 303,
        DATEADD(DAY, 13, CURRENT_TIMESTAMP), 'Mail account again', 101, 1, 0, 0, NULL),
    (504, 200, DATEADD(DAY, -1, CURRENT_TIMESTAMP), 102, 516, 2, NULL, 102, NULL,
        DATEADD(DAY, 13, CURRENT_TIMESTAMP), 'New mail address', 102, 1, 0, 0, NULL);
ALTER TABLE mxa_approval ALTER COLUMN UniqueID RESTART WITH 1000;

INSERT INTO mxa_approvers (ApprovalID, ApproverMSKEY) VALUES
    (500, 101),
    (501, 101),
    (502, 101),
    (503, 102),
    (504, 101);

INSERT INTO mxa_approval_history (ApprovalID, UserMSKEY, EventDate, EventReason, Operation) VALUES
    (500, 103, DATEADD(DAY, -2, CURRENT_TIMESTAMP), 'Mail account for Mary', 0),
    (501, 103, DATEADD(DAY, -2, CURRENT_TIMESTAMP), 'History for Mary', 0),
    (502, 102, DATEADD(DAY, -1, CURRENT_TIMESTAMP), 'To do tab for John', 0),
    (503, 101, DATEADD(DAY, -1, CURRENT_TIMESTAMP), 'Mail account again', 0),
    (504, 102, DATEADD(DAY, -1, CURRENT_TIMESTAMP), 'New mail address', 0);
