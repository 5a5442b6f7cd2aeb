/*
 * Asks a directory server over LDAP for a risk simulation on a user's requested privileges, and
 * turns the reply into one readable line per risk. checkRisks reads the server address and
 * credentials from Configuration. It keeps only the supplied mskeys that getGrcPrivilegeMskeys
 * finds flagged GRC10, and builds a map of attribute names to Vectors of strings. add then creates
 * an entry from that map through createLdapContext. The reply comes back as the text of a
 * NamingException, and checkRisks cuts the GRC_RISK_DETAILS part out of it. Each risk's mskey is
 * then resolved to a display name over a database connection.
 */
package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.Configuration;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * 
 * Utility class for GRC related processing
 *
 */
public class GRCUtil {

	private static Location mTracer = Location.getLocation(GRCUtil.class);
	private static String myClassName = "GRCUtil";

	public static final String NO_RISKS = "";

	private static LdapContext createLdapContext(String mServer, int mPort,
			String mUser, String mPassword, String aSecurityProtocol)
			throws Exception {
		try {

			Hashtable env = new Hashtable(5, 0.75f);
			env.put(Context.INITIAL_CONTEXT_FACTORY,
					"com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.PROVIDER_URL, "ldap://" + mServer + ":" + mPort);
			env.put(Context.SECURITY_PRINCIPAL, mUser);
			env.put(Context.SECURITY_CREDENTIALS, mPassword);

			if (aSecurityProtocol != null) {
				env.put(Context.SECURITY_PROTOCOL, aSecurityProtocol);
				if (aSecurityProtocol.equalsIgnoreCase("ssl"))
					env.put("java.naming.ldap.factory.socket",
							"com.sap.idm.vds.util.MxJNDISocketFactory");
			}
			env.put("com.sun.jndi.ldap.read.timeout", "300000");
			env.put("com.sun.jndi.ldap.connect.timeout", "60000");

			return new InitialLdapContext(env, null);
		} catch (Exception ne) {
			throw ne;
		}
	}

	/**
	 * Every map value must be a Vector of Strings; each key becomes one multi-valued attribute of
	 * the new entry named by startingpoint. A value of another type fails its cast, and that
	 * exception propagates to the caller.
	 */
	private static String add(String mServer, int mPort, String mUser,
			String mPassword, String startingpoint, HashMap attrNamesAndValues)
			throws Exception {
		try {
			LdapContext aLdapContext = createLdapContext(
					mServer, mPort, mUser, mPassword, null);
			NamingEnumeration nenum = null;

			BasicAttributes bas = new BasicAttributes();
			BasicAttribute baOne = null;
			String attrName = "";
			Vector attrValue = null;

			for (Iterator ii = attrNamesAndValues.keySet().iterator(); ii
					.hasNext();) {
				attrName = (String) ii.next();
				attrValue = (Vector) attrNamesAndValues.get(attrName);

				baOne = new BasicAttribute(attrName);

				for (int x = 0; x < attrValue.size(); x++) {
					String oneStringValue = (String) attrValue.elementAt(x);

					baOne.add(oneStringValue);

				}

				bas.put(baOne);
			}

			aLdapContext.createSubcontext(startingpoint, bas);
		} catch (NamingException ne) {
			// A NamingException whose message contains "LDAP: error code 1001" carries the
			// server's answer, so its message is returned as the result. Any other NamingException
			// is rethrown.
			if (ne != null && ne.getMessage() != null
					&& ne.getMessage().indexOf("LDAP: error code 1001") >= 0) {
				return ne.getMessage();
			} else {
				
				throw ne;
			}
		}
		// Reached only when createSubcontext raises nothing, and then the empty NO_RISKS is
		// returned.
		return NO_RISKS;
	}

	public static String checkRisks(String aLocale, int aUserMskey, String[] aMskeys) throws IdmException {
		String mn = "checkRisks";
		String str = NO_RISKS;
		Connection conn = null;

		try {
			String serverport = Configuration
					.getValueSimple("com.sap.idm.jmx.vdsconnection");
			// The setting must have the form "host:port". A missing colon or a non-numeric port
			// throws here, and the catch below turns that into the localized IdmException.
			String connArr[] = serverport.split(":");
			String aServer = connArr[0];
			int aPort = Integer.parseInt(connArr[1]);
			String aUser = Configuration
					.getValueSimple("com.sap.idm.jmx.vdsusername");
			String aPassword = Configuration
					.getValueSimple("com.sap.idm.jmx.vdspassword");
			
			// Find mskeys for entries relevant to GRC 10
			ArrayList grcPrivMskeys = getGrcPrivilegeMskeys(aMskeys);

			// if there are no relevant entries, do no GRC risk analysis
			if(grcPrivMskeys == null || grcPrivMskeys.size() == 0)	{
				// A null list (no keys supplied, or the lookup failed) and an empty list both skip
				// the request and report no risks.
				return NO_RISKS;
			}
			
			HashMap h = new HashMap();
			Vector v1 = new Vector();

			// Add each GRC 10 relevant mskey to the vector
			if (grcPrivMskeys != null && grcPrivMskeys.size() > 0) {
				// Keys arrive as strings from the query, and appending "" keeps each Vector
				// element a String, as add's cast requires.
				for (int i = 0; i < grcPrivMskeys.size(); i++)
					v1.add((grcPrivMskeys.get(i)) + "");
			}
			h.put("ROLEMSKEYS", v1);

			Vector v2 = new Vector();
			v2.add("USR");
			h.put("OBJECTTYPE", v2);

			Vector v3 = new Vector();
			v3.add("ROL");
			h.put("SIMULATIONOBJTYPE", v3);

			Vector v4 = new Vector();
			v4.add("X");
			h.put("SIMULATIONRISKONLY", v4);

			Vector v5 = new Vector();
			v5.add("06,05,14");
			h.put("ADDLATTRIB", v5);

			// For user mskey 42 the entry created is "cn=IdmRar_42,ou=rardirect,o=grc".
			String aName = "IdmRar_" + aUserMskey;
			Vector v6 = new Vector();
			v6.add(aName);
			h.put("OBJECTID", v6);


			String aSuffix = "ou=rardirect,o=grc";
			str = add(aServer, aPort, aUser, aPassword, "cn=" + aName + ","	+ aSuffix, h);
			// Only a reply containing ";msgtype=SUCCESS" is parsed. The empty NO_RISKS and any
			// other text end in the error thrown below.
			if (str == null || str.indexOf(";msgtype=SUCCESS") < 0) {
				str = (str == null ? "null" : str);
				throw new Exception("Message from LDAP: " + str);
			}

			conn = DBConnectionManager.getConnection();
			// The details run from just after "{GRC_RISK_DETAILS=" up to the next comma. For
			// "{GRC_RISK_DETAILS=101:High\t102:Low,..." this gives "101:High\t102:Low", which
			// splits into two entries.
			int fromNdx = str.indexOf("{GRC_RISK_DETAILS=") + "{GRC_RISK_DETAILS=".length();
			int endNdx = str.indexOf(",", fromNdx);

			String riskDetails = str.substring(fromNdx, endNdx);
			String[] risksArr = riskDetails.split("\t");
			StringBuffer strBuf = new StringBuffer();
			for (int ndx = 0;  ndx < risksArr.length;  ndx++) {
				String eachRisk = risksArr[ndx];
				if (!StringUtil.isEmpty(eachRisk)) {
					// Each non-empty entry must look like "mskey:detail". A non-numeric mskey or a
					// missing colon throws, and the catch turns that into the localized error.
					String[] riskParts = eachRisk.split(":");
					String mskey = riskParts[0];
					String riskdetail = riskParts[1];
					// Follow reference just in case it's a #KEY
					String mskeyDisplayName = EntryUtil.followReference(aLocale, conn, Integer.parseInt(mskey));
					// may be a txt key string . Get the translatable string
					if(mskeyDisplayName != null && mskeyDisplayName.length() > 0 && mskeyDisplayName.startsWith("#")){
						// A display name that starts with "#" is a text key, so its translation
						// for the requested locale replaces it.
						mskeyDisplayName = IDStoreUtil.getLanguageTranslation(aLocale, mskeyDisplayName);
					}
					// Each output line is "<name>:\t<detail>" followed by the platform line
					// separator.
					strBuf.append(mskeyDisplayName).append(":\t").append(riskdetail).append(System.getProperty("line.separator"));
				}
			}
			str = strBuf.toString();
			
		} catch (Exception ex) {
			// The stack trace is written only at debug level. The caller always sees error code 2
			// with the localized "RiskAnalysisError" text, never the original exception.
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(Severity.ERROR, mn, ex);
			}
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RiskAnalysisError");
			throw new IdmException(2, x);
		} finally {
			// Also runs on the early return and on failures before the connection exists, so conn
			// may still be null here.
			JDBCUtil.cleanupConnections((ResultSet) null, (PreparedStatement) null, conn);
		}
		return str;
	}

