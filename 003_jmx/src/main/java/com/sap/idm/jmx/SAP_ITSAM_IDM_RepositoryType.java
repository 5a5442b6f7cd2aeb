package com.sap.idm.jmx;

/**
 * Repository type record. The accessors for RepTypeDescription are named getRepDescription and
 * setRepDescription.
 */
public class SAP_ITSAM_IDM_RepositoryType 
{
	private int RepTypeID;
	private String RepTypeName;
	private String RepTypeDescription;
	private int PackageID;

    private String MethodParametersId = null;
    private String Caption            = null;
    private String Description        = null;
    private String ElementName        = null;
	
	public SAP_ITSAM_IDM_RepositoryType()
	{
		// These match the field defaults, so removing them changes nothing.
		this.RepTypeID = 0;
		this.RepTypeName = null;
		this.RepTypeDescription = null;
		this.PackageID = 0;
	}

	
	/**
	 * Include all the required fields in the constructor 
	 */	
	public SAP_ITSAM_IDM_RepositoryType(String methodParametersId, String caption, String description, String elementName)
	{
		// Only the descriptive strings are set here. RepTypeID and PackageID stay 0, and
		// RepTypeName and RepTypeDescription stay null.
		this.MethodParametersId = methodParametersId;
        this.Caption            = caption;
        this.Description        = description;
        this.ElementName        = elementName;
	}
	
	
	
	/**
	 * Include all the required fields in the constructor 
	 */
	
	// constructor called with 8 parameters (RepTypeID, RepTypeName, RepDescription, PackageID, MethodParametersId, Caption, Description, ElementName)
	// note: this is the same as the constructor above with RepTypeID, RepTypeName, RepDescription and PackageID passed in as parameters
	public SAP_ITSAM_IDM_RepositoryType(int repTypeID, String repTypeName, String repDescription, int packageID, String methodParametersId, String caption, String description, String elementName)			
	{
		// This constructor does not delegate to the four-argument one, so a field added there also
		// has to be assigned here.
		this.RepTypeID = repTypeID;
		this.RepTypeName = repTypeName;
		this.RepTypeDescription = repDescription;
		this.PackageID = packageID;
		
		this.MethodParametersId = methodParametersId;
        this.Caption            = caption;
        this.Description        = description;
        this.ElementName        = elementName;
	}
	
	public int getRepTypeID()
	{
		return RepTypeID;
	}
	
	public void setRepTypeID(int repTypeID)
	{
		this.RepTypeID = repTypeID;
	}
	
	public String getRepTypeName() 
	{
		return RepTypeName;
	}

	public void setRepTypeName(String repTypeName)
	{
		this.RepTypeName = repTypeName;
	}
	
	public String getRepDescription() 
	{
		return RepTypeDescription;
	}

	public void setRepDescription(String repDescription)
	{
		this.RepTypeDescription = repDescription;
	}
	
	public int getPackageID()
	{
		return PackageID;
	}
	
	public void setPackageID(int packageID)
	{
		this.PackageID = packageID;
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

	
	
}
