/*
 * Mutable value holder for one run's figures: twenty fields of counts, tallies, identifiers, log
 * data and descriptive strings, read and written through plain getters and setters. Nothing is
 * computed from the fields. Callers fill them either through the all-fields constructor or one by
 * one after the no-argument constructor. equals and hashCode use the same seventeen fields and
 * leave out Caption, ElementName and MethodParametersId, so runs that differ only in those compare
 * equal and hash alike. clone gives a shallow copy, and toString renders a one-line summary.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_JobRun implements Cloneable {

	/**
	 * Numeric fields default to 0 and reference fields to null, so a run built with the
	 * no-argument constructor reports zero counts and null text until its setters are called.
	 */
	private int Additions = 0;
	private String Caption = null;
	private int Deletions = 0;
	private String Description = null;
	private String Dispatcher = null;
	private String ElementName = null;
	private int Errors = 0;
	private int JobId = 0;
	private String JobName = null;
	/**
	 * Held as a mutable java.util.Date reference that the constructor, getter and setter store and
	 * return without copying, so a caller who changes the Date changes this run's state and its
	 * hash code.
	 */
	private java.util.Date LogDate = null;
	private String LogDetails = null;
	private int LogId = 0;
	private String LogPath = null;
	private String MethodParametersId = null;
	private int Modifications = 0;
	private int NoOperations = 0;
	private int State = 0;
	private int TimeUsed = 0;
	private int TotalOperations = 0;
	private int Warnings = 0;

	public SAP_ITSAM_IDM_JobRun() {
	}

	/**
	 * Arguments follow the alphabetical order of the field declarations, not the order toString
	 * prints them. Many int parameters sit next to each other, so two swapped counts still
	 * compile; match each argument to its parameter name when calling.
	 */
	public SAP_ITSAM_IDM_JobRun(int Additions, String Caption, int Deletions, String Description, String Dispatcher, String ElementName, int Errors, int JobId, String JobName, java.util.Date LogDate,
			String LogDetails, int LogId, String LogPath, String MethodParametersId, int Modifications, int NoOperations, int State, int TimeUsed, int TotalOperations, int Warnings) {
		this.Additions = Additions;
		this.Caption = Caption;
		this.Deletions = Deletions;
		this.Description = Description;
		this.Dispatcher = Dispatcher;
		this.ElementName = ElementName;
		this.Errors = Errors;
		this.JobId = JobId;
		this.JobName = JobName;
		this.LogDate = LogDate;
		this.LogDetails = LogDetails;
		this.LogId = LogId;
		this.LogPath = LogPath;
		this.MethodParametersId = MethodParametersId;
		this.Modifications = Modifications;
		this.NoOperations = NoOperations;
		this.State = State;
		this.TimeUsed = TimeUsed;
		this.TotalOperations = TotalOperations;
		this.Warnings = Warnings;
	}

	/**
	 * Object.clone makes a shallow copy: the ints are duplicated, but the String fields and
	 * LogDate are shared with the original. The class implements Cloneable, so the exception is
	 * not raised here, yet callers must still handle it because it is declared.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public int getAdditions() {
		return Additions;
	}

	public String getCaption() {
		return Caption;
	}

	public int getDeletions() {
		return Deletions;
	}

	public String getDescription() {
		return Description;
	}

	public String getDispatcher() {
		return Dispatcher;
	}

	public String getElementName() {
		return ElementName;
	}

	public int getErrors() {
		return Errors;
	}

	public int getJobId() {
		return JobId;
	}

	public String getJobName() {
		return JobName;
	}

	public java.util.Date getLogDate() {
		return LogDate;
	}

	public String getLogDetails() {
		return LogDetails;
	}

	public int getLogId() {
		return LogId;
	}

	public String getLogPath() {
		return LogPath;
	}

	public String getMethodParametersId() {
		return MethodParametersId;
	}

	public int getModifications() {
		return Modifications;
	}

	public int getNoOperations() {
		return NoOperations;
	}

	public int getState() {
		return State;
	}

	public int getTimeUsed() {
		return TimeUsed;
	}

	public int getTotalOperations() {
		return TotalOperations;
	}

	public int getWarnings() {
		return Warnings;
	}

	public void setAdditions(int additions) {
		Additions = additions;
	}

	public void setCaption(String caption) {
		Caption = caption;
	}

	public void setDeletions(int deletions) {
		Deletions = deletions;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setDispatcher(String dispatcher) {
		Dispatcher = dispatcher;
	}

	public void setElementName(String elementName) {
		ElementName = elementName;
	}

	public void setErrors(int errors) {
		Errors = errors;
	}

	public void setJobId(int jobId) {
		JobId = jobId;
	}

	public void setJobName(String jobName) {
		JobName = jobName;
	}

	public void setLogDate(java.util.Date logDate) {
		LogDate = logDate;
	}

	public void setLogDetails(String logDetails) {
		LogDetails = logDetails;
	}

	public void setLogId(int logId) {
		LogId = logId;
	}

	public void setLogPath(String logPath) {
		LogPath = logPath;
	}

	public void setMethodParametersId(String methodParametersId) {
		MethodParametersId = methodParametersId;
	}

	public void setModifications(int modifications) {
		Modifications = modifications;
	}

	public void setNoOperations(int noOperations) {
		NoOperations = noOperations;
	}

	public void setState(int state) {
		State = state;
	}

	public void setTimeUsed(int timeUsed) {
		TimeUsed = timeUsed;
	}

	public void setTotalOperations(int totalOperations) {
		TotalOperations = totalOperations;
	}

	public void setWarnings(int warnings) {
		Warnings = warnings;
	}

	@Override
	public int hashCode() {
		// Folds each field with the multiplier 31, using the same fields equals compares, and a
		// null reference adds 0. For example, with Additions 2 and Deletions 3 the first two steps
		// give 31*1+2 = 33, then 31*33+3 = 1026. Later steps keep multiplying and may wrap around,
		// which Java int arithmetic defines.
		final int prime = 31;
		int result = 1;
		result = prime * result + Additions;
		result = prime * result + Deletions;
		result = prime * result + ((Description == null) ? 0 : Description.hashCode());
		result = prime * result + ((Dispatcher == null) ? 0 : Dispatcher.hashCode());
		result = prime * result + Errors;
		result = prime * result + JobId;
		result = prime * result + ((JobName == null) ? 0 : JobName.hashCode());
		result = prime * result + ((LogDate == null) ? 0 : LogDate.hashCode());
		result = prime * result + ((LogDetails == null) ? 0 : LogDetails.hashCode());
		result = prime * result + LogId;
		result = prime * result + ((LogPath == null) ? 0 : LogPath.hashCode());
		result = prime * result + Modifications;
		result = prime * result + NoOperations;
		result = prime * result + State;
		result = prime * result + TimeUsed;
		result = prime * result + TotalOperations;
		result = prime * result + Warnings;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// After the identity shortcut come the null check and the exact-class check, so an
		// instance of a subclass never equals an instance of this class.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SAP_ITSAM_IDM_JobRun other = (SAP_ITSAM_IDM_JobRun) obj;
		// The int identifiers are compared first, so runs with different identifiers are rejected
		// before any String or Date comparison.
		if (LogId != other.LogId)
			return false;
		if (JobId != other.JobId)
			return false;
		if (Additions != other.Additions)
			return false;
		if (Deletions != other.Deletions)
			return false;
		// Every reference field uses the same null-safe pattern: two nulls match, a null and a
		// non-null differ, and otherwise String or Date equals decides.
		if (Description == null) {
			if (other.Description != null)
				return false;
		} else if (!Description.equals(other.Description))
			return false;
		if (Dispatcher == null) {
			if (other.Dispatcher != null)
				return false;
		} else if (!Dispatcher.equals(other.Dispatcher))
			return false;
		if (Errors != other.Errors)
			return false;
		if (JobName == null) {
			if (other.JobName != null)
				return false;
		} else if (!JobName.equals(other.JobName))
			return false;
		if (LogDate == null) {
			if (other.LogDate != null)
				return false;
		} else if (!LogDate.equals(other.LogDate))
			return false;
		if (LogDetails == null) {
			if (other.LogDetails != null)
				return false;
		} else if (!LogDetails.equals(other.LogDetails))
			return false;
		if (LogPath == null) {
			if (other.LogPath != null)
				return false;
		} else if (!LogPath.equals(other.LogPath))
			return false;
		if (Modifications != other.Modifications)
			return false;
		if (NoOperations != other.NoOperations)
			return false;
		if (State != other.State)
			return false;
		if (TimeUsed != other.TimeUsed)
			return false;
		if (TotalOperations != other.TotalOperations)
			return false;
		if (Warnings != other.Warnings)
			return false;
		return true;
	}

	/**
	 * Prints sixteen fields in its own order, each followed by four spaces, and leaves out
	 * Caption, ElementName, MethodParametersId and LogDetails. Null references print as null, and
	 * LogDate uses Date.toString. For example, LogId 5 and JobId 7 start the text as
	 * SAP_ITSAM_IDM_JobRun ( LogId = 5    JobId = 7.
	 */
	public String toString() {
		final String TAB = "    ";

		StringBuilder retValue = new StringBuilder();

		// A TAB comes before the closing " )", so the text always ends with five spaces and a
		// parenthesis.
		retValue.append("SAP_ITSAM_IDM_JobRun ( ").append("LogId = ").append(this.LogId).append(TAB).append("JobId = ").append(this.JobId).append(TAB).append("JobName = ").append(this.JobName).append(
				TAB).append("State = ").append(this.State).append(TAB).append("Errors = ").append(this.Errors).append(TAB).append("Warnings = ").append(this.Warnings).append(TAB).append(
				"TotalOperations = ").append(this.TotalOperations).append(TAB).append("Description = ").append(this.Description).append(TAB).append("Additions = ").append(this.Additions).append(TAB)
				.append("Modifications = ").append(this.Modifications).append(TAB).append("Deletions = ").append(this.Deletions).append(TAB).append("NoOperations = ").append(this.NoOperations)
				.append(TAB).append("LogDate = ").append(this.LogDate).append(TAB).append("LogPath = ").append(this.LogPath).append(TAB).append("TimeUsed = ").append(this.TimeUsed).append(TAB).append(
				"Dispatcher = ").append(this.Dispatcher).append(TAB).append(" )");

		return retValue.toString();
	}
};
