package com.sap.idm.vds.util.mic;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.util.HidedIDStoreOperations;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class hosts the calls for the identity store database management (stored procedures and
 * the value tables), using the connection of a HidedIDStoreOperations object.
*/
public class MICUtilities {

	/* identity store operations holding the database connection*/
	HidedIDStoreOperations mHidID=null;

	public void initMicUtil(HidedIDStoreOperations hid)
			throws Exception {
		// This must be set before any other method is called. Every database call goes through
		// this connection holder.
		mHidID=hid;
	}

	/**
	 * Return a statement to be used to call a stored procedure
	 * @param opType Operation type (index of the stored procedure).
	 * @return Java CallableStatement object associated with a DB stored procedure
	 * @throws Exception 
	 */
	public CallableStatement initStoredProcedure(int opType) throws Exception {
		try {
			// opType indexes the stored procedure table. An index outside it fails and is rethrown
			// as a plain Exception carrying only the message text.
			StoredProcedure p = HidedIDStoreOperations.getStoredProcedures()[opType];
			int limit=0;
			String temps = "";

			// In this mode the procedures return their outputs as a result set, so only IN
			// placeholders are generated. Otherwise every OUT parameter also needs its own "?".
			// For 2 IN and 2 OUT parameters that is "?, ?" here and "?, ?, ?, ?" otherwise.
			if (HidedIDStoreOperations.getLikeSolid()) {
				limit = p.GetInParams();
			} else {
				limit = p.GetInParams()+p.GetOutParams();
			}

			
			for (int x=0; x<limit; x++) {
				if (temps.length()>0) temps += ", ";
				temps += "?";
			}

			CallableStatement sss = mHidID.idstoreconnection().prepareCall("{call " + p.GetProcedureName() + "(" + temps + ")}");
			return sss;
		} catch (Exception e) {
			throw new Exception("Could not initialize initStoredProcedure - exception:" + e.toString());
		}
	}

	/**
	 * Retrieve an error description based on an error code.This is used to convert DB error codes to something readable by 
	 * a human.
	 * 
	 * @param aErrCode Error code obtained directly from the MIC SQL procedures
	 * @return String with the error description.
	 * @throws java.lang.Exception 
	 */
	 public String Get_IS_Error(int aErrCode) throws Exception
	 {
		String errStr = "IS_ERROR (" + Integer.toString(aErrCode) + ")";		 
		CallableStatement lcs = null;
		try	{

			lcs = initStoredProcedure(3);
			lcs.setInt(1, aErrCode);
			if (!HidedIDStoreOperations.getLikeSolid()) {
				lcs.registerOutParameter(2, Types.VARCHAR);
				lcs.execute();
				errStr = lcs.getString(2);
			} else {
				lcs.execute();
				ResultSet rs = lcs.getResultSet();
				// The return value of next() is not checked. With no row, the getString call
				// throws and the error is rethrown wrapped.
				rs.next();
				errStr = rs.getString("ERRSTR");
				rs.close();
			}
			if (lcs!=null) lcs.close();
		} catch (Exception e) {
			if (lcs!=null) lcs.close();
			throw new Exception("Could not carry out Get_IS_Error - exception:" + e.toString());
		}
		return errStr;
	 }

