/*
 * Pairs the result of a repository copy with the repository that the copy produced, plus the
 * package's four descriptive strings. The constructor fills only the descriptive strings. The
 * result and the copied repository are attached afterwards through their setters, and each reads
 * back as null until then.
 */
package com.sap.idm.jmx;

/**
 * 
 * Represents IDM-CopyRepositoryResult
 *
 */
@SuppressWarnings("serial")
public class SAP_ITSAM_IDM_CopyRepositoryResult {

	// Constructors
	public SAP_ITSAM_IDM_CopyRepositoryResult() {
	}
	
	public SAP_ITSAM_IDM_CopyRepositoryResult(String MethodParametersId, String Caption, String Description, String ElementName ) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	/**
	 * Stays null under both constructors until setResult is called.
	 */
	private SAP_ITSAM_IDM_Result Result;
	private SAP_ITSAM_IDM_Repository CopiedRepository = null;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;
    
	public SAP_ITSAM_IDM_Result getResult() {
		return Result;
	}

	public void setResult(SAP_ITSAM_IDM_Result result) {
		Result = result;
	}

	public SAP_ITSAM_IDM_Repository getCopiedRepository() {
		return CopiedRepository;
	}

	public void setCopiedRepository(SAP_ITSAM_IDM_Repository copiedRepository) {
		CopiedRepository = copiedRepository;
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
