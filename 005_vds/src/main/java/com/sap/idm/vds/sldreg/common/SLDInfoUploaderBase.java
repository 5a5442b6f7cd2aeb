/*
 * Posts an XML document to the SLD over HTTP. Subclasses supply the connection through
 * getSLDConnection. sendXMLToSLD then sets the method, headers and UTF-8 body on that connection
 * and raises an exception on a non-200 reply. appendSLDPathToURL turns a base URL into one ending
 * in the "sld/ds" path.
 */
package com.sap.idm.vds.sldreg.common;

import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 
 * Base class for uploading data to the SLD
 * 
 */
public abstract class SLDInfoUploaderBase {

    // ==========================================================================
    // private static final
    // ==========================================================================
	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

    private static final String DESTINATION_URL_PATH = "sld/ds"; //$NON-NLS-1$

    // ==========================================================================
    // protected methods
    // ==========================================================================

	protected abstract HttpURLConnection getSLDConnection() throws Exception;

	// ==========================================================================
	// public methods
	// ==========================================================================

	public void sendXMLToSLD (String xmlForSLD) throws Exception {

		HttpURLConnection sldConnection = getSLDConnection();
		sldConnection.setRequestMethod("POST"); //$NON-NLS-1$
		sldConnection.setDoOutput(true);
		sldConnection.setRequestProperty("dsxmlversion", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$
		sldConnection.setRequestProperty("Content-Type", "application/xml; charset=utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
		// Content-Length is set from the UTF-8 byte count, not the character count, so "é" counts
		// as two bytes.
		byte[] xmlBytes = xmlForSLD.getBytes(ENCODING);
		sldConnection.setRequestProperty("Content-Length", Integer.toString(xmlBytes.length)); //$NON-NLS-1$
		OutputStream stream = sldConnection.getOutputStream();
		stream.write(xmlBytes);
		sldConnection.connect();

		// Any status other than 200, including other 2xx codes, is treated as failure.
		if (sldConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP connection to SLD failed with HTTP response code "+sldConnection.getResponseCode());
		}
	}

	protected String appendSLDPathToURL (String originalURL) {
		if (originalURL.endsWith(DESTINATION_URL_PATH)) {
			return originalURL;
		}
		else {
			String url = originalURL;
			if (!url.endsWith("/")) { //$NON-NLS-1$
				url = url+'/';
			}
			url = url+DESTINATION_URL_PATH;
			return url;
		}
	}
}
