package com.sap.idm.vds.routing;

import com.sap.idm.vds.MVDPreProcessingInterface;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxSearch;

/**
 * Pre-processing plug-in of the services test configuration: an added
 * content gets the prefix "checked: ", the delete of an entry named
 * file=keep... is refused with the message of the session global PRE_ERROR.
 */
public class RoutingPreProcessing extends MVDPreProcessingInterface
{
    public MxSearch Search(MxSearch aRequest)
    {
        return aRequest;
    }

    public MxAdd Add(MxAdd aRequest)
    {
        // Only an add that carries content is changed. The add then goes on with the prefixed
        // value.
        String content = aRequest.getAttrSetAndValues().getFirstAttrValue("content");
        if (content != null) {
            aRequest.getAttrSetAndValues().setAttrValue("content", false, "checked: " + content);
        }
        return aRequest;
    }

    public MxModify Modify(MxModify aRequest)
    {
        return aRequest;
    }

    public MxDelete Delete(MxDelete aRequest)
    {
        // A case-insensitive prefix test, so any DN starting with file=keep is refused.
        if (aRequest.getDn().toLowerCase().startsWith("file=keep")) {
            // The message goes into the session global before null is returned, which refuses the
            // delete.
            SessionGlobals.put("PRE_ERROR", "kept by the pre-processing");
            return null;
        }
        return aRequest;
    }
}
