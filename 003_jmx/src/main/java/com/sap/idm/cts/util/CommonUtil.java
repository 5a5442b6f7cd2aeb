package com.sap.idm.cts.util;

import com.sap.idm.jmx.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Small helpers of the configuration transport.
 */
public class CommonUtil {

    public static boolean isEmpty(String aString) {
        return StringUtil.isEmpty(aString);
    }

    public static boolean isEmpty(Map aMap) {
        return aMap == null || aMap.isEmpty();
    }

    /**
     * Adds a row of values to the updates of a table.
     *
     * @param aUpdates table description -> <code>Vector</code> of rows
     * @param aTableDesc the table the row belongs to
     * @param aValues the values of the row
     */
    public static void addToUpdates(HashMap aUpdates, Object aTableDesc, Vector aValues) {
        Vector rows = (Vector) aUpdates.get(aTableDesc);
        if (rows == null) {
            rows = new Vector();
            aUpdates.put(aTableDesc, rows);
        }
        rows.add(aValues);
    }
}
