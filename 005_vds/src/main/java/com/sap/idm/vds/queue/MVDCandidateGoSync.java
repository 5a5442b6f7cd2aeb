package com.sap.idm.vds.queue;

import com.sap.idm.vds.MVDLogger;

/**
 * One gate object per request that must queue: the requesting thread waits on it, and the thread
 * that frees an engine notifies it.
 */
public class MVDCandidateGoSync {

    // Synchronization state
    private int mSyncState=UNTOUCHED;
    public int getSyncState()
    {
        return mSyncState;
    }

    // time out period configuraton
    private int mTime2WaitForPermission2Execute = 5000;

    // temporary name of the thread for logging
    // set every time when filled the structure
    private String mThreadName="";

    // Enclosing class - the queue
    private MVDPriorityQueue mCandQueue = null;

    // States of the synchronization object

    // created and not used yet
    public static final int UNTOUCHED          = 0;

    // set after beeing added to the queue
    public static final int ADDED_TO_QUEUE     = 1111;

    // given the green light - set in givePermission2Execute
    public static final int SELECTED_TO_RUN    = 2222;

    // Errors
    public static final int TIMED_OUT          = 3333;
    public static final int INTERRUPTED        = 4444;
    public static final int ERROR              = 5555;

    public MVDCandidateGoSync(MVDPriorityQueue aCandQueue)
    {
        mCandQueue      = aCandQueue;
        mTime2WaitForPermission2Execute = aCandQueue.getWaitForGo();
    }
    // Called by executing thread
    public synchronized int getPermission2Execute(String aThreadName,int aPriorityBucket)
    {
        mThreadName = aThreadName;
        MVDPriorityQueue.increaseNumberOfRequests();
        try {
        // This object's lock is held from here until wait() releases it, so a
        // givePermission2Execute call for the entry just added blocks until this thread is
        // waiting, and its notify cannot be lost.
        int addStatus = mCandQueue.putCandidate(aThreadName,aPriorityBucket,this);
        // thread tries to add the item
        // might get
        // - ADDED_TO_QUEUE - has been addedd to the structure, will wait for permission
        // - SELECTED_TO_RUN - selected directly, permission alredy given
        // - ERROR - adding to the queue
        // - INTERRUPTED
        // - TIMED_OUT
          if ( addStatus !=ADDED_TO_QUEUE)
            return addStatus;

          // here status is ADDED_TO_QUEUE

          MVDLogger.Log("getPermission2Execute: Thread "+mThreadName+" waiting for permission to execute", 0);

          // wait for wake up notification or time out
          wait(mTime2WaitForPermission2Execute);
          // Only givePermission2Execute moves the state off UNTOUCHED while this thread waits, so
          // any other state means permission arrived; still UNTOUCHED means the wait ended without
          // it.
          if ( mSyncState != UNTOUCHED)
            return SELECTED_TO_RUN;

          // else it is timed out - mark object as timed out
          this.mSyncState = TIMED_OUT;
          MVDLogger.Log("getPermission2Execute: Thread "+mThreadName+" TIMED out", 2);
          return TIMED_OUT;
        }catch (InterruptedException ie)
          {
            MVDLogger.Log("getPermission2Execute: Thread "+mThreadName+" INTERRUPTED", 0);
            return INTERRUPTED;
          }

    }

    // Called by the queue holding thread (the one that is exiting the core code
    // and giving back to another thread the opportunity to execute)
    public synchronized boolean givePermission2Execute()
    {
      // Permission can only be given to an untouched or timed out object;
      // in any other state the call fails
      if (( mSyncState != UNTOUCHED) && ( mSyncState != TIMED_OUT))
        return false;
          MVDLogger.Log("givePermission2Execute: Thread "+mThreadName+" given permission to execute", 0);
      // Accepting TIMED_OUT lets a candidate that gave up but was still in its bucket take the
      // handed-over engine slot; removeCandidate then returns true for it.
      mSyncState = SELECTED_TO_RUN;
      // Giving opportunity to the thread
      notify();
      return true;
    }


  }
