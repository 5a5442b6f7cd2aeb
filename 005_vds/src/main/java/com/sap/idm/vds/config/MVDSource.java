/*
 * Plain holder for one source: its ID text, display name, mapping ID and type, tree, nested DN,
 * user data and master and critical flags. MVDSourceList fills it from configuration and later
 * sets the tree and nested DN for mapped sources.
 */
package com.sap.idm.vds.config;

public class MVDSource {

    private String mSrcID = "";
    private String mDisplayName = "";
    /**
     * -1 means no mapping; connectSourcesToInternalTree skips sources whose mapping ID is still
     * -1.
     */
    private int mMappingId = -1;
    private int mMappingType = -1;


    private boolean mIsMaster = false;
    /**
     * Stays -1 unless the configuration or the source-to-tree linking sets it.
     */
    private int mTree = -1;
    private String mNestedDN = "";
    private String mUserData = "";
    
    private boolean mIsCritical = false;
        
    public MVDSource (){
    }

    public String getSrcID (){ return mSrcID; }
    public String getDisplayName (){ return mDisplayName; }
    public int getMappingID (){ return mMappingId; }
    public int getMappingType (){ return mMappingType; }

    public int getTree (){ return mTree; }
    public String getNestedDN (){ return mNestedDN; }
    public boolean getIsMaster (){ return mIsMaster; }

    public boolean isCritical () { return mIsCritical; }

    public String getUserData () { return mUserData; }

    public void setSrcID (String aSrcID) {mSrcID = aSrcID; }
    public void setDisplayName (String aDisplayName) {mDisplayName = aDisplayName; }
    public void setTree (int aTree) { mTree = aTree; }
    public void setNestedDN (String aNestedDN) { mNestedDN = aNestedDN; }

    public void setMappingID (int aMappingID){ mMappingId = aMappingID; }
    public void setMappingType (int aMappingType){ mMappingType = aMappingType; }

    public void setIsMaster (boolean aVal){ mIsMaster = aVal; }

    public void setIsCritical (boolean aVal){ mIsCritical = aVal; }

    public void setUserData (String aUserData) {mUserData = aUserData; }

}
