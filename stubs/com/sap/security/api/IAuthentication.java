// Stand-in for the SAP NetWeaver user management engine (UME, com.sap.security.api; not served by a registry):
// the authenticator that names the logged-in user.
package com.sap.security.api;

public interface IAuthentication
{
    IUser getLoggedInUser();
}
