// Stand-in for the SAP NetWeaver user management engine (UME, com.sap.security.api; not served by a registry):
// tells the anonymous user apart.
package com.sap.security.api;

public interface IAnonymousUserFactory
{
    boolean isAnonymousUser(String aUniqueId);
}
