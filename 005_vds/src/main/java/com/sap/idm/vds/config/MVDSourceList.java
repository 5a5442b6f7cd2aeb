/*
 * Keeps a static table of sources, keyed by the integer value of each source's SrcID text and
 * built from the child elements of a data source configuration node. loadConfig adds the parsed
 * sources to whatever the table already holds, while reloadConfig empties it first and restores
 * the earlier contents if reading fails. After loading, connectSourcesToInternalTree walks every
 * stored source, looks up the object that its mapping ID and mapping type name in the other
 * configuration lists, and places the source in the internal tree under a nested DN built from
 * that ID.
 */
package com.sap.idm.vds.config;

import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
  Class that manages the source list
 */
public class MVDSourceList {

    // global config
    private static Hashtable allSources = new Hashtable ();
    
    /**
     * Keys are Integers parsed from SrcID, so SrcID values "12" and "012" land on the same entry
     * 12 and the later one wins; an unknown ID returns null.
     */
    public static MVDSource getSourceBySrcID (int id){
        return (MVDSource)allSources.get ( new Integer (id)); 
    }

    // Read from ini to global cache
    public static void reloadConfig (Node dsTopNode)
        throws MVDConfigException
    {
        // The clone is shallow: it copies the key-to-source mapping, which is all a failed read
        // changes, since each read fills fresh MVDSource objects.
        Hashtable previous = (Hashtable) allSources.clone ();
        boolean loaded = false;
        // Clearing first lets sources dropped from the new configuration disappear; the read then
        // refills the table entry by entry.
        allSources.clear ();
        try {
            readSource (dsTopNode);
            loaded = true;
        } finally {
            // loaded is still false when any exception or error escapes readSource, including an
            // unwrapped NumberFormatException from a non-numeric SrcID; the partly rebuilt table
            // is then replaced by the saved copy.
            if (!loaded) {
                allSources.clear ();
                allSources.putAll (previous);
            }
        }
    }

    /**
     * Does not clear the table, so entries from an earlier load stay unless a source with the same
     * key replaces them; the catch rethrows the exception unchanged.
     */
    public static void loadConfig (Node dsTopNode) 
        throws MVDConfigException
    { 
        try {
            readSource (dsTopNode);
        }catch (MVDConfigException e){
            throw e;
        }
    }

    public static void readSource (Node dsTopNode)
        throws MVDConfigException
    {       
        // Get child 'DataSource' records and process each
        NodeList nodeList = dsTopNode.getChildNodes ();
        // Every child node is passed to FillSource; a text node between elements has no children,
        // keeps the empty SrcID and is not stored.
        for (int i = 0; i < nodeList.getLength(); i++){
            MVDSource ds = new MVDSource ();
            if (FillSource (ds, nodeList.item (i)) && ds.getSrcID () != null && ds.getSrcID ().length () > 0)
                allSources.put ( new Integer (ds.getSrcID ()), ds);
        }
    }

