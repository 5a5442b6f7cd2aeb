package com.sap.idm.jmx.util;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.IDStoreUtil;

/**
 * Maps global and repository constants (VARNAME, VARVALUE, VARTYPE, VARDESCRIPTION) to the
 * constants shown by the service. Encrypted values ({CRYPT}, {DES3}, {DES3CBC}) are shown as
 * passwords and handed out as stored, never decrypted: saveConfiguration encrypts a changed
 * value again, and a repository export keeps them encrypted.
 */
public class ConstantsUtil {

	/** Var type of a plain string constant */
	public static final String TYPE_STRING = "0";

	/**
	 * Returns the type under which a constant is shown.
	 * 
	 * @param aValue the stored value
	 * @param aOriginalVarType the stored VARTYPE
	 * @return JmxConstants.TYPE_PASSWORD for an encrypted value, else the stored type ("0" if
	 *         there is none)
	 */
	public static String getConstType(String aValue, String aOriginalVarType) {
		if (isEncrypted(aValue)) {
			return JmxConstants.TYPE_PASSWORD;
		}
		if (StringUtil.isEmpty(aOriginalVarType) || StringUtil.isEmpty(aOriginalVarType.trim())) {
			return TYPE_STRING;
		}
		return aOriginalVarType.trim();
	}

	/**
	 * @param aValue a stored value
	 * @return true if the value carries an encryption tag
	 */
	public static boolean isEncrypted(String aValue) {
		return StringUtil.isEncrypted(aValue);
	}

	/**
	 * Returns the value under which a constant is shown.
	 * 
	 * @param aValue the stored value
	 * @param aConstType the type from getConstType
	 * @return the stored value ("" for none); encrypted values stay encrypted
	 */
	public static String getConstValue(String aValue, String aConstType) throws Exception {
		if (aValue == null) {
			return "";
		}
		return aValue;
	}

	/**
	 * Tells whether the user may change a constant. Task and job references hold ids of this
	 * system, which are not edited as text.
	 * 
	 * @param aVarType the stored VARTYPE
	 * @param aHasWritePermission true if the user may change the configuration
	 * @return true if the constant can be changed
	 */
	public static boolean getIsWriteable(String aVarType, boolean aHasWritePermission) {
		if (!aHasWritePermission) {
			return false;
		}
		String type = aVarType == null ? "" : aVarType.trim();
		return !JmxConstants.TYPE_TASK_REFERENCE.equals(type) && !JmxConstants.TYPE_JOB_REFERENCE.equals(type);
	}

	/**
	 * Returns the description of a constant; a description starting with "#" is a language
	 * key of the identity store and is translated.
	 * 
	 * @param aConstType the type from getConstType
	 * @param aDescription the stored VARDESCRIPTION
	 * @param aLocale the locale of the user
	 * @return the description ("" for none)
	 */
	public static String getConstDesc(String aConstType, String aDescription, String aLocale) {
		if (StringUtil.isEmpty(aDescription)) {
			return "";
		}
		if (aDescription.startsWith("#")) {
			try {
				return IDStoreUtil.getLanguageTranslation(aLocale, aDescription);
			} catch (IdmException e) {
				return aDescription;
			}
		}
		return aDescription;
	}
}
