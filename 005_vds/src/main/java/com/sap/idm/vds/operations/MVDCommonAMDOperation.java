/*
 * Checks and runs a single LDAP delete, add, modify or compare request against the configured
 * virtual directory tree. The request constructor records the operation type, the target DN and a
 * clone of the request. GetOperationAcl then normalises the DN and looks up the matching tree node
 * (mAcl). BasicProhibitionTests copies that node's data source and groups into the fields and
 * checks enablement, the access rule and permissions, and DSDependantProhibitionTests checks that
 * a script is configured. CarryOutMVDNodeOperation builds the parameter map and calls the script,
 * leaving its outcome in mGeneralResult, which handleEvents and FetchResultCode then read.
 */
package com.sap.idm.vds.operations;

import com.sap.idm.vds.AbstractOperation;
import com.sap.idm.vds.Engine;
import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDDebitInfo;
import com.sap.idm.vds.MVDEngineData;
import com.sap.idm.vds.MVDError;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.cache.MVDCachePool;
import com.sap.idm.vds.config.FailoverGroupContainer;
import com.sap.idm.vds.config.LoadBalancingGroupContainer;
import com.sap.idm.vds.config.MVDAcl;
import com.sap.idm.vds.config.MVDDataSource;
import com.sap.idm.vds.config.MVDDataSourceSequentialGroup;
import com.sap.idm.vds.config.MVDDynamicAddGroup;
import com.sap.idm.vds.config.MVDJoinGroup;
import com.sap.idm.vds.config.MVDProvisioningGroup;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.config.MVDRule;
import com.sap.idm.vds.config.MVDUserGroup;
import com.sap.idm.vds.config.MVDUserGroupList;
import com.sap.idm.vds.event.EventHandler;
import com.sap.idm.vds.event.EventTriggerConfig;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxCompare;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResultCodes;
import com.sap.idm.vds.util.MVDOpUtilities;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Mutable per-request state: each prohibition test and execution step reads fields set by the
 * previous one, so the steps only work in the order described for the file.
 */
public class MVDCommonAMDOperation
{
   public MVDAcl getAcl()
   {
      return mAcl;
   }
   protected MVDRule getRule()
   {
      return mRule;
   }
   public String getDNOfTheOriginalRequest()
   {
      return mDNOfTheOriginalRequest;
   }
   public MVDOperationResult getGeneralResult()
   {
      return mGeneralResult;
   }
   public MVDDataSource getDataSource()
   {
      return mDataSource;
   }
   public LoadBalancingGroupContainer getLoadBalancingGroup()
   {
      return mLoadBalancingGroup;
   }
   public MVDJoinGroup getJoinGroup()
   {
      return mJoinGroup;
   }
   public MVDDynamicAddGroup getDynamicAddGroup()
   {
      return mDynamicAddGroup;
   }
   public MVDDataSourceSequentialGroup getDataSourceSequentialGroup()
   {
      return mDataSourceSequentialGroup;
   }
   public MVDProvisioningGroup getProvisioningGroup()
   {
      return mProvisioningGroup;
   }
   public FailoverGroupContainer getFailoverGroup()
   {
      return mFailoverGroup;
   }
   
   public int getNodeType()
   {
      return mNodeType;
   }
   
   public String getErrorMessage()
   {
      return mErrorMessage;
   } 
   
   public int getErrorNumber()
   {
      return mErrorNumber;
   } 
   
   
   public String getAMDType()
   {
      return mAMDType;
   } 
   
   public MVDEngineData getEngineData()
   {
      return mEngineData;
   }

   public MVDHashMap EngineGs()
   {
      return mEngineGs;
   }
   public void setDynamicAddGroup( MVDDynamicAddGroup aProvGroup )
   {
      mDynamicAddGroup = aProvGroup;
   }
   public void SetLoadBalancingGroup( LoadBalancingGroupContainer aLoadBalancingGroup )
   {
      mLoadBalancingGroup = aLoadBalancingGroup;
   }
   public void SetJoinGroup( MVDJoinGroup aJoinGroup )
   {
      mJoinGroup = aJoinGroup;
   }
   public void SetDataSource( MVDDataSource dataSource )
   {
      mDataSource = dataSource;
   }
   public void SetDataSourceSequentialGroup(MVDDataSourceSequentialGroup dataSourceSequentialGroup)
   {
      mDataSourceSequentialGroup = dataSourceSequentialGroup;
   }

