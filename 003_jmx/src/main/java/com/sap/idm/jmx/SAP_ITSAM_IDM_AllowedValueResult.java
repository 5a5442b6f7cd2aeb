package com.sap.idm.jmx;

/**
 * Result of an allowed-value lookup. All fields start null or false and are filled through
 * setters, except the error fields, which only the error constructor sets.
 */
public class SAP_ITSAM_IDM_AllowedValueResult 
{
	
			
	/* Defined attributes */
		/**
		* Returnwert: Liste von verlangten AttributenWerten
		*/
		private SAP_ITSAM_IDM_AllowedValue[] Values;
		/**
		* Returnwert: EntryType (Bedeutung von Entries)
		*/
		private SAP_ITSAM_IDM_EntryType  EntryType;
		/**
		* Returnwert: optionale, weitere Werte von Attributen
		*/
		private SAP_ITSAM_IDM_Entry[] Entries;	
		/**
		* Returnwert: Entries sind vorhanden 
		*             true -> es sind weitere Entries vorhanden
		*             false -> es sind keine weiteren Entries vorhanden
		*/
		private  boolean HasEntries = false;
	
		
		/** Result-Status Code */
		private SAP_ITSAM_IDM_Result Result;
		
		
		/* This section is required for errors */
		private String MethodParametersId = null;
		private String Caption = null;
		private String Description = null;
		private String ElementName = null;
	
	public SAP_ITSAM_IDM_AllowedValueResult() 
	{
		super();
	}
	
	/**
	 * Values, Entries, EntryType and Result stay null here, and HasEntries stays false.
	 */
	public SAP_ITSAM_IDM_AllowedValueResult(String MethodParametersId,String Caption,String Description,String ElementName)
	{
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}
	

	
	/* Getter and Setter */
	
	/* Begin - Values*/
	public SAP_ITSAM_IDM_AllowedValue[] getValues() {
		return Values;
	}
	
	/**
	 * Keeps the caller's array reference without copying, so later changes to that array show
	 * through getValues.
	 */
	public void setValues(SAP_ITSAM_IDM_AllowedValue[] Values) {
		this.Values = Values;
	}	
	/* End - Values*/	
	
	
	/* Begin - EntryType*/
	public SAP_ITSAM_IDM_EntryType getEntryType() {
		return EntryType;
	}
	
	public void setEntryType(SAP_ITSAM_IDM_EntryType p_EntryType) {
		this.EntryType = p_EntryType;
	}
		/* End - EntryType*/
	
	/* Begin - EntryList*/
	public SAP_ITSAM_IDM_Entry[] getEntries() {
		return Entries;
	}
	
	public void setEntries(SAP_ITSAM_IDM_Entry[] p_Entries) {
		this.Entries = p_Entries;
	}
		/* End - EntryList*/	
	
	/* Begin - HasEntries*/
	public boolean getHasEntries() {
		return HasEntries;
	}
	
	/**
	 * This flag is independent of Entries. Setting Entries does not change it, so callers must
	 * keep the two in step themselves.
	 */
	public void setHasEntries(boolean p_HasEntries) {
		this.HasEntries = p_HasEntries;
	}
		/* End - HasEntries*/
	
	/* Begin - Result*/
	public SAP_ITSAM_IDM_Result getResult() 
	{
		return Result;
	}

	public void setResult(SAP_ITSAM_IDM_Result Result)
	{
		this.Result = Result;
	}	
	/* End - Result*/

	/* Getter section for errors */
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
