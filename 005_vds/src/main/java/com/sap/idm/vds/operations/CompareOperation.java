/*
 * Answers an LDAP compare request by running the ACL, prohibition and attribute-preparation steps
 * on the wrapped MVDCompareOperation. It then either compares directly against the configured data
 * source or, when none is set, picks one source from the configured group and re-issues a copy of
 * the request there through a new MVDInternalContext. Groups are checked in a fixed order (join,
 * dynamic add, sequential, provisioning, load balancing, failover), and the first one that is set
 * decides. An MVDException ends the work early, and its number becomes the response code, which is
 * also recorded on the engine's debit object.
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
import com.sap.idm.vds.config.MVDProvisioningGroup;
import com.sap.idm.vds.config.MVDSource;
import com.sap.idm.vds.message.MxCompare;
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

/**
 *
 * Compare operation.
 *
 * Runs either a standard compare against a data source or a linked compare
 * through the master source of a group, without a dedicated
 * multiplexing/unmultiplexing layer.
 *
 */
public class CompareOperation implements MxOperation
{
    /**
     * Holds the per-request state (ACL, engine data, the original compare request and its DN) that
     * mxperform and both internal helpers read; it is set once in the constructor.
     */
    MVDCompareOperation mvdCompareOperation = null;

    /**
     * Constructor for compare operation
     * @param mxrequest
     * @param aEng
     */
    public CompareOperation(MxRequest mxrequest, Engine aEng)
    {
	mvdCompareOperation = new MVDCompareOperation(mxrequest, aEng);
    }

    /**
     * Internal method, it executes an MxSearch on base space, it is needed
     * to determine units which may require compare in linked mode
     * Problem here is also reference - this internal MVDInternalContext search
     * could trigger another search, but since this is base search, hopefully
     * there is no cascading and not much overhead there
     *
     * @param operationStr for logging when this method is called
     * @param aTree parsing tree from which the search should be executed
     * @param aNestedDN nested DN based on which the search should be executed
     * @return the search results, or an error result if the search failed
     */
    private MVDSearchResults executeInternalBaseSearch(String operationStr, int aTree, String aNestedDN)
    {
	MVDInternalContext aCont = null;
	MxSearch newRequest = new MxSearch();
	try
	{
	    aCont = new MVDInternalContext();
	    // Binds the internal context to the chosen source's tree so the probe search is answered
	    // within that tree.
	    aCont.bind(mvdCompareOperation.getEngineData(), aTree);
	    String qualifiedName = mvdCompareOperation.getAcl().getQName();
	    qualifiedName = MVDOpUtilities.reverseDN(qualifiedName);
	    String virt = "";
	    // Keeps everything after the first comma of the reversed qualified name, or the whole name
	    // if there is no comma; for example "x,y,z" gives virt "y,z".
	    int commaPos = qualifiedName.indexOf(",");
	    if (commaPos < 0)
	    {
		virt = qualifiedName;
	    }
	    else
	    {
		virt = qualifiedName.substring(commaPos + 1);
	    }
	    // Builds the starting point inside the target tree from the original request DN, the
	    // source's nested DN and virt.
	    String fixedDn = MVDUtilities.fixStartingPoint(
			  mvdCompareOperation.getDNOfTheOriginalRequest(), aNestedDN, virt);
	    //set the fixed master dn
	    newRequest.setStartingPoint(fixedDn);
	    //searchmust be limited to location check
	    newRequest.setSizeLimit(1);
	    newRequest.setRequestedFilter("objectclass=*");
	    newRequest.setOperationScope(0);
	    MxResponse aResp = aCont.answerRequest(newRequest);
	    // Closed here and set to null so that neither the catch nor the finally closes it a second
	    // time.
	    aCont.close();
	    aCont = null;
	    // Maps the DNs in the response back from the nested DN to the virtual form before
	    // returning.
	    aResp.fixStartingPoint(virt, aNestedDN);
	    if (!aResp.isOK())
	    {
		//search failed
		MVDLogger.Log(
			  operationStr + " operation: master search failed: ", 2);
	    }
	    // If the response is not an MVDSearchResults, the ClassCastException lands in the catch
	    // and an error result is returned instead.
	    return (MVDSearchResults) aResp;
	}
	catch (Exception e)
	{
	    if (aCont != null)
	    {
		aCont.close();
		aCont = null;
	    }
	    MVDLogger.Log(operationStr + " operation: master search failed: ", 2);
	    // Failure is returned as an error result with code 2 rather than thrown, so the
	    // sequential-group loop can go on to the next source.
	    MVDSearchResults errres = new MVDSearchResults();
	    errres.setError(2, operationStr + " operation: master search failed: " + e.getMessage());
	    return errres;
	}
	finally
	{
	    if (aCont != null)
	    {
		aCont.close();
		aCont = null;
	    }
	}
    }

