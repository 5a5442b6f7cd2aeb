package com.sap.idm.vds.ie.op.common.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/*--------------------------------------------------------------------------------------------------*/
/* -> HINWEISE <-																					*/
/* ------																							*/
/*																									*/
/* Dateibaustein zum Bearbeiten von INI-Files.														*/
/*																									*/
/* Nach dem Aufruf einer Methode steht ein Statuscode zur Verfuegung, welcher mittels				*/
/* IniFile.getStatus() abgefragt werden kann.														*/
/*																									*/
/*--------------------------------------------------------------------------------------------------*/

/** Helper class to access to the content of INI-files.
 * 
 */
public class IniFile {

   //Statuscodes
   public final static int OK = 0; //Erfolgreicher Abschluss der Routine
   public final static int FILE_ERROR = 1; //Fehler beim Zugriff auf das INI-File
   public final static int SECTION_ERROR = 2; //Section nicht vorhanden
   public final static int KEY_ERROR = 3; //Key nicht vorhanden
   public final static int FILE_LOCKED = 4; //Zugriff auf das INI-File nicht moeglich

   //Globaler Status
   private static int sStatus = OK;

   /*
	* Repleces the backward slash (\) in the given file name with the path separator
	* of the platform.
	*/
   private static String fixFileName ( String aFileName )
	  {
		 // On Windows the name is kept. Elsewhere, "conf\a.ini" becomes "conf/a.ini".
		 if (File.separatorChar != '\\')
			return aFileName.replace('\\', File.separatorChar);
		 else
			return aFileName;
	  }
   
   /**
	* Reads the entire given file and returns a String with the values.
	* @param aFileName Name of the INI file
	* @throws IOException
	* @throws FileNotFoundException
	* @return The content of the file
	*/
   public static String readFile(String aFileName) throws IOException, FileNotFoundException
   { String sFileContent = null;
	 StringBuffer sFileContent_ = new StringBuffer(100000);
	 String sLine;
	 BufferedReader brIni = null;
	 FileReader frIni = null;
   
	 frIni = new FileReader(fixFileName(aFileName));
	 if(frIni != null) 
	 {  
	   brIni = new BufferedReader(frIni);
	   if (brIni != null) 
	   {   
		// readLine drops line endings and every line is re-ended with '\n'. The section and key
		// searches rely on '\n' as the only line break.
		while (brIni.ready())
		{ 
		  sLine = brIni.readLine();
		  if (sLine == null) break;
		  sFileContent_.append(sLine).append('\n'); 
		}
		brIni.close();
	   }
	   frIni.close();
	 }
	 sFileContent = sFileContent_.toString();
	 return sFileContent;
   } //readFile
   
   /**
	* Searches the given section in the INI file content.
	* @param aSectionName Section name in the INI file
	* @param aIniFileContent The content of the INI file
	* @return The beginning index of the given section in the INI file content
	*/
   private static int getSectionIndex(String aSectionName, String aIniFileContent)
   {
	 // The match ignores case and requires the header at a line start, as "\n[NAME]".
	 String name = aSectionName.toUpperCase();
	 String buffer = aIniFileContent.toUpperCase();
	 
	 return buffer.indexOf("\n[" + name + "]"); //Index des Sectionnamens im Content
   } //getSectionIndex
   
   private static String getSection(String aSectionName, String aIniFileContent)
   {
	 int indexOfFollowingSection = -1;
   
	 sStatus = OK;
   
	 // The leading '\n' lets a section on the very first line match.
	 String sIniContent = "\n" + aIniFileContent;
   
	 int index = getSectionIndex(aSectionName, sIniContent);
	 
	 if(index == -1) 
	 {
	   sStatus = SECTION_ERROR;
	   return "";
	 } 

	 String sSectionContent = aIniFileContent.substring(index);
	 // The section runs up to and including the '\n' before the next '[' line. A result of 0
	 // (indexOf -1 plus 1) means no following section, so the rest of the content is taken.
	 indexOfFollowingSection = sSectionContent.indexOf("\n[") + 1;
	 if (indexOfFollowingSection == 0)
	   indexOfFollowingSection = sSectionContent.length();
	 
	 sSectionContent = sSectionContent.substring(0, indexOfFollowingSection);
   
	 return sSectionContent;
   } //getSection
   
   private static int getKeyIndex(String aKey, String aSectionContent)
   {
	 String key = aKey.toUpperCase();
	 String section = aSectionContent.toUpperCase();

	 // A key only matches as "KEY=" at a line start, ignoring case. "KEY =" with a space does not
	 // match.
	 int index = section.indexOf("\n" + key + "=");
	 return index;
   } //getKeyIndex
   
