package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDOrderedHashMap;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.implicitattr.Attribute;
import com.sap.idm.vds.implicitattr.AttributeSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Group of attribute sources in MVD
 */
public class MVDJoinGroup {

	private String mName;

	private int mId;

	private boolean mEnabled;

	private MVDSource mMaster;
	
	private String mMasterMandatoryFields="";

	private MVDOrderedHashMap mJoinEntries;
	private MVDOrderedHashMap mJoinHashMapAttributes;

	private int mJoinLimit;

	private boolean mUseJoinLimit;

	private boolean[] mJoinOnOperation = {true, false, false}; // base searches unless JoinOnOperation says otherwise

	private String mUniqueName;
		
	public MVDJoinGroup(){
	}
	
	public String getMasterMandatoryFields() {
		return mMasterMandatoryFields;
	}

	public int getID() {
		return mId;
	}

	public String getName() {
		return mName;
	}
	
	public MVDSource getMaster() {
		return mMaster;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public MVDOrderedHashMap getJoinAttributes() {
		MVDOrderedHashMap h=new MVDOrderedHashMap();
		String key;
		Attribute value;
		
		Iterator iter=mJoinHashMapAttributes.keySet().iterator();
		
		while(iter.hasNext()){
			key=(String)iter.next();
			value=new Attribute((Attribute)mJoinHashMapAttributes.get(key));
			h.put(key, value);
		}
		
		return h;
	}

	public MVDOrderedHashMap getJoinEntries() {
		MVDOrderedHashMap map = new MVDOrderedHashMap();

		Iterator iter = mJoinEntries.keySet().iterator();

		while (iter.hasNext()) {
			String srcName = (String) iter.next();
			AttributeSource srcCopy = new AttributeSource((AttributeSource) mJoinEntries.get(srcName));
			map.put(srcName, srcCopy);
		}

		return map;
	
	}

	public int getJoinLimit() {
		return mJoinLimit;
	}

	public boolean isUseJoinLimit() {
		return mUseJoinLimit;
	}

	public String getUniqueName() {
		if (mUniqueName == null) {
			String tmp = mId + mName.replace(' ', '_');
			mUniqueName = tmp.length() <= 10 ? tmp : tmp.substring(0, 10);
		}
		return mUniqueName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public void setMasterMandatoryFields(String am) {
		mMasterMandatoryFields=am;
	}
	
	
	public void setID(int aID) {
		mId = aID;
	}

	public void setMaster(MVDSource am) {
		mMaster = am;
	}

	/**
	 * @param aOperation search operation index: 0 = base, 1 = one level, 2 = subtree
	 * @return true if this join group should be used for the specifed search operation
	 */
	public boolean doJoinOnOperation(int aOperation){
		return mJoinOnOperation[aOperation];
	}

	public void setEnabled(boolean aVal) {
		mEnabled = aVal;
	}

	public void setJoinLimit(int aVal) {
		mJoinLimit = aVal;
	}

	public void setUseJoinLimit(boolean aVal) {
		mUseJoinLimit = aVal;
	}

	public void setJoinOnOperation(String aStrVal) {
		mJoinOnOperation = new boolean[3];  //3 for the 3 LDAP search scopes
		Vector v = MVDUtil.splitString(aStrVal, ",");
		Iterator iter = v.iterator();
		while (iter.hasNext()) {
			String op = (String) iter.next();
			if (op.equalsIgnoreCase("base")) {
				mJoinOnOperation[0] = true;
			} else if (op.equalsIgnoreCase("one")) {
				mJoinOnOperation[1] = true;
			} else if (op.equalsIgnoreCase("sub")) {
				mJoinOnOperation[2] = true;
			}
		}
	}

	/**
	 * Fill the join entries
	 * @param aProv the configured join entries
	 * @throws MVDConfigException
	 */
	public void setJoinAttributeEntries(String aProv)
		throws MVDConfigException {
			
		mJoinHashMapAttributes= new MVDOrderedHashMap();
		mJoinEntries = new MVDOrderedHashMap();
			
		if ((aProv == null) || (aProv.length() == 0)) {
			return;
		}
		//entries are divided by ;
		Vector provrows = MVDUtil.splitString(aProv, ";");

		HashMap allSources = new HashMap();
		Iterator iter = provrows.iterator();
		Vector split;
		while (iter.hasNext()) { //get entries
			String element = (String) iter.next();
			split = MVDUtil.splitString(element, "::");
			/** Format of row 
			1) enabled     :: true/false
			2) attributes  :: can be single attribute or "," separated list
			3) Operation   :: operation of the attribute
			4) Mandatory   :: true/false
			5) Sources     :: multiple sources can be given as "," separated list
			6) attribute type :: "S" for single valued
			 */
			if (split.size() != 6) {
				throw new MVDConfigException("Wrong number of values in datasource.join");
			} else {
				boolean enabled = Boolean.valueOf((String) split.elementAt(0)).booleanValue();
				if (!enabled) {
					continue;
				}
				String operation;
				boolean mandatory;
				String sources;
				String attrname;
				Vector attrnames = MVDUtil.splitString((String) split.elementAt(1), ',');
				Iterator it = attrnames.iterator();
				while (it.hasNext()) {
					attrname = ((String) it.next()).trim();
					operation = (String) split.elementAt(2);
					mandatory = Boolean.valueOf((String) split.elementAt(3)).booleanValue();
					sources = (String) split.elementAt(4);
					Vector sourcesAsVector = MVDUtil.splitString(sources, ","); //return a vector with all sources
					boolean single = ((String) split.elementAt(5)).equalsIgnoreCase("S");
					Attribute attr = new Attribute(operation, attrname, single, mandatory);

					Iterator iterator = sourcesAsVector.iterator();
					while (iterator.hasNext()) { //i.e. iterate over all sources for this attribute
						String s = (String) iterator.next();
						addToJoinAttributeSource(s, allSources, attr);
					}
					mJoinHashMapAttributes.put(attr.getName().toLowerCase(), attr);
				}
			}			
		}
	}

	/**
	 * @param aSrcName attribute or source name
 	 * @param aAllSources a hashmap with all AttributeSources
 	 * @param aAttr the attribute
	 * @return the AttributeSource for the join source
	 */
	private AttributeSource addToJoinAttributeSource(String aSrcName, HashMap aAllSources, Attribute aAttr) throws MVDConfigException {
	
		AttributeSource source = (AttributeSource) mJoinEntries.get(aSrcName.toLowerCase());

		if (aSrcName.startsWith("\"") || aSrcName.startsWith("$req") || aSrcName.startsWith("$dn")) { //get source constant
			source = (AttributeSource) mJoinEntries.get(aSrcName);
			if (source == null) {
				String newsourcename = MVDUtil.replace(aSrcName, "\"", "");
				source = new AttributeSource(newsourcename);
				mJoinEntries.put(aSrcName, source); // try to keep original case
			}
			source.addAttribute(aAttr.getName().toLowerCase());
			aAttr.addSource(aSrcName);
		} else {
			int attrsrcid;
			if (source == null) {
				//attribute source IDs are numeric
				try {
					attrsrcid = Integer.parseInt(aSrcName);
				} catch (NumberFormatException e) {
					throw new MVDConfigException(
						"Attribute source misconfigured " + aSrcName + " is not a valid ID");
				}
				MVDAttributeSource tmp =
					MVDAttributeSourceList.getAttributeSourceByID(attrsrcid);

				if (tmp == null) {
					MVDLogger.Log("Attribute source not found", 7);
					throw new MVDConfigException("Attribute source not found " + aSrcName);
				}
				source = new AttributeSource(tmp);
				mJoinEntries.put(aSrcName.toLowerCase(), source);
			}
			source.addAttribute(aAttr.getName().toLowerCase());
			aAttr.addSource(aSrcName.toLowerCase());
	
		}
		return source;			
	}

	public void setUniqueName(String aName) {
		mUniqueName = aName;
	}

}
