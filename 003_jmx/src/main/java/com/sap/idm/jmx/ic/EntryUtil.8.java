package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.exceptions.IdmAccessDeniedException;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.KeyValuePair;
import com.sap.idm.jmx.ic.entities.Task;
import com.sap.idm.jmx.perm.IDMPermission;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.Base64;
import com.sap.idm.jmx.util.Configuration;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.tc.logging.Location;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

public class EntryUtil {

	private static Location mTracer = Location.getLocation(EntryUtil.class);

	//Holds the names of the visibility privileges assigned to the current user
	private static ArrayList privilegesAssigned = new ArrayList();

	public static KeyValuePair[] getTabVisibility(String aLocale, int aCurrentUser) throws IdmException {

		setHasManageTabVisibility(false);
		privilegesAssigned.clear();

		String todo                        = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:TAB_TODO") + "";
		String manage                      = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:TAB_MANAGE") + "";
		String history                     = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:TAB_HISTORY") + "";
		String report                      = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:TAB_REPORT") + "";
		String config_audit                = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:CONFIG_AUDIT") + "";
		String config_r                    = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:CONFIG_R") + "";
		String config_rw                   = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:CONFIG_RW") + "";
		String transport_export            = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:TRANSPORT:EXPORT") + "";
		String transport_import            = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:TRANSPORT:IMPORT") + "";
		String trace                       = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:TAB_TRACE") + "";
		String threshold                   = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:TAB_THRESHOLD") + "";
		String messagetemplates_r          = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:MSGTEMPLATE:R") + "";
		String messagetemplates_rw         = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:MSGTEMPLATE:RW") + "";
		String approvals_readonly          = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:APPROVALS:READONLY") + "";
		String approvals_process           = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:APPROVALS:PROCESS") + "";
		String approvals_modify            = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:APPROVALS:MODIFY") + "";
		String managed_approvals_readonly  = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:MANAGED_APPROVALS:READONLY") + "";
		String managed_approvals_process   = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:MANAGED_APPROVALS:PROCESS") + "";
		String managed_approvals_modify    = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:MANAGED_APPROVALS:MODIFY") + "";
		String approval_history            = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:APPROVALHISTORY") + "";
		String managed_apphistory          = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:MANAGED_APPHISTORY") + "";
		String role_management_view        = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:ROLE_MANAGEMENT:VIEW") + "";
		String role_management_edit        = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:ROLE_MANAGEMENT:EDIT") + "";

		IUser user = UMFactory.getAuthenticator().getLoggedInUser();

		boolean isWorkflowUser = user.hasPermission(new IDMPermission("SELFSERVICE"));

		boolean isMonitoringAdmin = user.hasPermission(new IDMPermission("MONITORING_ADMINISTRATION"));
		boolean isMonitoringSupport = user.hasPermission(new IDMPermission("MONITORING_SUPPORT"));

		boolean showAnyThing = isMonitoringAdmin || isMonitoringSupport || isWorkflowUser;

		if(!showAnyThing) {
			throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AccessDenied"));
		}

		boolean isConfigR = false;
		boolean isConfigRW = false;
		boolean isTransExp = false;
		boolean isTransImp = false;

		boolean showOverViewTab = false;

		String showselfservice = Configuration.getValueSimple("com.sap.idm.jmx.show_selfservice", "TRUE");

		boolean showss = Boolean.valueOf(showselfservice).booleanValue();

		boolean showSelfServiceTab = showss && aCurrentUser > 0 && isWorkflowUser;

		boolean showToDoTab = false;
		boolean showManageTab = false;
		boolean showHistoryTab = false;
		boolean showReportTab = false;

		boolean showMonitoringTab = false;

		boolean showConfigAuditTab = false;

		showMonitoringTab = isMonitoringAdmin || isMonitoringSupport;

		boolean showTraceTab = false;

		boolean showThresholdTab = false;

		boolean isMessageTemplatesR = false;
		boolean isMessageTemplatesRW = false;

		boolean has_approvals_readonly         = false;
	    boolean has_approvals_limited          = false;
	    boolean has_approvals_full             = false;
	    boolean has_managed_approvals_readonly = false;
	    boolean has_managed_approvals_limited  = false;
	    boolean has_managed_approvals_full     = false;
	    boolean has_approval_history           = false;
		boolean has_managed_apphistory         = false;
		boolean has_role_management_view       = false;
		boolean has_role_management_edit       = false;

		if(aCurrentUser > 0) {
			SAP_ITSAM_IDM_AttributeValue[] mxref_mx_privilege_vals = getValueOfUser(aLocale, aCurrentUser, aCurrentUser, IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MXREF_MX_PRIVILEGE"), "1", false);

			SAP_ITSAM_IDM_AttributeValue[] mxref_mx_autoprivilege_vals = getValueOfUser(aLocale, aCurrentUser, aCurrentUser, IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_AUTOPRIVILEGE"), "1", false);

			ArrayList all_privileges = new ArrayList();
			if(mxref_mx_privilege_vals != null && mxref_mx_privilege_vals.length > 0) {
				all_privileges.addAll(Arrays.asList(mxref_mx_privilege_vals));
			}
			if(mxref_mx_autoprivilege_vals != null && mxref_mx_autoprivilege_vals.length > 0) {
				all_privileges.addAll(Arrays.asList(mxref_mx_autoprivilege_vals));
			}

			for(int ndx = 0; ndx < all_privileges.size(); ndx++) {

				SAP_ITSAM_IDM_AttributeValue value = (SAP_ITSAM_IDM_AttributeValue)all_privileges.get(ndx);

				String v = value.getValue();

				if(todo.equals(v)) {
					showToDoTab = true;
					privilegesAssigned.add("TAB_TODO");
				}
				else if(manage.equals(v)) {
					showManageTab = true;
					privilegesAssigned.add("MANAGE");
				}
				else if(history.equals(v)) {
					showHistoryTab = true;
					privilegesAssigned.add("HISTORY");
				}
				else if(report.equals(v)) {
					showReportTab = true;
					privilegesAssigned.add("REPORT");
				}
				else if(config_audit.equals(v)) {
					showConfigAuditTab = true;
					privilegesAssigned.add("CONFIG_AUDIT");
				}
				else if(config_r.equals(v)) {
					isConfigR = true;
					privilegesAssigned.add("SYSTEM_PARAMS_R");
					privilegesAssigned.add("SYSTEM_PARAMS");
				}
				else if(config_rw.equals(v)) {
					isConfigRW = true;
					privilegesAssigned.add("SYSTEM_PARAMS_RW");
					privilegesAssigned.add("SYSTEM_PARAMS");
				}
				else if(transport_export.equals(v))
				{
					isTransExp = true;
					privilegesAssigned.add("TRANSPORT");
					privilegesAssigned.add("TRANSPORT_EXPORT");
				}
				else if(transport_import.equals(v))
				{
					isTransImp = true;
					privilegesAssigned.add("TRANSPORT");
					privilegesAssigned.add("TRANSPORT_IMPORT");
				}
				else if(trace.equals(v)) {
					showTraceTab = true;
					privilegesAssigned.add("TRACE_DATA");
				}
				else if(threshold.equals(v)) {
					showThresholdTab = true;
					privilegesAssigned.add("THRESHOLD_DATA");
				}
				else if(messagetemplates_r.equals(v)) {
					isMessageTemplatesR = true;
					privilegesAssigned.add("MX_PRIV:WD:MSGTEMPLATE:R");
				}
				else if(messagetemplates_rw.equals(v)) {
					isMessageTemplatesRW = true;
					privilegesAssigned.add("MX_PRIV:WD:MSGTEMPLATE:RW");
				}
				else if(approvals_readonly.equals(v)) {
				    has_approvals_readonly         = true;
				    privilegesAssigned.add("MX_PRIV:APPROVALS:READONLY");
				}
				else if(approvals_process.equals(v)) {
				    has_approvals_limited          = true;
				    privilegesAssigned.add("MX_PRIV:APPROVALS:PROCESS");
				}
				else if(approvals_modify.equals(v)) {
				    has_approvals_full             = true;
				    privilegesAssigned.add("MX_PRIV:APPROVALS:MODIFY");
				}
				else if(managed_approvals_readonly.equals(v)) {
				    has_managed_approvals_readonly = true;
				    privilegesAssigned.add("MX_PRIV:MANAGED_APPROVALS:READONLY");
				}
				else if(managed_approvals_process.equals(v)) {
				    has_managed_approvals_limited  = true;
				    privilegesAssigned.add("MX_PRIV:MANAGED_APPROVALS:PROCESS");
				}
				else if(managed_approvals_modify.equals(v)) {
				    has_managed_approvals_full     = true;
				    privilegesAssigned.add("MX_PRIV:MANAGED_APPROVALS:MODIFY");
				}
				else if(approval_history.equals(v)) {
				    has_approval_history           = true;
				    privilegesAssigned.add("MX_PRIV:APPROVALHISTORY");
				}
				else if(managed_apphistory.equals(v)) {
				    has_managed_apphistory         = true;
				    privilegesAssigned.add("MX_PRIV:MANAGED_APPHISTORY");
				}
				else if(role_management_view.equals(v)) {
					has_role_management_view       = true;
					privilegesAssigned.add("MX_PRIV:ROLE_MANAGEMENT:VIEW");
				}
				else if(role_management_edit.equals(v)) {
					has_role_management_edit       = true;
					privilegesAssigned.add("MX_PRIV:ROLE_MANAGEMENT:EDIT");
				}
			}
		}

		setHasManageTabVisibility(showManageTab);

		ArrayList privsList = new ArrayList();

		privsList.add(new KeyValuePair("OVERVIEW", Boolean.toString(showOverViewTab)));
		privsList.add(new KeyValuePair("SELF_SERVICE", Boolean.toString(showSelfServiceTab)));
		privsList.add(new KeyValuePair("TAB_TODO", Boolean.toString(showToDoTab)));
		privsList.add(new KeyValuePair("MANAGE", Boolean.toString(showManageTab)));
		privsList.add(new KeyValuePair("REPORT", Boolean.toString(showReportTab)));
		privsList.add(new KeyValuePair("HISTORY", Boolean.toString(showHistoryTab)));
		privsList.add(new KeyValuePair("MONITORING", Boolean.toString(showMonitoringTab)));
		privsList.add(new KeyValuePair("CONFIG_AUDIT", Boolean.toString(showConfigAuditTab)));

		boolean z = isTransExp || isTransImp;

		privsList.add(new KeyValuePair("TRANSPORT", Boolean.toString(z)));
		privsList.add(new KeyValuePair("TRANSPORT_IMPORT", Boolean.toString(isTransImp)));
		privsList.add(new KeyValuePair("TRANSPORT_EXPORT", Boolean.toString(isTransExp)));

		boolean z1 = isConfigR || isConfigRW;

		privsList.add(new KeyValuePair("SYSTEM_PARAMS", Boolean.toString(z1)));
		privsList.add(new KeyValuePair("SYSTEM_PARAMS_R", Boolean.toString(isConfigR)));
		privsList.add(new KeyValuePair("SYSTEM_PARAMS_RW", Boolean.toString(isConfigRW)));
		privsList.add(new KeyValuePair("TRACE_DATA", Boolean.toString(showTraceTab)));
		privsList.add(new KeyValuePair("THRESHOLD_DATA", Boolean.toString(showThresholdTab)));
		privsList.add(new KeyValuePair("MX_PRIV:WD:MSGTEMPLATE:R", Boolean.toString(isMessageTemplatesR)));
		privsList.add(new KeyValuePair("MX_PRIV:WD:MSGTEMPLATE:RW", Boolean.toString(isMessageTemplatesRW)));

		privsList.add(new KeyValuePair("MX_PRIV:APPROVALS:READONLY", Boolean.toString(has_approvals_readonly)));
		privsList.add(new KeyValuePair("MX_PRIV:APPROVALS:PROCESS", Boolean.toString(has_approvals_limited)));
		privsList.add(new KeyValuePair("MX_PRIV:APPROVALS:MODIFY", Boolean.toString(has_approvals_full)));
		privsList.add(new KeyValuePair("MX_PRIV:MANAGED_APPROVALS:READONLY", Boolean.toString(has_managed_approvals_readonly)));
		privsList.add(new KeyValuePair("MX_PRIV:MANAGED_APPROVALS:PROCESS", Boolean.toString(has_managed_approvals_limited)));
		privsList.add(new KeyValuePair("MX_PRIV:MANAGED_APPROVALS:MODIFY", Boolean.toString(has_managed_approvals_full)));
		privsList.add(new KeyValuePair("MX_PRIV:APPROVALHISTORY", Boolean.toString(has_approval_history)));
		privsList.add(new KeyValuePair("MX_PRIV:MANAGED_APPHISTORY", Boolean.toString(has_managed_apphistory)));
		privsList.add(new KeyValuePair("MX_PRIV:ROLE_MANAGEMENT:VIEW", Boolean.toString(has_role_management_view)));
		privsList.add(new KeyValuePair("MX_PRIV:ROLE_MANAGEMENT:EDIT", Boolean.toString(has_role_management_edit)));

		KeyValuePair[] privsArr = new KeyValuePair[privsList.size()];

		for (int ndx = 0; ndx < privsList.size(); ndx++) {

			privsArr[ndx] = (KeyValuePair)privsList.get(ndx);

		}

		return privsArr;

	}

	public static int createNewEntry(String aLocale, int aCurrentUser, String aUniqueID, int aAttrID, Connection aConn) throws IdmException {

		final String mn = "createNewEntry";

		int newMSKEY = -1;

		int err;
		CallableStatement cs = null;

		try
		{
			int idstore = IDStoreUtil.getIDStoreProperties(aLocale).getID();

			String sql = "{call mxie_xxcreate(?, ?, ?, ?, ?, ?)}";

			cs = aConn.prepareCall(sql);

			int ndx = 1;

			cs.setInt(ndx++, idstore);
			cs.setString(ndx++, aUniqueID);
			cs.setInt(ndx++, aCurrentUser);
			cs.setInt(ndx++, aCurrentUser);
			cs.registerOutParameter(ndx++, Types.INTEGER);
			cs.registerOutParameter(ndx++, Types.INTEGER);

			cs.execute();

			newMSKEY = cs.getInt(5);

			err = cs.getInt(6);

			cs.clearParameters();

			// 4: the entry already exists, 0: success
			if (err == 4)
			{
				String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "EntryAlreadyExists", new String[]{IDStoreUtil.getAttrDisplayName(aLocale, aAttrID)});

				throw new IdmException(2, x);
			}
			else if (err != 0)
			{
				throw new IdmException(2, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "EntryNotCreated"));
			}
		}
		catch(IdmException e) {
			throw e;
		}
		catch (SQLException e)
		{

			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorWhenCreatingEntry", new String[] {aUniqueID});

			mTracer.errorT(x + ":" + e.getMessage());

			if(mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}

			throw new IdmException(2, x);

		}
		finally
		{
			JDBCUtil.cleanupConnections(null, cs, null);
		}

		return newMSKEY;

	}

