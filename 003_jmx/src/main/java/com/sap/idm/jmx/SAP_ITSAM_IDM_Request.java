/*
 * Holds one approval request as plain mutable state: a caller fills it through the setters and
 * reads it back through the getters, and nothing is computed or checked on the way. Numbers start
 * at 0 and text at null, so an unset field can't be told from one set to 0 or null.
 * MethodParametersId, Caption, Description and ElementName have getters but no setters, so only
 * the four-argument constructor can give them values.
 */
package com.sap.idm.jmx;

/**
 * A pending or processed approval request: the request, the entry and task it is for, the
 * approver and the approval decision, and the assignment change it asks for.
 */
public class SAP_ITSAM_IDM_Request {

	// Constructors
	public SAP_ITSAM_IDM_Request() {
	}

	/**
	 * Sets only the four descriptive fields; every request field keeps its 0 or null until its
	 * setter runs. With the no-argument constructor the descriptive fields stay null for the
	 * object's whole life.
	 */
	public SAP_ITSAM_IDM_Request(String MethodParametersId, String Caption, String Description, String ElementName) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	/**
	 * Ids are plain ints with 0 as the unset value; no setter rejects 0 or a negative id.
	 */
	private int RequestID = 0;
	private int AuditID = 0;
	private int EntryID = 0;
	/**
	 * EntryDisplayname is the text kept beside EntryID, and ApproverDisplayName the text kept
	 * beside Approver; each is set on its own, so a caller that changes an id must change its text
	 * as well.
	 */
	private String EntryDisplayname = null;
	private int TaskID = 0;
	private String TaskName = null;
	private int Approver = 0;
	private String ApproverDisplayName = null;
	private String Reason = null;
	/**
	 * ApproveTime is kept as a raw long and passed through unchanged; it stays 0 if setApproveTime
	 * is never called.
	 */
	private long ApproveTime = 0;
	/**
	 * Status and Operation are free strings; no setter limits them to a fixed set of values.
	 */
	private String Status = null;
	private String Operation = null;
	/**
	 * ValidFrom/ValidTo and ModValidFrom/ModValidTo are separate pairs: setting one pair leaves
	 * the other as it was, and no setter checks that a from value lies before its to value.
	 */
	private long ValidFrom = 0;
	private long ValidTo = 0;
	private String ModReason = null;
	private long ModValidFrom = 0;
	private long ModValidTo = 0;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public int getRequestID() {
		return RequestID;
	}

	public void setRequestID(int RequestID) {
		this.RequestID = RequestID;
	}

	public int getAuditID() {
		return AuditID;
	}

	public void setAuditID(int AuditID) {
		this.AuditID = AuditID;
	}

	public int getEntryID() {
		return EntryID;
	}

	public void setEntryID(int EntryID) {
		this.EntryID = EntryID;
	}

	public String getEntryDisplayname() {
		return EntryDisplayname;
	}

	public void setEntryDisplayname(String EntryDisplayname) {
		this.EntryDisplayname = EntryDisplayname;
	}

	public int getTaskID() {
		return TaskID;
	}

	public void setTaskID(int TaskID) {
		this.TaskID = TaskID;
	}

	public String getTaskName() {
		return TaskName;
	}

	public void setTaskName(String TaskName) {
		this.TaskName = TaskName;
	}

	public int getApprover() {
		return Approver;
	}

	public void setApprover(int Approver) {
		this.Approver = Approver;
	}

	public String getApproverDisplayName() {
		return ApproverDisplayName;
	}

	public void setApproverDisplayName(String ApproverDisplayName) {
		this.ApproverDisplayName = ApproverDisplayName;
	}

	public String getReason() {
		return Reason;
	}

	public void setReason(String Reason) {
		this.Reason = Reason;
	}

	public long getApproveTime() {
		return ApproveTime;
	}

	public void setApproveTime(long ApproveTime) {
		this.ApproveTime = ApproveTime;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String Status) {
		this.Status = Status;
	}

	public String getOperation() {
		return Operation;
	}

	public void setOperation(String Operation) {
		this.Operation = Operation;
	}

	public long getValidFrom() {
		return ValidFrom;
	}

	public void setValidFrom(long ValidFrom) {
		this.ValidFrom = ValidFrom;
	}

	public long getValidTo() {
		return ValidTo;
	}

	public void setValidTo(long ValidTo) {
		this.ValidTo = ValidTo;
	}

	public String getModReason() {
		return ModReason;
	}

	public void setModReason(String ModReason) {
		this.ModReason = ModReason;
	}

	public long getModValidFrom() {
		return ModValidFrom;
	}

	public void setModValidFrom(long ModValidFrom) {
		this.ModValidFrom = ModValidFrom;
	}

	public long getModValidTo() {
		return ModValidTo;
	}

	public void setModValidTo(long ModValidTo) {
		this.ModValidTo = ModValidTo;
	}

	/**
	 * Returns null when the object was built with the no-argument constructor, since nothing else
	 * writes this field.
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
