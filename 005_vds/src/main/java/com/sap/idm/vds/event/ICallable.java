package com.sap.idm.vds.event;

/**
 * Interface alike to {@link java.util.concurrent.Callable} without the resultvalue
 */
public interface ICallable
{
	/**
	 * Method execute. Runs the task.
	 */
	public void execute();
}
