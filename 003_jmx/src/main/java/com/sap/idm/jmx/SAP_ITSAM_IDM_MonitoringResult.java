/*
 * Holds the data of a monitoring table: a result status, column names, an array of row objects and
 * a list of presentation strings, along with four descriptive strings set only by the
 * four-argument constructor. A table is assembled by calling the setters after construction. Every
 * array is stored and returned by reference, not copied.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_MonitoringResult
{

	private SAP_ITSAM_IDM_Result result;
	/**
	 * TableFields, TableData and FieldPresentation start null, so a reader must check for null
	 * before iterating if the setters were not called.
	 */
	private String[] TableFields = null;
	private SAP_ITSAM_IDM_MonitoringRow[] TableData;
	private String[] FieldPresentation = null;

	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public SAP_ITSAM_IDM_MonitoringResult()
	{
	}

	/**
	 * Include all the required fields in the constructor
	 */
	public SAP_ITSAM_IDM_MonitoringResult(String methodParametersId, String caption, String description, String elementName)
	{
		this.MethodParametersId = methodParametersId;
		this.Caption = caption;
		this.Description = description;
		this.ElementName = elementName;
	}

	public SAP_ITSAM_IDM_Result getresult()
	{
		return result;
	}

	public void setresult(SAP_ITSAM_IDM_Result result)
	{
		this.result = result;
	}

	public String[] getTableFields()
	{
		return TableFields;
	}

	public void setTableFields(String[] tableFields)
	{
		TableFields = tableFields;
	}
	
	public SAP_ITSAM_IDM_MonitoringRow[] getTableData()
	{
		return TableData;
	}

	public void setTableData(SAP_ITSAM_IDM_MonitoringRow[] tableData)
	{
		this.TableData = tableData;
	}

	public String[] getFieldPresentation()
	{
		return FieldPresentation;
	}

	public void setFieldPresentation(String[] fieldPresentation)
	{
		FieldPresentation = fieldPresentation;
	}


	public String getMethodParametersId()
	{
		return MethodParametersId;
	}

	public String getCaption()
	{
		return Caption;
	}

	public String getDescription()
	{
		return Description;
	}

	public String getElementName()
	{
		return ElementName;
	}

}
