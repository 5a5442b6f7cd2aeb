package com.sap.idm.vds.ie.util;

import com.sap.idm.vds.ie.MVDIELogger;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class serves as a "pot" for all the functionality that does not fit in
 * the NDS classes.
  */
public class Util
{
	/**
	* saves a script to a file
	*/
	public static File saveFile(String classfile, String script, File topath) throws Exception
	{
		FileWriter w=null;
		File javafile;
		try
		{
			// ".java" is appended only when missing, e.g. "Foo" becomes topath/Foo.java.
			if (!classfile.endsWith(".java"))
				javafile=new File(topath,classfile+".java"); //$NON-NLS-1$
			else
				javafile=new File(topath,classfile);
			w=new FileWriter(javafile);
			w.write(script);
			w.flush();
			w.close();
			return javafile;
		}
		catch(Exception e)
		{
			// Any failure is logged and null is returned, so callers must check the result.
			MVDIELogger.Log("Exception occured when saving script to file",2); //$NON-NLS-1$
		}
		return null;
	} //Util.saveFile


	/**
	 * Returns whether an arrayList is empty or not.
	 *
	 * @param aTest
	 *            The arrayList to be tested.
	 * @return Boolean indicating whether the arrayList is either null or of length zero.
	 */
	public static boolean isEmpty(ArrayList aTest)
	{
		if (aTest == null || aTest.isEmpty())
			return true;
		return false;
	}


	/**
	 * Returns whether a list is empty or not.
	 *
	 * @param aTest
	 *            The list to be tested.
	 * @return Boolean indicating whether the list is either null or of length zero.
	 */
	public static boolean isEmpty(List aTest)
	{
		if (aTest == null || aTest.isEmpty())
			return true;
		return false;
	}


	/**
	 * Returns whether a map is empty or not.
	 *
	 * @param aTest
	 *            The map to be tested.
	 * @return Boolean indicating whether the map is either null or of length zero.
	 */
	public static boolean isEmpty(Map aTest)
	{
		if (aTest == null || aTest.isEmpty())
			return true;
		return false;
	}


	/**
	 * Returns whether a string is empty or not.
	 *
	 * @param aTest
	 *            The string to be tested.
	 * @return Boolean indicating whether the string is either null or of length zero.
	 */
	public static boolean isEmpty(String aTest)
	{
		// Whitespace-only strings count as non-empty.
		if (aTest == null || aTest.equals("")) //$NON-NLS-1$
			return true;
		return false;
	}


	/**
	 * Splits a string with a delimiter into more strings. Returns results in a
	 * Vector.
	 *
	 * @param aString The string to split.
	 * @param aDelimiter The delimiter character.
	 * @return Vector containing split results (is never null; is possibly empty).
	 */
	public static final Vector splitString(String aString, char aDelimiter)
	{
		char[] d = new char[1];

		d[0] = aDelimiter;

		return splitString(aString, d);
	} // Util.splitString


	/**
	 * Splits a string with a delimiter into more strings. Returns results in a
	 * Vector.
	 *
	 * @param aString The string to split.
	 * @param aDelimiter An array of delimiter characters.
	 * @return Vector containing split results.
	 */
	public static final Vector splitString(String aString, char[] aDelimiter)
	{
		Vector result = new Vector();
		// StringTokenizer drops empty tokens, so "a,,b" yields [a, b] and leading or trailing
		// delimiters yield nothing.
		StringTokenizer t = new StringTokenizer(aString, new String(aDelimiter));

		while (t.hasMoreTokens())
			result.add(t.nextToken());

		return result;
	} // Util.splitString


	/**
	 * Splits a string with a delimiter into more strings. Returns results in a
	 * Vector.
	 *
	 * @param aString The string to split.
	 * @param aDelimiter the string to split on.
	 * @return Vector containing split results.
	 */
	public static final Vector splitString(String aString, String aDelimiter)
	{
		String temp = aString;
		Vector result = new Vector();

		// An empty delimiter would make indexOf return 0 forever, so the whole string is returned
		// as a single element.
		if (aDelimiter.length() == 0)
		{
			result.add(aString);
			return result;
		} // if

		int idx = temp.indexOf(aDelimiter);

		while (idx >= 0) {
			// Empty fields are kept. With ",", "a,,b" gives [a, "", b], "a," gives [a, ""], and
			// text without the delimiter gives one element.
			result.add(temp.substring(0, idx));
			temp = temp.substring(idx + aDelimiter.length());
			idx = temp.indexOf(aDelimiter);
		} // while

		result.add(temp);

		return result;
	} // Util.splitString


	/**
	 * Splits a string on a delimiter into more strings. Ignores case
	 * differences in delimiter occurence within the string.
	 *
	 * @param aString The string to split.
	 * @param aDelimiter the string to split on.
	 * @return Vector containing split results.
	 */
	public static final Vector splitStringIgnoreCase(String aString, String aDelimiter)
	{
		String temp = aString;
		String tempLCase = temp.toLowerCase();
		String delimLCase = aDelimiter.toLowerCase();
		Vector result = new Vector();

		if (aDelimiter.length() == 0)
		{
			result.add(aString);
			return result;
		} // if

		// Indices found in the lower-case copy are applied to the original string. This holds only
		// while toLowerCase keeps the length unchanged. For example, "aXb" split on "x" gives [a,
		// b].
		int idx = tempLCase.indexOf(delimLCase);

		while (idx >= 0) {
			result.add(temp.substring(0, idx));
			tempLCase = tempLCase.substring(idx + delimLCase.length());
			// Keep the original-case string in step with the lower-case copy
			temp = temp.substring(idx + aDelimiter.length());
			idx = tempLCase.indexOf(delimLCase);
		} // while

		result.add(temp);

		return result;
	} // Util.splitStringIgnoreCase
} // Util
