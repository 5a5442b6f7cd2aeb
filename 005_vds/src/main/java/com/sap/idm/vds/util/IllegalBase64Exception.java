package com.sap.idm.vds.util;

/**
 * This exception is thrown if an invalid base64 string is encountered
 *
 */
public class IllegalBase64Exception extends Exception
{

	/**
	 * aDescr becomes the message returned by getMessage().
	 */
	public IllegalBase64Exception(String aDescr)
	{
		super(aDescr);
	}
}