	 /**
	  * Creates an entry in the MIC database for a specific identity store.
	  * 
	  * @param StoreID Identity Store ID 
	  * @param entryName Entry name
	  * @return String with the MIC ID in case of success (convert using Integer.parseInt(String) and
	  * 		a description of the error in case it fails.
	  * @throws java.lang.Exception 
	  */
	 public String Create_IS_Entry(int StoreID, String entryName) throws Exception {
		 CallableStatement lcs = null;
		 String result = "";
		 try {
			lcs = initStoredProcedure(0);
			lcs.setInt(1, StoreID);
			lcs.setString(2, entryName);
			int msKey=0;
			int errCode=0;
			
			if (!HidedIDStoreOperations.getLikeSolid()) {
				lcs.registerOutParameter(3, Types.INTEGER);
				lcs.registerOutParameter(4, Types.INTEGER);
				lcs.execute();
				msKey = lcs.getInt(3);
				errCode = lcs.getInt(4);
			} else {
				lcs.execute();
				
				ResultSet rs = lcs.getResultSet();
				rs.next();
				msKey = rs.getInt("MSKEY");
				errCode = rs.getInt("ERR");
				rs.close();
			}
			if (lcs!=null) lcs.close();

			// Only 0 counts as success. The MSKEY is returned as a decimal string, for example
			// "1234". Callers tell success from failure by the "ERROR" prefix.
			if (errCode != 0) {
				// Get_IS_Error opens its own statement, so lcs has been closed before this call.
				result="ERROR:" + Get_IS_Error(errCode);
			} else {
				result = "" + msKey;
			}
			return result;
		 } catch (Exception e) {
			if (lcs!=null) lcs.close();
			throw new Exception("Could not carry out Create_IS_Entry - exception:" + e.toString());
		 }
	 }

	 /**
	  * Deletes an entry from the MIC database for a specific identity store.
	  * 
	  * @param StoreID Identity Store ID.
	  * @param entryName Entry name assigned to the identity store.
	  * @return String with the ID of the MIC entry, or "ERROR:" followed by the error description.
	  * @throws java.lang.Exception 
	  */
	 public String Delete_IS_Entry(int StoreID, String entryName) throws Exception {
		 CallableStatement lcs = null;
		 String result = "";
		 try {
			int msKey=0;
			int errCode=0;

			 lcs = initStoredProcedure(7);
			 lcs.setInt(1, StoreID);
			 lcs.setString(2, entryName);
	 			if (!HidedIDStoreOperations.getLikeSolid()) {
					 lcs.registerOutParameter(3, Types.INTEGER);
					 lcs.registerOutParameter(4, Types.INTEGER);
					 lcs.execute();
					 msKey = lcs.getInt(3);
					 errCode = lcs.getInt(4);
				} else {
					lcs.execute();
					
					ResultSet rs = lcs.getResultSet();
					rs.next();
					msKey = rs.getInt("MSKEY");
					errCode = rs.getInt("ERR");
					rs.close();
				}
			if (lcs!=null) lcs.close();

			if (errCode != 0) {
				result="ERROR:" + Get_IS_Error(errCode);
			} else {
				result = "" + msKey;
			}
			return result;
		 } catch (Exception e) {
			if (lcs!=null) lcs.close();
			throw new Exception("Could not carry out Delete_IS_Entry - exception:" + e.toString());
		 }
	 }

	 /**
	  * Gets the MIC ID for an entry name in the specified identity store.
	  * 
	  * @param StoreID Identity Store ID.
	  * @param entryName Entry name assigned to the identity store.
	  * @return String with the ID of the MIC entry, or "ERROR:" followed by the error description.
	  * @throws java.lang.Exception
	  */
	 public String Get_IS_EntryID(int StoreID, String entryName) throws Exception {
		 CallableStatement lcs = null;
		 String result = "";
		 try {
			 lcs = initStoredProcedure(1);
			 lcs.setInt(1, StoreID);
			 lcs.setString(2, entryName);
			 
			 int msKey=0;
			 int errCode=0;

			 if (!HidedIDStoreOperations.getLikeSolid()) {
				 lcs.registerOutParameter(3, Types.INTEGER);
				 lcs.registerOutParameter(4, Types.INTEGER);
				 lcs.execute();
				 msKey = lcs.getInt(3);
				 errCode = lcs.getInt(4);
			} else {
				lcs.execute();
				
				ResultSet rs = lcs.getResultSet();
				rs.next();
				msKey = rs.getInt("MSKEY");
				errCode = rs.getInt("ERR");
				rs.close();
			}
			if (lcs!=null) lcs.close();

			 if (errCode != 0) {
				 result="ERROR:" + Get_IS_Error(errCode);
			 } else {
					result = "" + msKey;
			 }
			 return result;
		 } catch (Exception e) {
			if (lcs!=null) lcs.close();
			throw new Exception("Could not carry out Get_IS_EntryID - exception:" + e.toString());
		 }
	 }

