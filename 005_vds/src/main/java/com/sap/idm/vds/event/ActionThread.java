/*
 * Worker thread that repeatedly takes the first ICallable from a task Vector shared with its
 * siblings and runs it. It waits on that Vector while the Vector is empty, and it keeps going
 * until it is stopped.
 */
package com.sap.idm.vds.event;

import java.util.Vector;

public class ActionThread extends Thread
{

	private Vector mTasks;

	private boolean mWork = false;

	public ActionThread(ThreadGroup aGroup, Vector aTasks)
	{
                super(aGroup,"EH_"+getNextNum());
		mTasks = aTasks;
		mWork = true;
	}
         private static int nextnum=0;

        //make getNum sync'ed
        private static synchronized int getNextNum() {
                return nextnum++;
        }

	/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
	public void run()
	{

		while (mWork)
		{

			try {
				ICallable element;
				synchronized (mTasks)
				{
					if (mTasks.size() == 0)
					{
						// Exceptions from waiting, removing or executing are swallowed, so a
						// failing task does not end the thread.
						mTasks.wait();
					}
					element = (ICallable) mTasks.remove(0);
				}
				element.execute();
			}
			catch (Exception ex)
			{}

		}
	}

	public void stopWorking()
	{
		mWork=false;
		// Interrupting breaks a pending wait, and the loop then sees mWork as false.
		interrupt();
	}
}
