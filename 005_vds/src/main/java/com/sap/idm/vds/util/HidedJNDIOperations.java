package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.config.MVDProxy;
import com.sun.jndi.ldap.ctl.PagedResultsControl;
import com.sun.jndi.ldap.ctl.PagedResultsResponseControl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Runs LDAP operations over JNDI. Every public operation first stores its server, credentials and
 * options in instance fields that the helpers read. So one instance must not serve two calls at
 * once, and any field a method does not set keeps the value from the previous call.
 */
public class HidedJNDIOperations
{
    // Begin class JNDI constants

   public  final static String LDAP_ATTRIBUTES_BINARY = "java.naming.ldap.attributes.binary";

   // End class JNDI constants

   private String mLdapVersion = null;
   private String mServer = null;
   private String mPort = null;
   private String mUser = null;
   private String mPassword = null;
   private String mSecurityProtocol = null;
   private String mAdditionalBinaryAttributes = null;
   boolean mCacheContexts = false;
   private String mConnectionKey = null;
   private MVDHashMap mCallerEngineGlobals = null;
   private NamingEnumeration ne = null;
   /**
    * With caching, this context is shared through mCallerEngineGlobals.
    */
   private DirContext mLdapContext = null;
   /**
    * -1 means bind without a timeout. Otherwise the bind is given this many milliseconds.
    */
   private int mBindLimit = -1;
   private NamingException mNamingException = null;



   /**
    * Runs the bind for CreateLdapContext so the caller can stop waiting after mBindLimit ms. It
    * writes the new context into the owner's mLdapContext, or its failure into mNamingException,
    * and the caller reads both after join.
    */
   static class TimerThread extends Thread
   {
            private final HidedJNDIOperations owner;

            TimerThread(HidedJNDIOperations x)
            {
                owner = x;
                myEnv = null;
            }

            Hashtable myEnv;

            public void setEnv(Hashtable tmpEnv)
            {
                myEnv = tmpEnv;
            }

            public void run()
            {	try
                {
       		    // This must make the same choice as CreateLdapContext. Only a version other than
       		    // "3" gets a plain InitialDirContext.
       		    if((owner.mLdapVersion != null) &&(!owner.mLdapVersion.equals("3")))
                    {
                        // non-v3 servers get a plain DirContext
	                    owner.mLdapContext = new InitialDirContext(myEnv);
                    }
                    else
                    {
                        owner.mLdapContext = new InitialLdapContext(myEnv, null);
                    }
                }
                catch (NamingException e)
                {
                    owner.mNamingException = e;
                }
            }

    }



    /*
     * <code>CleanUp(boolean)</code>
     *
     * Closes opened resources
     *
     *
     * @param
     *    boolean fromException    - Whether we closed this connection from exception handler
     * @return
     *
    */
    private void CleanUp(boolean fromException)
    {
        try
        {
            // ne holds the enumeration of the last plain search, and it is closed on every path,
            // cached or not.
            if (ne != null)
            {
                ne.close();
            }
        }
        catch (NamingException e)
        {
            MVDLogger.Log("Naming exception: " + e.toString()+"/"+e.getRootCause(), 2);
        }

        try
        {
            // After a successful call a cached context stays open for reuse. After a failure it is
            // closed as well.
            if( !mCacheContexts || fromException )
            {
                if (mLdapContext != null)
                {
                    mLdapContext.close();
                }
            }
        }
        catch (NamingException e)
        {
            MVDLogger.Log("Naming exception: " + e.toString()+"/"+e.getRootCause(), 2);
        }
    }

    /*
     * <code>doSearch(String startingpoint, String urlfilter, SearchControls aConstraints)</code>
     *
     * Makes actual search in Ldap
     *
     *
     * @param
     *    String startingpoint          - Where we want to search
     * @param
     *    String urlfilter              - Filter for search
     * @param
     *    SearchControls aConstraints   - Controls for search
     * @return
     *    NamingEnumeration             - With search results
     * @trows
     *    NamingException
    */
    private NamingEnumeration doSearch(String startingpoint, String urlfilter, SearchControls aConstraints) throws NamingException
    {
        NamingEnumeration localNe = null;
        try
        {
            GetLdapContext();
            localNe = mLdapContext.search(startingpoint, urlfilter, aConstraints);
        }
        catch (NamingException e)
        {
            MVDLogger.Log("do Search Exception: " + e.toString(), 2);
            // An IOException root cause marks a broken connection. Returning null lets the caller
            // retry instead of reporting the naming error.
            if(e.getRootCause() instanceof java.io.IOException)
            {
                // Remove connection from hashmap, effectively deleting it.
                if (mCacheContexts)
                {
                    mCallerEngineGlobals.remove(mConnectionKey);
                }

                return null;
            }
            // drop the cached connection before rethrowing
            if (mCacheContexts)
            {
                mCallerEngineGlobals.remove(mConnectionKey);
            }

            throw e;
        }
        return localNe;
    }

