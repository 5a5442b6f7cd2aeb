/*
 * Builds and holds the in-memory access-control tree of the virtual directory: each instance is
 * one node read from an XML configuration element, carrying LDAP attributes, per-user-group rule
 * lists, parameter fields and a link to one kind of data source or group. Static maps keep one
 * placeholder top node per forest (forestLookup), the live user-group-to-top-node map (topnodes)
 * and a staged one (newTopnodes); addUG and createInternalTree fill the staged map, readACLs hangs
 * each enabled top-level record under its forest's top node, and applyChanges makes the staged map
 * live. Lookups walk a reversed DN one RDN at a time, trying exact, range and wildcard children,
 * and FindProperRule climbs parent links to pick an owner, member or user-group rule.
 * createReferralTree adds generated nodes under an "o=internal" node of the internal forest. Top
 * nodes must be registered through addUG before readACLs runs, because records whose forest has no
 * top node are left unattached.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDAuthGlobals;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.filter.MVDFilter;
import com.sap.idm.vds.filter.MVDFilterUtilities;
import com.sap.idm.vds.util.MVDOpUtilities;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** <p>
 *  This class contains the configuration of one ACL node.
 * All rulemappings, datamappings and SP populator mappings are
 * also contained in this class.
 *<br>
 * This class has control over the layout of the ACL tree held in memory.
 *<br> 
 * The applyChanges() operation replaces the active tree set with the one
 * built during loading or reloading of the configuration.
 * </p><p>
 *  The ACL tree consists of a structure of individual ACL records.
 * </p>
 */
public class MVDAcl {

    /**
     *  These are for the reload stuff:
     */
    private static HashMap topnodes = new HashMap();
    /**
     * Staged map from user group ID (Integer) to the top node of that group's forest, filled by
     * addUG and createInternalTree; applyChanges copies it into topnodes, the live map read by the
     * static getChild, and starts a new empty staged map.
     */
    private static HashMap newTopnodes = new HashMap();
    /**
     * One placeholder top node per forest, keyed by tree ID; addUG creates it on first use so all
     * user groups on one tree share it, and readACLs attaches records to it by their mVTree.
     * initReload clears it.
     */
    private static HashMap forestLookup = new HashMap();
    private static boolean reloading = false;

     /**
      * Parent node; FindProperRule climbs through it via Parent(), and getVirtualSp recurses
      * through it. readACLs sets it only after the node and its whole subtree are built.
      */
     private MVDAcl mParent = null;
     /**
      * Children keyed by node name, normally the lower-cased RDN such as "ou=sales"; besides plain
      * hashing, ACLHash offers the range and wildcard lookups used by getRDN.
      */
     private ACLHash mChildren = new ACLHash();

     /**
      * This node's RDN, lower-cased when read from configuration; stays empty for forest
      * placeholders made by addUG.
      */
     private String mNodeName = "";
     /**
      * -123 means no ID element was read; generated nodes take IDs from mReferralCounter instead.
      */
     private int mAclID = -123;    //AclID of this record
     /**
      * Full name of the node as read (lower-cased); used in log messages and returned by toString.
      */
     private String mQName = "";
     /**
      * Read from the ParentId or ACLParentId element; unless it is -1 it must equal the ID of the
      * node passed as parent to the constructor.
      */
     private int mACLParentId = -123; // AclID of the parent of this record

     /**
      * Selects which mapping field a MappingID resolves into: 0 data source, 1 data source group,
      * 2 sequential group, 3 provisioning group, 4 join group, 5 dynamic add group, 6 load
      * balancing group, 7 failover group. -100 means no MappingType element was read, in which
      * case the constructor resolves the mapping as a data source.
      */
     private int mRefType = -100;            // Type we're mapping to

     /**
      * Raw MappingID value; -100 means none was read and -1 means explicitly no mapping, and both
      * leave every mapping field null.
      */
     private int mTempMapping = -100;
         /**
          * Resolved mapping targets; which one gets set depends on mRefType, and IsVirtualNode
          * reports whether any of them is set.
          */
         private MVDDataSource mMappingTo;
         private MVDDataSourceGroup mMappingToGroup;
         private MVDDataSourceSequentialGroup mMappingToSequentialGroup;
         private MVDProvisioningGroup mMappingToProvisioningGroup;
         private MVDJoinGroup mMappingToJoinGroup;
         private MVDDynamicAddGroup mMappingToDynamicAddGroup;
         private LoadBalancingGroup mMappingToLoadBalancingGroup;
         private FailoverGroup mMappingToFailoverGroup;

     /**
      * Lower-cased attribute name to a Vector of values: split strings for normal attributes, or
      * the single converted value for binary attributes. Values for a repeated attribute name are
      * appended.
      */
     private HashMap mDescription = new HashMap();   //LDAP Attributes
     /**
      * MVDUserGroup to a Vector of MVDRuleCriteria in configuration order; getRuleByUserGroup
      * returns the rule of the first entry whose filter matches.
      */
     private HashMap mACLRules = new HashMap();      // M-N mapping of which
                                                        // rules should be used
                                                        // under this node for what usergroup/filter
     private String mObjectClass = "";               // The objectclass of this node

     /**
      * Defaults to 50 and is overwritten by a Priority element; only exposed through getPriority
      * here.
      */
     private int mPriority = 50;                  // Specifies how important this ACL is

     /**
      * Data source ID string to a map of "NODE_"-prefixed parameter names and values; key "-1"
      * holds the common entries, which the ParamFields parser also copies into every per-source
      * map. The Node constructor seeds "-1" with an empty map; the no-arg constructor does not.
      */
     private HashMap mParamFields = new HashMap(); // Key: -1 = common for all data source mappings
    
     /**
      * Set from a ProhibitOneLevelSearch or ExpOneLevel element; true only for the text "true" in
      * any case.
      */
     private boolean mExpOneLevel=false;    // should we expand one level search?
     
     /**
      * Set from ProhibitInheritedSubSearch or ProhibitSub_Inherited; only exposed through its
      * getter here.
      */
     private boolean mProhibitSub_Inherited = false; // Prohibit Inherited Subsearch
     /**
      * Set from ProhibitExactSubSearch or ProhibitSub_Exact; only exposed through its getter here.
      */
     private boolean mProhibitSub_Exact = false;     // Prohibit Exact Subsearch
     
     /**
      * When true on the node the bind DN resolves to, and the search start lies below the bind DN,
      * FindProperRule returns mOwnerRule before any other check.
      */
     private boolean mEnableOwner = false;              // Is owner access enabled on this ACL?
     /**
      * FindProperRule checks this on each node from the common ancestor of bind DN and start point
      * upward.
      */
     private boolean mEnableMember = false;              // Is member access enabled on this ACL?

     /**
      * -123 means never read; a configured -1 means no rule and leaves the matching MVDRule
      * reference null.
      */
     private int mOwnerRuleID = -123;                // The owner rule id
     private int mMemberRuleID = -123;                // The member rule id
     /**
      * Resolved at load through MVDRulesList; a configured ID that has no rule aborts loading with
      * MVDConfigException.
      */
     private MVDRule mOwnerRule;                       // Reference to the rule
     private MVDRule mMemberRule;                    // Reference to the rule

     /**
      * Forest ID from a ForestID or VTree element (0 if absent); readACLs uses it to find the top
      * node, and addInternalUserGroup derives the internal user group ID from it.
      */
     private int mVTree;              // The virtual tree (forest) this access control
                                 // rule tree belongs to.
                                  
