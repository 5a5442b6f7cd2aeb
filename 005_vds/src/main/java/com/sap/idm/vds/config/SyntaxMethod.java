package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDUtil;

import java.util.Vector;

/**
 * One syntax check rule of a data source: the attribute (or mvd_dn for the
 * DN), the method of the attribute class that checks each value, the result
 * the method must give, and extra string parameters for the method.
 * <p>
 * Definition: <code>attribute::method[::true|false[::param1::param2...]]</code>,
 * the expected result defaults to true.
 *
 * @see MVDDataSource#setSyntaxCheck(String)
 */
public class SyntaxMethod {

	private String mAttrName;

	private String mMethodName;

	private boolean mExpectedResult = true;

	private String[] mParameters;

	public SyntaxMethod(String aDefinition) throws MVDConfigException {
		Vector parts = MVDUtil.splitString(aDefinition.trim(), "::");
		if (parts.size() < 2 || ((String) parts.elementAt(0)).trim().length() == 0) {
			throw new MVDConfigException("Syntax check definition needs attribute::method: " + aDefinition);
		}
		mAttrName = ((String) parts.elementAt(0)).trim();
		mMethodName = ((String) parts.elementAt(1)).trim();
		if (parts.size() > 2) {
			String expected = ((String) parts.elementAt(2)).trim();
			if (expected.equalsIgnoreCase("false")) {
				mExpectedResult = false;
			} else if (!expected.equalsIgnoreCase("true")) {
				throw new MVDConfigException("Syntax check definition: expected result must be true or false: " + aDefinition);
			}
		}
		mParameters = new String[Math.max(0, parts.size() - 3)];
		for (int i = 0; i < mParameters.length; i++) {
			mParameters[i] = (String) parts.elementAt(i + 3);
		}
	}

	public String getAttrName() {
		return mAttrName;
	}

	public String getMethodName() {
		return mMethodName;
	}

	public String[] getParameters() {
		return mParameters;
	}

	/**
	 * Tells whether the result of the check method of one value satisfies the rule.
	 */
	public boolean evaluate(boolean aCheckResult) {
		return aCheckResult == mExpectedResult;
	}
}
