/*
 * Reads configuration change history from the database over plain JDBC and hands it back as result
 * objects, a monitoring table or CSV text. Each public method gets a connection from
 * DBConnectionManager, binds its inputs into a prepared statement on the change table, the change
 * view or the log detail view, and maps the rows into its result type. JDBCUtil.cleanupConnections
 * in a finally block releases the result set, statement and connection. Failures go two ways: the
 * import and change lookups log and return null, while both log readers throw IdmException with
 * the localized "RetrieveImportLogFailed" text. Calls share only the static logger, the line
 * separator and the name constants.
 */
package com.sap.idm.jmx.impl;

import com.sap.idm.cts.util.DBUtils;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ConfigChange;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ConfigImport;
import com.sap.idm.jmx.SAP_ITSAM_IDM_GetConfigChangesResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_GetConfigImportResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.monitoring.MonitoringResult;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * 
 * 
 * The Query functions are implemented with JDBC only.
 * 
 */
public class SAP_ITSAM_IDM_Service_ConfigHistoryImpl
{
	/**
	 * Shared by all instances; every log call passes the method name held in the local mn.
	 */
	private static LogUtil logUtil = new LogUtil(
			Location.getLocation(SAP_ITSAM_IDM_Service_ConfigHistoryImpl.class));

	/**
	 * Platform line separator that ends each CSV line built by retrieveImportLogData.
	 */
	public static String newline = System.getProperty("line.separator");

	/**
	 * The change table serves exact import lookups, the details view serves log reads, and the
	 * change view serves filtered change searches.
	 */
	protected final static String CONFIGCHANGE_TABLE	= "mc_configchange";
	protected final static String CONFIGCHANGE_LOG_TABLE	= "mxpv_configchange_details";
	protected final static String CONFIGCHANGE_VIEW	= "mxpv_configchange";

	protected final static String COLUMN_DATETIME	= "mc_datetime";
	protected final static String COLUMN_USER		= "mc_user";
	protected final static String COLUMN_TYPE		= "mc_type";
	protected final static String COLUMN_ID			= "mc_id";
	protected final static String COLUMN_OLDVALUE	= "mc_oldvalue";
	protected final static String COLUMN_NEWVALUE	= "mc_newvalue";
	protected final static String COLUMN_LONG_OLDVALUE	= "mc_long_oldvalue";
	protected final static String COLUMN_LONG_NEWVALUE	= "mc_long_newvalue";
	protected final static String COLUMN_REASON		= "mc_reason";
	protected final static String COLUMN_DISPLAYNAME= "mcdisplayname";
	protected final static String COLUMN_USERSEARCH	= "mc_usersearch";
	protected final static String COLUMN_SEARCHVALUE	= "searchvalue";
	/**
	 * Upper-case column name used both in the log details view and in the change view select list.
	 */
	protected final static String COLUMN_CONFIGID	= "MCCONFIGID";

	/* Filter field names */
	private final static String FILTER_NAME			= "name";
	/**
	 * Filter keys are matched with equals, so they are case-sensitive and any other key is only
	 * logged.
	 */
	private final static String FILTER_USER			= "user";
	private final static String FILTER_TYPE			= "type";
	private final static String FILTER_DATE_FROM	= "dateFrom";
	private final static String FILTER_DATE_TO		= "dateTo";

