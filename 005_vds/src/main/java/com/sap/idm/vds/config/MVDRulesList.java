/*
 * Reads access rules from the children of a configuration node into a staging table keyed by rule
 * ID, then publishes that table as the live one that getRuleByID serves. Loading builds the
 * built-in super rule, reads and publishes in one call; reloading only reads, leaving the caller
 * to call applyChanges once the read has succeeded. A read that throws leaves the staging table
 * partly filled, while the live table stays as it was until applyChanges runs.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDLogger;

import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * List of Access Rules - operating objects that
 *                        define allowed behavior of LDAP client
 */
public class MVDRulesList {
    /**
     * Live table of Integer rule ID to MVDRule; it is replaced whole by applyChanges and never
     * edited in place.
     */
    private static Hashtable allRules = new Hashtable (); // original one
    /**
     * Staging table, rebuilt from scratch by every readAllRules call; null until the first read.
     */
    private static Hashtable newRules;   // stage 1 - first time load
    private static MVDRule mSuperRule; 

    /**
     * Null until loadConfig has run; reloadConfig does not rebuild it.
     */
    public static MVDRule getSuperRule(){ return mSuperRule; }

    /**
     * The super rule allows all five operations, lists "all" for each attribute set and takes ID
     * Integer.MAX_VALUE; it is not placed in the rule table, so getRuleByID does not return it.
     */
    public static void createSuperRule(){        
        mSuperRule = new MVDRule ();
        mSuperRule.setIsAllowed (true);       

        mSuperRule.setOperations ("MODIFY,SEARCH,ADD,DELETE,COMPARE");
        mSuperRule.setOverrideLimits(false);
        mSuperRule.setDoReturnAttr (true);
        
        mSuperRule.setAddAttributes ("all");
        mSuperRule.setModifyAttributes ("all");
        mSuperRule.setSearchAttributes ("all");
        
        mSuperRule.setID ( Integer.MAX_VALUE);
    }

    /**
     * Returns null for an unknown ID, and for every ID before the first applyChanges, since the
     * live table starts empty.
     */
    public static MVDRule getRuleByID (int ruleID) {
        return (MVDRule)allRules.get ( new Integer (ruleID)); }


    public static void reloadConfig (Node ruleTopNode)
        throws MVDConfigException
    {
        // Read from ini to global cache

        // note: we want a global variable that points to the latest config
        //       - not an intermediate config!
        readAllRules (ruleTopNode);
    }

    /**
     * updates all rules
     */
    public static void applyChanges (){
        // Publishes the staging table by reference; newRules keeps pointing at the same table
        // until the next read creates a new one.
        allRules = newRules;
    }

    public static void loadConfig (Node ruleTopNode) 
        throws MVDConfigException
    { 
        try {
            // Nothing to clear up here - rules are being created from scratch
            createSuperRule ();
            // applyChanges is reached only when the read completes, so a failing load leaves the
            // previous live table in place.
            readAllRules (ruleTopNode);
            applyChanges ();
        }
        catch (MVDConfigException e){
            throw e;
        }
    }

    private static void readAllRules (Node ruleTopNode)
        throws MVDConfigException
    {
        newRules = new Hashtable ();

        // Get child 'Rule' records and process each
        NodeList nodeList = ruleTopNode.getChildNodes ();
        // Every child node is offered to fillRuleNode; those with no children, such as whitespace
        // text between elements, return false and are not stored.
        for (int i = 0; i < nodeList.getLength(); i++){
            MVDRule rule = new MVDRule ();
            if (fillRuleNode (rule, nodeList.item (i)) ) {
                // By the time this throws, the second rule with an already-used ID has replaced
                // the first in newRules; two rules with ID 7, or two with no ID element (both
                // -123), abort the read.
                if ( newRules.put (new Integer (rule.ID()), rule) != null ){
                    throw new MVDConfigException ( "Rule config: Identical hash " + rule.ID 
                                                    ());
                }                    
            }
        }
    }


