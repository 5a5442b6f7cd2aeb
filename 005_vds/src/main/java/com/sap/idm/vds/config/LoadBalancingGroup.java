package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDOrderedHashMap;
import com.sap.idm.vds.MVDUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Vector;

/*
 * This class is responsible for handling a sources LoadBalancingGroup.
 */
public class LoadBalancingGroup {

	/** allowed values for search/update Algorithm */
	public static final int ROUND_ROBIN = 0; // pick each source in turn
	public static final int PERCENTAGE = 1; // use weights to define proportions

	private String mName;
	private int mId;
	private boolean mEnabled;

	private int mSearchAlgorithm;
	private int mUpdateAlgorithm;
	private int mMarkAsDown;

    // distribution weights
	private MVDOrderedHashMap mSearchWeights;
	private MVDOrderedHashMap mUpdateWeights;

    // list of all sources defined, indexed on source ID
	private HashMap mAllSources;

    // list of configurated sources which haven't temporarily "failed";
    // for better performance, the order of the entries is the same as for
    // mSearchWeights and mUpdateWeights
	private Vector mActiveSearchSources;
	private Vector mActiveUpdateSources;

	private Random mRandomizer;
	private int mLastSearchIndex;
	private int mLastUpdateIndex = 0;
    
    private int mSearchSumWeight;
    private int mUpdateSumWeight;

    // list of sources configured, which didn't answer a search / update request
    // because of failure of the source.
	private Vector mUnavailableSources;

    // timestamp when the next source should be recovered; if no
    // source had failed, it is given as Long.MAX_VALUE
	private long mNextScheduledSourceAvailable;

    // short name of this group, built from id and name if not configured
    private String mUniqueName;

	public LoadBalancingGroup() {
		mLastSearchIndex = 0;
		mAllSources = new HashMap();

		mActiveSearchSources = new Vector();
		mActiveUpdateSources = new Vector();

		mSearchWeights = new MVDOrderedHashMap();
		mUpdateWeights = new MVDOrderedHashMap();

		mUnavailableSources = new Vector();
		mRandomizer = new Random();
		mNextScheduledSourceAvailable = Long.MAX_VALUE;
		mMarkAsDown = 300;
    }

	/**
	 * Get a the next provider from the list and distribute the requests.
	 * It can be configured if the provider is picked semi-random due to
	 * weight or via RoundRobin.
	 *
	 * @param aOperation the operation, for which the source should be
	 * 		retrieved. Only {@link LoadBalancingGroupContainer#SEARCH_OP} and
	 * 		{@link LoadBalancingGroupContainer#UPDATE_OP} are valid arguments for
	 * 		this method.
	 * @return the next source, which should be used for that operation
	 * @throws NoSuchElementException in case that there was no valid
	 *         source for the operation at the moment.
	 */
    public MVDSource getNextSource(int aOperation)
		throws NoSuchElementException {

		// Recovery runs lazily on the next request after the scheduled time has passed. While
		// nothing is scheduled the field holds Long.MAX_VALUE, so this check is then always false.
		if (mNextScheduledSourceAvailable < System.currentTimeMillis()) {
			recoverFailedSources();
		}

        if (aOperation == LoadBalancingGroupContainer.SEARCH_OP) {
			MVDSource src = getNextSearchSource();

			return(src);
        }
		else if (aOperation == LoadBalancingGroupContainer.UPDATE_OP) {
			MVDSource src = getNextUpdateSource();

			return(src);
        }
		else {
            throw new IllegalArgumentException("Operation " + aOperation +
                " is not a valid argument");
        }
    }

