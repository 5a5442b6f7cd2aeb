package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.ie.util.MVDMic_Util;
import com.sap.idm.vds.message.MxAttrSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class MVDAttributeSource {
	private int 	mId = 0;
	private String 	mStartingPoint = "";
	private String  mTemplateDN = "";

	private String  mFilter = "(objectclass=*)";
	
	// 0 = base, 1 = one-level, 2 = sub-tree
	private int     mOperationType = 0;
	private String  mUsername = "";
	private String  mPassword = "";
	private String  mName = "";
	
	private String  mServeraddress = "";
	private int 	mServerport = 0;
	private boolean mUseInternalServer = true;
	private int mTree = 0;

	private Vector mAttrMethods = new Vector();
	
	
	/**
	 * Constructor for MVDAttributeSource.
	 */
	public MVDAttributeSource() {
		super();
	}

	/**
	 * @return Returns the filter.
	 */
	public String getFilter() {
		return mFilter;
	}
	/**
	 * @param aFilter The filter to set.
	 */
	public void setFilter(String aFilter) {
		mFilter = aFilter;
	}
	
	/**
	 * @return Returns the id.
	 */
	public int getId() {
		return mId;
	}
	/**
	 * @param aId The id to set.
	 */
	public void setId(int aId) {
		this.mId = aId;
	}

	public int getOperationType() {
		return mOperationType;
	}
	public void setOperationType(String aOperation) throws MVDConfigException {
		if (aOperation.equalsIgnoreCase("base")) {
			mOperationType = 0;
		} else if (aOperation.equalsIgnoreCase("one-level")) {
			mOperationType = 1;
		}else if (aOperation.equalsIgnoreCase("sub-tree")) {
			mOperationType = 2;
		} else {
			throw new MVDConfigException("Invalid operation type: " + aOperation);
		}
	}
	
	/**
	 * @return Returns the startingPoint.
	 */
	public String getStartingPoint() {
		return mStartingPoint;
	}
	/**
	 * @param aVirtSp The startingPoint to set.
	 */
	public void setStartingPoint(String aVirtSp) {
		// If ,o=internal is defined, the DN is shortened to its first mandatory part
		// (up to the second '_' after the last comma).
		if (aVirtSp.toLowerCase().endsWith(",o=internal")) {
			String temp = aVirtSp.substring(0, aVirtSp.length() - ",o=internal".length());
			int lastkomma = temp.lastIndexOf(',');
			lastkomma = Math.max(0, lastkomma);
			int x = temp.indexOf('_', lastkomma);
			if (x >= 0) {
				x = temp.indexOf('_', x + 1);
			}
			if (x > 0) {
				temp = temp.substring(0, x);
			}
			mStartingPoint = temp + ",o=internal";
		} else {
			mStartingPoint = aVirtSp;
		}
	}
	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String aPassword) {
		mPassword = MVDMic_Util.dcString(aPassword);
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String aUsername) {
		this.mUsername = aUsername;
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		this.mName = aName;
	}

	public String getTemplateDN() {
		return mTemplateDN;
	}

	public void setTemplateDN(String aTemplateDN) {
		this.mTemplateDN = aTemplateDN;
	}
	
	public String getServeraddress() {
		if (mUseInternalServer) {
			return "localhost";
		}
		return mServeraddress;
	}

	public void setServeraddress(String aServername) {
		mServeraddress = aServername;
	}
	

	public int getServerport() {
		if (mUseInternalServer) {
			return MVDProxy.PortNumber();
		}
		return mServerport;
	}

	public void setServerport(int aServerport) {
		mServerport = aServerport;
	}
	
	public boolean isUseInternalServer() {
		return mUseInternalServer;
	}

	public void setUseInternalServer(boolean aUseInternalServer) {
		mUseInternalServer = aUseInternalServer;
	}
	

	public void setInternalTree(int aTree) {
		mTree = aTree;
	}

	public int getInternalTree() {
		return mTree;
	}

	public Vector getAttributeMethods() {
		return mAttrMethods;
	}

	public void setAttributeMethods(String aMethods) throws MVDConfigException {
		if (aMethods == null || aMethods.length() == 0) {
			return;
		}
		// Comma-separated entries, each made of three parts separated by ::
		Vector lines = MVDUtil.splitString(aMethods, ',');
		Iterator iter = lines.iterator();
		while(iter.hasNext()) {
			String line = (String)iter.next();
			Vector l = MVDUtil.splitString(line, "::");
			if (l == null || l.size() != 3) {
				throw new MVDConfigException("Error in Attribute source method definition");
			}
			mAttrMethods.add(new MVDAttrSourceMethod((String)l.elementAt(0),
					(String)l.elementAt(1), (String)l.elementAt(2))) ;
		}
	}


	/**
	 * Alter dn so that it represents the virtual dn for
	 * this attribute.
	 * 
	 * The original dn is matched against the template DN; the
	 * bracketed parts of the starting point are then replaced by the
	 * matched values and by the values of <code>aOrgSet</code>.
	 * 
	 * @param aOrigDn
	 * @param aOrgSet
	 * @return the constructed DN
	 */
	
	public String fixDn(String aOrigDn, MxAttrSet aOrgSet) throws MVDException {
		// Match original DN with the template DN
		HashMap fromDN = new HashMap();
		
		MVDUtilities.matchBracketTemplatePortion(aOrigDn, mTemplateDN, fromDN);

		String newDN = replaceBrackets(mStartingPoint, aOrgSet, fromDN);
		if (newDN.indexOf('<') >=0) {
			MVDLogger.Log("Unable to construct DN", 2);
			throw new MVDException (-1023);
		}
		return newDN;
	}

	/**
	 * Create the filter.
	 * 
	 * The keyword $FILTER$ refers to the original filter. It is only
	 * replaced if the original filter is also set.
	 * @param aOrigDn
	 * @param aOrgSet
	 * @param aOrigFilter is the original filter
	 * @return the constructed filter
	 */
	public String fixFilter(String aOrigDn, MxAttrSet aOrgSet, String aOrigFilter) throws MVDException {

		//rule: $FILTER$ is replaced by the full original filter
		String newFilter = mFilter;
		if (mFilter.toLowerCase().indexOf("$filter$") >= 0  && aOrigFilter != null) {
			newFilter = MVDUtil.replaceIgnoreCase(newFilter, "$filter$", aOrigFilter);
		}
		
		// Match original DN with the template DN
		HashMap fromDN = new HashMap();
		MVDUtilities.matchBracketTemplatePortion(aOrigDn, mTemplateDN, fromDN);

		newFilter = replaceBrackets(newFilter, aOrgSet, fromDN, true);
		
		if (newFilter.indexOf('<') >= 0) {
			MVDLogger.Log("Unable to construct Filter", 2);
			throw new MVDException (-1023);
		}
		return newFilter;
	}
	
	public boolean requiresAttr(String attrName) {
		if (attrName.equals("*")) {
			return true;
		}
		String aname = "<" + attrName + ">";
		if (mStartingPoint.toLowerCase().indexOf(aname.toLowerCase()) >= 0) {
			return true;
		}
		if (mFilter.toLowerCase().indexOf(aname.toLowerCase()) >= 0) {
			return true;
		}
		for (int xi = 0; xi < mAttrMethods.size(); xi++) {
			MVDAttrSourceMethod o = (MVDAttrSourceMethod)mAttrMethods.elementAt(xi);
			if (o.getOrgVariable().equalsIgnoreCase(attrName)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Replace all occurances of <Name> (Brackets around text) within
	 * a given text by the values given in <code>aFromDN</code> and
	 * <code>aOrgSet</code>
	 * 
	 * The map aFromDN maps entries "Name" -> "Value"
	 * 
	 * @param aTextToReplace
	 * @param aOrgSet
	 * @param aFromDN
	 * @return new Expanded string
	 */
	
	private String replaceBrackets(String aTextToReplace, MxAttrSet aOrgSet, HashMap aFromDN) {
		return replaceBrackets(aTextToReplace, aOrgSet, aFromDN, false);
	}

	/**
	 * Same as {@link #replaceBrackets(String, MxAttrSet, HashMap)}; if
	 * <code>aFilterValues</code> is set, the inserted values are escaped
	 * as LDAP filter assertion values (RFC 4515).
	 */
	private String replaceBrackets(String aTextToReplace, MxAttrSet aOrgSet, HashMap aFromDN, boolean aFilterValues) {


		int bracketstart = aTextToReplace.indexOf('<');
		if (bracketstart >= 0) {
			Iterator iter = aFromDN.entrySet().iterator();
			while(iter.hasNext() && bracketstart >= 0) {
				Map.Entry element = (Map.Entry) iter.next();
				String value = (String)element.getValue();
				if (aFilterValues) {
					value = escapeFilterValue(value);
				}
				aTextToReplace = MVDUtil.replaceIgnoreCase(aTextToReplace, (String)element.getKey(), value);
				bracketstart = aTextToReplace.indexOf('<');

			}
		}

		if (aOrgSet != null) {
			Iterator iter = aOrgSet.getAttrAndValues().entrySet().iterator();
			while (iter.hasNext() && bracketstart >= 0) {
				Map.Entry element = (Map.Entry) iter.next();
				String value = (String) ((Vector)element.getValue()).firstElement();
				if (aFilterValues) {
					value = escapeFilterValue(value);
				}
				aTextToReplace = MVDUtil.replaceIgnoreCase(aTextToReplace, "<" + element.getKey() +">",
						value);
				bracketstart = aTextToReplace.indexOf('<');

			}
		}
		
		return aTextToReplace;
	}

	private static String escapeFilterValue(String aValue) {
		if (aValue == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(aValue.length());
		for (int i = 0; i < aValue.length(); i++) {
			char c = aValue.charAt(i);
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\u0000': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
