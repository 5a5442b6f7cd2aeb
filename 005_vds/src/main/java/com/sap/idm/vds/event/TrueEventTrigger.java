package com.sap.idm.vds.event;

import com.sap.idm.vds.message.MxRequest;

/**
 * Its evaluate always returns true; the constructor arguments matter only through doEvaluation.
 */
public class TrueEventTrigger extends EventTriggerConfig {

	
	/**
	 * Constructor for TrueEventTrigger.
	 * @param aUsergroups
	 * @param aOperations
	 * @param aResultcodes
	 */
	public TrueEventTrigger(String aUsergroups, String aOperations,
			String aResultcodes) {
		super(aUsergroups, aOperations, aResultcodes);
	}

	

	
	/* (non-Javadoc)
	 * @see com.sap.idm.vds.event.EventTriggerConfig#evaluate(com.sap.idm.vds.message.MxRequest)
	 */
	public boolean evaluate(MxRequest aOperation) {
		return true;
	}

}
