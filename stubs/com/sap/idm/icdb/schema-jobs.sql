-- Stand-in for the SAP Identity Center database (not to be had): the tables and views of the
-- job, repository, package and configuration-change operations of the IdM JMX service, in their plainest form.
--
-- Objects of this part: mc_job_group, mc_jobs, mc_schedule_rules, mc_dispatcher, mc_job_dispatchers,
-- mc_logs, mc_repository_type_vars, mc_package, mc_package_variables, mc_configchange,
-- mc_configchange_details; the views mcv_joblist, mcv_schedrules, mcv_job_dispatchers, mcmv_joblog,
-- mcv_repository_defs, mxpv_packages, mxpv_configchange, mxpv_configchange_details.
--
-- Job states (State): 0 disabled, 1 idle, 2 running, 3 stopping (a dispatcher stops it), -1 error,
-- -2 timeout. A job runs when its ScheduledTime has come. Active 0 is a disabled job.
-- A job of a repository (Repository, its rep_id) is named "<name> - [<repository name>]"; a job
-- of a repository type (mcRepositoryTypeId) that is a shared master (SharedMaster 1) runs for every
-- repository of the type that has no job of its own with its name.

-- Jobs ----------------------------------------------------------------------------------------

-- The folders of the jobs in the identity stores
CREATE TABLE mc_job_group (
    Group_Id INT NOT NULL PRIMARY KEY,
    Group_Name VARCHAR(255) NOT NULL,
    IdStore INT
);

CREATE TABLE mc_jobs (
    JobId INT IDENTITY PRIMARY KEY,
    JobGuid VARCHAR(64),
    Group_Id INT,
    Name VARCHAR(255) NOT NULL,
    Description VARCHAR(1024),
    Schedule_Rule INT DEFAULT 0,
    Engine_Type INT DEFAULT 0,
    Machine VARCHAR(255),
    StartTime TIMESTAMP,
    StopTime TIMESTAMP,
    JobCounter INT DEFAULT 0,
    State INT DEFAULT 1,
    Active INT DEFAULT 1,
    Status INT DEFAULT 0,
    StatusText VARCHAR(1024),
    NumErrors INT DEFAULT 0,
    NumTries INT DEFAULT 0,
    NumEntries INT DEFAULT 0,
    CurrentEntry INT DEFAULT 0,
    CurrentTime TIMESTAMP,
    ScheduledTime TIMESTAMP,
    Max_LogEntries INT DEFAULT 0,
    Max_SaveJobs INT DEFAULT 0,
    Test INT DEFAULT 0,
    Current_Machine VARCHAR(255),
    Changed_By VARCHAR(255),
    Changed_Date TIMESTAMP,
    Provision INT DEFAULT 0,
    Priority_Def INT DEFAULT 0,
    Locked_Job INT DEFAULT 0,
    Locked_By VARCHAR(255),
    Locked_Date TIMESTAMP,
    Priority_Actual INT DEFAULT 0,
    BootstrapJob INT DEFAULT 0,
    Repository INT,
    SharedMaster INT DEFAULT 0,
    mcRepositoryTypeId INT,
    mcRepositoryTypeQN VARCHAR(512)
);

-- Schedule rules: rule type 1 runs every rule_minutes minutes; rule type 2 daily at rule_time
-- (HH:MM) on the weekdays of the mask WEEKDAYS (1 Monday, 2 Tuesday, ... 64 Sunday; 0 every day)
CREATE TABLE mc_schedule_rules (
    RULENO INT NOT NULL PRIMARY KEY,
    NAME VARCHAR(255) NOT NULL,
    RULE_TYPE INT NOT NULL,
    DESCRIPTION VARCHAR(1024),
    WEEKDAYS INT DEFAULT 0,
    RULE_MINUTES INT,
    RULE_TIME VARCHAR(5)
);

-- The dispatchers and the jobs each of them runs
CREATE TABLE mc_dispatcher (
    DispatcherId INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255) NOT NULL,
    Machine VARCHAR(255)
);

CREATE TABLE mc_job_dispatchers (
    JobId INT NOT NULL,
    DispatcherId INT NOT NULL,
    PRIMARY KEY (JobId, DispatcherId)
);

