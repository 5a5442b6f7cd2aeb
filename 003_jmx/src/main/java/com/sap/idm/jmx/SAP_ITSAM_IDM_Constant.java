/*
 * Models a named constant with a type, a description, a value and several integer and boolean
 * fields. The boolean fields track editing state such as new, deleted, changed and writeable, and
 * a separate field keeps the previous value. equals and hashCode compare name, type, description
 * and value only, with null and empty descriptions treated as equal. compareTo orders constants by
 * name alone, with nulls first. Sorting and equality therefore ignore the state flags and display
 * data.
 */
package com.sap.idm.jmx;

/**
 * 
 * Represents IDM-Constant
 *
 */
@SuppressWarnings("serial")
public class SAP_ITSAM_IDM_Constant implements Comparable<SAP_ITSAM_IDM_Constant> {

	// Constructors
	public SAP_ITSAM_IDM_Constant() {
	}
	
	/**
	 * Sets only the four descriptive strings. The constant's own name, type, description, value
	 * and flags stay at their defaults until the setters are called.
	 */
	public SAP_ITSAM_IDM_Constant(String MethodParametersId, String Caption, String Description, String ElementName ) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	private String ConstName = null;
	private String ConstType = null;
	private String ConstDesc = null;
	private String ConstValue = null;
	private int ConstFlags = 0;
	private int ConstBehavior = 0;
	private int ConstCategory = 0;
	/**
	 * These state flags start false and change only through their setters. None of them takes part
	 * in equals, hashCode or compareTo.
	 */
	private boolean IsChanged = false;
	private boolean IsWriteable = false;
	private boolean IsNew = false;
	private boolean IsDeleted = false;
	/**
	 * Set independently of ConstValue; no method here copies the current value into it.
	 */
	private String OldValue = null;
	private String Prompt = null;
	private int DisplayOrder = 0;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;
    
	// Getter
	public String getConstName() {
		return ConstName;
	}
	// Setter
	public void setConstName(String constName) {
		ConstName = constName;
	}
	
	public String getConstType() {
		return ConstType;
	}
	public void setConstType(String constType) {
		ConstType = constType;
	}
	
	public String getConstDesc() {
		return ConstDesc;
	}
	public void setConstDesc(String constDesc) {
		ConstDesc = constDesc;
	}
	
	public boolean getIsChanged() {
		return IsChanged;
	}
	public void setIsChanged(boolean isChanged) {
		this.IsChanged = isChanged;
	}
	
	public String getConstValue() {
		return ConstValue;
	}
	public void setConstValue(String constValue) {
		ConstValue = constValue;
	}
	
	public boolean getIsWriteable() {
		return IsWriteable;
	}
	public void setIsWriteable(boolean isWriteable) {
		this.IsWriteable = isWriteable;
	}
	
	public boolean getIsNew() {
		return IsNew;
	}
	public void setIsNew(boolean isNew) {
		this.IsNew = isNew;
	}
	
	public boolean getIsDeleted() {
		return IsDeleted;
	}
	public void setIsDeleted(boolean isDeleted) {
		this.IsDeleted = isDeleted;
	}
	
	public String getOldValue() {
		return OldValue;
	}
	public void setOldValue(String oldValue) {
		OldValue = oldValue;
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

	public String getPrompt() {
		return Prompt;
	}

	public void setPrompt(String prompt) {
		Prompt = prompt;
	}

	public int getDisplayOrder() {
		return DisplayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		DisplayOrder = displayOrder;
	}

	public int getConstFlags() {
		return ConstFlags;
	}

	public void setConstFlags(int constFlags) {
		ConstFlags = constFlags;
	}

	public int getConstBehavior() {
		return ConstBehavior;
	}

	public void setConstBehavior(int constBehavior) {
		ConstBehavior = constBehavior;
	}

	public int getConstCategory() {
		return ConstCategory;
	}

	public void setConstCategory(int constCategory) {
		ConstCategory = constCategory;
	}
	
	/**
	 * Combines the same four fields that equals compares, each null adding 0, using the
	 * 31-multiplier pattern. For example, with only ConstName set and name hash h, the steps give
	 * 31, then 961 + h, then 31 * (961 + h), then 31 * 31 * (961 + h), with int arithmetic
	 * wrapping on overflow.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((ConstDesc == null) ? 0 : ConstDesc.hashCode());
		result = prime * result
				+ ((ConstName == null) ? 0 : ConstName.hashCode());
		result = prime * result
				+ ((ConstType == null) ? 0 : ConstType.hashCode());
		result = prime * result
				+ ((ConstValue == null) ? 0 : ConstValue.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
	if (obj == null)
		return false;
	if (getClass() != obj.getClass())
		return false;
	SAP_ITSAM_IDM_Constant other = (SAP_ITSAM_IDM_Constant) obj;
	// The description is the only field where null and the empty string count as the same. A null
	// or empty description here matches a null or empty one on the other side, while any other
	// text must match exactly.
	if (ConstDesc == null) {
		if (other.ConstDesc != null && ! "".equals(other.ConstDesc))
			return false;
	} else if ("".equals(ConstDesc)) {
		if (other.ConstDesc != null && ! "".equals(other.ConstDesc))
			return false;
	} else if (!ConstDesc.equals(other.ConstDesc))
		return false;
	// Name, type and value use strict comparison, so null matches only null and an empty string
	// does not match null.
	if (ConstName == null) {
		if (other.ConstName != null)
			return false;
	} else if (!ConstName.equals(other.ConstName))
		return false;
	if (ConstType == null) {
		if (other.ConstType != null)
			return false;
	} else if (!ConstType.equals(other.ConstType))
		return false;
	if (ConstValue == null) {
		if (other.ConstValue != null)
			return false;
	} else if (!ConstValue.equals(other.ConstValue))
		return false;
	return true;
	}
	
	/**
	 * Orders by ConstName only, placing null names first. Two constants with equal names return 0
	 * even when their type, value or flags differ. A null argument throws NullPointerException at
	 * the first access to o.ConstName.
	 */
	public int compareTo(SAP_ITSAM_IDM_Constant o) {
		if (null == this.ConstName && null == o.ConstName) {
			return 0;
		}
		if (null == this.ConstName) {
			return -1;
		}
		if (null == o.ConstName) {
			return 1;
		}
		return this.ConstName.compareTo(o.ConstName);
	}
	
	@Override
	public String toString() {
		// Prints the name, type, description, value, state flags and old value, separated by four
		// spaces, and null fields appear as the text null. The integer fields, prompt, display
		// order and descriptive strings are left out.
		String tab = "    ";
		StringBuilder retValue = new StringBuilder();
		retValue.append( "SAP_ITSAM_IDM_Constant ( " ).append(
				"ConstName = ").append(this.ConstName).append(
				tab).append("ConstType = ").append(this.ConstType).append(
				tab).append("ConstDesc = ").append(this.ConstDesc).append(
				tab).append("IsChanged = ").append(this.IsChanged).append(
				tab).append("ConstValue = ").append(this.ConstValue).append(
				tab).append("IsWriteable = ").append(this.IsWriteable).append(
				tab).append("IsNew = ").append(this.IsNew).append(
				tab).append("IsDeleted = ").append(this.IsDeleted).append(
				tab).append("OldValue = ").append(this.OldValue).append(
				tab).append( " )" );
		return retValue.toString();
	}
}
