package com.sap.idm.jmx;

/**
 * One assignment request. RequestID, Status and RequestDate default to 0 and the other fields to
 * null.
 */
public class SAP_ITSAM_IDM_AssignmentRequest 
{
	private int RequestID = 0;
	private String RequestName = null;
	private int Status = 0;
	/**
	 * Held as a plain long. This class fixes no unit or time zone for it.
	 */
	private long RequestDate = 0;

	private String RequestedBy = null;
	/**
	 * Has no initializer, so it stays null until setRequestedRoles runs. The setter keeps the
	 * caller's array reference.
	 */
	private SAP_ITSAM_IDM_AttributeValue[] RequestedRoles;

	/* Genric-Attribute for error           */
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;	
	/* Genric-Attribute for error ode       */
	
	public SAP_ITSAM_IDM_AssignmentRequest() 
	{
		super();
	}
	
	public SAP_ITSAM_IDM_AssignmentRequest(String MethodParametersId,String Caption,String Description,String ElementName)
	{
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}
	
	
	/* Getter and Setter */
	
	/* Begin  RequestID */
	public int getRequestID() 
	{
		return RequestID;
	}
	public void setRequestID(int RequestID) 
	{
		this.RequestID = RequestID;
	}
	/* End RequestID */
	
	/* Begin RequestName */
	public String getRequestName() 
	{
		return RequestName;
	}
	public void setRequestName(String RequestName) 
	{
		this.RequestName = RequestName;
	}
	/* End RequestName */	
	
	/* Begin  Status */
	public int getStatus() 
	{
		return Status;
	}
	public void setStatus(int Status) 
	{
		this.Status = Status;
	}
	/* End Status */	
	
	/* Begin RequestDate */
	public long getRequestDate() 
	{
		return RequestDate;
	}
	public void setRequestDate(long RequestDate) 
	{
		this.RequestDate = RequestDate;
	}
	/* End RequestDate */
			
	/* Begin RequestedBy */
	public String getRequestedBy() 
	{
		return RequestedBy;
	}
	public void setRequestedBy(String RequestedBy) 
	{
		this.RequestedBy = RequestedBy;
	}
	/* End RequestedBy */

	/* Begin RequestedRoles */
	public SAP_ITSAM_IDM_AttributeValue[] getRequestedRoles() 
  { return RequestedRoles;}
	public void setRequestedRoles(SAP_ITSAM_IDM_AttributeValue RequestedRoles[]) 
	{	this.RequestedRoles = RequestedRoles; }

	/* End RequestedRoles */	
				
	/* Getter and Setter ode */	
	
	
	/* Begin of Section - Error Getter*/
	public String   getMethodParametersId() {	return MethodParametersId; }
	public String   getCaption() {return Caption; }
	public String   getDescription() {return Description; }
	public String   getElementName() {return ElementName; }
	/* End of Section - Error Getter*/
}
