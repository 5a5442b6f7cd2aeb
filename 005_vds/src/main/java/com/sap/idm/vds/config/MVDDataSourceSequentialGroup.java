package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDUtil;

import java.util.Vector;

// This class represents a sequential DS group in memory
public class MVDDataSourceSequentialGroup {
  /**
   * The fields mIID and mIsAllowed stay 0 and false until set, and mIncludedDS stays null until
   * the first member is added.
   */
  private int     mIID;
  private boolean mIsAllowed;
  private String  mNiceName;
  private String   mUniqueName;
  private Vector mIncludedDS;
  private MVDSource mMasterSource;
  private boolean mEnableServerSelect;
  private String mServerSelectClass;
  private boolean mSearchOneServerOnly;

  // Constructor
  public MVDDataSourceSequentialGroup() {
    // Set defaults
    mMasterSource      = null;
    mEnableServerSelect = false;
    mServerSelectClass = "NONE";
    mSearchOneServerOnly = false;
  }

  public int IID() {
    return mIID;
  }

  public boolean IsAllowed() {
    return mIsAllowed;
  }

  public String NiceName() {
    return mNiceName;
  }

  public MVDSource MasterSource() {
    return mMasterSource;
  }

  public boolean isEnableServerSelectClass() {
    // Server selection counts as on only when the flag is set and a class name is given that is
    // neither empty nor "NONE" in any case.
    return mEnableServerSelect && mServerSelectClass!=null && mServerSelectClass.length()!=0 && !mServerSelectClass.equalsIgnoreCase("NONE");
  }

  public String getServerSelectClass() {
    if (mEnableServerSelect)
      return mServerSelectClass;
    // When the flag is off this returns "None" whatever class name is stored.
    return "None";
  }

  public Vector IncludedDS() {
    return mIncludedDS;
  }
  
  public String getUniqueName() {
    if (mUniqueName == null) {
      // The name is derived once and then cached, so a later SetIID or SetNiceName does not change
      // it. For example, IID 12 and "Sales group" give "12Sales_gr" after the cut to 10
      // characters. NiceName must be set unless a unique name was given.
      String tmp = ""+mIID + mNiceName.replace(' ', '_'); 
      mUniqueName = tmp.length()<=10?tmp:tmp.substring(0, 10);
    } 
    return mUniqueName;
  }

  // set functions
  public void SetIID(int id) {
    mIID = id;
  }

  public void SetIsAllowed (boolean b) {
    mIsAllowed = b;
  }

  public void SetNiceName(String s) {
    mNiceName = s;
  }

  public void SetMasterSource(MVDSource s) {
    mMasterSource = s;
  }

  public void setServerSelectClass(String aServerSelectClass) {
    mServerSelectClass = aServerSelectClass;
  }
  
  public void setEnableServerSelect(boolean aEnabled) {
    mEnableServerSelect = aEnabled;
  }

  // Add a single source to the sequential group; a master source becomes the group's master
  public void AddIncludedDS(MVDSource s) {
    if (mIncludedDS == null)
      mIncludedDS = new Vector();
    mIncludedDS.add(s);
    // If more than one master source is added, the last one becomes the group master.
    if (s.getIsMaster())
      mMasterSource = s;
  }
  
  // Add sources of a sequential group. It is a colon separated list of the DataSource IDs;
  // the first one becomes the master
  public void SetIncludedDS(String s) throws MVDConfigException {
    // An empty string adds nothing. The IDs are appended to any members already present, and each
    // must parse as an int and name a known data source. For "3:7", source 3 becomes master and
    // replaces any earlier master, and source 7 does not.
    if (s.length() > 0) {
      // Convert s to a Vector
      Vector tmp = MVDUtil.splitString(s, ":");
      // Check if all DS IDs in the tmp vector refer to DS in the DS list
      MVDDataSource locds;
      for (int t=0; t < tmp.size(); t++) {
        int dsid = Integer.parseInt((String)tmp.elementAt(t));
        locds = MVDDataSourceList.getDSByID(dsid);
        if (locds == null)
          throw new MVDConfigException("DataSourceGroup config, Could not find group member:" + tmp.elementAt(t));
        if (mIncludedDS == null)
          mIncludedDS = new Vector();
        MVDSource sss = new MVDSource();
        sss.setMappingType(0);
        sss.setMappingID(dsid);
        if (t == 0) {
          sss.setIsMaster(true);
          mMasterSource = sss;
        } else
          sss.setIsMaster(false);
        mIncludedDS.add(sss);
      }
    }
  }
  
  public boolean isSearchOneServerOnly() {
    return mSearchOneServerOnly;
  }
  
  public void setSearchOneServerOnly(boolean aRunOneServerOnly) {
    mSearchOneServerOnly = aRunOneServerOnly;
  }

  public void setUniqueName(String aName)
  {
    mUniqueName = aName;
  }
  
}
