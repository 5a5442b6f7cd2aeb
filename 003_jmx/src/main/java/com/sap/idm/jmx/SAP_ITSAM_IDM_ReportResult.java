package com.sap.idm.jmx;

/**
 * Report list plus a call Result. Reports starts null rather than empty, so callers must check
 * getReports for null.
 */
public class SAP_ITSAM_IDM_ReportResult 
{
	private SAP_ITSAM_IDM_Report [] Reports; 	
	private SAP_ITSAM_IDM_Result Result;


    private String MethodParametersId = null;
    private String Caption            = null;
    private String Description        = null;
    private String ElementName        = null;
	

	public SAP_ITSAM_IDM_ReportResult()
	{
	}
	
	/**
	 * Include all the required fields in the constructor 
	 */	
	public SAP_ITSAM_IDM_ReportResult(String methodParametersId, String caption, String description, String elementName)
	{
		this.MethodParametersId = methodParametersId;
        this.Caption = caption;
        this.Description = description;
        this.ElementName = elementName;
	}
	
	/**
	 * @return the Reports
	 */
	public SAP_ITSAM_IDM_Report[] getReports() 
	{
		return Reports;
	}

	/**
	 * @param reports the Reports to set
	 */
	public void setReports(SAP_ITSAM_IDM_Report[] reports) 
	{
		// Keeps the caller's array reference; edits to its entries show through getReports.
		Reports = reports;
	}

	/**
	 * @return the result
	 */
	public SAP_ITSAM_IDM_Result getResult() 
	{
		return Result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(SAP_ITSAM_IDM_Result result) 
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
