package com.sap.idm.vds.operations;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.MVDError;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDInternalContext;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDServerSelectInterface;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.Server;
import com.sap.idm.vds.config.FailoverGroupContainer;
import com.sap.idm.vds.config.LoadBalancingGroupContainer;
import com.sap.idm.vds.config.MVDDataSourceSequentialGroup;
import com.sap.idm.vds.config.MVDDynamicAddGroup;
import com.sap.idm.vds.config.MVDJoinGroup;
import com.sap.idm.vds.config.MVDSource;
import com.sap.idm.vds.implicitattr.ImplicitAttributes;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxOperation;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxResultCodes;
import com.sap.idm.vds.util.MVDOpUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The main class for performing the 'add' operation.
 */
public class AddOperation implements MxOperation {
    MVDAddOperation mvdAddOperation = null;
    Engine mEng = null;

    /**
     * Add operation performer.
     * @param mxrequest the Add operation
     * @param aEng the engine
     */
    public AddOperation(MxRequest mxrequest, Engine aEng) {
        mvdAddOperation = new MVDAddOperation(mxrequest, aEng);
        mEng = aEng;
    }

    /**
     * Executes a copy of the original add request internally on the given tree,
     * with the DN fixed by the given nested DN.
     * 
     * @param operationStr - string representing the operation, used only for logging
     * @param aTree - tree the internal context binds to
     * @param aNestedDN - DN that must be prepended to the DN of the add request
     * @return the result of the internal add request
     * @throws Exception if the internal add fails
     */
    private MxResponse executeInternalAdd(String operationStr, int aTree, String aNestedDN) throws Exception {
        MVDInternalContext aCont = null;
        // Clone the stored request so the DN rewrite below changes only the copy. Any attributes
        // added to the original before this call are carried into the copy.
        MxAdd newRequest = (MxAdd) mvdAddOperation.getOriginalAddRequest().clone();
        try {
            aCont = new MVDInternalContext();
            aCont.bind(mvdAddOperation.getEngineData(), aTree);
            String c = mvdAddOperation.getAcl().getQName();
            // Worked example: a reversed name "a,b,c" gives the virtualization part "b,c". A name
            // with no comma is used whole.
            c = MVDOpUtilities.reverseDN(c);
            // Virtualization part is everything after the first RDN of the reversed qualified name
            String virt = "";
            int x = c.indexOf(",");
            if (x < 0) {
                virt = c;
            } else {
                virt = c.substring(x + 1);
            }
            String fixedDn = MVDUtilities.fixStartingPoint(newRequest.getDn(), aNestedDN, virt);
            newRequest.setDn(fixedDn);
            MxResponse aResp = aCont.answerRequest(newRequest);
            // The context is closed as soon as the answer arrives. Setting it to null keeps the
            // catch and finally blocks from closing it a second time.
            aCont.close(); aCont = null;
            if (aResp.isOK()) {
                MVDLogger.Log(new StringBuffer().append(operationStr).append(" operation: master add succeeded").toString(), 2);
            } else {
                MVDLogger.Log(new StringBuffer().append(operationStr).append(" operation: master add failed").toString(), 2);
            }
            return aResp;
        } catch (Exception e) {
            // Close here, before logging and rethrowing. The finally block sees null and skips the
            // close.
            if (aCont != null) {
                aCont.close(); aCont = null;
            }
            MVDLogger.Log(new StringBuffer().append(operationStr).append(" operation: master add failed").toString(), 2);
            throw e;
        } finally {
            if (aCont != null) {
                aCont.close(); aCont = null;
            }
        }
    }

