/*
 * Carries out a modify request in the virtual directory: the constructor wraps the request and
 * engine in an MVDModifyOperation, and mxperform drives it through ACL lookup, prohibition tests
 * and attribute preparation before routing the change. When the ACL names a direct data source,
 * the wrapped object performs the modify itself. Otherwise the code picks a target among join,
 * dynamic add, sequential, provisioning, load balancing or failover groups, and sends a cloned
 * copy of the original request through an internal context bound to that source's tree. Exceptions
 * become error responses, and event handling runs last whenever a data source is set.
 */
package com.sap.idm.vds.operations;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.MVDError;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDInternalContext;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDServerSelectInterface;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.Server;
import com.sap.idm.vds.config.FailoverGroupContainer;
import com.sap.idm.vds.config.LoadBalancingGroupContainer;
import com.sap.idm.vds.config.MVDDataSourceSequentialGroup;
import com.sap.idm.vds.config.MVDDynamicAddGroup;
import com.sap.idm.vds.config.MVDJoinGroup;
import com.sap.idm.vds.config.MVDSource;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxOperation;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxResultCodes;
import com.sap.idm.vds.message.MxSearch;
import com.sap.idm.vds.util.MVDOpUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

////////////////////////////////////////////////////////////////////

/**
 * Modify Operation Class
 */

