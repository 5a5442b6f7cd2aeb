/*
 * Holds one dynamic add group: its ID, name, enabled flag, master source and the attribute rules
 * parsed from a configuration string. setDynamicAddEntries turns that string into Attribute
 * objects keyed by lower-cased name and AttributeSource objects keyed by source name, linked both
 * ways through addToDynamicAddAttributeSource. Both getters build fresh maps from these two maps,
 * so setDynamicAddEntries must run first.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDOrderedHashMap;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.implicitattr.Attribute;
import com.sap.idm.vds.implicitattr.AttributeSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class MVDDynamicAddGroup {
  private String mName;
  private int mId;
  private boolean mEnabled;
  private MVDSource mMaster;
  /**
   * Numeric attribute-source IDs are keyed lower-cased, while quoted, $req and $dn sources are
   * keyed exactly as written.
   */
  private MVDOrderedHashMap mDynamicAddEntries;
  private MVDOrderedHashMap mDynamicAddHashmapAttributes;
  private String mUniqueName;
  
  public  int getID() {
    return mId;
  }
  
  public String getName() {
    return mName;
  }

  public boolean isEnabled() {
    return mEnabled;
  }
  
  public MVDSource getMaster() {
    return mMaster;
  }
  
  /**
   * @return Returns a copy of the dynamic add attributes.
   */
  public MVDOrderedHashMap getDynamicAddAttributes() {
    // Returns a new map holding a new Attribute built from each stored one, under the same key.
    MVDOrderedHashMap h = new MVDOrderedHashMap();
    Iterator iter = mDynamicAddHashmapAttributes.keySet().iterator();
    while (iter.hasNext()) {
      String key = (String) iter.next();
      Attribute value = new Attribute( (Attribute) mDynamicAddHashmapAttributes.get(key));
      h.put(key, value);
    }

    return h;
  }
  public MVDOrderedHashMap getDynamicAddEntries() {
    MVDOrderedHashMap map = new MVDOrderedHashMap();
    for (Iterator iter = mDynamicAddEntries.keySet().iterator(); iter.hasNext();) {
      String srcName = (String) iter.next();
      AttributeSource srcCopy = new AttributeSource((AttributeSource)mDynamicAddEntries.get(srcName));
      map.put(srcName, srcCopy);      
    }    
    return map;
  }
  
  public String getUniqueName() {
    // Built once and cached: the ID followed by the name with spaces turned into underscores, cut
    // to 10 characters. For example, ID 12 and name "Dyn Add Group" give "12Dyn_Add_Group", which
    // is cut to "12Dyn_Add_". A value given to setUniqueName before the first call is kept
    // instead.
    if (mUniqueName == null) {
      String tmp = ""+mId + mName.replace(' ', '_'); 
      mUniqueName = tmp.length()<=10?tmp:tmp.substring(0, 10);
    } 
    return mUniqueName;
  }

  public void setName(String aName) {
    mName = aName;
  }
  
  public void setID(int aID) {
    mId = aID;
  }
  
  public void  setEnabled(boolean aVal) {
    mEnabled = aVal;
  }
  
  public void setMaster(MVDSource am) {
    mMaster = am;
  }

  public void setDynamicAddEntries(String aDynAdd)throws MVDConfigException {
    // Both maps are replaced even for null or empty input, so a group with no rules still has
    // empty maps for the getters.
    mDynamicAddHashmapAttributes = new MVDOrderedHashMap();
    mDynamicAddEntries = new MVDOrderedHashMap();
    if (aDynAdd == null || aDynAdd.length() == 0)
      return;
    
    // Rows are split on ';' and each must have exactly six '::' fields: enabled, comma-separated
    // names, operation, mandatory, comma-separated sources, and 'S' for single. For example,
    // "true::cn, sn::op::false::$req,4::S" gives single-valued, non-mandatory attributes cn and
    // sn, both fed by $req and by source 4.
    Vector dynamicaddrows = MVDUtil.splitString(aDynAdd, ";");
    HashMap allSources  = new HashMap();
    String attrname;
    String sources;
    String operation;
    boolean enabled;
    boolean mandatory;
    boolean single;
    
    Vector sourcesAsVector;
    Vector attrnames;
        
    for (Iterator iter = dynamicaddrows.iterator(); iter.hasNext();) {
      String element = (String) iter.next();
      Vector split = MVDUtil.splitString(element, "::");
      if (split.size() != 6)
        throw new MVDConfigException("Wrong number of values in datasource.dynamicadd");
      // Anything but a case-insensitive "true" counts as false, so a misspelt flag skips the row.
      enabled = Boolean.valueOf((String) split.elementAt(0)).booleanValue();
      // skip disabled rows
      if (!enabled)
        continue;
      //name
      attrnames       = MVDUtil.splitString((String) split.elementAt(1),',');

      // The other fields are the same for every name in the list, so each name gets an equal
      // Attribute with the same sources. A repeated name replaces the earlier attribute.
      for (Iterator it = attrnames.iterator();it.hasNext();) {
        attrname        =(String) it.next();
        attrname        = attrname.trim();
        operation       = (String) split.elementAt(2);
        mandatory       = Boolean.valueOf((String) split.elementAt(3)).booleanValue();
        sources         = (String) split.elementAt(4);
        sourcesAsVector = MVDUtil.splitString(sources,",");
        single          = ((String) split.elementAt(5)).equalsIgnoreCase("S");
                
        Attribute attr = new Attribute(operation, attrname,single, mandatory);    
        for (Iterator iterator = sourcesAsVector.iterator(); iterator.hasNext();) {
          String s = (String) iterator.next();
          addToDynamicAddAttributeSource(s, allSources, attr);
        }
        //add attribute to attributes
        mDynamicAddHashmapAttributes.put(attr.getName().toLowerCase(),attr);
      }
    }
  }    
  
  private AttributeSource addToDynamicAddAttributeSource(String aSrcName, HashMap aAllSources, Attribute aAttr) throws MVDConfigException {
    boolean isStaticValue;
    isStaticValue = false;
    AttributeSource source = (AttributeSource)mDynamicAddEntries.get(aSrcName.toLowerCase());
    /* handle the static values of the form
     * - "static value"
     * and the $req / $dn references
     */
    if (aSrcName.startsWith("\"") || aSrcName.startsWith("$req") || aSrcName.startsWith("$dn")) {
      // Static values and $req/$dn references are looked up and stored under the name as written.
      // The new source is named after that text with '"' replaced by an empty string.
      source = (AttributeSource)mDynamicAddEntries.get(aSrcName);
      if (source == null) {
        String newsourcename = MVDUtil.replace(aSrcName,"\"","");
        source = new AttributeSource(newsourcename);
        mDynamicAddEntries.put(aSrcName,source);
      }
      source.addAttribute(aAttr.getName().toLowerCase());
      aAttr.addSource(aSrcName);

    } else {
      /* not a static value, is from a attr source possibly map to other source*/
      if (source == null) {
        // Any other source must be a numeric attribute-source ID known to MVDAttributeSourceList.
        // A non-number or an unknown ID fails the whole parse with MVDConfigException.
        int attrsrcid;
        try {
          attrsrcid = Integer.parseInt(aSrcName);
        } catch (NumberFormatException e) {
          throw new MVDConfigException("Attribute source misconfigured "+aSrcName+" is not a valid ID");
        }
        MVDAttributeSource tmp = MVDAttributeSourceList.getAttributeSourceByID(attrsrcid);
        if (tmp == null) {
          MVDLogger.Log("Attribute source not found", 7);
          throw new MVDConfigException("Attribute source not found "+aSrcName);
        }
        source = new AttributeSource(tmp);
        mDynamicAddEntries.put(aSrcName.toLowerCase(),source);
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
