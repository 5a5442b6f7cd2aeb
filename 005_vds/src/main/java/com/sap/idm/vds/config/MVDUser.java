/*
 * Holds one configured login: name, password, permitted source addresses and subnet masks,
 * matching flags, and the user group it belongs to. Address and mask lists are split on ';' into
 * Vectors. Setting the group value also resolves the group object through MVDUserGroupList, which
 * must already be loaded.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDUtil;

import java.util.Vector;

public class MVDUser
{
	private int mID;

	//LoginName
	private String mLoginName="";


	//MVDPassword
	private String mPassword="";

        private Vector mFromIP=new Vector();

        //UserGroup
        private String mUserGroupDisplayName="";

        private Vector mSubnetMask=new Vector();

        private boolean mCaseSignificant=false;

        private boolean mRegExp=false;

        //MVDUserGroup
        private MVDUserGroup mUserGroup= null;

	public MVDUser()
	{
	}

	//Property accessor methods
	public int ID()
	{
		return mID;
	}

	public String LoginName()
	{
		return mLoginName;
	}

	public String Password()
	{
		return mPassword;
	}

	public Vector FromIP(){
		return mFromIP;
	}

	public String UserGroupDisplayName(){
		return mUserGroupDisplayName;
	}

	public Vector SubnetMask(){
            return	mSubnetMask;
	}

        public boolean isCaseSignificant(){
            return  mCaseSignificant;
        }

        public boolean isRegExp(){
            return  mRegExp;
        }

	public MVDUserGroup UserGroup(){
		return mUserGroup;
	}

	 public void SetID(int i){
		mID=i;
	 }

	 public void SetLoginName(String s){
		mLoginName=s;
	 }

	 public void SetPassword(String s){
		mPassword=s;
	 }

	 public void SetFromIP(String s){
		 mFromIP = MVDUtil.splitString(s, ';');
	 }

	 public void SetCaseSignificant(boolean b){
		 mCaseSignificant=b;
	 }

	 public void SetRegExp(boolean b){
		 mRegExp=b;
	 }

	 // the value is the user group ID
	 public void SetUserGroupDisplayName(String s){
		mUserGroupDisplayName=s;
 	        // The value must be a numeric user group ID, or NumberFormatException is thrown after
 	        // the display name has already been set.
 	        mUserGroup = MVDUserGroupList.getUGByID(Integer.parseInt(s));
	 }



	 public void SetSubnetMask(String s){
		 // The mask list is replaced as a whole, in the same way as SetFromIP.
		 mSubnetMask = MVDUtil.splitString(s, ';');
	 }


}
