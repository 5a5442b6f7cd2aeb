package com.sap.idm.jmx;

/**
 * Result of a service operation: the messages collected while the operation ran and the
 * result code (the highest message severity: 0 = OK, 1 = warning, 2 = error; some
 * operations use other codes, e.g. 400 or 500).
 */
public class SAP_ITSAM_IDM_Result {

	// Constructors
	public SAP_ITSAM_IDM_Result() {
	}

	public SAP_ITSAM_IDM_Result(String MethodParametersId, String Caption, String Description, String ElementName) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	private SAP_ITSAM_IDM_Message[] Message;
	private int ResultCode = 0;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public SAP_ITSAM_IDM_Message[] getMessage() {
		return Message;
	}

	public void setMessage(SAP_ITSAM_IDM_Message[] Message) {
		this.Message = Message;
	}

	public int getResultCode() {
		return ResultCode;
	}

	public void setResultCode(int ResultCode) {
		this.ResultCode = ResultCode;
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
