package com.sap.idm.jmx;

/**
 * Package record. Its strings start as an empty string instead of null and its numbers start at 0,
 * so getters return non-null values until a setter is passed null.
 */
public class SAP_ITSAM_IDM_Package
{
	private int PackageId = 0;
	private String DisplayName =	"";
	private String QualifiedName =	"";
	private int PackageLevel=0;
	private int IdStoreId=0;
	private int Group=0;
	private String PackageDescription = "";
	private int MajorVersion=0;
	private int MinorVersion=0;

    private String MethodParametersId = null;
    private String Caption            = null;
    private String Description        = null;
    private String ElementName        = null;
	
	
	public SAP_ITSAM_IDM_Package()
	{
		
	}	
	

	/**
	 * Include all the required fields in the constructor 
	 */	
	public SAP_ITSAM_IDM_Package(String methodParametersId, String caption, String description, String elementName)
	{
		// Only the descriptive strings are set. DisplayName, QualifiedName and PackageDescription
		// stay empty and every number stays 0.
		this.MethodParametersId = methodParametersId;
        this.Caption            = caption;
        this.Description        = description;
        this.ElementName        = elementName;
        
	}
	

	
	/**
	 * Include all the required fields in the constructor 
	 */	
	public SAP_ITSAM_IDM_Package(int packageId, String displayName, String qualifiedName, String methodParametersId, String caption, String description, String elementName)
	{
		// The this(...) call has to come first. It fills the descriptive strings, and then the
		// three package fields are set. PackageLevel, IdStoreId, Group and both versions keep 0.
		this(methodParametersId, caption, description, elementName);
		this.PackageId  = packageId;
		this.DisplayName = displayName;
		this.QualifiedName = qualifiedName;
	}	
	

	/**
	 * @return the packageId
	 */
	public int getPackageId() 
	{
		return PackageId;
	}

	/**
	 * @param packageId the packageId to set
	 */
	public void setPackageId(int packageId) 
	{
		PackageId = packageId;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() 
	{
		return DisplayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) 
	{
		// Accepts null, after which getDisplayName returns null instead of the empty default.
		DisplayName = displayName;
	}

	/**
	 * @return the qualifiedName
	 */
	public String getQualifiedName() 
	{
		return QualifiedName;
	}

	/**
	 * @param qualifiedName the qualifiedName to set
	 */
	public void setQualifiedName(String qualifiedName) 
	{
		QualifiedName = qualifiedName;
	}

	/**
	 * @return the packageLevel
	 */
	public int getPackageLevel() 
	{
		return PackageLevel;
	}

	/**
	 * @param packageLevel the packageLevel to set
	 */
	public void setPackageLevel(int packageLevel) 
	{
		PackageLevel = packageLevel;
	}

	/**
	 * @return the idStoreId
	 */
	public int getIdStoreId() 
	{
		return IdStoreId;
	}

	/**
	 * @param idStoreId the idStoreId to set
	 */
	public void setIdStoreId(int idStoreId) 
	{
		IdStoreId = idStoreId;
	}

	/**
	 * @return the group
	 */
	public int getGroup() 
	{
		return Group;
	}

	/**
	 * @param group the group to set
	 */
	public void setGroup(int group) 
	{
		Group = group;
	}

	/**
	 * @return the packageDescription
	 */
	public String getPackageDescription() 
	{
		return PackageDescription;
	}

	/**
	 * @param packageDescription the packageDescription to set
	 */
	public void setPackageDescription(String packageDescription) 
	{
		PackageDescription = packageDescription;
	}

	/**
	 * @return the majorVersion
	 */
	public int getMajorVersion() 
	{
		return MajorVersion;
	}

	/**
	 * @param majorVersion the majorVersion to set
	 */
	public void setMajorVersion(int majorVersion) 
	{
		MajorVersion = majorVersion;
	}

	/**
	 * @return the minorVersion
	 */
	public int getMinorVersion() 
	{
		return MinorVersion;
	}

	/**
	 * @param minorVersion the minorVersion to set
	 */
	public void setMinorVersion(int minorVersion) 
	{
		MinorVersion = minorVersion;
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
