package com.sap.idm.jmx;

/**
 * The key property of an instance of this class is job ID.
 * Note that hashCode and equals use JobID, JobName and Description.
 * JobInfo contains only the most essential properties of a job (in contrast to the Job object).
 **/
public class SAP_ITSAM_IDM_JobInfo implements Cloneable
{
	// attributes
	private int JobID = 0;
	/**
	 * hashCode and equals use JobID, JobName and Description, where Description is one of the UI
	 * fields below. Caption, ElementName and MethodParametersId play no part.
	 */
	private String JobName = null;
	
	// metadata and UI attributes
	private String MethodParametersId = null; // String: Id of Metadata object defining parameters of method
	private String Caption = null; // String: UI information
	private String Description = null; // String: UI information
	private String ElementName = null; // String: UI information
	
	/**
	 * Creates a new {@code JobInfo} instance.
	 */
	public SAP_ITSAM_IDM_JobInfo()
	{
	}

	/**
	 * Creates a new {@code JobInfo} instance
	 * @param JobID int: job identifier
	 * @param JobName String: job name
	 * @param MethodParametersId String: Id of Metadata object defining parameters of method
	 * @param Caption String: UI information
	 * @param Description String: UI information
	 * @param ElementName String: UI information
	 */
	public SAP_ITSAM_IDM_JobInfo(
								 int JobID,
								 String JobName,
								 String MethodParametersId,
								 String Caption,
								 String Description,
								 String ElementName)
	{
		super();
		this.JobID = JobID;
		this.JobName = JobName;
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	/**
	 * Delegates to Object#clone()
	 *
     * @return the result of Object#clone()
     * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException 
	{ 
		// Shallow copy: the clone refers to the same String objects as the original.
		return super.clone(); 
	}
	
	/**
	 * Returns UI Caption of Metadata for this class
	 * @return String UI Caption of Metadata for this class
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
	 * Sets this attribute
	 * @param Caption  the Caption to set
	 */
	public void setCaption(String Caption) 
	{ 
		this.Caption = Caption; 
	}
	
	/**
	 * Sets this attribute
	 * @param Description  the Description to set
	 */
	public void setDescription(String Description) 
	{ 
		// Description takes part in equals and hashCode, so calling this on an instance stored in
		// a HashSet or as a HashMap key leaves it under its old hash.
		this.Description = Description; 
	}
	
	/**
	 * Sets this attribute
	 * @param ElementName  the ElementName to set
	 */
	public void setElementName(String ElementName) 
	{ 
		this.ElementName = ElementName; 
	}
	
	/**
	 * Sets this attribute
	 * @param JobID  the JobID to set
	 */
	public void setJobID(int JobID) 
	{ 
		// JobID and JobName also feed hashCode, so the same caution applies to them.
		this.JobID = JobID; 
	}
	
	/**
	 * Sets this attribute
	 * @param JobName  the JobName to set
	 */
	public void setJobName(String JobName) 
	{ 
		this.JobName = JobName; 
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
	 * Sets Id of Metadata definition of parameters passed to this method
	 * @param MethodParametersId String: Id of Metadata definition of parameters passed to this method
	 */
	public void setMethodParametersId(String MethodParametersId) 
	{ 
		this.MethodParametersId = MethodParametersId; 
	}

	// hashCode

	/**
	 * Returns hashcode
	 * @return hashcode
	 */
	public int hashCode() 
	{
		// Example: JobID 5 with Description and JobName null gives 1, then 31, then 31*31+5 = 966,
		// then 966*31 = 29946.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((Description == null) ? 0 : Description.hashCode());
		result = prime * result + JobID;
		result = prime * result + ((JobName == null) ? 0 : JobName.hashCode());
		return result;
	}

	// equals
	
	/**
	 * Checks if this object equals another one
	 * @param obj another object
	 * @return boolean
	 */
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because of the getClass comparison, a subclass instance is never equal to a plain
		// JobInfo.
		if (getClass() != obj.getClass())
			return false;
		final SAP_ITSAM_IDM_JobInfo other = (SAP_ITSAM_IDM_JobInfo) obj;
		if (JobID != other.JobID)
			return false;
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
		if (Description == null) 
		{
			if (other.Description != null)
			{
				return false;
			}
		} 
		else if (!Description.equals(other.Description))
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the string representation of this object 
	 * @return String
	 */
	public String toString() {
		final String TAB = "    ";

		String retValue = "";

		// Prints the same three fields that equals compares.
		retValue = "SAP_ITSAM_IDM_JobInfo ( " + "JobID = " + this.JobID + TAB
				+ "JobName = " + this.JobName + TAB + "Description = "
				+ this.Description + TAB + " )";

		return retValue;
	}

} // class SAP_ITSAM_IDM_JobInfo
