/*
 * Supplies the SLD connection from a server-side HTTP destination. It looks up the destination
 * service through JNDI, fetches the HTTP destination named SLD_DataSupplier, makes its URL end in
 * sld/ds and returns the destination's connection, which the inherited sendXMLToSLD then uses to
 * post the XML. Callers reach the class only through getInstance.
 */
package com.sap.idm.jmx.sldreg.common;

import com.sap.security.core.server.destinations.api.DestinationException;
import com.sap.security.core.server.destinations.api.DestinationService;
import com.sap.security.core.server.destinations.api.HTTPDestination;
import com.sap.tc.logging.Location;

import java.net.HttpURLConnection;

import javax.naming.Context;
import javax.naming.InitialContext;

public class SLDInfoUploaderForASJava extends SLDInfoUploaderBase
{

    private static final Location LOC =
        Location.getLocation( SLDInfoUploaderForASJava.class );

    private static final String DESTINATION_TYPE = "HTTP";
    private static final String DESTINATION_NAME = "SLD_DataSupplier";

    private static SLDInfoUploaderForASJava _instance = null;

    private SLDInfoUploaderForASJava()
    {
        // Singleton: Usage only via getInstance
    }

    /**
     * Creates the instance lazily on the first call and returns that same object on later calls.
     */
    public static SLDInfoUploaderForASJava getInstance()
    {
        if (_instance == null) {
            _instance = new SLDInfoUploaderForASJava();
        }
        return _instance;
    }

    @Override
    protected HttpURLConnection getSLDConnection()
        throws Exception
    {
        Context ctx = new InitialContext();
        DestinationService dstService =
            (DestinationService) ctx
                .lookup( "tc~sec~destinations~service~local" );
        HTTPDestination sldDestination = null;
        // A DestinationException is only traced, which leaves sldDestination null, so a failed
        // lookup and a missing destination both end in the same exception below.
        try {
            sldDestination =
                (HTTPDestination) dstService.getDestination(
                    DESTINATION_TYPE, DESTINATION_NAME );
        }
        catch (DestinationException e) {
            LOC.traceThrowableT( 100,
                "Could not get destination.", e );
        }

        if (sldDestination == null) {
            throw new Exception( "HTTP destination "
                + DESTINATION_NAME
                + " does not exist. Cannot send data to SLD." );
        }

        String destinationURL = sldDestination.getUrl();
        String url = appendSLDPathToURL( destinationURL );
        // setUrl is called only when the path had to be added, so the connection below is opened
        // against the URL ending in sld/ds.
        if (!(url.equals( destinationURL ))) {
            sldDestination.setUrl( url );
        }
        return sldDestination.getURLConnection();
    }

}
