package com.sap.idm.jmx.util;

import com.sap.idm.jmx.exceptions.IdmException;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * An INI file such as keys.ini, read by parseIniFile. The parsing is done by
 * {@link com.sap.idm.vds.ie.util.IniFile}. Section and key names are not case sensitive.
 */
public class IniFile {

	private String mFileName;

	private String mContent;

	private IniFile(String aFileName, String aContent) {
		mFileName = aFileName;
		mContent = aContent;
	}

	/**
	 * Reads an INI file.
	 * 
	 * @param aFileName the path of the file
	 * @return the parsed file
	 * @throws IdmException if the file cannot be read
	 */
	public static IniFile parseIniFile(String aFileName) throws IdmException {
		try {
			return new IniFile(aFileName, com.sap.idm.vds.ie.util.IniFile.readFile(aFileName));
		} catch (Exception e) {
			throw new IdmException(2, "Cannot read the file " + aFileName + ": " + e.getMessage());
		}
	}

	/**
	 * Returns the value of a key in a section.
	 * 
	 * @param aSection the section name (without brackets)
	 * @param aKey the key
	 * @return the trimmed value, "" if the section or the key does not exist
	 */
	public String getValue(String aSection, String aKey) {
		return com.sap.idm.vds.ie.util.IniFile.getKeyValueFromString(aSection, aKey, mContent);
	}

	/**
	 * Returns all keys and values of a section, read from the file; the keys are upper case.
	 * 
	 * @param aSection the section name (without brackets)
	 * @return the keys and values, empty if the section does not exist
	 */
	public Properties getSectionValues(String aSection) {
		Properties result = new Properties();
		Map values = com.sap.idm.vds.ie.util.IniFile.getSectionValues(aSection, mFileName);
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			result.setProperty((String) entry.getKey(), ((String) entry.getValue()).trim());
		}
		return result;
	}
}
