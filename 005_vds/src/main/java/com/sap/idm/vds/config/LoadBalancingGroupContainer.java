package com.sap.idm.vds.config;

/*
 * The Load Balancing group container class is an encapsulation of the
 * LoadBalancing group configuration and a state of the source for a given
 * request.  This container object should be instrumented for each new
 * request, in a per request context and created to handle the backend sources
 * named via names in the configuration.
 */
public class LoadBalancingGroupContainer {

	// set for nicer calls
    /** search operation short-hand */
	public static final int SEARCH_OP = 0;
    /** update operation short-hand */
	public static final int UPDATE_OP = 1;
    /** current operation; it's an encapsulation only */
	private int mOperation;
    /** LoadBalancing group in which this applies */
	private LoadBalancingGroup mGroup;
    /** Source marked as picked, in order to handle over all operations
	    correctly, either failed or succeeded. */
	private MVDSource mPickedSource;

	/**
	 * The constructor. Remark: this is only an encapsulation to keep a state
	 * for the given group.
	 */
	public LoadBalancingGroupContainer(LoadBalancingGroup aGroup) {
		mGroup = aGroup;
	}

	/**
	 * Get the next source of the group. Keeps the picked source, so that
	 * the following requests are handled with the same back end.
	 * @return the next source after Balancing algorithm.
	 */
	public MVDSource getSource(int aOperation) {
		// The first call picks and fixes the source. Later calls return it whatever aOperation is,
		// until operationFailed clears it. mOperation keeps the first call's value.
		if (mPickedSource == null) {
			mOperation = aOperation;
			mPickedSource = mGroup.getNextSource(aOperation);
		}
		return(mPickedSource);
	}

	public LoadBalancingGroup getGroup() {
		return mGroup;
	}

	public int getId() {
		return mGroup.getId();
	}

    /**
     * Retrieve the group name.
	 *
     * @return  String representing the config object name
	 */
	public String getName() {
		return mGroup.getName();
	}

	public boolean isEnabled() {
		return mGroup.isEnabled();
	}

    /**
     * Reports the picked source as failed to the group and forgets it.
	 *
	 */
	public void operationFailed() {
		// Only call this after getSource has returned a source. Clearing it lets the next
		// getSource pick a new one.
		mGroup.sourceFailed(mPickedSource);
		mPickedSource = null;
	}

}
