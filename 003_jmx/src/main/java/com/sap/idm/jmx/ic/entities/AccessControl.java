package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.EntryTypeUtil;
import com.sap.idm.jmx.ic.EntryUtil;
import com.sap.idm.jmx.ic.IDStoreUtil;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.tc.logging.Location;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * holds the entries of the access controls table.
 */
public class AccessControl implements Comparable {
	/**
	 * Relation codes start at 101, above the member types 0 to 4 that matchHelper handles
	 * directly, so they always reach its default branch.
	 */
	public static int MX_RELATION_SELF=101;
	public static int MX_RELATION_MANAGER=102;
	public static int MX_RELATION_OWNER=103;
	public static int MX_RELATION_ROLE_MANAGER=104;
	public static int MX_RELATION_GROUP_MANAGER=105;
	public static int MX_RELATION_DYNAMIC_GROUP_MANAGER=106;
	public static int MX_RELATION_PRIVILEGE_MANAGER=107;
	public static int MX_RELATION_ROLE_MEMBER=108;
	public static int MX_RELATION_DYNAMIC_GROUP_MEMBER=109;
	public static int MX_RELATION_PRIVILEGE_MEMBER=110;
	public static int MX_RELATION_GROUP_MEMBER=111;
	public static int MX_RELATION_SAME_ENTRYTYPE_MEMBER=112;
	public static int MX_RELATION_ANONYMOUS=113;
	
	private int mTaskid;
	private int mMemberType;
	private int mMskey;
	private int mAttrID;
	private String mSQLScript;
	private int mTargetMemberType;
	private int mTargetMskey;
	private int mTargetAttrID;
	private String mTargetSQLScript;
	private int mGroupId;
	
	private boolean mIncludeDisabledEntries;
	
	private static Location mTracer=Location.getLocation(AccessControl.class);
	
	public AccessControl(int aTaskid, int aMemberType, int aMskey,
			int aAttrID, String aSQLScript, int aTargetMemberType,
			int aTargetMskey, int aTargetAttrID, String aTargetSQLScript,
			int aGroupID, boolean aIncludedisabledEntries) {
		super();
		mTaskid=aTaskid;
		mMemberType=aMemberType;
		mMskey=aMskey;
		mAttrID=aAttrID;
		mSQLScript=aSQLScript;
		// A target of member type 1 with mskey 0 is stored as MX_RELATION_SELF. In matchHelper it
		// then matches only when the caller's relation is 101, instead of case 1 matching any
		// entry.
		if (aTargetMemberType==1 && aTargetMskey==0) {
			aTargetMemberType=MX_RELATION_SELF;
		}
		mTargetMemberType=aTargetMemberType;
		mTargetMskey=aTargetMskey;
		mTargetAttrID=aTargetAttrID;
		mTargetSQLScript=aTargetSQLScript;
		mGroupId=aGroupID;
		mIncludeDisabledEntries=aIncludedisabledEntries;
	}

	/**
	 * @return Returns the aAttrID.
	 */
	public int getAttrID() {
		return this.mAttrID;
	}
	/**
	 * @return Returns the aGroupId.
	 */
	public int getGroupId() {
		return this.mGroupId;
	}
	/**
	 * @return Returns the aMemberType.
	 */
	public int getMemberType() {
		return this.mMemberType;
	}
	/**
	 * @return Returns the aMskey.
	 */
	public int getMskey() {
		return this.mMskey;
	}
	/**
	 * @return Returns the aSQLScript.
	 */
	public String getSQLScript() {
		return this.mSQLScript;
	}
	/**
	 * @return Returns the aTargetAttrID.
	 */
	public int getTargetAttrID() {
		return this.mTargetAttrID;
	}
	/**
	 * @return Returns the aTargetMemberType.
	 */
	public int getTargetMemberType() {
		return this.mTargetMemberType;
	}
	/**
	 * @return Returns the aTargetMskey.
	 */
	public int getTargetMskey() {
		return this.mTargetMskey;
	}
	/**
	 * @return Returns the aTargetSQLScript.
	 */
	public String getTargetSQLScript() {
		return this.mTargetSQLScript;
	}
	/**
	 * @return Returns the aTaskid.
	 */
	public int getTaskid() {
		return this.mTaskid;
	}
	/**
	 * @param aI The aAttrID to set.
	 */
	public void setAttrID(int aI) {
		this.mAttrID=aI;
	}
	/**
	 * @param aI The aGroupId to set.
	 */
	public void setGroupId(int aI) {
		this.mGroupId=aI;
	}
	/**
	 * @param aI The aMemberType to set.
	 */
	public void setMemberType(int aI) {
		this.mMemberType=aI;
	}
	/**
	 * @param aI The aMskey to set.
	 */
	public void setMskey(int aI) {
		this.mMskey=aI;
	}
	/**
	 * @param aString The aSQLScript to set.
	 */
	public void setSQLScript(String aString) {
		this.mSQLScript=aString;
	}
	/**
	 * @param aI The aTargetAttrID to set.
	 */
	public void setTargetAttrID(int aI) {
		this.mTargetAttrID=aI;
	}
	/**
	 * @param aI The aTargetMemberType to set.
	 */
	public void setTargetMemberType(int aI) {
		this.mTargetMemberType=aI;
	}
	/**
	 * @param aI The aTargetMskey to set.
	 */
	public void setTargetMskey(int aI) {
		this.mTargetMskey=aI;
	}
	/**
	 * @param aString The aTargetSQLScript to set.
	 */
	public void setTargetSQLScript(String aString) {
		this.mTargetSQLScript=aString;
	}
	/**
	 * @param aI The aTaskid to set.
	 */
	public void setTaskid(int aI) {
		this.mTaskid=aI;
	}
	
