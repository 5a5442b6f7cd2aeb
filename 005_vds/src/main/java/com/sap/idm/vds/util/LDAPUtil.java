/*
 * Static entry points for directory bind, search, compare, lookup, add, modify and delete, plus
 * in-place rewriting of DN-valued attribute values. Each overload that takes a connection-caching
 * flag and engine globals hands its work to a new HidedJNDIOperations. The other direct overloads
 * use a new OneShutJNDI, and bindDirect calls JNDI itself. Overloads keyed by a unique data source
 * name resolve it through MVDDataSourceList or MVDUtil, read DS_SERVER, DS_PORT, DS_USER,
 * DS_PASSWORD, DS_REALSP and DS_SECPROT, and then call a direct form. When a data source has
 * multiple servers enabled, lookup and the bind overloads retry through its top multi-server group
 * after a failover signal.
 */
package com.sap.idm.vds.util;

import com.sap.idm.vds.AbstractOperation;
import com.sap.idm.vds.MVDEngineData;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.config.MVDDataSource;
import com.sap.idm.vds.config.MVDDataSourceList;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;

public class LDAPUtil
{

    /**
     * LOOKUP_FIRST_STRING is the return type that the shorter lookup overloads pass on.
     * LOOKUP_ALL_STRING is the alternative a caller may give as aReturnType. Both reach
     * OneShutJNDI unchanged.
     */
    public static final int LOOKUP_FIRST_STRING = 1;
    public static final int LOOKUP_ALL_STRING = 2;
    
    /**
     * Values for the aScope parameters; 0, 1 and 2 equal the JNDI SearchControls object, one-level
     * and subtree scope constants. getADTokenGroups uses BASE_OBJECT to read only the named entry.
     */
    public static final int BASE_OBJECT = 0;
    public static final int SINGLE_LEVEL = 1;
    public static final int WHOLE_SUBTREE = 2;


    /**
     * Rewrites, in place, the values of every modification whose attribute name appears in the
     * comma-separated aAttributes. Each value goes through MVDUtil.NiceDN, then through
     * MVDUtilities.fixStartingPoint with the real starting point before the virtual one, and is
     * stored back at the same index, so the caller's Vector sees the result. Names are matched
     * with Vector.contains, which uses equals, so matching is exact and case-sensitive.
     */
    public static void fixDNSyntaxAttributes_MOD(String aAttributes, Vector aAttrNamesAndModValues,
                                                 String aVirtuelSP, String aRealSP)
    {
        String aName = null;
        Vector candidates = MVDUtil.splitString(aAttributes, ",");
        for ( int x = 0; x < aAttrNamesAndModValues.size(); x++ )
        {
            MVDModAttrValues modv = (MVDModAttrValues) aAttrNamesAndModValues.elementAt(x);
            aName = modv.getAttrName();
            if ( candidates.contains(aName) )
            {
                for ( int y = 0; y < modv.size(); y++ )
                {
                    // Values are cast to String, so a matching modification that carries a
                    // non-String value such as a byte array raises ClassCastException here.
                    String t = (String) modv.elementAt(y);
                    try 
                    {
                        // If NiceDN throws, the exception is dropped and the original value still
                        // goes through fixStartingPoint, so one malformed value does not stop the
                        // rest of the list.
                        t = MVDUtil.NiceDN(t);
                    } catch (Exception e)
                    {

                    }
                    t = MVDUtilities.fixStartingPoint(t, aRealSP, aVirtuelSP);
                    modv.setElementAt(t, y);
                }
            }
        }
       
    }



    /**
     * Counterpart for adds: it walks the candidate names and looks each one up in the map, instead
     * of walking the attributes, so configured names absent from the map are skipped. Every value
     * of a matching Vector is normalized with NiceDN, passed to fixStartingPoint and written back
     * in place. A name listed twice in aAttributes is processed twice, because each occurrence
     * fetches the same Vector again.
     */
    public static void fixDNSyntaxAttributes_ADD(String aAttributes, HashMap aAttrNamesAndValues,
                                                 String aVirtuelSP, String aRealSP)
    {
        String cand = null;
        Vector candidates = MVDUtil.splitString(aAttributes, ",");
        for ( int x = 0; x < candidates.size(); x++ )
        {
            cand = (String) candidates.elementAt(x);
            // HashMap.get matches keys exactly, so an attribute key that differs from the
            // configured name only in case is left untouched.
            Vector v = (Vector) aAttrNamesAndValues.get(cand);
            if ( v!= null )
            {
                for ( int y = 0; y < v.size(); y++ )
                {
                    String t = (String) v.elementAt(y);
                    try 
                    {
                        t = MVDUtil.NiceDN(t);
                    } catch (Exception e)
                    {

                    }
                    t = MVDUtilities.fixStartingPoint(t, aRealSP, aVirtuelSP);
                    v.setElementAt(t, y);
                }
            }
        }
       
    }


 
    /**
     * Returns false when the data source name is unknown. A missing DS_USER or DS_PASSWORD becomes
     * an empty string, while DS_SECPROT is passed as found and may be null. The call goes to the
     * HidedJNDIOperations compare with caching off and no engine globals, and only isOK() of that
     * result is returned, not the entry count.
     */
    public static boolean compare(String aMVDUniqueDataSourceName, String aStartingPoint, String aURLFilter)
    {
        MVDDataSource ds = MVDDataSourceList.getDSByUniqueName(aMVDUniqueDataSourceName);
        if ( ds==null )
        {
            return false;
        }

        String server = (String) ds.ParamFields().get("DS_SERVER");
        String port = (String) ds.ParamFields().get("DS_PORT");
        String user = (String) ds.ParamFields().get("DS_USER");
        if ( user == null )
        {
            user ="";
        }
        String pwd = (String) ds.ParamFields().get("DS_PASSWORD");
        if ( pwd == null )
        {
            pwd ="";
        }
        String secprot = (String) ds.ParamFields().get("DS_SECPROT");
        
        return compare(server, port, user, pwd, aStartingPoint, aURLFilter, secprot, false, null).isOK();

    }


