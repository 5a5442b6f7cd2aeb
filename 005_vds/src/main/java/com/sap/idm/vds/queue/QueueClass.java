/*
 * Pluggable action run on a request with its configured parameters.
 */
package com.sap.idm.vds.queue;

import com.sap.idm.vds.message.MxRequest;

import java.util.HashMap;

public abstract class QueueClass {
    public abstract int execute(MxRequest aRequest,HashMap aAdditionalMap,int aNoOfLevels, HashMap aParams);
}
