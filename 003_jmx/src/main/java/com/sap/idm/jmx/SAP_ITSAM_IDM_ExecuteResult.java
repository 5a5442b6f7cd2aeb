/*
 * Wraps a result together with an array of numeric attribute IDs, plus the package's descriptive
 * strings. The constructor sets only the descriptive strings. The result and the ID array start
 * null and are filled in through their setters.
 */
package com.sap.idm.jmx;

/**
 * 
 * Represents IDM-ExecuteResult
 *
 */
@SuppressWarnings("serial")
public class SAP_ITSAM_IDM_ExecuteResult {

	// Constructors
	public SAP_ITSAM_IDM_ExecuteResult() {
	}
	
	public SAP_ITSAM_IDM_ExecuteResult(String MethodParametersId, String Caption, String Description, String ElementName ) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	private SAP_ITSAM_IDM_Result Result;
	/**
	 * Stays null, not empty, until setAttributeIDs is called, so readers must check for null
	 * before taking its length.
	 */
	private int[] AttributeIDs = null;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;
    
	public SAP_ITSAM_IDM_Result getResult() {
		return Result;
	}

	public void setResult(SAP_ITSAM_IDM_Result result) {
		Result = result;
	}

	public int[] getAttributeIDs() {
		return AttributeIDs;
	}

	public void setAttributeIDs(int[] attributeIDs) {
		AttributeIDs = attributeIDs;
	}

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
}
