package com.sap.idm.cts.entities;

import java.util.HashMap;

/**
 * An object of the configuration transport as a map of its properties
 * (column name -> value as string, see {@link com.sap.idm.cts.util.Tables}).
 */
public abstract class IdMEntity {

    protected HashMap mProps = new HashMap();

    public String get(String aName) {
        return (String) mProps.get(aName);
    }

    public void put(String aName, String aValue) {
        mProps.put(aName, aValue);
    }

    public HashMap getProps() {
        return mProps;
    }

    public void setProps(HashMap aProps) {
        mProps = aProps;
    }

    /**
     * @return true if any of the properties differs from the other entity's
     */
    public boolean differs(IdMEntity aOther, String[] aProps) {
        for (int i = 0; i < aProps.length; i++) {
            String mine = get(aProps[i]);
            String other = aOther.get(aProps[i]);
            if (mine == null ? other != null : !mine.equals(other)) {
                return true;
            }
        }
        return false;
    }
}