-- The runs of the jobs: counts of the entries read, added, modified, unchanged, deleted, with
-- warnings and with errors; the log text and the file the log was written to
CREATE TABLE mc_logs (
    Log_Id INT IDENTITY PRIMARY KEY,
    Job_Id INT NOT NULL,
    LogDate TIMESTAMP NOT NULL,
    Time_Used INT DEFAULT 0,
    Total INT DEFAULT 0,
    Adds INT DEFAULT 0,
    Mods INT DEFAULT 0,
    NoOp INT DEFAULT 0,
    Dels INT DEFAULT 0,
    Warns INT DEFAULT 0,
    Errs INT DEFAULT 0,
    Dispatcher VARCHAR(255),
    Description VARCHAR(1024),
    LogData CLOB,
    LogPath VARCHAR(1024)
);

CREATE VIEW mcv_joblist AS
SELECT CASE j.State WHEN 0 THEN 'Disabled' WHEN 1 THEN 'Idle' WHEN 2 THEN 'Running'
                    WHEN 3 THEN 'Stopping' WHEN -1 THEN 'Error' WHEN -2 THEN 'Timeout' END AS StateText,
       g.Group_Name, g.IdStore AS idstore, j.JobId, j.JobGuid, j.Group_Id, j.Name, j.Description,
       j.Schedule_Rule, j.Engine_Type, j.Machine, j.StartTime, j.StopTime, j.JobCounter, j.State,
       j.Active, j.Status, j.StatusText, j.NumErrors, j.NumTries, j.NumEntries, j.CurrentEntry,
       j.CurrentTime, j.ScheduledTime, j.Max_LogEntries, j.Max_SaveJobs, j.Test, j.Current_Machine,
       j.Changed_By, j.Changed_Date, j.Provision, j.Priority_Def, j.Locked_Job, j.Locked_By,
       j.Locked_Date, j.Priority_Actual, j.BootstrapJob, r.rep_name AS Repository, j.SharedMaster
FROM mc_jobs j
LEFT JOIN mc_job_group g ON g.Group_Id = j.Group_Id
LEFT JOIN mc_repository r ON r.rep_id = j.Repository;

CREATE VIEW mcv_schedrules AS
SELECT RULENO, NAME, RULE_TYPE, DESCRIPTION,
       CASE RULE_TYPE WHEN 1 THEN 'Interval' WHEN 2 THEN 'Daily' END AS RULE_NAME, WEEKDAYS
FROM mc_schedule_rules;

CREATE VIEW mcv_job_dispatchers AS
SELECT jd.JobId AS jobid, d.DispatcherId AS dispatcherid, d.Name AS name, d.Machine AS machine
FROM mc_job_dispatchers jd JOIN mc_dispatcher d ON d.DispatcherId = jd.DispatcherId;

CREATE VIEW mcmv_joblog AS
SELECT l.Log_Id AS log_id, l.Job_Id AS job_id, j.Name AS name, l.LogDate AS logdate,
       l.Time_Used AS time_used, l.Total AS total, l.Adds AS adds, l.Mods AS mods, l.NoOp AS noop,
       l.Dels AS dels, l.Warns AS warns, l.Errs AS errs, l.Dispatcher AS dispatcher,
       l.Description AS description, l.LogData AS mcmv_data, l.LogPath AS mcmv_path,
       r.rep_name AS repositoryname,
       CASE WHEN l.Errs > 0 THEN 2 WHEN l.Warns > 0 THEN 1 ELSE 0 END AS type
FROM mc_logs l
LEFT JOIN mc_jobs j ON j.JobId = l.Job_Id
LEFT JOIN mc_repository r ON r.rep_id = j.Repository;

-- Repositories and packages -------------------------------------------------------------------

-- The constants a repository type defines, with their default values; a new repository of the
-- type gets them as its variables. VARCATEGORY -4 marks a constant the UI does not show.
CREATE TABLE mc_repository_type_vars (
    rep_type INT NOT NULL,
    VARNAME VARCHAR(255) NOT NULL,
    VARVALUE VARCHAR(4000),
    VARTYPE INT DEFAULT 0,
    VARCATEGORY INT DEFAULT 0,
    VARDESCRIPTION VARCHAR(1024),
    VARPROMPT VARCHAR(255),
    VARDISPLAYORDER INT DEFAULT 0,
    PRIMARY KEY (rep_type, VARNAME)
);

-- The variables of the repositories with the prompt and display order their type defines
CREATE VIEW mcv_repository_defs AS
SELECT v.REPOSITORY AS RepositoryId, v.VARNAME AS VarName, v.VARVALUE AS VarValue,
       COALESCE(v.VARDESCRIPTION, d.VARDESCRIPTION) AS VarDescription, v.VARCATEGORY AS VarCategory,
       v.VARTYPE AS VarType, d.VARPROMPT AS VarPrompt, COALESCE(d.VARDISPLAYORDER, 0) AS VarDisplayOrder