    /*  (non-Javadoc)
     * @see com.sap.idm.vds.message.MxOperation#mxperform()
     */
    public MxResponse mxperform() {
        try {

            MVDLogger.Log("*** Starting add evaluation phase *** ", 2);
            //Get acls for the operation and find on which DataSource it belongs on.
            mvdAddOperation.GetOperationAcl();

            // Basic prohibition tests, those independent of data source
            mvdAddOperation.BasicProhibitionTests();

            // request attribute preparation, those independent of data source
            mvdAddOperation.ReqAttributePreparationBasic();

            // Is it belongs on LDAP data source or provisioning, multisearch group?
            if (mvdAddOperation.getDataSource() != null) {
                //Based on data source, check if this is an allowed operation
                mvdAddOperation.DSDependantProhibitionTests();

                //Based on data source, perform some ldap attribute modification
                mvdAddOperation.ReqAttributePreparationDSSependant();

                // Carry out alocal add, if its doable
                mvdAddOperation.CarryOutMVDAdd();

            } else if (mvdAddOperation.getJoinGroup() != null) {
                // first figure out which DS to use and for which DN, in the end call perform with the right DN on the right
                //data source

                //Find out which one is master and which one to use
                MVDJoinGroup aJoinG = mvdAddOperation.getJoinGroup();
                MVDSource mst = aJoinG.getMaster();
                if (mst == null) {
                    MVDLogger.Log(new StringBuffer().append("Master source is not set ").append(aJoinG.getName()).toString(),
                            7);
                    throw new MVDException(-1022);
                }
                int aTree = mst.getTree();
                String aNestedDN = mst.getNestedDN();

                // For a join group, the add is sent only to the master source's tree and nested
                // DN.
                return executeInternalAdd("Join", aTree, aNestedDN);

            } else if (mvdAddOperation.getDynamicAddGroup() != null) {
                // first figure out which DS to use and for which DN, in the end call perform with the right DN on the right
                //data source

                //Find out which one is master and which one to use
                MVDDynamicAddGroup aProvG = mvdAddOperation.getDynamicAddGroup();
                MVDSource mst = aProvG.getMaster();
                if (mst == null) {
                    MVDLogger.Log(new StringBuffer().append("Master source is not set ").append(aProvG.getName()).toString(),
                            7);
                    throw new MVDException(-1022);
                }

                try {
                    // This must run before executeInternalAdd, because that method clones the
                    // original request. Attributes added here therefore reach the master.
                    ImplicitAttributes.doDynamicAddGroupFixing(aProvG, mvdAddOperation.getOriginalAddRequest(), mEng);
                } catch (Exception e) {
                    MVDLogger.Log(new StringBuffer().append("Dynamic add failed (extending attributes): ").append(e.getMessage()).toString(), 2);
                    // Any failure while extending attributes is reported with the same code as a
                    // missing master.
                    throw new MVDException(-1022);
                }
                
                int aTree = mst.getTree();
                String aNestedDN = mst.getNestedDN();
                return executeInternalAdd("Dynamic add", aTree, aNestedDN);

            } else if (mvdAddOperation.getDataSourceSequentialGroup() != null) {
                //if group has serverselect class set, then select source based on it, if it fails, select
                //default source
                MVDSource targetSource = null;
                
                //Find out which one is master and which one to use
                MVDDataSourceSequentialGroup aSeqG = mvdAddOperation.getDataSourceSequentialGroup();
            
                // The select class is only a preference. Any failure in this block leaves
                // targetSource null, and the master source is used instead.
                if(aSeqG.isEnableServerSelectClass()) {
                    try {
                        MVDServerSelectInterface multi = mEng.getEngineData().getInitiatedMultiSearchObject(aSeqG.getServerSelectClass(), mEng.getEngineGs()); // Multi search engine
                    
                        Vector ds = aSeqG.IncludedDS();
                        Server[] ids = new Server[ds.size()];
                        int i = 0;
        
                        // Lets tell where we can search
                        HashMap mapping = new HashMap();
                        Iterator iter = ds.iterator();
                        while (iter.hasNext()) {
                            MVDSource source = (MVDSource) iter.next();
                            // The source ID must parse as an integer. A NumberFormatException is
                            // caught below and leads to the master fallback.
                            int id = Integer.parseInt(source.getSrcID());
                            ids[i++] = new Server(id, source.getDisplayName(), source.getUserData());
                            // This maps IDs back to sources, so the Server returned by the select
                            // class can be resolved to an MVDSource.
                            mapping.put(new Integer(id),source);
                        }

                        // Run the select class
                        MVDHashMap params = new MVDHashMap();
                        params.put("LDAP_DN", mvdAddOperation.getDNOfTheOriginalRequest());
                        params.put("LDAP_DATA", mvdAddOperation.getOriginalAddRequest().getAttrSetAndValues());
                        
                        Server selectedserver = multi.add(ids, params);

                        if(selectedserver != null) {
                            // A returned server whose ID was not offered in ids is treated the
                            // same as no selection.
                            MVDSource s = (MVDSource) mapping.get(new Integer(selectedserver.getId()));
                            if (s != null) {
                                targetSource = s;
                            } else {
                                targetSource = null;
                                MVDLogger.Log("Multisearch group: Selected server not in the list of available servers", 2);
                            }
                        } else {
                            targetSource = null;
                            MVDLogger.Log("Multisearch group: No server selected", 2);
                        }
                    
                    } catch (Exception e) {
                        MVDLogger.Log("Multisearch group: Exception selecting server", 7, e);
                        targetSource = null;
                    }
                }

                // This is reached when no select class is enabled or selection failed. The master
                // source must then be set.
                if(targetSource == null) {
                    targetSource = aSeqG.MasterSource();
                    if (targetSource == null) {
                        MVDLogger.Log(new StringBuffer().append("Master source is not set ").append(aSeqG.NiceName()).toString(),
                                7);
                        throw new MVDException(-1022);
                    }
                }
                
                int aTree = targetSource.getTree();
                String aNestedDN = targetSource.getNestedDN();
                return executeInternalAdd("Unlinked", aTree, aNestedDN);
                
            } else if (mvdAddOperation.getProvisioningGroup() != null) {
                // The provisioning group handles the add itself. Unless process throws, execution
                // falls through to the generic OK response below.
                mvdAddOperation.getProvisioningGroup().process(mvdAddOperation);

            } else if (mvdAddOperation.getLoadBalancingGroup() != null) {
                MxResponse aResp = null;
                try {
                    // The loop ends only when a result is not "unavailable", or when getSource
                    // throws NoSuchElementException. Each unavailable result is reported with
                    // operationFailed before the next attempt.
                    do {
                        LoadBalancingGroupContainer lbg = mvdAddOperation.getLoadBalancingGroup();
                        MVDSource src = lbg.getSource(1);
                        int aTree = src.getTree();
                        String aNestedDN = src.getNestedDN();
                        aResp = executeInternalAdd("LoadBalancing", aTree, aNestedDN);
                        if (MxResultCodes.isUnavailable(aResp.getCode())) {
                            lbg.operationFailed();
                        }
                    } while (MxResultCodes.isUnavailable(aResp.getCode()));
                    return aResp;
                } catch (NoSuchElementException e) {
                    // aResp is still null when the very first getSource call throws.
                    if (aResp == null) {
                        aResp = new MxResponse();
                    }
                    // 52 is the LDAP "unavailable" result code, returned when no source is left to
                    // try.
                    aResp.setError(52, "");
                    return aResp;
                }

            } else if (mvdAddOperation.getFailoverGroup() != null) {
                MxResponse aResp = null;
                try {
                    // This follows the same retry rule as the load-balancing loop: repeat while
                    // unavailable, and stop with 52 once getSource throws NoSuchElementException.
                    do {
                        FailoverGroupContainer failover = mvdAddOperation.getFailoverGroup();
                        MVDSource src = failover.getSource();
                        int aTree = src.getTree();
                        String aNestedDN = src.getNestedDN();
                        aResp = executeInternalAdd("FailOver", aTree, aNestedDN);
                        if (MxResultCodes.isUnavailable(aResp.getCode())) {
                            failover.operationFailed();
                        }
                    } while (MxResultCodes.isUnavailable(aResp.getCode()));
                    return aResp;
                } catch (NoSuchElementException e) {
                    if (aResp == null) {
                        aResp = new MxResponse();
                    }
                    aResp.setError(52, "");
                    return aResp;
                }
            }

            //Fill in the response for returning
            MxResponse lm = new MxResponse();
            lm.setOK();
            return lm;

        } catch (MVDException e) {
            int opRes = e.errNumber();
            String opMess = e.errMessage();
            int opTmp;
            String errTmp;

            // An error number of 0 still goes through the MVDError mapping, but it is logged as
            // "no error".
            if (opRes == 0) {
                opTmp = MVDError.GetMapping(opRes);
                errTmp = MVDError.GetAdditionalInfo(opRes);
                MVDLogger.Log("Exception - but no error", 2);
            }else if (opRes < -1000) {//Is this some of the pre-produced errors?
                opTmp = MVDError.GetMapping(opRes);
                errTmp = MVDError.GetAdditionalInfo(opRes);
                if (opRes != -1200) {
                    MVDLogger.Log(new StringBuffer().append("Exception: ").append(errTmp).toString(), 4, e);
                } else {
                    MVDLogger.Log("Exception - but no error", 2);
                }
            } else {
                if (opMess != null && opMess.length() > 0) {
                        MVDLogger.Log(new StringBuffer().append("Exception: ").append(opMess).toString(), 6);
                }
                // Any other number is used directly as the result code, with the exception message
                // as the info text.
                opTmp = opRes;
                errTmp = opMess ;
            }
            MVDLogger.Log(new StringBuffer().append("Returning: opResult:").append(opTmp).append(",info: (").append(errTmp).append(")").toString(), 2);

            // Report error
            mvdAddOperation.getEngineData().MvdDebit().SetResultCode(opTmp);
            mvdAddOperation.getEngineData().MvdDebit().SetResultMessage(errTmp);

            //Fill in the response for returning
            MxResponse lm = new MxResponse();
            lm.setError(opTmp, errTmp);
            return lm;

        } catch (Exception e) {
            MVDLogger.Log(new StringBuffer().append("Exception on add: ").append(e.getMessage()).toString(),
                    7, e);

            //Fill in the response for returning
            MxResponse lm = new MxResponse();
            // Any non-MVD exception becomes result code 2 with an empty message. Details appear
            // only in the log.
            lm.setError(2, "");
            return lm;

        } finally {
            // handle events for added entry
            if (mvdAddOperation.getDataSource() != null) {
                mvdAddOperation.handleEvents();
            }
        }
    }
}
