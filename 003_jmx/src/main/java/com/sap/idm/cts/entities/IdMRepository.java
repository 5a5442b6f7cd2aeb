package com.sap.idm.cts.entities;

import com.sap.idm.cts.util.Tables;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A repository (a row of mc_repository): REP_ID, REP_NAME, REP_DESCRIPTION
 * and REP_TYPE, the GUID of its repository type; with its variables.
 */
public class IdMRepository extends IdMEntity {

    private HashMap mVariables = new LinkedHashMap();

    public IdMRepository() {
    }

    /**
     * @return VARNAME -> {@link IdMRepositoryVar}
     */
    public HashMap getVariables() {
        return mVariables;
    }

    public void addVariable(IdMRepositoryVar aVariable) {
        mVariables.put(aVariable.get(Tables.VARNAME), aVariable);
    }

    public String toString() {
        return get(Tables.REP_NAME);
    }
}