   public void setProvisioningGroup( MVDProvisioningGroup provisioningGroup )
   {
      mProvisioningGroup = provisioningGroup;
   }
   public void SetFailoverGroup(FailoverGroupContainer aFailoverGroup)
   {
      mFailoverGroup = aFailoverGroup;
   }

   /**
    * Creates a copy that shares the engine data, globals, ACL node, rule and group objects with
    * the source by reference, but gets its own MVDOperationResult built from the source's result.
    */
   public MVDCommonAMDOperation( MVDCommonAMDOperation source)
   {
      mGeneralResult = new MVDOperationResult(source.getGeneralResult());
      mEngineData = source.getEngineData();
      mEngineGs = source.EngineGs();
      mAcl = source.getAcl();
      mRule = source.getRule();
      mDataSource = source.getDataSource();
      mDataSourceSequentialGroup = source.getDataSourceSequentialGroup();
      mProvisioningGroup = source.getProvisioningGroup();
      mLoadBalancingGroup = source.getLoadBalancingGroup();
      mFailoverGroup = source.getFailoverGroup();
      mJoinGroup = source.getJoinGroup();
      mDynamicAddGroup = source.getDynamicAddGroup();
      mNodeType = source.getNodeType();
      mErrorNumber = source.getErrorNumber();
      mErrorMessage = source.getErrorMessage();
      // The shared debit record is reset for the copy, so returned-entry and byte counts start
      // again at zero under the source's operation type.
      mEngineData.MvdDebit().SetOperationType(source.getAMDType());
      mEngineData.MvdDebit().SetOperationSubType("");
      mEngineData.MvdDebit().SetReturnedEntries( 0 );
      mEngineData.MvdDebit().SetNumberOfBytes( 0 );
      mDNOfTheOriginalRequest = source.getDNOfTheOriginalRequest();
      mAMDType = source.getAMDType();
      mOriginalRequest = source.mOriginalRequest;
   }   

   /**
    * Builds the state for a new request: no node, rule or data source is known yet, and those
    * fields are filled later by GetOperationAcl and BasicProhibitionTests.
    */
   public MVDCommonAMDOperation( MxRequest mxReq, Engine aEng )
   {
      mGeneralResult = new MVDOperationResult();
      mEngineData = aEng.getEngineData();
      mEngineGs = aEng.getEngineGs();
      mEngine = aEng;
      mAcl = null;
      mRule = null;
      mDataSource = null;
      mDataSourceSequentialGroup = null;
      mProvisioningGroup = null;
      mJoinGroup = null;
      mDynamicAddGroup = null;
      mLoadBalancingGroup = null;
      mFailoverGroup = null;
      mNodeType = 22;
      // A non-zero start value makes FetchResultCode call SetLdapErrorCode when it runs, so the
      // final number is worked out from mGeneralResult.
      mErrorNumber = -1;
      mErrorMessage = "";
      mEngineData.MvdDebit().SetOperationType(mAMDType);
      mEngineData.MvdDebit().SetOperationSubType("");
      mEngineData.MvdDebit().SetReturnedEntries( 0 );
      mEngineData.MvdDebit().SetNumberOfBytes( 0 );
      
      // Exactly one branch applies per request type; for any other MxRequest subtype mAMDType, the
      // DN and mOriginalRequest stay null. A compare request takes its DN from its starting point
      // rather than getDn().
      if (mxReq instanceof MxDelete) {
         mAMDType = "DELETE";
         mDNOfTheOriginalRequest = ((MxDelete)mxReq).getDn();
         mOriginalRequest = (MxRequest)((MxDelete)mxReq).clone();
      } else if (mxReq instanceof MxAdd) {
         mAMDType = "ADD";
         mDNOfTheOriginalRequest = ((MxAdd)mxReq).getDn();
         mOriginalRequest = (MxRequest)((MxAdd)mxReq).clone();
      } else if (mxReq instanceof MxModify) {
         mAMDType = "MODIFY";
         mDNOfTheOriginalRequest = ((MxModify)mxReq).getDn();
         mOriginalRequest = (MxRequest)((MxModify)mxReq).clone();
      } else if (mxReq instanceof MxCompare) {
         mAMDType = "COMPARE";
         mDNOfTheOriginalRequest = ((MxCompare)mxReq).getStartingPoint();
         mOriginalRequest = (MxRequest)((MxCompare)mxReq).clone();
      }
   }   

