package com.sap.idm.vds.queue;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDOrderedHashMap;
import com.sap.idm.vds.config.MVDPriorityObject;

import java.util.Random;

/**
 * Statistics fields are static and shared by all queue instances; the setters exist to preset or
 * reset them.
 */
public class MVDPriorityQueue {

  // In this object multiple query Threads contribute
  // with the requests they have
  // Also - the workflow core threads contribute requests
  // participating in the selection process
  // They are all candidates

  // They are rejected, if the Engine load is high ( mNumberOfActiveEngines > allowd )

  // The mCandQueue may get choked with requests
  // Therefore the queue has limited lenght (0 means no limit)
  
  private boolean mEnabled = false; 

 /**
  * Defaults are replaced by the constructor.
  */
 private int mNumberofPriorityLevels = 4;

  // max length of the queue
  private int mQueueSizeLimit  = 100;

   // AL allowd active threads
  private int mEngineLimit = 12;

  /**
   * One ordered map per priority level, keyed by thread name; the array index is the priority
   * bucket.
   */
  private MVDOrderedHashMap [] mCandQueues;
  // keep this value to optimize, so as not to call cands.size on every
  private int mCurrentNumberOfElementsInQueue = 0;

  // Queue characteristics

  // 0 - means infinite
  // how many time to wait for a room in queue
  // in current implementation this value is used to wake up
  // the threads and realize that they are reject candidates
  private int mMillisecondsToWaitWhenQueueIsFull = 5000;

  // how long a candidate is waiting for a GO sigan (execute permission
  private int mWaitForGo = 5000;

  // the weights of the priority candidate lists
  private int [] mPriorityValues;

  // Engine Counter - controlling how many engines are running in parallel
  private MVDEngineCounter mEngineCounter = null;

  // random number generator to pick the waiting candidate
  // with respect to predefined in mPriorityValues[] weights
  private java.util.Random rRnd ;

  private int mBusyLDAPCode = 50;
  private String mBusyMessage = "The system is at very high load at this moment."+
                                             " Your request could not be served. Please, try later";

  /**
   * Stays null when no priority class is configured.
   */
  private QueueClassCallable mCallable = null;

  // Queue statistics

  private static int mLargestAchievedNumberOfElementsInQueue = 0;
  private static int mNumberOfWaitsDueToFullQueue = 0;
  private static int mNumberOfRejectionsDueToFullQueue = 0;
  private static int mNumberOfDirectExecutions = 0;
  private static int mNumberOfWaitsDueToEngineLimit = 0;
  // rejection is "give back permission object" from the stucture
  // (due to busy system)
  private static int mNumberOfRejectionsWaitForExecute = 0;


  // counts all requests to the queue
  private static int mNumberOfRequests = 0;

  public QueueClassCallable getCallable()
  {
    return mCallable;
  }
  public boolean getEnabled()
  {
    return mEnabled;
  }

  public static int getEngineWaits()
  {
    return mNumberOfWaitsDueToEngineLimit;
  }

  public void setEngineWaits(int engineWaits)
  {
    mNumberOfWaitsDueToEngineLimit = engineWaits;
  }

  public static int getNumberOfRejectionsWaitForExecute()
  {
    return mNumberOfRejectionsWaitForExecute;
  }

  public static void increaseNumberOfRejectionsWaitForExecute()
  {
    mNumberOfRejectionsWaitForExecute++;
  }

  public static int getNumberOfRequests()
  {
    return mNumberOfRequests;
  }

  public static void increaseNumberOfRequests()
  {
    mNumberOfRequests++;
  }

  public static int getMaxNumberOfElementsInQueue()
  {
    return mLargestAchievedNumberOfElementsInQueue;
  }

  public void setMaxNumberOfElementsInQueue(int maxNumberOfElementsInQueue)
  {
    mLargestAchievedNumberOfElementsInQueue = maxNumberOfElementsInQueue;
  }

