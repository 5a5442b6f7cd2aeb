package com.sap.idm.jmx.ic;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.AssignmentDetails;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.EntryType;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * This class provides methods to retrieve information or act on entries.
 */
public class EntryUtil {

    private static Location mTracer = Location.getLocation(EntryUtil.class);
    private static String myClassName = "EntryUtil";

    /**
     * Calculate a value's read only status.
     * This status depends on the owner of the attribute value, the repository which this
     * entry resides in and the attribute definition.
     * @param aLocale the locale string to be used in translations.
     * @param aMskey the mskey of the entry.
     * @param aAttribute an attribute object (retrieved from the entry type) containing attribute details.
     * @return <code>true</code> if the attribute is read only
     * @throws IdmException if an error occurs
     */
    public static boolean showReadOnly(String aLocale, int aMskey, Attribute aAttribute) throws IdmException {
        String sql = "SELECT distinct valowner from idmv_jmx_entries where mskey=? and attr_id=?";
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            int uirepid = ids.getWorkflowRepID();
            // if the attribute is not owned by the UI repository the value is read only
            if (aAttribute.getRepositoryOwner() == -1 ||
                    aAttribute.getRepositoryOwner() != uirepid) {
                return true;
            }

            c = DBConnectionManager.getConnection();
            ps = c.prepareStatement(sql);

            ps.setInt(1, aMskey);
            ps.setInt(2, aAttribute.getID());

            rs = ps.executeQuery();

            boolean isempty = true;
            boolean ownerwritten = false;
            
            while (rs.next()) {
                isempty = false;
                int rep = rs.getInt("valowner");
                if (rep == aAttribute.getRepositoryOwner()) {
                    ownerwritten = true;
                }
            }
            return (!isempty & ownerwritten);
            
        } catch (IdmException idme) {
            throw idme; 
        } catch (SQLException se) {
            mTracer.traceThrowableT(500,"Error finding owner for attribute: " + aAttribute.getID() + "/" + aAttribute.getName() + " Setting to read only", se); 
            return false;
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, c);
        }
    }

    /**
     * Check if the user is allowed to perform a certain action on a certain entry.
     * This method retrieves the entry type and checks if a task is needed to operate on the entry.
     * If so the user is verified to have access to it.
     * @param aLocale the locale to be used in translations
     * @param aCurrentUserMskey the mskey of the current user.
     * @param aEntryMskey the mskey of the target entry.
     * @param aContext the task context
     * @return <code>true</code> if the user has access to the entry.
     * @throws IdmException if an error occurs.
     */
    public static boolean checkAccess(String aLocale, int aCurrentUserMskey, int aEntryMskey, int aContext) throws IdmException {
        boolean ret = false;

        // check for superuser
        if (aCurrentUserMskey <= 0) {
            return true;
        }

        String entrytype = EntryTypeUtil.getEntryTypeForEntry(aLocale, aEntryMskey);

        //check if this is a pending value, if so just check the pending values' approvers
        if ("MX_PENDING_VALUE".equalsIgnoreCase(entrytype)) {
            String sql = "SELECT count(mskey) as isapprover FROM idmv_jmx_entries WHERE mskey=? and attr_id=? and searchvalue=?";
            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            int mx_approversattrid = ids.getAttrID("MX_APPROVERS");
            Connection c = null;
            PreparedStatement ps = null;
            ResultSet rs = null;

            try {
                c = DBConnectionManager.getConnection();
                ps = c.prepareStatement(sql);
                ps.setInt(1, aEntryMskey);
                ps.setInt(2, mx_approversattrid);
                ps.setString(3, aCurrentUserMskey + "");

                rs = ps.executeQuery();

                boolean isapprover = false;
                if (rs.next()) {
                    int x = rs.getInt("isapprover");
                    isapprover = (x > 0);
                }
                return isapprover;

            } catch (SQLException e) {
                mTracer.traceThrowableT(500, "Error checking pending value access for admin: " + aCurrentUserMskey + " to pending value: " + aEntryMskey, e);
                return false;
            } finally {
                //clean up resultset, statement and connection
                JDBCUtil.cleanupConnections(rs, ps, c);
            }
        } else {
            //do regular privilege check
            ret = TaskUtil.verifyAccessToTask(aLocale, aContext, aCurrentUserMskey, aEntryMskey);
        }

        return ret;
    }

    /**
     * Checks if a certain user is allowed to perform a created task on a certain entry based on the emp restrictions.
     * @param aLocale the locale used in translations.
     * @param aCurrentUser The mskey of the user who is trying to perform a task.
     * @param aTargetEntry The mskey of the user on which the task will be performed.
     * @return <code>true</code> if the user has access.
     * @throws IdmException if an error occurs.
     */
    public static boolean checkAccessLimitations(String aLocale, int aCurrentUser, int aTargetEntry) throws IdmException {
		// superuser privileges if used with mskey < 0.
		if (aCurrentUser <= 0 || aTargetEntry <= 0) {
		    return true;
		}
        // get the entry type of the entry the user wants to perform
        // an action on
        int etid = EntryTypeUtil.getEntryTypeIDForEntry(aLocale,aTargetEntry);
        EntryType et = EntryTypeUtil.getEntryType(aLocale,etid);

        if (et == null || et.getACDisplayTask() != 1 || et.getACSearchAttr() <= 0 || et.getACUserAttr() <= 0) {
            return true;
        }
        int searchattr = et.getACSearchAttr();
        int userattr = et.getACUserAttr();

        SAP_ITSAM_IDM_AttributeValue[] searchvals = getValueOfUser(aLocale, aCurrentUser, aTargetEntry, new Integer[]{new Integer(searchattr)});
        SAP_ITSAM_IDM_AttributeValue[] uservals = getValueOfUser(aLocale, aCurrentUser, aCurrentUser, new Integer[]{new Integer(userattr)});

        // if we have no search target value --> no access allowed
        if (searchvals.length == 0) {
            return false;
        }

        // if one of the user values is "*" --> access allowed
        for (int i = 0; i < uservals.length; i++) {
            SAP_ITSAM_IDM_AttributeValue userval = uservals[i];
            String uv = userval.getValue();
            if (uv.equals("*")) {
                return true;
            }
            for (int j = 0; j < searchvals.length; j++) {
                SAP_ITSAM_IDM_AttributeValue value = searchvals[j];
                String sv = value.getValue();
                // a trailing "*" in the user value matches any search value with that prefix
                String cmp = uv;
                if (uv.endsWith("*")) {
                    int iStripped = uv.length()-1;
                    sv = sv.substring(0,Math.min(iStripped, sv.length()));  
                    cmp = uv.substring(0,iStripped); 
                }
                if (sv.equalsIgnoreCase(cmp)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Gets the values form a given link table column
     *
     * @param aLocale Locale for translations
     * @param aLinkId The unique id of the link
     * @param aColNames the colum names to be read
     * @return a Map with key column name and {@link Object} of the column value
     * @throws IdmException if an error occurs
     */
    private static HashMap getLinkColumns(String aLocale, int aLinkId,String[] aColNames) throws IdmException {
        String NM = "getLinkColumns";

        PreparedStatement ps = null;
        ResultSet rs = null;

        Connection conn = null;        
        
        try {
            conn = DBConnectionManager.getConnection();
            //generate sql code
            StringBuffer sql = new StringBuffer(400);

            sql.append("SELECT ");
            int leni = aColNames.length;

            for (int i=0;i<leni;i++) {
                if (i>0) {
                    sql.append(",");
                }
                sql.append(aColNames[i]);
            }

            sql.append(" FROM mxiv_link WHERE mcUniqueId=?");

            ps = conn.prepareStatement(sql.toString());
            ps.setInt(1,aLinkId);

            rs = ps.executeQuery();

            // cycle resultset

            HashMap res = new HashMap();
            if (rs.next()) {

                int leni1 = aColNames.length;

                for (int i=0;i<leni1;i++) {
                    res.put(aColNames[i],rs.getObject(aColNames[i]));
                }

            }
            return res;
        }
        catch (SQLException exc) {
            String x = translate(aLocale, "ErrorGetLinkColumns", new String[]{""+aLinkId});
            mTracer.errorT(x + ":" + exc.getMessage());
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(500, NM, exc);
            }
            throw new IdmException(2, x);
        }
        finally {
            JDBCUtil.cleanupConnections(rs,ps,conn);
        }
    }


    /**
     * Retrieves details of assignments for an entry
     * @param aLocale the locale used in translations
     * @param aCurrentUserMskey the mskey of the current user.
     * @param aUserMskey the mskey of the target entry.
     * @param aAssignmentUniqueID the uniqueid for a link. In case of a subset of assignments.
     * @param aScope the scope: 0 (base), 1 (one level) or 2 (sub). A negative value is the negated root link id of the tree to search in.
     * @return an array of AssignmentDetail objects
     * @throws IdmException if an error occurs
     */
    public static AssignmentDetails[] getAssignmentDetails(String aLocale, int aCurrentUserMskey, int aUserMskey, int aAssignmentUniqueID, int aScope) throws IdmException {
        String mn = "getAssignmentDetails";
        final int BASE = 0;
        final int SUB = 2;
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap assignments = new HashMap();
        HashMap assignmentsBasedOnMskey = new HashMap();

        try {
            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();
            StringBuffer sql = new StringBuffer(400);
            boolean isChild = false;

            if (aScope < 0) {
                HashMap hm = getLinkColumns(aLocale, aAssignmentUniqueID, new String[] {"mcOtherMSKEY"});
                int otherMSKEY = ((Integer)hm.get("mcOtherMSKEY")).intValue();
                if (!isOracle && !isDB2) {
                    sql.append("SELECT  mcuniqueid,mcothermskey,mcotherentrytype,mcdisplayname,mcreason,mcvalidfrom,mcvalidto,mcExecState,mcExecStateHierarchy FROM mxiv_link WITH (NOLOCK) INNER JOIN mxiv_entry WITH (NOLOCK) ON mcothermskey=mcmskey");
                    sql.append(" WHERE mcLinkState IN (0,1)");
                    sql.append(" AND mcUniqueId IN  (SELECT mcUniqueId FROM mxiv_link WITH (NOLOCK) ");
                    sql.append(" WHERE mcLinkState IN (0)");
                    sql.append(" AND (mcUniqueId IN (SELECT mcThisLinkId FROM mxiv_root_reference WITH (NOLOCK) WHERE mcRootLinkId=?) OR mcUniqueId=?)");
                    sql.append(" AND mcOtherMSKEY IN (SELECT mcothermskey FROM mxiv_link WITH (NOLOCK) WHERE mcLinkState IN (0) AND mcThisMSKEY=? AND mcAttrId=?))");
                } else {
                    sql.append("SELECT  mcuniqueid,mcothermskey,mcotherentrytype,mcdisplayname,mcreason,mcvalidfrom,mcvalidto,mcExecState,mcExecStateHierarchy FROM mxiv_link INNER JOIN mxiv_entry ON mcothermskey=mcmskey");
                    sql.append(" WHERE mcLinkState IN (0,1)");
                    sql.append(" AND mcUniqueId IN  (SELECT mcUniqueId FROM mxiv_link");
                    sql.append(" WHERE mcLinkState IN (0)");
                    sql.append(" AND (mcUniqueId IN (SELECT mcThisLinkId FROM mxiv_root_reference WHERE mcRootLinkId=?) OR mcUniqueId=?)");
                    sql.append(" AND mcOtherMSKEY IN (SELECT mcothermskey FROM mxiv_link WHERE mcLinkState IN (0) AND mcThisMSKEY=? AND mcAttrId=?))");
                }

                addOrderByClause(ids, sql);
                ps = c.prepareStatement(sql.toString());
                ps.setInt(1,-aScope);
                ps.setInt(2,-aScope);
                ps.setInt(3,otherMSKEY);
                ps.setInt(4,ids.getAttrID("MXREF_MX_ROLE"));
                if (mTracer.beDebug()) {
                    ArrayList paramlist = new ArrayList();
                    paramlist.add(new Integer(-aScope));
                    paramlist.add(new Integer(-aScope));
                    paramlist.add(new Integer(otherMSKEY));
                    paramlist.add(new Integer(ids.getAttrID("MXREF_MX_ROLE")));
                    LogUtil.logSQL(mTracer,myClassName,mn,sql.toString(),paramlist.toString());
                }

            }
            // BASE/1-Level
            else if (aScope == 1) {
                // one level down
                if (!isOracle && !isDB2) {
                    sql.append("SELECT  mcuniqueid, mcothermskey,mcotherentrytype,mcdisplayname,mcreason,mcvalidfrom,mcvalidto,mcExecState,mcExecStateHierarchy FROM mxiv_link WITH (NOLOCK) INNER JOIN mxiv_entry WITH (NOLOCK) ON mcothermskey=mcmskey");
                    sql.append(" WHERE mcLinkState IN (0,1)");
                    sql.append(" AND mcothermskey IN");
                    sql.append(" (SELECT mcthismskey FROM mxiv_link WITH (NOLOCK) WHERE mcothermskey IN");
                    sql.append(" (SELECT mcothermskey FROM mxiv_link WITH (NOLOCK) WHERE mcuniqueid=?) AND mcattrid=? AND mcLinkState IN (0,1))");
                    sql.append(" AND mcuniqueid IN");
                    sql.append(" (SELECT mcthislinkid FROM mxiv_root_reference WITH (NOLOCK) WHERE mcrootlinkid=? OR mcrootlinkid IN (SELECT mcrootlinkid FROM mxiv_root_reference WITH (NOLOCK) WHERE mcthislinkid=?))");
                } else {
                    sql.append("SELECT  mcuniqueid, mcothermskey,mcotherentrytype,mcdisplayname,mcreason,mcvalidfrom,mcvalidto,mcExecState,mcExecStateHierarchy FROM mxiv_link INNER JOIN mxiv_entry ON mcothermskey=mcmskey");
                    sql.append(" WHERE mcLinkState IN (0,1)");
                    sql.append(" AND mcothermskey IN");
                    sql.append(" (SELECT mcthismskey FROM mxiv_link WHERE mcothermskey IN");
                    sql.append(" (SELECT mcothermskey FROM mxiv_link WHERE mcuniqueid=?) AND mcattrid=?  AND mcLinkState IN (0,1))");
                    sql.append(" AND mcuniqueid IN");
                    sql.append(" (SELECT mcthislinkid FROM mxiv_root_reference WHERE mcrootlinkid=? OR mcrootlinkid IN (SELECT mcrootlinkid FROM mxiv_root_reference WHERE mcthislinkid=?))");
                }

                addOrderByClause(ids, sql);

                isChild = true;
                ps = c.prepareStatement(sql.toString());
                ps.setInt(1,aAssignmentUniqueID);
                ps.setInt(2,ids.getAttrID("MXREF_MX_ROLE"));
                ps.setInt(3,aAssignmentUniqueID);
                ps.setInt(4,aAssignmentUniqueID);
                if (mTracer.beDebug()) {
                    ArrayList paramlist = new ArrayList();
                    paramlist.add(new Integer(aAssignmentUniqueID));
                    paramlist.add(new Integer(ids.getAttrID("MXREF_MX_ROLE")));
                    paramlist.add(new Integer(aAssignmentUniqueID));
                    paramlist.add(new Integer(aAssignmentUniqueID));
                    LogUtil.logSQL(mTracer,myClassName,mn,sql.toString(),paramlist.toString());
                }
            } else {
                // BASE / SUB
                if (!isOracle && !isDB2) {
                    sql.append("SELECT mcuniqueid, mcothermskey,mcotherentrytype,mcdisplayname,mcreason,mcvalidfrom,mcvalidto,mcExecState,mcExecStateHierarchy from mxiv_link WITH (NOLOCK) inner join mxiv_entry WITH (NOLOCK) on mcothermskey=mcmskey ");
                    if (aScope == 0) {
                        sql.append("WHERE mcuniqueid=?");
                    } else if (aScope == 2) {
                        isChild = true;
                        sql.append("WHERE mcuniqueid in (select mcthislinkid from mxiv_root_reference WITH (NOLOCK) where mcrootlinkid=?)");
                    }
                } else {
                    sql.append("SELECT mcuniqueid, mcothermskey,mcotherentrytype,mcdisplayname,mcreason,mcvalidfrom,mcvalidto,mcExecState,mcExecStateHierarchy from mxiv_link inner join mxiv_entry on mcothermskey=mcmskey ");
                    if (aScope == 0) {
                        sql.append("WHERE mcuniqueid=?");
                    } else if (aScope == 2) {
                        isChild = true;
                        sql.append("WHERE mcuniqueid in (select mcthislinkid from mxiv_root_reference where mcrootlinkid=?)");
                    }
                }

                addOrderByClause(ids, sql);

                ps = c.prepareStatement(sql.toString());
                ps.setInt(1,aAssignmentUniqueID);
                LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), "" + aAssignmentUniqueID);
            }
            rs = ps.executeQuery();

            while(rs.next()) {
                int uniqueid = rs.getInt("mcuniqueid");
                int mskey = rs.getInt("mcothermskey");
                rs.getInt("mcotherentrytype");
                String displayname = rs.getString("mcdisplayname");
                String reason = rs.getString("mcreason");
                rs.getTimestamp("mcvalidfrom");
                rs.getTimestamp("mcvalidto");
                // note: isLeaf and the parents are filled in later
                AssignmentDetails d = new AssignmentDetails(uniqueid,mskey,displayname,reason);
                d.setStatus(rs.getInt(isChild ? "mcExecState" : "mcExecStateHierarchy"));
                assignments.put(new Integer(uniqueid),d);
                assignmentsBasedOnMskey.put(new Integer(mskey),d);
            }

            JDBCUtil.cleanupConnections(rs, ps, null);
            if (assignments.size() > 0 && aScope == BASE) {
                // find out if the assignments are leafs: - perform one query to get childcount for all ids
                StringBuffer buf = new StringBuffer(200);
                buf.append("SELECT mcrootlinkid,count(mcthislinkid) as children from mxiv_root_reference where mcrootlinkid in(");
                String[] helper = new String[assignments.size()];
                Arrays.fill(helper,"?");
                buf.append(StringUtil.implode(helper,","));
                buf.append(") GROUP BY mcrootlinkid");
                ps = c.prepareStatement(buf.toString());
                ArrayList paramList = new ArrayList(assignments.keySet());
                JDBCUtil.bindVars(ps,paramList);
                LogUtil.logSQL(mTracer,myClassName,mn,buf.toString(),paramList.toString());
                rs = ps.executeQuery();
                while (rs.next()) {
                    int uniqueid = rs.getInt("mcrootlinkid");
                    int count = rs.getInt("children");
                    AssignmentDetails det = (AssignmentDetails)assignments.get(new Integer(uniqueid));
                    if (count > 0) {
                        det.setIsLeaf(false);
                    } else {
                        det.setIsLeaf(true);
                    }
                }
            }

            JDBCUtil.cleanupConnections(rs, ps, null);

            if (assignments.size() > 0 && aScope == SUB) {
                // find the parent role of each assignment below the root link
                // lookup all links of the user
                StringBuffer buf = new StringBuffer(200);


                if (!isOracle && !isDB2) {
                    buf.append("select mcthismskey,mcothermskey from mxiv_link WITH (NOLOCK) ");
                    buf.append("where mcthismskey in ");
                    buf.append("	(select mcothermskey from mxiv_link WITH (NOLOCK) where mcuniqueid in ");
                    buf.append("		(select mcthislinkid from mxiv_root_reference WITH (NOLOCK) where mcrootlinkid=?) ");
                    buf.append("	AND mcthismskey=? ");
                    buf.append("	) ");
                    buf.append("AND mcattrid=?");
                } else {
                    buf.append("select mcthismskey,mcothermskey from mxiv_link ");
                    buf.append("where mcthismskey in ");
                    buf.append("	(select mcothermskey from mxiv_link where mcuniqueid in ");
                    buf.append("		(select mcthislinkid from mxiv_root_reference where mcrootlinkid=?) ");
                    buf.append("	AND mcthismskey=? ");
                    buf.append("	) ");
                    buf.append("AND mcattrid=?");
                }

                addOrderByClause(ids, sql);

                ps = c.prepareStatement(buf.toString());
                ps.setInt(1, aAssignmentUniqueID);
                ps.setInt(2, aUserMskey);
                ps.setInt(3, ids.getAttrID("MXREF_MX_ROLE"));
                if (mTracer.beDebug()) {
                    ArrayList paramlist = new ArrayList();
                    paramlist.add(new Integer(aAssignmentUniqueID));
                    paramlist.add(new Integer(aUserMskey));
                    paramlist.add(new Integer(ids.getAttrID("MXREF_MX_ROLE")));
                    LogUtil.logSQL(mTracer, myClassName, mn, buf.toString(), paramlist.toString());
                }
                rs = ps.executeQuery();
                while (rs.next()) {
                    int mcthismskey = rs.getInt("mcthismskey");
                    int mcothermskey = rs.getInt("mcothermskey");

                    AssignmentDetails parent = (AssignmentDetails)assignmentsBasedOnMskey.get(new Integer(mcothermskey));
                    AssignmentDetails child = (AssignmentDetails)assignmentsBasedOnMskey.get(new Integer(mcthismskey));
                    int parentid = (parent == null) ? aAssignmentUniqueID : parent.getAssignmentUniqueID();

                    // the purpose of the parentlist is to indicate that the target entry is contained
                    // via role mcothermskey (an entrytype uniqueid)
                    // this information does not help if done recursively - that is why we do it only one level
                    child.addParent(parentid);
                }
            }

            return (AssignmentDetails[])assignments.values().toArray(new AssignmentDetails[assignments.size()]);
        } catch (SQLException e) {
            mTracer.traceThrowableT(500, "Exception getting assignemnt details for " + aUserMskey + " assignment: " + aAssignmentUniqueID, e);
            throw new IdmException(2, "Error in getAssignmentDetails");
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, c);
        }

    }

}
