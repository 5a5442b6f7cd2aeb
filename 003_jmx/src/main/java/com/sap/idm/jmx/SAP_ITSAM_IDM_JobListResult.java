package com.sap.idm.jmx;

/**
 * This class contains the result from method getJobList (array of job info entries).
 **/
public class SAP_ITSAM_IDM_JobListResult
{
	// attributes
	private SAP_ITSAM_IDM_Result Result;
	/**
	 * Unlike the arrays in the other result classes, this one is never null unless a caller sets
	 * it so.
	 */
	private SAP_ITSAM_IDM_JobInfo[] JobInfos;
	
	// metadata and UI attributes
	private String MethodParametersId = null; // String: Id of Metadata object defining parameters of method
	private String Caption = null; // String: UI information
	private String Description = null; // String: UI information
	private String ElementName = null; // String: UI information
	
	/**
	 * Creates a new {@code JobListResult} instance.
	 */
	public SAP_ITSAM_IDM_JobListResult()
	{
		// Starts with an empty array, so getJobInfos returns a zero-length array rather than null
		// when no jobs were added.
		this.JobInfos = new SAP_ITSAM_IDM_JobInfo[0];
	}

	/**
	 * Creates a new {@code JobListResult} instance with metadata and UI information
	 * @param MethodParametersId String: Id of Metadata object defining parameters of method
	 * @param Caption String: UI information
	 * @param Description String: UI information
	 * @param ElementName String: UI information
	 */
	public SAP_ITSAM_IDM_JobListResult(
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
		// Set after the metadata so that both constructors give the same non-null starting array.
		this.JobInfos = new SAP_ITSAM_IDM_JobInfo[0];
	}

	/**
	 * Returns the Result, which contains the status of the method execution.
	 * 
     * @return Result SAP_ITSAM_IDM_Result object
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
	 * Returns array of {@link SAP_ITSAM_IDM_JobInfo} objects
	 * 
     * @return JobInfos
	 */
	public SAP_ITSAM_IDM_JobInfo[] getJobInfos() 
	{ 
		// The stored array is returned directly, so writes to it change this result.
		return JobInfos; 
	}
	
	/**
	 * Sets array of {@link SAP_ITSAM_IDM_JobInfo} objects
	 * @param JobInfos Array of {@link SAP_ITSAM_IDM_JobInfo}
	 */
	public void setJobInfos(SAP_ITSAM_IDM_JobInfo[] JobInfos) 
	{ 
		// Null is accepted here and replaces the empty default, after which getJobInfos returns
		// null.
		this.JobInfos = JobInfos; 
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

} // class SAP_ITSAM_IDM_JobListResult
