package com.sap.idm.vds.protocols.ldap;

import com.sap.idm.vds.AbstractPostProcessing;
import com.sap.idm.vds.AbstractPreProcessing;
import com.sap.idm.vds.AbstractTransformation;
import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDEngineData;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxCompare;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxSearch;

/**
 * Protocol dependent transformation.
 * This allows to perform protocol specific transformation of the Mx request to the "data source" handling requests returned to the
 * protocol dependent manners. I.e. the thread does not handle translations.
 *
 */
public class MxProtoTransform {

  /**
   * Engine data used to obtain the processing objects
   *
   */
  private MVDEngineData mEngineData = null;

  /**
   * Engine GS to prepare the object
   *
   */
  private MVDHashMap mEngineGs = null;

  /**
   * Create the transformer.
   *
   * @param aEngineData Engine
   * @param aEGs Engine global storage
   *
   */
  public MxProtoTransform(MVDEngineData aEngineData, MVDHashMap aEGs) {
    mEngineGs = aEGs;
    mEngineData = aEngineData;
  }

  /**
   * Transforms the routing response to the engine response, if needed.
   * 
   * @param aMxr An array of responses to transform
   * @param aOrgRequest Original request (frontend)
   * @param aMxRequestArr An array of Mx requests
   *
   * @return the result of the transformation, the unchanged responses if not allowed, or <code>null</code> if
   * transformation class undefined or in case of internal exception
   */
  public Object transformResponseIfNeeded(MxResponse[] aMxr, Object aOrgRequest, MxRequest[] aMxRequestArr) {
    // When protocol transformation is off, the responses are returned as they are, still as an
    // array.
    if (!MVDProxy.AllowProtocolTransform()) {
      return aMxr;
    }

    // A missing transformation class returns null rather than the unchanged responses.
    AbstractTransformation o = mEngineData.getInitiatedTransformationObject(MVDProxy.TransformationClass(), mEngineGs);

    if (o == null) {
      MVDLogger.Log("Missing transformation class:'" + MVDProxy.TransformationClass() + "' - transformation not carried out", 3);
      return null;
    }
    else {
      try {
        // The requests must be set before transformResponse runs, so the transformation can see
        // them.
        o.setRequests(aMxRequestArr);
        return o.transformResponse(aMxr, aOrgRequest);
      }
      catch (Exception e) {
        MVDLogger.Log("Error on '" + MVDProxy.TransformationClass() + " 'Result transformation': " + e, 7, e);
        return null;
      }
      catch (VirtualMachineError vte) {
        Globals.blownAwayByThrowable(vte);
        return null;
      }
      catch (Throwable ee) {
        MVDLogger.Log("Error on '" + MVDProxy.TransformationClass() + " 'Result transformation': " + ee, 7, ee);
        return null;
      }
    }
  }

  /**
   * Transforms the original request received form the client.
   * 
   * @param aReq Original request (frontend)
   *
   * @return the result of the transformation of <code>MxRequest[]</code>
   */
  public MxRequest[] transformRequestIfNeeded(Object aReq) {
    // When transformation is off, a single MxRequest is wrapped in a one-element array and an
    // MxRequest[] is returned as is. A null input also comes back as null, because casting null
    // never fails.
    if (!MVDProxy.AllowProtocolTransform()) {
      MVDLogger.Log("Transformation called, but no class defined for transformation", 2);
      try {
        if (aReq instanceof MxRequest) {
          return new MxRequest[]{(MxRequest)aReq};
        }
        else {
          return (MxRequest[])aReq;
        }
      }
      catch (ClassCastException cce) {
        // Any other input type is logged and yields null.
        MVDLogger.Log("Exception on transformation, expected MxRequest or MxRequest[], found: " + aReq.getClass() + "/" + cce.getMessage(), 2);
        return null;
      }
    }

    AbstractTransformation o = mEngineData.getInitiatedTransformationObject(MVDProxy.TransformationClass(), mEngineGs);

    if (o == null) {
      MVDLogger.Log("Missing transformation class:'" + MVDProxy.TransformationClass() + "' - transformation not carried out", 3);
      return null;
    }
    else {
      try {

        // A failure while logging the request is ignored, so it cannot stop the transformation.
        try {
          MVDLogger.LogDataToFile("TRANSFORM", aReq.toString());
        }
        catch (Exception qwertye) {
        }

        return o.transformRequest(aReq);
      }
      catch (Exception e) {
        MVDLogger.Log("Error on '" + MVDProxy.TransformationClass() + " 'Request transformation': " + e, 7, e);
        return null;
      }
      catch (VirtualMachineError vte) {
        Globals.blownAwayByThrowable(vte);
        return null;
      }
      catch (Throwable ee) {
        MVDLogger.Log("Error on '" + MVDProxy.TransformationClass() + " 'Request transformation': " + ee, 7, ee);
        return null;
      }
    }
  }

