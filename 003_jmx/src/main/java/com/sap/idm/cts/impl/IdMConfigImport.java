package com.sap.idm.cts.impl;

import com.sap.idm.cts.cache.SimpleCacheImpl;
import com.sap.idm.cts.callback.IdMMessage;
import com.sap.idm.cts.entities.IdMEntity;
import com.sap.idm.cts.entities.IdMGlobal;
import com.sap.idm.cts.entities.IdMRepository;
import com.sap.idm.cts.entities.IdMRepositoryVar;
import com.sap.idm.cts.ic.GlobalsUtil;
import com.sap.idm.cts.ic.RepositoryUtil;
import com.sap.idm.cts.util.CTSException;
import com.sap.idm.cts.util.CommonUtil;
import com.sap.idm.cts.util.DBUtils;
import com.sap.idm.cts.util.ReferenceObject;
import com.sap.idm.cts.util.Tables;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.JmxConstants;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Imports an exported configuration ({@link ReferenceObject}) into the
 * Identity Center: global constants and repositories with their variables are
 * created when missing and updated when they differ; nothing is deleted. The
 * configuration is checked first; in test mode only the check is done. The
 * check reports what the import does or would do as {@link IdMMessage}s;
 * errors stop the import before anything is written, and the import writes
 * all or nothing.
 */
public class IdMConfigImport {

    private static Location mTracer = Location.getLocation(IdMConfigImport.class);

    /** A global constant is created; argument: its name */
    public static final String MSG_GLOBAL_NEW = "GLOBAL_NEW";
    /** A global constant is updated; argument: its name */
    public static final String MSG_GLOBAL_CHANGED = "GLOBAL_CHANGED";
    /** A repository is created; argument: its name */
    public static final String MSG_REPOSITORY_NEW = "REPOSITORY_NEW";
    /** Description or type of a repository are updated; argument: its name */
    public static final String MSG_REPOSITORY_CHANGED = "REPOSITORY_CHANGED";
    /** A repository variable is created; argument: repository/variable */
    public static final String MSG_REPOSITORY_VAR_NEW = "REPOSITORY_VAR_NEW";
    /** A repository variable is updated; argument: repository/variable */
    public static final String MSG_REPOSITORY_VAR_CHANGED = "REPOSITORY_VAR_CHANGED";
    /** Warning: a constant has a type this system does not know, it is imported as text; argument: name,type */
    public static final String MSG_CONST_TYPE_UNKNOWN = "CONST_TYPE_UNKNOWN";
    /** Warning: the task a task reference names does not exist, the value is kept; argument: name,task GUID */
    public static final String MSG_TASK_REFERENCE_NOT_FOUND = "TASK_REFERENCE_NOT_FOUND";
    /** Error: the type of a repository does not exist; argument: repository,type GUID */
    public static final String MSG_REPOSITORY_TYPE_NOT_FOUND = "REPOSITORY_TYPE_NOT_FOUND";

    private static final String TYPE_TEXT = "0";

    private static final List KNOWN_TYPES = Arrays.asList(new String[] {TYPE_TEXT, JmxConstants.TYPE_JDBC_URL,
            JmxConstants.TYPE_LDAP_URL, JmxConstants.TYPE_PASSWORD, JmxConstants.TYPE_TASK_REFERENCE,
            JmxConstants.TYPE_FILE_FOLDER, JmxConstants.TYPE_OLE_DB_CONNECT, JmxConstants.TYPE_JOB_REFERENCE});

    private static List sMessages = new ArrayList();

