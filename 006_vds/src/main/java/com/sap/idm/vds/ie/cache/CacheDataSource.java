/*
 * Checks one cache datasource record of the configuration document: init fills a map of five
 * defaults, then verifySingleNode reads the record's datasource identifier, puts in a generated
 * one when it is missing or empty, and hands the record with a copy of the defaults to
 * VerifierUtil.doTheMagic. Cache_Util.verifyCacheDataSources builds one instance per
 * CacheDataSource element and calls init before verifySingleNode.
 */
package com.sap.idm.vds.ie.cache;

import com.sap.idm.vds.ie.MVDIELogger;
import com.sap.idm.vds.ie.lists.VerifierUtil;

import java.util.HashMap;

import org.w3c.dom.Node;

/**
 * This class maintains cache datasource objects.
 *
 */
public class CacheDataSource {
    
    /**
     * Filled by initDefaults; it stays empty until init runs, so calling verifySingleNode first
     * would pass an empty map on.
     */
    private HashMap mDefaults = new HashMap ();
    
    /**
     * Returns the default value for given key
     */
    public String getDefault(String aKey) {
        return (String)mDefaults.get(aKey);
    }
    
    /**
     * Returns the live map, so a caller's changes alter the defaults that initDiffs later copies.
     */
    public HashMap getDefault() {
        return mDefaults;
    }
    
    /**
     * Interface
     * <BR>
     * initializes CacheDataSource Object
     * @returns true if operation succeessful
     */
    public boolean init() throws Exception {
        initDefaults();
        return true;
    }
    
    
    public void initDefaults() throws Exception {
        mDefaults.put("datasource", "");
        mDefaults.put("Enabled", "FALSE");
        mDefaults.put("cache_base", "");
        mDefaults.put("ttl", "");
        mDefaults.put("override_attrs","");
    }
    
    private HashMap initDiffs() throws Exception {
        HashMap aDiffs = new HashMap (mDefaults);
        return aDiffs;
    }
    
    public void verifySingleNode(Node aRecordNode) throws Exception {
        
        String outputId = "";
        try{
            
            String[] idkeys = {"datasource"};
            HashMap idHash = VerifierUtil.getObjectIdentification(aRecordNode, idkeys);
            String recID = (String)idHash.get("datasource");
            if(recID == null || recID.length() == 0) {
                recID = "" + VerifierUtil.getLargestID();
                
                idHash.put("datasource",recID);
            }
            outputId = VerifierUtil.getOutputId("CacheDataSource", idHash, idkeys);
            
            VerifierUtil.doTheMagic(aRecordNode, initDiffs(), idHash, idkeys, outputId );
            
        }
        catch (Exception e)
        {
            MVDIELogger.Log("Could not update "+outputId+" - "+e,2);
        }
    }
}
