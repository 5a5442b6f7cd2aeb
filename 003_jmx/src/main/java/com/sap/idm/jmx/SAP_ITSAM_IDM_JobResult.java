package com.sap.idm.jmx;

/**
 * This class contains the result of a job query (job details, runs, schedule rules and dispatchers).
 **/
public class SAP_ITSAM_IDM_JobResult
{
	// attributes
	private SAP_ITSAM_IDM_Result Result;
	/**
	 * Job stays null until setJob. The single job and the arrays are set independently, and
	 * nothing here checks that the runs or rules belong to that job.
	 */
	private SAP_ITSAM_IDM_Job Job;
	/**
	 * JobRuns, ScheduleRules and Dispatchers start null in both constructors. Only the setters
	 * fill them, so a caller must check each one before iterating.
	 */
	private SAP_ITSAM_IDM_JobRun[] JobRuns;
	private SAP_ITSAM_IDM_ScheduleRule[] ScheduleRules;
	private SAP_ITSAM_IDM_Dispatcher[] Dispatchers = null; // Array of SAP_ITSAM_IDM_Dispatcher: dispatchers
	
	// metadata and UI attributes
	private String MethodParametersId = null; // String: Id of Metadata object defining parameters of method
	private String Caption = null; // String: UI information
	private String Description = null; // String: UI information
	private String ElementName = null; // String: UI information
	
	/**
	 * Creates a new <code>JobResult</code> instance.
	 */
	public SAP_ITSAM_IDM_JobResult()
	{
	}

	/**
	 * Creates a new <code>JobResult</code> instance with metadata and UI information
	 * @param MethodParametersId String: Id of Metadata object defining parameters of method
	 * @param Caption String: UI information
	 * @param Description String: UI information
	 * @param ElementName String: UI information
	 */
	public SAP_ITSAM_IDM_JobResult(
			String MethodParametersId,
			String Caption,
			String Description,
			String ElementName
			)
	{
		// Only the metadata is taken here. Result, Job and all three arrays are left for the
		// setters.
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
	 * Returns {@link SAP_ITSAM_IDM_Job} object
	 * 
     * @return JMX Job
	 */
	public SAP_ITSAM_IDM_Job getJob() 
	{ 
		return Job; 
	}
	
	/**
	 * Sets {@link SAP_ITSAM_IDM_Job} object
	 * @param Job JMX Job
	 */
	public void setJob(SAP_ITSAM_IDM_Job Job) 
	{ 
		// The Job is stored by reference, so a later change to it through another holder shows
		// here. The array setters below likewise keep the caller's arrays.
		this.Job = Job; 
	}
	
	/**
	 * Returns {@link SAP_ITSAM_IDM_JobRun} objects for this job
	 * 
     * @return Array of JMX JobRuns
	 */
	public SAP_ITSAM_IDM_JobRun[] getJobRuns() { return JobRuns; }
	
	/**
	 * Returns {@link SAP_ITSAM_IDM_ScheduleRule} objects for this job
	 * 
     * @return Array of JMX ScheduleRules
	 */
	public SAP_ITSAM_IDM_ScheduleRule[] getScheduleRules() { return ScheduleRules; }
	
	/**
	 * Sets {@link SAP_ITSAM_IDM_JobRun} objects
	 * @param JobRuns Array of JMX JobRuns
	 */
	public void setJobRuns(SAP_ITSAM_IDM_JobRun[] JobRuns) { this.JobRuns = JobRuns; }

	/**
	 * Sets {@link SAP_ITSAM_IDM_ScheduleRule} objects
	 * @param ScheduleRules Array of JMX ScheduleRules
	 */
	public void setScheduleRules(SAP_ITSAM_IDM_ScheduleRule[] ScheduleRules) { this.ScheduleRules = ScheduleRules; }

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

	/**
	 * Returns array of dispatchers
	 * 
     * @return Array of dispatchers
	 */
	public SAP_ITSAM_IDM_Dispatcher[] getDispatchers() 
	{ 
		return Dispatchers; 
	}
	
	/**
	 * Sets array of dispatchers
	 * @param Dispatchers Array of dispatchers
	 */
	public void setDispatchers(SAP_ITSAM_IDM_Dispatcher[] Dispatchers) 
	{ 
		// Null is accepted and restores the initial state.
		this.Dispatchers = Dispatchers; 
	}

} // class SAP_ITSAM_IDM_JobResult
