package com.sap.idm.jmx;

/**
 * Result returned by methods managing attributes.
 */
public class SAP_ITSAM_IDM_AttributeResult
{
	// the attributes
	private SAP_ITSAM_IDM_Attribute[] Attributes;
	// additional information returned by the method
	private SAP_ITSAM_IDM_Result Result;
	// the methodParametersId of the attribute (for proper attribute order 
	// related resolvements in the GUI label and value)
	private String MethodParametersId;
	// the caption of the attribute (for proper attribute order related 
	// resolvements in the GUI label and value)
	private String Caption;
	// the description of the attribute according to registry (for proper 
	// attribute order related resolvements in the GUI label and value)
	private String Description;
	// the elementName of the attribute (for proper attribute order related 
	// resolvements in the GUI label and value)
	private String ElementName;
	
	// default constructor
	public SAP_ITSAM_IDM_AttributeResult()
	{
		// These nulls are also Java's defaults, so getAttributes and getResult return null until
		// their setters are called.
		Attributes = null;
		Result = null;
		MethodParametersId = null;
		Caption = null;
		Description = null;
		ElementName = null;
	}
	
	// constructor with attribute order information
	public SAP_ITSAM_IDM_AttributeResult(String MethodParametersId, 
	   String Caption, String Description, String ElementName)
	{
		// Does not call the default constructor, but Attributes and Result still start as null,
		// the default for reference fields.
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}
	
	public SAP_ITSAM_IDM_Attribute[] getAttributes()
	{
		return (Attributes);
	}
	
	public void setAttributes(SAP_ITSAM_IDM_Attribute[] Attributes)
	{
		// The array is stored as given, so later changes made through the caller's reference show
		// up here too.
		this.Attributes = Attributes;
	}
	
	public SAP_ITSAM_IDM_Result getResult()
	{
		return (Result);
	}
	
	public void setResult(SAP_ITSAM_IDM_Result Result)
	{
		this.Result = Result;
	}
	
	public String getMethodParametersId()
	{
		return (MethodParametersId);
	}
	
	public String getCaption()
	{
		return (Caption);
	}
	
	public String getDescription()
	{
		return (Description);
	}
	
	public String getElementName()
	{
		return (ElementName);
	}
}
