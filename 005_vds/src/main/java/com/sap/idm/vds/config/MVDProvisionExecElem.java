/*
 * Pairs a source with a request to send to it; provisioning groups keep these as keys and rollback
 * values of their ordered operation map.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.message.MxRequest;

public class MVDProvisionExecElem
{
      private MVDSource mSource = null;
      private MxRequest mReq = null;
      public MVDSource getSource()
      {
          return mSource;
      }
      public MxRequest getRequest()
      {
          return mReq;
      }
      public void setSource(MVDSource s)
      {
          mSource = s;
      }
      public void setRequest(MxRequest s)
      {
          mReq = s;
      }
}
