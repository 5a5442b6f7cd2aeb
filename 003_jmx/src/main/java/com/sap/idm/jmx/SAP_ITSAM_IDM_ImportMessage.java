package com.sap.idm.jmx;

/**
 * <p>
 * This class holds a log message received during configuration import.
 * Instances of this class are contained in a {@link SAP_ITSAM_IDM_ImportConfigResult} class.
 * <p>
 **/
public class SAP_ITSAM_IDM_ImportMessage
{
	// attributes
	private String Timestamp = null;
	/**
	 * Severity defaults to 0, and Timestamp and Message default to null. An instance from either
	 * constructor has no log content until the setters run.
	 */
	private int Severity = 0;
	private String Message = null;
	
	// metadata and UI attributes
	private String MethodParametersId = null; // String: Id of Metadata object defining parameters of method
	/**
	 * The metadata fields have getters only and are fixed at construction.
	 */
	private String Caption = null; // String: UI information
	private String Description = null; // String: UI information
	private String ElementName = null; // String: UI information
	
	/**
	 * Creates a new {@code ImportMessage} instance.
	 */
	public SAP_ITSAM_IDM_ImportMessage()
	{
	}

	/**
	 * Creates a new {@code ImportMessage} instance with metadata and UI information
	 * @param MethodParametersId String: Id of Metadata object defining parameters of method
	 * @param Caption String: UI information
	 * @param Description String: UI information
	 * @param ElementName String: UI information
	 */
	public SAP_ITSAM_IDM_ImportMessage(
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
	 * Returns Timestamp of log message
	 * 
     * @return String: Timestamp of log message
	 */
	public String getTimestamp() 
	{ 
		// Timestamp is kept as a plain String. No format is parsed or checked here, so ordering
		// messages by it depends on whatever the producer wrote.
		return Timestamp; 
	}
	
	/**
	 * Sets Timestamp of log message
	 * @param Timestamp String: Timestamp of log message
	 */
	public void setTimestamp(String Timestamp) 
	{ 
		this.Timestamp = Timestamp; 
	}
	
	/**
	 * Returns severity of log message
	 * 
     * @return int: severity of log message
	 */
	public int getSeverity() 
	{ 
		return Severity; 
	}
	
	/**
	 * Sets severity of log message
	 * @param Severity int: severity of log message
	 */
	public void setSeverity(int Severity) 
	{ 
		// Any int is stored; no range is enforced here.
		this.Severity = Severity; 
	}
	
	/**
	 * Returns Message of log message
	 * 
     * @return String: Message of log message
	 */
	public String getMessage() 
	{ 
		return Message; 
	}
	
	/**
	 * Sets Message of log message
	 * @param Message String: Message of log message
	 */
	public void setMessage(String Message) 
	{ 
		// getMessage here returns one String, while getMessage on the import result returns the
		// whole array of messages.
		this.Message = Message; 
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

} // class SAP_ITSAM_IDM_ImportMessage
