-- Stand-in for the SAP Identity Center database (not to be had): a small identity store to work on.
-- Persons 101 ADMIN, 102 JDOE, 103 MSMITH, 104 OLDUSER (inactive); roles 201 ROLE:EMPLOYEE
-- (display name a language key), 202 ROLE:MANAGER (seen by its members and owners only, contains
-- ROLE:EMPLOYEE); privileges 301..304; group 401 GROUP:SALES (an entry type that is a context).
-- Links (assignments): ADMIN has the privileges 301, 302; JDOE has ROLE:MANAGER (link 3) and with
-- it ROLE:EMPLOYEE and PRIV:MAIL (links 6, 7, inherited), and the failed assignment 9 of 304;
-- MSMITH has a requested assignment of ROLE:EMPLOYEE starting next month (8) and a declined one of
-- 302 (11); ADMIN owns ROLE:EMPLOYEE (10). Task 1 changes a person (allowed values of attributes).
-- The data of other parts takes entry and link ids 500..999, repository ids 2..99 and task ids from
-- 2 on; entries and links created at run time get ids from 1000 on, repositories from 100 on.

INSERT INTO mc_repository_type (rep_id, rep_name, rep_description, rep_guid) VALUES
    (1, 'WORKFLOW', 'Workflow user interface', 'B2A6D7C0-0000-4000-8000-000000000001');
INSERT INTO mc_repository (rep_id, rep_name, rep_description, rep_type) VALUES
    (1, 'IDM_UI', 'Identity Management user interface', 1);
ALTER TABLE mc_repository ALTER COLUMN rep_id RESTART WITH 100;

INSERT INTO mc_version_info (versionname, versionvalue) VALUES
    ('IC_VERSION', '7.20.10.0'),
    ('PROCEDURE_VERSION', '1070');

INSERT INTO mc_global_variables (VARNAME, VARVALUE, VARTYPE, VARCATEGORY, VARDESCRIPTION) VALUES
    ('HIDE_ENHANCED_ASSIGNMENT_DETAILS', '1', 0, -2, 'Hide the details of assignments in the UI');

INSERT INTO mxi_idstores (is_id, idstorename, resultsize, workflowrepository, ldapattribute,
        wfWelcomeFieldHeader, wFwelcomeFieldFooter) VALUES
    (1, 'Enterprise people', 20, 1, 1, 'Welcome to Identity Management', 'Contact the help desk for support');

INSERT INTO mxi_pwddictionary (is_id, pwdreserved) VALUES (1, 'PASSWORD'), (1, 'SECRET');

INSERT INTO mxi_objectclasses (ocid, ocisid, ocname, ocdisplayname, ocIdentity, occontext) VALUES
    (1, 1, 'MX_PERSON', 'Person', 1, 0),
    (2, 1, 'MX_ROLE', 'Business role', 0, 0),
    (3, 1, 'MX_PRIVILEGE', 'Privilege', 0, 0),
    (4, 1, 'MX_GROUP', 'Group', 0, 1);