    /**
     * Compare through a new OneShutJNDI. Returns true only when the result is OK and holds at
     * least one entry. An OK result with zero entries returns false, and so does any error, which
     * is first logged at level 2 with its code and message.
     */
    public static boolean compare(String aServer, String aPort, String aUser, 
    String aPassword, String aStartingPoint,  String aURLFilter)
    {

        OneShutJNDI osj = new OneShutJNDI();
        MVDLogger.Log("Compare using: " + aServer + " - " + aPort + " - " + aUser, 2);
        MVDSearchResults ss = osj.Compare(aServer, aPort, aUser, aPassword, 
                                             aStartingPoint, aURLFilter);
        if ( ss.isOK() )
        {
            if ( ss.size() > 0 )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            MVDLogger.Log("Compare error : code: " +  ss.getCode() + " - message:" + ss.getMessage(), 2);
            return false;
        }
    }


    /**
     * Passes every argument unchanged to a new HidedJNDIOperations and returns its result object,
     * leaving the code and entries for the caller to read.
     */
    public static MVDOperationResult compare(String aServer, String aPort, String aUser, 
    String aPassword, String aStartingPoint,  String aURLFilter, String aSecurityProtocol,
    boolean aCacheConnections, MVDHashMap aEngineGlobals)
    {
        HidedJNDIOperations hjo = new HidedJNDIOperations();
        MVDOperationResult ss = hjo.Compare(aServer, aPort, aUser, aPassword, 
                                             aStartingPoint, aURLFilter, aSecurityProtocol, 
                                             aCacheConnections, aEngineGlobals);
        return ss;
    }



    /**
     * Plain search on a new OneShutJNDI, with no security protocol, binary attribute list or
     * connection caching. aScope takes BASE_OBJECT, SINGLE_LEVEL or WHOLE_SUBTREE.
     */
    public static MVDSearchResults search(String aServer, String aPort, String aUser, 
    String aPassword, String aStartingPoint, int aScope, 
    Vector aAttrs, String aURLFilter, int aSizeLimit, int aTimeLimit)
    {

        OneShutJNDI osj = new OneShutJNDI();
        return osj.Search(aServer, aPort, aUser, aPassword, aStartingPoint, aScope,
                                   aAttrs, aURLFilter, aSizeLimit, aTimeLimit);
    }


    /**
     * Same arguments as the plain search but routed to OneShutJNDI.searchForADObject.
     * getADTokenGroups uses it with a search base built from a binary group value.
     */
    public static MVDSearchResults searchForADObject(String aServer, String aPort, String aUser, 
    String aPassword, String aStartingPoint, int aScope, 
    Vector aAttrs, String aURLFilter, int aSizeLimit, int aTimeLimit)
    {

        OneShutJNDI osj = new OneShutJNDI();
        return osj.searchForADObject(aServer, aPort, aUser, aPassword, aStartingPoint, aScope,
                                   aAttrs, aURLFilter, aSizeLimit, aTimeLimit);
    }
    


    /**
     * Full search on a new HidedJNDIOperations. The data-source search overload calls this form
     * with an empty binary attribute list, caching off and null engine globals.
     */
    public static MVDSearchResults search(String aServer, String aPort, String aUser, 
    String aPassword, String aStartingPoint, int aScope, 
    Vector aAttrs, String aURLFilter, int aSizeLimit, int aTimeLimit,  
    String aSecurityProtocol, String aAdditionalBinaryAttributes, boolean aCacheConnections,
    MVDHashMap aEngineGlobals)
    {

        HidedJNDIOperations hjo = new HidedJNDIOperations();
        return hjo.Search(aServer, aPort, aUser, aPassword, aStartingPoint, aScope, aAttrs, 
                                 aURLFilter, aSizeLimit, aTimeLimit, aSecurityProtocol, 
                                 aAdditionalBinaryAttributes, aCacheConnections, aEngineGlobals);

    }


