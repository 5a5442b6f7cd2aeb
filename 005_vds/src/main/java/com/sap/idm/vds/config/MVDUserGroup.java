/*
 * Holds the settings of one user group: IDs, name, permission and conversion flags, numeric
 * options, the edit-attribute method, and four maps built from attribute-mapping strings. Plain
 * setters store values as given. setAttrConvOut and setAttrConvIn split a comma-separated list of
 * "source::target[::script]" entries and add them to the out or in maps. A repeated source or
 * script key raises MVDConfigException. The map getters hand out the live HashMap objects, so
 * changes made by a caller are seen by this group.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * MVDUserGroup contains all meta informations about a MetaVDS user group
 * 
 * @see MVDUserGroupList
 * 
 */
public class MVDUserGroup {

	private int mTreeID, mID, mOptPrefDS, mOptSizeLimit;

	private String mName;

	private boolean mIsAllowed, mEnableConvServer, mEnableConvClient;

	private boolean mEditAttrIsRequired;

	private String mEditAttrMethod;

	/**
	 * Starts true, so a group keeps this value unless something calls setExecuteBindMethod.
	 */
	private boolean mExecuteBindMethod = true;
	
	/**
	 * Within the document, only MVDUserGroupList.createUserGroup sets this to true.
	 */
	private boolean mInternal = false;
	
	/**
	 * The attribute maps hold lowercased source to lowercased target. The script maps are keyed by
	 * the lowercased target, and the script name keeps its original case.
	 */
	private HashMap mMapOutAttr = new HashMap(), mMapInAttr = new HashMap(),
			mMapOutScript = new HashMap(), mMapInScript = new HashMap();

	public String toString()
	{
		// Gives "ID : Name", for example "7 : Sales".
		return mID+" : "+mName;
	}
	
	public HashMap MapOutAttr() {
		return mMapOutAttr;
	}

	public HashMap MapInAttr() {
		return mMapInAttr;
	}

	public HashMap MapOutScript() {
		return mMapOutScript;
	}

	public HashMap MapInScript() {
		return mMapInScript;
	}

	/**
	 * Returns null when the attribute has no mapping. Keys are stored in lowercase, so the caller
	 * must pass a lowercase name to get a match.
	 */
	public String MapSingleOutAttr(String attr) {
		return (String) mMapOutAttr.get(attr);
	}

	public String MapSingleInAttr(String attr) {
		return (String) mMapInAttr.get(attr);
	}

	public int TreeID() {
		return mTreeID;
	}

	public int ID() {
		return mID;
	}

	public String Name() {
		return mName;
	}

	public boolean IsAllowed() {
		return mIsAllowed;
	}

	public boolean EnableConvServer() {
		return mEnableConvServer;
	}

	public boolean EnableConvClient() {
		return mEnableConvClient;
	}

	public int OptPrefDS() {
		return mOptPrefDS;
	}

	public int OptSizeLimit() {
		return mOptSizeLimit;
	}

	public boolean EditAttrIsRequired() {
		return mEditAttrIsRequired;
	}

	public String EditAttrMethod() {
		return mEditAttrMethod;
	}

	/*
	 * Returns flag to determine which bind method to be used.
	 * 
	 * @return boolean
	 */
	public boolean isExecuteBindMethod() {

		return mExecuteBindMethod;
	}

	public void setTreeID(int aID) {
		mTreeID = aID;
	}

	public void setID(int aID) {
		mID = aID;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public void setIsAllowed(boolean aIsAllowed) {
		mIsAllowed = aIsAllowed;
	}

	public void setEnableConvServer(boolean aEnableConvServer) {
		mEnableConvServer = aEnableConvServer;
	}

	public void setEnableConvClient(boolean aEnableConvClient) {
		mEnableConvClient = aEnableConvClient;
	}

	public void setOptPrefDS(int aOptPrefDS) {
		mOptPrefDS = aOptPrefDS;
	}

	public void setOptSizeLimit(int aOptSz) {
		mOptSizeLimit = aOptSz;
	}

	public void setEditAttrIsRequired(boolean required) {
		mEditAttrIsRequired = required;
	}

	public void setEditAttrMethod(String method) {
		mEditAttrMethod = method;
	}

	/**
	 * The entry "CN::commonName::fixCn" puts cn→commonname into mMapOutAttr and commonname→fixCn
	 * into mMapOutScript. The entry "sn::surname::none" adds only sn→surname.
	 */
	public void setAttrConvOut(String aMapOutAttr) throws MVDConfigException {
		Vector tempVector = MVDUtil.splitString(aMapOutAttr, ',');
		Enumeration nenum = tempVector.elements();
		String tempStr;
		Vector strVector;
		while (nenum.hasMoreElements()) {
			tempStr = (String) nenum.nextElement();
			strVector = MVDUtil.splitString(tempStr, "::");
			// put has already replaced the earlier mapping when it returns a non-null value, so
			// the map holds the new target at the moment the exception is thrown.
			if ((mMapOutAttr.put(((String) strVector.elementAt(0))
					.toLowerCase(), ((String) strVector.elementAt(1))
					.toLowerCase())) != null) {
				throw new MVDConfigException(
						"UG Config: identical hash in MapOutAttr: "
								+ strVector.elementAt(0));
			}
			// if there was a third value, it is the name of a rewrite script
			if (strVector.size() > 2) {
				tempStr = (String) strVector.elementAt(2);
				// ignore "none" and empty string
				if (!tempStr.equalsIgnoreCase("none") && tempStr.length() > 0) {
					// Two entries that map to the same target and both name a script collide here,
					// even when their source attributes differ.
					if ((mMapOutScript.put(((String) strVector.elementAt(1))
							.toLowerCase(), (String) strVector.elementAt(2))) != null) {
						throw new MVDConfigException(
								"UG Config: identical hash in MapOutScript "
										+ strVector.elementAt(1));
					}
				}
			}
		}
	}

	/**
	 * Same parsing and duplicate rules as setAttrConvOut, but it fills mMapInAttr and
	 * mMapInScript.
	 */
	public void setAttrConvIn(String aMapInAttr) throws MVDConfigException {
		Vector tempVector = MVDUtil.splitString(aMapInAttr, ',');
		Enumeration nenum = tempVector.elements();
		String tempStr;
		Vector strVector;
		while (nenum.hasMoreElements()) {
			tempStr = (String) nenum.nextElement();
			strVector = MVDUtil.splitString(tempStr, "::");
			if ((mMapInAttr.put(((String) strVector.elementAt(0)).toLowerCase(),
					((String) strVector.elementAt(1)).toLowerCase())) != null) {
				throw new MVDConfigException(
						"UG Config: identical hash in MapInAttr: "
								+ strVector.elementAt(0));
			}
			// if there was a third value, it is the name of a rewrite script
			if (strVector.size() > 2) {
				tempStr = (String) strVector.elementAt(2);
				// ignore "none" and empty string
				if (!tempStr.equalsIgnoreCase("none") && tempStr.length() > 0) {
					if ((mMapInScript.put(((String) strVector.elementAt(1))
							.toLowerCase(), (String) strVector.elementAt(2))) != null) {
						throw new MVDConfigException(
								"UG Config: identical hash in MapInScript "
										+ strVector.elementAt(1));
					}
				}
			}
		}
	}

	/*
	 * Sets the flag to determine which bind method to be used.
	 * 
	 * @param aValue
	 */
	public void setExecuteBindMethod(boolean aValue) {
		mExecuteBindMethod = aValue;
	}

	public boolean isInternal() {
		return mInternal;
	}

	public void setInternal(boolean aInternal) {
		this.mInternal = aInternal;
	}
}
