package com.sap.idm.extension.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An entry of the identity store as the extension framework hands it to
 * customer code: its mskey, its entry type and its attribute values
 * (an attribute may have several values).
 */
public class Entry {

    private int mMskey;

    private String mEntryType;

    private Map mValues = new LinkedHashMap();

    public Entry(int aMskey, String aEntryTypeName) {
        mMskey = aMskey;
        mEntryType = aEntryTypeName;
    }

    /**
     * Adds a value to the attribute.
     */
    public void addValue(String aAttrName, String aValue) {
        List values = (List) mValues.get(aAttrName);
        if (values == null) {
            values = new ArrayList();
            mValues.put(aAttrName, values);
        }
        values.add(aValue);
    }

    public int getMskey() {
        return mMskey;
    }

    public String getEntryType() {
        return mEntryType;
    }

    /**
     * @return the values of the attribute; empty if it has none
     */
    public String[] getValues(String aAttrName) {
        List values = (List) mValues.get(aAttrName);
        if (values == null) {
            return new String[0];
        }
        return (String[]) values.toArray(new String[values.size()]);
    }
}
