/*
 * Checks the child elements of one top-level section of the document that VerifierUtil holds, in
 * the same way as the dynamic list class. It also creates the section's container objects first.
 * init runs the subclass's initDefaults and then has VerifierUtil create the section, optionally
 * under a parent section. verifyTopNode then gives each child, with its identification map, its
 * output id and its diff map, to VerifierUtil.doTheMagic. Some section names add fixed diff
 * entries. They also add follow-up checks for Cache children and nested EventActions checks for
 * EventTriggers children. Errors end the pass and are logged.
 */
package com.sap.idm.vds.ie.lists;

import com.sap.idm.vds.ie.MVDIELogger;
import com.sap.idm.vds.ie.cache.Cache_Util;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractTopListObject {
    private String mParentNodeName = "";
    private String mTopNodeName = "";
    private String mChildName = "";
    private String[] mIdKeys = null;

    /**
     * Filled by subclasses in initDefaults; getDefault() returns this same map, not a copy, so
     * callers that change it change later fallbacks.
     */
    protected HashMap mDefaults = new HashMap();


    public AbstractTopListObject( String aParentNodename, String aTopNodeName,
                                  String aChildName, String[] aIdKeys ) {
        mParentNodeName = aParentNodename;
        mTopNodeName = aTopNodeName;
        mChildName = aChildName;
        mIdKeys = aIdKeys;
    }


    public abstract void initDefaults() throws Exception;


    public String getDefault( String aKey ) {
        return (String)mDefaults.get( aKey );
    }


    public HashMap getDefault() {
        return mDefaults;
    }


    /**
     * With a parent name, the parent is created as second-level object with flag false and this
     * section under it, and true is returned whatever those calls give. Without a parent name, the
     * result of creating this section as second-level object is returned.
     */
    public boolean init() throws Exception {
        initDefaults();

        boolean bCreateRecord = false;
        // The create-record flag is true only for "Cache" and "Proxy", compared without case.
        if (mTopNodeName.equalsIgnoreCase("Cache") ||
    		mTopNodeName.equalsIgnoreCase("Proxy")) {
        	
        	bCreateRecord = true;
        }

        if ( mParentNodeName != null ) {
            VerifierUtil.createSecondLevelObject( mParentNodeName, false );
            VerifierUtil.createSubLevelObject( mTopNodeName, mParentNodeName, 
            								   bCreateRecord );
            return true;
        }
        else {
            return VerifierUtil.createSecondLevelObject( mTopNodeName,
            											 bCreateRecord);

        }
    }


    protected abstract HashMap initDiffsByKey( String aKey );

    /**
     * A null or empty key yields a copy of the defaults, otherwise the subclass map. One entry set
     * to "0" is then added per section name: CacheDataSource for Cache, log4jxml for Destination,
     * Actions for EventTriggers, Certstore for KeyStores. For example, "Destination" with key ""
     * gives the defaults plus log4jxml=0.
     */
    public HashMap initDiffs( String aKey ) {
        HashMap aDiffs = null;
        if ( aKey != null && aKey.length() != 0 ) {
            aDiffs = initDiffsByKey( aKey );
        }
        else {
            aDiffs = new HashMap( mDefaults );
        }

        if ( mTopNodeName.equalsIgnoreCase( "Cache" ) ) {
            aDiffs.put( "CacheDataSource", "0" );
        }

        if ( mTopNodeName.equalsIgnoreCase( "Destination" ) ) {
            aDiffs.put( "log4jxml", "0" );
        }

        if ( mTopNodeName.equalsIgnoreCase( "EventTriggers" ) ) {
            aDiffs.put( "Actions", "0" );
        }
        
        if ( mTopNodeName.equalsIgnoreCase( "KeyStores" ) ) {
            aDiffs.put( "Certstore", "0" );
        }

        return aDiffs;
    }


    public abstract String updateIdHash( HashMap idHash );


    public void verifyTopNode() throws Exception {
        String outputId = "";
        try {
            Document document = VerifierUtil.getDocument();
            // The search covers the whole document, and only the first element with the section
            // name is used, wherever it sits.
            NodeList nl = document.getElementsByTagName( mTopNodeName );
            Node node = nl.item( 0 );
            if ( node != null ) {
                nl = ((Element)node).getElementsByTagName( mChildName );
                for ( int i = 0; i < nl.getLength(); i++ ) {
                    Node memberNode = nl.item( i );
                    if ( memberNode != null ) {


                        HashMap idHash = null;
                        String aKey = null;
                        // Without id keys, every child uses the empty key, and so the defaults
                        // copy, with idHash null and the child name as output id.
                        if ( mIdKeys != null ) {
                            idHash = VerifierUtil.getObjectIdentification( memberNode,
                                                                           mIdKeys );
                            aKey = updateIdHash( idHash );
                            outputId = VerifierUtil.getOutputId( mChildName, idHash,
                                                                 mIdKeys );
                        }
                        else {
                            aKey = "";
                            outputId = mChildName;
                        }

                        VerifierUtil.doTheMagic( memberNode, initDiffs( aKey ),
                                                 idHash, mIdKeys, outputId );

                        if ( mTopNodeName.equalsIgnoreCase( "Cache" ) ) {
                            Cache_Util.verifyCacheDataSources( memberNode );
                        }
                        
                        // Each EventTriggers child gets a new EventActions instance. Its
                        // verifyNode runs only when its init returns true.
                        if ( mTopNodeName.equalsIgnoreCase( "EventTriggers" ) ) {
                        	EventActions ea = new EventActions();
                        	if ( ea.init() ) {
                        		ea.verifyNode( memberNode );
                        	}
                        }
                                                
                    }
                }
            }
        }
        catch ( Exception e ) {
            MVDIELogger.Log( "Could not update " + mTopNodeName +
                             "-" + outputId + " - " + e, 2 );
        }
    }
}
