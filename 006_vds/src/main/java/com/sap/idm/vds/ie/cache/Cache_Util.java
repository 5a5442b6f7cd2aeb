package com.sap.idm.vds.ie.cache;

import com.sap.idm.vds.ie.MVDIELogger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class contains static functions that are used from multiple classes
 *
 */
public class Cache_Util {
    
    /**
     * Is used to search for any cache datasource configuration inside
     * the given node.
     *
     * @param parentNode    Node inside we search for a <CacheDataSource>
     *                      node.
     *
     * @throws if any unexpected error occurs.
     */
    public static void verifyCacheDataSources(Node parentNode) throws Exception {
        try {
            // getElementsByTagName matches CacheDataSource elements at any depth under parentNode,
            // in document order.
            NodeList nl = ((Element)parentNode).getElementsByTagName("CacheDataSource");
            for (int i = 0; i < nl.getLength(); i++) {
                Node sourceNode = nl.item(i);
                        
                if(sourceNode != null) {
                    // A new object is made for each node, so every node starts from fresh
                    // defaults.
                    CacheDataSource cds = new CacheDataSource();
                    if(cds.init()){
                        cds.verifySingleNode(sourceNode);
                    }
                }
            }
        } catch (Exception e)
        {
            // An exception stops the remaining nodes. It is logged at level 2 and not thrown.
            MVDIELogger.Log("Could not update <Source> node: "+e.getMessage(),2);
        }
    }
}
