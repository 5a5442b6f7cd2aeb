package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDGlobals;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Vector;

/**
 * This class executes search and update queries based on jdbc database
 * connection strings.
 * Database Connections are optionally cached in MVDGlobals.existingConnections
 *
 */
public class HidedJDBCOperations
{
	private String mAdditionalUser="";
	private String mAdditionalPassword="";
	private String mConnStringRest="";
	private boolean mCacheConnections=false;
	private Statement mSQLStmt=null;
	private ResultSet mSQLRs=null;
	private Connection mSQLConn=null;

	/**
	 * Search function using an JDBC database connection string
	 * 
	 * @param aDatabaseConnString
	 * @param aQuery
	 * @param aAdditionalBinaryAttributes
	 * @param aCacheConnections
	 */
	public MVDSearchResults Search(String aDatabaseConnString, String aQuery, String aAdditionalBinaryAttributes, boolean aCacheConnections)
	{
		mCacheConnections=aCacheConnections;
		MVDSearchResults result=new MVDSearchResults();
		ExtractFakeUserPassword(aDatabaseConnString);
		
		mSQLStmt=getStatement(aDatabaseConnString);
		
		if (mSQLStmt==null && mCacheConnections==true)
		//Retry once when connections are cached
			mSQLStmt=getStatement(aDatabaseConnString);
		

		if (mSQLStmt==null)
		{
			MVDLogger.Log("Couldn't create statement (connection ?)",2);
			result.setError(52,"Couldn't create statement - data source unavailable");
			return result;
		}
		if (aQuery.startsWith("JDBCLIMIT:"))
		{
			int firstSelect=aQuery.toLowerCase().indexOf("select");
			String jdbclimit=aQuery.substring(0,firstSelect-1);
			String aLimit=jdbclimit.substring("JDBLIMIT:".length()+1);
			aQuery=aQuery.substring(firstSelect);
			try {
				mSQLStmt.setMaxRows(Integer.parseInt(aLimit));
			}
			catch (Exception e)
			{
				//do nothing
			}
		}
		
		try
		{
			mSQLRs=mSQLStmt.executeQuery(aQuery);
			String addRes=result.addJDBCRecordSet(mSQLRs);
			if (addRes.equals("OK"))
				result.setOK();
			else
				result.setError(addRes);
		} catch (SQLException ex) {
			MVDLogger.Log("SQLException: " + ex.getMessage(),2);
			result.setError("ERROR:" + ex.getMessage());
			if (mCacheConnections==true && ex.getMessage().indexOf("IOException")>=0)
				{
					MVDGlobals.existingConnections.remove(aDatabaseConnString);
					MVDLogger.Log("Connection to database failed, removed connection",2);
				}
		} finally {
			try
			{
				if (mSQLRs!=null)
		  		mSQLRs.close();
				if (mSQLStmt!=null)
					mSQLStmt.close();
				if (mCacheConnections==false)
				{
					if (mSQLConn!=null)
						mSQLConn.close();
				}				  		
			} catch (SQLException ex) {
				MVDLogger.Log("SQLException: " + ex.getMessage(),2);
				result.setError("ERROR:" + ex.getMessage());
				return result;
			}
		}
		return result;
	}

	/**
	 * The same search as normal but with a parametrized prepared statement
	 * instead of the statement itself
	 *  
	 * @param aDatabaseConnString
	 * @param aPrepStmtQuery
	 * @param aParEngineGlobals
	 * @param aValue the value of the parameter, or a Vector of the values of the parameters in their order
	 */
	public MVDSearchResults PreparedSearch(String aDatabaseConnString, String aPrepStmtQuery, MVDHashMap aParEngineGlobals, Object aValue)
	{
		MVDSearchResults result=new MVDSearchResults();
		PreparedStatement prepStmt=null;
		
		try
		{
			prepStmt=getPreparedStatement(aDatabaseConnString, aPrepStmtQuery,aParEngineGlobals);
			if (prepStmt==null)
					prepStmt=getPreparedStatement(aDatabaseConnString, aPrepStmtQuery,aParEngineGlobals);
			if (prepStmt==null)
				{
				MVDLogger.Log("Couldn't create prepared statement",2);
				result.setError(52,"Couldn't create prepared statement - data source unavailable");
				return result;
				}
		}
		catch (MVDException e)
		{
			MVDLogger.Log("Couldn't create connection",2);
			result.setError(52,"Couldn't create connection - data source unavailable");
			return result;
		}
		try
		{
			Vector values=(aValue instanceof Vector) ? (Vector)aValue : new Vector(Collections.singletonList(aValue));
			for (int i=0;i<values.size();i++)
				prepStmt.setString(i+1,(String)values.get(i));
			mSQLRs=prepStmt.executeQuery();
			String addRes=result.addJDBCRecordSet(mSQLRs);
			if (addRes.equals("OK"))
				result.setOK();
			else
				result.setError(addRes);
		} catch (SQLException ex) {
			try
			{	
				aParEngineGlobals.remove(aDatabaseConnString+"#"+"PreparedStatement"+"#"+aPrepStmtQuery);
				prepStmt.close();
			}
			catch (Exception e)
			{
//				do nothing
			}
			MVDLogger.Log("SQLException: " + ex.getMessage(),2);
			result.setError("ERROR:" + ex.getMessage());
		} finally {
			try
			{
				if (mSQLRs!=null)
		  		mSQLRs.close();				  		
			} catch (SQLException ex) {
				MVDLogger.Log("SQLException: " + ex.getMessage(),2);
				result.setError("ERROR:" + ex.getMessage());
				return result;
			}
		}
		return result;
	}
	
