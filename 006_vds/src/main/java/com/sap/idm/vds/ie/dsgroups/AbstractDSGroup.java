package com.sap.idm.vds.ie.dsgroups;

import com.sap.idm.vds.ie.MVDIELogger;
import com.sap.idm.vds.ie.lists.VerifierUtil;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This abstract class maintains datasource group configuration in mvds.conf file.
 *
 */
public abstract class AbstractDSGroup {
    
    private String mTopNodeName = "";
    
    /**
     * Constructor
     * <BR>
     */
    public AbstractDSGroup(String aTopNodeName) {
        mTopNodeName = aTopNodeName;
    }
    
    /**
     * Abstract Method to initialise the Default Hash
     */
    public abstract void initDefaults() throws Exception;
    
    /**
     *  Hash Map to store the initial defaults
     * according to the Directory Server Configuration File Reference.
     *
     */
    protected HashMap mDefaults = new HashMap ();
    
    /**
     * getDefault
     *
     * @returns the default for given key.
     */
    
    public String getDefault(String aKey) {
        return  (String)mDefaults.get(aKey);
    }
    
    /**
     * Returns the live map, so changes made by a caller change this object's defaults.
     */
    public HashMap getDefault() {
        return mDefaults;
    }
    
    /**
     * Interface
     * <BR>
     * initializes Group Object according to the Defaults
     * @returns true if operation succeessful
     */
    public boolean init() throws Exception {
        // AttributeSources sits inside a group record and gets no container of its own. Every
        // other group type first ensures the DataSourceGroups level, then its own node under it.
        // Only the second result is returned.
        initDefaults();
        if (!mTopNodeName.equalsIgnoreCase("AttributeSources")) {
            VerifierUtil.createSecondLevelObject("DataSourceGroups", false);
            return VerifierUtil.createSubLevelObject(mTopNodeName, "DataSourceGroups", false);
        }
        return true;
    }
    
    /**
     * Extends a copy of the defaults with child element names set to "0", depending on the group
     * type. Names are compared without regard to case. Example: ProvisioningGroups adds Source,
     * AddUpdateDS, ModUpdateDS and DeleteUpdateDS.
     */
    private HashMap initDiffs() throws Exception {
        HashMap aDiffs = new HashMap (mDefaults);
        if (!mTopNodeName.equalsIgnoreCase("AttributeSources"))
            aDiffs.put("Source", "0");
        if (mTopNodeName.equalsIgnoreCase("JoinGroups") || mTopNodeName.equalsIgnoreCase("DynamicAddGroups"))
            aDiffs.put("AttributeSources", "0");
        if (mTopNodeName.equalsIgnoreCase("ProvisioningGroups")) {
            aDiffs.put("AddUpdateDS", "0");
            aDiffs.put("ModUpdateDS", "0");
            aDiffs.put("DeleteUpdateDS", "0");
        }
        return aDiffs;
    }
    
    /**
     * Is used to search for Group configurations inside
     * the given node.
     *
     *
     * @param fromHere    Node from where to start looking for
     *			<TopNodeName> node.
     *                <BR>
     * @throws if any unexpected error occurs.
     */
    public void findAndVerifyTopNode(Node fromHere) throws Exception {
        
        NodeList nl = null;
        try {
            // A null start node means the whole document is searched.
            if (fromHere == null) {
                Document document = VerifierUtil.getDocument();
                nl = document.getElementsByTagName(mTopNodeName);
            } else {
                nl = ((Element)fromHere).getElementsByTagName(mTopNodeName);
            }
            if(nl.getLength() > 0) {
                // Only the first matching top node is verified; later nodes with the same name are
                // left untouched.
                Node node = nl.item(0);
                if(node != null) {
                    verifyGivenTopNode(node);
                }
            }
        }
        catch (Exception e)
        {
            MVDIELogger.Log("Could not update <" + mTopNodeName + "> - "+e,2);
        }
    }
    
    /**
     * Checks all Records inside the given node and updates them.
     *
     * @param node <TopNodeName> node
     *
     * @throws if any unexpected error occurs.
     */
    public void verifyGivenTopNode(Node node) throws Exception {
        
        String outputId = "";
        try {
            // This list holds Record elements at any depth. The parent check below keeps only
            // direct children, so Records nested deeper are not verified as groups.
            NodeList nl = ((Element)node).getElementsByTagName("Record");
                        
            for (int i = 0; i < nl.getLength(); i++) {
                Node recordNode = nl.item(i);
                if (recordNode.getParentNode() == node)
                    if(recordNode != null)
                        verifySingleNode(recordNode);
            }
        }
        catch (Exception e)
        {
            MVDIELogger.Log("Could not update "+outputId+" - "+e,2);
        }
    }
    
    /**
     * Verifies that we have a ID and name for this group.
     * Generating a ID if missing and puts it to HashMap.
     *
     * @param recordNode Record Node of the group
     * <br>
     * @throws if any unexpected error occurs
     */
    public void verifySingleNode(Node recordNode) throws Exception {
        // Ensures the record has an ID and a Name, applies the diffs, then verifies the child
        // elements that belong to this group type.
        String outputId = "";
        
        try{
            String[] idkeys = {"ID", "Name"};
            HashMap idHash = VerifierUtil.getObjectIdentification(recordNode, idkeys);
            String recID = (String)idHash.get("ID");
            String recName = (String)idHash.get("Name");
            // A name is generated only when the ID was also missing. A record with an ID but no
            // name keeps its empty name. Example: ID 42 gives the Name "Generated by verifier
            // (ID=42)".
            if(recID == null || recID.length() == 0) {
                recID = "" + VerifierUtil.getLargestID();
                
                idHash.put("ID",recID);
                
                if(recName == null || recName.length() == 0) {
                    recName = "Generated by verifier (ID=" + recID + ")";
                    idHash.put("Name",recName);
                }
            }
            outputId = VerifierUtil.getOutputId(mTopNodeName, idHash, idkeys);
            
            // The children are verified after the record itself.
            VerifierUtil.doTheMagic(recordNode, initDiffs(), idHash, idkeys, outputId );
            
            if (!mTopNodeName.equalsIgnoreCase("AttributeSources"))
                DSGroups_Util.verifySources(recordNode, mTopNodeName);
            if (mTopNodeName.equalsIgnoreCase("JoinGroups") || mTopNodeName.equalsIgnoreCase("DynamicAddGroups")) {
                // A new AttributeSource is made for each record.
                AttributeSource attrs = new AttributeSource();
                if (attrs.init())
                    attrs.verifyNode(recordNode);
            }
            if (mTopNodeName.equalsIgnoreCase("ProvisioningGroups")) {
                DSGroups_Util.verifyProvisioningTargets(recordNode, "AddUpdateDS");
                DSGroups_Util.verifyProvisioningTargets(recordNode, "ModUpdateDS");
                DSGroups_Util.verifyProvisioningTargets(recordNode, "DeleteUpdateDS");
            }
        }
        catch (Exception e)
        {
            // Errors are logged at level 2 and not rethrown, so the caller moves on to the next
            // record.
            MVDIELogger.Log("Could not update "+outputId+" - "+e,2);
        }
        
    }
}
