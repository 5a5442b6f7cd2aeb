/*
 * A HashMap of configuration values that adds lookups by key prefix such as NODE_, DS_, GLOBAL_,
 * LDAP_ or AUTH_. Optional getters return a default and log it, and mandatory getters throw
 * RuntimeException when a value is missing. The fetch helpers combine a NODE_ or GLOBAL_ value
 * with its DS_ counterpart: either falling back to DS_, or joining both into an attribute list or
 * a DB or LDAP filter. A key that maps to null counts as missing everywhere.
 */
package com.sap.idm.vds;

import java.util.HashMap;

public class MVDHashMap extends HashMap
{

    /**
     * Prefixes glued in front of the caller's key to form the map key.
     */
    private static final String AUTH_PREFIX = "AUTH_";
    private static final String GLOBAL_PREFIX = "GLOBAL_";
    private static final String LDAP_PREFIX = "LDAP_";
    private static final String DS_PREFIX = "DS_";
    private static final String NODE_PREFIX = "NODE_";
    /**
     * concatPrefixedFilterFetch compares its aType with DB_CONCAT. "DB" gives an SQL-style AND,
     * and any other value gives an LDAP (&...) filter.
     */
    private static final String DB_CONCAT = "DB";
    private static final String LDAP_CONCAT = "LDAP";

    public MVDHashMap()
    {
    }

    public MVDHashMap(HashMap h)
    {
        super(h);
    }

    public void putCaseSensitive(String key, String val)
    {
        if(val != null)
            super.put(key, val);
        else
            super.put(key, val);
    }

    /**
     * A stored null counts as absent. The message is the fixed text followed directly by the key.
     */
    public Object getMandatoryParameter(String aKey)
        throws RuntimeException
    {
        Object o = super.get(aKey);
        if(o != null)
            return o;
        else
            throw new RuntimeException((new StringBuffer()).append("Could not fetch parameter").append(aKey).toString());
    }

    public Object getParameter(String aKey, Object aDefaultValue)
        throws RuntimeException
    {
        Object o = super.get(aKey);
        if(o != null)
        {
            return o;
        } else
        {
            MVDLogger.Debug((new StringBuffer()).append(aKey).append(" parameter was NOT given - using default value").toString());
            return aDefaultValue;
        }
    }

    /**
     * Looks up prefix + key, e.g. ("NODE_", "base") reads "NODE_base". The debug message names
     * only the unprefixed key.
     */
    public Object getPrefixedParameter(String aPrefix, String aKey, Object aDefaultValue)
        throws RuntimeException
    {
        String aKey2 = (new StringBuffer()).append(aPrefix).append(aKey).toString();
        Object o = super.get(aKey2);
        if(o != null)
        {
            return o;
        } else
        {
            MVDLogger.Debug((new StringBuffer()).append(aKey).append(" parameter was NOT given - using default value").toString());
            return aDefaultValue;
        }
    }

    public Object getAuthParameter(String aKey, Object aDefaultValue)
        throws RuntimeException
    {
        return getPrefixedParameter("AUTH_", aKey, aDefaultValue);
    }

    public Object getGlobalParameter(String aKey, Object aDefaultValue)
        throws RuntimeException
    {
        return getPrefixedParameter("GLOBAL_", aKey, aDefaultValue);
    }

    public Object getLdapParameter(String aKey, Object aDefaultValue)
        throws RuntimeException
    {
        return getPrefixedParameter("LDAP_", aKey, aDefaultValue);
    }

    public Object getDSParameter(String aKey, Object aDefaultValue)
        throws RuntimeException
    {
        return getPrefixedParameter("DS_", aKey, aDefaultValue);
    }

    public Object getNodeParameter(String aKey, Object aDefaultValue)
        throws RuntimeException
    {
        return getPrefixedParameter("NODE_", aKey, aDefaultValue);
    }

    /**
     * Throws when prefix + key is absent or null; the message names only the unprefixed key.
     */
    public Object getPrefixedMandatoryParameter(String aPrefix, String aKey)
        throws RuntimeException
    {
        String aKey2 = (new StringBuffer()).append(aPrefix).append(aKey).toString();
        Object o = super.get(aKey2);
        if(o != null)
            return o;
        else
            throw new RuntimeException((new StringBuffer()).append("Could not fetch parameter").append(aKey).toString());
    }

    public Object getAuthMandatoryParameter(String aKey)
        throws RuntimeException
    {
        return getPrefixedMandatoryParameter("AUTH_", aKey);
    }

    public Object getGlobalMandatoryParameter(String aKey)
        throws RuntimeException
    {
        return getPrefixedMandatoryParameter("GLOBAL_", aKey);
    }

    public Object getLdapMandatoryParameter(String aKey)
        throws RuntimeException
    {
        return getPrefixedMandatoryParameter("LDAP_", aKey);
    }

    public Object getDSMandatoryParameter(String aKey)
        throws RuntimeException
    {
        return getPrefixedMandatoryParameter("DS_", aKey);
    }

    public Object getNodeMandatoryParameter(String aKey)
        throws RuntimeException
    {
        return getPrefixedMandatoryParameter("NODE_", aKey);
    }

    /**
     * Reads prefix + key first. A null or empty result falls back to DS_ + key, then to the
     * default; NODE_x="" with DS_x="a" gives "a". Values are cast to String.
     */
    public String backwardPrefixedFetch(String firstPrefix, String aKey, String defaultValue)
    {
        String backward = (String)getPrefixedParameter(firstPrefix, aKey, null);
        if(backward == null || backward.length() == 0)
        {
            backward = (String)getDSParameter(aKey, defaultValue);
            if(backward == null)
                backward = defaultValue;
        }
        MVDLogger.Debug((new StringBuffer()).append("Value of ").append(aKey).append("=").append(backward).toString());
        return backward;
    }

