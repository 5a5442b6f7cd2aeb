/*
 * Reads LDAP deployment definitions from an XML configuration node and keeps them in static tables
 * keyed by deployment name. Reading builds a staging table, and applyChanges makes it the live
 * one, so reloadConfig followed by applyChanges does in two steps what loadConfig does in one. The
 * first deployment read while no main deployment is set becomes the main one, and it stays main
 * across later reads. Each record is turned into an MVDLDAPDeployment by matching its child
 * element names case-insensitively.
 */
package com.sap.idm.vds.config;

import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Holds a map of LDAP Deployments. 
*/
public class MVDLDAPDeploymentList
{
    /**
     * Live table from deployment name to MVDLDAPDeployment, replaced as a whole by applyChanges.
     */
    private static Hashtable allLdapDeployments = new Hashtable();
    /**
     * Staging table built by the last read; it stays null until a read has run.
     */
    private static Hashtable newLdapDeployments;
    /**
     * Set during reading, not by applyChanges, so a reloadConfig alone can set it; nothing in this
     * class resets it to null.
     */
    private static MVDLDAPDeployment mMainLDAPDeployment = null;    //main LDAP deployment device
    public static MVDLDAPDeployment getMainLDAPDeployment()
    {
        return mMainLDAPDeployment;
    }
    public static boolean isMainDeployment(MVDLDAPDeployment aDep)
    {
        // No main deployment has been chosen yet, so nothing can match it.
        if (mMainLDAPDeployment == null)
            return false;
        // Names are compared ignoring case, while lookups in the table by key use exact case.
        if (aDep.getName().equalsIgnoreCase(mMainLDAPDeployment.getName()))
            return true;
        return false;
    }
    public static boolean isMainDeploymentsName(String aKey)
    {
        if (mMainLDAPDeployment == null)
            return false;
        if (aKey.equalsIgnoreCase(mMainLDAPDeployment.getName()))
            return true;
        return false;
    }
    