    /**
     * Paged form of the full search; aPageSize is handed to HidedJNDIOperations.PagedSearch
     * together with all the other arguments.
     */
    public static MVDSearchResults searchPaged(String aServer, String aPort, String aUser, 
    String aPassword, String aStartingPoint, int aScope, 
    Vector aAttrs, String aURLFilter, int aSizeLimit, int aTimeLimit,  
    String aSecurityProtocol, String aAdditionalBinaryAttributes, boolean aCacheConnections,
    MVDHashMap aEngineGlobals, int aPageSize)
    {

        HidedJNDIOperations hjo = new HidedJNDIOperations();
        return hjo.PagedSearch( aServer,  aPort,  aUser,  aPassword,  aStartingPoint,  aScope,  aAttrs, 
                                aURLFilter,  aSizeLimit,  aTimeLimit,  aSecurityProtocol, 
                                aAdditionalBinaryAttributes,  aCacheConnections,  aEngineGlobals,  aPageSize);

    }


    /**
     * Builds connection settings from the data source parameters and runs the full search. A
     * non-null aStartingPoint replaces DS_REALSP, and null credentials become empty strings. The
     * configured user is passed through MVDUtil.replace with the %user% placeholder and
     * aLoggedinUser, and the configured password with %pwd% and aLoggedinPwd, so each placeholder
     * is handled only in its own field. aAttr is a comma-separated attribute list.
     */
    public static MVDSearchResults search(String aMVDUniqueDataSourceName, 
                                          String aLoggedinUser, String aLoggedinPwd,
                                          String aStartingPoint, int aScope, String aAttr, String aURLFilter,
                                          int aSizeLimit, int aTimeLimit)
    {
        HashMap params = MVDUtil.getDSParametersByDSUniqueName(aMVDUniqueDataSourceName);
        String server = (String) params.get("DS_SERVER");
        String port = (String) params.get("DS_PORT");
        String startingpoint = (String) params.get("DS_REALSP");
        if ( aStartingPoint != null )
        {
            startingpoint = aStartingPoint;
        }
        String secprot = (String) params.get("DS_SECPROT");
        // "simple" is used whenever no protocol is configured; oneLookupAttempt and both
        // oneBindAttempt helpers apply the same default.
        secprot = secprot==null?"simple":secprot;
        String username = (String) params.get("DS_USER");
        String password = (String) params.get("DS_PASSWORD");
        if ( username == null )
        {
            username = "";
        }
        if ( password == null )
        {
            password = "";
        }
        username = MVDUtil.replace(username, "%user%", aLoggedinUser);
        password = MVDUtil.replace(password, "%pwd%", aLoggedinPwd);

        if ( aAttr == null )
        {
            aAttr = "";
        }

        // A null aAttr is first turned into an empty string, so splitString always receives a
        // non-null value, and its output becomes the requested attribute list.
        Vector attrs = MVDUtil.splitString(aAttr, ',');
        MVDSearchResults res = LDAPUtil.search(server, port, username, password, 
                                              startingpoint, aScope,
                                              attrs, aURLFilter, aSizeLimit, aTimeLimit,
                                              secprot, "", false, null);
        return res;

    }



   /**
    * Modify on a new OneShutJNDI with no security protocol, binary attribute list or caching; the
    * result object is returned as given.
    */
   public static MVDOperationResult modify(String aServer, String aPort, String aUser, 
    String aPassword, String aStartingPoint, Vector aAttrNamesAndModValues)
    {

        OneShutJNDI osj = new OneShutJNDI();
        return osj.Modify(aServer, aPort, aUser, aPassword, aStartingPoint, aAttrNamesAndModValues);

    }


    /**
     * Modify through HidedJNDIOperations, adding the security protocol, binary attribute names,
     * connection caching and engine globals to the call.
     */
    public static MVDOperationResult modify(String aServer, String aPort, String aUser, 
    String aPassword, String aStartingPoint, Vector aAttrNamesAndModValues, String aSecurityProtocol,
    String aAdditionalBinaryAttributes, boolean aCacheConnections, MVDHashMap aEngineGlobals)
    {

        HidedJNDIOperations hjo = new HidedJNDIOperations();
        return hjo.Modify(aServer, aPort, aUser, aPassword, aStartingPoint, aAttrNamesAndModValues, aSecurityProtocol,
                                 aAdditionalBinaryAttributes, aCacheConnections, aEngineGlobals);
    }




   /**
    * Add on a new OneShutJNDI with no security protocol or caching; the attribute map goes through
    * unchanged.
    */
   public static MVDOperationResult add(String aServer, String aPort, String aUser, 
    String aPassword, String aStartingPoint, HashMap aAttrNamesValues)
    {

        OneShutJNDI osj = new OneShutJNDI();
        return osj.Add(aServer, aPort, aUser, aPassword, aStartingPoint, aAttrNamesValues);

    }


