/*
 * Holds a message string and an int severity, both settable, plus four descriptive strings fixed
 * by the four-argument constructor. toString reports only the severity and the message.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_Message {

	private String Message = null;
	/**
	 * Defaults to 0 with both constructors, and any int is accepted.
	 */
	private int Severity = 0;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public SAP_ITSAM_IDM_Message() {
	}

	public SAP_ITSAM_IDM_Message(String MethodParametersId, String Caption, String Description, String ElementName) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String Message) {
		this.Message = Message;
	}

	public int getSeverity() {
		return Severity;
	}

	public void setSeverity(int Severity) {
		this.Severity = Severity;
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

	/**
	 * For example, severity 2 and message disk full give SAP_ITSAM_IDM_Message ( Severity = 2
	 * Message = disk full     ). A null message prints as null.
	 */
	public String toString() {
		final String TAB = "    ";

		StringBuilder retValue = new StringBuilder();

		retValue.append("SAP_ITSAM_IDM_Message ( ").append("Severity = ").append(this.Severity).append(TAB).append("Message = ").append(this.Message).append(TAB).append(" )");

		return retValue.toString();
	}

}
