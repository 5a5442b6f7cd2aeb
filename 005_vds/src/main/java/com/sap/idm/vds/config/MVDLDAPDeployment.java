package com.sap.idm.vds.config;

/**
 * Class consisting of a [Java] LDAP Deployment Configuration
 *
 */


public class MVDLDAPDeployment {

	/**
	 * Stays 0 until setPortNumber is called.
	 */
	private int mPortNumber;
    
	/**
	 * A name by which this configuration may be referred.
	 */
	private String mName;
	
	/**
	 * A descriptive text, useful when the name alone is not enough
	 */
	private String mDescription;


	/**
	 * Determines whether the server uses a secure connection.
	 */
	private boolean mSecureServer;
		

	/**
	 * Contains an ID (int converted to String) that must match a KeyStore ID if secure server is true.
	 */
    
	private String mKeystoreID;
	
	/**
	 * Contains an ID (int converted to String) that must match a KeyStore ID if secure server is true.
	 */
	private String mTrustStoreID;
	
	
	/**
	 * Determines whether the client must be authenticated or not.
	 */
	private boolean mClientAuthentication;
	
	
	/**
	 * Determines the network interface (or network adapter) used by the Ldap server.
	 */
	private String mNetworkInterface;
	
	/**
	 * Determines if the VDS will start or not for the specified deployment
	 */
	private boolean mEnabled;
    
	
	
	public MVDLDAPDeployment(){

		// mEnabled is not set here, so it stays false and the deployment is disabled until
		// setEnabled(true).
		mName = "";
		mDescription = "";
		mPortNumber = 0;			
		mSecureServer = false;
		// Key store IDs are kept as text although MVDKeyStore IDs are int, so users of these
		// values must parse them. An empty string means no key store was set.
		mKeystoreID = "";
		mTrustStoreID= "";
		mClientAuthentication = false;
		mNetworkInterface= "";
	}
	
	
	public int getPortNumber(){
		return mPortNumber;
	}
	public boolean getSecureServer(){
		return mSecureServer;
	}
    
	public String getKeystoreID(){
		return mKeystoreID;
	}

    
	public String getTrustStoreID(){
        return mTrustStoreID;
	}

	public String getNetworkInterface(){
		return mNetworkInterface;
	}

	public boolean getClientAuthentication(){
		return mClientAuthentication;
	}
	public String getName(){
		return mName;
	}
	public String getDescription(){
		return mDescription;
	}
	public boolean isEnabled(){
		return mEnabled;
	}
	
	
	public void setPortNumber(int i){
		mPortNumber = i;
	}
	public void setSecureServer(boolean b){
		mSecureServer = b;
	}
	public void setKeystoreID(String s){
		mKeystoreID= s;
	}
    

	public void setTrustStoreID(String s){
		mTrustStoreID = s;
	}
    
    public void setNetworkInterface(String s){
		mNetworkInterface = s;
	}
	public void setClientAuthentication(boolean b){
		mClientAuthentication = b;
	}
	public void setName(String s){
		mName = s;
	}
	public void setDescription(String s){
		mDescription = s;
	}

	public void setEnabled(boolean b){
		mEnabled = b;
	}


}
