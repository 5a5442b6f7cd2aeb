// Stand-in for the SAP NetWeaver AS Java timeout service (not served by a registry):
// calls each registered listener after its delay and then at its interval, on one timer thread.
package com.sap.engine.services.timeout;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimeoutManager
{
    private final Timer mTimer = new Timer("TimeoutManager", true);
    private final Map mTasks = new LinkedHashMap();

    public synchronized void registerTimeoutListener(final TimeoutListener aListener, long aDelay, long aRepeat)
    {
        unregisterTimeoutListener(aListener);
        TimerTask task = new TimerTask()
        {
            public void run()
            {
                try
                {
                    if (aListener.check())
                    {
                        aListener.timeout();
                    }
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
            }
        };
        mTasks.put(aListener, task);
        if (aRepeat > 0)
        {
            mTimer.schedule(task, aDelay, aRepeat);
        }
        else
        {
            mTimer.schedule(task, aDelay);
        }
    }

    public synchronized void unregisterTimeoutListener(TimeoutListener aListener)
    {
        TimerTask task = (TimerTask) mTasks.remove(aListener);
        if (task != null)
        {
            task.cancel();
        }
    }

    public synchronized TimeoutListener[] listRegisteredTimeoutListeners()
    {
        return (TimeoutListener[]) mTasks.keySet().toArray(new TimeoutListener[0]);
    }
}
