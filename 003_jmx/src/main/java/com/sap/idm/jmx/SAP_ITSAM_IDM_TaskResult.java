/*
 * Holds the outcome of a task request: a result object, the task itself, two permission flags and
 * four descriptive strings. Only the four-argument constructor sets the descriptive strings, and
 * they have no setters, so they stay fixed once the object is built. The no-argument constructor
 * leaves them null. Result, task and both flags are set afterwards through their setters.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_TaskResult {
	
	private SAP_ITSAM_IDM_Result Result;
	private SAP_ITSAM_IDM_Task Task;
	/**
	 * Both flags start false, so an instance whose setters are never called reports neither
	 * permission.
	 */
	private boolean ShowFavorities = false;
	private boolean ManageAllowed = false;
    /**
     * These four strings can only be set by the constructor; an instance made with the no-argument
     * constructor returns null from all four getters.
     */
    private String  MethodParametersId = null;
	private String  Caption = null;
	private String  Description = null;
	private String  ElementName = null;
	
    public SAP_ITSAM_IDM_TaskResult() {
    }
    
    public SAP_ITSAM_IDM_TaskResult(String MethodParametersId, String Caption, String Description, String ElementName) {
    	this.MethodParametersId = MethodParametersId;
    	this.Caption = Caption;
    	this.Description = Description;    	
    	this.ElementName = ElementName;    		
    }    

    public SAP_ITSAM_IDM_Result getResult() {
    	return Result;
    }

	public void setResult(SAP_ITSAM_IDM_Result result) {
		Result = result;
	}

	public SAP_ITSAM_IDM_Task getTask() {
		return Task;
	}

	public void setTask(SAP_ITSAM_IDM_Task task) {
		Task = task;
	}

	public String getMethodParametersId() {
		return MethodParametersId;
	}

	public String getCaption() {
		return Caption;
	}

	public String getDescription() {
		return Description;
	}

	public String getElementName() {
		return ElementName;
	}

	public boolean showFavorities() {
		return ShowFavorities;
	}

	public void setShowFavorities(boolean showFavorities) {
		ShowFavorities = showFavorities;
	}

	public boolean IsManageAllowed() {
		return ManageAllowed;
	}

	public void setManageAllowed(boolean manageAllowed) {
		ManageAllowed = manageAllowed;
	}
}
