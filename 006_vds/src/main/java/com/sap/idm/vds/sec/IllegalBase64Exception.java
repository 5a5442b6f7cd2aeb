package com.sap.idm.vds.sec;

/**
 * Exception thrown, if illegal Base64 strings
 * are encountered.
 */
public class IllegalBase64Exception extends Exception {
    /**
     * Construction.
     *
     * @param aDescr non-null descriptive text.
     */
    public IllegalBase64Exception(String aDescr) {
        // Checked exception, so callers must catch or declare it.
        super(aDescr);
    }
}