  public static int getFullQueueWaits()
  {
    return mNumberOfWaitsDueToFullQueue;
  }

  public void setFullQueueWaits(int queueWaits)
  {
    mNumberOfWaitsDueToFullQueue = queueWaits;
  }

  public static int getWaitForQueueRejections()
  {
    return mNumberOfRejectionsDueToFullQueue;
  }

  public void setWaitForQueueRejections(int waitForQueueRejections)
  {
    mNumberOfRejectionsDueToFullQueue = waitForQueueRejections;
  }

  public static int getNumberOfDirectExecutions()
  {
    return mNumberOfDirectExecutions;
  }

  public void setNumberOfDirectExecutions(int numberOfDirectExecutions)
  {
    mNumberOfDirectExecutions = numberOfDirectExecutions;
  }

  // builds the queue from the priority configuration
  public MVDPriorityQueue() throws Exception
  {
      // Reads every setting from the static MVDPriorityObject configuration.
      this(MVDPriorityObject.getEnabled(),MVDPriorityObject.getNumberofPriorityLevels(),
              MVDPriorityObject.getQueueSizeLimit(), MVDPriorityObject.getEngineLimit(),
              MVDPriorityObject.getWaitWhenQueueIsFull(), MVDPriorityObject.getWaitForGo(),
              MVDPriorityObject.getPriorityValues(),
              MVDPriorityObject.getBusyLDAPCode(), MVDPriorityObject.getBusyMessage(),
              MVDPriorityObject.getLevelClass());
  }

     // this one takes the parameters separately
    // is to be used to for coonstructing from Configuration
    public MVDPriorityQueue(boolean aEnabled,int aNumberOfPrioLevels,
            int aQueueSizeLimit, int aEngineLimit,
            int aWaitForQueue, int aWaitForGo, int[] aPrioLevels,
            int aBusyLDAPCode, String aBusyMessage,QueueClassConfig aLevelClass) throws Exception
  {

      // Inited variables
    mEnabled = aEnabled;
    mNumberofPriorityLevels =aNumberOfPrioLevels;

    // Queue characteristics

    // max length of the queue
    mQueueSizeLimit  = aQueueSizeLimit;

    // AL allowd active threads
    mEngineLimit     = aEngineLimit;

    // 0 - means infinite
    // how many time to wait for a room in queue
    // in current implementation this value is used to wake up
    // the threads and realize that they are candidates
    mMillisecondsToWaitWhenQueueIsFull = aWaitForQueue;

    // how long a candidate is waiting for a GO sigan (execute permission
    mWaitForGo = aWaitForGo;

    mBusyLDAPCode = aBusyLDAPCode;
    mBusyMessage = aBusyMessage;

     // COMPLEX INITS HERE FOLLOW
    // Create Instances of the methods of the class members
    if (   (aLevelClass.getClassName().length()==0) 
        || aLevelClass.getClassName().equalsIgnoreCase("none"))
      mCallable = null;
    else 
    {
      // getExecutable returns null on any instantiation failure, so null is turned into an
      // exception here.
      mCallable = aLevelClass.getExecutable();
      if ( mCallable == null)
        throw new Exception("Could not instantiate priority class:"+aLevelClass.getClassName());
    } 
    
    // Used only from selectNextBestCandidate, which runs under the queue lock.
    rRnd = new Random();

    // The weights array must have no more entries than mNumberofPriorityLevels, because selection
    // indexes mCandQueues with the weight index.
    mPriorityValues = aPrioLevels;
    mCandQueues = new MVDOrderedHashMap [mNumberofPriorityLevels];
         for (int ix = 0; ix < mCandQueues.length;ix++)
          mCandQueues[ix] = new MVDOrderedHashMap();

    // Each queue starts with its own counter; setEngineCounter can replace it.
    mEngineCounter = new MVDEngineCounter();

  }

  public String getBusyMessage()
  {
    return mBusyMessage;
  }