	/**
	 * Method which retrieves one imported Configuration
	 * <HR>
	 * @param aLocale the locale
	 * @param configID the Identifiying String
	 * @param tmst the point in time where the exact configuration is going to be retrieved 
	 * @return the configuration import result, or null on failure
	 */
	public SAP_ITSAM_IDM_GetConfigImportResult retrieveImportedConfiguration(
			String aLocale,	// the Accept-Language for msg-translation
			String configID,
			Date tmst)
	{
		final String mn = "retrieveImportedConfiguration";
		if (configID != null && tmst != null)
		{
			Connection conn = null;
			PreparedStatement st = null;
			ResultSet result = null;
			
			try
			{
				conn = DBConnectionManager.getConnection();
				String query = "SELECT " + COLUMN_USER + "," + COLUMN_LONG_NEWVALUE + "," + COLUMN_REASON + " FROM "
						+ CONFIGCHANGE_TABLE + " WHERE " + COLUMN_ID + " LIKE ?" + " AND " + COLUMN_DATETIME + " = ?";
				st = conn.prepareStatement("SELECT " + COLUMN_USER + "," + COLUMN_LONG_NEWVALUE + "," + COLUMN_REASON
						+ " FROM " + CONFIGCHANGE_TABLE + " WHERE " + COLUMN_ID + " LIKE ?" + " AND " + COLUMN_DATETIME
						+ " = ?");
				// configID is bound to a LIKE placeholder, so '%' or '_' inside it act as
				// wildcards rather than literal characters.
				st.setString(1, configID);
				// The timestamp must match the stored datetime exactly, down to the millisecond of
				// tmst.
				st.setTimestamp(2, new Timestamp(tmst.getTime()));
				result = st.executeQuery();
				
				SAP_ITSAM_IDM_GetConfigImportResult importResult = new SAP_ITSAM_IDM_GetConfigImportResult();
				if (result.next())
				{
					// The user column is read as an int and passed on as its decimal string.
					int user = result.getInt(COLUMN_USER);
					String long_newvalue = result.getString(COLUMN_LONG_NEWVALUE);
					String reason = result.getString(COLUMN_REASON);

					SAP_ITSAM_IDM_ConfigImport configImport = new SAP_ITSAM_IDM_ConfigImport(
							configID, tmst, reason, long_newvalue, new Integer(user).toString(), null, null, null, null);
					importResult.setConfigImport(configImport);
					importResult.setResult(ResultUtil.getOKMessage());
				}
				else
				{
					String msg = "The imported configuration could not be found!";
					// A missing row still returns a result object carrying a message, so callers
					// can tell "not found" apart from a query failure, which returns null.
					importResult.setResult(ResultUtil.getMessage(2, msg, 2));
					logUtil.errorT(mn, (msg + " ConfigID={0}, tmst={1}"), new String[]{ configID, tmst.toString() });
				}
				return(importResult);
			}
			catch(SQLException sqlEx)
			{
				final String x = "Error during Query execution: {0}"; 
				logUtil.errorT(mn,x,new Object[]{sqlEx.getMessage()});
				logUtil.traceDebug(mn, sqlEx);
				return(null);
			}
			catch(Exception e)
			{
				final String x = "Could not execute: {0}"; 
				logUtil.errorT(mn,x,new Object[]{e.getMessage()});
				logUtil.traceDebug(mn, e);
				return(null);
			}
			finally
			{
				JDBCUtil.cleanupConnections(result, st, conn);
			}
		}
		// Reached when configID or tmst is null; no query runs.
		return(null);
	}

	/**
	 * Method which retrieves the import log for one specific configuration
	 * <HR>
	 * @param aLocale the locale
	 * @param configID the Identifiying String
	 * @param tmst the point in time where the exact configuration is going to be retrieved 
	 * @return the import LOG
	 * @throws IdmException if the configID is null or the query fails
	 */
	public MonitoringResult retrieveImportLog(
			String aLocale,	// the Accept-Language for msg-translation
			String configID,
			Date tmst) throws IdmException
	{
		final String mn = "retrieveImportLog";
		if (configID == null)
		{
			String x = "ConfigID is null.";
			logUtil.errorT(mn, x, null);
			logUtil.traceDebug(mn, null);
			x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveImportLogFailed");
			throw new IdmException(2, x);
		}
		
		MonitoringResult res = new MonitoringResult();

		Connection conn			= null;
		PreparedStatement st	= null;
		ResultSet rs			= null;
		
		try
		{
			conn = DBConnectionManager.getConnection();
			// The aliases become the column labels, so the headings set below read CONFIGID,
			// DATETIME, SEVERITY, MSGID and ARGUMENTS after upper-casing.
			String query = "SELECT " + COLUMN_CONFIGID + " as ConfigId, "
					+ "MCDATETIME as DateTime, "
					+ "MCSEVERITY as Severity,  "
					+ "MCMSGID as MsgId, "
					+ "MCARGUMENTS as Arguments "
					+ "FROM " + CONFIGCHANGE_LOG_TABLE
					+ " WHERE " + COLUMN_CONFIGID	+ " LIKE ? ";
			// This check and the binding check below must stay in step, because parameter 2 exists
			// only when tmst is given; without tmst every log entry matching configID is returned,
			// newest first.
			if(tmst != null)
			{
				query += " AND MCDATETIME = ?";
			}
			query += " ORDER BY MCDATETIME DESC";
			st = conn.prepareStatement(query);
			st.setString(1,configID); 
			if(tmst != null)
			{
				st.setTimestamp(2,new Timestamp(tmst.getTime()));
			}
			rs = st.executeQuery();

			ResultSetMetaData meta=rs.getMetaData();
			int numcolumns=meta.getColumnCount();

			//put table-headings ...
			//put column types
			String columnheadings[]=new String[numcolumns];
			int i=1;
			int[] types = new int[numcolumns];
			// JDBC columns are 1-based while the heading and type arrays are 0-based, hence the
			// i-1 indexing.
			for(i=1;i<=numcolumns;i++)
			{
				String header = meta.getColumnLabel(i).toUpperCase();
				columnheadings[i-1]=header;
				types[i-1] = meta.getColumnType(i);
			}
			res.setTableFields(columnheadings);

			//put Data
			int j=0;
			while(rs.next())
			{
				String[] row=new String[numcolumns];
				for (i=1;i<=numcolumns;i++)
				{
					// Date and timestamp columns are formatted with a pattern that has a literal T
					// and milliseconds; every other type is taken as its string value.
					if(types[i-1] == Types.DATE	|| types[i-1] == Types.TIMESTAMP)
					{
						Timestamp time = rs.getTimestamp(i);
						row[i-1] = StringUtil.parseDateValue(time,"yyyy-MM-dd'T'HH:mm:ss.SSS");
					}
					else
					{
						row[i-1] = rs.getString(i);
					}
				}
				j++;
				res.addRow(row);
			}
			rs.close();

			// The OK message is set only after all rows have been read; any failure on the way is
			// turned into an IdmException instead.
			res.setresult(ResultUtil.getOKMessage());
		}
		catch(SQLException sqlEx)
		{
			String x = "Error during Query execution: {0}"; 
			logUtil.errorT(mn,x,new Object[]{sqlEx.getMessage()});
			logUtil.traceDebug(mn, sqlEx);
			x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveImportLogFailed");
			throw new IdmException(2, x);
		}
		catch(Exception e)
		{
			String x = "Could not execute: {0}"; 
			logUtil.errorT(mn,x,new Object[]{e.getMessage()});
			logUtil.traceDebug(mn, e);
			x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveImportLogFailed");
			throw new IdmException(2, x);
		}
		finally
		{
			JDBCUtil.cleanupConnections(rs, st, conn);
		}

		return(res);
	}

