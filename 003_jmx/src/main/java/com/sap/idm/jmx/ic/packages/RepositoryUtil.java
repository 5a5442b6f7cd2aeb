package com.sap.idm.jmx.ic.packages;

import com.sap.idm.jmx.SAP_ITSAM_IDM_Constant;
import com.sap.idm.jmx.SAP_ITSAM_IDM_CopyRepositoryResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_GetConfigResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Repository;
import com.sap.idm.jmx.SAP_ITSAM_IDM_RepositoryType;
import com.sap.idm.jmx.SAP_ITSAM_IDM_RepositoryTypesResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.IDStoreUtil;
import com.sap.idm.jmx.ic.entities.Configuration;
import com.sap.idm.jmx.ic.entities.Repository;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.CSVUtil;
import com.sap.idm.jmx.util.ConstantsUtil;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.ResultUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for various repository-related actions.
 */
public class RepositoryUtil {
    private static String myClassName = "RepositoryUtil";

    private static Location mTracer;

    static {
        mTracer = Location.getLocation(RepositoryUtil.class);
    }

    /**
     * Column titles of the exported CSV. Import reads the first five columns by position, not by
     * these titles.
     */
    private static String CSV_HEADER_NAME = "Name";

    private static String CSV_HEADER_DESCRIPTION = "Description";

    private static String CSV_HEADER_TYPE = "Type";

    private static String CSV_HEADER_DISABLED = "Disabled";

    private static String CSV_HEADER_TYPEQN = "TypeQN";

