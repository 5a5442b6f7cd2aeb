package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;

/**
 * This class describes a generic key-value-pair for a generic key-value-mapping
 * e.g. for attributes
 *
 */
public class KeyValuePair extends SAP_ITSAM_IDM_KeyValuePair {

    public KeyValuePair(String aKey, String aValue) {
        super.setKey(aKey);
        super.setValue(aValue);
    }

    /**
     * Formats as key:value, for example "a:b". A null key or value prints as "null".
     */
    public String toString() {
        return getKey() + ":" + getValue();
    }
}
