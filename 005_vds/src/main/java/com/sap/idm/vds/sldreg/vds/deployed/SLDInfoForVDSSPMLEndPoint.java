package com.sap.idm.vds.sldreg.vds.deployed;

import java.net.InetAddress;

/**
 * 
 * An SPML web service end point of a VDS deployed on the AS Java, given by
 * the HTTP and HTTPS ports of the server and the URL path of the application.
 * A port that is not known gives an empty URL.
 * 
 */
public class SLDInfoForVDSSPMLEndPoint {

	public Integer _httpPort;
	public Integer _httpsPort;
	public String _httpURL;
	public String _httpsURL;

	public SLDInfoForVDSSPMLEndPoint (InetAddress host, Integer httpPort, Integer httpsPort, String appURL) throws Exception {
		super ();
		if (host == null) {
			host = InetAddress.getLocalHost();
		}
		String path = appURL.startsWith("/") ? appURL : "/" + appURL; //$NON-NLS-1$ //$NON-NLS-2$
		_httpPort = httpPort;
		_httpsPort = httpsPort;
		_httpURL = httpPort == null ? "" : "http://" + host.getCanonicalHostName() + ":" + httpPort + path; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		_httpsURL = httpsPort == null ? "" : "https://" + host.getCanonicalHostName() + ":" + httpsPort + path; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
