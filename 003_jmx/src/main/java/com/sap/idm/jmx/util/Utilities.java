package com.sap.idm.jmx.util;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.packages.RepositoryUtil;
import com.sap.idm.jmx.impl.DBConnectionManager;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Wrappers for static helper functions, called as Utilities.staticfunct().
 * 
 */
public class Utilities {
	
	/**
	 * A wrapper method to generate the next campaign name
	 * 
	 * @param aLocale  : (String) specify Locale for any language-dependent parts of the name
	 * @param aItem    : (int) specify for which item; only "Campaign (0)" is supported
	 * @return New generated name for a Campaign (0), "" for any other item
	 * @throws IdmException 
	 */
	public static String getNextName(String aLocale, int aItem) throws IdmException {
		String name = "";
		
		// Check if name should be generated for Campaign (0)
		if (aItem == 0) {
			// Any aItem other than 0 returns "" without calling the repository.
			name = RepositoryUtil.getNextName(aLocale);
		}
		
		return name;
	}
	
	/**
	 * A wrapper method to remove the repository name appendix " - [repositoryName]" from a String
	 *
	 * Example: 	Input jobName: 	My Campain - [myRepository]
	 * 				Input repositoryName: myRepository
	 * 				Output: 			My Campain
	 * 
	 * @param jobName : (String) JobName as one part of the method parameter
	 * @param repositoryName : (String) Root RepositoryName as another part of the method parameter
	 * @return Converted JobName without the RepositoryName appendix
	 */
	public static String RemoveRepositoryAppendix(String jobName, String repositoryName) {
		StringBuffer repositoryAppendix = new StringBuffer(" - [");
		repositoryAppendix.append(repositoryName);
		repositoryAppendix.append("]");
		// Only a trailing appendix is removed, and lastIndexOf keeps any earlier copy inside the
		// name. A null repositoryName builds " - [null]".
		if (jobName.endsWith(repositoryAppendix.toString())) {
			jobName = jobName.substring(0, jobName.lastIndexOf(repositoryAppendix.toString()));
		}
		return jobName;
	}

	/**
	 * 
	 * This operation is used to convert SQLDate object to long.
	 * 
	 * 
	 * 
	 * @param aSQLDate java.sql.Date object to convert to long.
	 * 
	 * @return long value that represents the Date object, 0 if it is null.
	 * 
	 * @see java.sql.Date
	 */
	public static long obtainTimeFromSQLDate(Date aSQLDate) {
		if (aSQLDate == null) {
			return 0;
		}
		return aSQLDate.getTime();
	}

	/**
	 * 
	 * This operation is used to convert SQLTimestamp object to long.
	 * 
	 * 
	 * 
	 * @param aSQLTimestamp Timestamp object to convert to long.
	 * 
	 * @return long value that represent TimeStamp object, 0 if it is null.
	 * 
	 * @see java.sql.Timestamp
	 */
	public static long obtainTimeFromSQLDate(Timestamp aSQLTimestamp) {
		// A Timestamp argument picks this overload because Timestamp does not extend
		// java.sql.Date. A bare null literal does not compile, since neither overload is more
		// specific.
		if (aSQLTimestamp == null) {
			return 0;
		}
		return aSQLTimestamp.getTime();
	}

	/**
	 * 
	 * This operation is used to return the SQL statement according to user's database. If the user working in <b>oracle
	 * or DB2 mode</b>, %NOLOCK% is removed. Otherwise, %NOLOCK% is replaced by " WITH (NOLOCK) ".
	 * 
	 * 
	 * 
	 * @param sql query of type String.
	 * 
	 * @return modified query.
	 */
	public static String replaceNoLock(String sql) {
		// Any database that is neither Oracle nor DB2 gets the WITH (NOLOCK) hint. replaceAll
		// takes a regex, but "%NOLOCK%" and both replacements hold no special characters, so they
		// match and insert literally.
		if ((!DBConnectionManager.isOracleMode()) && (!DBConnectionManager.isDB2Mode())) {
			sql = sql.replaceAll("%NOLOCK%", " WITH (NOLOCK) ");
		} else {
			sql = sql.replaceAll("%NOLOCK%", "");
		}
		return sql;
	}

}
