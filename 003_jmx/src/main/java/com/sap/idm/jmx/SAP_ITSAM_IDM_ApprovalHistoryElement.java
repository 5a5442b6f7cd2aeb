package com.sap.idm.jmx;

/**
 * One entry in an approval history. The error fields have getters only and are set only by the
 * error constructor.
 */
public class SAP_ITSAM_IDM_ApprovalHistoryElement {

	/* Begin Of member variables */
  private String Reason = null;
  /**
   * The ids and EventDate default to 0, so an element that was never filled looks the same as one
   * holding zeros.
   */
  private int ApproverId = 0;
  private String ApproverText = null;
  private long EventDate = 0;
  private int OperationId = 0;
  /**
   * DelegatedTo and DelegatedToDisplayName have separate setters. Nothing keeps the id and its
   * display name consistent with each other.
   */
  private int DelegatedTo = 0;
  private String DelegatedToDisplayName = null;
  private String OperationText = null;
	/* End Of member variables		*/
		
	/* This section is required for errors */
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;
	/* End of section */

  /* public constructor */
  public SAP_ITSAM_IDM_ApprovalHistoryElement() 
	{ super();	}

  /* constructor for errors */
  public SAP_ITSAM_IDM_ApprovalHistoryElement(String MethodParametersId,String Caption, String Description, String ElementName)
	{
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	/* Begin of section getter for error */
	public String getMethodParametersId() { return MethodParametersId;}
	
	public String getCaption() { return Caption;}		

	public String getDescription() { return Description;}
	
	public String getElementName() { return ElementName;}

	/* End of section getter for error */

  /* getter and setter for member variables */

  public int getApproverId() {
		return ApproverId;
	}

	public void setApproverId(int approverId) {
		ApproverId = approverId;
	}

	public String getApproverText() {
		return ApproverText;
	}

	public void setApproverText(String approverText) {
		ApproverText = approverText;
	}

	public long getEventDate(){
		return EventDate;
	}

	public void setEventDate(long eventDate) {
		EventDate = eventDate;
	}

	public int getOperationId() {
		return OperationId;
	}

	public void setOperationId(int operationId){
		OperationId = operationId;
	}

	public String getOperationText() {
		return OperationText;
	}

	public void setOperationText(String operationText){
		OperationText = operationText;
	}

  public String getReason(){
		return Reason;
	}

	public void setReason(String reason){
		Reason = reason;
	}

  public int getDelegatedTo(){
		return DelegatedTo;
	}

	public void setDelegatedTo(int delegatedTo){
		DelegatedTo = delegatedTo;
	}

	public String getDelegatedToDisplayName() {
		return DelegatedToDisplayName;
	}

	public void setDelegatedToDisplayName(String delegatedToDisplayName) {
		this.DelegatedToDisplayName = delegatedToDisplayName;
	}

  /* End of getter and setter for member variables */


}