    /**
     * Checks the configuration and, unless in test mode, imports it. The
     * messages of the run are available from {@link #getMessages()}.
     *
     * @param aTestMode true to check only
     * @param aReference the configuration; parsed here if not yet parsed
     * @throws CTSException if the check finds errors (nothing is written) or
     *         the database fails (nothing is written)
     */
    public static void execute(boolean aTestMode, ReferenceObject aReference) throws CTSException {
        final String mn = "execute";
        clearMessages();
        SimpleCacheImpl.init();
        if (aReference.getGlobalConstants() == null) {
            aReference.parseFile();
        }
        Connection con = null;
        try {
            con = DBConnectionManager.getConnectionNoAutoCommit();
            Plan plan = new Plan();
            checkGlobals(con, aReference.getGlobalConstants(), plan);
            checkRepositories(con, aReference.getRepositories(), plan);

            List errors = new ArrayList();
            for (Iterator iter = getMessages().iterator(); iter.hasNext();) {
                IdMMessage msg = (IdMMessage) iter.next();
                if (msg.getSeverity() == IdMMessage.SEVERITY_ERROR) {
                    errors.add(msg.getText() + ": " + msg.getArgument());
                }
            }
            if (!errors.isEmpty()) {
                throw new CTSException("The configuration cannot be imported: " + errors);
            }
            if (!aTestMode) {
                write(con, plan);
                con.commit();
                mTracer.infoT(mn, "Configuration exported on " + aReference.getExportedOn() + " imported");
            }
        } catch (SQLException e) {
            JDBCUtil.rollback(con);
            mTracer.traceThrowableT(Severity.ERROR, mn, "Import failed", e);
            throw new CTSException("Database error during the import: " + e.getMessage(), e);
        } finally {
            JDBCUtil.cleanupConnections(null, null, con);
        }
    }

    /**
     * @return the messages of the last run, in the order they were raised
     */
    public static List<IdMMessage> getMessages() {
        synchronized (sMessages) {
            return new ArrayList<IdMMessage>(sMessages);
        }
    }

    public static void clearMessages() {
        synchronized (sMessages) {
            sMessages.clear();
        }
    }

    private static void addMessage(int aSeverity, String aText, String aArgument) {
        IdMMessage msg = new IdMMessage(aSeverity, aText, aArgument);
        synchronized (sMessages) {
            sMessages.add(msg);
        }
        if (aSeverity != IdMMessage.SEVERITY_INFO) {
            mTracer.warningT("addMessage", msg.toString());
        } else if (mTracer.beDebug()) {
            mTracer.debugT("addMessage", msg.toString());
        }
    }

    /**
     * What the import writes.
     */
    private static class Plan {
        Map mNewGlobals = new LinkedHashMap();
        Map mChangedGlobals = new LinkedHashMap();
        List mNewRepositories = new ArrayList();
        List mChangedRepositories = new ArrayList();
        /** REP_NAME -> rep_id of the repository type */
        HashMap mTypeIds = new HashMap();
        List mNewVars = new ArrayList();
        List mChangedVars = new ArrayList();
    }

    private static void checkGlobals(Connection aConnection, Map aGlobals, Plan aPlan) throws SQLException {
        Map existing = GlobalsUtil.getIdmGlobalConstants(aConnection);
        for (Iterator iter = aGlobals.values().iterator(); iter.hasNext();) {
            IdMGlobal global = (IdMGlobal) iter.next();
            String name = global.get(Tables.VARNAME);
            checkVariable(aConnection, global, name);
            IdMGlobal old = (IdMGlobal) existing.get(name);
            if (old == null) {
                aPlan.mNewGlobals.put(name, global);
                addMessage(IdMMessage.SEVERITY_INFO, MSG_GLOBAL_NEW, name);
            } else if (global.differs(old, Tables.VAR_PROPS)) {
                aPlan.mChangedGlobals.put(name, global);
                addMessage(IdMMessage.SEVERITY_INFO, MSG_GLOBAL_CHANGED, name);
            }
        }
    }