    /**
     * Returns true whenever it returns at all, and failures surface as exceptions. Besides filling
     * src, it stores src in allSources itself whenever SrcID is non-empty.
     */
    public static boolean FillSource (MVDSource src, Node dsSourceNode)
        throws MVDConfigException
    {
        String nodeStr = "";
        try {
            NodeList nodeList  =  dsSourceNode.getChildNodes ();            
            for (int i=0; i < nodeList.getLength (); i++){
                Node node = nodeList.item (i);
                // check if there are children
                if (node.hasChildNodes ()) {

                    // Now I should be able to read only values
                    nodeStr = node.getNodeName ();

                    // -------------- Default data source mapping info --------------
                    if (nodeStr.equalsIgnoreCase ("MappingID")){
                        // A non-numeric MappingID, MappingType or Tree raises
                        // NumberFormatException, which is rethrown below as an invalid-format
                        // MVDConfigException that ends the whole read.
                        int intVal = Integer.parseInt (node.getFirstChild ().getNodeValue ());
                        src.setMappingID (intVal);
                    }
                    else
                    if (nodeStr.equalsIgnoreCase ("SrcID")){
                        String strVal = node.getFirstChild ().getNodeValue ();
                        src.setSrcID (strVal);
                    }
                    else
                    if (nodeStr.equalsIgnoreCase ("DisplayName")){
                        String strVal = node.getFirstChild ().getNodeValue ();
                        src.setDisplayName (strVal);
                    }                
                    else
                    if (nodeStr.equalsIgnoreCase ("MappingType")){
                        int intVal = Integer.parseInt (node.getFirstChild ().getNodeValue ());
                        src.setMappingType (intVal);;
                    }                
                    else
                    if (nodeStr.equalsIgnoreCase ("Tree")){
                        int intVal = Integer.parseInt (node.getFirstChild ().getNodeValue ());
                        src.setTree (intVal);
                    }                
                    else
                    if (nodeStr.equalsIgnoreCase ("NestedDN")){
                        String strVal = node.getFirstChild ().getNodeValue ();
                        src.setNestedDN (strVal);
                    }                                
                    else
                    if (nodeStr.equalsIgnoreCase ("IsMaster")){
                        // Any text other than "true", ignoring case, gives false for both IsMaster
                        // and IsCritical.
                        boolean boolVal = node.getFirstChild ().getNodeValue ().equalsIgnoreCase ("true");
                        src.setIsMaster(boolVal);
                    }                                
                    else
                    if (nodeStr.equalsIgnoreCase ("UserData")){
                        String strVal = node.getFirstChild ().getNodeValue ();
                        src.setUserData (strVal);
                    }                                
                    else 
                    if (nodeStr.equalsIgnoreCase ("IsCritical")){
                        boolean boolVal = node.getFirstChild ().getNodeValue ().equalsIgnoreCase ("true");
                        src.setIsCritical(boolVal);
                    }                                
                    else
                    {
                        // An unrecognised element name aborts the read; sources stored earlier in
                        // the same read stay in the table unless reloadConfig restores it.
                        throw new MVDConfigException ("Configuration error: Wrong node type in VDS source config: " + nodeStr);
                    }
                }                    
            } // for            
            
        }
        catch (NumberFormatException nfe){ 
            throw new MVDConfigException ("Configuration error: invalid format: " + nfe.getMessage ());
        } 
        catch (DOMException de) { 
            throw new MVDConfigException ("Configuration error: Cannot get node value: " + de.getMessage ());
        }

        // This parse sits outside the try, so a SrcID such as "abc" throws a plain
        // NumberFormatException to the caller instead of MVDConfigException; an empty SrcID, as
        // when no SrcID element is present, stores nothing.
        if (src.getSrcID () != null && src.getSrcID ().length () > 0)
            allSources.put ( new Integer (src.getSrcID ()), src);

        return true;
    }


