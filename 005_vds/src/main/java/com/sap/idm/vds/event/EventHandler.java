package com.sap.idm.vds.event;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.message.MxRequest;

import java.util.Vector;

/**
 * Event Handler
 */
public class EventHandler {

	public static final int DATASOURCE = 0;
	public static final int NODE = 1;
	public static final int USERGROUP = 2;
	public static final int GLOBAL = 3;

	/**
	 * All state is static: one queue and one worker pool for the whole process.
	 */
	private static int mMaxEventThreads;

	private static Vector mCurrentThreads;
	private static ThreadGroup mEventHandleGroup =
		new ThreadGroup("EventHandlers");

	private static Vector mTasks = new Vector();

	static {
		// default of 3 eventhandlers to start with
		setMaxEventThreads(3);
	}

	/**
	 * Set the number of max parallel running event handlers
	 * 
	 * @param aNumber 
	 */
	public static synchronized void setMaxEventThreads(int aNumber) {
		mMaxEventThreads = aNumber;
		if (mCurrentThreads == null) {
			mCurrentThreads = new Vector();
		}

		// Example: going from 5 to 2 stops the three oldest workers (index 0 first); going from 3
		// to 5 starts two new ones on the shared queue.
		if (mCurrentThreads.size() > mMaxEventThreads) {
			while (mCurrentThreads.size() > mMaxEventThreads) {
				ActionThread worker =
					(ActionThread) mCurrentThreads.remove(0);

				worker.stopWorking();

			}
		} else {
			while (mCurrentThreads.size() < mMaxEventThreads) {

				ActionThread worker =
					new ActionThread(mEventHandleGroup, mTasks);

				mCurrentThreads.add(worker);
				worker.start();

			}
		}
	}

	/**
	 * Add new Actions to this EventHandler
	 * 
	 * @param aTask The new Actions
	 */
	public static void addAction(ICallable[] aTask) {

		// Adding and notifying under the lock the workers wait on keeps a waiting worker from
		// missing new tasks.
		synchronized (mTasks) {
			for (int i = 0; i < aTask.length; i++) {
				ICallable callable = aTask[i];
				mTasks.add(callable);
			}
			//notify of new actions
			mTasks.notify();
		}
	}

	/**
	 * Get the size of the queue
	 * 
	 * @return int the size of the queue
	 */
	public static int getCurrentSize() {
		return mTasks.size();
	}
	/**
	 * Method evaluateTrigger.
	 * @param aOperation
	 * @param aTrigger
	 * @param aCalledFrom
	 * @param aResult
	 */
	public static void evaluateTrigger(
		MxRequest aOperation,
		EventTriggerConfig aTrigger,
		int aCalledFrom,
        MVDOperationResult aResult) {

		// Tasks are queued only when evaluate is true; an empty array from getExecutable adds
		// nothing.
		if (aTrigger.evaluate(aOperation)) {
			ICallable[] exec = aTrigger.getExecutable(aOperation, aResult);
			MVDLogger.Log(
				"Trigger: "
					+ aTrigger.getName()
					+ " evaluated true",
				2);
			EventHandler.addAction(exec);
		} else {
			MVDLogger.Log(
				"Trigger: "
					+ aTrigger.getName()
					+ " evaluated false",
				2);
		}
	}

	/**
	 * Stops and removes every worker; tasks still in mTasks are left there.
	 */
	public static void shutdown() {
		try {
			while (mCurrentThreads.size() > 0) {
				ActionThread t =
					(ActionThread) mCurrentThreads.remove(0);

				t.stopWorking();

			}
		} catch (Exception ex) {
		}

	}
}
