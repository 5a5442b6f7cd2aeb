/*
 * Mutable holder for a task's ID, name, header and footer texts, three show flags with their
 * captions, a cancel caption, a confirm message, a help URL, two int type codes and a UIParams
 * array. All of these have getters and setters. MethodParametersId, Caption, Description and
 * ElementName can be set only through the four-argument constructor and are read-only afterwards.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_Task {
	/**
	 * Starts at 0 and stays 0 until setTaskID runs, so a value of 0 cannot be told apart from an
	 * unset ID.
	 */
	private int TaskID = 0;
	/**
	 * The array is kept by reference: setUIParams stores the caller's array and getUIParams hands
	 * out that same array, so element changes made by either side show in both.
	 */
	private SAP_ITSAM_IDM_KeyValuePair UIParams[] = null;
	private String TaskName = null;
	private String TaskHeader = null;
	private String TaskFooter = null;
	private boolean ShowSave = false;
	private String SaveCaption = null;
	private boolean ShowDecline = false;
	private String DeclineCaption = null;
	private boolean ShowModify = false;
	private String ModifyCaption = null;
	private String CancelCaption = null;
	private String ConfirmMessage = null;
	private String HelpURL = null;
	/**
	 * UIType and ProcessType are plain int codes, stored without any range check.
	 */
	private int UIType = 0;
	private int ProcessType = 0;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	/**
	 * This constructor leaves MethodParametersId, Caption, Description and ElementName null for
	 * the object's whole life, since they have no setters.
	 */
	public SAP_ITSAM_IDM_Task() {
		super();
	}

	public SAP_ITSAM_IDM_Task(String MethodParametersId,  String Caption,  String Description,  String ElementName) {
		super();
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	public int getTaskID() {
		return TaskID;
	}

	public void setTaskID(int TaskID) {
		this.TaskID = TaskID;
	}

	public SAP_ITSAM_IDM_KeyValuePair[] getUIParams() {
		return UIParams;
	}

	public void setUIParams(SAP_ITSAM_IDM_KeyValuePair[] UIParams) {
		this.UIParams = UIParams;
	}

	public String getTaskName() {
		return TaskName;
	}

	public void setTaskName(String TaskName) {
		this.TaskName = TaskName;
	}

	public String getTaskHeader() {
		return TaskHeader;
	}

	public void setTaskHeader(String TaskHeader) {
		this.TaskHeader = TaskHeader;
	}

	public String getTaskFooter() {
		return TaskFooter;
	}

	public void setTaskFooter(String TaskFooter) {
		this.TaskFooter = TaskFooter;
	}

	public boolean getShowSave() {
		return ShowSave;
	}

	public void setShowSave(boolean ShowSave) {
		this.ShowSave = ShowSave;
	}

	public String getSaveCaption() {
		return SaveCaption;
	}

	public void setSaveCaption(String SaveCaption) {
		this.SaveCaption = SaveCaption;
	}

	public boolean getShowDecline() {
		return ShowDecline;
	}

	public void setShowDecline(boolean ShowDecline) {
		this.ShowDecline = ShowDecline;
	}

	public String getDeclineCaption() {
		return DeclineCaption;
	}

	public void setDeclineCaption(String DeclineCaption) {
		this.DeclineCaption = DeclineCaption;
	}

	public boolean getShowModify() {
		return ShowModify;
	}

	public void setShowModify(boolean ShowModify) {
		this.ShowModify = ShowModify;
	}

	public String getModifyCaption() {
		return ModifyCaption;
	}

	public void setModifyCaption(String ModifyCaption) {
		this.ModifyCaption = ModifyCaption;
	}

	public String getCancelCaption() {
		return CancelCaption;
	}

	public void setCancelCaption(String CancelCaption) {
		this.CancelCaption = CancelCaption;
	}

	public String getConfirmMessage() {
		return ConfirmMessage;
	}

	public void setConfirmMessage(String ConfirmMessage) {
		this.ConfirmMessage = ConfirmMessage;
	}

	public String getHelpURL() {
		return HelpURL;
	}

	public void setHelpURL(String HelpURL) {
		this.HelpURL = HelpURL;
	}

	public int getUIType() {
		return UIType;
	}

	public void setUIType(int UIType) {
		this.UIType = UIType;
	}

	public int getProcessType() {
		return ProcessType;
	}

	/**
	 * The parameter differs from the field only in case, so the bare assignment still reaches the
	 * field.
	 */
	public void setProcessType(int processType) {
		ProcessType = processType;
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
