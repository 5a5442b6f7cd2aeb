// Stand-in for the SAP Identity Center database (not to be had): the stored procedures the
// message template, monitoring, trace, threshold, report and SLD operations of the IdM JMX service call, as Java methods on the tables of
// schema-monitoring.sql (see ProcedureResults for how they are called).
package com.sap.idm.icdb;

public class MonitoringProcedures
{
}
