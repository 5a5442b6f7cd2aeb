/*
 * Runs single LDAP operations over JNDI, each on its own short-lived connection: bind test,
 * search, single-entry read, compare, modify, add, delete, Active Directory password set, and
 * single-value lookup. Every operation except the password setter first calls CreateLdapContext,
 * which binds with simple authentication and stores the context in mLdapContext. It then performs
 * one call, turns any exception into an error code on the returned result object, and calls
 * CleanUp to close the enumeration and the context. Because ne and mLdapContext are instance
 * fields shared by every method, calls on one instance must not overlap.
 */
package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.message.MxResultCodes;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class OneShutJNDI {
    
    /**
     * JNDI environment key naming the attributes the LDAP provider should return as byte arrays
     * instead of strings.
     */
    public static final String LDAP_ATTRIBUTES_BINARY =
        "java.naming.ldap.attributes.binary";

    /**
     * Search enumeration from the latest Search or Compare, kept in a field so CleanUp can close
     * it after the results are copied out.
     */
    private NamingEnumeration ne = null;
    /**
     * Context opened by CreateLdapContext; each operation replaces it, and CleanUp closes it.
     */
    private LdapContext mLdapContext = null;
    
    /**
     * Closes the enumeration first and then the context. Close failures are swallowed so cleanup
     * never hides the operation's own result. The fields are not reset to null.
     */
    private void CleanUp() {
        try{
            if (ne != null)
                ne.close();
        } catch(NamingException e) {}
        
        try{
            if (mLdapContext != null)
                mLdapContext.close();
        } catch(NamingException e) {}
    }

    /**
     * Bind test without a security protocol, so the connection is plain LDAP.
     */
    public boolean TestBind(String mServer, String mPort,
            String mUser, String mPassword) {
        return TestBind(mServer, mPort, mUser, mPassword, null);
    }

    /**
     * Returns true only if the bind in CreateLdapContext succeeds. Any exception, such as bad
     * credentials or an unreachable host, yields false. The context is closed before returning.
     */
    public boolean TestBind(String mServer, String mPort,
            String mUser, String mPassword, String aSecurityProtocol) {
        boolean bRes = false;
        try{
            CreateLdapContext(mServer,mPort,mUser,mPassword, aSecurityProtocol);
            bRes = true;
        }catch(NamingException ne) {
        } catch(Exception ne) {
        }
        CleanUp();
        return bRes;
    }

    public MVDSearchResults Search(String  mServer,
                            String  mPort,
                            String  mUser,
                            String  mPassword,
                            String  startingpoint,
                            int     scope,
                            Vector  attr,
                            String  urlfilter,
                            int     szLimit,
                     int     tmLimit) {
        return Search(mServer,
                            mPort,
                            mUser,
                            mPassword,
                            startingpoint,
                            scope,
                            attr,
                            urlfilter,
                            szLimit,
                     tmLimit,
                     null);
    }

    /**
     * Runs a filtered search and copies the hits into an MVDSearchResults. szLimit is passed both
     * to the server as the count limit and to putNamingEnumeration. Error codes: a NamingException
     * is mapped by PickTheNamingExceptionCode, and any other exception becomes code 1.
     */
    public MVDSearchResults Search(String  mServer,
                            String  mPort,
                            String  mUser,
                            String  mPassword,
                            String  startingpoint,
                            int     scope,
                            Vector  attr,
                            String  urlfilter,
                            int     szLimit,
                     int     tmLimit,
                     String aSecurityOption) {
        MVDSearchResults result = new MVDSearchResults();
    
        SearchControls aConstraints = new SearchControls();
        // An empty attribute list leaves the returning attributes unset, which in JNDI means every
        // attribute is returned.
        if (attr.size() > 0) {
            String[] attrIDs = (String[]) attr.toArray(new String[0]);
            aConstraints.setReturningAttributes(attrIDs);
        }
        aConstraints.setSearchScope(scope);
        aConstraints.setCountLimit(szLimit);
        // The caller gives seconds and JNDI expects milliseconds, so tmLimit 30 becomes 30000. A
        // value of 0 keeps JNDI's meaning of no time limit.
        aConstraints.setTimeLimit(tmLimit*1000);
        
        try{
            CreateLdapContext(mServer,mPort,mUser,mPassword, aSecurityOption);
            
            // The enumeration goes into the field rather than a local so CleanUp can close it even
            // when copying the entries throws.
            ne = mLdapContext.search(startingpoint, urlfilter, aConstraints);
            result.putNamingEnumeration(ne, startingpoint, szLimit);
            result.setOK();
        
        }catch(NamingException e) {
            int aCode = result.PickTheNamingExceptionCode(e);
            result.setError(aCode, e.getMessage());
        }catch(Exception e) {
            int aCode = 1;
            result.setError(aCode, e.getMessage());
        }
        
        CleanUp();
        return result;
    }

    /**
     * Reads the one entry named by startingpoint with getAttributes, requesting "*" for all user
     * attributes. Scope, filter and limits therefore do not affect which entry is returned. The
     * bind uses no security protocol.
     */
    public MVDSearchResults searchForADObject(String  mServer,
            String  mPort,
            String  mUser,
            String  mPassword,
            String  startingpoint,
            int     scope,
            Vector  attr,
            String  urlfilter,
            int     szLimit,
            int     tmLimit)
    {
        MVDSearchResults result = new MVDSearchResults();
        
        SearchControls aConstraints = new SearchControls();
        if (attr.size() > 0) {
            String[] attrIDs = (String[]) attr.toArray(new String[0]);
            aConstraints.setReturningAttributes(attrIDs);
        }
        
        aConstraints.setSearchScope(scope);
        aConstraints.setCountLimit(szLimit);
        aConstraints.setTimeLimit(tmLimit*1000);
        
        try{
            CreateLdapContext(mServer,mPort,mUser,mPassword);
            // "*" asks the server for all user attributes of the entry.
            String[] returnedAtts = { "*" };
            Attributes attributes = mLdapContext.getAttributes(startingpoint, returnedAtts);
            result.putEntryWithJNDIAttributes(attributes, startingpoint);
            result.setOK();
        
        }catch(NamingException e) {
            int aCode = result.PickTheNamingExceptionCode(e);
            result.setError(aCode, e.getMessage());
        }catch(Exception e) {
            int aCode = 1;
            result.setError(aCode, e.getMessage());
        }
        
        CleanUp();
        return result;
    }
    
    /**
     * Tests whether the entry at startingpoint matches urlfilter by doing an object-scope search
     * that returns no attributes. A match gives one entry in the result and no match gives zero,
     * so callers judge the outcome by the result size.
     */
    public MVDSearchResults Compare(String  mServer,
                            String  mPort,
                            String  mUser,
                            String  mPassword,
                            String  startingpoint,
                            String  urlfilter) {
        MVDSearchResults result = new MVDSearchResults();
    
        SearchControls aConstraints = new SearchControls();
        // An empty array, unlike null, asks for no attributes, so only the entry name comes back.
        aConstraints.setReturningAttributes(new String[] {});
        aConstraints.setSearchScope(SearchControls.OBJECT_SCOPE);
        // In JNDI, 0 for both count and time means no limit.
        aConstraints.setCountLimit(0);
        aConstraints.setTimeLimit(0);
        
        try{
            CreateLdapContext(mServer,mPort,mUser,mPassword);
            
            ne = mLdapContext.search(startingpoint, urlfilter, aConstraints);
            result.putNamingEnumeration(ne, startingpoint);
            result.setOK();
        
        }catch(NamingException e) {
            int aCode = result.PickTheNamingExceptionCode(e);
            result.setError(aCode, e.getMessage());
        }catch(Exception e) {
            int aCode = 1;
            result.setError(aCode, e.getMessage());
        }
        
        CleanUp();
        return result;
    }


    /**
     * Applies a list of MVDModAttrValues to one entry in a single modifyAttributes call, so the
     * directory applies all changes or rejects the request as a whole. Each element holds an
     * attribute name, a mod type and byte[] values.
     */
    public MVDOperationResult Modify(String  mServer,
                                     String  mPort,
                                     String  mUser,
                                     String  mPassword,
                                     String  startingpoint,
                                     Vector  attrNamesAndModValues) {
        MVDOperationResult result = new MVDOperationResult();
        
        try{
            CreateLdapContext(mServer,mPort,mUser,mPassword);
            
            BasicAttributes bas = new BasicAttributes();
            BasicAttribute baOne = null;
            String attrName = "";
            
            Vector modifications = new Vector();
            MVDModAttrValues oneMvdMod;
            
            int ls = attrNamesAndModValues.size();
            for(int i=0;i<ls;i++){
                boolean isBin=false;
                oneMvdMod=(MVDModAttrValues)attrNamesAndModValues.elementAt(i);
                attrName = oneMvdMod.getAttrName();
                // Binary attributes keep their raw bytes. All others are decoded to text, because
                // the provider sends strings for non-binary attributes.
                isBin = MVDProxy.IsBinaryAttribute(attrName);
                
                baOne = new BasicAttribute(attrName);
                
                byte[] oneByteValue;
                String oneStringValue;
                
                int t=oneMvdMod.size();
                for(int x=0;x<t;x++){
                    oneByteValue=(byte[])oneMvdMod.elementAt(x);
                    if(isBin){
                        baOne.add(oneByteValue);
                    }
                    else{
                        try {
                            oneStringValue = new String(oneByteValue,"UTF-8");
                        } catch (Exception e) {
                            // Falls back to the platform default charset if UTF-8 decoding throws.
                            oneStringValue=new String(oneByteValue);
                        }
                        
                        baOne.add(oneStringValue);
                    }
                }
                // Convert the modification type
                int aType = oneMvdMod.getModType();
                // Maps the caller's mod codes, 0 to ADD_ATTRIBUTE and 1 to REMOVE_ATTRIBUTE. Any
                // other value is passed through unchanged and read as a DirContext constant, so 2
                // is taken as REPLACE_ATTRIBUTE.
                if (aType == 0) {
                    aType = DirContext.ADD_ATTRIBUTE;
                } else if (aType == 1) {
                    aType = DirContext.REMOVE_ATTRIBUTE;
                }
                // A REMOVE with no values deletes the whole attribute. A REMOVE with values
                // deletes only those values.
                ModificationItem mi = new ModificationItem(aType, baOne);
                
                modifications.add(mi);
            }

            int ix = 0;
            // Copies the Vector into the array form modifyAttributes requires, keeping the
            // caller's order.
            ModificationItem[] m = new ModificationItem[modifications.size()];
            Iterator it = modifications.iterator();
            
            while (it.hasNext()) {
                m[ix++] = (ModificationItem)it.next();
            }
    
            mLdapContext.modifyAttributes(startingpoint, m);
            result.setOK();
        
        }catch(NamingException ne) {
            int aCode = result.PickTheNamingExceptionCode(ne);
            result.setError(aCode, ne.getMessage());
        }catch(Exception ne) {
            int aCode = 1;
            result.setError(aCode, ne.getMessage());
        }
        
        CleanUp();
        return result;
    }
 
    /**
     * Sets the Active Directory unicodePwd of the entry named by username. It binds as adminUser
     * over SSL on a separate DirContext, not mLdapContext, and that context is closed in the
     * finally block instead of by CleanUp.
     */
    public MVDOperationResult SetADPassword(String aServer, String aPort, String adminUser, String adminPassword, String username, String oldPassword, String newPassword) {
        MVDOperationResult result = new MVDOperationResult();
        
        Hashtable env = new Hashtable(5, 0.75f);

        env.put("java.naming.ldap.version", "3");
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        // Active Directory accepts unicodePwd changes only over an encrypted connection, so SSL is
        // always set here. No custom socket factory is set, unlike CreateLdapContext.
        env.put(Context.SECURITY_PROTOCOL,"ssl");
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.PROVIDER_URL, "ldap://" + aServer + ":" + aPort);
        env.put(Context.SECURITY_PRINCIPAL, adminUser);
        env.put(Context.SECURITY_CREDENTIALS, adminPassword);

        DirContext ctx = null;
        try {
            ctx = new InitialDirContext(env); 

            ModificationItem[] mods;
            // An empty or null old password means an administrative reset: one REPLACE of the
            // value.
            if (oldPassword == null || oldPassword.length() == 0) {
                mods = new ModificationItem[1];
            
                Attribute newPwdAttr = 
                    new BasicAttribute("unicodePwd", OneShutJNDI.encodePassword(newPassword));
                mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, newPwdAttr); 
            }
            else
            {
                // With an old password, the change is sent as a REMOVE of the old value followed
                // by an ADD of the new one in one request. The server then checks the old password
                // as part of the change.
                mods = new ModificationItem[2];
            
                Attribute oldPwdAttr = 
                    new BasicAttribute("unicodePwd", OneShutJNDI.encodePassword(oldPassword));
                Attribute newPwdAttr = 
                    new BasicAttribute("unicodePwd", OneShutJNDI.encodePassword(newPassword));
                mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, oldPwdAttr); 
                mods[1] = new ModificationItem(DirContext.ADD_ATTRIBUTE, newPwdAttr); 
            }
            
            ctx.modifyAttributes(username, mods); 

            result.setOK();
        }catch(NamingException ne) {
            int aCode = result.PickTheNamingExceptionCode(ne);
            result.setError(aCode, ne.getMessage());
        }catch(Exception ne) {
            int aCode = 1;
            result.setError(aCode, ne.getMessage());
        } finally {
            try {
                if (ctx != null)
                    ctx.close();
            } catch(NamingException e) {}
        }
        
        return result;
    }

    /**
     * Produces the byte form unicodePwd takes: the password wrapped in double quotes, encoded as
     * UTF-16 little-endian with no byte order mark. For "ab", the quoted text is 4 characters, so
     * "Unicode" encoding gives 10 bytes including the 2-byte mark, and 8 bytes are returned.
     */
    private static byte[] encodePassword(String pass) throws
          UnsupportedEncodingException {
          // Java's "Unicode" charset writes a byte order mark before the UTF-16 data. That mark is
          // why the copy below starts at offset 2.
          String ATT_ENCODING = "Unicode";
          String pwd = "\"" + pass + "\"";
          byte[] _bytes = pwd.getBytes(ATT_ENCODING);
          byte[] bytes = new byte[_bytes.length-2];

          // skip the leading byte order mark
          System.arraycopy(_bytes, 2, bytes, 0, _bytes.length-2);
          // 0xFE as the first byte marks big-endian output, so each byte pair is swapped to make
          // it little-endian. The loop relies on an even length, which UTF-16 code units
          // guarantee.
          if(_bytes[0] == (byte)0xFE) {
              for (int i = 0; i < bytes.length; i+=2) {
                  byte temp = bytes[i];
                  bytes[i] = bytes[i+1];
                  bytes[i+1] = temp;
              }
          }
        
          return bytes;

    }
    
    /**
     * Creates the entry startingpoint with the given attributes. The map goes from attribute name
     * to a Vector of byte[] values, and binary and text handling follows the same rule as Modify.
     * Iteration follows the HashMap's own order, so attribute order is not preserved.
     */
    public MVDOperationResult Add(String  mServer,
                                     String  mPort,
                                     String  mUser,
                                     String  mPassword,
                                     String  startingpoint,
                                     HashMap attrNamesAndValues) {
        MVDOperationResult result = new MVDOperationResult();
        
        try{
            CreateLdapContext(mServer,mPort,mUser,mPassword);
            
            BasicAttributes bas = new BasicAttributes();
            BasicAttribute baOne = null;
            String attrName = "";
            Vector attrValue = null;
            
            Iterator ii = attrNamesAndValues.keySet().iterator();
            
            while (ii.hasNext()) {
                boolean isBin=false;
                attrName = (String)ii.next();
                isBin=MVDProxy.IsBinaryAttribute(attrName);
                
                attrValue = (Vector)attrNamesAndValues.get(attrName);
                baOne = new BasicAttribute(attrName);
                
                byte[] oneByteValue;
                String oneStringValue;
                
                int t=attrValue.size();
                for(int x=0;x<t;x++){
                    oneByteValue=(byte[])attrValue.elementAt(x);
                    if(isBin){
                        baOne.add(oneByteValue);
                    }
                    else{
                        try {
                            oneStringValue = new String(oneByteValue,"UTF-8");
                        } catch (Exception e) {
                            oneStringValue=new String(oneByteValue);
                        }
                        
                        baOne.add(oneStringValue);
                    }
                }
                
        // Adds this attribute to the set. A second attribute with the same name would replace the
        // first, but map keys are already unique.
        bas.put(baOne);
            }
    
            // Sends one add request with all attributes. The server rejects it if the entry exists
            // or required attributes are missing.
            mLdapContext.createSubcontext(startingpoint, bas);
            result.setOK();
        
        }catch(NamingException ne) {
            int aCode = result.PickTheNamingExceptionCode(ne);
            result.setError(aCode, ne.getMessage());
        }catch(Exception ne) {
            int aCode = 1;
            result.setError(aCode, ne.getMessage());
        }
        
        CleanUp();
        return result;
    }

    /**
     * Deletes the entry at startingpoint. LDAP refuses to delete an entry that still has children,
     * and that error arrives here as a NamingException.
     */
    public MVDOperationResult Delete(String  mServer,
                                     String  mPort,
                                     String  mUser,
                                     String  mPassword,
                                     String  startingpoint) {
        MVDOperationResult result = new MVDOperationResult();
                
        try{
            CreateLdapContext(mServer,mPort,mUser,mPassword);
            mLdapContext.destroySubcontext(startingpoint);
            result.setOK();
        
        }catch(NamingException ne) {
            int aCode = result.PickTheNamingExceptionCode(ne);
            result.setError(aCode, ne.getMessage());
        }catch(Exception ne) {
            int aCode = 1;
            result.setError(aCode, ne.getMessage());
        }
        
        CleanUp();
        return result;
    }

    /**
     * Returns one attribute value of the single entry the filter matches, or null on any failure.
     */
    public String Lookup(String mServer,
                         String mPort,
                         String mUser,
                     String mPassword,
                     String  startingpoint,
                     int     scope,
                     String  attrName,
                     String  urlfilter,
                     int     returnType,
                     String aSecurityOption) {
        return doLookup(mServer, 
                        mPort,
                        mUser,
                        mPassword,
                        startingpoint, 
                        scope, 
                        attrName, 
                        urlfilter,
                        returnType, 
                        aSecurityOption, 
                        false);
    }

    /**
     * Same as Lookup, except that a server-unavailable error returns the marker "-FAILOVER-"
     * instead of null, so the caller can try another server.
     */
    public String LookupFailover(String mServer,
                         String mPort,
                         String mUser,
                     String mPassword,
                     String  startingpoint,
                     int     scope,
                     String  attrName,
                     String  urlfilter,
                     int     returnType,
                     String aSecurityOption) {
        return doLookup(mServer, 
                        mPort,
                        mUser,
                        mPassword,
                        startingpoint, 
                        scope, 
                        attrName, 
                        urlfilter,
                        returnType, 
                        aSecurityOption, 
                        true);
    }

    /**
     * The attribute name "dn" returns the entry's distinguished name instead of an attribute. With
     * returnType 1 it returns only the first value. Otherwise it returns the value Vector's
     * toString, so values a and b give "[a, b]", and an absent attribute gives "".
     */
    private String doLookup(String mServer,
                         String mPort,
                         String mUser,
                     String mPassword,
                     String  startingpoint,
                     int     scope,
                     String  attrName,
                     String  urlfilter,
                     int     returnType,
                     String aSecurityOption,
                     boolean aFlagUnavailable) {

        Vector attr = new Vector();
        // For "dn" the attribute list stays empty, which makes Search return all attributes. Only
        // the name is used from the result.
        if (!attrName.equalsIgnoreCase("dn")) {
            attr.add(attrName);
        }
        // The password is written as *** so it does not appear in the log.
        MVDLogger.Log("Lookup properties: "+mServer+":"+mPort+" - "+mUser+"/***"+" - "+scope+"-"+urlfilter,2);
        // Count limit 2 is enough to tell one match from several without fetching more. The time
        // limit is 30 seconds.
        MVDSearchResults result = Search(mServer, mPort, mUser, mPassword, 
                                      startingpoint, 
                                      scope, 
                                      attr, urlfilter, 2, 30, aSecurityOption);
        
        if(!result.isOK()){
            MVDLogger.Log("Lookup result: "+result.getCode()+":"+result.getMessage(),2);
            // Only the failover variant separates unavailability from other errors. For Lookup,
            // every error yields null.
            if (aFlagUnavailable) {
                int code = result.getCode();
                if (MxResultCodes.isUnavailable(code))
                    return "-FAILOVER-";
            }
            return null;
        }
        
        // Both zero hits and more than one hit return null, so a lookup only succeeds on a unique
        // match.
        if(result.size()!=1){
            MVDLogger.Log("Lookup - too many results: "+result.size(),2);
            return null;
        }
        
        MVDSearchResultEntry entry = (MVDSearchResultEntry)result.elementAt(0);
        if (attrName.equalsIgnoreCase("dn")) {
            return entry.getDn();
        }
        if(returnType==1){
            return entry.getFirstAttrValue(attrName);
        }
        
        Vector vvv=entry.getAttrValues(attrName);
        if(vvv!=null)
            return(vvv.toString());
        
        return "";
    }

    /**
     * Opens a plain LDAP connection with no security protocol.
     */
    private void CreateLdapContext(String mServer, String mPort,String mUser, String mPassword) throws Exception {
        CreateLdapContext(mServer, mPort, mUser, mPassword, null);
    }
    
    /**
     * Builds the JNDI environment and binds, storing the context in mLdapContext for the calling
     * operation and for CleanUp. A failed bind throws, and the caller turns the exception into an
     * error result.
     */
    private void CreateLdapContext(String mServer, String mPort,String mUser, String mPassword, String aSecurityProtocol) throws Exception {
        try {
            Hashtable env = new Hashtable(5, 0.75f);
            
            env.put(Context.INITIAL_CONTEXT_FACTORY,
                    "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.PROVIDER_URL, "ldap://"+ mServer + ":" + mPort);
            env.put(Context.SECURITY_PRINCIPAL, mUser);
            env.put(Context.SECURITY_CREDENTIALS, mPassword);
            // When null, no protocol is set and the connection is plain LDAP. When "ssl", the
            // provider also gets the MxJNDISocketFactory class to open its sockets.
            if (aSecurityProtocol != null) {
                env.put(Context.SECURITY_PROTOCOL, aSecurityProtocol);
                if (aSecurityProtocol.equalsIgnoreCase("ssl")) {
                    env.put("java.naming.ldap.factory.socket", "com.sap.idm.vds.util.MxJNDISocketFactory");
                }
            }
            
            // Attributes that the provider returns as binary values
            env.put(LDAP_ATTRIBUTES_BINARY, MVDProxy.JNDIBinaryAttr());
            
            // Passing null controls binds without request controls. The bind happens here, so bad
            // credentials fail at this line.
            mLdapContext = new InitialLdapContext(env, null);
            
        } catch (Exception ne) {
            throw ne;
        }
    }

}
