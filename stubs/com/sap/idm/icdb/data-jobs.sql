-- Stand-in for the SAP Identity Center database (not to be had): jobs, repositories, packages and
-- configuration constants to work on.
-- ADMIN (101) may read and change the configuration and export and import it (privileges 701..703,
-- links 701..703). Packages are enabled. Repository type 2 LDAP (package 2) defines LDAP_HOST,
-- LDAP_PORT (389) and the hidden LDAP_SYNC_STATE; type 3 LEGACY belongs to no package. Repositories
-- 2 CORP_LDAP and 3 BRANCH_LDAP (without jobs of its own) are of type LDAP.
-- Jobs: 50 "Read users - [CORP_LDAP]" (idle, nightly, on dispatcher DISP1, two runs: ten minutes
-- and two days ago, the older with errors), 51 "Provision to LDAP - [CORP_LDAP]" (running), 52
-- "Cleanup" (disabled), 53 "Read users" (the shared master job of LDAP repositories).
-- Schedule rules 1 (every 10 minutes) and 2 (nightly at 02:00, Monday to Friday).

INSERT INTO mxi_entry (mcMSKEY, mcIdStore, mcACEntry, mcIdentityCategory) VALUES
    (701, 1, 0, 0),
    (702, 1, 0, 0),
    (703, 1, 0, 0);

INSERT INTO mxi_values (MSKEY, IS_ID, Attr_ID, aValue) VALUES
    (701, 1, 1, 'MX_PRIV:CONFIG_RW'), (701, 1, 2, 'Change the configuration'), (701, 1, 3, 'MX_PRIVILEGE'),
    (702, 1, 1, 'MX_PRIV:TRANSPORT:EXPORT'), (702, 1, 2, 'Export the configuration'), (702, 1, 3, 'MX_PRIVILEGE'),
    (703, 1, 1, 'MX_PRIV:TRANSPORT:IMPORT'), (703, 1, 2, 'Import a configuration'), (703, 1, 3, 'MX_PRIVILEGE');

INSERT INTO mxi_link (mcUniqueId, mcThisMskey, mcOtherMskey, mcAttrId, mcLinkState, mcExecState,
        mcExecStateHierarchy, mcAssignedDirect, mcAssignedInheritCount, mcReason, mcAssigner) VALUES
    (701, 101, 701, 9, 0, 1, 1, 1, 0, 'Administrator', 101),
    (702, 101, 702, 9, 0, 1, 1, 1, 0, 'Administrator', 101),
    (703, 101, 703, 9, 0, 1, 1, 1, 0, 'Administrator', 101);

INSERT INTO mc_global_variables (VARNAME, VARVALUE, VARTYPE, VARCATEGORY, VARDESCRIPTION) VALUES
    ('MX_PACKAGES_ENABLED', 'TRUE', 0, -2, 'Packages are enabled'),
    ('MX_JOBS_MAIL_SERVER', 'mail.example.com', 0, -1, 'Mail server of the jobs'),
    ('MX_JOBS_ARCHIVE_DAYS', '30', 0, -1, 'Days the job logs are kept'),
    ('MX_JOBS_EXPORT_DIR', 'C:\usr\sap\idm\export', 7, -1, 'Folder of the exports');

INSERT INTO mc_package (mcPackageID, mcPackageLevel, mcDisplayName, mcQualifiedName, mcPackageType, mcIdStore,
        mcDescription, mcMajorVersion, mcMinorVersion) VALUES
    (2, 0, 'LDAP connector', 'com.sap.idm.connector.ldap', 0, 1, 'Reads and writes LDAP directories', 1, 2),
    (3, 1, 'Provisioning framework', 'com.sap.idm.pf', 0, 1, 'Tasks and jobs the connectors use', 2, 0);

INSERT INTO mc_package_variables (mcPackageID, VARNAME, VARVALUE, VARDescription, VARFlags, VarCategory, VarType,
        VarBehavior) VALUES
    (2, 'LDAP_TIMEOUT', '30', 'Timeout in seconds', 0, -1, 0, 0),
    (2, 'LDAP_PAGE_SIZE', '500', 'Entries read at a time', 0, -1, 0, 0),
    (2, 'LDAP_SCHEMA_VERSION', '3', 'Set by the package', 0, -1, 0, 1);

INSERT INTO mc_repository_type (rep_id, rep_name, rep_description, rep_guid, mcPackageID, mcQualifiedName) VALUES
    (2, 'LDAP', 'LDAP directory', 'B2A6D7C0-0000-4000-8000-000000000002', 2, 'com.sap.idm.connector.ldap.LDAP'),
    (3, 'LEGACY', 'Repository type of no package', 'B2A6D7C0-0000-4000-8000-000000000003', NULL, NULL);

