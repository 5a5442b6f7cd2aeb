/*
 * Pairs an operation result with the array of approval details it returned; both are plain fields
 * set and read through accessors.
 */
package com.sap.idm.jmx;

/**
 * Result of retrieveApprovalNFDetails: the approval details and the result of the operation.
 */
public class SAP_ITSAM_IDM_RequestNFDetailsResult {

	// Constructors
	public SAP_ITSAM_IDM_RequestNFDetailsResult() {
	}

	/**
	 * Sets only the descriptive fields; Result and RequestNFDetails stay null.
	 */
	public SAP_ITSAM_IDM_RequestNFDetailsResult(String MethodParametersId, String Caption, String Description, String ElementName) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	/**
	 * Both fields start null, not as an empty array; setRequestNFDetails stores the caller's array
	 * itself, so later changes to that array show through getRequestNFDetails.
	 */
	private SAP_ITSAM_IDM_Result Result;
	private SAP_ITSAM_IDM_RequestNFDetails[] RequestNFDetails;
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

	public SAP_ITSAM_IDM_RequestNFDetails[] getRequestNFDetails() {
		return RequestNFDetails;
	}

	public void setRequestNFDetails(SAP_ITSAM_IDM_RequestNFDetails[] RequestNFDetails) {
		this.RequestNFDetails = RequestNFDetails;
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
