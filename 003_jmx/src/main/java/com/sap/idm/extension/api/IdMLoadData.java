package com.sap.idm.extension.api;

/**
 * What the onLoad processing of a task gets: the values loaded for the
 * target entry and the names of the task's attributes.
 */
public class IdMLoadData {

    private IdMValue[] mValues;

    private String[] mTaskAttributes;

    public IdMLoadData() {
    }

    public IdMValue[] getValues() {
        return mValues;
    }

    public void setValues(IdMValue[] aValues) {
        mValues = aValues;
    }

    public String[] getTaskAttributes() {
        return mTaskAttributes;
    }

    public void setTaskAttributes(String[] aTaskAttributes) {
        mTaskAttributes = aTaskAttributes;
    }
}
