/*
 * Identifies a dispatcher by a numeric ID and the machine it runs on, plus the four descriptive
 * strings shared by the package's types. Unlike the other types here it has no no-argument
 * constructor, so every instance is built through the six-argument constructor. All six fields can
 * then be overwritten through setters.
 */
package com.sap.idm.jmx;

/**
 * 
 * Represents IDM-Dispatcher
 *
 */
@SuppressWarnings("serial")
public class SAP_ITSAM_IDM_Dispatcher  {

	// Constructors
	public SAP_ITSAM_IDM_Dispatcher(int ID, String Machine,
			String MethodParametersId, String Caption, String Description,
			String ElementName) {
		this.ID = ID;
		this.Machine = Machine;
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}
	
	/**
	 * Has no initializer because the only constructor always assigns it.
	 */
	private int ID;
	private String Machine;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public String getCaption() {
		return Caption;
	}

	public String getDescription() {
		return Description;
	}

	public String getElementName() {
		return ElementName;
	}

	public int getID() {
		return ID;
	}

	public String getMachine() {
		return Machine;
	}

	public String getMethodParametersId() {
		return MethodParametersId;
	}
	
	// Setter
	public void setCaption(String string) {
		Caption = string;
	}

	public void setDescription(String string) {
		Description = string;
	}

	public void setElementName(String string) {
		ElementName = string;
	}

	public void setID(int i) {
		ID = i;
	}

	public void setMachine(String string) {
		Machine = string;
	}

	public void setMethodParametersId(String string) {
		MethodParametersId = string;
	}

}
