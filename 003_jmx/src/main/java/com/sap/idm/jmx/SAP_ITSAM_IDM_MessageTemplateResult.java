/*
 * Carries the outcome of a message-template query: a result status, an array of templates and two
 * key-value lists, plus four descriptive strings fixed at construction. The arrays are filled
 * through setters after construction and handed back by reference, so callers share one array with
 * this holder. The descriptive strings have no setters.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_MessageTemplateResult 
{
	
	/**
	 * Stays null until setResult is called, because neither constructor sets it.
	 */
	private SAP_ITSAM_IDM_Result Result;
	private SAP_ITSAM_IDM_MessageTemplate [] MessageTemplate;
	
	private SAP_ITSAM_IDM_KeyValuePair [] MessageTemplateIDList;
	private SAP_ITSAM_IDM_KeyValuePair [] TemplateLanguageList;
	
    /**
     * These four strings can only be set through the four-argument constructor. The no-argument
     * one leaves them null.
     */
    private String MethodParametersId = null;
    private String Caption            = null;
    private String Description        = null;
    private String ElementName        = null;
	
	
	public SAP_ITSAM_IDM_MessageTemplateResult()
	{
		
	}	
	
	/**
	 * Include all the required fields in the constructor 
	 */
	public SAP_ITSAM_IDM_MessageTemplateResult(String methodParametersId, String caption, String description, String elementName)
	{
		this.MethodParametersId = methodParametersId;
		this.Caption = caption;
		this.Description = description;
		this.ElementName = elementName;
	}
	
	public SAP_ITSAM_IDM_Result getResult()
	{
		return Result;
	}
	
	public void setResult(SAP_ITSAM_IDM_Result Result)
	{
		this.Result = Result;
	}
	

	public SAP_ITSAM_IDM_MessageTemplate[] getMessageTemplate() 
	{
		return MessageTemplate;
	}

	/**
	 * Stores the caller's array itself, not a copy, so later changes to that array show through
	 * getMessageTemplate.
	 */
	public void setMessageTemplate(SAP_ITSAM_IDM_MessageTemplate[] MessageTemplate) 
	{
		this.MessageTemplate = MessageTemplate;
	}
	
	public SAP_ITSAM_IDM_KeyValuePair[] getTemplateLanguageList() 
	{
		return TemplateLanguageList;
	}

	public void setTemplateLanguageList(SAP_ITSAM_IDM_KeyValuePair[] TemplLanguageList) 
	{
		this.TemplateLanguageList = TemplLanguageList;
	}	

	public SAP_ITSAM_IDM_KeyValuePair[] getMessageTemplateIDList() 
	{
		return MessageTemplateIDList;
	}

	public void setMessageTemplateIDList(SAP_ITSAM_IDM_KeyValuePair[] MsgTemplIDList) 
	{
		this.MessageTemplateIDList = MsgTemplIDList;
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
