/*
 * Reads the recorded execution statistics from the idmv_exec_stat view in two forms and can wipe
 * the underlying mc_exec_stat table. The first form is the whole view as CSV text, and the second
 * is a capped, optionally filtered table in a MonitoringResult. Each public method first checks
 * the THRESHOLD_DATA privilege for the caller's locale. Each throws IdmException with code 2 and a
 * localized message when that check fails or SQL fails. The static tracer, view name and line
 * separator are the only shared state, so no call order is required.
 */
package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.monitoring.MonitoringResult;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.PrivilegeUtil;
import com.sap.idm.jmx.util.ResultUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

/**
 * Class used to read Repository Threshold information from the database
 */
public class ThresholdUtil {

	/** The location used for tracing. */
	private static Location mTracer = Location.getLocation(ThresholdUtil.class);
	/** The view used for the queries */
	private static String VIEW = "idmv_exec_stat";
	/** newline character to use in strings */
	public static String newline = System.getProperty("line.separator");
	
	/**
	 * Retrieve threshold data as unformatted list (for CSV export)
	 *
	 * @return data formatted as csv
	 */
	public static String getThresholdData(String aLocale) throws IdmException{
		
		// Denial is checked before any connection is opened, so an unprivileged call touches no
		// database resources.
		if (!PrivilegeUtil.instance(aLocale).hasPrivilege("THRESHOLD_DATA")) {

			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(500, "Not permitted to view threshold data.", null);
			}
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"RetrieveThresholdNotAllowed");
			throw new IdmException(2, x);
		}
	
		String mn = "getThresholdData";

		PreparedStatement prep = null;
		ResultSet rs = null;

		String header = "componentname as Component, DateTime, mcStatement as Statement, mcExecTime as ExecTime, "
			+ "MSKEYVALUE, TaskId, TaskName,  "
			+ "JobId, JobName, MSKEY, "
			+ "ComponentId, DisplayName, mcNumEntries as NumEntries, mcDescription as Description";

		// Unlike the table variant, this query has no row cap or filter, so the CSV holds every
		// row of the view, newest-costliest first.
		String sql = "SELECT " + header + " from " + VIEW + " order by mcExecTime desc";
		
		// The CSV headings must stay in the same order as the aliased columns in the select list,
		// because values are written by column position.
		String csvHeader = "Component,DateTime,Statement,ExecTime,MSKEYVALUE,TaskId,TaskName,JobId,JobName,MSKEY,ComponentId,DisplayName,NumEntries,Description";

		// Accumulates the CSV output; 300 is only the initial capacity and the buffer grows as
		// rows are appended.
		StringBuffer attributeSQL = new StringBuffer(300);
		
		// This method opens its own connection and releases it in the finally block, unlike the
		// overload that takes a caller's connection.
		Connection c = DBConnectionManager.getConnection();
		
		try {
			prep = c.prepareStatement(sql);
			
			rs = prep.executeQuery();
			
			ResultSetMetaData meta = rs.getMetaData();
			
			int numcolumns = meta.getColumnCount();
			
			// Column JDBC types are read once from the metadata, so each cell can be formatted by
			// type without asking the metadata again per row.
			int[] types = new int[numcolumns];
			
			for(int i=1; i <= numcolumns; i++){
				types[i-1] = meta.getColumnType(i);
			}

			attributeSQL.append(csvHeader).append(newline);
			while (rs.next()) {
				Vector<String> data = new Vector<String>(numcolumns);
				for(int i=1; i <= numcolumns; i++){
					String s = "";
					// Date and timestamp cells become text such as 2024-01-31T13:05:09.120, so the
					// CSV does not depend on the driver's default date text.
					if(types[i-1] == Types.DATE || types[i-1] == Types.TIMESTAMP) {
						Timestamp time = rs.getTimestamp(i);
						s = StringUtil.parseDateValue(time,"yyyy-MM-dd'T'HH:mm:ss.SSS");
					} else {
						//fall back to string
						s = rs.getString(i);
					}
					// Every cell is passed through the CSV quoting helper before the row's cells
					// are joined with commas.
					data.add(StringUtil.quoteCsvString(s));
				}
				attributeSQL.append(StringUtil.implode(data, ",")).append(newline);
			}
		}
		catch (SQLException e) {
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(500, mn, e);
			}
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"RetrieveThresholdFailed");
			throw new IdmException(2, x);
		}
		finally {
			JDBCUtil.cleanupConnections(rs, prep, c);
		}
		
		return attributeSQL.toString();		
	}
	
	/**
	 * Retrieve threshold information from database
	 *
	 * @param aOracleMode	if true, oracle specific sql will be used
	 * @param aDB2Mode		if true, db2 specific sql will be used
	 * @param aConn		the closable connection 
	 * @param aSearchParams filter and other parameters
	 *
	 * @return MonitoringResult containing the threshold data
	 */
	public static MonitoringResult getThresholdData(String aLocale, boolean aOracleMode, boolean aDB2Mode, Connection aConn, SAP_ITSAM_IDM_KeyValuePair[] aSearchParams) throws IdmException{

		if (!PrivilegeUtil.instance(aLocale).hasPrivilege("THRESHOLD_DATA")) {

			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(500, "Not permitted to view threshold data.", null);
			}
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"RetrieveThresholdNotAllowed");
			throw new IdmException(2, x);
		}
		
		String mn = "getThresholdData";
		MonitoringResult res = new MonitoringResult();

		PreparedStatement prep = null;
		// The cap is used twice: to limit the query's rows and, after reading, to decide whether
		// to report that too many entries were returned.
		int resultsize = 500;
		ResultSet rs = null;
		String sql = "";
		String filter ="";
		
		for (int i=0; i < aSearchParams.length; i++){
			SAP_ITSAM_IDM_KeyValuePair pair = aSearchParams[i];
			// Only a pair whose key is "-1" supplies the filter text; if several such pairs are
			// present, the last one wins.
			if(pair.getKey().equalsIgnoreCase("-1")) {
				filter = pair.getValue();
			}
		}
			String topprefix = "";
		String toppostfix = "";
		String toppostfix2 = "";
		
		// In either row-number mode the cap becomes a rownum condition applied after the query;
		// otherwise it is a TOP clause placed before the column list.
		if (aOracleMode || aDB2Mode) {
			topprefix = "";
			toppostfix = " where rownum < "+resultsize+" ";
			toppostfix2 = " AND rownum < "+resultsize+" ";
		} else {
			//following does not work with oracle - TOP is specified before result columns
			topprefix = " top "+resultsize+" ";
			toppostfix = "";
			toppostfix2 = "";
		}
		
		sql = "SELECT " + topprefix + " DateTime, ComponentId as component, componentname, JobId, JobName, TaskId, TaskName, mskey, mskeyvalue, " +
			"displayname, mcStatement, mcExecTime, mcNumEntries, mcDescription from " + VIEW;
		
		int filternum = 0;
		boolean isnum = false;
		if(!StringUtil.isEmpty(filter)) {
			sql = sql + " WHERE (componentname like ? or jobname like ? or taskname like ? or displayname like ?";
			sql = sql + " or mcStatement like ? or mskeyvalue like ?";
			
			try { 
				// Numeric filter text also matches job and task ids; for example "42" adds two
				// parameters bound to 42, while "abc" keeps only the six LIKE parameters.
				filternum = Integer.parseInt(filter);
				sql = sql + " or jobid=? or taskid = ?";
				isnum = true;
			} catch (NumberFormatException nfe) { isnum = false; }
			sql = sql + ")";
		}
	
		sql = sql + " order by mcExecTime desc";

		if(aOracleMode || aDB2Mode) {
			// The ordered query is wrapped so that rownum limits the already sorted rows rather
			// than rows taken before the ORDER BY.
			sql = "SELECT * FROM (" + sql + ")" + toppostfix;
		} else {
			sql = sql + toppostfix;
		}

		try {
			prep = aConn.prepareStatement(sql);
			if(!StringUtil.isEmpty(filter)) {
				// The conversion runs after the numeric test, so the id parameters use the raw
				// number and only the LIKE parameters get the converted text.
				filter = StringUtil.uIFilterToSQLFilter(filter);
				prep.setString(1,filter);
				prep.setString(2,filter);
				prep.setString(3,filter);
				prep.setString(4,filter);
				prep.setString(5,filter);
				prep.setString(6,filter);
				if(isnum) {
					prep.setInt(7,filternum);
					prep.setInt(8,filternum);
				}
			}
			rs = prep.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			int numcolumns = meta.getColumnCount();
			String[] columnheadings = new String[numcolumns];
			int i = 1, j = 0;
			String key = "";
			int[] types = new int[numcolumns]; 
			for(i=1; i <= numcolumns; i++){
				// Labels are upper-cased for the table headings, so the "component" alias arrives
				// as COMPONENT; the later comparison ignores case.
				String header = meta.getColumnLabel(i).toUpperCase();
				columnheadings[i-1] = header;
				types[i-1] = meta.getColumnType(i);
			}
			res.setTableFields(columnheadings);
			while (rs.next()) {
				String[] row = new String[numcolumns];
				for (i = 1; i <= numcolumns; i++){
					if(types[i-1] == Types.DATE || types[i-1] == Types.TIMESTAMP) {
						Timestamp dv = rs.getTimestamp(i);
						row[i-1] = StringUtil.parseDateValue(dv,"yyyy-MM-dd'T'HH:mm:ss.SSS");
					} else if (types[i-1] == Types.INTEGER || types[i-1] == Types.NUMERIC) {
						int intValue = rs.getInt(i);
						key = "";
						// Only the component id column is translated; other integer or numeric
						// columns are kept as their string value.
						if(columnheadings[i-1].equalsIgnoreCase("component") ){
							// Stored component ids are negated to build the message key, for
							// example -3 gives the key MC_Component_3.
							intValue = -1 * intValue;
							key = "MC_Component_" + intValue;
							try {
								row[i-1] = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), key);
							} catch (Exception e) {
								if(mTracer.beDebug()){
									mTracer.traceThrowableT(500, "getThresholdData", e);
								}
								// When no text exists for the key, the unknown-status message is
								// used with the negated id as its argument.
								row[i-1] = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"AssignmentStatusUnknown",new String[]{Integer.toString(intValue)});
							}
						} else {
							row[i-1] = rs.getString(i);
						}
					} else {
						//fall back to string
						row[i-1] = rs.getString(i);
					}
				}
				j++;
				res.addRow(row);
			}
			rs.close();
  		}
		catch (SQLException e) {
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(500, "getThresholdData", e);
			}
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"RetrieveThresholdFailed");
			throw new IdmException(2, x);
		}
		finally {
			// The caller's connection goes to the same cleanup as the statement and result set,
			// matching the closable connection named in the javadoc.
			JDBCUtil.cleanupConnections(rs, prep, aConn);
		}
		
		// A result with as many rows as the cap carries a warning message instead of the OK
		// message, telling the caller that rows may be missing.
		if(res.size() >= resultsize){
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"TooManyEntriesReturned");
			res.setresult(ResultUtil.getMessage(0, x, 0));
		} else {
			res.setresult(ResultUtil.getOKMessage());
		}
		
		return res;
	}
	
	/**
	 * Clear the repository statistics
	 *
	 */
	public static void clearThresholdData(String aLocale, Connection aConn) throws IdmException{

		if (!PrivilegeUtil.instance(aLocale).hasPrivilege("THRESHOLD_DATA")) {

			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(500, "Not permitted to clear threshold data.", null);
			}
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ChangeThresholdNotAllowed");
			throw new IdmException(2, x);
		}
		
		String mn = "clearThresholdData";
		PreparedStatement prep = null;

		// The delete targets the base table behind the statistics, not the view the read methods
		// query, and it removes all rows.
		String sql = "DELETE from mc_exec_stat";

		try {
			// A null connection is replaced by a new one, so callers may omit it; either
			// connection is handed to the cleanup in the finally block.
			if(aConn == null) {
				aConn = DBConnectionManager.getConnection();
			}
			prep = aConn.prepareStatement(sql);
			prep.execute();
  		}
		catch (SQLException e) {
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(500, "clearThresholdData", e);
			}
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ClearThresholdFailed");
			throw new IdmException(2, x);
		}
		finally {
			JDBCUtil.cleanupConnections(null, prep, aConn);
		}
	}
}