INSERT INTO mxi_attributes (Attr_ID, IS_ID, AttrName, display_name, datatypeid, presentationtypeid,
        MultiValue, ReferenceObjectClass, SqlValuesTable) VALUES
    (1, 1, 'MSKEYVALUE', 'Unique ID', 1, 1, 0, 0, NULL),
    (2, 1, 'DISPLAYNAME', 'Display name', 1, 1, 0, 0, NULL),
    (3, 1, 'MX_ENTRYTYPE', 'Entry type', 1, 1, 0, 0, NULL),
    (4, 1, 'MX_FIRSTNAME', 'First name', 1, 1, 0, 0, NULL),
    (5, 1, 'MX_LASTNAME', 'Last name', 1, 1, 0, 0, NULL),
    (6, 1, 'MX_MAIL_PRIMARY', 'E-mail', 1, 15, 0, 0, NULL),
    (7, 1, 'MX_INACTIVE', 'Inactive', 1, 5, 0, 0, NULL),
    (8, 1, 'MXREF_MX_ROLE', 'Roles', 5, 8, 1, 2, NULL),
    (9, 1, 'MXREF_MX_PRIVILEGE', 'Privileges', 5, 8, 1, 3, NULL),
    (10, 1, 'MX_AUTOROLE', 'Inherited roles', 5, 8, 1, 2, NULL),
    (11, 1, 'MX_AUTOPRIVILEGE', 'Inherited privileges', 5, 8, 1, 3, NULL),
    (12, 1, 'MX_OWNER', 'Owner', 5, 8, 1, 1, NULL),
    (13, 1, 'MXMEMBER_MX_PERSON', 'Members', 5, 8, 1, 1, NULL),
    (14, 1, 'MX_CTX_TYPE', 'Context types', 1, 4, 1, 0, NULL),
    (15, 1, 'MX_USER_PREFS', 'User preferences', 1, 11, 0, 0, NULL),
    (16, 1, 'MX_DEPARTMENT', 'Department', 1, 3, 0, 0, NULL),
    (17, 1, 'MX_COUNTRY', 'Country', 1, 16, 0, 0, 'idm_ovh_country');

INSERT INTO mxi_valuechoice (Attr_ID, taskid, attr_value) VALUES
    (16, 0, 'Finance'),
    (16, 0, 'Sales'),
    (16, 0, 'Support'),
    (16, 1, 'Sales'),
    (16, 1, 'Support');

INSERT INTO mxi_objectclassattributes (ocobjectclass, Attr_ID, ocOrder, ocDisplayAttribute,
        ocValidity, ocReason, ocContext, ocStatus) VALUES
    (1, 1, 1, 1, 0, 0, 0, 0),
    (1, 2, 2, 1, 0, 0, 0, 0),
    (1, 4, 3, 1, 0, 0, 0, 0),
    (1, 5, 4, 1, 0, 0, 0, 0),
    (1, 6, 5, 1, 0, 0, 0, 0),
    (1, 16, 6, 0, 0, 0, 0, 0),
    (1, 17, 7, 0, 0, 0, 0, 0),
    (1, 7, 8, 0, 0, 0, 0, 0),
    (1, 8, 9, 0, 1, 1, 1, 1),
    (1, 9, 10, 0, 1, 1, 0, 1),
    (1, 15, 11, 0, 0, 0, 0, 0),
    (2, 1, 1, 1, 0, 0, 0, 0),
    (2, 2, 2, 1, 0, 0, 0, 0),
    (2, 14, 3, 0, 0, 0, 0, 0),
    (2, 8, 4, 0, 0, 0, 0, 0),
    (2, 9, 5, 0, 0, 0, 0, 0),
    (2, 13, 6, 0, 0, 0, 0, 0),
    (2, 12, 7, 0, 0, 0, 0, 0),
    (3, 1, 1, 1, 0, 0, 0, 0),
    (3, 2, 2, 1, 0, 0, 0, 0),
    (3, 13, 3, 0, 0, 0, 0, 0),
    (4, 1, 1, 1, 0, 0, 0, 0),
    (4, 2, 2, 1, 0, 0, 0, 0);

INSERT INTO mxi_entry (mcMSKEY, mcIdStore, mcACEntry, mcIdentityCategory) VALUES
    (101, 1, 0, 1),
    (102, 1, 0, 1),
    (103, 1, 0, 2),
    (104, 1, 0, 1),
    (201, 1, 0, 0),
    (202, 1, 1, 0),
    (301, 1, 0, 0),
    (302, 1, 0, 0),
    (303, 1, 0, 0),
    (304, 1, 0, 0),
    (401, 1, 0, 0);
ALTER TABLE mxi_entry ALTER COLUMN mcMSKEY RESTART WITH 1000;

