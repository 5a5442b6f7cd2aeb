/*
 * Reads and writes Identity Management package data over JDBC. isPackagesEnabled checks a global
 * variable, and proceedOnlyIfPackagesEnabled turns a false result into a localized IdmException;
 * retrievePackages calls that guard before querying the packages of the current identity store.
 * retrievePackageConstants reads one package's constants. savePackageConstants sorts edited
 * constants into changed, new and deleted groups and applies them through the three private
 * helpers on one connection with auto-commit off, then commits once or rolls back. Each query
 * method gets its own connection and releases it through JDBCUtil.cleanupConnections in a finally
 * block, and failures are reported with message texts looked up for aLocale.
 */
package com.sap.idm.jmx.ic.packages;

import com.sap.idm.jmx.SAP_ITSAM_IDM_Constant;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Package;
import com.sap.idm.jmx.SAP_ITSAM_IDM_PackageConstants;
import com.sap.idm.jmx.SAP_ITSAM_IDM_PackageResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.IDStoreUtil;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.ResultUtil;
import com.sap.tc.logging.Location;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This class deals with SAP Netweaver Identity Management packages.
 *
 */
public class PackageUtil {

    /**
     * Shared by every method for SQL logging and for throwable traces, which are written only when
     * debug (or, in savePackageConstants, error) tracing is on.
     */
    private static com.sap.tc.logging.Location mTracer = com.sap.tc.logging.Location.getLocation(PackageUtil.class);
    private static String myClassName = "PackageUtil";

