package com.sap.idm.jmx;

/**
 * List of assignment requests with a status Result. Both are null until set, also after the error
 * constructor.
 */
public class SAP_ITSAM_IDM_AssignmentRequestResult 
{

	
	/* Defined attributes */		
		private SAP_ITSAM_IDM_AssignmentRequest[] AssignmentRequests;
		
		/** Result-Status Code */
		private SAP_ITSAM_IDM_Result Result;
		
		
		
		/* Genric-Attribute for error           */
		private String MethodParametersId = null;
		private String Caption = null;
		private String Description = null;
		private String ElementName = null;	
		/* Genric-Attribute for error ode       */
		
	
	public SAP_ITSAM_IDM_AssignmentRequestResult() 
	{
		super();
	}
	
	public SAP_ITSAM_IDM_AssignmentRequestResult(String MethodParametersId,String Caption,String Description,String ElementName)
	{
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}
			
	/* Getter and Setter */
	
	/* Begin -AssignmentRequests*/
	public SAP_ITSAM_IDM_AssignmentRequest[] getAssignmentRequests() {
		return AssignmentRequests;
	}
	
	/**
	 * The parameter is named Assignment but fills AssignmentRequests. The array is stored by
	 * reference, not copied.
	 */
	public void setAssignmentRequests(SAP_ITSAM_IDM_AssignmentRequest Assignment[]) {
		this.AssignmentRequests = Assignment;
	}	
	/* End - AssignmentRequests*/	
		
	/* Begin - Result*/
	public SAP_ITSAM_IDM_Result getResult() 
	{
		return Result;
	}

	public void setResult(SAP_ITSAM_IDM_Result Result)
	{
		this.Result = Result;
	}	
	/* End - Result*/

	/* Getter generisch für Errors */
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
	/* Getter generisch für Errors ode	*/
}