  /**
   * Transforms the MX request received form the "engine" and returned to the engine to
   * be routed to the backend.
   * 
   * @param aRequest Request to transform
   * @param opString Operation name
   *
   * @return the result of Pre processing, the unchanged request if not allowed or not set,
   * or <code>null</code> if the class is missing or on internal error
   */
  public MxRequest preRequestIfNeeded(MxRequest aRequest, String opString) {
    // The request is passed to the pre-processing class only when its class name is valid and
    // opString is listed as a pre-processing operation. Otherwise the request is returned
    // unchanged.
    if (MVDProxy.ValidPreProcessClassName()) {
      if (MVDProxy.isPreTransOp(opString)) {
        // perform the transformation (the same as for routing)
        try {
          /** Prepared abstract pre-processing object */
          AbstractPreProcessing o = mEngineData.getInitiatedPreProcessingObject(MVDProxy.PreProcessClass(), mEngineGs);

          if (o == null) {
            MVDLogger.Log("Missing Pre processing class:'" + MVDProxy.PreProcessClass() + "' - transformation not carried out", 3);
            return null;
          }

          MVDLogger.Log("Executing PreProcess operation", 2);
          // Dispatch here uses the choice id, while post-processing tests the request class. A
          // request whose class does not match its id throws ClassCastException, which yields
          // null.
          switch (aRequest.getChoiceID()) {
            case 8: {
              MxAdd mxAddReq = o.add((MxAdd)aRequest);
              return mxAddReq;
            }
            case 3: {
              MxSearch mxSearchReq = o.search((MxSearch)aRequest);
              return mxSearchReq;
            }
            case 6: {
              MxModify mxModReq = o.modify((MxModify)aRequest);
              return mxModReq;
            }
            case 10: {
              MxDelete mxDelReq = o.delete((MxDelete)aRequest);
              return mxDelReq;
            }
            case 14: {
              MxCompare mxCompReq = o.compare((MxCompare)aRequest);
              return mxCompReq;
            }
            // After this log, control leaves the switch and the request is returned unchanged.
            default: {
              MVDLogger.Log("Invalid operation type - pre transformation not carried out", 2);
            }
          }
        }
        catch (Exception e) {
          MVDLogger.Log("Error on '" + MVDProxy.PreProcessClass() + " 'Pre operation': " + e, 7, e);
          return null;
        }
        catch (VirtualMachineError vte) {
          Globals.blownAwayByThrowable(vte);
          return null;
        }
        catch (Throwable ee) {
          MVDLogger.Log("Error on '" + MVDProxy.PreProcessClass() + " 'Pre operation': " + ee, 7, ee);
          return null;
        }
      }
    }

    return aRequest;

  }

  /**
   * Transforms the MX response received from the "BE" before it is returned to the "FE".
   * 
   * @param aResponse Response to transform
   * @param opString Operation name
   * @param aRequest A Mx request which delivers necessary components to make a decision if compare is true etc.
   *
   * @return the result of PostProcessing, the unchanged response if not allowed or not set,
   * or <code>null</code> if the class is missing or on internal error
   */
  public MxResponse postRequestIfNeeded(MxResponse aResponse, String opString, MxRequest aRequest) {
    // Runs only for a valid post-processing class and a listed operation. A missing class or any
    // error yields null, not the original response.
    if (MVDProxy.ValidPostProcessClassName()) {
      if (MVDProxy.isPostTransOp(opString)) {

        try {
          AbstractPostProcessing o =
            mEngineData.getInitiatedPostProcessingObject(MVDProxy.PostProcessClass(), mEngineGs);

          if (o == null) {
            /* Warning can be missing SP custom class - not a fatal error */
            MVDLogger.Log("Missing Post processing class:'" + MVDProxy.PostProcessClass() + "' - transformation not carried out", 3);
            return null;
          }

          MVDLogger.Log("Executing PostProcess operation", 2);

          MxResponse mxResp = null;

          // A null request or one of another type falls through to the else branch and keeps the
          // response unchanged.
          if (aRequest instanceof MxSearch) {
            mxResp = o.search(aResponse, (MxSearch)aRequest);
            return mxResp;
          }
          else if (aRequest instanceof MxAdd) {
            mxResp = o.add(aResponse, (MxAdd)aRequest);
            return mxResp;
          }
          else if (aRequest instanceof MxModify) {
            mxResp = o.modify(aResponse, (MxModify)aRequest);
            return mxResp;
          }
          else if (aRequest instanceof MxDelete) {
            mxResp = o.delete(aResponse, (MxDelete)aRequest);
            return mxResp;
          }
          else if (aRequest instanceof MxCompare) {
            mxResp = o.compare(aResponse, (MxCompare)aRequest);
            return mxResp;
          }
          else {
            MVDLogger.Log("Invalid operation type '" + opString + "' - post transformation not carried out", 2);
            return aResponse;
          }
        }
        catch (Exception e) {
          MVDLogger.Log("Error on '" + MVDProxy.PostProcessClass() + " 'Post operation': " + e, 7, e);
          return null;
        }
        catch (VirtualMachineError vte) {
          Globals.blownAwayByThrowable(vte);
          return null;
        }
        catch (Throwable ee) {
          MVDLogger.Log("Error on '" + MVDProxy.PostProcessClass() + " 'Post operation': " + ee, 7, ee);
          return null;
        }
      }
    }

    return aResponse;
  }
}
