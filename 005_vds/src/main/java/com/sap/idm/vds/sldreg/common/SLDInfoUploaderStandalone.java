/*
 * Opens an HTTP connection to a configured SLD URL that carries a Basic Authentication header, for
 * the base class's sendXMLToSLD to post to. The URL, user and password are fixed at construction
 * and read again on each getSLDConnection call.
 */
package com.sap.idm.vds.sldreg.common;

import com.sap.idm.vds.util.Base64;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * Class for uploading data to the SLD using Basic Authentication, typically from standalone environment
 * 
 */
public class SLDInfoUploaderStandalone extends SLDInfoUploaderBase {

    // ==========================================================================
    // package-private
    // ==========================================================================
	String _sldURL;
	String _sldUser;
	String _sldPassword;

    // ==========================================================================
    // constructors
    // ==========================================================================
	private SLDInfoUploaderStandalone () {
		super ();
	}

    /**
     * Constructor
     * 
     */
    public SLDInfoUploaderStandalone (String sldURL, String sldUser, String sldPassword) {
    	super();
    	_sldURL = sldURL;
    	_sldUser = sldUser;
    	_sldPassword = sldPassword;
    }

    // ==========================================================================
    // protected methods
    // ==========================================================================

	protected HttpURLConnection getSLDConnection() throws Exception {

		// The header value is "Basic " followed by the Base64 of "user:password", encoded as
		// ISO-8859-1 bytes.
		String credentials = _sldUser+":"+_sldPassword; //$NON-NLS-1$
		String encodedCredentials = Base64.encodeToString(credentials.getBytes("ISO-8859-1"), false, true); //$NON-NLS-1$
		String basicAuthnHeaderValue = "Basic "+encodedCredentials; //$NON-NLS-1$

		// The "sld/ds" path is added to a local copy on each call, so the stored _sldURL keeps the
		// value given to the constructor.
		String urlString = appendSLDPathToURL (_sldURL);
		URL url = new URL (urlString);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty ("Authorization", basicAuthnHeaderValue); //$NON-NLS-1$
		connection.setDoOutput(true);
		return connection;
	}
}