    private static boolean fillRuleNode (MVDRule rule, Node ruleRecordNode)
        throws MVDConfigException
    {
        if (ruleRecordNode.hasChildNodes () == false)
            return false;
        
        try { 
            // Iterate list of elements - get the 
            // value of each element             
            NodeList nodeList  =  ruleRecordNode.getChildNodes ();                
            for (int i=0; i < nodeList.getLength (); i++){
                Node node = nodeList.item (i);
                // check if there are children
                if (node.hasChildNodes ()) {

                    // Now I should be able to read only values
                    String nodeStr = node.getNodeName ();
                    // Element names are matched case-insensitively and later elements overwrite
                    // earlier ones, so with both Name and DisplayName present the last one in
                    // document order becomes the name.
                    if (nodeStr.equalsIgnoreCase ("Name") || 
                        nodeStr.equalsIgnoreCase ("DisplayName"))
                        rule.setName (node.getFirstChild ().getNodeValue ());
                    else                             
                    if (nodeStr.equalsIgnoreCase ("ID"))                                 
                        rule.setID (Integer.parseInt (node.getFirstChild ().getNodeValue ()));    

                    else if (nodeStr.equalsIgnoreCase ("Enabled") || nodeStr.equalsIgnoreCase ("Allowed")){       
                        // Any value other than "true", in any case, disables the rule and logs a
                        // warning at level 6; the logged name is whatever Name was read before
                        // this element, and is empty if Name comes later.
                        if ( node.getFirstChild ().getNodeValue ().equalsIgnoreCase ("true") == false ){
                            MVDLogger.Log ("Rule config: Warning! - Unused rule " + 
                                           rule.Name (), 6);
                        }                                       
                        rule.setIsAllowed ( node.getFirstChild ().getNodeValue ().equalsIgnoreCase ("true") );
                    }
                    else if (nodeStr.equalsIgnoreCase ("SearchAttributes"))
                        rule.setSearchAttributes (node.getFirstChild ().getNodeValue ());
                    else if (nodeStr.equalsIgnoreCase ("ModifyAttributes"))
                        rule.setModifyAttributes (node.getFirstChild ().getNodeValue ());
                    else if (nodeStr.equalsIgnoreCase ("AddAttributes"))
                        rule.setAddAttributes (node.getFirstChild ().getNodeValue ());
                    else if (nodeStr.equalsIgnoreCase ("AllowedOperations") || nodeStr.equalsIgnoreCase ("Operations"))
                        rule.setOperations (node.getFirstChild ().getNodeValue ());
                    else if (nodeStr.equalsIgnoreCase ("DoReturnAttr"))
                        rule.setDoReturnAttr (node.getFirstChild ().getNodeValue ().equalsIgnoreCase ("true"));
                    else if (nodeStr.equalsIgnoreCase ("OverrideLimits"))
                        rule.setOverrideLimits (node.getFirstChild ().getNodeValue ().equalsIgnoreCase ("true"));
                    else if (nodeStr.equalsIgnoreCase ("TimeLimit"))
                        rule.setTimeLimit (Integer.parseInt (node.getFirstChild ().getNodeValue ()));                    
                    else if (nodeStr.equalsIgnoreCase ("SizeLimit"))
                        rule.setSizeLimit (Integer.parseInt (node.getFirstChild ().getNodeValue ()));                                                                                                         
                    else if (nodeStr.equalsIgnoreCase ("MaxNoOp") || nodeStr.equalsIgnoreCase ("DoModifyAttr") ||
                                nodeStr.equalsIgnoreCase ("DoAddAttr") || nodeStr.equalsIgnoreCase ("ShortName") ||
                                    nodeStr.equalsIgnoreCase ("Description"))
                    {}   // Non-valuable at the moment     
                    else
                    {
                        // An unknown element name aborts the whole configuration read rather than
                        // being skipped.
                        throw new MVDConfigException("Configuration error: Wrong node type in Rule config: " + nodeStr);                        
                    }
                }                    
            } // for            
        }
        catch (NumberFormatException nfe){ 
            // hard error - forcing stop
            throw new MVDConfigException ("Rule Configuration error: Expected int but got String: " + nfe.getMessage ());
        } 
        catch (DOMException de) { 
            throw new MVDConfigException ("Rule Configuration error: Cannot get node value: " + de.getMessage ());                
        }        
        
        // Check for minimum qualifications
        if (rule.IsAllowed ()){
            // Only enabled rules are checked: an enabled rule that returns attributes needs at
            // least one search attribute, while disabled rules pass and are still stored.
            if (rule.DoReturnAttr () && rule.SearchAttributes ().size () == 0){
                // if returnattrs is off this is acceptable
                throw new MVDConfigException ("Rule Configuration error: SearchAttributes is empty for rule: " + rule.Name ());
            }
        }
        return true;
    }

    
}
