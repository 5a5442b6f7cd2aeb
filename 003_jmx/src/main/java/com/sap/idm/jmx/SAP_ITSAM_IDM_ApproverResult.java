package com.sap.idm.jmx;

/**
 * Status Result plus the approver list. Both stay null until their setters run, also after the
 * error constructor.
 */
public class SAP_ITSAM_IDM_ApproverResult 
{
	
			
	/* Defined attributes */
	/** Result-Status Code */
	private SAP_ITSAM_IDM_Result Result;
	private SAP_ITSAM_IDM_Approver[] Approvers;
	
	/* This section is required for errors */
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;	
	/* End of section */
	
	public SAP_ITSAM_IDM_ApproverResult() 
	{
		super();
	}
	
	public SAP_ITSAM_IDM_ApproverResult(String MethodParametersId,String Caption,String Description,String ElementName)
	{
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}
	
	
	/* Getter and Setter */
	public SAP_ITSAM_IDM_Result getResult() 
	{
		return Result;
	}
	public void setResult(SAP_ITSAM_IDM_Result Result)
	{
		this.Result = Result;
	}	
	/* End - Result*/
	
	/* Begin - Approvers*/
	public SAP_ITSAM_IDM_Approver[] getApprovers() 
	{
		return Approvers;
	}
	/**
	 * The C-style array parameter has the same type as SAP_ITSAM_IDM_Approver[]. The reference is
	 * stored without copying.
	 */
	public void setApprovers(SAP_ITSAM_IDM_Approver Approvers[])
	{
		this.Approvers = Approvers;
	}	
	/* End - Approvers*/	


	/* Getter generisch fuer Errors */
	public String   getMethodParametersId() {	return MethodParametersId; }
	
	public String   getCaption() {return Caption; }
	public String   getDescription() {return Description; }
	public String   getElementName() {return ElementName; } /* Getter generisch fuer Errors ode	*/
	
}
