package com.sap.idm.jmx;

import java.util.Date;

/**
 * The key property of an instance of this class is the job ID.
 * Note that hashCode and equals also support other non-key properties.
 **/
public class SAP_ITSAM_IDM_Job implements Cloneable
{
	// attributes
	private int JobID = 0;
	/**
	 * hashCode and equals compare JobID, JobStatus, JobName, JobDescription, ScheduleRule,
	 * NextScheduledRun, Enabled and TestMode. The four metadata and UI fields are ignored, so two
	 * jobs that differ only in Caption or Description are equal.
	 */
	private int JobStatus = 0;
	private String JobName = null;
	private String JobDescription = null;
	private int ScheduleRule = 0;
	/**
	 * The Date is held by reference. setNextScheduledRun and getNextScheduledRun pass the same
	 * instance in and out, and clone shares it with the copy.
	 */
	private Date NextScheduledRun = null;
	private boolean Enabled = false;
	private boolean TestMode = false;
	
	// metadata and UI attributes
	private String MethodParametersId = null; // String: Id of Metadata object defining parameters of method
	private String Caption = null; // String: UI information
	private String Description = null; // String: UI information
	private String ElementName = null; // String: UI information
	
	/**
	 * Creates a new {@code Job} instance.
	 */
	public SAP_ITSAM_IDM_Job()
	{
	}

