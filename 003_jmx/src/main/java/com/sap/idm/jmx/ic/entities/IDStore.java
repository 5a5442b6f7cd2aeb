package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * This Class is an analogy for IDStore class
 *
 */
public class IDStore {
	// store the id of the idstore
    private int mID;
    private int mResultSize;
    private boolean mEnablePwdProvisioning;
    private boolean mUsePwdDictionary ;
    private boolean mCheckPwdHistory ;
    private int mWorkflowRepID = -1;
    private int mMxEntryTypeAttrID = -1;
    private int mMskeyValueAttrID = -1;
    private int mMxApprovalsAttrID = -1;
    private int mDisplayNameAttrID = -1;
    private int mMxKeywordsAttrID = -1;
    /**
     * mNamesAndIDs and mIDsAndNames are written together by setNameAndID, setIDAndName and
     * addAttribute. The two setters keep the first value they see, while addAttribute overwrites
     * both maps.
     */
    private HashMap mNamesAndIDs;            // hashmap between attribute names and IDs
    private HashMap mIDsAndNames;            // hashmap between IDs and attribute names
    private HashMap mSystemPrivileges;       // store system privilege names and IDs
    private HashMap mAttrDisplayNames;       // hashmap between attribute display names and IDs
    private HashMap mAttrDataTypes;          // hashmap between attribute data types and IDs
    private HashMap mAttrPresTypes;          // hashmap between attribute presentation types and IDs
    private HashMap mAttrMultiValues;        // hashmap between attribute multi values and IDs
    /**
     * Keys are upper-cased by addEntryType, and getEntryTypeId upper-cases its argument, so
     * lookups by name ignore case.
     */
    private HashMap mEntryTypeNameIdMap;     // hashmap between Entry Type names (Upper Cases) and IDs
    private HashMap mEntryTypeIdNameMap;     // hashmap between Entry Type IDs and names
    /**
     * The constructor replaces this null with an empty Vector. It can become null again only
     * through setNonValidValuesForPassword(null).
     */
    private Vector mNonValidValuesForPassword = null;
    private String mHeader; //reset password header
    private String mFooter; //reset password footer
    private boolean mFreetextSupport; // free text search

	private int mMaxLoginAttempts; // failed authQ attempts
	private int mAuthQMinValue;    // min required number of AuthQ's
	private int mAuthQAlgorithm;   // algorithm to encrypt answers
	private int mAuthQParam1;	   // required which subset (0=all,1= atleast)
	private int	mAuthQParam2;	   // number of AuthQ's required
	private int mAuthQParam3;	   // number of AuthQ's to be displayed
	private String mStep1Desc;     // descriptions of the 4 steps
	private String mStep2Desc;
	private String mStep3Desc;
	private String mStep4Desc;
	private boolean mAuthQPwdToUME; // write pwd result to UME?
	private int mAuthQAlternateAttrid; // value to be set in the alternate
	private int mAuthQAlternateState;  // State to be set in the altternate
    private int mAuthQPwdGenMethod;    // methods (-1 for old)
    private int mPwdResetPasswordTask; // task for resetting passwords
    private int mPwdResetFailedTask;   // task for resetting failed auth_q count
    private int mAssignmentStatusViewTask; // task for viewing the assignment status
    private int mAssignmentStatusExecTask; // task for executing the assignment status
    //list of the authQ attributes
    private HashSet mAuthQIDs;
    //The attribute that will be displayed in the authentication dialog
    private int mAuthAttribute;
    private boolean mShowFavorites = false;

    /**
     * Creates an empty IDStore object
     */
    public IDStore()
    {
        // Every map and set is created here, so the getters and lookups work on an empty store.
        // The only way to put a null back is through setAuthQIDs or setNonValidValuesForPassword.
        mNamesAndIDs = new HashMap();
        mIDsAndNames = new HashMap();
        mSystemPrivileges = new HashMap();
        mUsePwdDictionary = false;
        mCheckPwdHistory = false;
        mNonValidValuesForPassword = new Vector();
        mHeader = null;
        mFooter = null;
        mAttrDisplayNames = new HashMap();
        mAttrDataTypes = new HashMap();
        mAttrPresTypes = new HashMap();
        mAttrMultiValues = new HashMap();
        //list of the authQ attributes
        mAuthQIDs = new HashSet();
        //EntryType name/id map
        mEntryTypeNameIdMap = new HashMap();
        //EntryType id/name map
        mEntryTypeIdNameMap = new HashMap();
    }

    /**
     * Return the id of the IDStore
     * @return int ID of the IDStore
     */
    public int getID()
    {
        return mID;
    }

