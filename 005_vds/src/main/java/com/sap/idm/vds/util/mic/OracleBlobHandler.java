package com.sap.idm.vds.util.mic;

import com.sap.idm.vds.ie.util.MVDMic_Util;
import com.sap.idm.vds.util.HidedIDStoreOperations;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

public class OracleBlobHandler {

	private HidedIDStoreOperations mHidID;

	public OracleBlobHandler (HidedIDStoreOperations aHidID) {
		mHidID = aHidID;
	}
	
	/**
	 * Update CLOB and BLOB objects from ORACLE
	 *
	 * @param aTableName for the update
	 * @param aIndexCol WHERE part column to identify the table row
	 * @param aKey WHERE part value to identify the table row
	 * @param aLobColumns Vector with all Column names which should be updated
	 * @param aLobValues Vector with all the values should be saved, corresponding to the Column Vector. To save HexValues please add PREFIX {HEX}
	 * @param aLobTypes Vector with the Types of the BlobColumns
	 * @return true when the update is done
	 */
	protected boolean updateLobs(String aTableName, String aIndexCol, String aKey, Vector aLobColumns, Vector aLobValues, Vector aLobTypes)
           throws IOException, SQLException {

        // Build SQL CMD.
        String lobCols="";
        for (int ix=0; ix<aLobColumns.size(); ix++) {
           lobCols=lobCols+","+(String)aLobColumns.get(ix);
        }
        // Drops the leading comma, so columns A and B turn ",A,B" into "A,B"; an empty column
        // vector throws StringIndexOutOfBoundsException here.
        lobCols=lobCols.substring(1);          // remove first comma
        // The FOR UPDATE lock is held until the connection's transaction ends; nothing in this
        // method commits.
        String cmd="SELECT "+lobCols+" FROM "+aTableName+" WHERE "+aIndexCol+"=? FOR UPDATE";
        System.out.println(cmd);

        // Prepare the statement.
        PreparedStatement prep=mHidID.idstoreconnection().prepareStatement(cmd, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

        // Configure the PreparedStatement so that the $aKey string can be
        // streamed to the JDBC driver and setup the criteria.
        if (aKey.length() < 4000)
        {
           prep.setString(1, aKey);
        }
        else
        {
           // Anything with this length would not fit alone in a
           // VARCHAR2 column. So, send the chars along using streams.
           Reader ir = new StringReader(aKey);
           prep.setCharacterStream(1, ir, aKey.length());
        }

		// Select and lock the row to update.
		ResultSet rset=prep.executeQuery();
		rset.next();

        // Set all the Columns with the Values which are in the vectors
        for (int ix=0; ix<aLobColumns.size(); ix++)
        {
		   String value=(String)aLobValues.get(ix);
		   // Only the exact string "CLOB" selects the CLOB path; any other type name is written as
		   // a BLOB.
		   if (((String)aLobTypes.get(ix)).equals("CLOB")) {
              // JDBC columns are 1-based and follow the select list, so vector index ix maps to
              // column ix+1; the three vectors must share one order.
              CLOB clob=(CLOB)rset.getClob(ix+1);

              // Write the value into the CLOB
              clob.putString(1L, value);
           }
           else {
             BLOB blob=(BLOB)rset.getBlob(ix+1);
             OutputStream outstream=blob.getBinaryOutputStream();
             if (value.startsWith("{HEX}")) {
                // Strips the five-character "{HEX}" prefix, so "{HEX}0AFF" passes "0AFF".
                byte[] b=MVDMic_Util.hexToByte(value.substring(5));
                outstream.write(b);
             }
             else {
                // Uses the platform default charset.
                outstream.write(value.getBytes());
             }
             outstream.flush();
             outstream.close();
           }
        }

        // Close resources
        rset.close();
        prep.close();

		// Always true; failures surface only as exceptions.
		return true;
	}

   /**
    * Method to update a Blob within the IdStore.
    * Note that the SQLStatement should do a SELECT BLOBCOL FROM TABLE WHERE .... FOR UPDATE
    * or within the DB and the TABLE should be locked before
    * !!!!!!! ONLY THE FIRST COLUMN OF THE FIRST ROW WILL BE UPDATED !!!!!!!!!
    *
    * @param aSQLStatement SELECT $LobCol FROM $Table WHERE $Column=$Criteria FOR UPDATE
    * @param aLobValue Value to write into the blob. Character or HEX ({HEX} as prefix needed)
    * @return true
    */
   public boolean updateLob(String aSQLStatement,String aLobValue)
   throws IOException, SQLException{
      Statement stat=mHidID.idstoreconnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
      ResultSet rset=stat.executeQuery(aSQLStatement);
      rset.next();
      ResultSetMetaData rsmd=rset.getMetaData();
      // A column that is neither CLOB nor BLOB is left unchanged, yet true is still returned.
      if (rsmd.getColumnType(1)==Types.CLOB) {
         CLOB clob=(CLOB)rset.getClob(1);
         clob.putString(1L, aLobValue);
      }
      else if (rsmd.getColumnType(1)==Types.BLOB) {
         BLOB blob=(BLOB)rset.getBlob(1);
         OutputStream outstream=blob.getBinaryOutputStream();
          if (aLobValue.startsWith("{HEX}")) {
             byte[] b=MVDMic_Util.hexToByte(aLobValue.substring(5));
             outstream.write(b);
          }
          else {
             outstream.write(aLobValue.getBytes());
          }
         outstream.flush();
         outstream.close();
      }
      rset.close();
      stat.close();

      return true;
   }


}
