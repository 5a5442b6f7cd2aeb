/*
 * Holds one schedule rule as plain mutable state with no checks. The six-argument constructor
 * fills the rule fields, the four-argument one the descriptive fields, and setters exist for the
 * rule fields only.
 */
package com.sap.idm.jmx;

/**
 * A job schedule rule (a row of MCV_SCHEDRULES): its number, name, type, the name of the rule
 * and the week days it runs on. The description of the rule is the UI Description.
 */
public class SAP_ITSAM_IDM_ScheduleRule {

	// Constructors
	public SAP_ITSAM_IDM_ScheduleRule() {
	}

	/**
	 * Sets only the descriptive fields; RuleNo, RuleType and Weekdays stay 0 and Name and RuleName
	 * stay null.
	 */
	public SAP_ITSAM_IDM_ScheduleRule(String MethodParametersId, String Caption, String Description, String ElementName) {
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	/**
	 * Its Description argument goes into the same field the four-argument constructor fills, which
	 * is how getDescription returns the rule's description; MethodParametersId, Caption and
	 * ElementName stay null here.
	 */
	public SAP_ITSAM_IDM_ScheduleRule(int RuleNo, String Name, int RuleType, String Description, String RuleName, int Weekdays) {
		this.RuleNo = RuleNo;
		this.Name = Name;
		this.RuleType = RuleType;
		this.Description = Description;
		this.RuleName = RuleName;
		this.Weekdays = Weekdays;
	}

	private int RuleNo = 0;
	private String Name = null;
	private int RuleType = 0;
	private String RuleName = null;
	/**
	 * Weekdays is stored as a single int and passed through unchanged; no setter checks its value.
	 */
	private int Weekdays = 0;
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;

	public int getRuleNo() {
		return RuleNo;
	}

	public void setRuleNo(int RuleNo) {
		this.RuleNo = RuleNo;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public int getRuleType() {
		return RuleType;
	}

	public void setRuleType(int RuleType) {
		this.RuleType = RuleType;
	}

	public String getRuleName() {
		return RuleName;
	}

	public void setRuleName(String RuleName) {
		this.RuleName = RuleName;
	}

	public int getWeekdays() {
		return Weekdays;
	}

	public void setWeekdays(int Weekdays) {
		this.Weekdays = Weekdays;
	}

	public String getMethodParametersId() {
		return MethodParametersId;
	}

	public String getCaption() {
		return Caption;
	}

	/**
	 * Description has no setter, so it can only change by building a new object.
	 */
	public String getDescription() {
		return Description;
	}

	public String getElementName() {
		return ElementName;
	}
}
