// Stand-in for the SAP NetWeaver user management engine (UME, com.sap.security.api; not served by a registry):
// a user, its accounts and the UME actions it is granted.
package com.sap.security.api;

import java.security.Permission;

public interface IUser
{
    String getUniqueID();

    IUserAccount[] getUserAccounts() throws UMException;

    boolean hasPermission(Permission aPermission);
}