	/*
     * <code>Search(String aServer, String aPort, String aUser, String aPassword, String startingpoint, int scope, Vector attr, String urlfilter, int szLimit, int tmLimit, String aSecurityProtocol, String aAdditionalBinaryAttributes, boolean aCacheConnections, MVDHashMap aCallerEngineGlobals)</code>
     *
     * Prepares search and handles exceptions
     *
     *
     * @param
     *    String aServer                    - Server for connect
     * @param
     *    String aPort                      - Port for connect
     * @param
     *    String aUser                      - User for connect
     * @param
     *    String aPassword                  - Password for connect
     * @param
     *    String startingpoint              - Where we want to search
     * @param
     *    int scope                         - Options are: ONE_LEVEL, BASE_LEVEl, SUBTREE
     * @param
     *    Vector attr                       - Attributes we want to retrive
     * @param
     *    String urlfilter                  - Filter for search
     * @param
     *    int szLimit                       - Size limit
     * @param
     *    int tmLimit                       - Time limit
     * @param
     *    String aSecurityProtocol          - Security protocol (ssl, tls)
	 * @param
	 *    String aAdditionalBinaryAttributes - additional binary attributes for this backend
     * @param
     *    boolean aCacheConnections         - Whether connections should be cached or not
     * @param
     *    MVDHashMap aCallerEngineGlobals   - Engine instance
     * @return
     *    MVDSearchResults                  - With all the results
    */
    public MVDSearchResults Search(String aServer, String aPort, String aUser,
			String aPassword,
			String startingpoint, int scope, Vector attr, String urlfilter,
			int szLimit, int tmLimit,
			String aSecurityProtocol,
			String aAdditionalBinaryAttributes,
			boolean aCacheConnections, MVDHashMap aCallerEngineGlobals)
	{
		mServer = aServer;mPort = aPort;mUser = aUser;mPassword = aPassword;
		if (aSecurityProtocol != null)
		{
			// aSecurityProtocol has the form protocol::version, so "ssl::3" sets protocol ssl and
			// LDAP version 3. An empty part leaves that field as the previous call on this
			// instance set it, while a null argument clears both.
			Vector v = MVDUtil.splitString(aSecurityProtocol,"::");
			String tmp = (String)v.elementAt(0);
			if (tmp.length() > 0)
			{
				mSecurityProtocol = tmp;
			}
			if (v.size() > 1)
			{
				tmp = (String)v.elementAt(1);
				if (tmp.length() > 0)
				{
					mLdapVersion = tmp;
				}
			}
		}
		else
		{
			mSecurityProtocol = null;
			mLdapVersion = null;
		}
		mCacheContexts = aCacheConnections;
		mCallerEngineGlobals = aCallerEngineGlobals;
		mAdditionalBinaryAttributes = aAdditionalBinaryAttributes;

		MVDSearchResults result = new MVDSearchResults();
		SearchControls aConstraints = new SearchControls();

		// With an empty list the returning attributes are left unset, which asks for all
		// attributes.
		if (attr.size() > 0)
		{
			String[] attrIDs = (String[]) attr.toArray(new String[0]);
			aConstraints.setReturningAttributes(attrIDs);
		}

		aConstraints.setSearchScope(scope);
		// count limit
		aConstraints.setCountLimit(szLimit);

		// the low 16 bits of the time limit are the search time limit,
		// the high 16 bits the bind time limit
		int tLimit;
		// A tmLimit of 0 switches off both limits: the search has no time limit, and the bind has
		// no timeout (-1).
		if (tmLimit == 0)
		{
			tLimit = 0;
			mBindLimit = -1;
		}
		else
		{
			tLimit = tmLimit & 0xFFFF;							// 00000000 00000000 11111111 11111111
			// The bind limit comes from the high 16 bits and is used as milliseconds. For example,
			// tmLimit = (2000 << 16) | 10 gives a 10 s search limit and a 2000 ms bind limit,
			// while tmLimit = 10 gives 10 s and 10000 ms. Keep the high part below 0x8000, because
			// >> sign-extends and a set top bit makes mBindLimit negative.
			mBindLimit = (tmLimit & 0xFFFF0000) >> 16; 	// 11111111 11111111 00000000 00000000
			if (mBindLimit == 0)
			{
				/* if binding limit is set to 0, then it means it
				 * should be equal to connect limit (but in millis and not seconds)
				 */
				mBindLimit = tLimit * 1000;
			}
		}

		// time limit
		aConstraints.setTimeLimit(tLimit * 1000);
		try
		{
			startingpoint = fixSlashInDN(startingpoint);
			ne = doSearch(startingpoint, urlfilter, aConstraints);

			// doSearch returns null only when the failure had an IOException root cause. With
			// caching, the stale context has already been removed from mCallerEngineGlobals, so
			// one retry opens a fresh connection. Without caching the context was new anyway, so
			// no retry is made.
			if (ne == null)
			{
				if( !mCacheContexts )
				{
					result.setError(52, "Could not connect/reconnect to back-end");
					CleanUp(true);
					return result;
				}

				ne = doSearch(startingpoint, urlfilter, aConstraints);

				if (ne == null)
				{
					result.setError(52, "Could not connect/reconnect to back-end");
					CleanUp(true);
					return result;
				}
			}

			result.putNamingEnumeration(ne,startingpoint, szLimit);
			result.setOK();
			CleanUp(false);
		}
		catch (NamingException e)
		{
			MVDLogger.Log("Naming exception: " + e.toString()+"/"+e.getRootCause(), 2);
			int aCode = result.PickTheNamingExceptionCode(e);

			result.setError(aCode, e.getMessage());
			CleanUp(true);
		}
		catch (Exception e)
		{
			MVDLogger.Log("Exception: "+e.getMessage(), 2);
            int aCode = 1;
			result.setError(aCode, e.getMessage());
            CleanUp(true);
		}

		return result;
	}

   /**
    * Returns the cookie of the last paged-results response control, an empty array when there is
    * none, and null if that control's value cannot be decoded. The caller treats null and empty
    * alike as the last page.
    */
   static byte[] parseControls(Control[] controls)
       throws NamingException
    {
       /*
        * Extract the paged-results cookie.
        */
       byte[] cookie = null;

       if (controls != null)
       {
           for (int i = 0; i < controls.length; i++)
           {

           PagedResultsResponseControl prrc = null;


           if (controls[i] instanceof PagedResultsResponseControl)
           {
               prrc = (PagedResultsResponseControl) controls[i];
               cookie = prrc.getCookie();
           }
           else
           {
               // Ignore unknown ctls
               Control c = (Control) controls[i];

               // A paged-results response that the control factory has not already decoded arrives
               // as a generic Control with this OID, and is decoded here.
               if ("1.2.840.113556.1.4.319".equals(c.getID()))
               {
                   try
                   {
                       prrc = new PagedResultsResponseControl(
                         c.getID(),
                         c.isCritical(),
                         c.getEncodedValue()
                         );

                       cookie = prrc.getCookie();
                   }
                   catch (java.io.IOException ioe)
                   {
                       return null;
                   }
               }
           }
       }

        }

       if (cookie == null)
       {
           cookie = new byte[0];
       }

       return cookie;
    }


