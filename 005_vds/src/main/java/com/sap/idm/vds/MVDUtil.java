/*
 * Static helpers shared across the server, with no mutable state of their own: the only fields are
 * constants. Several lookups resolve a DN to a tree node by normalizing it with NiceDN, reversing
 * it with MVDOpUtilities.reverseDN and querying MVDForestList, using the forest's default tree
 * when no tree name is given; they then read the node's data source or its parameter maps. The
 * string helpers (splitString, joinStrings, replace) underpin NiceDN, NiceFilter and commonDN, and
 * the hex helpers pair with ReadFile's "{HEX}" output and replaceVectorValue's "{HEX}" input. The
 * remaining groups cover filter parsing, LDAP-to-SQL multivalue rewriting, template substitution
 * from add, modify and delete requests, file I/O, digests and identifier generation.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.config.MVDAcl;
import com.sap.idm.vds.config.MVDDataSource;
import com.sap.idm.vds.config.MVDDataSourceList;
import com.sap.idm.vds.config.MVDForestList;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.util.Base64;
import com.sap.idm.vds.util.IllegalBase64Exception;
import com.sap.idm.vds.util.MVDOpUtilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class MVDUtil
{
	/**
	 * Return codes of areAllAttributesRequested; callers compare its result against these three
	 * values.
	 */
	public static final int REQUESTED_ONLY_ALL_ATTRIBUTES = 0;
	public static final int REQUESTED_ONLY_DISTINCT_ATTRIBUTES = 1;
	public static final int REQUESTED_MIX_ALL_AND_DISTINCT_ATTRIBUTES = 2;

	/**
	 * Classifies a requested-attribute list. A null list, an empty list or exactly ["*"] gives
	 * REQUESTED_ONLY_ALL_ATTRIBUTES. "*" together with other names, e.g. ["*","cn"], gives
	 * REQUESTED_MIX_ALL_AND_DISTINCT_ATTRIBUTES. Any non-empty list without "*" gives
	 * REQUESTED_ONLY_DISTINCT_ATTRIBUTES. The test for "*" uses equals, so only that exact string
	 * counts.
	 */
	public static int areAllAttributesRequested(Vector requestedAttributes){

		int bResult = MVDUtil.REQUESTED_ONLY_ALL_ATTRIBUTES;
		
		if (requestedAttributes == null){
			MVDLogger.Debug("All attributes were requested", 2);
			bResult = MVDUtil.REQUESTED_ONLY_ALL_ATTRIBUTES;
		}
		else {
			if (requestedAttributes.contains("*")){
				if (requestedAttributes.size() == 1){
					MVDLogger.Debug("All attributes were requested", 2);
					bResult = MVDUtil.REQUESTED_ONLY_ALL_ATTRIBUTES;
				}
				else {
					bResult = MVDUtil.REQUESTED_MIX_ALL_AND_DISTINCT_ATTRIBUTES;
				}
			}
			else if (requestedAttributes.size() == 0){
				MVDLogger.Debug("All attributes were requested", 2);
				bResult = MVDUtil.REQUESTED_ONLY_ALL_ATTRIBUTES;
			}
			else{
				bResult = MVDUtil.REQUESTED_ONLY_DISTINCT_ATTRIBUTES;
			}
		}
		
		return bResult;
	}
	
	
	/**
	 * Collects name/value pairs of simple comparisons from an LDAP filter string. A stack holds
	 * the positions of open parentheses; at each ')' the innermost group is read and stored if it
	 * does not begin with '&' or '|' and has an '=' after at least one character, then it is cut
	 * out of the string. Because inner groups are cut before their parent closes,
	 * "(&(cn=a)(sn=b))" yields {cn=a, sn=b}. A repeated name keeps its last value.
	 */
	public static HashMap pickAttrsFromFilter(String urlFilter)
	{
		int x,lastOpen;
		int len = urlFilter.length();
		HashMap h = new HashMap();
		Stack stck = new Stack();
		String s,aAttributeName,aAttributeValue;
		
		for (x = 0;x<len;x++)
		{
			if (urlFilter.charAt(x) == '(')
			{
				stck.push("" + x);
			}
			else
			if (urlFilter.charAt(x) == ')')
			{
				lastOpen = Integer.parseInt((String) stck.pop());
				s = urlFilter.substring(lastOpen + 1,x);
				if (!s.startsWith("&") && !s.startsWith("|"))
				{
					int aEqual = s.indexOf("=");
					if (aEqual > 0)
					{
						aAttributeName = s.substring(0,aEqual);
						aAttributeValue = s.substring(aEqual + 1);
						h.put(aAttributeName,aAttributeValue);
					}
				}
				// Removes the whole group "(...)" so the enclosing group later sees only its
				// operator. For "(&(cn=a)(sn=b))" closing at x=7 with lastOpen=2, change is 6 and
				// x is set back to 1. The loop's x++ then lands on the '(' of "(sn=b)" in the
				// shortened string, and len shrinks by the same amount to stay equal to the string
				// length.
				urlFilter = urlFilter.substring(0,lastOpen) + urlFilter.substring(x + 1);
				System.out.println(urlFilter);
				int change = ((x + 1) - lastOpen);
				x = x - change;
				len -= change; 
			}
		}
		
		return h;
	}
	
	/**
	 * Encodes as UTF-8. Null input returns null through the caught NullPointerException, and an
	 * encoding failure falls back to the platform default charset.
	 */
	public static byte[] ToUTF8(String s)
	{
		try
		{
			return s.getBytes("UTF-8");
		}
		catch (NullPointerException p)
		{
			return null;
		}
		catch (Exception e)
		{
		}
		return s.getBytes();
	}
	
	/**
	 * Decoding counterpart of ToUTF8: null bytes give null, and an encoding failure falls back to
	 * the platform default charset.
	 */
	public static String FromUTF8(byte[] bRes)
	{
		try
		{
			return new String(bRes,"UTF-8");
		}
		catch (NullPointerException p)
		{
			return null;
		}
		catch (Exception e)
		{
		}
		return new String(bRes);
	}

	/**
	 * Replaces the first element that equals oldValue ignoring case, appending the replacement at
	 * the end of the vector rather than at the old position. A newValue starting with "{HEX}" is
	 * stored as the byte array decoded from the digits that follow, so the vector may afterwards
	 * hold both String and byte[] elements. Every element met before a match must be a String for
	 * the cast.
	 */
	public static void replaceVectorValue(Vector v,String oldValue,String newValue)
	{
		if (v != null)
		{
			int i;
			String oneA = null;
			for (i=0;i<v.size();i++)
			{
				oneA = (String) v.elementAt(i);
				if (oneA.equalsIgnoreCase(oldValue))
				{
					v.remove(oneA);
					if (newValue.startsWith("{HEX}")) v.add(hexToByte(newValue.substring(5)));
						else v.add(newValue);
					// Only the first match is replaced; stopping here also avoids walking on over
					// indices that the removal just shifted.
					break;
				}
			}
		}
	}
	
	/**
	 * Applies each oldValue-to-newValue pair of the map through replaceVectorValue, so each key
	 * replaces at most one element, and the map's iteration order decides which replacement is
	 * appended first. A null vector is left untouched.
	 */
	public static void replaceVectorValues(Vector m, HashMap h)
	{
		String newValue = null;
		String oldValue = null;
		if (m != null)
		{
			for (Iterator it=h.keySet().iterator();it.hasNext();)
			{				
				oldValue = (String) it.next();
				newValue = (String) h.get(oldValue);
				replaceVectorValue(m, oldValue, newValue);
			}
		}
	}

	
	/**
	 * Normalizes DN values inside an LDAP filter for each attribute named in the comma-separated
	 * DnAttributes list. For each occurrence of a name, the text after the name and one more
	 * character (the '=') is run through NiceDN and spliced back. That text ends at the next ')'
	 * when an '(' precedes the occurrence, and otherwise runs to the end of the filter. Any
	 * exception, including an MVDException from NiceDN, is logged and the unmodified filter is
	 * returned.
	 */
	public static String NiceFilter(String urlfilter,String DnAttributes)
	{
		
		Vector vDNSyntaxAttributes = splitString(DnAttributes,",");
		String  theDN="",tempString = "",stxAttr;
		String origFilter = urlfilter;
		int x,currInd,currPos,endPar,w,ind;
		
        try{
            
		for (x = 0; x < vDNSyntaxAttributes.size(); x++)
		{
			stxAttr = (String) vDNSyntaxAttributes.elementAt(x);
			ind = 0;
			for (currInd=urlfilter.indexOf(stxAttr,ind);currInd>=0;currInd=urlfilter.indexOf(stxAttr,ind))
			{
				if (currInd!=0)
				{
					boolean bStartBFound=false;
					for (w=currInd-1;w>=0;w--)
					{
						char c = urlfilter.charAt(w);
						if (c=='(')
						{
							bStartBFound=true;
							break;
						}						
					}
					// currPos skips the attribute name plus one character, taken to be the '='
					// before the DN value.
					currPos=currInd+stxAttr.length()+1;
					tempString=urlfilter.substring(0,currPos);
					if (bStartBFound)
					{
						endPar = urlfilter.indexOf(")",currPos);
						theDN=urlfilter.substring(currPos,endPar);
						tempString+=NiceDN(theDN);
						tempString+=urlfilter.substring(endPar);
					}
					else
					{
						theDN=urlfilter.substring(currPos);
						tempString+=NiceDN(theDN);
					}
				}
				else
				{
					theDN=urlfilter.substring(currInd+stxAttr.length()+1);
					tempString=NiceDN(theDN);
				}
				urlfilter = tempString;
				// The search resumes just after the name and its '=' in the rewritten filter. A
				// normalized value may change length, so every offset is taken from the current
				// string.
				ind = currInd + stxAttr.length() + 1;
					
			}
		}
		return urlfilter;
        }catch (Exception ee){
            MVDLogger.Log("Error Nice Filter:" + origFilter,2);
        }
        return origFilter;
	}
	