    public static void addUG(MVDUserGroup ug)
    {
        // Looks up or creates the one top node for the group's tree, then maps the group ID to it
        // in the staged map. Example: groups 5 and 6 both on tree 2 map to the same node, so
        // records read for forest 2 serve both once applyChanges runs. Registering the same group
        // ID again replaces its entry.
        Integer i = new Integer(ug.TreeID());
        MVDAcl tempAcl = (MVDAcl) forestLookup.get(i);
        if (tempAcl == null)
        {
            tempAcl = new MVDAcl();
            forestLookup.put(i, tempAcl);
        }    
        newTopnodes.put(new Integer(ug.ID()), tempAcl);
    }
    public void addChild(MVDAcl child) throws MVDConfigException
    {
        // Hashtable.put returns the previous value, so non-null means a child with the same name
        // was already present; by the time this throws, the new child has taken its place in the
        // map.
        if (mChildren.put(child.getNodeName(), child) != null) {

            throw new MVDConfigException("MVDAcl: adding of child failed, something lost");
        }

    }
    public static MVDAcl getChild(String childName, int userGroup)
    {
        // Reads the live map, so nodes built during a reload stay invisible here until
        // applyChanges.
        MVDAcl tree = (MVDAcl)topnodes.get(new Integer(userGroup));
        // A tree with no children is logged with the group's name and its bare top node is
        // returned instead of null.
        if (tree.hasChildren() == false)
        {
            // if the ug is not connected to a tree
            // or the tree is empty then we failed!
            MVDUserGroup ug = MVDUserGroupList.getUGByID(userGroup);
            MVDLogger.Log("This usergroup '" + ug.Name() + "' is not connected to any tree,"
                                            + " or connected to a tree without content.", 2);
            return tree;
        }

        // An empty path means the root of the user group's tree.
        if (childName.length() == 0) { //lookup on the root node
            return tree;
        }

        // Delegates to the instance walk; FindProperRule passes DNs through reverseDN first, so
        // the path runs from the top of the tree down.
        return tree.getChild(childName);
    }
    
    /**
     * Source of IDs for generated nodes, post-incremented from Integer.MIN_VALUE and shared by the
     * internal top node and both nodes of every referral pair.
     */
    private static int mReferralCounter = Integer.MIN_VALUE;
    /**
     * The "o=internal" node created by createInternalTree; createReferralTree hangs its generated
     * nodes under it.
     */
    private static MVDAcl internalTopNode;
    
    /**
     * Builds two generated nodes for one data source or group: an organizationalUnit named by
     * getNodeName under o=internal, and below it a "*" node mapped to aGroup. For data source IID
     * 7 this gives "o=internal,ou=ds_7" and "o=internal,ou=ds_7,*", with NODE_VIRTUALSP
     * "ou=ds_7,o=internal". A second call for the same group repeats the name and addChild throws.
     */
    public static void createReferralTree(Object aGroup) throws MVDConfigException {
        
        try {        
            // Needs the internal forest's top node already in forestLookup (via addUG), because
            // createInternalTree calls getChild on it directly.
            createInternalTree();
            
            MVDAcl acl = new MVDAcl();        
            acl.mAclID = mReferralCounter++;        
            acl.mNodeName = getNodeName(aGroup);
            acl.mQName = "o=internal," + acl.getNodeName();
            acl.mParent = internalTopNode;
            acl.mACLParentId = internalTopNode.getAclID();
        
            // These Vectors are stored in the description first and filled below; the map holds
            // the same objects, so the later adds show up in the description.
            Vector displayname = new Vector();
            Vector cn = new Vector();
            acl.mDescription.put("displayname", displayname);
            acl.mDescription.put("cn", cn);        
            acl.mObjectClass = "organizationalUnit";
        
            internalTopNode.addChild(acl);
        
            MVDAcl dynacl = new MVDAcl();
            dynacl.mAclID = mReferralCounter++;        
            dynacl.mNodeName = "*";
            dynacl.mQName = acl.mQName + "," + dynacl.mNodeName;
            dynacl.mParent = acl;
            dynacl.mACLParentId = acl.getAclID();
            dynacl.mObjectClass = "*";
            // The branch order matches getNodeName, which has already thrown for any type not
            // listed, so one of these branches applies.
            if (aGroup instanceof MVDDataSource){
                dynacl.mMappingTo = (MVDDataSource) aGroup;
                displayname.add(dynacl.mMappingTo.NiceName());
                cn.add(dynacl.mMappingTo.getUniqueName());
            } else if (aGroup instanceof MVDDataSourceSequentialGroup){
                dynacl.mMappingToSequentialGroup = (MVDDataSourceSequentialGroup) aGroup;                
                displayname.add(dynacl.mMappingToSequentialGroup.NiceName());
                cn.add(dynacl.mMappingToSequentialGroup.getUniqueName());
            } else if (aGroup instanceof MVDProvisioningGroup){
                dynacl.mMappingToProvisioningGroup = (MVDProvisioningGroup) aGroup;                
                displayname.add(dynacl.mMappingToProvisioningGroup.getName());
                cn.add(dynacl.mMappingToProvisioningGroup.getUniqueName());
            } else if (aGroup instanceof MVDJoinGroup){
                dynacl.mMappingToJoinGroup = (MVDJoinGroup) aGroup;                
                displayname.add(dynacl.mMappingToJoinGroup.getName());
                cn.add(dynacl.mMappingToJoinGroup.getUniqueName());
            } else if (aGroup instanceof MVDDynamicAddGroup){
                dynacl.mMappingToDynamicAddGroup = (MVDDynamicAddGroup) aGroup;                
                displayname.add(dynacl.mMappingToDynamicAddGroup.getName());
                cn.add(dynacl.mMappingToDynamicAddGroup.getUniqueName());
            } else if (aGroup instanceof LoadBalancingGroup){
                dynacl.mMappingToLoadBalancingGroup = (LoadBalancingGroup) aGroup;                
                displayname.add(dynacl.mMappingToLoadBalancingGroup.getName());
                cn.add(dynacl.mMappingToLoadBalancingGroup.getUniqueName());
            } else if (aGroup instanceof FailoverGroup){
                dynacl.mMappingToFailoverGroup = (FailoverGroup) aGroup;                
                displayname.add(dynacl.mMappingToFailoverGroup.getName());
                cn.add(dynacl.mMappingToFailoverGroup.getUniqueName());
            }
        
            // The search point is set explicitly under the common "-1" key, because nodes built
            // with the no-arg constructor never run the constructor's NODE_VIRTUALSP derivation.
            HashMap params = new HashMap();
            params.put("NODE_VIRTUALSP", acl.mNodeName + ",o=internal");
            // Starts a fresh map; the no-arg constructor leaves mParamFields without the "-1"
            // entry that readers of param fields look up.
            dynacl.mParamFields = new HashMap(); // Key: -1 = common for all data source mappings                   
        
            dynacl.mParamFields.put("-1", params);
            // A "*" child is the last fallback in getRDN, and getChild skips unresolved RDNs below
            // it, so every DN under "ou=ds_7" ends at this mapped node.
            acl.addChild(dynacl);        
        } catch (MVDConfigException e){
            throw e;
        }
    }

