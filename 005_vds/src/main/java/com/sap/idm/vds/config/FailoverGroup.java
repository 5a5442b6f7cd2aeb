/*
 * Manages one group of interchangeable directory sources: it picks which source to use, takes
 * failed sources out of service for a while, and brings them back once their down time passes.
 * Configuration registers sources with addSource and then calls extractFailoverList, which fills
 * the available pool in failover-list order. getNextSource prefers the master source and otherwise
 * returns the head of the available pool. sourceFailed moves a source into a queue of failed
 * entries. The next getNextSource call after the cached earliest due time returns the due entries
 * from that queue and sorts the pool back into failover-list order.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public class FailoverGroup
{
	/**
	 * Always preferred over the pooled sources while non-null; it is cleared when it fails and
	 * restored by recovery.
	 */
	private MVDSource mMasterSrc = null; ;
	/**
	 * Non-master sources currently in service; the head element is what getNextSource returns when
	 * there is no master.
	 */
	private Vector mAvailableSources = new Vector();

	/**
	 * FailedSource entries in the order they failed; recovery only ever inspects and removes the
	 * head.
	 */
	private Vector mUnavailableSources;
	/**
	 * Due time of the head failed entry, or Long.MAX_VALUE when nothing is waiting, so
	 * getNextSource can skip recovery with a single comparison.
	 */
	private long mNextScheduledSourceAvailable;
	private HashMap mAllSources;
	private String mName;
	private boolean mEnabled;
	private int mId;
	/**
	 * Passed to every FailedSource to decide how long a failed source stays out.
	 */
	private int mMarkAsDown;
	private String mList;
    /**
     * The enabled sources in failover-list order; the comparator ranks pooled sources by their
     * index here.
     */
    private Vector mOrder;
    private String mUniqueName;

	/**
	 * Construct empty instance 
	 */
	public FailoverGroup()
	{
		super();
		mUnavailableSources = new Vector();
		mAllSources = new HashMap();
		mNextScheduledSourceAvailable = Long.MAX_VALUE;
	}
	
	/**
	 * Returns first available source in this group
	 * @return first available source in this group
	 * @throws NoSuchElementException if the group is now empty
	 */
	public MVDSource getNextSource() throws NoSuchElementException
	{
		// Recovery runs lazily, only on a lookup after the earliest due time has passed.
		if (mNextScheduledSourceAvailable < System.currentTimeMillis())
			recoverFailedSources();
			
		if (mMasterSrc != null)
			return mMasterSrc;
		else
		{
			if ((mAvailableSources != null) && (mAvailableSources.size() > 0))
				return (MVDSource) mAvailableSources.elementAt(0);
			 
		}
		// Reached when there is no master and the pool is empty, for example while every source is
		// still marked down.
		throw new NoSuchElementException("All sources defined for failover down");
	}
	
	/**
	 * Marks specified source as failed
	 * @param aSource source, that is failed
	 */
	public void sourceFailed(MVDSource aSource)
	{
		if (aSource == null)
			return;

		// Identity comparison, so only the current master object counts as a master failure.
		if (aSource == mMasterSrc)
		{
			// Only set the cached due time when the queue had none, since any earlier entry is
			// already due no later.
			FailedSource src = new FailedSource(aSource, mMarkAsDown);
			mUnavailableSources.add(src);
			
			// cache lowest time stamp
			if (mNextScheduledSourceAvailable == Long.MAX_VALUE)
				mNextScheduledSourceAvailable = src.getAvailableTimestamp();

			// Clearing the master makes getNextSource fall back to the pool until recovery
			// restores it.
			mMasterSrc = null;
		}
		else
		{
			// First tries to remove the exact object, then falls back to matching by source ID,
			// removing only the first match.
			boolean wasActive = mAvailableSources.remove(aSource);
			
			// check based on the source id
			if (!wasActive)
			{
				// check if id matches
				String ID = aSource.getSrcID();

				Iterator iter = mAvailableSources.iterator();
				while (iter.hasNext())
				{
					MVDSource element = (MVDSource) iter.next();
				
					if (element.getSrcID().equals(ID))
					{
						wasActive = true;
						iter.remove();
						break;
					}		
				}
			}
				
			// A source that is neither the master nor in the pool is ignored, so repeated failure
			// reports do not queue it twice.
			if (wasActive)	
			{	
				// The caller's object is queued, not the pool element that matched by ID.
				FailedSource src = new FailedSource(aSource, mMarkAsDown);
				mUnavailableSources.add(src);
				
				// cache lowest time stamp
				if (mNextScheduledSourceAvailable == Long.MAX_VALUE)
					mNextScheduledSourceAvailable = src.getAvailableTimestamp();
			}
			
		}
		
		// ignore failure, if the source is nor present in collection .. no point failing
		// it several times	
	}
	
	/**
	 * Puts failed sources whose down time has passed back into the pool
	 */
	private void recoverFailedSources()
	{
        // With nothing queued there is nothing to restore, and the pool is left unsorted.
        if (mUnavailableSources.size() <= 0)
        {
            return;
        }

		boolean doContinue = true;
		while (doContinue)
		{
			try 
			{
				// firstElement throws NoSuchElementException once the queue empties, which the
				// catch uses to end the loop.
				FailedSource src = (FailedSource)mUnavailableSources.firstElement();
				
				// The scan stops at the first entry not yet due, so entries queued behind it wait
				// even if their own time has passed.
				if (src.getAvailableTimestamp() < System.currentTimeMillis()) // available
				{
					mUnavailableSources.removeElementAt(0);
					// Recovered non-master sources go to the front of the pool, but the sort below
					// then puts them back in their configured position.
					if (src.getSource().getIsMaster())
						mMasterSrc = src.getSource();
					else
						mAvailableSources.add(0, src.getSource());
				}
				else
					doContinue = false;
			} catch (NoSuchElementException e)  // to sneaky way to end this while loop
			{
				doContinue = false;
			}
		}
		
		// find next scheduled source
		if (mUnavailableSources.size() == 0)
			mNextScheduledSourceAvailable = Long.MAX_VALUE;
		else
			mNextScheduledSourceAvailable = ((FailedSource)mUnavailableSources.firstElement()).getAvailableTimestamp();

		// Restores failover-list order, so the highest-ranked available source is first again.
		Collections.sort(mAvailableSources, new FailoverListComparator());
	}
	
	public boolean isEnabled()
	{
		return mEnabled;
	}
	
	public String getUniqueName()
	{
		// Derived once and cached: ID followed by the name with spaces turned into underscores,
		// cut to 10 characters; ID 7 and name "Primary LDAP" give "7Primary_LDAP", stored as
		// "7Primary_L".
		if(mUniqueName == null)
		{
			String tmp = (new StringBuffer().append(mId)
				.append(mName.replace(' ', '_'))
				).toString();
			mUniqueName = (tmp.length() <= 10) ? tmp : tmp.substring(0,10);
		}
		return mUniqueName;
	}
	
	public void setEnabled(boolean aEnabled)
	{
		mEnabled = aEnabled;
	}
	
	public void setMarkAsDown(int aMarkAsDown)
	{
		mMarkAsDown = aMarkAsDown;
	}
	
	 
	public int getId()
	{
		return mId;
	}

	public void setId(int aId)
	{
		mId = aId;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String aName)
	{
		mName = aName;
	}

	/**
	 * A master replaces any earlier master, while other sources are only indexed by ID; they do
	 * not enter the pool until extractFailoverList names them.
	 */
	public void addSource(MVDSource aSource)
	{
		if (aSource.getIsMaster())
			mMasterSrc = aSource;
		else
			mAllSources.put(aSource.getSrcID(), aSource); 
	}
	
	public void setFailoverList(String aList)
	{
		mList = aList;
	}
	
	/**
	 * Parses a list such as "true::A,false::B,true::C" into pool and order [A, C], where A and C
	 * are source IDs already given to addSource.
	 */
	public void extractFailoverList() throws MVDConfigException
	{
        if (mList == null)
        {
            return;
        }

        // The order is rebuilt on each call, but sources are appended to the existing pool.
        mOrder = new Vector();

        Vector v = MVDUtil.splitString(mList, ',');
            
		Iterator iter = v.iterator();
		while(iter.hasNext())
		{
			String row = (String) iter.next();

			Vector v2 = MVDUtil.splitString(row, "::");
			// Boolean.valueOf is true only for "true" in any case; any other flag text disables
			// the entry.
			boolean enabled = Boolean.valueOf((String) v2.elementAt(0)).booleanValue();
			if (enabled)
			{
				String id = (String) v2.elementAt(1);
				Object o = mAllSources.get(id);
				// Throws if an enabled entry names an ID that addSource never registered as a
				// non-master source.
				if (o == null)				
					throw new MVDConfigException("Source with ID: " + id + " was not found in configuration.");
				mAvailableSources.add(o);
				mOrder.add(o);
			}
		}

	}

    /**
     * Class represents comparing mechanism of failover sources
     */
    private class FailoverListComparator implements Comparator
    {
        public int compare(Object aO1, Object aO2)
        {
            // Ranking is by position in the failover list; a source missing from it gets index -1
            // and sorts ahead of all listed ones.
            int i1 = mOrder.indexOf(aO1);
            int i2 = mOrder.indexOf(aO2);

            return i1 - i2;
        }
    }
    public void setUniqueName(String aName)
    {
        mUniqueName = aName;
    }
}
