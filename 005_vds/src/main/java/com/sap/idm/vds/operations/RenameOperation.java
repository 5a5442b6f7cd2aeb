/*
 * Answers a rename request with a new MxResponse from its no-argument constructor, without reading
 * the stored request or changing any directory data.
 */
package com.sap.idm.vds.operations;

import com.sap.idm.vds.message.MxOperation;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;

////////////////////////////////////////////////////////////////////


/**
 * Rename Operation Class
 */

public class RenameOperation implements MxOperation
  {
 
   MxRequest mxrequest=null;

    public RenameOperation(MxRequest mxrequest)
      {
       this.mxrequest=mxrequest;	     
      }
    
    ////////////////////////////////////////////////////////////////////
    // Main class method
    ////////////////////////////////////////////////////////////////////
	public MxResponse mxperform ()
      {
       return new MxResponse();
      }      
  }