	 /**
	  * Gets attributes and values for an entry in the MIC database.<br>
	  * 
	  * The data returned in the Hashmap object is organised as follows:<br>
	  * 
	  * mskey (Integer, first column of each row) -> entry (vector)<br>
    *
    * entry[0] -> second column of the row<br>
    * entry[1] -> third column of the row<br>
    * entry[2] -> fourth column of the row
    *
	  * 
	  * @param mskey The MIC ID associated with the entry
	  * @param pidStore The ID of the identity store
	  * @param entryType Entry type passed to the stored procedure.
	  * @param searchMode Search mode passed to the stored procedure.
	  * @param searchFilter Data associated with the attribute.
	  * @param szLimit Size limit passed to the stored procedure.
	  * @return A Hashmap with one element per returned row. This element is a Vector containing the elements described
	  * above (3 elements).
	  * @throws java.lang.Exception
	  */
	 public HashMap List_IS_Attribute(int mskey, int pidStore, String entryType, int searchMode, String searchFilter, int szLimit) throws Exception {
	 	CallableStatement lcs = null;
	 	// This parse runs outside the try, so a non-numeric database info string surfaces as a
	 	// NumberFormatException, not as the wrapped exception.
	 	int dbtype = Integer.parseInt(HidedIDStoreOperations.getDBInfo());
	 	HashMap result = new HashMap();

	 	try {
	 		switch (dbtype) {
				case 2:
					lcs = initStoredProcedure(13);
					lcs.setInt(1, mskey);
					lcs.setInt(2, pidStore);
					lcs.setString(3, entryType);
					lcs.setInt(4, searchMode);
					lcs.setString(5, searchFilter);
					lcs.setInt(6, szLimit);
					// For database type 2, procedure 13 takes a seventh OUT parameter registered
					// with type code -10, and the rows are read from it. Other types use procedure
					// 14 with six IN parameters and an ordinary result set.
					lcs.registerOutParameter(7, -10);
					break;

				default:
					lcs = initStoredProcedure(14);
				 	lcs.setInt(1, mskey);
				 	lcs.setInt(2, pidStore);
				 	lcs.setString(3, entryType);
				 	lcs.setInt(4, searchMode);
				 	lcs.setString(5, searchFilter);
				 	lcs.setInt(6, szLimit);
					break;
	 		}
			lcs.execute();
			ResultSet rset = null;
			
			do {
				// database type 2 returns the rows through the cursor out parameter
				switch (dbtype)
				{
					case 2:
						rset = (ResultSet) lcs.getObject(7);
						break;
					default:
						rset = lcs.getResultSet();
						break;
				}

				while(rset.next()) {
					Vector entry = new Vector();
					// The mskey argument is reused here as the row key and no longer holds the
					// caller's value.
					mskey = rset.getInt(1);
					entry.add(rset.getString(2));
					entry.add(rset.getString(3));
					entry.add(rset.getString(4));
					// Rows are keyed by their first column, so a later row with the same key
					// replaces an earlier one.
					result.put(new Integer(mskey), entry);
				}
			} while (lcs.getMoreResults());

	 	} catch (Exception e) {
			throw new Exception("Could not carry out List_IS_Attribute - exception:" + e.toString(),e);
		} finally
		{
			try {
				if (lcs!=null) lcs.close();
			} catch (SQLException sqle) {
				// A failure while closing replaces any exception already thrown from the try
				// block.
				throw new Exception("Could not carry out List_IS_Attribute - exception:" + sqle.toString(),sqle);
			}
		}
	 	
	 	return result;
	 }
	 