	/**
	 * Return a list of the mskeys from the supplied mskeys that have MX_REPOSITORYNAME or MX_REPOSITORY_VALIDATE=GRC10
	 * @param mskeys
	 * @return List of Strings corresponding to the GRC10 mskeys, or null if no mskeys were supplied or the lookup failed
	 */
	private static ArrayList getGrcPrivilegeMskeys(String[] mskeys) {
		String mn = "getGrcPrivilegeMskeys";
		ArrayList grcPrivMskeys = new ArrayList();
		// Returns null rather than an empty list, and checkRisks treats both the same way.
		if(mskeys == null || mskeys.length == 0)	{
			return null;
		}
		
        Connection conn = null;
        PreparedStatement prep = null;
        ResultSet rs = null;
        
        StringBuffer suppliedMskeys = new StringBuffer();
        ArrayList<Object> params = new ArrayList<Object>();
		// Adds one placeholder and one Integer per key, so {"5","9"} gives "?,?" bound to 5 and 9.
		// This loop runs outside the try, so a non-numeric key throws to the caller.
		for (int ndx=0;  ndx < mskeys.length;  ndx++) {
			params.add(new Integer(mskeys[ndx]));
			if (ndx > 0) { suppliedMskeys.append(","); }
			suppliedMskeys.append("?");
		}
		
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append("select mcMSKEY from mxiv_entry where mcMSKEY in ( ");
		// An entry qualifies when either attribute has the search value GRC10; the outer IN then
		// keeps only the supplied keys.
		sqlBuf.append("select mskey from idmv_jmx_entries where (AttrName = 'MX_REPOSITORY_VALIDATE' or attrname = 'MX_REPOSITORYNAME') and searchvalue='GRC10') ");
		sqlBuf.append("and mcMSKEY in (").append(suppliedMskeys).append(") ");

		try {
	        conn = DBConnectionManager.getConnection();
			prep = conn.prepareStatement(sqlBuf.toString());
	        JDBCUtil.bindVars(prep, params);
	        LogUtil.logSQL(mTracer, myClassName, mn, sqlBuf.toString(), params.toString());
	        rs = prep.executeQuery();
	        while(rs.next())	{
	        	grcPrivMskeys.add(rs.getString("mcMSKEY"));
	        }
		} catch (Exception ex) {
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(Severity.DEBUG, mn, ex);
			}
			// Any failure yields null, which makes checkRisks skip the risk request instead of
			// failing.
			grcPrivMskeys = null;
		} finally {
			JDBCUtil.cleanupConnections(rs, prep, conn);
		}
		return grcPrivMskeys;
	}
	
}
