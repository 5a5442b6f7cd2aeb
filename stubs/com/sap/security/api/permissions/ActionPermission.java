// Stand-in for the SAP NetWeaver user management engine (UME, com.sap.security.api; not served by a registry):
// a named UME action (permission name plus action).
package com.sap.security.api.permissions;

import java.security.BasicPermission;

public class ActionPermission extends BasicPermission
{
    public ActionPermission(String aName, String aAction)
    {
        super(aName, aAction);
    }
}
