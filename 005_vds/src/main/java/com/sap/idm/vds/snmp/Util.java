/*
 * Static helpers for SNMP code: a current date-and-time string built from two shared static
 * formatters, and conversion between byte arrays and hex text. Every hex encoder goes through
 * byteToHexHelper, which yields two uppercase digits per byte.
 */
package com.sap.idm.vds.snmp;

import java.text.DateFormat;
import java.util.Date;

/**
 * This class contains date and hex helper methods
 * for SNMP.
 */
public class Util  {

    private static DateFormat mDf = DateFormat.getDateInstance (DateFormat.SHORT);
    private static DateFormat mTf = DateFormat.getTimeInstance ();

    /**
     * Returns the current date as a string
     */
    public static String getDate () {
    	Date myDate = new Date ();
    	String date;
    	String time;
    	
    	// note that access to the format objects
    	// is not thread safe
    	synchronized (mDf) 
    	{
    		date = mDf.format (myDate);
    		time = mTf.format (myDate);
    	}
        return (date+" "+time);
    }
    
    public static String byteToHex(byte[] aByteArray)
    {
    	return byteToHex(aByteArray, aByteArray.length);
    }
    
    public static String byteToHex(byte[] aByteArray, int aLength)
    {
    	StringBuffer hex = new StringBuffer(2*aLength);
		// aLength must not exceed the array length; only the first aLength bytes are encoded.
		for (int i = 0; i<aLength; i++)
		{
			hex.append(byteToHexHelper(aByteArray[i]));
		}
			
        return hex.toString();
    }
    
    public static String byteToHex(byte aByte)
    {
        return new String(byteToHexHelper(aByte));
    }
    
    static char[] byteToHexHelper(byte aByte)	
	{
    	char[] hexDigit = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
	    char[] hex = new char[2];
	    hex[1] = hexDigit[aByte&0xf];
	    // The shift sign-extends the byte, so the mask keeps only its high nibble; (byte)0xF3
	    // gives "F3".
	    hex[0] = hexDigit[(aByte>>>4)&0xf];        
	    return hex;
	}
    
    public static byte[] hexToByte(String aHexString)
    {
    	// Lowercasing lets uppercase digits A-F match the 'a'..'f' branch.
    	aHexString = aHexString.toLowerCase();
    	char[] hexChar = aHexString.toCharArray();
    	
    	byte byt[] = new byte[(hexChar.length%2 == 0)
    	                      ?hexChar.length/2
    	                      :hexChar.length/2+1];
    	for (int i = 0; i < byt.length; i++)
    	{
    		byt[i] = 0;
    	}
    	
    	// Each even index starts a new byte and fills its high nibble, so odd-length "abc" gives
    	// 0xAB, 0xC0.
    	for (int i = 0, bytIndex = -1, shift = 4; i < hexChar.length; i++)
    	{
    		if (i%2==0)
    		{
    			bytIndex++;
    		}
    		shift = (i%2==0)?4:0;
    		
    		if (hexChar[i] >= '0'&hexChar[i] <= '9')
    		{
    			byt[bytIndex] += (hexChar[i]-'0')<<shift;
    		}
    		else if (hexChar[i] >= 'a'&hexChar[i] <= 'f')
    		{
    			byt[bytIndex] += (10+(hexChar[i]-'a'))<<shift;
    		}
    		else
    		{
    			throw new IllegalArgumentException("Non hex character found");
    		}
    	}
    	
    	return byt;
    }
}
