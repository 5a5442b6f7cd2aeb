package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;

import java.util.Vector;

/**
 * Implementation of load balancing algorithm
 */

public class MVDTopLoadBalancing extends MVDTopMultiServerGroupAbstract {

    private int mLoadBalancingIdx = -1;
    private boolean mLoadBalancingErrorDetected = false;
    private long mLoadBalancingErrorTime;
    /* 
        Indexes of the load balancing data sources that are not reachable. 
     */
    private Vector mInvalidLoadBalancingIndexes = new Vector();

    public void setLoadBalancingErrorDetected() {
     
        mInvalidLoadBalancingIndexes.add(new Integer(mLoadBalancingIdx));
        mLoadBalancingErrorDetected = true;
        mLoadBalancingErrorTime = System.currentTimeMillis();
    }

    public MVDTopLoadBalancing(MVDTopMultiServerGroup aParent) {
        super();
        mParent = aParent;
    }

    public void setIndex() {
        // *** LOAD BALANCING Get data source index from collection and check validity of next data source/
        // Start from beginning 
                mLoadBalancingIdx++;
                if (mLoadBalancingIdx > (mParent.getMultiServerGroups().size() - 1)) {
                    mLoadBalancingIdx = 0;
                }

                if (mLoadBalancingErrorDetected == false) {
                    MVDLogger.Log("No previous LB error detected. returning " +
                                  mLoadBalancingIdx, 1);
                    return;
                }

                if (System.currentTimeMillis() - mLoadBalancingErrorTime >
                    mParent.getRetryTime()) {
                    MVDLogger.Log("Retry time expired - clear the prohibition list",
                                  1);
                    mInvalidLoadBalancingIndexes.clear();
                    mLoadBalancingErrorTime = 0;
                    mLoadBalancingErrorDetected = false;
                } else {
                    MVDLogger.Log("Retry time didn't expired yet ",
                                  1);
                }

                // walk trough groups
                int no_of_attempts = 1;
                while (mInvalidLoadBalancingIndexes.contains(new Integer(mLoadBalancingIdx))
                       &&
                       no_of_attempts <= (mParent.getMultiServerGroups().size())) {
                    no_of_attempts++;
                    mLoadBalancingIdx++;
                    if (mLoadBalancingIdx > (mParent.getMultiServerGroups().size() - 1)) {
                        mLoadBalancingIdx = 0;
                    }
                }

                MVDLogger.Log("Returned load balanced index:" + mLoadBalancingIdx, 1);

    }


    public  MVDHashMap  getMultiServerParams (String dstype, MVDHashMap param) {

        setIndex();

         if (mLoadBalancingIdx ==-1) return param;

         if (mLoadBalancingIdx < mParent.getMultiServerGroups().size()) {            
                Vector selectedDS = (Vector) mParent.getMultiServerGroups().elementAt(mLoadBalancingIdx);
                fillParams(param,dstype,selectedDS);
                return param;
            }

         return param;

    }
/*
     * 
     * @param ds
     * @param bDataSourceIsUnavailable
     * @return 0 -> retry later, -999 -> repeat immediately 
     */
    public long setNextDS(MVDDataSource ds, boolean bDataSourceIsUnavailable){
     //*** LOAD BALANCING OP error handling
           if (bDataSourceIsUnavailable) {
               if ( MVDLogger.IsLogging(3)) {
                   MVDLogger.Log("One of the datasources " + ds.NiceName() + " is unavailable, retrying after the stipulated amount of time.", 3);
                   }
                   mLoadBalancingErrorDetected = true;
                    
           } else
           {
               MVDLogger.Log("Last selected load balancing data source was OK ... ",1);    
           }
     return 0; 
    }

}