   private static String getKeyValue(String aKey, String aSectionContent)
   {
	 String sValue;

	 String sSection = "\n" + aSectionContent;

	 int indexStart = getKeyIndex(aKey, sSection);
	 if (indexStart == -1)
	 {
	   sStatus = KEY_ERROR;
	   return "";
	 }
	 // Skips the newline, the key and the '='. For "\nHost=a" and key "Host", start is index + 2 +
	 // 4, pointing at "a". The value is trimmed.
	 indexStart += 2 + aKey.length();
   
	 sValue = sSection.substring(indexStart);
	 int indexEnd = sValue.indexOf('\n');
	 if (indexEnd == -1)
	   indexEnd = sValue.length();
   
	 sValue = sValue.substring(0,indexEnd).trim();
   
	 return sValue;
   } //getKeyValue

   /**
	* Returns the value of the specified key in the given section of the given file
	* @param aIniFullFileName Name of the INI file
	* @param aSectionName Section name
	* @param aKey Key value
	* @return The content of the specified key
	*/
   public static String getKeyValue(String aIniFullFileName, String aSectionName, String aKey) 
   {
	 String sIniFileContent = "";

	 sStatus = OK;

	 try {
        sIniFileContent = readFile(aIniFullFileName);
	 } catch (Exception e) {
	   // Any read error, including a missing file, yields "" with FILE_ERROR.
	   sStatus = FILE_ERROR;
	   return "";
	 }
	 String sValue = getKeyValueFromString(aSectionName, aKey, sIniFileContent);
	 return sValue;
   } //getKeyValue
   
   /**
	* Returns the value of the specified key in the given section of the given file
	* @param aIniFullFileName Name of the INI file
	* @param aSectionName Section name
	* @param aKey Key value
	* @param aIniFileContent The content of the INI file. Must be the entire content of the given file
	* @return The content of the specified key
	*/
   public static String getKeyValue(String aIniFullFileName, String aSectionName, String aKey, String aIniFileContent) 
   {
	 sStatus = OK;
	 if ( aIniFileContent == null )
	   return getKeyValue(aIniFullFileName, aSectionName, aKey);
	 
	 String sRetVal = getKeyValueFromString(aSectionName, aKey, aIniFileContent);
	 
	 // A null or empty value is returned at once with the status from the string lookup.
	 if ((sRetVal == null) || (sRetVal.length() < 1) )
	   return sRetVal;
	 
	 sStatus = OK;
	 String sSectionContent = getSection(aSectionName, aIniFileContent);
	 
	 if(sStatus != OK)
	 {
		return "";
	 }
	 
	 String sValue = getKeyValue(aKey, sSectionContent);
	 return sValue;
   } //getKeyValue
   
   /**
	* Returns the value of the specified key in the given section of the given file
	* @param aSectionName Section name
	* @param aKey Key value
	* @param aIniFileContent The content of the INI file. Must be the entire content of the given file
	* @return The content of the specified key
	*/
   public static String getKeyValueFromString(String aSectionName, String aKey, String aIniFileContent)
   {
	 sStatus = OK;
	 if ( aIniFileContent == null )
	   return "";
   
	 String sSectionContent = getSection(aSectionName, aIniFileContent);
	 
	 if(sStatus != OK)
	 {
	   return "";
	 }
	 
	 String sValue = getKeyValue(aKey, sSectionContent);
	 return sValue;
   } //getKeyValueFromString
   
   /**
	* @return Return value of the last operation.
	*/
   public static int getStatus() {
	  
	 // The status is one static field for the whole class, so this reports the last call made from
	 // any thread.
	 return sStatus;
   }

/**
 * Maps upper-cased names to values, and the first occurrence of a name wins. Lines without '=' or
 * starting with '=' are skipped. Text before '=' is not trimmed, so "A = b" gives name "A " and
 * value " b". Any failure gives an empty map.
 */
public static Map getSectionValues(final String aSectionName,
                                             final String aIniFullFileName) {
	HashMap result = new HashMap();
	String sIniFileContent = "";
	try {
	  sIniFileContent = readFile(aIniFullFileName);
	  String sCompleteSection = getSection(aSectionName, sIniFileContent);
	  // Encoding and decoding both use the default charset, so the text round-trips.
	  BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(sCompleteSection.getBytes())));
	  String line;
	  while ((line = br.readLine()) != null) {
		line = line.trim();
	    int ix = line.indexOf("=");
	    if (ix > 0) {
		  String name = line.substring(0, ix).toUpperCase();
		  String value = line.substring(ix + 1);
		  if (!result.containsKey(name))
			result.put(name, value);
	    }
	  }
	}
	catch (Exception e) {
	  //ignore empty or not existing file
	}
	
    return result;	
	
  } //getSectionValues

} // xClass IniFile