    /**
     * Maps a data source or group to its RDN from a type prefix and its ID, e.g. "ou=join_3"; the
     * dynamic add form has no underscore ("ou=dynamicadd3") and the provisioning form uses a
     * String ID.
     */
    private static String getNodeName(Object aObj) throws MVDConfigException{
        if (aObj instanceof MVDDataSource){
            int id = ((MVDDataSource) aObj).IID();
            return "ou=ds_" + id;
        } else if (aObj instanceof MVDDataSourceSequentialGroup){
            int id = ((MVDDataSourceSequentialGroup) aObj).IID();
            return "ou=unlinked_" + id;
        } else if (aObj instanceof MVDProvisioningGroup) {
            String id = ((MVDProvisioningGroup) aObj).ID();
            return "ou=provisioning_" + id;
        } else if (aObj instanceof MVDJoinGroup) {
            int id = ((MVDJoinGroup) aObj).getID();
            return "ou=join_" + id;
        } else if (aObj instanceof MVDDynamicAddGroup) {
            int id = ((MVDDynamicAddGroup) aObj).getID();
            return "ou=dynamicadd" + id;
        } else if (aObj instanceof LoadBalancingGroup) {
            int id = ((LoadBalancingGroup) aObj).getId();
            return "ou=loadbalancing_" + id;
        } else if (aObj instanceof FailoverGroup) {
            int id = ((FailoverGroup) aObj).getId();
            return "ou=failover_" + id;
        } 
        throw new MVDConfigException("Unknown type: " + aObj.getClass());
    }
    
    /**
     * Creates the "o=internal" node under the internal forest's top node if none resolves there
     * yet. It gives the internal tree's user group the super rule with no filter, registers that
     * group to the top node in the staged map, and attaches the new node.
     */
    public static void createInternalTree() throws MVDConfigException {    
        MVDAcl temptopnode = (MVDAcl)forestLookup.get(new Integer(MVDForestList.INTERNAL_TREE_ID));
        // Any child that getRDN resolves for "o=internal", including one reached through its
        // wildcard fallbacks, counts as already present and skips creation.
        if (temptopnode.getChild("o=internal") == null) {
            internalTopNode = new MVDAcl();
            internalTopNode.mParent = temptopnode;
            internalTopNode.mACLParentId = temptopnode.mAclID;
            internalTopNode.mAclID = mReferralCounter++;
            internalTopNode.mNodeName = "o=internal";
            internalTopNode.mQName = "o=internal";
            internalTopNode.mObjectClass = "organization";
            
            Vector v = new Vector();
            // A criteria with a null filter makes getRuleByUserGroup return its rule without
            // evaluating anything.
            v.add(new MVDRuleCriteria(MVDRulesList.getSuperRule(),null));
            internalTopNode.mACLRules.put(MVDUserGroupList.getUGByID(MVDUserGroupList.getUGIdByTreeId(new Integer(MVDForestList.INTERNAL_TREE_ID))), v);
            
            // Goes into the staged map, so the internal group reaches this tree only after
            // applyChanges.
            newTopnodes.put(new Integer(MVDUserGroupList.getUGIdByTreeId(new Integer(MVDForestList.INTERNAL_TREE_ID))), temptopnode);
            temptopnode.addChild(internalTopNode);    

        }    

    }
    
    /** get a child node of this ACL tree
     * @param childName Comma separated path of RDNs to follow from this node.
     * RDNs that cannot be resolved below a wildcard node are skipped.
     * @return The matching node, this node for an empty path, or null if
     * an RDN cannot be resolved.
     **/
    public MVDAcl getChild(String childName)
    {
        // Splits the path on commas and resolves each RDN from the current node through getRDN.
        // Example: "o=acme,ou=sales" resolves "o=acme" on this node, then "ou=sales" on that
        // result; any unresolved RDN yields null.
        MVDAcl tempAcl = this;
        Vector tempVector = MVDUtil.splitString(childName, ",");

        Enumeration nenum = tempVector.elements();
        while (nenum.hasMoreElements())
        {
            String tempStr = (String) nenum.nextElement();
            MVDAcl tempRes = tempAcl.getRDN(tempStr);
            // Below a node whose name starts with "*", unresolved RDNs are skipped and the walk
            // stays put. Example: "o=internal,ou=ds_7,cn=x,cn=y" ends at the childless "*" node
            // under ou=ds_7.
            if (tempRes == null) {
                // a wildcard node covers everything below it
                if (tempAcl.getNodeName().startsWith("*")) {
                    continue;
                }
                return null;
            } else {
                tempAcl = tempRes;
            }
        }

        return tempAcl;
    }

    /**
     * Resolves one RDN among the direct children, in order: exact key, ACLHash range match,
     * ACLHash wildcard match, then an "attr=*" child, then a "*" child. The name is lower-cased
     * because keys are stored lower-cased. Example: "ou=Sales" with neither exact nor ACLHash
     * matches but an "ou=*" child returns that child.
     */
    private MVDAcl getRDN(String childName)
    {
        // first try: hashing
        MVDAcl ma = (MVDAcl)mChildren.get(childName.toLowerCase());
        if (ma != null)
        {
            return ma;
        }

        // second: range searching
        ma = mChildren.getRange(childName.toLowerCase());
        if (ma != null) {
            return ma;
        }

        // third try: wildcard in filter or starts with wildcard
        ma = mChildren.getWild(childName.toLowerCase());
        if (ma != null) {
            return ma;
        }

        // fourth try: wildcard as name
        Vector tempVector = MVDUtil.splitString(childName, '=');
        // Only an RDN that splits into exactly two parts gets the "attr=*" attempt; the attribute
        // part is lower-cased with the suffix.
        if (tempVector.size() == 2)
        {
            // try looking up $ou=*
            String tempName = tempVector.get(0) + "=*";
            ma = (MVDAcl)mChildren.get(tempName.toLowerCase());
            if (ma != null)
            {
                return ma;
            }

            // try looking up *
            ma = (MVDAcl)mChildren.get("*");
            // Returns the "*" child or null; no further step is tried for two-part RDNs.
            return ma;
        }

        // fifth try: wildcard no name
        ma = (MVDAcl)mChildren.get("*");
        return ma;
    }

    public boolean hasChildren()
    {
        return mChildren.size() > 0;
    }

    /**
     * Returns the child map itself, so changes made through it change the tree.
     */
    public Hashtable getChildren() {
        return mChildren;
    }

