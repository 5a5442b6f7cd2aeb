/*
 * Reads attestation data through the stored procedures mxat_list, mxat_listone and mxat_details,
 * turning each returned row into an item object. It also records an attestation decision through
 * mxat_attest. Each of the three readers gets a connection from DBConnectionManager and binds its
 * inputs. On Oracle or DB2 it registers one extra cursor out parameter and reads the rows from
 * that cursor; on other databases it walks the ordinary result sets the call returns. Each
 * procedure reports an integer status out parameter, and a nonzero status becomes a failure.
 * Failures are logged and rethrown as IdmException code 2 with a localized message, while a
 * finally block commits and closes the resources.
 */
package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AttestationItem;
import com.sap.idm.jmx.SAP_ITSAM_IDM_LinkHistory;
import com.sap.idm.jmx.SAP_ITSAM_ITEM_AttestationItemContent;
import com.sap.idm.jmx.SAP_ITSAM_ITEM_RoleAttestationDetail;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.idm.jmx.util.Utilities;
import com.sap.tc.logging.Location;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Locale;

public class AttestationUtil {

    /**
     * Shared by all methods of the class for error output and, at debug level, for full stack
     * traces.
     */
    private static Location mTracer = Location.getLocation(AttestationUtil.class);
    /**
     * Used only as the prefix of the argument dump that processAttestation writes at debug level.
     */
    private static String myClassName = AttestationUtil.class.getSimpleName();

