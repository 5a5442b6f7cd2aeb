// Stand-in for the SAP NetWeaver destination service (com.sap.security.core.server.destinations; not served by a registry):
// an HTTP destination: a URL and connections to it.
package com.sap.security.core.server.destinations.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPDestination implements Destination
{
    private String mUrl;

    HTTPDestination(String aUrl)
    {
        mUrl = aUrl;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public void setUrl(String aUrl)
    {
        mUrl = aUrl;
    }

    public HttpURLConnection getURLConnection() throws IOException
    {
        // No destination logon settings are applied here, unlike the real service.
        return (HttpURLConnection) new URL(mUrl).openConnection();
    }
}
