package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_LinkHistory;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.AttributeValue;
import com.sap.idm.jmx.ic.entities.EntryType;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.Utilities;
import com.sap.tc.logging.Location;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * Helper methods for reading and evaluating identity store entries.
 */
public class EntryUtil {

	private static Location mTracer = Location.getLocation(EntryUtil.class);
	private static String myClassName = "EntryUtil"; //$NON-NLS-1$
	private static boolean hasManageTabVisibility = false;
	private static ArrayList privilegesAssigned = new ArrayList();

	private static void addOrderByClause(IDStore ids, StringBuffer sql) {
		sql.append(" ORDER BY "); //$NON-NLS-1$
		if (ids.getAttrID("MXREF_MX_PRIVILEGE") < ids.getAttrID("MXREF_MX_ROLE")) { //$NON-NLS-1$ //$NON-NLS-2$
			// checking for the constraint that says acquire all role type
			// recipients first then privileges.
			sql.append(" mcAttrId DESC,"); //$NON-NLS-1$
		} else {
			// Catch-all for other cases
			sql.append(" mcAttrId,"); //$NON-NLS-1$
		}
		sql.append(" mcUniqueId DESC"); //$NON-NLS-1$
	}


	/**
	 * returns the set of contexts that are common to all roles supplied
	 * 
	 * @param aLocale
	 *            ISO locale
	 * @param aCurrentUserMskey
	 *            MSKEY of current user
	 * @param entryids
	 *            MSKEY of roles
	 * @return array of supported contexts
	 * @throws IdmException
	 */
	public static EntryType[] getCommonContexts(String aLocale,
			int aCurrentUserMskey, int entryids[]) throws IdmException {
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		// get the attribute ID of MX_CTX_TYPE
		int mxctxtypeid = ids.getAttrID("MX_CTX_TYPE"); //$NON-NLS-1$

		HashSet allSupported = new HashSet();

		for (int i = 0; i < entryids.length; i++) {
			int entry = entryids[i];

			// get the set of contexts that the role supports
			AttributeValue[] val = EntryUtil.getValueOfUser(aLocale,
					aCurrentUserMskey, entry, mxctxtypeid);
			// throw an exception if there are no values
			if (val.length == 0) {
				throw new IdmException(200, "You must choose context per role"); //$NON-NLS-1$
			}
			HashSet supported = new HashSet();
			for (int j = 0; j < val.length; j++) {
				// get the ObjectClass ID
				int etid = EntryTypeUtil
						.getEntryTypeID(aLocale, val[j].getValue());
				supported.add(new Integer(etid));
			}
			if (i == 0) {
				allSupported.addAll(supported);
			} else {
				// check that all contexts are the same
				if (allSupported.size() != supported.size()) {
					throw new IdmException(200,
							"You must choose context per role"); //$NON-NLS-1$
				} else if (allSupported.addAll(supported)) {
					throw new IdmException(200,
							"You must choose context per role"); //$NON-NLS-1$
				}
			}
		}
		ArrayList list = new ArrayList();

		Iterator iter = allSupported.iterator();
		while (iter.hasNext()) {
			// loop through the object classes and add them to the result set
			Integer element = (Integer) iter.next();
			EntryType et = EntryTypeUtil.getEntryType(aLocale, element);
			list.add(et);
		}
		// convert list to array
		return (EntryType[]) (EntryType[]) list.toArray(new EntryType[list
				.size()]);
	}

	/**
	 * determines whether an object has been deactivated or not
	 * 
	 * @param aLocale
	 * @param aCurrentUser
	 * @param aEntryMSKEY
	 * @return true if deactivated
	 */
	public static boolean isEntryInactive(String aLocale, int aCurrentUser,
			int aEntryMSKEY) throws IdmException {
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		SAP_ITSAM_IDM_AttributeValue[] vals = EntryUtil.getValueOfUser(aLocale,
				aCurrentUser, aEntryMSKEY, new Integer[] { new Integer(ids
						.getAttrID("MX_INACTIVE")) }); //$NON-NLS-1$
		return vals.length > 0;
	}

