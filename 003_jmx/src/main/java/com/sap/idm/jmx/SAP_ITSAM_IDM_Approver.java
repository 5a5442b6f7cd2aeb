package com.sap.idm.jmx;

/**
 * Approver id and text. ApproverId defaults to 0 and ApproverText to null. The error fields have
 * no setters, so they are fixed at construction.
 */
public class SAP_ITSAM_IDM_Approver 
{
	private int ApproverId = 0;
	private String ApproverText = null;
	
	/* Due to error reasons */
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;	
	
	public SAP_ITSAM_IDM_Approver() 
	{
		super();
	}
	
	public SAP_ITSAM_IDM_Approver(String MethodParametersId,String Caption,String Description,String ElementName)
	{
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}
	
/* Getter and setter for member variables */
	public int getApproverId() 
	{
		return ApproverId;
	}
	public void setApproverId(int approverId) 
	{
		ApproverId = approverId;
	}
	public String getApproverText() 
	{
		return ApproverText;
	}
	public void setApproverText(String approverText) 
	{
		ApproverText = approverText;
	}
/* End - Getter and setter for member variables */
	
	

	/* Getter section for errors */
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
	/* Getter section for errors ode */
}
