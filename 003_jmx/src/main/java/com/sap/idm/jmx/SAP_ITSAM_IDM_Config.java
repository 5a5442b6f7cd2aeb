/*
 * Holds one configuration's data as a value object. It keeps the identifier, the global constants
 * and repositories that belong to the configuration, the last-export timestamp, user and comment,
 * and a changed flag. It also carries the four descriptive strings that every type in this package
 * has. Most values enter only through the eleven-argument constructor and are read back through
 * getters. Only the constants and the Result can be replaced afterwards, through their setters.
 */
package com.sap.idm.jmx;

import java.util.Date;

/**
 * 
 * Represents IDM-Config
 *
 */
@SuppressWarnings("serial")
public class SAP_ITSAM_IDM_Config {
	
	// Constructors
	public SAP_ITSAM_IDM_Config() {
	}
	
	/**
	 * Stores each argument as given, without copying or checking, so null arrays or strings pass
	 * straight through to the getters. The Result field is not among the arguments and stays null
	 * until setResult is called.
	 */
	public SAP_ITSAM_IDM_Config(String ConfigID, SAP_ITSAM_IDM_Constant[] GlobalConstants, 
			                    Date LExpTmst, String LExpUID, String LExpComment, boolean IsChanged,
			                    SAP_ITSAM_IDM_Repository[] Repositories,
			                    String MethodParametersId, String Caption, String Description, String ElementName ) {
		this.ConfigID = ConfigID;
		this.GlobalConstants = GlobalConstants;
		this.LExpTmst = LExpTmst;
		this.LExpUID = LExpUID;
		this.LExpComment = LExpComment;
		this.IsChanged = IsChanged;
		this.Repositories= Repositories;
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	private String ConfigID = null;
	private SAP_ITSAM_IDM_Constant[] GlobalConstants;
	private Date LExpTmst= null;
	private String LExpUID= null;
	private String LExpComment = null;
	private boolean IsChanged = false;
	private SAP_ITSAM_IDM_Repository[] Repositories;
	/**
	 * Neither constructor sets this field; callers attach it afterwards through setResult.
	 */
	private SAP_ITSAM_IDM_Result Result;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public String getConfigID() {
		return ConfigID;
	}

	/**
	 * Returns the stored array itself, so element changes made through the returned array are seen
	 * by this object and by every other holder of the reference.
	 */
	public SAP_ITSAM_IDM_Constant[] getGlobalConstants() {
		return GlobalConstants;
	}

	public Date getLExpTmst() {
		return LExpTmst;
	}

	public String getLExpUID() {
		return LExpUID;
	}

	public String getLExpComment() {
		return LExpComment;
	}

	public boolean getIsChanged() {
		return IsChanged;
	}

	public SAP_ITSAM_IDM_Repository[] getRepositories() {
		return Repositories;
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
	
	public void setGlobalConstants(SAP_ITSAM_IDM_Constant[] globalConstants) {
		GlobalConstants = globalConstants;
	}

	public SAP_ITSAM_IDM_Result getResult() {
		return Result;
	}

	public void setResult(SAP_ITSAM_IDM_Result result) {
		this.Result = result;
	}
}
