package com.sap.idm.jmx.sldreg.ic;

import com.sap.idm.jmx.sldreg.common.SoftwareComponentVersion;

import java.net.InetAddress;

/**
 * The data of an Identity Center installation that is reported to the SLD: its database
 * (name, type "ORA", "DB2" or "MSS", host), the design time version, support package, schema
 * and procedures versions, and its dispatchers and event agents.
 */
public class SLDInfoForIdentityCenter
{

    public String _dbName;
    public String _dbType;
    public InetAddress _dbHost;
    public SoftwareComponentVersion _icdtVersion;
    public int _icdtSupportPackage;
    public String _icDTSchemaVersion;
    public String _icDTProceduresVersion;
    public SLDInfoForICRuntime[] _dispatchers;
    public SLDInfoForICRuntime[] _eventAgents;

    public SLDInfoForIdentityCenter( String dbName, String dbType,
            InetAddress dbHost, SoftwareComponentVersion icdtVersion,
            int icdtSupportPackage, String icDTSchemaVersion,
            String icDTProceduresVersion, SLDInfoForICRuntime[] dispatchers,
            SLDInfoForICRuntime[] eventAgents )
    {
        _dbName = dbName;
        _dbType = dbType;
        _dbHost = dbHost;
        _icdtVersion = icdtVersion;
        _icdtSupportPackage = icdtSupportPackage;
        _icDTSchemaVersion = icDTSchemaVersion;
        _icDTProceduresVersion = icDTProceduresVersion;
        _dispatchers = dispatchers;
        _eventAgents = eventAgents;
    }

}
