/*
 * Carries out a directory delete request by first resolving the ACL entry and running the
 * prohibition checks through the wrapped MVDDeleteOperation. It then routes the delete by the kind
 * of target the ACL names: a plain data source, the master of a join or dynamic add group, an
 * unlinked sequential group, a provisioning group, or a load balancing or failover group. Each
 * group case binds an internal context to the chosen source's tree and sends a rewritten request
 * through it. MVDException errors are mapped to result codes and kept in the engine's debit before
 * an error response is returned.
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
import com.sap.idm.vds.message.MxDelete;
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

public class DeleteOperation implements MxOperation {
	/**
	 * Holds the request, the engine data and the resolved ACL; every helper below reads its DN,
	 * ACL and engine through this object.
	 */
	private MVDDeleteOperation mvdDeleteOperation = null;

	public DeleteOperation(MxRequest mxrequest, Engine aEng) {
		mvdDeleteOperation = new MVDDeleteOperation(mxrequest,
				aEng);
	}

	/**
	 * Execute a base search to find out which source of an unlinked
	 * sequential group holds the entry
	 */
	private MVDSearchResults executeInternalBaseSearch(String operationStr,
			int aTree, String aNestedDN) {
		// aCont is set to null after each explicit close so the catch and finally blocks do not
		// close it a second time.
		MVDInternalContext aCont = null;
    	MxSearch newRequest = new MxSearch();
    	
    	try {
    		
    		aCont = new MVDInternalContext();
            aCont.bind(mvdDeleteOperation.getEngineData(), aTree);
            
            String c = mvdDeleteOperation.getAcl().getQName();
            
            // The virtual base is the reversed ACL name minus everything up to and including its
            // first comma; for a reversed name "a,b,c" virt is "b,c", and a name with no comma is
            // kept whole.
            c = MVDOpUtilities.reverseDN(c);
            String virt = "";
            int x = c.indexOf(",");
            if (x < 0) {
                virt = c;
            } else {
                virt = c.substring(x + 1);
            }
            // Rewrites the original request DN against the source's nested DN and the virtual
            // base, so the search addresses the entry inside that source's tree.
            String fixedDn = 
                MVDUtilities.fixStartingPoint(
                        mvdDeleteOperation.getDNOfTheOriginalRequest(), aNestedDN, virt);   
            
            newRequest.setStartingPoint(fixedDn);
            // A size limit of 1, base scope and an objectclass=* filter only test whether the
            // entry itself exists in this source.
            newRequest.setSizeLimit(1);
            newRequest.setRequestedFilter("objectclass=*");
            newRequest.setOperationScope(0);            
    		
            MxResponse aResp = aCont.answerRequest(newRequest);
    		
    		aCont.close();
  		
    		aCont = null;
    		
    		// Maps the returned DNs back from the source tree into the virtual namespace.
    		aResp.fixStartingPoint(virt, aNestedDN);

    		// A failed search is only logged here; the caller decides by checking isOK and the
    		// result size.
    		if (!aResp.isOK()) { 
    			MVDLogger.Log(operationStr +" operation: master search failed: ", 2);                         
    		} 
    		
    		return (MVDSearchResults) aResp;    		

		} catch (Exception e) {
    		if(aCont != null) {
    			aCont.close();
    			aCont = null;
    		}
			MVDLogger.Log(operationStr +" operation: master search failed: ", 2);                         
			// Failures become an error result with code 2 rather than being rethrown, so the
			// sequential group probe just moves on to its next source.
			MVDSearchResults errres = new MVDSearchResults();
            errres.setError(2, 
                    operationStr +" operation: master search failed: " + 
                    e.getMessage());
            
            return errres;
					
		} finally {
			if (aCont != null) {
				aCont.close();
				aCont = null;
        	}
    	} 
	}    

	/**
	 * Execute the delete on master source
	 */
    private MxResponse executeInternalDelete(String operationStr, 
    		int aTree, String aNestedDN) 
		throws Exception {
		// Unlike the base search, this rethrows any exception so it reaches the catch blocks of
		// mxperform.
		MVDInternalContext aCont = null;
    	MxDelete newRequest = new MxDelete();
    	
    	try {
    		
    		aCont = new MVDInternalContext();
            aCont.bind(mvdDeleteOperation.getEngineData(), aTree);
            
            String c = mvdDeleteOperation.getAcl().getQName();
            
            c = MVDOpUtilities.reverseDN(c);
            String virt = "";
            int x = c.indexOf(",");
            if (x < 0) {
                virt = c;
            } else {
                virt = c.substring(x + 1);
            }
            String fixedDn = 
                MVDUtilities.fixStartingPoint(
                        mvdDeleteOperation.getDNOfTheOriginalRequest(), aNestedDN, virt);   
            
            newRequest.setDn(fixedDn);            
    		
            MxResponse aResp = aCont.answerRequest(newRequest);
    		
    		aCont.close();
  		
    		aCont = null;
    		
    		// The response goes back unchanged; the load balancing and failover loops read its
    		// code to decide whether to retry.
    		if (aResp.isOK()) { 
    			MVDLogger.Log(operationStr +" operation: master delete succeeded", 2);              
    		} else {           
    			MVDLogger.Log(operationStr +" operation: master delete failed", 2);    			
    		} 
    		
    		return aResp;    		

		} catch (Exception e) {
    		if(aCont != null) {
    			aCont.close();
    			aCont = null;
    		}
        	MVDLogger.Log(operationStr +" operation: master delete failed", 2);     
			
        	throw e;
    	} finally {
			if (aCont != null) {
				aCont.close();
				aCont = null;
			}
    	}
    }   

	public MxResponse mxperform() {

		// The ACL must be resolved first, because every branch below reads getAcl or a group taken
		// from it.
		try {
			MVDLogger.Log("*** Starting delete evaluation phase *** ", 2);

			// Try to find which security ACL entry respond to the request and
			// return it
			mvdDeleteOperation.GetOperationAcl();
						
			// General tests to be applied before any other operation 
			mvdDeleteOperation.BasicProhibitionTests();
											
        	// The branches are tested in this order and only the first non-null target is used.
        	if (mvdDeleteOperation.getAcl().getDataSource() != null) {        		
        		
				// Test the DS dependent prohibitions
				mvdDeleteOperation.DSDependantProhibitionTests();

				// all the prohibitions are checked, now do the delete stuff
				mvdDeleteOperation.CarryOutMVDDelete();
        	
			} else if (mvdDeleteOperation.getJoinGroup() != null) {
				
				MVDJoinGroup aJoinG = mvdDeleteOperation.getJoinGroup();
				MVDSource mst = aJoinG.getMaster();
				
				// A missing master raises -1022, which falls in the below -1000 branch of the
				// MVDException handler and is mapped by MVDError.
				if (mst == null) {
                    MVDLogger.Log("Master source is not set "
                            + aJoinG.getName(),
                            7);
                    throw new MVDException(
                            -1022);
                }
				int aTree = mst.getTree();
				String aNestedDN = mst.getNestedDN();
				return executeInternalDelete("Join",aTree, aNestedDN);				 
			
			} else if (mvdDeleteOperation.getDynamicAddGroup() != null) {
				
				MVDDynamicAddGroup aProvG = mvdDeleteOperation.getDynamicAddGroup();
				MVDSource mst = aProvG.getMaster();
				
				if (mst == null) {
                    MVDLogger.Log("Master source is not set "
                            + aProvG.getName(),
                            7);
                    throw new MVDException(
                            -1022);
                }
				int aTree = mst.getTree();
				String aNestedDN = mst.getNestedDN();
				return executeInternalDelete("Dynamic add",aTree,aNestedDN);
				 
			} else if (mvdDeleteOperation.getAcl().getDataSourceSequentialGroup() != null) {
				
				MVDSource targetSource = null;
				
				MVDDataSourceSequentialGroup aSeqG = 
					mvdDeleteOperation.getDataSourceSequentialGroup();

				// With a server select class, the group's sources are turned into Server objects
				// and the user class picks one; any failure leaves targetSource null so the probe
				// below runs instead.
				if (aSeqG.isEnableServerSelectClass()) { 
		    		try {
		    			
		    			// Call the user defined method to select the server
		    			MVDServerSelectInterface multi = 
		    				mvdDeleteOperation.getEngineData().getInitiatedMultiSearchObject(
		                            aSeqG.getServerSelectClass(),
		                            mvdDeleteOperation.EngineGs());
		    			
						Vector ds = aSeqG.IncludedDS();
						Server[] ids = new Server[ds.size()];
						int i = 0;
						HashMap mapping = new HashMap();
						
						Iterator iter = ds.iterator();
						while (iter.hasNext()) {
							MVDSource source = (MVDSource) iter.next();
							// Each source ID must parse as an integer; a NumberFormatException is
							// caught below and falls back to probing.
							int id = Integer.parseInt(source.getSrcID());
							ids[i++] = new Server(id, source.getDisplayName(),
									source.getUserData());
							// Keyed by the numeric ID so the chosen Server can be mapped back to
							// its source; two sources with the same ID leave only the later one in
							// the map.
							mapping.put(new Integer(id), source);
						}
						
						MVDHashMap params = new MVDHashMap();
						params.put("LDAP_DN", mvdDeleteOperation.getDNOfTheOriginalRequest());
						
						Server selectedserver = multi.delete(ids,
								params);
						
						if (selectedserver != null) {
							// Map the selected server to the MVDSource it was
							// built from
							MVDSource s = (MVDSource) mapping
									.get(new Integer(selectedserver.getId()));
							if (s != null) {
								targetSource = s;
							} else {
								// Selected server not in list of available
								// servers
								targetSource = null;
								MVDLogger
										.Log(
												"Multisearch group: Selected server not in the list of available servers",
												2);
							}
						} else {
							// No server selected
							targetSource = null;
							MVDLogger.Log(
									"Multisearch group: No server selected",
									2);
						}
					} catch (Exception e) {
						MVDLogger.Log(
								"Multisearch group: Exception selecting server",
								7, e);
						targetSource = null;
					}            
		    	}
		    	
		    	// Fallback: probe the included sources in order with a base search, and the first
		    	// one whose search succeeds with exactly one entry becomes the target.
		    	if (targetSource == null) {
		        	Vector v = aSeqG.IncludedDS();
		        	for (int ix = 0; ix < v.size(); ix++) {
		        		MVDSource mst = (MVDSource) v.elementAt(ix);
		        		int aTree = mst.getTree();
		        		String aNestedDN = mst.getNestedDN();
		        		MVDSearchResults res = executeInternalBaseSearch("DataSourceSequentialGroup", aTree, aNestedDN);
		    			if (res.isOK() && res.size() == 1) {
		    				targetSource = mst;
		    				break;
		    			}
	        		}
		    	}
		    	
		    	// The delete goes only to the one source found to hold the entry; its response is
		    	// returned as is.
		    	if (targetSource != null) {	
					int aTree = targetSource.getTree();
					String aNestedDN = targetSource.getNestedDN();
					return executeInternalDelete("Unlinked",aTree, aNestedDN);
		    	}
		    	
		    	// No source holds the entry, so the LDAP result 32 (noSuchObject) is returned with
		    	// an empty message.
		    	MxResponse notFound = new MxResponse();
		    	notFound.setError(32, "");
		    	return notFound;
			
			} else {
				
				// The provisioning group does the work itself; unless process throws, control
				// falls through to the plain success response below.
				if(mvdDeleteOperation.getAcl().getProvisioningGroup() != null) {				
					mvdDeleteOperation.getAcl().getProvisioningGroup().process(mvdDeleteOperation);    			
	    			
				} else if (mvdDeleteOperation.getLoadBalancingGroup() != null) {
		    		MxResponse aResp = null;
		    		try {
		    			int code = 0;
		    			
		    	    	// Each pass takes a source from the group and deletes through it, and
		    	    	// repeats only while the result code counts as unavailable, telling the
		    	    	// group of the failure before the next pass. A NoSuchElementException from
		    	    	// the group ends the loop with code 52.
		    	    	do {
		    	    		LoadBalancingGroupContainer lbg = 
		    	    			mvdDeleteOperation.getLoadBalancingGroup();
		    	    		MVDSource src = lbg.getSource(1);
		    	    		int aTree = src.getTree();
		    	    		String aNestedDN = src.getNestedDN();
		    	    		
		    	    		aResp = executeInternalDelete("LoadBalancing", aTree,
		    	    				aNestedDN);
		    		
		    	    		code = aResp.getCode();
		    	    		
		    	    		if (MxResultCodes.isUnavailable(code)) {
		    	        		lbg.operationFailed();
		    	    		}
		    	    	} while (MxResultCodes.isUnavailable(code));

		    	    	return aResp;
		    	    // No source of the group is left to try
		    	   	} catch (NoSuchElementException e) {
		    	   		if (aResp == null) {
		    	   			aResp = new MxResponse();
		    	   		}
		    	   		aResp.setError(52, "");
		    	   		return aResp;
		    	   	}
		    		
	    		} else if (mvdDeleteOperation.getFailoverGroup() != null) {
		    		MxResponse aResp = null;
		    		try {
		    			int code = 0;
		    			
		    	    	// Same retry pattern as load balancing, but the source comes from the
		    	    	// failover group.
		    	    	do {
		    	    		FailoverGroupContainer failover = 
		    	    			mvdDeleteOperation.getFailoverGroup();
		    	    		MVDSource src = failover.getSource();
		    	    		int aTree = src.getTree();
		    	    		String aNestedDN = src.getNestedDN();
		    	    		
		    	    		aResp = executeInternalDelete("FailOver", aTree,
		    	    				aNestedDN);
		    		
		    	    		code = aResp.getCode();
		    	    		
		    	    		if (MxResultCodes.isUnavailable(code)) {
		    	        		failover.operationFailed();
		    	    		}
		    	    	} while (MxResultCodes.isUnavailable(code));

		    	    	return aResp;
		    	   	} catch (NoSuchElementException e) {
		    	   		if (aResp == null) {
		    	   			aResp = new MxResponse();
		    	   		}
		    	   		aResp.setError(52, "");
		    	   		return aResp;
		    	   	}
		    		
	    		} 
            }
			
			// Reached after the data source delete, a provisioning group, or when no group
			// applies; success is reported here, not by the code above.
			MxResponse lm = new MxResponse();
			lm.setOK();
			
			return lm;
							
		} catch (MVDException e) {

			int opRes = e.errNumber();
			String opMess = e.errMessage();
			int opTmp;
			String errTmp;

			// Zero and codes below -1000 are translated through MVDError, and -1200 is logged
			// without a stack trace. Any other number is used directly as the result code together
			// with the exception's message, or an empty one.
			if (opRes == 0) {
				opTmp = MVDError.GetMapping(opRes);
				errTmp = MVDError.GetAdditionalInfo(opRes);
				MVDLogger.Log("Exception - but no error",
						2);
			} else if (opRes < -1000) {
				opTmp = MVDError.GetMapping(opRes);
				errTmp = MVDError.GetAdditionalInfo(opRes);
				if (opRes != -1200) {
					MVDLogger.Log("Exception: " + errTmp,
							7, e);
				} else {
					// no need to log the stack trace in this case
					MVDLogger.Log("Exception - but no error",
							2);
				}
			} else {
				if (opMess != null && opMess.length() > 0) {
					MVDLogger.Log("Exception: " + opMess,
							6);
				}
				opTmp = opRes;
				errTmp = (opMess != null) ? opMess : "";
			}

			MVDLogger.Log("Returning: opResult:" + opTmp + ",info: ("
					+ errTmp + ")", 2);
			// Keep in debit the delete error
			mvdDeleteOperation.getEngineData().MvdDebit()
					.SetResultCode(opTmp);
			// errTmp is never null here, so the message stored in the debit is at least an empty
			// string.
			mvdDeleteOperation.getEngineData().MvdDebit()
					.SetResultMessage(errTmp.toString());

			// Return the error
			MxResponse lm = new MxResponse();
			lm.setError(opTmp, errTmp);
			return lm;

		} catch (Exception e) {
			// Any other exception yields code 2 with an empty message and, unlike the branch
			// above, nothing is written to the debit.
			MVDLogger.Log("Exception on delete: " + e.getMessage(),
					7, e);
			MxResponse lm = new MxResponse();
			lm.setError(2, "");
			return lm;
			
		} finally {

			// Runs on every exit, including the early returns of the group branches, but events
			// are handled only when a data source is set.
			if (mvdDeleteOperation.getDataSource() != null) {				
				mvdDeleteOperation.handleEvents();				
			}
		}

	}

}