INSERT INTO mc_repository_type_vars (rep_type, VARNAME, VARVALUE, VARTYPE, VARCATEGORY, VARDESCRIPTION, VARPROMPT,
        VARDISPLAYORDER) VALUES
    (2, 'LDAP_HOST', '', 0, 0, 'Host of the directory', 'Host', 1),
    (2, 'LDAP_PORT', '389', 0, 0, 'Port of the directory', 'Port', 2),
    (2, 'LDAP_SYNC_STATE', '0', 0, -4, 'State of the synchronization', NULL, 3),
    (3, 'LEGACY_FILE', '', 7, 0, 'File to read', 'File', 1);

INSERT INTO mc_repository (rep_id, rep_name, rep_description, rep_type, mcRepositoryTypeQN) VALUES
    (2, 'CORP_LDAP', 'Corporate directory', 2, 'com.sap.idm.connector.ldap.LDAP'),
    (3, 'BRANCH_LDAP', 'Directory of a branch', 2, 'com.sap.idm.connector.ldap.LDAP');

INSERT INTO mc_repository_vars (REPOSITORY, VARNAME, VARVALUE, VARTYPE, VARCATEGORY, VARDESCRIPTION) VALUES
    (2, 'LDAP_HOST', 'ldap.example.com', 0, 0, 'Host of the directory'),
    (2, 'LDAP_PORT', '636', 0, 0, 'Port of the directory'),
    (2, 'LDAP_SYNC_STATE', '0', 0, -4, 'State of the synchronization'),
    (3, 'LDAP_HOST', 'branch.example.com', 0, 0, 'Host of the directory'),
    (3, 'LDAP_PORT', '389', 0, 0, 'Port of the directory'),
    (3, 'LDAP_SYNC_STATE', '0', 0, -4, 'State of the synchronization');

INSERT INTO mc_schedule_rules (RULENO, NAME, RULE_TYPE, DESCRIPTION, WEEKDAYS, RULE_MINUTES, RULE_TIME) VALUES
    (1, 'Every 10 minutes', 1, 'Runs every ten minutes', 0, 10, NULL),
    (2, 'Nightly', 2, 'Runs at 02:00 from Monday to Friday', 31, NULL, '02:00');

INSERT INTO mc_job_group (Group_Id, Group_Name, IdStore) VALUES
    (2, 'LDAP jobs', 1);

INSERT INTO mc_jobs (JobId, JobGuid, Group_Id, Name, Description, Schedule_Rule, Machine, State, Active, Provision,
        ScheduledTime, StartTime, StopTime, Repository, SharedMaster, mcRepositoryTypeId, mcRepositoryTypeQN) VALUES
    (50, 'D0B50000-0000-4000-8000-000000000050', 2, 'Read users - [CORP_LDAP]', 'Reads the users of the directory',
        2, 'DISP1', 1, 1, 0, DATEADD(HOUR, 6, CURRENT_TIMESTAMP), DATEADD(MINUTE, -10, CURRENT_TIMESTAMP),
        DATEADD(MINUTE, -9, CURRENT_TIMESTAMP), 2, 0, NULL, NULL),
    (51, 'D0B50000-0000-4000-8000-000000000051', 2, 'Provision to LDAP - [CORP_LDAP]', 'Writes the directory',
        1, 'DISP1', 2, 1, 1, NULL, DATEADD(MINUTE, -1, CURRENT_TIMESTAMP), NULL, 2, 0, NULL, NULL),
    (52, 'D0B50000-0000-4000-8000-000000000052', 2, 'Cleanup', 'Removes old job logs', 0, NULL, 0, 0, 0, NULL, NULL,
        NULL, NULL, 0, NULL, NULL),
    (53, 'D0B50000-0000-4000-8000-000000000053', 2, 'Read users', 'Reads the users of an LDAP directory', 0, NULL, 1,
        1, 0, NULL, NULL, NULL, NULL, 1, 2, 'com.sap.idm.connector.ldap.LDAP');

INSERT INTO mc_dispatcher (DispatcherId, Name, Machine) VALUES
    (2, 'DISP1', 'idmhost1');

INSERT INTO mc_job_dispatchers (JobId, DispatcherId) VALUES
    (50, 2),
    (51, 2);

INSERT INTO mc_logs (Log_Id, Job_Id, LogDate, Time_Used, Total, Adds, Mods, NoOp, Dels, Warns, Errs, Dispatcher,
        Description, LogData, LogPath) VALUES
    (50, 50, DATEADD(MINUTE, -9, CURRENT_TIMESTAMP), 42, 100, 5, 3, 92, 0, 0, 0, 'DISP1', 'Read users',
        'Read 100 users', 'C:\usr\sap\idm\logs\job50_1.log'),
    (51, 50, DATEADD(DAY, -2, CURRENT_TIMESTAMP), 40, 100, 0, 1, 97, 0, 0, 2, 'DISP1', 'Read users',
        'Two users could not be read', 'C:\usr\sap\idm\logs\job50_0.log'),
    (52, 51, DATEADD(HOUR, -1, CURRENT_TIMESTAMP), 5, 3, 0, 3, 0, 0, 1, 0, 'DISP1', 'Provision to LDAP',
        'One user without mail address', NULL);
