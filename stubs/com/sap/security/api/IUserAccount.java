// Stand-in for the SAP NetWeaver user management engine (UME, com.sap.security.api; not served by a registry):
// the logon account of a user.
package com.sap.security.api;

public interface IUserAccount
{
    String getLogonUid();

    String getUniqueID();

    boolean isMutable();

    void setPassword(String aPassword) throws UMException;

    void setPassword(String aOldPassword, String aNewPassword) throws UMException;

    void save() throws UMException;

    void commit() throws UMException;
}
