package com.sap.idm.vds.config;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.MVDAttributeFixInterface;

import java.lang.reflect.Method;

/**
 * This class handles defining a method to be called for a particular attribute mapping and operation.
 *
 */
public class MVDAttrSourceMethod {

    /**
     * String value: indicates attribute source
     */
	private String mOrgVariable;

    /**
     * String value: indicates name of method
     */
	private String mMethodName;

    /**
     * String value: indicates attribute name to set
     */
	private String mResultingVariable;
    
	public MVDAttrSourceMethod(String aOrgVariable, String aResultingVariable,
							   String aMethodName) {
		mOrgVariable = aOrgVariable;
		mResultingVariable = aResultingVariable;
		mMethodName = aMethodName;
	}


    /**
     * Get the Method's name
     * @return  String - the method to use.
     */
	public String getMethodName() {
		return(mMethodName);
	}

    /**
     * Set the method's name
     * @param aMethodName the method to use.
     */
	public void setMethodName(String aMethodName) {
		mMethodName = aMethodName;
	}


    /**
     * Get the attribute's value as the input to the method call
     * @return  String - the attribute for the source
     */
	public String getOrgVariable() {
		return(mOrgVariable);
	}

    /**
     * Set the attribute's value as the input to the method call
     * @param aOrgVariable the attribute for the source
     */
	public void setOrgVariable(String aOrgVariable) {
		mOrgVariable = aOrgVariable;
	}


    /**
     * Get the Target Attribute where to store the result of the method call
     * @return  String - the name of the resulting attribute for the operation
     */
	public String getResultingVariable() {
		return(mResultingVariable);
	}

    /**
     * Set the Target Attribute where to store the result of the method call
     * @param aResultingVariable the name of the target attribute for the operation
     */
	public void setResultingVariable(String aResultingVariable) {
		mResultingVariable = aResultingVariable;
	}

    /**
     * performEvaluation performs the method call listed in mMethodName.
     * First, an object is retrieved. Then, a dynamic invocation of the method
     * is created and performed.
     *
     * @param   aOrgVal contains the original value, which should be
     *     fixed
     * @param   aEng contains a reference to an engine object
     *
     * @return  the value we've fixed from the original value, or null on error
     *
     */
	public String performEvaluation(String aOrgVal, Engine aEng) {
		try {
			// Get the object for that request and engine start
			MVDAttributeFixInterface o =
				aEng.getEngineData().
				getInitiatedAttrFixObject(MVDProxy.AttrClass(),
										  aEng.getEngineGs());
			// Looks up a public method with a single String parameter on the fix object's runtime
			// class. The String class is loaded once and kept in a static field.
			Method m =
				o.getClass().getMethod(mMethodName,
									   stringClass == null ?
									   stringClass = classForName("java.lang.String") :
									   stringClass);
			// The String[] is taken as the whole argument array, so the method receives aOrgVal as
			// its one argument. A non-String result fails the cast and ends in null.
			String val = (String)m.invoke(o, new String[] { aOrgVal });

			return(val);
		}
		catch (Exception e) {
			// Any failure, whether a missing method, an exception inside the method or a wrong
			// return type, yields null, so callers must handle null.
			e.printStackTrace();
			return (null);
		}
	}

	static Class stringClass;

	/** Loads a class by name, turning a missing class into an error. */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an unchecked error so the field initialisation
			// needs no try block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
