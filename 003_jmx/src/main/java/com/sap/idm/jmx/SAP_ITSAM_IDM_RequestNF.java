/*
 * Holds one approval of the new approval framework as plain mutable state that callers fill
 * through setters and read through getters; nothing is derived or validated. Ids and dates start
 * at 0 and text at null until set. Most ids come with a text field beside them, and the old
 * validity (VF/VT) is kept apart from the requested one (NewVF/NewVT), so both stay readable side
 * by side. The four descriptive fields can only be set by the four-argument constructor, as they
 * have no setters.
 */
package com.sap.idm.jmx;

/**
 * An approval of the new approval framework: the request, the task and assignment it is for,
 * the consignee (the entry that gets the assignment), its context, the old and the requested
 * validity (VF/VT and NewVF/NewVT) and the expiry date of the approval.
 */
public class SAP_ITSAM_IDM_RequestNF {

	// Constructors
	public SAP_ITSAM_IDM_RequestNF() {
	}

	/**
	 * Fills only MethodParametersId, Caption, Description and ElementName; every approval field
	 * keeps its default of 0 or null until its own setter is called.
	 */
	public SAP_ITSAM_IDM_RequestNF(String MethodParametersId, String Caption, String Description, String ElementName) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	/**
	 * Ids are plain ints with 0 as the unset value; no setter rejects 0 or a negative number.
	 */
	private int RequestId = 0;
	private int AuditId = 0;
	private int TaskId = 0;
	private String TaskName = null;
	/**
	 * PMskey and ApproverMskey are two separate int fields with their own setters; setting one
	 * never changes the other.
	 */
	private int PMskey = 0;
	private int ApproverMskey = 0;
	/**
	 * Each id here has a text field beside it (OperationId/OperationText,
	 * AssignmentId/AssignmentText, ConsigneeId/ConsigneeText, ContextId/ContextText,
	 * ContextEntryTypeId/ContextEntryTypeName). The pairs are written by separate setters, so
	 * nothing keeps an id and its text in step; a caller that updates one has to update the other.
	 */
	private int OperationId = 0;
	private String OperationText = null;
	private int AssignmentId = 0;
	private String AssignmentText = null;
	private int ConsigneeId = 0;
	private String ConsigneeText = null;
	private int ContextId = 0;
	private String ContextText = null;
	private int ContextEntryTypeId = 0;
	private String ContextEntryTypeName = null;
	/**
	 * RequestDate and ExpiryDate are raw longs passed through unchanged; no setter checks that the
	 * expiry lies after the request date.
	 */
	private long RequestDate = 0;
	private long ExpiryDate = 0;
	/**
	 * Reason and ModifyReason are kept apart; setting one leaves the other untouched.
	 */
	private String Reason = null;
	private String ModifyReason = null;
	/**
	 * The old and the requested validity are independent fields, e.g. after only setNewVT(5)
	 * getNewVT() returns 5 while getVT() still returns 0. No setter checks that a from value lies
	 * before its to value.
	 */
	private long VF = 0;
	private long VT = 0;
	private long NewVF = 0;
	private long NewVT = 0;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public int getRequestId() {
		return RequestId;
	}

	public void setRequestId(int RequestId) {
		this.RequestId = RequestId;
	}

	public int getAuditId() {
		return AuditId;
	}

	public void setAuditId(int AuditId) {
		this.AuditId = AuditId;
	}

	public int getTaskId() {
		return TaskId;
	}

	public void setTaskId(int TaskId) {
		this.TaskId = TaskId;
	}

	public String getTaskName() {
		return TaskName;
	}

	public void setTaskName(String TaskName) {
		this.TaskName = TaskName;
	}

	public int getPMskey() {
		return PMskey;
	}

	public void setPMskey(int PMskey) {
		this.PMskey = PMskey;
	}

	public int getApproverMskey() {
		return ApproverMskey;
	}

	public void setApproverMskey(int ApproverMskey) {
		this.ApproverMskey = ApproverMskey;
	}

	public int getOperationId() {
		return OperationId;
	}

	public void setOperationId(int OperationId) {
		this.OperationId = OperationId;
	}

	public String getOperationText() {
		return OperationText;
	}

	public void setOperationText(String OperationText) {
		this.OperationText = OperationText;
	}

	public int getAssignmentId() {
		return AssignmentId;
	}

	public void setAssignmentId(int AssignmentId) {
		this.AssignmentId = AssignmentId;
	}

	public String getAssignmentText() {
		return AssignmentText;
	}

	public void setAssignmentText(String AssignmentText) {
		this.AssignmentText = AssignmentText;
	}

	public int getConsigneeId() {
		return ConsigneeId;
	}

	public void setConsigneeId(int ConsigneeId) {
		this.ConsigneeId = ConsigneeId;
	}

	public String getConsigneeText() {
		return ConsigneeText;
	}

	public void setConsigneeText(String ConsigneeText) {
		this.ConsigneeText = ConsigneeText;
	}

	public int getContextId() {
		return ContextId;
	}

	public void setContextId(int ContextId) {
		this.ContextId = ContextId;
	}

	public String getContextText() {
		return ContextText;
	}

	public void setContextText(String ContextText) {
		this.ContextText = ContextText;
	}

	public int getContextEntryTypeId() {
		return ContextEntryTypeId;
	}

	public void setContextEntryTypeId(int ContextEntryTypeId) {
		this.ContextEntryTypeId = ContextEntryTypeId;
	}

	public String getContextEntryTypeName() {
		return ContextEntryTypeName;
	}

	public void setContextEntryTypeName(String ContextEntryTypeName) {
		this.ContextEntryTypeName = ContextEntryTypeName;
	}

	public long getRequestDate() {
		return RequestDate;
	}

	public void setRequestDate(long RequestDate) {
		this.RequestDate = RequestDate;
	}

	public long getExpiryDate() {
		return ExpiryDate;
	}

	public void setExpiryDate(long ExpiryDate) {
		this.ExpiryDate = ExpiryDate;
	}

	public String getReason() {
		return Reason;
	}

	public void setReason(String Reason) {
		this.Reason = Reason;
	}

	public String getModifyReason() {
		return ModifyReason;
	}

	public void setModifyReason(String ModifyReason) {
		this.ModifyReason = ModifyReason;
	}

	public long getVF() {
		return VF;
	}

	public void setVF(long VF) {
		this.VF = VF;
	}

	public long getVT() {
		return VT;
	}

	public void setVT(long VT) {
		this.VT = VT;
	}

	public long getNewVF() {
		return NewVF;
	}

	public void setNewVF(long NewVF) {
		this.NewVF = NewVF;
	}

	public long getNewVT() {
		return NewVT;
	}

	public void setNewVT(long NewVT) {
		this.NewVT = NewVT;
	}

	/**
	 * Null unless the four-argument constructor was used, since no setter writes this field.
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
