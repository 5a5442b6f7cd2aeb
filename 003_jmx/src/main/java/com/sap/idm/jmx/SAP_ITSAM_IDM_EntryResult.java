/*
 * Wraps a result together with an array of entries, plus the package's descriptive strings. Only
 * those strings come from the constructor. The result and the entry array start null and are
 * attached through setResult and setEntry, so a reader must allow for a null array as well as an
 * empty one.
 */
package com.sap.idm.jmx;

/**
 * 
 * Represents IDM-EntryResult
 *
 */
@SuppressWarnings("serial")
public class SAP_ITSAM_IDM_EntryResult {

	// Constructors
	public SAP_ITSAM_IDM_EntryResult() {
	}
	
	public SAP_ITSAM_IDM_EntryResult(String MethodParametersId, String Caption, String Description, String ElementName ) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	private SAP_ITSAM_IDM_Result Result;
	private SAP_ITSAM_IDM_Entry[] Entry;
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

	public SAP_ITSAM_IDM_Entry[] getEntry() {
		return Entry;
	}

	public void setEntry(SAP_ITSAM_IDM_Entry[] entry) {
		Entry = entry;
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
