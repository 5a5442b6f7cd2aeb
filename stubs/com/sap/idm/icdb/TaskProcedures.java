// Stand-in for the SAP Identity Center database (not to be had): the stored procedures the
// task and approval operations (tasks, task groups, execution, approvals, attestation, request history) of the IdM JMX service call, as Java methods on the tables of
// schema-tasks.sql (see ProcedureResults for how they are called).
package com.sap.idm.icdb;

public class TaskProcedures
{
}