   /**
    * Applies only when a single data source is configured: the script for this operation type must
    * not be named "None" (any case), or MVDException(-1044) is thrown. Any type other than DELETE,
    * ADD or MODIFY is checked against the compare script.
    */
   protected void DSDependantProhibitionTests()
   throws MVDException
   {
      if( mDataSource != null)
      {
         if (mAMDType.equals("DELETE"))
         {
            if (mDataSource.DeleteScript().equalsIgnoreCase("None"))
            {
               MVDLogger.Log("Script not defined", 2);
               throw new MVDException( -1044 );
            }
         }
         else if (mAMDType.equals("ADD"))
         {
            if (mDataSource.AddScript().equalsIgnoreCase("None"))
            {
               MVDLogger.Log("Script not defined", 2);
               throw new MVDException( -1044 );
            } 
        }
         else if( mAMDType.equals("MODIFY") )
         {
            if( mDataSource.ModifyScript().equalsIgnoreCase
                                           ("None") )
            {
               MVDLogger.Log("Script not defined", 2);
               throw new MVDException( -1044 );
            } 
         }
         else
         {
            if( mDataSource.CompareScript().equalsIgnoreCase
                                            ("None") )
            {
               MVDLogger.Log("Script not defined", 2);
               throw new MVDException( -1044 );
            } 
         }
      }
   }

   /**
    * Needs mAcl from GetOperationAcl. It fills the data source and group fields from that node,
    * checks that the mapping is enabled, finds the access rule for the bind user and checks that
    * the rule allows this operation type. Each failure logs and throws an MVDException with its
    * own code.
    */
   protected void BasicProhibitionTests()
   throws MVDException
   {
      //
      // Basic prohibition tests
      //
      if( mAcl == null )
      {
         // A null node means GetOperationAcl found no tree entry for the DN under the session's
         // user group.
         throw new MVDException( -1071 );
      }

      // These fields are overwritten from the node here, so values set earlier with the setters do
      // not survive this call.
      mDataSource = mAcl.getDataSource();
      mDataSourceSequentialGroup = mAcl.getDataSourceSequentialGroup();
      mProvisioningGroup = mAcl.getProvisioningGroup();
      mDynamicAddGroup = mAcl.getDynamicAddGroup();
      mJoinGroup = mAcl.getJoinGroup();
      mLoadBalancingGroup = mAcl.getLoadBalancingGroup();
      mFailoverGroup = mAcl.getFailoverGroup();

      // The node must provide at least one target. This guarantee is what keeps the final else
      // branch below from dereferencing a null mDataSource.
      if (mDataSource == null &&
          mDataSourceSequentialGroup == null &&
          mProvisioningGroup == null &&
          mDynamicAddGroup == null &&
          mJoinGroup == null &&
          mLoadBalancingGroup == null &&
          mFailoverGroup == null)
      {
         String msg = "Data source(s) not properly defined (missing)";

         MVDLogger.Log(msg, 2);
         throw new MVDException( -1022 );
      }
      

      //
      // check if DS is enabled
      //
      boolean bProceed = false;
      // Only the first non-null target in this order decides enablement. For example, a node with
      // both a join group and a data source passes or fails on mJoinGroup.isEnabled() alone.
      if( mDynamicAddGroup != null )
      {
         bProceed =  mDynamicAddGroup.isEnabled();
      } 
      else if( mJoinGroup != null )
      {
         bProceed =  mJoinGroup.isEnabled();
      } 
      else if( mDataSourceSequentialGroup != null )
      {
         bProceed = mDataSourceSequentialGroup.IsAllowed();
      }
      else if( mProvisioningGroup != null )
      {
         bProceed = mProvisioningGroup.IsAllowed();
      } 
      else if( mLoadBalancingGroup  != null )
      {
         bProceed = mLoadBalancingGroup.isEnabled();
      }
      else if( mFailoverGroup  != null )
      {
         bProceed = mFailoverGroup.isEnabled();
      } 
      else
      {
         bProceed = mDataSource.IsAllowed();  
      }

      if( !bProceed )
      {
         MVDLogger.Log("Mapping is not enabled", 2);
         throw new MVDException( -1031 );
      }

      /*
       * Find rule
       */
      mRule = mAcl.FindProperRule( mEngineData.MvdDebit().UserName(),
                                   mDNOfTheOriginalRequest, 
                                   mEngineData.MvdSessionsUserGroup(),
                                   mEngineData.ExternalSessionGs() );

      // A missing rule may come from a stale copy of the session's user group. The session group
      // is compared with the one registered under the same ID, and only when they differ is it
      // refreshed and the lookup tried once more.
      if( mRule == null )
      {
        /**
         * Now, maybe the rule couldn't be found because the UG we
         * got it form is outdated, so we will refresh it once
         */        
        MVDUserGroup ug = mEngineData.MvdSessionsUserGroup();

        MVDUserGroup tempUG = MVDUserGroupList.getUGByID(ug.ID());

        // if we don't have the same UG twice, refresh the UG and try again
        if (! ug.equals(tempUG))
        {
          // Replaces the session's user group, so the retry below reads the refreshed group
          // through MvdSessionsUserGroup().
          mEngineData.RefreshUserGroup();
          /* Try again... */
          mRule = mAcl.FindProperRule( mEngineData.MvdDebit().UserName(),
                                        mDNOfTheOriginalRequest, 
                                        mEngineData.MvdSessionsUserGroup(),
                                        mEngineData.ExternalSessionGs() );
        }

        // Reached either after the single retry or when both group copies matched, in which case
        // no retry is made.
        if (mRule == null)
        {
          MVDLogger.Log("Proper rule couldn't be found", 2);
          throw new MVDException(-1063);
        }
      }

      // A rule can be found but still be disabled; that case gets its own code, -1062.
      if( !mRule.IsAllowed() )
      {
         MVDLogger.Log("Proper rule couldn't be found", 2);
         throw new MVDException(-1062);
      }

      // Uses the same -1022 code as a node with no data source, so callers can tell the two apart
      // only by the logged message.
      if (MVDOpUtilities.IsOperationProhibited( mRule, mAMDType))
      {
         String msg = "The operation is not alowed for this user";

         MVDLogger.Log(msg, 2);
         throw new MVDException( -1022 );
      }
   }

