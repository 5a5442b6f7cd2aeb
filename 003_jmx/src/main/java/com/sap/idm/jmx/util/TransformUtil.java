package com.sap.idm.jmx.util;

import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;

import java.util.HashMap;

/**
 * This class is used to translate between JMX methods and the underlying business objects. Since all I/O between JMX and
 * the business objects has to be by value and not by reference, sometimes translation between JMX objects and business
 * object is needed.
 * 
 */
public class TransformUtil {
	
	/**
	 * Transforms an array of SAP_ITSAM_IDM_KeyValuePair type to a HashMap.
	 * 
	 * @param aArg List of key-value pairs to be transformed into a HashMap mapping the keys to the values.
	 * 
	 * @return A HashMap containing the key-value pairs passed in as arguments, or null if aArg is null.
	 * 
	 */
	public static HashMap fromKeyPairValueToHashMap(
			SAP_ITSAM_IDM_KeyValuePair[] aArg) {
		// A null array gives null. For duplicate keys the last pair wins, and a null element
		// throws.
		if (aArg == null) {
			return null;
		}
		HashMap res = new HashMap();
		int leni = aArg.length;
		for (int i = 0; i < leni; i++) {
			final SAP_ITSAM_IDM_KeyValuePair elem = aArg[i];
			res.put(elem.getKey(), elem.getValue());
		}
		return res;
	}

}
