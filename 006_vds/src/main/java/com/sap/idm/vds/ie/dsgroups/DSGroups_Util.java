package com.sap.idm.vds.ie.dsgroups;

import com.sap.idm.vds.ie.MVDIELogger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class contains static functions that are used from multiple classes
 *
 */
public class DSGroups_Util {
    
    /**
     * Is used to search for any Source configuration inside
     * the given node.
     *
     * @param parentNode    Node inside we search for a <Source>
     *                      node.
     *
     * @throws if any unexpected error occurs.
     */
    public static void verifySources(Node parentNode, String aGroupName) throws Exception {
        try {
            // Matches Source elements at any depth under parentNode, not only direct children.
            NodeList nl = ((Element)parentNode).getElementsByTagName("Source");
            for (int i = 0; i < nl.getLength(); i++) {
                Node sourceNode = nl.item(i);
                        
                if(sourceNode != null) {
                    // A new Source is made for each node. The group name decides whether an
                    // IsCritical default is included.
                    Source src = new Source(aGroupName);
                    // The result of init is not checked here, unlike the provisioning targets
                    // below.
                    src.init();
                    src.verifySingleNode(sourceNode);
                }
            }
        } catch (Exception e)
        {
            MVDIELogger.Log("Could not update <Source> node: "+e.getMessage(),2);
        }
    }
    /**
     * aType is both the tag searched for and the type passed to ProvisioningTarget, where it
     * becomes the prefix of the output id.
     */
    public static void verifyProvisioningTargets(Node parentNode, String aType) throws Exception {
        try {
            NodeList nl = ((Element)parentNode).getElementsByTagName(aType);
            for (int i = 0; i < nl.getLength(); i++) {
                Node sourceNode = nl.item(i);
                        
                if(sourceNode != null) {
                    ProvisioningTarget trt = new ProvisioningTarget(aType);
                    if(trt.init())
                        trt.verifySingleNode(sourceNode);
                }
            }
        } catch (Exception e)
        {
            // Logs the same message as verifySources, even for provisioning targets.
            MVDIELogger.Log("Could not update <Source> node: "+e.getMessage(),2);
        }
    }
}