   /**
    * Normalises the request DN, records it as the debit starting point and, when DN relation
    * enforcement is on, checks it against the bind DN. It then looks up the tree node for the
    * reversed DN within the session's user group.
    */
   protected void GetOperationAcl()
   throws MVDException
   {
      String tempStartingPoint = "";
      
      try
      {
         // NiceDN failing turns into a single code, -1087; the original exception's detail appears
         // only in the log line.
         tempStartingPoint = MVDUtil.NiceDN(mDNOfTheOriginalRequest);
      }
      catch( MVDException ee )
      {
         MVDLogger.Log("Invalid starting point:" + mDNOfTheOriginalRequest, 2);
         throw new MVDException( -1087 );
      }

      // From here on every later step, including cache eviction and the script's LDAP_DN
      // parameter, sees the normalised DN.
      mDNOfTheOriginalRequest = tempStartingPoint;
      mEngineData.MvdDebit().SetStartingPoint( mDNOfTheOriginalRequest );

      // The request is rejected when the bind DN itself maps to a tree node, or when isBellowMe
      // reports the target DN as unrelated to the bind DN.
      if( MVDProxy.EnforceDNRelation() )
      {
         mEngineData.MvdDebit().SetStartingPoint( mDNOfTheOriginalRequest );

         MVDAcl bindNameNode  = MVDAcl.getChild( MVDOpUtilities.reverseDN( mEngineData.MvdDebit().UserName() ),
                                            mEngineData.MvdSessionsUserGroup().ID() );

         if( bindNameNode != null || 
             !MVDUtil.isBellowMe( mEngineData.MvdDebit().UserName(), 
                                  mDNOfTheOriginalRequest ) )
         {
            if( MVDLogger.IsLogging( 3 ) )
            {
               MVDLogger.Log("Bind DN: '" + 
                             mEngineData.MvdDebit().UserName() + 
                             "' and starting point for " +
                             "operation: '" + 
                             mDNOfTheOriginalRequest  + 
                             "' are not related properly", 3);
            }
            throw new MVDException( -1080 );
         }
      }

      if( MVDLogger.IsLogging( 4 ) )
      {
         String tempS;

         if( mDNOfTheOriginalRequest.length() == 0 )
         {
            tempS = mAMDType + " request: <empty>, ";
         }
         else
         {
            tempS = mAMDType + " request: " + mDNOfTheOriginalRequest;
         }
         MVDLogger.Log(tempS, 2);
      }
      
      mEngineData.MvdDebit().SetOperationType(mAMDType);
      mEngineData.MvdDebit().SetOperationSubType("");
      // May return null; BasicProhibitionTests turns that into exception -1071.
      mAcl = MVDAcl.getChild( MVDOpUtilities.reverseDN(mDNOfTheOriginalRequest),
                         mEngineData.MvdSessionsUserGroup().ID() );
   }

