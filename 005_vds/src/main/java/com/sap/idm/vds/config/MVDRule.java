/*
 * Holds one access rule as loaded from configuration: an ID, a name, an enabled flag, three
 * lowercased attribute lists for search, modify and add, a raw comma-separated operations string,
 * and optional time and size limit overrides. MVDRulesList fills instances through the setters
 * while reading rule XML and keys them by ID, and the getters hand back the stored values
 * directly.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A "Rule" - is a granular access control subject that
 *            defines what can and cannot be done with a list of
 *            attributes.
 * Each user can have many rules attached 
 */
public class MVDRule {
    /**
     * Stays -123 when the configuration gives no ID element, so two such rules share the key -123
     * in MVDRulesList.
     */
    private int mID = -123;           // Unique rule id
    private String mName = "";        // Rule name
    private boolean mIsAllowed = false; // is Rule enabled anyway
    private Vector mSearchAttributes = new Vector ();
    private Vector mModifyAttributes = new Vector ();
    private Vector mAddAttributes = new Vector ();
    private String mOperations = ""; // comma separated list of operations
    private boolean mDoReturnAttr = false;
    private boolean mOverrideLimits = false;
    private int mTimeLimit = 0;    // override limits
    private int mSizeLimit = 0;
    
    public int ID (){ return mID;   }  
    public String Name (){ return mName; }    
    public boolean IsAllowed (){ return mIsAllowed; }   
    /**
     * Each of these getters returns the rule's own Vector rather than a copy, so adding to the
     * result changes the rule.
     */
    public Vector SearchAttributes (){ return mSearchAttributes; }
    public Vector ModifyAttributes (){ return mModifyAttributes; }
    public Vector AddAttributes (){ return mAddAttributes; }
    
    // Use these lists to compare with incoming ops list
    public String Operations (){ return mOperations; }   
    public boolean DoReturnAttr (){ return mDoReturnAttr; }     
    public boolean OverrideLimits (){ return mOverrideLimits; }
    public int TimeLimit (){ return mTimeLimit; }
    public int SizeLimit (){ return mSizeLimit; }    
    
    public MVDRule(){ 
    }     
    
    public void setID (int aID) { mID = aID; }
    public void setTimeLimit (int aTimeLimit) { mTimeLimit = aTimeLimit;}
    public void setSizeLimit (int aSizeLimit) { mSizeLimit = aSizeLimit;}
    
    public void setName (String aName) { mName = aName; }
    
    /**
     * Appends rather than replaces: each token that MVDUtil.splitString returns for the comma
     * separator is lowercased and added, so a second call extends the list; tokens "cn" and "Mail"
     * are stored as "cn" and "mail".
     */
    public void setSearchAttributes (String aSearchAttributes) {
        Vector sss = MVDUtil.splitString ( aSearchAttributes, ",");
        Enumeration e = sss.elements ();
        while (e.hasMoreElements ())
            mSearchAttributes.add (((String)e.nextElement()).toLowerCase ());
    }
    
    public void setModifyAttributes (String aModifyAttributes) {
        Vector sss = MVDUtil.splitString ( aModifyAttributes, ",");
        Enumeration e = sss.elements ();
        while (e.hasMoreElements ())
            mModifyAttributes.add (((String)e.nextElement()).toLowerCase ()); 
    }
    
    public void setAddAttributes (String aAddAttributes) {
        Vector sss = MVDUtil.splitString ( aAddAttributes, ",");
        Enumeration e = sss.elements ();
        while (e.hasMoreElements ())
            mAddAttributes.add (((String)e.nextElement()).toLowerCase ());     
    }
    
    /**
     * Stored verbatim, with no splitting or case change, unlike the attribute lists.
     */
    public void setOperations (String aOperations) { mOperations = aOperations; }
    
    public void setIsAllowed (boolean aIsAllowed) { mIsAllowed = aIsAllowed;  }    
    public void setDoReturnAttr (boolean aDoReturnAttr) { mDoReturnAttr = aDoReturnAttr; }    
    public void setOverrideLimits (boolean aOverrideLimits) { mOverrideLimits = aOverrideLimits; }    
        
    
    /**
     * Yields the name and the ID joined by a colon, for example "Admins:5", or ":-123" for a rule
     * with neither set.
     */
    public String toString (){ return new StringBuffer ().append (mName).append (":").append (mID).toString (); }
}
