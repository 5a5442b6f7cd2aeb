package com.sap.idm.vds.event;

import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.config.MVDConfigException;
import com.sap.idm.vds.message.MxRequest;

import java.util.HashMap;

public class EventActionConfig
{
	private HashMap mParams;
	private String mClassName;
	private boolean mEnabledonOK=true;
	private boolean mEnabledonError=true;
	

/**
 * @param aClassname
 * 		the name of the class to be instantiated and called
 * @param aParams
 * 		the parameters that will be passed to that class
 */
	public EventActionConfig(String aClassname,HashMap aParams,boolean aEnabledOnOK, boolean aEnabledOnError) throws MVDConfigException
	{
		// A null map becomes empty so instantiateClass can always copy it.
		mParams= (aParams==null)?new HashMap():aParams;
		mClassName=aClassname;
		mEnabledonOK=aEnabledOnOK;
		mEnabledonError=aEnabledOnError;
	}
	
	/**
	 * Registers the class by name; instantiateClass later looks it up through
	 * Globals.GetExternalClass.
	 */
	public void prepareClass() throws MVDConfigException{
		Globals.AddExternalClass(mClassName);
	}
/**
 * Method getExecutable will create a new instance of the EventAction class and return 
 * the result wrapped in an EventActionCallable class
 * @param aOperation
 *        	the Original operation that caused this class to be invoked. This will be Wrapped
 * 			in the Callable
 * @param aIsOKResult
 * 			whether the operation ended with an OK result
 * @return
 * 			the EventActionCallable that can be passed to the eventhandler or null if something is not ok.
 */
	public EventActionCallable getExecutable(MxRequest aOperation, boolean aIsOKResult)
	{
		// Example: with mEnabledonOK true and mEnabledonError false, a failed operation gets null.
		if (aIsOKResult && mEnabledonOK ||
			!aIsOKResult && mEnabledonError)
		{
			return instantiateClass(aOperation);
		} else {
			return null;
		}
	}
	
	private EventActionCallable instantiateClass(MxRequest aOperation)
	{
		try {
			// Each callable gets its own map, so changes to it do not reach later runs.
			HashMap params = new HashMap(mParams);
			Class classss = (Class) Globals.GetExternalClass(mClassName);
			EventAction evact = (EventAction) classss.newInstance();
			EventActionCallable tmp = new EventActionCallable(evact, params, aOperation);
			return tmp;
		}
		catch (Exception e)
		{
			MVDLogger.Log("Unable to instantiate class: " + mClassName, 7, e);
			return null;
		} catch (VirtualMachineError vte) {
			Globals.blownAwayByThrowable(vte);
			return null;
		} catch (Throwable e) {
			MVDLogger.Log("Unable to instantiate class: " + mClassName, 7, e);
			return null;
		}
	}
}
