package com.sap.idm.cts.entities;

import com.sap.idm.cts.util.Tables;

import java.util.HashMap;
import java.util.Vector;

/**
 * A variable of a repository (a row of mc_repository_vars): REPOSITORY (the
 * rep_id), VARNAME, VARVALUE, VARTYPE, VARCATEGORY, VARDESCRIPTION.
 */
public class IdMRepositoryVar extends IdMEntity {

    public IdMRepositoryVar() {
    }

    /**
     * @return the table the variable is stored in
     */
    public Object getTableDesc() {
        return Tables.TABLE_REPOSITORY_VARS;
    }

    /**
     * Returns the values of this variable as a row of its table.
     *
     * @param aForUpdate true to put the key columns (REPOSITORY, VARNAME) last,
     *        for the where clause of an update
     * @param aTableDesc table -> <code>String[]</code> of its column names
     * @return the values in the order of the columns
     */
    public Vector getValues(boolean aForUpdate, HashMap aTableDesc) {
        String[] columns = (String[]) aTableDesc.get(getTableDesc());
        Vector values = new Vector();
        Vector keys = new Vector();
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i].toUpperCase();
            boolean isKey = column.equals(Tables.REPOSITORY) || column.equals(Tables.VARNAME);
            if (aForUpdate && isKey) {
                keys.add(get(column));
            } else {
                values.add(get(column));
            }
        }
        values.addAll(keys);
        return values;
    }

    public String toString() {
        return get(Tables.VARNAME);
    }
}