    /**
     * Add through HidedJNDIOperations with protocol, binary attribute names, caching flag and
     * engine globals.
     */
    public static MVDOperationResult add(String aServer, String aPort, String aUser, 
    String aPassword, String aStartingPoint, HashMap aAttrNamesAndValues, String aSecurityProtocol,
    String aAdditionalBinaryAttributes, boolean aCacheConnections, MVDHashMap aEngineGlobals)
    {

        HidedJNDIOperations hjo = new HidedJNDIOperations();
        return hjo.Add(aServer, aPort, aUser, aPassword, aStartingPoint, aAttrNamesAndValues, aSecurityProtocol,
                              aAdditionalBinaryAttributes, aCacheConnections, aEngineGlobals);
    }


    /**
     * Delete of the entry named by aStartingPoint on a new OneShutJNDI.
     */
    public static MVDOperationResult delete(String aServer, String aPort, String aUser, 
    String aPassword, String aStartingPoint)
    {

        OneShutJNDI osj = new OneShutJNDI();
        return osj.Delete(aServer, aPort, aUser, aPassword, aStartingPoint);

    }


    /**
     * Delete through HidedJNDIOperations with protocol, caching flag and engine globals.
     */
    public static MVDOperationResult delete(String aServer, String aPort, String aUser, 
    String aPassword, String aStartingPoint, String aSecurityProtocol, boolean aCacheConnections,
    MVDHashMap aEngineGlobals)
    {

        HidedJNDIOperations hjo = new HidedJNDIOperations();
        return hjo.Delete(aServer, aPort, aUser, aPassword, aStartingPoint, aSecurityProtocol, aCacheConnections, aEngineGlobals);

    }


    /**
     * Password change on a new OneShutJNDI. The admin credentials, the target user and both the
     * old and the new password are handed over, and the result object is returned unchanged.
     */
    public static MVDOperationResult setADPassword(String aServer, String aPort, String aAdminUser, 
    String aAdminPassword, String aUsername, String aOldPassword, String aNewPassword)
    {
        OneShutJNDI osj = new OneShutJNDI();
        return osj.SetADPassword(aServer, aPort, aAdminUser, aAdminPassword, aUsername, aOldPassword, aNewPassword);
    }



    
    /**
     * Computes ALL Active Directory group names per given user.
     * @param aServer Server IP or host name
     * @param aPort Server port
     * @param aUser User DN used for the bind and whose groups are looked up
     * @param aPassword User password
     * @param aGroupAttribute Group entry attribute which will be used in the result, i.e. "cn"
     * @return A vector with strings representing the group names or <code>NULL</code> 
     *         in case of error. If an empty vector is returned this means that
     *         no error occurred. Returned strings contains the value for attribute
     *         <code>aGroupAttribute</code>.
     */
    public static Vector getADTokenGroups(String aServer, String aPort, 
                                          String aUser, String aPassword, String aGroupAttribute)
    {
        // The user's own entry is read with a base search, with aUser as both bind DN and search
        // base. The search asks only for this attribute, with a size limit of 1 and a time limit
        // of 30.
        String group = "tokengroups";
        Vector aAttr = new Vector();
        aAttr.add(group);
        MVDSearchResults result = search(aServer, aPort, aUser, aPassword, 
                                        aUser, LDAPUtil.BASE_OBJECT, aAttr,  "(objectclass=*)", 1, 30);
        if ( !result.isOK() )
        {
            MVDLogger.Debug("Could not execute base search: (" + aServer + " : " + aPort + " : " +  aUser);
            return null;
        }
        if ( result.size() == 0 )
        {
            MVDLogger.Debug("No entries found. Searched: (" + aServer + " : " + aPort + " : " +  aUser);
            return new Vector();
        }
        // Only the first returned entry is read.
        MVDSearchResultEntry e = (MVDSearchResultEntry) result.elementAt(0);
        Vector vTokenGroups = e.getAttrValues(group);
        if ( vTokenGroups == null || vTokenGroups.size() == 0 )
        {
            MVDLogger.Debug("No token groups in the entry");
            return new Vector();
        }
       
        // The attribute Vector is emptied and reused as the request list for every per-group
        // search below, so those searches pass an empty attribute list.
        aAttr.removeAllElements();
        Vector vAllGroupNames = new Vector(); 

        for ( int ix = 0; ix < vTokenGroups.size(); ix++ )
        {
            // Each value is cast to byte[], so the attribute must come back as binary; a String
            // value would raise ClassCastException.
            byte[] sidBinary = (byte[]) vTokenGroups.elementAt(ix);
            // The hex form is lower-cased and wrapped as "<SID=hex>". This string is the base of a
            // BASE_OBJECT search through searchForADObject, one search per group value.
            String sidHex = MVDUtil.byteToHex(sidBinary);
            sidHex=sidHex.toLowerCase();
            String aName = "<SID=" + sidHex + ">";
            MVDSearchResults rr1 = searchForADObject(aServer, aPort, aUser, aPassword, 
                                                     aName, LDAPUtil.BASE_OBJECT, aAttr,  "(objectclass=*)", 1, 30);
            // A group whose search fails or finds nothing is only logged, so the result can hold
            // fewer names than there were group values. getFirstAttrValue's result is added as
            // returned.
            if ( rr1.isOK() && rr1.size() != 0 )
            {
                MVDSearchResultEntry ee = (MVDSearchResultEntry) rr1.elementAt(0);
                String nm = ee.getFirstAttrValue(aGroupAttribute);
                vAllGroupNames.add(nm);
            }
            else
            {
                MVDLogger.Debug("Could not fetch properties for " + aName);
            }
        }
        return vAllGroupNames;
    }    


    
    