INSERT INTO mxi_values (MSKEY, IS_ID, Attr_ID, aValue) VALUES
    (101, 1, 1, 'ADMIN'), (101, 1, 2, 'Administrator'), (101, 1, 3, 'MX_PERSON'),
    (101, 1, 4, 'Ada'), (101, 1, 5, 'Admin'), (101, 1, 6, 'admin@example.com'),
    (101, 1, 16, 'Support'),
    (101, 1, 15, 'Iy0tTm8gaGVhZGVyLS0KdGhlbWU9ZGFyawpsaXN0X3Jvd3M9MjUK'),
    (102, 1, 1, 'JDOE'), (102, 1, 2, 'John Doe'), (102, 1, 3, 'MX_PERSON'),
    (102, 1, 4, 'John'), (102, 1, 5, 'Doe'), (102, 1, 6, 'john.doe@example.com'),
    (102, 1, 16, 'Sales'), (102, 1, 17, 'DE'),
    (103, 1, 1, 'MSMITH'), (103, 1, 2, 'Mary Smith'), (103, 1, 3, 'MX_PERSON'),
    (103, 1, 4, 'Mary'), (103, 1, 5, 'Smith'), (103, 1, 6, 'mary.smith@example.com'),
    (103, 1, 16, 'Sales'),
    (104, 1, 1, 'OLDUSER'), (104, 1, 2, 'Old User'), (104, 1, 3, 'MX_PERSON'),
    (104, 1, 4, 'Old'), (104, 1, 5, 'User'), (104, 1, 7, '1'),
    (201, 1, 1, 'ROLE:EMPLOYEE'), (201, 1, 2, '#ROLE_EMPLOYEE'), (201, 1, 3, 'MX_ROLE'),
    (201, 1, 14, 'MX_GROUP'),
    (202, 1, 1, 'ROLE:MANAGER'), (202, 1, 2, 'Manager'), (202, 1, 3, 'MX_ROLE'),
    (202, 1, 14, 'MX_GROUP'),
    (301, 1, 1, 'MX_PRIV:WD:TAB_MANAGE'), (301, 1, 2, 'Manage tab'), (301, 1, 3, 'MX_PRIVILEGE'),
    (302, 1, 1, 'MX_PRIV:WD:TAB_TODO'), (302, 1, 2, 'To do tab'), (302, 1, 3, 'MX_PRIVILEGE'),
    (303, 1, 1, 'PRIV:MAIL'), (303, 1, 2, 'Mail account'), (303, 1, 3, 'MX_PRIVILEGE'),
    (304, 1, 1, 'MX_PRIV:WD:TAB_HISTORY'), (304, 1, 2, 'History tab'), (304, 1, 3, 'MX_PRIVILEGE'),
    (401, 1, 1, 'GROUP:SALES'), (401, 1, 2, 'Sales'), (401, 1, 3, 'MX_GROUP');

INSERT INTO mxi_link (mcUniqueId, mcThisMskey, mcOtherMskey, mcAttrId, mcLinkState, mcExecState,
        mcExecStateHierarchy, mcAssignedDirect, mcAssignedInheritCount, mcReason, mcContextMskey,
        mcAssigner, mcValidFrom, mcAuditId) VALUES
    (1, 101, 301, 9, 0, 1, 1, 1, 0, 'Administrator', NULL, 101, NULL, 1001),
    (2, 101, 302, 9, 0, 1, 1, 1, 0, 'Administrator', NULL, 101, NULL, 1001),
    (3, 102, 202, 8, 0, 1, 1, 1, 0, 'New manager', 401, 101, NULL, 1002),
    (4, 202, 201, 8, 0, 1, 1, 1, 0, NULL, NULL, 101, NULL, NULL),
    (5, 201, 303, 9, 0, 1, 1, 1, 0, NULL, NULL, 101, NULL, NULL),
    (6, 102, 201, 8, 0, 1, 1, 0, 1, NULL, NULL, 101, NULL, 1002),
    (7, 102, 303, 9, 0, 1, 1, 0, 1, NULL, NULL, 101, NULL, 1002),
    (8, 103, 201, 8, 1, 512, 512, 1, 0, 'Starts next month', NULL, 101, DATEADD(DAY, 30, CURRENT_TIMESTAMP), 1003),
    (9, 102, 304, 9, 0, 4, 4, 1, 0, 'History for the manager', NULL, 101, NULL, 1004),
    (10, 201, 101, 12, 0, 1, 1, 1, 0, NULL, NULL, 101, NULL, NULL),
    (11, 103, 302, 9, 0, 2, 2, 1, 0, 'To do tab for Mary', NULL, 101, NULL, 1005);
