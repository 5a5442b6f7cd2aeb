package com.sap.idm.vds.sldreg.vds;

import com.sap.idm.vds.sldreg.common.SoftwareComponentVersion;

import java.net.InetAddress;

/**
 * 
 * The data of a VDS installation that is reported to the SLD: host, software
 * component version, support package and build.
 * 
 */
public class SLDInfoForVDSBase {

	public InetAddress _host;
	public SoftwareComponentVersion _vdsVersion;
	public int _vdsSupportPackage;
	public String _buildNumber;

	protected SLDInfoForVDSBase (InetAddress host, SoftwareComponentVersion vdsVersion, int vdsSupportPackage, String buildNumber) {
		super ();
		_host = host;
		_vdsVersion = vdsVersion;
		_vdsSupportPackage = vdsSupportPackage;
		_buildNumber = buildNumber == null ? "" : buildNumber.trim();
	}
}
