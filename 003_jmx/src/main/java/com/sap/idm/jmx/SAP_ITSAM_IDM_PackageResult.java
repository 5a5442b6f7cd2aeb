package com.sap.idm.jmx;

/**
 * Package list plus a call Result. Both constructors start Packages as a zero-length array, so
 * getPackages returns an empty array, not null, until setPackages is called.
 */
public class SAP_ITSAM_IDM_PackageResult 
{
	// declare the array of packages
	private SAP_ITSAM_IDM_Package [] Packages;
	private SAP_ITSAM_IDM_Result Result;
	
    private String MethodParametersId = null;
    private String Caption            = null;
    private String Description        = null;
    private String ElementName        = null;
	
	
	public SAP_ITSAM_IDM_PackageResult()
	{
		// Empty rather than null, so callers can loop without a null check.
		this.Packages = new SAP_ITSAM_IDM_Package[0];
	}	
	

	/**
	 * Include all the required fields in the constructor 
	 */	
	public SAP_ITSAM_IDM_PackageResult(String methodParametersId, String caption, String description, String elementName)
	{
		this.MethodParametersId = methodParametersId;
        this.Caption            = caption;
        this.Description        = description;
        this.ElementName        = elementName;
        
        this.Packages = new SAP_ITSAM_IDM_Package[0];
        
	}
	

	/**
	 * @return the Packages
	 */
	public SAP_ITSAM_IDM_Package[] getPackages() 
	{
		return Packages;
	}

	/**
	 * @param packages the packages to set
	 */
	public void setPackages(SAP_ITSAM_IDM_Package[] packages) 
	{
		// Stores the given array as it is; passing null makes getPackages return null.
		Packages = packages;
	}


	/**
	 * @return the methodParametersId
	 */
	public String getMethodParametersId() 
	{
		return MethodParametersId;
	}

	/**
	 * @param methodParametersId the methodParametersId to set
	 */
	public void setMethodParametersId(String methodParametersId) 
	{
		MethodParametersId = methodParametersId;
	}

	/**
	 * @return the caption
	 */
	public String getCaption() 
	{
		return Caption;
	}

	/**
	 * @param caption the caption to set
	 */
	public void setCaption(String caption) 
	{
		Caption = caption;
	}

	/**
	 * @return the description
	 */
	public String getDescription() 
	{
		return Description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) 
	{
		Description = description;
	}

	/**
	 * @return the elementName
	 */
	public String getElementName() 
	{
		return ElementName;
	}

	/**
	 * @param elementName the elementName to set
	 */
	public void setElementName(String elementName) 
	{
		ElementName = elementName;
	}


	public SAP_ITSAM_IDM_Result getResult()
	{
		return Result;
	}


	public void setResult(SAP_ITSAM_IDM_Result result) 
	{
		// Result stays null until this is called.
		Result = result;
	}	
	
}