    /**
     * Joins the two values with a comma when both are non-empty, e.g. "cn,sn" and "mail" give
     * "cn,sn,mail". Otherwise it returns whichever one is non-empty, and the default only when
     * both are missing or empty.
     */
    public String concatPrefixedAttributeFetch(String firstPrefix, String secondPrefix, String aType, String aKey, String defaultValue)
    {
        String nodeval = (String)getPrefixedParameter(firstPrefix, aKey, null);
        String dsval = (String)getPrefixedParameter(secondPrefix, aKey, null);
        if((nodeval == null || nodeval.length() == 0) && (dsval == null || dsval.length() == 0))
            return defaultValue;
        if(nodeval != null && nodeval.length() != 0)
        {
            if(dsval != null && dsval.length() != 0)
                nodeval = (new StringBuffer()).append(nodeval).append(",").append(dsval).toString();
        } else
        {
            nodeval = dsval;
        }
        return nodeval;
    }

    /**
     * Each non-empty value is trimmed and wrapped in parentheses unless it already starts with
     * "(". When both exist they are combined: NODE_f="cn=a" with DS_f="(sn=b)" gives
     * "(&(cn=a)(sn=b))" for LDAP and "((cn=a) AND (sn=b))" for DB. When only one exists, that one
     * is returned alone.
     */
    public String concatPrefixedFilterFetch(String firstPrefix, String secondPrefix, String aType, String aKey, String defaultValue)
    {
        String nodeval = (String)getPrefixedParameter(firstPrefix, aKey, null);
        String dsval = (String)getPrefixedParameter(secondPrefix, aKey, null);
        if((nodeval == null || nodeval.length() == 0) && (dsval == null || dsval.length() == 0))
            return defaultValue;
        if(nodeval != null && nodeval.length() != 0)
        {
            if(dsval != null && dsval.length() != 0)
            {
                nodeval = nodeval.trim();
                if(!nodeval.startsWith("("))
                    nodeval = (new StringBuffer()).append("(").append(nodeval).append(")").toString();
                dsval = dsval.trim();
                if(!dsval.startsWith("("))
                    dsval = (new StringBuffer()).append("(").append(dsval).append(")").toString();
                String res = "";
                if(aType.equals("DB"))
                    res = (new StringBuffer()).append("(").append(nodeval).append(" AND ").append(dsval).append(")").toString();
                else
                    res = (new StringBuffer()).append("(&").append(nodeval).append(dsval).append(")").toString();
                MVDLogger.Log((new StringBuffer()).append("Value of ").append(aKey).append("=").append(res).toString(), 1);
                return res;
            } else
            {
                nodeval = nodeval.trim();
                if(!nodeval.startsWith("("))
                    nodeval = (new StringBuffer()).append("(").append(nodeval).append(")").toString();
                MVDLogger.Log((new StringBuffer()).append("Value of ").append(aKey).append("=").append(nodeval).toString(), 1);
                return nodeval;
            }
        }
        // Reached only when the first value is empty and the DS value is not, because both-empty
        // already returned the default.
        dsval = dsval.trim();
        if(!dsval.startsWith("("))
            dsval = (new StringBuffer()).append("(").append(dsval).append(")").toString();
        MVDLogger.Log((new StringBuffer()).append("Value of ").append(aKey).append("=").append(dsval).toString(), 1);
        return dsval;
    }

    public String backwardFetch(String aKey, String defaultValue)
    {
        return backwardPrefixedFetch("NODE_", aKey, defaultValue);
    }

    public String backwardGlobalFetch(String aKey, String defaultValue)
    {
        return backwardPrefixedFetch("GLOBAL_", aKey, defaultValue);
    }

    /**
     * Uses the prefixed value when it is non-empty. Otherwise the DS_ value is required and a
     * RuntimeException is thrown if it is absent too. Only the first branch logs.
     */
    public String backwardPrefixedMandatoryFetch(String firstPrefix, String aKey)
    {
        String backward = (String)getPrefixedParameter(firstPrefix, aKey, null);
        if(backward == null || backward.length() == 0)
        {
            backward = (String)getDSMandatoryParameter(aKey);
        } else
        {
            MVDLogger.Debug((new StringBuffer()).append("Value of ").append(aKey).append("=").append(backward).toString());
            return backward;
        }
        return backward;
    }

    public String backwardMandatoryFetch(String aKey)
    {
        return backwardPrefixedMandatoryFetch("NODE_", aKey);
    }

    public String backwardGlobalMandatoryFetch(String aKey)
    {
        return backwardPrefixedMandatoryFetch("GLOBAL_", aKey);
    }

    /**
     * Combines NODE_ and DS_ filters with " AND ".
     */
    public String concatDBFilterFetch(String aKey, String defaultValue)
    {
        return concatPrefixedFilterFetch("NODE_", "DS_", "DB", aKey, defaultValue);
    }

    /**
     * Combines NODE_ and DS_ filters as an LDAP (&...) filter.
     */
    public String concatLDAPFilterFetch(String aKey, String defaultValue)
    {
        return concatPrefixedFilterFetch("NODE_", "DS_", "LDAP", aKey, defaultValue);
    }

    public String concatAttributeFetch(String aKey, String defaultValue)
    {
        return concatPrefixedAttributeFetch("NODE_", "DS_", "LDAP", aKey, defaultValue);
    }
}