	private MVDSource getNextSearchSource()
		throws NoSuchElementException {

        switch (mSearchAlgorithm) {
            case ROUND_ROBIN:
				if (mActiveSearchSources.isEmpty()) {
					throw new NoSuchElementException("All sources defined for LoadBalancing unavailable");
				}
 				// The mask clears the sign bit, so the index stays non-negative after the counter
 				// wraps past Integer.MAX_VALUE. For example, -2147483648 & MAX_VALUE gives 0, and
 				// 0 % 3 gives 0. The modulo uses the current size because failures and recoveries
 				// change the list between calls.
 				MVDSource src = (MVDSource)mActiveSearchSources.get((mLastSearchIndex++ & Integer.MAX_VALUE) %
					mActiveSearchSources.size());
                return(src);

            case PERCENTAGE:
				if (mSearchSumWeight > 0) {
					// num lies in [0, sum). With weights 20, 30 and 50 the sum is 100: num 0..19
					// picks the first source, 20..49 the second and 50..99 the third. This only
					// holds while mSearchSumWeight matches the active list, which is why every
					// change to the list ends in normalizeWeights.
					int num = mRandomizer.nextInt(mSearchSumWeight);
					int cumulative = 0;
					MVDSource curSrc = null;
					Integer weight;
					for (int i = 0; i < mActiveSearchSources.size(); i++) {
						curSrc = (MVDSource)mActiveSearchSources.elementAt(i);
						weight = (Integer)mSearchWeights.get(curSrc.getSrcID());

						// An active source without a weight entry adds nothing to the running
						// total, so it is never picked here.
						if (weight != null) {
							cumulative += weight.intValue();
							if (cumulative > num) {
								return(curSrc);
							}
						}
					}

					// no active source was found
					if (curSrc == null) {
						String message = "";
						if(mAllSources != null && mAllSources.size() > 0)
							message = "No sources defined in LoadBalancing group";
						else if(mUnavailableSources != null && mUnavailableSources.size() > 0)
							message = "All sources defined for LoadBalancing unavailable";
						else
							message = "This message isn't here";
						throw new NoSuchElementException(message);
					}

					// this shouldn't occur!
					return((MVDSource)mActiveSearchSources.lastElement());
				}
				else {
					// all sources have weight 0, so use the first active source
					try {
						// With a zero weight sum the first active source always wins. An empty
						// list turns the Vector's bare exception into one with a message.
						MVDSource failSrc = (MVDSource)mActiveSearchSources.firstElement();
                        return(failSrc);
					}
					catch (NoSuchElementException e) {
						throw new NoSuchElementException("All sources defined for LoadBalancing unavailable");
					}
				}
			// Any algorithm value other than ROUND_ROBIN or PERCENTAGE makes every call throw,
			// with no message.
			default:
				throw new NoSuchElementException();
        }
    }

	/**
	 * Mirrors getNextSearchSource, using the update list, update weights, update sum and its own
	 * round-robin counter.
	 */
	private MVDSource getNextUpdateSource()
		throws NoSuchElementException {

        switch (mUpdateAlgorithm) {
            case ROUND_ROBIN:
				if (mActiveUpdateSources.isEmpty()) {
					throw new NoSuchElementException("All sources defined for LoadBalancing unavailable");
				}
 				MVDSource src = (MVDSource)mActiveUpdateSources.get((mLastUpdateIndex++ & Integer.MAX_VALUE) %
					mActiveUpdateSources.size());
                return(src);

            case PERCENTAGE:
				int sumWeight = mUpdateSumWeight;
				if (sumWeight > 0) {
					int num = mRandomizer.nextInt(sumWeight);
					int cumulative = 0;
					MVDSource curSrc = null;
					Integer weight;
					for (int i = 0; i < mActiveUpdateSources.size(); i++) {
						curSrc = (MVDSource)mActiveUpdateSources.elementAt(i);
						weight = (Integer)mUpdateWeights.get(curSrc.getSrcID());

						if (weight != null) {
							cumulative += weight.intValue();
							if (cumulative > num) {
								return(curSrc);
							}
						}
					}

					if (curSrc == null) {
						String message = "";
						if(mAllSources != null && mAllSources.size() > 0)
							message = "No sources defined in LoadBalancing group";
						else if(mUnavailableSources != null && mUnavailableSources.size() > 0)
							message = "All sources defined for LoadBalancing unavailable";
						else
							message = "This message isn't here";
						throw new NoSuchElementException(message);
					}

					// this shouldn't occur!
					return((MVDSource)mActiveUpdateSources.lastElement());
				}
				else {
					// all sources have weight 0, so use the first active source
					try {
						MVDSource failSrc = (MVDSource)mActiveUpdateSources.firstElement();
                        return(failSrc);
					}
					catch (NoSuchElementException e) {
						throw new NoSuchElementException("All sources defined for LoadBalancing unavailable");
					}
				}
			default:
				throw new NoSuchElementException();
        }
    }