    /**
     * Return the result size
     * @return int result size for the attribute or task searches
     */
    public int getResultSize()
    {
        return mResultSize;
    }

    /**
     * Set the result size
     * @param aResultSize int result size for the attribute or task searches
     */
    public void setResultSize(int aResultSize)
    {
        mResultSize = aResultSize;
    }

    /**
     * Set the id of the IDStore
     * @param aID int ID of the IDStore
     */
    public void setID(int aID)
    {
        mID = aID;
    }

    /**
     * Return the attribut id of the key attribut
     * @return int-value
     */
    public int getMskeyvalueAttrID()
    {
        return mMskeyValueAttrID;
    }

     /**
     * Return the attribut id of the MX_ENTRYTYPE attribut
     * @return int-value
     */
    public int getEntryTypeAttrID()
    {
        return mMxEntryTypeAttrID;
    }

    /**
     * Set the ID of the attribut, wich is defined as the key attribut
     * @param aMskeyValueAttrID int-value
     */
    public void setMskeyValueAttrID(int aMskeyValueAttrID)
    {
        mMskeyValueAttrID = aMskeyValueAttrID;
    }

    /**
     * Set the ID of the attribute, wich is defined as the MX_ENTRYTYPE
     * @param aMxEntryTypeAttrID int-value
     */
    public void setMxEntryTypeAttrID(int aMxEntryTypeAttrID)
    {
        mMxEntryTypeAttrID = aMxEntryTypeAttrID;
    }

    /**
     * Return the ID of the attribute, wich is defined as the MX_APPROVALS
     * @return mMxApprovalsAttrID
     */
    public int getMxApprovalsAttrID()
    {
        return mMxApprovalsAttrID;
    }

    /**
     * Set the ID of the attribute, wich is defined as the MX_APPROVALS
     * @param aMxApprovalsAttrID
     */
    public void setMxApprovalsAttrID(int aMxApprovalsAttrID)
    {
        mMxApprovalsAttrID = aMxApprovalsAttrID;
    }

    /**
     * Return the ID of the attribute, wich is defined as the Display_name
     * @return mDisplayNameAttrID
     */
    public int getDisplayNameAttrID()
    {
        return mDisplayNameAttrID;
    }

    /**
     * Set the ID of the attribute, wich is defined as the Display_name
     * @param aDisplayNameAttrID
     */
    public void setDisplayNameAttrID(int aDisplayNameAttrID)
    {
        mDisplayNameAttrID = aDisplayNameAttrID;
    }

    /**
     * Set the attribute name and ID for the idstore
     * @param aName java.lang.String attribute name
     * @param aID int attribute ID
     */
    public void setNameAndID(String aName, int aID)
    {
        // Empty names are ignored. A name already present keeps its first ID, and a later call
        // that gives the same name a different ID changes neither map.
        if (StringUtil.isEmpty(aName)||mNamesAndIDs.containsKey(aName))
          return;

        // Keys are boxed Integers, and HashMap compares them by value, so a fresh Integer per call
        // still finds an existing entry.
        mNamesAndIDs.put( aName, new Integer(aID));
        mIDsAndNames.put( new Integer(aID), aName);
    }

    /**
     * Set the ID and name for the idstore
     * @param aID int attribute ID
     * @param aName java.lang.String attribute name
     */
    public void setIDAndName(int aID, String aName)
    {
        // The first name registered for an ID wins. Unlike setNameAndID, the name is not checked
        // for emptiness here.
        if (mIDsAndNames.containsKey(new Integer(aID)))
          return;

        mNamesAndIDs.put( aName, new Integer(aID));
        mIDsAndNames.put( new Integer(aID), aName);
    }

    /**
     * Return the attribute id mapped to the attribute name
     * @param aAttrName java.lang.String attribute name
     * return int attribute id
     */
    public int getAttrID(String aAttrName) {
        // Returns -1 both for an empty name and for a name that was never registered.
        if (StringUtil.isEmpty(aAttrName)) {
            return -1;
        }
        Integer attrId = (Integer) mNamesAndIDs.get(aAttrName);
        if (attrId != null) {
            return attrId;
        }
        else {
            return -1;
        }
    }

    /**
     * Return the attribute name mapped to the attribute id
     * @param aAttrID int attribute id
     * return java.lang.String attribute name
     */
    public String getAttrName(int aAttrID)
    {
        // Returns null when no name is known for the ID.
        return (String) mIDsAndNames.get(new Integer(aAttrID));
    }

