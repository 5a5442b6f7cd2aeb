/*
 * Wraps a JDBC connection to an identity store database, runs searches on it and adds, modifies,
 * deletes and compares entries, handing entry-level work to MICUtilities, which both constructors
 * link back to this instance. A connection string may carry extra credentials after a "!!!"
 * separator; ExtractFakeUserPassword splits them out before getConnection opens a connection or
 * reuses one from MVDGlobals.existingConnections. The operations share the sqlCon, sqlStmt and
 * sqlRs fields, and when caching is off each operation's finally block closes sqlCon. Add, Modify
 * and Delete switch auto-commit off, then commit or roll back and restore the previous auto-commit
 * flag. The database type code, the large attribute length and the large attribute prefix are
 * static and shared by every instance.
 */
package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDGlobals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.util.mic.MICUtilities;
import com.sap.idm.vds.util.mic.StoredProcedure;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class HidedIDStoreOperations
{
	/**
	 * Runs the stored procedures and entry-level calls used below; initMicUtil(this) in both
	 * constructors ties it to this instance.
	 */
	private MICUtilities micutil = new MICUtilities();

	/**
	 * Set by ExtractFakeUserPassword. While mAdditionalUser is empty, the whole connection string
	 * goes to DriverManager unchanged; otherwise mConnStringRest is used with these credentials.
	 */
	private String mAdditionalUser="";
	private String mAdditionalPassword="";
	private String mConnStringRest="";
	/**
	 * When true, connections stay in the shared map and are left open after each operation; when
	 * false, each operation closes sqlCon in its finally block.
	 */
	private boolean mCacheConnections=false;

	/**
	 * The instance holds one statement and one result set at a time; Search and oneSearch assign
	 * them and close them before returning.
	 */
	private Statement sqlStmt=null;
	private ResultSet sqlRs=null;
	private Connection sqlCon=null;
	/**
	 * Values that mDBInfo can hold; setDBInfo compares against SOLID_DB to set mLikeSolid.
	 */
	public static String MSSQL_DB="1";
	public static String ORACLE_DB="2";
	public static String SOLID_DB="3";

	/**
	 * Static, so a change made through one instance is seen by all of them. mDBInfo starts as the
	 * MSSQL code and getConnection overwrites it when it recognises the product name.
	 */
	private static boolean mLikeSolid=false;
	private static int mLargeAttributeLength=2000;
	private static String mLargeAttributePrefix="!<MD5=";
	private static String mDBInfo="1";

	// SQL operatons
	public static final int MXIE_CREATE = 0;
	public static final int MXIE_GET_ID = 1;
	public static final int MXI_SETVALUE = 2;
	public static final int MXI_GETERROR = 3;
	public static final int MXI_XSETVALUE = 4;
	public static final int MXI_XGETVALUE = 5;
	public static final int MC_LOG = 6;
	public static final int MXIE_DELETE = 7;
	public static final int MXI_VALIDATE = 8;
	public static final int MXI_XSETATTRIBUTE = 9;
	public static final int MISAM_FAKE = 10;
	public static final int MXI_COMPARE = 11;
	public static final int ORACLE_MXI_XSETATTRIBUTE = 12;
	public static final int ORACLE_MXP_LIST_CONTAINER_ENTRIES = 13;
	public static final int MXP_LIST_CONTAINER_ENTRIES = 14;

	/**
	 * Indexed by the int constants above, so entry n belongs to the constant with value n and the
	 * order must not change. Entries 13 and 14 share a procedure name and differ only in the last
	 * constructor argument.
	 */
	private static StoredProcedure [] StoredProcedures = {
		new StoredProcedure("mxie_create",2,2), //= 0;
		new StoredProcedure("mxie_get",2,2), //= 1;
		new StoredProcedure("mxi_setvalue",4,2), //= 2;
		new StoredProcedure("mxi_GetError",1,1), //= 3;
		new StoredProcedure("mxi_xsetvalue",4,3), //= 4;
		new StoredProcedure("mxi_xgetvalue",3,3), //= 5;
		new StoredProcedure("mc_write_syslog",5,0), //= 6;
		new StoredProcedure("mxie_delete",2,2), //= 7;
		new StoredProcedure("mxi_validate",2,2), //= 8;
		new StoredProcedure("mxi_xsetattribute",7,4), //= 9;
		new StoredProcedure("misa_jokic",1,3), //= 10;
		new StoredProcedure("mxi_compare",4,1), //= 11;
		new StoredProcedure("MX_UTILSETATTRIBUTE.mxi_xsetattribute",7,4), //= 12;
		new StoredProcedure("mxp_list_container_entries",6,1), //= 13;
		new StoredProcedure("mxp_list_container_entries",6,0) //= 14;
	};
	/**
	 * Returns the array itself, so a caller that writes into it changes it for every instance.
	 */
	public static StoredProcedure[] getStoredProcedures()
	{
		return StoredProcedures;
	}

	public static final int IS_MULTIVALUED=0;
	public static final int MISAV_FAKE = 1;

	/**
	 * The $aATTRNAME$ and $aISID$ markers are text placeholders, not JDBC parameters, so the
	 * template has to be filled in before it is executed.
	 */
	public String[] Queries = {
/* IS_MULTIVALUED */		"select MULTIVALUE from mxiv_schema where (attrname='$aATTRNAME$') AND (IS_ID=$aISID$)"
	};
	public String[] getQueries()
	{
		return Queries;
	}

	/**
	 * Returns null when the no-argument constructor was used, and after a non-caching operation
	 * has closed and cleared sqlCon.
	 */
	public Connection idstoreconnection()
	{
		return sqlCon;
	}

	/**
	 * Credentials must be extracted first because getConnection reads mAdditionalUser. A failed
	 * connection is logged and leaves sqlCon null rather than throwing from here.
	 */
	public HidedIDStoreOperations(String aDatabaseConnString,boolean aCacheConnections) throws Exception
	{
		mCacheConnections=aCacheConnections;
		ExtractFakeUserPassword(aDatabaseConnString);
		sqlCon = getConnection(aDatabaseConnString);
		micutil.initMicUtil(this);
	}

	/**
	 * Leaves sqlCon null. Of the operations, only Search and bindToIDStore open a connection
	 * themselves.
	 */
	public HidedIDStoreOperations() throws Exception
	{
		micutil.initMicUtil(this);
	}
	public static boolean getLikeSolid()
	{
		return mLikeSolid;
	}
	
	
	public static void setLikeSolid(boolean likeSolid)
	{
		mLikeSolid = likeSolid;
	}

	
	public static String getDBInfo()
	{
		return mDBInfo;
	}

	/**
	 * The parameter holds a database type code. mLikeSolid is recomputed on every call: "3" sets
	 * it to true, while "1" or "2" set it to false. getConnection writes mDBInfo directly and
	 * leaves mLikeSolid unchanged.
	 */
	public static void setDBInfo(String likeSolid)
	{
		mDBInfo = likeSolid;
		if (mDBInfo.equals(SOLID_DB))
		{
			mLikeSolid = true;
		}
		else
			mLikeSolid = false;
	}
	
	
	/**
	 * @return Returns the mLargeAttributeLength.
	 */
	public static int getLargeAttributeLength()
	{
		return mLargeAttributeLength;
	}

	
	public static void setLargeAttributeLength(int length)
	{
		mLargeAttributeLength = length;
	}

	
	public static String getLargeAttributePrefix()
	{
		return mLargeAttributePrefix;
	}

	
	public static void setLargeAttributeprefix(String prefix)
	{
		mLargeAttributePrefix = prefix;
	}

	
	/**
	 * Opens its own connection through getStatement, which also replaces sqlCon. The caching flag
	 * is stored on the instance and therefore also governs later operations.
	 */
	public MVDSearchResults Search(String aDatabaseConnString,String aQuery,boolean bBaseCollect,boolean aCacheConnections,int ISID)
	{
		mCacheConnections=aCacheConnections;

		MVDSearchResults result = new MVDSearchResults();
		ExtractFakeUserPassword(aDatabaseConnString);

		sqlStmt = getStatement(aDatabaseConnString);
		// The retry applies only when caching: a failed getConnection drops the cached map entry,
		// so the second attempt opens a new connection.
		if ((sqlStmt == null) && (mCacheConnections))
			sqlStmt = getStatement(aDatabaseConnString);

		if(sqlStmt == null)
		{
			MVDLogger.Log("Couldn't create statement (connection ?)",2);
			result.setError(52,"Couldn't create statement - data source unavailable");
		}
		else
		try
		{
			sqlRs = sqlStmt.executeQuery(aQuery);
			String addRes = "";
			// bBaseCollect picks the collector. Each collector returns "OK" on success, and any
			// other string is passed on as the error text.
			if (bBaseCollect)
				addRes = result.addIDStoreRecordSetBase(sqlRs,this,ISID);
			else
				addRes = result.addIDStoreRecordSetOneSub(sqlRs,this,ISID);
			if (addRes.equals("OK"))
			{
				result.setOK();
			} else {
				result.setError(addRes);
			}
		} catch (SQLException ex)
		{
			MVDLogger.Log("SQLException: " + ex.getMessage(),2);
			result.setError("ERROR:"+ex.getMessage());
		} finally
		{
			try
			{
				if(sqlRs != null) sqlRs.close();
				if(sqlStmt != null) sqlStmt.close();
				// Clearing sqlCon here makes idstoreconnection return null until a connection is
				// opened again.
				if (!mCacheConnections)
				if(sqlCon != null) {sqlCon.close();sqlCon=null;}
			} catch (SQLException ex)
			{
				MVDLogger.Log("SQLException: " + ex.getMessage(),2);
				result.setError("ERROR:"+ex.getMessage());
				return result;
			}
		}
		return result;
	}

	/**
	 * Search for all MS Keys apropriate for entry type and visibilty.
	 */
	public MVDSearchResults visibilitySearch(int mskey, int pidStore, String entryType, int searchMode, String searchFilter, int szLimit) throws Exception 
	{
		MVDSearchResults result = new MVDSearchResults();

		boolean autoCommitWasOn = false;
		MVDSearchResultEntry entry;
		HashMap listSetIC = null;

		try 
		{		
			autoCommitWasOn = sqlCon.getAutoCommit();
			sqlCon.setAutoCommit(false);
			
			// call list_IS_Attribute and create response
			listSetIC = micutil.List_IS_Attribute(mskey, pidStore, entryType, searchMode, searchFilter, szLimit);
			if (listSetIC.size() > 0 ) // we have at least one valued response
			{
				Iterator iter = listSetIC.entrySet().iterator();
				Map.Entry e;
				while (iter.hasNext())
				{
					entry = null;
					e = (Map.Entry) iter.next();
					Vector icobject = (Vector) e.getValue();
					entry = new MVDSearchResultEntry();
					entry.setAttrValue("mskeyvalue",true,(String)icobject.get(0),"|");
					result.add(entry);
				}
				result.setOK();
			}
			result.setOK();
		} 
		catch (Exception ex) 
		{
			MVDLogger.Log("Error visibilitySearch: " + ex.getMessage(),7,ex);
			result.setError(2,"Protocol error for visibilitySearch: "+ex.toString());
		}
		finally
		{
			try
			{
				if(sqlRs != null) sqlRs.close();
				if(sqlStmt != null) sqlStmt.close();
				// The previous auto-commit flag is restored only on this path. With caching on,
				// the cached connection stays in manual-commit mode after this method.
				if (!mCacheConnections)
					if(sqlCon != null) 
					{
						sqlCon.setAutoCommit(autoCommitWasOn);
						sqlCon.close();
					}
			} catch (SQLException ex)
			{
				MVDLogger.Log("SQLException: " + ex.getMessage(),2);
				result.setError("ERROR:"+ex.getMessage());
				return result;
			}
		}
	
		return result;
	}

	/**
	 * @param aExpandRefs 0-no,1-yes,references will have value: expanded value(base value)
	 */
	public MVDSearchResults oneSearch(String aQuery,boolean bBaseCollect,int aExpandRefs,String nodeDN,int ISID) throws Exception 
	{
		MVDSearchResults result = new MVDSearchResults();
		sqlStmt = idstoreconnection().createStatement();

		if ((sqlStmt == null) && (mCacheConnections))
			sqlStmt = idstoreconnection().createStatement();
		
		if(sqlStmt == null)
		{
			MVDLogger.Log("Couldn't create statement (connection ?)",2);
			result.setError(52,"Couldn't create statement - data source unavailable");
		} else
		try
		{
			sqlRs = sqlStmt.executeQuery(aQuery);
			String addRes = "";
			addRes = result.addIDSFromOneSearch(sqlRs,this,aExpandRefs,nodeDN,ISID);
			if (addRes.equals("OK"))
			{
				result.setOK();
			} else {
				result.setError(addRes);
			}
		} catch (Exception ex)
		{
			MVDLogger.Log("SQLException: " + ex.getMessage(),2);
			result.setError("ERROR:"+ex.getMessage());
		} finally
		{
			try
			{
				if(sqlRs != null) sqlRs.close();
				if(sqlStmt != null) sqlStmt.close();
				if (!mCacheConnections)
					if(sqlCon != null)
					{
						// Checking isClosed keeps an already closed connection from being closed a
						// second time.
						if (!sqlCon.isClosed())
						{
							sqlCon.close();sqlCon=null;
						}
					}
			} catch (SQLException ex)
			{
				MVDLogger.Log("SQLException: " + ex.getMessage(),2);
				result.setError("ERROR:"+ex.getMessage());
				return result;
			}
		}
		return result;
	}

	/**
	 * Binds aParams by position starting at 1. An Integer uses setInt, a String uses setString,
	 * and anything else is bound through toString. For example, [Integer 7, "cn"] binds 7 and "cn"
	 * and sets isid to 7. The store id is taken from the first parameter only when it is an
	 * Integer; otherwise it stays 1. A null element fails in toString and is reported through the
	 * catch as an error result.
	 */
	public MVDSearchResults oneSearchPrepared(String aQuery,ArrayList aParams, boolean bBaseCollect,int aExpandRefs,String nodeDN) throws Exception 
	{
		MVDSearchResults result = new MVDSearchResults();
		PreparedStatement ps = idstoreconnection().prepareStatement(aQuery);
		ResultSet rs=null;
		if ((ps == null) && (mCacheConnections))
			ps = idstoreconnection().prepareStatement(aQuery);
		
		if(ps == null)
		{
			MVDLogger.Log("Couldn't create statement (connection ?)",2);
			result.setError(52,"Couldn't create statement - data source unavailable");
		} else
		try
		{
			int isid=1;
			for(int i=0;i<aParams.size();i++) 
			{
				Object o = aParams.get(i);
				if(o instanceof Integer) 
				{
					Integer integer = (Integer)o;
					ps.setInt(i+1,integer.intValue());
					if (i==0)
						isid=integer.intValue();
				}else if (o instanceof String) 
				{
					String string = (String)o;
					ps.setString(i+1,string);
				}else {
					ps.setString(i+1,o.toString());
				}
			}
			rs=ps.executeQuery();
			String addRes = "";
			addRes = result.addIDSFromOneSearch(rs,this,aExpandRefs,nodeDN,isid);
			if (addRes.equals("OK"))
			{
				result.setOK();
			} else {
				result.setError(addRes);
			}
		} catch (Exception ex)
		{
			MVDLogger.Log("SQLException: " + ex.getMessage(),2);
			result.setError("ERROR:"+ex.getMessage());
		} finally
		{
			try
			{
				if(rs != null) rs.close();
				if(ps != null) ps.close();
				if (!mCacheConnections)
					if(sqlCon != null)
					{
						if (!sqlCon.isClosed())
						{

							sqlCon.close();sqlCon=null;
						
						}
					}
			} catch (SQLException ex)
			{
				MVDLogger.Log("SQLException: " + ex.getMessage(),2);
				result.setError("ERROR:"+ex.getMessage());
				return result;
			}
		}
		return result;
	}
	
	/**
	 * is_id is parsed before the try, so a non-numeric id throws NumberFormatException to the
	 * caller. A failure to create the entry rolls back and returns error 68.
	 */
	public MVDOperationResult Add(String is_id,String aID, HashMap hMap)
	{
		int iIsId=Integer.parseInt(is_id);
		MVDOperationResult result = new MVDOperationResult();
		boolean autoCommitWasOn = false;
		try
		{
			autoCommitWasOn = sqlCon.getAutoCommit();
			sqlCon.setAutoCommit(false);
			int iMsKey=0;
			try
			{
				iMsKey = micutil.Create_Entry_ID(iIsId,aID);
			} catch (Exception e)
			{
				sqlCon.rollback();
				sqlCon.setAutoCommit(autoCommitWasOn);
				result.setError(68,"Can not add entry to MIC:"+e.toString());
				return result;
			}
			// Add entain values
			int validateNeeded = 0;
			String rejectedElement = "";
			String element = "mx_entrytype";
			String ares = "";
			int validate = 0;
			// Finds the entry type key regardless of case when the exact lowercase key is absent.
			// For example, a map holding "MX_ENTRYTYPE" makes element become that key, so the
			// entry type is written before any other attribute.
			Iterator keyIter = hMap.keySet().iterator();
			while(keyIter.hasNext())
			{
				String key = (String) keyIter.next();
				if (!hMap.containsKey(element) && key.equalsIgnoreCase("mx_entrytype"))
					element = key;
			}
			if(hMap.containsKey(element)) // try add entry type to MIC if it is in input
			{
				ares = micutil.Add_IS_AttributeValue(iMsKey,iIsId,element,hMap);
				validate = Integer.parseInt(ares);
				// validateNeeded is 0 while no attribute has asked for validation, 1 once any
				// attribute returned 0, and 2 once any attribute returned a positive value. State
				// 2 is final, and negative results change nothing. For example, the results "0"
				// then "3" give 2, and the rejected name is added to rejectedElement.
				if ((validate==0)&&(validateNeeded!=2))
					validateNeeded=1;
				else
				if (validate>0)
				{
					validateNeeded=2;
					if (rejectedElement.length()>0)
						rejectedElement+=",";
					rejectedElement+=element;
					MVDLogger.Log("Rollback (attribute rejection): "+element,2);
				}
			}
			// Add other values, except the entry type which is already added
			Iterator iter = hMap.keySet().iterator();
			while(iter.hasNext())
			{
				element = (String) iter.next();
				// Skipping the key regardless of case keeps the entry type from being written
				// twice.
				if (element.equalsIgnoreCase("mx_entrytype"))
					continue;

				ares = micutil.Add_IS_AttributeValue(iMsKey,iIsId,element,hMap);
				validate = Integer.parseInt(ares);
				// If the attribute values did not validate and we didn't find any invalid yet, set this 
				// one to 1 and commit. If we have invalid values set this one to 2 - rollback
				if ((validate==0)&&(validateNeeded!=2))
					validateNeeded=1;
				else
				if (validate>0)
				{
					validateNeeded=2;
					if (rejectedElement.length()>0)
						rejectedElement+=",";
					rejectedElement+=element;
					MVDLogger.Log("Rollback (attribute rejection): "+element,2);
				}
			}
			// If invalid values are found
			if (validateNeeded==2)
			{
				sqlCon.rollback();
			} else
			{
				String res = micutil.ValidateOp(iMsKey, validateNeeded);
				if (!res.equals("0"))
				{
					sqlCon.rollback();
					MVDLogger.Log("Rollback (entry rejection): ",2);
				} else
					sqlCon.commit();
			}
			sqlCon.setAutoCommit(autoCommitWasOn);
			if (validateNeeded==2)
				result.setError(65,rejectedElement+" rejected");
			else
				result.setOK();
		} catch(Exception e)
		{
			// Rollback and auto-commit restore are attempted together, and their own failures are
			// ignored so that error 82 still reports the original exception.
			try {sqlCon.rollback();
			sqlCon.setAutoCommit(autoCommitWasOn);}catch(Exception dummy1){}
			e.printStackTrace();
			result.setError(82,"Can not add entry to MIC:"+e.toString());
		}
		catch(Error t)
		{
			try {sqlCon.rollback();
			sqlCon.setAutoCommit(autoCommitWasOn);}catch(Exception dummy1){}
			t.printStackTrace();
			result.setError(82,"ERROR Can not add entry to MIC:"+t.toString());
		}
		finally
		{
			try
			{
				if (!mCacheConnections)
					if(sqlCon != null) {sqlCon.close();sqlCon=null;}
			} catch (SQLException ex)
			{
				MVDLogger.Log("SQLException: " + ex.getMessage(),2);
				result.setError("ERROR:"+ex.getMessage());
				return result;
			}
		}
		return result;
	}

	/**
	 * Looks up the existing entry id; a failure there rolls back and returns error 32. Each
	 * modification is applied in Vector order, and the changes are committed only if no attribute
	 * is rejected and ValidateOp returns "0".
	 */
	public MVDOperationResult Modify(String is_id,String aID,Vector attrNamesAndModValues)
	{
		int iIsId=Integer.parseInt(is_id);
		MVDOperationResult result = new MVDOperationResult();
		boolean autoCommitWasOn = false;
		try
		{
			autoCommitWasOn = sqlCon.getAutoCommit();
			sqlCon.setAutoCommit(false);
			int iMsKey=0;
			try
			{
				iMsKey = micutil.Get_Entry_ID(iIsId,aID);
			} catch (Exception e)
			{
				sqlCon.rollback();
				sqlCon.setAutoCommit(autoCommitWasOn);
				result.setError(32,"Can not add entry to MIC:"+e.toString());
				return result;
			}

			int validateNeeded = 0;
			String ares = "";
			int validate = 0;
			int ls = attrNamesAndModValues.size();
			for(int i=0;i<ls;i++)
			{
				MVDModAttrValues oneMvdMod = (MVDModAttrValues)attrNamesAndModValues.elementAt(i);
				String attrName = oneMvdMod.getAttrName();
				int modType = oneMvdMod.getModType();
				int idMod=0;
				// modType 0 writes with idMod 0. modType 1 with no values clears the attribute and
				// then writes with idMod 0, while modType 1 with values writes with idMod 2. Any
				// other modType clears the attribute first and then writes with idMod 0. For
				// example, modType 2 with two values clears the attribute and then writes both
				// values with idMod 0.
				if (modType == 0)
					idMod=0;
				else
					if (modType == 1)
					{
						if (oneMvdMod.size()==0)
						{
							idMod=0;
							micutil.Set_IS_Attribute(iMsKey,iIsId,attrName,idMod,"");
						}
						else
							idMod=2;
					}
					else
					{
						idMod=0;
						micutil.Set_IS_Attribute(iMsKey,iIsId,attrName,idMod,"");
					}
				ares = micutil.Modify_IS_AttributeValue(iMsKey,iIsId,attrName,idMod,oneMvdMod);
				validate = Integer.parseInt(ares);
				if ((validate==0)&&(validateNeeded!=2))
					validateNeeded=1;
				else
				if (validate>0)
				{
					validateNeeded=2;
				}
			}
			// Either rollback path, rejection or a ValidateOp result other than "0", produces
			// error 82 even though no exception occurred.
			boolean brollback=false;
			if (validateNeeded==2)
			{
				sqlCon.rollback();
				brollback=true;
			} else
			{
				String res = micutil.ValidateOp(iMsKey, validateNeeded);
				if (!res.equals("0"))
				{
					sqlCon.rollback();
					brollback=true;
				} else
					sqlCon.commit();
			}
			sqlCon.setAutoCommit(autoCommitWasOn);
			if (brollback)
				result.setError(82,"ERROR: Can not modify entry - rollback executed");
			else
				result.setOK();
		} catch(Exception e)
		{
			try {sqlCon.rollback();
			sqlCon.setAutoCommit(autoCommitWasOn);}catch(Exception dummy1){}
			e.printStackTrace();
			result.setError(82,"Can not modify entry:"+e.toString());
		}
		catch(Error t)
		{
			try {sqlCon.rollback();
			sqlCon.setAutoCommit(autoCommitWasOn);}catch(Exception dummy1){}
			t.printStackTrace();
			result.setError(82,"ERROR Can not modify entry:"+t.toString());
		}
		finally
		{
			try
			{
				if (!mCacheConnections)
					if(sqlCon != null) { sqlCon.close(); sqlCon=null; }
			} catch (SQLException ex)
			{
				MVDLogger.Log("SQLException: " + ex.getMessage(),2);
				result.setError("ERROR:"+ex.getMessage());
				return result;
			}
		}
		return result;
	}

	/**
	 * Deletes the entry through a single call that is committed on its own; any failure rolls back
	 * and returns error 82.
	 */
	public MVDOperationResult Delete(String is_id,String aID)
	{
		int iIsId=Integer.parseInt(is_id);
		MVDOperationResult result = new MVDOperationResult();

		boolean autoCommitWasOn = false;
		try
		{
			autoCommitWasOn = sqlCon.getAutoCommit();
			sqlCon.setAutoCommit(false);
			micutil.Delete_IS_Entry(iIsId,aID);
			sqlCon.commit();
			sqlCon.setAutoCommit(autoCommitWasOn);
			result.setOK();
		} catch(Exception e)
		{
			try {sqlCon.rollback();
			sqlCon.setAutoCommit(autoCommitWasOn);}catch(Exception dummy1){}
			e.printStackTrace();
			result.setError(82,"Can not remove entry from MIC:"+e.toString());
		}
		catch(Error t)
		{
			try {sqlCon.rollback();
			sqlCon.setAutoCommit(autoCommitWasOn);}catch(Exception dummy1){}
			t.printStackTrace();
			result.setError(82,"ERROR Can not remove entry from MIC:"+t.toString());
		}
		finally
		{
			try
			{
				if (!mCacheConnections)
				if(sqlCon != null) {sqlCon.close();sqlCon=null;}
			} catch (SQLException ex)
			{
				MVDLogger.Log("SQLException: " + ex.getMessage(),2);
				result.setError("ERROR:"+ex.getMessage());
				return result;
			}
		}
		return result;
	}

	/**
	 * Resolves the entry id, then calls the compare procedure with the id, 0, the attribute name
	 * and the value, reading an integer from out-parameter 5. Only 1 gives OK; any other number
	 * gives an error with no message. Exceptions are rethrown unchanged after finally has closed
	 * the statement and, when not caching, the connection.
	 */
	public MVDOperationResult compare(String aIDStore, String aID,String aAttrName,String aAttrValue) throws Exception
	{
		int mskey = -1;
		MVDOperationResult res = new MVDOperationResult();
		CallableStatement stmt = null;
		try
		{
			int idstore = Integer.parseInt(aIDStore);
			mskey = micutil.Get_Entry_ID(idstore, aID);

			stmt = micutil.initStoredProcedure(MXI_COMPARE);
			stmt.setInt(1, mskey);
			stmt.setInt(2, 0);
			stmt.setString(3, aAttrName); 
			stmt.setString(4, aAttrValue);	
			stmt.registerOutParameter(5,java.sql.Types.INTEGER);
			stmt.execute();
			int ok = stmt.getInt(5);
			stmt.close();stmt=null;
			if(ok==1)
				res.setOK();
			else
				res.setError();
			
		}
		catch(Exception e)
		{
			throw e;
		}		
		finally
		{
			try
			{
				if (stmt != null) stmt.close();
				if (!mCacheConnections)
					if(sqlCon != null) {sqlCon.close();sqlCon=null;}
			} catch (SQLException ex)
			{
				MVDLogger.Log("SQLException: " + ex.getMessage(),2);
				res.setError("ERROR:"+ex.getMessage());
				return res;
			}
		}
		return res;
	}

	/**
	 * Checks that a connection can be opened, then closes it at once without consulting the cache.
	 * The local sqlCon hides the field, so the instance's connection is left alone, but the
	 * extracted credential fields are overwritten.
	 */
	public boolean bindToIDStore(String dbconnstring)
	{
		Connection sqlCon=null;
		ExtractFakeUserPassword(dbconnstring);
		try
        {
			if (mAdditionalUser.length()==0)
				sqlCon = DriverManager.getConnection(dbconnstring);
			else
				sqlCon = DriverManager.getConnection(mConnStringRest,mAdditionalUser,mAdditionalPassword);
        } catch (SQLException ex) 
        {
			MVDLogger.Log("SQLException: " + ex.getMessage(),2);
			return false;
		}
		try
		{
			if (sqlCon != null) sqlCon.close();
		} catch (SQLException ex)
		{
			MVDLogger.Log("SQLException: " + ex.getMessage(),2);
		}
        return true;
	}
	
	/**
	 * Splits text after the first "!!!" into name=value pairs separated by ";". For example,
	 * "url;db=a!!!user=u;password=p" gives mConnStringRest "url;db=a", user "u" and password "p".
	 * Names match regardless of case, and other names are ignored. A separator at index 0, or no
	 * separator, leaves all three fields empty, so callers use the whole string.
	 */
	private void ExtractFakeUserPassword(String wholeConnectionString)
	{
		String aName = "";
		String aValue = "";
		String theRest = "";
		mAdditionalUser = "";
		mAdditionalPassword = "";
		mConnStringRest = "";

		int sepIndex = wholeConnectionString.indexOf("!!!");
		if (sepIndex>0)
		{
			theRest = wholeConnectionString.substring(sepIndex+3);
			mConnStringRest = wholeConnectionString.substring(0, sepIndex);
			Vector v = MVDUtil.splitString(theRest,";");
			for(int x=0;x<v.size();x++)
			{
				String part = (String)v.elementAt(x);
				Vector pair = MVDUtil.splitString(part,"=");
				aName = (String)pair.elementAt(0);
				aValue = (String)pair.elementAt(1);
				if (aName.equalsIgnoreCase("user"))
					mAdditionalUser = aValue;
				else
				if (aName.equalsIgnoreCase("password"))
					mAdditionalPassword = aValue;
			}
		}
	}
	
	/**
	 * The cache key is the whole string, including any credential suffix, so the same URL with
	 * different credentials gets separate entries. Any SQLException, including one raised from
	 * getMetaData after a successful open, removes the map entry and returns null.
	 */
	private Connection getConnection(String dbconnstring)
	{
		Connection aSQLConn=null;
		try
		{
			if (mCacheConnections)
			{
				aSQLConn = (Connection) MVDGlobals.existingConnections.get(dbconnstring);
				if (aSQLConn==null)
				{
					if (mAdditionalUser.length()==0)
						aSQLConn = DriverManager.getConnection(dbconnstring);
					else
						aSQLConn = DriverManager.getConnection(mConnStringRest,mAdditionalUser,mAdditionalPassword);
					MVDGlobals.existingConnections.put(dbconnstring,aSQLConn);
				}
			} else
			{
				if (mAdditionalUser.length()==0)
					aSQLConn = DriverManager.getConnection(dbconnstring);
				else
					aSQLConn = DriverManager.getConnection(mConnStringRest,mAdditionalUser,mAdditionalPassword);					
			}
			if(aSQLConn != null) 
			{
				// Only the two recognised product names change mDBInfo, to "1" or "2"; any other
				// product name keeps the previous value, and mLikeSolid is not updated.
				String dbName = aSQLConn.getMetaData().getDatabaseProductName();
				if (dbName.equalsIgnoreCase("Microsoft SQL Server"))
					mDBInfo = "1";
				else if (dbName.equalsIgnoreCase("Oracle"))
					mDBInfo = "2";
			}
		} catch (SQLException ex) 
		{
			MVDLogger.Log("SQLException: " + ex.getMessage(),2);
			MVDGlobals.existingConnections.remove(dbconnstring);
			aSQLConn = null;
		}
		return aSQLConn;
	}
	
	private Statement getStatement(String dbconnstring)
	{
		Statement localSqlStmt=null;
		try
		{
			Connection sq = getConnection(dbconnstring);
			if (sq == null)
				return null;
			// Assigning sqlCon makes Search's finally block close the same connection the
			// statement came from.
			sqlCon = sq;
			localSqlStmt = sq.createStatement();
		} catch (SQLException ex) 
		{
			MVDLogger.Log("SQLException: " + ex.getMessage(),2);
			localSqlStmt = null;
		}
		return localSqlStmt;
	}

	/**
	 * Returns a plain Statement from a connection obtained through getConnection and does not
	 * assign sqlCon.
	 */
	private Statement getPreparedStatement(String dbconnstring)
	{
		Statement localSqlStmt=null;
		try
		{
			Connection sq = getConnection(dbconnstring);
			if (sq == null)
				return null;
			localSqlStmt = sq.createStatement();
		} catch (SQLException ex) 
		{
			MVDLogger.Log("SQLException: " + ex.getMessage(),2);
			localSqlStmt = null;
		}
		return localSqlStmt;
	}
	
	
	/**
	 * Replaces an id with its display text: datatype "5" looks up the entry's MSKEYVALUE and "6"
	 * looks up a semaphore name. Any other datatype returns avalue unchanged and uncached. With
	 * aExpRefs 1, the value "42" and a matching row "alpha", the result is "alpha (42)"; otherwise
	 * the result is just "alpha". When no row matches, avalue itself is cached.
	 */
	public String expandRef(String aDatatypeid,String avalue,HashMap aCache,int aExpRefs)
	{
		try {
			// The cache is keyed by value alone, so the same value under datatypes 5 and 6 shares
			// one cached result.
			if ((aCache!=null)&&(aCache.containsKey(avalue)))
				return (String) aCache.get(avalue);
			PreparedStatement s=null;
			if (aDatatypeid.equalsIgnoreCase("5"))
				s = idstoreconnection().prepareStatement("SELECT aValue FROM MXIV_ENTRIES WHERE mskey=? AND AttrName='MSKEYVALUE'");
			else if (aDatatypeid.equalsIgnoreCase("6"))
				s = idstoreconnection().prepareStatement("SELECT semaphorename FROM mxp_semaphore_names WHERE semaphoreid=?");
			else
				return avalue;
			s.setString(1,avalue);
			ResultSet rs = s.executeQuery();
			String retval=avalue;
			if (rs.next())
			{
				if (aExpRefs==1)
					retval = rs.getString(1)+" ("+retval+")";
				else
					retval = rs.getString(1);
			}
			rs.close();
			s.close();
			if (aCache!=null)
				aCache.put(avalue,retval);
			return retval;
		} catch (Exception e)
		{
			// Any failure falls back to the original value and leaves the cache unchanged.
			return avalue;
		}
	}

	/**
	 * Delegates to MICUtilities, passing the MD5 value along with the store id, entry key and
	 * attribute name.
	 */
	public String get_large_attribute(int ISID, int mskey, String attrName, String md5Value) throws Exception
	{
		return micutil.getLargeAttributeValue(ISID,mskey,attrName,md5Value);
	}
}
