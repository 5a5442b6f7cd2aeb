/*
 * Wraps a result object together with an array of template class entries and the four descriptive
 * strings, which only the four-argument constructor sets. Result and the array are set afterwards
 * through setters and are null until then.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_TemplateClassResult {
	
	private SAP_ITSAM_IDM_Result Result;
	private SAP_ITSAM_IDM_TemplateClass [] TemplateClass;
    private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;
	
    public SAP_ITSAM_IDM_TemplateClassResult() {
    }
    
    public SAP_ITSAM_IDM_TemplateClassResult(String MethodParametersId, String Caption, String Description, String ElementName) {
    	this.MethodParametersId = MethodParametersId;
    	this.Caption = Caption;
    	this.Description = Description;    	
    	this.ElementName = ElementName;    		
    }    

    public SAP_ITSAM_IDM_Result getResult() {
    	return Result;
    }

	public void setResult(SAP_ITSAM_IDM_Result result) {
		Result = result;
	}
	
	/**
	 * The array is returned and stored by reference. Element changes made through either side are
	 * seen by both, and the value is null if never set.
	 */
	public SAP_ITSAM_IDM_TemplateClass[] getTemplateClass() {
		return TemplateClass;
	}

	public void setTemplateClass(SAP_ITSAM_IDM_TemplateClass[] templateclass) {
		TemplateClass = templateclass;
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
