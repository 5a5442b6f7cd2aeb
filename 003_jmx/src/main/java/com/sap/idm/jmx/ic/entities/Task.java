package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Entity Object to store the information about the task.
 */
public class Task extends SAP_ITSAM_IDM_Task implements Comparable
{
	/**
	 * Bit values for setExtensionOperations. They can be ORed together, so 3 means both submit and
	 * load.
	 */
	public static final int EXT_OPERATION_SUBMIT = 1;
	public static final int EXT_OPERATION_LOAD = 2;
	
	private int mWFFlags;
	private int mDisplayOrder; 
	private boolean mIsCreateTask;
	/**
	 * Starts at -1 and keeps that value until setEntryTypeID is called.
	 */
	private int mEntryTypeID = -1;
	private boolean mIncludeDisabledEntries;
	private boolean mReportTask;
	private String mExtensionClass;
	private int mExtensionOperations;
	private boolean mExecOnSubmit;
	private boolean mExecOnLoad;
	/**
	 * Holds the map passed to setParams itself, not a copy. Keys and values must be Strings
	 * because every reader casts them.
	 */
	private HashMap mParams;
	private String mTaskRealName;
	private String mTaskGUID;
	private boolean mIsEnabled;
	private int mTaskGroup;
	private String mTaskGroupName;

	/**
	 * Whether the task uses context variables
	 */
	private boolean mUseContextVariables;
    
	/**
	 * Same as the five-argument form, with empty strings for header and footer.
	 */
	public Task(int aTaskid, String aTaskName, int aDisplayOrder) {
	    this(aTaskid, aTaskName, aDisplayOrder, "", "");
	}
    