	 /**
	  * Sets an attribute value for an entry in the MIC database.<br>
	  * Values longer than the large attribute length are stored as an MD5 reference and the full value
	  * is written separately.
	  * 
	  * @param mskey MIC ID of the entry.
	  * @param StoreID Identity Store ID
	  * @param attrName Name of the attribute
	  * @param modType Type of modification
	  * @param attrValue Value to set (null is stored as "--NULL--")
	  * @return String with the error code of the operation ("0" on success)
	  * @throws java.lang.Exception 
	  */
		 public String Set_IS_Attribute(int mskey, int StoreID, String attrName, int modType, String attrValue) throws Exception
		 {	
			 String result = "";	    
			 CallableStatement lcs = null;
			 // the larger the data the longer will take to compute the MD5
			 boolean bLargeValueMode = false;
			 String strMD5Value="";
			 String valueTobeAdded="";

			 // null is stored as the literal "--NULL--", and that literal also decides large-value
			 // mode by its length.
			 if (attrValue==null) attrValue="--NULL--";
			 // Large mode needs a length strictly greater than the limit. A value exactly at the
			 // limit is stored inline.
			 if (attrValue.length() > HidedIDStoreOperations.getLargeAttributeLength()) {
				 bLargeValueMode = true;
				// The stored value is the large attribute prefix, the MD5 of the full text, "
				// SIZE=" and the length, then ">". For a 5000-character value this gives prefix +
				// MD5 + " SIZE=5000>". The full text is written afterwards by
				// setLargeAttributeValue, which finds the row by this reference.
				strMD5Value = HidedIDStoreOperations.getLargeAttributePrefix() + MVDUtil.computeMD5(attrValue) +  " SIZE=" + Integer.toString(attrValue.length())+ ">"; 
				valueTobeAdded = strMD5Value;
			 } else {
				valueTobeAdded = attrValue;
			 }

			 try {
			 	int dbtype = Integer.parseInt(HidedIDStoreOperations.getDBInfo());

			 	if (dbtype==2)
					lcs = initStoredProcedure(12);
				else
					lcs = initStoredProcedure(9);

				lcs.setInt(1, mskey);
				lcs.setInt(2, StoreID);
				lcs.setString(3, attrName);
				lcs.setString(4, valueTobeAdded);
				// Parameters 5 and 6 are always an empty string and 0 here. Only the value and the
				// modification type vary.
				lcs.setString(5, "");
				lcs.setInt(6, 0);
				lcs.setInt(7, modType);

				int prec=0;
				int attrid=0;
				int audio=0;
				int errCode=0;

				if (!HidedIDStoreOperations.getLikeSolid()) {
					lcs.registerOutParameter(8, Types.INTEGER);
					lcs.registerOutParameter(9, Types.INTEGER);
					lcs.registerOutParameter(10, Types.INTEGER);
					lcs.registerOutParameter(11, Types.INTEGER);
					lcs.execute();
					prec = lcs.getInt(8);
					attrid = lcs.getInt(9);
					audio = lcs.getInt(10);
					errCode = lcs.getInt(11);
				} else {
					lcs.execute();
					
					ResultSet rs = lcs.getResultSet();
					rs.next();
					prec = rs.getInt("PRESEDENCE");
					attrid = rs.getInt("ATTRID");
					audio = rs.getInt("AUDIO");
					errCode = rs.getInt("ERR");
					rs.close();
				}
				if (lcs!=null) lcs.close();

				// Codes other than 0, including -1, are returned unchanged without a large-value
				// write.
				if (errCode != -1) {
					if (errCode==0) {
						// If the attribute is fine and is too large attribute stored in a separate table
						if (bLargeValueMode) {
							// This runs only after the procedure has returned 0, so the value row
							// holding the MD5 reference already exists when the long text is
							// attached to it. A failed write turns the returned code into "99".
							errCode = setLargeAttributeValue(mskey, attrid, strMD5Value, attrValue);
						}
					}
				}
				result = "" + errCode;
				return result;
			 } catch (Exception e) {
				if (lcs!=null) lcs.close();
				throw new Exception("Could not carry out Set_IS_Attribute - exception:" + e.toString());
			 }
		 }