    /**
     * Picks the rule for a bind: an owner rule when the start point lies under the bind DN's node,
     * else the first member rule found from the common ancestor upward, else the first rule
     * configured for the user group from this node upward. Both climbs stop before the limit node,
     * and null comes back when nothing matches.
     */
    public MVDRule FindProperRule(String bindName, String aStartingPoint,
                                    MVDUserGroup ug, MVDHashMap aSessionGlobals)
    {
        boolean bDoCheckOnOwner = false;
        MVDAcl temp    = this;
    
            // Next, the bind DN is reversed and resolved in the user group's tree; the owner check
            // needs both owner access enabled on that node and the start point below the bind DN.
            MVDLogger.Log("Bind name before attempt to find rule: '" + bindName +"'", 1);
        //check whether starting point is within scope of bind name

        MVDAcl bindNameNode = getChild(MVDOpUtilities.reverseDN(bindName), ug.ID());

        //is the owner access enabled on the bind name node
        if (bindNameNode != null && bindNameNode.getEnableOwner() &&
            MVDUtil.isBellowMe(bindName, aStartingPoint))
        {
        MVDLogger.Log(
            "Starting point is in scope of bindname, assigning owner rule configured on node: "
            + bindNameNode.getQName(), 1);
            return(bindNameNode.getOwnerRule());
        }

        //Otherwise perform search

        // So, find a common parent node
        String commonDN = MVDUtil.commonDN(bindName, aStartingPoint);
        // When the common DN equals the bind DN, the start point is at or under the bind entry,
        // and the node already found is reused instead of a second lookup.
        MVDAcl commonNode;
        if (commonDN.equalsIgnoreCase(bindName))
            commonNode = bindNameNode;
        else
            commonNode = getChild(MVDOpUtilities.reverseDN(commonDN), ug.ID());

        // With an empty bind name, the climbs stop at the node resolved for the empty bind DN;
        // otherwise they stop at the tree's root, which is itself never checked.
        MVDAcl limit =
            bindName.length() == 0 ?  // if there is no bind name
                bindNameNode :
                getChild("", ug.ID());       // get super root for this tree

        if (commonNode != null) {

            // Walks from the common node toward the limit; the nearest node with member access
            // enabled and a non-null member rule wins.
            for (temp = commonNode; temp != limit; temp = temp.Parent()) {
                if (temp.getEnableMember()==true) {
                    MVDRule rl = temp.getMemberRule();
                    if (rl != null) {   //do we have a member rule on this specific node?
                    MVDLogger.Log("Assigning member rule configured on node: "
                        + temp.getQName(), 1);
                        return(rl);
                    }
                }
            }
        }

        // Without AUTH_GLOBALS in the session, getRuleByUserGroup takes the first criteria of a
        // node without evaluating its filter.
        MVDAuthGlobals authGlobals = null;
        if (aSessionGlobals != null)
			authGlobals = (MVDAuthGlobals)(aSessionGlobals.get("AUTH_GLOBALS"));

        // Starts at this node, not at the common node, so a rule set closer to the target
        // overrides rules on its ancestors.
        for (temp = this; temp != limit; temp = temp.Parent()) {
            MVDRule rl = temp.getRuleByUserGroup(ug, authGlobals);
            if (rl != null) { //do we have a rule on this specific node
                //for this specific user group?

        MVDLogger.Log("Assigning rule: " + rl.Name() + " for user group: "
                        + ug.Name() + ", configured on node: "
                        + temp.getQName(), 1);
                return(rl);
            } else {
                //this node doesn't have this usergroup configured,
                //so ask the parent.
                continue;
            }
        }
        return(null);
    }
    public void setParent(MVDAcl parent)
    {
        mParent = parent;
    }

    public int getVTree() // which virtual tree does this acl belong to?
    {
        return mVTree;
    }

    public MVDAcl Parent()
    {
        return mParent;
    }

    /**
     * Looks the key up lower-cased and returns only the first value, and only when it is a String.
     * Example: description "cn[$]Foo|Bar" stores cn as [Foo, Bar], so getLDAPattr("CN") gives
     * "Foo"; non-String binary values give null.
     */
    public String getLDAPattr(String key) {
        Vector values = (Vector) mDescription.get(key.toLowerCase());
        if (values == null || values.isEmpty())
            return null;
        Object first = values.firstElement();
        return (first instanceof String) ? (String) first : null;
    }

    /**
     * Scans this node's criteria for the group in configuration order. A null filter matches at
     * once; with no authGlobals the first entry wins unevaluated; otherwise the filter is
     * evaluated on the session's values. Example: [(A, filter F), (B, none)] gives A when F holds,
     * B when it fails.
     */
    public MVDRule getRuleByUserGroup(MVDUserGroup ugr, MVDAuthGlobals authGlobals)
    {
        Vector vRuleC = (Vector) mACLRules.get(ugr);
        if (vRuleC == null)
            return null;
        
        for (int ix = 0; ix < vRuleC.size(); ix++) {
            MVDRuleCriteria aRuleCriteria = (MVDRuleCriteria)vRuleC.elementAt(ix);
            MVDFilter aCriteria = aRuleCriteria.getFilter(); // The criteria that has to match.
            if (aCriteria == null)
                return aRuleCriteria.getRule();
            if (authGlobals == null)
                return aRuleCriteria.getRule();            
            boolean  evaluateCriteria = aCriteria.evaluate(authGlobals.getValues());
            if (evaluateCriteria)
                return aRuleCriteria.getRule();
        }
        return null;
    }
    public MVDDataSource getDataSource()
    {
        return mMappingTo;
    }

    public MVDDataSourceGroup getDataSourceGroup()
    {
        return mMappingToGroup;
    }

    public MVDDataSourceSequentialGroup getDataSourceSequentialGroup()
    {
        return mMappingToSequentialGroup;
    }
    
    public MVDProvisioningGroup getProvisioningGroup()
    {
        return mMappingToProvisioningGroup;
    }

    public MVDJoinGroup getJoinGroup()
    {
        return mMappingToJoinGroup;
    }

    public MVDDynamicAddGroup getDynamicAddGroup()
    {
        return mMappingToDynamicAddGroup;
    }    
    
    /**
     * Wraps the group in a new container on every call; null when no load balancing group is
     * mapped.
     */
    public LoadBalancingGroupContainer getLoadBalancingGroup()
    {
        if (mMappingToLoadBalancingGroup != null){
            return new LoadBalancingGroupContainer(mMappingToLoadBalancingGroup);
        }
        return null;
    }
    
    /**
     * Same pattern as getLoadBalancingGroup: a new container per call, null when no failover group
     * is mapped.
     */
    public FailoverGroupContainer getFailoverGroup()
    {
        if (mMappingToFailoverGroup != null){
            return new FailoverGroupContainer(mMappingToFailoverGroup);
        }
        return null;
    }
    
    /**
     * Returns true when any of the eight mapping fields is set; the constructor uses it to decide
     * whether NODE_VIRTUALSP is derived, and getVirtualSp leaves such nodes out of the path.
     */
    public boolean IsVirtualNode()
    {
        if ((mMappingTo == null) && (mMappingToGroup == null) 
                && (mMappingToSequentialGroup == null) && (mMappingToProvisioningGroup == null)
                && (mMappingToJoinGroup == null) && (mMappingToDynamicAddGroup == null) 
                && (mMappingToLoadBalancingGroup == null) && (mMappingToFailoverGroup == null)) {
            return false;
        } else {
            return true; 
        }
    }

    public String getNodeName()
    {
        return mNodeName;
    }

    public int getAclID()
    {
        return mAclID;
    }

    public String getQName()
    {
        return mQName;
    }

    public int getACLParentId()
    {
        return mACLParentId;
    }

    public HashMap getDescription()
    {
        return mDescription;
    }

    public String getObjectClass()
    {
        return mObjectClass;
    }
    public int getPriority()	//return mPriority of this specific AcL element
        {
        return mPriority;
        }

    
    public HashMap getParamFields() {
        return mParamFields;
    }
    public boolean getExpOneLevel()
            {
                    return mExpOneLevel;
            }

    public boolean getProhibitSub_Inherited()
    {
        return mProhibitSub_Inherited;
    }

    public boolean getProhibitSub_Exact()
    {
        return mProhibitSub_Exact;
    }
    public boolean getEnableOwner()
    {
        return mEnableOwner;
    }
    public MVDRule getOwnerRule()
    {
        return mOwnerRule;
    }
    public boolean getEnableMember()
    {
        return mEnableMember;
    }
    public MVDRule getMemberRule()
    {
        return mMemberRule;
    }
    /**
     * Raw MappingID as read: -100 if none was read, -1 if explicitly unmapped.
     */
    public int getTempMapping()
    {
        return mTempMapping;
    }
    public int getRefType()
    {
        return mRefType;
    }
    /**
     * Sets the plain data source mapping and ref type 0; the other mapping fields keep their
     * values.
     */
    public void setDataSource(MVDDataSource ds) {
        mMappingTo = ds;
        mRefType = 0;
    }