    /**
     * Lookup by data source name with no explicit starting point, so oneLookupAttempt falls back
     * to DS_REALSP.
     */
    public static String lookup(String mvdUniqueDataSourceName, 
                                int scope, String attr, String urlfilter, int returnType)
    {
        return lookup(mvdUniqueDataSourceName, null, scope, attr, urlfilter, returnType);
    }    

    
    
    /**
     * Same lookup with an explicit starting point, using LOOKUP_FIRST_STRING as the return type.
     */
    public static String lookup(String aMVDUniqueDataSourceName, String aStartingPoint, 
                                int aScope, String aAttr, String aURLFilter)
    {
        return lookup(aMVDUniqueDataSourceName, aStartingPoint, aScope, aAttr, aURLFilter, LOOKUP_FIRST_STRING);
    }

    /**
     * Direct lookup through a new HidedJNDIOperations. Unlike the data-source lookup it has no
     * failover loop, and its result string is returned unchanged.
     */
    public static String lookup(String aServer, String aPort, String aUser, 
    String aPassword, String aStartingPoint, int aScope, String aAttr, 
    String aURLFilter, String aSecurityProtocol, String aAdditionalBinaryAttributes, boolean aCacheConnections,
    MVDHashMap aEngineGlobals)
    {

        HidedJNDIOperations hjo = new HidedJNDIOperations();
        return hjo.Lookup(aServer, aPort, aUser, aPassword, aStartingPoint, aScope, aAttr, aURLFilter, aSecurityProtocol, 
                                 aAdditionalBinaryAttributes, aCacheConnections, aEngineGlobals);
    }
    
    

    /**
     * Returns null when the data source name is unknown. Without multiple servers one attempt is
     * made, and the "-FAILOVER-" marker from OneShutJNDI.LookupFailover is turned into null, so
     * callers see only a result string or null.
     */
    public static String lookup(String aMVDUniqueDataSourceName, String aStartingPoint, 
                                int aScope, String aAttr, String aURLFilter, int aReturnType)
    {
        MVDDataSource ds = MVDDataSourceList.getDSByUniqueName(aMVDUniqueDataSourceName);
        if ( ds==null )
        {
            return null;
        }
        String result = null;
        
        boolean resultok = false;
        // The attempts start from the data source fields; in multi-server mode
        // getMultiServerParams supplies the parameters before each attempt.
        MVDHashMap params = new MVDHashMap(ds.ParamFields());
        
        if (ds.EnableMultipleServers())
        {

            int runs = 0;
            long bNoMoreServers = 0;
        
            // Each pass asks the top multi-server group for server parameters and tries once. Any
            // result other than "-FAILOVER-", including null, ends the loop and is returned. On
            // "-FAILOVER-", setNextDS is called: a non-negative reply also ends the loop and
            // returns null, and only a negative reply allows another pass. runs bounds the passes;
            // with two groups there are at most three attempts (runs 0, 1, 2).
            do 
            {
                params = ds.getTopMultiServerGroup().getMultiServerParams(ds.DSType(), params);
                result = oneLookupAttempt(params, aStartingPoint,  aScope,  aAttr,  aURLFilter,  aReturnType);                
                if ( result != null && result.equals("-FAILOVER-") )
                {
                    MVDLogger.Log("Lookup failed - starting failover", 7);
                    bNoMoreServers = ds.getTopMultiServerGroup().setNextDS(ds, true);
                    result = null;
                }
                else
                {
                    resultok = true;
                }
                if ( resultok || bNoMoreServers >= 0 )
                {
                    break;
                }
                runs++;
            } while (runs <= ds.getTopMultiServerGroup().getMultiServerGroups().size());
            
            return result;
        }
        else
        {
            result = oneLookupAttempt(params, aStartingPoint,  aScope,  aAttr,  aURLFilter,  aReturnType);             
            if ( result != null && result.equals("-FAILOVER-") )
            {
                return null;
            }
            else
            {
                return result;
            }
        }
    }


    /**
     * One lookup against the server in aParams. A missing user or password becomes an empty
     * string, a null starting point falls back to DS_REALSP or else an empty string, and
     * DS_SECPROT defaults to "simple". The call uses OneShutJNDI.LookupFailover, whose
     * "-FAILOVER-" reply the caller reads as a request to switch servers.
     */
    private static String oneLookupAttempt(MVDHashMap aParams, String aStartingPoint, 
                                int aScope, String aAttr, String aURLFilter, int aReturnType)
    {
        String server = (String) aParams.get("DS_SERVER");
        String port = (String) aParams.get("DS_PORT");
        String user = (String) aParams.get("DS_USER");
        if ( user == null )
        {
            user ="";
        }
        String password = (String) aParams.get("DS_PASSWORD");
        if ( password == null )
        {
            password ="";
        }

        String aSp = "";
        if ( aStartingPoint == null )
        {
            aSp  = (String) aParams.get("DS_REALSP");
            if ( aSp == null )
            {
                aSp ="";
            }
        }
        else
        {
            aSp = aStartingPoint;
        }
        String secprot = (String) aParams.get("DS_SECPROT");
        secprot = secprot==null?"simple":secprot;

        MVDLogger.Log("Executing lookup in '" + server + "' on port " + port + 
        " using secury protocol '" + secprot + "'", 2);

        OneShutJNDI osj = new OneShutJNDI();
        return osj.LookupFailover(server, port, user, password, aSp, aScope, 
                                  aAttr, aURLFilter, aReturnType, secprot);
    }


