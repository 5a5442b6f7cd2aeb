// Stand-in for the SAP Identity Center database (not to be had): the stored procedures the
// job, repository, package and configuration-change operations of the IdM JMX service call, as Java methods on the tables of
// schema-jobs.sql (see ProcedureResults for how they are called).
package com.sap.idm.icdb;

public class JobProcedures
{
}