    /**
     * Internal method for linked compare.
     * Runs a copy of the original compare request against the given tree,
     * with the starting point fixed to the nested DN.
     *
     * @param operationStr for logging
     * @param aTree tree where the internal compare is executed
     * @param aNestedDN nested DN where the compare is executed
     * @return MxResponse from the internal compare
     */
    private MxResponse executeInternalCompare(String operationStr, int aTree, String aNestedDN)
	    throws Exception
    {
	MVDInternalContext aCont = null;
	// Works on a clone so the original request keeps its starting point, which matters because
	// load-balancing and failover retries call this method again.
	MxCompare newRequest = (MxCompare) mvdCompareOperation.getOriginalMxCompareRequest().clone();
	try
	{
	    aCont = new MVDInternalContext();
	    aCont.bind(mvdCompareOperation.getEngineData(), aTree);
	    String qualifiedName = mvdCompareOperation.getAcl().getQName();
	    qualifiedName = MVDOpUtilities.reverseDN(qualifiedName);
	    String virt = "";
	    int commaPos = qualifiedName.indexOf(",");
	    if (commaPos < 0)
	    {
		virt = qualifiedName;
	    }
	    else
	    {
		virt = qualifiedName.substring(commaPos + 1);
	    }
	    String fixedDn = MVDUtilities.fixStartingPoint(
			  mvdCompareOperation.getDNOfTheOriginalRequest(), aNestedDN, virt);
	    //set the master dn
	    newRequest.setStartingPoint(fixedDn);
	    MxResponse aResp = aCont.answerRequest(newRequest);
	    aCont.close();
	    aCont = null;
	    // The code only selects the log text; the response is returned unchanged whatever its
	    // code.
	    if (aResp.getCode() == MxResultCodes.LDAP_COMPARE_TRUE)
	    {
		MVDLogger.Log(
			  operationStr + " operation: master compare succeeded", 2);
	    }
	    else
	    {
		MVDLogger.Log(
			  operationStr + " operation: master compare failed", 2);
	    }
	    return aResp;
	}
	catch (Exception e)
	{
	    if (aCont != null)
	    {
		aCont.close();
		aCont = null;
	    }
	    MVDLogger.Log(operationStr + " operation: master compare failed", 2);
	    // Rethrown so mxperform's catch blocks turn it into a response code.
	    throw e;
	}
	finally
	{
	    if (aCont != null)
	    {
		aCont.close();
		aCont = null;
	    }
	}
    }

