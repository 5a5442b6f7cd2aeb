package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AllowedValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute;
import com.sap.idm.jmx.util.StringUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Represents an attribute and its values.
 */
public class Attribute extends SAP_ITSAM_IDM_Attribute implements Cloneable {

	private String mDefaultValue;
	/**
	 * Any break type other than BREAK_NONE makes this attribute a layout element. getDisplayName
	 * then returns the break caption.
	 */
	public static final int BREAK_NONE=0;
	public static final int BREAK_LABEL=1;
	public static final int BREAK_HORIZONTAL_LINE=2;
	public static final int BREAK_TAB=3;
	public static final int BREAK_STEP=4;
	public static final int BREAK_SECTION=5;
	public static final int BREAK_COLUMN=6;
	private String mSQLValues;
	private ArrayList mAllowedValues=new ArrayList();
	private ArrayList mInputFor=new ArrayList();
	private int mValueTask;
	private boolean mHasDependencies=false;
	private String mBreakCaption;
	private String mOVHTableName;
	private boolean mOVHLanguageDependent;
	private String mOVHValueFilter;
	
	
	/**
	 * flag if this is an external attribute 
	 */
	private boolean mIsExternalAttribute=false;
	
	/**
	 * the external repository id user as source for external attribute
	 */
	private int mExternalRepository=0;
	
	/**
	 * an alternative URL to the target system if this is an external repository
	 */
	private String mExternalURL="";
	
	/*Additional attributes of Attribute entity*/
	private int mMinLen = 0;
	private int mMaxLen  = 0;
	private boolean mMixedChars = false;
	private boolean mMixCharsAndNumbs = false;
	private int mReferencedEntryType=0;	
	private int mMaxNumRows;

	/**
	 * the owner of the repository when using a local or external repository
	 */
	private int mRepositoryOwner=0;
	
	/**
	 * regular expression which is used for validating values
	 */
	private String mRegExpValidate="";
	
	private boolean mIsListed=false;
	
	private int mEncryption;
	
	private String mValidator;
	
	private String[] mValidatorParams;
	

	
	/**
	 * constructor for new attribute
	 */
	public Attribute() {
	
	}

	/**
	 * constructor for new attribute
	 * @param aID equivalent to ID
	 * @param aName equivalent to name
	 * @param aDisplayname equivalent to display name
	 */
	public Attribute(int aID, String aName, String aDisplayname) {
		this();
		super.setID(aID);
		super.setName(aName);
		super.setDisplayName(aDisplayname);
	}
	
	/**
	 * @return SQL SELECT string to query for value help entries
	 */
	public String getSQLValues() {
		return mSQLValues;
	}
	/**
	 * 
	 * @param mSQLValues SQL SELECT string to query for value help entries
	 */
	public void setSQLValues(String mSQLValues) {
		this.mSQLValues = mSQLValues;
		if (!StringUtil.isEmpty(mSQLValues)) {
			// The flag is set when the SQL contains "%FIELD.". Passing a null or empty string
			// leaves the previous flag unchanged.
			mHasDependencies=mSQLValues.indexOf("%FIELD.")!=-1;
		}
	}

	/**
	 * @return true if this attribute has field dependencies
	 */
	public boolean hasDependencies(){
		return mHasDependencies;
	}

	/**
	 * @return Returns the mAllowedValues.
	 */
	public SAP_ITSAM_IDM_AllowedValue[] getAllowedValues() {
		if (mAllowedValues==null)
			return new SAP_ITSAM_IDM_AllowedValue[0];

		// single-valued attributes get an empty first choice
		if (getPresentationType()!=12 &&
		   !super.getMultivalue()) {
			if (mAllowedValues!=null && mAllowedValues.size()>0) {
				SAP_ITSAM_IDM_AllowedValue val=(SAP_ITSAM_IDM_AllowedValue) mAllowedValues.get(0);
				if (!StringUtil.isEmpty(val.getValue())) {
					SAP_ITSAM_IDM_AllowedValue allValue=new SAP_ITSAM_IDM_AllowedValue();
					allValue.setKey("");
					allValue.setValue("");
					// The empty choice is inserted into the stored list itself. Later calls see an
					// empty first value and do not insert a second one.
					mAllowedValues.add(0,allValue);
				}
			}
		}

		SAP_ITSAM_IDM_AllowedValue[] vals = new SAP_ITSAM_IDM_AllowedValue[mAllowedValues.size()];
		vals = (SAP_ITSAM_IDM_AllowedValue[])mAllowedValues.toArray(vals);
		return vals;
	}