    /*
     * <code>doPagedSearch(String startingpoint, String urlfilter, SearchControls aConstraints, int aPageSize)</code>
     *
     * Prepare and run paged search
     *
     *
     * @param
     *    String startingpoint              - Where we want to search
     * @param
     *    String urlfilter                  - Filter for search
     * @param
     *    SearchControls aConstraints       - Controls for search
	 * @param
	 *    int aPageSize                     - Page size for search
     * @return
     *    MVDSearchResults                  - With search results
     * @throws
     *    NamingException
    */
    private MVDSearchResults doPagedSearch(String startingpoint, String urlfilter, SearchControls aConstraints, int aPageSize) throws NamingException
    {
        NamingEnumeration localNe = null;
        try
        {
	    /* paged search works only for ldap v3 */
            mLdapVersion = null;
            // mLdapVersion is cleared so that a newly made context is an InitialLdapContext. The
            // cleared value remains on this instance for later calls.
            GetLdapContext();
            LdapContext localldapctx = null;
            // A cached context for this key can still be a plain DirContext made by an earlier
            // non-v3 call. In that case error 2 is returned without searching.
            if (mLdapContext instanceof LdapContext)
            {
                localldapctx = (LdapContext) mLdapContext;
            }
            else
            {
                MVDSearchResults res = new MVDSearchResults();
                res.setError(2, "Version not supported");
                return res;
            }

            byte[] cookie = null;
            Control[] ctls = null;

            ctls = new Control[] { new PagedResultsControl(aPageSize) };
            localldapctx.setRequestControls(ctls);

            MVDSearchResults totalResults = new MVDSearchResults();
            int totalfetched = 0;
            boolean bContinue = true;
            // The loop ends when the server returns no cookie or an empty one, or when the count
            // limit is reached. A null from parseControls for an undecodable control also ends it.
            do
            {
            	MVDSearchResults results = new MVDSearchResults();
            	NamingEnumeration ne = mLdapContext.search(startingpoint, urlfilter, aConstraints);
                results.putNamingEnumeration(ne, startingpoint, 0);
                totalResults.addAll(results);
                // With a count limit, entries are counted by whole pages rather than actual
                // entries. For example, a count limit of 250 with a page size of 100 stops after
                // the third page (300 >= 250).
                if ( aConstraints.getCountLimit() > 0 )
                {
                	totalfetched += aPageSize;
                	if ( totalfetched >= aConstraints.getCountLimit() )
                		bContinue = false;
                }

                if (bContinue) {
					// Response controls are read only after putNamingEnumeration has consumed the
					// page, because the server sends the paged-results cookie at the end of the
					// results.
					cookie = parseControls(localldapctx
							.getResponseControls());

					// The next request carries the cookie and is marked critical, so a server that
					// cannot page must fail rather than return everything.
					localldapctx
							.setRequestControls(new Control[] { new PagedResultsControl(
									aPageSize, cookie, true) });
                }
            } while ((cookie != null) && (cookie.length != 0) && bContinue);

            // Request controls stay on the context, so the paged control is removed before a
            // cached context is reused. On failure the context is dropped from the cache instead.
            localldapctx.setRequestControls(null);
            return totalResults;
        }
        catch (NamingException e)
        {
            MVDLogger.Log("do Search Exception: " + e.toString(), 2);
            // Remove connection from hashmap, effectively deleting it.
            if (mCacheContexts)
            {
            	mCallerEngineGlobals.remove(mConnectionKey);
            }
            if (e.getRootCause() instanceof java.io.IOException)
            {
            	return null;
            }
            throw e;
        }
        catch (Exception e)
        {
            MVDLogger.Log("do Search Exception: " + e.toString(), 2);
            // Remove connection from hashmap, effectively deleting it.
            if (mCacheContexts)
            {
            	mCallerEngineGlobals.remove(mConnectionKey);
            }
            // Non-naming failures are rethrown as a NamingException with no message. An
            // IOException returns null instead, so PagedSearch may retry.
            if (e instanceof java.io.IOException)
            {
            	return null;
            }
            throw new NamingException();
        }
    }

	/*
     * <code>PagedSearch(String aServer, String aPort, String aUser, String aPassword, String startingpoint, int scope, Vector attr, String urlfilter, int szLimit, int tmLimit, String aSecurityProtocol, String aAdditionalBinaryAttributes, boolean aCacheConnections, MVDHashMap aCallerEngineGlobals, int aPageSize)</code>
     *
     * Prepare and start paged search
     *
     *
     * @param
     *    String aServer                    - Server for connect
     * @param
     *    String aPort                      - Port for connect
     * @param
     *    String aUser                      - User for connect
     * @param
     *    String aPassword                  - Password for connect
     * @param
     *    String startingpoint              - Where we want to search
     * @param
     *    int scope                         - Options are: ONE_LEVEL, BASE_LEVEl, SUBTREE
     * @param
     *    Vector attr                       - Attributes for return
     * @param
     *    String urlfilter                  - Filter for search
     * @param
     *    int szLimit                       - Size limit
     * @param
     *    int tmLimit                       - Time limit
     * @param
     *    String aSecurityProtocol          - Security protocol (ssl, tls)
	 * @param
	 *    String aAdditionalBinaryAttributes - additional binary attributes for this backend
     * @param
     *    boolean aCacheConnections         - Whether connections should be cached or not
     * @param
     *    MVDHashMap aCallerEngineGlobals   - Engine instance
	 * @param
	 *    int aPageSize                     - Page size
     * @return
     *    MVDSearchResults                  - All search results
    */
    public MVDSearchResults PagedSearch(String aServer, String aPort, String aUser,
			String aPassword,
			String startingpoint, int scope, Vector attr, String urlfilter,
			int szLimit, int tmLimit,
			String aSecurityProtocol,
			String aAdditionalBinaryAttributes,
			boolean aCacheConnections, MVDHashMap aCallerEngineGlobals,
			int aPageSize)
	{
		mServer = aServer;mPort = aPort;mUser = aUser;mPassword = aPassword;
		if (aSecurityProtocol != null)
		{
			Vector v = MVDUtil.splitString(aSecurityProtocol,"::");
			String tmp = (String)v.elementAt(0);
			if (tmp.length() > 0)
			{
				mSecurityProtocol = tmp;
			}
			if (v.size() > 1)
			{
				tmp = (String)v.elementAt(1);
				if (tmp.length() > 0)
				{
					mLdapVersion = tmp;
				}
			}
		}
		else
		{
			mSecurityProtocol = null;
			mLdapVersion = null;
		}
		mCacheContexts = aCacheConnections;
		mCallerEngineGlobals = aCallerEngineGlobals;
		mAdditionalBinaryAttributes = aAdditionalBinaryAttributes;

		MVDSearchResults result = new MVDSearchResults();
		SearchControls aConstraints = new SearchControls();

		if (attr.size() > 0)
		{
			String[] attrIDs = (String[]) attr.toArray(new String[0]);
			aConstraints.setReturningAttributes(attrIDs);
		}

		aConstraints.setSearchScope(scope);
		// count limit
		aConstraints.setCountLimit(szLimit);

		// the low 16 bits of the time limit are the search time limit,
		// the high 16 bits the bind time limit
		int tLimit;
		if (tmLimit == 0)
		{
			tLimit = 0;
			mBindLimit = -1;
		}
		else
		{
			tLimit = tmLimit & 0xFFFF;							// 00000000 00000000 11111111 11111111
			// This is the same split as in Search: the high 16 bits are the bind limit in
			// milliseconds, and the low 16 bits are the search limit in seconds.
			mBindLimit = (tmLimit & 0xFFFF0000) >> 16; 	// 11111111 11111111 00000000 00000000
			if (mBindLimit == 0)
			{
				/* if binding limit is set to 0, then it means it
				 * should be equal to connect limit (but in millis and not seconds)
				 */
				mBindLimit = tLimit * 1000;
			}
		}

		// time limit
		aConstraints.setTimeLimit(tLimit * 1000);
		try
		{
			startingpoint = fixSlashInDN(startingpoint);

			MVDSearchResults sss = doPagedSearch(startingpoint, urlfilter, aConstraints, aPageSize);

			// doPagedSearch returns null only for a broken connection, and it is retried once only
			// when caching.
			if (sss == null)
			{
				if( !mCacheContexts )
				{
					result.setError(52, "Could not connect/reconnect to back-end");
					CleanUp(true);
					return result;
				}

				sss = doPagedSearch(startingpoint, urlfilter, aConstraints, aPageSize);

				if (sss == null)
				{
					result.setError(52, "Could not connect/reconnect to back-end");
					CleanUp(true);
					return result;
				}
			}

			// The paged results object itself becomes the result.
			result = sss;
			result.setOK();
			CleanUp(false);
		}
		catch (NamingException e)
		{
			MVDLogger.Log("Naming exception: " + e.toString()+"/"+e.getRootCause(), 2);
			int aCode = result.PickTheNamingExceptionCode(e);

			result.setError(aCode, e.getMessage());
			CleanUp(true);
		}
		catch (Exception e)
		{
			MVDLogger.Log("Exception: "+e.getMessage(), 2);
            int aCode = 1;
			result.setError(aCode, e.getMessage());
            CleanUp(true);
		}

		return result;
	}

