package com.sap.idm.vds.config;

/**
 * Holds a tree's ID, name and description, set through setters and read through capitalised
 * accessors; there is no other logic.
 */
public class MVDTree
{
	private int mId;
	private String mName;
	private String mDescription;
	
	public int ID(){ return mId;};
	
	public String Name(){ return mName;};

	public String Description(){ return mDescription;};

	public void setId(int id)
	{
		mId=id;
	}

	public void setName(String aName)
	{
		mName=aName;
	}
	
	public void setDescription(String aDescription)
	{
		mDescription=aDescription;
	}
}
