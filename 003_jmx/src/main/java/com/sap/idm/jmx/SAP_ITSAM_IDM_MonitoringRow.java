/*
 * Represents one row of a monitoring table as an array of cell strings with an integer colour
 * code, plus four descriptive strings fixed by the four-argument constructor.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_MonitoringRow
{
	
	private String[] Data;
	private int Color; 

	private String MethodParametersId = null;
	private String Caption            = null;
	private String Description        = null;
	private String ElementName        = null;
	
    public SAP_ITSAM_IDM_MonitoringRow()
	{
	}
	
	/**
	 * Include all the required fields in the constructor 
	 */	
    public SAP_ITSAM_IDM_MonitoringRow(String methodParametersId, String caption, String description, String elementName)
	{
		this.MethodParametersId = methodParametersId;
        this.Caption            = caption;
        this.Description        = description;
        this.ElementName        = elementName;

        // These set Data and Color to the same null and zero the fields already default to, so
        // both constructors yield a row with no cells and colour 0 until the setters run.
        this.Data = null;
        this.Color = 0;
	}
    
	public String[] getData()
	{
		return Data;
	}
	
	public void setData(String[] data)
	{
		Data=data;
	}
	
	public int getColor()
	{
		return Color;
	}
	
	public void setColor(int color)
	{
		Color=color;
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
