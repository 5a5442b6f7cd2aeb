/*
 * Counts the engines running now, with increase and decrease holding the instance lock, and
 * increase raises a static peak count shared by every instance.
 */
package com.sap.idm.vds.queue;

import com.sap.idm.vds.MVDLogger;

public class MVDEngineCounter {

  // synchronized inside , So no synhronisation needed.
  
  // How many engines are running now
  private int mEngineInSwing = 0;
  /**
   * Static, so the peak spans all counters; setMaxNumberOfEngines overwrites it, e.g. setting 0
   * lets the next increase record 1.
   */
  private static int mLargestAchievedNumberEngines = 0;

  public int getCounter()
  {
    return mEngineInSwing;
  }

  public static int getMaxNumberOfEngines()
  {
    return mLargestAchievedNumberEngines;
  }

  public void setMaxNumberOfEngines(int maxMaxNumberOfEngines)
  {
    mLargestAchievedNumberEngines = maxMaxNumberOfEngines;
  }

  public synchronized void increase()
  {
    mEngineInSwing++;
    MVDLogger.Log("increase engines: Number of engines: "+mEngineInSwing, 0);

    if (mEngineInSwing > mLargestAchievedNumberEngines)
    {
      // new maximum for the statistics
        mLargestAchievedNumberEngines = mEngineInSwing;
    }
  }

  public synchronized void decrease()
  {
    mEngineInSwing--;
    MVDLogger.Log("decrease engines: Number of engines: "+mEngineInSwing, 0);

  }


}
