package com.sap.idm.vds.sldreg.vds.standalone;

import com.sap.idm.vds.sldreg.common.SoftwareComponentVersion;
import com.sap.idm.vds.sldreg.vds.SLDInfoForVDSBase;

import java.net.InetAddress;

/**
 * 
 * SLD data of a standalone VDS: its LDAP ports. The lowest port names the
 * system in the SLD (0 if there is none).
 * 
 */
public class SLDInfoForStandaloneVDS extends SLDInfoForVDSBase {

	public int[] _ldapPorts;
	public int _lowestPort;

	public SLDInfoForStandaloneVDS (InetAddress host, int[] ldapPorts, SoftwareComponentVersion vdsVersion, int vdsSupportPackage, String buildNumber) {
		super (host, vdsVersion, vdsSupportPackage, buildNumber);
		_ldapPorts = ldapPorts;
		_lowestPort = 0;
		for (int i = 0; ldapPorts != null && i < ldapPorts.length; i++) {
			if (_lowestPort == 0 || ldapPorts[i] < _lowestPort) {
				_lowestPort = ldapPorts[i];
			}
		}
	}
}
