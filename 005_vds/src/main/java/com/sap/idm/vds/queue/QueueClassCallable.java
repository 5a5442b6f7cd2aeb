/*
 * Pairs a QueueClass action with its fixed parameter map, so callers supply only the request,
 * extra map and level count; execute returns the action's result.
 */
package com.sap.idm.vds.queue;

import com.sap.idm.vds.message.MxRequest;

import java.util.HashMap;

public class QueueClassCallable  {

  private HashMap mParams;
  private QueueClass mAction;

  // C'tor
  public QueueClassCallable(QueueClass aAction, HashMap aParams)
  {
    mParams = aParams;
    mAction = aAction;
  }

  final public int execute(MxRequest aRequest,HashMap additionalMap,int aNoOfLevels)
  {
    return mAction.execute(aRequest,additionalMap,aNoOfLevels,mParams);
  }
}