    /**
     * Leaves every field at its initializer, so mParamFields has no "-1" entry and mAclID is -123;
     * used for forest placeholders and generated nodes.
     */
    public MVDAcl() {

    }

    /**
     * Swaps the staged map in as a whole. The new staged map is empty, so the next load must
     * register its user groups through addUG again.
     */
    public static void applyChanges() {
        topnodes = newTopnodes;
        newTopnodes = new HashMap();
    }

    /**
     * Clears forestLookup so that addUG builds fresh top nodes for the new configuration; the live
     * tree stays as it is until applyChanges.
     */
    public static void initReload() {
        reloading = true;
        forestLookup.clear();
    }    
    
    /*
     * Reads a new ACL config. The result becomes active
     * when applyChanges() is called.
     */
    public static void reloadConfig(Node ACLtopNode) throws MVDConfigException {
        // Builds only into the staged structures; callers must call applyChanges to activate the
        // result.
        readACLs(ACLtopNode);
    }    

    /**
     * Reads and activates in one step; if reading throws, applyChanges is skipped and the live map
     * stays as it was.
     */
    public static void loadConfig(Node ACLtopNode) throws MVDConfigException
    {
        try {
            readACLs(ACLtopNode);    
            applyChanges();
        } catch (MVDConfigException e){
            throw e;
        }
    }


