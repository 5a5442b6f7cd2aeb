package com.sap.idm.vds.sldreg.common;

import com.sap.idm.vds.MVDLogger;
import com.sap.security.core.server.destinations.api.DestinationException;
import com.sap.security.core.server.destinations.api.DestinationService;
import com.sap.security.core.server.destinations.api.HTTPDestination;

import java.net.HttpURLConnection;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * 
 * Class for uploading data to the SLD on AS Java
 * 
 */
// TODO: Check all static variables. There may be problems, in case the code runs in an application server, where
// multiple applications coexist in one JVM.
public class SLDInfoUploaderForASJava extends SLDInfoUploaderBase {

    // ==========================================================================
    // private static final
    // ==========================================================================
	private static final String DESTINATION_TYPE = "HTTP"; //$NON-NLS-1$
    /**
     * Name of the HTTP destination that must be configured on the server; without it, no upload is
     * possible.
     */
    private static final String DESTINATION_NAME = "SLD_DataSupplier"; //$NON-NLS-1$

    private static SLDInfoUploaderForASJava _instance = null;

    // ==========================================================================
    // stuff that is private or package-private and not used/needed by subclasses or other classes
    // ==========================================================================
	private SLDInfoUploaderForASJava () {
    }

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static SLDInfoUploaderForASJava getInstance () {
    	if (_instance == null) {
    		_instance = new SLDInfoUploaderForASJava ();
    	}
    	return _instance;
    }

    // ==========================================================================
    // protected methods
    // ==========================================================================

	protected HttpURLConnection getSLDConnection () throws Exception {

		Context ctx = new InitialContext();
		DestinationService dstService = (DestinationService) ctx.lookup("tc~sec~destinations~service~local"); //$NON-NLS-1$

		HTTPDestination sldDestination = null;

		try {
			sldDestination = (HTTPDestination) dstService.getDestination(DESTINATION_TYPE, DESTINATION_NAME);
		}
		catch (DestinationException e) {
			MVDLogger.Log("Could not get destination ... "+e, 2); //$NON-NLS-1$
		}

		if (sldDestination == null) {
			throw new Exception("HTTP destination "+DESTINATION_NAME+" does not exist. Cannot send data to SLD.");
		}

		String destinationURL = sldDestination.getUrl();
		String url = appendSLDPathToURL (destinationURL);
		// Calls setUrl only when the path had to be added, leaving an already complete URL
		// untouched.
		if (!url.equals(destinationURL)) {
			sldDestination.setUrl(url);
		}
		return sldDestination.getURLConnection();
	}
}