ALTER TABLE mxi_link ALTER COLUMN mcUniqueId RESTART WITH 1000;

INSERT INTO mxi_root_reference (mcThisLinkId, mcRootLinkId) VALUES (6, 3), (7, 3);

INSERT INTO mxi_link_audit (mcLinkId, mcAuditID, mcDate, mcOperation, mcResponsible, mcReason,
        mcMSKEYUser, mcMSKEYAssignment, mcMSKEYContext) VALUES
    (3, 1002, DATEADD(DAY, -10, CURRENT_TIMESTAMP), 0, 102, 'New manager', 102, 202, 401),
    (3, 1002, DATEADD(DAY, -9, CURRENT_TIMESTAMP), 2, 101, 'Approved by the administrator', 102, 202, 401),
    (3, 1002, DATEADD(DAY, -9, CURRENT_TIMESTAMP), 1, 101, NULL, 102, 202, 401),
    (8, 1003, DATEADD(DAY, -1, CURRENT_TIMESTAMP), 0, 101, 'Starts next month', 103, 201, NULL),
    (9, 1004, DATEADD(DAY, -2, CURRENT_TIMESTAMP), 1, 101, 'History for the manager', 102, 304, NULL),
    (11, 1005, DATEADD(DAY, -3, CURRENT_TIMESTAMP), 3, 101, 'Not now', 103, 302, NULL);

INSERT INTO mxp_audit_extra (ae_AuditID, ae_MSKEY, ae_OtherMSKEY, ae_AddedDate, ae_Title, ae_ShortText, ae_AddInfo) VALUES
    (1002, 102, 202, DATEADD(DAY, -9, CURRENT_TIMESTAMP), 'Approval', 'Approved by Administrator', 'Ticket 4711');

INSERT INTO mc_language_translations (langidstore, langcode, langkey, langvalue) VALUES
    (1, 'EN', '#ROLE_EMPLOYEE', 'Employee'),
    (1, 'DE', '#ROLE_EMPLOYEE', 'Mitarbeiter');

INSERT INTO mxp_tasks (TaskID, TaskGuid, TaskName, DisplayName, IDStore, TaskType, UITaskType,
        ObjectClass, Enabled) VALUES
    (1, 'C0FFEE00-0000-4000-8000-000000000001', 'Change person', 'Change person', 1, 1, 1, 1, 1);

INSERT INTO mxp_taskattributes (taskid, Attr_ID, display_order, listed) VALUES
    (1, 4, 1, 1),
    (1, 5, 2, 1),
    (1, 16, 3, 1),
    (1, 17, 4, 1),
    (1, 8, 5, 1);

-- an object value help table of a customer: key, text, language, value set
CREATE TABLE idm_ovh_country (
    ValKey VARCHAR(64) NOT NULL,
    ValText VARCHAR(255) NOT NULL,
    ValLocale VARCHAR(16),
    ValId VARCHAR(64)
);
INSERT INTO idm_ovh_country (ValKey, ValText, ValLocale, ValId) VALUES
    ('DE', 'Germany', 'EN', NULL),
    ('DK', 'Denmark', 'EN', NULL),
    ('FR', 'France', 'EN', NULL),
    ('NO', 'Norway', 'EN', NULL);