    /**
     *  Read the ACL tree of all nodes from the acl-general element
     * and build MVDAcl rule tree structures from this.
     */
    private static void readACLs(Node ACLtopNode) throws MVDConfigException
    {
        // Each enabled child element of the top node becomes a complete subtree, built with no
        // parent, then attached to the top node of its own forest.
        NodeList nodeList = ACLtopNode.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node node = (Node) nodeList.item(i);
            // Nodes without children, such as whitespace text between elements, are skipped.
            if (!node.hasChildNodes())
                continue;

            if (checkEnabled(node) == false)
                continue;
            // No parent is passed, so the record's ParentId must be -1 or absent; the link to the
            // forest top node is set afterwards.
            MVDAcl tempACL = new MVDAcl(node, null);

            // Look up the top node of the virtual tree this ACL belongs to
            MVDAcl temptopnode = (MVDAcl)forestLookup.get(new Integer(tempACL.getVTree()));
            // A record whose forest has no top node in forestLookup keeps a null parent and is
            // attached nowhere.
            tempACL.setParent(temptopnode);

            // add ourselves as a child of the tree's top node
            if (temptopnode != null)
                temptopnode.addChild(tempACL);
        }
    }
    /**
     * Returns the value of an Enabled element that is a direct child of the node; absent, or for
     * non-element nodes, it returns true.
     */
    private static boolean checkEnabled(Node aACLNode) {
        if (aACLNode instanceof Element) {
            Element el = (Element)aACLNode;
            // getElementsByTagName also finds Enabled elements of nested records, so the parent
            // check below keeps only this node's own.
            NodeList nl = el.getElementsByTagName("Enabled");
            for (int i = 0; i < nl.getLength(); i++) {
                Node n = nl.item(i);
                if (n.getParentNode() == aACLNode) {
                    String val = n.getFirstChild().getNodeValue();
                    // Boolean.valueOf is true only for "true" in any case; any other text disables
                    // the node and its whole subtree.
                    boolean b = Boolean.valueOf(val).booleanValue();
                    return b;
                }
            }
        }
        return true;
    }

    /**
     * Reads each child element by name, ignoring case, and nests Record children recursively with
     * this node as parent. MappingID and MappingType may come in either order: each resolves the
     * mapping once the other is known, and a MappingID without type is resolved as a data source
     * after the loop. Afterwards the internal user group is added and NODE_VIRTUALSP derived.
     */
    public MVDAcl(Node ACLnode, MVDAcl parent) throws MVDConfigException
    {
        String  addToLog = "";
        mParent = parent;
        // Seeds the common map so the NODE_VIRTUALSP step at the end finds it even without a
        // ParamFields element.
        mParamFields.put("-1",new HashMap());
        try {
            NodeList nodeList = ACLnode.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++){
            Node node = (Node) nodeList.item(i);
            // Empty elements such as <Name/> have no child node and keep the field defaults; text
            // nodes are skipped here too.
            if (!node.hasChildNodes()) {
                continue;
            }

            String nodeStr = node.getNodeName();
            //general
            if (nodeStr.equalsIgnoreCase("Name") ||
                nodeStr.equalsIgnoreCase("NodeName")){
                    // The name labels error messages only until a QName element is seen, which
                    // then takes over.
                    mNodeName = node.getFirstChild().getNodeValue().toLowerCase();

                    if (addToLog.length() == 0) {
                        addToLog = mNodeName;
                    }
            }
            else if (nodeStr.equalsIgnoreCase("QName")){
                mQName = node.getFirstChild().getNodeValue().toLowerCase();
                addToLog = mQName;
            }
            else if (nodeStr.equalsIgnoreCase("ID") ||
                        nodeStr.equalsIgnoreCase("aclID")){
                mAclID = Integer.parseInt(node.getFirstChild().getNodeValue());
            }
            else if (nodeStr.equalsIgnoreCase("ForestID") || nodeStr.equalsIgnoreCase("VTree"))
            {
                mVTree = Integer.parseInt(node.getFirstChild().getNodeValue());
            }
            else if (nodeStr.equalsIgnoreCase("Priority")){
                mPriority = Integer.parseInt(node.getFirstChild().getNodeValue());
            }

            else if (nodeStr.equalsIgnoreCase("ParentId") || nodeStr.equalsIgnoreCase("ACLParentId")){
                    // -1 marks a top-level record; any other value must equal the given parent's
                    // ID, otherwise loading fails.
                    mACLParentId = Integer.parseInt(node.getFirstChild().getNodeValue());
                    if (mACLParentId != -1)
                    {
                        if (parent.getAclID() != mACLParentId)
                        {
                            throw new MVDConfigException("Node " + addToLog + " - Parent ID: Parent mismatch");
                        }
                    }
                }
                else if (nodeStr.equalsIgnoreCase("MappingID") || nodeStr.equalsIgnoreCase("MappingTo")){
                    // Resolves now only when MappingType was already read and the ID is not -1.
                    // Example: MappingType 2 then MappingID 14 looks up sequential group 14 here;
                    // an ID with no match aborts loading.
                    mTempMapping = Integer.parseInt(node.getFirstChild().getNodeValue());
                    if (!(mTempMapping == -1 || mRefType == -100)) {
                        if (mRefType == 0){
                            mMappingTo = MVDDataSourceList.getDSByID(mTempMapping);
                            if (mMappingTo == null) {
                                    throw new MVDConfigException("Node " + addToLog + " - MappingId: No data source found with this id " + mTempMapping);
                            }
                        }
                        else if (mRefType == 1){
                            mMappingToGroup = MVDDataSourceGroupList.getDSByID(mTempMapping);
                            if (mMappingToGroup == null) {
                                throw new MVDConfigException("Node " + addToLog + " - MappingId: No data source group found with this id " + mTempMapping);
                            }
                        }
                        else if (mRefType == 2){
                            mMappingToSequentialGroup = MVDDataSourceSequentialGroupList.getDSByID(mTempMapping);
                            if (mMappingToSequentialGroup == null) {
                                throw new MVDConfigException("Node " + addToLog + " - MappingId: No data source sequential group found with this id " + mTempMapping);
                            }
                        }
                        else if (mRefType == 3){
                            mMappingToProvisioningGroup = MVDProvisioningList.getProvisioningGroupByID(mTempMapping);
                            if (mMappingToProvisioningGroup == null) {
                                throw new MVDConfigException("Node " + addToLog + " - MappingType: No provisioning group found, id " + mTempMapping);
                            }
                        }
                        else if (mRefType == 4){
                            mMappingToJoinGroup = MVDJoinGroupList.getJoinGroupByID(mTempMapping);
                            if (mMappingToJoinGroup == null) {
                                throw new MVDConfigException("Node " + addToLog + " - MappingType: No join group found, id " + mTempMapping);
                            }
                        }
                        else if (mRefType == 5){
                            mMappingToDynamicAddGroup = MVDDynamicAddGroupList.getDynamicAddGroupByID(mTempMapping);
                            if (mMappingToDynamicAddGroup == null) {
                                throw new MVDConfigException("Node " + addToLog + " - MappingType: No dynamic add group found, id " + mTempMapping);
                            }
                        }
                        else if (mRefType == 6){
                            mMappingToLoadBalancingGroup = LoadBalancingGroupList.getLBGroupByID(mTempMapping);
                            if (mMappingToLoadBalancingGroup == null) {
                                throw new MVDConfigException("Node " + addToLog + " - MappingType: No load balancing group found, id " + mTempMapping);
                            }
                        }    
                        else if (mRefType == 7){
                            mMappingToFailoverGroup = FailoverGroupList.getFailoverGroupByID(mTempMapping);
                            if (mMappingToFailoverGroup == null) {
                                throw new MVDConfigException("Node " + addToLog + " - MappingType: No failover group found, id " + mTempMapping);
                            }
                        }                          
                        else {
                            MVDLogger.Log("Unknown mappingtype", 2);
                        }
                    }

                }
                else if (nodeStr.equalsIgnoreCase("MappingType") || nodeStr.equalsIgnoreCase("RefType")){
                    // Covers the reverse order: with MappingID already read and not -1, the
                    // mapping resolves here. Example: MappingID 14 then MappingType 6 resolves
                    // load balancing group 14; an unknown type only logs and leaves every mapping
                    // null.
                    mRefType = Integer.parseInt(node.getFirstChild().getNodeValue());

            if (!(mTempMapping == -100 || mTempMapping == -1)) { // -100 is the default, -1 is a defined null

                if (mRefType == 0){
                    mMappingTo = MVDDataSourceList.getDSByID(mTempMapping);
                    if (mMappingTo == null) {
                            throw new MVDConfigException("Node " + addToLog + " - MappingType: No data source found, id " + mTempMapping);
                    }
                }
                else if (mRefType == 1){
                    mMappingToGroup = MVDDataSourceGroupList.getDSByID(mTempMapping);
                    if (mMappingToGroup == null) {
                        throw new MVDConfigException("Node " + addToLog + " - MappingType: No data source group found, id " + mTempMapping);
                    }
                }
                else if (mRefType == 2){
                    mMappingToSequentialGroup = MVDDataSourceSequentialGroupList.getDSByID(mTempMapping);
                    if (mMappingToSequentialGroup == null) {
                        throw new MVDConfigException("Node " + addToLog + " - MappingType: No data source sequential group found, id " + mTempMapping);
                    }
                }
                else if (mRefType == 3){
                    mMappingToProvisioningGroup = MVDProvisioningList.getProvisioningGroupByID(mTempMapping);
                    if (mMappingToProvisioningGroup == null) {
                        throw new MVDConfigException("Node " + addToLog + " - MappingType: No provisioning group found, id " + mTempMapping);
                    }
                }
                else if (mRefType == 4){
                    mMappingToJoinGroup = MVDJoinGroupList.getJoinGroupByID(mTempMapping);
                    if (mMappingToJoinGroup == null) {
                        throw new MVDConfigException("Node " + addToLog + " - MappingType: No join group found, id " + mTempMapping);
                    }
                }
                else if (mRefType == 5){
                    mMappingToDynamicAddGroup = MVDDynamicAddGroupList.getDynamicAddGroupByID(mTempMapping);
                    if (mMappingToDynamicAddGroup == null) {
                        throw new MVDConfigException("Node " + addToLog + " - MappingType: No dynamic add group found, id " + mTempMapping);
                    }
                }
                else if (mRefType == 6){
                    mMappingToLoadBalancingGroup = LoadBalancingGroupList.getLBGroupByID(mTempMapping);
                    if (mMappingToLoadBalancingGroup == null) {
                        throw new MVDConfigException("Node " + addToLog + " - MappingType: No load balancing group found, id " + mTempMapping);
                    }
                }    
                else if (mRefType == 7){
                    mMappingToFailoverGroup = FailoverGroupList.getFailoverGroupByID(mTempMapping);
                    if (mMappingToFailoverGroup == null) {
                        throw new MVDConfigException("Node " + addToLog + " - MappingType: No failover group found, id " + mTempMapping);
                    }
                }                  
                else {
                    MVDLogger.Log("Unknown mappingtype", 2);
                }
            }


                }
                else if (nodeStr.equalsIgnoreCase("LDAPProperties") ||
                            nodeStr.equalsIgnoreCase("Description")){
            try {
                // Attribute pairs are separated by "[&&]" and each pair is "name[$]value"; every
                // failure inside, such as a pair without "[$]", becomes one MVDConfigException
                // naming the node.
                String tempStr = node.getFirstChild().getNodeValue();

                        Vector pairVector = MVDUtil.splitString(tempStr, "[&&]");
                        Enumeration nenum = pairVector.elements();
                        while (nenum.hasMoreElements())
                        {
                    String realVal = null;
                            tempStr = (String) nenum.nextElement();
                            Vector strVector = MVDUtil.splitString(tempStr, "[$]");
                    String attrName = ((String)(strVector.elementAt(0))).toLowerCase();
                    String val = (String)(strVector.elementAt(1));
                    boolean doBinary=false;
                    boolean doIgnoreLineEnd=false;
                    // A value containing "include=" anywhere enters this branch, but only the four
                    // known prefixes read a file; any other such value is kept as literal text.
                    if (val.toLowerCase().indexOf("include=")>=0)
                    { // handle <include= >
                        if (val.toLowerCase().startsWith("include=")) {
                            val = val.substring(8);
                            // Plain "include=" lets the attribute's binary definition decide how
                            // the file is read; the substring offsets 8, 15, 13 and 25 equal the
                            // lengths of the four prefixes.
                            doBinary = MVDProxy.IsBinaryAttribute(attrName);
                            doIgnoreLineEnd = false;
                        } else if (val.toLowerCase().startsWith("binary_include=")) {
                            // binary_include forces a binary read and only warns when the
                            // attribute is not defined as binary.
                            if (!MVDProxy.IsBinaryAttribute(attrName)) {
                                MVDLogger.Log("Node '"+addToLog+"': Attribute "+attrName+" is not defined as binary in Internal Attributes, but a binary_include is performed."+
                                    "The attribute will not be returned correctly to the client.", 6);
                            }
                            val = val.substring(15);
                            doBinary=true;
                            doIgnoreLineEnd = false;
                        } else if (val.toLowerCase().startsWith("text_include=")) {
                            val = val.substring(13);
                            doBinary=false;
                            doIgnoreLineEnd = false;
                        } else if (val.toLowerCase().startsWith("ignorelineending_include=")) {
                            val = val.substring(25);
                            doBinary=false;
                            doIgnoreLineEnd = true;
                        }
                        else {
                            // in this case we have str="text". Then treat like we don't have extended include
                            realVal = val;
                        }
                        
                        // A missing include file is logged and the attribute is skipped, not
                        // treated as an error.
                        if (realVal == null) {
                            realVal = MVDUtil.ReadFile(val, doBinary, doIgnoreLineEnd);
                            if (realVal == null){
                                MVDLogger.Log("Node '"+addToLog+"': "+attrName+": Could not find file to include: "+val, 6);
                            }
                        }
                    } else {
                        realVal = val;
                    }
                    if (realVal != null) {
                        Object valueToAdd = null;
                        // Normal attributes are split on "|" into several values; binary ones
                        // become one value, decoded from hex when prefixed "{HEX}" (the 5
                        // characters are stripped) and converted with ToUTF8 otherwise.
                        if (!MVDProxy.IsBinaryAttribute(attrName))
                            valueToAdd = MVDUtil.splitString(realVal, "|");
                        else {
                            if (realVal.startsWith("{HEX}"))
                                valueToAdd = MVDUtil.hexToByte(realVal.substring(5));
                            else
                                valueToAdd = MVDUtil.ToUTF8(realVal);
                        }
                        if (valueToAdd != null) {
                            // A repeated attribute name appends to the values already stored
                            // instead of replacing them.
                            Vector oldValues = (Vector) mDescription.get(attrName);
                            if (oldValues == null)
                            {
                                oldValues = new Vector();
                            }
                            if (valueToAdd instanceof Vector)
                                oldValues.addAll((Vector)valueToAdd);
                            else
                                oldValues.add(valueToAdd);
                            mDescription.put(attrName, oldValues);
                        }
                    }
                        }
            }catch (Exception e){
                throw new MVDConfigException("Failed parsing LDAP attr. Is this an old config? Verify in node: '" +addToLog+ "'. " + e);
            }
                }
                else if (nodeStr.equalsIgnoreCase("UserGroupRuleMapping") || nodeStr.equalsIgnoreCase("ACLRules")){
                    // Entries are separated by "//" and each is "userGroupID:ruleID" with an
                    // optional ":filter", lower-cased before parsing. Example:
                    // "3:11:(dept=it)//3:10" gives group 3 the list [(11, filter), (10, none)], so
                    // rule 10 applies when the filter fails; an unknown group or rule aborts
                    // loading.
                    String tempStr = node.getFirstChild().getNodeValue();

                    Vector tempVector = MVDUtil.splitString(tempStr, "//");
                    Enumeration nenum = tempVector.elements();
                    while (nenum.hasMoreElements()){

                        tempStr = (String) nenum.nextElement();
                        Vector strVector = MVDUtil.splitString(tempStr, ":");

                        MVDUserGroup ug = MVDUserGroupList.getUGByID(Integer.parseInt((String) strVector.elementAt(0)));
                        if (ug == null) {
                            throw new MVDConfigException("Node " + addToLog + " - UserGroupRuleMapping: user group is null");
                        }
                        MVDRule rule = MVDRulesList.getRuleByID(Integer.parseInt((String) strVector.elementAt(1)));
                        if (rule == null) {
                            throw new MVDConfigException("Node " + addToLog + " - UserGroupRuleMapping: rule is null");
                        }

                        MVDFilter filtercriteria = null;
                        // An empty third part leaves the filter null, which matches
                        // unconditionally.
                        if (strVector.size() > 2)
                        {
                            String criteria = (String) strVector.elementAt(2);
                            if (criteria.length() > 0) {
                                filtercriteria = MVDFilterUtilities.constructFilter(criteria.toLowerCase());
                            }
                        }
                        MVDRuleCriteria rulecriteria = new MVDRuleCriteria(rule, filtercriteria);
                        Vector alreadyExisting = (Vector) mACLRules.get(ug);
                        //if usergroup is not in here
                        if (alreadyExisting == null) {
                            alreadyExisting = new Vector();
                            // put it in the hash
                            if (mACLRules.put(ug, alreadyExisting) != null) {
                                throw new MVDConfigException("Node " + addToLog + " - UserGroupRuleMapping: identical hash " + ug);
                            }
                        }
                        // put the new values in
                        alreadyExisting.add(rulecriteria);
                    }
                }
                else if (nodeStr.equalsIgnoreCase("ObjectClass"))
                    mObjectClass = MVDUtil.replace(node.getFirstChild().getNodeValue(), " ", "");
                else if (nodeStr.equalsIgnoreCase("ParamFields")){
            // Skipped when MappingID -1 was read earlier; when it is absent or comes later,
            // mTempMapping is still -100 and the fields are parsed.
            String tempStr = node.getFirstChild().getNodeValue();
            if (mTempMapping != -1)
            {
                Vector pairVector = MVDUtil.splitString(tempStr, "[&&]");
                HashMap commonParamFields = new HashMap();
                    Enumeration nenum = pairVector.elements();
                    while (nenum.hasMoreElements())
                    {
                        tempStr = (String) nenum.nextElement();
                        Vector strVector = MVDUtil.splitString(tempStr, "[$]");
                        // the key may be prefixed by a data source id: <dsID>[x]<name>
                        Vector strIfGroup = MVDUtil.splitString((String)(strVector.elementAt(0)), "[x]");
                        // A key without "[x]" and a key prefixed "-1[x]" both go to the common
                        // map; other prefixes go to that data source's map. Every name is stored
                        // with "NODE_" in front, and a name repeated in one map aborts loading.
                        if (strIfGroup.size() == 1)
                        {
                            if (commonParamFields.put( "NODE_" + (String)(strVector.elementAt(0)) ,(String)(strVector.elementAt(1))) != null) {
                                throw new MVDConfigException("Node " + addToLog + " - param fields: Identical hash " + strVector.elementAt(0));
                            }
                            continue;
                        }
                        else
                        {
                            String dsID = (String)strIfGroup.elementAt(0);
                            if (dsID.equals("-1"))
                            {
                                if (commonParamFields.put( "NODE_" + strIfGroup.elementAt(1),(String)(strVector.elementAt(1))) != null) {
                                    throw new MVDConfigException("Node " + addToLog + " - param fields: Identical hash " + strIfGroup.elementAt(1));
                                }
                                continue;
                            }
                            HashMap tempParamFields;
                            if (mParamFields.containsKey(dsID))
                                tempParamFields = (HashMap)mParamFields.get(dsID);
                            else {
                                tempParamFields = new HashMap();
                                mParamFields.put(dsID, tempParamFields);
                            }

                            if (tempParamFields.put("NODE_" + strIfGroup.elementAt(1),(String)(strVector.elementAt(1))) != null){
                                throw new MVDConfigException("Node " + addToLog + " - param fields: Identical hash " + strIfGroup.elementAt(1));
                            }
                        }
                    }
                    // Copies the common entries into every map present, so a common value replaces
                    // a per-source value of the same name. Example: "HOST[$]a[&&]7[x]PORT[$]389"
                    // yields "-1" {NODE_HOST=a} and "7" {NODE_PORT=389, NODE_HOST=a}.
                    Iterator iw = mParamFields.keySet().iterator();
                    while (iw.hasNext())
                    {
                        String sss = (String)iw.next();
                        HashMap speciall = (HashMap)mParamFields.get(sss);
                        speciall.putAll(commonParamFields);
                    }
                    // The common map is replaced rather than merged, so a later ParamFields
                    // element drops earlier common entries from "-1".
                    mParamFields.put("-1",commonParamFields);
            }
                }

                else if (nodeStr.equalsIgnoreCase("EnableOwnerAccess") || nodeStr.equalsIgnoreCase("EnableOwner")){
                    // Only the text "true", in any case, enables; every other value disables.
                    mEnableOwner = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
                }
        else if (nodeStr.equalsIgnoreCase("EnableMemberAccess") || nodeStr.equalsIgnoreCase("EnableMember")){
                    mEnableMember = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
                }
                else if (nodeStr.equalsIgnoreCase("OwnerRuleID") || nodeStr.equalsIgnoreCase("OwnerRule"))
                {
                    // -1 means no owner rule; any other ID must name an existing rule or loading
                    // fails.
                    mOwnerRuleID = Integer.parseInt(node.getFirstChild().getNodeValue());
                    if (mOwnerRuleID != -1) {
                        mOwnerRule = MVDRulesList.getRuleByID(mOwnerRuleID);
                        if (mOwnerRule == null) {
                            throw new MVDConfigException("Node " + addToLog + " - Owner rule: No matching rule for id " + mOwnerRuleID);
                        }
                    }
                }
                else if (nodeStr.equalsIgnoreCase("MemberRuleID") || nodeStr.equalsIgnoreCase("MemberRule"))
                {
                    // Same rule as the owner rule: -1 for none, otherwise the ID must resolve.
                    mMemberRuleID = Integer.parseInt(node.getFirstChild().getNodeValue());
                    if (mMemberRuleID != -1)
                    {
                        mMemberRule = MVDRulesList.getRuleByID(mMemberRuleID);
                        if (mMemberRule == null) {
                            throw new MVDConfigException("Node " + addToLog + " - Member rule: No matching rule for id " + mMemberRuleID);
                        }

                    }
                }
                else if (nodeStr.equalsIgnoreCase("ProhibitExactSubSearch") || nodeStr.equalsIgnoreCase("ProhibitSub_Exact"))
                {
                    mProhibitSub_Exact = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
                }
                else if (nodeStr.equalsIgnoreCase("ProhibitInheritedSubSearch") || nodeStr.equalsIgnoreCase("ProhibitSub_Inherited"))
                {
                    mProhibitSub_Inherited = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
                }
                else if (nodeStr.equalsIgnoreCase("Initialize") ||nodeStr.equalsIgnoreCase("Terminate")
                                || nodeStr.equalsIgnoreCase("SearchScript") ||nodeStr.equalsIgnoreCase("ModifyScript")
                                || nodeStr.equalsIgnoreCase("AddScript") ||nodeStr.equalsIgnoreCase("DeleteScript")
                                || nodeStr.equalsIgnoreCase("UseAllDefaultScripts"))
                {
                }

                else if (nodeStr.equalsIgnoreCase("ProhibitOneLevelSearch") || nodeStr.equalsIgnoreCase("ExpOneLevel"))
                        {
                                // The script elements and UseAllDefaultScripts in the branch above
                                // are accepted without storing anything, which keeps them out of
                                // the wrong-node-type error at the end.
                                mExpOneLevel = node.getFirstChild().getNodeValue().equalsIgnoreCase("true");
                        }

        else if (nodeStr.equalsIgnoreCase("OneLevelProcessing") ||
                            nodeStr.equalsIgnoreCase("ExpSub") ||

                            nodeStr.equalsIgnoreCase("Param1") ||
                                nodeStr.equalsIgnoreCase("Param2") ||
                                nodeStr.equalsIgnoreCase("Param3") ||
                                nodeStr.equalsIgnoreCase("Param4") ||
                                nodeStr.equalsIgnoreCase("Param5") ||
                                nodeStr.equalsIgnoreCase("InsteadOf"))
                        {
                        } else if (nodeStr.equalsIgnoreCase("Record")){
                            // A disabled nested record is skipped together with its subtree; an
                            // enabled one is built with this node as parent, so its ParentId must
                            // match this node's ID.
                            if (checkEnabled(node) == false)
                                continue;
                            MVDAcl tempACL = new MVDAcl(node, this);

                            String nameNode = tempACL.getNodeName().toLowerCase();

                        // Unlike addChild, a sibling with the same lower-cased name silently
                        // replaces the earlier one here.
                        mChildren.put(nameNode, tempACL);
                    } else if (nodeStr.equalsIgnoreCase("Enabled")){
                    } else
                    {
                            // Any other element name with content stops loading; unknown empty
                            // elements were already skipped above.
                            throw new MVDConfigException("Node " + addToLog + " - error: Wrong node type: " + nodeStr);
                }
            }

            //Give the internal user group of this virtual tree, if any,
            //the super rule on this node.
            addInternalUserGroup();
            
        } catch (NumberFormatException nfe) {
            // A non-numeric value in any integer element, such as ID or MappingID, is reported
            // with the node's label.
            throw new MVDConfigException("Node " + addToLog + " - error: Expected int but got String: " + nfe.getMessage());
        } catch (DOMException de) {
            throw new MVDConfigException("Node  " + addToLog + " - error: Cannot get node value: " + de.getMessage());
        }

        // -100 is the special default value in case no datasource or datasourcegroup or datasourcesequentialgroup is found
        if (mRefType == -100 && mTempMapping != -100 && mTempMapping != -1) {
            mMappingTo = MVDDataSourceList.getDSByID(mTempMapping);
            if (mMappingTo == null) {
                    throw new MVDConfigException("Node " + addToLog + " - MappingId: No data source found with id " + mTempMapping);
            }
        }

            // NODE_VIRTUALSP is derived only for mapped nodes that did not set it in ParamFields.
            // Record children ran this step during the loop above, so they saw only the parent
            // fields parsed before them.
            HashMap map = (HashMap)mParamFields.get("-1");
            if (!map.containsKey("NODE_VIRTUALSP") && IsVirtualNode()) {
                String x = getVirtualSp();
            map.put("NODE_VIRTUALSP", x);
            }
    }
    /**
     * Joins the names of unmapped nodes from here up to the top, skipping mapped ones, including
     * this node. Example: mapped "ou=ds" under unmapped "ou=x" under unmapped "o=acme" (no parent
     * yet during loading) yields "ou=x,o=acme".
     */
    private String getVirtualSp() {
        if (mParent != null) {
                if (IsVirtualNode()) {
                return mParent.getVirtualSp();
            } else {
                return getNodeName() + "," + mParent.getVirtualSp();
            }
        } else {
            if (IsVirtualNode()) {
                return "";
            } else {
                return getNodeName();
            }
        }
    }

/**
 * Gives the forest's internal user group, whose ID is Integer.MAX_VALUE minus mVTree, the super
 * rule with no filter. Example: mVTree 3 means group ID 2147483644. Called at the end of parsing,
 * it replaces any rule list configured for that group on this node.
 */
public void addInternalUserGroup()
    {
        MVDRulesList.getSuperRule();
        MVDUserGroup ug = MVDUserGroupList.getUGByID(Integer.MAX_VALUE - mVTree);
        if (ug != null)
        {
            Vector v = new Vector();
            v.add(new MVDRuleCriteria(MVDRulesList.getSuperRule(),null));
            mACLRules.put(ug, v);
        }
    }
    /**
     * Returns the qualified name, which is empty for forest placeholders made by addUG.
     */
    public String toString(){
        return mQName;
    }
}
