package com.sap.idm.vds;

import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;

/* This class is used by plugins which implement the Transformation plugin
   functionality.
*/   
public abstract class MVDTransformationInterface extends AbstractTransformation
{
  /**
   * Both stay null until the framework calls init().
   */
  protected MVDHashMap SessionGlobals = null;
  protected MVDHashMap EngineGlobals = null;

  // Framework calls this method for initialization
  public void init(MVDHashMap sessionGlob, MVDHashMap engineGlob)
  {
    SessionGlobals = sessionGlob;
    EngineGlobals  = engineGlob;
  }

  // Framework calls this method to transfer incoming request to destination specific
  public abstract MxRequest[] RequestTransform(Object aObj);

  // Framework calls this method to get source specific (merged, sorted,...) result from
  // the destination specific ones, 
  // !!! caution: It can be, that only one response is received - in the case of some destination
  // was not alive, for example. Keep always that possibility in mind !!!
  public abstract Object ResponseTransform(MxResponse[] aMxResps, Object aObj);

  /**
   * Public entry points that delegate unchanged to the plugin's abstract methods.
   */
  public MxRequest[] transformRequest(Object aObj)
    {
    return RequestTransform(aObj);
  }
  
  public Object transformResponse( MxResponse[] aMxResp, Object aOrgRequest)
    {
    return ResponseTransform(aMxResp,aOrgRequest); 
  }
}
