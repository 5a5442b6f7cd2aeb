package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.config.MVDDataSource;
import com.sap.idm.vds.config.MVDDataSourceList;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * 
 * This is a utility class that helps developers communicate to an SQL database using JDBC.
 * This class contains routines to search, modify and test a database connection.
 * Use these methods to search, add, modify or delete records in an sql database.
 */
public class JDBCUtil
{
	
	/**
	 * Connect Method, used for DBAuth functionality
	 * @param aMVDUniqueDataSourceName is the name as it exist in our BackEnd.
	 * It's not to be mixed up with the Identifier that the customer provide for a DataSource.
	 * e.g. DS2 would be the aMVDUniqueDataSourceName while "New Added Connection" would be the Identifier provided to DS2
	 * @param aReplaceUser is the string that the customer uses to mark where the user name should be inserted
	 * @param aReplacePwd is the string that the customer uses to mark where the password should be inserted 
	 * @param aUser will be replace the string aReplaceUser
	 * @param aPassword will be replace the string aReplacePwd
	 * @return true if it's successfully connected otherwise returns false.
	 * e.g.
	 * Lets say we have the following situation and example on how the connect should work:
	 * We have the database connection "JDBC:oracle:thin:$(groupnumber)/$(userpassword)"
	 * And the user "John" tries to login with the password "doe". 
	 * In that case we want to provide the following parameter values 
	 * For aReplaceUser: $(groupnumber)
	 * For aReplacePwd: $(userpassword)
	 * For aUser: John
	 * For aPassword: doe
	 * And what this routine will do is to try to connect to the following string "JDBC:oracle:thin:John/doe"
	 * And try to test if such a connection is possible or not
	 */
	public static boolean connect(String aMVDUniqueDataSourceName,String aReplaceUser,String aReplacePwd,String aUser,String aPassword)
	{
		// find the proper datasource
		MVDDataSource ds=MVDDataSourceList.getDSByUniqueName(aMVDUniqueDataSourceName);
		if (ds==null)
			return false;
		
		// prepare the connection string
		String conString=(String)ds.ParamFields().get("DS_DATABASE");
		conString=MVDUtil.replace(conString,aReplaceUser,aUser);
		conString=MVDUtil.replace(conString,aReplacePwd,aPassword);

		boolean res=connect(conString);
		
		return res;
	}

	/**
	 * Connect Method, tests if a connection to the database can be established
	 * @param aDatabaseConnString is the connection string to use
	 * @return true if it's successfully connected otherwise returns false.
	 */
	public static boolean connect(String aDatabaseConnString)
	{
		HidedJDBCOperations hjdbco=new HidedJDBCOperations();
		// the connection string may contain credentials, so it is not logged
  		MVDLogger.Log("Connecting to database",2);
		return hjdbco.testConnection(aDatabaseConnString);

	}
	
	/**
	 * Search Method, 
	 * @param aDatabaseConnString is the connection string to use
	 * @param aQuery is the SQL Select statement that we want to use
	 * @param aAdditionalBinaryAttributes is a comma separated list of all attributes returned from aQuery that is of the type binary
	 * @param aCacheConnections whether connections should be cached
	 * @return MVDSearchResults containing the result of the operation as a collection
	 */
	public static MVDSearchResults search(String aDatabaseConnString,String aQuery,String aAdditionalBinaryAttributes,boolean aCacheConnections)
	{
		HidedJDBCOperations hjdbco=new HidedJDBCOperations();
		return hjdbco.Search(aDatabaseConnString, aQuery,aAdditionalBinaryAttributes,aCacheConnections);
	}
	
	/**
	 * Prepared search method.<br>
	 * @param aDatabaseConnString - The connection string of the database.(URL, UserName, password).<br>
	 * @param aPrepStmtQuery - The query that will be executed. <br>
	 * @param aEngineGlobals - The engine globals.<br>
	 * @param aValue - Parameter for the query. for example: <br>
	 * Oracle select objectguid from groups where distinguishedname like ?like <br>
	 * Table and field name are part of the query.<br> 
	 * @return MVDSearchResults object.<br> 
	 */
	public static MVDSearchResults searchPrepared(String aDatabaseConnString, String aPrepStmtQuery, MVDHashMap aEngineGlobals, String aValue)
	{
		HidedJDBCOperations hjdbco=new HidedJDBCOperations();
		return hjdbco.PreparedSearch(aDatabaseConnString, aPrepStmtQuery, aEngineGlobals, aValue);
	}
	
