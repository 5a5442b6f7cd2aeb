/*
 * Holds a task group's ID and name, both settable, plus four descriptive strings fixed by the
 * constructor. GroupID defaults to 0, and the strings default to null.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_TaskGroup {

	private int GroupID = 0;
	private String GroupName = null;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	/**
	 * Parameterless constructor
	 */
	public SAP_ITSAM_IDM_TaskGroup() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param MethodParametersId
	 * @param Caption
	 * @param Description
	 * @param ElementName
	 */
	public SAP_ITSAM_IDM_TaskGroup(String MethodParametersId,  String Caption,  String Description,  String ElementName) {
		// Only these four values come from the constructor, and they have no setters. GroupID and
		// GroupName keep their defaults until their setters run.
		super();
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	public int getGroupID() {
		return GroupID;
	}

	public void setGroupID(int GroupID) {
		this.GroupID = GroupID;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String GroupName) {
		this.GroupName = GroupName;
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
