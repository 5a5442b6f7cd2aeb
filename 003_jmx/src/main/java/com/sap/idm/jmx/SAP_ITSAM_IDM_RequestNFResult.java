/*
 * Pairs an operation result with the array of approvals it returned; both are plain fields set and
 * read through accessors.
 */
package com.sap.idm.jmx;

/**
 * Result of the approval search of the new approval framework: the approvals and the result
 * of the operation.
 */
public class SAP_ITSAM_IDM_RequestNFResult {

	// Constructors
	public SAP_ITSAM_IDM_RequestNFResult() {
	}

	/**
	 * Sets only the descriptive fields; Result and RequestNFs stay null until set.
	 */
	public SAP_ITSAM_IDM_RequestNFResult(String MethodParametersId, String Caption, String Description, String ElementName) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	/**
	 * Both start null, not empty; setRequestNFs keeps the caller's array itself, so changes made
	 * to it later show through getRequestNFs.
	 */
	private SAP_ITSAM_IDM_Result Result;
	private SAP_ITSAM_IDM_RequestNF[] RequestNFs;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public SAP_ITSAM_IDM_Result getResult() {
		return Result;
	}

	public void setResult(SAP_ITSAM_IDM_Result Result) {
		this.Result = Result;
	}

	public SAP_ITSAM_IDM_RequestNF[] getRequestNFs() {
		return RequestNFs;
	}

	public void setRequestNFs(SAP_ITSAM_IDM_RequestNF[] RequestNFs) {
		this.RequestNFs = RequestNFs;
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
