package com.sap.idm.jmx.util;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

/** General methods for LDAP operations. */
public class LDAPUtil {
	
	/**
	 * The class holds only static methods; no instances are created.
	 */
	private LDAPUtil(){
		
	}
	
	/**
	 * Performs the LDAP search.
	 * @param aHostname - The hostname of the LDAP server.
	 * @param aPort - The port of the LDAP server.
	 * @param aBindDN - The userID to authenticate at the LDAP server.
	 * @param aPassword - The password to authenticate at the LDAP server
	 * @param aStartingpoint - the starting point for the search.
	 * @param aFilter - The LDAP filter.
	 * @param aAttribute - The attribute to search for.
	 * @param aScope - An integer representing search scope.
	 * @return The values found for the attribute, or null on a naming error.
	 */
	public static final String[] ldapSearch(String aHostname, String aPort, String aBindDN, String aPassword, String aStartingpoint, String aFilter, String aAttribute, int aScope)
	{
		try
		{
			SearchControls controls = new SearchControls();
			String[] attributes = {aAttribute};
			controls.setReturningAttributes(attributes);
			controls.setSearchScope(aScope);
			// At most one entry is returned and only the first is read. When more entries match,
			// reading past the first raises SizeLimitExceededException.
			controls.setCountLimit(1);
			DirContext ctx = getContext( aHostname,  aPort,  aBindDN,  aPassword);
			NamingEnumeration en = ctx.search(aStartingpoint, aFilter, controls);
			ArrayList results = new ArrayList();
			// No match, or a first entry without the attribute, gives an empty array rather than
			// null.
			if (en != null && en.hasMore()) {
			    SearchResult sres = (SearchResult)en.next();
			    Attributes attres = sres.getAttributes();
				Attribute attr = attres.get(aAttribute);
				if(attr != null)
				{
					NamingEnumeration vals = attr.getAll();
					while (vals.hasMore()) {
						Object o = vals.next();
						// String values are kept as they are. Binary values are decoded with the
						// platform default charset, and any other value type is skipped.
						if(o instanceof String) {
							String strval = (String) o;
								results.add(strval);
						}else if(o instanceof byte[]){
							byte[] bval = (byte[]) o;
						results.add(new String(bval));
						}
					}
					vals.close();
				}
				NamingEnumeration nameenum = attres.getAll();
			    while (nameenum.hasMore()) {
			    	Attribute a = (Attribute)nameenum.next();
			    	NamingEnumeration vals = a.getAll();
			    	while (vals.hasMore()) {
			    		vals.next();
			    	}
			    	vals.close();
			    }
			    nameenum.close();
			}
		    // The rest of the enumeration is drained. SizeLimitExceededException here is expected
		    // when more entries matched, and it leaves the collected values intact.
		    try {
		    while (en.hasMore()) {
		    	SearchResult res = (SearchResult)en.next();
				Attributes attres = res.getAttributes();
			    NamingEnumeration nameenum = attres.getAll();
			    while (nameenum.hasMore()) {
			    	Attribute a = (Attribute)nameenum.next();
			    	NamingEnumeration vals = a.getAll();
			    	while (vals.hasMore()) {
			    		vals.next();
			    	}
			    	vals.close();
			    }
			    nameenum.close();
		    }
		    } catch (SizeLimitExceededException e) {
		    	// count limit reached; the first entry has already been read
		    }
		    en.close();
		    ctx.close();
		    String[] str = new String[results.size()];
		    str = ((String[]) results.toArray(str));
		    return str;
		} catch (NamingException e) {
			// Any naming error, including a failed connect or bind, returns null. Callers must
			// therefore tell null apart from an empty array.
			e.printStackTrace();
			return null;
		}
		
	}

	private static final DirContext getContext(String aHostname, String aPort, String aBindDN, String aPassword)
		throws NamingException
	{
		Hashtable env = new Hashtable(5, 0.75f);

		env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory"); //$NON-NLS-1$ //$NON-NLS-2$
		env.put("java.naming.factory.control", "com.sun.jndi.ldap.ctl.ResponseControlFactory");
	    env.put(javax.naming.Context.SECURITY_AUTHENTICATION, "simple");
	    // The port is appended after a colon as given, so it must be the bare port number.
	    env.put(javax.naming.Context.PROVIDER_URL, "ldap://" + aHostname + ":" + aPort); //$NON-NLS-1$ //$NON-NLS-2$
	    // Hashtable rejects null values, so a missing bind DN or password is stored as an empty
	    // string.
	    aBindDN = aBindDN == null ? "" : aBindDN; //$NON-NLS-1$
	    env.put(javax.naming.Context.SECURITY_PRINCIPAL, aBindDN);
	    aPassword = aPassword == null ? "" : aPassword; //$NON-NLS-1$
	    env.put(javax.naming.Context.SECURITY_CREDENTIALS, aPassword);
		DirContext ctx = new InitialLdapContext(env, null);
		return ctx;
	
	}

}