	public static com.sap.idm.jmx.ic.entities.Entry handleAnonymousTask(String aLocale, int aContext) throws IdmException {

		boolean isPassWordProvTask = false;

		if(aContext < 0) {
			//Create a new empty entry without a schema
			return new com.sap.idm.jmx.ic.entities.Entry();
		}

		Task task = TaskUtil.getTask(aLocale, aContext);

		if(task.isCreateTask()) {

			int entrytypeid = task.getEntryTypeID();

			Attribute[] schema = TaskUtil.getTaskSchema(aLocale, aContext, -1, -1, entrytypeid);

			com.sap.idm.jmx.ic.entities.Entry entry = new com.sap.idm.jmx.ic.entities.Entry(-1, entrytypeid);
			entry.setSchema(aLocale, schema);

			entry = (com.sap.idm.jmx.ic.entities.Entry) AttributeUtil.expandDefaultValues(aLocale, entry, -1);

			return entry;
		}

		if(isPassWordProvTask) {
			throw new IdmException(1, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NotImplemented"));
		}

		throw new IdmException(1, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NotImplemented"));
	}

	private static Properties getSavedUserPreferences(String aLocale, int aAdminMSKEY) throws IdmException {

		int attrID = -1;

		try {
			attrID = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_USER_PREFS");
		} catch(IdmException e) {
			if(mTracer.beDebug()) {
				mTracer.traceThrowableT(500, "Error getting user preference attribute", e);
			}

			return null;
		}

		if(attrID <= 0) {
			return new Properties();
		}

		SAP_ITSAM_IDM_AttributeValue[] attrValue = getValueOfUser(aLocale, aAdminMSKEY, aAdminMSKEY, attrID);

		if(attrValue == null || attrValue.length == 0) {

			//User preferences have not been saved. Return empty properties

			return new Properties();

		}

		String userPrefsStr = attrValue[0].getValue();

		if(StringUtil.isEmpty(userPrefsStr)) {

			//User preferences stored in the attribute are empty
			return new Properties();

		}

		byte[] b = null;

		try {
			b = Base64.decode(userPrefsStr);
		} catch (Exception e1) {

			//Error decoding user preferences
			return new Properties();

		}

		Properties props = new Properties();

		try {

			InputStream in = new ByteArrayInputStream(b);
			props.load(in);
			in.close();

			return props;

		} catch (IOException e) {

			//Error while reading user preferences
			return new Properties();

		}

	}

}
