package com.sap.idm.jmx.ic;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.exceptions.IdmNotFoundException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.Task;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.CacheUtil;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * This class is a stateless class. It is a utility which helps to obtain
 * various information about a particular task
 * 
 */
public class TaskUtil {

    // Tracer object
    private static Location mTracer = Location.getLocation(TaskUtil.class);

    /**
     * This method is used to obtain a task's information given the
     * corresponding Task ID. The returned data is first checked if it is
     * present in the process cache with the correct language, and returned from
     * there if it is found, otherwise it is looked up in the database and
     * returned.
     * 
     * @param aLocale
     *            the language, given the ISO Locale specification.
     * @param aTaskID
     *            a Task ID of the requested task information.
     * @return a Task object, given the corresponding Task ID.
     * @see Task
     * @throws IdmException
     *             when there are server errors.
     */
    public static Task getTask(String aLocale, int aTaskID) throws IdmException {
        String cacheKey = "TASK:" + aTaskID + ":" + aLocale;
        Task t = (Task) CacheUtil.getCachedEntry(cacheKey);
        if (t != null) {
            return t;
        }
        String mn = "getTask";
        Task task = null;
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            IDStoreUtil.getIDStoreProperties(aLocale);
            con = DBConnectionManager.getConnection();
            String sql = "SELECT MXP_Tasks.onFlags, MXP_Tasks.TaskName, MXP_Tasks.DisplayName, MXP_Tasks.wfHeader, "
                    + "MXP_Tasks.wfTrailer, MXP_Tasks.wfDisplayOrder,MXP_Tasks.Task_Flags, MXP_Tasks.ObjectClass, "
                    + "MXP_Tasks.INCLUDEDISABLEDENTRIES, MXP_Tasks.wfSaveCaption, MXP_Tasks.wfCancelCaption,"
                    + "MXP_Tasks.wfConfirmMessage, MXP_Tasks.wfHelpURL, MXP_Tasks.wfDeclineCaption, MXP_Tasks.wfNoDenyButton, "
                    + "MXP_Tasks.wfSaveOption, MXP_Tasks.wfModifyCaption, MXP_Tasks.reporttask, MXP_Tasks.wfflags, MXP_Tasks.onsubmit, "
                    + "MXP_Tasks.taskguid, MXP_Tasks.UITaskType, MXP_Tasks.UseContextVars, enabled, taskgroup "
                    + "from MXP_Tasks where taskid=?";

            ps = con.prepareStatement(sql);
            ps.setInt(1, aTaskID);
            rs = ps.executeQuery();
            boolean hasTaskName = false;
            if (rs.next()) {
                String taskname = rs.getString("taskname");
                String displayname = rs.getString("displayname");
                String header = rs.getString("wfheader");
                String footer = rs.getString("wftrailer");
                int order = rs.getInt("wfdisplayorder");
                boolean isCreateTask = rs.getBoolean("task_flags");
                boolean includeDisabledEntries = rs.getBoolean("includedisabledentries");
                int entryTypeID = rs.getInt("objectclass");
                String saveButtonCaption = rs.getString("wfsavecaption");
                String cancelButtonCaption = rs.getString("wfcancelcaption");
                String confirmMessage = rs.getString("wfconfirmmessage");
                String helpURL = rs.getString("wfhelpurl");
                String declineCaption = rs.getString("wfdeclinecaption");
                int saveOption = rs.getInt("wfsaveoption");
                String modifyCaption = rs.getString("wfmodifycaption");
                int wfFlags = rs.getInt("wfflags");
                boolean showDeclineButton = !rs.getBoolean("wfnodenybutton");
                boolean reporttask = rs.getBoolean("reporttask");
                String extensionClass = rs.getString("onsubmit");
                int extensionOps = rs.getInt("onflags");
                String taskguid = rs.getString("taskguid");
                int uitasktype = rs.getInt("uitasktype");
                boolean enabled = rs.getBoolean("enabled");
                int taskGroup = rs.getInt("taskgroup");
                boolean useContextVars = rs.getBoolean("usecontextvars");
                displayname = StringUtil.isEmpty(displayname) ? taskname : displayname;
                displayname = IDStoreUtil.getLanguageTranslation(aLocale, displayname);
                header = IDStoreUtil.getLanguageTranslation(aLocale, header);

                footer = IDStoreUtil.getLanguageTranslation(aLocale, footer);

                saveButtonCaption = IDStoreUtil.getLanguageTranslation(aLocale, saveButtonCaption);

                cancelButtonCaption = IDStoreUtil.getLanguageTranslation(aLocale, cancelButtonCaption);

                confirmMessage = IDStoreUtil.getLanguageTranslation(aLocale, confirmMessage);

                declineCaption = IDStoreUtil.getLanguageTranslation(aLocale, declineCaption);

                modifyCaption = IDStoreUtil.getLanguageTranslation(aLocale, modifyCaption);

                task = new Task(aTaskID, displayname, order, header, footer);
                task.setIsCreateTask(isCreateTask);
                task.setEntryTypeID(entryTypeID);
                task.setIncludeDisabledEntries(includeDisabledEntries);

                task.setSaveCaption(saveButtonCaption);
                task.setDeclineCaption(declineCaption);
                task.setShowDecline(showDeclineButton);
                task.setCancelCaption(cancelButtonCaption);
                task.setConfirmMessage(confirmMessage);
                task.setHelpURL(helpURL);
                task.setModifyCaption(modifyCaption);
                task.setShowSave(saveOption == 1 || saveOption == 2);
                task.setShowModify(saveOption == 2);
                task.setReportTask(reporttask);
                task.setUseContextVariables(useContextVars);
                task.setWFFlags(wfFlags);
                task.setExtensionClass(extensionClass);
                task.setExtensionOperations(extensionOps);

                HashMap params = getTaskParameters(con, aTaskID, uitasktype);
                String mxreftype = (String) params.get("MX_REFERENCE_TYPE");
                if (!StringUtil.isEmpty(mxreftype)) {
                    int x = EntryTypeUtil.getEntryTypeID(aLocale, mxreftype);
                    params.put("MX_REFERENCE_TYPE", x + "");
                }

                String mxctxtype = (String) params.get("MX_CTX_TYPE");

                if (!StringUtil.isEmpty(mxctxtype) && !"NONE".equalsIgnoreCase(mxctxtype)
                        && !"USER_SELECT".equalsIgnoreCase(mxctxtype)) {
                    int x = EntryTypeUtil.getEntryTypeID(aLocale, mxctxtype);

                    params.put("MX_CTX_TYPE", x + "");
                }

                task.setParams(params);
                task.setTaskGUID(taskguid);
                task.setTaskRealName(taskname);
                task.setUIType(uitasktype);
                task.setEnabled(enabled);
                task.setTaskGroup(taskGroup);
            }
            if (task == null) {
                String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                        "TaskDoesNotExist", new String[]{Integer.toString(aTaskID)});
                throw new IdmNotFoundException(2, x);
            }
            CacheUtil.cacheEntry(cacheKey, task);
            return task;
        } catch (IdmException e) {
            throw e;
        } catch (SQLException e) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGetTask",
                    new String[]{Integer.toString(aTaskID)});
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(100, mn, e);
            }
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, con);
        }
    }

    /**
     * Method to get parameters associated with a task, on top of the default
     * parameters of its UI task type.
     * 
     * @param aConnection
     * @param aTaskID
     * @param aUITaskType
     * @return the task parameters, or an empty map if reading them fails
     * @throws SQLException
     */
    public static HashMap getTaskParameters(Connection aConnection, int aTaskID, int aUITaskType) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap params = getDefaultTaskParams(aUITaskType);
        try {
            String sql = "SELECT mckey, mcvalue from mxp_taskparameters where mctaskid=?";
            try {
                ps = aConnection.prepareStatement(sql);
                ps.setInt(1, aTaskID);
                rs = ps.executeQuery();
                while (rs.next()) {
                    String key = rs.getString("mckey");
                    String val = rs.getString("mcvalue");
                    params.put(key, val.trim());
                }
            } catch (SQLException e) {
                return new HashMap();
            }
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, null);
        }
        return params;
    }

    /**
     * This method returns the entry state (legal state) for the given task. If
     * the Task ID is not positive, the display task of the target entry's
     * entry type is used instead.
     * 
     * @param aLocale
     *            the language, given the ISO Locale specification.
     * @param aTaskID
     *            the Task ID.
     * @param aCurrentUser
     *            The Meta-directory key of the administrator requesting the
     *            operation.
     * @param aTargetUser
     *            The Meta-directory key of the target entry.
     * @return
     * 
     *         <ul>
     *         <li>4 if the task includes disabled entries
     *         <li>3 otherwise
     *         </ul>
     * @throws IdmException
     *             when there are server errors.
     */
    public static int getLegalState(String aLocale, int aTaskID, int aCurrentUser, int aTargetUser) throws IdmException {
        if (aTaskID <= 0) {
            int entryTypeID = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, aTargetUser, aTaskID);
            if (entryTypeID > 0) {
                aTaskID = EntryTypeUtil.getDisplayTaskID(aLocale, entryTypeID);
            }
        }
        int legalState = 3;
        if (aTaskID > 0) {
            Task task = TaskUtil.getTask(aLocale, aTaskID);
            if (task.isIncludeDisabledEntries()) {
                legalState = 4;
            }
        }
        return legalState;
    }

    /**
     * This method is an overloaded method. See <i>executeTask(String aLocale,
     * int aTaskID, int aAdminUser, int aTargetUser,
     * SAP_ITSAM_IDM_AttributeValue[] aEntryDiff, int aRequestID, boolean
     * aIgnoreTaskID)</i>, with <i>aIgnoreTaskID</i> set to <i>false</i>.
     * 
     * @see TaskUtil#executeTask(String, int, int, int, SAP_ITSAM_IDM_AttributeValue[], int, boolean)
     */
    public static String executeTask(String aLocale, int aTaskID, int aAdminUser, int aTargetUser, SAP_ITSAM_IDM_AttributeValue[] aEntryDiff, int aRequestID) throws IdmException {
        return executeTask(aLocale, aTaskID, aAdminUser, aTargetUser, aEntryDiff, aRequestID, false);
    }

    /**
     * This method plays a huge role in the execution of a task. The following
     * actions are taken:
     * <ul>
     * <li>1. Obtain the Task schema (Attribute[]).
     * <li>2. Check validity of the attribute values given the operations and
     * the corresponding Task schema.
     * <li>3. Perform the task including pre- and post-processing, if there are
     * any.
     * <li>4. Add default values if any, given the task ID.
     * <li>5. Set or apply the correct operations with the corresponding
     * attribute values given a task.
     * </ul>
     * Task ID -2 is handled as a password reset task.
     * 
     * @param aLocale
     *            the language, given the ISO Locale specification.
     * @param aTaskID
     *            a valid Task ID.
     * @param aAdminUser
     *            the Meta-directory key of the administrator requesting the
     *            operation.
     * @param aTargetUser
     *            the Meta-directory key of the target entry.
     * @param aEntryDiff
     *            an array of operations and the corresponding attributes with
     *            their requested values.
     * @param aRequestID
     *            the request ID pertaining to the task given the aTaskID.
     * @param aIgnoreTaskID
     *            True if and only if the current operations and the
     *            corresponding attribute values are retrieved from a direct
     *            assignment task, and false otherwise.
     * @return the task's confirmation message, a &quot;NoDataChanged&quot;
     *         message (if applicable), or the empty String &quot;&quot; when
     *         <i>aIgnoreTaskID</i> is set.
     * @throws IdmException
     *             when the task cannot be executed.
     */
    public static String executeTask(String aLocale, int aTaskID, int aAdminUser, int aTargetUser, SAP_ITSAM_IDM_AttributeValue[] aEntryDiff, int aRequestID, boolean aIgnoreTaskID) throws IdmException {
        if (aTaskID == -2) {
            return executePasswordResetTask(aLocale, aAdminUser, aTargetUser, aEntryDiff);
        }
        int entryTypeID = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, aTargetUser, aTaskID);
        Task t = getTask(aLocale, aTaskID);
        if (t.isReportTask()) {
            entryTypeID = EntryTypeUtil.getEntryTypeID(aLocale, "MX_REPORT");
        }
        if (aTargetUser > 0 && aTaskID > 0 && !t.isReportTask() && t.getEntryTypeID() != entryTypeID) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                    "IncorrectEntryTypeForTaskExecution");
            throw new IdmException(2, x);
        }
        Attribute[] taskAttrs = getTaskSchema(aLocale, aTaskID, aAdminUser, aTargetUser, entryTypeID);
        boolean mxAssignmentisPresent = false;
        for (int i = 0; i < taskAttrs.length; i++) {
            Attribute attr = taskAttrs[i];
            if (attr.getName() != null && attr.getName().equalsIgnoreCase("MX_ASSIGNMENT")) {
                mxAssignmentisPresent = true;
            }
        }
        // Assignments also need the privilege and role reference attributes
        if (mxAssignmentisPresent) {
            Attribute[] newTaskAttrs = new Attribute[taskAttrs.length + 2];
            for (int i = 0; i < taskAttrs.length; i++) {
                newTaskAttrs[i] = taskAttrs[i];
            }
            int ix = taskAttrs.length;
            int attrId = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MXREF_MX_PRIVILEGE");
            Attribute lattr = new Attribute();
            lattr.setID(attrId);
            lattr.setName("MXREF_MX_PRIVILEGE");
            lattr.setMultivalue(true);
            newTaskAttrs[ix] = lattr;
            attrId = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MXREF_MX_ROLE");
            lattr = new Attribute();
            lattr.setID(attrId);
            lattr.setName("MXREF_MX_ROLE");
            lattr.setMultivalue(true);
            newTaskAttrs[ix + 1] = lattr;
            taskAttrs = newTaskAttrs;
        }
        verifyAttributesValidity(aLocale, aTaskID, aAdminUser, aTargetUser, aEntryDiff, entryTypeID, taskAttrs);
        preprocessChangeList(aLocale, aEntryDiff, taskAttrs);
        verifyAuthQ(aLocale, aTaskID, aAdminUser, aTargetUser, aEntryDiff, entryTypeID, taskAttrs);
        verifyMandatoryAttrs(aLocale, aTaskID, aAdminUser, aTargetUser, aEntryDiff, entryTypeID, taskAttrs);
        if (aTaskID > 0) {
            aEntryDiff = invokeCustomOnSubmit(aLocale, aAdminUser, aTargetUser, aTaskID, taskAttrs, aEntryDiff);
        }
        postprocessChangeList(aLocale, aEntryDiff, taskAttrs);
        aEntryDiff = handleMxPassword(aLocale, aTaskID, aEntryDiff);
        aEntryDiff = addDefaultValues(aLocale, aTaskID, aAdminUser, aTargetUser, aEntryDiff, entryTypeID, taskAttrs);
        if (aIgnoreTaskID) {
            int auditid = setValue(aLocale, aTaskID, aAdminUser, aTargetUser, aEntryDiff, entryTypeID, aRequestID,
                    taskAttrs, aIgnoreTaskID);
            if (auditid == -10011) {
                return IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoDataChanged");
            }
            return "";
        }
        int auditid = setValue(aLocale, aTaskID, aAdminUser, aTargetUser, aEntryDiff, entryTypeID, aRequestID,
                taskAttrs, aIgnoreTaskID);
        if (auditid == -10011) {
            return IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoDataChanged");
        }
        return processConfirmMessage(aLocale, aTaskID, auditid, aAdminUser, aTargetUser);
    }

    /**
     * Returns the task's confirmation message with its variables replaced:
     * AUDITID by the request ID, MSKEY and USERMSKEY by the target entry's
     * key, and attribute names by the target entry's values. If the
     * replacement fails, the message is returned as it is.
     */
    public static String processConfirmMessage(String aLocale, int aTaskID, int aRequestID, int aAdminmskey, int aMskey) throws IdmException {
        Task t = getTask(aLocale, aTaskID);
        String message = t.getConfirmMessage();
        try {
            if (!StringUtil.isEmpty(message)) {
                IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
                HashMap varValues = new HashMap();
                HashSet vars = StringUtil.getReplaceables(message);
                HashMap attrsToGet = new HashMap();
                Iterator iter = vars.iterator();
                while (iter.hasNext()) {
                    String element = (String) iter.next();
                    if (element.equalsIgnoreCase("AUDITID")) {
                        varValues.put(element, "" + aRequestID);
                        continue;
                    }
                    if (!element.equalsIgnoreCase("MSKEY") && !element.equalsIgnoreCase("USERMSKEY")) {
                        String attrname = element;
                        int attrid = ids.getAttrID(attrname.toUpperCase());
                        if (attrid > 0) {
                            attrsToGet.put(new Integer(attrid), element);
                        }
                        varValues.put(element, "");
                        continue;
                    }
                    varValues.put(element, "" + aMskey);
                }
                if (attrsToGet.size() > 0) {
                    Integer[] attrids = (Integer[]) attrsToGet.keySet().toArray(new Integer[attrsToGet.size()]);
                    SAP_ITSAM_IDM_AttributeValue[] vals = EntryUtil.getValueOfUser(aLocale, aAdminmskey, aMskey,
                            attrids);
                    for (int i = 0; i < vals.length; i++) {
                        SAP_ITSAM_IDM_AttributeValue value = vals[i];
                        String key = (String) attrsToGet.get(new Integer(value.getAttributeID()));
                        String val = value.getValue();
                        varValues.put(key, val);
                    }
                }
                message = StringUtil.replaceStringVars(message, varValues);
            }
        } catch (Exception e) {
        }
        return message;
    }

}
