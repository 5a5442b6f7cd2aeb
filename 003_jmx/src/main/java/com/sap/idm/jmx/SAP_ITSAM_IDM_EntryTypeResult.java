/*
 * Wraps a result together with an array of entry types, plus the package's descriptive strings.
 * The constructor sets only those strings, so the result and the array read back as null until
 * setResult and setEntryType are called.
 */
package com.sap.idm.jmx;

/**
 * 
 * Represents IDM-EntryTypeResult
 *
 */
@SuppressWarnings("serial")
public class SAP_ITSAM_IDM_EntryTypeResult {

	// Constructors
	public SAP_ITSAM_IDM_EntryTypeResult() {
	}
	
	public SAP_ITSAM_IDM_EntryTypeResult(String MethodParametersId, String Caption, String Description, String ElementName ) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	private SAP_ITSAM_IDM_Result Result;
	/**
	 * Holds the array reference passed to setEntryType unchanged, and the getter returns that same
	 * reference.
	 */
	private SAP_ITSAM_IDM_EntryType[] EntryType;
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

	public SAP_ITSAM_IDM_EntryType[] getEntryType() {
		return EntryType;
	}

	public void setEntryType(SAP_ITSAM_IDM_EntryType[] entryType) {
		EntryType = entryType;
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
