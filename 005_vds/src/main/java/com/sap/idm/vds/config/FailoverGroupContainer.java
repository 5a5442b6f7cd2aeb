package com.sap.idm.vds.config;

/**
 * Sticks to one source across calls until a failure is reported, so one operation keeps using the
 * same source.
 */
public class FailoverGroupContainer
{
	private FailoverGroup mGroup;
	private MVDSource mPickedSource;
	
	/**
	 * Construct a container 
	 * @param aGroup failover group
	 */
	public FailoverGroupContainer(FailoverGroup aGroup)
	{
		mGroup = aGroup;	
	}
	
	/**
	 * Returns next available source. If source was previously used, then the same source is returned
	 * 
	 * @return active source
	 */
	public MVDSource getSource()
	{
		if (mPickedSource == null)
			mPickedSource = mGroup.getNextSource(); 
			
		return mPickedSource;  
	}
	
	/**
	 * Gets the failover group wrapped by this class
	 * @return failover group
	 */
	public FailoverGroup getGroup()
	{
		return mGroup;
	}
	
	/** 
	 * Gets source id of a wrapped group
	 * @return source id
	 */
	public int getId()
	{
		return mGroup.getId();
	}

	/**
	 * Gets failover group name
	 * @return failover group name
	 */
	public String getName()
	{
		return mGroup.getName();
	}
	
	/**
	 * Checks if failover group is enabled
	 * @return true if group is enabled, false otherwise
	 */
	public boolean isEnabled()
	{
		return mGroup.isEnabled();
	}
	
	/**
	 * Reports that the operation on selected source has failed
	 */
	public void operationFailed()
	{
		// Clearing the pick makes the next getSource choose again. If nothing was picked, the
		// group ignores the null.
		mGroup.sourceFailed(mPickedSource);
		mPickedSource = null;
	}


	
}