    /**
    * returns Hashtable of MVDLDAPDeployment objects
    */
    public static Hashtable getLDAPDeployments()
    {
        // The table itself is returned; after applyChanges a different table is live, and
        // references taken earlier still see the old entries.
        return allLdapDeployments;
    }
    /**
    * returns LDAPDeployment object by name
    */
    public static MVDLDAPDeployment getLDAPDeploymentByName(String aName)
    {
        // Hashtable lookup on the exact key, returning null when no deployment has that name.
        return (MVDLDAPDeployment)allLdapDeployments.get(aName);
    }
    /**
    * reads configuration from given XML node without applying it
    */    
   public static void reloadConfig(Node ldapdeplTopNode) throws MVDConfigException
    {
        // Fills only the staging table; the live table changes only when applyChanges is called.
        readAllLDAPDeployments(ldapdeplTopNode);
    }
    /**
    * applies changes
    */    
    public static void applyChanges()
    {
        // Swaps in the staging table in one assignment, so readers see either the old set or the
        // new set.
        allLdapDeployments = newLdapDeployments;
    }    
    /**
    * loads configuration from given XML node and applies it
    */    
    public static void loadConfig(Node ldapdeplTopNode)  throws MVDConfigException
    {
        try
        {
            // If reading throws, applyChanges is skipped and the live table keeps its previous
            // contents.
            readAllLDAPDeployments(ldapdeplTopNode);
            applyChanges();
        }
        catch (MVDConfigException e)
        {
            throw e;
        }
    }
    //read LDAP deployment from the configuration and put it in internal hash
    private static void readAllLDAPDeployments(Node ldapdeplTopNode) throws MVDConfigException
    {
        //loop through LDAP deployments
        newLdapDeployments = new Hashtable();
        // Each child is tried as a deployment record; children that are not accepted as records
        // are skipped.
        NodeList nodeList = ldapdeplTopNode.getChildNodes();
        for (int i=0;i<nodeList.getLength() ;i++ )
        {
            MVDLDAPDeployment ldapdepl = new MVDLDAPDeployment();
            // A false result means the node had no children, as with whitespace text between
            // elements, and no entry is added.
            if (fillLDAPDeployment(ldapdepl,nodeList.item(i)))
            {
                // Hashtable.put returns the previous value for the key, so a non-null result means
                // two records share a name.
                if(newLdapDeployments.put(ldapdepl.getName(), ldapdepl) != null)
                    throw new MVDConfigException("LDAPDeployment config: Identical hash "+ldapdepl.getName());            
                // get first LDAPDeployment in list as main deployment if there is none already
                if(mMainLDAPDeployment == null)
                    mMainLDAPDeployment = ldapdepl;
            }
        }
    }
    //fill LDAP Deployment objects from config XML
    private static boolean fillLDAPDeployment(MVDLDAPDeployment ldapdepl, Node ldapdeploymentRecordNode)  throws MVDConfigException
    {
        // Leaf nodes such as whitespace text between record elements are not records.
        if (!ldapdeploymentRecordNode.hasChildNodes())
            return false;
        try
        {
            NodeList nodeList=ldapdeploymentRecordNode.getChildNodes();
            //cycle through deployment record's nodes
            for (int i=0;i<nodeList.getLength() ;i++ )
            {
                Node node=nodeList.item(i);
                // An empty element like <Description/> has no text child and is skipped, leaving
                // the deployment's own default for that field.
                if (!node.hasChildNodes())
                    continue;
                String nodeStr=node.getNodeName();
                // Element names match ignoring case, and any name not listed below raises
                // MVDConfigException for the whole read.
                if (nodeStr.equalsIgnoreCase("Name")) //name
                {
                    String strVal=node.getFirstChild().getNodeValue();
                    ldapdepl.setName(strVal);
                }
                else if (nodeStr.equalsIgnoreCase("Enabled"))
                {
                    // Only the text "true" in any case gives true; any other text gives false.
                    boolean boolVal=(node.getFirstChild().getNodeValue().equalsIgnoreCase("true") ? true : false);
                    ldapdepl.setEnabled(boolVal);
                }
                else if (nodeStr.equalsIgnoreCase("PortNumber"))
                {
                    // Non-numeric text throws NumberFormatException, which is rethrown below as
                    // MVDConfigException.
                    int intVal= Integer.parseInt(node.getFirstChild().getNodeValue());
                    ldapdepl.setPortNumber(intVal);
                }
                else if (nodeStr.equalsIgnoreCase("NetworkInterface"))
                {
                    String strVal=node.getFirstChild().getNodeValue();
                    ldapdepl.setNetworkInterface(strVal);
                }
                else if (nodeStr.equalsIgnoreCase("EnableSecureServer") || nodeStr.equalsIgnoreCase("SecureServer"))
                {
                    boolean boolVal=(node.getFirstChild().getNodeValue().equalsIgnoreCase("true") ? true : false);
                    ldapdepl.setSecureServer(boolVal);
                }
                else if (nodeStr.equalsIgnoreCase("KeystoreID"))
                {
                    String strVal=node.getFirstChild().getNodeValue();
                    ldapdepl.setKeystoreID(strVal);
                }
                else if (nodeStr.equalsIgnoreCase("TrustStoreID"))
                {
                    String strVal=node.getFirstChild().getNodeValue();
                    ldapdepl.setTrustStoreID(strVal);
                }  
                else if (nodeStr.equalsIgnoreCase("ClientAuthentication"))
                {
                    boolean boolVal=(node.getFirstChild().getNodeValue().equalsIgnoreCase("true") ? true : false);
                    ldapdepl.setClientAuthentication(boolVal);
                }
                else if (nodeStr.equalsIgnoreCase("Description"))
                {
                    String strVal=node.getFirstChild().getNodeValue();
                    ldapdepl.setDescription(strVal);
                }
                else
                    throw new MVDConfigException("Configuration error: Wrong node type in LDAP Deployment config: "+nodeStr);
             }
        }
        catch (NumberFormatException nfe)
        {
            // Wrapping turns parse errors into the checked exception callers of the read methods
            // handle.
            throw new MVDConfigException("LDAP Deployment Configuration error: Expected int but got String: "+nfe.getMessage());
        }
        catch (DOMException de)
        {
            throw new MVDConfigException("LDAP Deployment Configuration error: Cannot get node value: "+de.getMessage());
        }
        // Returned for any record with children, even one that had no Name element.
        return true;
    }

}
