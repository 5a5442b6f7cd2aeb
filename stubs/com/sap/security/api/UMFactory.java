// Stand-in for the SAP NetWeaver user management engine (UME, com.sap.security.api; not served by a registry):
// a plain in-memory UME of the host. There is no sign-in here: the host names the logged-in user
// in the system property "ume.logonid" (unset: the anonymous user "Guest") and its granted UME
// actions in "ume.actions" (comma-separated, "*" for all). Accounts are kept in memory.
package com.sap.security.api;

import java.security.Permission;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMFactory
{
    private static final String ANONYMOUS = "Guest";
    private static final Map mAccounts = new HashMap();

    private static class Account implements IUserAccount
    {
        private final String mLogonId;
        private String mPassword;

        Account(String aLogonId)
        {
            mLogonId = aLogonId;
        }

        public String getLogonUid() { return mLogonId; }
        public String getUniqueID() { return "USER.UME." + mLogonId; }
        public boolean isMutable() { return true; }
        public void setPassword(String aPassword) { mPassword = aPassword; }

        public void setPassword(String aOldPassword, String aNewPassword) throws UMException
        {
            if (mPassword != null && !mPassword.equals(aOldPassword))
            {
                throw new UMException("Old password of " + mLogonId + " does not match");
            }
            mPassword = aNewPassword;
        }

        /**
         * save and commit do nothing in this stub, so password changes live only in this process's
         * memory; in the UME they write the account's changes to the user store.
         */
        public void save() { }
        public void commit() { }
    }

    private static synchronized Account account(String aLogonId)
    {
        Account acct = (Account) mAccounts.get(aLogonId);
        if (acct == null)
        {
            acct = new Account(aLogonId);
            mAccounts.put(aLogonId, acct);
        }
        return acct;
    }

    public static IAuthentication getAuthenticator()
    {
        return new IAuthentication()
        {
            public IUser getLoggedInUser()
            {
                final Account acct = account(System.getProperty("ume.logonid", ANONYMOUS));
                return new IUser()
                {
                    public String getUniqueID() { return acct.getUniqueID(); }
                    public IUserAccount[] getUserAccounts() { return new IUserAccount[] { acct }; }

                    public boolean hasPermission(Permission aPermission)
                    {
                        String actions = System.getProperty("ume.actions", "");
                        return Arrays.asList(actions.split("\\s*,\\s*")).contains("*")
                            || Arrays.asList(actions.split("\\s*,\\s*")).contains(aPermission.getName());
                    }
                };
            }
        };
    }

    public static IAnonymousUserFactory getAnonymousUserFactory()
    {
        return new IAnonymousUserFactory()
        {
            public boolean isAnonymousUser(String aUniqueId)
            {
                return account(ANONYMOUS).getUniqueID().equals(aUniqueId);
            }
        };
    }

    public static IUserAccountFactory getUserAccountFactory()
    {
        return new IUserAccountFactory()
        {
            public IUserAccount getUserAccountByLogonId(String aLogonId) throws UMException
            {
                if (aLogonId == null || aLogonId.length() == 0)
                {
                    throw new UMException("No logon id");
                }
                // Any non-empty logon id gives an account here, created on first use; the UME
                // throws a UMException for a logon id it does not know.
                return account(aLogonId);
            }

            public IUserAccount getMutableUserAccount(String aUniqueId) throws UMException
            {
                // The logon id is taken as the text after the last dot of the unique id, not
                // looked up in the user store as in the UME.
                return getUserAccountByLogonId(aUniqueId.substring(aUniqueId.lastIndexOf('.') + 1));
            }
        };
    }

    public static ISecurityPolicy getSecurityPolicy()
    {
        return new ISecurityPolicy()
        {
            public String validatePassword(String aPassword, String aLogonId)
            {
                // These rules are fixed here (at least 5 characters, not containing the logon id,
                // case ignored), whereas the UME takes its password rules from its configured
                // security policy.
                if (aPassword == null || aPassword.length() < 5)
                {
                    return "PASSWORD_TOO_SHORT";
                }
                if (aLogonId != null && aPassword.toLowerCase().contains(aLogonId.toLowerCase()))
                {
                    return "PASSWORD_CONTAINED_USERID";
                }
                return null;
            }

            public String getLocalizedMessage(Locale aLocale, String aMessage)
            {
                if ("PASSWORD_TOO_SHORT".equals(aMessage)) return "The password must have at least 5 characters";
                if ("PASSWORD_CONTAINED_USERID".equals(aMessage)) return "The password must not contain the user ID";
                return aMessage;
            }

            public String generatePassword()
            {
                String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
                SecureRandom random = new SecureRandom();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 10; i++)
                {
                    sb.append(chars.charAt(random.nextInt(chars.length())));
                }
                return sb.toString();
            }

            public String generatePassword(String aLogonId)
            {
                return generatePassword();
            }
        };
    }
}
