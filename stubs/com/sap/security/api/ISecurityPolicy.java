// Stand-in for the SAP NetWeaver user management engine (UME, com.sap.security.api; not served by a registry):
// the password policy.
package com.sap.security.api;

import java.util.Locale;

public interface ISecurityPolicy
{
    String validatePassword(String aPassword, String aLogonId);

    String getLocalizedMessage(Locale aLocale, String aMessage);

    String generatePassword();

    String generatePassword(String aLogonId);
}