	 /**
	  * Validates an operation on an entry.
	  * 
	  * @param mskey MIC ID of the entry.
	  * @param pModify Modify flag passed to the stored procedure.
	  * @return "0" on success, otherwise "ERROR:" followed by the error and its description.
	  * @throws java.lang.Exception
	  */
	 public String ValidateOp(int mskey, int pModify) throws Exception {
		 CallableStatement lcs = null;
		 String result = "";
		 try {
			 lcs = initStoredProcedure(8);
			 lcs.setInt(1, mskey);
			 lcs.setInt(2, pModify);

			 String descr;
			 int errCode;

			 if (!HidedIDStoreOperations.getLikeSolid()) {
				 lcs.registerOutParameter(3, Types.VARCHAR);
				 lcs.registerOutParameter(4, Types.INTEGER);
				 lcs.execute();
				 descr = lcs.getString(3);
				 errCode = lcs.getInt(4);
			 } else {
				 lcs.execute();

				 ResultSet rs = lcs.getResultSet();
				 rs.next();
				 descr = rs.getString("DESCRIPTION");
				 errCode = rs.getInt("ERR");
				 rs.close();
			 }
			 if (lcs!=null) lcs.close();

			 if (errCode != 0) {
				 result="ERROR:" + Get_IS_Error(errCode) + " - description:" + descr;
			 } else {
				 result = "0";
			 }
			 return result;
		 } catch (Exception e) {
			 if (lcs!=null) lcs.close();
			 throw new Exception("Could not carry out Delete_IS_Entry - exception:" + e.toString());
		 }
	 }

		/**
		 * Modifies one or many values associated to an attribute name in the MIC by calling
		 * Set_IS_Attribute for every value in the Vector.
		 * 
		 * @param mskey MIC ID of the entry.
		 * @param StoreID Identity Store ID
		 * @param attrName Name of the attribute
		 * @param modType Type of modification.
		 * @param vValues Vector with all the different values to be added, deleted or replaced.<br>
		 * @return "2" if any value returned a positive result code, otherwise "0".
		 * 
		 * @throws java.lang.Exception 
		 */
		public String Modify_IS_AttributeValue(int mskey, int StoreID, String attrName, int modType, java.util.Vector vValues) throws Exception {

			int attrValueIsChanged = 0;

			for (int x=0; x<vValues.size(); x++) {

				String ares = Set_IS_Attribute(mskey, StoreID, attrName, modType, (String)vValues.elementAt(x));
				// Each value is set by its own procedure call. Values set before an exception stay
				// set.
				int validate = Integer.parseInt(ares);
				if (validate==0) {
					// keep a positive result once one has been seen
					if (attrValueIsChanged!=2) attrValueIsChanged = 0;
				} else if (validate>0) {
					attrValueIsChanged = 2;
				}
			}

			return "" + attrValueIsChanged;
		}

	public String Add_IS_AttributeValue(int mskey, int StoreID, String attrName, java.util.HashMap hMap) throws Exception {
		// A missing key gives a null Vector, which fails with a NullPointerException in
		// Modify_IS_AttributeValue.
		Vector vValues = (java.util.Vector)hMap.get(attrName);
		// Modification type 0 is passed for every value.
		return Modify_IS_AttributeValue(mskey, StoreID, attrName, 0, vValues);
	}

	/**
	 * Gets the MIC ID of an entry, creating the entry if it can't be found.
	 * 
	 * @param IDStore Identity Store ID.
	 * @param aKey Entry name.
	 * @return The MIC ID of the entry.
	 * @throws java.lang.Exception if the entry could neither be found nor created.
	 */
	 public int GetOrCreate_Entry_ID(int IDStore, String aKey) throws Exception {

	 	// Any lookup error, not only a missing entry, leads to a create attempt.
	 	String strMsKey = Get_IS_EntryID(IDStore, aKey);
		if (strMsKey.startsWith("ERROR")) {
			strMsKey = Create_IS_Entry(IDStore, aKey);
			if (strMsKey.startsWith("ERROR"))
				throw new Exception("Could not get or create" + aKey + "  node: " + strMsKey);
		}
	 	return Integer.parseInt(strMsKey);
	 }

	 public int Create_Entry_ID(int IDStore, String aKey) throws Exception {

	 	String strMsKey = Create_IS_Entry(IDStore, aKey);
		if (strMsKey.startsWith("ERROR"))
				throw new Exception("Could not get or create" + aKey + "  node: " + strMsKey);
	 	return Integer.parseInt(strMsKey);
	 }