   /**
    * Replaces placeholder values in place: a String value equal to %avail%, %indexed%, %user% or
    * %pwd% (ignoring case) is swapped for the data source's available or indexed field keys, the
    * bind user name or the bind password. Only whole-value matches are handled, and non-String
    * values are left alone.
    */
   public void ExpandHashMap(HashMap h)
   {
       // A cheap pre-check on the map's printed form: with no '%' in any key or value there is
       // nothing to expand.
       if (h.toString().indexOf( "%" )==-1) return; // if there is no % sign we don't have to do this at all
       
       
       MVDDebitInfo tmpD = mEngineData.MvdDebit();

       Iterator it = h.keySet().iterator();
       while (it.hasNext())
       {
           String sss = (String)it.next();
           Object oValue = h.get(sss);
           // The %avail% and %indexed% cases read mDataSource, so a data source must be set before
           // this is called.
           if (!(oValue instanceof String)) continue;
           String sValue = (String)oValue;
           
           if (sValue.equalsIgnoreCase("%avail%"))
           { // expand the values
            
               sValue = MVDUtil.replace(sValue,"%avail%",mDataSource.ConfiguredAvailableFieldsKeys());
           } else
           
           if (sValue.equalsIgnoreCase("%indexed%"))
           { // expand the values
            
               sValue = MVDUtil.replace(sValue,"%indexed%",mDataSource.ConfiguredIndexedFieldsKeys());
           } else
           
           if (sValue.equalsIgnoreCase("%user%"))
           { // expand the values
            
               sValue = MVDUtil.replace(sValue,"%user%",tmpD.UserName());
           } else
           
           if (sValue.equalsIgnoreCase("%pwd%"))
           { // expand the values
            
               sValue = MVDUtil.replace(sValue,"%pwd%",tmpD.UserPwd());
           }
           
           // Writes back to a key that already exists, which is not a structural change to the
           // HashMap, so the keySet iterator stays valid.
           h.put(sss,sValue);
           
           
       }
   }


