package com.sap.idm.vds;

import java.util.HashMap;

/**
  * To implement the root method the Bind method must be implemented
 */
public abstract class MVDRootInterface extends AbstractAuthentication {
    protected String mUserName = null;
    protected String mPassword = null;
    protected String mClientIP = null;
    protected String mCertificate = null;
    protected String mUserGroup = null;
    protected final String REALDN = "REALDN";
    protected final String DSUNIQNAME = "DSUNIQNAME";
    /**
     * Holds the REALDN and DSUNIQNAME results for this instance only.
     */
    protected HashMap SubResults = new HashMap();
    protected MVDHashMap SessionGlobals = null;
    protected MVDHashMap EngineGlobals = null;

    /**
     * CERTIFICATE is the only optional parameter and is null when not supplied.
     */
    protected void getCommonParams(MVDHashMap aParams) {
        mUserName = (String) aParams.getLdapMandatoryParameter("USERNAME");
        // The password is never written to the log; only the user name appears.
        MVDLogger.Debug("Received: " + mUserName + "/******");
        mPassword = (String) aParams.getLdapMandatoryParameter("USERPWD");
        mClientIP = (String) aParams.getLdapMandatoryParameter("CLIENTIP");
        mUserGroup = (String) aParams.getLdapMandatoryParameter("USERGROUP");
        mCertificate = (String) aParams.getLdapParameter("CERTIFICATE",null);
    }


    /**
     * To perform code on bind and all abstractauthentication functionality, implement the AbstractAuthentication.bind method
     */
    public String bind(MVDHashMap aParam) {
        // Logs a warning on every call, then delegates straight to the abstract Bind.
        MVDLogger.Log("Using MVDRootInterface is discouraged. Please use AbstractAuthentication instead.", 6);
        return Bind(aParam);
    }

    /**
     * SessionGlobals is a symbol table for session globals, it is particular to each client session
     * EngineGlobals is a symbol table for engine globals, it is available for all client sessions
     */
    public void init(MVDHashMap sessionGlob, MVDHashMap engineGlob){
        SessionGlobals = sessionGlob;
        EngineGlobals  = engineGlob;
    }


    /**
      * If result entries should be provided for root DSE search, implement this method
      */
    public MVDSearchResults RootDSE(MVDHashMap param) {
        // Default for implementations that don't override it: one sample entry with an empty DN,
        // always reported as OK.
        MVDLogger.Debug("Running RootDSE method");
        MVDSearchResults result = new MVDSearchResults();
        MVDSearchResultEntry oneEntry = new MVDSearchResultEntry();
        oneEntry.setDn("");
        oneEntry.setAttrValue("objectclass", false, "org1|org2|org3", "|");
        oneEntry.setAttrValue("mail", false, "mail1");
        result.putEntry(oneEntry);
        result.setOK();
        return result;
    }

    /**
     * bind is necessary for all plugins
     */
    public abstract String Bind(MVDHashMap aParam);

     /**
      * The startup method is optional.
      */
     public MVDOperationResult StartUp(MVDHashMap param) {
       // The default start-up does nothing and always reports success.
       MVDOperationResult result = new MVDOperationResult();
       result.setOK();
       return result;
     }

    protected String getSubResultRealDN() {
        // Null until setSubResults has stored a real DN.
        return (String) SubResults.get(REALDN);
    }

    protected void setSubResultDSUniqueName(String aDSUniqueName) {
        SubResults.put(DSUNIQNAME, aDSUniqueName);
    }

    protected String getSubResultDSUniqueName() {
        return (String) SubResults.get(DSUNIQNAME);
    }

    /**
     * The datasource name and the real DN both come from the same tree and user name, and they
     * overwrite any earlier values.
     */
    protected void setSubResults(String aTree, String aUserName) {
        String dsUniqueName = MVDUtil.getUniqueDSNameByDN(aTree, aUserName);
        MVDLogger.Debug("The obtained unique datasource name is \'" + dsUniqueName + "\'");
        SubResults.put(DSUNIQNAME, dsUniqueName);
        String realDN = MVDUtil.getProperDN(aTree, aUserName);
        MVDLogger.Debug("The obtained real DN is \'" + realDN + "\'");
        SubResults.put(REALDN, realDN);
    }

}