    /**
     * Returns the attestations for one attester in one identity store, limited by an optional date
     * window and search filter. A date of zero or less and a null search string each mean no
     * limit, so the procedure receives SQL NULL for them.
     */
    public static ArrayList<SAP_ITSAM_IDM_AttestationItem> getAttestationList(String aLocale, int aIdStoreId,
            int aAttesterMSKEY, long aFromDate, long aToDate, String aSearchString) throws IdmException {
        String mn = "getAttestationList";
        ArrayList<SAP_ITSAM_IDM_AttestationItem> list = new ArrayList<SAP_ITSAM_IDM_AttestationItem>();
        CallableStatement pst = null;
        Connection c = null;
        ResultSet rs = null;
        try {
            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();
            // The original auto-commit setting is saved so it can be restored once the explicit
            // commit below succeeds.
            boolean autocommit = c.getAutoCommit();
            int cursorType = (isOracle ? -10 : -100008); // OracleTypes.Cursor or
                                                         // DB2Types.CURSOR
            if (isOracle || isDB2) {
                // Auto-commit is switched off so that the procedure call and the reading of its
                // cursor run in one transaction, which is committed after the status check.
                c.setAutoCommit(false);
                // The seventh placeholder is the cursor out parameter; the other branch has only
                // six and gets its rows back as plain result sets instead.
                pst = c.prepareCall("{call  mxat_list(?,?,?,?,?,?,?)}");
            } else {
                pst = c.prepareCall("{call mxat_list(?,?,?,?,?,?)}");
            }
            pst.setInt(1, aIdStoreId);
            pst.setInt(2, aAttesterMSKEY);
            // Dates are epoch milliseconds. For example, aFromDate 0 binds a DATE-typed NULL for
            // parameter 3, and aToDate 1700000000000 binds a Timestamp for that instant as
            // parameter 4.
            if (aFromDate > 0) {
                pst.setTimestamp(3, new Timestamp(aFromDate));
            } else {
                pst.setNull(3, Types.DATE);
            }
            if (aToDate > 0) {
                pst.setTimestamp(4, new Timestamp(aToDate));
            } else {
                pst.setNull(4, Types.DATE);
            }
            if (aSearchString == null) {
                pst.setNull(5, Types.VARCHAR);
            } else {
                // The UI filter text is converted into SQL filter syntax by StringUtil before
                // binding; only a null string is sent as NULL.
                pst.setString(5, StringUtil.uIFilterToSQLFilter(aSearchString));
            }
            // The status out parameter is read only after all rows are consumed, at the getInt(6)
            // call below.
            pst.registerOutParameter(6, Types.INTEGER);

            if (isOracle || isDB2) {
                // If the driver rejects the cursor type code, this inner handler builds the
                // localized error and throws. The outer catch then logs it and rethrows it with
                // the same message key.
                try {
                    pst.registerOutParameter(7, cursorType);
                } catch (Exception e) {
                    mTracer.errorT("Error handling Oracle/DB2 in getAttestationList:" + e.getMessage());
                    String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                            "ErrorGettingAttestationList",
                            new String[] { EntryUtil.followReference(aLocale, c, aAttesterMSKEY) });
                    throw new IdmException(2, x);
                }
            }

            // The returned flag is true when the first result is a result set; the non-cursor
            // branch uses it to decide whether to enter its loop.
            boolean exec = pst.execute();
            if (isOracle || isDB2) {
                // The cursor is fetched as an object and cast, so all rows come from this single
                // result set.
                rs = (ResultSet) pst.getObject(7);
                createAttestationListItem(aLocale, rs, list);
            } else {
                // Seeded from execute so the loop runs at least once when the first result holds
                // rows. For example, with two result sets, pass one reads the first,
                // getMoreResults returns true, pass two reads the second, getMoreResults returns
                // false, and the loop ends.
                boolean moreRS = exec;
                while (exec || moreRS) {
                    // Cleared so that after the first pass only getMoreResults keeps the loop
                    // going.
                    exec = false;
                    rs = pst.getResultSet();
                    createAttestationListItem(aLocale, rs, list);
                    // Each set is closed before advancing, and rs is nulled so the cleanup in the
                    // finally block does not close the same set again.
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }
                    moreRS = pst.getMoreResults();
                }
            }
            // JDBC advises reading out parameters only after all result sets of a call are
            // processed, which is why the status is read here rather than right after execute.
            int status = pst.getInt(6);
            if (status != 0) {
                // A plain Exception is thrown here so the catch below turns it into the localized
                // IdmException; the status number itself only reaches the debug trace.
                throw new Exception("Procedure mxat_list returned status: " + status);
            }
            // Skipped on any failure, which leaves the commit to JDBCUtil.commit in the finally
            // block.
            c.commit();
            c.setAutoCommit(autocommit);
        } catch (Exception e) {
            // The message takes one argument: the attester's reference, resolved by
            // EntryUtil.followReference through the same connection.
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                    "ErrorGettingAttestationList",
                    new String[] { EntryUtil.followReference(aLocale, c, aAttesterMSKEY) });

            mTracer.errorT(x);
            if (mTracer.beDebug()) {
                // The full stack trace of the original cause is written only at debug level; the
                // caller receives only the localized text.
                mTracer.traceThrowableT(100, mn, e);
            }
            throw new IdmException(2, x);
        } finally {
            // Runs on both success and failure paths, committing and then releasing the result
            // set, statement and connection.
            JDBCUtil.commit(c);
            JDBCUtil.cleanupConnections(rs, pst, c);
        }
        return list;
    }

    /**
     * Appends one AttestationItem per row to the caller's list; a null result set adds nothing.
     * The role name is always translated, while the starter's name is translated only when its
     * MSKEY is above zero and is kept as stored otherwise.
     */
    private static void createAttestationListItem(String aLocale, ResultSet aResultSet,
            ArrayList<SAP_ITSAM_IDM_AttestationItem> aAttestList) throws IdmException, SQLException {
        try {
            while (aResultSet != null && aResultSet.next()) {
                SAP_ITSAM_IDM_AttestationItem wItem;
                int attestationId = aResultSet.getInt("mcAttestationID");
                int attestationType = aResultSet.getInt("mcAttestationType");
                int roleMskey = aResultSet.getInt("mcRoleMSKEY");
                String roleText = aResultSet.getString("mcRoleDisplayName");
                roleText = IDStoreUtil.getLanguageTranslation(aLocale, roleText);
                // Both dates are converted to long time values by Utilities.obtainTimeFromSQLDate
                // before being stored in the item.
                long dateAdded = Utilities.obtainTimeFromSQLDate(aResultSet.getDate("mcDateAdded"));
                long dateTimeout = Utilities.obtainTimeFromSQLDate(aResultSet.getDate("mcDateTimeout"));
                int assignmentsCount = aResultSet.getInt("mcNumAssignments");
                int startedByMSKEY = aResultSet.getInt("mcStartedByMSKEY");
                String startedByDisplayName = aResultSet.getString("mcStartedByDisplayName");
                if (startedByMSKEY > 0) {
                    startedByDisplayName = IDStoreUtil.getLanguageTranslation(aLocale, startedByDisplayName);
                }
                wItem = new SAP_ITSAM_IDM_AttestationItem(attestationId, attestationType, roleMskey, roleText,
                        dateAdded, dateTimeout, assignmentsCount, startedByMSKEY, startedByDisplayName);
                aAttestList.add(wItem);
            }

        } catch (IdmException aIdmE) {
            // Both handlers rethrow unchanged, so row and translation errors reach the caller's
            // catch, which converts them.
            throw aIdmE;
        } catch (SQLException aSE) {
            throw aSE;
        }
    }

    /**
     * Returns the rows of one attestation for the given attester and state, through mxat_listone.
     * It shares the control flow of getAttestationList and reuses its ErrorGettingAttestationList
     * message key.
     */
    public static ArrayList<SAP_ITSAM_ITEM_AttestationItemContent> getAttestationDetails(String aLocale,
            int aAttestationID, int aAttesterMSKEY, int aState) throws IdmException {
        String mn = "getAttestationDetails";
        ArrayList<SAP_ITSAM_ITEM_AttestationItemContent> list = new ArrayList<SAP_ITSAM_ITEM_AttestationItemContent>();
        CallableStatement pst = null;
        Connection c = null;
        ResultSet rs = null;
        try {
            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();
            boolean autocommit = c.getAutoCommit();
            int cursorType = (isOracle ? -10 : -100008); // OracleTypes.Cursor or
                                                         // DB2Types.CURSOR
            if (isOracle || isDB2) {
                c.setAutoCommit(false);
                // The fifth placeholder is the cursor out parameter; the four-placeholder form
                // serves databases that return plain result sets.
                pst = c.prepareCall("{call  mxat_listone(?,?,?,?,?)}");
            } else {
                pst = c.prepareCall("{call mxat_listone(?,?,?,?)}");
            }
            pst.setInt(1, aAttestationID);
            pst.setInt(2, aAttesterMSKEY);
            pst.setInt(3, aState);
            // Parameter 4 carries the status, so the cursor moves to position 5 here instead of 7
            // as in mxat_list.
            pst.registerOutParameter(4, Types.INTEGER);
            if (isOracle || isDB2) {
                try {
                    pst.registerOutParameter(5, cursorType);
                } catch (Exception e) {
                    mTracer.errorT("Error handling Oracle/DB2 in getAttestationDetails:" + e.getMessage());
                    String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                            "ErrorGettingAttestationList",
                            new String[] { EntryUtil.followReference(aLocale, c, aAttesterMSKEY) });
                    throw new IdmException(2, x);
                }
            }
            // The flag drives the same multi-result loop as in getAttestationList for the
            // non-cursor databases.
            boolean exec = pst.execute();
            if (isOracle || isDB2) {
                rs = (ResultSet) pst.getObject(5);
                createAttestationListContent(aLocale, rs, list);
            } else {
                boolean moreRS = exec;
                while (exec || moreRS) {
                    exec = false;
                    rs = pst.getResultSet();
                    createAttestationListContent(aLocale, rs, list);
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }
                    moreRS = pst.getMoreResults();
                }
            }
            // Read after the rows, following the same JDBC ordering rule as in the list method.
            int status = pst.getInt(4);
            if (status != 0) {
                throw new Exception("Procedure mxat_listone returned status: " + status);
            }
            // The saved auto-commit mode is restored only on this success path.
            c.commit();
            c.setAutoCommit(autocommit);
        } catch (Exception e) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                    "ErrorGettingAttestationList",
                    new String[] { EntryUtil.followReference(aLocale, c, aAttesterMSKEY) });
            mTracer.errorT(x);
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(100, mn, e);
            }
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.commit(c);
            JDBCUtil.cleanupConnections(rs, pst, c);
        }
        return list;
    }

    /**
     * Builds one AttestationItemContent per row. Unlike the list rows, all four display names
     * (attester, user, context and last attester) are translated without any MSKEY check.
     */
    private static void createAttestationListContent(String aLocale, ResultSet aResultSet,
            ArrayList<SAP_ITSAM_ITEM_AttestationItemContent> aAttestList) throws IdmException, SQLException {
        try {
            while (aResultSet != null && aResultSet.next()) {
                SAP_ITSAM_ITEM_AttestationItemContent wItem;

                int mcLinkID = aResultSet.getInt("mcLinkID");
                int mcAttesterMSKEY = aResultSet.getInt("mcAttesterMSKEY");
                String mcAttesterDisplayName = aResultSet.getString("mcAttesterDisplayName");
                mcAttesterDisplayName = IDStoreUtil.getLanguageTranslation(aLocale, mcAttesterDisplayName);
                long mcAddedTime = Utilities.obtainTimeFromSQLDate(aResultSet.getDate("mcAddedTime"));
                long mcValidTo = Utilities.obtainTimeFromSQLDate(aResultSet.getDate("mcValidTo"));
                int mcUserMSKEY = aResultSet.getInt("mcUserMSKEY");
                String mcUserDisplayName = aResultSet.getString("mcUserDisplayName");
                mcUserDisplayName = IDStoreUtil.getLanguageTranslation(aLocale, mcUserDisplayName);
                int mcContextMSKEY = aResultSet.getInt("mcContextMSKEY");
                String mcContextDisplayName = aResultSet.getString("mcContextDisplayName");
                mcContextDisplayName = IDStoreUtil.getLanguageTranslation(aLocale, mcContextDisplayName);
                int mcState = aResultSet.getInt("mcState");
                // The last attest date goes through the same SQL-date conversion as the added and
                // valid-to times.
                long mcLastAttestDate = Utilities.obtainTimeFromSQLDate(aResultSet.getDate("mcLastAttestDate"));
                int mcLastAttestMSKEY = aResultSet.getInt("mcLastAttestMSKEY");
                String mcLastAttestDisplayName = aResultSet.getString("mcLastAttestDisplayName");
                mcLastAttestDisplayName = IDStoreUtil.getLanguageTranslation(aLocale, mcLastAttestDisplayName);
                // Constructor argument order must match the item's constructor exactly, since most
                // of the values are ints or longs of the same type.
                wItem = new SAP_ITSAM_ITEM_AttestationItemContent(mcLinkID, mcAttesterMSKEY, mcAttesterDisplayName,
                        mcAddedTime, mcValidTo, mcUserMSKEY, mcUserDisplayName, mcContextMSKEY, mcContextDisplayName,
                        mcState, mcLastAttestDate, mcLastAttestMSKEY, mcLastAttestDisplayName);
                aAttestList.add(wItem);
            }

        } catch (IdmException aIdmE) {
            throw aIdmE;
        } catch (SQLException aSE) {
            throw aSE;
        }
    }

    /**
     * Returns attestation details for one role via mxat_details, which takes only the role key.
     * Its errors use the ErrorGettingRoleAttestationDetails key, with the role's reference as the
     * message argument.
     */
    public static ArrayList<SAP_ITSAM_ITEM_RoleAttestationDetail> getRoleAttestationDetails(String aLocale,
            int aRoleMSKEY) throws IdmException {
        String mn = "getRoleAttestationDetails";
        ArrayList<SAP_ITSAM_ITEM_RoleAttestationDetail> list = new ArrayList<SAP_ITSAM_ITEM_RoleAttestationDetail>();
        CallableStatement pst = null;
        Connection c = null;
        ResultSet rs = null;
        try {
            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();
            boolean autocommit = c.getAutoCommit();
            int cursorType = (isOracle ? -10 : -100008); // OracleTypes.Cursor or
                                                         // DB2Types.CURSOR
            if (isOracle || isDB2) {
                c.setAutoCommit(false);
                // Three placeholders on Oracle and DB2: the role key, the status and the cursor.
                pst = c.prepareCall("{call  mxat_details(?,?,?)}");
            } else {
                pst = c.prepareCall("{call mxat_details(?,?)}");
            }
            pst.setInt(1, aRoleMSKEY);
            // The status sits at position 2, and on Oracle and DB2 the cursor follows at 3.
            pst.registerOutParameter(2, Types.INTEGER);
            if (isOracle || isDB2) {
                try {
                    pst.registerOutParameter(3, cursorType);
                } catch (Exception e) {
                    mTracer.errorT("Error handling Oracle/DB2 in getRoleAttestationDetails:" + e.getMessage());
                    String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                            "ErrorGettingRoleAttestationDetails",
                            new String[] { EntryUtil.followReference(aLocale, c, aRoleMSKEY) });
                    throw new IdmException(2, x);
                }
            }
            boolean exec = pst.execute();
            if (isOracle || isDB2) {
                // The cursor is read from position 3 to match the registration above.
                rs = (ResultSet) pst.getObject(3);
                createRoleAttestationContent(aLocale, rs, list);
            } else {
                boolean moreRS = exec;
                while (exec || moreRS) {
                    exec = false;
                    rs = pst.getResultSet();
                    createRoleAttestationContent(aLocale, rs, list);
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }
                    moreRS = pst.getMoreResults();
                }
            }
            // A nonzero status is turned into a failure by the catch below, like the other
            // readers.
            int status = pst.getInt(2);
            if (status != 0) {
                throw new Exception("Procedure mxat_details returned status: " + status);
            }
            c.commit();
            c.setAutoCommit(autocommit);
        } catch (Exception e) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                    "ErrorGettingRoleAttestationDetails",
                    new String[] { EntryUtil.followReference(aLocale, c, aRoleMSKEY) });

            mTracer.errorT(x);
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(100, mn, e);
            }
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.commit(c);
            JDBCUtil.cleanupConnections(rs, pst, c);
        }
        return list;
    }

    /**
     * Builds one RoleAttestationDetail per row, translating only the role name. Every other field
     * is copied as an int or converted date.
     */
    private static void createRoleAttestationContent(String aLocale, ResultSet aResultSet,
            ArrayList<SAP_ITSAM_ITEM_RoleAttestationDetail> aAttestList) throws IdmException, SQLException {
        try {
            while (aResultSet != null && aResultSet.next()) {
                SAP_ITSAM_ITEM_RoleAttestationDetail wItem;

                int mcRoleMSKEY = aResultSet.getInt("mcRoleMSKEY");
                String mcRoleDisplayName = aResultSet.getString("mcRoleDisplayName");
                mcRoleDisplayName = IDStoreUtil.getLanguageTranslation(aLocale, mcRoleDisplayName);
                // This column is read as LastAttested with no mc prefix, so the name must match
                // the procedure's output exactly.
                long mcLastAttested = Utilities.obtainTimeFromSQLDate(aResultSet.getDate("LastAttested"));
                int mcAttestationActive = aResultSet.getInt("mcAttestationActive");
                int mcAttestationID = aResultSet.getInt("mcAttestationID");
                int mcAttestationAuditID = aResultSet.getInt("mcAttestationAuditID");
                int mcAttestationTaskID = aResultSet.getInt("mcAttestationTaskID");
                int mcAttestationState = aResultSet.getInt("mcAttestationState");
                int mcNumPendingAttestations = aResultSet.getInt("mcNumPendingAttestations");
                int mcNumTotalAttestations = aResultSet.getInt("mcNumTotalAttestations");
                wItem = new SAP_ITSAM_ITEM_RoleAttestationDetail(mcRoleMSKEY, mcRoleDisplayName, mcLastAttested,
                        mcAttestationActive, mcAttestationID, mcAttestationAuditID, mcAttestationTaskID,
                        mcAttestationState, mcNumPendingAttestations, mcNumTotalAttestations);
                aAttestList.add(wItem);
            }

        } catch (IdmException aIdmE) {
            throw aIdmE;
        } catch (SQLException aSE) {
            throw aSE;
        }
    }

    /**
     * Sends one attestation decision to mxat_attest with ten inputs and one status output. No rows
     * are read and auto-commit is left as it is, so the commit happens only through
     * JDBCUtil.commit in the finally block.
     */
    public static void processAttestation(String aLocale, int aAttestationID, int aResponsible, int aAuthenticated,
            int aOperation, int aLinkID, int aNewState, String aComment, int aDelegateTo, int aFilterMSKEY,
            String aAdditionalParam) throws IdmException {
        String mn = "processAttestation";
        Connection c = null;
        ResultSet rs = null;
        CallableStatement pst = null;
        try {
            c = DBConnectionManager.getConnection();

            pst = c.prepareCall("{call mxat_attest(?,?,?,?,?,?,?,?,?,?,?)}");
            pst.setInt(1, aAttestationID);
            pst.setInt(2, aResponsible);
            pst.setInt(3, aAuthenticated);
            pst.setInt(4, aOperation);
            pst.setInt(5, aLinkID);
            pst.setInt(6, aNewState);
            // A null comment is bound as a VARCHAR-typed NULL rather than an empty string;
            // aAdditionalParam below is handled the same way.
            if (aComment == null) {
                pst.setNull(7, Types.VARCHAR);
            } else {
                pst.setString(7, aComment);
            }
            pst.setInt(8, aDelegateTo);
            pst.setInt(9, aFilterMSKEY);
            if (aAdditionalParam == null) {
                pst.setNull(10, Types.VARCHAR);
            } else {
                pst.setString(10, aAdditionalParam);
            }
            pst.registerOutParameter(11, Types.INTEGER);
            // The call's return flag is ignored because the only result taken is the status at
            // position 11.
            pst.execute();
            int status = pst.getInt(11);
            if (status != 0) {
                // This IdmException is caught by the handler below and replaced, so the caller
                // sees only the localized message and not the status.
                throw new IdmException(2, "Procedure mxat_attest returned status: " + status);
            }
        } catch (Exception exc) {
            // At debug level every argument is dumped one per line, with a null comment or
            // additional parameter printed as empty text.
            if (mTracer.beDebug()) {

                StringBuffer request = null;
                request = new StringBuffer(1000);
                request.append(myClassName + ": " + "processAttestation" + "\n");

                request.append("aAttestationID :" + aAttestationID + "\n");
                request.append("aResponsible :" + aResponsible + "\n");
                request.append("aAuthenticated :" + aAuthenticated + "\n");
                request.append("aOperation :" + aOperation + "\n");
                request.append("aLinkID :" + aLinkID + "\n");
                request.append("aNewState :" + aNewState + "\n");
                request.append("aComment :" + ((aComment == null ? "" : aComment) + "\n"));
                request.append("aDelegateTo :" + aDelegateTo + "\n");
                request.append("aFilterMSKEY :" + aFilterMSKEY + "\n");
                request.append("aAdditionalParam :" + ((aAdditionalParam == null ? "" : aAdditionalParam) + "\n"));
                mTracer.errorT(request.toString());
                mTracer.traceThrowableT(100, mn, exc);
            }

            // Unlike the readers, this message key takes no arguments, so no reference lookup
            // through the connection is needed here.
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                    "ErrorPerformingAttestation");
            mTracer.errorT(x);
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(100, mn, exc);
            }
            throw new IdmException(2, x);

        } finally {
            // This commit is the only one on the success path, since auto-commit is not changed in
            // this method.
            JDBCUtil.commit(c);
            JDBCUtil.cleanupConnections(rs, pst, c);
        }
    }

    /**
     * Unlike the rest of the class, this is an instance method. It passes aTop, aScope and aId
     * unchanged to EntryUtil.getLinkHistory, with a fixed final argument of 1.
     */
    public ArrayList<SAP_ITSAM_IDM_LinkHistory> getAttestationHistory(String aLocale, int aTop, int aScope, int aId)
            throws IdmException {
        return EntryUtil.getLinkHistory(aLocale, aTop, aScope, aId, 1);
    }

}
