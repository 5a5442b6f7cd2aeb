package com.sap.idm.jmx;

/**
 * This class contains the result from method exportConfig (config as string).
 **/
public class SAP_ITSAM_IDM_ExportConfigResult
{
	// attributes
	private SAP_ITSAM_IDM_Result Result;
	/**
	 * Both payload fields start null. A result built by either constructor carries no status and
	 * no config text until the setters are called, so readers must handle null.
	 */
	private String ConfigString = null; // string representation of the JMX config
	
	// metadata and UI attributes
	private String MethodParametersId = null; // String: Id of Metadata object defining parameters of method
	/**
	 * The metadata and UI fields have no setters. They are fixed by the four-argument constructor
	 * and stay null when the no-argument constructor is used.
	 */
	private String Caption = null; // String: UI information
	private String Description = null; // String: UI information
	private String ElementName = null; // String: UI information
	
	/**
	 * Creates a new <code>ExportConfigResult</code> instance.
	 */
	public SAP_ITSAM_IDM_ExportConfigResult()
	{
	}

	/**
	 * Creates a new <code>ExportConfigResult</code> instance with metadata and UI information
	 * @param MethodParametersId String: Id of Metadata object defining parameters of method
	 * @param Caption String: UI information
	 * @param Description String: UI information
	 * @param ElementName String: UI information
	 */
	public SAP_ITSAM_IDM_ExportConfigResult(
			String MethodParametersId,
			String Caption,
			String Description,
			String ElementName
			)
	{
		// The arguments are stored as given, with no null or empty check.
		super();
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	/**
	 * Returns the Result, which contains the status of the method execution.
	 * 
     * @return SAP_ITSAM_IDM_Result
	 */
	public SAP_ITSAM_IDM_Result getResult() 
	{ 
		return Result; 
	}
	
	/**
	 * Sets the Result, which contains the status of the method execution.
	 * @param Result SAP_ITSAM_IDM_Result object
	 */
	public void setResult(SAP_ITSAM_IDM_Result Result) 
	{ 
		this.Result = Result; 
	}
	
	/**
	 * Returns string representation of the JMX config
	 * 
     * @return string representation of JMX config
	 */
	public String getConfigString() 
	{ 
		return ConfigString; 
	}
	
	/**
	 * Sets string representation of the JMX config
	 * @param ConfigString string representation of JMX config
	 */
	public void setConfigString(String ConfigString) 
	{ 
		// Stores the reference as given. Null is accepted and later returned unchanged by
		// getConfigString.
		this.ConfigString = ConfigString; 
	}

	/**
	 * Returns Id of Metadata definition of parameters passed to this method
	 * 
     * @return String: Id of Metadata definition
	 */
	public String getMethodParametersId() 
	{ 
		return MethodParametersId; 
	}
	
	/**
	 * Returns UI Caption of Metadata for this class
	 * 
     * @return String: UI Caption
	 */
	public String getCaption() 
	{ 
		return Caption; 
	}
	
	/**
	 * Returns UI Description of Metadata for this class
	 * 
     * @return String: UI Description
	 */
	public String getDescription() 
	{ 
		return Description; 
	}
	
	/**
	 * Returns UI ElementName of Metadata for this class
	 * 
     * @return String: UI ElementName
	 */
	public String getElementName() 
	{ 
		return ElementName; 
	}

} // class SAP_ITSAM_IDM_ExportConfigResult
