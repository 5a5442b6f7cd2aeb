package com.sap.idm.vds.event;

import com.sap.idm.vds.message.MxRequest;

import java.util.HashMap;

/**
 * Implemented by classes named in a ClassTrigger; the map holds that trigger's configured
 * parameters.
 */
public abstract class EventTrigger
{

	/**
	 * Method evaluate.
	 * @param aParameters
	 * @param aOperation
	 * @return boolean
	 */
	public abstract boolean evaluate(HashMap aParameters, MxRequest aOperation);
}