	/**
	 * @param aList
	 */
	public void setAllowedValues(ArrayList aList) {
		if (mAllowedValues==null)
			mAllowedValues=new ArrayList();
			
		// The given list is stored as is, not copied. A null list makes getAllowedValues and
		// getInputFor return empty arrays.
		this.mAllowedValues = aList;
	}
	
	/**
	 * @param aAllowedValue an allowed value to add
	 */
	public boolean addAllowedValue(SAP_ITSAM_IDM_AllowedValue aAllowedValue) {
		return mAllowedValues.add(aAllowedValue);
	}
	
	/**
	 * @param aKey 
	 * @param aDisplayValue
	 * @return Description of the Returned Value
	 */
	public boolean addAllowedValue(String aKey, String aDisplayValue) {
		SAP_ITSAM_IDM_AllowedValue val = new SAP_ITSAM_IDM_AllowedValue();
		val.setKey(aKey);
		val.setValue(aDisplayValue);
		return addAllowedValue(val);
	}

	
	/**
	 * @return Returns the mInputFor.
	 */
	public String[] getInputFor() {
		if (mInputFor==null) {
			return new String[0];
		}
		String[] vals = new String[mInputFor.size()];
		vals = (String[])mInputFor.toArray(vals);
		return vals;
	}
	
	/**
	 * @param aAttrID attribute to add
	 */
	public void addInputFor(int aAttrID) {
		// IDs are stored as decimal strings, so getInputFor can hand them out without converting
		// them.
		mInputFor.add(Integer.toString(aAttrID));
	}
	
	/**
	 * @param aList list of input-for attributes
	 */
	public void setInputFor(ArrayList aList) {
		if (mInputFor==null)
			mInputFor=new ArrayList();
			
		this.mInputFor = aList;
	}
	
	/**
	 * @return Returns the mValueTask.
	 */
	public int getValueTask() {
		return mValueTask;
	}
	
	/**
	 * @param aI task id to set.
	 */
	public void setValueTask(int aI) {
		this.mValueTask = aI;
	}
	
	/**
	 * Sets the break caption property.
	 * 
	 * @param aCaption Captions of break entries
	 */
	public void setBreakCaption(String aCaption) {
		this.mBreakCaption = aCaption;
	}
	
	/**
	 * @return Returns the displayname
	 */
	public String getDisplayName() {
		// Break entries show the caption set by setBreakCaption rather than the superclass display
		// name.
		if (getBreakType()!=BREAK_NONE) 
			return mBreakCaption;
		else
			return super.getDisplayName();
	}
	
	/**
	 * @return presentation type
	 */
	public int getPresentationType() {
		int prestype=super.getPresentationType();
		return prestype;
	}
	
	public String toString() {
		StringBuffer b=new StringBuffer(300);
		String sep=", ";
		switch (getBreakType()) {
			case Attribute.BREAK_LABEL:
				b.append("Label: ").append(getDisplayName());
				break;
			case Attribute.BREAK_COLUMN:
				b.append("New column");
				break;
			case Attribute.BREAK_HORIZONTAL_LINE:
				b.append("---------------------------------");
				break;
			case Attribute.BREAK_STEP:
				b.append("Step: ").append(getDisplayName());
				break;
			case Attribute.BREAK_TAB:
				b.append("Tab: ").append(getDisplayName());
				break;
			case Attribute.BREAK_SECTION:
				b.append("Section: ").append(getDisplayName());
				break;
			case Attribute.BREAK_NONE:
				b.append(getID());
				b.append(sep);
				b.append(getName());
				b.append(sep);
				b.append(getDisplayName());
				b.append(sep);
				b.append(getDescription());
				b.append(sep);
				b.append(getPresentationType());
				b.append(sep);
				b.append(getTooltip());
				b.append(sep).append("Mandatory:").append(getMandatory());
				// getAllowedValues may insert the empty first choice into the list, so printing
				// can change the stored values.
				SAP_ITSAM_IDM_AllowedValue[] values = this.getAllowedValues();
				if (values != null && values.length > 0) {
					b.append("\nAllowed values:\n");
					for (int i = 0; i < values.length; i++) {
						SAP_ITSAM_IDM_AllowedValue value = values[i];
						b.append(value.getKey()).append(":").append(value.getValue()).append("\n");
					}
				}
				String[] inputFor = this.getInputFor();
				if (inputFor != null && inputFor.length > 0) {
					b.append("\nInput for:\n");
					for (int i = 0; i < inputFor.length; i++) {
						String value = inputFor[i];
						b.append(value).append("\n");
					}
				}
				break;
			default:
				break;
		}
		
		return b.toString();
	}