    /**
	 * Marks a source as failed: it is removed from the active search and
	 * update lists and scheduled for recovery after the mark-as-down time.
	 *
	 * @param aSource the source which failed
	 */
	public void sourceFailed(MVDSource aSource) {
		boolean wasActive = false;
		// Both lists are tried so that a source active for search, update or both is removed
		// everywhere. The |= keeps a hit from the first list.
		wasActive = mActiveSearchSources.remove(aSource);
		wasActive |= mActiveUpdateSources.remove(aSource);

		if(wasActive == false) {
			// When removal by equals found nothing, the source is matched by its ID instead. Only
			// the first match in each list is removed.
			String ID = aSource.getSrcID();
			Iterator iter = mActiveSearchSources.iterator();
			while(iter.hasNext()) {
				MVDSource element = (MVDSource)iter.next();
				if (element.getSrcID().equals(ID)) {
					wasActive = true;
					iter.remove();
					break;
				}
			}
			iter = mActiveUpdateSources.iterator();
			while(iter.hasNext()) {
				MVDSource element = (MVDSource)iter.next();
				if (element.getSrcID().equals(ID)) {
					wasActive = true;
					iter.remove();
					break;
				}
			}
		}

		// A source that was in neither active list is not queued. A source that is already waiting
		// for recovery is therefore never queued twice.
		if (wasActive) {
			FailedSource src = new FailedSource(aSource, mMarkAsDown);

			mUnavailableSources.add(src);
            // The time is only set when nothing was scheduled. Later entries are picked up from
            // the head of the queue by recoverFailedSources.
            if (mNextScheduledSourceAvailable == Long.MAX_VALUE) {
				mNextScheduledSourceAvailable = src.getAvailableTimestamp();
			}
        }
		// Weight sums must cover only the active sources, or PERCENTAGE picks would draw from a
		// stale range.
		normalizeWeights();
	}

	/**
     * Moves failed sources whose down time has elapsed back to the
	 * active lists.
	 */
	private void recoverFailedSources() {
		if (mUnavailableSources.size() <= 0) return;

		boolean doContinue = true;
		while (doContinue) {
			try {
				// Entries are taken from the head in failure order. The loop stops at the first
				// entry that is not yet due; entries behind it wait for a later call.
				FailedSource src = (FailedSource)mUnavailableSources.firstElement();
				if (src.getAvailableTimestamp() < System.currentTimeMillis()) {
					mUnavailableSources.removeElementAt(0);
					String srcid = src.getSource().getSrcID();
					if (mSearchWeights.containsKey(srcid)) {
						mActiveSearchSources.add(src.getSource());
					}
					if (mUpdateWeights.containsKey(srcid)) {
						mActiveUpdateSources.add(src.getSource());
					}
				}
				else {
					doContinue = false;
				}
			}
			catch (NoSuchElementException e) {
				// firstElement throws once the queue has been emptied, and that ends the loop.
				doContinue = false;
			}
		}

		if (mUnavailableSources.size() == 0) {
			mNextScheduledSourceAvailable = Long.MAX_VALUE;
		}
		else {
			mNextScheduledSourceAvailable = (
				(FailedSource)mUnavailableSources.firstElement()).
                getAvailableTimestamp();
		}
		normalizeWeights();
	}

    /**
     * Sums the weights of active sources only, so a failed source's share goes to the rest. With
     * weights 20/30/50 and the 50 down, the sum is 50 and the others get 40% and 60%. Every active
     * source needs a weight entry, or intValue throws a NullPointerException.
     */
    private void normalizeWeights() {
		mSearchSumWeight = 0;
		mUpdateSumWeight = 0;

		Iterator iter = mActiveSearchSources.iterator();
		while(iter.hasNext()) {
			MVDSource element = (MVDSource)iter.next();
			Integer weight = (Integer)mSearchWeights.get(element.getSrcID());
			mSearchSumWeight += weight.intValue();
		}

		iter = mActiveUpdateSources.iterator();
		while(iter.hasNext()) {
			MVDSource element = (MVDSource)iter.next();
			Integer weight = (Integer)mUpdateWeights.get(element.getSrcID());
			mUpdateSumWeight += weight.intValue();
		}
	}
	/* ============================ Config get/set functions ================== */

	public boolean isEnabled() {
		return mEnabled;
	}

    /**
     * Retrieves the unique name of the LoadBalancing group. If none was set,
	 * it is built from the id and the name, cut to at most 10 characters.
     *
     * @return given unique name as string
	 */
	public String getUniqueName() {
        if (mUniqueName == null) {
			// Example: id 7 and name "Main LDAP group" give "7Main_LDAP_group", cut to
			// "7Main_LDAP". mName must be set. The result is cached, so later setId or setName
			// calls do not change it.
			String tmp = Integer.toString(mId) +
                mName.replace(' ', '_');
			mUniqueName = (tmp.length() <= 10) ? tmp : tmp.substring(0, 10);
        }
		return mUniqueName;
	}

	public void setEnabled(boolean aEnabled) {
		mEnabled = aEnabled;
	}

