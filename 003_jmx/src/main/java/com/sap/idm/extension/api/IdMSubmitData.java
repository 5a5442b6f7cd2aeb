package com.sap.idm.extension.api;

/**
 * What the onSubmit processing of a task gets: the changes the user made and
 * the names of the task's attributes.
 */
public class IdMSubmitData {

    private IdMValueChange[] mChangeList;

    private String[] mTaskAttributes;

    public IdMSubmitData() {
    }

    public IdMValueChange[] getChangeList() {
        return mChangeList;
    }

    public void setChangeList(IdMValueChange[] aChangeList) {
        mChangeList = aChangeList;
    }

    public String[] getTaskAttributes() {
        return mTaskAttributes;
    }

    public void setTaskAttributes(String[] aTaskAttributes) {
        mTaskAttributes = aTaskAttributes;
    }
}
