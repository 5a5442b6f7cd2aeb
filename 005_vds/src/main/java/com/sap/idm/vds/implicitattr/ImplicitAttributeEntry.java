/*
 * Parses one implicit-attribute configuration row: a Vector of strings holding the enabled flag,
 * attribute name, mandatory flag and attribute source id, in that order. The id is resolved to an
 * MVDAttributeSource through MVDAttributeSourceList when it is asked for.
 */
package com.sap.idm.vds.implicitattr;

import com.sap.idm.vds.config.MVDAttributeSource;
import com.sap.idm.vds.config.MVDAttributeSourceList;
import com.sap.idm.vds.config.MVDConfigException;

import java.util.Vector;

public class ImplicitAttributeEntry {
	
	private boolean mEnabled;
	private boolean mMandatory;
	private String mAttrName;
	private int mAttributeSource;

	
	public ImplicitAttributeEntry(Vector entry) throws MVDConfigException{
		setEntries(entry);
	}
	
	public void setEntries(Vector entry) throws MVDConfigException {
		setEnabled((String) entry.elementAt(0));
		setAttrName((String) entry.elementAt(1));
		setMandatory((String) entry.elementAt(2));
		setAttributeSource((String) entry.elementAt(3));
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}
	
	public void setEnabled(String aEnabled) {
		// Boolean.valueOf returns true only for "true", in any case, and gives false for any other
		// text or null.
		mEnabled = Boolean.valueOf(aEnabled).booleanValue();
	}
	
	public boolean isMandatory() {
		return mMandatory;
	}
	public void setMandatory(String aMandatory) {
		mMandatory = Boolean.valueOf(aMandatory).booleanValue();
	}

	private void setAttrName(String attrName) {
		mAttrName = attrName;
	}
	
	public String getAttrName() {
		return mAttrName;
	}
	
	public int getAttributeSourceId() {
		return mAttributeSource;
	}
	
	/**
	 * The lookup runs on every call, so an id missing from the list fails here with a
	 * RuntimeException rather than during parsing.
	 */
	public MVDAttributeSource getAttributeSource() {
		MVDAttributeSource source = MVDAttributeSourceList.getAttributeSourceByID(mAttributeSource);
		if (source == null) {
			throw new RuntimeException("Attribute source " + mAttributeSource + " not found");
		}

		return source;
	}

	public void setAttributeSource(String aAttributeSource) throws MVDConfigException {
		try {
			// A non-numeric id is turned into MVDConfigException, so setEntries and the
			// constructor report it as a configuration error.
			mAttributeSource = Integer.parseInt(aAttributeSource);
		} catch (NumberFormatException e) {
			throw new MVDConfigException("Error setting attribute source.");
		}
	}
}
