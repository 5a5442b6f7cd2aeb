/*
 * Describes an entry type. It holds a name, a numeric ID, a display name, an identity flag,
 * attribute definitions, table attribute IDs and search contexts, plus the package's descriptive
 * strings. The constructor sets only the descriptive strings, and everything else is supplied
 * through setters after construction.
 */
package com.sap.idm.jmx;

/**
 * 
 * Represents IDM-EntryType
 *
 */
@SuppressWarnings("serial")
public class SAP_ITSAM_IDM_EntryType {

	// Constructors
	public SAP_ITSAM_IDM_EntryType() {
	}
	
	public SAP_ITSAM_IDM_EntryType(String MethodParametersId, String Caption, String Description, String ElementName ) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	private SAP_ITSAM_IDM_Attribute[] Attributes;
	private String Name = null;
	private int ID = 0;
	private String DisplayName = null;
	/**
	 * Declared as the wrapper type and initialized to false, but setIsIdentity accepts null. Once
	 * null has been stored, unboxing the value returned by getIsIdentity into a boolean throws
	 * NullPointerException.
	 */
	private Boolean IsIdentity = false;
	/**
	 * Both string arrays stay null until they are set; no method here puts an empty array in their
	 * place.
	 */
	private String[] TableAttributeIDs = null;
	private String[] SearchContexts = null; 
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;
    
	public SAP_ITSAM_IDM_Attribute[] getAttributes() {
		return Attributes;
	}

	public void setAttributes(SAP_ITSAM_IDM_Attribute[] attributes) {
		Attributes = attributes;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}

	public String[] getTableAttributeIDs() {
		return TableAttributeIDs;
	}

	public void setTableAttributeIDs(String[] tableAttributeIDs) {
		TableAttributeIDs = tableAttributeIDs;
	}

	public String[] getSearchContexts() {
		return SearchContexts;
	}

	public void setSearchContexts(String[] searchContexts) {
		SearchContexts = searchContexts;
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

	public Boolean getIsIdentity() {
		return IsIdentity;
	}

	public void setIsIdentity(Boolean isIdentity) {
		IsIdentity = isIdentity;
	}
}
