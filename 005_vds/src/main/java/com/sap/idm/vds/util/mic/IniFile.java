package com.sap.idm.vds.util.mic;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Util class for reading INI Files
 */
public class IniFile {
    /** StatusCodes */
    public final static int OK = 0;
    /** Error with file */
    public final static int FILE_ERROR = 1;
    /**
     * Section not found
     */
    public final static int SECTION_ERROR = 2;
    /**
     * Key not found
     */
    public final static int KEY_ERROR = 3;
    /**
     * File is locked
     */
    public final static int FILE_LOCKED = 4;

    /** current status (contains the last error and has to be reseted) */
    private static int sStatus = OK;

    /**
     * replaces the backslashes in the ini file name if the running system uses a different
     * path separator char
     */
    private static String fixFileName(String aFileName) {
        // On Windows names pass unchanged; elsewhere every backslash becomes the local separator.
        if (File.separatorChar != '\\')
            aFileName = aFileName.replace('\\', File.separatorChar);
        return aFileName;
    }


    /**
     * read the complete file into a string
     */
    public static String readFile(String aFileName) throws IOException, FileNotFoundException {
        StringBuffer sFileContent = new StringBuffer(100000);

        // open the file
        FileReader frIni = new FileReader(fixFileName(aFileName));
        if (frIni != null) {
            BufferedReader brIni = new BufferedReader(frIni);
            if (brIni != null) {
                // get the content
                while (brIni.ready()) {
                    String sLine = brIni.readLine();
                    if (sLine == null)
                        break;                      // EOF
                    // readLine strips any line terminator, and lines are rejoined with '\n' only,
                    // so the lookups never see '\r'.
                    sFileContent.append(sLine).append('\n');
                }
                brIni.close();
            }
            frIni.close();
        }//if

        return sFileContent.toString();
    }//readFile


    /**
     * get the index of the section in the file content
     */
    private static int getSectionIndex(String aSectionName, String aIniFileContent) {
        aSectionName = aSectionName.toUpperCase();
        // Both sides are upper-cased, so section names match case-insensitively, and the first
        // matching header in the file wins.
        aIniFileContent = aIniFileContent.toUpperCase();

        // search for the section in the file content
        return aIniFileContent.indexOf(new StringBuffer().append("\n[").append(aSectionName).append("]").toString());
    }//getSectionIndex



    /**
     * gets the section content
     */
    private static String getSection(String aSectionName, String aIniFileContent) {
        sStatus = OK;

        String sIniContent = new StringBuffer().append("\n").append(aIniFileContent).toString();

        // The leading newline lets a header on the first line match "\n[NAME]". The copy is one
        // char longer, so this index, applied to the original content, points at the "[" itself.
        int index = getSectionIndex(aSectionName, sIniContent);
        if (index == -1) {                      // Not found
            sStatus = SECTION_ERROR;
            return "";
        }//if

        // Now we have the start point - get the section content
        String sSectionContent = aIniFileContent.substring(index);

        // the section ends at the next section begin
        int indexOfFollowingSection = sSectionContent.indexOf("\n[") + 1;
        // indexOf gives -1 when no later header exists, and the +1 turns that into 0. Otherwise
        // the cut keeps the newline that ends the section's last line.
        if (indexOfFollowingSection == 0)    // there is no following section
        {
            indexOfFollowingSection = sSectionContent.length();
        }
        // cut the rest of the file
        sSectionContent = sSectionContent.substring(0, indexOfFollowingSection);

        return sSectionContent;
    }//getSection


    /**
     * gets the index of the keyname
     */
    private static int getKeyIndex(String aKey, String aSectionContent) {
        aKey = aKey.toUpperCase();
        aSectionContent = aSectionContent.toUpperCase();

        // search key
        return aSectionContent.indexOf(new StringBuffer().append("\n").append(aKey).append("=").toString());
    }//getKeyIndex


