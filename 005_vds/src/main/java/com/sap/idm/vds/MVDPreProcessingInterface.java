package com.sap.idm.vds;

import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxCompare;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxSearch;

/**
 * This class represents the pre processing class, which must be implemented by the user.
 * It provides methods that are called before the operations. These methods apply transformations to incoming requests.
 * For each operation one method must be implemented .
 * In order to use this class: assign the full class name to the datasource in one of its pre operation attributes, give the class details (file location and class name) in the configuration class (LDAP Server configuration) and implement the abstract methods.
 */

public abstract class MVDPreProcessingInterface extends AbstractPreProcessing {

    /**
     * Method called before add operation
     * @param aRequest MxAdd request to be processed
     * @return MxAdd: result
     */
    public MxAdd add(MxAdd aRequest)
    {
      // Forwards to the abstract Add that the implementation supplies.
      return Add(aRequest);
    }

    /**
    * Method called before the compare operation. Place here pre processing and attribute changes of compared elements
    * @param aRequest message with compare request
    * @return MxCompare result
    */

    public MxCompare compare(MxCompare aRequest)
    {
        // Compare has no abstract counterpart here, so the request is returned unchanged.
        MVDLogger.Debug("Please extend AbstractPostProcessing to get Compare in pre processing",6);
       return aRequest;
    }


    /**
     * Method called before delete operation
     * @param aRequest MxDelete request to be processed
     * @return MxDelete: result
     */
    public MxDelete delete(MxDelete aRequest)
    {
      return Delete(aRequest);
    }

     /**
     * Method called before modify operation
     * @param aRequest MxModify request to be processed
     * @return MxModify: result
     */
    public MxModify modify(MxModify aRequest)
    {
      return Modify(aRequest);
    }

    /**
     * Method called before search operation
     * @param aRequest MxSearch request to be processed
     * @return MxSearch: result
     */
    public MxSearch search(MxSearch aRequest)
    {
      // Whatever Search returns replaces the request, so an implementation may hand back a
      // different object.
      return Search(aRequest);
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
        // The maps are stored as given; both fields stay null until init runs.
        this.SessionGlobals = sessionGlob;
        this.EngineGlobals  = engineGlob;
        }

    /**
     * Perform pre transformations on the search request
     */
    abstract public MxSearch Search(MxSearch aRequest);

    /**
     * Perform pre transformations on the add request
     */
    abstract public MxAdd Add(MxAdd aRequest);

    /**
     * Perform pre transformations on a modify request
     */
    abstract public MxModify Modify(MxModify aRequest);

    /**
     * Perform pre transformations on the delete request
     */
    abstract public MxDelete Delete(MxDelete aRequest);

}
