package com.sap.idm.jmx;

/**
 * Assignment details array with its status Result. Both are null until set, also after the error
 * constructor.
 */
public class SAP_ITSAM_IDM_AssignmentDetailsResult 
{

	
	/* Attributes */
	private SAP_ITSAM_IDM_AssignmentDetails[] AssignmentDetails;
			
	
	/** Result-Status Code */
	private SAP_ITSAM_IDM_Result Result;
	
	
	
	/* Genric-Attribute for error           */
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;	
	/* Genric-Attribute for error ode       */
	
	
	public SAP_ITSAM_IDM_AssignmentDetailsResult() 
	{
		super();
	}
	
	public SAP_ITSAM_IDM_AssignmentDetailsResult(String MethodParametersId,String Caption,String Description,String ElementName)
	{
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}
			
	/* Getter and Setter */
	
	/* Begin - AssignmentDetails*/
	public SAP_ITSAM_IDM_AssignmentDetails[] getAssignmentDetails() {
		return AssignmentDetails;
	}
	
	/**
	 * The parameter is named Assignment but fills AssignmentDetails. The array is stored by
	 * reference, not copied.
	 */
	public void setAssignmentDetails(SAP_ITSAM_IDM_AssignmentDetails Assignment[]) {
		this.AssignmentDetails = Assignment;
	}	
	/* End - AssignmentDetails*/	
		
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