	 public int Get_Entry_ID(int IDStore, String aKey) throws Exception {

	 	String strMsKey = Get_IS_EntryID(IDStore, aKey);
		if (strMsKey.startsWith("ERROR"))
				throw new Exception("Could not get or create" + aKey + "  node: " + strMsKey);
	 	return Integer.parseInt(strMsKey);
	 }

	/**
	 * Failures are logged and reported as 99 instead of being thrown. On database type 2, Errors
	 * are caught as well.
	 */
	private int setLargeAttributeValue(int aEntryID, int aAttributeId, String fullMD5Value, String aValue) {
		int dbtype = Integer.parseInt(HidedIDStoreOperations.getDBInfo());
		int errcode = 0;
		String sql = "";	
		
		sql = "-undefined-";
		if (dbtype == 2) {
		
   			try {
   				// FOR UPDATE locks the value row while OracleBlobHandler writes the long value
   				// into ALONG. The MD5 reference is compared in upper case.
   				sql = "SELECT ALONG FROM MXI_VALUES WHERE MSKEY=" + Integer.toString(aEntryID) +
 						" AND ATTR_ID=" + Integer.toString(aAttributeId) + 
   						" AND SEARCHVALUE = '" + fullMD5Value.toUpperCase() + "' FOR UPDATE";
   				OracleBlobHandler olh = new OracleBlobHandler(mHidID);
   					olh.updateLob(sql, aValue);
			} catch (IOException ioe){			
				MVDLogger.Log("setLargeAttributeValue failed adding BLOB or CLOB value to an Oracle Database. SQL:" + sql + ":" + ioe, 3);
				errcode= 99;
			} catch (SQLException se) {
				MVDLogger.Log("setLargeAttributeValue failed adding BLOB or CLOB value to an Oracle Database. SQL:" + sql + ":" + se, 3);
				errcode=99;
			} catch (Error err) {
				MVDLogger.Log("setLargeAttributeValue failed adding BLOB or CLOB value to an Oracle Database. SQL:" + sql + ":" + err, 3);
				errcode=99;
			}
		} else {
	
			// rely on all this stuff to work as per the JDBC spec
			sql = "UPDATE MXI_VALUES SET ALONG=? WHERE MSKEY=" + Integer.toString(aEntryID) +
					" AND ATTR_ID=" + Integer.toString(aAttributeId) + 
					" AND SEARCHVALUE = '" + fullMD5Value.toUpperCase() + "'";
			
			try {
				PreparedStatement prep = mHidID.idstoreconnection().prepareStatement(sql);
				prep.clearParameters();
				Reader ir = new StringReader(aValue);
				// The stream length is the character count of the value. An UPDATE that matches no
				// row still returns 0.
				prep.setCharacterStream(1, ir , aValue.length());
				prep.executeUpdate();	
				prep.close();
			} catch (SQLException se) {
				MVDLogger.Log("setLargeAttributeValue failed", 3);
				errcode=99;
			}
		}
		
		return errcode;
	}
	
	/**
	 * This method checks if an attribute is a multi value attribute.
	 * 
	 * @param aAttrName - the name of the attribute
	 * @param isId - the ID of the identity store the attribute is associated with
	 * @return true if the attribute is multi value. False if not, if it is not found or on error.
	 * @throws java.lang.Exception
	 */
	public boolean isMultiValueAttribute(String aAttrName, int isId) throws Exception {
		Statement stmt=null;
		ResultSet rs=null;

		try {
			// fill in the attribute name and identity store ID in the query
			String p = mHidID.getQueries()[0];
			// Single quotes in the name are doubled, so O'Brien becomes O''Brien and stays inside
			// a quoted literal of the query template.
			p=MVDUtil.replace(p, "$aATTRNAME$", MVDUtil.replace(aAttrName, "'", "''"));
			p=MVDUtil.replace(p, "$aISID$", "" + isId);

			stmt = mHidID.idstoreconnection().createStatement();
			rs = stmt.executeQuery(p);
			// Only the first row is read. A missing row, more than one column, a column not named
			// MULTIVALUE, or any exception all give false.
			if (!rs.next()) {
				// Attribute not found
				rs.close(); stmt.close();
				return false;
			}
			ResultSetMetaData localRsMd = rs.getMetaData();
			if (localRsMd.getColumnCount()!=1) {
				rs.close(); stmt.close(); localRsMd=null;
				return false;
			}

			// we always should have a value here and a single result
			int ismulti = 0;
			String colName=localRsMd.getColumnName(1);
			if (colName.equalsIgnoreCase("multivalue")) {
				ismulti = rs.getInt("MULTIVALUE");
			}
			rs.close(); stmt.close();
			// Only the value 1 counts as multi-value.
			return (ismulti == 1);

		} catch (Exception e) {
			if (rs!=null) rs.close();
			if (stmt!=null) stmt.close();
			return false;
		}
	}