   /**
    * Runs the data source's optional pre-operation script and then its script for this operation
    * type. A failure to build or run a script is stored in mGeneralResult as -1044 rather than
    * thrown. The return is 0 in those cases and on normal completion, 121 after a
    * VirtualMachineError in the pre-operation step, and -999 when the multi-server group cannot
    * switch to a next server.
    */
   protected int CarryOutMVDNodeOperation(Object additionalParam)
   {
      String scriptName;
      AbstractOperation opObject;

      MVDLogger.Log( "*** Starting operation execution phase ***", 2 );

      if( MVDLogger.IsLogging( 2 ) )
      {
         // logPrefix is set only when level-2 logging is on.
         logPrefix = "(Node:" + mAcl.getQName() + "): ";
         MVDLogger.Log( logPrefix + "DN to " + mAMDType + ":" + 
                       mDNOfTheOriginalRequest, 2 );
      }

      // Remove from cache
      if ((mAMDType.equals("DELETE") || mAMDType.equals("MODIFY")) && MVDCachePool.instance().isCacheEnabled()) 
      {
         // Cached entries for the DN are evicted before the script runs, for deletes and modifies
         // only, keyed by DN and the data source's numeric ID.
         MVDCachePool.instance().deleteFromCache(mDNOfTheOriginalRequest, mDataSource.IID());
      }
      
      // The pre-operation script is skipped when its name is "none" in any case. Its initialize()
      // gets the node's shared parameters, the data source's parameters and its name and ID, plus
      // the bind session values.
      String initScr = mDataSource.PreOpScript();

      if (!initScr.equalsIgnoreCase("none"))
      {
         AbstractOperation o = mEngineData.getInitiatedAbstractOperation(initScr, mEngineGs);

         if (o==null)
         {
        	 mGeneralResult.setError(-1044, "");
        	 return 0;
         }

         MVDHashMap param = new MVDHashMap();

         param.putAll((HashMap)mAcl.getParamFields().get("-1"));
         param.putAll(mDataSource.ParamFields());
         param.put("DS_UNIQUENAME", mDataSource.getUniqueName());
         param.put("DS_DSID", new Integer(mDataSource.IID()));
         if (mDataSource.EnableMultipleServers()) param=mDataSource.getTopMultiServerGroup().getMultiServerParams(mDataSource.DSType(),param);

         // expand the values
         ExpandHashMap(param);

         // These session values are added after ExpandHashMap, so a user name or password that
         // happens to equal a placeholder is passed through literally.
         MVDDebitInfo tmpD = mEngineData.MvdDebit();
         param.put("LDAP_USERNAME", tmpD.UserName());
         param.put("LDAP_USERPWD", tmpD.UserPwd());
         param.put("LDAP_CLIENTIP", tmpD.ClientIPAddress());
         param.put("LDAP_VERSION", new Integer(tmpD.Version()));         
         
         try
         {
		   // A non-OK initialize result stops the operation before the main script runs.
		   MVDOperationResult res = o.initialize(param);

		   if (! res.isOK())
			{
		      MVDLogger.Log("Initialize failed !!", 6);
		      mGeneralResult.setError(-1044, "");
		      return 0;
			}
         } catch ( VirtualMachineError vte ) {
               // This catch must come before the Throwable catch below, or the VirtualMachineError
               // would be swallowed as an ordinary script failure.
               Globals.blownAwayByThrowable( vte );
               return 121; 
         } catch (Throwable ee)
         {

            MVDLogger.Log("Exception on Initialize:"+ee.getMessage(), 6);
     	    mGeneralResult.setError(-1044, "");
            return 0;
         }
      }

      // Later putAll calls override earlier ones: globals, then the node's shared "-1" fields,
      // then its fields for this data source ID, then the data source's own fields, then
      // DS_UNIQUENAME and DS_DSID. For example, a key set to "a" in the globals and "b" in the
      // data source fields reaches the script as "b".
      MVDHashMap param = new MVDHashMap();
      
      param.putAll(MVDProxy.MVDGlobals());
      param.putAll((HashMap)mAcl.getParamFields().get("-1"));
      // Node parameter sets are keyed by the data source ID as a string; when this data source has
      // no set, the shared "-1" set is merged a second time.
      HashMap mypf = (HashMap)mAcl.getParamFields().get(""+mDataSource.IID());
      if (mypf == null) mypf = (HashMap)mAcl.getParamFields().get("-1");
      param.putAll(mypf);

      param.putAll(mDataSource.ParamFields());
      param.put("DS_UNIQUENAME", mDataSource.getUniqueName());
      param.put("DS_DSID", new Integer(mDataSource.IID()));
      // In multi-server mode the map is replaced by the one the top server group returns for this
      // data source type.
      if (mDataSource.EnableMultipleServers()) param=mDataSource.getTopMultiServerGroup().getMultiServerParams(mDataSource.DSType(),param);

      // expand the values
      ExpandHashMap(param);
      
      // DN and node identity are added after expansion, so they are never treated as placeholders.
      param.put("LDAP_DN",          mDNOfTheOriginalRequest);
      param.put("NODE__QNAME", MVDOpUtilities.reverseDN(mAcl.getQName()));
      param.put("NODE__OBJECTCLASS", mAcl.getObjectClass());

      if (mAMDType.equals("DELETE"))
      {
         scriptName         = mDataSource.DeleteScript();
      } else if (mAMDType.equals("ADD"))
      {
         param.put("LDAP_DATA", additionalParam);
         scriptName         = mDataSource.AddScript();
      } else if (mAMDType.equals("MODIFY"))
      {
         param.put("LDAP_DATA", additionalParam);
         scriptName         = mDataSource.ModifyScript();
      } else // "COMPARE"
      {
        // For a compare, additionalParam must be a HashMap; its entries are merged straight into
        // the script parameters instead of going under LDAP_DATA.
        param.putAll((HashMap)additionalParam);
        scriptName   = mDataSource.CompareScript();
      }

      opObject = mEngineData.getInitiatedAbstractOperation(scriptName, mEngineGs);

      // No script object for the name means the operation fails with -1044 without calling any
      // script.
      if (opObject==null)
      {
         mGeneralResult.setError(-1044, "");
         return 0;
      }
            
      try
      {
         if (mAMDType.equals("DELETE"))
         {
        	 mGeneralResult = opObject.delete(param);
         }
         else
             if (mAMDType.equals("ADD"))
             {
            	 mGeneralResult = opObject.add(param);
             }
             else
                 if (mAMDType.equals("MODIFY"))
                 {
                	 mGeneralResult = opObject.modify(param);
                 }
                 else
                 { // COMPARE
                	 mGeneralResult = opObject.compare(param);
                 }
      } catch (Throwable ee)
      {
        // If the script throws, mGeneralResult keeps the object it held before the call, and that
        // object is marked with -1044.
        MVDLogger.Log("Exception when executing '"+scriptName+"'("+mAMDType+"): "+ee.getMessage(), 7, ee);
        mGeneralResult.setError(-1044, "");
      }
      // switch to the next server of the multi server group
      if( mDataSource.EnableMultipleServers() )
      {
    	// The group is told whether the result code counts as unavailable, so it can pick the next
    	// server for later requests; a negative answer becomes the -999 return.
    	boolean bDataSourceIsUnavailable = MxResultCodes.isUnavailable(mGeneralResult.getCode());
    	long res = mDataSource.getTopMultiServerGroup().setNextDS(mDataSource, bDataSourceIsUnavailable);
        if( res < 0 )
        {
          return -999;
        }
      }
      // Zero means the step ran to the end; whether the operation itself succeeded is in
      // mGeneralResult.
      return 0;
   }
   
