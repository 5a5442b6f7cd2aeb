package com.sap.idm.vds.sldreg.vds.deployed;

import com.sap.idm.vds.sldreg.common.SoftwareComponentVersion;
import com.sap.idm.vds.sldreg.vds.SLDInfoForVDSBase;

import java.net.InetAddress;

/**
 * 
 * SLD data of a VDS deployed on the AS Java: its SPML end points. The lowest
 * HTTP(S) port of the end points names the system in the SLD (0 if none is known).
 * 
 */
public class SLDInfoForDeployedVDS extends SLDInfoForVDSBase {

	public SLDInfoForVDSSPMLEndPoint[] _spmlEndPoints;
	public int _lowestPort;

	public SLDInfoForDeployedVDS (InetAddress host, SLDInfoForVDSSPMLEndPoint[] spmlEndPoints, SoftwareComponentVersion vdsVersion, int vdsSupportPackage, String buildNumber) {
		super (host, vdsVersion, vdsSupportPackage, buildNumber);
		_spmlEndPoints = spmlEndPoints;
		_lowestPort = 0;
		for (int i = 0; spmlEndPoints != null && i < spmlEndPoints.length; i++) {
			_lowestPort = lower(_lowestPort, spmlEndPoints[i]._httpPort);
			_lowestPort = lower(_lowestPort, spmlEndPoints[i]._httpsPort);
		}
	}

	private static int lower (int current, Integer port) {
		if (port == null) {
			return current;
		}
		return (current == 0 || port.intValue() < current) ? port.intValue() : current;
	}
}
