package com.sap.idm.vds.sldreg.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * 
 * Some utility methods that may be used when building the sldreg.xml file
 * 
 */
public class Util {

    // ==========================================================================
    // private static final
    // ==========================================================================

	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

    private static final String VARIABLE_START = "$("; //$NON-NLS-1$
    private static final String VARIABLE_END   = ")";  //$NON-NLS-1$

	// Support Packages are denoted by 3 characters, e.g. 000 for no support package, 243 for support package SP243.

	private static final int SUPPORT_PACKAGE_VERSION_LENGTH = 3;
	private static final String SUPPORT_PACKAGE_NAME_PREFIX = "SP";

    private static MessageDigest MD5 = null;

    // ==========================================================================
    // public static methods
    // ==========================================================================

	/**
	 * @return the content of an XML file from within the JAR, as a String
	 */
	public static String readXMLTemplate (String fileNameInJAR) throws UnsupportedEncodingException, IOException {

		StringBuffer buffer = new StringBuffer();

		InputStream templateStream = null;
		Reader templateReader = null;

		try {

			// the template is loaded through the classloader of this class
			templateStream = Util.class.getClassLoader().getResourceAsStream(fileNameInJAR);

			templateReader = new InputStreamReader (templateStream, ENCODING);

			// read() returns UTF-16 units one at a time, so surrogate pairs are copied unchanged.
			for (int nextCharAsInt = templateReader.read(); nextCharAsInt != -1; nextCharAsInt = templateReader.read()) {
				char nextChar = (char) nextCharAsInt;
				buffer.append (nextChar);
			}
		}
		finally {
			try {
				if (templateReader != null) {
					templateReader.close();
				}
			}
			catch (IOException e) {
				//ignore
			}
			finally {
				if (templateStream != null) {
					try {templateStream.close();} catch (IOException e) {/*ignore*/}
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * replaces variables within an XML template; every given variable has to be used
	 */
	public static String processTemplate (String template, Properties variables) throws Exception {
		StringBuffer result = new StringBuffer();
		Set unusedVariables = new HashSet(variables.keySet());
		int idxNextChar = 0;
		for (int idxNextVariableStart = template.indexOf(VARIABLE_START, idxNextChar); idxNextVariableStart > -1; idxNextVariableStart = template.indexOf(VARIABLE_START, idxNextChar)) {
			result.append(template.substring(idxNextChar, idxNextVariableStart));
			int idxFirstVarNameChar = idxNextVariableStart+VARIABLE_START.length();
			int idxFirstCharAfterVarName = template.indexOf(VARIABLE_END, idxFirstVarNameChar);
			String variableName = template.substring(idxFirstVarNameChar, idxFirstCharAfterVarName);
			String variableValue = variables.getProperty(variableName);
			// "$(VARIABLE_NAME)" is kept literally in the output. It needs no property, and it
			// does not count as using one.
			if ("VARIABLE_NAME".equals(variableName)) {
				// leave the variable as is ...
				variableValue = VARIABLE_START+variableName+VARIABLE_END;
			}
			else {
				if (variableValue == null) {
					throw new Exception ("No value available for variable "+variableName);
				}
				unusedVariables.remove(variableName);
			}
			result.append(variableValue);
			idxNextChar = idxFirstCharAfterVarName+VARIABLE_END.length();
		}
		// The unused check runs before the tail is appended, so a surplus property fails the whole
		// call.
		if (!unusedVariables.isEmpty()) {
			throw new Exception ("The following variables have not been used: "+unusedVariables.toString());
		}
		result.append(template.substring(idxNextChar));
		return result.toString();
	}

	/**
	 * Generates a hex strings that uniquely identifies a software installation. The generated string is
	 * a 36 character string, using 32 hex digits and 4 dashes (which are inserted before bytes 4,6,8,10)
	 */
	public static final String getSoftwareElementID(String systemClassName, String systemCreationClassName, String systemName) throws Exception {
		String input = systemClassName.toLowerCase() + systemCreationClassName + systemName;
		StringBuffer md5String = new StringBuffer(36);

        // A single digest instance is created lazily and reset before each use, so no earlier
        // input leaks into the hash.
        if (MD5 == null) {
            MD5 = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
        }
        MD5.reset();

        byte[] md5Hash = MD5.digest(input.getBytes(ENCODING));

        for (int i = 0; i < md5Hash.length; i++) {
        	// 16 MD5 bytes give the 8-4-4-4-12 grouping, e.g.
        	// "0123abcd-0000-1111-2222-333344445555".
        	if (i == 4 || i == 6 || i == 8 || i == 10) {
        		md5String.append('-');
        	}
        	byte b = md5Hash[i];
        	// Masking with 0xff stops sign extension: byte -1 gives "ff", not "ffffffff". Values
        	// below 16, e.g. 0x0a, give one digit and are padded to "0a".
        	String s = Integer.toHexString(0xff & b);			// every byte is written as two hex digits
        	if (s.length() == 1) {
	            md5String.append('0');
            }
        	md5String.append(s);
		}
        return md5String.toString();
	}

	/**
	 * @param spNumber an integer (0-999) that specifies the support package level (i.e. the support package's number):
	 * 0 means "000", 1 means "001", 255 means "255", and so on.
	 * @return a string consisting of at least 3 digits representing the specified support package level
	 * number. For example 0 is mapped to "000", 1 to "001", 23 to "023", and 483 to "483".
	 */
	public static final String getSupportPackageVersion(int spNumber) {
		// Pads with leading zeros to three digits only; 23 gives "023", and 1234 stays "1234".
		String spNumberString = Integer.toString(spNumber);
		while (spNumberString.length() < SUPPORT_PACKAGE_VERSION_LENGTH) {
			spNumberString = '0'+spNumberString;
		}
		return spNumberString;
	}

	/**
	 * 
	 * @param spVersion String of length 3 (e.g. "000", "003", "023", "243") representing
	 * the support package version.
	 * @return Support Package name, that is "SP" followed by the 
	 * specified support package version, e.g. SP000, SP003, SP023, SP243, etc.
	 */
	public static final String getSupportPackageName(String spVersion) {
		return SUPPORT_PACKAGE_NAME_PREFIX + spVersion;
	}
}
