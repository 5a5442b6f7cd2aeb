package com.sap.idm.vds.config;

import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.event.EventTriggerConfig;
import com.sap.idm.vds.ie.util.MVDMic_Util;
import com.sap.idm.vds.util.MxJNDISocketFactory;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * MVDDataSource contains all meta information about a data source, as read
 * from a <code>DataSources</code> record by {@link MVDDataSourceList}.
 * <p>
 * The setters keep the configured strings; {@link #SetEffectiveValues()} derives
 * from them the maps the operations work with. Formats of the configured strings:
 * <ul>
 * <li>ParamFields: <code>NAME[$]value[&amp;&amp;]NAME[$]value</code>, each name is stored
 * as <code>DS_NAME</code> (upper case; a given DS_ prefix is kept);
 * <li>AvailableFields: comma separated <code>name[:type]</code>, type 0 for text
 * (values quoted in database filters, the default) or 1 for numbers; <code>*</code> means all;
 * <li>IndexedFields, IgnoredAttributes, AttrConvDeleteFromDataSource: comma separated names;
 * <li>AttrConvToDataSource: comma separated <code>client::datasource[::method]</code>,
 * AttrConvFromDataSource: <code>datasource::client[::method]</code>, the method of
 * the attribute class rewrites the values of the resulting attribute;
 * <li>AttrConvConstructFromDataSource: comma separated
 * <code>expression::attribute[::method[::i|o|a]]</code>, where the expression joins
 * attributes and "quoted" constants with +, and i (keep an existing value, default),
 * o (overwrite) or a (append) tells what happens if the attribute exists;
 * <li>SyntaxCheck: comma separated rules, see {@link SyntaxMethod}.
 * </ul>
 * Attribute names of the effective maps are in lower case; the case of the
 * data source field names is kept in {@link #CaseSensitivityMap()}.
 *
 * @see MVDDataSourceList
 */
public class MVDDataSource {

	private int mIID;

	private String mNiceName;

	private String mUniqueName;

	private String mDSType = "ldap";

	private boolean mIsAllowed;

	private String mPreOpScript, mPostOpScript, mSearchScript, mModifyScript,
			mAddScript, mDeleteScript, mCompareScript;

	private boolean mForbidNonIdxFilt, mForbidNonAvailFields, mIgnoreAttributes,
			mIsCaseSensitive;

	private String mConfiguredAvailableFields = "", mConfiguredIndexedFields = "",
			mConfiguredIgnoredAttr = "";

	private boolean mEnableConvServer, mEnableConvClient;

	private String mConfiguredInMapping = "", mConfiguredOutMapping = "",
			mConfiguredOutConstruct = "", mConfiguredOutDelete = "";

	private boolean mEditAttrIsRequired;

	private String mEditAttrMethod;

	private String mDefaultStartingPoint, mDefaultDN, mDefaultBaseFilter,
			mDefaultAddHelper, mDefaultDNFields;

	private HashMap mParamFields = new HashMap();

	private boolean mEnableSyntaxCheck, mEnableSyntaxCheckAddSet, mEnableSyntaxCheckModSet;

	private String mSyntaxCheck = "", mSyntaxCheckAddSetMethod, mSyntaxCheckModSetMethod;

	private boolean mEnableMultipleServers;

	/* only used with multiple servers, which MVDDataSourceList switches off */
	private MVDTopMultiServerGroupAbstract mTopMultiServerGroup;

	private boolean mJoinEnabled;

	private String mJoinAttributeEntries;

	private int mJoinLimit;

	private String mJoinOnOperation;

	private String mKeystoreID, mTruststoreID;

	private Vector mTriggers = new Vector();

	/* derived by SetEffectiveValues */
	private String mConfiguredAvailableFieldsKeys = "*", mConfiguredIndexedFieldsKeys = "";

	private HashMap mConfiguredAvailableFieldsTypes, mCaseSensitivityMap;

	private HashMap mEffectiveAvailableFieldsForAttributes, mEffectiveAvailableFieldsForFilter,
			mEffectiveIgnoredAttr, mEffectiveAvailableAndIgnoredAttr;

	private HashMap mEffectiveRequestAttrMapping, mEffectiveRequestAttrScripts;

	private HashMap mEffectiveResponseAttrMapping, mEffectiveResponseAttrMappingScripts,
			mEffectiveResponseAttrConstruct, mEffectiveResponseAttrConstructIfExists,
			mEffectiveResponseAttrConstructScripts, mEffectiveResponseAttrDelete;

	private Vector mConfiguredSyntaxCheck = new Vector();

	public String toString() {
		return mIID + " : " + mNiceName;
	}

	// ------------------------------------------------------------------ getters

	public int IID() {
		return mIID;
	}

	public String NiceName() {
		return mNiceName;
	}

	/**
	 * The unique name; unless configured, the ID followed by the name without
	 * blanks, upper case and cut to 10 characters (as the verifier makes it).
	 */
	public String getUniqueName() {
		if (mUniqueName == null) {
			String tmp = mIID + MVDUtil.replace(mNiceName == null ? "" : mNiceName, " ", "");
			mUniqueName = (tmp.length() <= 10 ? tmp : tmp.substring(0, 10)).toUpperCase();
		}
		return mUniqueName;
	}

	public String DSType() {
		return mDSType;
	}

	public boolean IsIdentityStore() {
		return mDSType.equalsIgnoreCase("idstore");
	}

	public boolean IsAllowed() {
		return mIsAllowed;
	}

	public HashMap ParamFields() {
		return mParamFields;
	}

	public String PreOpScript() {
		return mPreOpScript;
	}

	public String PostOpScript() {
		return mPostOpScript;
	}

	public String SearchScript() {
		return mSearchScript;
	}

	public String ModifyScript() {
		return mModifyScript;
	}

	public String AddScript() {
		return mAddScript;
	}

	public String DeleteScript() {
		return mDeleteScript;
	}

	public String CompareScript() {
		return mCompareScript;
	}

	public boolean ForbidNonAvailFields() {
		return mForbidNonAvailFields;
	}

	public boolean IsCaseSensitive() {
		return mIsCaseSensitive;
	}

	public boolean EnableConvServer() {
		return mEnableConvServer;
	}

	public boolean EditAttrIsRequired() {
		return mEditAttrIsRequired;
	}

	public String EditAttrMethod() {
		return mEditAttrMethod;
	}

	public boolean EnableMultipleServers() {
		return mEnableMultipleServers;
	}

	public MVDTopMultiServerGroupAbstract getTopMultiServerGroup() {
		return mTopMultiServerGroup;
	}

	public Vector getTriggers() {
		return mTriggers;
	}

	/** The available field names as configured, comma separated (for %avail%); * if none is configured. */
	public String ConfiguredAvailableFieldsKeys() {
		return mConfiguredAvailableFieldsKeys;
	}

	/** The indexed field names as configured, comma separated (for %indexed%). */
	public String ConfiguredIndexedFieldsKeys() {
		return mConfiguredIndexedFieldsKeys;
	}

	/** Field (lower case) to its type: "0" text, other values numbers; null if no fields are configured. */
	public HashMap ConfiguredAvailableFieldsTypes() {
		return mConfiguredAvailableFieldsTypes;
	}

	/** Field (lower case) to the field name in the case of the data source; null unless case sensitive. */
	public HashMap CaseSensitivityMap() {
		return mCaseSensitivityMap;
	}

	/** Fields that may be read and written (lower case), ignored attributes left out; null if all are available. */
	public HashMap EffectiveAvailableFieldsForAttributes() {
		return mEffectiveAvailableFieldsForAttributes;
	}

	/** Fields that may be used in a filter (lower case, mapped to the field name); null if all. */
	public HashMap EffectiveAvailableFieldsForFilter() {
		return mEffectiveAvailableFieldsForFilter;
	}

	/** Attributes that are silently dropped (lower case); null if none. */
	public HashMap EffectiveIgnoredAttr() {
		return mEffectiveIgnoredAttr;
	}

	public HashMap EffectiveAvailableAndIgnoredAttr() {
		return mEffectiveAvailableAndIgnoredAttr;
	}

	/** Client attribute to data source attribute; null without conversion to the data source. */
	public HashMap EffectiveRequestAttrMapping() {
		return mEffectiveRequestAttrMapping;
	}

	/** Data source attribute to the method that rewrites its values on the way to the data source. */
	public HashMap EffectiveRequestAttrScripts() {
		return mEffectiveRequestAttrScripts;
	}

	/** Data source attribute to client attribute; null without conversion from the data source. */
	public HashMap EffectiveResponseAttrMapping() {
		return mEffectiveResponseAttrMapping;
	}

	/** Client attribute to the method that rewrites its values on the way from the data source. */
	public HashMap EffectiveResponseAttrMappingScripts() {
		return mEffectiveResponseAttrMappingScripts;
	}

	/** Construction expression to the constructed attribute. */
	public HashMap EffectiveResponseAttrConstruct() {
		return mEffectiveResponseAttrConstruct;
	}

	/** Constructed attribute to i, o or a (keep, overwrite, append an existing value). */
	public HashMap EffectiveResponseAttrConstructIfExists() {
		return mEffectiveResponseAttrConstructIfExists;
	}

	/** Constructed attribute to the method that rewrites its values. */
	public HashMap EffectiveResponseAttrConstructScripts() {
		return mEffectiveResponseAttrConstructScripts;
	}

	/** Attributes removed from the entries read from the data source. */
	public HashMap EffectiveResponseAttrDelete() {
		return mEffectiveResponseAttrDelete;
	}

	/** The syntax rules (SyntaxMethod); empty unless syntax checking is enabled. */
	public Vector getConfiguredSyntaxCheck() {
		return mConfiguredSyntaxCheck;
	}

	/** The method checking the whole attribute set of an add; null unless enabled. */
	public String getSyntaxCheckAddSetMethod() {
		return mEnableSyntaxCheckAddSet ? mSyntaxCheckAddSetMethod : null;
	}

	/** The method checking the whole attribute set of a modify; null unless enabled. */
	public String getSyntaxCheckModSetMethod() {
		return mEnableSyntaxCheckModSet ? mSyntaxCheckModSetMethod : null;
	}

	// ------------------------------------------------------------------ setters

	public void SetNiceName(String aName) {
		mNiceName = aName;
	}

	public void SetIID(int aID) {
		mIID = aID;
	}

	public void setUniqueName(String aName) {
		mUniqueName = aName;
	}

	public void SetDSType(String aType) {
		mDSType = aType;
	}

	public void SetIsAllowed(boolean aIsAllowed) {
		mIsAllowed = aIsAllowed;
	}

	public void SetPreOpScript(String aScript) {
		mPreOpScript = aScript;
	}

	public void SetPostOpScript(String aScript) {
		mPostOpScript = aScript;
	}

	public void SetSearchScript(String aScript) {
		mSearchScript = aScript;
	}

	public void SetModifyScript(String aScript) {
		mModifyScript = aScript;
	}

	public void SetAddScript(String aScript) {
		mAddScript = aScript;
	}

	public void SetDeleteScript(String aScript) {
		mDeleteScript = aScript;
	}

	public void SetCompareScript(String aScript) {
		mCompareScript = aScript;
	}

	public void SetForbidNonIdxFilt(boolean aForbid) {
		mForbidNonIdxFilt = aForbid;
	}

	public void SetForbidNonAvailFields(boolean aForbid) {
		mForbidNonAvailFields = aForbid;
	}

	public void SetIgnoreAttributes(boolean aIgnore) {
		mIgnoreAttributes = aIgnore;
	}

	public void SetIsCaseSensitive(boolean aSensitive) {
		mIsCaseSensitive = aSensitive;
	}

	public void SetConfiguredAvailableFields(String aFields) {
		mConfiguredAvailableFields = aFields;
	}

	public void SetConfiguredIndexedFields(String aFields) {
		mConfiguredIndexedFields = aFields;
	}

	public void SetConfiguredIgnoredAttr(String aAttributes) {
		mConfiguredIgnoredAttr = aAttributes;
	}

	public void SetEnableConvServer(boolean aEnable) {
		mEnableConvServer = aEnable;
	}

	public void SetEnableConvClient(boolean aEnable) {
		mEnableConvClient = aEnable;
	}

	public void SetConfiguredInMapping(String aMapping) {
		mConfiguredInMapping = aMapping;
	}

	public void SetConfiguredOutMapping(String aMapping) {
		mConfiguredOutMapping = aMapping;
	}

	public void SetConfiguredOutConstruct(String aConstruct) {
		mConfiguredOutConstruct = aConstruct;
	}

	public void SetConfiguredOutDelete(String aDelete) {
		mConfiguredOutDelete = aDelete;
	}

	public void SetEditAttrIsRequired(boolean aRequired) {
		mEditAttrIsRequired = aRequired;
	}

	public void SetEditAttrMethod(String aMethod) {
		mEditAttrMethod = aMethod;
	}

	public void SetDefaultStartingPoint(String aStartingPoint) {
		mDefaultStartingPoint = aStartingPoint;
	}

	public void SetDefaultDN(String aDN) {
		mDefaultDN = aDN;
	}

	public void SetDefaultBaseFilter(String aFilter) {
		mDefaultBaseFilter = aFilter;
	}

	public void SetDefaultAddHelper(String aHelper) {
		mDefaultAddHelper = aHelper;
	}

	public void SetDefaultDNFields(String aFields) {
		mDefaultDNFields = aFields;
	}

	/**
	 * Reads <code>NAME[$]value[&amp;&amp;]NAME[$]value</code> into the parameters
	 * DS_NAME; encrypted values ({CRYPT}, {DES3}) are decrypted.
	 */
	public void SetParamFields(String aParamFields) throws MVDConfigException {
		HashMap params = new HashMap();
		Vector pairVector = MVDUtil.splitString(aParamFields, "[&&]");
		Enumeration nenum = pairVector.elements();
		while (nenum.hasMoreElements()) {
			String tempStr = (String) nenum.nextElement();
			if (tempStr.trim().length() == 0) {
				continue;
			}
			Vector strVector = MVDUtil.splitString(tempStr, "[$]");
			if (strVector.size() < 2) {
				throw new MVDConfigException("DS Config: invalid param field " + tempStr);
			}
			String name = ((String) strVector.elementAt(0)).trim().toUpperCase();
			if (!name.startsWith("DS_")) {
				name = "DS_" + name;
			}
			String val = MVDUtil.joinStrings(new Vector(strVector.subList(1, strVector.size())), "[$]");
			if (params.put(name, MVDMic_Util.dcString(val)) != null) {
				throw new MVDConfigException("DS Config: identical hash in param fields: " + name);
			}
		}
		mParamFields = params;
	}

	public void setEnableSyntaxCheck(boolean aEnable) {
		mEnableSyntaxCheck = aEnable;
	}

	public void setSyntaxCheck(String aRules) {
		mSyntaxCheck = aRules;
	}

	public void setSyntaxCheckAddSetMethod(String aMethod) {
		mSyntaxCheckAddSetMethod = aMethod;
	}

	public void setSyntaxCheckModSetMethod(String aMethod) {
		mSyntaxCheckModSetMethod = aMethod;
	}

	public void setEnableSyntaxCheckAddSet(boolean aEnable) {
		mEnableSyntaxCheckAddSet = aEnable;
	}

	public void setEnableSyntaxCheckModSet(boolean aEnable) {
		mEnableSyntaxCheckModSet = aEnable;
	}

	public void SetEnableMultipleServers(boolean aEnable) {
		mEnableMultipleServers = aEnable;
	}

	public void setJoinEnabled(boolean aEnabled) {
		mJoinEnabled = aEnabled;
	}

	public void setJoinAttributeEntries(String aEntries) {
		mJoinAttributeEntries = aEntries;
	}

	public void setJoinLimit(int aLimit) {
		mJoinLimit = aLimit;
	}

	public void setJoinOnOperation(String aOperation) {
		mJoinOnOperation = aOperation;
	}

	public void setKeystoreID(String aID) {
		mKeystoreID = aID;
	}

	public void setTruststoreID(String aID) {
		mTruststoreID = aID;
	}

	public void addTrigger(EventTriggerConfig aTrigger) {
		mTriggers.add(aTrigger);
	}

	/**
	 * Puts the Default... settings into the parameters, unless a parameter of
	 * the same name is configured: DefaultStartingPoint as DS_REALSP (the
	 * starting point in the data source), the others as DS_DEFAULTDN,
	 * DS_DEFAULTBASEFILTER, DS_DEFAULTADDHELPER and DS_DEFAULTDNFIELDS.
	 */
	public void SetDefaultParamFields() {
		putDefaultParam("DS_REALSP", mDefaultStartingPoint);
		putDefaultParam("DS_DEFAULTDN", mDefaultDN);
		putDefaultParam("DS_DEFAULTBASEFILTER", mDefaultBaseFilter);
		putDefaultParam("DS_DEFAULTADDHELPER", mDefaultAddHelper);
		putDefaultParam("DS_DEFAULTDNFIELDS", mDefaultDNFields);
	}

	private void putDefaultParam(String aName, String aValue) {
		if (aValue != null && !mParamFields.containsKey(aName)) {
			mParamFields.put(aName, aValue);
		}
	}

	/**
	 * Scripts that are not configured become "none" (no initialize or
	 * terminate call, no operation); every configured class is loaded once to
	 * see that it exists.
	 *
	 * @throws MVDConfigException if a configured class cannot be loaded
	 */
	public void SetDefaultClasses() throws MVDConfigException {
		mPreOpScript = checkClass(mPreOpScript);
		mPostOpScript = checkClass(mPostOpScript);
		mSearchScript = checkClass(mSearchScript);
		mModifyScript = checkClass(mModifyScript);
		mAddScript = checkClass(mAddScript);
		mDeleteScript = checkClass(mDeleteScript);
		mCompareScript = checkClass(mCompareScript);
	}

	private static String checkClass(String aClassName) throws MVDConfigException {
		if (aClassName == null || aClassName.trim().length() == 0) {
			return "none";
		}
		String loaded = Globals.AddExternalClass(aClassName.trim());
		if (loaded == null || loaded.equals("None")) {
			return "none";
		}
		return loaded;
	}

	/**
	 * Derives the field lists, the effective attribute maps and the syntax
	 * rules from the configured strings, and prepares the SSL socket factory
	 * of an LDAP data source with a security protocol.
	 */
	public void SetEffectiveValues() throws MVDConfigException {
		// available fields with type and case
		HashMap available = new HashMap();
		mConfiguredAvailableFieldsTypes = new HashMap();
		HashMap caseMap = new HashMap();
		Vector keys = new Vector();
		boolean allFields = false;
		Vector fields = MVDUtil.splitString(mConfiguredAvailableFields, ',');
		for (int i = 0; i < fields.size(); i++) {
			String field = ((String) fields.elementAt(i)).trim();
			String type = "0";
			int ix = field.indexOf(':');
			if (ix >= 0) {
				type = field.substring(ix + 1).trim();
				field = field.substring(0, ix).trim();
			}
			if (field.length() == 0) {
				continue;
			}
			if (field.equals("*")) {
				allFields = true;
			}
			keys.add(field);
			String lower = field.toLowerCase();
			available.put(lower, field);
			caseMap.put(lower, field);
			mConfiguredAvailableFieldsTypes.put(lower, type);
		}
		mConfiguredAvailableFieldsKeys = keys.size() == 0 ? "*" : MVDUtil.joinStrings(keys, ",");
		if (keys.size() == 0) {
			mConfiguredAvailableFieldsTypes = null;
		}
		mCaseSensitivityMap = mIsCaseSensitive ? caseMap : null;

		Vector indexed = MVDUtil.splitString(mConfiguredIndexedFields, ',');
		Vector indexedKeys = new Vector();
		HashMap indexedMap = new HashMap();
		for (int i = 0; i < indexed.size(); i++) {
			String field = ((String) indexed.elementAt(i)).trim();
			if (field.length() > 0) {
				indexedKeys.add(field);
				indexedMap.put(field.toLowerCase(), field.toLowerCase());
			}
		}
		mConfiguredIndexedFieldsKeys = MVDUtil.joinStrings(indexedKeys, ",");

		mEffectiveIgnoredAttr = null;
		if (mIgnoreAttributes) {
			HashMap ignored = toNameMap(mConfiguredIgnoredAttr);
			if (ignored.size() > 0) {
				mEffectiveIgnoredAttr = ignored;
			}
		}

		mEffectiveAvailableFieldsForAttributes = null;
		mEffectiveAvailableAndIgnoredAttr = null;
		if (mForbidNonAvailFields && !allFields) {
			mEffectiveAvailableFieldsForAttributes = new HashMap(available);
			mEffectiveAvailableAndIgnoredAttr = new HashMap(available);
			if (mEffectiveIgnoredAttr != null) {
				mEffectiveAvailableFieldsForAttributes.keySet().removeAll(mEffectiveIgnoredAttr.keySet());
				mEffectiveAvailableAndIgnoredAttr.putAll(mEffectiveIgnoredAttr);
			}
		}

		if (mForbidNonIdxFilt && indexedMap.size() > 0) {
			mEffectiveAvailableFieldsForFilter = indexedMap;
		} else if (mForbidNonAvailFields && !allFields) {
			mEffectiveAvailableFieldsForFilter = new HashMap();
			Iterator iter = available.keySet().iterator();
			while (iter.hasNext()) {
				String lower = (String) iter.next();
				mEffectiveAvailableFieldsForFilter.put(lower, lower);
			}
		} else {
			mEffectiveAvailableFieldsForFilter = null;
		}

		// conversion to the data source
		mEffectiveRequestAttrMapping = null;
		mEffectiveRequestAttrScripts = null;
		if (mEnableConvClient) {
			mEffectiveRequestAttrMapping = new HashMap();
			mEffectiveRequestAttrScripts = new HashMap();
			readMapping(mConfiguredInMapping, mEffectiveRequestAttrMapping, mEffectiveRequestAttrScripts, "AttrConvToDataSource");
		}

		// conversion from the data source
		mEffectiveResponseAttrMapping = null;
		mEffectiveResponseAttrMappingScripts = null;
		mEffectiveResponseAttrConstruct = null;
		mEffectiveResponseAttrConstructIfExists = null;
		mEffectiveResponseAttrConstructScripts = null;
		mEffectiveResponseAttrDelete = null;
		if (mEnableConvServer) {
			mEffectiveResponseAttrMapping = new HashMap();
			mEffectiveResponseAttrMappingScripts = new HashMap();
			readMapping(mConfiguredOutMapping, mEffectiveResponseAttrMapping, mEffectiveResponseAttrMappingScripts, "AttrConvFromDataSource");
			mEffectiveResponseAttrConstruct = new HashMap();
			mEffectiveResponseAttrConstructIfExists = new HashMap();
			mEffectiveResponseAttrConstructScripts = new HashMap();
			readConstruct(mConfiguredOutConstruct);
			mEffectiveResponseAttrDelete = toNameMap(mConfiguredOutDelete);
		}

		// syntax rules
		mConfiguredSyntaxCheck = new Vector();
		if (mEnableSyntaxCheck) {
			Vector rules = MVDUtil.splitString(mSyntaxCheck, ',');
			for (int i = 0; i < rules.size(); i++) {
				String rule = (String) rules.elementAt(i);
				if (rule.trim().length() > 0) {
					mConfiguredSyntaxCheck.add(new SyntaxMethod(rule));
				}
			}
		}

		String secprot = (String) mParamFields.get("DS_SECPROT");
		String server = (String) mParamFields.get("DS_SERVER");
		String port = (String) mParamFields.get("DS_PORT");
		if (secprot != null && secprot.length() > 0 && !secprot.equalsIgnoreCase("simple")
				&& server != null && port != null) {
			MxJNDISocketFactory.initializeSocketFactory(server, port, mKeystoreID, mTruststoreID);
		}

		if (MVDLogger.IsLogging(1)) {
			MVDLogger.Log("Data source configuration: " + this + ": available " + mEffectiveAvailableFieldsForAttributes
					+ ", filter " + mEffectiveAvailableFieldsForFilter + ", ignored " + mEffectiveIgnoredAttr
					+ ", to data source " + mEffectiveRequestAttrMapping + ", from data source " + mEffectiveResponseAttrMapping, 1);
		}
	}

	/* comma separated names to a map name -> name, in lower case */
	private static HashMap toNameMap(String aNames) {
		HashMap result = new HashMap();
		Vector names = MVDUtil.splitString(aNames, ',');
		for (int i = 0; i < names.size(); i++) {
			String name = ((String) names.elementAt(i)).trim().toLowerCase();
			if (name.length() > 0) {
				result.put(name, name);
			}
		}
		return result;
	}

	/* from::to[::method], comma separated; the method is keyed by the resulting attribute */
	private void readMapping(String aMapping, HashMap aMap, HashMap aScripts, String aWhat) throws MVDConfigException {
		Vector entries = MVDUtil.splitString(aMapping, ',');
		for (int i = 0; i < entries.size(); i++) {
			String entry = ((String) entries.elementAt(i)).trim();
			if (entry.length() == 0) {
				continue;
			}
			Vector parts = MVDUtil.splitString(entry, "::");
			if (parts.size() < 2) {
				throw new MVDConfigException("DS Config: invalid " + aWhat + " entry: " + entry);
			}
			String from = ((String) parts.elementAt(0)).trim().toLowerCase();
			String to = ((String) parts.elementAt(1)).trim().toLowerCase();
			if (aMap.put(from, to) != null) {
				throw new MVDConfigException("DS Config: identical hash in " + aWhat + ": " + from);
			}
			if (parts.size() > 2) {
				String method = ((String) parts.elementAt(2)).trim();
				if (method.length() > 0 && !method.equalsIgnoreCase("none")) {
					if (aScripts.put(to, method) != null) {
						throw new MVDConfigException("DS Config: identical hash in " + aWhat + " methods: " + to);
					}
				}
			}
		}
	}

	/* expression::attribute[::method[::i|o|a]], comma separated */
	private void readConstruct(String aConstruct) throws MVDConfigException {
		Vector entries = MVDUtil.splitString(aConstruct, ',');
		for (int i = 0; i < entries.size(); i++) {
			String entry = ((String) entries.elementAt(i)).trim();
			if (entry.length() == 0) {
				continue;
			}
			Vector parts = MVDUtil.splitString(entry, "::");
			if (parts.size() < 2) {
				throw new MVDConfigException("DS Config: invalid AttrConvConstructFromDataSource entry: " + entry);
			}
			String expression = ((String) parts.elementAt(0)).trim();
			String to = ((String) parts.elementAt(1)).trim().toLowerCase();
			if (mEffectiveResponseAttrConstruct.put(expression, to) != null) {
				throw new MVDConfigException("DS Config: identical hash in AttrConvConstructFromDataSource: " + expression);
			}
			if (parts.size() > 2) {
				String method = ((String) parts.elementAt(2)).trim();
				if (method.length() > 0 && !method.equalsIgnoreCase("none")) {
					mEffectiveResponseAttrConstructScripts.put(to, method);
				}
			}
			if (parts.size() > 3) {
				String ifExists = ((String) parts.elementAt(3)).trim().toLowerCase();
				if (!ifExists.equals("i") && !ifExists.equals("o") && !ifExists.equals("a")) {
					throw new MVDConfigException("DS Config: AttrConvConstructFromDataSource needs i, o or a: " + entry);
				}
				mEffectiveResponseAttrConstructIfExists.put(to, ifExists);
			}
		}
	}
}
