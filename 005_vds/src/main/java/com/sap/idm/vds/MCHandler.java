package com.sap.idm.vds;

import com.sap.idm.vds.util.Base64;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The MCHandler (MasterController Handler) loads the master configurations from the database.
 * Configurations stored with a "{B64}" prefix are Base64 decoded.
 */
public class MCHandler {
    private Connection mConnection = null;
    private String mDriverName = null;
    private String mDatabaseURL = null;
    private String mCfgName = "";
    private static String sJobDefinitionField;
    private static String sJobNameField;

    static {
    	// These column names of the MVD_CFG table are the only parts joined into the SQL text.
    	sJobDefinitionField = "CFG_DEFINITION";
    	sJobNameField = "CFG_NAME";
    }

    /**
     * Opens a connection to the configuration database.
     *
     * @param    aDbURL the database URL or ODBC DSN
     */
    public MCHandler(String aDbURL) throws SQLException{
        // construct database url if not already constructed
        try {
            // Any failure is handed to MVDError.ConfigError instead of being thrown as
            // SQLException. mConnection then stays null, and getConfig logs the resulting
            // exception and returns null.
            mDatabaseURL = parseDatabaseURL(aDbURL);
            mConnection = DriverManager.getConnection(mDatabaseURL);
            mCfgName = "";
        } catch (Exception e) {
            int y = 2;
            int z = 3;
            MVDError.ConfigError("Error when getting connection: " + mDatabaseURL);
            int x = 1;
        }
    }

    /**
     * "DSN=Cfg" gives "jdbc:odbc:Cfg", "Cfg" gives "jdbc:odbc:Cfg", and "jdbc:..." is kept as it
     * is. The prefix check is trimmed and case-insensitive.
     */
    private String parseDatabaseURL(String aDbURL) {
        // parse and construct database url according to if it is a JDBC URL or odbc DSN
        String test = aDbURL.toLowerCase().trim();
        String result = aDbURL;

        if (test.startsWith("dsn=")) {
            // construct odbc URL
            result = "jdbc:odbc:" + aDbURL.substring(4);
        } else {
            if (!test.startsWith("jdbc:")) {
                // prefix with jdbc:odbc:
                result = "jdbc:odbc:" + result;
            }
        }
        return result;
    }

    public String getConfig(String aCfgName) {
        String result = null;
        try
        {
            PreparedStatement statement=mConnection.prepareStatement("SELECT " + sJobDefinitionField + " FROM MVD_CFG WHERE " + sJobNameField + "=?");
            statement.setString(1, aCfgName);
            ResultSet rs=statement.executeQuery();
            if (rs.next())
            {
                ResultSetMetaData metadata=rs.getMetaData();
                //getClob not always seems to work correctly with the getSubString command (eg: gives empty string => problems later)
                //so CLOB columns (column type 2005) are an exception. All other db columns give back properly Strings.
                if (metadata.getColumnType(1) == 2005)
                {
                    Clob job=rs.getClob(1);
                    // The CLOB length is a long; intValue keeps only the low 32 bits.
                    Long l = new Long(job.length());
                    result=job.getSubString(1,l.intValue());
                }
                else
                {
                    result = rs.getString(1);
                }
                // A stored value shorter than five characters, or SQL NULL, throws here. It is
                // caught below, so the method returns null.
                if(result.substring(0,5).equalsIgnoreCase("{B64}"))
                {
                    String sTemp = result.substring(5);
                    byte[] bTemp = Base64.decode(sTemp);
                    // The decoded bytes are turned into text with the platform default charset.
                    result = new String(bTemp);
                }
                // Only updated when a row for aCfgName was found.
                mCfgName = aCfgName;
            }
            statement.close();
        }
        catch(Exception e)
        {
            MVDLogger.Log("Exception getting " + sJobDefinitionField + ":"+e, 8);
            result = null;
        }
        return result;
    }
}