    /**
     * Relies on the data source, group and failover lists it queries being loaded, because a
     * lookup that returns null throws. Iteration stops at the first failed lookup, so sources
     * visited before it keep their new tree and DN.
     */
    public static void connectSourcesToInternalTree ()
        throws Exception
    {

        Iterator iter = allSources.values ().iterator ();
        while (iter.hasNext ()){
            MVDSource src = (MVDSource)iter.next ();

            int dsid = src.getMappingID ();
            // A mapping ID of -1, the default when no MappingID element is given, leaves the
            // source untouched.
            if (dsid == -1) continue;

            // Mapping types 0 and 2 to 7 each pick a lookup list and a DN prefix; any other type,
            // including 1 and the default -1, matches no case and leaves the source as configured.
            switch (src.getMappingType ()){
                    case 0:
                        {
                            // The tree is set before the lookup, so a source whose mapped object
                            // is missing already carries the internal tree ID when the exception
                            // is thrown.
                            src.setTree (MVDForestList.INTERNAL_TREE_ID);                            

                            // find the data source object
                            MVDDataSource ds = MVDDataSourceList.getDSByID (dsid);
                            // A null lookup result ends the whole pass with a plain Exception that
                            // names the mapping ID.
                            if (ds == null) 
                                throw new Exception ("Data source (id = " + dsid + 
                                                    " does not exist or is disabled");

                            // Write out the DN
                            String dsname = ds.NiceName ().replace (' ', '_');
                            // Spaces become underscores and at most 20 characters are kept, so a
                            // 25-character name is cut to its first 20.
                            dsname = dsname.substring (0, Math.min (20, dsname.length ()) );
                            
                            // Bind under common basic naming context:
                            src.setNestedDN ("ou=ds_" + dsid + ",o=internal"); 
                        }
                        break;
                    // Type 3 resolves the mapping ID as a provisioning group and nests the source
                    // under ou=provisioning_<id>,o=internal.
                    case 3:
                        {
                            src.setTree (MVDForestList.INTERNAL_TREE_ID);                            

                            // find the data source object
                            MVDProvisioningGroup dsp = MVDProvisioningList.getProvisioningGroupByID (dsid);
                            if (dsp == null) 
                                throw new Exception ("Join source group (id = " + dsid + 
                                                    " does not exist or is disabled");

                            // Write out the DN
                            String dsname = dsp.getName ().replace (' ', '_');                                    
                            dsname = dsname.substring (0, Math.min (20, dsname.length ()) );                
                            // Bind under common basic naming context:                
                            src.setNestedDN ("ou=provisioning_" + dsid + ",o=internal"); 
                        }
                        break;                            
                    // Type 4 resolves a join group, giving for ID 3 the DN "ou=join_3,o=internal".
                    case 4:
                        {
                            src.setTree (MVDForestList.INTERNAL_TREE_ID);                            

                            // find the data source object
                            MVDJoinGroup dsj = MVDJoinGroupList.getJoinGroupByID (dsid);
                            if (dsj == null) 
                                throw new Exception ("Join source group (id = " + dsid + 
                                                    " does not exist or is disabled");

                            // Write out the DN
                            String dsname = dsj.getName ().replace (' ', '_');                                    
                            dsname = dsname.substring (0, Math.min (20, dsname.length ()) );
                
                            // Bind under common basic naming context:                
                            src.setNestedDN ("ou=join_" + dsid + ",o=internal"); 
                        }
                        break;
                    // Type 2 resolves a sequential data source group and nests the source under an
                    // ou=unlinked_ entry, for ID 9 "ou=unlinked_9,o=internal".
                    case 2:
                        {
                            src.setTree (MVDForestList.INTERNAL_TREE_ID);                            

                            // find the data source object
                            MVDDataSourceSequentialGroup dsg = MVDDataSourceSequentialGroupList.getDSByID (dsid);
                            if (dsg == null) 
                                throw new Exception ("Multi search group (id = " + dsid + 
                                                    " does not exist or is disabled");

                            // Write out the DN
                            String dsname = dsg.NiceName ().replace (' ', '_');        
                            dsname = dsname.substring (0, Math.min (20, dsname.length ()) );
            
                            // Bind under common basic naming context:                
                            src.setNestedDN ("ou=unlinked_" + dsid + ",o=internal"); 
                        }
                        break;                    
                    // Type 5 resolves a dynamic add group and nests the source under
                    // ou=dynamicadd_<id>,o=internal.
                    case 5:
                        {
                            src.setTree (MVDForestList.INTERNAL_TREE_ID);                            

                            // find the data source object
                            MVDDynamicAddGroup dsd = MVDDynamicAddGroupList.getDynamicAddGroupByID (dsid);
                            if (dsd == null) 
                                throw new Exception ("Dynamic add group (id = " + dsid + 
                                                     " does not exist or is disabled");

                            // Write out the DN
                            String dsname = dsd.getName ().replace (' ', '_');        
                            dsname = dsname.substring (0, Math.min (20, dsname.length ()) );
            
                            // Bind under common basic naming context:                
                            src.setNestedDN ("ou=dynamicadd_" + dsid + ",o=internal"); 
                        }
                        break;                    
                    // Type 6 resolves a load balancing group and nests the source under
                    // ou=loadbalancing_<id>,o=internal.
                    case 6:
                        {
                            src.setTree (MVDForestList.INTERNAL_TREE_ID);                            

                            // find the data source object
                            LoadBalancingGroup dslb = LoadBalancingGroupList.getLBGroupByID (dsid);
                            if (dslb == null) 
                                throw new Exception ("Load balancing group (id = " + dsid + 
                                                     " does not exist or is disabled");

                            // Write out the DN
                            String dsname = dslb.getName ().replace (' ', '_');        
                            dsname = dsname.substring (0, Math.min (20, dsname.length ()) );
            
                            // Bind under common basic naming context:                
                            src.setNestedDN ("ou=loadbalancing_" + dsid + ",o=internal"); 
                        }
                        break;                    
                    // Type 7 resolves a failover group and nests the source under
                    // ou=failover_<id>,o=internal.
                    case 7:
                    {
                            src.setTree (MVDForestList.INTERNAL_TREE_ID);                            

                            // find the data source object
                            FailoverGroup dsf = FailoverGroupList.getFailoverGroupByID (dsid);
                            if (dsf == null) 
                                throw new Exception ("Failover group (id = " + dsid + 
                                                     " does not exist or is disabled");

                            // Write out the DN
                            String dsname = dsf.getName ().replace (' ', '_');        
                            dsname = dsname.substring (0, Math.min (20, dsname.length ()) );
            
                            // Bind under common basic naming context:                
                            src.setNestedDN ("ou=failover_" + dsid + ",o=internal"); 
                        }
                        break;
                }
            }
    }

}
