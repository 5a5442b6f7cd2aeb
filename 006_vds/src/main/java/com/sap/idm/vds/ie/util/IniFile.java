package com.sap.idm.vds.ie.util;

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
 * IniFile Class For Reading Data from INI Files on Disk or from within Codes
 */
public class IniFile {

    /**
     * Constants to notify about the reading issues in the IniFile Parser
     */
    public static final int OK = 0;
    /**
     * Status codes for the last parse. sStatus is a single static value shared by every caller, so
     * getStatus reports whichever call ran last.
     */
    public static final int FILE_ERROR = 1;
    public static final int SECTION_ERROR = 2;
    public static final int KEY_ERROR = 3;
    public static final int FILE_LOCKED = 4;

    /**
     * Static Fields
     */
    private static int sStatus = OK;

    /**
     * Helper function - Replaces all '\' by a File.separatorChar
     *
     * @param aFileName String
     * @return aFileName String
     */
    private static String fixFileName(String aFileName) {
        String FileNameLocal = aFileName;
        // On Windows the name is kept as given. Elsewhere "dir\x.ini" becomes "dir/x.ini".
        if (File.separatorChar != '\\') {
            FileNameLocal = FileNameLocal.replace('\\', File.separatorChar);
        }
        return FileNameLocal;
    }

    /**
     * Reads The Contents of aFileName and Returns them As a String.
     *
     * @param aFileName String
     * @throws IOException
     * @throws FileNotFoundException
     * @return String
     */
    public static String readFile(String aFileName) throws IOException,
    FileNotFoundException {
        String sTmp;
        StringBuffer sFileContent = new StringBuffer(100000);
        FileReader frIni = new FileReader(fixFileName(aFileName));

        if (frIni != null) {
            BufferedReader brIni = new BufferedReader(frIni);

            if (brIni != null) {
                // readLine drops each line terminator and a '\n' is appended instead, so CRLF
                // files come out with plain '\n' endings. Every line, including the last, ends in
                // '\n'.
                while (brIni.ready()) {
                    sTmp = brIni.readLine();
                    if (sTmp == null) {
                        break;
                    }
                    sFileContent.append(sTmp).append('\n');
                }
                brIni.close();
            }
            frIni.close();
        }
        return sFileContent.toString();
    }

    /**
     * Returns the Start-Index of a Specific Section in Ini File Content : aIniFileContent
     *
     * @param aSectionName String
     * @param aIniFileContent String
     * @return int
     */
    private static int getSectionIndex(String aSectionName, String aIniFileContent) {
        String name;
        name = aSectionName.toUpperCase();
        String buffer = aIniFileContent.toUpperCase();
        // The pattern includes the preceding '\n', so a header only matches at the start of a
        // line. Matching ignores case, because both sides are upper-cased.
        return buffer.indexOf("\n[" + name + "]");
    }

    /**
     * Returns the Section For a Specific Section Name aSectionName
     * If Section Doesnt Exists An Empty String is Returned.
     *
     * @param aSectionName String
     * @param aIniFileContent String
     * @return String
     */
    private static String getSection(String aSectionName, String aIniFileContent) {
        int index;
        sStatus = OK;
        String sSectionContent;
        String sIniContent = '\n' + aIniFileContent;
        index = getSectionIndex(aSectionName, sIniContent);
        if (index == -1) {
            sStatus = SECTION_ERROR;
            return "";
        }
        // The index was found in the copy with a leading '\n', so in the original content it
        // points at the header's '['. For example, in "[A]\nk=1" the match is at 0 and the section
        // starts at '['.
        sSectionContent = aIniFileContent.substring(index);
        // Because the section starts at '[', the next "\n[" found belongs to a later header. The
        // +1 keeps the trailing '\n'. A result of 0 means there is no later header, so the section
        // runs to the end.
        index = sSectionContent.indexOf("\n[") + 1;
        if (index == 0) {
            index = sSectionContent.length();
        }
        sSectionContent = sSectionContent.substring(0, index);
        return sSectionContent;
    }

    /**
     * Returns the Start-Index a Key aKey Within a Section
     *
     * @param aKey String
     * @param aSectionContent String
     * @return int
     */
    private static int getKeyIndex(String aKey, String aSectionContent) {
        String key;
        key = aKey.toUpperCase();
        String section = aSectionContent.toUpperCase();
        // The key must start a line and be followed directly by '=', so "KEY = x" with a space
        // before '=' is not found. Case is ignored.
        return section.indexOf('\n' + key + '=');
    }