	/**
	 * Executes a statement against the Database
	 * 
	 * @param aDatabaseConnString
	 * @param aQuery
	 * @param aCacheConnections
	 */
//	Execute sql query in database with given connection string
	public MVDOperationResult UpdateDB(String aDatabaseConnString, String aQuery, boolean aCacheConnections)
	{
		mCacheConnections=aCacheConnections;
		MVDOperationResult result=new MVDOperationResult();
		ExtractFakeUserPassword(aDatabaseConnString);
		
		mSQLStmt=getStatement(aDatabaseConnString);
		if (mSQLStmt==null && mCacheConnections==true)
		//Retry once when connections are cached
			mSQLStmt=getStatement(aDatabaseConnString);
			

		if (mSQLStmt==null)
		{
			MVDLogger.Log("Couldn't create statement (connection ?)",2);
			result.setError(52,"Couldn't create statement - data source unavailable");
			return result;
		}		
		try
		{
			int rows=mSQLStmt.executeUpdate(aQuery);
			if (rows>0)
				result.setOK();
			else
				result.setError(32,"");
		} catch (SQLException ex) {
			MVDLogger.Log("SQLException: " + ex.getMessage(),2);
			result.setError(82,"ERROR:" + ex.getMessage());
		} finally {
			try
			{
				if (mSQLStmt!=null)
					mSQLStmt.close();
				if (mCacheConnections==false)
				{
					if (mSQLConn!=null)
						mSQLConn.close();
				}				  		
			} catch (SQLException ex) {
				MVDLogger.Log("SQLException: " + ex.getMessage(),2);
				result.setError(82,"ERROR:" + ex.getMessage());
				return result;
			}
		}
		return result;
	}

	/**
	 * Test if a connection can be established
	 *  
	 * @param aDatabaseConnString
	 * @return true if connection can be established
	 */
	public boolean testConnection(String aDatabaseConnString)
	{
		Connection sqlCon=null;
	    
		ExtractFakeUserPassword(aDatabaseConnString);

		try
		{
			if (mAdditionalUser.length()==0)
	    		sqlCon = DriverManager.getConnection(aDatabaseConnString);
			else
				sqlCon = DriverManager.getConnection(mConnStringRest,mAdditionalUser,mAdditionalPassword);
			sqlCon.close();
	    	return true;		
		} catch (SQLException ex) {
			MVDLogger.Log("SQLException: " + ex.getMessage(),2);
		}
		return false;	
	}

	// Input string:  url at first, then !!! and then info about user and password
	private void ExtractFakeUserPassword(String aWholeDatabaseConnString)
	{
		String aName="";
		String aValue="";
		String theRest="";
		mAdditionalUser="";
		mAdditionalPassword="";
		mConnStringRest="";
		int separatorIndex = aWholeDatabaseConnString.indexOf("!!!");
		if (separatorIndex>0)
		{
			theRest = aWholeDatabaseConnString.substring(separatorIndex+3);
			mConnStringRest = aWholeDatabaseConnString.substring(0,separatorIndex); 
		
			Vector parts=MVDUtil.splitString(theRest,";");
			for (int i=0;i<parts.size();i++)
			{
				String entry=(String)parts.elementAt(i);
				Vector nameAndValue=MVDUtil.splitString(entry,"=");
				aName=(String)nameAndValue.elementAt(0);
				aValue=(String)nameAndValue.elementAt(1);
				if (aName.equalsIgnoreCase("user"))
					mAdditionalUser=aValue;
				else if (aName.equalsIgnoreCase("password"))
					mAdditionalPassword=aValue;
			}
		}
	}