	/**
	 * Search method based on values extracted from the DN <br>
	 * The values matched by the placeholders of aDNTemplate are bound as parameters of aQuery in place of the same placeholders. <br>
	 * This search can be used in conjunction with people lookup to supply additional information. <br>
	 *
	 * @param aMVDUniqueDataSourceName is the MVD internal name for the datasource to work with, it is not the name that the customers will use, but the MVD internal name for finding the connection.
	 * @param aDN is the distinguishedname that should match the aDNTemplate for the user to connect with
	 * @param aQuery is the query that contains the placeholders for the search:
	 * This is used to extract info from backend database using the user name in DN.<br>
	 * for typical example:<br>
	 * aMVDUniqueDataSourceName = "HR Database";<br>
	 * aDN="cn=John";<br>
	 * aQuery = "select NationlaId from HR_Info where RealName like ?like";<br>
	 * aDNTemplate = "cn=?like"<br>
	 * @param aDNTemplate is the template that should be used to check if the correct name is used to connect. 
	 * @return MVDSearchResults will return the result of the search if we found the user matching the DN in the correct FORMAT, null if the datasource is not found or the DN does not match aDNTemplate

	 */
	public static MVDSearchResults searchBase(String aMVDUniqueDataSourceName,String aDN,String aQuery,String aDNTemplate)
	{
		MVDDataSource ds=MVDDataSourceList.getDSByUniqueName(aMVDUniqueDataSourceName);
		if (ds==null)
			return null;
		
    	HashMap tmpHashmap=new HashMap();
		String conString=(String)ds.ParamFields().get("DS_DATABASE");
    	String strRes= MVDUtilities.matchBracketTemplate(aDN,aDNTemplate, tmpHashmap);
    	if (!strRes.equals("OK"))
    		return null;
    	
    	// search then replace the ?xyz (also when quoted) with parameters, bound in their order to what we stored inside the second hashmap 
    	Vector values=new Vector();
    	String prepQuery="";
    	while (true) {
    		String first=null;
    		int firstIx=-1;
    		Iterator it=tmpHashmap.keySet().iterator();
    		while (it.hasNext()) {
    			String key=(String)it.next();
    			int ix=aQuery.indexOf(key);
    			if (ix>=0 && (firstIx<0 || ix<firstIx)) { first=key; firstIx=ix; }
    		}
    		if (first==null)
    			break;
    		String rest=aQuery.substring(firstIx+first.length());
    		boolean quoted=firstIx>0 && aQuery.charAt(firstIx-1)=='\'' && rest.startsWith("'");
    		prepQuery+=aQuery.substring(0,quoted ? firstIx-1 : firstIx)+"?";
    		aQuery=quoted ? rest.substring(1) : rest;
    		values.add(tmpHashmap.get(first));
    	}
		MVDHashMap statements=new MVDHashMap();
		HidedJDBCOperations hjdbco=new HidedJDBCOperations();
		MVDSearchResults res=hjdbco.PreparedSearch(conString, prepQuery+aQuery, statements, values);
		for (Iterator st=statements.values().iterator(); st.hasNext();)
			try { ((Statement)st.next()).close(); } catch (SQLException e) { }
		return res;
	}
	
	/**
	 * Modify Method, can be used for both user/password pooling and non-pooling
	 * @param aDatabaseConnString is the connection string to use
	 * @param aQuery is the SQL modify/update statement that we want to use
	 * @param aCacheConnections whether connections should be cached
	 * @return MVDOperationResult containing the result of the operation
	 */
	public static MVDOperationResult modify(String aDatabaseConnString,String aQuery,boolean aCacheConnections)
	{
		HidedJDBCOperations hjdbco=new HidedJDBCOperations();
		return hjdbco.UpdateDB(aDatabaseConnString, aQuery, aCacheConnections);
	}
	
	/**
	 * Add Method, can be used for both user/password pooling and non-pooling
	 * @param aDatabaseConnString is the connection string to use
	 * @param aQuery is the SQL add statement that we want to use
	 * @param aCacheConnections whether connections should be cached
	 * @return MVDOperationResult containing the result of the operation
	 */
	public static MVDOperationResult add(String aDatabaseConnString,String aQuery,boolean aCacheConnections)
	{
		HidedJDBCOperations hjdbco=new HidedJDBCOperations();
		return hjdbco.UpdateDB(aDatabaseConnString, aQuery,aCacheConnections);
	}
	
	/**
	 * Delete Method, can be used for both user/password pooling and non-pooling
	 * @param aDatabaseConnString is the connection string to use
	 * @param aQuery is the SQL delete statement that we want to use
	 * @param aCacheConnections whether connections should be cached
	 * @return MVDOperationResult containing the result of the operation
	 */
	public static MVDOperationResult delete(String aDatabaseConnString,String aQuery,boolean aCacheConnections)
	{
		HidedJDBCOperations hjdbco=new HidedJDBCOperations();
		return hjdbco.UpdateDB(aDatabaseConnString, aQuery,aCacheConnections);
	}
	
}
