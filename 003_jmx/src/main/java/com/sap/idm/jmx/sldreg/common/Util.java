package com.sap.idm.jmx.sldreg.common;

import com.sap.tc.logging.Location;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class Util
{

    private static final Location LOC =
        Location.getLocation( Util.class );

    // Encoding used for reading templates and for hashing
    private static final String ENCODING = "UTF-8";

    private static final String VARIABLE_START = "$(";
    private static final String VARIABLE_END = ")";

    private static final int SUPPORT_PACKAGE_VERSION_LENGTH = 3;
    private static final String SUPPORT_PACKAGE_NAME_PREFIX =
        "SP";

    private static MessageDigest MD5 = null;

    
    /**
     * Loads the named resource through Util's class loader and decodes it as UTF-8.
     */
    public static String readXMLTemplate( String fileNameInJAR )
        throws UnsupportedEncodingException, IOException
    {
        StringBuffer buffer = new StringBuffer();

        InputStream templateStream = null;
        Reader templateReader = null;

        try {
            templateStream =
                Util.class.getClassLoader().getResourceAsStream(
                    fileNameInJAR );
            templateReader =
                new InputStreamReader( templateStream, ENCODING );

            // Read the template one char at a time
            int nextCharAsInt;
            while ((nextCharAsInt = templateReader.read()) != -1) {
                char nextChar = (char) nextCharAsInt;
                buffer.append( nextChar );
            }

        }
        finally {
            // Make sure all opened resources are closed again
            try {
                if (templateReader != null) {
                    templateReader.close();
                }
            }
            catch (IOException e) {
                // Nothing we can do: Trace and ignore!
                LOC.traceThrowableT( 100,
                    "Ignoring exception during clean-up.", e );
            }
            finally {
                if (templateStream != null) {
                    try {
                        templateStream.close();
                    }
                    catch (IOException e) {
                        // Nothing we can do: Trace and ignore!
                        LOC.traceThrowableT( 100,
                            "Ignoring exception during clean-up.", e );
                    }
                }
            }
        }
        return buffer.toString();
    }


    /*
     * Convenience method for XML Template Substitution 
     * 
     * The template contains variable parts $(VARIABLE_NAME) that are replaced
     * by the value of the variable as given in the variables Properties.
     * If an undefined variable is encountered an exception is thrown.
     * If not all predefined variables have been used an exception is thrown. 
     * 
     * The variable VARIABLE_NAME is reserved and can not be used to define a
     * variable.
     * 
     */
    public static String processTemplate( String template,
            Properties variables )
        throws Exception
    {

        // Every supplied variable starts out as unused and is crossed off when the template
        // references it.
        StringBuffer result = new StringBuffer();
        Set unusedVariables = new HashSet( variables.keySet() );

        int idxNextChar;
        int idxNextVariableStart;
        int idxFirstCharAfterVarName;
        // Each pass copies the text before the next "$(", then the variable's value, and resumes
        // after the closing ")". For example, "a$(X)b" with X=1 gives "a1b".
        for (idxNextChar = 0; (idxNextVariableStart =
            template.indexOf( VARIABLE_START, idxNextChar )) > -1; idxNextChar =
            idxFirstCharAfterVarName + VARIABLE_END.length()) {
            result.append( template.substring( idxNextChar,
                idxNextVariableStart ) );
            int idxFirstVarNameChar =
                idxNextVariableStart + VARIABLE_START.length();
            idxFirstCharAfterVarName =
                template.indexOf( VARIABLE_END, idxFirstVarNameChar );
            String variableName =
                template.substring( idxFirstVarNameChar,
                    idxFirstCharAfterVarName );
            String variableValue =
                variables.getProperty( variableName );
            // "$(VARIABLE_NAME)" is copied through literally. A value supplied under that key is
            // never crossed off, so it makes the unused check throw.
            if (!("VARIABLE_NAME".equals( variableName ))) {
                if (variableValue == null) {
                    throw new Exception(
                        "No value available for variable " + variableName );
                }
                unusedVariables.remove( variableName );
            } else {
                variableValue =
                    VARIABLE_START + variableName + VARIABLE_END;
            }
            // Values are appended without rescanning, so a "$(" inside a value stays literal.
            result.append( variableValue );
        }
        if (!(unusedVariables.isEmpty())) {
            throw new Exception(
                "The following variables have not been used: "
                    + unusedVariables.toString() );
        }
        // Copies the text after the last variable, or the whole template when it has none.
        result.append( template.substring( idxNextChar ) );
        return result.toString();
    }

    
    /*
     * Returns the MD5 hash of the concatenation of
     * <p/>
     * <OL>
     * <LI>the lowercase version of the value of the System Class Name key
     * property</LI>
     * <LI>the value of the System Creation Class Name key property</LI>
     * <LI>the value of the System Name key properties</LI>
     * </OL>
     * 
     * as a hex String, with dashes inserted before bytes 4, 6, 8 and 10.
     * 
     */
    public static final String getSoftwareElementID(
            String systemClassName, String systemCreationClassName,
            String systemName )
        throws Exception
    {
        // Only the first argument is lowercased. SLDUtil passes the same class name twice, so it
        // appears once lowercased and once as given.
        String string =
            systemClassName.toLowerCase()
                + systemCreationClassName + systemName;
        if (MD5 == null) {
            MD5 = MessageDigest.getInstance( "MD5" );
        }
        MD5.reset();
        byte[] md5Hash = MD5.digest( string.getBytes( ENCODING ) );
        // 16 digest bytes give 32 hex digits plus 4 dashes, 36 characters in an 8-4-4-4-12 layout.
        StringBuffer md5String = new StringBuffer( 36 );
        for (int i = 0; i < md5Hash.length; ++i) {
            if (i == 4 || i == 6 || i == 8 || i == 10) {
                md5String.append( '-' );
            }
            byte b = md5Hash[i];
            // Masking with 0xFF keeps negative bytes from becoming eight hex digits. The check
            // below pads single digits such as "a" to "0a".
            String hex = Integer.toHexString( 0xFF & b );
            if (hex.length() == 1) {
                md5String.append( '0' );
            }
            md5String.append( hex );
        }
        return md5String.toString();
    }


    /*
     * A support package version is always represented by a three letter
     * String in the database, e.g. "002". This method returns such a
     * three letters string to represent a support package stored in an
     * int.
     *  
     */
    public static final String getSupportPackageVersion( int spNumber )
    {
        // Left-pads with zeros: 2 gives "002" and 15 gives "015". Numbers with three or more
        // digits, such as 1234, come back unchanged.
        String spNumberString = Integer.toString( spNumber );
        for (;
            spNumberString.length() < SUPPORT_PACKAGE_VERSION_LENGTH; 
            spNumberString =  '0' + spNumberString) {
        }
        return spNumberString;
    }
    
    
    /*
     * In some SLD registration fragments support package versions 
     * are used for names or identifiers. This method simply returns
     * the literal String composed by the support package version
     * according to getSupportPackageVersion() and the fixed prefix
     *  "SP"
     */
    public static final String 
    getSupportPackageName(String spVersion)
    {
        // "002" gives "SP002".
        return    SUPPORT_PACKAGE_NAME_PREFIX + spVersion;
    }


}
