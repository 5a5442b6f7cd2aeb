/*
 * Holds one assignment-type record (key, link id, display name and how-assigned text) plus four
 * descriptive fields. The record fields have getters and setters. The descriptive fields are
 * filled only by the four-argument constructor and have getters alone.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_AssignmentTypeDetails 
{
	/* Genric-Attribute for error           */
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;	
	/* Genric-Attribute for error ode       */

/* Begin Of member variables */
		private int Mskey = 0;
		/**
		 * Int fields default to zero, so an unset id reads as 0 rather than failing.
		 */
		private int LinkId = 0;
		private String DisplayName = null;
		private String HowAssigned = null;
/* End of member variables */

	public SAP_ITSAM_IDM_AssignmentTypeDetails() 
	{
		super();
	}
	
	/**
	 * Leaves Mskey and LinkId at zero and DisplayName and HowAssigned at null; later setters fill
	 * them.
	 */
	public SAP_ITSAM_IDM_AssignmentTypeDetails(String MethodParametersId,String Caption,String Description,String ElementName)
	{
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

		
/* Getters */
	public String getCaption() 
	{
	return Caption;
	}

	public String getDescription() 
	{
	return Description;
	}

	public String getDisplayName() 
	{
	return DisplayName;
	}

	public String getElementName() 
	{
	return ElementName;
	}

	public String getHowAssigned() 
	{
	return HowAssigned;
	}

	public int getLinkId() 
	{
	return LinkId;
	}

	public String getMethodParametersId() 
	{
	return MethodParametersId;
	}

	public int getMskey() 
	{
	return Mskey;
	}
/* End of getters */
	
	public void setHowAssigned(String string) 
	{
	// Overwrites the stored text outright, null included.
	HowAssigned = string;
	}

	public void setLinkId(int i) 
	{
	LinkId = i;
	}

	public void setDisplayName(String string) 
	{
	DisplayName = string;
	}

	public void setMskey(int i) 
	{
	Mskey = i;
	}

}
