/*
 * Describes one template class. It holds the template's name, description, parameters and
 * attributes, all settable, plus a result object. It also carries the same four descriptive
 * strings used by the other result holders, which have getters only. The no-argument constructor
 * leaves the descriptive strings and Parameters and Attributes null, while TemplateClass and
 * TemplateDescription start empty.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_TemplateClass {

	private SAP_ITSAM_IDM_Result result;

	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;
	/**
	 * Unlike the other strings, these two default to empty strings, so a default-built instance
	 * returns "" rather than null from their getters.
	 */
	private String TemplateClass = ""; 
	private String TemplateDescription = "";
	private String Parameters = null;	
	private String Attributes = null;

	public SAP_ITSAM_IDM_TemplateClass() {
	}

	/**
	 * The first four arguments fill the settable template fields and the last four fill the fixed
	 * descriptive ones. The assignments run in a different order from the parameters, but each
	 * value lands in the field of the same name.
	 */
	public SAP_ITSAM_IDM_TemplateClass(String TemplateClass, String TemplateDescription, String Parameters, String Attributes, 
			                           String MethodParametersId, String Caption, String Description, String ElementName) {
		this.TemplateDescription = TemplateDescription;
		this.Parameters = Parameters;
		this.TemplateClass = TemplateClass;
		this.Attributes = Attributes;

		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	public String getTemplateDescription() {
		return TemplateDescription;
	}

	public void setTemplateDescription(String description) {
		this.TemplateDescription = description;
	}

	public String getParameters() {
		return Parameters;
	}

	public void setParameters(String parameters) {
		Parameters = parameters;
	}

	public String getAttributes() {
		return Attributes;
	}

	public void setAttributes(String attributes) {
		Attributes = attributes;
	}

	public String getTemplateClass() {
		return TemplateClass;
	}

	public void setTemplateClass(String templateclass) {
		this.TemplateClass = templateclass;
	}

	/**
	 * Lower-case accessor names as they stand; callers must use getresult and setresult exactly.
	 */
	public SAP_ITSAM_IDM_Result getresult() {
		return result;
	}

	public void setresult(SAP_ITSAM_IDM_Result result) {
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