  public void setBusyMessage(String busyMessage)
  {
    mBusyMessage = busyMessage;
  }

  // a user who is rejected from this workflow got LDAp Exception
  // and a message

  public int getBusyLDAPCode()
  {
    return mBusyLDAPCode;
  }

  public void setBusyLDApCode(int busyCode)
  {
    mBusyLDAPCode = busyCode;
  }

  public MVDEngineCounter getEngineCounter()
  {
    return mEngineCounter;
  }

  public void setEngineCounter(MVDEngineCounter engineCounter)
  {
    this.mEngineCounter = engineCounter;
  }

  public int getNumberofPriorityLevels()
  {
    return mNumberofPriorityLevels;
  }

  public void setNumberofPriorityLevels(int numberofPriorityLevels)
  {
    this.mNumberofPriorityLevels = numberofPriorityLevels;
  }

  public int getQueueSizeLimit()
  {
    return mQueueSizeLimit;
  }

  /**
   * 0 disables the length limit in putCandidate.
   */
  public void setQueueSizeLimit(int queueSizeLimit)
  {
    this.mQueueSizeLimit = queueSizeLimit;
  }

  public int getEngineLimit()
  {
    return mEngineLimit;
  }

  public void setEngineLimit(int engineLimit)
  {
    this.mEngineLimit = engineLimit;
  }

  public int getWaitForGo()
  {
    return mWaitForGo;
  }

  /**
   * MVDCandidateGoSync copies this value in its constructor, so a change reaches only objects
   * created afterwards.
   */
  public void setWaitForGo(int waitForGo)
  {
    this.mWaitForGo = waitForGo;
  }

  public int getWaitWhenQueueIsFull()
  {
    return mMillisecondsToWaitWhenQueueIsFull;
  }

  /**
   * Passed to Object.wait, where 0 means waiting until notified with no time limit.
   */
  public void setWaitWhenQueueIsFull(int waitWhenQueueIsFull)
  {
    this.mMillisecondsToWaitWhenQueueIsFull = waitWhenQueueIsFull;
  }

  public int[] getPriorityValues()
  {
    return mPriorityValues;
  }

  public void setPriorityValues(int[] priorityValues)
  {
    this.mPriorityValues = priorityValues;
  }

   // Called from the synchronized signalThatCandidateIsDone
  // Does pick up the random item - waiting candiate to be executed
  private MVDCandidateGoSync selectNextBestCandidate()
  {
    // Weighted random pick among non-empty buckets. Weights {10,20,30,40} with only buckets 0 and
    // 2 filled: sum 40, a draw below 10 picks bucket 0 (25%), 10 to 39 picks bucket 2 (75%).
    int mTotalSumPriority = 0;
    for (int ix =0; ix < mPriorityValues.length;ix++)
    {
        if (mCandQueues[ix].size() > 0 )
            mTotalSumPriority += mPriorityValues[ix];
    }
    // generate number at random in the given totalsum of the "activated" priorities
    int iSelectedQueue = -1;
    // The bound must be positive: Random.nextInt throws IllegalArgumentException when no non-empty
    // bucket has a positive weight.
    int rSelectedRandom = rRnd.nextInt(mTotalSumPriority);
    int accum= 0;
    //  find the queue greater than the random num or end of queues
    for (int ix =0; ix < mPriorityValues.length;ix++)
    {
            // check queues as well
            if (mCandQueues[ix].size() > 0 )
            { 

                    accum += mPriorityValues[ix];
                    // Strict greater-than with a draw in [0, sum) gives each bucket exactly its
                    // weight's share of draws.
                    if (accum > rSelectedRandom)
                    {
                            iSelectedQueue = ix;
                            break;
                    }
            }
    }
    // I am at index = first greater or queue end

     if (iSelectedQueue>-1)
     {
        String aThreadName="Not selected";
             // Get the hash key at the given index (index 0)
             aThreadName = (String)(mCandQueues[iSelectedQueue].keyElementAt(0));
             MVDLogger.Log("getNext: SELECTED prio="+iSelectedQueue+" + (weight="+mPriorityValues[iSelectedQueue]+")", 0);
             // Delete it from the structure
             MVDCandidateGoSync o = (MVDCandidateGoSync)mCandQueues[iSelectedQueue].get(aThreadName);
             // Removed from the map before permission is given, so a later removeCandidate for it
             // finds it no longer queued.
             mCandQueues[iSelectedQueue].remove(aThreadName);
             mCurrentNumberOfElementsInQueue--;
             return o;
    }
        // print message that it is empty
    MVDLogger.Log("SELECTED NONE - SOMETHING IS WRONG", 7);
    return null;
  }

