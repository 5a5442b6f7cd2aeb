package com.sap.idm.jmx.util;

import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.tc.logging.Location;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This is a util class to retrieve language values from mc_language_translations
 * 
 *
 */
public class LanguageUtil {
	/* Our logging location */
	private static Location mTracer = Location.getLocation(LanguageUtil.class);

	/**
	 * Get all translations for the given language.
	 * 
	 * @param aIDStore
	 * @param aLanguage
	 * @return the translations, or null if the database query failed
	 */
	public static Properties getAllTranslations(int aIDStore, String aLanguage) {
		Properties translations = new Properties();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		try {
			con = DBConnectionManager.getConnection();
			pstmt = con.prepareStatement("SELECT langkey, langvalue from mc_language_translations where langidstore=? and langcode=?");
			pstmt.setInt(1, aIDStore);
			// The language code is upper-cased, so stored langcode values must be upper case to
			// match.
			pstmt.setString(2, aLanguage.toUpperCase());
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// A key that appears twice keeps the value from the last row read.
				translations.setProperty(rs.getString(1), rs.getString(2));
			}
		} catch (SQLException e) {
			mTracer.traceThrowableT(500, "Exception getting language values", e);
			// Returning null instead of an empty set lets callers tell a failed query from a
			// language with no rows. Other exceptions, such as a null aLanguage, propagate after
			// cleanup.
			translations = null;
		} finally {
			// release resources in any case
			JDBCUtil.cleanupConnections(rs, pstmt, con);
		}
		return translations;
	}

	/**
	 * Calculates the next level in 'language Hierarchy' and returns null if
	 * there is none.
	 * 
	 * Example given a string 'en_EN_WINDOWS' the method would return 
	 * 'en_EN' and if invoked again, 'en'. Any invocations of aLocale 
	 * without '_' would return null. 
	 * 
	 * @param aLocale
	 * @return the parent language, or null
	 */
	public static String getNextLanguage(String aLocale) {
		int idx = aLocale.lastIndexOf("_");
		// The test is idx > 0 rather than >= 0, so "_EN" returns null instead of an empty string.
		if (idx > 0) {
			return aLocale.substring(0, idx);
		} else {
			return null;
		}
	}

	/**
	 * Returns the total number of keys for an idstore 
	 * @param aIdstoreID
	 * @return the number of distinct keys, or 0 if the query failed
	 */
	public static int countKeys(int aIdstoreID) {
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement("Select count(distinct langkey) as numkeys from mc_language_translations where langidstore=?");
			ps.setInt(1, aIdstoreID);
			rs = ps.executeQuery();
			int count = 0;
			// A count query returns one row. The method returns 0 both for an idstore without keys
			// and on failure.
			if (rs.next()) {
				count = rs.getInt("numkeys");
			}
			return count;
		} catch (SQLException e) {
			mTracer.traceThrowableT(500, "Exception getting language value count", e);
			return 0;
		} finally {
			// release resources in any case
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
	}

}
