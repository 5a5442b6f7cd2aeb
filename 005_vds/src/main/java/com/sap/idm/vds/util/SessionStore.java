/*
 * Keeps named objects for each session in the "SESSIONS" cache: one search-result entry per
 * session, whose DN is the session ID and whose attributes map each object name to the
 * Java-serialized bytes of its payload. createSession builds and caches that entry, and
 * getSessionObjects reads it back, turning each value into a SessionObject again. updateSession
 * and removeSessionObject change the cached entry in place, then delete and re-add it so the
 * session's cache lifetime restarts. A session must be created before it can be read, updated or
 * trimmed.
 */
package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDCacheUtil;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * <p>
 * Title: SessionStore.java
 * </p>
 * <p>
 * Description: Utility class defining and persisting generic session objects.
 * </p>
 */
public class SessionStore
{
	private final static String SESSION_CACHE_NAME = "SESSIONS";
	private static ByteArrayOutputStream mBout=null;
	private static ObjectOutputStream mOout= null;
	
	static
	{
	  // The cache is created once, at class load, with 60 * 60 as its time argument; failure is
	  // only logged and class loading continues.
	  if (!MVDCacheUtil.createCache(SESSION_CACHE_NAME, 60 * 60, true, true))
	  {
	     MVDLogger.Log("Could not create cache for sessions", 2);
	  }
	  try
	  {
	  	mBout = new ByteArrayOutputStream();
	  	mOout= new ObjectOutputStream(mBout);
	  }
	  catch (IOException e)
	  {
		  MVDLogger.Log("Exception initializing serializer in Sessionstore", 2);
	  }
	}
	
	public static void createSession(String aSessionID, Vector aSessionObjects)
	{
	  MVDSearchResultEntry entry = new MVDSearchResultEntry();
	  entry.setDn(aSessionID);
	  Iterator iter = aSessionObjects.iterator();
	  while (iter.hasNext())
	  {
		  SessionObject so = (SessionObject)iter.next();
		  entry.setAttrValue(so.getObjectname(), true, convertObjToByteArray(so.getPayload()));
	  }
	  MVDSearchResults res = new MVDSearchResults();
	  res.add(entry);
	  res.setOK();
	  
	  MVDCacheUtil.addToCache(SESSION_CACHE_NAME, res);
	}
	
	public static byte[] convertObjToByteArray(Object aObj)
	{
		// The shared static stream serves only as a lock, so serializations run one at a time;
		// each call writes into its own fresh streams.
		synchronized (mOout)
		{
			try
			{
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				ObjectOutputStream oout = new ObjectOutputStream(bout);
				oout.writeObject(aObj);
				// ObjectOutputStream buffers its output, so flushing is needed before toByteArray
				// returns the complete serialized bytes.
				oout.flush();
			    byte[] byteobj = bout.toByteArray();
			    return byteobj;
			}
			catch (IOException e)
			{
				MVDLogger.Log("Exception serializing session object in Sessionstore: " + e.getMessage(), 2);
				return null;
			}
		}
	}
	
	private static Object convertByteArrayToObj(byte[] aByteArr)
	{
		try
		{
			ByteArrayInputStream bin = new ByteArrayInputStream(aByteArr);
		    ObjectInputStream oin = new ObjectInputStream(bin);
		    // Any failure, such as corrupt bytes or an unknown class, prints the trace and gives a
		    // null payload instead of throwing.
		    return oin.readObject();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		    return null;
		}
	}
	
	public static Vector getSessionObjects(String aSessionID)
	{
	  Vector ret = new Vector();
	  MVDSearchResults incache = MVDCacheUtil.getFromCache(SESSION_CACHE_NAME, aSessionID, new Vector());
	  // A missing result and an empty result are handled alike: the caller gets
	  // NoSuchElementException, not an empty Vector.
	  if (incache == null||incache.size()==0)
	  {
		 MVDLogger.Log("No session found to update for sessionid: "+aSessionID, 2);
		 throw new NoSuchElementException();
	  }
      MVDSearchResultEntry entry = (MVDSearchResultEntry) incache.elementAt(0);
      HashMap attrAndValues = entry.getAttrAndValues();
      Iterator it = attrAndValues.entrySet().iterator();
      while (it.hasNext())
      {
          Map.Entry pair = (Map.Entry)it.next();
          // Each value is cast to byte[], matching what createSession and updateSession store
          // under each object name.
          SessionObject so = new SessionObject((String)pair.getKey(), convertByteArrayToObj((byte[])pair.getValue()));
          ret.add(so);
      }
	  return ret;
	}
	
	public static boolean sessionInitiated(String aSessionID)
	{
	  // Returns true for any non-null cache result, even one that holds no entries.
	  return (MVDCacheUtil.getFromCache(SESSION_CACHE_NAME, aSessionID, new Vector())!=null);
	}
	
	public static boolean updateSession(String aSessionID, SessionObject aSessionObject)
	{
		MVDSearchResults incache = MVDCacheUtil.getFromCache(SESSION_CACHE_NAME, aSessionID, new Vector());
		if (incache == null||incache.size()==0)
		{
		   MVDLogger.Log("No session found to update for sessionid: "+aSessionID, 2);
		   return false;
		}
		MVDSearchResultEntry entry = (MVDSearchResultEntry) incache.elementAt(0);
		// The entry is changed inside the cached result before the delete, and that same result
		// object is re-added, so the new payload is kept.
		entry.setAttrValue(aSessionObject.getObjectname(), true, convertObjToByteArray(aSessionObject.getPayload()));
		//reset the time for this object
		removeSession(aSessionID);
		incache.setOK();
		MVDCacheUtil.addToCache(SESSION_CACHE_NAME, incache);
		return true;
	}
	
	public static void removeSession(String aSessionID)
	{
	  MVDCacheUtil.deleteFromCache(SESSION_CACHE_NAME, aSessionID);
	}

	public static void removeSessionObject(String aSessionID, SessionObject aObjectID)
	{
	  MVDSearchResults incache = MVDCacheUtil.getFromCache(SESSION_CACHE_NAME, aSessionID, new Vector());
	  if (incache == null||incache.size()==0)
	  {
		 MVDLogger.Log("No session found to update for sessionid: "+aSessionID, 2);
		 return;
	  }
      MVDSearchResultEntry entry = (MVDSearchResultEntry) incache.elementAt(0);
      HashMap attrAndValues = entry.getAttrAndValues();
      // entries are keyed by object name
      attrAndValues.remove(aObjectID != null ? aObjectID.getObjectname() : null);
      // Same delete-then-add sequence as updateSession, so trimming a session also restarts its
      // cache lifetime.
      removeSession(aSessionID);
      incache.setOK();
      MVDCacheUtil.addToCache(SESSION_CACHE_NAME, incache);
	}
}
