/*
 * Holds one data source group's settings as plain fields with getters and setters. Two setters
 * parse encoded strings. SetConnectionArray splits records into key-to-connection and key-to-type
 * maps. SetIncludedDS looks up colon-separated IDs in MVDDataSourceList, so data sources must be
 * loaded before it is called.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class MVDDataSourceGroup {

    public int IID(){
        return mIID;
    }
    public boolean IsAllowed(){
        return mIsAllowed;
    }
    public String NiceName(){
        return mNiceName;
    }
    public boolean JoinOnAllOperations(){
        return mJoinOnAllOperations;
    }
    public boolean LimitMasterEntries(){
        return mLimitMasterEntries;
    }
    public Vector IncludedDS(){
        return mIncludedDS;
    }
    public HashMap ConnectionArray(){
        return mConnectionArray;
    }
    public HashMap ConnectionTypes(){
        return mConnectionTypes;
    }
    public String AdditionalAttributes(){
        return mAdditionalAttributes;
    }
    public int JoinLimit(){
        return mJoinLimit;
    }
    public String getUniqueName(){
        // The value is computed once and cached, so later SetIID or SetNiceName calls do not
        // change it unless setUniqueName is called. mNiceName must not be null here. For example,
        // ID 12 with the name "Main Group" gives "12Main_Group", cut to "12Main_Gro".
        if(mUniqueName == null){
            // ID followed by the name, limited to 10 characters
            String tmp = mIID + mNiceName.replace(' ','_');
            mUniqueName = tmp.length()<=10?tmp:tmp.substring(0,10);
        }
        return mUniqueName;
    }

    public void SetIID(int id){
        mIID = id;
    }
    public void SetIsAllowed(boolean b){
        mIsAllowed = b;
    }
    public void SetNiceName(String s){
        mNiceName = s;
    }
    public void SetJoinOnAllOperations(boolean b){
        mJoinOnAllOperations = b;
    }
    public void SetLimitMasterEntries(boolean b){
        mLimitMasterEntries = b;
    }
    public void SetAdditionalAttributes(String s){
        mAdditionalAttributes = s;
    }
    public void SetJoinLimit(int id){
        mJoinLimit = id;
    }
    public void SetConnectionArray(String s){
        // Both maps are replaced on every call, so an empty string leaves both empty rather than
        // null.
        mConnectionArray = new HashMap();
        mConnectionTypes = new HashMap();
        if(s.length()>0){
            Vector sss = MVDUtil.splitString(s,"[&&]");
            Enumeration e = sss.elements();
            while(e.hasMoreElements()){
                String tempString = (String)e.nextElement();
                Vector kkk = MVDUtil.splitString(tempString, "[$]");
                // Each record needs at least three parts: part 0 is the key, part 1 the type and
                // part 2 the connection, or elementAt throws. A repeated key keeps the later
                // record.
                mConnectionArray.put(kkk.elementAt(0),kkk.elementAt(2));
                mConnectionTypes.put(kkk.elementAt(0),kkk.elementAt(1));
            }
        }
    }
    public void SetIncludedDS(String s) throws MVDConfigException {
            if(s.length()>0){
                Vector tmp = MVDUtil.splitString(s, ":");
                for(int t=0;t<tmp.size();t++){
                    // A non-numeric ID throws NumberFormatException, which is not caught here.
                    MVDDataSource locds = MVDDataSourceList.getDSByID(Integer.parseInt((String)tmp.elementAt(t)));
                    if(locds != null){
                        // The vector is created only when the first member is found, so it stays
                        // null for an empty string. Repeated calls append to it.
                        if(mIncludedDS==null)
                            mIncludedDS = new Vector();
                        mIncludedDS.add(locds);
                    }else{
                        throw new MVDConfigException("DataSourceGroup config, Could not find group member:"+tmp.elementAt(t));
                    }
                }
            }
    }
  public void setUniqueName(String aName) {
   	mUniqueName = aName;
  }
    
    private String mUniqueName;
    
    private int mIID;
    private boolean mIsAllowed;
    private String mNiceName;
    /**
     * Defaults to true until SetJoinOnAllOperations changes it.
     */
    private boolean mJoinOnAllOperations=true;
    private boolean mLimitMasterEntries;
    private Vector mIncludedDS;
    private HashMap mConnectionArray;
    private HashMap mConnectionTypes;
    private String mAdditionalAttributes = "";
    private int mJoinLimit;

}
