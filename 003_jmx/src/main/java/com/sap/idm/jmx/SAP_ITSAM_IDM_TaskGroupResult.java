/*
 * Bundles arrays of child SAP_ITSAM_IDM_TaskGroup and SAP_ITSAM_IDM_Task objects with an
 * SAP_ITSAM_IDM_Result and four descriptive strings that only the constructor sets. Getters return
 * the stored arrays themselves.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_TaskGroupResult {

	private SAP_ITSAM_IDM_TaskGroup ChildTaskGroups[] = null;
	private SAP_ITSAM_IDM_Task ChildTasks[] = null;    
	private SAP_ITSAM_IDM_Result Result = null;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	/**
	 * Parameterless constructor
	 */
	public SAP_ITSAM_IDM_TaskGroupResult() {
		super();
		// Replacing the null defaults with zero-length arrays lets callers loop over the children
		// at once; a new object reports length 0 for both.
		this.ChildTaskGroups = new SAP_ITSAM_IDM_TaskGroup[0];
		this.ChildTasks = new SAP_ITSAM_IDM_Task[0];
	}

	/**
	 * Constructor
	 * 
	 * @param MethodParametersId
	 * @param Caption
	 * @param Description
	 * @param ElementName
	 */
	public SAP_ITSAM_IDM_TaskGroupResult(String MethodParametersId,  String Caption,  String Description,  String ElementName) {
		// Unlike the no-argument constructor, this one leaves ChildTaskGroups and ChildTasks null.
		// Callers must check for null unless the setters have run, and the setters accept null
		// too.
		super();
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	public SAP_ITSAM_IDM_Result getResult() {
		return Result;
	}

	public void setResult(SAP_ITSAM_IDM_Result Result) {
		this.Result = Result;
	}

	public SAP_ITSAM_IDM_TaskGroup[] getChildTaskGroups() {
		return ChildTaskGroups;
	}

	public void setChildTaskGroups(SAP_ITSAM_IDM_TaskGroup[] ChildTaskGroups) {
		this.ChildTaskGroups = ChildTaskGroups;
	}

	public SAP_ITSAM_IDM_Task[] getChildTasks() {
		return ChildTasks;
	}

	public void setChildTasks(SAP_ITSAM_IDM_Task[] ChildTasks) {
		this.ChildTasks = ChildTasks;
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
}
