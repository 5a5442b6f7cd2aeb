/*
 * Pairs an overall result object with an array of job runs. Only the four-argument constructor
 * sets the four descriptive strings, and they have no setters, so they stay fixed after
 * construction. Result and JobRuns are filled later through their setters.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_JobRunsResult {

	private SAP_ITSAM_IDM_Result Result = null;
	private SAP_ITSAM_IDM_JobRun[] JobRuns = null;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public SAP_ITSAM_IDM_JobRunsResult() {
	}

	public SAP_ITSAM_IDM_JobRunsResult(String MethodParametersId, String Caption, String Description, String ElementName) {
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

	public SAP_ITSAM_IDM_JobRun[] getJobRuns() {
		return JobRuns;
	}

	/**
	 * Stores the caller's array itself rather than a copy, so later changes to its elements show
	 * through. It is null after either constructor until set.
	 */
	public void setJobRuns(SAP_ITSAM_IDM_JobRun[] jobRuns) {
		JobRuns = jobRuns;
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
