// Stand-in for the SAP NetWeaver user management engine (UME, com.sap.security.api; not served by a registry):
// finds user accounts.
package com.sap.security.api;

public interface IUserAccountFactory
{
    IUserAccount getUserAccountByLogonId(String aLogonId) throws UMException;

    IUserAccount getMutableUserAccount(String aUniqueId) throws UMException;
}