	/**
	 * @return true if the table is language dependent
	 */
	public boolean isOVHLanguageDependent() {
		return mOVHLanguageDependent;
	}

	/**
	 * @return Returns the table name.
	 */
	public String getOVHTableName() {
		return mOVHTableName;
	}

	/**
	 * @return Returns the ovh value filter.
	 */
	public String getOVHValueFilter() {
		return mOVHValueFilter;
	}

	/**
	 * @param aB Table is language dependent if this is true
	 */
	public void setOVHLanguageDependent(boolean aB) {
		mOVHLanguageDependent = aB;
	}

	/**
	 * @param aString table name
	 */
	public void setOVHTableName(String aString) {
		mOVHTableName = aString;
	}

	/**
	 * @param aString filter expression on filter table
	 */
	public void setOVHValueFilter(String aString) {
		mOVHValueFilter = aString;
	}
	
	/**
	 * @param aDefaultvalue default value of attribute
	 */
	public void setDefaultValue(String aDefaultvalue) {
		this.mDefaultValue = aDefaultvalue;
	}
		
	/**
	 * @return default value of attribute
	 */
	public String getDefaultValue() {
		return mDefaultValue;
	}
		

	/* (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute#getValueHelp()
	 */
	public boolean getValueHelp() {
		// Value help exists if any one of three sources is set: a value task above 0, a value SQL,
		// or an OVH table name.
		boolean valhelp=getValueTask()>0 || 
						!StringUtil.isEmpty(getSQLValues()) ||
						!StringUtil.isEmpty(getOVHTableName());
		return valhelp;
	}

	/**
	 * @return external repository ID
	 */
	public int getExternalRepository() {
		return mExternalRepository;
	}

	/**
	 * @return alternative URL for external repository
	 */
	public String getExternalURL() {
		return mExternalURL;
	}

	/**
	 * @return true if this is an external attribute
	 */
	public boolean isExternalAttribute() {
		return mIsExternalAttribute;
	}

	/**
	 * @param aRepID external repository id to use for this attribute
	 */
	public void setExternalRepository(int aRepID) {
		mExternalRepository = aRepID;
	}

	/**
	 * @param aURL URL to external repository
	 */
	public void setExternalURL(String aURL) {
		mExternalURL = aURL;
	}

	/**
	 * @param aIsExternalAttribute true if attribute should be an external one
	 */
	public void setIsExternalAttribute(boolean aIsExternalAttribute) {
		mIsExternalAttribute = aIsExternalAttribute;
	}
	
	/**
	 * @return maximum length of a value
	 */
	public int getMaxLen() {
		return mMaxLen;
	}
	
	/**
	 * @return minimum length of a value
	 */
	public int getMinLen() {
		return mMinLen;
	}
	
	/**
	 * @return true if a value should contain at least one character and one number
	 */
	public boolean useMixCharsAndNumbs() {
		return mMixCharsAndNumbs;
	}
	
	/**
	 * @return true if a value should contain upper and lower case characters
	 */
	public boolean useMixedChars() {
		return mMixedChars;
	}
	
	/**
	 * @param aI set maximum length required
	 */
	public void setMaxLen(int aI) {
		mMaxLen = aI;
	}
	
	/**
	 * @param aI set minimum length required.
	 */
	public void setMinLen(int aI) {
		mMinLen = aI;
	}
	
	/**
	 * @param aB set the mix of chars and numbers requirement
	 */
	public void setMixCharsAndNumbs(boolean aB) {
		mMixCharsAndNumbs = aB;
	}
	
	/**
	 * @param aB set the mixed upper and lower case characters requirement.
	 */
	public void setMixedChars(boolean aB) {
		mMixedChars = aB;
	}
	
	/**
	 * get the entry type ID of the entry type referenced by this attribute
	 * 
	 * @return  unique ID of the referenced entry type
	 */
	public int getReferencedEntryType() {
		return super.getReferenceEntryType();
	}
	