	/*
     * <code>Compare(String aServer, String aPort, String aUser, String aPassword, String startingpoint, String urlfilter, String aSecurityProtocol, boolean aCacheConnections, MVDHashMap aCallerEngineGlobals)</code>
     *
     * Makes search with 0 level
     *
     *
     * @param
     *     String aServer                   - Server for connect
     * @param
     *     String aPort                     - Port for connect
     * @param
     *     String aUser                     - User for connect
     * @param
     *     String aPassword                 - Password for connect
     * @param
     *     String startingpoint             - Where we want to search
     * @param
     *     String urlfilter                 - Filter for search
     * @param
     *     String aSecurityProtocol         - Security protocol (ssl, tls)
     * @param
     *     boolean aCacheConnections        - Whether connections should be cached or not
     * @param
     *     MVDHashMap aCallerEngineGlobals  - Engine instance
     * @return
     *     MVDOperationResult               - Result of operation
    */
    public MVDOperationResult Compare(String aServer, String aPort, String aUser,
			String aPassword,
			String startingpoint, String urlfilter,
			String aSecurityProtocol,
			boolean aCacheConnections, MVDHashMap aCallerEngineGlobals)
	{
		mServer = aServer;mPort = aPort;mUser = aUser;mPassword = aPassword;
		if (aSecurityProtocol != null)
		{
			Vector v = MVDUtil.splitString(aSecurityProtocol,"::");
			String tmp = (String)v.elementAt(0);
			if (tmp.length() > 0)
			{
				mSecurityProtocol = tmp;
			}
			if (v.size() > 1)
			{
				tmp = (String)v.elementAt(1);
				if (tmp.length() > 0)
				{
					mLdapVersion = tmp;
				}
			}
		}
		else
		{
			mSecurityProtocol = null;
			mLdapVersion = null;
		}
		mCacheContexts = aCacheConnections;
		// Compare sets neither mAdditionalBinaryAttributes nor mBindLimit, so a new context built
		// here uses the values left by the previous call on this instance.
		mCallerEngineGlobals = aCallerEngineGlobals;

		MVDOperationResult result = new MVDOperationResult();
		SearchControls aConstraints = new SearchControls();

		// request no attributes, only check the entry exists
		aConstraints.setReturningAttributes(new String[0]);

		// Base-object scope with no attributes means the entry at startingpoint either matches
		// urlfilter or it does not. Count and time limits of 0 mean no limit.
		aConstraints.setSearchScope(SearchControls.OBJECT_SCOPE);
		// count limit
		aConstraints.setCountLimit(0);
		// time limit

		aConstraints.setTimeLimit(0);
		try
		{

			startingpoint = fixSlashInDN(startingpoint);
			ne = doSearch(startingpoint, urlfilter, aConstraints);

			if (ne == null)
			{
				if( !mCacheContexts )
				{
					result.setError(52, "Could not connect/reconnect to back-end");
					CleanUp(true);
					return result;
				}

				ne = doSearch(startingpoint, urlfilter, aConstraints);

				if (ne == null)
				{
					result.setError(52, "Could not connect/reconnect to back-end");
					CleanUp(true);
					return result;
				}
			}

			MVDSearchResults tmpres = new MVDSearchResults();
			tmpres.putNamingEnumeration(ne,startingpoint);
			// Any returned entry means the filter matched. No entry gives code 5 with an empty
			// message.
			if (tmpres.size() > 0)
			{
				result.setOK();
			}
			else
			{
				result.setError(5, "");
			}

			CleanUp(false);
		}
		catch (NamingException e)
		{
			MVDLogger.Log("Naming exception: " + e.toString()+"/"+e.getRootCause(), 2);
			int aCode = result.PickTheNamingExceptionCode(e);

			result.setError(aCode, e.getMessage());
			CleanUp(true);
		}
		catch (Exception e)
		{
			MVDLogger.Log("Exception: "+e.getMessage(), 2);
            int aCode = 1;
			result.setError(aCode, e.getMessage());
            CleanUp(true);
		}

		return result;
	}

