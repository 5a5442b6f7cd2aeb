// Stand-in for the SAP NetWeaver destination service (com.sap.security.core.server.destinations; not served by a registry):
// the host's destinations: an HTTP destination's URL is the system property "destination.<name>".
package com.sap.security.core.server.destinations.api;

public class DestinationService
{
    public Destination getDestination(String aType, String aName) throws DestinationException
    {
        // The URL comes from a system property in this stub, not from the server's configured
        // destinations.
        String url = System.getProperty("destination." + aName);
        if (!"HTTP".equalsIgnoreCase(aType) || url == null)
        {
            throw new DestinationException("No " + aType + " destination " + aName);
        }
        return new HTTPDestination(url);
    }
}
