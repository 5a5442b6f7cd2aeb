/*
 * Carries one approval record (status code and text, reason, who, to whom and when) as mutable
 * fields with plain getters and setters. It also has four descriptive fields, which can come
 * either from the four-argument constructor or from their own setters. Nothing checks or links the
 * values, and each setter overwrites exactly one field.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_ApprovalDetails 
{
	
	/**
	 * Numeric fields default to zero and strings to null, so a newly built object reads 0 and null
	 * until its setters run.
	 */
	private int StatusCode = 0;
	private String StatusText = null;
	private String Reason = null;
	private String Who = null;
	private String ToWhom = null;
	/**
	 * Kept as a long with no unit or conversion applied here; callers decide what the number
	 * means.
	 */
	private long When = 0;
	
	/* Genric-Attribute for error           */
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;	
	/* Genric-Attribute for error ode       */
	
	public SAP_ITSAM_IDM_ApprovalDetails() 
	{
		super();
	}
	
	/**
	 * Leaves every approval field at its default; only the four descriptive fields are filled.
	 */
	public SAP_ITSAM_IDM_ApprovalDetails(String MethodParametersId,String Caption,String Description,String ElementName)
	{
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}
	
	
	
	/* Getter und Setter */
	public String getReason() {
		return Reason;
	}
	public int getStatusCode() {
		return StatusCode;
	}
	public String getStatusText() {
		return StatusText;
	}
	public long getWhen() {
		return When;
	}
	public String  getWho() 
	{
		return Who;
	}
	
	
	public void setReason(String string) {
		Reason = string;
	}
	public void setStatusCode(int i) {
		StatusCode = i;
	}
	public void setStatusText(String string) {
		StatusText = string;
	}
	
	public String  getToWhom() 
	{
		return ToWhom;
	}
		
	public void setToWhom(String ToWhom) {
		this.ToWhom = ToWhom;
	}
	
	
	public void setWhen(long l) {
		When = l;
	}
	public void setWho(String  string) 
	{
		Who = string;
	}
	/* End Getter und Setter */
	
	/* Getter und Setter generisch fuer Errors */
	public String getCaption() {
		return Caption;
	}

	public String getDescription() {
		return Description;
	}

	public String getElementName() {
		return ElementName;
	}

	public String getMethodParametersId() {
		return MethodParametersId;
	}

	public void setCaption(String string) {
		Caption = string;
	}

	public void setDescription(String string) {
		Description = string;
	}

	public void setElementName(String string) {
		ElementName = string;
	}

	public void setMethodParametersId(String string) {
		MethodParametersId = string;
	}
	/* End Getter und Setter generisch fuer Errors	*/


}