	public void setMarkAsDown(int aMarkAsDown) {
		mMarkAsDown = aMarkAsDown;
	}

	public int getId() {
		return mId;
	}

	public void setId(int aId) {
		mId = aId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	/**
	 * Set the weights for the search operation from a comma separated list
	 * of "enabled::sourceID::weight" entries. Only enabled entries are kept.
	 */
	public void setSearchWeight(String aWeights) {
		Vector lines = MVDUtil.splitString(aWeights, ',');
		String line;
		Vector fields;

		Iterator iter = lines.iterator();
		while(iter.hasNext()) {
			line = (String)iter.next();
			fields = MVDUtil.splitString(line, "::");

			// Only "true" in any case enables an entry; any other text skips it. Each entry needs
			// three "::" fields, and a non-numeric weight throws a NumberFormatException. A
			// repeated source ID overwrites the earlier weight, and repeated calls add to the map
			// instead of replacing it.
			boolean enabled = Boolean.valueOf((String)fields.elementAt(0)).
                booleanValue();
			String srcID = (String)fields.elementAt(1);
			int searchPercentage = Integer.parseInt((String)fields.elementAt(2));
			if (enabled) {
				// Add that weight to our list
				mSearchWeights.put(srcID, new Integer(searchPercentage));
            }
        }
    }

	/**
	 * Set the weights for the update operation from a comma separated list
	 * of "enabled::sourceID::weight" entries. Only enabled entries are kept.
	 */
	public void setUpdateWeight(String aWeights) {
		Vector lines = MVDUtil.splitString(aWeights, ',');
		String line;
		Vector fields;

		Iterator iter = lines.iterator();
		while(iter.hasNext()) {
			line = (String)iter.next();
			fields = MVDUtil.splitString(line, "::");

			// Same parsing rules as setSearchWeight.
			boolean enabled = Boolean.valueOf((String)fields.elementAt(0)).
                booleanValue();
			String srcID = (String)fields.elementAt(1);
			int searchPercentage = Integer.parseInt((String)fields.elementAt(2));
			if (enabled) {
				// Add that weight to our list
				mUpdateWeights.put(srcID, new Integer(searchPercentage));
            }
        }
    }

	/**
	 * Set the algorithm to be used for search operation.
	 *
	 */
	public void setSearchAlgorithm(int aAlgorithm) {
		mSearchAlgorithm = aAlgorithm;
	}


	/**
	 * Set the algorithm to be used for update operation.
	 *
	 */
	public void setUpdateAlgorithm(int aAlgorithm) {
		mUpdateAlgorithm = aAlgorithm;
	}

	/* ============================ end of Config get/set functions ================== */

	/**
	 * During the configuration process, all sources are pulled in, and which sources
   	 * are referred to in the LB source are linked together.  This method
	 * establishes this reference.
	 *
	 * NOTE: This method assumes that ALL sources have been loaded.
	 *
	 * @exception MVDConfigException if a weighted source is not defined
	 */
	public void connectReferencesAndNormalize()
		throws MVDConfigException {

		// traverse through the search source weights by key
		String srcid;
		Object x;
		// The active lists are built in weight-key order. Every weighted ID must already have been
		// added through addSource. A source with no weight is never active.
		Iterator siter = mSearchWeights.keySet().iterator();
		while (siter.hasNext()) {
			srcid = (String)siter.next();

			x = mAllSources.get(srcid);
			if(x == null) {
				throw new MVDConfigException(
                    "Source " + srcid + " Referenced in LoadBalancingGroup " +
                    mName + ", but not defined.");
			}

			mActiveSearchSources.add(x);
        }

        // traverse through the update weights by key
		siter = mUpdateWeights.keySet().iterator();
		while (siter.hasNext()) {
			srcid = (String)siter.next();

			x = mAllSources.get(srcid);
			if(x == null) {
				throw new MVDConfigException(
                    "Source " + srcid + " Referenced in LoadBalancingGroup " +
                    mName + ", but not defined.");
			}

			mActiveUpdateSources.add(x);
        }

		// Initially the sums cover every weighted source, since none has failed yet.
		normalizeWeights();
	}

	/**
	 *
	 * This method adds the source to the list of sources.
	 *
	 * @param aSource source to add
	 */
	public void addSource(MVDSource aSource) {
		mAllSources.put(aSource.getSrcID(), aSource);
	}

    /**
     * Set the unique name.
	 *
     * @param aName  String representing the config object
	 */
	public void setUniqueName(String aName) {
        mUniqueName = aName;
	}
}
