-- The Identity Center tables the configuration transport (com.sap.idm.cts) reads and writes.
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
    rep_guid VARCHAR(64)
);
CREATE TABLE mc_repository (
    rep_id INT IDENTITY PRIMARY KEY,
    rep_name VARCHAR(30) NOT NULL,
    rep_description VARCHAR(512),
    rep_type INT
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
CREATE TABLE mxp_tasks (
    taskid INT NOT NULL PRIMARY KEY,
    taskguid VARCHAR(64)
);
