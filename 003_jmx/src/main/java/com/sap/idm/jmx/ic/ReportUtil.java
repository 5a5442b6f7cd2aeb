/*
 * Reads the report entries a user owns from the identity store database, and fetches the content
 * of a single report. searchReports runs two queries that differ only in the result attribute they
 * require and the attributes they return: a stored reference (MX_REPORT_RESULT_REF) in one, a
 * stored result (MX_REPORT_RESULT) in the other. Both feed processReportResultSet, which groups
 * the attribute rows of each mskey into one report object in a shared list. Each report's status
 * then comes from its earliest audit row and is mapped to localized text. getReport returns one
 * report's MX_REPORT_RESULT value, expanding long values and removing a file-name prefix. SQL
 * errors become IdmException code 2 with the localized "ErrorGetReports" text.
 */
package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_Report;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.idm.jmx.util.Utilities;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class ReportUtil {

	private static String myClassName = "ReportUtil";
	private static Location mTracer = Location.getLocation(ReportUtil.class);
	/**
	 * Marks a report result that is a reference rather than stored content.
	 */
	private static String URL_PREFIX = "LINK:";
	
	/**
	 * Searches for reports relevant to a user
	 * @param aLocale String - the locale selected by the requesting user
	 * @param aCurrentUserMSKEY int - the MSKEY of the current user requesting his reports
	 * @return array of SAP_ITSAM_IDM_Report objects containing the requesting user's reports
	 * @throws IdmException
	 */
	public static SAP_ITSAM_IDM_Report[] searchReports(String aLocale, int aCurrentUserMSKEY, String aSearchFilter) throws IdmException	{
		
		String mn = "searchReports";
		ArrayList<Object> params = new ArrayList<Object>();
		Connection c = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
		ArrayList listOfReports = new ArrayList();
		try	{
			String sql;
	    	
			//
			// First get the reports with a string or link
			//
	    	sql = "select mskey, attr_id, avalue from idmv_jmx_entries %NOLOCK% where " 
	    		 + "mskey in (select mskey from idmv_vallink_basic_active %NOLOCK% where mcattrid=? and mcsearchvalue=?) "
	    		 + "and mskey in (select mcmskey from idmv_entry_simple %NOLOCK% where mcEntryType='MX_REPORT') "
	    		 + "and mskey in (select mskey from mxi_values %NOLOCK% where (attr_id=? and searchvalue is not null) or (attr_id=? and searchvalue not like ''))";
	    	// These two values fill the owner subquery: the MX_OWNER attribute id in mcattrid and
	    	// the requesting user's mskey in mcsearchvalue.
	    	params.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_OWNER")));
	    	params.add(new Integer(aCurrentUserMSKEY));

	    	// Find only reports that have a result reference
	    	params.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_REPORT_RESULT_REF")));
	    	// The same attribute id is bound twice, once for the "is not null" branch and once for
	    	// the "not like ''" branch of the last subquery.
	    	params.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_REPORT_RESULT_REF")));

	    	// Only rows for these attributes are returned. Their ids are bound in array order to
	    	// match the generated placeholders; five names give "?,?,?,?,?".
	    	String[] attrNames = {"MSKEYVALUE", "MX_REPORT_ENTRY", "DISPLAYNAME", "MX_REPORT_DATE", "MX_REPORT_RESULT_REF"};
	    	String helper[] = new String[attrNames.length];
	    	Arrays.fill(helper,"?");
	    	String vars = StringUtil.implode(helper, ",");
	        sql += " AND attr_id in ( " + vars + ")";
	    	for (int i=0;	i<attrNames.length;	i++) {
	    		String attrName = attrNames[i];
	    		params.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(attrName)));
	    	}
	        // The %NOLOCK% markers in the SQL text are rewritten by Utilities.replaceNoLock before
	        // the statement is prepared.
	        sql = Utilities.replaceNoLock(sql);

			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			JDBCUtil.bindVars(ps, params);
	        LogUtil.logSQL(mTracer, myClassName, "searchReports", sql, params.toString());
			rs = ps.executeQuery();
			// Appends to listOfReports; the second query below adds to the same list.
			processReportResultSet(aLocale, aCurrentUserMSKEY, rs, listOfReports);
			
			//
			// Next get the reports which have binary result
			//
			JDBCUtil.cleanupConnections(rs, ps, c);
			// Cleared after the first cleanup so that the finally block does not release these
			// objects again if the second query fails.
			rs = null;
			ps = null;
			c = null;
	    	sql = "select mskey, attr_id, avalue from idmv_jmx_entries %NOLOCK% where "
	    		+ "mskey in (select mskey from idmv_vallink_basic_active %NOLOCK% where mcattrid=? and mcsearchvalue=?) "
	    		+ "and mskey in (select mcmskey from idmv_entry_simple %NOLOCK% where mcEntryType='MX_REPORT') "
	    		+ "and mskey in (select mskey from mxi_values %NOLOCK% where (attr_id=? and searchvalue is not null) or (attr_id=? and searchvalue not like ''))";
	    	// A new list is needed because the placeholders of the second statement start again
	    	// from the owner id.
	    	params = new ArrayList<Object>();
	    	params.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_OWNER")));
	    	params.add(new Integer(aCurrentUserMSKEY));

	    	// Find only reports that have a resulting string
	    	params.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_REPORT_RESULT")));
	    	params.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_REPORT_RESULT")));

	    	// MX_REPORT_FORMAT is also fetched here so that processReportResultSet can prefix the
	    	// report name with the format.
	    	attrNames = new String[] {"MSKEYVALUE", "MX_REPORT_FORMAT", "MX_REPORT_ENTRY", "DISPLAYNAME", "MX_REPORT_DATE", "MX_REPORT_RESULT"};
	    	helper = new String[attrNames.length];
	    	Arrays.fill(helper,"?");
	    	vars = StringUtil.implode(helper, ",");
	        sql += " AND attr_id in ( " + vars + ")";
	    	for (int i=0;	i<attrNames.length;	i++) {
	    		String attrName = attrNames[i];
	    		params.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(attrName)));
	    	}
	        sql = Utilities.replaceNoLock(sql);

			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			JDBCUtil.bindVars(ps, params);
	        LogUtil.logSQL(mTracer, myClassName, "searchReports", sql, params.toString());
			rs = ps.executeQuery();
			processReportResultSet(aLocale, aCurrentUserMSKEY, rs, listOfReports);
			
	    	for (int i=0;	i<attrNames.length;	i++) {
	    		String attrName = attrNames[i];
	    		params.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(attrName)));
	    	}
			// The second connection c stays open, because the status query below is prepared on
			// it.
			rs.close();
			ps.clearParameters();

			// Returns early with an empty array; the finally block still releases the connection.
			if (listOfReports.size() == 0)	{
				return new SAP_ITSAM_IDM_Report[0];
			}
	        
	        // Reads the provisioning status of the audit row with the earliest posted_date for the
	        // report's mskey. The mskey is bound twice, once in the outer query and once in the
	        // subquery.
	        sql = "select mcmv_provstatus from MCMV_audit %NOLOCK% where mcmv_mskey=? and posted_date in (select MIN(posted_date) from MCMV_audit %NOLOCK% where mcmv_mskey=?)";
	        sql = Utilities.replaceNoLock(sql);
			// One statement is prepared and rebound for each report, and the loop reuses rs for
			// each result.
			ps = c.prepareStatement(sql);
			for (Iterator iter = listOfReports.iterator(); iter.hasNext(); ) {
	        	SAP_ITSAM_IDM_Report rep = (SAP_ITSAM_IDM_Report) iter.next();
	    		Integer mskey = new Integer(rep.getMskey());
	    		params = new ArrayList<Object>();
	    		params.add(mskey);
	    		params.add(mskey);
	    		JDBCUtil.bindVars(ps, params);
	    		LogUtil.logSQL(mTracer, myClassName, "searchReports", sql, params.toString());
	    		rs = ps.executeQuery();
	    		
	    		// A report with no audit row keeps the empty status.
	    		String status = "";
		        if (rs.next()) {
		            int statusCode = rs.getInt("mcmv_provstatus");
		            
		            // Groups the status codes onto four message keys. For example, code 3 gives
		            // the "ProvStatus_1101" text, 1100 gives "ProvStatus_1100", and an unlisted
		            // code such as 7 gives "ProvStatus_Default".
		            switch (statusCode)	{
			        
			        case -1:
			        case 0:
			        case 20:
			        case 21:
			            status = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ProvStatus_20");
			        	break;
			        
			        case 1:
			        case 2:
			        case 3:
			        case 4:
			        case 5:
			        case 10:
			        case 1001:
			        case 1101:
			        	status = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ProvStatus_1101");
			        	break;
			        	
			        case 1000:
			        case 1100:
			        	status = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ProvStatus_1100");
			        	break;
			        
			        default:
			        	status = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ProvStatus_Default");
		           
		            }
		            // Falls back to the default text when the chosen message key yields an empty
		            // string.
		            if (StringUtil.isEmpty(status)) {
			        	status = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ProvStatus_Default");
		            }
		        }
		        rep.setStatus(status);
			}

			SAP_ITSAM_IDM_Report[] r = new SAP_ITSAM_IDM_Report[listOfReports.size()];
			r = (SAP_ITSAM_IDM_Report[]) listOfReports.toArray(r);
			return r;
		} catch (SQLException e)	{
		    // The error text names the requesting user by the display name that followReference
		    // resolves from the user's mskey.
		    String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrorGetReports", new String[] {EntryUtil.followReference(aLocale, aCurrentUserMSKEY)});
		    mTracer.errorT("Error getting reports from database " + e.getMessage());
		    if (mTracer.beDebug())	{
		    	mTracer.traceThrowableT(Severity.DEBUG, mn, e);
		    }
		    throw new IdmException(2, x);
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
	}
	
	/**
	 * Parses Report ResultSet and adds SAP_ITSAM_IDM_Report objects to supplied List
	 * @param aResultSet
	 * @param aListOfReports
	 * @throws SQLException
	 * @throws IdmException
	 */
	private static void processReportResultSet(String aLocale, int aCurrentUserMSKEY, ResultSet aResultSet, ArrayList aListOfReports) throws SQLException, IdmException	{
		
		// Maps each mskey to its own map of attribute name to value, because the query returns one
		// row per attribute and a report's rows must be merged.
		HashMap mskeysAndValues = new HashMap();
		while (aResultSet.next()) {
			int mskey = aResultSet.getInt("mskey");
			HashMap values = new HashMap();
			// Reuses the map already built for this mskey, so that later rows add to it instead of
			// replacing it.
			if (mskeysAndValues.containsKey(new Integer(mskey))) {
				values = (HashMap) mskeysAndValues.get(new Integer(mskey));
			}
			int attrID = aResultSet.getInt("attr_id");
			String attrName = IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(attrID);
	    	// The stored date gets a midnight time appended, and is kept as the long returned by
	    	// dateStringToLong.
	    	if ( attrName.equalsIgnoreCase("MX_REPORT_DATE") )	{
	    		String retrievedDate = aResultSet.getString("avalue") + "T" + "00:00:00";
	    		long date = StringUtil.dateStringToLong(retrievedDate, "yyyy-MM-dd'T'HH:mm:ss.SSS");
	    		values.put(attrName, new Long(date));
	    	} else	{
	    		String value = aResultSet.getString("avalue");
	    		// A null or empty value is stored as "", so the casts and checks below never see
	    		// null.
	    		value = StringUtil.isEmpty(value) ? "" : value;
	    		values.put(attrName, value);
	    	}
	    	mskeysAndValues.put(new Integer(mskey), values);
		}
		// The report order follows HashMap iteration and is not sorted.
		Iterator iter = mskeysAndValues.keySet().iterator();
	    for (; iter.hasNext();) {
	    	Integer mskey = (Integer) iter.next();
	    	HashMap values = (HashMap) mskeysAndValues.get(mskey);
	    	SAP_ITSAM_IDM_Report rep = new SAP_ITSAM_IDM_Report();
	    	rep.setMskey(mskey.intValue());
	    	aListOfReports.add(rep);
	    	// Name precedence: MSKEYVALUE first, replaced by DISPLAYNAME, then by MX_REPORTNAME
	    	// when that is non-empty. A stored-result report is then prefixed with its format
	    	// further below.
	    	if (values.containsKey("MSKEYVALUE")) {
	    		rep.setReportName((String) values.get("MSKEYVALUE"));
	    	}
	    	if ( values.containsKey("MX_REPORT_DATE") )	{
	    		rep.setReportDate(((Long) values.get("MX_REPORT_DATE")).longValue());
	    	}
	    	if (values.containsKey("MX_REPORT_ENTRY")) {
	    		// MX_REPORT_ENTRY holds an mskey as text, which is resolved to a display name. A
	    		// non-numeric value throws NumberFormatException, which the SQLException handler
	    		// in searchReports does not catch.
	    		rep.setReportEntry(EntryUtil.followReference(aLocale, Integer.parseInt((String) values.get("MX_REPORT_ENTRY"))));
	    	}
	    	if (values.containsKey("DISPLAYNAME")) {
	    		rep.setReportName((String) values.get("DISPLAYNAME"));
	    	}
	    	if (values.containsKey("MX_REPORTNAME")) {
	    		if (!StringUtil.isEmpty((String) values.get("MX_REPORTNAME"))) {
	    			rep.setReportName((String) values.get("MX_REPORTNAME"));
	    		}
	    	}
	    	String result = "";
	    	rep.setResult("");
	    	// For a stored result, the name gets the format as a prefix, or "UNKNOWN:" when the
	    	// format is missing or empty. Format "CSV" with name "Roles" gives the name
	    	// "CSV:Roles".
	    	if (values.containsKey("MX_REPORT_RESULT") && !StringUtil.isEmpty((String) values.get("MX_REPORT_RESULT"))) {
    			String preFix = "UNKNOWN:";
	    		if (values.containsKey("MX_REPORT_FORMAT")) {
			    	if (!StringUtil.isEmpty((String) values.get("MX_REPORT_FORMAT"))) {
				    	preFix = (String) values.get("MX_REPORT_FORMAT") + ":";
			    	}
	    		}
			    rep.setResult((String) values.get("MX_REPORT_FORMAT"));
			    result = preFix + rep.getReportName();
			    rep.setReportName(result);
	    	} else if (values.containsKey("MX_REPORT_RESULT_REF")) {
	    		if (!StringUtil.isEmpty((String) values.get("MX_REPORT_RESULT_REF"))) {
			        result = URL_PREFIX + ((String) values.get("MX_REPORT_RESULT_REF"));
			        rep.setResult(result);
	    		}
	    	}
	    }
	}
	
	/**
	 * Returns the content of the report ResultSet
	 * @param aLocale
	 * @param aCurrentUserMSKEY
	 * @param aReportID
	 * @return content of the report result set
	 * @throws IdmException
	 */
	public static String getReport(String aLocale, int aCurrentUserMSKEY, int aReportID) throws IdmException {

		String mn = "getReport";
		ArrayList<Object> params = new ArrayList<Object>();
		Connection c = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    String content = null;
	    
		try	{
	    	// The same attribute id is used for the query and for the long-value and
	    	// presentation-type lookups below.
	    	int reportResultAttrID = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_REPORT_RESULT");
			params.add(new Integer(aReportID));
	    	params.add(new Integer(reportResultAttrID));

	        String sql = "select avalue from idmv_jmx_entries where mskey=? and attr_id=?";
			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			JDBCUtil.bindVars(ps, params);
	        LogUtil.logSQL(mTracer, myClassName, "getReport", sql, params.toString());
			rs = ps.executeQuery();

			// A missing row throws IdmException code 0 ("NoEntriesReturned") directly; it is not
			// an SQLException, so the catch below does not replace it.
			if (!rs.next())	{
			    throw new IdmException(0, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoEntriesReturned"));
			}
    		content = rs.getString("avalue");
    		content = StringUtil.isEmpty(content) ? "" : content;
            // A value containing the "!<MD5=" marker is replaced by the result of
            // TaskUtil.getLongValue for this report and attribute.
            if (content.indexOf("!<MD5=") != -1)    {
                content = TaskUtil.getLongValue(aLocale, aReportID, reportResultAttrID, content);
            }
    		// presentation type 9 marks a file value stored as "filename:content"
    		boolean isFile = IDStoreUtil.getIDStoreProperties(aLocale).getPresType(reportResultAttrID) == 9;
    		if (isFile) {
                // Only the text after the first colon is kept, so "a.txt:hello" becomes "hello".
                // Content without a colon is returned unchanged.
                int ix = content.indexOf(':');
                String filename = ix>=0 ? content.substring(0, ix) : " ";
                content = ix>=0 ? content.substring(ix+1) : content;
    		}
			// The finally block still runs cleanupConnections on rs, ps and c after this return
			// path.
			rs.close();
			ps.clearParameters();
			return content;
		} catch (SQLException e)	{
		    String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrorGetReports", new String[] {EntryUtil.followReference(aLocale, aCurrentUserMSKEY)});
		    mTracer.errorT("Error getting reports from database " + e.getMessage());
		    if (mTracer.beDebug())	{
		    	mTracer.traceThrowableT(Severity.DEBUG, mn, e);
		    }
		    throw new IdmException(2, x );
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
	}
}