    /*
     * <code>fixSlashInDN(String startingpoint)</code>
     *
     * Escapes single slashes in the DN, leaving double slashes as they are.
     *
     *
     * @param
     *    String startingpoint      - DN which we have to fix.
     * @return
     *    String                    - Fixed DN;
    */
    private String fixSlashInDN(String startingpoint)
    {
    	// JNDI parses string names as composite names, where "/" separates components, so a single
    	// "/" inside a DN is escaped as "\/". A double "//" is hidden behind a temporary marker
    	// and restored afterwards, so it is left as it is. For example, "cn=a/b,ou=x" becomes
    	// "cn=a\/b,ou=x", and "cn=a//b" stays unchanged. The marker texts must not occur in the DN
    	// itself.
    	if (startingpoint.indexOf("/") >= 0)
        {
	        startingpoint = MVDUtil.replace(startingpoint, "//", "pingeckekur");
	        startingpoint = MVDUtil.replace(startingpoint, "pingeckekur/", "pajapatak");
	        startingpoint = MVDUtil.replace(startingpoint, "/", "\\/");
	        startingpoint = MVDUtil.replace(startingpoint, "pajapatak", "pingeckekur/");
	        startingpoint = MVDUtil.replace(startingpoint, "pingeckekur", "//");
        }
        
        return startingpoint;
    }

/*
     * <code>Lookup(String mServer, String mPort, String mUser, String mPassword, String startingpoint, int scope, String attrName, String urlfilter, String aSecurityProtocol, String aAdditionalBinaryAttributes, boolean aCacheConnections, MVDHashMap aCallerEngineGlobals)</code>
     *
     * Gives us a value of first attribute in result of search
     *
     *
     * @param
     *     String mServer                    - Server for connect
     * @param
     *     String mPort                      - Port for connect
     * @param
     *     String mUser                      - User for connect
     * @param
     *     String mPassword                  - Password for connect
     * @param
     *     String startingpoint              - Where we want to search
     * @param
     *     int scope                         - Options are: ONE_LEVEL, BASE_LEVEl, SUBTREE
     * @param
     *     String attrName                   - Attribute that we are looking for
     * @param
     *     String urlfilter                  - Filter for search
     * @param
     *     String aSecurityProtocol          - Security protocol (ssl, tls)
	 * @param
	 *     String aAdditionalBinaryAttributes - additional binary attributes for this backend
     * @param
     *     boolean aCacheConnections         - Whether connections should be cached or not
     * @param
     *     MVDHashMap aCallerEngineGlobals   - Engine instance
     * @return
     *     String                            - Value of the attribute that we were looking for.
    */
    public String Lookup(String mServer, String mPort, String mUser, String mPassword,
			String startingpoint, int scope, String attrName,
			String urlfilter,
			String aSecurityProtocol,
			String aAdditionalBinaryAttributes,
			boolean aCacheConnections, MVDHashMap aCallerEngineGlobals)
	{
        Vector attr = new Vector();
		// For "dn" the attribute list stays empty, so Search requests all attributes and the DN is
		// read from the entry.
		if (!attrName.equalsIgnoreCase("dn"))
		{
			attr.add(attrName);
		}
		// A count limit of 2 is enough to tell one match from several, and only exactly one entry
		// yields a value. A tmLimit of 30 means a 30 s search limit and, since the high bits are
		// 0, a 30000 ms bind limit.
		MVDSearchResults result = Search(mServer,mPort,mUser,
						mPassword,
						startingpoint, scope, attr, urlfilter,
						2, 30,
						aSecurityProtocol, aAdditionalBinaryAttributes,
						aCacheConnections, aCallerEngineGlobals);
        // Lookup returns null on failure, on no match and on several matches alike.
        if (result.isOK()==false)
        {
			return null;
        }
        if (result.size() != 1)
        {
			return null;
        }
        MVDSearchResultEntry entry = (MVDSearchResultEntry)result.elementAt(0);
		if (attrName.equalsIgnoreCase("dn"))
		{
			return entry.getDn();
		}
		return entry.getFirstAttrValue(attrName);
	}

    /*
     * <code>Modify(String aServer, String aPort, String aUser, String aPassword, String startingpoint, Vector attrNamesAndModValues, String aSecurityProtocol, String aAdditionalBinaryAttributes, boolean aCacheConnections, MVDHashMap aCallerEngineGlobals)</code>
     *
     * Modifes values of LDAP entries
     *
     *
     * @param
     *     String aServer                         - Server for connect
     * @param
     *     String aPort                           - Port for connect
     * @param
     *     String aUser                           - User for connect
     * @param
     *     String aPassword                       - Password for connect
     * @param
     *     String startingpoint                   - Where we want to search
     * @param
     *     Vector attrNamesAndModValues           - Attributes and their values (changes)
     * @param
     *     String aSecurityProtocol               - Security protocol (ssl, tls)
	 * @param
	 *     String aAdditionalBinaryAttributes     - additional binary attributes for this backend
     * @param
     *     boolean aCacheConnections              - Whether connections should be cached or not
     * @param
     *     MVDHashMap aCallerEngineGlobals        - Engine instance
     * @return
     *     MVDOperationResult                     - Result of operation
    */
    public MVDOperationResult Modify(String aServer, String aPort, String aUser,
			String aPassword,
			String startingpoint, Vector attrNamesAndModValues,
			String aSecurityProtocol, String aAdditionalBinaryAttributes,
			boolean aCacheConnections, MVDHashMap aCallerEngineGlobals)
	{
		mServer = aServer;mPort = aPort;mUser = aUser;mPassword = aPassword;
		if (aSecurityProtocol != null)
		{
			Vector v = MVDUtil.splitString(aSecurityProtocol,"::");
			String tmp = (String)v.elementAt(0);
			if (tmp.length() > 0)
			{
				mSecurityProtocol = tmp;
			}
			if (v.size() > 1)
			{
				tmp = (String)v.elementAt(1);
				if (tmp.length() > 0)
				{
					mLdapVersion = tmp;
				}
			}
		}
		else
		{
			mSecurityProtocol = null;
			mLdapVersion = null;
		}
		mCacheContexts = aCacheConnections;
		mCallerEngineGlobals = aCallerEngineGlobals;
		mAdditionalBinaryAttributes = aAdditionalBinaryAttributes;

		MVDOperationResult result = new MVDOperationResult();
		try
		{
			BasicAttributes bas = new BasicAttributes();
			BasicAttribute baOne = null;
			String attrName = "";
			int ls = 0, aType=0;
			Vector modifications = new Vector();
	        boolean isBin=false;

			ls = attrNamesAndModValues.size();

			for (int i = 0 ; i < ls ; i++)
			{
				isBin = false;

				MVDModAttrValues oneMvdMod = (MVDModAttrValues)attrNamesAndModValues.elementAt(i);

				attrName = oneMvdMod.getAttrName();
				baOne = new BasicAttribute(attrName);
				int t = oneMvdMod.size();
				for (int x = 0 ; x < t ; x++)
				{
                    baOne.add(oneMvdMod.elementAt(x));
                }
				aType = oneMvdMod.getModType();
				// Mod type 0 maps to ADD_ATTRIBUTE and 1 maps to REMOVE_ATTRIBUTE. Other values
				// reach ModificationItem unchanged, so they must already be DirContext codes such
				// as REPLACE_ATTRIBUTE (2). Any other value makes ModificationItem throw, which is
				// reported as code 1.
				if (aType == 0)
				{
					aType = DirContext.ADD_ATTRIBUTE; // insert
				}
				else
				{
					if (aType == 1)
					{
						aType = DirContext.REMOVE_ATTRIBUTE; // remove
					}
				}
				ModificationItem mi = new ModificationItem(aType, baOne);
				modifications.add(mi);
			}

			// Items are copied in list order, and modifyAttributes applies them in array order.
			int ix = 0;
			ModificationItem m[] = new ModificationItem[modifications.size()];
	   	    Iterator it = modifications.iterator();
	   	    while(it.hasNext())
	   	    {
				m[ix++] = (ModificationItem)it.next();
			}

			startingpoint = fixSlashInDN(startingpoint);
			String res = doModify(startingpoint, m);

			// This is the same single retry as in Search, used when a cached connection broke.
			if (res == null)
			{
				if( !mCacheContexts )
				{
					result.setError(52, "Could not connect/reconnect to back-end");
					return result;
				}

				res = doModify(startingpoint, m);

				if (res == null)
				{
					result.setError(52, "Could not connect/reconnect to back-end");
					return result;
				}
			}

		result.setOK();
		CleanUp(false);
		}
		catch (NamingException ne)
		{
            MVDLogger.Log("Naming exception: " + ne.getMessage(), 2);
            int aCode = result.PickTheNamingExceptionCode(ne);

            result.setError(aCode, ne.getMessage());
            CleanUp(true);
		}
		catch (Exception ne)
		{
            MVDLogger.Log("Eexception: " + ne.getMessage(), 2);
            int aCode = 1;
            result.setError(aCode, ne.getMessage());
            CleanUp(true);
		}
		return result;
	}