    /**
     * gets the value behind the key
     */
    private static String getKeyValue(String aKey, String aSectionContent) {
        String sSection = new StringBuffer().append("\n").append(aSectionContent).toString();

        // Keys match only at a line start, case-insensitively, with no blank before "=". The
        // leading newline lets the first line of the section match too.
        int indexStart = getKeyIndex(aKey, sSection);
        if (indexStart == -1)
        {
            // A missing key returns "" just like a key with an empty value; only the status tells
            // them apart.
            sStatus = KEY_ERROR;
            return "";
        }
        // move to the end of the key
        indexStart += 2 + aKey.length();

        // indexStart now points just past the "=". For key "port" and section "\nport=80 ", it
        // moves from 0 to 6, and trimming gives "80".
        String sValue = sSection.substring(indexStart);
        int indexEnd = sValue.indexOf('\n');

        if (indexEnd == -1)
            indexEnd = sValue.length();

        // trim the value
        sValue = sValue.substring(0, indexEnd).trim();

        return sValue;
    }//getKeyValue


    /**
     * gets the content from keyname in section while opening the file
     */
    public static String getKeyValue(String aIniFullFileName, String aSectionName, String aKey) {
        String sIniFileContent = "";
        // Each public lookup resets the shared status, so getStatus reports only the most recent
        // call.
        sStatus = OK;

        try {
            sIniFileContent = readFile(aIniFullFileName);
        } catch (Exception e) {
            sStatus = FILE_ERROR;
            return "";
        }

        String sValue = getKeyValueFromString(aSectionName, aKey, sIniFileContent);
        return sValue;
    }//getKeyValue


    /**
     * get the content from keyname in section...
     */
    public static String getKeyValue(String aIniFullFileName, String aSectionName, String aKey, String aIniFileContent) {
        sStatus = OK;

        // Without preloaded content, the file is read instead.
        if (aIniFileContent == null) {
            return getKeyValue(aIniFullFileName, aSectionName, aKey);
        }//if

        String sRetVal = getKeyValueFromString(aSectionName, aKey, aIniFileContent);
        if (sRetVal != null) {
            if (sRetVal.length() < 1) {
                return sRetVal;
            }//if
        } else {
            return sRetVal;
        }//if

        sStatus = OK;

        String sSectionContent = getSection(aSectionName, aIniFileContent);

        if (sStatus != OK) {
            return "";
        }//if

        String sValue = getKeyValue(aKey, sSectionContent);

        return sValue;
    }//getKeyValue


    /**
     * gets the content from keyname in section from ini file content
     */
    public static String getKeyValueFromString(String aSectionName, String aKey, String aIniFileContent) {
        sStatus = OK;

        if (aIniFileContent == null) {
            return "";
        }//if

        String sSectionContent = getSection(aSectionName, aIniFileContent);
        if (sStatus != OK) {
            return "";
        }//if

        String sValue = getKeyValue(aKey, sSectionContent);

        return sValue;
    }//getKeyValueFromString


    /**
     * returns the current status
     */
    public static int getStatus() {
        return sStatus;
    }//getStatus


    /**
     * retrieves all names and values from the section
     */
    public static Map getSectionValues(String aSectionName , String aIniFullFileName)
    {
        HashMap result = new HashMap();
        String sIniFileContent = "";
        try {
                sIniFileContent = readFile(aIniFullFileName);

                String sCompleteSection= getSection(aSectionName ,sIniFileContent);

                // The section text goes through the platform default charset in both directions.
                BufferedReader br = new BufferedReader(new InputStreamReader(new  ByteArrayInputStream(sCompleteSection.getBytes())));

                String line;

                while((line = br.readLine()) != null) {
                    line = line.trim();
                    int ix = line.indexOf("=");
                    // Lines with no "=" or starting with it, such as the header, are skipped.
                    // Names are upper-cased, and values keep any blanks after "=".
                    if( ix > 0) {
                        String name  = line.substring(0 ,  ix).toUpperCase();
                        String value_  = line.substring( ix+1);
                        // the first occurrence of a name wins
                        if (!result.containsKey(name))
                        {
                            result.put(name, value_);
                        }

                    }
                }
        } catch (Exception e) {
        }
        // A read error or a missing section gives an empty map, and the status is not reset here.
        return result;
    }
}
