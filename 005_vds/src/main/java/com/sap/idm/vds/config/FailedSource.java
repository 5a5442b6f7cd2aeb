package com.sap.idm.vds.config;

/** Class controlling a failing source via a timeout. A failed source is 
 * available for traffic only after the timeout.
 *  
 */
public class FailedSource
{
	/** The source which is failed (or rather from which we have received the error) */
	private MVDSource mSource;
	
	/** The time when the source is tried again. */
	private long mAvailableTimestamp;
	
	/**
	 * @param aSrc the failed source
	 * @param aUnavailableFor seconds the source stays unavailable
	 */
	public FailedSource(MVDSource aSrc, int aUnavailableFor)
	{
		mSource = aSrc;
		// Converts seconds to an absolute millisecond time, e.g. 30 gives now + 30000. A value of
		// 0 makes the source available at once.
		mAvailableTimestamp = System.currentTimeMillis() + (aUnavailableFor * 1000);
	}

	/**
	 * @return Returns the source.
	 */
	public MVDSource getSource()
	{
		return mSource;
	}

	/**
	 * @return Returns the timestamp from which the source is tried again.
	 */
	public long getAvailableTimestamp()
	{
		return mAvailableTimestamp;
	}
}
