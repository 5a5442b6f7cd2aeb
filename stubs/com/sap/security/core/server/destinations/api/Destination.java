// Stand-in for the SAP NetWeaver destination service (com.sap.security.core.server.destinations; not served by a registry):
// a configured destination.
package com.sap.security.core.server.destinations.api;

public interface Destination
{
}