	/**
	 * set the entry type ID of the entry type referenced by this attribute
	 * 
	 * @param aReferencedEntryType unique ID of the referenced entry type
	 */
	public void setReferencedEntryType(int aReferencedEntryType) {
		super.setReferenceEntryType(aReferencedEntryType); 
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute#getShowReason()
	 */
	public int getShowReason(){
		return super.getShowReason();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute#setShowReason(int)
	 */
	public void setShowReason(int aShowReason){
		super.setShowReason(aShowReason);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute#getShowVFVT()
	 */
	public boolean getShowVFVT() {
		return super.getShowVFVT(); 
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute#setShowVFVT(boolean)
	 */
	public void setShowVFVT(boolean aShowVFVT) {
		super.setShowVFVT(aShowVFVT);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute#getShowDiagram()
	 */
	public boolean getShowDiagram() {
		return super.getShowDiagram(); 
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute#setShowDiagram(boolean)
	 */
	public void setShowDiagram(boolean aShowDiagram) {
		super.setShowDiagram(aShowDiagram);
	}

	/**
	 * @return maximum number of rows
	 */
	public int getMaxNumRows() {
		return mMaxNumRows;
	}

	/**
	 * @param aI maximum number of rows
	 */
	public void setMaxNumRows(int aI) {
		mMaxNumRows = aI;
	}

	/**
	 * @return master key of the repository owner
	 */
	public int getRepositoryOwner() {
		return mRepositoryOwner;
	}

	/**
	 * @param aRepositoryOwner write the master key of the repository owner
	 */
	public void setRepositoryOwner(int aRepositoryOwner) {
		mRepositoryOwner = aRepositoryOwner;
	}
	/**
	 * @return regular expression used to validate values
	 */
	public String getRegExpValidate() {
		return mRegExpValidate;
	}
	
	/**
	 * @param aRegExpValidate regular expression used for validation of values
	 */
	public void setRegExpValidate(String aRegExpValidate) {
		mRegExpValidate = aRegExpValidate;
	}
	public int getEncryption() {
		return mEncryption;
	}
	public void setEncryption(int aI) {
		mEncryption = aI;
	}

	public boolean isIsListed() {
		return mIsListed;
	}
	
	public void setIsListed(boolean aIsListed) {
		mIsListed = aIsListed;
	}

	public String getValidator() {
		return mValidator;
	}
	public void setValidator(String aString) {
		String validator=aString;
		String[] params=new String[0];
		// A validator of the form name(p1,p2) is split into the name and comma-separated
		// parameters. Example: "Check(3,20)" gives validator "Check" and params {"3","20"}. Text
		// after ')' is dropped.
		if (!StringUtil.isEmpty(validator)) {
			int start=validator.indexOf('(');
			if (start>=0) {
				int end=validator.indexOf(')',start);
				// Without a ')' after '(', the whole string is kept as the validator and params
				// stay empty.
				if (end>start) {
					String paramstring=validator.substring(start+1,end);
					Vector v = StringUtil.splitString(paramstring, ",");
					params=new String[v.size()];
					params=(String[])v.toArray(params);
					validator=validator.substring(0,start);
				}
			}
		}
		// Params are reset on every call, so parameters from an earlier validator never carry
		// over. A null or empty validator gives an empty params array.
		setValidatorParams(params);
		this.mValidator = validator;
	}

	public String[] getValidatorParams() {
		return mValidatorParams;
	}
	private void setValidatorParams(String[] aStrings) {
		mValidatorParams = aStrings;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
		throws CloneNotSupportedException {
		// super.clone copies fields by reference. The lists and the params array are replaced
		// below so that the clone can change them independently. The list elements themselves are
		// shared, because ArrayList.clone is shallow.
		Attribute attr=(Attribute)super.clone();
		if (mAllowedValues!=null) {
			attr.setAllowedValues((ArrayList)mAllowedValues.clone());
		}
		if (mInputFor!=null) {
			attr.setInputFor((ArrayList)mInputFor.clone());
		}
		if (mValidatorParams!=null) {
			// The array is copied element by element. The String elements are shared between the
			// two objects.
			attr.mValidatorParams=new String[mValidatorParams.length];
			int leni=attr.mValidatorParams.length;
			for (int i=0;i<leni;i++) {
				attr.mValidatorParams[i]=mValidatorParams[i];
			}					
		}
		return attr;

	}
	
}