	/**
	 * @return import log as CSV string
	 */
	public String retrieveImportLogData(
			String aLocale,	// the Accept-Language for msg-translation
			String configID,
			Date tmst) throws IdmException
	{
		final String mn = "retrieveImportLogData";
		if (configID == null)
		{
			String x = "ConfigID is null.";
			logUtil.errorT(mn, x, null);
			logUtil.traceDebug(mn, null);
			x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveImportLogFailed");
			throw new IdmException(2, x);
		}
		
		Connection conn			= null;
		PreparedStatement st	= null;
		ResultSet rs			= null;
		// The connection and query text are prepared before the try, so only work from
		// prepareStatement onward is covered by the SQLException handler and the cleanup.
		conn = DBConnectionManager.getConnection();
		String query = "SELECT " + COLUMN_CONFIGID + " as ConfigId, "
							+ "MCDATETIME as DateTime, "
							+ "MCSEVERITY as Severity, "
							+ "MCSEVERITYTEXT as SeverityText, "
							+ "MCMSGID as MsgId, "
							+ "MCARGUMENTS as Arguments "
							+ "FROM " + CONFIGCHANGE_LOG_TABLE
							+ " WHERE " + COLUMN_CONFIGID	+ " LIKE ? ";
		if(tmst != null)
		{
			query += " AND MCDATETIME = ?";
		}
		query += " ORDER BY MCDATETIME DESC";

		// The header is fixed text, not taken from metadata, and lines up with the six selected
		// columns by position; changing the select list means changing this header too.
		final String csvHeader = "ConfigId,DateTime,Severity,SeverityText,MessageId,Arguments"; 
		StringBuffer attributeSQL = new StringBuffer(300);
		try
		{
			st = conn.prepareStatement(query);
			st.setString(1,configID); 
			if(tmst != null)
			{
				st.setTimestamp(2,new Timestamp(tmst.getTime()));
			}
			rs = st.executeQuery();

			ResultSetMetaData meta=rs.getMetaData();
			int numcolumns=meta.getColumnCount();

			//put column types
			int[] types = new int[numcolumns];
			// Only the types are kept; the labels are not needed because the header above is
			// fixed.
			for(int i = 1; i <= numcolumns; i++)
			{
				types[i-1] = meta.getColumnType(i);
			}

			// With no matching rows the returned text is just this header line.
			attributeSQL.append(csvHeader).append(newline);

			//put Data
			while(rs.next())
			{
				Vector<String> data = new Vector<String>(numcolumns);
				for (int i = 1; i <= numcolumns; i++)
				{
					String s = "";
					if(types[i-1] == Types.DATE || types[i-1] == Types.TIMESTAMP)
					{
						Timestamp time = rs.getTimestamp(i);
						s = StringUtil.parseDateValue(time,"yyyy-MM-dd'T'HH:mm:ss.SSS");
					}
					else
					{
						s = rs.getString(i);
					}

					// Every cell, including formatted dates, is passed through
					// StringUtil.quoteCsvString before the row is joined with commas and ended
					// with the platform separator.
					data.add(StringUtil.quoteCsvString(s));
				}
				attributeSQL.append(StringUtil.implode(data,",")).append(newline);
			}
		}
		catch(SQLException sqlEx)
		{
			String x = "Error during Query execution: {0}"; 
			logUtil.errorT(mn,x,new Object[]{sqlEx.getMessage()});
			logUtil.traceDebug(mn, sqlEx);
			x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveImportLogFailed");
			throw new IdmException(2, x);
		}
		finally
		{
			JDBCUtil.cleanupConnections(rs, st, conn);
		}
		
		return(attributeSQL.toString());
	}