	/**
	 * all access controls compare as equal
	 */
	public int compareTo(Object o) {
		// The cast throws ClassCastException for other types. For any two AccessControl objects
		// the result is always 0.
		AccessControl a=this;
		AccessControl b=(AccessControl)o;
		return 0;
	}
	
	/**
	 * Helper method for match/matchTarget
	 * 
	 * @param aLocale current locale used for messages
	 * @param aMemberType member type of the acl
	 * @param aMskey mskey of the acl
	 * @param aAttrID attribute of the acl
	 * @param aSQLScript sql of the acl
	 * @param entry LDAPEntry are we matching
	 * @param aAdminMskey master key of the administrator fulfilling the request
	 * @param aUserMskey master key of the subject of this task
	 * @param aRelation administrator's relation of the subject target
	 * @param aCheckTarget result returned for member type 0
	 * @return true if the acl matches
	 */
	private boolean matchHelper(String aLocale, int aMemberType, int aMskey, int aAttrID, String aSQLScript, Entry entry, int aAdminMskey, int aUserMskey, int aRelation, boolean aCheckTarget) {		
		// Only member type 0 is evaluated without an entry. Every other type returns false when
		// the entry is null.
		if (entry==null && aMemberType!=0)
			return false;
		
		switch (aMemberType) {
			case 0:
				// Type 0 returns aCheckTarget. That is false when match checks the administrator
				// side and true when matchTarget checks the target side.
				return aCheckTarget;
			case 1: 
				// Mskey 0 matches any entry, and so does an exact match on the entry's own mskey.
				if (aMskey==0) {
					return true;
				} else if (aMskey==entry.getMskey()) {
					return true;
				} else {
					try {
						// Otherwise aMskey is taken as a role, privilege, group or dynamic group,
						// and the entry matches if it holds a reference to it. For roles and
						// privileges, both the MXREF_ and the MX_AUTO attribute count. Any other
						// entry type does not match.
						String entrytypename=EntryTypeUtil.getEntryTypeForEntry(aLocale, aMskey);
						if ("MX_ROLE".equals(entrytypename)) {
							int mxref_mx_role = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MXREF_MX_ROLE");
							int mx_autorole = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_AUTOROLE");
							return entry.hasValueForAtribute(mxref_mx_role, Integer.toString(aMskey)) || entry.hasValueForAtribute(mx_autorole, Integer.toString(aMskey));
						} else if ("MX_PRIVILEGE".equals(entrytypename)) {
							int mxref_mx_privilege = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MXREF_MX_PRIVILEGE");
							int mx_autoprivilege = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_AUTOPRIVILEGE");
							return entry.hasValueForAtribute(mxref_mx_privilege, Integer.toString(aMskey)) || entry.hasValueForAtribute(mx_autoprivilege, Integer.toString(aMskey));
						} else if ("MX_GROUP".equals(entrytypename)) {
							int mxref_mx_group = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MXREF_MX_GROUP");
							return entry.hasValueForAtribute(mxref_mx_group, Integer.toString(aMskey));
						} else if ("MX_DYNAMIC_GROUP".equals(entrytypename)) {
							int mxref_mx_dynamic_group = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MXREF_MX_DYNAMIC_GROUP");
							return entry.hasValueForAtribute(mxref_mx_dynamic_group, Integer.toString(aMskey));
						} else {
							return false;
						}
					} catch (IdmException e) {
						// Lookup failures are traced and count as no match.
						mTracer.traceThrowableT(500,"Exception evaluating access control",e);
						return false;
					}
				}
			case 2:
				// Type 2 leaves the switch and reaches the final return true, so it matches every
				// non-null entry.
				break;
			case 3: {
				// SQL filter: the entry matches if its mskey is in the result
				StringBuffer sql = new StringBuffer(aSQLScript);
				ArrayList params = new ArrayList(); 
				HashMap vars = new HashMap();
				// These are the variables the SQL script may use. extractVariables fills params,
				// which matchFilter binds to the prepared statement.
				vars.put("ADMINMSKEY", new Integer(aAdminMskey));
				vars.put("USERMSKEY", new Integer(aUserMskey));
				JDBCUtil.extractVariables(sql, params, vars);
				return matchFilter(sql.toString(), params, entry.getMskey());
				}
			case 4:
				// Type 4 ignores the entry. It passes the subject, the attribute and the
				// administrator mskey to EntryUtil.refersEntry.
				return EntryUtil.refersEntry(aLocale, aUserMskey, aAttrID, aAdminMskey);
			default:
				// Any other member type is treated as a relation code and matches only when it
				// equals aRelation. match passes -1, so relation codes never match on the
				// administrator side.
				if (aRelation>=0) {
					return aMemberType==aRelation;
				} else {			
					return false;
				}
		} 
		return true;
	}
	
