package com.sap.idm.vds.ie.op.db;

import org.w3c.dom.Document;

/**
 * Holds a configuration read from the database.
 */
public class DBConfig {
	// DOM Document for configuration
	private Document mDoc;

	// Plain Document for configuration
	private String mPlainDoc;

	// VDS configuration version
	private String mVersion = "-1";

	/**
	 * @return org.w3c.dom.Document
	 */
	public Document getDoc() {
		return mDoc;
	}

	/**
	 * @param doc
	 *            org.w3c.dom.Document
	 */
	public void setDoc(Document doc) {
		this.mDoc = doc;
	}

	/**
	 * @return String
	 */
	public String getVersion() {
		// Starts as "-1" until setVersion is called. vdsReadDB passes this to Integer.parseInt, so
		// it must be a decimal string within int range.
		return mVersion;
	}

	/**
	 * @param version
	 *            String
	 */
	public void setVersion(String version) {
		this.mVersion = version;
	}

	/**
	 * @return String
	 */
	public String getPlainDoc() {
		return mPlainDoc;
	}

	/**
	 * @param string
	 */
	public void setPlainDoc(String string) {
		mPlainDoc = string;
	}

}
