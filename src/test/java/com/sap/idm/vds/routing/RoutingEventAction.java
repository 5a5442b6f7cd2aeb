package com.sap.idm.vds.routing;

import com.sap.idm.vds.event.EventAction;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxRequest;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

/**
 * Event action of the services test configuration: appends the operation and
 * the DN of the request that fired the trigger to the file of the parameter FILE.
 */
public class RoutingEventAction extends EventAction
{
    /**
     * Every request that is neither an add nor a modify is cast to MxDelete; any other type throws
     * ClassCastException.
     */
    public void execute(MxRequest aOrgRequest, HashMap aParams)
    {
        String line;
        if (aOrgRequest instanceof MxAdd) {
            line = "add " + ((MxAdd) aOrgRequest).getDn();
        } else if (aOrgRequest instanceof MxModify) {
            line = "modify " + ((MxModify) aOrgRequest).getDn();
        } else {
            line = "delete " + ((MxDelete) aOrgRequest).getDn();
        }
        try {
            // Opens the FILE parameter for append at each event, so the lines of several events
            // accumulate. The IOException is rethrown unchecked because execute declares none.
            FileWriter out = new FileWriter((String) aParams.get("FILE"), true);
            out.write(line + System.lineSeparator());
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