    private static void checkRepositories(Connection aConnection, Map aRepositories, Plan aPlan)
            throws SQLException {
        Map existing = RepositoryUtil.getRepositories(aConnection);
        for (Iterator iter = aRepositories.values().iterator(); iter.hasNext();) {
            IdMRepository rep = (IdMRepository) iter.next();
            String name = rep.get(Tables.REP_NAME);
            String typeGuid = rep.get(Tables.REP_TYPE);
            if (!CommonUtil.isEmpty(typeGuid)) {
                String typeId = DBUtils.getCachedValue(aConnection, Tables.TABLE_REPOSITORY_TYPE,
                        Tables.COL_REPTYPE_GUID, typeGuid, Tables.COL_REPTYPE_ID);
                if (typeId == null) {
                    addMessage(IdMMessage.SEVERITY_ERROR, MSG_REPOSITORY_TYPE_NOT_FOUND, name + "," + typeGuid);
                    continue;
                }
                aPlan.mTypeIds.put(name, typeId);
            }
            IdMRepository old = (IdMRepository) existing.get(name);
            if (old == null) {
                aPlan.mNewRepositories.add(rep);
                addMessage(IdMMessage.SEVERITY_INFO, MSG_REPOSITORY_NEW, name);
            } else {
                rep.put(Tables.REP_ID, old.get(Tables.REP_ID));
                if (rep.differs(old, Tables.REP_PROPS)) {
                    aPlan.mChangedRepositories.add(rep);
                    addMessage(IdMMessage.SEVERITY_INFO, MSG_REPOSITORY_CHANGED, name);
                }
            }
            for (Iterator vars = rep.getVariables().values().iterator(); vars.hasNext();) {
                IdMRepositoryVar var = (IdMRepositoryVar) vars.next();
                String varName = name + "/" + var.get(Tables.VARNAME);
                checkVariable(aConnection, var, varName);
                if (old == null) {
                    continue;
                }
                var.put(Tables.REPOSITORY, old.get(Tables.REP_ID));
                IdMRepositoryVar oldVar = (IdMRepositoryVar) old.getVariables().get(var.get(Tables.VARNAME));
                if (oldVar == null) {
                    aPlan.mNewVars.add(var);
                    addMessage(IdMMessage.SEVERITY_INFO, MSG_REPOSITORY_VAR_NEW, varName);
                } else if (var.differs(oldVar, Tables.VAR_PROPS)) {
                    aPlan.mChangedVars.add(var);
                    addMessage(IdMMessage.SEVERITY_INFO, MSG_REPOSITORY_VAR_CHANGED, varName);
                }
            }
        }
    }

    /**
     * Checks the type of a global constant or repository variable (unknown
     * types become text) and maps the task GUID of a task reference to the
     * task id of this system.
     */
    private static void checkVariable(Connection aConnection, IdMEntity aVariable, String aName)
            throws SQLException {
        String type = aVariable.get(Tables.VARTYPE);
        if (!CommonUtil.isEmpty(type) && !KNOWN_TYPES.contains(type.trim())) {
            addMessage(IdMMessage.SEVERITY_WARNING, MSG_CONST_TYPE_UNKNOWN, aName + "," + type);
            aVariable.put(Tables.VARTYPE, TYPE_TEXT);
        }
        String value = aVariable.get(Tables.VARVALUE);
        if (JmxConstants.TYPE_TASK_REFERENCE.equals(aVariable.get(Tables.VARTYPE)) && !CommonUtil.isEmpty(value)) {
            String taskId = DBUtils.getCachedValue(aConnection, Tables.TABLE_TASKS, Tables.COL_TASKGUID, value,
                    Tables.COL_TASKID);
            if (taskId != null) {
                aVariable.put(Tables.VARVALUE, taskId);
            } else {
                addMessage(IdMMessage.SEVERITY_WARNING, MSG_TASK_REFERENCE_NOT_FOUND, aName + "," + value);
            }
        }
    }

    private static void write(Connection aConnection, Plan aPlan) throws SQLException {
        GlobalsUtil.insertIdmGlobalConstants(aConnection, aPlan.mNewGlobals);
        GlobalsUtil.update(aConnection, aPlan.mChangedGlobals);
        for (Iterator iter = aPlan.mNewRepositories.iterator(); iter.hasNext();) {
            IdMRepository rep = (IdMRepository) iter.next();
            String id = RepositoryUtil.insertRepository(aConnection, rep,
                    (String) aPlan.mTypeIds.get(rep.get(Tables.REP_NAME)));
            for (Iterator vars = rep.getVariables().values().iterator(); vars.hasNext();) {
                IdMRepositoryVar var = (IdMRepositoryVar) vars.next();
                var.put(Tables.REPOSITORY, id);
            }
            RepositoryUtil.insertRepositoryVars(aConnection, rep.getVariables().values());
        }
        for (Iterator iter = aPlan.mChangedRepositories.iterator(); iter.hasNext();) {
            IdMRepository rep = (IdMRepository) iter.next();
            RepositoryUtil.updateRepository(aConnection, rep, (String) aPlan.mTypeIds.get(rep.get(Tables.REP_NAME)));
        }
        RepositoryUtil.insertRepositoryVars(aConnection, aPlan.mNewVars);
        RepositoryUtil.updateRepositoryVars(aConnection, aPlan.mChangedVars);
    }
}
