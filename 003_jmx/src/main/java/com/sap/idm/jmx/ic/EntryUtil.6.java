package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_ApprovalDetails;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ApprovalDetailsResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AssignmentTypeDetails;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.idm.jmx.util.Utilities;
import com.sap.tc.logging.Location;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class EntryUtil {

  /**
   * Key to identify in a HashMap the code associated with the approval status of the request
   */
  private static final Integer APPROVAL_STATUS_CODE = new Integer(0);

  /**
   * Key to identify in a HashMap the text associated with the approval status of the request.  The
   * text is translated.
   */
  private static final Integer APPROVAL_STATUS_TEXT = new Integer(1);

  /**
   * Key to identify in a HashMap the reason given by an approver for the approval status of the request
   */
  private static final Integer APPROVAL_REASON = new Integer(2);

  /**
   * Key to identify in a HashMap the name of the approver who adjusted the approval status of the request
   */
  private static final Integer APPROVAL_WHO = new Integer(3);

  /**
   * Key to identify in a HashMap the date/time of the change of the approval status of the request
   */
  private static final Integer APPROVAL_WHEN = new Integer(4);
  
  /**
   * Maps a detail name to the mxiv_entry column that holds it
   */
  private static final HashMap ED_NAME_COLUMN_MAP = new HashMap(){{put("DISPLAYNAME","mcDisplayName"); put("MSKEYVALUE","mcMSKEYVALUE"); }} ;
  private static Location mTracer = Location.getLocation(EntryUtil.class);
  private static String myClassName = "EntryUtil"; 

  private static String getSQLTodayDate(boolean isOracle, boolean isDB2) {
    String rs = "getdate()";
    if (isOracle || isDB2)
      rs = "SYSDATE";
    return rs;
  }


  public static IdmException createIdmException(String aLocale,
                                                String aKey,
                                                String[] aParams,
                                                String aNm,
                                                Exception aExc)
  {
    String x = translate(aLocale, aKey, aParams);
    mTracer.errorT(x + ":" + aExc.getMessage());
    if (mTracer.beDebug())
      mTracer.traceThrowableT(500,aNm,aExc);
    return new IdmException(2, x);
  }
  
  /**
   * Given an approval status code and a locale, return the translated text name 
   * representing the approval status
   */
  private static String getApprovalStatusText(String aLocale,int aCode) {
    return translate(aLocale, "AuditOperation_" + aCode, null) ;
  }

  private static String translate(String aLocale,
                                  String aKey,
                                  String[] aParams)
  {
    return IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), aKey, aParams);
  }


  /**
   * Obtain the approval details for the last of a series of requests to approve/disapprove
   * the assignment to a particular user of a particular role.
   *
   * @param aLocale    Identifies the locale for the approver names
   * @param aConn      Identifies the connection to get the data
   * @param mcLinkId   The link for which we require the list of requests
   * @return an empty HashMap if there have not been any approval/disapprovals; otherwise a HashMap containing the keys
   *         APPROVAL_STATUS_TEXT, APPROVAL_STATUS_CODE, APPROVAL_REASON, APPROVAL_WHO, APPROVAL_WHEN.
   *
   * @throws SQLException  If there is a problem reading the data from the database
   * @throws IdmException  If the display name of the approver cannot be obtained
   */
  private static HashMap getApprovalDetails(String aLocale,
                                                  Connection aConn,
                                                  final int mcLinkId)
      throws SQLException, IdmException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      /* only the records of the most recent audit are considered */
      ps = aConn.prepareStatement("SELECT mcResponsible,mcDate,mcAuditID,mcOperation,mcReason"+
                                      " FROM mxiv_link_audit"+
                                      " WHERE mcLinkId=?"+
                                      " ORDER BY mcAuditID DESC, mcDate DESC, mcOperation DESC");
      ps.setInt(1, mcLinkId);
      rs = ps.executeQuery();
      HashMap res = new HashMap();
      int oldestAudit = -1;
      while (rs.next()) {
        final int mcResponsible = rs.getInt("mcResponsible");
        final Timestamp mcDate = rs.getTimestamp("mcDate");
        final int mcAudit = rs.getInt("mcAuditID");
        final int mcOperation = rs.getInt("mcOperation");
        final String mcReason = rs.getString("mcReason");

        if (oldestAudit == -1)
          oldestAudit = mcAudit;
        else if (oldestAudit != mcAudit)
          return res;

        if (res != null && (mcOperation == 2 || mcOperation == 3)) {
          if (res == null)
            res = new HashMap();
          final String responsibleDispName = getEntryDisplayName(aLocale, aConn, mcResponsible);
          final String approvStatusText = getApprovalStatusText(aLocale, mcOperation);
          res.put(APPROVAL_STATUS_CODE, new Integer(mcOperation));
          res.put(APPROVAL_STATUS_TEXT, approvStatusText);
          if (mcResponsible != -1)
            res.put(APPROVAL_REASON, mcReason);
          if (mcResponsible != -1)
            res.put(APPROVAL_WHO, responsibleDispName);
          if (mcResponsible != -1)
            res.put(APPROVAL_WHEN, mcDate);
          if (mcOperation == 2 || mcOperation == 3)
            return res;
        }
      }
      return res;
    } finally {
      JDBCUtil.cleanupConnections(rs,ps, null);
    }
  }


  /**
   * Return the audit operations relating to a particular link.
   * @param aLocale     The locale for the translated texts
   * @param aConn       Not used; a connection is obtained from the connection manager
   * @param mcLinkId    Identifies the link
   * @return the approval history of the link
   * @throws SQLException
   * @throws IdmException
   */
  public static SAP_ITSAM_IDM_ApprovalDetailsResult getApprovalHistory( String aLocale,Connection aConn, final int mcLinkId)
      throws SQLException, IdmException
  {
    final String mn="getApprovalHistory";
    SAP_ITSAM_IDM_ApprovalDetailsResult list = new SAP_ITSAM_IDM_ApprovalDetailsResult();

    CallableStatement pst = null;
    Connection c = null;
    ResultSet rs = null;
    try{
      
      c=DBConnectionManager.getConnection();
      boolean isOracle = DBConnectionManager.isOracleMode() ;
      boolean isDB2 = DBConnectionManager.isDB2Mode()  ;
      final boolean autocommit = c.getAutoCommit();
      
      if(!isOracle && !isDB2){
        pst = c.prepareCall("{call mxi_list_link_history(?, ?)}");
        pst.setInt(1, mcLinkId);
        pst.setInt(2,0);
      } else{
        c.setAutoCommit(false);
        // cursor type of the out parameter: Oracle or DB2
        int cursorType = (isOracle) ? -10 : -100008 ;
        pst = c.prepareCall("{call mxi_list_link_history(?,?,?)}");
        pst.setInt(1, mcLinkId);
        pst.setInt(2,0);
        try{
          pst.registerOutParameter(3,cursorType);
        }
        catch(Exception e){
          mTracer.errorT("Error handling oracle in getApprovalHistory:"+e.getMessage());
          String x = IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale),"ErrorGetRequests",new String[]{followReference(aLocale, c, mcLinkId)});
          throw new IdmException(2,x);
        }
      }
      boolean exec = pst.execute();
      if (!isOracle && !isDB2) {
        for ( boolean hasMore = false; exec || hasMore; hasMore = pst.getMoreResults())
        {
          exec = false;
          rs = pst.getResultSet();
          list = createApprovalHistoryElements(aLocale, rs);
          if(rs != null){
            rs.close(); rs = null;
          }
        }
      }
      else{
        rs = (ResultSet)pst.getObject(3);
        list =  createApprovalHistoryElements(aLocale, rs);
      }
      c.commit();
      c.setAutoCommit(autocommit);
    } catch(SQLException e){
      String x = IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale),"ErrorGetApprovalHistory");
      mTracer.errorT(x);
      if (mTracer.beDebug())
        mTracer.traceThrowableT(100,mn,e);
      throw new IdmException(2,x);
    } finally {
      JDBCUtil.commit(c);
      JDBCUtil.cleanupConnections(rs, pst, c);
    }
    return list;
  }

  /**
   *
   * @param aLocale    The locale for the translated texts
   * @param aResultSet {UserMSKEY,UserDisplayName,EventDate,EventReason,Operation,ToMSKEY,ToDisplayName}
   * @return a result holding the {@link SAP_ITSAM_IDM_ApprovalDetails} elements.
   * @throws SQLException
   * @throws IdmException
   */
  private static SAP_ITSAM_IDM_ApprovalDetailsResult createApprovalHistoryElements(String aLocale,
                                        ResultSet aResultSet) throws IdmException, SQLException {
    try {
      final ArrayList l = new ArrayList();
      while (aResultSet != null && aResultSet.next()) {
        final int userMSKEY = aResultSet.getInt("UserMSKEY");
        String userDispName = "";
        if (userMSKEY <= 0) {
          userDispName = "<" + IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "System") + ">";
        }
        else
          userDispName = aResultSet.getString("UserDisplayName");
        final long eventDate = Utilities.obtainTimeFromSQLDate(aResultSet.getTimestamp("EventDate"));
        final String eventReason = aResultSet.getString("EventReason");
        final int opId = aResultSet.getInt("Operation");
        int delegatedToMSKEY = 0;
        String delegatedToDispName = "";
        try {
          delegatedToMSKEY = aResultSet.getInt("ToMSKEY");
        } catch (Exception ex) {
          // the delegation columns are optional
          delegatedToDispName = "";
        }
        try {
          if (delegatedToMSKEY > 0)
            delegatedToDispName = aResultSet.getString("ToDisplayName");
        }catch(Exception ex){}

        final String opText = IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AuditOperation_" + opId);
        final SAP_ITSAM_IDM_ApprovalDetails appDets = new SAP_ITSAM_IDM_ApprovalDetails();
        appDets.setStatusCode(opId);
        appDets.setStatusText(opText);
        appDets.setReason(eventReason);
        appDets.setToWhom(delegatedToDispName);
        appDets.setWho(userDispName);
        appDets.setWhen(eventDate);
        l.add(appDets);
      }

      SAP_ITSAM_IDM_ApprovalDetails[] allAppDets= new SAP_ITSAM_IDM_ApprovalDetails[l.size()];
      SAP_ITSAM_IDM_ApprovalDetailsResult res = new SAP_ITSAM_IDM_ApprovalDetailsResult();
      res.setApprovalDetails((SAP_ITSAM_IDM_ApprovalDetails[])l.toArray(allAppDets));
      return res;

    } catch (SQLException aSE) {
      throw aSE;
    }
  }

  /**
   * Given the linkid, return the type of the assignment or assignments for this link.
   * @param aLocale    The locale for the translated texts
   * @param linkIdParm Identifies the link
   * @return an array of SAP_ITSAM_IDM_AssignmentTypeDetails or null if the link cannot be found
   * @throws IdmException
   */
  public static SAP_ITSAM_IDM_AssignmentTypeDetails[] getAssignmmentTypeDetails(String aLocale, final int linkIdParm)
    throws IdmException {
    final String mn = "getAssignTypeDetails";
    PreparedStatement ps = null;
    ResultSet rs = null;
    Connection conn = null;
    final IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);

    try {
      /* get relevant information from the link table */
      conn = DBConnectionManager.getConnection();
      final String MAIN_SQL =
          "SELECT mcThisMSKEY,mcOtherMSKEY,mcAssignedDirect,"+
                 "mcAssignedDynamicGroup,mcAssignedInheritCount,"+
                 "mcAssignedMasterPrivilege,mcOrphan"+
                 " FROM mxiv_link"+
                 " WHERE mcUniqueId=?";
      ps = conn.prepareStatement(MAIN_SQL);
      ps.setInt(1, linkIdParm);
      rs = ps.executeQuery();
      if(!rs.next())
        return null;

      final int thisMSKEY = rs.getInt("mcThisMSKEY");
      final int otherMSKEY = rs.getInt("mcOtherMSKEY");
      boolean direct = rs.getBoolean("mcassigneddirect");
      boolean assignDynGroup = rs.getBoolean("mcAssignedDynamicGroup");
      final int assignInhCount = rs.getInt("mcAssignedInheritCount");
      final boolean assignMasterPriv = rs.getBoolean("mcAssignedMasterPrivilege");
      final boolean orphan = rs.getBoolean("mcOrphan");

      /* a link may have several assignment types; one element is added for each */
      final ArrayList res = new ArrayList();

      /* direct assignment of a role to a user */
      if (direct) {
        SAP_ITSAM_IDM_AssignmentTypeDetails elem = new SAP_ITSAM_IDM_AssignmentTypeDetails();
        elem.setMskey(otherMSKEY);
        elem.setDisplayName(getEntryDisplayName(aLocale, conn,otherMSKEY));
        elem.setLinkId(linkIdParm);
        elem.setHowAssigned(translate(aLocale, "AssignmentTypeDirect",null));
        res.add(elem);
      }

      /* assignment of a user to a dynamic group */
      if (assignDynGroup) {
        final int DG_ATTR_ID = ids.getAttrID("MX_DYNAMIC_GROUP");
        final int ROLE_AUTOASSIGN_ATTR_ID = ids.getAttrID("MX_ROLE_AUTOASSIGN_TO");
        final String ROLE_DG =
               "SELECT mcOtherMSKEY"+
               " FROM mxiv_link"+
               " WHERE mcThisMSKEY=? AND mcAttrId=? AND mcOtherMSKEY IN ("+
                      "SELECT mcOtherMSKEY FROM mxiv_link WHERE mcThisMSKEY=? AND mcAttrId=?)";
        ps = conn.prepareStatement(ROLE_DG);
        ps.setInt(1, otherMSKEY);
        ps.setInt(2, ROLE_AUTOASSIGN_ATTR_ID);
        ps.setInt(3, thisMSKEY);
        ps.setInt(4, DG_ATTR_ID);
        rs = ps.executeQuery();
        while (rs.next()) {
          final int dgMSKEY = rs.getInt("mcOtherMSKEY");
          SAP_ITSAM_IDM_AssignmentTypeDetails elem = new SAP_ITSAM_IDM_AssignmentTypeDetails();
          elem.setMskey(dgMSKEY);
          elem.setDisplayName(getEntryDisplayName(aLocale, conn, dgMSKEY));
          elem.setLinkId(-1);
          elem.setHowAssigned(translate(aLocale, "AssignmentTypeDynamicGroup",null));
          res.add(elem);
        }
      }

      /* assigned via inheritance - there may be several source roots for this link */
      if (assignInhCount > 0) {
        final String INH = "SELECT mcRootLinkId FROM mxiv_root_reference WHERE mcThisLinkId=?";
        ps = conn.prepareStatement(INH);
        ps.setInt(1, linkIdParm);
        rs = ps.executeQuery();
        while (rs.next()) {
          final int rootLinkId = rs.getInt("mcRootLinkId");
          final PreparedStatement ps2 = conn.prepareStatement("SELECT mcOtherMSKEY FROM mxiv_link WHERE mcUniqueId=?");
          ps2.setInt(1, rootLinkId);
          final ResultSet rs2 = ps2.executeQuery();
          if (rs2.next()) {
            final int ancestorMSKEY = rs2.getInt("mcOtherMSKEY");
            final SAP_ITSAM_IDM_AssignmentTypeDetails elem = new SAP_ITSAM_IDM_AssignmentTypeDetails();
            elem.setMskey(ancestorMSKEY);
            elem.setDisplayName(getEntryDisplayName(aLocale, conn, ancestorMSKEY));
            elem.setLinkId(rootLinkId);
            elem.setHowAssigned(translate(aLocale, "AssignmentTypeInherited",null));
            res.add(elem);
          }
          JDBCUtil.cleanupConnections(rs2, ps2, null);
        }
      }

      /* assignment as master privilege of the assigned entry */
      if (assignMasterPriv) {
        final int REQ_PRIV_ATTR_ID = ids.getAttrID("MX_REQ_PRIV");
        final String MASTER_PRIV =
            "SELECT mcOtherMSKEY"+
                " FROM mxiv_link"+
                " WHERE mcThisMSKEY=? AND mcAttrId=?";
        ps = conn.prepareStatement(MASTER_PRIV);
        ps.setInt(1, otherMSKEY);
        ps.setInt(2, REQ_PRIV_ATTR_ID);
        rs = ps.executeQuery();
        while (rs.next()) {
          final int masterPrivMSKEY = rs.getInt("mcOtherMSKEY");
          final SAP_ITSAM_IDM_AssignmentTypeDetails elem = new SAP_ITSAM_IDM_AssignmentTypeDetails();
          elem.setMskey(masterPrivMSKEY);
          elem.setDisplayName(getEntryDisplayName(aLocale, conn, masterPrivMSKEY));
          elem.setLinkId(-1);
          elem.setHowAssigned(translate(aLocale, "AssignmentTypeMasterPrivilege",null));
          res.add(elem);
        }
      }

      /* orphan assignment */
      if (orphan) {
        final SAP_ITSAM_IDM_AssignmentTypeDetails elem = new SAP_ITSAM_IDM_AssignmentTypeDetails();
        elem.setMskey(-1);
        elem.setDisplayName("");
        elem.setLinkId(-1);
        elem.setHowAssigned(translate(aLocale, "AssignmentTypeOrphan",null));
        res.add(elem);
      }
      return (SAP_ITSAM_IDM_AssignmentTypeDetails[])res.toArray(new SAP_ITSAM_IDM_AssignmentTypeDetails[res.size()]);
    } catch (SQLException e) {
      final String x = translate(aLocale, "ErrorGetAssignmentTypes", new String[]{"" + linkIdParm});
      mTracer.errorT(x + ":" + e.getMessage());
      if (mTracer.beDebug())
        mTracer.traceThrowableT(500, mn, e);
      throw new IdmException(2, "");
    } finally {
      JDBCUtil.cleanupConnections(rs, ps, conn);
    }
  }

  /**
   * Return the display name of an entity identified by its mskey
   * @param aLocale        The locale
   * @param aConnection    The connection to obtain the display name
   * @param aMskey        The mskey of the name to translate
   * @return null if mskey has not been solved, otherwise the display name is returned
   * @throws IdmException
   * @throws SQLException
   */
  public static String getEntryDisplayName(String aLocale,
                                           Connection aConnection,
                                           int aMskey)
      throws IdmException, SQLException {
    if (aMskey < 0)
      return (String) MSKEY_CONSTANTS.get(new Integer(aMskey));
    HashMap entries = getEntryDisplayName(aLocale,
        aConnection,
        new int[]{aMskey});
    String dname = (String) entries.get(new Integer(aMskey));
    return dname;
  }

  /**
   * Return one detail of an IDM entry
   *
   * @param aLocale      The locale
   * @param aConnection    The connection to obtain the details
   * @param aMskey        The entry to provide details of
   * @param aDetailName  A key of ED_NAME_COLUMN_MAP: DISPLAYNAME or MSKEYVALUE
   * @return null if mskey has not been solved, otherwise the details value
   * @throws IdmException
   * @throws SQLException
   */
  private static Object getEntryDetails(String aLocale,
                                           Connection aConnection,
                                           int aMskey, final String aDetailName) 
      throws IdmException, SQLException {
    if (aMskey < 0)
      return null;

    HashMap entries = getEntryDetails(aLocale, aConnection, new int[]{aMskey}, aDetailName);
    String dname = (String) entries.get(new Integer(aMskey));
    return dname;
  }

  /**
   * Return the display names of IDM entries
   * @param aLocale        The locale
   * @param aConnection    The connection to obtain the display name
   * @param aMskey        The mskeys of the names to translate
   * @return HashMap where the key is the mskey as an Integer and the value is the display name
   *         ... it is possible that the actual number of HashMap entries may be less than the number of supplied parameters
   *             because of incorrect links or entries being deleted.
   * @throws IdmException
   * @throws SQLException
   */
  private static HashMap getEntryDisplayName(String aLocale,Connection aConnection,int[] aMskey)
      throws IdmException, SQLException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    final HashMap entries = new HashMap();
    try {
      try {
        int[] mskeys = aMskey;
        StringBuffer sql = new StringBuffer(
            "SELECT mcmskey,mcdisplayname from mxiv_entry where mcmskey in (");
        String[] helper = new String[mskeys.length];
        Arrays.fill(helper, "?");
        sql.append(StringUtil.implode(helper, ","));
        sql.append(")");

        ArrayList params = new ArrayList();
        for (int i = 0; i < mskeys.length; i++)
          params.add(new Integer(mskeys[i]));

        ps = aConnection.prepareStatement(sql.toString());
        JDBCUtil.bindVars(ps, params);
        rs = ps.executeQuery();
        while (rs.next()) {
          int mskey = rs.getInt("mcmskey");
          String displayname = rs.getString("mcdisplayname");
          entries.put(new Integer(mskey), displayname);
        }
        return entries;
      }
      catch (SQLException e) {
        throw e;
      }
    } finally {
      JDBCUtil.cleanupConnections(rs, ps, null);
    }
  }

  /**
   * Return one detail of the entities identified by their mskeys
   * @param aLocale        The locale
   * @param aConnection    The connection to obtain the details
   * @param aMskey        The mskeys of the entities
   * @param aDetailName  The name of the details to obtain for the entity
   * @return HashMap where the key is the mskey as an Integer and the value is the detail value
   * @throws IdmException
   * @throws SQLException
   */
  private static HashMap getEntryDetails(String aLocale,Connection aConnection,int[] aMskey, final String aDetailName)
      throws IdmException, SQLException {
    final String mn = "getEntryDetails";
    final String COL_NAME = (String)ED_NAME_COLUMN_MAP.get(aDetailName);
    PreparedStatement ps = null;
    ResultSet rs = null;
    final HashMap entries = new HashMap();
    try {
      try {
        int[] mskeys = aMskey;
        StringBuffer sql = new StringBuffer(
            "SELECT mcmskey,"+COL_NAME+" from mxiv_entry where mcmskey in (");
        String[] helper = new String[mskeys.length];
        Arrays.fill(helper, "?");
        sql.append(StringUtil.implode(helper, ","));
        sql.append(")");

        ArrayList params = new ArrayList();
        for (int i = 0; i < mskeys.length; i++)
          params.add(new Integer(mskeys[i]));

        ps = aConnection.prepareStatement(sql.toString());
        JDBCUtil.bindVars(ps, params);
        LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), params.toString());
        rs = ps.executeQuery();
        while (rs.next()) {
          int mskey = rs.getInt("mcmskey");
          Object obj = rs.getObject(COL_NAME);
          entries.put(new Integer(mskey), obj);
        }
        return entries;
      }
      catch (SQLException e) {
        throw e;
      }
    } finally {
      JDBCUtil.cleanupConnections(rs, ps, null);
    }
  }
  
}
