package com.sap.idm.vds.event;

import com.sap.idm.vds.message.MxRequest;

import java.util.HashMap;

/**
 * Binds one action instance to its request and parameters so it can be queued and run later on an
 * event worker thread.
 */
public class EventActionCallable implements ICallable
{

	private HashMap mParams;
	private MxRequest mOriginalRequest;
	private EventAction mAction;

/**
 * @param aAction
 * 		the EventAction class this EventActionCallable is wrapped around
 * @param aParams
 * 		the parameters that will be passed to the EventAction
 * @param aOrgRequest
 * 		the original MVD Request for this action 
 */
public EventActionCallable(EventAction aAction, HashMap aParams, MxRequest aOrgRequest)
{
	mParams=aParams;
	mOriginalRequest=aOrgRequest;
	mAction=aAction;
}

/* (non-Javadoc)
 * @see com.sap.idm.vds.event.ICallable#execute()
 */
public final void execute()
{
//call the actual Event code
	mAction.execute(mOriginalRequest, mParams);
}

}
