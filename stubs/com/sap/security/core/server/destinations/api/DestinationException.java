// Stand-in for the SAP NetWeaver destination service (com.sap.security.core.server.destinations; not served by a registry):
// a destination that cannot be had.
package com.sap.security.core.server.destinations.api;

public class DestinationException extends Exception
{
    public DestinationException(String aMessage)
    {
        super(aMessage);
    }
}