  /**
   * Called by a thread leaving the core code; it either releases its engine slot or hands it to a
   * queued candidate.
   */
  public synchronized void signalThatCandidateIsDone(String aThreadName)
    {
      MVDLogger.Log("putDone: Thread "+aThreadName+" reports that it is done ....", 0);


      // The Queue is empty -> just decrease the counter
      if (mCurrentNumberOfElementsInQueue <= 0)
      {
            // No one is waiting, so the engine slot is really freed.
            mEngineCounter.decrease();
            MVDLogger.Log("putDone: Number of engines in work decreased to: "+mEngineCounter.getCounter(), 0);
            return ;
        }

        // The Queue is not empty -> select from queue and notify and leave engine counter the same

        // Here: Snapshot - we are in a sync call
      MVDLogger.Log("getNextCandidate: About to fetch element from queue. Current queue size = "+mCurrentNumberOfElementsInQueue +")", 0);

      MVDCandidateGoSync lockingObject = selectNextBestCandidate();

      // Nothing picked: release the slot so the counter does not stay high.
      if (lockingObject == null)
      {
            mEngineCounter.decrease();
            MVDLogger.Log("putDone: Number of engines in work decreased to: "+mEngineCounter.getCounter(), 0);
            return;
      }

      // The slot passes to the picked candidate, so the engine counter is left unchanged.
      MVDLogger.Log("getNextCandidate: Picked one thread Current queue size = "+mCurrentNumberOfElementsInQueue+")", 0);

      // found a candidate - proceed
      lockingObject.givePermission2Execute();

    }

  // here it can happen:
  // 1. I can get immediate execute permission (SELECTED_TO_RUN)
  // 2. I can be rejected because the queue stays full
  // 3. I can return added to the queue
  // 4. I can be interrupted or fail

