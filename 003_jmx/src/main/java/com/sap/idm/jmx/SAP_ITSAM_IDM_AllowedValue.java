/*
 * Holds one key/value pair as plain mutable state, next to four descriptive fields that only the
 * four-argument constructor fills, since they have getters but no setters.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_AllowedValue implements Cloneable 
{
	/* Defined attributes */	

	//
	// konkreter Schlüssel eines Wertes
	//
	private String Key = null;
	//
	// konkreter Wert
	// 
	private String Value = null;
	
	
	/* This section is required for errors */
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public SAP_ITSAM_IDM_AllowedValue() 
	{
		super();
	}
	
	/**
	 * Fills only the four descriptive fields; Key and Value stay null until their setters run.
	 */
	public SAP_ITSAM_IDM_AllowedValue(String MethodParametersId,String Caption,String Description,String ElementName)
	{
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}	

	
	/* Getter- and Setter */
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

	
	/* Clone */
  @Override
  public Object clone() throws CloneNotSupportedException 
  {
  	// Object.clone makes a field-by-field copy, and because the class implements Cloneable it does
  	// not throw here; the copy and the original share the same String references.
  	return super.clone();
  }							
	
}