     /**
	  * Retrieves the text string for a long attribute value
	  * 
	  * @param ISID - the identity store ID
	  * @param aEntryId - the key of the entry in mxi_entries
	  * @param aAttrName - the attribute name in MXI_ATTRIBUTES
	  * @param aSearchValue - the value that was searched to find the row
	  * @return String containing the long string attribute
	  */
	public String getLargeAttributeValue(int ISID,
		 	 int aEntryId, 
		 	 String aAttrName, 
		 	 String aSearchValue) {
		// If the attribute is not found, getAttrId returns null and this parse throws a
		// NumberFormatException outside the try.
		String aAttrId = getAttrId(ISID, aAttrName);
		int aAttributeId = Integer.parseInt(aAttrId);
		String sql = "SELECT ALONG FROM MXI_VALUES WHERE MSKEY=? AND ATTR_ID=? AND SEARCHVALUE=?";
		String result = null;

	    try {
			PreparedStatement prep = mHidID.idstoreconnection().prepareStatement(sql);
			prep.setInt(1, aEntryId);
			prep.setInt(2, aAttributeId);
			prep.setString(3, aSearchValue);
			ResultSet rs = prep.executeQuery();
		  	if (rs.next()) {
			 	ResultSetMetaData metadata = rs.getMetaData();
			 	if (metadata.getColumnType(1) == Types.CLOB) {
			 		Clob clob = rs.getClob(1);
			 		Long l = new Long(clob.length());
			 		// The whole CLOB is read in one call, with its length narrowed to int.
			 		result = clob.getSubString(1, l.intValue());
			 	} else {
			 		byte[] bb = null;
			 		if (metadata.getColumnType(1) == Types.BLOB) {
				 		Blob blob = rs.getBlob(1);
				 		Long l = new Long(blob.length());
				 		bb = blob.getBytes(1, l.intValue());
				 		// BLOB bytes are decoded with the platform default charset.
				 		result = new String(bb);
			 		} else {
				 		// other column types are read as plain strings
				 		try {
				 			result = rs.getString(1);
				 		} catch(Exception e) {
				 			MVDLogger.Log("Exception getting long data from MXI_VALUES table: " + metadata.getColumnTypeName(1), 3);
				 			result = null;
				 		}
			 		}
			 	}
			 }
		  	rs.close();
	      	prep.close();    
		} catch (SQLException se) {
			MVDLogger.Log("Exception getting long data from MXI_VALUES table: " + se.toString(), 3);
		}
		// null is returned when no row matches or a database error was logged.
		return result;
	 }
	 
	public String getAttrId(int ISID, String aAttrName) {
		String sql = "SELECT ATTR_ID FROM MXI_ATTRIBUTES where IS_ID=? AND attrname = ?";
		String result = null;

	    try {
			PreparedStatement prep = mHidID.idstoreconnection().prepareStatement(sql);
			prep.setInt(1, ISID);
			prep.setString(2, aAttrName);
			ResultSet rs = prep.executeQuery();
		  	// Only the first matching row is used. null is returned when there is none or on
		  	// failure.
		  	if (rs.next()) {
		  		try {
		  		 	result = rs.getString(1);
		  		} catch(Exception e) {
		  			result = null;
		  		}
			}
		  	rs.close();
	      	prep.close();
		} catch (SQLException se) {
			MVDLogger.Log("Exception getting attr_id for : " + aAttrName, 3);
		}
		return result;
	 }

}