	/*
     * <code>doModify(String startingpoint, ModificationItem[] m)</code>
     *
     * Prepare and modify entries
     *
     *
     * @param
     *    String startingpoint      - Where we want to search
     * @param
     *    ModificationItem[] m      - What we want to modify
     * @return
     *    String                    - Confirmation, nothing crucial
     *
     * @throws
     *    NamingException
    */
    private String doModify(String startingpoint, ModificationItem[] m) throws NamingException
    {
        try {
            GetLdapContext();
			mLdapContext.modifyAttributes(startingpoint, m);
			// Any non-null value means success, because null is reserved for a broken connection.
			return "whatever";
        }
        catch (NamingException e)
        {
            MVDLogger.Log("do Modify Exception " + e.toString(), 2);

            // This is the same handling as in doSearch. An IOException root cause returns null for
            // a retry, other errors are rethrown, and both paths drop the cached context.
            if(e.getRootCause() instanceof java.io.IOException)
            {
                // Remove connection from hashmap, effectively deleting it.
                if (mCacheContexts)
                {
                    mCallerEngineGlobals.remove(mConnectionKey);
                }

                return null;
            }

            // drop the cached connection before rethrowing
            if (mCacheContexts)
            {
                mCallerEngineGlobals.remove(mConnectionKey);
            }

            throw e;
        }
    }

/*
     * <code>Add(String aServer, String aPort, String aUser, String aPassword, String startingpoint, HashMap attrNamesAndValues, String aSecurityProtocol, String aAdditionalBinaryAttributes, boolean aCacheConnections, MVDHashMap aCallerEngineGlobals)</code>
     *
     * Adds new entry to the LDAP.
     *
     *
     * @param
     *     String aServer                    - Server for connect
     * @param
     *     String aPort                      - Port for connect
     * @param
     *     String aUser                      - User for connect
     * @param
     *     String aPassword                  - Password for connect
     * @param
     *     String startingpoint              - Where we want to search
     * @param
     *     HashMap attrNamesAndValues        - Attributes and their values
     * @param
     *     String aSecurityProtocol          - Security protocol (ssl, tls)
	 * @param
	 *     String aAdditionalBinaryAttributes - additional binary attributes for this backend
     * @param
     *     boolean aCacheConnections         - Whether connections should be cached or not
     * @param
     *     MVDHashMap aCallerEngineGlobals   - Engine instance
     *
     * @return
     *    MVDOperationResult                 - Result of operation
    */
 public MVDOperationResult Add(String aServer, String aPort, String aUser,
			String aPassword,
			String startingpoint, HashMap attrNamesAndValues,
			String aSecurityProtocol, String aAdditionalBinaryAttributes,
			boolean aCacheConnections, MVDHashMap aCallerEngineGlobals)
	{
		mServer = aServer;mPort = aPort;mUser = aUser;mPassword = aPassword;
		if (aSecurityProtocol != null)
		{
			Vector v = MVDUtil.splitString(aSecurityProtocol,"::");
			String tmp = (String)v.elementAt(0);
			if (tmp.length() > 0)
			{
				mSecurityProtocol = tmp;
			}
			if (v.size() > 1)
			{
				tmp = (String)v.elementAt(1);
				if (tmp.length() > 0)
				{
					mLdapVersion = tmp;
				}
			}
		}
		else
		{
			mSecurityProtocol = null;
			mLdapVersion = null;
		}
		mCacheContexts = aCacheConnections;
		mCallerEngineGlobals = aCallerEngineGlobals;
		mAdditionalBinaryAttributes = aAdditionalBinaryAttributes;

		MVDOperationResult result = new MVDOperationResult();
		try
		{
			BasicAttributes bas = new BasicAttributes();
			BasicAttribute baOne = null;
			String attrName = "";
			Vector attrValue = null;

			Iterator ii = attrNamesAndValues.keySet().iterator();
			while (ii.hasNext())
			{
				attrName = (String)ii.next();
				// Each value must be a Vector. A key mapped to null fails with a
				// NullPointerException and is reported as code 1.
				attrValue = (Vector)attrNamesAndValues.get(attrName);

				baOne = new BasicAttribute(attrName);
				int ls = attrValue.size();
				for (int x = 0 ; x < ls ; x++)
				{
						baOne.add(attrValue.elementAt(x));
				}
				// BasicAttributes built with no arguments is case-sensitive, so names that differ
				// only in case become separate attributes.
				bas.put(baOne);
			}

			startingpoint = fixSlashInDN(startingpoint);
			String res = doAdd(startingpoint, bas);

			// This is the same single retry as in Search, used when a cached connection broke.
			if (res == null)
			{
				if( !mCacheContexts )
				{
					result.setError(52, "Could not connect/reconnect to back-end");
					return result;
				}

				res = doAdd(startingpoint, bas);

				if (res == null)
				{
					result.setError(52, "Could not connect/reconnect to back-end");
					return result;
				}
			}

		result.setOK();
		CleanUp(false);
		}
		catch (NamingException ne)
		{
            MVDLogger.Log("Naming exception: " + ne.getMessage(), 2);
            int aCode = result.PickTheNamingExceptionCode(ne);

            result.setError(aCode, ne.getMessage());
            CleanUp(true);
		}
		catch (Exception ne)
		{
            MVDLogger.Log("Exception: "+ ne.getMessage(), 2);
            int aCode = 1;
            result.setError(aCode, ne.getMessage());
            CleanUp(true);
		}
		return result;
	}

