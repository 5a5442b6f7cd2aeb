package com.sap.idm.cts.ic;

import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.util.JDBCUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Entry data the configuration transport needs from the identity store.
 */
public class EntryUtil {

    /**
     * @param aMskey the mskey of an entry
     * @return the MSKEYVALUE (unique name) of the entry, or <code>null</code> if there is none
     * @throws SQLException if the database cannot be read
     * @throws NumberFormatException if <code>aMskey</code> is not a number
     */
    public static String getMSKEYVALUE(String aMskey) throws SQLException {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DBConnectionManager.getConnection();
            ps = con.prepareStatement("select mcMSKEYVALUE from mxiv_entry where mcMSKEY = ?");
            ps.setInt(1, Integer.parseInt(aMskey));
            rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, con);
        }
    }
}