	/**
	 * Method which retrieves the configuration changes matching the given filter
	 * <HR>
	 * @param aLocale the locale
	 * @param filter the search filter as key/value pairs
	 * @return the result, or null on failure
	 */
	public SAP_ITSAM_IDM_GetConfigChangesResult retrieveConfigChanges(
			String aLocale,	// the Accept-Language for msg-translation
			SAP_ITSAM_IDM_KeyValuePair[] filter)
	{
		final String mn = "retrieveConfigChanges";
		// A null filter returns null, while an empty array adds no conditions and so returns every
		// change.
		if (filter == null)
		{
			return null;
		}

		Connection conn = null;
		PreparedStatement st = null;
		ResultSet result = null;

		// The WHERE text and params are built in step: each accepted filter adds one placeholder
		// and one value, and DBUtils.bindVars later binds them by position. A non-empty params
		// list means the clause already has a condition, so the next condition is prefixed with "
		// AND ". Duplicate keys each add another AND condition.
		ArrayList params = new ArrayList();
		StringBuffer whereSB = new StringBuffer();
		for (int nr = 0; nr < filter.length; nr++)
		{
			String key = filter[nr].getKey();
			String value = filter[nr].getValue();

			// Empty values add neither text nor parameter, and this check also keeps the
			// charAt(length-1) calls below within range.
			if (!StringUtil.isEmpty(value))
			{
				// Name values are upper-cased, get a trailing '%' unless they end in '*', and then
				// have every '*' turned into '%'. For example "abc" becomes "ABC%" and "a*c*"
				// becomes "A%C%".
				if (FILTER_NAME.equals(key))
				{
					value = value.toUpperCase();
					if (value.charAt(value.length() - 1) != '*')
					{
						value = (value + '%');
					}
					logUtil.debugT(mn, "name: " + value);
					if (params.size() > 0)
					{
						whereSB.append(" AND ");
					}
					whereSB.append(COLUMN_SEARCHVALUE).append(" LIKE ?");
					params.add(value.replace('*', '%'));
				}
				else if (FILTER_TYPE.equals(key))
				{
					logUtil.debugT(mn, "type: " + value);
					if (params.size() > 0)
					{
						whereSB.append(" AND ");
					}
					whereSB.append(COLUMN_TYPE).append(" = ?");
					params.add(value);
				}
				else if (FILTER_USER.equals(key))
				{
					value = value.toUpperCase();
					if (value.charAt(value.length() - 1) != '*')
					{
						value = (value + '%');
					}
					logUtil.debugT(mn, "user: " + value);
					if (params.size() > 0)
					{
						whereSB.append(" AND ");
					}
					whereSB.append(COLUMN_USERSEARCH).append(" LIKE ?");
					params.add(value.replace('*', '%'));
				}
				else if (FILTER_DATE_FROM.equals(key))
				{
					// java.sql.Date.valueOf accepts only the yyyy-[m]m-[d]d form and throws
					// IllegalArgumentException otherwise. Because this loop runs before the try,
					// such an error reaches the caller instead of producing a null result.
					java.sql.Date date = java.sql.Date.valueOf(value);
					logUtil.debugT(mn, "dateFrom: " + value);
					if (params.size() > 0)
					{
						whereSB.append(" AND ");
					}
					// dateFrom is inclusive from midnight of that day.
					whereSB.append(COLUMN_DATETIME).append(" >= ?");
					params.add(date);
				}
				else if (FILTER_DATE_TO.equals(key))
				{
					java.sql.Date date = java.sql.Date.valueOf(value);
					logUtil.debugT(mn, "dateTo: " + value);
					if (params.size() > 0)
					{
						whereSB.append(" AND ");
					}
					// dateTo is exclusive, so rows from midnight of the given day onward are left
					// out.
					whereSB.append(COLUMN_DATETIME).append(" < ?");
					params.add(date);
				}
				else
				{
					logUtil.infoT(mn, "Invalid search filter key: {0}", key);
				}
			}
		}

		try
		{
			conn = DBConnectionManager.getConnection();

			String querySelect	= "SELECT " + COLUMN_DATETIME
									+ ","   + COLUMN_USER
									+ ","   + COLUMN_DISPLAYNAME
									+ ","   + COLUMN_USERSEARCH
									+ ","   + COLUMN_TYPE
									+ ","   + COLUMN_ID
									+ ","   + COLUMN_SEARCHVALUE
									+ ","	+ COLUMN_OLDVALUE
									+ ","	+ COLUMN_NEWVALUE
									+ ","	+ COLUMN_REASON
									+ ","	+ COLUMN_CONFIGID
									+ " FROM "	+ CONFIGCHANGE_VIEW;
			String queryOrder	= " ORDER BY " + COLUMN_DATETIME + " DESC";
			StringBuffer queryB = new StringBuffer(querySelect);
			// The WHERE keyword is added only when at least one filter produced a condition.
			if(whereSB.length() > 0)
			{
				queryB.append(" WHERE ").append(whereSB);
			}
			String query = queryB.append(queryOrder).toString();
			logUtil.debugT(mn, query);
			
			st = conn.prepareStatement(query);
			// The params list mixes Strings and java.sql.Date values in the same order as the
			// placeholders.
			DBUtils.bindVars(st, params);

			result = st.executeQuery();
			if (result == null)
			{
				return null;
			}

			ArrayList changeList = new ArrayList();

			while (result.next())
			{
				long timeSt       = result.getTimestamp(COLUMN_DATETIME).getTime();
				Date date         = new Date(timeSt);
				int user          = result.getInt(COLUMN_USER);
				int type          = result.getInt(COLUMN_TYPE);
				String id         = result.getString(COLUMN_ID);
				String old_value  = result.getString(COLUMN_OLDVALUE);
				String new_value  = result.getString(COLUMN_NEWVALUE);
				// The long values are not selected from the view, so each change carries them as
				// null.
				String long_oldvalue  = null;
				String long_newvalue  = null;

				String reason           = result.getString(COLUMN_REASON);
				String displayName      = result.getString(COLUMN_DISPLAYNAME);
				String configid         = result.getString(COLUMN_CONFIGID);

				SAP_ITSAM_IDM_ConfigChange configChange = new SAP_ITSAM_IDM_ConfigChange(date, user, type, id,
						new_value, long_oldvalue, long_newvalue, reason, old_value, configid, null, null, null, null);
				// The display name comes from the view and is set apart from the constructor
				// arguments.
				configChange.setDisplayName(displayName);
				changeList.add(configChange);
			}

			int amountChanges = changeList.size();
			SAP_ITSAM_IDM_ConfigChange[] changeArray = new SAP_ITSAM_IDM_ConfigChange[amountChanges];
			// The array is sized to the list, so toArray fills and returns that same array.
			changeArray = (SAP_ITSAM_IDM_ConfigChange[]) changeList.toArray(changeArray);

			SAP_ITSAM_IDM_GetConfigChangesResult configResult = new SAP_ITSAM_IDM_GetConfigChangesResult();
			configResult.setConfigChanges(changeArray);
			configResult.setResult(ResultUtil.getOKMessage());
			return(configResult);
		}
		catch(SQLException sqlEx)
		{
			final String x = "Error during Query execution: {0}"; 
			logUtil.errorT(mn,x,new Object[]{sqlEx.getMessage()});
			logUtil.traceDebug(mn, sqlEx);
			// Query failures return null, like the null-filter case, rather than a result carrying
			// an error message.
			return(null);
		}
		catch(Exception e)
		{
			final String x = "Could not execute: {0}"; 
			logUtil.errorT(mn,x,new Object[]{e.getMessage()});
			logUtil.traceDebug(mn, e);
			return(null);
		}
		finally
		{
			JDBCUtil.cleanupConnections(result, st, conn);
		}
	}
}
