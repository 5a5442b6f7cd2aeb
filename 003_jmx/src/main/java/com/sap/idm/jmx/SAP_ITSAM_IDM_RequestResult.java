/*
 * Pairs an operation result with the array of requests it returned; both are plain fields set and
 * read through accessors.
 */
package com.sap.idm.jmx;

/**
 * Result of the request operations: the requests and the result of the operation.
 */
public class SAP_ITSAM_IDM_RequestResult {

	// Constructors
	public SAP_ITSAM_IDM_RequestResult() {
	}

	/**
	 * Sets only the descriptive fields; Result and Request stay null.
	 */
	public SAP_ITSAM_IDM_RequestResult(String MethodParametersId, String Caption, String Description, String ElementName) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	/**
	 * Both start null, not empty; setRequest keeps the caller's array itself, so later changes to
	 * it show through getRequest.
	 */
	private SAP_ITSAM_IDM_Result Result;
	private SAP_ITSAM_IDM_Request[] Request;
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

	public SAP_ITSAM_IDM_Request[] getRequest() {
		return Request;
	}

	public void setRequest(SAP_ITSAM_IDM_Request[] Request) {
		this.Request = Request;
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
