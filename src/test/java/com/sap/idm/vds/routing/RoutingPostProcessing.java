/*
 * Each hook returns the response it was given; only Search alters it, in place, before returning
 * it.
 */
package com.sap.idm.vds.routing;

import com.sap.idm.vds.MVDPostProcessingInterface;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxEntry;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxSearch;

/**
 * Post-processing plug-in of the services test configuration: every entry a
 * search returns gets the attribute description "post-processed".
 */
public class RoutingPostProcessing extends MVDPostProcessingInterface
{
    public MxResponse Search(MxResponse aResp, MxSearch aReq)
    {
        // Each element is cast to MxEntry, so a search response holding any other element type
        // would fail here with a ClassCastException.
        for (int i = 0; i < aResp.size(); i++) {
            ((MxEntry) aResp.elementAt(i)).setAttrValue("description", false, "post-processed");
        }
        return aResp;
    }

    /**
     * Add, Modify and Delete leave their responses untouched.
     */
    public MxResponse Add(MxResponse aResp, MxAdd aReq)
    {
        return aResp;
    }

    public MxResponse Modify(MxResponse aResp, MxModify aReq)
    {
        return aResp;
    }

    public MxResponse Delete(MxResponse aResp, MxDelete aReq)
    {
        return aResp;
    }
}
