/*
 * Describes one import of a configuration. It holds the configuration identifier, the time,
 * comment and user of the import, the configuration file name, and whether the import was tested,
 * plus the package's four descriptive strings. Everything except the tested flag is fixed by the
 * nine-argument constructor. The flag starts false and changes only through setIsTested.
 */
package com.sap.idm.jmx;

import java.util.Date;

/**
 * 
 * Represents IDM-ConfigImport
 *
 */
@SuppressWarnings("serial")
public class SAP_ITSAM_IDM_ConfigImport {

	// Constructors
	public SAP_ITSAM_IDM_ConfigImport() {
	}
	
	/**
	 * Assigns each argument directly with no checks. IsTested is not a parameter, so every newly
	 * built import reports false until setIsTested is called.
	 */
	public SAP_ITSAM_IDM_ConfigImport(String ConfigID, Date ImportTmst, String ImportComment, String ConfigFile,
			                          String ImportUID,
			                          String MethodParametersId, String Caption, String Description, String ElementName ) {
		this.ConfigID = ConfigID;
		this.ImportTmst = ImportTmst;
		this.ImportComment = ImportComment;
		this.ConfigFile = ConfigFile;
		this.ImportUID = ImportUID;
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	// Der Config-Import wurde getestet
	private boolean IsTested = false;
	private String ConfigID= null;
	private Date ImportTmst= null;
	private String ImportComment= null;
	/**
	 * Held only as a string; nothing in this class opens or reads a file.
	 */
	private String ConfigFile= null;
	private String ImportUID= null;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;
	
	public boolean getIsTested() {
		return IsTested;
	}
	
	public void setIsTested(boolean isTested) {
		IsTested = isTested;
	}

	public String getConfigID() {
		return ConfigID;
	}

	public Date getImportTmst() {
		return ImportTmst;
	}

	public String getImportComment() {
		return ImportComment;
	}

	public String getConfigFile() {
		return ConfigFile;
	}

	public String getImportUID() {
		return ImportUID;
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