//************************************************************************
//  Method To Return DataSource Object of the tree node matching a DN:
//
//  IN  String treeName     - tree name (null/empty for the default tree).
//  IN  String dnname       - DN to look up.
//  OUT MVDDataSource       - DS Object .
//************************************************************************
	public static MVDDataSource getDSbyDN(String treeName, String dnname)
	{
		MVDDataSource ds;
		
		// An empty or null tree name selects the forest's default tree; without a default tree
		// there is nothing to search and null is returned.
		if (treeName == null || treeName.length() == 0) {
			treeName = MVDForestList.getDefaultTree();
			if (treeName == null) return null;
		}
		try 
		{
			// The DN is normalized with NiceDN and then reversed before the node lookup. A lookup
			// miss and any exception both give null.
			String nice = MVDUtil.NiceDN(dnname);
			
			MVDAcl match = MVDForestList.getNodeByName(treeName , MVDOpUtilities.reverseDN(nice));
			if (match == null) return null;
			
			ds = match.getDataSource();

			return ds;
		}
		catch (Exception e){
		} 
		return null;
	}
	
	/**
	 * Returns NiceName() of the data source that getDSbyDN finds, or null.
	 */
	public static String getDSNameByDN(String treeName, String dnname)
	{
		MVDDataSource ds;
		
		ds = getDSbyDN(treeName, dnname);
		
		if (ds != null) return ds.NiceName(); else return null;
		
	}
	
	/**
	 * Same lookup as getDSNameByDN but returns getUniqueName(), the key accepted by
	 * getDSbyUniqueName and the parameter methods taking a unique name.
	 */
	public static String getUniqueDSNameByDN(String treeName, String dnname)
	{
		MVDDataSource ds;
		
		ds = getDSbyDN(treeName, dnname);
		
		if (ds != null) return ds.getUniqueName(); else return null;		
	}

	
	/**
	 * Maps a DN onto the node's real starting point. The node's parameters sit under key "-1" of
	 * its param fields, and two values are needed: NODE_VIRTUALSP and a real starting point, the
	 * latter from NODE_REALSP or, when absent, the data source's DS_REALSP. If either is missing,
	 * or there is no "-1" entry, the caller's dnname is returned unnormalized. Otherwise
	 * MVDUtilities.fixStartingPoint receives the normalized DN.
	 */
	public static String getProperDN(String treeName, String dnname)
	{
		//Null/zero length treeName means the default tree
		if (treeName == null || treeName.length() == 0) {
			treeName = MVDForestList.getDefaultTree();
			if (treeName == null) return null;
		}
		String nice = null;
		try 
		{
			nice = MVDUtil.NiceDN(dnname);
		}
		catch (Exception e)
		{
			// A DN that NiceDN rejects, such as one with an unmatched quote, yields null rather
			// than the input.
			return null;
		}
									
		MVDAcl match = MVDForestList.getNodeByName(treeName , MVDOpUtilities.reverseDN(nice));
		if (match == null) return null;
			
		HashMap vs = (HashMap) match.getParamFields().get("-1");
		
		if (vs == null) return dnname;

		// Fall back to the data source's real starting point
		String realsp = (String) vs.get("NODE_REALSP");
		if (realsp==null){
			MVDDataSource ds = match.getDataSource();
			if (ds != null){
				realsp = (String) ds.ParamFields().get("DS_REALSP");
			}
	    }
				
		String vsp = (String) vs.get("NODE_VIRTUALSP");
		if (vsp == null || realsp == null) return dnname;
		
		String s = MVDUtilities.fixStartingPoint(nice,realsp,vsp);
		
		return s;
	}

	/**
	 * Returns NODE_VIRTUALSP of the tree node holding the DN. When the node has no "-1" parameter
	 * map or no virtual starting point, dnname itself is returned. The result is null only when
	 * there is no tree, the DN cannot be parsed or no node matches.
	 */
	public static String getVirtualSP(String treeName, String dnname)
	{
//Null/zero length treeName means the default tree
		if (treeName == null || treeName.length() == 0) {
			treeName = MVDForestList.getDefaultTree();
			if (treeName == null) return null;
		}

		String nice = null;
		try 
		{
			nice = MVDUtil.NiceDN(dnname);
		}
		catch (Exception e)
		{
			return null;
		}
									
		MVDAcl match = MVDForestList.getNodeByName(treeName , MVDOpUtilities.reverseDN(nice));
		if (match == null) return null;
			
		HashMap vs = (HashMap) match.getParamFields().get("-1");		
		if (vs == null) return dnname;

		String vsp = (String) vs.get("NODE_VIRTUALSP");
		if (vsp != null) return vsp;
		else return dnname;
	}
	
	public static MVDDataSource getDSbyName(String aName)
	{
		return MVDDataSourceList.getDSByName(aName);
	}
	
	/**
	 * Returns a HashMap copy of the data source's parameters, so adding or removing keys in the
	 * result leaves the data source's own map unchanged; the values themselves are shared.
	 */
	public static HashMap getDSParametersByDSName(String aName)
	{
		MVDDataSource ds = MVDDataSourceList.getDSByName(aName);
		HashMap params = new HashMap(ds.ParamFields());
		return params;
	}
	
	public static MVDDataSource getDSbyUniqueName(String aUniqueName)
	{
		return MVDDataSourceList.getDSByUniqueName(aUniqueName);
	}
	