   /**
    * Fires the data source's enabled event triggers whose evaluation accepts the user group, the
    * original request clone and the success flag of the result. Does nothing when no single data
    * source is set, so groups without one raise no events here.
    */
   protected void handleEvents()
   {
	   if (mDataSource == null)
	   {
	     return;
	   }
	   Vector triggers = mDataSource.getTriggers();  
	   
	   for( int i = 0; i < triggers.size(); i++ )
	   {
	     EventTriggerConfig trigger = (EventTriggerConfig)triggers.elementAt(i);
	     // we need the real user here for the proper user group. We are interested if that user is allowed to get the trigger
	     MVDUserGroup ug = mEngineData.MvdSessionsUserGroup();
	     // For an internal session the trigger is checked against the on-behalf-of user group, so
	     // triggers follow the real requesting user rather than the internal account.
	     if (ug.isInternal()) 
	     {
	    	 ug = mEngineData.getOnBehalfOf();
	     }
	     // Disabled triggers are skipped without calling doEvaluation.
	     if( trigger.isEnabled() && 
	         trigger.doEvaluation( ug.ID(), mOriginalRequest, mGeneralResult.isOK()) )
	     {
	    	EventHandler.evaluateTrigger(mOriginalRequest, trigger, 0, mGeneralResult);
	     }
	   }
   }


