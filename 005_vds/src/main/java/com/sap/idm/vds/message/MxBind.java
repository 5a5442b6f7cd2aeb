package com.sap.idm.vds.message;

import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDUtil;

/**
 * LDAP bind operation request: protocol version, authentication type
 * (0 simple, 10 NTLM, 999 unsupported), bind name and password, plus the
 * client's IP address and SSL client certificates if any.
 */
public class MxBind implements MxRequest
{
    private int mVersion = 3;
    private int mAuthType = 0;
    private String mUserName = "";
    private String mPassword = "";
    private String mClientIP = "";
    private Object mClientCertificates = null;

    /**
     * @return the LDAP protocol version
     */
    public int getVersion()
    {
        return mVersion;
    }

    /**
     * @param aVersion the LDAP protocol version
     */
    public void setVersion(int aVersion)
    {
        mVersion = aVersion;
    }

    /**
     * @return the authentication type
     */
    public int getAuthType()
    {
        return mAuthType;
    }

    /**
     * @param aAuthType the authentication type
     */
    public void setAuthType(int aAuthType)
    {
        mAuthType = aAuthType;
    }

    /**
     * @return the bind name
     */
    public String getUserName()
    {
        return mUserName;
    }

    /**
     * @param aUserName the bind name
     */
    public void setUserName(String aUserName)
    {
        mUserName = aUserName;
    }

    /**
     * @return the password
     */
    public String getPassword()
    {
        return mPassword;
    }

    /**
     * @param aPassword the password
     */
    public void setPassword(String aPassword)
    {
        mPassword = aPassword;
    }

    /**
     * @return the IP address of the client
     */
    public String getClientIP()
    {
        return mClientIP;
    }

    /**
     * @param aClientIP the IP address of the client
     */
    public void setClientIP(String aClientIP)
    {
        mClientIP = aClientIP;
    }

    /**
     * @return the client certificates of an SSL session, or null
     */
    public Object getClientCertificates()
    {
        return mClientCertificates;
    }

    /**
     * @param aCertificates the client certificates of an SSL session
     */
    public void setClientCertificates(Object aCertificates)
    {
        mClientCertificates = aCertificates;
    }

    /**
     * Returns protocol ID.
     *
     * @return protocol op ID.
     */
    public int getChoiceID()
    {
        return MxRequest.BINDREQUEST_CID;
    }

    /**
     * Prepares the bind name into nice form.
     *
     * @exception MVDException Occurs when the bind name cannot be nicified
     */
    public void niceDN() throws MVDException
    {
        if (mUserName != null)
            mUserName = MVDUtil.NiceDN(mUserName);
    }
}