FROM mc_repository_vars v
JOIN mc_repository r ON r.rep_id = v.REPOSITORY
LEFT JOIN mc_repository_type_vars d ON d.rep_type = r.rep_type AND d.VARNAME = v.VARNAME;

-- Packages of the identity stores (mcPackageLevel 0 for a package of its own, 1 for a package
-- that other packages use)
CREATE TABLE mc_package (
    mcPackageID INT NOT NULL PRIMARY KEY,
    mcPackageLevel INT DEFAULT 0,
    mcDisplayName VARCHAR(255),
    mcQualifiedName VARCHAR(512) NOT NULL,
    mcPackageType INT DEFAULT 0,
    mcIdStore INT NOT NULL,
    mcGroup INT,
    mcDescription VARCHAR(1024),
    mcMajorVersion INT DEFAULT 1,
    mcMinorVersion INT DEFAULT 0
);

-- The constants of the packages: VarCategory -1 is a package constant, VarBehavior 0 one the
-- administrator may change
CREATE TABLE mc_package_variables (
    mcPackageID INT NOT NULL,
    VARNAME VARCHAR(255) NOT NULL,
    VARVALUE VARCHAR(4000),
    VARDescription VARCHAR(1024),
    VARFlags INT DEFAULT 0,
    VarCategory INT NOT NULL,
    VarType INT DEFAULT 0,
    VarBehavior INT DEFAULT 0,
    PRIMARY KEY (mcPackageID, VARNAME, VarCategory)
);

CREATE VIEW mxpv_packages AS
SELECT mcPackageID, mcPackageLevel, mcDisplayName, mcQualifiedName, mcPackageType, mcIdStore,
       mcGroup, mcDescription, mcMajorVersion, mcMinorVersion
FROM mc_package;

-- Configuration changes and imports -----------------------------------------------------------

-- A change of a global constant (mc_type 1, mc_id its name), of a repository constant (2,
-- "<repository>/<constant>") or an imported configuration (3, mc_id the export date, the file in
-- mc_long_newvalue); mc_user is the mskey of the user who made it
CREATE TABLE mc_configchange (
    mcConfigId INT IDENTITY PRIMARY KEY,
    mc_datetime TIMESTAMP(3) DEFAULT CURRENT_TIMESTAMP(3) NOT NULL,
    mc_user INT,
    mc_type INT NOT NULL,
    mc_id VARCHAR(1024),
    mc_oldvalue VARCHAR(4000),
    mc_newvalue VARCHAR(4000),
    mc_long_oldvalue CLOB,
    mc_long_newvalue CLOB,
    mc_reason VARCHAR(4000)
);

-- The messages of an import (severity 0 info, 1 warning, 2 error); mcDateTime is the time of
-- the import
CREATE TABLE mc_configchange_details (
    mcDetailId INT IDENTITY PRIMARY KEY,
    mcConfigId INT NOT NULL,
    mcDateTime TIMESTAMP(3) NOT NULL,
    mcSeverity INT NOT NULL,
    mcMsgId VARCHAR(255),
    mcArguments VARCHAR(4000)
);

CREATE VIEW mxpv_configchange AS
SELECT c.mc_datetime, c.mc_user, e.mcDisplayName AS mcdisplayname,
       UPPER(COALESCE(e.mcDisplayName, e.mcMSKEYVALUE)) AS mc_usersearch, c.mc_type, c.mc_id,
       UPPER(c.mc_id) AS searchvalue, c.mc_oldvalue, c.mc_newvalue, c.mc_reason,
       c.mcConfigId AS MCCONFIGID
FROM mc_configchange c
LEFT JOIN mxiv_entry e ON e.mcMSKEY = c.mc_user;

CREATE VIEW mxpv_configchange_details AS
SELECT mcConfigId AS MCCONFIGID, mcDateTime AS MCDATETIME, mcSeverity AS MCSEVERITY,
       CASE mcSeverity WHEN 0 THEN 'Info' WHEN 1 THEN 'Warning' WHEN 2 THEN 'Error' END AS MCSEVERITYTEXT,
       mcMsgId AS MCMSGID, mcArguments AS MCARGUMENTS
FROM mc_configchange_details;
