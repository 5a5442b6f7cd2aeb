package com.sap.idm.vds.config;

/**
 * Class consisting of a [Java] KeyStore Configuration
 *
 */
public class MVDKeyStore {

	/**
	 * A unique identifier for this KeyStore configuration.
	 */
	private int mID;
		
	/**
	 * A name by which this configuration may be referred.
	 */
	private String mName;
	
	/**
	 * A descriptive text, useful when the name alone is not enough
	 */
	private String mDescription;
	
	/**
	 * The operating system path to the keystore file.
	 */
	private String mCertStorePath;

	/**
	 * The password for the keystore file at the specified certstore path.
	 */
	private String mCertStorePassword;
		
	/**
	 * The type (or format) of keystore file.
	 */
	private String mCertStoreType;
	
	public MVDKeyStore(){
		// Stays -123 when the record has no ID element, so two such records collide in
		// MVDKeyStoreList.
		mID = -123;	  // not a valid ID
		// Empty strings instead of null, so getters return null only if a setter was given null.
		mName = "";
		mDescription = "";
		mCertStorePath = "";
		mCertStorePassword = "";
		mCertStoreType = "";
	}


	public int ID(){
		return mID;
	}

	public String Name(){
		return mName;
	}
	
	public String getDescription(){
		return mDescription;
	}
	
	public String getCertStorePath(){
		return mCertStorePath;
	}

	public String getCertStorePassword(){
		return mCertStorePassword;
	}
		
	public String getCertStoreType(){
		return mCertStoreType;
	}
		
	

	
	public void setID(int aID){
		mID = aID;
	}
	
	public void setName(String aName){
		mName = aName;
	}
	
	public void setDescription(String aDescription){
		mDescription = aDescription;
	}
	
	public void setCertStorePath(String aCertStorePath){
		mCertStorePath = aCertStorePath;
	}
	
	public void setCertStorePassword(String aCertStorePassword){
		mCertStorePassword = aCertStorePassword;
	}
	
	public void setCertStoreType(String aCertStoreType){
		mCertStoreType = aCertStoreType;
	}

	
	/**
	 * used to identify a KeyStore configuration in the log files etc.
	 */
	public String toString(){
		// A key store named "main" with ID 3 gives "main:3". The password is left out.
		return mName+":"+mID;
	}

}
