/*
 * Mutable holder for a server's numeric id, display name and user data string. The constructor and
 * setters store values as given without any checks.
 */
package com.sap.idm.vds;

public class Server {	
	private int mId;
	private String mDisplayName;
	private String mUserData;
	
	
	public String getDisplayName() {
		return mDisplayName;
	}
	public void setDisplayName(String aDisplayName) {
		this.mDisplayName = aDisplayName;
	}
	public int getId() {
		return mId;
	}
	public void setId(int aId) {
		this.mId = aId;
	}
	public String getUserData() {
		return mUserData;
	}
	public void setUserData(String aUserData) {
		this.mUserData = aUserData;
	}
	public Server(int aId, String aName, String aData)
	{
		this.mDisplayName = aName;
		this.mId=aId;
		this.mUserData=aData;
	}
	
}