	/**
	 * Creates a new {@code Job} instance
	 * @param JobID int: job identifier
	 * @param JobStatus int: job status
	 * @param JobName String: job name
	 * @param JobDescription String: job description
	 * @param ScheduleRule int: schedule rule identifier
	 * @param NextScheduledRun Date: next scheduled run of the job
	 * @param Enabled boolean: if job is enabled
	 * @param TestMode boolean: if job runs in test mode
	 * @param MethodParametersId String: Id of Metadata object defining parameters of method
	 * @param Caption String: UI information
	 * @param Description String: UI information
	 * @param ElementName String: UI information
	 */
	public SAP_ITSAM_IDM_Job(
							 int JobID,
							 int JobStatus,
							 String JobName,
							 String JobDescription,
							 int ScheduleRule,
							 Date NextScheduledRun,
							 boolean Enabled,
							 boolean TestMode,
							 String MethodParametersId,
							 String Caption,
							 String Description,
							 String ElementName)
	{
		super();
		this.JobID = JobID;
		this.JobStatus = JobStatus;
		this.JobName = JobName;
		this.JobDescription = JobDescription;
		this.ScheduleRule = ScheduleRule;
		this.NextScheduledRun = NextScheduledRun;
		this.Enabled = Enabled;
		this.TestMode = TestMode;
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	/**
	 * Delegates to Object#clone()
	 * 
     * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException 
	{ 
		// Shallow copy from Object.clone. The ints and booleans are duplicated, but the String and
		// Date fields point to the same objects as in the original. This works only because the
		// class implements Cloneable; otherwise Object.clone throws CloneNotSupportedException.
		return super.clone(); 
	}
	
	/**
	 * Returns UI Caption of Metadata for this class
	 * @return UI Caption
	 */
	public String getCaption() 
	{ 
		return Caption; 
	}
	
	/**
	 * Returns this attribute
	 * @return String Description
	 */
	public String getDescription() 
	{ 
		return Description; 
	}
	
	/**
	 * Returns this attribute
	 * @return String ElementName
	 */
	public String getElementName() 
	{ 
		return ElementName; 
	}
	
	/**
	 * Returns this attribute
	 * @return int JobID
	 */
	public int getJobID() 
	{ 
		return JobID; 
	}
	
	/**
	 * Returns this attribute
	 * @return String JobName
	 */
	public String getJobName() 
	{ 
		return JobName; 
	}
	
	/**
	 * Returns Id of Metadata definition of parameters passed to this method
	 * @return String Id of Metadata definition of parameters passed to this method
	 */
	public String getMethodParametersId() 
	{ 
		return MethodParametersId; 
	}
	
	/**
	 * Sets this attribute
	 * @param caption  the caption to set
	 */
	public void setCaption(String caption) 
	{ 
		Caption = caption; 
	}
	
	/**
	 * Sets this attribute
	 * @param description  the Description to set
	 */
	public void setDescription(String description) 
	{ 
		Description = description; 
	}
	
	/**
	 * Sets this attribute
	 * @param elementName  the ElementName to set
	 */
	public void setElementName(String elementName) 
	{ 
		ElementName = elementName; 
	}
	
	/**
	 * Sets this attribute
	 * @param jobID  the JobID to set
	 */
	public void setJobID(int jobID) 
	{ 
		JobID = jobID; 
	}
	
	/**
	 * Sets this attribute
	 * @param jobName  the JobName to set
	 */
	public void setJobName(String jobName) 
	{ 
		JobName = jobName; 
	}
	
	/**
	 * Sets Id of Metadata definition of parameters passed to this method
	 * @param methodParametersId String: Id of Metadata definition of parameters passed to this method
	 */
	public void setMethodParametersId(String methodParametersId) 
	{ 
		MethodParametersId = methodParametersId; 
	}

	/**
	 * Returns this attribute
	 * @return boolean Enabled
	 */
	public boolean isEnabled() { return Enabled; }
	
	/**
	 * Returns this attribute
	 * @return String JobDescription
	 */
	public String getJobDescription() { return JobDescription; }
	
	/**
	 * Returns this attribute
	 * @return {@link Date} NextScheduledRun
	 */
	public Date getNextScheduledRun() { return NextScheduledRun; }
	
	/**
	 * Returns this attribute
	 * @return int ScheduleRule
	 */
	public int getScheduleRule() { return ScheduleRule; }
	
	/**
	 * Returns this attribute
	 * @return boolean TestMode
	 */
	public boolean isTestMode() { return TestMode; }
	
	/**
	 * Sets this attribute
	 * @param enabled  the Enabled to set
	 */
	public void setEnabled(boolean enabled) { Enabled = enabled; }
	
	/**
	 * Sets this attribute
	 * @param scheduleRule  the ScheduleRule to set
	 */
	public void setScheduleRule(int scheduleRule) { ScheduleRule = scheduleRule; }
	
	/**
	 * Sets this attribute
	 * @param testMode  the TestMode to set
	 */
	public void setTestMode(boolean testMode) { TestMode = testMode; }

	/**
	 * Returns this attribute
	 * @return int JobStatus
	 */
	public int getJobStatus() 
	{ 
		return JobStatus; 
	}
	
	/**
	 * Sets this attribute
	 * @param jobStatus  the JobStatus to set
	 */
	public void setJobStatus(int jobStatus) 
	{ 
		JobStatus = jobStatus; 
	}
	
	/**
	 * Sets this attribute
	 * @param jobDescription  the JobDescription to set
	 */
	public void setJobDescription(String jobDescription) 
	{ 
		JobDescription = jobDescription; 
	}
	
	/**
	 * Sets this attribute
	 * @param nextScheduledRun  the NextScheduledRun to set
	 */
	public void setNextScheduledRun(Date nextScheduledRun) 
	{ 
		NextScheduledRun = nextScheduledRun; 
	}

	// hashCode

	/**
	 * Returns hashcode
	 * @return hashcode
	 */
	public int hashCode() 
	{
		// A 31-multiplier hash over the same eight fields that equals compares, so equal jobs get
		// equal hashes. The sum wraps silently on int overflow. Changing any of these fields while
		// the job sits in a hash-based collection leaves it under its old hash.
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (Enabled ? 1231 : 1237);
		result = prime * result
				+ ((JobDescription == null) ? 0 : JobDescription.hashCode());
		// Example: with Enabled false, JobDescription null and JobID 5, the value goes 1, then
		// 1268, then 39308, then 39308*31+5 = 1218553 after this step.
		result = prime * result + JobID;
		result = prime * result + ((JobName == null) ? 0 : JobName.hashCode());
		result = prime * result + JobStatus;
		result = prime * result
				+ ((NextScheduledRun == null) ? 0 : NextScheduledRun.hashCode());
		result = prime * result + ScheduleRule;
		result = prime * result + (TestMode ? 1231 : 1237);
		return result;
	}

	// equals

	/**
	 * Checks if this object equals another one by comparing the job properties
	 * 
     * @param obj another object
     * @return boolean
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass, not instanceof, so an instance of a subclass never equals a plain job and
		// equals stays symmetric.
		if (getClass() != obj.getClass())
			return false;
		final SAP_ITSAM_IDM_Job other = (SAP_ITSAM_IDM_Job) obj;
		if (JobID != other.JobID)
			return false;
		// Two null names match, and a null name never matches a non-null one. The same rule
		// applies to JobDescription and NextScheduledRun below.
		if (JobName == null) 
		{
			if (other.JobName != null)
			{
				return false;
			}
		} 
		else if (!JobName.equals(other.JobName))
		{
			return false;
		}
		if (Enabled != other.Enabled)
			return false;
		if (JobDescription == null) 
		{
			if (other.JobDescription != null)
			{
				return false;
			}
		} 
		else if (!JobDescription.equals(other.JobDescription))
		{
			return false;
		}
		if (JobStatus != other.JobStatus)
			return false;
		if (NextScheduledRun == null) 
		{
			if (other.NextScheduledRun != null)
			{
				return false;
			}
		} 
		else if (!NextScheduledRun.equals(other.NextScheduledRun))
		{
			return false;
		}
		if (ScheduleRule != other.ScheduleRule)
			return false;
		if (TestMode != other.TestMode)
			return false;
		return true;
	}

	/**
	 * Returns the string representation of this object 
	 * 
     * @return String
	 */
	public String toString() 
	{
	   String TAB = "    ";

	    String retValue = "";
	
	    
	    // Only the job fields appear; the metadata and UI fields are left out. Null strings and
	    // dates print as "null".
	    retValue = "SAP_ITSAM_IDM_Job ( "
	        + "JobID = " + this.JobID + TAB
	        + "JobStatus = " + this.JobStatus + TAB	        
	        + "JobName = " + this.JobName + TAB	        	        
	        + "JobDescription = " + this.JobDescription + TAB
	        + "ScheduleRule = " + this.ScheduleRule + TAB
	        + "NextScheduledRun = " + this.NextScheduledRun + TAB
	        + "Enabled = " + this.Enabled + TAB
	        + "TestMode = " + this.TestMode + TAB	        
	        + " )";
	
	    return retValue;
	}

} // class SAP_ITSAM_IDM_Job