	/**
	 * Returns true only when the MX_PACKAGES_ENABLED row exists and its VARVALUE is "TRUE" in any
	 * case or "1". A missing row, a null value or any other text such as "yes" gives false. Any
	 * exception, including SQL errors, is rethrown as IdmException code 2 with a localized
	 * message.
	 */
	public static boolean isPackagesEnabled(String aLocale) throws IdmException {
		
    	String mn = "isPackagesEnabled";
    	
    	Connection conn = null;
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
    	
    	try {
    		
    		conn = DBConnectionManager.getConnection();
    		
			boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2 = DBConnectionManager.isDB2Mode();
    		
    		// WITH (NOLOCK) is a SQL Server table hint that Oracle and DB2 do not accept, so for
    		// those databases the query is replaced by the same statement without the hint.
    		String sql = "SELECT VARNAME, VARVALUE FROM MC_GLOBAL_VARIABLES WITH (NOLOCK) WHERE VARNAME='MX_PACKAGES_ENABLED'";
    		if (isOracle || isDB2) {
    			sql = "SELECT VARNAME, VARVALUE FROM MC_GLOBAL_VARIABLES  WHERE VARNAME='MX_PACKAGES_ENABLED'";
			}
    		
			pstmt = conn.prepareStatement( sql );
			LogUtil.logSQL( mTracer, myClassName, mn, sql.toString(), "" );
    		rs = pstmt.executeQuery();
    		
    		if (!rs.next()) {
    			return false;
    		} else {
    			String varvalue = rs.getString("VARVALUE");
    			if ((varvalue != null) && (varvalue.equalsIgnoreCase("TRUE") || varvalue.equalsIgnoreCase("1"))) {
        			return true;
    			}
    			return false;
    		}
    		
    	} catch (Exception e) {
    		
			if (mTracer.beDebug()) mTracer.traceThrowableT (500, mn, e);
			// aLocale is passed to the Locale constructor as a language code to pick the message
			// text.
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorCheckingIfPackageEnabled");
			throw new IdmException(2, x);
			
    	} finally {
    		
	        // Runs on both return paths and on the exception path, so the result set, statement
	        // and connection are released in every case.
	        JDBCUtil.cleanupConnections(rs, pstmt, conn);
	        
    	}
		
    }

	
	/**
	 * Exceptions from isPackagesEnabled propagate unchanged, so callers get either the not-enabled
	 * message or the error-checking message.
	 */
	public static void proceedOnlyIfPackagesEnabled(String aLocale) throws IdmException {
		
		if (!isPackagesEnabled(aLocale)) {
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorPackagesNotEnabled");
			throw new IdmException(2, x);
		}
		
	}

	
	public static SAP_ITSAM_IDM_PackageResult retrievePackages(String aLocale, String aSearchFilter) throws IdmException {
		
		String mn = "retrievePackages";
		
		// Called outside the try block, so a not-enabled IdmException reaches the caller as is
		// instead of being replaced by the ErrorGettingRepository message below.
		proceedOnlyIfPackagesEnabled(aLocale);
		
		ArrayList<Object> params = new ArrayList<Object>();
		String sql = null;
		
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		SAP_ITSAM_IDM_PackageResult packageResult = new SAP_ITSAM_IDM_PackageResult();
		
		try {
			
			// The identity store is resolved from IDStoreUtil, and its ID is always bound as the
			// first parameter.
			IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
			String likeorequal = "";
			if(aSearchFilter != null && aSearchFilter.length() > 0){
				// Example: "HR*" becomes "HR%", which contains a percent sign, so " like " is
				// used; "HR" has no percent sign or question mark, so "=" is used. Null or empty
				// filters add no condition at all.
				aSearchFilter = aSearchFilter.replace('*', '%');
				likeorequal = (aSearchFilter.indexOf("%") < 0 && aSearchFilter.indexOf("?") < 0) ? "=" : " like ";
			}
			// Parameter order must match the placeholders: store ID first, then the filter once
			// for the display name and once for the qualified name.
			params.add(new Integer(ids.getID()));
			StringBuffer sqlBuf = new StringBuffer();
			sqlBuf.append("select mcPackageID, mcPackageLevel, mcDisplayName, mcQualifiedName, mcPackageType, mcIdStore, mcGroup, mcDescription, mcMajorVersion, mcMinorVersion from mxpv_packages ");
			sqlBuf.append("where mcIdStore=? ");
			if(aSearchFilter != null && aSearchFilter.length() > 0){
				sqlBuf.append("and (mcDisplayName ").append(likeorequal).append(" ? ").append(JDBCUtil.getUniquePadding(aSearchFilter));
				sqlBuf.append("or mcQualifiedName ").append(likeorequal).append(" ? ").append(JDBCUtil.getUniquePadding(aSearchFilter)).append(")");
				// The same filter is bound to both name columns, so a package matches if either
				// its display name or its qualified name fits.
				params.add(new String(aSearchFilter));
				params.add(new String(aSearchFilter));
			}
			sql = sqlBuf.toString();
			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			JDBCUtil.bindVars(ps, params);
			LogUtil.logSQL(mTracer, myClassName, "retrievePackages", sql.toString(), params.toString());
			rs = ps.executeQuery();
			ArrayList<SAP_ITSAM_IDM_Package> packList = new ArrayList<SAP_ITSAM_IDM_Package>();
			while(rs.next()){
				int packageid = rs.getInt("mcPackageID");
				String displayname = rs.getString("mcDisplayName");
				String qualifiedname = rs.getString("mcQualifiedName");
				int packageLevel = rs.getInt("mcPackageLevel");
				String description = rs.getString("mcDescription");
				
				SAP_ITSAM_IDM_Package pack = new SAP_ITSAM_IDM_Package();
				pack.setPackageId(packageid);
				pack.setDisplayName(displayname);
				pack.setQualifiedName(qualifiedname);
				pack.setPackageLevel(packageLevel);
				pack.setPackageDescription(description);
				packList.add(pack);
			}
			// With no rows, setPackages is never called, so the result keeps whatever default
			// value its packages field had rather than an empty array.
			if(packList.size() > 0){
				SAP_ITSAM_IDM_Package[] packages = new SAP_ITSAM_IDM_Package[packList.size()];
				for(int ndx = 0; ndx < packList.size(); ndx++){
					packages[ndx] = packList.get(ndx);
				}
				packageResult.setPackages(packages);
			}
		} catch (Exception e) {
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGettingRepository");
			if (mTracer.beDebug()) mTracer.traceThrowableT (100, "retrievePackages" , e );
			throw new IdmException( 2,  x);
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
		
        return packageResult;
	}

	
	/**
	 * Does not check whether packages are enabled. Only rows with VarBehavior 0 and VarCategory -1
	 * are returned; an unknown package ID gives a result whose constants are never set.
	 */
	public static SAP_ITSAM_IDM_PackageConstants retrievePackageConstants(String aLocale, int aPackageID) throws IdmException {
		
		String mn = "retrievePackageConstants";
		ArrayList<Object> params = new ArrayList<Object>();
		String sql = null;
		
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		SAP_ITSAM_IDM_PackageConstants packageConstants = new SAP_ITSAM_IDM_PackageConstants();
		
		try {
			sql = "select VARNAME, VARVALUE, VARDescription, VARFlags, VarCategory, VarType, VarBehavior from mc_package_variables where mcPackageID=? and VarBehavior=0 and VarCategory=-1";
			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			params.add(new Integer(aPackageID));
			JDBCUtil.bindVars(ps, params);
			LogUtil.logSQL( mTracer, myClassName, "retrievePackageConstants", sql.toString(), params.toString() );
			rs = ps.executeQuery();
			ArrayList<SAP_ITSAM_IDM_Constant> constList = new ArrayList<SAP_ITSAM_IDM_Constant>();
			while(rs.next()){
				String varname = rs.getString("VARNAME");
				String varvalue = rs.getString("VARVALUE");
				String vardescription = rs.getString("VARDescription");
				int varflags = rs.getInt("VARFlags");
				int varcategory = rs.getInt("VarCategory");
				int vartype = rs.getInt("VarType");
				int varbehavior = rs.getInt("VarBehavior");
				SAP_ITSAM_IDM_Constant packConst = new SAP_ITSAM_IDM_Constant();
				packConst.setConstName(varname);
				packConst.setConstValue(varvalue);
				packConst.setConstDesc(vardescription);
				// The integer type is stored as text, for example 3 becomes "3"; insert and update
				// parse it back with new Integer.
				packConst.setConstType(vartype + "");
				packConst.setConstFlags(varflags);
				packConst.setConstCategory(varcategory);
				packConst.setConstBehavior(varbehavior);
				constList.add(packConst);
			}
			if(constList.size() > 0){
				SAP_ITSAM_IDM_Constant[] packConsts = new SAP_ITSAM_IDM_Constant[constList.size()];
				for (int ndx = 0; ndx < constList.size(); ndx++) {
					packConsts[ndx] = constList.get(ndx);
				}
				packageConstants.setConstants(packConsts);
			}
		} catch (Exception e) {
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGettingPackageConstants");
			if (mTracer.beDebug()) mTracer.traceThrowableT (100, "retrievePackageConstants" , e );
			throw new IdmException( 2,  x);
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
		
		return packageConstants;

	}

	
	/**
	 * Never throws a checked exception: it returns the OK result on success, or a result with code
	 * 2 and a localized message after rolling back on any failure, including a null constants
	 * array.
	 */
	public static SAP_ITSAM_IDM_Result savePackageConstants(String aLocale,	int aPacakgeID, SAP_ITSAM_IDM_PackageConstants aPackageConsts) {
		
		String mn = "savePackageConstants";
		SAP_ITSAM_IDM_Result result = null;
		Connection c = null;
		
		try {
			
			SAP_ITSAM_IDM_Constant[] packageConstants = aPackageConsts.getConstants();
			ArrayList<SAP_ITSAM_IDM_Constant> changedPackageConsts = new ArrayList<SAP_ITSAM_IDM_Constant>();
			ArrayList<SAP_ITSAM_IDM_Constant> addedPackageConsts = new ArrayList<SAP_ITSAM_IDM_Constant>();
			ArrayList<SAP_ITSAM_IDM_Constant> deletedPackageConsts = new ArrayList<SAP_ITSAM_IDM_Constant>();
			for(int i = 0; i < packageConstants.length; i++){
				// Each constant goes into at most one group, with changed taking precedence over
				// new and new over deleted; a constant flagged both changed and new is only
				// updated, and one with no flag is skipped.
				if (packageConstants[i].getIsChanged()) changedPackageConsts.add(packageConstants[i]);
				else if (packageConstants[i].getIsNew()) addedPackageConsts.add(packageConstants[i]);
				else if (packageConstants[i].getIsDeleted()) deletedPackageConsts.add(packageConstants[i]);
			}
			
			// Auto-commit is off, so the update, insert and delete statements all belong to one
			// transaction.
			c = DBConnectionManager.getConnectionNoAutoCommit();
			// Updates run first, then inserts, then deletes; a delete of a name inserted in the
			// same call would therefore remove the fresh row.
			updatePackageConstants(c, aPacakgeID, changedPackageConsts);
			insertPackageConstants(c, aPacakgeID, addedPackageConsts);
			deletePackageConstants(c, aPacakgeID, deletedPackageConsts);
			
			// Reached only if all three helpers succeed; an exception in any of them skips the
			// commit and the catch rolls back every earlier statement.
			JDBCUtil.commit(c);
			result = ResultUtil.getOKMessage();
			
		} catch (Exception e) {
			
			JDBCUtil.rollback(c);
			String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorSavingPackageConstants");
			result = ResultUtil.getMessage(2, message, 2); 
			if ( mTracer.beError())
				mTracer.traceThrowableT (500, mn, e);
			
		} finally {
			// Only the connection is passed because the helpers close their own statements.
			JDBCUtil.cleanupConnections(null, null, c);
		}
		
		return result;
		
	}

	
	/**
	 * Does nothing when the connection is null or the list is empty. Rows are matched by package
	 * ID, name and category, so a constant matching no row deletes nothing and raises no error.
	 * Exceptions are rethrown to savePackageConstants, which rolls back.
	 */
	private static void deletePackageConstants(Connection c, int pacakgeID, ArrayList<SAP_ITSAM_IDM_Constant> deletedPackageConsts) throws Exception {
		String mn = "deletePackageConstants";
		ArrayList<Object> params = new ArrayList<Object>();
		PreparedStatement ps = null;
				
		if(c != null){
			if(deletedPackageConsts != null && deletedPackageConsts.size() > 0){
				try {
					for(int ndx = 0; ndx < deletedPackageConsts.size(); ndx++){
						String sql = "delete from mc_package_variables where mcPackageID=? and VARNAME=? and VarCategory=?";
						SAP_ITSAM_IDM_Constant packConst = deletedPackageConsts.get(ndx);
						params.clear();
						params.add(new Integer(pacakgeID));
						params.add(packConst.getConstName());
						params.add(new Integer(packConst.getConstCategory()));
						// A new statement is prepared for each constant and closed before the
						// next; the finally block closes the statement if an exception interrupts
						// the loop.
						ps = c.prepareStatement(sql);
						// bind the params according to their java type
 		                JDBCUtil.bindVars(ps, params);
 		                LogUtil.logSQL( mTracer, myClassName, "deletePackageConstants", sql.toString(), params.toString() );
						ps.executeUpdate();
						ps.close();
					}
				}
				catch (Exception ex) { throw ex; }
				finally { JDBCUtil.cleanupConnections(null, ps, null); }
			}
		}
		
	}

	
	/**
	 * Null value and description are stored as empty strings and a null type as 0. Category comes
	 * from the constant, so only rows inserted with category -1 appear in
	 * retrievePackageConstants.
	 */
	private static void insertPackageConstants(Connection c, int pacakgeID, ArrayList<SAP_ITSAM_IDM_Constant> addedPackageConsts) throws Exception {
		String mn = "insertPackageConstants";
		ArrayList<Object> params = new ArrayList<Object>();
		PreparedStatement ps = null;
				
		if(c != null){
			if(addedPackageConsts != null && addedPackageConsts.size() > 0){
				try {
					for(int ndx = 0; ndx < addedPackageConsts.size(); ndx++){
						String sql = "insert into mc_package_variables(mcPackageID, VARNAME, VARVALUE, VARDescription, VARFlags, VarCategory, VarType, VarBehavior) values (?,?,?,?,?,?,?,?)";
						SAP_ITSAM_IDM_Constant packConst = addedPackageConsts.get(ndx);
						params.clear();
						params.add(new Integer(pacakgeID));
						params.add(packConst.getConstName());
						params.add(packConst.getConstValue()==null? "" : packConst.getConstValue());
						params.add(packConst.getConstDesc()==null? "" : packConst.getConstDesc());
						params.add(new Integer(packConst.getConstFlags()));
						params.add(new Integer(packConst.getConstCategory()));
						// new Integer parses the type string; a non-numeric type such as "abc"
						// throws NumberFormatException, which fails the whole save and causes a
						// rollback.
						params.add(new Integer(packConst.getConstType()==null? "0" : packConst.getConstType()));
						// Behavior is always inserted as 0, whatever getConstBehavior returns,
						// unlike the update path.
						params.add(new Integer(0));
						ps = c.prepareStatement(sql);
						// bind the params according to their java type
 		                JDBCUtil.bindVars(ps, params);
 		                LogUtil.logSQL( mTracer, myClassName, "insertPackageConstants", sql.toString(), params.toString() );
						ps.executeUpdate();
						ps.close();
					}
				}
				catch (Exception ex) { throw ex; }
				finally { JDBCUtil.cleanupConnections(null, ps, null); }
			}
		}

	}

	
	/**
	 * Name and category identify the row, so an update cannot rename a constant or move it to
	 * another category. Behavior is written from the constant, so setting it to a nonzero value
	 * hides the row from retrievePackageConstants afterwards.
	 */
	private static void updatePackageConstants(Connection c, int pacakgeID, ArrayList<SAP_ITSAM_IDM_Constant> changedPackageConsts) throws Exception {
		String mn = "updatePackageConstants";
		ArrayList<Object> params = new ArrayList<Object>();
		PreparedStatement ps = null;
				
		if(c != null){
			if(changedPackageConsts != null && changedPackageConsts.size() > 0){
				try {
					for(int ndx = 0; ndx < changedPackageConsts.size(); ndx++){
						String sql = "update mc_package_variables set VARVALUE=?, VARDescription=?, VARFlags=?, VarType=?, VarBehavior=? where mcPackageID=? and VARNAME=? and VarCategory=?";
						SAP_ITSAM_IDM_Constant packConst = changedPackageConsts.get(ndx);
						params.clear();
						// Parameters follow the SET columns and then the WHERE columns: value,
						// description, flags, type, behavior, package ID, name, category.
						params.add(packConst.getConstValue()==null? "" : packConst.getConstValue());
						params.add(packConst.getConstDesc()==null? "" : packConst.getConstDesc());
						params.add(new Integer(packConst.getConstFlags()));
						params.add(new Integer(packConst.getConstType()==null? "0" : packConst.getConstType()));
						params.add(new Integer(packConst.getConstBehavior()));
						params.add(new Integer(pacakgeID));
						params.add(packConst.getConstName());
						params.add(new Integer(packConst.getConstCategory()));
						ps = c.prepareStatement(sql);
						// bind the params according to their java type
 		                JDBCUtil.bindVars(ps, params);
 		                LogUtil.logSQL( mTracer, myClassName, "updatePackageConstants", sql.toString(), params.toString() );
						ps.executeUpdate();
						ps.close();
					}
				}
				catch (Exception ex) { throw ex; }
				finally { JDBCUtil.cleanupConnections(null, ps, null); }
			}
		}

	}

}