    /**
     * Return the id of the system privilege
     * @param aPrivName String Name of system privilege
     * return int ID of system privilege
     */
    public int getSystemPrivilegeId(String aPrivName) {
        // Returns -1 when the privilege name is not in the map.
        Integer privilegeId = (Integer) mSystemPrivileges.get(aPrivName);
        if (privilegeId != null) {
            return privilegeId;
        }
        else {
            return -1;
        }
    }

    /**
     * Return the ID of the MX_ENTRYTYPE attribute
     * @return int ID
     */
    public int getMxEntryTypeAttrID()
    {
        // Reads the same field as getEntryTypeAttrID.
        return mMxEntryTypeAttrID;
    }

    /**
     * Return the Workflow repository ID
     * @return int ID
     */
    public int getWorkflowRepID()
    {
        return mWorkflowRepID;
    }

    /**
     * Set the Workflow repository ID
     * @param aWorkflowRepID
     */
    public void setWorkflowRepID(int aWorkflowRepID)
    {
        mWorkflowRepID = aWorkflowRepID;
    }

    /**
     * Return enable password provisioning flag
     *
     * @return boolean true if password provisioning is enabled for the IdStore
     */
    public boolean isEnablePwdProvisioning()
    {
        return mEnablePwdProvisioning;
    }

    /**
     * Set enable password provisioning flag
     *
     * @param aEnable  true if password provisioning is to be enabled for the IdStore
     */
    public void setEnablePwdProvisioning(boolean aEnable)
    {
        mEnablePwdProvisioning = aEnable;
    }

    /**
     * Return dictionary attack detection flag
     *
     * @return boolean true if dictionary attack detection is enabled for the IdStore
     */
    public boolean usePwdDictionary()
    {
        return mUsePwdDictionary;
    }

    /**
     * Set dictionary attack detection flag
     *
     * @param aUse  true if dictionary attack detection is to be enabled for the IdStore
     */
    public void setUsePwdDictionary(boolean aUse)
    {
        mUsePwdDictionary = aUse;
    }

    /**
     * Returns the stored Vector itself, so callers that change it change the store. The result can
     * be null after setNonValidValuesForPassword(null).
     */
    public Vector getNonValidValuesForPassword() {
        return mNonValidValuesForPassword;
    }

    /**
    * Set Vector of non valid values of password
    * @param vector of invalid passwords
    */
    public void setNonValidValuesForPassword(Vector vector) {
        // The vector is kept by reference, and null is accepted. The next
        // addNonValidValuesForPassword then starts a new Vector.
        mNonValidValuesForPassword = vector;
    }

    /**
     * Add value to Vector of non valid values of password
     *
     * @param aValue It could be a string or a regular expression
     */
    public void addNonValidValuesForPassword(String aValue) {
        // Null values are dropped, so the list never holds a null added through this method.
        if (aValue == null)
          return;

        if (mNonValidValuesForPassword == null)
            mNonValidValuesForPassword = new Vector();

        mNonValidValuesForPassword.add(aValue);
    }

    /**
     * Return checking of password history flag
     *
     * @return boolean true if checking password history is enabled for the IdStore
     */
    public boolean checkPwdHistory()
    {
        return mCheckPwdHistory;
    }

    /**
     * Set checking password history flag
     *
     * @param aCheck  true if checking password history is to be enabled for the IdStore
     */
    public void setCheckPwdHistory(boolean aCheck)
    {
        mCheckPwdHistory = aCheck;
    }

    public String getFooter() {
        return mFooter;
    }

    public String getHeader() {
        return mHeader;
    }

    public void setFooter(String aFooter) {
        mFooter = aFooter;
    }

    public void setHeader(String aHeader) {
        mHeader = aHeader;
    }

    public void setFreetextSupport(boolean aFreetext) {
        mFreetextSupport = aFreetext;
    }

    public boolean isFreetextSupport() {
        return mFreetextSupport;
    }

    /**
    * Return the ID of the attribute, wich is defined as the MX_KEYWORDS
    * @return mMxKeywordsAttrID
    */

    public int getMxKeywordsAttrID()
    {
        return mMxKeywordsAttrID;
    }

    /**
     * Set the ID of the attribute, wich is defined as the MX_KEYWORDS
     * @param aMxKeywordsAttrID
     */
    public void setMxKeywordsAttrID(int aMxKeywordsAttrID)
    {
        mMxKeywordsAttrID = aMxKeywordsAttrID;
    }

    
    /**
     * Set the ID and display name for the attribute
     * @param aID int attribute ID
     * @param aDisplayName java.lang.String attribute display name
     */
    public void setAttrDisplayName(int aID, String aDisplayName)
    {
        // The first display name for an ID wins. Re-adding an attribute through addAttribute
        // therefore keeps its original display name, even though its types are replaced.
        if (mAttrDisplayNames.containsKey(new Integer(aID)))
          return;

        mAttrDisplayNames.put( new Integer(aID), aDisplayName);
    }

