package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResults;

/**
 * <p>
 * Title: SAP utility class that bridges to the local UDE
 * </p>
 * <p>
 * Description: Bridge class that integrates with the existing JDBC in SAP-systems.
 * </p>
 */
public class SAPJDBCUtil
{
	/**
	 * Method performing the query into a predefined db
	 *
	 * @param aAlias - name of datasource
	 * @param aQuery - the JDBC query string to run
	 * @return  MVDSearchResults object with the result if any.
	 */
   public static MVDSearchResults search(String aAlias, String aQuery, String aAdditionalBinaryAttributes)
   {
      // Each call builds a fresh HiddenSAPJDBCOperations, so no state is kept between calls.
      HiddenSAPJDBCOperations hjdbco = new HiddenSAPJDBCOperations();
      return hjdbco.Search(aAlias, aQuery, aAdditionalBinaryAttributes);

   }
   
   /**
    * 
    * @param aAlias - name of datasource
	* @param aPrepStmtQuery - the JDBC prepared statement query string to run
	* @param aEngineGlobals - container passing required params for prepared statement 
	* @param aValue - search value
    */
	public static MVDSearchResults searchPrepared(String aAlias, String aPrepStmtQuery, MVDHashMap aEngineGlobals, String aValue) 
	{
		// The value is passed separately from the statement text for the prepared statement.
		return new HiddenSAPJDBCOperations().PreparedSearch(aAlias, aPrepStmtQuery, aEngineGlobals, aValue);
	}

   /**
    * Generic update query that does not return rows.
    *
    * @param aAlias - Name of DS or aConnect DSN to conenct to
    * @param aQuery - db query in SQL syntax targetting a proxy db or real DBM system.
    */
   public static MVDOperationResult modify(String aAlias, String aQuery)
   {
      HiddenSAPJDBCOperations hjdbco = new HiddenSAPJDBCOperations();
      // Update, insert and delete all share UpdateDB; only the name of the wrapper differs.
      return hjdbco.UpdateDB(aAlias, aQuery);
   }
   
   /**
    * Runs an insert query.
    *
    * @param aAlias - Name of DS or aConnect DSN to conenct to
    * @param aQuery - db query in SQL syntax targetting a proxy db or real DBM system.
    */
   public static MVDOperationResult add(String aAlias, String aQuery)
   {
      HiddenSAPJDBCOperations hjdbco = new HiddenSAPJDBCOperations();
      // Same call as modify; the query text alone decides that this is an insert.
      return hjdbco.UpdateDB(aAlias, aQuery);
   }

   /**
    * Runs a delete query.
    *
    * @param aDatabaseConnString - Name of DS or aConnect DSN to conenct to
    * @param aQuery - db query in SQL syntax targetting a proxy db or real DBM system.
    */
   public static MVDOperationResult delete(String aDatabaseConnString, String aQuery)
   {
      HiddenSAPJDBCOperations hjdbco = new HiddenSAPJDBCOperations();
      // Same call as modify; the query text alone decides that this is a delete.
      return hjdbco.UpdateDB(aDatabaseConnString, aQuery);
   }
}
