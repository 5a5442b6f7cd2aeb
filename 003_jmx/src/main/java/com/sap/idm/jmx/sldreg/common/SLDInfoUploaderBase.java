/*
 * Posts an XML string as UTF-8 to an HTTP connection supplied by a subclass through
 * getSLDConnection. Subclasses can use appendSLDPathToURL so that the target URL ends in sld/ds.
 * sendXMLToSLD throws unless the response code is 200.
 */
package com.sap.idm.jmx.sldreg.common;

import java.io.OutputStream;
import java.net.HttpURLConnection;

public abstract class SLDInfoUploaderBase
{

    // Encoding of the XML sent to SLD
    private static final String ENCODING = "UTF-8";

    private static final String DESTINATION_URL_PATH = "sld/ds";

    protected abstract HttpURLConnection getSLDConnection()
        throws Exception;

    public void sendXMLToSLD( String xmlForSLD ) throws Exception
    {
        HttpURLConnection sldConnection = getSLDConnection();
        // Encoded before the headers are set so that Content-Length is a byte count rather than a
        // character count, since a character such as "ä" takes two bytes.
        byte[] xmlBytes = xmlForSLD.getBytes( ENCODING );
        sldConnection.setRequestMethod( "POST" );
        sldConnection.setDoOutput( true );
        sldConnection.setRequestProperty( "dsxmlversion", "2.0" );
        sldConnection.setRequestProperty( "Content-Type",
                "application/xml; charset=utf-8" );
        sldConnection.setRequestProperty( "Content-Length",
            Integer.toString( xmlBytes.length ) );

        OutputStream stream = sldConnection.getOutputStream();
        stream.write( xmlBytes );
        sldConnection.connect();

        // Reading the response code completes the exchange, and any code other than 200, including
        // other 2xx codes, raises an exception.
        if (sldConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception(
                "HTTP connection to SLD failed with HTTP response code "
                    + sldConnection.getResponseCode() );
        }
    }

    protected String appendSLDPathToURL( String originalURL )
    {
        if (originalURL.endsWith( DESTINATION_URL_PATH )) {
            return originalURL;
        } else {
            String url = originalURL;
            if (!(url.endsWith( "/" ))) {
                url += '/';
            }
            url += DESTINATION_URL_PATH;
            return url;
        }
    }

}
