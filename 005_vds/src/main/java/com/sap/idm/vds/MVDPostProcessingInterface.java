package com.sap.idm.vds;

import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxCompare;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxSearch;

/**
 * This class represents the post processing class, which must be implemented by the user.
 * It provides methods that are called after performing operations. These methods apply transformations to the results of the operations.
 * In order to use this class: assign the full class name to the datasource in one of its post operation attributes, give the class details (file location and class name) in the configuration class (LDAP Server configuration) and implement the abstract methods.
*/
public abstract class MVDPostProcessingInterface extends AbstractPostProcessing {

    /**
     * Method called after add operation
     * @param aMxResp message with response to be processed
     * @param aMxReq message with request
     */
    public MxResponse add(MxResponse aMxResp, MxAdd aMxReq) {
        // The lower-case entry points only forward to the abstract upper-case methods that
        // implementations supply.
        return Add(aMxResp, aMxReq);
    }

    /**
     * Method called on compare operation response. Place here code for processing compared attributes
     * @param aMxResp message with result entries for response processing
     * @param aMxReq message with compare request
     * @return MxResponse result
     */
    public MxResponse compare(MxResponse aMxResp, MxCompare aMxReq) {
       // Compare has no abstract counterpart, so the response passes through unchanged.
       MVDLogger.Debug("Please extend AbstractPostProcessing to get Compare in post processing",6);
       return aMxResp;
    }


    /**
     * Method called after delete operation
     * @param aMxResp message with response to be processed
     * @param aMxReq message with request
     */
    public MxResponse delete(MxResponse aMxResp, MxDelete aMxReq) {
        return Delete(aMxResp, aMxReq);
    }

   /**
     * Method called after modify operation
     * @param aMxResp message with response to be processed
     * @param aMxReq message with request
     */
    public MxResponse modify(MxResponse aMxResp, MxModify aMxReq) {
        return Modify(aMxResp, aMxReq);
    }

    /**
     * Method called after search operation
     * @param aMxResp message with response to be processed
     * @param aMxReq message with request
     */
    public MxResponse search(MxResponse aMxResp, MxSearch aMxReq) {
        return Search(aMxResp, aMxReq);
    }

     // a symbol table for session globals, where user of the class can get/put their own globals
        // and which is particular to each client session
        protected MVDHashMap SessionGlobals = null;
        // a symbol table for engine globals, where user can put their own values and which will be
        // available for all client sessions
        protected MVDHashMap EngineGlobals = null;

         /**
     * Stores the session level and engine level globals.
     * @param sessionGlob symbol table for all code running in this session
     * @param engineGlob symbol table for all code running in the server
     */
    public void init(MVDHashMap sessionGlob, MVDHashMap engineGlob){

        // The maps are stored as given; both fields stay null until init is called.
        this.SessionGlobals = sessionGlob;
        this.EngineGlobals  = engineGlob;

    } // method


    /**
     * perform post operation processing for a given response, operation type and request
     **/
    public final MxResponse Process(MxResponse aResp, String opType, MxRequest aReq)
    {
      MVDLogger.Log("Executing PostProcess operation",2);
      MxResponse mxResp = null;
      // Matching on opType ignores case. aReq must be the request type that fits opType, or the
      // cast throws ClassCastException.
      if (opType.equalsIgnoreCase("search"))
      {
        MxSearch srch = (MxSearch)aReq;
        mxResp = Search(aResp,srch);
      }
      else if (opType.equalsIgnoreCase("add"))
      {
        MxAdd addReq = (MxAdd)aReq;
        mxResp = Add(aResp,addReq);
      }
      else if (opType.equalsIgnoreCase("modify"))
      {
        MxModify modReq = (MxModify)aReq;
        mxResp = Modify(aResp,modReq);
      }
      else if (opType.equalsIgnoreCase("delete"))
      {
        MxDelete delReq = (MxDelete)aReq;
        mxResp = Delete(aResp,delReq);
      }
      else
      {
        // Any other type, including "compare", is only logged, and the response comes back as it
        // was.
        MVDLogger.Log(
           "Invalid operation type '" + opType + "' - post transformation not carried out",2);
           return aResp;
      }
      // This is whatever the implementation returned, which need not be aResp.
      return mxResp;

    } // Process

    /**
     * Perform post transformations on the search result
     */
    abstract public MxResponse Search(MxResponse aResp, MxSearch aReq);

    /**
     * Perform post transformations on the add request
     */
    abstract public MxResponse Add(MxResponse aResp, MxAdd aReq);

    /**
     * Perform post transformations on the modify result
     */
    abstract public MxResponse Modify(MxResponse aResp, MxModify aReq);

    /**
     * Perform post transformations on the delete result
     */
    abstract public MxResponse Delete(MxResponse aResp, MxDelete aReq);

}
