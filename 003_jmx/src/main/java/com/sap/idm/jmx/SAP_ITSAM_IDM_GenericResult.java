package com.sap.idm.jmx;

/**
 * This class contains the result from method genericMethod (array of key value pairs).
 **/
public class SAP_ITSAM_IDM_GenericResult
{
	// attributes
	private SAP_ITSAM_IDM_Result Result;
	/**
	 * There is no initial array here, unlike in the job list result. getKeyValuePairs returns
	 * null, not an empty array, until setKeyValuePairs is called.
	 */
	private SAP_ITSAM_IDM_KeyValuePair[] KeyValuePairs;
	
	// metadata and UI attributes
	private String MethodParametersId = null;
	/**
	 * These four fields are set only by the four-argument constructor. There are no setters, so
	 * they remain null for an instance made with the default constructor.
	 */
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;
	
	/**
	 * Creates a new {@code GenericResult} instance.
	 */
	public SAP_ITSAM_IDM_GenericResult()
	{
	}

	/**
	 * Creates a new {@code GenericResult} instance with metadata and UI information
	 * @param MethodParametersId String: Id of Metadata object defining parameters of method
	 * @param Caption String: UI information
	 * @param Description String: UI information
	 * @param ElementName String: UI information
	 */
	public SAP_ITSAM_IDM_GenericResult(
			String MethodParametersId,
			String Caption,
			String Description,
			String ElementName
			)
	{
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
	 * Returns array of key value pairs
	 * 
     * @return array of key value pairs
	 */
	public SAP_ITSAM_IDM_KeyValuePair[] getKeyValuePairs() 
	{ 
		return KeyValuePairs; 
	}
	
	/**
	 * Sets array of key value pairs
	 * @param KeyValuePairs array of key value pairs
	 */
	public void setKeyValuePairs(SAP_ITSAM_IDM_KeyValuePair[] KeyValuePairs) 
	{ 
		// The array reference is kept, not copied, so later changes to the caller's array show
		// through getKeyValuePairs.
		this.KeyValuePairs = KeyValuePairs; 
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

} // class SAP_ITSAM_IDM_GenericResult
