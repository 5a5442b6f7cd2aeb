package com.sap.idm.jmx.sldreg.ic;

import com.sap.idm.jmx.sldreg.common.SoftwareComponentVersion;

import java.net.InetAddress;

/**
 * The data of an Identity Center runtime component (a dispatcher or an event agent) that is
 * reported to the SLD: its name, host, software component version, support package and build.
 */
public class SLDInfoForICRuntime
{

    public String _name;
    public InetAddress _host;
    public SoftwareComponentVersion _icrtVersion;
    public int _icrtSupportPackage;
    public String _icRTBuildNumber;

    public SLDInfoForICRuntime( String name, InetAddress host,
            SoftwareComponentVersion icrtVersion, int icrtSupportPackage,
            String icRTBuildNumber )
    {
        _name = name;
        _host = host;
        _icrtVersion = icrtVersion;
        _icrtSupportPackage = icrtSupportPackage;
        _icRTBuildNumber = icRTBuildNumber;
    }

}
