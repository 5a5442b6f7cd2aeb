/*
 * Carries one recorded change to a configuration. It holds when the change happened, a numeric
 * user and a numeric change type, the identifier of the changed item, old and new values in short
 * and long form, a reason, and the configuration it belongs to. It also carries the descriptive
 * strings shared across the package. All values except the display name come from the
 * fourteen-argument constructor and are read-only afterwards.
 */
package com.sap.idm.jmx;

import java.util.Date;

/**
 * 
 * Represents IDM-ConfigChange
 *
 */
@SuppressWarnings("serial")
public class SAP_ITSAM_IDM_ConfigChange {

	// Constructors
	public SAP_ITSAM_IDM_ConfigChange() {
	}
	
	/**
	 * Copies the arguments into fields unchanged. The parameter order differs from the field
	 * order, with OldValue passed after Reason and LongOldValue, so callers must follow this
	 * signature rather than the order of the getters.
	 */
	public SAP_ITSAM_IDM_ConfigChange(Date DateTime, int User, int Type, String ID, String NewValue,
			                          String LongOldValue, String LongNewValue, String Reason, String OldValue,
			                          String ConfigID, String MethodParametersId, String Caption, String Description, String ElementName ) {
		this.DateTime = DateTime;
		this.User = User;
		this.Type = Type;
		this.ID = ID;
		this.NewValue = NewValue;
		this.LongOldValue = LongOldValue;
		this.LongNewValue = LongNewValue;
		this.Reason = Reason;
		this.OldValue = OldValue;
		this.ConfigID = ConfigID;
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	private Date DateTime = null;
	/**
	 * User and Type hold numeric codes, and the no-argument constructor leaves both at 0.
	 */
	private int User = 0;
	private int Type = 0;
	private String ID = null;
	private String NewValue = null;
	private String LongOldValue= null;
	private String LongNewValue= null;
	private String Reason = null;
	private String OldValue = null;
	/**
	 * Absent from both constructors, so it stays null until setDisplayName supplies it.
	 */
	private String DisplayName = null;
	private String ConfigID = null;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public Date getDateTime() {
		return DateTime;
	}

	public int getUser() {
		return User;
	}

	public int getType() {
		return Type;
	}

	public String getID() {
		return ID;
	}

	public String getConfigID() {
		return ConfigID;
	}

	public String getNewValue() {
		return NewValue;
	}

	public String getLongOldValue() {
		return LongOldValue;
	}

	public String getLongNewValue() {
		return LongNewValue;
	}

	public String getReason() {
		return Reason;
	}

	public String getOldValue() {
		return OldValue;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String displayName) {
		DisplayName = displayName;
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
