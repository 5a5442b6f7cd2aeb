/*
 * Holds the Applic and Unit strings, a period given as start and end strings, and an integer
 * count, all settable. Four descriptive strings are also kept; only the four-argument constructor
 * sets them, and no setter changes them afterwards.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_LicenseAuditObject {

	private String Applic = null;
	private String Unit = null;
	/**
	 * The period bounds are plain strings with no parsing or ordering check, so their format is
	 * whatever the caller supplies.
	 */
	private String Per_start = null;
	private String Per_end = null;
	/**
	 * Defaults to 0 and accepts any int, negatives included.
	 */
	private int Obj_count = 0;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public SAP_ITSAM_IDM_LicenseAuditObject() {
	}

	public SAP_ITSAM_IDM_LicenseAuditObject(String MethodParametersId, String Caption, String Description, String ElementName) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	public String getApplic() {
		return Applic;
	}

	public void setApplic(String Applic) {
		this.Applic = Applic;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String Unit) {
		this.Unit = Unit;
	}

	public String getPer_start() {
		return Per_start;
	}

	public void setPer_start(String Per_start) {
		this.Per_start = Per_start;
	}

	public String getPer_end() {
		return Per_end;
	}

	public void setPer_end(String Per_end) {
		this.Per_end = Per_end;
	}

	public int getObj_count() {
		return Obj_count;
	}

	public void setObj_count(int Obj_count) {
		this.Obj_count = Obj_count;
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