	/*
     * <code>doAdd(String startingpoint, BasicAttributes bas)</code>
     *
     * Prepares and adds new entry to LDAP.
     *
     *
     * @param
     *    String startingpoint             - Where we want to save entry.
     * @param
     *    BasicAttributes bas              - New entry;
     *
     * @return
     *    String                           - Confirmation, nothing crucial
     *
     * @throws
     *    NamingException
    */


    private String doAdd(String startingpoint, BasicAttributes bas) throws NamingException
    {
            try
            {
                GetLdapContext();
                mLdapContext.createSubcontext(startingpoint, bas);
                return "whatever";
            }
            catch (NamingException e) {
                MVDLogger.Log("do Add Exception: " + e.toString(), 2);

                // An IOException root cause returns null for a retry, as in doSearch.
                if(e.getRootCause() instanceof java.io.IOException)
                {
                    // Remove connection from hashmap, effectively deleting it.
                    if (mCacheContexts)
                    {
                        mCallerEngineGlobals.remove(mConnectionKey);
                    }

                    return null;
                }

                // drop the cached connection before rethrowing
                if (mCacheContexts)
                {
                    mCallerEngineGlobals.remove(mConnectionKey);
                }

                throw e;
            }
    }

	/*
     * <code>Delete(String aServer, String aPort, String aUser, String aPassword, String startingpoint, String aSecurityProtocol, boolean aCacheConnections, MVDHashMap aCallerEngineGlobals)</code>
     *
     * Prepares and deletes entries in LDAP.
     *
     *
     * @param
     *     String aServer                    - Server for connect
     * @param
     *     String aPort                      - Port for connect
     * @param
     *     String aUser                      - User for connect
     * @param
     *     String aPassword                  - Password for connect
     * @param
     *     String startingpoint              - Where we want to search
     * @param
     *     String aSecurityProtocol          - Security protocol (ssl, tls)
     * @param
     *     boolean aCacheConnections         - Whether connections should be cached or not
     * @param
     *     MVDHashMap aCallerEngineGlobals   - Engine instance
     *
     * @return
     *    MVDOperationResult                 - Result of operation
    */
    public MVDOperationResult Delete(String aServer, String aPort, String aUser,
			String aPassword,
			String startingpoint,
			String aSecurityProtocol,
			boolean aCacheConnections, MVDHashMap aCallerEngineGlobals)
	{
		mServer = aServer;mPort = aPort;mUser = aUser;mPassword = aPassword;
		if (aSecurityProtocol != null)
		{
			Vector v = MVDUtil.splitString(aSecurityProtocol,"::");
			String tmp = (String)v.elementAt(0);
			if (tmp.length() > 0)
			{
				mSecurityProtocol = tmp;
			}
			if (v.size() > 1)
			{
				tmp = (String)v.elementAt(1);
				if (tmp.length() > 0)
				{
					mLdapVersion = tmp;
				}
			}
		}
		else
		{
			mSecurityProtocol = null;
			mLdapVersion = null;
		}
		mCacheContexts = aCacheConnections;
		// Delete sets neither mAdditionalBinaryAttributes nor mBindLimit, so a new context uses
		// the values left by the previous call on this instance.
		mCallerEngineGlobals = aCallerEngineGlobals;

		MVDOperationResult result = new MVDOperationResult();
		try
		{
			startingpoint = fixSlashInDN(startingpoint);
			String res = doDelete(startingpoint);

			// This is the same single retry as in Search, used when a cached connection broke.
			if (res == null)
			{
				if( !mCacheContexts )
				{
					result.setError(52, "Could not connect/reconnect to back-end");
					return result;
				}

				res = doDelete(startingpoint);

				if (res == null)
				{
					result.setError(52, "Could not connect/reconnect to back-end");
					return result;
				}
			}

		result.setOK();
		CleanUp(false);
		}
		catch (NamingException ne)
		{
            MVDLogger.Log("Naming exception: " + ne.getMessage(), 2);
            int aCode = result.PickTheNamingExceptionCode(ne);

            result.setError(aCode, ne.getMessage());
            CleanUp(true);
		}
		catch (Exception ne)
		{
            MVDLogger.Log("Exception: "+ ne.getMessage(), 2);
            int aCode = 1;
            result.setError(aCode, ne.getMessage());
            CleanUp(true);
		}
		return result;
	}

	/*
     * <code>doDelete(String startingpoint)</code>
     *
     * Deletes entries from LDAP.
     *
     * @param
     *   String startingpoint            - Where we want to search (search entry that we want to delete)
     * @return
     *   String                          - Confirmation, nothing crucial
     *
     * @throws
     *   NamingException
    */
    private String doDelete(String startingpoint) throws NamingException
    {
            try
            {
                GetLdapContext();
                mLdapContext.destroySubcontext(startingpoint);
                return "whatever";
            }
            catch (NamingException e)
            {
                MVDLogger.Log("do Delete Exception: " + e.toString(), 2);

                // An IOException root cause returns null for a retry, as in doSearch.
                if(e.getRootCause() instanceof java.io.IOException)
                {
                    // Remove connection from hashmap, effectively deleting it.
                    if (mCacheContexts)
                    {
                        mCallerEngineGlobals.remove(mConnectionKey);
                    }

                    return null;
                }

                // drop the cached connection before rethrowing
                if (mCacheContexts)
                {
                    mCallerEngineGlobals.remove(mConnectionKey);
                }

                throw e;
            }
    }

	/*
     * <code>GetLdapContext()</code>
     *
     * Either gets cached context or creates new one.
     *
     * @param
     *   -
     * @return
     *   -
     *
     * @throws
     *   NamingException
    */
    private void GetLdapContext() throws NamingException
    {
        // The key includes the password, so each combination of server, port, user and password
        // gets its own cached context. The key is kept in mConnectionKey so the failure paths
        // remove this same entry.
        if (mCacheContexts)
        {
            mConnectionKey =
				mServer + ":" + mPort + ":" + mUser + ":" + mPassword;

            // the key holds the password, so it is logged without it
            MVDLogger.Log("Created connection key: " + mServer + ":" + mPort + ":" + mUser, 1);

            mLdapContext = (DirContext) mCallerEngineGlobals.get(mConnectionKey);

            // On a cache miss the new context is stored for reuse by later calls that share
            // mCallerEngineGlobals.
            if (mLdapContext == null)
            {
                CreateLdapContext();

                mCallerEngineGlobals.put(mConnectionKey, mLdapContext);
            }
        } else {
            CreateLdapContext();
        }
    }

