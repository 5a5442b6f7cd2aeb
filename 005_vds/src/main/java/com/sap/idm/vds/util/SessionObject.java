package com.sap.idm.vds.util;

/**
 * <p>
 * Title:SessionObject.java
 * </p>
 * <p>
 * Description: Interface (class) defining a session object
 * </p>
 */
public class SessionObject
{
	/**
	 * Used by SessionStore as the attribute key; the payload must be serializable to be stored.
	 */
	private String mObjectname;
	private Object mPayload;
	
   public SessionObject(String aObjectname, Object aPayload)
   {
	   mObjectname = aObjectname;
	   mPayload = aPayload;
   }
   
   public String getObjectname() 
   {
	   return mObjectname;
   }
   
   public Object getPayload()
   {
	   return mPayload;
   }
}
