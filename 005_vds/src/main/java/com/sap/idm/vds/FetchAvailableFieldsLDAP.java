package com.sap.idm.vds;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Helper of <code>MVDServer -helper &lt;DS id&gt; &lt;xml&gt; [starting point]</code>
 * for an LDAP data source: lists the attributes found on the entries (at most
 * SAMPLE_SIZE) of the subtree below the given starting point, or below DS_REALSP,
 * on DS_SERVER:DS_PORT, bound as DS_USER/DS_PASSWORD (DS_SECPROT e.g. ssl).
 * <p>
 * The result is a comma separated list of attribute names (the format of the
 * AvailableFields setting); on failure a text starting with "ERROR:".
 */
public class FetchAvailableFieldsLDAP
{
	private static final int SAMPLE_SIZE = 100;

	public FetchAvailableFieldsLDAP()
	{
	}

	public String fetchAvailableFields(MVDHashMap aParams, String aStartingPoint)
	{
		String server = (String) aParams.get("DS_SERVER");
		String port = (String) aParams.get("DS_PORT");
		if (server == null || server.length() == 0) {
			return "ERROR: No server (DS_SERVER) in the data source";
		}
		String base = aStartingPoint;
		if (base == null || base.length() == 0) {
			base = (String) aParams.get("DS_REALSP");
		}
		if (base == null) {
			base = "";
		}

		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + server + ":" + (port == null || port.length() == 0 ? "389" : port));
		String user = (String) aParams.get("DS_USER");
		if (user != null && user.length() > 0) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, user);
			String password = (String) aParams.get("DS_PASSWORD");
			env.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
		}
		String secprot = (String) aParams.get("DS_SECPROT");
		if (secprot != null && secprot.length() > 0 && !secprot.equalsIgnoreCase("simple")) {
			env.put(Context.SECURITY_PROTOCOL, secprot);
		}

		TreeSet names = new TreeSet(String.CASE_INSENSITIVE_ORDER);
		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setCountLimit(SAMPLE_SIZE);
			NamingEnumeration results = ctx.search(base, "(objectclass=*)", controls);
			try {
				while (results.hasMore()) {
					Attributes attrs = ((SearchResult) results.next()).getAttributes();
					NamingEnumeration ids = attrs.getIDs();
					while (ids.hasMore()) {
						names.add(ids.next());
					}
				}
			} catch (SizeLimitExceededException e) {
				// enough entries seen
			}
		} catch (NamingException e) {
			return "ERROR: " + e;
		} finally {
			try {
				if (ctx != null) ctx.close();
			} catch (NamingException e) {
				// nothing left to do
			}
		}

		StringBuffer result = new StringBuffer();
		for (Iterator iter = names.iterator(); iter.hasNext(); ) {
			if (result.length() > 0) result.append(',');
			result.append(iter.next());
		}
		return result.toString();
	}
}
