/*
 * Runs LDAP searches through the Netscape LDAP SDK, turns the results into MVDSearchResults and
 * can stream them back in batches. search parses the protocol and version setting, then gets a
 * connection from getConnection. getConnection either reuses a connection stored in the engine
 * globals or calls createConnection to connect and bind. Each returned entry is converted by
 * convertToMVDEntry. When partial results are on, a PartialResultSender thread built on the
 * callback handler from the engine globals receives full batches while the search is still
 * reading.
 */
package com.sap.idm.vds.operations;

import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.PartialResultCallbackHandler;
import com.sap.idm.vds.PartialResultSender;
import com.sap.idm.vds.util.MxJNDISocketFactory;

import java.util.Vector;

import javax.net.ssl.SSLException;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.factory.JSSESocketFactory;

///////////////////////////////////////////////////////////////////////////////
// The class NSDKOperations gives persistent (reusable) approach to NSDK
// and general operations on it
///////////////////////////////////////////////////////////////////////////////
 
public class NSDKOperations 
  {
  /**
   * Buffer size defining, how many entries should be held in memory, before 
   * a partial result will be sent (See search function)
   */  
  private int mBufferSize;
  
  /**
   * Overall resource consumption for application. This value defines how many 
   * packets can be hold in memory, before system wait for sending. (See search 
   * function)                     
   */  
  private int mBufferCount;  
  
  /**
   * This creates the NSDK Operation object with default buffer size = 50 and
   * buffer count = 10
   */
  public NSDKOperations()
    {
    this(50 , 10);
    }
  
  /**
   * This creates the NSDK Operation object
   */
  public NSDKOperations(int aBufferSize, int aBufferCount)
    {
    mBufferCount = aBufferCount;
    mBufferSize = aBufferSize;
    }
  
   /////////////////////////////////////////////////////////////////////////////////
   // search operation to the LDAP first match
   /////////////////////////////////////////////////////////////////////////////////
   public MVDSearchResults search (String aHost, int aPort, String aUsername, String aPassword, 
                                   String aStartingpoint, int aScope, String[] aReturnAttributes, 
                                   String aFilter, int aSzLimit, int aTmLimit, String aSecurityProtocol,
                                   String aNotUsed, boolean aCacheConnections, MVDHashMap aEngineGlobals,
                                   String aRealSp, String aVirtSp, boolean aSendPartialResults)                                   
     {
     PartialResultSender sender = null;
     // Partial sending needs a callback handler in the engine globals; without one the flag is
     // cleared, and all entries come back in the single returned result.
     if (aSendPartialResults)
       {
    	 PartialResultCallbackHandler callback = (PartialResultCallbackHandler) aEngineGlobals.get("#MX_CALLBACK_HANDLER#");
         if (callback != null)
           {
	       MVDLogger.Log("Starting partial result sender", 2);
           sender = new PartialResultSender(callback, aRealSp, aVirtSp, aScope, aReturnAttributes);
           sender.setPackets(mBufferCount);
           sender.start();
    	   }
    	 else
    	   aSendPartialResults = false;
       }
	 
     MVDSearchResults results = new MVDSearchResults();
     LDAPSearchResults res = null;
     LDAPConnection connection = null;
     try
       {
       // security protocol and LDAP version are given as "protocol::version"
       String securityprotocol = "simple";
       String ldapVersion = "3";
       
       // A setting such as "SSL::2" gives protocol SSL and version 2, and an empty part keeps the
       // default "simple" or "3". A null setting passes nulls on, and createConnection then uses
       // no special socket factory and version 3.
       if (aSecurityProtocol != null)
         {
    	 Vector v = MVDUtil.splitString(aSecurityProtocol, "::");
    	 String tmp = (String) v.elementAt(0);
         if (tmp.length() > 0)
           securityprotocol = tmp;
         	 
         if (v.size() > 1)
           {
           tmp = (String) v.elementAt(1);	  
           if (tmp.length() > 0)		 
             ldapVersion = tmp;
           }
         }  
       else
         {
    	 securityprotocol = null;
    	 ldapVersion = null;
         }  
       
       connection = getConnection(aHost, aPort, aUsername, aPassword, aCacheConnections, aEngineGlobals, securityprotocol, ldapVersion);
       LDAPSearchConstraints cons = connection.getSearchConstraints();
       cons.setDereference(3);
       cons.setMaxResults(aSzLimit);
       cons.setServerTimeLimit(aTmLimit);
       cons.setReferrals(false);
       // Attributes-only is false, so each entry arrives with its values; referrals are off, and
       // the size and time limits come from the caller.
       res = connection.search(aStartingpoint, aScope, aFilter, aReturnAttributes, false, cons);
       while( res.hasMoreElements() ) 
         {
         LDAPEntry entry = res.next();
         results.putEntry(convertToMVDEntry(entry));
         if (aSendPartialResults)
           {
           // send partial result entry
           if (sender != null)
             {
             // With the default size of 50, the 50th entry queues the batch; the new result is
             // flagged partial and carries 50 as its callback count, and the next full batch
             // raises that to 100. The loop then sleeps in 300 ms steps for as long as the sender
             // asks it to wait.
             if (results.size() >= mBufferSize)
               {
               results.setOK();
               int size = results.size() + results.getCallbackEntries();
               sender.queue(results);
               results = new MVDSearchResults();
               results.setPartialResult();
               results.setCallbackEntries(size);
               while (sender.shouldWait())
                 Thread.sleep(300);
               }
             }
           }
         }
       
       if (aSendPartialResults) 
         {
       	if (sender != null)
       	  { 
       	  // Only the last, unqueued batch is returned to the caller; the sender is stopped and
       	  // nulled so the finally block does not interrupt it.
       	  sender.kill();
       	  sender = null;
       	  } 
         }
       results.setOK();
       return results;
       }  
     catch (LDAPException e)
       {
       int code = e.getLDAPResultCode();
       String message = e.errorCodeToString();
       message = message == null ? "" : message;
       // limit exceeded and partial results still count as success
       if (code == 4 || 
    	   code == 3 ||
    	   code == 11 ||
    	   code == 9	   )
         results.setOK(code, message);
       else  
         results.setError(code, message);
       // Entries read before the exception stay in the result, so a search stopped early still
       // returns what it collected.
       if (aSendPartialResults) 
         {
       	 if (sender != null) 
       	   {
       	   sender.kill();
       	   sender = null;
       	   } 
         }  
       return results;
       }
     catch(Exception e)
       {
       // Non-LDAP failures, such as an interrupted wait, become code 2 with the exception message;
       // on this path the sender is left for the finally block.
       results.setError(2, e.getMessage());
       return results;
       }
     finally
       {
       // The sender is still set only when the search left through the generic catch, so this is
       // where it gets interrupted.
       if (sender != null)
         {
    	 try
    	   {
    	   sender.interrupt();
    	   }
    	 catch (Exception e)
    	   {
    	   e.printStackTrace();
           }
         }
       // Cached connections stay open for reuse, and only uncached ones are disconnected.
       if (!aCacheConnections && connection != null)
         {
         try
           {
    	   connection.disconnect();
           }
         catch (Exception e)
           {  
    	   MVDLogger.Log("Exception disconnecting from server", 6, e);
           }
         }
       }
     }

   /////////////////////////////////////////////////////////////////////////////////
   // Creates connection to specified LDAP server
   /////////////////////////////////////////////////////////////////////////////////
   public LDAPConnection createConnection(String aHost, int aPort, String aUsername, String aPassword, String aSecurityProtocol, String aLDAPVersion)
      throws LDAPException
    {
    // Builds a new connection, sets its socket factory and protocol version, then connects and
    // binds. Only a protocol equal to "SSL", ignoring case, changes the socket factory, and IO and
    // SSL errors from it are rethrown as LDAPException so callers handle one exception type.
    LDAPConnection client = new LDAPConnection();
    
    if (aSecurityProtocol!=null)
      if (aSecurityProtocol.equalsIgnoreCase("SSL"))
        {
        try
          {
          final javax.net.ssl.SSLSocketFactory sf = MxJNDISocketFactory.getSocketFactory(aHost,aPort);
          client.setSocketFactory((h, p) -> { try { return sf.createSocket(h, p); } catch (java.io.IOException e) { throw new LDAPException(e.getMessage()); } });
          }
        catch (SSLException e)
          {
          throw new LDAPException(e.getMessage());
          }
        }

    // option 17 is the protocol version
    if (aLDAPVersion!=null)
      {
      if (aLDAPVersion.equals("2"))
        client.setOption(17, new Integer( 2 )); 
      else
        client.setOption(17, new Integer( 3 )); 
      }
    else
      client.setOption(17, new Integer( 3 ));

    
    
    client.connect(aHost, aPort);
    try
      {
      // A failed bind disconnects before rethrowing, so the caller never gets a connected but
      // unbound client; an error while disconnecting is only logged.
      client.authenticate(aUsername,aPassword);
      }
    catch (LDAPException e)
      {
      try
        {
        client.disconnect();
        }
      catch (LDAPException de)
        {
        MVDLogger.Log("Exception disconnecting from server", 6, de);
        }
      throw e;
      }
    return client;
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Checks if the connection exists in the hashmap, if not it then creates it.
  /////////////////////////////////////////////////////////////////////////////////
  public LDAPConnection getConnection(String aHost, int aPort,
          String aUsername, String aPassword, boolean aCacheConnections, MVDHashMap aEngineGlobals, String aSecurityProtocol, String aLDAPVersion) 
    throws LDAPException 
   {
   LDAPConnection connection;
   if (aCacheConnections)
     {
     // The key includes the password, so the same user with a different password gets a separate
     // connection; the logged key leaves the password out.
     String connectionKey = "NSDK:"+aHost+":"+aPort+":"+aUsername+":"+aPassword; 
     MVDLogger.Log("Created connection key: " + "NSDK:"+aHost+":"+aPort+":"+aUsername, 1);     
     // first check if we have this connection
     // cached in global data
     connection = (LDAPConnection)aEngineGlobals.get(connectionKey);
     if(connection == null) 
        {
        //  no connection found create new
        connection = createConnection(aHost, aPort, aUsername, aPassword, aSecurityProtocol, aLDAPVersion);
        // Later calls with the same key reuse this stored connection whatever protocol and version
        // they ask for, since neither is part of the key.
        aEngineGlobals.put(connectionKey, connection);
        }
     }
   else
     {
     // just create connection
	 connection = createConnection(aHost, aPort, aUsername, aPassword, aSecurityProtocol, aLDAPVersion);
     }
   return connection;     
   }

  
   ////////////////////////////////////////////////////////////////////////////////////
   //
   // Help methods
   //
   ////////////////////////////////////////////////////////////////////////////////////

  /////////////////////////////////////////////////////////////////////////////////
  // Converts LDAPEntry to MVDSearchResultEntry
  /////////////////////////////////////////////////////////////////////////////////
  private MVDSearchResultEntry convertToMVDEntry(LDAPEntry aEntry)
    {
    // A DN that NiceDN cannot normalise is kept exactly as the server sent it.
    MVDSearchResultEntry entry = new MVDSearchResultEntry();
    String namewegot = aEntry.getDN();
    try
      {
      namewegot = MVDUtil.NiceDN(namewegot);
      }
    catch (MVDException ee)
      {
      }
    entry.setDn(namewegot);
    LDAPAttributeSet attrset = aEntry.getAttributeSet();
        
    for(int i = 0 ; i < attrset.size() ; i++) 
        {
        LDAPAttribute attr = (LDAPAttribute) attrset.elementAt(i);
        // getBaseName drops attribute options, so values of an option-tagged attribute are stored
        // under the plain name; binary attributes keep raw bytes, and all others are decoded from
        // UTF-8 into strings.
        String name = attr.getBaseName();
        byte [][] temp = attr.getByteValueArray();
                    
        if(MVDUtilities.IsBinaryAttribute(name)) 
          {
          for(byte[] val : temp) 
             {
             entry.setAttrValue(name, true, val);
             }
          }
                                
        else 
          {
          for(int j = 0 ; j < temp.length ; j++)
            {
            String val = MVDUtil.FromUTF8(temp[j]);
            entry.setAttrValue(name, true, val);
            }
          }
        }
    return entry;
    }
  }
