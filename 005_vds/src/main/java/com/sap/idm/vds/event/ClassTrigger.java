/*
 * Trigger that hands its decision to an externally named class. The class is registered with
 * Globals when the trigger is built, so bad configuration fails at startup. On each evaluation a
 * fresh instance is created, and if it is an EventTrigger it evaluates the stored parameters
 * against the request.
 */
package com.sap.idm.vds.event;

import com.sap.idm.vds.Globals;
import com.sap.idm.vds.config.MVDConfigException;
import com.sap.idm.vds.message.MxRequest;

import java.util.HashMap;

public class ClassTrigger extends EventTriggerConfig
{

	private String mClassname;

	private HashMap mParameters;

	public ClassTrigger(String aClassname, HashMap aParams, String aUsergroups, String aOperations, String aResultcodes)
		throws MVDConfigException
	{
		super(aUsergroups, aOperations, aResultcodes);
		mClassname = aClassname;
		// this is to make sure that we abort startup already when something is not in order.
		Globals.AddExternalClass(mClassname);
		mParameters = aParams;
	}

	/* (non-Javadoc)
	 * @see com.sap.idm.vds.event.EventTriggerConfig#evaluate(com.sap.idm.vds.message.MxRequest)
	 */
	public boolean evaluate(MxRequest aOperation)
	{
		try {
			Class c = (Class) Globals.GetExternalClass(mClassname);
			Object o = c.newInstance();
			// Any other type yields false. Load, instantiation and evaluation failures also yield
			// false, including a missing class definition.
			if (!(o instanceof EventTrigger))
			{
				return false;
			}
			EventTrigger t = (EventTrigger) o;
			return t.evaluate(mParameters, aOperation);
		}
		catch (Exception e)
		{
			return false;
		} catch (NoClassDefFoundError ncdf) {
			return false;
		}
	}

}
