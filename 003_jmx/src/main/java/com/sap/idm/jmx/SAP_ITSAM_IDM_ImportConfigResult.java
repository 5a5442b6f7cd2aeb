package com.sap.idm.jmx;

/**
 * This class contains the result from method importConfig (array of import messages).
 **/
public class SAP_ITSAM_IDM_ImportConfigResult
{
	// attributes
	private SAP_ITSAM_IDM_ImportMessage[] Message;
	/**
	 * This class has no Result field, unlike the other result classes in this package. The outcome
	 * is carried as an int instead, which is 0 until setResultCode is called.
	 */
	private int ResultCode = 0;
	
	// metadata and UI attributes
	private String MethodParametersId = null; // String: Id of Metadata object defining parameters of method
	/**
	 * The metadata fields can only be set through the four-argument constructor.
	 */
	private String Caption = null; // String: UI information
	private String Description = null; // String: UI information
	private String ElementName = null; // String: UI information
	
	/**
	 * Creates a new <code>ImportConfigResult</code> instance.
	 */
	public SAP_ITSAM_IDM_ImportConfigResult()
	{
	}

	/**
	 * Creates a new <code>ImportConfigResult</code> instance with metadata and UI information
	 * @param MethodParametersId String: Id of Metadata object defining parameters of method
	 * @param Caption String: UI information
	 * @param Description String: UI information
	 * @param ElementName String: UI information
	 */
	public SAP_ITSAM_IDM_ImportConfigResult(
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
	 * Returns array of log messages received during configuration import
	 * 
     * @return Array of {@link SAP_ITSAM_IDM_ImportMessage} objects
	 */
	public SAP_ITSAM_IDM_ImportMessage[] getMessage() 
	{ 
		// Null until setMessage is called. The array is returned by reference, not copied.
		return Message; 
	}
	
	/**
	 * Sets array of log messages received during configuration import
	 * @param Message Array of {@link SAP_ITSAM_IDM_ImportMessage} objects
	 */
	public void setMessage(SAP_ITSAM_IDM_ImportMessage[] Message) 
	{ 
		this.Message = Message; 
	}
	
	/**
	 * Returns the result code of the import
	 * 
     * @return int: result code
	 */
	public int getResultCode() 
	{ 
		return ResultCode; 
	}
	
	/**
	 * Sets the result code of the import
	 * @param ResultCode int: result code
	 */
	public void setResultCode(int ResultCode) 
	{ 
		// Any int is stored. The code here defines no range or meaning for the value.
		this.ResultCode = ResultCode; 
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

} // class SAP_ITSAM_IDM_ImportConfigResult