    /**
     * Return the attribute display name for the id
     * @param aID int attribute ID
     * @return java.lang.String  the matching display name
     */
    public String getAttrDisplayName(int aID)
    {
        return (String) mAttrDisplayNames.get(new Integer(aID));
    }

    /**
     * Data type, presentation type, multi-value flag and both name maps are overwritten
     * unconditionally. aAttrName must not be null: toUpperCase would throw after the three type
     * maps were already written.
     */
    public void addAttribute(int aAttrId, String aAttrName, int aDataType, int aPresType, String aDisplayName, boolean multiValue) {
        mAttrDataTypes.put(new Integer(aAttrId), new Integer(aDataType));
        mAttrPresTypes.put(new Integer(aAttrId), new Integer(aPresType));
        mAttrMultiValues.put(new Integer(aAttrId), new Boolean(multiValue));

        // The prefix test ignores case, so "mx_AuthQ_1" is also recorded as an AuthQ attribute.
        // Removing an attribute never takes it out of this set.
        if (aAttrName.toUpperCase().startsWith("MX_AUTHQ_"))
            mAuthQIDs.add(new Integer(aAttrId));

        mIDsAndNames.put(new Integer(aAttrId), aAttrName);
        mNamesAndIDs.put(aAttrName, new Integer(aAttrId));
        setAttrDisplayName(aAttrId, aDisplayName);
    }

    /**
     * Returns -1 for an attribute added without addAttribute or never added.
     */
    public int getDataType(int aAttrId) {
        Integer dataType =  (Integer) mAttrDataTypes.get(new Integer(aAttrId));
        if (dataType != null) {
            return dataType;
        }
        else {
            return -1;
        }
    }

    /**
     * Returns -1 when the attribute has no presentation type recorded.
     */
    public int getPresType(int aAttrId) {
        Integer presType =  (Integer) mAttrPresTypes.get(new Integer(aAttrId));
        if (presType != null) {
            return presType;
        }
        else {
            return -1;
        }
    }

    /**
     * Unknown attributes are reported as single-valued.
     */
    public boolean getMultiValue(int aAttrId) {
        Boolean multiValue =  (Boolean) mAttrMultiValues.get(new Integer(aAttrId));
        if (multiValue != null) {
            return multiValue;
        }
        else {
            return false;
        }
    }


    public int getAuthQAlgorithm() {
        return mAuthQAlgorithm;
    }
    public int getAuthQAlternateAttrid() {
        return mAuthQAlternateAttrid;
    }
    public int getAuthQAlternateState() {
        return mAuthQAlternateState;
    }  
     /**
      * Returns the live set. It may be replaced wholesale, or with null, via setAuthQIDs.
      */
     public HashSet getAuthQIDs() {
        return mAuthQIDs;
    }
    public int getAuthQMinValue() {
        return mAuthQMinValue;
    }
    public boolean isAuthQPwdToUME() {
        return mAuthQPwdToUME;
    }
    public void setAuthQAlgorithm(int aAlgorithm) {
        mAuthQAlgorithm = aAlgorithm;
    }
    public void setAuthQAlternateAttrid(int aAlternateid) {
        mAuthQAlternateAttrid = aAlternateid;
    }
    public void setAuthQAlternateState(int aState) {
        mAuthQAlternateState = aState;
    }
    public void setAuthQIDs(HashSet aSet) {
        mAuthQIDs = aSet;
    }    
    public void setAuthQMinValue(int aMinValue) {
        mAuthQMinValue = aMinValue;
    }    
    public void setAuthQPwdToUME(boolean aPwdToUme) {
        mAuthQPwdToUME = aPwdToUme;
    }

    public int getPwdResetFailedTask() {
    	return mPwdResetFailedTask;
    }

    public int getPwdResetPasswordTask() {
    	return mPwdResetPasswordTask;
    }
    
    public void setPwdResetFailedTask(int aTask) {
    	mPwdResetFailedTask = aTask;
    }

    public void setPwdResetPasswordTask(int aTask) {
    	mPwdResetPasswordTask = aTask;
    }

    public int getAuthQParam1() {
    	return mAuthQParam1;
    }

    public int getAuthQParam2() {
    	return mAuthQParam2;
    }
    
    public int getAuthQParam3() {
    	return mAuthQParam3;
    }
    
    public void setAuthQParam1(int aParam) {
    	mAuthQParam1 = aParam;
    }

    public void setAuthQParam2(int aParam) {
    	mAuthQParam2 = aParam;
    }