	public Task(int aTaskid, String aTaskName, int aDisplayOrder, String aHeader, String aFooter) {   
		super.setTaskID(aTaskid);
		super.setTaskName(aTaskName);
		mDisplayOrder = aDisplayOrder;
		super.setTaskHeader(aHeader);
		super.setTaskFooter(aFooter);
		mIsCreateTask = false;
		mIncludeDisabledEntries = false;
		mWFFlags = 0;
	}
    
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Task: ").append(getTaskID()).append("/").append(getTaskName());
		buf.append("\nHeader:\n").append(getTaskHeader());
		buf.append("\nFooter:\n").append(getTaskFooter());
		return buf.toString();
	}
    
	/**
	 * Flag to indicate if this is the create Task
	 * @return boolean isCreateTask
	 */
	public boolean isCreateTask() {
		return mIsCreateTask;
	}
    
	/**
	 * Set flag to 'true' if this is the create task
	 * @param aIsCreateTask
	 */
	public void setIsCreateTask(boolean aIsCreateTask) {
		mIsCreateTask = aIsCreateTask;
	}

	

	/**
	 * Returns the mEntryTypeID.
	 * @return int the entry type id
	 */
	public int getEntryTypeID() {
		return mEntryTypeID;
	}

	/**
	 * Sets the entry type id.
	 * @param aEntryTypeID the entry type id to set
	 */
	public void setEntryTypeID(int aEntryTypeID) {
		mEntryTypeID = aEntryTypeID;
	}

	/**
	 * Returns the mIncludeDisabledEntries.
	 * @return boolean 
	 */
	public boolean isIncludeDisabledEntries() {
		return mIncludeDisabledEntries;
	}

	/**
	 * Sets the mIncludeDisabledEntries.
	 * @param aIncludeDisabledEntries the IncludeDisabledEntries value to set
	 */
	public void setIncludeDisabledEntries(boolean aIncludeDisabledEntries) {
	    mIncludeDisabledEntries = aIncludeDisabledEntries;
	}

  
  	/**
   	* @param obj object to be compared
   	* @return integer result
   	* Implentation of Comparable interface
   	*/
  
	public int compareTo(Object obj)  {
		// Orders by display order, then by task name. The argument must be a Task, and task names
		// must not be null when display orders tie.
		int ret = 0;
		Task t = (Task) obj;
		// Example: display orders 3 and 5 give -2, so this task sorts first. Only the sign of the
		// result matters to callers of Comparable.
		int diff = mDisplayOrder - t.mDisplayOrder;
	
		if (diff == 0) {
			ret = getTaskName().compareTo(t.getTaskName());
		} else {
			ret = diff;
		}
        
       
		return ret;
	}
     
     /**
	 * @param aWFFlags The mWFFlags to set.
	 */
	public void setWFFlags(int aWFFlags) {
		this.mWFFlags = aWFFlags;
	}
	
	    
	/**
	 * @return Returns the mWFFlags.
	 */
	public int getWFFlags() {
		return mWFFlags;
	}
    
	
	/**
	 * @return Returns isReportTask.
	 */
	public boolean isReportTask() {
		return mReportTask;
	}

	public void setReportTask(boolean aB) {
		mReportTask = aB;
	}

	public String getExtensionClass() {
		return mExtensionClass;
	}

	public void setExtensionClass(String aString) {
		mExtensionClass = aString;
	}


	/**
	 * The caller's map is kept by reference, so later changes to it show up in toExtensionTask and
	 * in the UI parameter getters.
	 */
	public void setParams(HashMap aParams) {
		mParams = aParams;
	}


	public String getTaskGUID() {
		return mTaskGUID;
	}

	public void setTaskGUID(String aString) {
		mTaskGUID = aString;
	}

	/**
	 * 
	 * @return the corresponding extension API task 
	 */
	public com.sap.idm.extension.api.Task toExtensionTask(){
		com.sap.idm.extension.api.Task t = new com.sap.idm.extension.api.Task(this.getTaskID(),getTaskGUID(),this.getTaskRealName(),this.getTaskName());
		// Copies every parameter into the new extension task. With no params set, the extension
		// task carries none.
		if(mParams != null) {
			Iterator iter = mParams.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry element = (Map.Entry) iter.next();
				String key = (String) element.getKey();
				String val = (String) element.getValue();
				t.addParameter(key,val);
			}
		}
		return t;
	}

	public String getTaskRealName() {
		return mTaskRealName;
	}

	public void setTaskRealName(String aString) {
		mTaskRealName = aString;
	}
	/**
	 * retrieve the UI parameters of a task, e.g. a monitoring task
	 */
	public SAP_ITSAM_IDM_KeyValuePair[] getUIParams() {
	    // Never returns null: an unset map yields an empty array.
	    if(mParams == null)
        {
            return new KeyValuePair[0];
        }
        
		// Elements follow HashMap iteration order, which is unspecified. Each slot is filled
		// exactly once because the array size equals the entry count.
		KeyValuePair[] par = new KeyValuePair[mParams.size()];
		int ix = 0;
		Iterator iter = mParams.entrySet().iterator();

		while(iter.hasNext()) {
			Map.Entry elem = (Map.Entry)iter.next();
			String key = (String)elem.getKey();
			String val = (String)elem.getValue();
			par[ix++] = new KeyValuePair(key, val);
		}

		return par;
	}
	
	/**
	 * retrieve a single UI parameter for this task. If not found, return the default value.
	 * @param aKey the Parameter Key
	 * @param aDefault the default value
	 * @return the value if found, otherwise the default.
	 */
	public String getUIParam(String aKey, String aDefault) {
		if(mParams == null) {
			return aDefault;
		}
		String x = (String) mParams.get(aKey);
		// A key mapped to null also yields the default, the same as a missing key.
		if(x == null) {
			return aDefault;
		}
		return x;
	}

	/**
	 * @return Returns the execOnLoad.
	 */
	public boolean isExecOnLoad() {
		return mExecOnLoad;
	}
	/**
	 * @return Returns the execOnSubmit.
	 */
	public boolean isExecOnSubmit() {
		return mExecOnSubmit;
	}
	/**
	 * @return Returns the extensionOperations.
	 */
	public int getExtensionOperations() {
		return mExtensionOperations;
	}

	public void setExecOnLoad(boolean aB) {
		mExecOnLoad = aB;
	}

	public void setExecOnSubmit(boolean aB) {
		mExecOnSubmit = aB;
	}
	/**
	 * Sets the extension operations and derives the load/submit flags from them.
	 * @param aI bit mask of EXT_OPERATION_* values
	 */
	public void setExtensionOperations(int aI) {
		mExtensionOperations = aI;
		// Both flags are derived from the mask: 3 sets both, 2 only load, 1 only submit and 0
		// neither. Other bits stay in the mask but do not affect the flags.
		mExecOnLoad = ((mExtensionOperations & Task.EXT_OPERATION_LOAD) >0);
		mExecOnSubmit = ((mExtensionOperations & Task.EXT_OPERATION_SUBMIT) >0);
	}

	/**
	 * @return Returns the isEnabled.
	 */
	public boolean isEnabled() {
		return mIsEnabled;
	}

	/**
	 * @param aEnabled
	 */
	public void setEnabled(boolean aEnabled) {
		mIsEnabled = aEnabled;
		
	}

	/**
	 * 
	 * @return Returns the taskGroup.
	 */
	public int getTaskGroup() {
		return mTaskGroup;
	}

	/**
	 * @param aTaskGroup - sets the taskGroup.
	 */
	public void setTaskGroup(int aTaskGroup) {
		mTaskGroup = aTaskGroup;
	}
	
	/**
	 * 
	 * @return  the task group name
	 */
	public String getTaskGroupName() {
		return mTaskGroupName;
	}
	
	/**
	 * 
	 * @param aTaskGroupName - sets the task group name.
	 */
	public void setTaskGroupName(String aTaskGroupName) {
	  mTaskGroupName = aTaskGroupName;	
	}
	/**
	 * Whether to use the context variables of the new session for the task.
	 * @return standard vs. local context variables.
	 */
	public boolean getUseContextVariables() {
		return mUseContextVariables;
	}

	/**
	 * Decide if the task should use context variables.
	 */
	public void setUseContextVariables(boolean aUseContextVariables) {
		mUseContextVariables = aUseContextVariables;
	}
}
