package com.sap.idm.jmx;

/**
 * Pairs a list of approver details with a status Result. Both stay null after either constructor
 * until their setters run.
 */
public class SAP_ITSAM_IDM_ApprovalDetailsResult 
{
		/* Defined attributes */

		/**
		* Returnwert: 
		*   Liste von Details für den/die aktuellen Approver
		*/
		private SAP_ITSAM_IDM_ApprovalDetails[] ApprovalDetails;
		/* Defined attributes ode*/		
		
		/** Result-Status Code */
		private SAP_ITSAM_IDM_Result Result;
		
		
		
		/* Genric-Attribute for error           */
		private String MethodParametersId = null;
		private String Caption = null;
		private String Description = null;
		private String ElementName = null;	
		/* Genric-Attribute for error ode       */
		
	
	public SAP_ITSAM_IDM_ApprovalDetailsResult() 
	{
		super();
	}
	
	public SAP_ITSAM_IDM_ApprovalDetailsResult(String MethodParametersId,String Caption,String Description,String ElementName)
	{
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}
			
	/* Getter and Setter */
	
	/* Begin - ApprovalDetails*/
	public SAP_ITSAM_IDM_ApprovalDetails[] getApprovalDetails() {
		return ApprovalDetails;
	}
	
	/**
	 * Keeps the passed array reference without copying, so this object and the caller share the
	 * same elements.
	 */
	public void setApprovalDetails(SAP_ITSAM_IDM_ApprovalDetails[] ApprovalDetails) {
		this.ApprovalDetails = ApprovalDetails;
	}	
	/* End - ApprovalDetails*/	
	
	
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

	/* Getter generisch fuer Errors */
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
	/* Getter generisch fuer Errors ode	*/
	
}
