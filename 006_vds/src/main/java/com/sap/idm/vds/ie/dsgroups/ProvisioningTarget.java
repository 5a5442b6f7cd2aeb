/*
 * Verifies one provisioning target element of a provisioning group: init loads seven defaults, and
 * verifySingleNode reads the SrcID identifier, generates one when it is missing or empty, and
 * passes the node, a copy of the defaults and the identifier map to VerifierUtil.doTheMagic.
 * DSGroups_Util.verifyProvisioningTargets creates one instance per AddUpdateDS, ModUpdateDS or
 * DeleteUpdateDS element and gives that tag name to the constructor.
 */
package com.sap.idm.vds.ie.dsgroups;

import com.sap.idm.vds.ie.MVDIELogger;
import com.sap.idm.vds.ie.lists.VerifierUtil;

import java.util.HashMap;

import org.w3c.dom.Node;

/**
 * This class maintains a provisioning target datasource object of a dsgroup
 *
 *
 */
public class ProvisioningTarget {
    
    /**
     * Tag name of the target element, used only as the label for the output id, so this one class
     * serves all three target kinds.
     */
    private String mProvType = "";
    public ProvisioningTarget(String provType) {
        mProvType = provType;
    }
    
    private HashMap mDefaults = new HashMap();
    
    /** getDefault
     *
     * @returns the default value for given key.
     */
    public String getDefault(String aKey) {
        return (String)mDefaults.get(aKey);
    }
    
    public HashMap getDefault() {
        return mDefaults;
    }
    
    /**
     * Interface
     * <BR>
     * initializes ProvisioningTarget Object
     * @returns true if operation succeessful
     */
    public boolean init() throws Exception {
        initDefaults();
        return true;
    }
    
    
    public void initDefaults() throws Exception {
        mDefaults.put("Enabled","");
        mDefaults.put("UpdateOperation","0");
        mDefaults.put("Operation","");
        mDefaults.put("OnError","");
        mDefaults.put("SrcID","");
        mDefaults.put("UpdID","");
        mDefaults.put("Attributes","0");
    }
    
    private HashMap initDiffs() throws Exception {
        // A fresh copy on each call, so adding or removing keys in the returned map leaves
        // mDefaults as it was.
        HashMap aDiffs = new HashMap (mDefaults);
        return aDiffs;
    }
    
    public void verifySingleNode(Node aRecordNode) throws Exception {
        
        String outputId = "";
        try{
            
            String[] idkeys = {"SrcID"};
            HashMap idHash = VerifierUtil.getObjectIdentification(aRecordNode, idkeys);
            String recID = (String)idHash.get("SrcID");
            if(recID == null || recID.length() == 0) {
                recID = "" + VerifierUtil.getLargestID();
                
                idHash.put("SrcID",recID);
            }
            outputId = VerifierUtil.getOutputId(mProvType, idHash, idkeys);
            
            VerifierUtil.doTheMagic(aRecordNode, initDiffs(), idHash, idkeys, outputId);
            
        }
        catch (Exception e)
        {
            // Any Exception is logged at level 2 and not rethrown; if it happens before the output
            // id is built, the message shows an empty id.
            MVDIELogger.Log("Could not update "+outputId+" - "+e,2);
        }
    }
}