    /**
     * Direct lookup that returns the first string only and passes a null security option.
     */
    public static String lookup(String aServer, String aPort, 
    String aUser, String aPassword, String aStartingPoint, int aScope, String aAttr, String aURLFilter)
    {
        return lookup(aServer, aPort, aUser, aPassword, aStartingPoint, aScope, aAttr, 
                             aURLFilter,  LOOKUP_FIRST_STRING, null);
    }

    /**
     * Logs server, port and protocol at level 2, then runs one lookup with OneShutJNDI.Lookup. Its
     * reply is returned without any check for the failover marker used by oneLookupAttempt.
     */
    public static String lookup(String aServer, String aPort, 
    String aUser, String aPassword, String aStartingpPoint, int aScope, String aAttr, 
    String aURLFilter, int aReturnType, String aSecurityOption)
    {
        MVDLogger.Log("Executing lookup in '" + aServer + "' on port " + aPort + 
        " using secury protocol '" + aSecurityOption + "'", 2);
        OneShutJNDI osj = new OneShutJNDI();
        return osj.Lookup(aServer, aPort, aUser, aPassword, aStartingpPoint, aScope, 
                                   aAttr, aURLFilter, aReturnType, aSecurityOption);
    }

    
    /**
     * Maps the virtual DN in aTree to its owning data source and to the real DN through MVDUtil,
     * logs both, and binds with that real DN. bind returns false if the name does not resolve to a
     * known data source.
     */
    public static boolean bindByTree(String aTree, String aVirtualDN, String aPassword)
    {
        String dsuniquename = MVDUtil.getUniqueDSNameByDN(aTree, aVirtualDN);
        MVDLogger.Log("Obtained authenticating datasource " + dsuniquename, 2);
        String realDN = MVDUtil.getProperDN(aTree, aVirtualDN);        
        MVDLogger.Log("Obtained real DN " + realDN, 2);
        return bind(dsuniquename, realDN, aPassword);
    }

    
    
    /**
     * Resolves the data source and the virtual starting point for aVirtualDN, and stores the
     * starting point under NODE_VIRTUALSP in the caller's aOriginalBindparams, so that map is
     * changed. It then delegates to bindByConnector, which puts these parameters into the
     * connector's bind parameters.
     */
    public static boolean bindByTreeByConnector(String aTree, String aVirtualDN, 
                                                MVDEngineData aEngineData, MVDHashMap aEngineGs,
                                                MVDHashMap aOriginalBindparams)
    {
        String dsuniquename = MVDUtil.getUniqueDSNameByDN(aTree, aVirtualDN);
        MVDLogger.Log("Obtained authenticating datasource " + dsuniquename, 2);
        String virtSP = MVDUtil.getVirtualSP(aTree, aVirtualDN);
        MVDLogger.Log("Obtained virtuals SP " + virtSP, 2);
        aOriginalBindparams.put("NODE_VIRTUALSP", virtSP);
        return bindByConnector(dsuniquename, aEngineData, aEngineGs, aOriginalBindparams);
    }
    
    



    /**
     * Binds aRealDN with aPassword against the named data source and returns true only when the
     * final code is 0; an unknown data source returns false. bindresult starts at 49, the
     * invalid-credentials code from bindDirect.
     */
    public static boolean bind(String aMVDUniqueDSName, String aRealDN, String aPassword)
    {
        MVDDataSource ds = MVDDataSourceList.getDSByUniqueName(aMVDUniqueDSName);
        if ( ds==null )
        {
            return false;
        }

        boolean bindRes = false;
        int bindresult = 49;
        MVDHashMap params = new MVDHashMap(ds.ParamFields());
        
        if (ds.EnableMultipleServers())
        {

            int runs = 0;
            long bNoMoreServers = 0;
        
            // Only code 52, which bindDirect returns for naming errors other than authentication
            // failure, leads to setNextDS; any other code ends the loop at once. After setNextDS,
            // a non-negative reply stops retrying and a negative one allows another pass, bounded
            // by runs as in lookup. If the last code was 52, the method returns false.
            do 
            {
                params = ds.getTopMultiServerGroup().getMultiServerParams(ds.DSType(), params);
                bindresult = oneBindAttempt(params, aRealDN, aPassword);
                if ( bindresult == 52)
                {
                    MVDLogger.Log("Bind failed - starting failover ... ", 7);
                    bNoMoreServers = ds.getTopMultiServerGroup().setNextDS(ds, true);
                }

                if ( bindresult != 52 || bNoMoreServers >= 0 )
                {
                    break;
                }
                runs++;
            } while (runs <= ds.getTopMultiServerGroup().getMultiServerGroups().size());
        }
        else
        {
            // Single-server mode gets exactly one attempt with no failover; a non-zero code is
            // logged at level 2.
            bindresult = oneBindAttempt(params, aRealDN, aPassword);
            if ( bindresult != 0 )
            {
                MVDLogger.Log("Bind failed", 2);
            }
        }

        // Only 0 counts as success; 49, 52 or any other code gives false.
        if ( bindresult != 0 )
        {
            bindRes = false;
        }
        else
        {
            bindRes = true;
        }
        return bindRes;
    }


