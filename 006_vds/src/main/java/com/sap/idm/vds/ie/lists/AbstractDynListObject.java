/*
 * Checks the repeated child elements inside the first element with a given tag found under a
 * parent DOM node that the caller supplies. For each child it builds an identification map from
 * the id keys and lets the subclass turn that map into a lookup key. The child, together with the
 * diff map for that key, then goes to VerifierUtil.doTheMagic. Subclasses fill the defaults in
 * initDefaults, which init runs, so init belongs before verifyNode. An exception stops the pass
 * and is logged, not thrown.
 */
package com.sap.idm.vds.ie.lists;

import com.sap.idm.vds.ie.MVDIELogger;
import com.sap.idm.vds.ie.cache.Cache_Util;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractDynListObject {
    private String mTopNodeName = "";
    private String mChildName = "";
    private String[] mIdKeys = null;

    /**
     * Filled by subclasses in initDefaults; getDefault() returns this same map, so changes made
     * through it alter later fallbacks.
     */
    protected HashMap mDefaults = new HashMap();


    public AbstractDynListObject( String aTopNodeName, String aChildName,
                                  String[] aIdKeys ) {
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


    public boolean init() throws Exception {
        initDefaults();
        return true;
    }


    protected abstract HashMap initDiffsByKey( String aKey );

    /**
     * A non-empty key asks the subclass for its map, while a null or "" key gets a fresh copy of
     * the defaults, so the put below never touches mDefaults itself.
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

    return aDiffs;
}


public abstract String updateIdHash( HashMap idHash );


public void verifyNode( Node aParentNode ) throws Exception {
    String outputId = "";
    try {
        // Only the first top element is used, and getElementsByTagName searches all descendants,
        // so deeper elements with the child name match too.
        NodeList nl = ((Element)aParentNode).getElementsByTagName( mTopNodeName );
        Node node = nl.item( 0 );
        if ( node != null ) {
            nl = ((Element)node).getElementsByTagName( mChildName );
            for ( int i = 0; i < nl.getLength(); i++ ) {
                Node memberNode = nl.item( i );
                if ( memberNode != null ) {


                    HashMap idHash = null;
                    String aKey = null;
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
