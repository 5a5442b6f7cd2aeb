/*
 * Holds one mutable key string and one value string, plus four descriptive strings that only the
 * four-argument constructor sets and that no setter can change.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_KeyValuePair {

	/**
	 * Key and Value start null with both constructors, and nothing checks for null, empty or
	 * duplicate keys.
	 */
	private String Key = null;
	private String Value = null;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public SAP_ITSAM_IDM_KeyValuePair() {
	}

	public SAP_ITSAM_IDM_KeyValuePair(String MethodParametersId, String Caption, String Description, String ElementName) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	public String getKey() {
		return Key;
	}

	public void setKey(String Key) {
		this.Key = Key;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String Value) {
		this.Value = Value;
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
