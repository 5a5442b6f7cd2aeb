package com.sap.idm.jmx.fwkimpl;

import com.sap.idm.extension.ITaskProcessing;
import com.sap.idm.extension.IdMFactory;
import com.sap.idm.extension.api.IEntryFactory;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.EntryUtil;

import java.util.HashMap;

/**
 * @see com.sap.idm.extension.IdMFactory
 * @see com.sap.idm.extension.ITaskProcessing
 */
public final class IdmFactoryImpl extends IdMFactory {
    	
	/**
	 * key:   name of ITaskProcessing class
	 * value: instance of resp. ITaskProcessing class
	 */
	private static HashMap sRegisteredValidators = new HashMap();
	
	/**
	 * Registers the given ITaskProcessing instance under its class name.
	 * 
	 * @param aValObject
	 */
	public final void registerTaskProcessingInterface(ITaskProcessing aValObject){
		// Instances are keyed by fully qualified class name. Registering another instance of the
		// same class replaces the earlier one.
		Class val_class = aValObject.getClass();
		Package valdator_package = val_class.getPackage();		
		String validatorname = val_class.getName();		
		sRegisteredValidators.put(validatorname, aValObject);
	}
	
	/**
	 * Returns the registered validator with the given name.
	 * 
	 * @param aValidatorName The name of the validator which should be called
	 * @return ITaskProcessing the instance of the validator
	 */
	public static ITaskProcessing getValidator(String aValidatorName){
	    // Returns null when no instance is registered under that name. The registry is static, so
	    // it is shared by all factories.
	    return (ITaskProcessing)sRegisteredValidators.get(aValidatorName);
	}
	public IEntryFactory getEntryFactory() {
		
		int currentuser = -1;
		try {
			// If the current user cannot be resolved, the factory is built with -1 and its lookups
			// run with that user id.
			currentuser = EntryUtil.getMskeyForCurrentUser("EN");
		} catch (IdmException e) {
			// initializing anonymous user
		} 
		
		return new EntryFactoryImpl(currentuser);
	}
}
