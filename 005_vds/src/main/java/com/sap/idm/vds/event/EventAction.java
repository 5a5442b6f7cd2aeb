package com.sap.idm.vds.event;

import com.sap.idm.vds.message.MxRequest;

import java.util.HashMap;

/**
 * Subclasses are created through newInstance, so each needs an accessible no-argument constructor.
 */
public abstract class EventAction
{

	

	/**
	 * Method execute.
	 * @param aOrgRequest
	 * @param aParams
	 */
	public abstract void execute(MxRequest aOrgRequest,HashMap aParams);
}
