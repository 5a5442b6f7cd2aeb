package com.sap.idm.vds.util;

/**
 * An INI file (e.g. the Keys.ini of the password encryption) read through
 * the static reader {@link com.sap.idm.vds.util.mic.IniFile}.
 */
public class IniFile {

	private String mFileName;

	public IniFile(String aFileName) {
		mFileName = aFileName;
	}

	/**
	 * Returns the value of the key in the section, "" if the file, the section
	 * or the key is missing.
	 */
	public String getKeyValue(String aSection, String aKey) {
		return com.sap.idm.vds.util.mic.IniFile.getKeyValue(mFileName, aSection, aKey);
	}
}