        /*
     * <code>CreateLdapContext()</code>
     *
     * Creates new Ldap context
     *
     * @param
     *   -
     * @return
     *   -
     *
     * @throws
     *   NamingException
    */
    private void CreateLdapContext() throws NamingException
    {
        Hashtable env = new Hashtable(5, 0.75f);

        env.put(
            Context.INITIAL_CONTEXT_FACTORY,
            "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(
            LdapContext.CONTROL_FACTORIES,
            "com.sun.jndi.ldap.ctl.ResponseControlFactory");
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.PROVIDER_URL, "ldap://" + mServer + ":" + mPort);
        // Hashtable rejects null values, so a missing user or password is sent as an empty string.
        // The field itself is changed too.
        if (mUser == null) mUser = "";
        env.put(Context.SECURITY_PRINCIPAL, mUser);
        if (mPassword == null) mPassword = "";
        env.put(Context.SECURITY_CREDENTIALS, mPassword);
		// A protocol of "simple", or an empty one, sets neither SECURITY_PROTOCOL nor the socket
		// factory.
		if (	(mSecurityProtocol != null)
			&&	(mSecurityProtocol.length() != 0)
			&&	(!mSecurityProtocol.equalsIgnoreCase("simple"))
		   )
		{
			env.put(Context.SECURITY_PROTOCOL, mSecurityProtocol);
			env.put(
				"java.naming.ldap.factory.socket",
				"com.sap.idm.vds.util.MxJNDISocketFactory");
		}
		// LDAP version
		if (mLdapVersion != null)
		{
			env.put("java.naming.ldap.version", mLdapVersion);
		}
		// Without backend-specific attributes, only the proxy-wide list is used, and only when it
		// is not empty.
		if (mAdditionalBinaryAttributes == null)
		{
			if (MVDProxy.JNDIBinaryAttr().length() > 0)
			{
				env.put(
					LDAP_ATTRIBUTES_BINARY,
					MVDProxy.JNDIBinaryAttr());
			}
		}
		else
		{
			// join additional binary attributes with MetaVDS

			// REFFOLLOW among the additional binary attributes enables referral following
			if (mAdditionalBinaryAttributes.indexOf("REFFOLLOW") >= 0)
			{
				env.put("java.naming.referral", "follow");
			}

			// DEREFALIASES_* among the additional binary attributes sets alias dereferencing
			if (mAdditionalBinaryAttributes.indexOf("DEREFALIASES_NEVER") >= 0)
			{
				// When several DEREFALIASES_ keywords appear, NEVER wins over FINDING, and FINDING
				// wins over SEARCHING.
				env.put("java.naming.ldap.derefAliases", "never");
				MVDLogger.Log("Changed derefAliases to NEVER",2);
			}
			else if (mAdditionalBinaryAttributes.indexOf("DEREFALIASES_FINDING") >= 0)
			{
				env.put("java.naming.ldap.derefAliases", "finding");
				MVDLogger.Log("Changed derefAliases to FINDING",2);
			}
			else if (mAdditionalBinaryAttributes.indexOf("DEREFALIASES_SEARCHING") >= 0)
			{
				env.put("java.naming.ldap.derefAliases", "searching");
				MVDLogger.Log("Changed derefAliases to SEARCHING",2);
			}


			// The binary attribute property is a space-separated list, so the proxy-wide list and
			// this backend's list are joined with a space. Keywords are matched as substrings
			// above, and the whole string, keywords included, is still passed on here.
			if (MVDProxy.JNDIBinaryAttr().length() > 0)
			{
				env.put(
					LDAP_ATTRIBUTES_BINARY,
					MVDProxy.JNDIBinaryAttr() + " " + mAdditionalBinaryAttributes);
			}
			else
			{
				env.put(
					LDAP_ATTRIBUTES_BINARY,
					mAdditionalBinaryAttributes);
			}
		}
		// -1 means no bind limit was given, so the bind runs on this thread with no bound.
		// Otherwise the bind runs on a worker thread, and mNamingException is cleared before it
		// starts so that a failure left by an earlier bind on this instance is not rethrown.
		if (mBindLimit == -1)
		{
			// This must match the choice in TimerThread.run. Only a version other than "3" gets a
			// plain InitialDirContext, and no version at all gets an InitialLdapContext.
			if ((mLdapVersion != null) && (!mLdapVersion.equals("3")))
			{
			   // non-v3 servers get a plain DirContext
			   mLdapContext = new InitialDirContext(env);
			}
			else
			{
			   mLdapContext = new InitialLdapContext(env, null);
			}
		}
		else
		{
			// bind in a separate thread so the bind limit can be enforced
			mNamingException = null;
			TimerThread t1 = new TimerThread(this);
			t1.setEnv(env);
			t1.start();
			try
			{
				// join waits at most mBindLimit milliseconds, and a bind still running after that
				// is reported as a timeout. Reading mLdapContext and mNamingException after join
				// depends on join making the worker thread's writes visible here.
				t1.join(mBindLimit);
				if (t1.isAlive())
				{
					t1.interrupt();
					throw new ServiceUnavailableException("Timeout limit exceeded");
				}
				if (mNamingException != null)
				{
					throw mNamingException;
				}
			}
			catch (InterruptedException e)
			{
				throw new ServiceUnavailableException("Timeout limit exceeded");
			}
		}
    }


	/**
	 * Runs the same replacement steps as fixSlashInDN on a sample DN and prints it with its single
	 * slash escaped as "\/".
	 */
	public static void main(String[] arr)
	{
		String startingpoint = "cn=kekur a/b, ou=koko";
		startingpoint = MVDUtil.replace(startingpoint, "//", "pingeckekur");
        startingpoint = MVDUtil.replace(startingpoint, "pingeckekur/", "pajapatak");
        startingpoint = MVDUtil.replace(startingpoint, "/", "\\/");
        startingpoint = MVDUtil.replace(startingpoint, "pajapatak", "pingeckekur/");
        startingpoint = MVDUtil.replace(startingpoint, "pingeckekur", "//");
        System.out.println(startingpoint);
	}
}
