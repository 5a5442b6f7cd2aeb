package com.sap.idm.extension.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The UI task handed to customer task processing: its id, names and
 * its task parameters.
 */
public class Task {

    private int mTaskId;

    private String mTaskRealName;

    private String mTaskName;

    private Map mParameters = new HashMap();

    /**
     * @param aTaskId the task id
     * @param aTaskGuid the task GUID
     * @param aTaskRealName the name of the task as defined
     * @param aTaskName the display name of the task
     */
    public Task(int aTaskId, String aTaskGuid, String aTaskRealName, String aTaskName) {
        mTaskId = aTaskId;
        mTaskRealName = aTaskRealName;
        mTaskName = aTaskName;
    }

    public void addParameter(String aName, String aValue) {
        mParameters.put(aName, aValue);
    }

    /**
     * @return the value of the task parameter, or <code>null</code>
     */
    public String getParameter(String aName) {
        return (String) mParameters.get(aName);
    }

    public int getTaskId() {
        return mTaskId;
    }

    public String getTaskRealName() {
        return mTaskRealName;
    }

    public String getTaskName() {
        return mTaskName;
    }
}