   /**
    * Derives mErrorNumber and a message of the form "(name:number:text)" from mGeneralResult,
    * naming the target that handled the request.
    */
   private void SetLdapErrorCode()
   {
      String tmpName = "STATIC";

      // Name precedence: sequential group, dynamic add group, join group, provisioning group, load
      // balancing group, failover group, data source. The "STATIC" start value is always replaced.
      if (mDataSourceSequentialGroup != null)
      {
          tmpName =  mDataSourceSequentialGroup.NiceName();
      } else if( mDynamicAddGroup != null )
      {    
        tmpName = mDynamicAddGroup.getName();
      } else if( mJoinGroup != null )
      {
        tmpName = mJoinGroup.getName();
      } else if( mProvisioningGroup != null )
      {
        tmpName = mProvisioningGroup.getName();
      } else if( mLoadBalancingGroup != null )
      {
        tmpName = mLoadBalancingGroup.getName();
      } else if( mFailoverGroup != null )
      {
        tmpName = mFailoverGroup.getName();
      } else
      {
         tmpName = mDataSource.NiceName();
      }
      
      if (! mGeneralResult.isOK() )
      {
    	  int opRes = mGeneralResult.getCode();
    	  // Codes above -1000 are used as they are; for example, code 32 from a data source named
    	  // X gives 32 and "(X:32:" plus the result message plus ")". Lower codes are translated
    	  // through MVDError.GetMapping.
    	  if( opRes > -1000 )
    	  {
    		  mErrorNumber = opRes;
    		  mErrorMessage = "(" + tmpName + ":" + mErrorNumber + ":" + mGeneralResult.getMessage() + ")";
    	  }
    	  else
    	  {
    		  mErrorNumber = MVDError.GetMapping(opRes);
    		  mErrorMessage = "(" + tmpName + ":" + mErrorNumber + ":" + MVDError.GetAdditionalInfo(opRes) + ")";
    	  }
      } else {
    	  //
      	// noerror
      	//
    	  int opRes = mGeneralResult.getCode();
    	  // Even a successful result can carry a non-zero code above -1000, which is then
    	  // reported.
    	  if( opRes > -1000 )
    	  {
    		  mErrorNumber = opRes;
    		  mErrorMessage = "(" + tmpName + ":" + mErrorNumber + ":" + mGeneralResult.getMessage() + ")";
    	  }
    	  else
    	  {
    		  // A successful result whose code is -1000 or below is treated as no error and clears
    		  // both the number and the message.
    		  mErrorNumber = 0;
    		  mErrorMessage = "";
    	  }
      }      
	}

 
   /**
    * Throws the final result as an MVDException unless mErrorNumber is already zero; the request
    * constructor starts it at -1, so a new operation always enters the branch the first time.
    */
   protected void FetchResultCode()
   throws MVDException
   {
      MVDLogger.Log("*** Fetch result code ***", 2);

      if( mErrorNumber != 0 )
      {
        SetLdapErrorCode();

        MVDLogger.Log( "Operation result: " + mErrorNumber, 4 );

        // Once this branch is entered, the exception carries the number and message
        // SetLdapErrorCode derived, whatever that number is.
        throw new MVDException( mErrorNumber, mErrorMessage );
      }

      MVDLogger.Log("Operation result: 0", 4);
   }

   // data members
   protected String               mAMDType;
   protected BigInteger           mMessageID;
   protected String               mDNOfTheOriginalRequest;
   protected MVDHashMap           mEngineGs;
   /**
    * Shared with the engine; its debit record is updated throughout the operation.
    */
   protected MVDEngineData        mEngineData;
   protected Engine               mEngine;
   protected String               mResultMessage;
   protected int                  mResultCode;
   protected MVDRule              mRule;
   /**
    * Tree node for the request DN, set by GetOperationAcl and read by the prohibition tests and by
    * CarryOutMVDNodeOperation.
    */
   protected MVDAcl               mAcl;
   protected MVDDataSource        mDataSource;
   protected MVDDataSourceSequentialGroup mDataSourceSequentialGroup;
   protected MVDProvisioningGroup mProvisioningGroup;
   protected MVDDynamicAddGroup   mDynamicAddGroup;
   protected MVDJoinGroup         mJoinGroup;
   protected LoadBalancingGroupContainer         mLoadBalancingGroup;
   protected FailoverGroupContainer         mFailoverGroup;
   protected int                  mNodeType;
   
   /**
    * Set only when level-2 logging is active.
    */
   protected String               logPrefix;
   
   /**
    * Outcome of the last script call, or an error placed there by CarryOutMVDNodeOperation;
    * handleEvents and SetLdapErrorCode read it.
    */
   protected MVDOperationResult   mGeneralResult;
   /**
    * Clone of the incoming request taken in the constructor and passed to the event triggers.
    */
   private MxRequest               mOriginalRequest; 

   /**
    * Result number that FetchResultCode throws; -1 on a new request, then set by SetLdapErrorCode.
    */
   protected int mErrorNumber;
   protected String mErrorMessage;   
 
}
