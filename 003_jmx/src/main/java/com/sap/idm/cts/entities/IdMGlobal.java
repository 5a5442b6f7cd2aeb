package com.sap.idm.cts.entities;

/**
 * A global constant (a row of mc_global_variables): VARNAME, VARVALUE,
 * VARTYPE, VARCATEGORY, VARDESCRIPTION.
 */
public class IdMGlobal extends IdMEntity {

    public IdMGlobal() {
    }

    public String toString() {
        return "Global " + mProps;
    }
}
