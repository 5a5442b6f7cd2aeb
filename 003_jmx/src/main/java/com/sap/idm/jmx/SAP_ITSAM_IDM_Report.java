package com.sap.idm.jmx;

/**
 * Report record. Numbers default to 0 and strings to null, and the four descriptive strings can
 * only be set through the constructor.
 */
public class SAP_ITSAM_IDM_Report 
{
	private int Mskey = 0;
	private String ReportEntry = null;
	private String Status = null;
	private long ReportDate = 0;
	private String ReportName = null;
	/**
	 * This Result is a plain String, not the SAP_ITSAM_IDM_Result object used by the result
	 * holders.
	 */
	private String Result = null;
	

    private String MethodParametersId = null;
    private String Caption            = null;
    private String Description        = null;
    private String ElementName        = null;
	
	public SAP_ITSAM_IDM_Report()
	{
	}
	
	/**
	 * Include all the required fields in the constructor 
	 */	
	public SAP_ITSAM_IDM_Report(String methodParametersId, String caption, String description, String elementName)
	{
		this.MethodParametersId = methodParametersId;
        this.Caption = caption;
        this.Description = description;
        this.ElementName = elementName;
	}

	/**
	 * @return the mskey
	 */
	public int getMskey() 
	{
		return Mskey;
	}

	/**
	 * @param mskey the mskey to set
	 */
	public void setMskey(int mskey) 
	{
		Mskey = mskey;
	}

	/**
	 * @return the reportEntry
	 */
	public String getReportEntry() 
	{
		return ReportEntry;
	}

	/**
	 * @param reportEntry the reportEntry to set
	 */
	public void setReportEntry(String reportEntry) 
	{
		ReportEntry = reportEntry;
	}

	/**
	 * @return the status
	 */
	public String getStatus() 
	{
		return Status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) 
	{
		Status = status;
	}

	/**
	 * @return the reportDate
	 */
	public long getReportDate() 
	{
		return ReportDate;
	}

	/**
	 * @param reportDate the reportDate to set
	 */
	public void setReportDate(long reportDate) 
	{
		// Stored as a plain long, with no conversion or range check in this class.
		ReportDate = reportDate;
	}

	/**
	 * @return the reportName
	 */
	public String getReportName() 
	{
		return ReportName;
	}

	/**
	 * @param reportName the reportName to set
	 */
	public void setReportName(String reportName) 
	{
		ReportName = reportName;
	}

	/**
	 * @return the result
	 */
	public String getResult() 
	{
		return Result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(String result) 
	{
		Result = result;
	}

	/**
	 * @return the methodParametersId
	 */
	public String getMethodParametersId() 
	{
		return MethodParametersId;
	}

	/**
	 * @return the caption
	 */
	public String getCaption() 
	{
		return Caption;
	}

	/**
	 * @return the description
	 */
	public String getDescription() 
	{
		return Description;
	}

	/**
	 * @return the elementName
	 */
	public String getElementName() 
	{
		return ElementName;
	}

	

}
