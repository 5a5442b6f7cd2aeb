/*
 * Wraps the attribute values returned by one call, together with a result object and the same four
 * descriptive fields the value class carries. The values array and the result are set after
 * construction through their setters. The descriptive fields can be set only through the
 * four-argument constructor, since they have getters but no setters.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_AttributeValueResult {
	private SAP_ITSAM_IDM_AttributeValue[] AttributeValues;
    private SAP_ITSAM_IDM_Result Result;
    private String MethodParametersId = null;
	/**
	  * The caption of the data entity element itself.
	  */
	private String Caption = null;
	/**
	  * A description which is mostly used as ToolTipText.
	  */
	private String Description = null;
	/**
	  * The element name, the technical name used for calculations.
	  */
	private String ElementName = null;

	/**
	 * Leaves all six fields null.
	 */
	public SAP_ITSAM_IDM_AttributeValueResult(){}
	
	public SAP_ITSAM_IDM_AttributeValueResult(
			String in_MethodParametersId,
			String in_Caption,
			String in_Description,
			String in_ElementName) {
		this.MethodParametersId = in_MethodParametersId;
		this.Caption = in_Caption;
		this.Description = in_Description;
		this.ElementName = in_ElementName;
	}
	   
	public SAP_ITSAM_IDM_AttributeValue[] getAttributeValues(){
		return this.AttributeValues;
	}
	
	/**
	 * Stores the caller's array itself, so later edits to its elements show through
	 * getAttributeValues.
	 */
	public void setAttributeValues( SAP_ITSAM_IDM_AttributeValue[] AttributeValues){
		this.AttributeValues = AttributeValues;
	}
	
	public SAP_ITSAM_IDM_Result getResult(){
		return this.Result;
	}
	
	public void setResult( SAP_ITSAM_IDM_Result Result){
		this.Result = Result;
	}

	public String getMethodParametersId() { return this.MethodParametersId; }
	
	public String getCaption(){ return this.Caption; }
	public String getDescription(){ return this.Description; }
	public String getElementName(){ return this.ElementName; }
}
