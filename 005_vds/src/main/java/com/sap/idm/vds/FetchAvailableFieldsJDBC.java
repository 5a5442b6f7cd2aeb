package com.sap.idm.vds;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * Helper of <code>MVDServer -helper &lt;DS id&gt; &lt;xml&gt;</code> for a database
 * data source: lists the columns of the table (or select statement) given by
 * DS_SCOPE, read through the connection string DS_DATABASE
 * (<code>url[!!!user=..;password=..]</code>).
 * <p>
 * The result is in the format of the AvailableFields setting: comma separated
 * <code>name:type</code>, type 1 for numeric columns and 0 for all others;
 * on failure a text starting with "ERROR:".
 */
public class FetchAvailableFieldsJDBC
{
	public FetchAvailableFieldsJDBC()
	{
	}

	public String fetchAvailableFields(MVDHashMap aParams)
	{
		String conString = (String) aParams.get("DS_DATABASE");
		String table = (String) aParams.get("DS_SCOPE");
		if (conString == null || conString.length() == 0) {
			return "ERROR: No connection string (DS_DATABASE) in the data source";
		}
		if (table == null || table.trim().length() == 0) {
			return "ERROR: No table (DS_SCOPE) in the data source";
		}
		table = table.trim();
		String query = table.toLowerCase().startsWith("select") ? table : "SELECT * FROM " + table;

		Connection con = null;
		try {
			con = connect(conString);
			Statement stmt = con.createStatement();
			stmt.setMaxRows(1);
			ResultSet rs = stmt.executeQuery(query);
			ResultSetMetaData rsmd = rs.getMetaData();
			Vector fields = new Vector();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				fields.add(rsmd.getColumnName(i) + ":" + (isNumeric(rsmd.getColumnType(i)) ? "1" : "0"));
			}
			rs.close();
			stmt.close();
			return MVDUtil.joinStrings(fields, ",");
		} catch (SQLException e) {
			return "ERROR: " + e.getMessage();
		} finally {
			try {
				if (con != null) con.close();
			} catch (SQLException e) {
				// nothing left to do
			}
		}
	}

	private static Connection connect(String aConString) throws SQLException
	{
		int ix = aConString.indexOf("!!!");
		if (ix <= 0) {
			return DriverManager.getConnection(aConString);
		}
		String user = "";
		String password = "";
		Vector parts = MVDUtil.splitString(aConString.substring(ix + 3), ";");
		for (int i = 0; i < parts.size(); i++) {
			String entry = (String) parts.elementAt(i);
			int eq = entry.indexOf('=');
			if (eq < 0) continue;
			String name = entry.substring(0, eq);
			if (name.equalsIgnoreCase("user")) user = entry.substring(eq + 1);
			else if (name.equalsIgnoreCase("password")) password = entry.substring(eq + 1);
		}
		return DriverManager.getConnection(aConString.substring(0, ix), user, password);
	}

	private static boolean isNumeric(int aSqlType)
	{
		switch (aSqlType) {
			case Types.BIT:
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				return true;
			default:
				return false;
		}
	}
}