    /**
     * Binds through a connector instead of JNDI. The class named by the data source's SearchScript
     * is obtained from aEngineData as an initiated AbstractOperation. When that object is null,
     * the method logs at level 7 and returns false before any attempt.
     */
    public static boolean bindByConnector(String aMVDUniqueDSName, MVDEngineData aEngineData, 
                                          MVDHashMap aEngineGs, MVDHashMap aOriginalBindparams)
    {
        MVDDataSource ds = MVDDataSourceList.getDSByUniqueName(aMVDUniqueDSName);
        if ( ds==null )
        {
            return false;
        }

        boolean bindRes = false;
        int bindresult = 49;
        String className = ds.SearchScript();

        AbstractOperation o =  aEngineData.getInitiatedAbstractOperation(className, aEngineGs);        
        if ( o == null )
        {
            MVDLogger.Log("Can not obtain connector object for bind (className=" + className+")", 7);
            bindRes = false;
            return bindRes;
        }

        
        MVDHashMap params = new MVDHashMap(ds.ParamFields());
        
        // The caller's bind parameters, including NODE_VIRTUALSP when called from
        // bindByTreeByConnector, are added with putAll after the data source fields.
        params.putAll(aOriginalBindparams);
        
        
        if (ds.EnableMultipleServers())
        {

            int runs = 0;
            long bNoMoreServers = 0;
        
            // The same connector object is reused for every failover pass, and only the parameters
            // change. The loop follows the same rules as bind for code 52 and setNextDS.
            do 
            {
                params = ds.getTopMultiServerGroup().getMultiServerParams(ds.DSType(), params);
                bindresult = oneBindAttemptByConnector(o, params);
                if ( bindresult == 52 )
                {
                    MVDLogger.Log("Bind failed - starting failover ... ", 7);
                    bNoMoreServers = ds.getTopMultiServerGroup().setNextDS(ds, true);
                }

                if ( bindresult != 52 || bNoMoreServers >= 0 )
                {
                    break;
                }
                runs++;
            } while (runs <= ds.getTopMultiServerGroup().getMultiServerGroups().size());
            
            
        }
        else
        {
            bindresult = oneBindAttemptByConnector(o, params);
            if ( bindresult != 0 )
            {
                MVDLogger.Log("Bind failed", 2);
            }
        }

        if ( bindresult != 0 )
        {
            bindRes = false;
        }
        else
        {
            bindRes = true;
        }
        return bindRes;
    }






    /**
     * One JNDI bind that takes DS_SERVER, DS_PORT and DS_SECPROT (default "simple") from aParams.
     * It logs the target and the bind DN at level 2 and returns bindDirect's code; the initial 49
     * is always overwritten.
     */
    private static int oneBindAttempt(MVDHashMap aParams, String aUsername, String aPassword)
    {
        String server = (String) aParams.get("DS_SERVER");
        String port = (String) aParams.get("DS_PORT");
        String secprot = (String) aParams.get("DS_SECPROT");
        secprot = secprot==null?"simple":secprot;
        MVDLogger.Log("Binding to '" + server + "' on port " + port + 
        " using secury protocol '" + secprot + "'", 2);
        MVDLogger.Log("Binding as '" + aUsername + "'", 2);
        int res = 49;
        res = LDAPUtil.bindDirect(server, port, aUsername, aPassword, secprot);

        return res;
    }

    
    /**
     * Calls the connector's bind and returns its code. Any Throwable is logged at level 7 and the
     * preset 49 is returned, so a connector exception never yields 52 and never starts failover.
     */
    private static int oneBindAttemptByConnector(AbstractOperation o, MVDHashMap aParams)
    {
        MVDLogger.Log("Binding using connecto ...", 2);
        MVDOperationResult bindresult = new MVDOperationResult();
        bindresult.setCode(49, "Invalid credentials");
        try
        {
            bindresult = o.bind(aParams);                
        } 
        catch (Throwable ee)
        {
            MVDLogger.Log("Error binding using connector:" + ee , 7,  ee);
        }
        
        return bindresult.getCode();
    }

    
    