	/**
	 * @param aLocale
	 * @param aEntry LDAP entry to match
	 * @param aTargetMskey the target of the request
	 * @return true if this ACL matches the LDAP entry for this target
	 */
	public boolean match(String aLocale, Entry aEntry, int aTargetMskey) {
		// aEntry must be non-null, because its mskey is read before matchHelper runs. Here the
		// entry is the administrator, so the administrator mskey is the entry's own mskey and
		// aTargetMskey is used as the user mskey.
		return matchHelper(aLocale, getMemberType(),
				getMskey(), getAttrID(),
				getSQLScript(),
				aEntry, aEntry.getMskey(),
				aTargetMskey, -1, 
				false);
	}
	
	/**
	 * @param aLocale
	 * @param aAdminUser LDAP entry of the administrator
	 * @param aEntry LDAP entry of the target
	 * @param aCurrentMskey master key of the target
	 * @param aRelation rights of the administrator against the target
	 * @return true if this ACL matches the LDAP entry for this target
	 */
	public boolean matchTarget(final String aLocale, final Entry aAdminUser, Entry aEntry, int aCurrentMskey, int aRelation) {
		// A null target entry gives target mskey 0.
		int targetmskey=aEntry==null?0:aEntry.getMskey();
		// The administrator side must match before the target rule is evaluated at all.
		if (!match(aLocale, aAdminUser, targetmskey))
			return false;
		// For member type 4 the administrator check already involved the target mskey, so the
		// target rule is skipped.
		if (getMemberType()==4)
			return true;
		// On the target side, aCurrentMskey is used as the administrator mskey and the target
		// entry's mskey as the user mskey.
		return matchHelper(aLocale, getTargetMemberType(), 
				getTargetMskey(), getTargetAttrID(), 
				getTargetSQLScript(), aEntry, aCurrentMskey, targetmskey, aRelation, true);
	}
	
	
	/**
	 * @param aSQL a SELECT statement returning master keys as first parameter
	 * @param aParams variables for the SELECT-Statement
	 * @param aMskey master key to count
	 * @return true if master key is found in the SELECT-Statements output
	 */
	private boolean matchFilter(String aSQL, ArrayList aParams, int aMskey) {
		boolean match=false;
		Connection c=null;
		PreparedStatement ps=null;
		ResultSet rs = null;
		
		try {
			c=DBConnectionManager.getConnection();
			ps=c.prepareStatement(aSQL);
			
			JDBCUtil.bindVars(ps, aParams);
			
			rs=ps.executeQuery();
			
			// Only the first column is read. The scan stops at the first row equal to aMskey, and
			// an empty result means no match.
			while (rs.next()) {
				int x=rs.getInt(1);
				if (x==aMskey) {
					match=true;
					break;
				}
			}	
		} catch (SQLException e) { 
			// An SQL error counts as no match. The finally block still releases the result set,
			// statement and connection.
			return false;
		} finally {
			JDBCUtil.cleanupConnections(rs,ps,c);
		}

		return match;
	}


	/**
	 *
	 * @return true if disabled entries should be included in results
	 */
	public boolean isIncludeDisabledEntries() {
		return mIncludeDisabledEntries;
	}


	/**
	 * @param aB true to include disabled entries in result set
	 */
	public void setIncludeDisabledEntries(boolean aB) {
		mIncludeDisabledEntries=aB;
	}
	
	
}
