/*
 * Reads SNMP trap settings from the child elements of a configuration node and writes each value
 * straight into the static MVDSnmpSettings as it is parsed. When traps end up enabled, the
 * configured server name must resolve through InetAddress or the read fails. Parse problems are
 * rethrown as MVDConfigException. The two Hashtables are swapped by applyChanges, but parsing does
 * not pass values through them.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDSnmpSettings;

import java.net.InetAddress;
import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Various SNMP statistics parameters
 */
public class MVDSnmpList {
    private static Hashtable allSnmp = null; 
    private static Hashtable newSnmp = new Hashtable ();

    public static void applyChanges (){
        // Moves the staging table into the live field and starts a fresh staging table, so after
        // this call the two fields do not share one table.
        allSnmp = newSnmp;
        newSnmp = new Hashtable ();
    }


    public static void reloadConfig (Node node)
        throws MVDConfigException
    {
        readSnmp (node);
    }

    /**
     * The settings are already in MVDSnmpSettings once reloadConfig returns; this call only
     * performs the table swap.
     */
    public static void applyReload (){ applyChanges(); }

    public static void loadConfig (Node node) 
        throws MVDConfigException
    { 
        try {            
            readSnmp (node);
            applyChanges ();
        }catch (MVDConfigException e){
            throw e;
        }        
    }

    private static void readSnmp (Node statTopNode)
        throws MVDConfigException
    {
        FillSnmp (statTopNode);            
    }


    private static void FillSnmp (Node proxyRecordNode)
        throws MVDConfigException
    {
        try {
            // Iterate list of elements - get the 
            // value of each element                       
            NodeList nodeList  =  proxyRecordNode.getChildNodes ();            
            for (int i=0; i < nodeList.getLength (); i++){
                Node node = nodeList.item (i);
                // check if there are children
                if (node.hasChildNodes ()) {
                    // Now I should be able to read only values
                    String nodeStr = node.getNodeName ();

                    // -------------- Snmp server information --------------
                    if (nodeStr.equalsIgnoreCase ("EnableSnmpTraps")){
                        // Any value other than "true", ignoring case, turns traps off.
                        boolean boolVal = node.getFirstChild ().getNodeValue ().equalsIgnoreCase ("true");
                        MVDSnmpSettings.SetEnableSnmpTraps(boolVal);
                    }
                    else
                    if (nodeStr.equalsIgnoreCase ("SnmpServer")){
                        String strVal = node.getFirstChild ().getNodeValue ();
                        MVDSnmpSettings.SetSnmpServer(strVal);
                    }
                    else
                    if (nodeStr.equalsIgnoreCase ("SnmpPort")){
                        // A non-numeric port raises NumberFormatException, which is rethrown below
                        // as MVDConfigException; settings parsed earlier from the same node stay
                        // applied.
                        int intVal = Integer.parseInt (node.getFirstChild ().getNodeValue ());
                        MVDSnmpSettings.SetSnmpPort(intVal);
                    }
                    else
                    if (nodeStr.equalsIgnoreCase ("SnmpTrapLevel")){
                        int intVal = Integer.parseInt (node.getFirstChild ().getNodeValue ());
                        MVDSnmpSettings.SetSnmpTrapLevel(intVal);
                    }                    
                    else 
                    {
                        // An unknown element aborts the read, but elements read earlier in the
                        // loop have already changed MVDSnmpSettings.
                        throw new MVDConfigException ("Configuration error: Wrong node type in Snmp config: " + nodeStr);
                    }
                }  
            } // for       

            // This check reads MVDSnmpSettings after the loop, so values left from an earlier load
            // count when this node omits EnableSnmpTraps or SnmpServer.
            if ( MVDSnmpSettings.EnableSnmpTraps () ){
                try {
                    // try resolving the snmp server host
                    InetAddress.getByName (MVDSnmpSettings.SnmpServer ());
                } catch (Exception e){
                    throw new MVDConfigException ( "SNMP Configuration Error: Could not locate " + MVDSnmpSettings.SnmpServer ());
                }
            }        
            
        }
        catch (NumberFormatException nfe){ 
            throw new MVDConfigException ("Snmp Configuration error: Expected int but got String: " + 
                           nfe.getMessage ());
        } 
        catch (DOMException de) { 
            throw new MVDConfigException ("Snmp Configuration error: Cannot get node value: " + de.getMessage ());                
        }
    }


}