  public synchronized int putCandidate(String aThreadName,int aPriorityBucket,MVDCandidateGoSync aSyncObject)
  {
        // Candidate is selected directly for execution
        if (mEngineCounter.getCounter() < mEngineLimit)
        {
            MVDLogger.Log("putCandidate (thread="+aThreadName+" got immediate GO", 0);
            mNumberOfDirectExecutions++;
            // Check and increase happen under the queue lock, so two callers cannot both take the
            // last free engine.
            mEngineCounter.increase();
            return MVDCandidateGoSync.SELECTED_TO_RUN;
        }

        // Candidate is selected for competition and it is added in the structure
        // wait for a random element with the weight of priority

        // Worst case situation:
        // It is not able to get correct to the map because the queue is full
        if ((mQueueSizeLimit > 0)&&(mCurrentNumberOfElementsInQueue >= mQueueSizeLimit))
        {
                mNumberOfWaitsDueToFullQueue++;
                MVDLogger.Log("putCandidate (thread="+aThreadName+";bucket="+aPriorityBucket+"): "+"The queue is full - waiting to add new request",0);
                // Wait on this for some allowd time to be renotified again
                // if still this is the case return that it cannot be added
                // making it just "direct" rejection
                 try {
                    // wait releases the queue lock; the notify in removeCandidate can end it
                    // early.
                    wait(mMillisecondsToWaitWhenQueueIsFull);
                    // A woken thread re-checks, because another caller may have taken the freed
                    // place first; still full counts as a rejection.
                    if (mCurrentNumberOfElementsInQueue >= mQueueSizeLimit)
                    {
                        mNumberOfRejectionsDueToFullQueue++;
                        MVDLogger.Log("putCandidate (thread="+aThreadName+";bucket="+aPriorityBucket+"): "+"Waiting too long - Timed Out",0);
                        return MVDCandidateGoSync.TIMED_OUT;
                    }
                    // there is room in the queue again
                    // check again engine counter perhaps
                    if  (mEngineCounter.getCounter() < mEngineLimit)
                    {
                        // this candidate can be given permission to run
                        MVDLogger.Log("putCandidate (thread="+aThreadName+" got GO after wait for queue", 0);
                        // A slot freed while waiting; this path is not counted as a direct
                        // execution.
                        mEngineCounter.increase();
                        return MVDCandidateGoSync.SELECTED_TO_RUN;
                    }
                  } catch (InterruptedException e){
                                        MVDLogger.Log("putCandidate (thread="+aThreadName+";bucket="+aPriorityBucket+"): "+"Interrupted ",7);
                                        return MVDCandidateGoSync.INTERRUPTED;
                 } catch (Exception e){
                                        MVDLogger.Log("putCandidate (thread="+aThreadName+";bucket="+aPriorityBucket+"): "+"Exception "+ e.getMessage(),7);
                                        return MVDCandidateGoSync.ERROR;
                 }
                 // there is room in the queue but no engine is free to execute it immediately
        }

        // Reached with room in the queue and no free engine, either directly or after waiting.
        MVDLogger.Log("putCandidate (thread="+aThreadName+";bucket="+aPriorityBucket+"): "+"About to add element in queue. Current queue size = "+mCurrentNumberOfElementsInQueue,0);

        // aPriorityBucket must lie in 0..mNumberofPriorityLevels-1, or the array access throws.
        mCandQueues[aPriorityBucket].put(aThreadName,aSyncObject);
        mCurrentNumberOfElementsInQueue++;
        
        // new maximum for the statistics
        if (mCurrentNumberOfElementsInQueue > mLargestAchievedNumberOfElementsInQueue)
        {
                mLargestAchievedNumberOfElementsInQueue = mCurrentNumberOfElementsInQueue;

        }

        // Counts every request that had to queue for an engine.
        mNumberOfWaitsDueToEngineLimit++;

          MVDLogger.Log("putCandidate (thread="+aThreadName+";bucket="+aPriorityBucket+"): "+"Added candidate to the queue Current queue size = "+mCurrentNumberOfElementsInQueue, 0);
  
        return MVDCandidateGoSync.ADDED_TO_QUEUE;
  }

  /**
   * Called by a candidate whose wait for permission ended; decides whether it runs after all or
   * leaves.
   */
  public synchronized boolean removeCandidate(String aThreadName,int aPriorityBucket,MVDCandidateGoSync aSync)
  {
    // Already picked by signalThatCandidateIsDone: its entry is gone and it holds the handed-over
    // engine slot, so it must run rather than leave.
    if (aSync.getSyncState() == MVDCandidateGoSync.SELECTED_TO_RUN)
        return true;

        increaseNumberOfRejectionsWaitForExecute();
        MVDLogger.Log("removeItem; Thread "+aThreadName+" leaves - system is too BUSY for me", 0);

      // remove the thread from the waitng candidate for execute
        // Leave mCounter as it is - Delete myself from the table
        mCandQueues[aPriorityBucket].remove(aThreadName);
        // Removing an entry is the only event in this class that wakes a thread waiting for room
        // in putCandidate; notify wakes just one such thread.
        mCurrentNumberOfElementsInQueue--;
        // wake a thread waiting for room in the queue
        notify();
        // This candidate is rejected.
        return false;
  }

}
