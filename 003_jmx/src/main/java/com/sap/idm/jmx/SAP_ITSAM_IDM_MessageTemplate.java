/*
 * Holds a message template: an id, a description, a language, an int type, template text, a
 * subject, parameters and a template class. It also holds a result object and four descriptive
 * strings. The no-argument constructor leaves the template strings empty, Type at -1, and the
 * result and descriptive strings null. The twelve-argument constructor sets every field except the
 * result, which only setresult fills. Every template field has a setter, but the four descriptive
 * strings do not.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_MessageTemplate {

	private SAP_ITSAM_IDM_Result result;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;
	
	/**
	 * The template strings start empty rather than null with the no-argument constructor, but the
	 * twelve-argument constructor stores whatever it is given, null included.
	 */
	private String ID="";
	private String MessageDescription="";
	private String Language="";
	/**
	 * Starts at -1 with the no-argument constructor, unlike the int fields of the other classes in
	 * this package, which start at 0.
	 */
	private int Type=-1 ;
	private String Template="";
	private String Subject="";
	private String Parameters="";
	private String TemplateClass="";
	
	public SAP_ITSAM_IDM_MessageTemplate() {
	}
	
	public SAP_ITSAM_IDM_MessageTemplate
		(String Id, String MessageDescription,String Language,int Type, String Template, String Subject,
				String Parameters, String TemplateClass, String MethodParametersId, String Caption, String Description, String ElementName) {
		super();
		ID = Id;
		this.MessageDescription = MessageDescription;
		this.Language = Language;
		this.Type = Type;
		this.Template = Template;
		this.Subject = Subject;
		this.Parameters = Parameters;
		this.TemplateClass = TemplateClass;
		
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}


	public String getID() {
		return ID;
	}

	public void setID(String id) {
		this.ID = id;
	}

	public String getMessageDescription() {
		return MessageDescription;
	}

	public void setMessageDescription(String messageDescription) {
		this.MessageDescription = messageDescription;
	}

	public String getLanguage() {
		return Language;
	}

	public void setLanguage(String language) {
		this.Language = language;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		this.Type = type;
	}

	public String getTemplate() {
		return Template;
	}

	public void setTemplate(String template) {
		this.Template = template;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		this.Subject = subject;
	}

	public String getParameters() {
		return Parameters;
	}

	public void setParameters(String parameters) {
		this.Parameters = parameters;
	}

	public String getTemplateClass() {
		return TemplateClass;
	}

	public void setTemplateClass(String templateclass) {
		this.TemplateClass = templateclass;
	}
	
	
	/**
	 * Lower-case accessor pair for the result field, which is null after either constructor until
	 * setresult is called.
	 */
	public SAP_ITSAM_IDM_Result getresult(){
		return this.result;
	}
	
	public void setresult(SAP_ITSAM_IDM_Result result){
		this.result = result;
	}
	
	public String getMethodParametersId() {
		return MethodParametersId;
	}

	public String getCaption() {
		return Caption;
	}

	public String getDescription() {
		return Description;
	}

	public String getElementName() {
		return ElementName;
	}
	
	
	
	
	
	
}