    /**
     * Returns the Value for a Specific Key(aKey) within a Section(aSectionContent)
     * Returns Empty String if No Such Key Exists Within the Section
     *
     * @param aKey String
     * @param aSectionContent String
     * @return String
     */
    private static String getKeyValue(String aKey, String aSectionContent) {
        int indexStart;
        String sValue;
        String sSection;
        sSection = '\n' + aSectionContent;
        indexStart = getKeyIndex(aKey, sSection);
        // A missing key returns "" just like a key with an empty value; only the status
        // (KEY_ERROR) tells the two apart.
        if (indexStart == -1) { // Not found the Key
            sStatus = KEY_ERROR;
            return "";
        }
        // This skips the '\n', the key and the '='. For example, in "\nKEY000=ab" the value starts
        // at 0 + 2 + 6 = 8. The value ends at the next newline and is trimmed.
        indexStart += 2 + aKey.length();
        sValue = sSection.substring(indexStart);
        int indexEnd = sValue.indexOf('\n');
        if (indexEnd == -1) {
            indexEnd = sValue.length();
        }
        sValue = sValue.substring(0, indexEnd).trim();
        return sValue;
    }

    /**
     * Returns the Value for a Specific Key: aKey, that Exists in a Specific Section aSectionName
     * in the Ini File specified by aIniFullFileName
     *
     * @param aIniFullFileName String
     * @param aSectionName String
     * @param aKey String
     * @return String
     */
    public static String getKeyValue(String aIniFullFileName, String aSectionName, String aKey) {
        String sIniFileContent = "";
        String sValue;
        sStatus = OK;
        try {
            sIniFileContent = readFile(aIniFullFileName);
        } catch (Exception e) {
            // Any read failure, including a missing file, gives "" with FILE_ERROR.
            sStatus = FILE_ERROR;
            return "";
        }
        sValue = getKeyValueFromString(aSectionName, aKey, sIniFileContent);
        return sValue;
    }


    /**
     * Helper Method to Assist In Getting the Value of a Key from Ini File Content
     * Instead of Ini File Itself.
     *
     * @param aIniFullFileName String
     * @see getKeyValue(String aIniFullFileName,String aSectionName, String aKey)
     * @param aSectionName String
     * @param aKey String
     * @param aIniFileContent String
     * @return String
     */
    public static String getKeyValue(String aIniFullFileName, String aSectionName, String aKey,
        String aIniFileContent) {
        String sRetVal = "";

        sStatus = OK;
        // The file name is only used when no content is given.
        if (aIniFileContent == null) {
            return getKeyValue(aIniFullFileName, aSectionName, aKey);
        } else {
            sRetVal = getKeyValueFromString(aSectionName, aKey, aIniFileContent);
            if (sRetVal != null && sRetVal.length() >= 1) {
                sStatus = OK;
                String sValue;
                String sSectionContent;
                sSectionContent = getSection(aSectionName, aIniFileContent);
                if (sStatus != OK) {
                    return "";
                }
                sValue = getKeyValue(aKey, sSectionContent);
                return sValue;
            } else {
                return sRetVal;
            }
        }

    }

    public static String getKeyValueFromString(String aSectionName, String aKey,
        String aIniFileContent) {
        String sValue;
        String sSectionContent;
        sStatus = OK;
        // Null content returns "" and leaves the status at OK.
        if (aIniFileContent == null) {
            return "";
        }

        sSectionContent = getSection(aSectionName, aIniFileContent);
        if (sStatus != OK) {
            return "";
        }
        sValue = getKeyValue(aKey, sSectionContent);
        return sValue;
    }
    /**
     * Method To reterive the status of the last operation performed by IniFile
     *
     * @return int
     */
    public static int getStatus() {
        return sStatus;
    }


    /**
     * For a given section, reads the whole section into a map.
     *
     * @param aSectionName
     * @param aIniFullFileName
     * @return
     */
    public static Map getSectionValues(String aSectionName, String aIniFullFileName) {
        HashMap result = new HashMap();
        String sIniFileContent = "";
        try {
            sIniFileContent = readFile(aIniFullFileName);
            String sCompleteSection = getSection(aSectionName, sIniFileContent);
            // The section goes through a byte round trip in the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(sCompleteSection.getBytes())));
            String line;

            while ((line = br.readLine()) != null) {
                line = line.trim();
                // ix > 0 skips lines without '=' and lines starting with '='. This includes the
                // "[NAME]" header line itself.
                int ix = line.indexOf("=");
                if (ix > 0) {
                    // Names are upper-cased and values are kept untrimmed after '='. When a name
                    // repeats, the first occurrence wins.
                    String name = line.substring(0, ix).toUpperCase();
                    String value = line.substring(ix + 1);
                    if (!result.containsKey(name)) {
                        result.put(name, value);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Errors return whatever was collected so far. A missing file or section gives an empty
        // map.
        return result;
    }
}