public class ModifyOperation implements MxOperation
  {
    
    /**
     * Holds the request, engine data and ACL state that every step of mxperform and both helper
     * methods read.
     */
    MVDModifyOperation mvdModifyOperation = null;
     

    

    public ModifyOperation(MxRequest mxrequest, Engine aEng)
      {
      
       mvdModifyOperation=new MVDModifyOperation(mxrequest, aEng);	     
      
       
      }
            
    
    
    /**
     * Looks up the entry named by the original request in one member source, and is used by the
     * sequential group to learn which source holds it. It binds an internal context to the
     * source's tree, maps the DN into that source's namespace and sends a base-scope search for at
     * most one entry. Failures never throw: an exception yields an MVDSearchResults carrying error
     * 2 and the message, so callers only test isOK and size.
     */
    private MVDSearchResults executeInternalBaseSearch (String operationStr, int aTree, String aNestedDN)
      {
      
      // Execute search against the source data source
    
      MVDInternalContext aCont=null;
      
      MxSearch newRequest = new MxSearch();
      
      
      try
          { 
    	  	  aCont = new MVDInternalContext();
    	  	  aCont.bind(mvdModifyOperation.getEngineData(), aTree);
                     
              String c=mvdModifyOperation.getAcl().getQName();
              
              c = MVDOpUtilities.reverseDN(c);
              
              String virt=""; 
              
              // The virtual base is the reversed ACL qualified name minus everything up to its
              // first comma; for a reversed name "x,y,z" virt becomes "y,z", and with no comma the
              // whole name is kept.
              int x=c.indexOf(",");
              
              if (x<0)
               virt=c;
              else
               {
               virt=c.substring(x+1);
               }
              
              
              // Rewrites the client's DN from the virtual base to the source's nested DN so the
              // search runs against the entry's real location.
              String fixedDn = MVDUtilities.fixStartingPoint(mvdModifyOperation.getDNOfTheOriginalRequest(), aNestedDN, virt);
              
              newRequest.setStartingPoint(fixedDn);
              
              newRequest.setSizeLimit(1);
             
              newRequest.setRequestedFilter("objectclass=*");
               
              // base scope
              newRequest.setOperationScope(0);
                             
              
              MxResponse aResp=aCont.answerRequest(newRequest);
              
              // The context is closed and nulled right after answering, so the catch and finally
              // blocks find null and do not close it a second time.
              aCont.close();
              
              aCont=null;
              
              // Maps DNs in the reply back from the nested DN to the virtual base before the
              // caller sees them.
              aResp.fixStartingPoint(virt, aNestedDN);
              
              if (!aResp.isOK())
                 MVDLogger.Log(operationStr + " operation: master search failed: ", 2);
                 
              // The cast relies on the internal context answering a search with an
              // MVDSearchResults.
              return (MVDSearchResults) aResp;
              
              }
          catch (Exception e)
              {
              if (aCont != null) 
                    { aCont.close(); aCont=null; }
              MVDLogger.Log(operationStr + " operation: master search failed: ", 2);
              MVDSearchResults errres = new MVDSearchResults();
              errres.setError(2, operationStr + " operation: master search failed: " + e.getMessage());
              return errres;
              }
          finally
              { 
              // Perform final cleanup   	  
    	  	  if (aCont != null) { aCont.close(); aCont=null; }  
    	      }
            
        
        }    
    
    /**
     * Sends a copy of the original modify to one source's tree, with its DN rewritten from the
     * virtual base to the source's nested DN in the same way as the base search. Cloning leaves
     * the original request unchanged, so the retry loops can call this again for another source.
     * Unlike the search helper, exceptions are logged and rethrown, so mxperform turns them into
     * an error response; a non-OK reply is returned as it is.
     */
    private MxResponse executeInternalModify (String operationStr, int aTree, String aNestedDN)
    throws Exception
    {
    
    // Execute modify against the source data source
  
    MVDInternalContext aCont=null;
    
    MxModify newRequest = (MxModify) mvdModifyOperation.getOriginalModifyRequest().clone();
    
    
    try
        { 
    	  	  aCont = new MVDInternalContext();
    	  	  aCont.bind(mvdModifyOperation.getEngineData(), aTree);
                   
            String c=mvdModifyOperation.getAcl().getQName();
            
            c = MVDOpUtilities.reverseDN(c);
            
            String virt=""; 
            
            int x=c.indexOf(",");
            
            if (x<0)
             virt=c;
            else
             {
             virt=c.substring(x+1);
             }
            
            
            String fixedDn = MVDUtilities.fixStartingPoint(newRequest.getDn(), aNestedDN, virt);
            
            newRequest.setDn(fixedDn);
            
            MxResponse aResp=aCont.answerRequest(newRequest);
            
            aCont.close();
            
            aCont=null;
            
            if (aResp.isOK())
              MVDLogger.Log(operationStr + " operation: master modify succeeded", 2);
            else
             MVDLogger.Log(operationStr + " operation: master modify failed", 2);
            
            return aResp;
            
        }
        catch (Exception e)
        {
        if (aCont != null) 
              { aCont.close(); aCont=null; }
        MVDLogger.Log(operationStr + " operation: master modify failed", 2);
        throw e;
        }
        finally
        { 
        // Perform final cleanup   	  
	  		if (aCont != null) { aCont.close(); aCont=null; }  
	    }
      
  
  }
    
    
    
    
    
    ////////////////////////////////////////////////////////////////////
    // Main class method
    ////////////////////////////////////////////////////////////////////
    public  MxResponse mxperform ()      
      {
        
       
       // Steps 1 to 3 run for every modify and signal refusal by throwing MVDException, which the
       // catch below converts into a result code and message.
       try
         {
         MVDLogger.Log("*** Starting modify evaluation phase *** ",2);
         
         // 1. Gather ACLs protecting the given DN and operation type
		
         mvdModifyOperation.GetOperationAcl();	
		
		 // 2. Perform basic prohibition tests
		
		 mvdModifyOperation.BasicProhibitionTests();
		 
         // 3. Basic request attribute preparation
		
		 mvdModifyOperation.ReqAttributePreparationBasic();
		
		 				
		
		 // A direct data source takes the simple path: CarryOutMVDModify does the work, and
		 // control then falls through to the generic OK response below.
		 if (mvdModifyOperation.getAcl().getDataSource()!=null)
		  {
		  // 4. DS dependant prohibition tests
		
		  mvdModifyOperation.DSDependantProhibitionTests();
          
          // 5. DS dependant request attribute preparation
		
		  mvdModifyOperation.ReqAttributePreparationDSSependant();
          
          // Carry out the modify toward the data source
		
		  mvdModifyOperation.CarryOutMVDModify();
		
		  }
		 else
		   {
		   // Here a JOIN, Dynamic add, sequential, provisioning,
		   // load balancing or failover group can be applied
		
		   if (mvdModifyOperation.getJoinGroup()!=null)
			  {
            // Here we apply JOIN virtualization
			   
            MVDJoinGroup aJoinG=mvdModifyOperation.getJoinGroup();
            MVDSource mst=aJoinG.getMaster();
            
            
            // A join group without a master cannot be modified, so the request fails with
            // MVDException -1022; because that is below -1000, the catch translates it through
            // MVDError.
            if (mst == null)
               { 
        	   MVDLogger.Log("Master source is not set " + aJoinG.getName(), 7);
                throw new MVDException(-1022);
               }
            else
              {
              // Here we execute modify against the master data source
         
              int aTree=mst.getTree();
              String aNestedDN=mst.getNestedDN();
              // Only the master source receives the modify, and its reply is returned directly.
              return executeInternalModify("Join", aTree, aNestedDN);
              
              }
           
			  
			  }
		   else if (mvdModifyOperation.getDynamicAddGroup()!=null)
			   {
			   
		        // Here we apply Dynamic Add virtualization
			   
			   MVDDynamicAddGroup aProvG=mvdModifyOperation.getDynamicAddGroup();
			  
			   MVDSource mst=aProvG.getMaster();
			   
			   // The same rule applies as for join groups: without a master the request fails with
			   // -1022, and with one only the master is modified.
			   if (mst == null)
				 { 
				 MVDLogger.Log("Master source is not set " + aProvG.getName(),7);
				 throw new MVDException(-1022);
				 }
				else
				  {   
                  // Here we execute modify against the master data source       
                  int aTree=mst.getTree();
                  String aNestedDN=mst.getNestedDN();
                  return executeInternalModify("Dynamic add", aTree, aNestedDN);
				  }
			   
			   
			   
			   }
		   else if (mvdModifyOperation.getAcl().getDataSourceSequentialGroup() != null) 
			 {   

             
             // targetSource stays null unless the external selector picks a known member, and null
             // means falling back to probing each member in order.
             MVDSource targetSource = null;

             MVDDataSourceSequentialGroup aSeqG=mvdModifyOperation.getDataSourceSequentialGroup();

             
             
             
             	// allow to use the application's external class to identify the data source to be used for modify
     
                 if (aSeqG.isEnableServerSelectClass())
                  {
        	
        			// invoke the class 
        			try
        			  {
                      
                      // The selector object comes from the engine data, using the configured class
                      // name and the engine globals; every member source is offered to it as a
                      // Server built from its numeric source ID, display name and user data.
                      MVDServerSelectInterface multi = mvdModifyOperation.getEngineData().getInitiatedMultiSearchObject(aSeqG.getServerSelectClass(), mvdModifyOperation.EngineGs());
                      Vector ds = aSeqG.IncludedDS();
                      Server[] ids = new Server[ds.size()];
                      int i = 0;
                      HashMap mapping = new HashMap();
                      Iterator iter = ds.iterator();       	
                      while (iter.hasNext())
                        {
                        MVDSource source = (MVDSource) iter.next();
                        // A source ID that is not a number throws here; the catch below logs it,
                        // and the code then falls back to sequential probing.
                        int id = Integer.parseInt(source.getSrcID());
                        ids[i++] = new Server(id, source.getDisplayName(), source.getUserData());
                        // The ID-to-source map lets the chosen Server be turned back into its
                        // MVDSource.
                        mapping.put(new Integer(id), source);
                        }
                      
                      MVDHashMap params = new MVDHashMap();
                      
                      // The selector sees the target DN and the attribute modifications of the
                      // original request.
                      params.put("LDAP_DN",mvdModifyOperation.getDNOfTheOriginalRequest());
                      
                      params.put("LDAP_DATA",mvdModifyOperation.getOriginalModifyRequest().getAttrAndModValues());
                     
                      
                      Server selectedserver = multi.modify(ids, params);
                      if (selectedserver != null)
                       {

                    	// map the selected server back to its source
                     
       					MVDSource s = (MVDSource) mapping.get(new Integer(selectedserver.getId()));
       					// A returned ID that is not among the members is treated the same as no
       					// choice.
       					if (s != null)
       					  {
                          targetSource=s;
       					  }
       					else
       					 {
       					 targetSource = null;
       					 MVDLogger.Log("Multisearch group: Selected server not in the list of available servers", 2);
       					 }
                       }
                      else
                       {
                       targetSource = null;
                       MVDLogger.Log("Multisearch group: No server selected", 2);
                       }

        			  }
        			catch (Exception e)
        			  {
        			  MVDLogger.Log("Multisearch group: Exception selecting server", 7, e);
                      targetSource = null;
                      }       


        	
        	        }
       
       	     // Probing visits the included sources in configured order and modifies in the first
       	     // one whose base search returns exactly one entry; a failed search or an empty result
       	     // moves on. For example, if only the second source holds the entry, the first probe
       	     // fails and the modify goes to the second source.
       	     if (targetSource == null)
       		  {
                 Vector v=aSeqG.IncludedDS();
                 for (int ix=0;ix<v.size();ix++)
                {
                MVDSource mst=(MVDSource) v.elementAt(ix);
               
                // choose the right source if any
                // Now we have to test if the given
                // entry exists   	      
               
                int aTree=mst.getTree();
                String aNestedDN=mst.getNestedDN();
                
                MVDSearchResults res = executeInternalBaseSearch("DataSourceSequentialGroup", aTree, aNestedDN);
                
                if (res.isOK() && res.size() == 1)
                  {
                  // here we can modify in the given source
                  
                  targetSource = mst;
                  return executeInternalModify("Unlinked", aTree, aNestedDN);
                  
                  }  
               
                }
       				
              
       		  }
       	     
       	     // If no source was selected and none holds the entry, the reply is error 32 with an
       	     // empty message.
       	     if (targetSource == null)
       	       {
       	       MxResponse nf = new MxResponse();
       	       nf.setError(32, "");
       	       return nf;
       	       }
       	     // This is reached only when the external selector chose a source, because the probing
       	     // loop returns as soon as it finds one.
       	     if (targetSource != null)
       	       {
          	
        		    int aTree=targetSource.getTree();
        		    String aNestedDN=targetSource.getNestedDN();
        	       
        		    return executeInternalModify("Unlinked", aTree, aNestedDN);
                    
        		    
       	       }

             
			   }
		   else if (mvdModifyOperation.getAcl().getProvisioningGroup()!=null)
		    {
		    // The provisioning group handles the modify itself; afterwards control falls through
		    // to the generic OK response.
		    mvdModifyOperation.getAcl().getProvisioningGroup().process(mvdModifyOperation);
		    }
		   else if (mvdModifyOperation.getLoadBalancingGroup() != null)
		     {
		     MxResponse aResp = null;
		     try
		       {
		       int code = 0;
		       // Retries while the reply code counts as unavailable, reporting each failure to the
		       // group before asking it for a source again; any other code, success or error, ends
		       // the loop and is returned.
		       do
		         {
		    	 LoadBalancingGroupContainer lbg = mvdModifyOperation.getLoadBalancingGroup();
		    	 MVDSource src = lbg.getSource(1);
		    	 int aTree=src.getTree();
                 String aNestedDN=src.getNestedDN();
		    	 aResp = executeInternalModify("LoadBalancing", aTree, aNestedDN);
		    	 code = aResp.getCode();
		         if (MxResultCodes.isUnavailable(code))
		           lbg.operationFailed();
		         } 
		       while (MxResultCodes.isUnavailable(code));
		       return aResp;
                
		       }
		     catch (NoSuchElementException e)
		       {
		       // A NoSuchElementException while picking or trying sources gives error 52; when an
		       // earlier attempt left a response, that object is reused and its code overwritten.
		       if (aResp == null)
		         aResp = new MxResponse();
 		       aResp.setError(52, "");
		       return aResp;
		       }
		     }    
		   else if(mvdModifyOperation.getFailoverGroup() != null)  
		     {
             MxResponse aResp = null;
             try
		       {
             int code = 0;
             // Uses the same retry scheme as load balancing; after operationFailed, the next
             // getSource call on the failover container decides which source is tried.
             do
               {
    	       FailoverGroupContainer failover = mvdModifyOperation.getFailoverGroup();
    	       MVDSource src = failover.getSource();
    	 	   int aTree=src.getTree();
               String aNestedDN=src.getNestedDN();
    	       aResp = executeInternalModify("FailOver", aTree, aNestedDN);
               code = aResp.getCode();
               if (MxResultCodes.isUnavailable(code))
                 failover.operationFailed();
               }
             while (MxResultCodes.isUnavailable(code));
    	       return aResp;
               
             }
	         catch (NoSuchElementException e)
	         {
	         if (aResp == null)
	           aResp = new MxResponse();
	         aResp.setError(52, "");
	         return aResp;
	         }
		     
		     
            }	 	   
          }
		   
		   // Paths that do not return a response themselves, namely a direct data source and
		   // provisioning, end with a plain success.
		   MxResponse lm=new MxResponse();
		   
         lm.setOK();
         return lm;
		   
       
       
       }
       
       catch (MVDException e) 
        {    
        // Code 0 and codes below -1000 are internal numbers translated through MVDError, and -1200
        // is logged as no error. Any other code is passed through unchanged as the result code,
        // together with the exception's own message. For example, -1022 from a missing master is
        // mapped by GetMapping, while an exception carrying 50 is returned as 50.
        int opRes=e.errNumber();
        String opMess=e.errMessage();
        int opTmp;
        String errTmp;
        if (opRes==0)
          {
           opTmp=MVDError.GetMapping(opRes);
           errTmp=MVDError.GetAdditionalInfo(opRes);
           MVDLogger.Log("Exception - but no error", 2);
          }
        else if (opRes<-1000)
          {
           opTmp=MVDError.GetMapping(opRes);
           errTmp=MVDError.GetAdditionalInfo(opRes);
           if (opRes != -1200)
             MVDLogger.Log("Exception: " + errTmp, 7, e);
           else    
            MVDLogger.Log("Exception - but no error", 2);
          }
        else
          {
          if (opMess!=null)
          {
            if (opMess.length()>0)
             MVDLogger.Log("Exception: " + opMess,6);
          }
        
          opTmp=opRes;
          errTmp=opMess;
          
          }
        
      
        MVDLogger.Log("Returning: opResult:" + opTmp + ",info: (" + errTmp + ")",2);
      
        // The final code and message are also recorded on the engine data's MvdDebit object before
        // the response is built.
        mvdModifyOperation.getEngineData().MvdDebit().SetResultCode(opTmp); 
        mvdModifyOperation.getEngineData().MvdDebit().SetResultMessage(errTmp);
	    
        MxResponse lm=new MxResponse();
        
        lm.setError(opTmp, errTmp);
       
         return lm;
         }     
        catch (Exception e)
        {
		// Any other exception, including one rethrown by executeInternalModify, becomes error 2
		// with an empty message.
		MVDLogger.Log("Exception on modify: " + e.getMessage(), 7, e);
		MxResponse lm = new MxResponse();
		lm.setError(2, ""); 
		return lm;
        }      
        finally
        {
        // Runs after every outcome, but only when a direct data source is configured.
        if (mvdModifyOperation.getDataSource() != null) mvdModifyOperation.handleEvents();
        }
      
      }
    
}
