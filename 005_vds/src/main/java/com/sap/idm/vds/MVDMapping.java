package com.sap.idm.vds;

/*
    holds the LDAP error code for a SAP error number
*/
class MVDMapping 
{

    /**
     * mLdapError - the LDAP error code
     */
    private int mLdapError;

    /**
     * mAdditionalInfo - the LDAP description
     */
    private String mAdditionalInfo;

/* 
    Constructor
*/
MVDMapping(int ldapError,String additionalInfo )
{

    // Both values are fixed at construction; the class has no setters.
    mLdapError = ldapError;
    mAdditionalInfo = additionalInfo;

}

/*
    <P> getLdapError
    <P> returns the LDAP error code

    @param  - none
    @return - int - the LDAP error code

*/
public int getLdapError()
{

    return mLdapError;

}    // getLdapError
 
/*
    <P> getAdditionalInfo
    <P> returns the additional LDAP info

    @param  - none
    @return - String - the LDAP additional info

*/
public String getAdditionalInfo()
{

    return mAdditionalInfo;

}    // getAdditionalInfo

}
