/*
 * Holds one entry: a numeric key, a numeric entry type, a key value string, its attribute values
 * and a display name, together with the package's descriptive strings. The four-argument
 * constructor sets only the descriptive strings. The entry data is filled in afterwards through
 * setters, and until then the key and type read 0 and the rest read null.
 */
package com.sap.idm.jmx;

/**
 * 
 * Represents IDM-Entry
 *
 */
@SuppressWarnings("serial")
public class SAP_ITSAM_IDM_Entry {

	// Constructors
	public SAP_ITSAM_IDM_Entry() {
	}
	
	public SAP_ITSAM_IDM_Entry(String MethodParametersId, String Caption, String Description, String ElementName ) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	private int Mskey= 0;
	private int Entrytype = 0;
	private String Mskeyvalue = null;
	/**
	 * Null until setAttributes is called. The setter stores the caller's array reference, so later
	 * changes to that array show through getAttributes.
	 */
	private SAP_ITSAM_IDM_AttributeValue[] Attributes;
	private String DisplayName = null;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;
    
	public int getMskey() {
		return Mskey;
	}

	public void setMskey(int mskey) {
		Mskey = mskey;
	}

	public int getEntrytype() {
		return Entrytype;
	}

	public void setEntrytype(int entrytype) {
		Entrytype = entrytype;
	}

	public String getMskeyvalue() {
		return Mskeyvalue;
	}

	public void setMskeyvalue(String mskeyvalue) {
		Mskeyvalue = mskeyvalue;
	}

	public SAP_ITSAM_IDM_AttributeValue[] getAttributes() {
		return Attributes;
	}

	public void setAttributes(SAP_ITSAM_IDM_AttributeValue[] attributes) {
		Attributes = attributes;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String displayName) {
		DisplayName = displayName;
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