    /**
     * Generates a repository name for a new repository. The format is Repository#
     * (Repository1 for example.)
     * 
     * @param aLocale
     *            The locale to use for internationalization.
     * @return The repository name.
     * @throws IdmException
     */
    public static String getNextName(String aLocale) throws IdmException {
        String mn = "getNextName";

        ArrayList<Object> params = new ArrayList<Object>();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // build query
            StringBuffer sqlBuf = new StringBuffer();
            sqlBuf.append("select count (*) as NumReps" + " from mc_repository");

            conn = DBConnectionManager.getConnection();

            ps = conn.prepareStatement(sqlBuf.toString());
            JDBCUtil.bindVars(ps, params);
            LogUtil.logSQL(mTracer, myClassName, "getNextName", sqlBuf.toString(), params.toString());
            rs = ps.executeQuery();

            // A count query always returns one row, so this branch is only a guard. An empty table
            // counts 0 and also gives Repository1.
            if (!rs.next()) {
                return "Repository1";
            }
            // The name is the row count plus one. Example: 3 repositories give "Repository4".
            int repcount = rs.getInt("NumReps");
            repcount++;
            return "Repository" + repcount;
        } catch (Exception ex) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGeneratingRepositoryName");
            if (mTracer.beDebug())
                mTracer.traceThrowableT(100, "getNextName", ex);
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, conn);
        }
    }

    /**
     * Used to create new repositories.
     * 
     * @param aLocale
     *            The locale to use for internationalization.
     * @param newRepName
     *            The name of the repository.
     * @param newRepDescription
     *            An optional description of the repository.
     * @param newRepType
     *            The type ID of the repository.
     * @return A list of return values with the repository ID in index 0 and the return status
     *         in index 1. A successful return is indicated by the return status being 0.
     * @throws IdmException
     */
    private static ArrayList<Integer> createNewRepository(String aLocale, String newRepName, String newRepDescription, int newRepType,
            Connection aConn) throws IdmException {
        String mn = "createNewRepository";

        CallableStatement stmt = null;
        Connection conn = null;
        int ix = 0;

        try {

            // The null check has to come before the pattern match, because matching a null name
            // would throw and be reported as a generic creation error instead of InvalidRepName.
            if (newRepName == null) {
                String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "InvalidRepName");
                throw new IdmException(2, x);
            }

            // a missing description is stored as empty
            if (newRepDescription == null) {
                newRepDescription = "";
            }

            // validate the repository name
            Pattern p = Pattern.compile("[\\w]+");
            Matcher m = p.matcher(newRepName);
            if (!m.matches()) {
                mTracer.infoT(mn, "The repository name is not valid: " + newRepName);
                String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "InvalidRepName");
                throw new IdmException(2, x);
            }

            // check length of repname
            if (newRepName.length() > 30) {
                String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "InvalidRepName");
                throw new IdmException(2, x);
            }

            // check length of description
            if (newRepDescription.length() > 512) {
                String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "InvalidRepDescription");
                throw new IdmException(2, x);
            }

            // The method owns the connection only when none is passed in. Only then does it
            // commit, roll back or close it; a passed-in connection is left to the caller.
            if (aConn == null) {
                conn = DBConnectionManager.getConnectionNoAutoCommit();
            } else {
                conn = aConn;
            }

            // call procedure
            stmt = conn.prepareCall("{call mc_rep_create (?,?,?,?,?,?)}");

            ix++;
            stmt.setInt(ix, newRepType);
            ix++;
            stmt.setString(ix, newRepName);
            ix++;
            stmt.setString(ix, newRepDescription);
            ix++;
            stmt.registerOutParameter(ix, Types.VARCHAR); // dummy
            ix++;
            stmt.registerOutParameter(ix, Types.INTEGER); // new repository id
            ix++;
            stmt.registerOutParameter(ix, Types.INTEGER); // return status

            stmt.execute();

            // Out parameters 5 and 6 carry the new ID and the status. Parameter 4 is registered
            // only because the procedure takes six arguments.
            int newRepId = stmt.getInt(5);
            int status = stmt.getInt(6);

            ArrayList<Integer> retVals = new ArrayList<Integer>();
            retVals.add(newRepId);
            retVals.add(status);

            if (aConn == null) {
                JDBCUtil.commit(conn);
            }
            return retVals;
        } catch (Exception e) {
            // roll back if no connection is passed in
            if (aConn == null) {
                JDBCUtil.rollback(conn);
            }

            if (e instanceof IdmException) {
                throw (IdmException) e;
            } else {
                String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorCreatingRepository");
                if (mTracer.beDebug())
                    mTracer.traceThrowableT(100, "createNewRepository", e);
                throw new IdmException(2, x);

            }
        } finally {
            // close connection if none was passed in
            JDBCUtil.cleanupConnections(null, stmt, aConn == null ? conn : null);
        }

    }

    /**
     * Used to create a new repository.
     * 
     * @param aLocale
     *            The locale to use for internationalization.
     * @param newRepName
     *            The name of the repository.
     * @param newRepDescription
     *            An optional description of the repository.
     * @param newRepType
     *            The type ID of the repository.
     * @param aConn
     *            An optional connection object.
     * @return A repository result object containing the created repository.
     * @throws IdmException
     */
    private static SAP_ITSAM_IDM_CopyRepositoryResult createRepository(String aLocale, String newRepName, String newRepDescription,
            int newRepType, Connection aConn) throws IdmException {
        String mn = "createRepository";

        // This call is outside the try block, so anything it throws is not rewrapped as
        // ErrorCreatingRepository.
        PackageUtil.proceedOnlyIfPackagesEnabled(aLocale);

        SAP_ITSAM_IDM_CopyRepositoryResult repResult = new SAP_ITSAM_IDM_CopyRepositoryResult();

        try {
            ArrayList<Integer> retVals = createNewRepository(aLocale, newRepName, newRepDescription, newRepType, aConn);
            int newRepId = retVals.get(0);
            int status = retVals.get(1);

            // test return status
            if (status != 0) {
                throw new IdmException(2, "Return Status: " + status, status);
            } else {
                // get the new repository
                ArrayList<Integer> newRepIds = new ArrayList<Integer>();
                newRepIds.add(newRepId);
                // The same connection is passed so the uncommitted new repository is visible when
                // it is read back within the import transaction.
                ArrayList<SAP_ITSAM_IDM_Constant> constList = getRepositoryParams(aLocale, newRepIds, aConn).get(newRepId);
                if (constList == null) {
                    constList = new ArrayList<SAP_ITSAM_IDM_Constant>();
                }

                // convert the repository constants
                SAP_ITSAM_IDM_Constant[] idmconsts = new SAP_ITSAM_IDM_Constant[constList.size()];
                for (int ndx = 0; ndx < constList.size(); ndx++) {
                    idmconsts[ndx] = constList.get(ndx);
                }

                SAP_ITSAM_IDM_Repository newRep = new SAP_ITSAM_IDM_Repository(newRepId, newRepName, getRepositoryTypeName(newRepType),
                        newRepDescription, idmconsts, "", "", "", "");

                repResult.setCopiedRepository(newRep);
            }
            return repResult;

        } catch (Exception e) {
            if (e instanceof IdmException) {
                throw (IdmException) e;
            } else {
                String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorCreatingRepository");
                if (mTracer.beDebug())
                    mTracer.traceThrowableT(100, "createRepository", e);
                throw new IdmException(2, x);
            }
        }
    }

    /**
     * Used to create a new repository.
     * 
     * @param aLocale
     *            The locale to use for internationalization.
     * @param newRepName
     *            The name of the repository.
     * @param newRepDescription
     *            An optional description of the repository.
     * @param newRepType
     *            The type ID of the repository.
     * @return A repository result object containing the created repository.
     * @throws IdmException
     */
    public static SAP_ITSAM_IDM_CopyRepositoryResult createRepository(String aLocale, String newRepName, String newRepDescription, int newRepType)
            throws IdmException {
        return createRepository(aLocale, newRepName, newRepDescription, newRepType, null);
    }

    /**
     * Used to retrieve repository parameters (configuration constants).
     * 
     * @param aLocale
     *            The locale to use for internationalization.
     * @param repID
     *            The ID of the repository.
     * @return A map of repository IDs to their constants.
     * @throws Exception
     */
    private static HashMap<Integer, ArrayList<SAP_ITSAM_IDM_Constant>> getRepositoryParams(String aLocale, int repID) throws Exception {
        ArrayList<Integer> repIDs = new ArrayList<Integer>();
        repIDs.add(repID);
        // Delegate to the list version of the method
        return getRepositoryParams(aLocale, repIDs);
    }

    /**
     * Used to retrieve repository parameters (configuration constants).
     * 
     * @param aLocale
     *            The locale to use for internationalization.
     * @param repIDs
     *            The IDs of the repositories.
     * @return A map of repository IDs to their constants.
     * @throws Exception
     */
    private static HashMap<Integer, ArrayList<SAP_ITSAM_IDM_Constant>> getRepositoryParams(String aLocale, ArrayList<Integer> repIDs)
            throws Exception {
        return getRepositoryParams(aLocale, repIDs, null);
    }

    /**
     * Used to retrieve repository parameters (configuration constants).
     * 
     * @param aLocale
     *            The locale to use for internationalization.
     * @param repIDs
     *            The IDs of the repositories.
     * @param aConn
     *            An optional connection object.
     * @return A map of repository IDs to their constants.
     * @throws Exception
     */
    private static HashMap<Integer, ArrayList<SAP_ITSAM_IDM_Constant>> getRepositoryParams(String aLocale, ArrayList<Integer> repIDs,
            Connection aConn) throws Exception {
        String mn = "getRepositoryParams";

        ArrayList<Object> params = new ArrayList<Object>();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<Integer, ArrayList<SAP_ITSAM_IDM_Constant>> repositoryParams = new HashMap<Integer, ArrayList<SAP_ITSAM_IDM_Constant>>();

        try {
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();

            // query using mcv_repository_defs to get constant categories
            StringBuffer sqlBuf = new StringBuffer();

            // form the SQL
            if (isOracle || isDB2)
                sqlBuf
                        .append("select RepositoryId, VarName, VarValue, VarDescription, VarCategory, ").append(
                                "VarType, VarPrompt, VarDisplayOrder ").append(
                                "from mcv_repository_defs where repositoryid in (");
            else
                sqlBuf
                        .append("select RepositoryId, VarName, VarValue, VarDescription, VarCategory, ").append(
                                "VarType, VarPrompt, VarDisplayOrder ").append("from mcv_repository_defs with (nolock) where repositoryid in (");

            // Builds one placeholder per ID and binds the IDs in the same order. Every caller here
            // passes at least one ID: getRepositories checks the list size, export rejects an
            // empty list, and createRepository passes exactly one.
            for (int ndx = 0; ndx < repIDs.size(); ndx++) {
                if (ndx > 0) {
                    sqlBuf.append(",");
                }
                sqlBuf.append("?");
                params.add(repIDs.get(ndx));
            }

            sqlBuf.append(")");
            // The ordering is what the grouping loop below depends on. Constants with category -4
            // never reach callers, so import never updates them either.
            sqlBuf.append(" and VarCategory <> -4 order by repositoryid");

            conn = aConn == null ? DBConnectionManager.getConnection() : aConn;

            ps = conn.prepareStatement(sqlBuf.toString());
            JDBCUtil.bindVars(ps, params);
            LogUtil.logSQL(mTracer, myClassName, "getRepositoryParams", sqlBuf.toString(), params.toString());
            rs = ps.executeQuery();
            
            ArrayList<SAP_ITSAM_IDM_Constant> repConstsList = new ArrayList<SAP_ITSAM_IDM_Constant>();
            int prevrepid = -1;
            
            while (rs.next()) {
                int repid = rs.getInt("RepositoryId");

                // The query orders rows by repository ID, so each repository's constants arrive as
                // one contiguous run. A change of ID closes the previous run and stores it.
                // Without that ordering, a repository could be split into several runs, and each
                // later put would replace the constants stored before it.
                if (repid != prevrepid) {
                    // On the first row prevrepid is still -1, so nothing is stored. Only positive
                    // repository IDs ever become keys in the map.
                    if (prevrepid > 0) {
                        repositoryParams.put(prevrepid, repConstsList);
                        repConstsList = new ArrayList<SAP_ITSAM_IDM_Constant>();
                    }
                }

                String varname = rs.getString("VarName");
                String varvalue = rs.getString("VarValue");
                String vardescription = rs.getString("VarDescription");
                int varcategory = rs.getInt("VarCategory");
                int vartype = rs.getInt("VarType");
                String varprompt = rs.getString("VarPrompt");
                int vardisplayorder = rs.getInt("VarDisplayOrder");

                SAP_ITSAM_IDM_Constant nextRepConstant = new SAP_ITSAM_IDM_Constant();

                String varType = ConstantsUtil.getConstType(varvalue, vartype + "");
                nextRepConstant.setConstName(varname);
                nextRepConstant.setConstValue(ConstantsUtil.getConstValue(varvalue, varType));
                nextRepConstant.setConstType(varType);
                nextRepConstant.setConstCategory(varcategory);
                nextRepConstant.setIsWriteable(ConstantsUtil.getIsWriteable(vartype + "", true));
                // A text starting with "#" is treated as a translation key and looked up for the
                // locale.
                if ((vardescription != null) && (vardescription.length() > 0) && (vardescription.startsWith("#"))) {
                    // get description from message resources
                    vardescription = IDStoreUtil.getLanguageTranslation(aLocale, vardescription);
                }
                nextRepConstant.setConstDesc(vardescription);
                if ((varprompt != null) && (varprompt.length() > 0) && (varprompt.startsWith("#"))) {
                    // get prompt from message resources
                    varprompt = IDStoreUtil.getLanguageTranslation(aLocale, varprompt);
                }
                // An empty or missing prompt falls back to the variable name.
                if ((varprompt == null) || (varprompt.length() == 0)) {
                    nextRepConstant.setPrompt(varname);
                } else {
                    nextRepConstant.setPrompt(varprompt);
                }

                nextRepConstant.setDisplayOrder(vardisplayorder);

                repConstsList.add(nextRepConstant);

                // Store the current repository ID so that we can set an object
                // for the "last" repository when we are finished looping
                prevrepid = repid;

            }
            // Make sure to add the last repository we were working on
            if (prevrepid > 0 && repConstsList != null) {
                repositoryParams.put(prevrepid, repConstsList);
            }

        } catch (Exception ex) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGettingRepositoryParams");
            if (mTracer.beDebug())
                mTracer.traceThrowableT(100, "getRepositoryParams", ex);
            throw new IdmException(2, x);
        } finally {
            // A connection passed in by the caller is left open for the caller to close.
            JDBCUtil.cleanupConnections(rs, ps, aConn == null ? conn : null);
        }
        return repositoryParams;
    }

    /**
     * Used to retrieve repositories and their parameters.
     * 
     * @param aLocale
     *            The locale to use for internationalization.
     * @param aWithoutParameters
     *            True if without parameters
     * @param aFilter
     *            The wild card filter to use to filter repository results.
     * @return A config result with list of repositories.
     * @throws IdmException
     */
    public static SAP_ITSAM_IDM_GetConfigResult getRepositories(String aLocale, boolean aWithoutParameters, String aFilter)
            throws IdmException {
        String mn = "getRepositories";

        ArrayList<Object> params = new ArrayList<Object>();
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        SAP_ITSAM_IDM_GetConfigResult configResult = new SAP_ITSAM_IDM_GetConfigResult();

        try {
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();

            // form the SQL
            StringBuffer sqlbuf = new StringBuffer();
            sqlbuf.append("select R.rep_id, R.rep_type, T.rep_name as reptype_name, R.rep_name, " + "R.rep_description, R.rep_disabled " + " from mc_repository R ");
            // The table hint is added only when the database is neither Oracle nor DB2, since it
            // is SQL Server syntax.
            if (!isOracle && !isDB2)
                sqlbuf.append("with (nolock) ");
            sqlbuf.append(" left join mc_repository_type T " + "on T.rep_id = R.rep_type ");

            // A "*" in the filter becomes the SQL "%" wildcard. LIKE is used only when the filter
            // then contains "%" or "?"; otherwise it is an exact match. Example: "Rep*" becomes
            // "Rep%" with LIKE, and "Rep1" stays an equality test.
            if (aFilter != null && aFilter.length() > 0) {
                aFilter = aFilter.replace('*', '%');
                String likeorequal = (aFilter.indexOf("%") >= 0) || (aFilter.indexOf("?") >= 0) ? " like " : "=";

                sqlbuf.append("where R.rep_name ").append(likeorequal).append(" ? ").append(JDBCUtil.getUniquePadding(aFilter));
                sqlbuf.append(" or R.rep_description ").append(likeorequal).append(" ? ").append(JDBCUtil.getUniquePadding(aFilter));
            }

            String sql = sqlbuf.toString();

            c = DBConnectionManager.getConnection();

            ps = c.prepareStatement(sql);
            // The same filter is bound twice, once for name and once for description. With no
            // filter, the SQL has no placeholders and nothing is bound.
            if (aFilter != null && aFilter.length() > 0) {
                params.add(aFilter);
                params.add(aFilter);
                JDBCUtil.bindVars(ps, params);
            }
            LogUtil.logSQL(mTracer, myClassName, "getRepositories", sql.toString(), params.toString());
            rs = ps.executeQuery();

            Configuration configuration = new Configuration();

            // First, build the list of repositories so we can then query the
            // parameters in the order of repositories to avoid having to search
            // the list of parameters.
            ArrayList<Repository> reps = new ArrayList<Repository>();
            ArrayList<Integer> repIDs = new ArrayList<Integer>();

            while (rs.next()) {
                int nextRepID = rs.getInt("rep_id");
                String nextRepName = rs.getString("rep_name");
                String nextRepType = rs.getString("reptype_name");
                String nextRepDesc = rs.getString("rep_description");
                repIDs.add(new Integer(nextRepID));
                Repository nextRep = new Repository(nextRepID, nextRepName, nextRepType, nextRepDesc);
                reps.add(nextRep);
            }

            // Once we have built a list of the repositories relevant to the search
            // criteria, go get the parameters for these repositories (much more efficient
            // than searching all the parameters for every repository).
            if (reps != null && reps.size() > 0) {

                // When parameters are not wanted, the map stays null and repositories are returned
                // without constants.
                HashMap<Integer, ArrayList<SAP_ITSAM_IDM_Constant>> repsParamsMap = null;
                if (!aWithoutParameters) {
                    repsParamsMap = getRepositoryParams(aLocale, repIDs);
                }
                // Loop through each repository and set the attributes on the configuration object
                for (int ndx = 0; ndx < reps.size(); ndx++) {
                    Repository nextRep = reps.get(ndx);
                    int nextRepID = nextRep.getRepID();
                    if (repsParamsMap != null) {
                        ArrayList<SAP_ITSAM_IDM_Constant> repVariables = (ArrayList<SAP_ITSAM_IDM_Constant>) repsParamsMap.get(nextRepID);
                        // set the list of constants (attributes) for the repository object
                        if (repVariables != null && repVariables.size() > 0) {
                            for (int varIndex = 0; varIndex < repVariables.size(); varIndex++) {
                                SAP_ITSAM_IDM_Constant nextRepConstant = repVariables.get(varIndex);
                                // add the repository parameter (attribute) to the repository
                                nextRep.addRepConstant(nextRepConstant);
                            }
                        }
                    }
                    // add the completed repository to the config object
                    configuration.addRepository(nextRep);
                }
            }

            // assign the configuration
            configResult.setConfig(configuration);
        } catch (Exception e) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGettingRepository");
            if (mTracer.beDebug())
                mTracer.traceThrowableT(100, "getRepositories", e);
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, c);
        }

        return configResult;
    }

    /**
     * Used to retrieve repositories and their parameters.
     * 
     * @param aLocale
     *            The locale to use for internationalization.
     * @param aFilter
     *            The wild card filter to use to filter repository results.
     * @return A config result with list of repositories.
     * @throws IdmException
     */
    public static SAP_ITSAM_IDM_GetConfigResult getRepositories(String aLocale, String aFilter) throws IdmException {
        return getRepositories(aLocale, false, aFilter);
    }

    /**
     * Used to retrieve repository types.
     * 
     * @param aLocale
     *            The locale to use for internationalization.
     * @param aSearchFilter
     *            Wild card filter for repository types
     * @return A result with list of repository types.
     * @throws IdmException
     */
    public static SAP_ITSAM_IDM_RepositoryTypesResult retrieveRepositoryTypes(String aLocale, String aSearchFilter) throws IdmException {
        String mn = "retrieveRepositoryTypes";

        PackageUtil.proceedOnlyIfPackagesEnabled(aLocale);

        ArrayList<Object> params = new ArrayList<Object>();
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        SAP_ITSAM_IDM_RepositoryTypesResult repResult = new SAP_ITSAM_IDM_RepositoryTypesResult();

        try {
            String likeorequal = "";
            if (aSearchFilter != null && aSearchFilter.length() > 0) {
                aSearchFilter = aSearchFilter.replace('*', '%');
                likeorequal = (aSearchFilter.indexOf("%") >= 0) || (aSearchFilter.indexOf("?") >= 0) ? " like " : "=";
            }

            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();

            StringBuffer sqlBuf = new StringBuffer();

            if (isOracle || isDB2)
                sqlBuf.append("select rep_id, rep_name, rep_description, mcPackageID, mcQualifiedName ").append(
                        "from mc_repository_type ");
            else
                sqlBuf.append("select rep_id, rep_name, rep_description, mcPackageID, mcQualifiedName ").append(
                        "from mc_repository_type with (nolock) ");
            // Only types with a qualified name are listed.
            sqlBuf.append("where mcQualifiedName is not null ");

            if (aSearchFilter != null && aSearchFilter.length() > 0) {
                sqlBuf.append("and rep_name ").append(likeorequal).append(" ? ").append(JDBCUtil.getUniquePadding(aSearchFilter));
                params.add(new String(aSearchFilter));
            }

            String sql = sqlBuf.toString();
            c = DBConnectionManager.getConnection();
            ps = c.prepareStatement(sql);
            JDBCUtil.bindVars(ps, params);
            LogUtil.logSQL(mTracer, myClassName, "retrieveRepositoryTypes", sql.toString(), params.toString());
            rs = ps.executeQuery();
            ArrayList<SAP_ITSAM_IDM_RepositoryType> repTypesList = new ArrayList<SAP_ITSAM_IDM_RepositoryType>();
            while (rs.next()) {
                int id = rs.getInt("rep_id");
                String name = rs.getString("rep_name");
                String description = rs.getString("rep_description");
                int packageid = rs.getInt("mcPackageID");
                SAP_ITSAM_IDM_RepositoryType repType = new SAP_ITSAM_IDM_RepositoryType();
                repType.setRepTypeID(id);
                repType.setRepTypeName(name);
                repType.setRepDescription(description);
                repType.setPackageID(packageid);
                repTypesList.add(repType);
            }

            if (repTypesList.size() > 0) {
                SAP_ITSAM_IDM_RepositoryType[] repositoryTypes = new SAP_ITSAM_IDM_RepositoryType[repTypesList.size()];
                for (int ndx = 0; ndx < repTypesList.size(); ndx++) {
                    repositoryTypes[ndx] = (SAP_ITSAM_IDM_RepositoryType) repTypesList.get(ndx);
                }
                // set the repository types on the result object
                repResult.setRepositoryTypes(repositoryTypes);
            } else {
                // An empty result still gets a zero-length array, so callers never see null types.
                SAP_ITSAM_IDM_RepositoryType[] repositoryTypes = new SAP_ITSAM_IDM_RepositoryType[0];
                // set the repository types on the result object
                repResult.setRepositoryTypes(repositoryTypes);
            }

        } catch (SQLException e) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGettingRepositoryTypes");
            if (mTracer.beDebug())
                mTracer.traceThrowableT(100, "retrieveRepositoryTypes", e);
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, c);
        }

        return repResult;
    }

    /**
     * Used to export repositories as CSV.
     * 
     * @param aLocale
     *            The locale to use for internationalization.
     * @param aRepositoryIDList
     *            A list of IDs of repositories to export.
     * @return A CSV string with the exported repositories.
     * @throws IdmException
     */
    public static String exportRepositories(String aLocale, ArrayList<Integer> aRepositoryIDList) throws IdmException {
        String mn = "exportRepositories";

        PackageUtil.proceedOnlyIfPackagesEnabled(aLocale);

        if ((aRepositoryIDList == null) || (aRepositoryIDList.size() == 0)) {
            mTracer.errorT(mn, "The repository ID list is null or empty.");
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorExportingRepository");
            throw new IdmException(2, x);
        }

        StringBuffer csvExtract = new StringBuffer();
        StringBuffer csvExtractHeader = new StringBuffer();
        StringBuffer csvExtractData = new StringBuffer();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rsRep = null;
        ArrayList<Object> params = new ArrayList<Object>();

        try {
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();

            // First, get information about the repositories and put them into our CSV
            String headerRep = "rep_id, rep_name, rep_description, rep_type, rep_disabled, mcRepositoryTypeQN";
            // query
            StringBuffer repSqlBuf = new StringBuffer();
            repSqlBuf.append("select " + headerRep + " from mc_repository ");
            if (!isOracle && !isDB2)
                repSqlBuf.append(" with (nolock) ");
            repSqlBuf.append("where rep_id in (");
            for (int ndx = 0; ndx < aRepositoryIDList.size(); ndx++) {
                if (ndx > 0) {
                    repSqlBuf.append(",");
                }
                repSqlBuf.append("?");
                params.add(aRepositoryIDList.get(ndx));
            }
            repSqlBuf.append(")");

            conn = DBConnectionManager.getConnection();

            ps = conn.prepareStatement(repSqlBuf.toString());
            JDBCUtil.bindVars(ps, params);

            LogUtil.logSQL(mTracer, myClassName, mn, repSqlBuf.toString(), params.toString());

            rsRep = ps.executeQuery();

            // Collect the names of all constants and form a data row for each repository
            ArrayList<String> allConstantNames = new ArrayList<String>();
            HashMap<Integer, ArrayList<SAP_ITSAM_IDM_Constant>> repConstantsMap = getRepositoryParams(aLocale, aRepositoryIDList);
            while (rsRep.next()) {
                String name = rsRep.getString("rep_name");
                String description = rsRep.getString("rep_description") == null ? "" : rsRep.getString("rep_description");
                // This column holds the numeric type ID, not its name. Import parses it back with
                // Integer.parseInt.
                String type = rsRep.getString("rep_type") == null ? "" : rsRep.getString("rep_type");
                String disabled = rsRep.getString("rep_disabled") == null ? "" : rsRep.getString("rep_disabled");
                String typeqn = rsRep.getString("mcRepositoryTypeQN") == null ? "" : rsRep.getString("mcRepositoryTypeQN");

                int id = rsRep.getInt("rep_id");

                ArrayList<SAP_ITSAM_IDM_Constant> repConstants = repConstantsMap.get(id);
                if (repConstants == null) {
                    repConstants = new ArrayList<SAP_ITSAM_IDM_Constant>();
                }
                HashMap<String, String> constantsMap = new HashMap<String, String>();
                for (int ndx = 0; ndx < repConstants.size(); ndx++) {
                    SAP_ITSAM_IDM_Constant eachConst = (SAP_ITSAM_IDM_Constant) repConstants.get(ndx);

                    // If a repository has the same constant name twice, the first value is kept.
                    if (!constantsMap.containsKey(eachConst.getConstName())) {
                        constantsMap.put(eachConst.getConstName(), eachConst.getConstValue());
                    }
                    if (!allConstantNames.contains(eachConst.getConstName())) {
                        allConstantNames.add(eachConst.getConstName());
                    }
                }

                // now form the data

                Vector<String> data = new Vector<String>();
                data.add(StringUtil.quoteCsvString(name));
                data.add(StringUtil.quoteCsvString(description));
                data.add(StringUtil.quoteCsvString(type));
                data.add(StringUtil.quoteCsvString(disabled));
                data.add(StringUtil.quoteCsvString(typeqn));

                for (int ndx = 0; ndx < allConstantNames.size(); ndx++) {
                    String key = allConstantNames.get(ndx);
                    if (constantsMap.containsKey(key))
                        data.add(StringUtil.quoteCsvString(constantsMap.get(key)));
                    else
                        data.add("");
                }

                csvExtractData.append(StringUtil.implode(data, ",")).append(StringUtil.newline);
            }

            // now put together the CSV header
            csvExtractHeader.append(RepositoryUtil.CSV_HEADER_NAME).append(",");
            csvExtractHeader.append(RepositoryUtil.CSV_HEADER_DESCRIPTION).append(",");
            csvExtractHeader.append(RepositoryUtil.CSV_HEADER_TYPE).append(",");
            csvExtractHeader.append(RepositoryUtil.CSV_HEADER_DISABLED).append(",");
            csvExtractHeader.append(RepositoryUtil.CSV_HEADER_TYPEQN);
            for (int ndx = 0; ndx < allConstantNames.size(); ndx++) {
                csvExtractHeader.append(",");
                csvExtractHeader.append(allConstantNames.get(ndx));
            }
            csvExtractHeader.append(StringUtil.newline);
        } catch (Exception e) {
            if (mTracer.beDebug())
                mTracer.traceThrowableT(500, mn, e);
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorExportingRepository");
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.cleanupConnections(rsRep, ps, conn);
        }

        // combine header and data
        csvExtract.append(csvExtractHeader).append(StringUtil.newline);
        csvExtract.append(csvExtractData).append(StringUtil.newline);

        return csvExtract.toString();
    }

    /**
     * Used to import repositories with their parameters given a CSV string.
     * 
     * @param aLocale
     *            The locale to use for internationalization.
     * @param aCSV
     *            A string of CSV to import.
     * @throws IdmException
     */
    public static void importRepositories(String aLocale, String aCSV) throws IdmException {
        String mn = "importRepositories";

        PackageUtil.proceedOnlyIfPackagesEnabled(aLocale);

        if ((aCSV == null) || (aCSV.length() == 0)) {
            mTracer.errorT(mn, "The CSV of repository is null or empty.");
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorImportingRepository");
            throw new IdmException(2, x);
        }

        ArrayList<String> allConstantNames = new ArrayList<String>();
        int linenumber = 0;

        Connection conn = null;

        try {
            ArrayList<String> allLines = CSVUtil.getAllLines(aLocale, aCSV);

            String headerData = allLines.get(0);

            // Header columns from the sixth on name the constants. mapConstants pairs them with
            // each line's values by position.
            allConstantNames = CSVUtil.getTokens(aLocale, headerData, 5, -1);
            // start a transaction

            conn = DBConnectionManager.getConnectionNoAutoCommit();

            for (int ndx = 1; ndx < allLines.size(); ndx++) {
                linenumber = ndx + 1;
                String eachLine = (String) allLines.get(ndx);

                // first 5 columns are header data.
                ArrayList<String> eachLineHeaderTokens = CSVUtil.getTokens(aLocale, eachLine, 0, 5);

                String newRepName = eachLineHeaderTokens.get(0);
                String newRepDescription = eachLineHeaderTokens.get(1);
                // An empty or non-numeric type throws NumberFormatException. The catch below turns
                // that into a rollback of every repository created so far in this import.
                int newRepType = Integer.parseInt(eachLineHeaderTokens.get(2));

                // now create new repository and, if successful, update the constants
                SAP_ITSAM_IDM_CopyRepositoryResult repCreateResult = createRepository(aLocale, newRepName, newRepDescription, newRepType, conn);

                ArrayList<String> eachLineConstantTokens = CSVUtil.getTokens(aLocale, eachLine, 5, -1);

                HashMap<String, String> constantMap = mapConstants(allConstantNames, eachLineConstantTokens);

                // update the attributes of the new repository
                updateRepositoryConstants(repCreateResult, constantMap, conn);
            }
            JDBCUtil.commit(conn);
        } catch (Exception e) {
            // rollback
            JDBCUtil.rollback(conn);
            if (mTracer.beDebug())
                mTracer.traceThrowableT(500, mn, e);
            String errorMsg = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorImportingRepository");
            String prefix = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorImportingRepository");
            if (e instanceof IdmException) {
                IdmException idme = (IdmException) e;
                // Only an error code above zero gets the detailed message, built from the prefix,
                // the failing line number and the matching MXI_Error_ text. Any other failure gets
                // only the generic import message.
                if (idme.getErrorCode() > 0) {
                    String postfix = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                            "MXI_Error_" + idme.getErrorCode());
                    String[] params = { prefix, linenumber + "", postfix };
                    errorMsg = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                            "ErrorImportingRepositoryDetailed", params);
                }
            }
            throw new IdmException(2, errorMsg);
        } finally {
            JDBCUtil.cleanupConnections(null, null, conn);
        }
    }

    /**
     * Updates the repository with new constants for new repositories created using import.
     * 
     * @param repCreateResult
     *            The result object returned from the creation of the repository.
     * @param constantMap
     *            The constants in the repository.
     * @param aConn
     *            The Connection used for repository creation and update.
     * @throws SQLException
     */
    private static void updateRepositoryConstants(SAP_ITSAM_IDM_CopyRepositoryResult repCreateResult, HashMap<String, String> constantMap,
            Connection aConn) throws SQLException {
        String mn = "updateRepositoryConstants";

        PreparedStatement ps = null;

        try {
            String sql = "update mc_repository_vars set varvalue=? where varname=? and repository=?";

            int repId = repCreateResult.getCopiedRepository().getRepID();
            SAP_ITSAM_IDM_Constant[] repConsts = repCreateResult.getCopiedRepository().getRepConstants();

            // test new constant values
            if (repConsts != null && repConsts.length > 0) {

                ps = aConn.prepareStatement(sql);

                for (int ndx = 0; ndx < repConsts.length; ndx++) {
                    String varname = repConsts[ndx].getConstName();
                    // A constant with no entry in the map is bound as null, so its value is set to
                    // null.
                    String varvalue = constantMap.get(varname);
                    ps.setString(1, varvalue);
                    ps.setString(2, varname);
                    ps.setInt(3, repId);
                    ps.addBatch();
                }
                LogUtil.logSQL(mTracer, myClassName, mn, sql, "");
                // All updates go in one batch on the caller's connection. They commit or roll back
                // together with the repository creation.
                ps.executeBatch();
            }
        } finally {
            JDBCUtil.cleanupConnections(null, ps, null);
        }
    }

    /**
     * Maps the list of constants from the CSV into a HashMap.
     * 
     * @param allConstantNames
     *            The names of the constants from the CSV.
     * @param eachLineTokens
     *            The current line being parsed.
     * @return The constants as a HashMap.
     */
    private static HashMap<String, String> mapConstants(ArrayList<String> allConstantNames, ArrayList<String> eachLineTokens) {
        // Pairs names and values by position. Tokens beyond the last name are ignored, and names
        // without a token are left out of the map. Example: names [A,B,C] and tokens [x,y] give
        // {A=x, B=y}.
        HashMap<String, String> constMap = new HashMap<String, String>();
        for (int ndx = 0; ndx < allConstantNames.size(); ndx++) {
            if (ndx < eachLineTokens.size()) {
                constMap.put(allConstantNames.get(ndx), eachLineTokens.get(ndx));
            }
        }
        return constMap;
    }

    /**
     * Retrieves the name of the repository type from the table based on the ID.
     * 
     * @param aRepTypeID
     *            The ID of the repository type to find.
     * @return The name of the repository type.
     */
    private static String getRepositoryTypeName(int aRepTypeID) {
        String mn = "getRepositoryTypeName";

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Falls back to the type ID as text. Example: an unknown type 7 yields "7". The same
        // fallback is returned on an SQL error, so this method never throws an SQLException.
        String repTypeName = aRepTypeID + "";

        try {
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();

            ArrayList<Object> params = new ArrayList<Object>();
            String sql = "select rep_name from mc_repository_type with (nolock) where rep_id=?";
            if (isOracle || isDB2)
                sql = "select rep_name from mc_repository_type where rep_id=?";

            params.add(new Integer(aRepTypeID));
            
            conn = DBConnectionManager.getConnection();

            ps = conn.prepareStatement(sql);
            JDBCUtil.bindVars(ps, params);

            LogUtil.logSQL(mTracer, myClassName, mn, sql, params.toString());
           
            rs = ps.executeQuery();

            if (rs != null && rs.next()) {
                repTypeName = rs.getString("rep_name");
            }
        } catch (SQLException ex) {
            if (mTracer.beDebug())
                mTracer.traceThrowableT(500, mn, ex);
            return repTypeName;

        } finally {
            JDBCUtil.cleanupConnections(rs, ps, conn);
        }
        return repTypeName;
    }

    /**
     * Used to delete repositories given a list of repository IDs.
     * 
     * @param aLocale
     *            The locale to use for internationalization.
     * @param aRepIDs
     *            A list of repository IDs as Integer objects to delete.
     * @return The result of deletion.
     * @throws IdmException
     */
    public static SAP_ITSAM_IDM_Result deleteRepositories(String aLocale, ArrayList<Integer> aRepIDs) throws IdmException {
        String mn = "deleteRepositories";
        CallableStatement stmt = null;
        Connection conn = null;
        int ix = 0;

        try {
            conn = DBConnectionManager.getConnectionNoAutoCommit();

            // All deletions share one transaction, so one failure rolls back every earlier
            // deletion in the list. An empty list commits nothing and returns OK.
            for (int repIndex = 0; repIndex < aRepIDs.size(); repIndex++) {
                int repId = aRepIDs.get(repIndex).intValue();

                // parameter indexes start over for each call
                ix = 0;
                stmt = conn.prepareCall("{call mc_repository_delete (?,?,?)}");
                ix++;
                stmt.setInt(ix, repId);
                ix++;
                stmt.setInt(ix, 0);
                ix++; // dummy
                stmt.registerOutParameter(ix, Types.VARCHAR);

                stmt.execute();

            }
            JDBCUtil.commit(conn);
            return ResultUtil.getOKMessage();
        } catch (Exception e) {

            if (conn != null) {
                JDBCUtil.rollback(conn);
            }

            if (e instanceof IdmException) {
                throw (IdmException) e;
            } else {
                String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorDeletingRepository");
                if (mTracer.beDebug())
                    mTracer.traceThrowableT(100, mn, e);
                throw new IdmException(2, x);

            }
        } finally {
            JDBCUtil.cleanupConnections(null, stmt, conn);
        }
    }
    
    /**
     * Retrieves only constants that belong to a given repository and don't to its repository type.
     * 
     * @param aLocale The locale to use for internationalization.
     * @param repositoryId The Id of the repository to retrieve constants for. 
     * @return A list, which contains names of constants, which belong to the repository but don't belong to its repository type.
     * 
     * @throws IdmException
     */
    public static List<String> getRepositoryOnlyConstants(final String aLocale, final int repositoryId) throws IdmException {
        String mn = "getExistingRepositoryConstants";

        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        List<String> result = new ArrayList<String>();

        try {
            connection = DBConnectionManager.getConnection();
            boolean isOracleMode = DBConnectionManager.isOracleMode();
            boolean isDB2Mode = DBConnectionManager.isDB2Mode();
            String sql = "SELECT VARNAME FROM MC_REPOSITORY_VARS WITH (NOLOCK) WHERE REPOSITORY = ?";
            if (isOracleMode || isDB2Mode) {
                sql = "SELECT VARNAME FROM MC_REPOSITORY_VARS WHERE REPOSITORY = ?";
            }
            preparedStatement = connection.prepareStatement(sql);
            preparedStatement.setInt(1, repositoryId);
            LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), "");

            resultSet = preparedStatement.executeQuery();

            // Returns every variable name stored for the repository, and an empty list when it has
            // none. JDBC looks up column labels case-insensitively, so "VarName" matches VARNAME.
            while (resultSet.next()) {
                String varname = resultSet.getString("VarName");

                result.add(varname);
            }
        } catch (Exception e) {
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(500, mn, e);
            }

            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGettingRepositoryParams");

            throw new IdmException(2, x);
        } finally {
            JDBCUtil.cleanupConnections(resultSet, preparedStatement, connection);
        }

        return result;
    }
}