	/**
	 * gets the link history
	 * 
	 * @param aLocale
	 * @param aTop
	 *            will retrieve the top rows
	 * @param aScope
	 *            will determine scope - if 1 is specified, this method
	 *            will return the history of a particular user entry; if 2 is
	 *            specified, this method will get the history for the particular
	 *            link; if any other value is passed then this method will load
	 *            the history for all entries
	 * @param aId
	 *            entry id or link id to facilitate scope
	 * @param aFilter
	 *            if 1, then only attestations, if 2, then only
	 *            approval history, otherwise all history retrieved
	 * @return list of history items
	 */
	public static ArrayList<SAP_ITSAM_IDM_LinkHistory> getLinkHistory(String aLocale, int aTop,
			int aScope, int aId, int aFilter) throws IdmException {
		String mn = "getLinkHistory"; //$NON-NLS-1$
		ArrayList<Object> params = new ArrayList<Object>();

		ArrayList<SAP_ITSAM_IDM_LinkHistory> historyList = new ArrayList<SAP_ITSAM_IDM_LinkHistory>();

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			IDStoreUtil.getIDStoreProperties(aLocale);

			StringBuffer sqlBuf = new StringBuffer();

			boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2 = DBConnectionManager.isDB2Mode();

			sqlBuf.append("SELECT "); //$NON-NLS-1$
			if (aTop > 0 && !isOracle && !isDB2) {			
				sqlBuf.append("TOP " + aTop + " "); //$NON-NLS-1$ //$NON-NLS-2$
			}
			sqlBuf.append("LinkId, AssignedDate, ValidFrom, ValidTo, AuditDate, ResponsibleMSKEY, ResponsibleMSKEYVALUE, ResponsibleDisplayName, UserMSKEY, userMSKEYVALUE, UserDisplayName, AssignmentMSKEY, AssignmentMSKEYVALUE, AssignmentDisplayName, ContextMSKEY, ContextMSKEYVALUE, ContextDisplayName, AuditId, Operation, OperationText, Reason, AdditionalInfo, NewValidFrom, NewValidTo, DelegatedFrom, DelegatedTo "); //$NON-NLS-1$
			sqlBuf.append("FROM idmv_linkaudit_ext2 "); //$NON-NLS-1$

			if (!isOracle && !isDB2) {
				sqlBuf.append("with (nolock) "); //$NON-NLS-1$
			}

			sqlBuf.append("where "); //$NON-NLS-1$
			if (aScope == 1) {
				sqlBuf.append("UserMSKEY=? and "); //$NON-NLS-1$
				params.add(new Integer(aId));
			} else if (aScope == 2) {
				sqlBuf.append("LinkId=? and "); //$NON-NLS-1$
				params.add(new Integer(aId));
			}
			if (aFilter == 1) {
				sqlBuf.append("Operation >= 45 and Operation <= 62 "); // attestation //$NON-NLS-1$
			} else if (aFilter == 2) {
				sqlBuf
						.append("Operation in (14,15,18,19,23,24,26,27,28,30,31,32,34,35,36,37,38,39,40,41) "); // approval history //$NON-NLS-1$
			} else {
				sqlBuf
						.append("(Operation in (14,15,18,19,23,24,26,27,28,30,31,32,34,35,36,37,38,39,40,41) or (Operation >= 45 and Operation <= 62)) "); // all history //$NON-NLS-1$
			}
			sqlBuf.append("Order by LinkId DESC, AuditDate DESC"); //$NON-NLS-1$

			if (aTop > 0 && (isOracle || isDB2)) {
				StringBuffer tempSqlBuf = new StringBuffer();
				tempSqlBuf.append("select * from ("); //$NON-NLS-1$
				tempSqlBuf.append(sqlBuf.toString());
				tempSqlBuf.append(") where rownum <= " + aTop); //$NON-NLS-1$
				sqlBuf = tempSqlBuf;
			}

			conn = DBConnectionManager.getConnection();
			ps = conn.prepareStatement(sqlBuf.toString());
			JDBCUtil.bindVars(ps, params);
			LogUtil.logSQL(mTracer, myClassName, "getLinkHistory", sqlBuf //$NON-NLS-1$
					.toString(), params.toString());
			rs = ps.executeQuery();


			while (rs.next()) {

				SAP_ITSAM_IDM_LinkHistory historyListItem = new SAP_ITSAM_IDM_LinkHistory();

				historyListItem.setLinkId(rs.getInt("LinkId")); //$NON-NLS-1$

				historyListItem.setAssignedDate(Utilities.obtainTimeFromSQLDate(rs.getDate("AssignedDate"))); //$NON-NLS-1$
				historyListItem.setValidFrom(Utilities.obtainTimeFromSQLDate(rs.getDate("ValidFrom"))); //$NON-NLS-1$
				historyListItem.setValidTo(Utilities.obtainTimeFromSQLDate(rs.getDate("ValidTo"))); //$NON-NLS-1$
				historyListItem.setAuditDate(Utilities.obtainTimeFromSQLDate(rs.getDate("AuditDate"))); //$NON-NLS-1$

				historyListItem.setResponsibleMSKEY(rs.getInt("ResponsibleMSKEY")); //$NON-NLS-1$
				historyListItem.setResponsibleMSKEYVALUE(rs.getString("ResponsibleMSKEYVALUE")); //$NON-NLS-1$
				historyListItem.setResponsibleDisplayName(IDStoreUtil.getLanguageTranslation(aLocale, rs.getInt("ResponsibleMSKEY"), rs.getString("ResponsibleDisplayName"))); //$NON-NLS-1$ //$NON-NLS-2$

				historyListItem.setUserMSKEY(rs.getInt("UserMSKEY")); //$NON-NLS-1$
				historyListItem.setUserMSKEYVALUE(rs.getString("UserMSKEYVALUE")); //$NON-NLS-1$
				historyListItem.setUserDisplayName(IDStoreUtil.getLanguageTranslation(aLocale, rs.getInt("UserMSKEY"), rs.getString("UserDisplayName"))); //$NON-NLS-1$ //$NON-NLS-2$

				historyListItem.setAssignmentMSKEY(rs.getInt("AssignmentMSKEY")); //$NON-NLS-1$
				historyListItem.setAssignmentMSKEYVALUE(rs.getString("AssignmentMSKEYVALUE")); //$NON-NLS-1$
				historyListItem.setAssignmentDisplayName(IDStoreUtil.getLanguageTranslation(aLocale, rs.getInt("AssignmentMSKEY"), rs.getString("AssignmentDisplayName"))); //$NON-NLS-1$ //$NON-NLS-2$

				historyListItem.setContextMSKEY(rs.getInt("ContextMSKEY")); //$NON-NLS-1$
				historyListItem.setContextMSKEYVALUE(rs.getString("ContextMSKEYVALUE")); //$NON-NLS-1$
				historyListItem.setContextDisplayName(IDStoreUtil.getLanguageTranslation(aLocale, rs.getInt("ContextMSKEY"), rs.getString("ContextDisplayName"))); //$NON-NLS-1$ //$NON-NLS-2$

				historyListItem.setAuditId(rs.getInt("AuditId")); //$NON-NLS-1$
				historyListItem.setOperation(rs.getInt("Operation")); //$NON-NLS-1$
				historyListItem.setOperationText(rs.getString("OperationText")); //$NON-NLS-1$
				historyListItem.setReason(rs.getString("Reason")); //$NON-NLS-1$
				historyListItem.setAdditionalInfo(rs.getString("AdditionalInfo")); //$NON-NLS-1$

				historyListItem.setNewValidFrom(Utilities.obtainTimeFromSQLDate(rs.getDate("NewValidFrom"))); //$NON-NLS-1$
				historyListItem.setNewValidTo(Utilities.obtainTimeFromSQLDate(rs.getDate("NewValidTo"))); //$NON-NLS-1$
				historyListItem.setDelegatedFrom(rs.getInt("DelegatedFrom")); //$NON-NLS-1$
				historyListItem.setDelegatedTo(rs.getInt("DelegatedTo")); //$NON-NLS-1$
				
				historyList.add(historyListItem);
			}
		} catch (Exception ex) {
			String aKey = "ErrorGettingLinkHistory"; //$NON-NLS-1$
			if(aFilter==1){
				aKey = "ErrorGettingAttestationHistory"; //$NON-NLS-1$
			}
			if(aFilter==2){
				aKey = "ErrorGettingApprovalHistory"; //$NON-NLS-1$
			}
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), aKey);
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, ex);
			}

			throw new IdmException(2, x);
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, conn);
		}
		return historyList;
	}

	/**
	 * return array of references that this item links to.
	 * 
	 * @param aLocale
	 *            language locale
	 * @param showFutureOnly
	 *            if true, return only future-enabled links
	 * @param resultsize
	 *            maximum number of links read per member attribute
	 * @param entryMskeyList
	 *            Set of MSKEYs of the entries Contexts (Space or Organization)
	 *            for which we are interested in getting to know its member's
	 *            references (users or groups assigned)
	 * @param userMskeyList
	 *            Set of MSKEYs of the entries members (users or groups) that
	 *            are assigned to the contexts/entries specified in
	 *            entryMskeyList.
	 * @return Array of references
	 */
	public static SAP_ITSAM_IDM_AttributeValue[] getMemberReferenceAttribs(String aLocale, boolean showFutureOnly, int resultsize, ArrayList entryMskeyList, ArrayList userMskeyList, ArrayList attributeMskeyList) {
		String mn = "getMemberReferenceAttribs"; //$NON-NLS-1$
		ArrayList list = new ArrayList();
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		SAP_ITSAM_IDM_AttributeValue[] rows;
		try {
			boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2 = DBConnectionManager.isDB2Mode();
			IDStoreUtil.getIDStoreProperties(aLocale);

			String sql=""; //$NON-NLS-1$

			// first, get the list of member attributes made up of MXMEMBER_* and their corresponding entry types they reference
			ArrayList listMemberAttrs = new ArrayList();
			c = DBConnectionManager.getConnection();
			ps = EntryUtil.getPreparedStmtForMemberAttrs(aLocale, attributeMskeyList, c);
			rs = ps.executeQuery();
			while (rs.next()) {
				SAP_ITSAM_IDM_Attribute attrib = new SAP_ITSAM_IDM_Attribute();
				attrib.setID(rs.getInt("Attr_ID")); //$NON-NLS-1$
				attrib.setName(rs.getString("AttrName"));//$NON-NLS-1$
				attrib.setDisplayName(rs.getString("display_name"));//$NON-NLS-1$
				attrib.setReferenceEntryType(rs.getInt("ReferenceObjectClass")); //$NON-NLS-1$
				listMemberAttrs.add(attrib);
			} 
			// goes through list of all MX_member_* attributes acquired in above query
			for (int ndx = 0; ndx < listMemberAttrs.size(); ndx++) {
				SAP_ITSAM_IDM_Attribute attrib = (SAP_ITSAM_IDM_Attribute)listMemberAttrs.get(ndx);

				// first, get all the mxmember_* 's members, by looking it up w/ mxiv_link_entry
				StringBuffer sqlEntryBuf = new StringBuffer();
				if (!isOracle && !isDB2) {
					sqlEntryBuf.append("select top ").append(resultsize); //$NON-NLS-1$
				} else {
					sqlEntryBuf.append("select * from ( select "); //$NON-NLS-1$
				}
				sqlEntryBuf.append(" mcUniqueId, mcOtherMSKEY, mcThisMSKEY, mcAddedTime, mcModifyTime, mcAssigner, mcContextMSKEY, mcValidFrom, mcValidTo "); //$NON-NLS-1$
				if (!isOracle && !isDB2) {
					sqlEntryBuf.append("from mxiv_link_entry with (nolock) "); //$NON-NLS-1$
				} else {
					sqlEntryBuf.append("from mxiv_link_entry "); //$NON-NLS-1$
				}
				sqlEntryBuf.append("where mcOtherMSKEY in ("); //$NON-NLS-1$
				for (int i = 0; i < entryMskeyList.size(); i++) {
					if (i > 0) {
						sqlEntryBuf.append(","); //$NON-NLS-1$
					}
					sqlEntryBuf.append("?"); //$NON-NLS-1$
				}
				sqlEntryBuf.append(") and mcThisEntryType=? "); //$NON-NLS-1$
		
				// add userMskeyList if there's something to add.
				if (userMskeyList != null && userMskeyList.size() > 0) {
					sqlEntryBuf.append("and  mcThisMSKEY in ("); //$NON-NLS-1$
					for (int i = 0; i < userMskeyList.size(); i++) {
						if (i > 0) {
							sqlEntryBuf.append(","); //$NON-NLS-1$
						}
						sqlEntryBuf.append("?"); //$NON-NLS-1$
					}
					sqlEntryBuf.append(") "); //$NON-NLS-1$
				}
				
				sqlEntryBuf.append(" and mcAttrId in (select Attr_ID from mxi_attributes where AttrName like 'MXREF_%') "); //$NON-NLS-1$
				if (showFutureOnly) {
					sqlEntryBuf.append("and mcLinkState = 1 and mcExecState >=512 and mcExecState < 1024 ");//$NON-NLS-1$
				} else {
					sqlEntryBuf.append("and mcLinkState in (0, 1) ");//$NON-NLS-1$
				}
		
				if (isOracle || isDB2 ) {
					sqlEntryBuf.append(") where ROWNUM<=").append(resultsize);//$NON-NLS-1$
				}
		
				sql = sqlEntryBuf.toString().toUpperCase();
				ps = c.prepareStatement(sql);
				int i =0;
				for (i = 0; i < entryMskeyList.size(); i++) {
					ps.setInt(i + 1, ((Integer) entryMskeyList.get(i)).intValue());
				}
				ps.setInt(i+1, attrib.getReferenceEntryType());
				
				// add userMskeyList if there's something to add.
				if (userMskeyList != null && userMskeyList.size() > 0) {
					for (int j = 0; j < userMskeyList.size(); j++) {
						i++;
						ps.setInt(i + 1, Integer.parseInt((String) userMskeyList.get(j)));
					}
				}
		
				if (mTracer.beDebug()){
					LogUtil.logSQL(mTracer, myClassName, "getMemberReferenceAttribs", sql, entryMskeyList.toString()+", " +attrib.getReferenceEntryType()); //$NON-NLS-1$ //$NON-NLS-2$
				}
				rs = ps.executeQuery();
				while (rs.next()) {
						SAP_ITSAM_IDM_AttributeValue attribValue = new SAP_ITSAM_IDM_AttributeValue();
						attribValue.setAttributeID(attrib.getID());
						attribValue.setDisplayValue(attrib.getDisplayName());
						attribValue.setAttributeName(attrib.getName());
	
						attribValue.setContextId(rs.getInt("mcContextMSKEY")); //$NON-NLS-1$
						int mskey = rs.getInt("mcContextMSKEY"); //$NON-NLS-1$				
						if (mskey > 0) {
							String str = followReference(aLocale, c, mskey);
							attribValue.setContextDisplayName(str);
						}
						
						attribValue.setAddedTime(rs.getTimestamp("mcAddedTime").getTime()); //$NON-NLS-1$
						attribValue.setModifiedTime(rs.getTimestamp("mcModifyTime").getTime()); //$NON-NLS-1$
	
						mskey = rs.getInt("mcAssigner");//$NON-NLS-1$
						attribValue.setAssigner(mskey + ""); //$NON-NLS-1$
		
						mskey = rs.getInt("mcThisMSKEY"); //$NON-NLS-1$				
						attribValue.setValueId(mskey);

						if (mskey > 0) {
							String str = followReference(aLocale, c, mskey);
							attribValue.setValue(str);
						} else {
							attribValue.setValue(""); //$NON-NLS-1$	
						}
						Timestamp t = rs.getTimestamp("mcValidFrom"); //$NON-NLS-1$
						attribValue.setValidFrom(t == null ? 0 : t.getTime());
						t = rs.getTimestamp("mcValidTo"); //$NON-NLS-1$
						attribValue.setValidTo(t == null ? 0 : t.getTime());
						attribValue.setUIAttributeID(rs.getInt("mcUniqueId")); //$NON-NLS-1$
						list.add(attribValue);
				}	// end of while link entry loop
			} // end of for loop for MX_attributes
		
		

			rows = (SAP_ITSAM_IDM_AttributeValue[]) (SAP_ITSAM_IDM_AttributeValue[]) list.toArray(new SAP_ITSAM_IDM_AttributeValue[list.size()]);
		} catch (Exception e) {
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			return new SAP_ITSAM_IDM_AttributeValue[0];
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
		return rows;
	}
	

	public static PreparedStatement getPreparedStmtForMemberAttrs(String aLocale, ArrayList attributeMskeyList, Connection c) throws IdmException, SQLException {
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		String mn = "getPreparedStmtForMemberAttrs"; //$NON-NLS-1$
		PreparedStatement ps = null;

		// restrict to the given attribute IDs when any are supplied
		if (attributeMskeyList != null && attributeMskeyList.size() != 0) {
			
			StringBuffer sqlBuf = new StringBuffer();
			sqlBuf.append("select Attr_ID, AttrName, display_name, ReferenceObjectClass from mxi_attributes where IS_ID = ? and AttrName like 'MXMEMBER_%' AND Attr_ID in ("); //$NON-NLS-1$
			for (int i = 0; i < attributeMskeyList.size(); i++) {
				if (i > 0) {
					sqlBuf.append(","); //$NON-NLS-1$
				}
				sqlBuf.append("?"); //$NON-NLS-1$
			}
			sqlBuf.append(")"); //$NON-NLS-1$

			String sql=sqlBuf.toString().toUpperCase();
			ps = c.prepareStatement(sql);
			ps.setInt(1, ids.getID());
			for (int i = 0; i < attributeMskeyList.size(); i++) {
				ps.setInt(i + 2, ((Integer) attributeMskeyList.get(i)).intValue());
			}
			if (mTracer.beDebug()) {
				LogUtil.logSQL(mTracer, myClassName, mn, sql, ids.getID()+attributeMskeyList.toString());
			}

		}
		else {
			String sql = "select Attr_ID, AttrName, display_name, ReferenceObjectClass from mxi_attributes where IS_ID = ? and AttrName like 'MXMEMBER_%'".toUpperCase();
			ps = c.prepareStatement(sql);
			ps.setInt(1, ids.getID());
			if (mTracer.beDebug()) {
				LogUtil.logSQL(mTracer, myClassName, mn, sql, ids.getID()+""); 
			}
		}	
		return ps;
	}


	public static boolean hasManageTabVisibility() {
		return hasManageTabVisibility;
	}

	public static void setHasManageTabVisibility(boolean hasManageTabVisibility) {
		EntryUtil.hasManageTabVisibility = hasManageTabVisibility;
	}
	


	
	/**
	 * 
	 * Check whether the given tab privilege is among the assigned privileges
	 * 
	 * @param tabPrivilege name of the privilege
	 * 
	 */
	public static boolean hasTabPrivilege(String tabPrivilege) {
		if (privilegesAssigned != null && privilegesAssigned.size() > 0) {
			return privilegesAssigned.contains(tabPrivilege); 
		}
		return false;
	}
	
	/**
	 * 
	 * Removes curly braces and !! character sequences from a reference value
	 * 
	 * @param aValue
	 * @return aValue
	 * 
	 */
	public static String sanitizeReferenceAttribData(String aValue) {
		if (aValue != null && aValue.length() > 0) {
			do {
				aValue = aValue.replaceAll("\\{", ""); //$NON-NLS-1$ //$NON-NLS-2$
				aValue = aValue.replaceAll("\\}", ""); //$NON-NLS-1$ //$NON-NLS-2$
				aValue = aValue.replaceAll("!!", ""); //$NON-NLS-1$ //$NON-NLS-2$				
			}while (aValue.contains("!!") || aValue.contains("\\{") || aValue.contains("\\}"));
		}
		return aValue;
	}
	
	


	
}
