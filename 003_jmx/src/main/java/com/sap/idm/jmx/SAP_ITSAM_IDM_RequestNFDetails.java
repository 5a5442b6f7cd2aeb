/*
 * Holds the details of one approval as plain mutable state that callers fill through setters and
 * read through getters, with no logic between the two. Numbers start at 0 and text at null until
 * set. The four descriptive fields have no setters, so only the four-argument constructor fills
 * them.
 */
package com.sap.idm.jmx;

/**
 * Details of an approval of the new approval framework: who requested the assignment and why,
 * how many approvals are needed and done, and the escalation state.
 */
public class SAP_ITSAM_IDM_RequestNFDetails {

	// Constructors
	public SAP_ITSAM_IDM_RequestNFDetails() {
	}

	/**
	 * Sets only the four descriptive fields; all detail fields keep their default of 0 or null.
	 */
	public SAP_ITSAM_IDM_RequestNFDetails(String MethodParametersId, String Caption, String Description, String ElementName) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	private String AssignmentDesc = null;
	/**
	 * RequestedById and RequestedByText are set by separate setters, so nothing keeps the id and
	 * its text in step.
	 */
	private int RequestedById = 0;
	private String RequestedByText = null;
	private String RequestReason = null;
	/**
	 * The required and done approval counts are independent ints; nothing ties them, so e.g. 3
	 * approvals done with 2 required is stored just as given.
	 */
	private int NOfReqApprovs = 0;
	private int NOfApprovsAlrDone = 0;
	/**
	 * The same holds for the escalation counters: NOfEscalationsDone is not limited by
	 * NOfMaxEscalations.
	 */
	private int NOfEscalationsDone = 0;
	private int NOfMaxEscalations = 0;
	/**
	 * TimeoutRule is an int and TimeoutEscalation a long; both are passed through unchanged.
	 */
	private int TimeoutRule = 0;
	private long TimeoutEscalation = 0;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public String getAssignmentDesc() {
		return AssignmentDesc;
	}

	public void setAssignmentDesc(String AssignmentDesc) {
		this.AssignmentDesc = AssignmentDesc;
	}

	public int getRequestedById() {
		return RequestedById;
	}

	public void setRequestedById(int RequestedById) {
		this.RequestedById = RequestedById;
	}

	public String getRequestedByText() {
		return RequestedByText;
	}

	public void setRequestedByText(String RequestedByText) {
		this.RequestedByText = RequestedByText;
	}

	public String getRequestReason() {
		return RequestReason;
	}

	public void setRequestReason(String RequestReason) {
		this.RequestReason = RequestReason;
	}

	public int getNOfReqApprovs() {
		return NOfReqApprovs;
	}

	public void setNOfReqApprovs(int NOfReqApprovs) {
		this.NOfReqApprovs = NOfReqApprovs;
	}

	public int getNOfApprovsAlrDone() {
		return NOfApprovsAlrDone;
	}

	public void setNOfApprovsAlrDone(int NOfApprovsAlrDone) {
		this.NOfApprovsAlrDone = NOfApprovsAlrDone;
	}

	public int getNOfEscalationsDone() {
		return NOfEscalationsDone;
	}

	public void setNOfEscalationsDone(int NOfEscalationsDone) {
		this.NOfEscalationsDone = NOfEscalationsDone;
	}

	public int getNOfMaxEscalations() {
		return NOfMaxEscalations;
	}

	public void setNOfMaxEscalations(int NOfMaxEscalations) {
		this.NOfMaxEscalations = NOfMaxEscalations;
	}

	public int getTimeoutRule() {
		return TimeoutRule;
	}

	public void setTimeoutRule(int TimeoutRule) {
		this.TimeoutRule = TimeoutRule;
	}

	public long getTimeoutEscalation() {
		return TimeoutEscalation;
	}

	public void setTimeoutEscalation(long TimeoutEscalation) {
		this.TimeoutEscalation = TimeoutEscalation;
	}

	/**
	 * Null when the no-argument constructor was used.
	 */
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