	/**
	 * Creates a statment for usage from the connection string
	 * if connection are cached, the cached connections is used to create a statement,
	 * otherwise a new connection is aquired using the database driver
	 * 
	 * @param aDatabaseConnString
	 * @return the statement, or null on failure
	 */
	private Statement getStatement(String aDatabaseConnString)
	{
		try
		{
		 	if (mCacheConnections==true)
		 	{
		 		mSQLConn=(Connection)MVDGlobals.existingConnections.get(aDatabaseConnString);
				if (mSQLConn==null)
				{
					if (mAdditionalUser.length()==0)
		    			mSQLConn = DriverManager.getConnection(aDatabaseConnString);
					else
						mSQLConn = DriverManager.getConnection(mConnStringRest,mAdditionalUser,mAdditionalPassword);
				MVDGlobals.existingConnections.put(aDatabaseConnString,mSQLConn);
				}
			}
			else
			{
				if (mAdditionalUser.length()==0)
					mSQLConn = DriverManager.getConnection(aDatabaseConnString);
				else
					mSQLConn = DriverManager.getConnection(mConnStringRest,mAdditionalUser,mAdditionalPassword);
			}
			Statement localSqlStmt = mSQLConn.createStatement();
			return localSqlStmt;
		} catch (SQLException ex) {
			MVDLogger.Log("SQLException: " + ex.getMessage(),2);
			MVDGlobals.existingConnections.remove(aDatabaseConnString);
			return null;
		}
	}
	
	/**
	 * Returns the cached connection for usage by a prepared statement,
	 * creating a new one if none is open
	 *
	 * @param aDatabaseConnString
	 * @return the connection, or null on failure
	 */
	private Connection getConnectionForPrepared(String aDatabaseConnString)
	{
		Connection sqlCon=null;
		try
		{
			sqlCon=(Connection)MVDGlobals.existingConnections.get(aDatabaseConnString);
			if (sqlCon==null || sqlCon.isClosed())
			{
				ExtractFakeUserPassword(aDatabaseConnString);
				if (mAdditionalUser.length()==0)
					sqlCon = DriverManager.getConnection(aDatabaseConnString);
				else
					sqlCon = DriverManager.getConnection(mConnStringRest,mAdditionalUser,mAdditionalPassword);
				MVDGlobals.existingConnections.put(aDatabaseConnString,sqlCon);
			}
		} catch (SQLException ex) {
			MVDLogger.Log("SQLException: " + ex.getMessage(),2);
			MVDGlobals.existingConnections.remove(aDatabaseConnString);
			return null;
		}
		return sqlCon;
	}

	/**
	 * Implements the normal java function of the same name to create the prepared statement
	 * from a parametrized query
	 *  
	 * @param aDatabaseConnString
	 * @param aPreparedString
	 * @param aParEngineGlobals
	 * @return the cached or newly prepared statement, or null on failure
	 * @throws MVDException
	 */
	public PreparedStatement getPreparedStatement(String aDatabaseConnString, String aPreparedString,MVDHashMap aParEngineGlobals) throws MVDException	
	{
		String akey=aDatabaseConnString+"#"+"PreparedStatement"+"#"+aPreparedString;
		PreparedStatement localPrepStmt = (PreparedStatement)aParEngineGlobals.get(akey);
		if (localPrepStmt==null)
		{
			Connection sqlCon=getConnectionForPrepared(aDatabaseConnString);
			if (sqlCon==null)
			{
				sqlCon=getConnectionForPrepared(aDatabaseConnString);
				if (sqlCon==null)
				{ aParEngineGlobals.remove(akey);
					throw (new MVDException(-23)); 
				}
			}
			try
			{
				localPrepStmt=sqlCon.prepareStatement(aPreparedString);
			} catch (SQLException ex) {
				MVDLogger.Log("SQLException: " + ex.getMessage(),2);
				MVDGlobals.existingConnections.remove(aDatabaseConnString);
				aParEngineGlobals.remove(akey);
				return null;
			}			
			aParEngineGlobals.put(akey, localPrepStmt);
		}
		
		return localPrepStmt;
	}

}