    /**
     * Standard compare execution
     */
    public MxResponse mxperform()
    {
	try
	{
	    MVDLogger.Log("*** Starting compare evaluation phase *** ", 2);
	    // Must run first, because every later step, and the branch choice, reads getAcl().
	    mvdCompareOperation.GetOperationAcl();
	    MVDLogger.Log(
		      "Compare attribute: " + mvdCompareOperation.getOriginalMxCompareRequest().getCompAttr(), 2);

	    // Preparation of request attributes
	    //1. Prohibition tests
	    mvdCompareOperation.BasicProhibitionTests();
	    //2. Preparation of request attributes
	    mvdCompareOperation.ReqAttributePreparationBasic();

	    //decide between standard (request to DS) and linked compare
	    if (mvdCompareOperation.getAcl().getDataSource() != null)
	    {
		//standard compare

		//1. Prohibition tests - DS dependant
		mvdCompareOperation.DSDependantProhibitionTests();
		//2. Preparation of request attributes - DS dependant
		mvdCompareOperation.ReqAttributePreparationDSSependant();

		// A compare result is reported by throwing an MVDException whose number carries the code;
		// a normal return falls through to the LDAP_COMPARE_TRUE response at the end of the try.
		mvdCompareOperation.CarryOutMVDCompare();
	    }
	    else
	    {
		//no ds set - linked compare
		if (mvdCompareOperation.getJoinGroup() != null)
		{
		    MVDJoinGroup aJoinG = mvdCompareOperation.getJoinGroup();
		    MVDSource mst = aJoinG.getMaster();
		    if (mst == null)
		    {
			MVDLogger.Log("Master source is not set " + aJoinG.getName(), 7);
			// -1022 is below -1000, so the MVDException catch maps it through MVDError to a result
			// code and extra info.
			throw new MVDException(-1022);
		    }
		    int aTree = mst.getTree();
		    String aNestedDN = mst.getNestedDN();
		    return executeInternalCompare("Join", aTree, aNestedDN);
		}
		if (mvdCompareOperation.getDynamicAddGroup() != null)
		{
		    MVDDynamicAddGroup aProvG = mvdCompareOperation.getDynamicAddGroup();
		    MVDSource mst = aProvG.getMaster();
		    if (mst == null)
		    {
			MVDLogger.Log("Master source is not set " + aProvG.getName(), 7);
			throw new MVDException(-1022);
		    }
		    int aTree = mst.getTree();
		    String aNestedDN = mst.getNestedDN();
		    return executeInternalCompare("Dynamic add", aTree, aNestedDN);
		}
		if (mvdCompareOperation.getAcl().getDataSourceSequentialGroup() != null)
		{
                       MVDSource targetSource = null;
			MVDDataSourceSequentialGroup aSeqG =
			     mvdCompareOperation.getDataSourceSequentialGroup();
			    if (aSeqG.isEnableServerSelectClass())
			    {

				try
				{
			
					// With a server select class enabled, a select object is asked to choose among
					// the group's sources; any exception in this block leaves targetSource null so
					// the probing fallback below runs.
					MVDServerSelectInterface multi = mvdCompareOperation.getEngineData().getInitiatedMultiSearchObject(aSeqG.getServerSelectClass(),mvdCompareOperation.EngineGs());
						
					Vector ds =aSeqG.IncludedDS();
					Server[] ids = new Server[ds.size()];
					int i = 0;
					HashMap mapping = new HashMap();
					Iterator iter = ds.iterator();
					while (iter.hasNext())
					{
						MVDSource source = (MVDSource) iter.next();
						// Source IDs must parse as integers; a NumberFormatException here is
						// caught below and leads to the fallback.
						int id = Integer.parseInt(source.getSrcID());
						ids[i++] = new Server(id , source.getDisplayName(), source.getUserData());
						mapping.put(new Integer(id), source);
					}

					MVDHashMap params = new MVDHashMap();
					params.put("LDAP_DN", mvdCompareOperation.getDNOfTheOriginalRequest());
					
					// The select object gets the server list and the original DN under "LDAP_DN"
					// and returns the chosen server, or null.
					Server selectedserver =  multi.delete(ids , params);
					if (selectedserver != null)
					{
						// The chosen server's id is mapped back to its MVDSource; an id not in the
						// map counts as no selection.
						MVDSource  mappedSource = (MVDSource)mapping.get(new Integer(selectedserver.getId()));
						if (mappedSource != null) 
						{
							targetSource = mappedSource;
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
				catch(Exception e)
				{
					MVDLogger.Log("Multisearch group: Exception selecting server", 7, e);
					targetSource = null;
				}

				
				}							
			// Fallback: probes each included source in order with a base search and takes the
			// first that returns exactly one entry. For example, with sources A, B and C, if A
			// returns 0 entries and B returns 1, B is chosen and C is never searched.
			if (targetSource == null)
				{	    			    
			    Vector v = aSeqG.IncludedDS();
			    //try knowing source
			    for (int idx = 0; idx < v.size(); idx++)
			    {
				MVDSource mst = (MVDSource) v.elementAt(idx);
				int aTree = mst.getTree();
				String aNestedDN = mst.getNestedDN();
				MVDSearchResults res = executeInternalBaseSearch("DataSourceSequentialGroup", aTree, aNestedDN);
				if (res.isOK() && res.size() == 1)
				{
				    // found the owner!
				    targetSource = mst;
				    break;
				}
			    }
			}
			// If no source was found, control reaches the no-such-object response below without
			// checking any other group type.
			if (targetSource != null)
			{
			    int aTree = targetSource.getTree();
			    String aNestedDN = targetSource.getNestedDN();
			    return executeInternalCompare("Unlinked", aTree, aNestedDN);
			}
		}
		else
		{
		    if (mvdCompareOperation.getAcl().getProvisioningGroup() != null)
		    {
			MVDProvisioningGroup aProvG = mvdCompareOperation.getProvisioningGroup();
			MVDSource mst = aProvG.getMaster();
			if (mst == null)
			{
			    MVDLogger.Log("Master source is not set " + aProvG.getName(), 7);
			    throw new MVDException(-1022);
			}
			int aTree = mst.getTree();
			String aNestedDN = mst.getNestedDN();
			return executeInternalCompare("Provisioning", aTree, aNestedDN);
		    }
		    else
		    {
			if (mvdCompareOperation.getLoadBalancingGroup() != null)
			{
			    MxResponse aResp = null;
			    try
			    {
				int code = 0;
				// Retries while the result code counts as unavailable, calling operationFailed
				// each time so the container can move on; any other code, including a compare
				// false, ends the loop.
				do
				{
				    LoadBalancingGroupContainer lbg =
					 mvdCompareOperation.getLoadBalancingGroup();
				    MVDSource src = lbg.getSource(0);
				    int aTree = src.getTree();
				    String aNestedDN = src.getNestedDN();
				    aResp = executeInternalCompare("LoadBalancing", aTree, aNestedDN);
				    code = aResp.getCode();
				    if (MxResultCodes.isUnavailable(code))
				    {
					lbg.operationFailed();
				    }
				}
				while (MxResultCodes.isUnavailable(code));
				return aResp;

			    }
			    catch (NoSuchElementException e)
			    {
				if (aResp == null)
				{
				    aResp = new MxResponse();
				}
				aResp.setError(MxResultCodes.LDAP_UNAVAILABLE, "");
				return aResp;
			    }
			}
			else
			{
			    if (mvdCompareOperation.getFailoverGroup() != null)
			    {
				MxResponse aResp = null;
				try
				{
				    int code = 0;
				    // Same retry pattern as load balancing, but the failover container supplies
				    // the next source through getSource().
				    do
				    {
					FailoverGroupContainer failover =
					     mvdCompareOperation.getFailoverGroup();
					MVDSource src = failover.getSource();
					int aTree = src.getTree();
					String aNestedDN = src.getNestedDN();
					aResp = executeInternalCompare("FailOver", aTree, aNestedDN);
					code = aResp.getCode();
					if (MxResultCodes.isUnavailable(code))
					{
					    failover.operationFailed();
					}
				    }
				    while (MxResultCodes.isUnavailable(code));
				    return aResp;
				}
				catch (NoSuchElementException e)
				{
				    if (aResp == null)
				    {
					aResp = new MxResponse();
				    }
				    aResp.setError(MxResultCodes.LDAP_UNAVAILABLE, "");
				    return aResp;
				}
			    }
			}
		    }
		}
		//no source could be determined for the linked compare
		MVDLogger.Log("Compare operation: no source found for the entry", 2);
		MxResponse response = new MxResponse();
		//no such object
		response.setError(32, "");
		return response;
	    }
	    //ok
	    MxResponse response = new MxResponse();
	    MVDLogger.Log("Compare operation OK", 2);
	    response.setError(MxResultCodes.LDAP_COMPARE_TRUE, "");
	    return response;
	}
	catch (MVDException e)
	{
	    // Turns the exception number into a response code: 0 means compare true, values below
	    // -1000 are mapped through MVDError, and any other value is used as the LDAP code
	    // directly.
	    int opRes;
	    String opMess;
	    int opTmp;
	    String errTmp;
	    opRes = e.errNumber();
	    opMess = e.errMessage();
	    if (opRes == 0)
	    {
		opTmp = MxResultCodes.LDAP_COMPARE_TRUE;
		errTmp = "";
		MVDLogger.Log("Compare operation OK", 2);
	    }
	    else
	    {
		if (opRes < -1000)
		{
		    opTmp = MVDError.GetMapping(opRes);
		    errTmp = MVDError.GetAdditionalInfo(opRes);
		    // -1200 is still mapped, but it is logged at a lower level as an exception with no
		    // error.
		    if (opRes == -1200)
		    {
			MVDLogger.Log("Exception - but no error", 2);
		    }
		    else
		    {
			MVDLogger.Log("Exception: " + errTmp, 7, e);
		    }
		}
		else
		{
		    if (opRes == MxResultCodes.LDAP_COMPARE_TRUE)
		    {
			MVDLogger.Log("Compare operation OK", 2);
			opTmp = opRes;
			errTmp = e.errMessage();
		    }
		    else
		    {
			if (opRes == MxResultCodes.LDAP_COMPARE_FALSE)
			{
			    MVDLogger.Log("Compare operation failed", 2);
			    opTmp = opRes;
			    errTmp = e.errMessage();
			}
			else
			{
			    // Other codes are only logged when the exception carries a message.
			    if (opMess != null && opMess.length() > 0)
			    {
				MVDLogger.Log("Exception: " + opMess, 6);
			    }
			    opTmp = opRes;
			    errTmp = e.errMessage();
			}
		    }
		}
	    }
	    MVDLogger.Log("Returning: opResult:" + opTmp + ",info: (" + errTmp + ")", 2);
	    // Records the final code and message on the engine's debit object as well as in the
	    // response.
	    mvdCompareOperation.getEngineData().MvdDebit().SetResultCode(opTmp);
	    mvdCompareOperation.getEngineData().MvdDebit().SetResultMessage(errTmp.toString());
	    MxResponse response = new MxResponse();
	    response.setError(opTmp, errTmp);
	    return response;
	}
	catch (Exception e)
	{
	    MVDLogger.Log("Exception on compare: " + e.getMessage(), 7, e);
	    MxResponse response = new MxResponse();
	    response.setError(2, "");
	    return response;
	}
	finally
	{
	    //trigger events on the data source, since no compare event is defined
	    if (mvdCompareOperation.getDataSource() != null)
	    {
		mvdCompareOperation.handleEvents();
	    }
	}
    }
}
