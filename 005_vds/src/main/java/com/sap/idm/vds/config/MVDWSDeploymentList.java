/*
 * Loads web service deployment records from a DOM configuration node into a table keyed by
 * application name. readAllWsDeployments builds a new staging table, and applyChanges swaps it in
 * as the live table that both getters read; loadConfig does both steps, while reloadConfig only
 * stages. A record with a missing application name, a repeated application name or an unknown
 * element aborts the read with an MVDConfigException.
 */
package com.sap.idm.vds.config;

import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MVDWSDeploymentList
{
    /**
     * Live table of application name to MVDWSDeployment; getWsDeployments hands out this table
     * itself.
     */
    private static Hashtable allWsDeployments = new Hashtable();
    /**
     * Staging table; unset until the first read, so applyChanges must follow a
     * readAllWsDeployments call.
     */
    private static Hashtable newWsDeployments;

    //Getters
    static public Hashtable getWsDeployments()
    {
        return allWsDeployments;
    }

    static public MVDWSDeployment getWSDeploymentByName( String aName )
    {
        return (MVDWSDeployment)allWsDeployments.get( aName );
    }

    static public void reloadConfig( Node webServiceDeploymentsTopNode ) throws MVDConfigException
    {
        // Only stages; the records take effect once applyChanges is called.
        readAllWsDeployments( webServiceDeploymentsTopNode );
    }

    static public void applyChanges()
    {
        // Replaces the live table in one assignment, so readers see either the old or the new set
        // of deployments.
        allWsDeployments = newWsDeployments;
    }

    static public void loadConfig( Node webServiceDeploymentsTopNode ) throws MVDConfigException
    {
        try
        {
            readAllWsDeployments( webServiceDeploymentsTopNode );
            applyChanges();
        }
        catch( MVDConfigException err )
        {
            throw( err );
        }
    }

    /**
     * An exception here leaves newWsDeployments partly filled while allWsDeployments keeps the
     * previous records.
     */
    static private void readAllWsDeployments( Node wsdeplTopNode ) throws MVDConfigException
    {
        newWsDeployments = new Hashtable();
        NodeList l = wsdeplTopNode.getChildNodes();
        for( int i = 0; i < l.getLength(); i++ )
        {
            MVDWSDeployment wsdepl = new MVDWSDeployment();
            //Fill Attributes
            if( fillWSDeployment( wsdepl, l.item( i ) ) )
            {
                // Checked before the put, since Hashtable rejects a null key.
                if( wsdepl.getApplicationName() == null )
                {
                    throw new MVDConfigException( "WSDeployment config: " + wsdepl.getName() + " - Aplication name is 'null'" );
                }
                //Check if the key already exists
                if( newWsDeployments.put( wsdepl.getApplicationName(), wsdepl ) != null )
                {
                    throw new MVDConfigException( "WSDeployment config: Identical hash " + wsdepl.getName() );
                }
            }
        }
    }

    /**
     * Fills wsdepl from a record's child elements; returns false only for a record with no
     * children at all (such as whitespace text), which the caller skips.
     */
    static private boolean fillWSDeployment( MVDWSDeployment wsdepl, Node WSDeploymentRecordNode ) throws MVDConfigException
    {
        if( !WSDeploymentRecordNode.hasChildNodes() )
        {
            return false;
        }
        try
        {
            NodeList l = WSDeploymentRecordNode.getChildNodes();
            for( int i = 0; i < l.getLength(); i++ )
            {
                Node n1 = l.item( i );
                if( n1.hasChildNodes() )
                {
                    String nodeStr = n1.getNodeName();
                    if( nodeStr.equalsIgnoreCase( "Name" ) )
                    {
                        String strVal = n1.getFirstChild().getNodeValue();
                        wsdepl.setName( strVal );
                    }
                    else if( nodeStr.equalsIgnoreCase( "Enabled" ) )
                    {
                        // Only the text "true", in any case, enables the deployment; any other
                        // value disables it.
                        boolean boolVal = n1.getFirstChild().getNodeValue().equalsIgnoreCase( "true" );
                        wsdepl.setEnabled( boolVal );
                    }
                    else if( nodeStr.equalsIgnoreCase( "TransClass" ) )
                    {
                        String strVal = n1.getFirstChild().getNodeValue();
                        wsdepl.setTransformationClass( strVal );
                    }
                    else if( nodeStr.equalsIgnoreCase( "Server" ) )
                    {
                        String strVal = n1.getFirstChild().getNodeValue();
                        wsdepl.setDeploymentServer( strVal );
                    }
                    else if( nodeStr.equalsIgnoreCase( "ApplicationName" ) )
                    {
                        String strVal = n1.getFirstChild().getNodeValue();
                        wsdepl.setApplicationName( strVal );
                    }
                    else if( nodeStr.equalsIgnoreCase( "Description" ) )
                    {
                        String strVal = n1.getFirstChild().getNodeValue();
                        wsdepl.setDescription( strVal );
                    }
                    else
                    {
                        // Unlike the user list reader, an unknown element name fails the whole
                        // read instead of being ignored.
                        throw new MVDConfigException( "Configuration error: Wrong node type in WS Deployment config: " + nodeStr );
                    }
                }
            }
            //If we reached here the WSDeployment was OK
            return true;
        } catch( NumberFormatException nfe )
        {
            throw new MVDConfigException( "WS Deployment Configuration error: Expected int but got String: " + nfe.getMessage() );
        } catch( DOMException de )
        {
            throw new MVDConfigException( "WS Deployment Configuration error: Cannot get node value: " + de.getMessage() );
        }
    }
}
