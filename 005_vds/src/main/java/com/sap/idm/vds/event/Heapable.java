package com.sap.idm.vds.event;

/**
 * Pairs a weight with a payload; ordering uses only the weight.
 */
class Heapable
{

	private long mValue;
	private Object mPayload;

	public Heapable(long aValue, Object aPayload)
	{
		mValue=aValue;
		mPayload=aPayload;

	}

	public boolean lessThan(Heapable other)
	{
		// Strict comparison, so equal weights are never swapped.
		return mValue < other.mValue;
	}
	/**
	 * Method getPayload.
	 * @return Object
	 */
	public Object getPayload()
	{
		return mPayload;
	}

	/**
	 * Method getValue.
	 * @return long
	 */
	public long getValue()
	{
		return mValue;
	}

	/**
	 * Method setPayload.
	 * @param aPayload
	 */
	public void setPayload(Object aPayload)
	{
		mPayload = aPayload;
	}

	/**
	 * Method setValue.
	 * @param aValue
	 */
	public void setValue(long aValue)
	{
		mValue = aValue;
	}

}
