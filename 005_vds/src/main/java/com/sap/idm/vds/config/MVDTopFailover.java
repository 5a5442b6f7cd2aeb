package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;

import java.util.Vector;

/**
 * Top data source " Failover " 
 */
public class MVDTopFailover
    extends MVDTopMultiServerGroupAbstract
{

    /**
     * Index states: -1 is the master, 0..n-1 a position in the parent's group list, 999 the list
     * exhausted. The error time is the moment the master first failed.
     */
    private boolean mFailoverErrorDetected = false;
    private long mFailoverErrorTime;
    private int mFailoverIndex = -1;

    public boolean isFailoverErrorDetected() {
        return mFailoverErrorDetected;
    }

    public void setFailoverErrorDetected(boolean b) {
        mFailoverErrorDetected = b;
    }

    public MVDTopFailover(MVDTopMultiServerGroup aParent) {
        super();
        mParent = aParent;
    }

    /**
     * Returns to the master once the retry time has passed since the first master failure. Later
     * failovers do not restart the timer. The default retry of 300000 ms is 5 minutes.
     */
    public void setIndex() {
        //*** FAILOVER PART (STEP 1)
        if (mFailoverErrorDetected == false) {
            mFailoverIndex = -1;
            return;
        }
        if (System.currentTimeMillis() - mFailoverErrorTime > mParent.getRetryTime()) {
            MVDLogger.Log("Retry time expired ", 1);
            mFailoverErrorTime = 0;
            mFailoverErrorDetected = false;
            mFailoverIndex = -1;
            MVDLogger.Log("Failover index set to -1 (master) ",
                          1);
        } else {
            MVDLogger.Log("Retry time didn't expired yet ",
                          1);
        }

    }

    /**
     * With 2 groups the index goes 0, 1, then 2 exceeds 1 and becomes 999. A failure while at 999
     * gives 1000 and again 999.
     */
    private void incFailoverIndex() {
        mFailoverIndex++;
 
        // 999 marks that the failover list is exhausted
        if (mFailoverIndex > (mParent.getMultiServerGroups().size() - 1)) {
            mFailoverIndex = 999;
        }
        MVDLogger.Log("Failover index set to " + 
                      mFailoverIndex, 2);
    }


        //*** FAILOVER PART (STEP 3)        
        // Set OUTPUT variables for multiservers
        /**
         * This method is used in multi server usages. When we have multiserver groups defined we can 
         * substitute single server parameters (server port, user, password, database, scope etc)
         * In this method this is happening for FailOver data sources and for Load Balancing data sources.
         *
         * @param  dstype  Data source type
         * @param  param HashTable with parameters for substitution (request arguments)
         * @return    Modified hashTable of request arguments with modified multi server group parameters.
         */
    public MVDHashMap getMultiServerParams(String dstype, MVDHashMap param) {

        // Runs first so that an expired retry time sends this request to the master.
        setIndex();

        if (mFailoverIndex == -1) {
            MVDLogger.Log("Selected multi server index: -1 (master)", 2);
            return param;
        }
        
        // Params are left unchanged, so the request uses the master settings.
        if (mFailoverIndex == 999) {
            MVDLogger.Log("Selected multi server index: 999 (repeat on master)", 2);
            return param;
        }

        MVDLogger.Log("Selected multi server index " + mFailoverIndex, 2);
        Vector selectedDS = (Vector) mParent.getMultiServerGroups().elementAt(mFailoverIndex);
        fillParams(param,dstype,selectedDS);
        
        return param;
    }

    /*
     * 
     * @param ds
     * @param bDataSourceIsUnavailable
     * @return 0 -> retry later, -999 -> repeat immediately 
     */
    public long setNextDS(MVDDataSource ds, boolean bDataSourceIsUnavailable){
                //*** FAILOVER PART (STEP 2)
                if (bDataSourceIsUnavailable) {
                    MVDLogger.Log("Data source is unavailable ", 
                                   1);
                    // First failure on the master: start the retry timer, switch to the first
                    // failover entry and ask for an immediate repeat.
                    if (mFailoverErrorDetected == false) {
                        MVDLogger.Log("Previos op. executed on the master data source",
                                      1);
                        mFailoverErrorTime = System.currentTimeMillis();
                        mFailoverErrorDetected = true;
                        mFailoverIndex = 0;
                        MVDLogger.Log("Flag it as unvailable - repeat operation ", 1);
                                 return -999L;
                    } else {
                        MVDLogger.Log("Previos op. executed on the ds from failover list: " + 
                                      mFailoverIndex, 1);
                        // Repeat while entries remain. Once they are exhausted, return 0 and stay
                        // on 999 until the retry time expires.
                        incFailoverIndex();
                        if (mFailoverIndex != 999) {
                            MVDLogger.Log("Repeat operation ", 1);
                            return -999L;
                        }
                        MVDLogger.Log("There are no more fail over data sources ",
                                      1);
                    }
                } else {
                    MVDLogger.Log("Last selected data source was OK ... ",
                                  1);
                }
        
        return 0;
    
    }


        
    }