//	Returns clone of DS params.
	public static HashMap getDSParametersByDSUniqueName(String aUniqueName)
	{
		MVDDataSource ds = MVDDataSourceList.getDSByUniqueName(aUniqueName);
		MVDHashMap params = new MVDHashMap(ds.ParamFields());
		return params;
	}
	
//	Directly sets specific DS param value (source).
	public static void setDSParameterByDSUniqueName(String aUniqueName, String aKey, String aValue)
	{
		MVDDataSource ds = MVDDataSourceList.getDSByUniqueName(aUniqueName);
		HashMap params = ds.ParamFields();
		params.put(aKey, aValue);
	}

	
	/**
	 * Loads a java.util.Properties file into a plain HashMap of String keys and values. A missing
	 * file or any failure while loading returns null, whereas an empty file gives an empty map.
	 */
	public static HashMap readPropertyFile(String aPropFileName)
	{
		File propFile = new File(aPropFileName);
		if (!propFile.exists()) return null;
		
		HashMap props = new HashMap();
		Properties temp = new Properties();
		
		try {
			FileInputStream instream = new FileInputStream(aPropFileName);
			temp.load(instream);
			instream.close();

			Iterator i = temp.keySet().iterator();
			while (i.hasNext()) {
				String key = i.next().toString();
				String value = temp.getProperty(key);
				props.put(key, value);
			}
		}
		catch (Exception e) {
			return null;
		}
		
		return props;
	}
	
    /**
     * Returns a HashMap copy of the parameter fields of the tree node covering dnname, including
     * the "-1" map that getProperDN reads. The result is null when there is no tree, no matching
     * node, or any exception.
     */
    public static HashMap getNodeParametersByNodeName(String treeName, String dnname)
    {
    	HashMap params = null;

    	if (treeName == null || treeName.length() == 0) {
    		treeName = MVDForestList.getDefaultTree();
    		if (treeName == null) return null;
    	}
		try 
		{
			String nice = MVDUtil.NiceDN(dnname);
			MVDAcl match = MVDForestList.getNodeByName(treeName , MVDOpUtilities.reverseDN(nice));
			if (match == null) return params;
			
			params = new HashMap(match.getParamFields());

			return params;
		}
		catch (Exception e){
		}
		return params;
	}
	
	/**
	 * True only when the named data source's DSType() equals "LDAP" ignoring case.
	 */
	public static boolean IsDSDirectoryType(String aName)
	{
		MVDDataSource a = MVDDataSourceList.getDSByName(aName);
		if (a.DSType().equalsIgnoreCase("LDAP")) return true;
		else return false;
	}
	
	/**
	 * Deletes every occurrence of one character. The index advances only when nothing was deleted,
	 * so adjacent copies are all removed: "a\r\r\nb" with '\r' gives "a\nb".
	 */
	public static String removeAllChar(String inStr, char remove)
	{
		StringBuffer strBuf = new StringBuffer(inStr);
		int i = 0;
		while (i<strBuf.length())
		{
			if (remove == strBuf.charAt(i)) {
				strBuf.deleteCharAt(i);
			}
			else {
				i++;
			}
		}
		return strBuf.toString();
	}

	/**
	 * Reads a file or URL opened by MVDServer.openFileOrURL. Binary mode returns "{HEX}" followed
	 * by two upper-case hex digits per byte, the same prefix replaceVectorValue decodes. Text mode
	 * decodes characters with the platform default charset and, if doIgnoreLineEnding is set,
	 * strips every '\r' and '\n'. A missing file or an I/O failure returns null.
	 */
	public static String ReadFile(String strFileName ,boolean doBinary ,boolean doIgnoreLineEnding)
	{
		InputStream is ;
		InputStreamReader ir;
		try
		{
			is = MVDServer.openFileOrURL(strFileName);

			int iLength = is.available();

			// Chunks are sized by available(), with a floor of one byte so a zero estimate still
			// makes progress. Each chunk is trimmed to the count actually read and kept until read
			// returns -1; then all chunks are copied into one array of iTotal bytes.
			if (doBinary)
			{
				Vector vv = new Vector();
				int iTotal = 0;
				int iPlace = 0;
				int iRead = 0;
				while (iRead>=0)
				{
					if (iLength<1) iLength = 1;
					byte[] bb = new byte[iLength];
					iRead = is.read(bb,0,iLength);
					if (iRead>0)
					{
						byte[] part = new byte[iRead];
						System.arraycopy(bb,0,part,0,iRead);
						vv.add(part);
						iTotal+=iRead;
					}
					iLength = is.available();
				}
				is.close();

				byte[] bbuf = new byte[iTotal];
				for (int x=0;x<vv.size();x++)
				{
					byte[] bb = (byte[]) vv.elementAt(x);
					System.arraycopy(bb,0,bbuf,iPlace,bb.length);
					iPlace+=bb.length;
				}
				return "{HEX}"+byteToHex((byte[])bbuf);
			}
			else
			{
				ir = new InputStreamReader(is);
				// The buffer is sized by available(), at least one char. Reading repeats until
				// read returns a non-positive count, so the size only affects how many passes are
				// made.
				char[] cbuf = new char[iLength>0 ? iLength : 1];
				StringBuffer sbuf = new StringBuffer();
				int iRead;
				while ((iRead = ir.read(cbuf,0,cbuf.length))>0) sbuf.append(cbuf,0,iRead);
				ir.close();
				is.close();
				if (!doIgnoreLineEnding) return sbuf.toString();
				else
				{
				  String sb = sbuf.toString();
				  sb = removeAllChar(sb, '\r');
				  sb = removeAllChar(sb, '\n');
				  return sb;
				}
			}
		}
		catch (FileNotFoundException fnfe) {return null;}
		catch (IOException ioe) {return null;}
	}

    /**
     * Reads a whole file by name; the File overload decides when null is returned.
     */
    public static byte[] readFile(String filename)
    {
       return readFile(new File(filename));
    }

    /**
     * Returns the file's bytes in an array sized from file.length(), or null for a null or missing
     * file or an IOException. The stream is closed in finally even when the read fails.
     */
    public static byte[] readFile( File file )
    {
        if ( file!=null && file.exists() )
        {
            byte[] data = new byte[(int)file.length()];
            try
            {
                FileInputStream fis = new FileInputStream(file);
                try
                {
                    fis.read( data );
                }
                finally
                {
                    fis.close();
                }
                return data;
            }
            catch (IOException e) { }
        }
        return null;
    }

	/**
	 * Collects a stream into a byte array through a 6000-byte buffer until read reports end of
	 * stream. An IOException ends the loop, and the bytes gathered so far are returned. The stream
	 * is left open for the caller.
	 */
	public static byte[] readFile(InputStream Stream)
	{
		BufferedInputStream bf =  new BufferedInputStream(Stream);
		int i = 1;
		ByteArrayOutputStream str = new ByteArrayOutputStream();
		byte []s = new byte[6000];
		try
		{
			while (i > 0)
			{
				i = bf.read(s);
				if (i > 0)
				{
					str.write(s,0,i);
				}
			}
		}
		catch (IOException e){}
	return str.toByteArray();
	}
	
	
	/**
	 * Compares two DNs RDN by RDN from the right, both split on every comma, and keeps the pairs
	 * that are equal ignoring case, in the first string's spelling. For "cn=a,ou=x,o=y" and
	 * "CN=b,ou=x,o=y" the result is "ou=x,o=y"; with no equal pair it is "". A mismatch does not
	 * stop the loop, so later equal pairs are still included.
	 */
	public static String commonDN(String s1, String s2)
	{
		Vector v1 = splitString(s1,",");
		Vector v2 = splitString(s2,",");
		
		int x1 = v1.size();
		int x2 = v2.size();
		
		String res = "";
		int x,minx;
		String as1,as2;
		
		minx = x1;
		if (x1 > x2) minx = x2;
		
		for (x=1;x<=minx;x++)
		{
			as1 = (String) v1.elementAt(x1 - x);
			as2 = (String) v2.elementAt(x2 - x);
			if (as1.equalsIgnoreCase(as2))
			{
				if (res.length() > 0) 
				{
					res = as1 + "," + res;
				}
				else res = as1;				
			}			
		}
		
		return res;
	}
	
	
	/**
	 * Case-insensitive suffix test: "o=y" is over "cn=a,o=y". A null or empty over, or a null
	 * under, gives false.
	 */
	public static boolean isBellowMe(String over, String under)
	{
		if (over == null || over.length() == 0)  return false;
		if (under == null)  return false;
		return under.toLowerCase().endsWith(over.toLowerCase());
	}
	
	
	/**
	 * Wraps the char-array overload for a single delimiter character.
	 */
	public static final Vector splitString(String aString, char aDelimiter) {
		char[] d = new char[1];
		d[0] = aDelimiter;
		return splitString(aString, d);
	}
	
	
	/**
	 * Uses StringTokenizer, so every character in aDelimiter acts as a separator and empty tokens
	 * are dropped: "a,,b" with ',' gives ["a","b"]. The String overload differs by keeping empty
	 * pieces.
	 */
	public static final Vector splitString(String aString,char[] aDelimiter) {
		Vector result = new Vector();

		StringTokenizer t = new java.util.StringTokenizer(aString, new String(aDelimiter));
		while (t.hasMoreTokens()) {
			result.add(t.nextToken());
		}
		
		return result;
	}

	/**
	 * Splits on the whole delimiter string and keeps empty pieces, so n occurrences give n+1
	 * elements: "a,,b" with "," gives ["a","","b"], and "" gives [""]. An empty delimiter returns
	 * the input as the single element.
	 */
	public static final Vector splitString(String aString,String aDelimiter)
	{
		String temp = aString;
		Vector result = new Vector();
		
		if (aDelimiter.length()==0) {
			result.add(aString);
			return result;
		}
		
		int idx = temp.indexOf(aDelimiter);

		while (idx>=0) {
			result.add(temp.substring(0,idx));
			temp = temp.substring(idx+aDelimiter.length());
			idx = temp.indexOf(aDelimiter);
		}
		result.add(temp);
		return result;
	}

	/**
	 * Case-insensitive variant of splitString(String,String). Occurrences are found in lower-cased
	 * copies while the pieces are cut from the original, keeping their case: "aANDbandc" split on
	 * "and" gives ["a","b","c"].
	 */
	public static final Vector splitStringIgnoreCase(String aString,String aDelimiter)
	{
		String temp = aString;
		String tempLCase = temp.toLowerCase();
		String delimLCase = aDelimiter.toLowerCase();
		int idx;
		Vector result = new Vector();
		
		if (aDelimiter.length()==0) {
			result.add(aString);
			return result;
		}
		
		idx = tempLCase.indexOf(delimLCase);
		while (idx>=0) {
			result.add(temp.substring(0,idx));
			tempLCase = tempLCase.substring(idx+delimLCase.length());
			temp = temp.substring(idx+aDelimiter.length());
			idx = tempLCase.indexOf(delimLCase);
		}
		result.add(temp);
		return result;
	}

	/**
	 * Puts the delimiter only between elements; an empty array gives "".
	 */
	public static final String joinStrings(String[] aStrings,String aDelimiter)
	{
		String result = "";
		for (int i=0;i<aStrings.length;i++) {
			if (i==0) result = aStrings[i];
			else {
				result = result + aDelimiter + aStrings[i];
			}
		}
		return result;
	}

	/**
	 * Vector form of joinStrings. Each element must be a String for the cast, and an empty vector
	 * gives "".
	 */
	public static final String joinStrings(Vector aStrings,String aDelimiter)
	{
		String result = "";
		boolean first = true;
		for (Iterator it=aStrings.iterator();it.hasNext();) {
			if (first) {
				result = (String)it.next();
				first = false;
			}
			else result = result + aDelimiter + (String)it.next();
		}
		return result;
	}

	/**
	 * Replaces every literal occurrence, with no regex meaning, by splitting on aOldString and
	 * joining with aNewString: replace("a.b.c", ".", "-") gives "a-b-c". An empty aOldString
	 * leaves aSource unchanged.
	 */
	public static final String replace(String aSource,String aOldString,String aNewString)
	{
		return joinStrings(splitString(aSource,aOldString),aNewString);
	}

	/**
	 * Like replace, but aOldString matches in any case; the inserted text keeps its own case.
	 */
	public static final String replaceIgnoreCase(String aSource,String aOldString,String aNewString)
	{
		return joinStrings(splitStringIgnoreCase(aSource,aOldString),aNewString);
	}

	/**
	 * Normalizes a DN through MVDOpUtilities.SimpleNiceDN while shielding text it must not touch.
	 * Escaped commas "\," are swapped for a placeholder, the rest is normalized by a recursive
	 * call, and the escapes are put back. Quoted sections are shielded the same way with a second
	 * placeholder. An odd number of double quotes throws MVDException(-23).
	 */
	public static String NiceDN(String inputDN) throws MVDException
	{
		int index = inputDN.indexOf("\\,");
		if(index>=0) {
			String withoutEscapes=NiceDN(replace(inputDN,"\\,", "--**XX**--"));
			String withEscapesAgain=replace(withoutEscapes,"--**XX**--","\\,");
			return withEscapesAgain;
		}

		String tempString = "";
		// 34 is the character code of the double quote.
		int x = inputDN.indexOf(34);
		if (x < 0)
		{
			tempString = MVDOpUtilities.SimpleNiceDN(inputDN);
		}
		else
		{
            // process DN with quotes:
            // 1) pick strings inside quotes and replace them with a placeholder
            // 2) nice the DN
            // 3) restore picked items to the positions from which they were picked
			Vector dnVector = splitString(inputDN, "\"");
			// Splitting on '"' puts the quoted text at odd indices: cn="x,y",o=z gives ["cn=",
			// "x,y", ",o=z"], three pieces. Balanced quotes always give an odd count, so an even
			// count means an unmatched quote.
			int len=dnVector.size();
			if (len%2==0) throw new MVDException(-23);
			String [] dnStrArr=(String[])dnVector.toArray(new String[0]);
			for (x=1;x<len;x+=2) {
		    	  dnStrArr[x]="--XX--";
			}
			tempString=joinStrings(dnStrArr,"\"");
			tempString = MVDOpUtilities.SimpleNiceDN(tempString);
			Vector tempVector=splitString(tempString, "\"");
			dnStrArr=(String[]) tempVector.toArray(new String[0]);
			// After normalization, each piece that is exactly the placeholder gets the original
			// quoted text back from dnVector at the same index, so quoted content passes through
			// unchanged.
			for (x=0;x<len;x++) {
				if(dnStrArr[x].equals("--XX--")) dnStrArr[x]=(String)dnVector.elementAt(x);
			}
			tempString=joinStrings(dnStrArr,"\"");
		}
		
		return tempString;
	} 
	
	/**
	 * Returns true for "true" in any case or for an integer above zero. "false", "0", "-1", other
	 * text, "" and null (through the caught exception) all give false.
	 */
	public static boolean StringToBool(String aInput)
	{
		try {
			if (aInput.length() == 0) return false;
			if ("true".equalsIgnoreCase(aInput)) return true;
			Integer i = new Integer(aInput);
			if (i.intValue() <= 0) return false;
			else return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Parses a decimal int. Null, empty, non-numeric or out-of-range input all return aDefval,
	 * since Integer.parseInt reports each as NumberFormatException.
	 */
	public static int stringToInt(String aInput,int aDefval)
	{
		int result = aDefval;
		try{
			result = Integer.parseInt(aInput);
		}
		catch (NumberFormatException e) {
			result = aDefval;
		}
		return result;
	}
	
	public static String byteToHex(byte aByte)
	{
		return new String(byteToHexHelper(aByte));
	}
	
	/**
	 * Two upper-case hex digits per byte with no separator, e.g. {0x0A,(byte)0xFF} gives "0AFF";
	 * an empty array gives "".
	 */
	public static String byteToHex(byte[] aByteArray)
	{
		StringBuffer hex = new StringBuffer(2*aByteArray.length);
		
		for (int i=0;i<aByteArray.length;i++) {
			hex.append(byteToHexHelper(aByteArray[i]));
		}
		return new String(hex);
	}

	/**
	 * Each byte becomes a backslash and two upper-case hex digits, e.g. {0x01,(byte)0xFF} gives
	 * "\01\FF".
	 */
	public static String byteToEscapedHex(byte[] aByteArray)
	{
		StringBuffer hex = new StringBuffer(3*aByteArray.length);
		
		for (int i=0;i<aByteArray.length;i++) {
			hex.append("\\");
			hex.append(byteToHexHelper(aByteArray[i]));
		}
		return new String(hex);
	}
	
	/**
	 * Looks up each nibble in the digit table. The unsigned shift plus the 0x0f mask handles
	 * negative bytes, so (byte)0xA7, which is -89, gives 'A' then '7'.
	 */
	static char[] byteToHexHelper(byte aByte)
	{
		char[] hexDigit = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		char[] hex = new char[2];

		hex[1] = hexDigit[aByte & 0x0f];
		hex[0] = hexDigit[(aByte >>> 4) & 0x0f];

		return hex;
	}

	
	
	/**
	 * Decodes hex digits in either case, two digits per byte with the first as the high nibble. An
	 * odd count leaves the last digit as the high nibble of a final byte: "abc" gives {0xAB,
	 * 0xC0}. Any other character, including a "{HEX}" prefix, throws IllegalArgumentException, so
	 * callers strip the prefix first, as replaceVectorValue does.
	 */
	public static byte[] hexToByte(String aHexString)
	{
		String hex = aHexString.toLowerCase();
		char[] hexChar = hex.toCharArray();

		byte[] byt = new byte[(hexChar.length%2==0) ? (hexChar.length/2) : (hexChar.length/2 + 1)];
		for (int i=0; i<byt.length; i++) byt[i] = 0;
		
		int bytIndex=-1;
		int shift=4;
		for (int i=0;i<hexChar.length;i++) {
			bytIndex=(i%2==0) ? bytIndex+1 : bytIndex;
			shift=(i%2==0) ? 4 : 0;
			if (hexChar[i]>='0'&hexChar[i]<='9') {
				// The compound += narrows the int back to a byte, so 0xA<<4, which is 160, is
				// stored as the bit pattern 0xA0.
				byt[bytIndex]+=(hexChar[i]-'0')<<shift;
			}
			else if (hexChar[i]>='a'&hexChar[i]<='f') {
				byt[bytIndex]+=(10+hexChar[i]-'a')<<shift;
			}
			else {
				throw new IllegalArgumentException("Non hex character found");
			}
		}
		return byt;
	}
		
	/**
	 * Delegates to Base64.encode, with bDoPad choosing padding; the one-argument form below passes
	 * false.
	 */
	public static String base64encode(byte aByteArr[],boolean bDoPad) {
		return Base64.encode(aByteArr,bDoPad);
	}
	
	public static String base64encode(byte aByteArr[]) {
		return Base64.encode(aByteArr,false);
	}
	
	/**
	 * Decodes Base64. Input that Base64.decode rejects comes back as its own bytes in the platform
	 * default charset, so the caller gets bytes in both cases and cannot tell them apart.
	 */
	public static byte[] base64decode(String str) {
		try {
			return Base64.decode(str);
		}
		catch (IllegalBase64Exception e) {}		
		return str.getBytes();
	}
	
	public static void WriteStringToFile(String FileName , String strToDump)
	{	
		WriteStringToFile(FileName,strToDump,false);	
	}
	
	/**
	 * Writes the string's bytes in the platform default charset, appending to or truncating the
	 * file as append says. Returns false on an IOException, which the two-argument form ignores.
	 * Both branches write the same bytes.
	 */
	public static boolean WriteStringToFile(String FileName , String strToDump, boolean append)
	{
		FileOutputStream writeFile = null;
		try
		{
			writeFile = new FileOutputStream(FileName,append);
			
			if (append)
				writeFile.write(strToDump.getBytes());
			else {
				byte[] bytes = strToDump.getBytes();
				writeFile.write(bytes,0,bytes.length);
			}
			writeFile.close();		
			return true;
		}
		catch (IOException e)
		{
		}
		return false;
	}
		
	/**
	 * Returns the MD5 of the string's platform-default bytes as 32 upper-case hex digits, or null
	 * for null input or when MD5 is unavailable.
	 */
	public static String computeMD5(String aStr){
		if(aStr==null)
			return null;
		byte[] tmp = getMD5Bytes(aStr.getBytes());
		if(tmp!=null){
			return MVDUtil.byteToHex(tmp);
		}else {
			return null;
		}
	}
		
	/**
	 * Returns the 16-byte MD5 digest, or logs and returns null when the runtime has no MD5.
	 */
	public static byte[] getMD5Bytes(byte[] aBytes){
		try{
			
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(aBytes);
			return md.digest();
			
		} catch (NoSuchAlgorithmException e) {
			MVDLogger.Log("JVM does not provide MD5 algorithm", 7);
			return null;
		}
	}
	
	// Returns true if all parameters could be replaced. They are replaced in 
	// the passed HashMap.
	public static boolean replaceTemplateParameters(HashMap aParameters,MxRequest aMxRequest)
	{
		for (Iterator it=aParameters.entrySet().iterator();it.hasNext();)
		{
			Map.Entry entry = (Map.Entry)it.next();
			// Skip non-String values (e.g. Lists).
			Object v = entry.getValue();
			if (v instanceof String) {
				String value = (String)v;
				String newval = replaceTemplateParameter(value,aMxRequest);
				// A value still holding '%' after substitution, because some %name% had no value,
				// ends the pass with false. Entries visited earlier keep their new values and
				// later ones stay as they were, in the map's iteration order.
				if (newval.indexOf('%')>=0) return false;
				else entry.setValue(newval);
			}
		}
		return true;
	}
	
	/**
	 * Replaces each %name% token with the value getAttrValue finds in the request, leaving tokens
	 * without a value in place. For "uid=%cn%,o=x" with cn "Ann" the result is "uid=Ann,o=x".
	 */
	public static String replaceTemplateParameter(String aParamValue,MxRequest aMxRequest)
	{
		StringBuffer buf = new StringBuffer(aParamValue);
		int start = buf.indexOf("%");
		int next;
		
		while (start>=0) {
			next = buf.indexOf("%",start+1);
			String attrname = buf.substring(start+1,next);
			String attrval = getAttrValue(attrname,aMxRequest);
			// If there is no value, we don't replace.
			if (attrval!=null) {
				buf.replace(start,next+1,attrval);
				// Moves next to the last character of the inserted value, so the search continues
				// after it and a '%' inside a value never starts a token. For "uid=%cn%..." start
				// is 4, so with "Ann" next becomes 6.
				next = start+attrval.length()-1;
			}
			// When no value was found, next still points at the closing '%', so scanning resumes
			// past the whole unresolved token.
			start = buf.indexOf("%",next+1);
		}

		return buf.toString();
	}

	/**
	 * Looks up one named value in the request. For an add, "dn" gives the entry DN and any other
	 * name the first value of the lower-cased attribute. For a modify, "dn" gives the DN and other
	 * names the first value of the first modification on that attribute, compared ignoring case,
	 * that has a value. For a delete only "dn" resolves. Any other request type, or no match,
	 * gives null.
	 */
	static private String getAttrValue(String aAttrName,MxRequest aRequest)
	{
		String result=null;
		
		// Add.
		if (aRequest instanceof MxAdd) {
			MxAdd add = (MxAdd)aRequest;
			if (aAttrName.equalsIgnoreCase("dn")) {
			  result = add.getDn();
			}
			else result = add.getAttrSetAndValues().getFirstAttrValue(aAttrName.toLowerCase());
		}
		
		// Modify.
		else if (aRequest instanceof MxModify) {
			MxModify mod = (MxModify)aRequest;
			if (aAttrName.equalsIgnoreCase("dn")) result = mod.getDn();
			else {
				Vector v = mod.getAttrAndModValues();
				for (int i=0;i<v.size();i++) {
					MVDModAttrValues mval = (MVDModAttrValues)v.elementAt(i);
					String aname = mval.getAttrName();
					if (aname.equalsIgnoreCase(aAttrName)) {
						try {
							result = (String)mval.firstElement();
							break;
						}
						catch (NoSuchElementException e) {
							// No values here; keep looking.
						}
					}
				}
			}
		}

		// Delete.
		else if (aRequest instanceof MxDelete) {
			if (aAttrName.equalsIgnoreCase("dn")) {
				MxDelete del = (MxDelete)aRequest;
				result = del.getDn();
			}
			else result = null;
		}
		
		return result;
	}
	
	
	/*
	 * methods related to parsing and conversion of LDAP - SQL filters  
	 */
	
	public static String SQLtoMultivalue( String aDbfilter, Vector aMultiAttrs, String aTemplate )
	{
		// Rewrites comparisons on multivalued columns in an SQL condition by expanding each into
		// aTemplate with <Attr> and <Val> filled in. Only the first occurrence of each attribute
		// name is located. The default template tests for the value alone or bounded by '|' on
		// either or both sides.
		String 		target, value, template;
		boolean 	wildtag = false;
		int 		start, end, tval, tval2;
		
		if( aTemplate == null )
			aTemplate = "(<Attr>='<Val>' OR <Attr> LIKE '*|<Val>' OR <Attr> LIKE '<Val>|*' OR <Attr> LIKE '*|<Val>|*')";
		
		// run for each multivalued attributes
		for(int i = 0; i < aMultiAttrs.size(); i++)
		{
			wildtag = false;
			// start pattern
			start = aDbfilter.indexOf((String)aMultiAttrs.get(i));
			
			if(start != -1)
			{
				// The comparison runs from the attribute name to one of three ends. It ends at the
				// next ')' when "like" occurs after the first space and before that ')', and also
				// when the ')' comes before the next space. Otherwise it runs to the end of the
				// string, with LIKE mode set if "like" occurs anywhere later. For "(mail='a@b')"
				// no space follows, so the end is the ')' at 11 and the target is "mail='a@b'".
				end = aDbfilter.indexOf(" ", start);
				
				// make attr=val work
				tval = aDbfilter.indexOf(")",start);
				tval2 = aDbfilter.toLowerCase().indexOf("like", (end > start ? end : start));
			
				if( (tval2 != -1) && (tval2 < tval) )	// near LIKE
				{
					wildtag = true;
					end = tval;	// put near ")"
				}
				else if( (tval != -1) && ((end == -1) || (tval < end)) )	// near  ")"
					end = tval;
				else
				{
					if( tval2 != -1 )
						wildtag = true;
					
					end = aDbfilter.length();	// near end of dbfilter
				}
				
				if( end == -1 )
					end = aDbfilter.length();
				
				
				// proceed the part of query that uses multivalued attr
				target = aDbfilter.substring(start, end);
				if(target != null)
				{
					value = "";
					
					if( wildtag )
						value = target.substring((target.toLowerCase().indexOf("like ") + 5), target.length());
					else
						value = target.substring((target.indexOf("=") + 1), target.length());
					
					// The quotes are taken to wrap the whole value, so the first and last
					// characters are dropped: "'a@b'" becomes "a@b".
					if( value.startsWith("'") )
					{
						// remove apostrophes
						value = value.substring(1, value.length() - 1);
					}
					
					// LIKE '*' matches any value, so the filter is returned at once and the
					// remaining attributes are not processed.
					if (wildtag && value.compareTo("*") == 0)
						return aDbfilter;

					// do proper replacement, here some other rdbms may need other syntax
					template = aTemplate;			
					template = MVDUtil.replace(template, "<Val>", value);		
					// <Val> is replaced literally, but <Attr> goes through String.replaceAll,
					// where '$' and '\' in the attribute name have replacement-string meaning.
					template = template.replaceAll("<Attr>", (String)aMultiAttrs.get(i));
					// Every occurrence of the target text is swapped for the expanded template, so
					// "(mail='a@b')" becomes "((mail='a@b' OR mail LIKE '*|a@b' OR ...))" with the
					// outer parentheses kept.
					aDbfilter = MVDUtil.replace(aDbfilter, target, template);
				}
			}
		}
		return aDbfilter;
	}
	
	/**
	 * Strict form of isURLEqual: the URL must split into exactly four '?'-separated parts.
	 */
	public static boolean isURLEqual(String aStartingPoint, String aScope, String aFilter, String aCompareURL)
	{
		return isURLEqual(aStartingPoint,aScope,aFilter,aCompareURL,true);
	}
	
	public static boolean isURLEqual(String aStartingPoint, String aScope, String aFilter, String aCompareURL, boolean aStrict)
	{
		String urlSP, startingPoint, urlScope, urlFilter;
		
		if (aCompareURL==null) return false;
		aCompareURL = aCompareURL.trim();
		Vector urlParts = splitString(aCompareURL,"?");
		if ((urlParts == null) || (urlParts.size() == 0)) return false;
		
		// At least starting point should be not zero length
		if (((String)urlParts.get(0)).length() == 0) return false;
		
		// In non-strict mode a URL with more than four parts is not trimmed; only parts 0, 2 and 3
		// are read.
		if (urlParts.size() != 4)
			if (aStrict)
				return false;
			else {
				int i = urlParts.size();
				for (int u=0; u<(4-i); u++)
					urlParts.add("");
			}
		
		urlSP = (String)urlParts.get(0);
		
		if (urlSP == null) return false;
		urlSP = urlSP.trim().toLowerCase();
		if (!urlSP.startsWith("ldap:///")) urlSP = "ldap:///" + urlSP;
		startingPoint = "ldap:///" + aStartingPoint;
		
		if (!urlSP.equalsIgnoreCase(startingPoint)) return false;
		
		// Now it matched on SP, now scope and filter
		boolean bScopeMatched = false;
		boolean bFilterMatched = false;
		
		urlScope = (String)urlParts.get(2);
		if (urlScope == null || urlScope.length() == 0 || urlScope.equalsIgnoreCase(aScope)) bScopeMatched = true;

		urlFilter = (String)urlParts.get(3);
		if (urlFilter == null || urlFilter.length() == 0 || urlFilter.equalsIgnoreCase(aFilter)) bFilterMatched = true;
		
		return (bScopeMatched && bFilterMatched);
	}
	
    /**
     * Builds a hex identifier from four parts in order: two digits per byte of the local IP
     * address (8 for IPv4), the current time in milliseconds padded to 12 digits, the last 4
     * digits of a SHA1PRNG random int padded to 8, and the instance's identity hash padded to at
     * least 8. For IPv4 this makes 32 lower-case characters. If the address or the generator
     * cannot be obtained, whatever was built before the failure is returned, possibly "".
     */
    public static String getUID(Object instance)
    {
		String strRetVal = "";
		String strTemp = "";

		try
		{

		  InetAddress addr = InetAddress.getLocalHost();
		  
		  byte[] ipaddr = addr.getAddress();
		  for (int i = 0; i < ipaddr.length; i++)
		  {
		    Byte b = new Byte(ipaddr[i]);
		    strTemp = Integer.toHexString(b.intValue() & 0x000000FF);
			while (strTemp.length() < 2)
    			strTemp = '0' + strTemp;
    	    strRetVal = strRetVal + strTemp;
		  }
			
		  strTemp = Long.toHexString(System.currentTimeMillis());
		  while (strTemp.length() < 12)
			strTemp = '0' + strTemp;
		  strRetVal = strRetVal + strTemp;

		  SecureRandom prng = SecureRandom.getInstance("SHA1PRNG");
		  strTemp = Integer.toHexString(prng.nextInt());
		  while (strTemp.length() < 8)
			strTemp = '0' + strTemp;
		  // Padding to 8 digits first makes substring(4) keep exactly the low 16 bits of the
		  // random int.
		  strRetVal = strRetVal + strTemp.substring(4);
		
		  strTemp = Long.toHexString(System.identityHashCode(instance));
		  while (strTemp.length() < 8)
			strTemp = '0' + strTemp;
		  strRetVal = strRetVal + strTemp;

		}
		catch (UnknownHostException ex)
		{
			MVDLogger.Debug("Unknown Host Exception Caught: " + ex.getMessage());
		}
		catch (NoSuchAlgorithmException ex)
		{
			MVDLogger.Debug("No Such Algorithm Exception Caught: " + ex.getMessage());
		}

		return strRetVal.toLowerCase();
	}
    
    /**
     * This method receives a database connection string e.g. 
     * jdbc:oracle:thin:@203.0.113.5:1521:testdb and returns a database type.
     * @param connection_string the connection string of the database
     * @return the database type of the connection
     * 
     */
    public static int getDatabaseType(String connection_string){
    	// Checks substrings case-sensitively in a fixed order and returns the code of the first
    	// hit: oracle 1, sqlserver 2, mysql 3, odbc 4, db2 5, domino 6, solid 7, otherwise 0 after
    	// a debug log. The order matters when a string holds two names: "jdbc:odbc:mysqldsn"
    	// returns 3.
    	if(connection_string.indexOf("oracle")!=-1){
    		return 1;
    	}else if(connection_string.indexOf("sqlserver")!=-1){
    		return 2;
    	}else if(connection_string.indexOf("mysql")!=-1){
    		return 3;
    	}else if(connection_string.indexOf("odbc")!=-1){
    		return 4;
    	}else if(connection_string.indexOf("db2")!=-1){
    		return 5;
    	}else if(connection_string.indexOf("domino")!=-1){
    		return 6;
    	}else if(connection_string.indexOf("solid")!=-1){
    		return 7;
    	}else{
    		MVDLogger.Debug( "Unknown database type: " + connection_string, 6);
    		return 0;
    	}
    }
    
    /**
     * Returns true if the string is null or empty.
     */
    public static boolean isEmpty(String aTest){
    	if (aTest == null || aTest.equals("")){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    
}