    public void setAuthQParam3(int aParam) {
    	mAuthQParam3 = aParam;
    }

    public int getAuthQPwdGenMethod() {
    	return mAuthQPwdGenMethod;
    }

    public void setAuthQPwdGenMethod(int aMethod) {
    	mAuthQPwdGenMethod = aMethod;
    }

    public int getMaxLoginAttempts() {
    	return mMaxLoginAttempts;
    }

    public void setMaxLoginAttempts(int aAttempts) {
    	mMaxLoginAttempts = aAttempts;
    }

    public String getStep1Desc() {
        return mStep1Desc;
    }

    public String getStep2Desc() {
        return mStep2Desc;
    }

    public String getStep3Desc() {
        return mStep3Desc;
    }

    public String getStep4Desc() {
        return mStep4Desc;
    }

    public void setStep1Desc(String aString) {
        mStep1Desc = aString;
    }

    public void setStep2Desc(String aString) {
        mStep2Desc = aString;
    }

    public void setStep3Desc(String aString) {
        mStep3Desc = aString;
    }

    public void setStep4Desc(String aString) {
        mStep4Desc = aString;
    }

    /**
     *
     * @return HashMap of Ids and Names
     */
    public HashMap getIDsAndNames() {
      return mIDsAndNames;
    }

    /**
     * Return the attriubute id of the attribute that will be shown
     * for the authentication dialog
     * @return int-value
     */
    public int getAuthAttribute() {
        // Any value of 0 or below falls back to the key attribute. For example, with
        // mAuthAttribute unset (0), this returns mMskeyValueAttrID, which is -1 if that was never
        // set either.
        if (mAuthAttribute > 0)
          return mAuthAttribute;
        else
          return getMskeyvalueAttrID();
    }

    /**
     * Set the ID of the attribute wich will be shown
     * for the authentication dialog
     * @param aAttribute int-value
     */
    public void setAuthAttribute(int aAttribute) {
        mAuthAttribute = aAttribute;
    }
    public boolean isReferenceAttribute(int aAttrid) {
        Integer dataType =  (Integer) mAttrDataTypes.get(new Integer(aAttrid));
        if (dataType != null) {
            // Only data type 5 counts as a reference attribute here. An attribute without a
            // recorded data type is never one.
            return (dataType.intValue() == 5);
        }
        else {
            return false;
        }
    }
    public int getAssignmentStatusExecTask() {
        return this.mAssignmentStatusExecTask;
    }

    public int getAssignmentStatusViewTask() {
        return this.mAssignmentStatusViewTask;
    }
    
    public void setAssignmentStatusExecTask(int aTask) {
        this.mAssignmentStatusExecTask = aTask;
    }

    public void setAssignmentStatusViewTask(int aTask) {
        this.mAssignmentStatusViewTask = aTask;
    }
    
    /**
     * Add the EntryType ID and name to the mapping
     * @param aId int EntryType ID
     * @param aName java.lang.String EntryType name
     */
    public void addEntryType(int aId, String aName)
    {
        mEntryTypeIdNameMap.put(new Integer(aId), aName);
        // The name is upper-cased only for the name-to-ID map, so getEntryTypeName returns the
        // original spelling. Two names differing only in case share one key, and the later call
        // wins. A null name throws.
        mEntryTypeNameIdMap.put(aName.toUpperCase(), new Integer(aId));
    }

    /**
     * Return the EntryType ID mapped to the EntryType name
     * @param aName java.lang.String EntryType name
     * @return int EntryType id
     */
    public int getEntryTypeId(String aName)
    {
        // aName must not be null. The lookup ignores case, and -1 means no entry type of that
        // name.
        Integer entryTypeId = (Integer) mEntryTypeNameIdMap.get(aName.toUpperCase());
        if (entryTypeId != null) {
            return entryTypeId;
        }
        else {
            return -1;
        }
    }
    
    /**
     * Return the EntryType name mapped to the EntryType id
     * @param aId int EntryType ID
     * @return aName java.lang.String EntryType name
     */
    public String getEntryTypeName(int aId)
    {
        // Returns null for an unknown entry type ID.
        String entryTypeName = (String) mEntryTypeIdNameMap.get(new Integer(aId));
        return entryTypeName;
    }
    
    /**
     * true if the checkbox "show favorites" is activated
     * false otherwise
     * @return true if the checkbox "show favorites" is activated
     */
    public boolean showFavorites(){
    	return mShowFavorites;
    }
    
    /**
     * set the checkbox "show favorites"
     */
    public void setShowFavorites(boolean showFavorites){
    	mShowFavorites = showFavorites;
    }
}