    /**
     * In this form the port, bind user and security protocol come from the arguments, and only the
     * server address comes from the data source parameters. In multi-server mode each pass can
     * change the host but keeps aPort. The failover rules and the final success test are the same
     * as in the other bind.
     */
    public static boolean bind(String mvdUniqueDataSourceName, String aPort, 
                               String aUser, String aPassword, String aSecProt)
    {
        MVDDataSource ds = MVDDataSourceList.getDSByUniqueName(mvdUniqueDataSourceName);
        if ( ds==null )
        {
            return false;
        }

        boolean bindRes = false;
        int bindresult = 49;
        
        MVDHashMap params = new MVDHashMap(ds.ParamFields());
        
        if (ds.EnableMultipleServers())
        {

            int runs = 0;
            long bNoMoreServers = 0;
        
            do 
            {
                params = ds.getTopMultiServerGroup().getMultiServerParams(ds.DSType(), params);
                bindresult = oneBindAttempt(params, aPort, aUser, aPassword, aSecProt);
                if ( bindresult == 52)
                {
                    MVDLogger.Log("Bind failed - starting failover ... ", 7);
                    bNoMoreServers = ds.getTopMultiServerGroup().setNextDS(ds, true);
                }

                if ( bindresult != 52 || bNoMoreServers >= 0 )
                {
                    break;
                }
                runs++;
            } while (runs <= ds.getTopMultiServerGroup().getMultiServerGroups().size());
        }
        else
        {
            bindresult = oneBindAttempt(params, aPort, aUser, aPassword, aSecProt);
            if ( bindresult != 0 )
            {
                MVDLogger.Log("Bind failed", 2);
            }
        }

        if ( bindresult != 0 )
        {
            bindRes = false;
        }
        else
        {
            bindRes = true;
        }

        return bindRes;
    }


    /**
     * Reads only DS_SERVER from aParams. A null secprot becomes "simple" before bindDirect, so on
     * this path bindDirect always receives a protocol value.
     */
    private static int oneBindAttempt(MVDHashMap aParams, String port, String aUsername, 
                                      String aPassword, String secprot)
    {
        String server = (String) aParams.get("DS_SERVER");
        secprot = secprot==null?"simple":secprot;
        MVDLogger.Log("Binding to '" + server + "'" + " port:" + port + 
        " using secprot:" + secprot, 2);
        int res = 49;
        res = LDAPUtil.bindDirect(server, port, aUsername, aPassword, secprot);

        return res;
    }
    
    


    /**
     * Simple JNDI bind.
     *
     * @param aServer LDAP host
     * @param aPort LDAP port
     * @param aUser Rooted DN of the LDAP user
     * @param aPassword User password
     * @param aSecurityProtocol Security protocol, "ssl" selects the SSL socket factory; may be null
     * @return 0 on success, 49 on invalid credentials, 52 on any other naming error
     */
    public static int bindDirect(String aServer, String aPort, String aUser, 
                                 String aPassword, String aSecurityProtocol)
    {
        // A null or empty password returns 49 without opening a connection, so a bind with no
        // password is never reported as success.
        if ( aPassword == null || aPassword.length() == 0 )
        {
            return 49;
        }
        InitialLdapContext ctx = null;
        try
        {
            Hashtable env = new Hashtable(5, 0.75f);

            env.put(Context.INITIAL_CONTEXT_FACTORY, 
                    "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.PROVIDER_URL, "ldap://" + aServer + ":" + aPort);
            env.put(Context.SECURITY_PRINCIPAL, aUser);
            env.put(Context.SECURITY_CREDENTIALS, aPassword);
            if ( aSecurityProtocol != null )
            {
                env.put(Context.SECURITY_PROTOCOL, aSecurityProtocol);
                if ( aSecurityProtocol.equalsIgnoreCase("ssl") )
                {
                    env.put("java.naming.ldap.factory.socket", "com.sap.idm.vds.util.MxJNDISocketFactory");                   
                }
            }
            
            // Creating the context performs the bind, so reaching the return means the credentials
            // were accepted. The context is not used further and is closed in finally.
            ctx = new InitialLdapContext(env, null);
            return 0;
        } catch (AuthenticationException ae)
        {
            return 49;
        } catch (NamingException e)
        {
            return 52;
        } finally
        {
            if (ctx != null) 
            {
                try
                {
                    // A failure while closing is ignored, so it cannot change the code already
                    // chosen.
                    ctx.close();
                } catch (NamingException k)
                {
                }
            }
        }
    }




    
    /**
     * Convenience bind with no security protocol, delegating to bindSecure.
     */
    public static boolean bind(String aServer, String aPort, String aUser, String aPassword)
    {
        return bindSecure(aServer, aPort, aUser, aPassword, null);
    }




    /**
     * Test bind on a new OneShutJNDI. It returns OneShutJNDI's boolean rather than a numeric code,
     * and the empty-password check from bindDirect is not applied in this method.
     */
    public static boolean bindSecure(String aServer, String aPort, String aUser, 
                                     String aPassword, String aSecurityProtocol)
    {
        OneShutJNDI osj = new OneShutJNDI();
        return osj.TestBind(aServer, aPort, aUser, aPassword, aSecurityProtocol);
    }

}
