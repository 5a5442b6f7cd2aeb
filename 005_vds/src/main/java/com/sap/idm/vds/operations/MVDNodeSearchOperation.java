/*
 * Runs one search against one configured directory node on behalf of a parent search operation,
 * then filters and reshapes the entries that come back. The parent builds the object.
 * SetNodeSearchProperties binds it to an access-control node and rewrites the starting point and
 * scope of its own request copy. EvaluateAndPrepareNode checks the rule, the permission and the
 * object class, and trims attributes, filter and limits. JustDoIt then dispatches on node type and
 * on whichever group or data source is set, and PostNodeProcessResults cleans the entries and
 * derives mErrorNumber and mErrorMessage. All steps share mLocalRequest, mGeneralResults and the
 * error fields, so they must run in that order.
 */
package com.sap.idm.vds.operations;

import com.sap.idm.vds.AbstractOperation;
import com.sap.idm.vds.AbstractRootDSE;
import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDAttributeFixInterface;
import com.sap.idm.vds.MVDDebitInfo;
import com.sap.idm.vds.MVDEngineData;
import com.sap.idm.vds.MVDError;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDInternalContext;
import com.sap.idm.vds.MVDInternalSearchResults;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDServerSelectInterface;
import com.sap.idm.vds.MVDStatistics;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.PartialResultCallbackHandler;
import com.sap.idm.vds.Server;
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
import com.sap.idm.vds.config.MVDSource;
import com.sap.idm.vds.filter.MVDFilterUtil;
import com.sap.idm.vds.implicitattr.ImplicitAttributes;
import com.sap.idm.vds.ldapv3.PartialAttributeList;
import com.sap.idm.vds.message.MxEntry;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxResultCodes;
import com.sap.idm.vds.message.MxSearch;
import com.sap.idm.vds.util.MVDOpUtilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

public class MVDNodeSearchOperation {
	private MVDSearchOperation			mSearchParent;
	private MVDCommonAMDOperation		mAMDParent;
	/**
	 * The node's own request object, built from the parent's original request in the constructor;
	 * preparation steps change its starting point, scope, limits, attributes and filter, while
	 * object-class tests and limit comparisons read the parent's original request instead.
	 */
	private MxSearch					mLocalRequest = null;

	private MVDRule						mRule;
	private MVDAcl						mAcl;
	/**
	 * These group and data-source references are copied from the ACL node; JustDoIt,
	 * EvaluateAndPrepareNonStaticNode, EvaluateAndPrepareNode and PostNodeProcessResults each test
	 * them in their own if-else order, so when several are set only the first one in that method's
	 * chain is used.
	 */
	private MVDDataSourceSequentialGroup	mDataSourceSequentialGroup;
	private MVDDynamicAddGroup			mDynamicAddGroup;
	private MVDJoinGroup				mJoinGroup;
	private MVDDataSource				mDataSource;
	private MVDProvisioningGroup 		mProvisioningGroup;
    private LoadBalancingGroupContainer mLoadBalancingGroup;
	private FailoverGroupContainer mFailoverGroup;
	// 11 = RootDSE, 22 = static, 33 = virtual, 44 = statistic fetch
	private int							mNodeType;

	/**
	 * Rebuilt just before most log calls, because many methods overwrite it with their own prefix.
	 */
	private String						logPrefix;
	/**
	 * Replaced wholesale by most JustDoIt branches, but accumulated entry by entry by the
	 * sequential group loop and by RunOnSingleDS when a connection string is given.
	 */
	private MVDSearchResults			mGeneralResults;
	/**
	 * Starts at -1 and is later set either by a preparation failure or by SetNodeErrorCode and the
	 * post-processing methods.
	 */
	private int							mErrorNumber;
	private String						mErrorMessage;

	/**
	 * Holds one result set per data source queried by the sequential group branch, including
	 * failed ones, so FetchSequentialResultCode can merge their codes and messages.
	 */
	Vector								mVectorOfSearchResults = new Vector();
	/**
	 * When true, both preparation paths also clean requested attributes by mDSAdditionalAttributes
	 * and mark the node as not taking part once every attribute has been cleaned away.
	 */
	boolean								mPartOfJoin = false;
	boolean								mFilterCritical = false;
	Vector mDSAdditionalAttributes = new Vector();

	/**
	 * Empty until RunOnSingleDS computes a DB filter; FixFilterByDataSource may set the sentinel
	 * "IGNORED_FILTER", which RunOnSingleDS then passes on unchanged instead of recomputing.
	 */
	private String						mNodeRequestedDBFilter = "";

	// Init Time Operations
	public MVDNodeSearchOperation(MVDSearchOperation mvdSearchOp) {
		// Defaults every configuration reference to null and the node type to 22 (static);
		// SetNodeSearchProperties or SetNodeType must run before the node is evaluated.
		mSearchParent = mvdSearchOp;
		mErrorNumber = -1;
		mErrorMessage = "";
		mGeneralResults = new MVDSearchResults();
		mAcl = null;
		mRule = null;
		mDataSource = null;
		mDataSourceSequentialGroup = null;
    	mLoadBalancingGroup = null;
    	mProvisioningGroup = null;
        mDynamicAddGroup = null;
		mJoinGroup = null;
		mFailoverGroup = null;
		mNodeType = 22;
		mRule = mvdSearchOp.mRule;
		// A separate MxSearch is built from the original request, so setStartingPoint,
		// setOperationScope and the limit setters called later act on this node's object rather
		// than on the parent's request.
		mLocalRequest = new MxSearch(mvdSearchOp.OriginalRequest());
	}

	// Access Methods
	public MVDSearchResults GeneralResults () {return (mGeneralResults);}
	/**
	 * Lets a caller install a result set, for example one assembled elsewhere, before
	 * post-processing reads mGeneralResults.
	 */
	public void SetGeneralResults(MVDSearchResults msr ) {mGeneralResults = msr;}
	public int ErrorNumber () {return (mErrorNumber);}
	public String ErrorMessage () {return (mErrorMessage);}
	public MVDRule Rule () {return (mRule);}
	public MVDAcl Acl () {return (mAcl);}
	public MVDDataSource DataSource () {return (mDataSource);}
	public MVDJoinGroup JoinGroup () {return (mJoinGroup);}
    public MVDDynamicAddGroup DynamicAddGroup () { return (mDynamicAddGroup);}
	public MVDProvisioningGroup ProvisioningGroup() {return(mProvisioningGroup);}
    public LoadBalancingGroupContainer LoadBalancingGroup() {return(mLoadBalancingGroup);}
	public MVDDataSourceSequentialGroup DataSourceSequentialGroup () {return (mDataSourceSequentialGroup);}
	public FailoverGroupContainer FailoverGroup () {return (mFailoverGroup);}
	public int NodeType () {return (mNodeType);}
	public MxSearch LocalRequest () {return (mLocalRequest);}
	public MVDSearchOperation SearchParent () {return(mSearchParent);}
	public void SetNodeType (int t) {mNodeType = t;}
    public void SetLoadBalancingGroup(LoadBalancingGroupContainer aLoadBalancingGroup) {
		mLoadBalancingGroup = aLoadBalancingGroup; }
	public void setProvisioningGroup(MVDProvisioningGroup aProvisioningGroup) { 
		mProvisioningGroup = aProvisioningGroup; }
    public void setDynamicAddGroup(MVDDynamicAddGroup aProvGroup) { mDynamicAddGroup = aProvGroup; }
	public void SetJoinGroup(MVDJoinGroup aJoingroup) { mJoinGroup = aJoingroup; }
	public void SetDataSourceSequentialGroup (MVDDataSourceSequentialGroup t) {
		mDataSourceSequentialGroup = t;
	}
	public void SetFailoverGroup (FailoverGroupContainer aFailoverGroup) {
		mFailoverGroup = aFailoverGroup;
	}
	public void SetDataSource (MVDDataSource t) {mDataSource = t;}
	public void SetPartOfJoin (boolean b) {mPartOfJoin = b;}
	public void SetFilterCritical (boolean b) {mFilterCritical = b;}
	public void SetErrorNumber (int i) {mErrorNumber = i;}
	public void SetErrorMessage (String s) {mErrorMessage = s;}
	public void SetDSAdditionalAttributes (Vector v) {mDSAdditionalAttributes = v;}


    /**
     * Returns the mapping ID of a source whose mapping type is 0, and -1 for a null source or any
     * other mapping type; a type-0 source whose ID is -1 raises an exception instead of returning.
     */
    private int isSourceSingleDS(MVDSource mst) throws Exception {
    	 int mappingType = -1;	
    	 if (mst == null) return -1;
    	 mappingType = mst.getMappingType(); 
    	 // mapping type 0: the source is a single data source
    	 if (mappingType == 0) {
    		 int dsID = mst.getMappingID();
    		 // A -1 ID here would be indistinguishable from the "not a single data source" result,
    		 // so it is reported as a configuration error.
    		 if (dsID == -1) 
				throw new Exception("Misconfigured master source");
			 return dsID;    			   			
    	 }
    	 return -1;
    }
			
	/**
	 * Only join and dynamic-add groups have a master checked here, join first; every other
	 * configuration yields -1.
	 */
	public int isGroupWithMasterSingleDS() throws Exception {
    	if (mJoinGroup != null) {
    		MVDSource mst = mJoinGroup.getMaster();
    		return isSourceSingleDS(mst);
    	}    	
    	else if (mDynamicAddGroup != null) {
    		MVDSource mst = mDynamicAddGroup.getMaster();
    		return isSourceSingleDS(mst);            		    
    	}
    	return -1;
    }
    
	
	/**
	 * ns is the node search this node nests under, or null at top level; with ns the rule and
	 * starting point are inherited from it, otherwise the starting point comes from the parent's
	 * original request.
	 */
	public void SetNodeSearchProperties(MVDAcl aclNode, MVDNodeSearchOperation ns) {
		mAcl = aclNode;
		// A non-virtual ACL node is static (22) and is answered from its own description; a
		// virtual one (33) goes to a backend.
		if (mAcl.IsVirtualNode() == false) {
			mNodeType = 22;
		}
		else {	
			mNodeType = 33;
		}
		// Any of these may be null; the dispatch chains later pick the first non-null one in their
		// own order.
		mDataSource = mAcl.getDataSource();
		mDataSourceSequentialGroup = mAcl.getDataSourceSequentialGroup();
		mJoinGroup = mAcl.getJoinGroup();
        mDynamicAddGroup = mAcl.getDynamicAddGroup();
		mProvisioningGroup = mAcl.getProvisioningGroup();
	    mLoadBalancingGroup = mAcl.getLoadBalancingGroup();
	    mFailoverGroup = mAcl.getFailoverGroup();
		
		String useStartingPoint;
		int useOperationScope;
		MVDRule mTempRule;

		// The scope always comes from the original request, even when the starting point is
		// inherited from a nesting node.
		useOperationScope = mSearchParent.OriginalRequest().getOperationScope();

		if (ns == null) {
			useStartingPoint = mSearchParent.OriginalRequest().getStartingPoint();
		}
		else {
			mRule = ns.Rule();
			useStartingPoint = ns.LocalRequest().getStartingPoint();
		}

		// The rule is looked up by user name, starting point, session user group and external
		// session globals; a null result keeps the rule inherited from the parent or from ns.
		mTempRule = mAcl.FindProperRule(	mSearchParent.getEngineData().MvdDebit().UserName(),
											useStartingPoint,	
											mSearchParent.getEngineData().MvdSessionsUserGroup(),
											mSearchParent.getEngineData().ExternalSessionGs()
										);

		if (mTempRule != null) mRule = mTempRule;

		logPrefix = "(Node:"+mAcl.getQName()+"): ";
		// Scopes 0, 1 and 2 are the LDAP base, one-level and subtree values; any other value
		// leaves the starting point and scope as copied from the original request.
		switch (useOperationScope) {
			case 0:
				mLocalRequest.setStartingPoint (useStartingPoint);
				mLocalRequest.setOperationScope (useOperationScope);
				break;

			case 1:
			case 2:
				// A static node answers for its own entry only, so a one-level or subtree search
				// is turned into a base search on the node's DN, e.g. node name "ou=staff" under
				// starting point "o=corp" gives base search "ou=staff,o=corp"; an empty starting
				// point gives just "ou=staff".
				if (mNodeType == 22) {
					if (useStartingPoint.length()>0) {
						mLocalRequest.setStartingPoint(	mAcl.getNodeName()+
														","+
														useStartingPoint
													  );
					}
					else {
						mLocalRequest.setStartingPoint(mAcl.getNodeName());
					}
					mLocalRequest.setOperationScope(0);
				}
				else {
					mLocalRequest.setStartingPoint (useStartingPoint);
					mLocalRequest.setOperationScope (useOperationScope);
				}
				break;
		}
	}

	/**
	 * Returns at once for RootDSE (11) and statistics (44) nodes; for the others it reports every
	 * failure through mErrorNumber and mErrorMessage and returns normally, except that a group
	 * without its master source throws from EvaluateAndPrepareNonStaticNode.
	 */
	public void EvaluateAndPrepareNode (int myIndex) throws Exception {
		if (mNodeType == 11) return;
		if (mNodeType == 44) return;

		// Set here because the failure branches below log with this prefix.
		logPrefix = "(Node:"+mAcl.getQName()+"): ";
		
		// Rule existence
		if (mRule == null) {
			// A node with no matching rule is refused with the same mapped code as the permission
			// and object-class failures below.
			MVDLogger.Log(logPrefix+"Proper rule coudn't be found", 2);
			mErrorNumber = MVDError.GetMapping (-1200);
			mErrorMessage = "";
			return;
		}

		// Is search allowed
		if (!mRule.IsAllowed() || MVDOpUtilities.IsOperationProhibited(mRule, "SEARCH") == true) {
			// Reached when the rule itself is disallowed or marks the SEARCH operation as
			// prohibited.
			MVDLogger.Log("The operation is not alowed for this user", 2);
			mErrorNumber = MVDError.GetMapping (-1200);
			mErrorMessage = "";
			return;
		}		
		// Objectclass proper?
		if (IsProperObjectClass() == false) {		
			// The message names the first configured target in the order sequential group, dynamic
			// add, join, provisioning, load balancing, failover, then data source, or "STATIC" for
			// static nodes, and has the form "(name:code:info)".
			mErrorNumber = MVDError.GetMapping (-1200);
			String tmpName;
			if (mNodeType == 33) {
				if (mDataSourceSequentialGroup != null) tmpName = mDataSourceSequentialGroup.NiceName();
                else if (mDynamicAddGroup != null) tmpName = mDynamicAddGroup.getName();
				else if (mJoinGroup != null) tmpName = mJoinGroup.getName();
				else if (mProvisioningGroup != null) tmpName = mProvisioningGroup.getName();
				else if (mLoadBalancingGroup != null) tmpName = mLoadBalancingGroup.getName();
				else if (mFailoverGroup != null) tmpName = mFailoverGroup.getName();
				else tmpName = mDataSource.NiceName();
			}
			else {
				tmpName = "STATIC";
			}
			mErrorMessage = "("+tmpName+":"+mErrorNumber+":"+MVDError.GetAdditionalInfo(-1200)+")"; 
			return;
		}	
		// Static nodes need only filter and attribute trimming; virtual nodes must also be enabled
		// and need rule and data-source preparation.
		if (mNodeType == 22) {
			EvaluateAndPrepareStaticNode();
		}
        // NODE IS VIRTUAL
		else {
			// The enabled check uses a different order from the naming chain below: join, dynamic
			// add, sequential group, provisioning, load balancing, failover, then the plain data
			// source.
			boolean bProceed = true;
			// Is the group or data source enabled?
			if (mJoinGroup != null) bProceed = mJoinGroup.isEnabled(); 
			else if (mDynamicAddGroup != null) bProceed = mDynamicAddGroup.isEnabled();  
			else if (mDataSourceSequentialGroup != null) bProceed = mDataSourceSequentialGroup.IsAllowed(); 
			else if (mProvisioningGroup != null) bProceed = mProvisioningGroup.IsAllowed(); 
			else if (mLoadBalancingGroup != null) bProceed = mLoadBalancingGroup.isEnabled(); 
			else if (mFailoverGroup != null) bProceed = mFailoverGroup.isEnabled(); 
			else bProceed = mDataSource.IsAllowed();
			
			if (bProceed == false) {
				mErrorNumber = MVDError.GetMapping (-1200); 
				String tmpName;
				if (mDataSourceSequentialGroup != null) tmpName = mDataSourceSequentialGroup.NiceName();
				else if (mDynamicAddGroup != null) tmpName = mDynamicAddGroup.getName();
				else if (mJoinGroup != null) tmpName = mJoinGroup.getName();
				else if (mProvisioningGroup != null) tmpName = mProvisioningGroup.getName();
				else if (mLoadBalancingGroup != null) tmpName = mLoadBalancingGroup.getName();
				else if (mFailoverGroup != null) tmpName = mFailoverGroup.getName();
				else tmpName = mDataSource.NiceName();
				mErrorMessage = "("+tmpName+":"+mErrorNumber+":"+MVDError.GetAdditionalInfo(-1200)+")";
				return;
			}
			EvaluateAndPrepareNonStaticNode();
		}
	}
	
	
	/**
	 * Each pass replaces only the first token found in the fixed order avail, indexed, szl, tml,
	 * user, pwd, and passes repeat until one changes nothing; e.g. "%user%/%szl%" with user "u1"
	 * and size limit 50 becomes "%user%/50", then "u1/50", and the third pass ends the loop.
	 */
	private String doMultipleReplace(String sValue, MVDDebitInfo tmpD) {
		boolean bChanged;
		
		// 1. Touch every replace string starting with percent (%) as long as one
		//    replace has set bChanged to true.
		// 2. Sequence under which the replace strings are tested is of no importance
		//    as long as both % strings are not contained in the same value.
		// 3. as a result, every matching replace string must itself return a
		//    replaced value that HAS NO % STRING IN IT (case insensitive).
		
		do {
			bChanged = false;
			// Detection uses a lowercased copy so tokens are found whatever their case, while
			// replacement works on the original value.
			String sValueLower = sValue.toLowerCase(); 
			if (sValueLower.indexOf("%avail%") >= 0) {
				// Relies on mDataSource being set, which holds when called from RunOnSingleDS.
				sValue = MVDUtil.replace(sValue, "%avail%", mDataSource.ConfiguredAvailableFieldsKeys());	
				bChanged = true;
			}
			else if (sValueLower.indexOf("%indexed%") >= 0) {
				sValue = MVDUtil.replace(sValue, "%indexed%", mDataSource.ConfiguredIndexedFieldsKeys());	
				bChanged = true;
			}
			else if (sValueLower.indexOf("%szl%") >= 0) {
				sValue = MVDUtil.replace(sValue, "%szl%", new Integer(mLocalRequest.getSizeLimit()).toString());	
				bChanged = true;
			}
			else if (sValueLower.indexOf("%tml%") >= 0) {
				sValue = MVDUtil.replace(sValue, "%tml%", new Integer(mLocalRequest.getTimeLimit()).toString());	
				bChanged = true;
			}
			else if (sValueLower.indexOf("%user%") >= 0) {
				sValue = MVDUtil.replace(sValue, "%user%", tmpD.UserName());	
				bChanged = true;
			}
			else if (sValueLower.indexOf("%pwd%") >= 0) {
				sValue = MVDUtil.replace(sValue, "%pwd%", tmpD.UserPwd());	
				bChanged = true;
			}
		}
		while (bChanged == true);
		
		return sValue;
	}
	
	/**
	 * Special variables available (sure):
	 *   %AVAIL%   >> ConfiguredAvailableFieldsKeys
	 *   %INDEXED% >> ConfiguredIndexedFieldsKeys
	 *   %SZL%     >> size limit (current effective)
	 *   %TML%     >> time limit (current effective)
	 *   %USER%    >> user name value (from MVDDebitInfo) 
	 *   %PWD%     >> user password value (from MVDDebitInfo)
	 */
	//Expand Hashmap
	public void ExpandHashMap(HashMap h) {
		// Quick exit when the map's whole string form, keys and values together, holds no '%'; a
		// '%' anywhere, even in a key, makes every value go through the replacement loop.
		if (h.toString().indexOf("%") == -1) return;
		
		// User name and password for the %user% and %pwd% tokens come from the engine's debit
		// info.
		MVDDebitInfo tmpD = mSearchParent.getEngineData().MvdDebit();
			
		Iterator it = h.keySet().iterator();
		while (it.hasNext()) {
			String sss = (String) it.next();
			// Every value is turned into its string form, so a non-string value such as an Integer
			// 5 is stored back as the String "5".
			String sValue = h.get(sss).toString();
			sValue = doMultipleReplace(sValue, tmpD);
			
			// Putting a new value under a key that already exists is not a structural change to a
			// HashMap, so the keySet iterator stays valid.
			h.put(sss, sValue);
		}
	}
	
	
	/**
	 * -1 tells the worker below to keep the size limit of the node's request.
	 */
	private MVDSearchResults executeInternalSearch(
		final String operationStr,
		int aTree,
		String aNestedDN)
	{
		return executeInternalSearch(operationStr, aTree, aNestedDN, -1);
	}
	
	/**
	 * Runs the node's request through an internal context bound to the given tree, translating the
	 * starting point into that tree first and the returned DNs back afterwards; any exception
	 * becomes a result set with code 2 and a message, so callers never see it thrown.
	 */
	private MVDSearchResults executeInternalSearch(
		final String operationStr,
		int aTree,
		String aNestedDN,
		int aSizeLimit)
	{
		MVDInternalContext aCont=null;
		// Working on a clone keeps the starting-point and size-limit changes below out of
		// mLocalRequest, so each call in the sequential loop starts again from the node's own
		// starting point.
		MxSearch newRequest = (MxSearch) mLocalRequest.clone();

		try {
			aCont = new MVDInternalContext();
			aCont.bind(mSearchParent.getEngineData(),aTree);
				
			// The virtual base is the reversed qualified name with its first component dropped,
			// e.g. "ou=a,o=root" gives "o=root"; a name with no comma is used whole.
			String c = mAcl.getQName();//construct the virtual dn
			c = MVDOpUtilities.reverseDN(c);
			String virt = "";
			int x = c.indexOf(",");
			if (x < 0) {
				virt = c;
			}
			else {
				virt = c.substring(x+1);
			}
			// The requested starting point is rewritten against the source's nested DN and the
			// virtual base before the internal search.
			String fixedDn = MVDUtilities.fixStartingPoint(newRequest.getStartingPoint(), aNestedDN, virt);
			newRequest.setStartingPoint(fixedDn);
			// Only an explicit limit overrides the request; the sequential group uses this to ask
			// each source just for the entries still needed.
			if (aSizeLimit != -1) {
				newRequest.setSizeLimit(aSizeLimit);
			}
			// Perform the search
			MxResponse aResp = aCont.answerRequest(newRequest);
			
			// Close
			aCont.close();
			// Nulling the context here stops the catch and finally blocks from closing it a second
			// time.
			aCont = null;
			
			// Fix the resulting DNs first
			aResp.fixStartingPoint(virt,aNestedDN);
	
			// Result ok ?
			if(!aResp.isOK()) {
				MVDLogger.Log(operationStr+" operation: master search failed: ",2);
			}
			
			// A failed response is still returned as is after logging; callers decide from isOK or
			// getCode what to do.
			return (MVDSearchResults)aResp;
		}
		catch (Exception e) {
			// The context is closed here as well, because an exception can come after bind but
			// before the normal close.
			if (aCont != null) {
				aCont.close();
				aCont = null;
			}
			MVDLogger.Log(operationStr+" operation: master search failed: ",2);
			MVDSearchResults errres = new MVDSearchResults();
			errres.setError(2,operationStr+" operation: master search failed: "+e.getMessage());
			return errres;
		}
		finally {
			// The final guard only acts when an exception skipped both earlier closes.
			if (aCont != null) {
				aCont.close();
				aCont = null;
			}
		}
	}


	/**
	 * Fills mGeneralResults for the node and usually returns its entry count; other returns are 1
	 * for a static node, 0 after several errors, -99 when a load-balancing or failover source is
	 * unavailable, -999 when RunOnSingleDS returns null, and 121 after a VirtualMachineError in
	 * the statistics fetch.
	 */
	public int JustDoIt () {

		// The prefix is built only when level 2 logging is on, since it is needed only for the two
		// log lines below.
		if (MVDLogger.IsLogging(2) == true) {
			if (mNodeType == 11)	logPrefix = "(RootDSE): ";
            else if (mNodeType == 44)	logPrefix = "(Statistic fetch): ";
			else	logPrefix = "(Node:"+mAcl.getQName()+"): ";
			MVDLogger.Log(logPrefix+"Starting point:"+mLocalRequest.getStartingPoint(),2);
			MVDLogger.Log(logPrefix+"Scope:"+mLocalRequest.getOperationScope(),2);
		}
//		Fire static
		if (mNodeType == 22) {
			// A static node is answered from the ACL's description and object class with the
			// request's attributes, starting point and the user's credentials; no backend is
			// contacted and the count returned is always 1.
			MVDDebitInfo debinfo = mSearchParent.mEngineData.MvdDebit();
			
			mGeneralResults = new MVDInternalSearchResults(mLocalRequest.getRequestedAttributes(),
						mAcl.getDescription (),
						mAcl.getObjectClass(),
						mLocalRequest.getStartingPoint(),
						debinfo.UserName(), debinfo.UserPwd()
						);
			// The fixed 1 assumes the static node produces exactly its own entry.
			return(1);
		}
		else if (mNodeType == 11) {
			// With transparent authentication the last raw request is forwarded to the configured
			// authentication server and its raw reply is passed back.
			if (MVDProxy.TransparentAuth() == true) {
				int opRes=0;
				// Proxy!!! Only explicit authentication is supported!
				HashMap bHash = MVDUtilities.DoDirectServerUsingBER(	mSearchParent.getEngineData(),
																		MVDProxy.AuthServer(),
																		MVDProxy.AuthPort(),
																		mSearchParent.getEngineData().LastASNString()
																	);
				// The reply bytes are read as UTF-8 to test for the literal text "Not connected".
				byte[] bRes = (byte[])bHash.get("RAW_RESPONSE");
				String bs = MVDUtil.FromUTF8(bRes);
				// Any other reply is stored as raw bytes under code 99999, together with the
				// reply's session flag; PostNodeProcessSingleDSResult and SetNodeErrorCode treat
				// that code as a pass-through.
				if (bs.equalsIgnoreCase("Not connected") == false) {
					mGeneralResults.setTransBytes(99999,bRes);
					mGeneralResults.setSessionDestiny((String)bHash.get("SESSION_CONTINUES"));
					return(0);
				}
				else {
					// This code is stored on the result set below, where SetNodeErrorCode later
					// maps it because it is below -1000.
					opRes = -1057;
				}
				MVDLogger.Log("Explicit authentication failed, returned: 'Not connected'",2);	
				mGeneralResults.setError(opRes,"");
				return 0;
			}
			else {
				// Without transparent authentication a RootDSE object of the configured class
				// builds the entries; a null object gives error -1044 and a count of 0.
				String strnew = MVDProxy.RootDSEClass();
				
				AbstractRootDSE aroot = mSearchParent.getEngineData().getInitiatedRootDSEObject(	strnew,
																									mSearchParent.EngineGs()
																								);
				if (aroot == null) {
					mGeneralResults.setError(-1044,"");
					return(0);
				}
				
				try {
					MVDHashMap param = new MVDHashMap();
					MVDDebitInfo tmpD = mSearchParent.getEngineData().MvdDebit();
					String username = tmpD.UserName();
					String userpwd = tmpD.UserPwd();
					String clientip = tmpD.ClientIPAddress();
					String ug = tmpD.UserGroup();
					param.put("LDAP_USERNAME",(username !=null)?username:"");
					param.put("LDAP_USERPWD",(userpwd !=null)?userpwd:"");
					param.put("LDAP_CLIENTIP",(clientip !=null)?clientip:"");
					param.put("LDAP_USERGROUP",(ug !=null)?ug:"");
					Vector v = mLocalRequest.getRequestedAttributes();
					// A null or empty attribute list is treated as all attributes, passed on as
					// ["*"].
					if (v == null) {
						v = new Vector();
						v.add("*");
					}
					else if (v.size() == 0) {
						// This adds "*" to the request's own vector, so mLocalRequest keeps the
						// asterisk afterwards.
						v.add("*");
					}
					param.put("LDAP_ATTRIBUTES",v);
					mGeneralResults = aroot.rootDSE(param);
				}
				catch (Throwable ee){
					// The throwable is only logged, so mGeneralResults keeps whatever result set
					// it held before and its size is returned.
					MVDLogger.Log("Error executing RootDSE operation:"+ee.getMessage(), 6);
				}
				// For the RootDSE path the count returned is the size of whatever mGeneralResults
				// holds at this point.
				return mGeneralResults.size();
			}
            
		}
        else if (mNodeType == 44) {
            try {
                // Statistics are fetched from the shared MVDStatistics instance; an ordinary
                // throwable is logged and the previous results' size is returned.
                mGeneralResults = MVDStatistics.getInstance().fetchStatistics();
            }
			catch (VirtualMachineError vte) {
				// VirtualMachineError is handed to Globals and answered with the fixed value 121
				// instead of a size.
				Globals.blownAwayByThrowable(vte);
				return 121;
			}
            catch (Throwable ee){
                MVDLogger.Log("Error executing Statistic fetch operation:"+ee.getMessage(), 6);
            }
            return mGeneralResults.size();
        }
//		Find master source data source	
		
		else if (mJoinGroup != null) {
			//This is what will happen:
			//1. readouts form the master will be done here;
			//2. matching of slave informations will be done in the Execution part of the 
			//	 ... Join operator
			/**
			* Master lookup definition
			*/
			int aTree = mJoinGroup.getMaster().getTree();
			// The master source's tree and nested DN decide where the internal search runs; slave
			// matching happens later in doJoinGroupFixing.
			String aNestedDN = mJoinGroup.getMaster().getNestedDN();
			
			/**
			 * Now, the mandatory attributes has to go through the master
			 */
			String aMandParams = mJoinGroup.getMasterMandatoryFields();
			// The master's mandatory fields are appended only when specific attributes are
			// requested, e.g. requested [mail] with mandatory "uid,cn" becomes [mail, uid, cn]; an
			// all-attributes request already covers them.
			if ((aMandParams != null) && (aMandParams.length() > 0)) {
				Vector aMandVector = MVDUtil.splitString(aMandParams,",");
				// A nonzero result means specific attributes were requested, the same reading
				// CleanReqAttributesByRule logs for its else branch.
				if (MVDUtil.areAllAttributesRequested(mLocalRequest.getRequestedAttributes()) != 0) {
					mLocalRequest.getRequestedAttributes().addAll(aMandVector);
				}
			}
			
			// The master search uses the request prepared by rule-only preparation, with no
			// data-source filter fixing.
			MVDSearchResults ares = executeInternalSearch ("Join",aTree, aNestedDN);
			mGeneralResults = ares;
			
			// A failed master search is returned without object class or join processing.
			if (mGeneralResults.isOK() == false) return mGeneralResults.size();

			try {
				addObjectClass();
				// Joining happens only when the master returned entries and the join group accepts
				// the original request's scope.
				if ((mGeneralResults.size() > 0) &&
				    (mJoinGroup.doJoinOnOperation (mSearchParent.mOriginalRequest.getOperationScope()) == true)) {
					mGeneralResults = ImplicitAttributes.doJoinGroupFixing(	mJoinGroup,
																			mGeneralResults,
																			mSearchParent.getEngine(),
																			mLocalRequest.getRequestedAttributes(),
																			mLocalRequest.getRequestedURLFilter()
																	   );
				}
			}
			catch (Exception e) {
				// Any exception from object class or join fixing replaces the results with an
				// empty set carrying code 2, and the count is 0.
				MVDLogger.Log("Join failed: "+e.getMessage(),2);
				mGeneralResults = new MVDSearchResults();
				mGeneralResults.setError(2,"Join failed "+e.getMessage());
				return(0);
			}
			
			return mGeneralResults.size();
		}
        else if (mDynamicAddGroup != null) {
            // Dynamic-add and provisioning groups query only their master and return its results,
            // after adding the node's object class and without checking isOK.
            int aTree = mDynamicAddGroup.getMaster().getTree();
           	String aNestedDN = mDynamicAddGroup.getMaster().getNestedDN();
			MVDSearchResults ares = executeInternalSearch ("Dynamic add",aTree, aNestedDN);
			mGeneralResults = ares;
			// On a failed search this runs over whatever entries the result holds, so the count
			// may still be 0.
			addObjectClass();
			return(mGeneralResults.size());
		}
		else if (mProvisioningGroup!=null) {
			int aTree = mProvisioningGroup.getMaster().getTree();
			String aNestedDN = mProvisioningGroup.getMaster().getNestedDN();
			MVDSearchResults    ares = executeInternalSearch ("Provisioning",aTree, aNestedDN);
			mGeneralResults = ares;
			addObjectClass();
			return(mGeneralResults.size());
		}
		else if (mLoadBalancingGroup != null) {
            try {
            	// Only the first source of the load-balancing group is queried here; if it has
            	// none, the NoSuchElementException is caught below.
            	MVDSource src = mLoadBalancingGroup.getSource(0);
                int aTree = src.getTree();
				String aNestedDN = src.getNestedDN();
				MVDSearchResults ares = executeInternalSearch("LoadBalancing", aTree, aNestedDN);
				mGeneralResults = ares;
				// An unavailable code returns -99 before object class handling, leaving the failed
				// results in mGeneralResults for the caller.
				int code = mGeneralResults.getCode();
				if (MxResultCodes.isUnavailable(code)) {
					// Source unavailable: signal the caller
					return -99;
				}
				addObjectClass();
				return(mGeneralResults.size());
            }
        	catch(NoSuchElementException e) {
                // The error is set on the result set the node already held, because no new result
                // was assigned before the exception.
                mGeneralResults.setError(52,e.getMessage());
                return(0);
            }
        }
		else if (mFailoverGroup != null) {
            try {
            	// The failover container picks the source; its tree and nested DN are used the
            	// same way as in the load-balancing branch.
            	MVDSource src = mFailoverGroup.getSource();
                int aTree = src.getTree();
				String aNestedDN = src.getNestedDN();
				MVDSearchResults ares = executeInternalSearch("Failover", aTree, aNestedDN);
				mGeneralResults = ares;
				int code = mGeneralResults.getCode();
				if (MxResultCodes.isUnavailable(code)) {
					// Source unavailable: signal the caller
					return -99;
				}
				addObjectClass();
				return(mGeneralResults.size());
            }
        	catch (NoSuchElementException e) {
				// Same handling as load balancing, but with an empty message.
				mGeneralResults.setError(52,"");
                return(0);
            }

		}
		else if (mDataSourceSequentialGroup != null) {
			// nres counts kept entries and needEntries holds the remaining size limit; with a
			// limit of 0 needEntries is never decremented, so every source is asked with limit 0.
			int nres = 0;
			// This is the node's limit after SetSizeAndTimeLimitByRule, not the original
			// request's.
			int needEntries = mLocalRequest.getSizeLimit();
			MVDSource targetSource[] = null;
			MVDSearchResults msr;
			// With a server-select class configured, that class picks sources by numeric ID from
			// the group's list; a null, empty or fully unknown selection, or any exception, falls
			// back to every included source in configured order.
			if (mDataSourceSequentialGroup.isEnableServerSelectClass()) {
				try {
    				MVDServerSelectInterface multi = 
					 mSearchParent.getEngineData().getInitiatedMultiSearchObject(mDataSourceSequentialGroup.getServerSelectClass(),mSearchParent.EngineGs());
                   	MVDDataSourceSequentialGroup aSeqG = mDataSourceSequentialGroup;

                    // Sources are turned into Server objects keyed by their numeric ID, and the
                    // mapping lets the selected IDs be turned back into sources.
                    Vector ds = aSeqG.IncludedDS();
                    Server ids[] = new Server[ds.size()];
                    int i = 0;
                    HashMap mapping = new HashMap ();
                    for (Iterator iter = ds.iterator(); iter.hasNext(); )
                    {
                    	MVDSource source = (MVDSource)iter.next();

                        // A non-numeric source ID throws NumberFormatException here, which the
                        // catch below turns into the fallback to all sources.
                        int id = Integer.parseInt(source.getSrcID());
                        ids[i++] = new Server(id,source.getDisplayName(),source.getUserData());
                        mapping.put(new Integer(id), source);
                    }
					MVDHashMap params = new MVDHashMap();
					params.put("LDAP_STARTINGPOINT", mLocalRequest.getStartingPoint());
					params.put("LDAP_OPSUBTYPE", new Integer(mLocalRequest.getOperationScope()));
					String f = mLocalRequest.getRequestedURLFilter();
					// Backslashes are doubled before passing the filter, e.g. "cn=a\b" becomes
					// "cn=a\\b".
					f = MVDUtil.replace(f,"\\","\\\\");
					params.put("LDAP_URLFILTER",f);
                    // The selector receives the candidates plus starting point, scope and filter,
                    // and returns the servers to query in its own order.
                    Server searchsource[] = multi.search(ids,params);
					if (searchsource != null && searchsource.length>0)
					{
						Vector temp = new Vector();
                        for (int j = 0; j<searchsource.length;j++)
 						{
                            // IDs the selector returns that are not in the group are skipped
                            // silently.
                            MVDSource s = (MVDSource)mapping.get(new Integer(searchsource[j].getId()));
                            if (s!=null)
                                temp.add(s);
					    } 
						// Only when none of the returned IDs match is the selection dropped and
						// the fallback used.
						if (temp.size()>0)
						{
							targetSource = new MVDSource[temp.size()];
							targetSource = (MVDSource [])temp.toArray(targetSource);
						}
						else
						{
							targetSource = null; 
							MVDLogger.Log("Multisearch group: Selected server(s) not in the list of available servers", 2);
						}
					}
                    else {
						targetSource = null;
						MVDLogger.Log("Multisearch group: No server selected", 2);
					}
    		    }
	        	catch (Exception e) {
				    MVDLogger.Log("Multisearch group: Exception selecting server", 7, e);
					 targetSource = null;
			    }
			}
			// The fallback queries every included source in configured order.
			if (targetSource == null) {
				// switch default processing
				targetSource = new MVDSource[mDataSourceSequentialGroup.IncludedDS().size()];
				targetSource = (MVDSource [])mDataSourceSequentialGroup.IncludedDS().toArray(targetSource);
			}
			// Marking the accumulated set OK up front means failures show only per source in
			// mVectorOfSearchResults, except for critical sources.
			mGeneralResults.setOK();
		FOR:
			for (int ix=0; ix<targetSource.length; ++ix) {
				// Each source is queried in turn with the remaining size limit.
				MVDSource	src = targetSource[ix];

                int aTree = src.getTree();
				String aNestedDN = src.getNestedDN();
				// Passing needEntries asks each source only for the remainder, e.g. with limit 10
				// and 4 entries from the first source, the second is asked for 6.
				msr = executeInternalSearch("DataSourceSequentialGroup",aTree, aNestedDN,needEntries);
				// A critical source that fails ends the whole group with its code and message and
				// a count of 0, discarding entries gathered so far.
				if (src.isCritical() == true) {
					if ((msr == null) || (msr.isOK() == false)) {
						mGeneralResults.setError(msr.getCode(),"Critical data source failed: "+msr.getMessage());
						return 0;
					}
				}
				// A null result is skipped without being recorded.
				if (msr == null) {
					continue;
				}

					// Every non-null result is recorded, even a failed one, and its entries are
					// appended to the accumulated set.
					mVectorOfSearchResults.add(msr);
					mGeneralResults.addAll(msr);
					if (msr.size() > 0) {
						// The remainder shrinks only when a limit is in force; 0 means no limit.
						if (mLocalRequest.getSizeLimit() != 0) {
							needEntries = needEntries - msr.size();
						}
						nres = nres + msr.size();
						// For a base search the first source that returns entries decides: exactly
						// one entry is kept with object class added and 1 returned, more than one
						// returns 0.
						if (mLocalRequest.getOperationScope() == 0) {
							if (msr.size() == 1) {
								addObjectClass();
								return(1);							
							}
							else {
								MVDLogger.Log("Multisearch group processing: BASE search returned > 1 entries. Will not be returned", 2);
								return(0);
							}
						}
						// When the limit seems reached, duplicate DNs are removed and their count
						// handed back, e.g. limit 10 with 6 then 6 entries of which 3 are
						// duplicates: needEntries goes 10, 4, -2, the three removals give nres 9
						// and needEntries 1, and the loop goes on.
						if (mLocalRequest.getSizeLimit() != 0) {
							if (needEntries <= 0) {
								// Duplicates are checked over all accumulated entries, not only
								// the latest source's.
								int tmp = removeDuplicates();
								nres -= tmp;
								needEntries += tmp;
							}
							// If still at or over the limit after deduplication, the count is
							// returned at once, without the final deduplication or object class
							// step.
							if (needEntries <= 0) {
								return nres;
							}
						}
						// One-server mode stops after the first source that returned at least one
						// entry; sources with no entries do not stop the loop.
						if (mDataSourceSequentialGroup.isSearchOneServerOnly()) {
							break FOR;
						}
					}
			}
			// Duplicates are removed once more across all sources before the node's object class
			// is added.
			nres -= removeDuplicates();
			addObjectClass();
			return nres;
		}
		else {		
			// A plain data source runs through RunOnSingleDS, which sets mGeneralResults itself;
			// an empty connection string means the results replace mGeneralResults.
			MVDSearchResults tmp = RunOnSingleDS("");
        	// Null comes from a VirtualMachineError during initialization or from a negative
        	// multi-server interval, and is reported as -999.
        	if (tmp == null) return -999; 
			return mGeneralResults.size(); 
		}
		
	}
	
	/**
	 * Keeps the first entry for each DN and removes later ones through the iterator, comparing DNs
	 * case-insensitively, e.g. "CN=A,O=X" followed by "cn=a,o=x" removes the second and returns 1.
	 */
	private int removeDuplicates() {
		int i = 0;
		if (mGeneralResults.size() > 0) {
			HashSet set = new HashSet(mGeneralResults.size()*2);
			for (Iterator iter = mGeneralResults.iterator(); iter.hasNext(); ) {
				MxEntry entry = (MxEntry)iter.next();
				String dn = entry.getDn();
				// HashSet.add returns false for a key already present, which marks the entry as a
				// duplicate.
				if (set.add(dn.toLowerCase()) == false) {
					iter.remove();
					++i;
				}
			}
		}
		return i;
	}
	
	/**
	 * Entries that already carry an objectclass attribute are left untouched; the others get the
	 * node's configured class, with "|" passed as the separator argument.
	 */
	private void addObjectClass() {
		String x = mAcl.getObjectClass();
		if (x != null && x.length() > 0) {
			for (int i = 0; i < mGeneralResults.size(); i++) {
				MVDSearchResultEntry entry = (MVDSearchResultEntry)mGeneralResults.elementAt(i);
				// This method runs only when the node has a non-empty object class configured.
				if (entry.getAttrValues("objectclass") == null) {
					entry.setAttrValue("objectclass", true, x, "|");
				}
			}
		}
	}
	
	
	/**
	 * Execute single search when all is set.
	 * 
	 * @param connectionString  if not empty, only one entry (or an empty entry)
	 * 		  is added to the general results
	 */
	public MVDSearchResults RunOnSingleDS (String connectionString) {
		// Runs the data source's one-time init script if needed, builds the search parameter map,
		// calls the search script and stores the outcome in mGeneralResults; the return is
		// mGeneralResults, an error result from a failed init or script load, or null.
		AbstractOperation	o;
		String				initScr;
		String				className;
		HashMap				mypf;
		AbstractOperation		o15;
		MVDOperationResult			dRes;
		MVDSearchResults			aRES=new MVDSearchResults();
		// The counter is increased before it is read, so INTERN__CARDINAL below is 0 for the first
		// internal request.
		mSearchParent.incVirtualSearchCounter(); //Kind of internal request counter
		
		// Is there INIT script for data source set?
		MVDDataSource dsAlready = (MVDDataSource)mSearchParent.getEngineData().getInitializedOperations().get(mDataSource.getUniqueName());
		// Initialization is tracked per unique data-source name in the engine data, so each data
		// source is initialized only once in that engine data.
		initScr = mDataSource.PreOpScript();
		// Init runs only for a data source not yet initialized whose pre-op script is null or
		// anything but "none", compared case-insensitively.
		if (dsAlready == null && ((initScr == null) || (initScr.equalsIgnoreCase("none") != true))) {
				o = mSearchParent.getEngineData().getInitiatedAbstractOperation(initScr, mSearchParent.EngineGs());
	
				// If error on init, setting 'not connected'
				if (o == null) {
					// A script that cannot be loaded is reported as -1044 without marking the data
					// source initialized, so the next call tries again.
					aRES.setError(-1044,"");
					return aRES;
				}
	
				// Interface initialize
				MVDHashMap param = new MVDHashMap();
				// Layering order sets precedence: engine globals first, then node parameters, then
				// data-source parameters, so for a key present in both the node and data-source
				// maps the data-source value wins.
				param.putAll(MVDProxy.MVDGlobals());
	
				// Node parameters are looked up by the data source's ID, with the "-1" entry as
				// the default.
				mypf = (HashMap)mAcl.getParamFields().get(""+mDataSource.IID());
				if (mypf == null) mypf = (HashMap)mAcl.getParamFields().get("-1");
				param.putAll(mypf); // For the node
				param.putAll(mDataSource.ParamFields()); // OVERWRITE - for the data source
	
				// Now, take care of globals and sub/op data
				param.put("NODE__QNAME", MVDOpUtilities.reverseDN(mAcl.getQName()));	// This goes always
				// With multiple servers enabled the group may supply a replacement parameter map,
				// so param is reassigned.
				if (mDataSource.EnableMultipleServers())
					param = mDataSource.getTopMultiServerGroup().getMultiServerParams(mDataSource.DSType(),param);
				// Expansion runs after the configuration layers but before the request values are
				// added, so %...% tokens are replaced only in configured values, never in starting
				// points or filters.
				ExpandHashMap(param);
				param.put("NODE__OBJECTCLASS", mAcl.getObjectClass());
				// "1" is set when the original request asked for all attributes (empty list or
				// "*") or named objectclass; the contains checks are case-sensitive.
				if ((mSearchParent.OriginalRequest().getRequestedAttributes().size() == 0) ||
					(mSearchParent.OriginalRequest().getRequestedAttributes().contains("objectclass")) ||
					(mSearchParent.OriginalRequest().getRequestedAttributes().contains("*"))
				) {
					param.put("LDAP__ADDOBJCLASS", "1");		// If true, objectclass will be set
				}
				param.put("LDAP__ORIGINALSTARTINGPOINT", mSearchParent.OriginalRequest().getStartingPoint());
				param.put("LDAP__ORIGINALSEARCHTYPE", new Integer(mSearchParent.OriginalRequest().getOperationScope()));

				MVDDebitInfo tmpD = mSearchParent.getEngineData().MvdDebit();
				param.put("LDAP_USERNAME",tmpD.UserName());
				param.put("LDAP_USERPWD",tmpD.UserPwd());
				param.put("LDAP_CLIENTIP",tmpD.ClientIPAddress());
				param.put("LDAP_VERSION",new Integer(tmpD.Version()));
				param.put("LDAP_SZLIMIT",new Integer(mLocalRequest.getSizeLimit()));
				param.put("LDAP_TMLIMIT",new Integer(mLocalRequest.getTimeLimit()));
	
				//Initialize
				try {
					// A result that is not OK or any throwable ends the call with -1044 and leaves
					// the data source unmarked, so the init is retried later.
					dRes = o.initialize(param);
					if (dRes.isOK() == false) {
						MVDLogger.Log("Initialize failed !!", 6);
						aRES.setError(-1044,"");
						return aRES;
					}
				}
				catch (VirtualMachineError vte) {
					// A VirtualMachineError is handed to Globals and null is returned, which
					// JustDoIt turns into -999.
					Globals.blownAwayByThrowable(vte);
					return null;
				}
				catch (Throwable ee) {
					MVDLogger.Log("Error on Initialize:"+ee.getMessage(), 7, ee);
					aRES.setError(-1044,"");
					return aRES;
				}
	
				// Remember the data source as initialized
				mSearchParent.getEngineData().getInitializedOperations().put(mDataSource.getUniqueName(), mDataSource);
		}

			// Interface search
			MVDHashMap param = new MVDHashMap();
			
			// Counter minus one, i.e. the zero-based number of this internal request.
			param.put("INTERN__CARDINAL", ""+(mSearchParent.getVirtualSearchCounter() - 1));	// Counter of internal requests
			
			param.putAll(MVDProxy.MVDGlobals());

			// Same node-then-data-source layering as for init, built afresh for the search call.
			mypf = (HashMap)mAcl.getParamFields().get(""+mDataSource.IID());
			if (mypf == null) mypf = (HashMap)mAcl.getParamFields().get("-1");
			param.putAll(mypf); // For the node, OVERWRITE
			param.putAll(mDataSource.ParamFields()); // For the data source, OVERWRITE for the node

			param.put("DS_UNIQUENAME", mDataSource.getUniqueName());
			param.put("DS_DSID", new Integer(mDataSource.IID()));
			// The multi-server group may again replace the map before expansion.
			if (mDataSource.EnableMultipleServers())
				param = mDataSource.getTopMultiServerGroup().getMultiServerParams(mDataSource.DSType(),param);

			// Expansion happens before the LDAP_ request values below are added, for the same
			// reason as during init.
			ExpandHashMap(param);
			
			// These values come from mLocalRequest, so they reflect the node's rewritten starting
			// point, scope and limits.
			param.put("LDAP_STARTINGPOINT", mLocalRequest.getStartingPoint());
			param.put("LDAP_OPSUBTYPE", new Integer(mLocalRequest.getOperationScope()));

            MVDDebitInfo tmpD = mSearchParent.getEngineData().MvdDebit();
            param.put("LDAP_USERNAME",tmpD.UserName());
            param.put("LDAP_USERPWD",tmpD.UserPwd());
            param.put("LDAP_CLIENTIP",tmpD.ClientIPAddress());
            param.put("LDAP_SZLIMIT",new Integer(mLocalRequest.getSizeLimit()));
            param.put("LDAP_TMLIMIT",new Integer(mLocalRequest.getTimeLimit()));
			/* Vectors - requested attributes and filters go here */
            param.put("LDAP_ATTRS", mLocalRequest.getRequestedAttributes() );

			// The DB filter is recomputed on every call except when it holds the "IGNORED_FILTER"
			// sentinel from FixFilterByDataSource, which is passed on unchanged.
			if (mNodeRequestedDBFilter.length() == 0) {
				mNodeRequestedDBFilter = mLocalRequest.getRequestedStructFilter().toDBFilter(mAcl.getDataSource());
			}
			else if (!mNodeRequestedDBFilter.equals("IGNORED_FILTER"))	// Some flag has been set!
				mNodeRequestedDBFilter = mLocalRequest.getRequestedStructFilter().toDBFilter(mAcl.getDataSource());
			
			param.putCaseSensitive("LDAP_DBFILTER", mNodeRequestedDBFilter);
			
            String f = mLocalRequest.getRequestedURLFilter();
			f = MVDUtil.replace(f,"\\","\\\\");
			param.put("LDAP_URLFILTER",f);
			
			param.put("LDAP_FILTER", MVDFilterUtil.convertFilter(mLocalRequest.getRequestedStructFilter()) );
			// Identity store filter
			if (mDataSource.IsIdentityStore()) {
				// An identity-store filter of "(IGNOREDFILTER)" is normalized to the same
				// "IGNORED_FILTER" sentinel used for the DB filter.
				String idsFilter = mLocalRequest.getRequestedStructFilter().toIdSFilter();
				if (idsFilter.equalsIgnoreCase("(IGNOREDFILTER)")) {
					idsFilter = "IGNORED_FILTER";
				}
				param.putCaseSensitive("LDAP_IDSFILTER", idsFilter);
			}

			// Now, take care of globals...and sub/op data
			param.put("NODE__QNAME", MVDOpUtilities.reverseDN(mAcl.getQName()));	// This goes always
			param.put("NODE__OBJECTCLASS", mAcl.getObjectClass());
			// The engine data and globals used to load the search script come from the search
			// parent, or from the AMD parent when there is no search parent.
			MVDEngineData useGlobalsHere = null;
			MVDHashMap useEngineGsHere = null;
			// The original-request markers are added only when a search parent exists, since they
			// come from its original request.
			if(mSearchParent != null) {
				if ((mSearchParent.OriginalRequest().getRequestedAttributes().size() == 0) ||
					(mSearchParent.OriginalRequest().getRequestedAttributes().contains("objectclass")) ||
					(mSearchParent.OriginalRequest().getRequestedAttributes().contains("*"))
				   ) {
					param.put("LDAP__ADDOBJCLASS", "1");		// If true, objectclass will be set
				}
				param.put("LDAP__ORIGINALSTARTINGPOINT", mSearchParent.OriginalRequest().getStartingPoint());
				param.put("LDAP__ORIGINALSEARCHTYPE", new Integer(mSearchParent.OriginalRequest().getOperationScope()));
				useGlobalsHere = mSearchParent.getEngineData();
				useEngineGsHere = mSearchParent.EngineGs();
			}
			else if (mAMDParent != null) {
				useGlobalsHere = mAMDParent.getEngineData();
				useEngineGsHere = mAMDParent.EngineGs();
			}

			// The search script class is loaded the same way as the init script; failure to load
			// gives -1044.
			className = mDataSource.SearchScript();

			o15 = useGlobalsHere.getInitiatedAbstractOperation(className, useEngineGsHere);

			// If error on search operation, setting 'not connected'
			if (o15 == null) {
				aRES.setError(-1044,"");
				return aRES;
			}
			
			// The callback handler comes from the engine globals under a fixed key and is passed,
			// with this node, to MVDNodeSearchList for the duration of the search.
			PartialResultCallbackHandler callback = (PartialResultCallbackHandler) mSearchParent.EngineGs().get("#MX_CALLBACK_HANDLER#");
			// Registration brackets the search call; because the call catches every Throwable,
			// deRegister below always runs.
			MVDNodeSearchList.register(this, callback);
			
		    try {
		         // If the script throws, the exception is only logged and aRES keeps the empty
		         // result set created at method start.
		         aRES = o15.search(param);
			}
			catch (Throwable ee) {
				MVDLogger.Log("Error on '" + className + "' Search: " + ee, 7, ee);
			}
			
			// Deregistration happens before the multi-server bookkeeping below.
			MVDNodeSearchList.deRegister(this, callback);
			
			// Multiple servers
			if (mDataSource.EnableMultipleServers()) {
				// The multi-server group is told whether this server was unavailable so it can
				// move to the next one.
				boolean bDataSourceIsUnavailable = MxResultCodes.isUnavailable(aRES.getCode());
				long newInterval = mDataSource.getTopMultiServerGroup().setNextDS(mDataSource, bDataSourceIsUnavailable);
				// A negative interval from the group stores the results and returns null, which
				// JustDoIt reports as -999.
				if (newInterval < 0) {
					mGeneralResults = aRES;
					return null;
				}
			}

					
		// Out with results
		if (aRES != null) {
			// An empty connection string means the results replace mGeneralResults entirely.
			if (connectionString.length() == 0) {
				mGeneralResults = aRES;
			}
			else {
				// With a connection string exactly one entry is appended and the set marked OK:
				// the single returned entry, or a blank entry when the search failed or returned 0
				// or more than 1 entries.
				if ((aRES.isOK() == true) && (aRES.size() == 1)) {
					mGeneralResults.addElement(aRES.elementAt(0));
					mGeneralResults.setOK();
				}
				else {			
					mGeneralResults.addElement(new MVDSearchResultEntry());
					mGeneralResults.setOK();
				}
			}
		}
		// Returns mGeneralResults, which has either just been replaced by aRES or had one entry
		// appended.
		return mGeneralResults;
	}


	/**
	 * Reports its outcome only by throwing MVDException: the general failure code if the merged
	 * set failed, code 0 with no message if no results were recorded, otherwise a merged code and
	 * the comma-joined non-empty messages.
	 */
	private void FetchSequentialResultCode() throws MVDException {
		int		AccumulateCode = -1;
		String	AccumulateMessage = "";

		MVDLogger.Log("*** Fetch sequential result code ***", 2);

		// First, the result of the general request
		if (mGeneralResults.isOK() == false)
			throw new MVDException(	mGeneralResults.getCode(),
									mGeneralResults.getMessage()
								  );
		// Only results recorded by the sequential group loop take part.
		int ls = mVectorOfSearchResults.size();
		if (ls == 0) {
			MVDLogger.Log("No sequential group candidates", 2);
			throw new MVDException(0, "");
		}

		//Then check the MVDSearchResults Results for all execution ans set results appropriately.
		for(int x =0; x<ls;x++){
			// Each recorded result adds its message to the list, e.g. "a" and "b" give "a,b".
			MVDSearchResults VDS = (MVDSearchResults) mVectorOfSearchResults.elementAt(x);
			int errNumber = VDS.getCode();
			String errMessage = VDS.getMessage();
			if (errMessage.length() > 0) {
				if (AccumulateMessage.length() > 0) {
					AccumulateMessage += ",";
				}
				AccumulateMessage += errMessage;
			}

			// Once any source reports 0 the merged code stays 0; otherwise the first 3, 4, 9 or 11
			// seen sticks, and any other code is replaced by the next, e.g. codes 32, 4, 7 merge
			// to 4, while 32, 4, 0 merge to 0.
			if ( AccumulateCode != 0) {
				if (errNumber == 0) {
					AccumulateCode = 0;
				}
				else if (
					(AccumulateCode == 4) ||
					(AccumulateCode == 3) ||
					(AccumulateCode == 11) ||
					(AccumulateCode == 9)
					) {
					;	
				}
				else if (
					(errNumber  == 4) ||
					(errNumber  == 3) ||
					(errNumber  == 11) ||
					(errNumber  == 9)
					) {
					AccumulateCode = errNumber;
				}
				else {
					AccumulateCode = errNumber;
				}
			}
		}
		// Always reached when no earlier throw happened, so callers read the outcome from the
		// exception.
		throw new MVDException(AccumulateCode, AccumulateMessage);
	}
	

	 // Applies the data source and rule post processing to a single callback result
 	public MVDSearchResults PostNodeProcessSingleCallbackResult (MVDSearchResults aResult) {
 		// Applies the same cleaning pipeline as PostNodeProcessSingleDSResult to one callback
 		// result set, without logging; results that are not OK are returned untouched.
 		if (aResult.isOK() == true) {
		
			// Data-source processing applies only to virtual nodes; static nodes get rule cleaning
			// only.
			if (mNodeType == 33) {
				// Before return attributes cleaning
				
				if (aResult.size() == 0) {
					return aResult;
				}
				// Order matters: clean by available fields, construct attributes, fix construct
				// scripts, delete, rename by mapping, then fix mapping scripts, so construct and
				// delete work on names before the mapping and the mapping scripts see renamed
				// attributes.
				CleanResAttributesByDataSource(aResult);
				
				//Attribute Converstion According to Rules
				MVDOpUtilities.ConstructRESEntriesAttributes(aResult,mDataSource.EffectiveResponseAttrConstruct(),mDataSource.EffectiveResponseAttrConstructIfExists());
				
				//AT Fix
				
				String str;
				// "None" or null as the attribute-fix class skips both fix passes; otherwise the
				// fix object is loaded once and reused for both.
				str = MVDProxy.AttrClass();
				MVDAttributeFixInterface afix = null;
				
				if (str != null && !str.equalsIgnoreCase("None")) {
					afix = mSearchParent.getEngineData().getInitiatedAttrFixObject(str,mSearchParent.EngineGs());
					MVDOpUtilities.FixRESEntriesAttributeValues(aResult,mDataSource.EffectiveResponseAttrConstructScripts(),afix,false,null);
				}
				
				//Attribute Deletion
				MVDOpUtilities.DeleteRESEntriesAttributes(aResult,mDataSource.EffectiveResponseAttrDelete(), false);
				
				//Attribute Name Conversion
				MVDOpUtilities.ConvertRESEntriesAttributes(aResult,mDataSource.EffectiveResponseAttrMapping());
				
				//AT Fix
				if (str != null && !str.equalsIgnoreCase("None")) {
					MVDOpUtilities.FixRESEntriesAttributeValues(aResult,mDataSource.EffectiveResponseAttrMappingScripts(),afix,mDataSource.EditAttrIsRequired(),mDataSource.EditAttrMethod());
				}
			}
			CleanResAttributesByRule(aResult);
		}
 		return aResult;
	}
	 
	/**
	 * Groups derive their codes from the merged result, with an empty OK set mapped to the same
	 * code as a refused node; sequential groups merge per-source codes; everything else uses the
	 * single data-source path.
	 */
	public MVDSearchResults PostNodeProcessResults () {

		// Load-balancing and provisioning groups are handled exactly like join, dynamic-add and
		// failover groups below.
		if ((mLoadBalancingGroup != null) || 
			(mProvisioningGroup != null)) {
			SetNodeErrorCode();
			// If error is there, just return error
			if (mGeneralResults.isOK() == false) {
				return mGeneralResults;
			}
			// If entries found, clean them
			if (mGeneralResults.size() > 0) {
				// Entries found override any code SetNodeErrorCode derived from an OK result,
				// forcing 0.
				mErrorNumber = 0;
				CleanResAttributesByRule();	
			}
			// If no entries, gives no such object
			else {
				// An OK but empty result is mapped like a refused node.
				mErrorNumber = MVDError.GetMapping (-1200);	
			}
			return mGeneralResults;
		}
        // Only the groups set up with rule-only preparation reach this branch or the one above.
        if ((mJoinGroup != null) ||
			(mDynamicAddGroup != null) ||
			(mFailoverGroup != null)) {
			SetNodeErrorCode();
			// If error is there, just return error
			if (mGeneralResults.isOK() == false) {
				return mGeneralResults;
			}
			// If entries found, clean them
			if (mGeneralResults.size() > 0) {
				mErrorNumber = 0;
				CleanResAttributesByRule();	
			}
			// If no entries, gives no such object
			else {
				mErrorNumber = MVDError.GetMapping (-1200);	
			}
			return mGeneralResults;
		}
		else if (mDataSourceSequentialGroup != null) { 
			// FetchSequentialResultCode always throws, so this catch always sets both error
			// fields.
			try {
				FetchSequentialResultCode();
			}
			catch (MVDException e) { 
				mErrorMessage = e.errMessage();
				mErrorNumber = e.errNumber();
			}
			// Rule cleaning needs at least one entry, since its logging reads the first entry.
			if ( mGeneralResults.size() > 0 ) {
				CleanResAttributesByRule();
			}
			return mGeneralResults;
		}
		else {
			// Plain data sources, static nodes, RootDSE and statistics nodes go through the single
			// path.
			return PostNodeProcessSingleDSResult();
		}

	}

	/**
	 * Sets the error fields from the result, then returns null for RootDSE (unless code 99999) and
	 * statistics nodes, or the cleaned mGeneralResults for static and virtual nodes.
	 */
	public MVDSearchResults PostNodeProcessSingleDSResult () {
		SetNodeErrorCode();
		// RootDSE with the pass-through code 99999 keeps its raw reply; any other RootDSE outcome
		// clears the error number to 0 and returns null.
		if (mNodeType == 11) {
			if (mGeneralResults.getOperRes().getCode() == 99999){
				return mGeneralResults;
			}
			mErrorNumber = 0;
			if (mGeneralResults.isOK() == false) {
				if (MVDLogger.IsLogging(2) == true) {
					logPrefix = "(RootDSE):";
					MVDLogger.Log(logPrefix+"Failed",2);
				}
			}
			// Null is returned while the entries stay in mGeneralResults, readable through
			// GeneralResults.
			return null;
		}
        else if (mNodeType == 44) {
			mErrorNumber = 0;
			if (mGeneralResults.isOK() == false) {
				if (MVDLogger.IsLogging(2) == true) {
					logPrefix = "(Statistic fetch):";
					MVDLogger.Log(logPrefix+"Failed",2);
				}
			}
			return null;
		}
		// Failed results are only logged and returned unprocessed.
		if (mGeneralResults.isOK() == true) {
		
			if (mNodeType == 33) {
				// An empty result skips all processing, which also avoids the first-entry reads in
				// the logging below.
				if (mGeneralResults.size() == 0) {
					if (MVDLogger.IsLogging(3) == true) {
						logPrefix = "(Node:"+mAcl.getQName()+"): ";
						MVDLogger.Log(logPrefix+"Number of entries returned from this node: 0, no post processing: ",2);
					}
					return mGeneralResults;
				}
				
				if (MVDLogger.IsLogging(3) == true) {
					Vector tempVector = mGeneralResults.getEntry(0).getAttributes();
					logPrefix = "(Node:"+mAcl.getQName()+"): ";
					MVDLogger.Log(logPrefix+"Returned attributes (for 1-st entry): "+tempVector.toString(),2);
				}
				
				// Same ordered pipeline as in PostNodeProcessSingleCallbackResult, with logging of
				// the first entry's attributes between steps.
				CleanResAttributesByDataSource();
				
				//Attribute Converstion According to Rules
				MVDOpUtilities.ConstructRESEntriesAttributes(mGeneralResults,mDataSource.EffectiveResponseAttrConstruct(),mDataSource.EffectiveResponseAttrConstructIfExists());
				
				if (MVDLogger.IsLogging(2) == true) {
					Vector tempVector = mGeneralResults.getEntry(0).getAttributes();
					logPrefix = "(Node:"+mAcl.getQName()+", DS:"+mDataSource.NiceName()+"): Conversion: ";
					MVDLogger.Log(logPrefix+"Returned attributes after construct (for 1-st. entry): "+tempVector.toString(),2);
				}
				
				//AT Fix
				String str;
				// The fix class is loaded once here and reused for the mapping-script pass further
				// down.
				str = MVDProxy.AttrClass();
				MVDAttributeFixInterface afix = null;
				if (str != null && !str.equalsIgnoreCase("None")) {
					afix = mSearchParent.getEngineData().getInitiatedAttrFixObject(str,mSearchParent.EngineGs());
					MVDOpUtilities.FixRESEntriesAttributeValues(mGeneralResults,mDataSource.EffectiveResponseAttrConstructScripts(),afix,false,null);
				}
				
				//Attribute Deletion
				MVDOpUtilities.DeleteRESEntriesAttributes(mGeneralResults,mDataSource.EffectiveResponseAttrDelete(), false);
	
				//Attribute Name Conversion
				MVDOpUtilities.ConvertRESEntriesAttributes(mGeneralResults,mDataSource.EffectiveResponseAttrMapping());
				
				if (MVDLogger.IsLogging(2) == true) {
					Vector tempVector = mGeneralResults.getEntry(0).getAttributes();
					logPrefix = "(Node:"+mAcl.getQName()+", DS:"+mDataSource.NiceName()+"): Conversion: ";
					MVDLogger.Log(logPrefix+"Returned attributes (for 1-st. entry): "+tempVector.toString(),2);
				}
				
				//AT Fix
				if (str != null && !str.equalsIgnoreCase("None")) {
					MVDOpUtilities.FixRESEntriesAttributeValues(mGeneralResults,mDataSource.EffectiveResponseAttrMappingScripts(),afix,mDataSource.EditAttrIsRequired(),mDataSource.EditAttrMethod());
				}
			}
			else {
				if (MVDLogger.IsLogging(2) == true) {
					logPrefix = "(Node:"+mAcl.getQName()+",STATIC): ";
					MVDLogger.Log(logPrefix+"No DS post processing",2);
				}
			}
		
			//Attribute clean up
				CleanResAttributesByRule();
		
			// The logged count includes entries delivered through the callback as well as those
			// held in the result set.
			if (MVDLogger.IsLogging(3) == true) {
				logPrefix = "(Node:"+mAcl.getQName()+"): ";
				MVDLogger.Log(logPrefix+"Number of entries returned from this node: "+(mGeneralResults.size()+mGeneralResults.getCallbackEntries()),2);
			}
		}
		else {
			if (MVDLogger.IsLogging(2) == true) {
				logPrefix = "(Node:"+mAcl.getQName()+"): ";
				MVDLogger.Log(logPrefix+"Failed",2);
				}
			}
		return mGeneralResults;
	}
	
	/**
	 * Prepares a static node by fixing the filter against the node's described attributes and
	 * trimming the requested attributes to them; an invalid filter stops with the refused-node
	 * code and an empty message.
	 */
	private void EvaluateAndPrepareStaticNode () {
		
		// A copy of the description map is used so adding objectclass does not change the ACL's
		// own map.
		HashMap	tempAvail = new HashMap(mAcl.getDescription ());
		tempAvail.put("objectclass", "objectclass");
		
		// objectclass is added so filters on object class stay valid even if the description lacks
		// it.
		mLocalRequest.getRequestedStructFilter().fixFilter(tempAvail, null, null);

		// Regenerates the filters from the fixed structured filter, so the URL filter text checked
		// below reflects the fixing.
		mLocalRequest.updateFilters();
		
		if (MVDLogger.IsLogging(2) == true) {
			logPrefix = "(Node:"+mAcl.getQName()+", STATIC): Cleaning and conversion: ";
			MVDLogger.Log(logPrefix+"Requested filter: "+mLocalRequest.getRequestedURLFilter(),2);
		}
				
		// "(INVALIDFILTER)" is the marker text the fixed filter shows when it cannot be satisfied
		// for this node.
		if (mLocalRequest.getRequestedURLFilter().equalsIgnoreCase("(INVALIDFILTER)") == true) {
			MVDLogger.Log(logPrefix+"->Invalid filter, leaving ...", 3);
			
			mErrorNumber = MVDError.GetMapping (-1200);
			mErrorMessage = "";
			return;
		}
		
		// The list is cleaned in place with the keep flag true.
		if (mLocalRequest.getRequestedAttributes().size() > 0) {
			
	// Keep only the attributes described for the node
			MVDOpUtilities.CleanREQAttributesByHash(mLocalRequest.getRequestedAttributes(), mAcl.getDescription(), true);
		}
		else {	// NO ATTRIBUTES - which means ALL, just set that all hash attributes are requested
			// An empty list means all attributes, so every described attribute is requested
			// explicitly, e.g. a description with keys cn and description gives [cn, description].
			mLocalRequest.setRequestedAttributes (
												new Vector(mAcl.getDescription ().keySet())
												);
		}
		if (MVDLogger.IsLogging(2) == true) {
			logPrefix = "(Node:"+mAcl.getQName()+", STATIC): Cleaning: ";
			MVDLogger.Log(logPrefix+"Requested attributes: "+mLocalRequest.getRequestedAttributes().toString(),2);
		}
	}
	
	
	/**
	 * Throws MVDException -1022 when the master source is missing, otherwise runs rule-only
	 * preparation.
	 */
	private void NOTUSED_ANY_MORE_groupMasterEvaluation(MVDSource mst, String groupName) throws Exception{
		if (mst == null) {
			MVDLogger.Log("Master source is not set "+ groupName, 6);
			throw new MVDException (-1022);
		}
		EvaluateAndPrepareNonStaticSingleDSNode_RuleOnly ();
	}
	
	
	/**
	 * Groups that need a master (join, dynamic add, failover) throw MVDException -1022 when it is
	 * missing, which unlike other preparation failures leaves this method as an exception; all
	 * groups use rule-only preparation and only a plain data source gets the full one.
	 */
	public void EvaluateAndPrepareNonStaticNode () throws Exception
	{

		// The group checks run in the order join, dynamic add, failover, load balancing,
		// provisioning, sequential group.
		if (mJoinGroup != null) {
			MVDSource mst = mJoinGroup.getMaster();
			if (mst == null) {
				MVDLogger.Log("Master source is not set "+ mJoinGroup.getName(), 7);
				throw new MVDException (-1022);
			}
			EvaluateAndPrepareNonStaticSingleDSNode_RuleOnly ();
		}
		else if (mDynamicAddGroup != null) {
			MVDSource mst = mDynamicAddGroup.getMaster();
			if (mst == null) {
				MVDLogger.Log("Master source is not set "+ mDynamicAddGroup.getName(), 7);
				throw new MVDException (-1022);
			}
			EvaluateAndPrepareNonStaticSingleDSNode_RuleOnly ();
		}
		else if (mFailoverGroup != null) {
			MVDSource mst = mFailoverGroup.getSource();
			if (mst == null) {
				MVDLogger.Log("Master source is not set "+ mFailoverGroup.getName(), 7);
				throw new MVDException (-1022);
			}
			EvaluateAndPrepareNonStaticSingleDSNode_RuleOnly ();
		}
		else if (mLoadBalancingGroup != null) {
			// Load-balancing groups are prepared without a source check; JustDoIt handles a
			// missing source.
			EvaluateAndPrepareNonStaticSingleDSNode_RuleOnly ();
		}
		else if (mProvisioningGroup != null) {
			EvaluateAndPrepareNonStaticSingleDSNode_RuleOnly ();
		}
		else if (mDataSourceSequentialGroup != null) { 
			EvaluateAndPrepareNonStaticSingleDSNode_RuleOnly ();
		}
		else {
			EvaluateAndPrepareNonStaticSingleDSNode ();
		}
		

	}

	/**
	 * Full preparation for a plain data source; each failing step sets the error fields and stops
	 * the remaining steps.
	 */
	public void EvaluateAndPrepareNonStaticSingleDSNode () {
		if (mDataSource.SearchScript().equalsIgnoreCase("None") == true) {
			mErrorNumber = MVDError.GetMapping (-1044);
			mErrorMessage = "("+mAcl.getQName()+":"+mErrorNumber+":"+MVDError.GetAdditionalInfo(-1044)+")";
			return;
		}
		// Limits and rule cleaning come first so later data-source steps work on the rule's
		// attribute set.
		SetSizeAndTimeLimitByRule ();
		CleanReqAttributesByRule ();
		// A false return means the filter was invalid for this data source and the error fields
		// are already set.
		if (FixFilterByDataSource () == false) {
			return;
		}
		// Names are converted to the data source's names before availability cleaning, so
		// availability is checked against the converted names.
		ConvertReqAttributesByDataSource ();
		CleanReqAttributesByDataSource ();
		// Additional data-source attributes are applied only when this node is a slave inside a
		// join.
		if (mPartOfJoin == true &&
			mDSAdditionalAttributes.size() > 0) {
			CleanReqAttributesByDSAdditionalAttributes (mDSAdditionalAttributes);
		}
		// "[ALLATTRIBUTESCLEANED]" is the string form of a vector holding only the marker the
		// cleaning steps add when they empty the list.
		if((mPartOfJoin == true) &&
		   (mLocalRequest.getRequestedAttributes().toString().equals("[ALLATTRIBUTESCLEANED]" ) == true)){
			mErrorNumber = MVDError.GetMapping (-1023);
			mErrorMessage = "("+mAcl.getQName()+":"+mErrorNumber+":"+"All attributes cleaned on slave data source)";
			MVDLogger.Log("All attributes cleaned (on the slave) - will not participate GROUP operations", 2);
			return;
		}
	}
	
	/**
	 * Rule-only preparation for groups: limits, rule cleaning and, inside a join, the
	 * additional-attribute check; no filter or data-source mapping is done here.
	 */
	public void EvaluateAndPrepareNonStaticSingleDSNode_RuleOnly ()
	{
		SetSizeAndTimeLimitByRule ();
		CleanReqAttributesByRule ();
		if (mPartOfJoin == true &&
			mDSAdditionalAttributes.size() > 0) {
			CleanReqAttributesByDSAdditionalAttributes (mDSAdditionalAttributes);
		}
		if((mPartOfJoin == true) &&
		   (mLocalRequest.getRequestedAttributes().toString().equals("[ALLATTRIBUTESCLEANED]" ) == true)){
			mErrorNumber = MVDError.GetMapping (-1023);
			mErrorMessage = "("+mAcl.getQName()+":"+mErrorNumber+":"+"All attributes cleaned on slave data source)";
			MVDLogger.Log("All attributes cleaned (on the slave) - will not participate GROUP operations", 2);
			return;
		}
	}
	
	/**
	 * Cleans the requested attributes against the given vector with the keep flag false, and adds
	 * the marker when nothing remains.
	 */
	private void CleanReqAttributesByDSAdditionalAttributes (Vector dsaddattr) {
		logPrefix = "(Node:"+mAcl.getQName()+", DSGroup Key Fields Cleaning";
		// Skipped when all attributes are requested (empty list) or when the marker is already
		// there.
		if ((mLocalRequest.getRequestedAttributes().size() > 0 ) &&
			(mLocalRequest.getRequestedAttributes().toString().equals("[ALLATTRIBUTESCLEANED]" ) == false)){
			if (dsaddattr.size() > 0) {
				// Return only requested attributes flag set to false
				MVDOpUtilities.CleanREQAttributesByVector(mLocalRequest.getRequestedAttributes(), dsaddattr, false);
				// An emptied list would read as all attributes, so the marker is added instead.
				if (mLocalRequest.getRequestedAttributes().size() == 0) {
					mLocalRequest.getRequestedAttributes().add("ALLATTRIBUTESCLEANED");
					MVDLogger.Log(logPrefix+"->Cleaned all attributes, add 'warn script': "+mLocalRequest.getRequestedAttributes().toString(),2);										}
				MVDLogger.Log(logPrefix+"Requested attributes: "+mLocalRequest.getRequestedAttributes().toString(),2);
			}
			else {
				MVDLogger.Log("Not possible (no data source group key attributes or ALLATTRIBUTESCLEANED already)", 2);
			}
		}
		else {
			MVDLogger.Log(logPrefix+"Not possible (all attributes required)",2);
		}
	}
											
	/**
	 * Only rules that override limits change anything; the smaller positive value wins and 0 or
	 * less means no limit, e.g. rule 100 with original 0 gives 100, rule 100 with original 50
	 * gives 50, rule 0 with original 50 gives 50.
	 */
	private void SetSizeAndTimeLimitByRule () {
		int y;
		
		//Time limit
		if (mRule.OverrideLimits()) {
			// Time limit first, then size limit, by the same rule.
			y = mRule.TimeLimit();
			if (y <= 0) {
				mLocalRequest.setTimeLimit (mSearchParent.OriginalRequest().getTimeLimit ());
			}
			else {	
				if (mSearchParent.OriginalRequest().getTimeLimit () <= 0) {
					mLocalRequest.setTimeLimit (y);
				}
				else {
					if (mSearchParent.OriginalRequest().getTimeLimit () < y) {
						mLocalRequest.setTimeLimit (mSearchParent.OriginalRequest().getTimeLimit ());
					}
					else {
						mLocalRequest.setTimeLimit (y);
					}
				}
			}
		
			//Size limit
			y = mRule.SizeLimit();
			// Same choice as for the time limit.
			if (y <= 0) {
				mLocalRequest.setSizeLimit (mSearchParent.OriginalRequest().getSizeLimit ());
			}
			else {	
				if (mSearchParent.OriginalRequest().getSizeLimit () <= 0) {
					mLocalRequest.setSizeLimit (y);
				}
				else {
					if (mSearchParent.OriginalRequest().getSizeLimit () < y) {
						mLocalRequest.setSizeLimit (mSearchParent.OriginalRequest().getSizeLimit ());
					}
					else {
						mLocalRequest.setSizeLimit (y);
					}
				}
			}
		}
	}
	
	/**
	 * With specific attributes requested, the list is cleaned by the rule's attributes; with all
	 * requested, a keep rule replaces "all" by its own list while a deny rule defers cleaning to
	 * the response.
	 */
	private void CleanReqAttributesByRule () {
		boolean bKeep;
		String ss;
		String strAddWord;
		
		logPrefix = "(Node:"+mAcl.getQName()+", RULE:"+mRule.Name()+"): Cleaning: ";
		// A nonzero result means specific attributes were requested.
		if (MVDUtil.areAllAttributesRequested(mLocalRequest.getRequestedAttributes()) != 0) {
			// The rule's flag says whether its attribute list is kept or removed.
			bKeep = mRule.DoReturnAttr ();
			strAddWord = (bKeep == true ? "" : " not");
			ss = mRule.SearchAttributes().toString();
			if ( ss.equalsIgnoreCase("[all]") != true ) {
				if (mRule.SearchAttributes().size() > 0) {
					MVDLogger.Log (	logPrefix+"Operation"+strAddWord+" allowed on following attributes: "+ss,
									2
								  );
					MVDOpUtilities.CleanREQAttributesByVector (	mLocalRequest.getRequestedAttributes(),
																mRule.SearchAttributes(),
																bKeep
															  );
					if (mLocalRequest.getRequestedAttributes().size() == 0) {
						mLocalRequest.getRequestedAttributes().add("ALLATTRIBUTESCLEANED");	
						MVDLogger.Log(logPrefix+"->Rule cleaned all attributes, add 'warn script': "+mLocalRequest.getRequestedAttributes().toString(),2);										}
					MVDLogger.Log(logPrefix+"Requested attributes: "+mLocalRequest.getRequestedAttributes().toString(),2);
				}
				else {
					MVDLogger.Log ("Error in config: No search attributes in rule "+mRule, 6);
				}
			}
			else {
				MVDLogger.Log(	logPrefix+"Operation allowed on ALL attributes (no cleaning)",
								2
				);
			}
		}
		else
		   {		
			// With all attributes requested, a deny rule cannot narrow the request, so removal
			// happens when responses are cleaned.
			bKeep = mRule.DoReturnAttr ();
			if ( bKeep == false) {
				MVDLogger.Log(	logPrefix+"ALL attributes requested - will be cleaned on the way back",
								2
				);
				return;
			}
		
			// "[all]" is the string form of a rule list holding just "all", compared
			// case-insensitively.
			ss = mRule.SearchAttributes().toString().trim();
			if ( ss.equalsIgnoreCase("[all]") == true ) {
				MVDLogger.Log(	logPrefix+"Operation allowed on ALL attributes (no cleaning)",
								2
				);
				return;
			}
		
			if (mRule.SearchAttributes().size() > 0) {
			// Add all here, but never the asterisk			
				MVDLogger.Log(logPrefix+"Operation allowed on following attributes: "+ss, 2);
				// The rule's attributes replace "all", e.g. requested ["*"] with rule list [cn,
				// mail] gives [cn, mail].
				mLocalRequest.getRequestedAttributes().addAll(mRule.SearchAttributes());
				// Rule never uses '*'
				mLocalRequest.getRequestedAttributes().remove("*");

				MVDLogger.Log(logPrefix+"Requested attributes: "+mLocalRequest.getRequestedAttributes().toString(),2);
			}
			else {
				MVDLogger.Log ("Error in config: No search attributes in rule "+mRule, 6);
			}
		}
	}
	
	/**
	 * Rewrites the structured filter for the data source's available, ignored and mapped
	 * attributes, and returns false only when the result is invalid.
	 */
	private boolean FixFilterByDataSource () {
		boolean bContinue;
		String	strName;

		// The fixed structured filter drives both the URL filter checked here and the DB filter
		// built later in RunOnSingleDS.
		mLocalRequest.getRequestedStructFilter().fixFilter (mDataSource.EffectiveAvailableFieldsForFilter(),
															mDataSource.EffectiveIgnoredAttr(),
															mDataSource.EffectiveRequestAttrMapping()
														   );
		mLocalRequest.updateFilters();
		
		logPrefix = "(Node:"+mAcl.getQName()+", DS:"+mDataSource.NiceName()+"): Cleaning and conversion: ";
		MVDLogger.Log(	logPrefix+"Requested filter: "+mLocalRequest.getRequestedURLFilter(),
						2
					 );

		// The filter text is compared case-insensitively against the two marker texts.
		strName = mLocalRequest.getRequestedURLFilter();
		// An ignored filter becomes the pass-through "objectclass=*", and the DB filter sentinel
		// tells RunOnSingleDS not to recompute it.
		if (strName.equalsIgnoreCase("(IGNOREDFILTER)") == true) {
			mLocalRequest.setRequestedURLFilter("objectclass=*");
			mNodeRequestedDBFilter = "IGNORED_FILTER"; // Until the elegant solution, this is IGNORE flag
			MVDLogger.Log(	logPrefix+"->Replaced by pass-through filter: "+mLocalRequest.getRequestedURLFilter().toString(),
							2
					 );
		}
		else if (strName.equalsIgnoreCase("(INVALIDFILTER)") == true) {
			// The check on "o=internal" in the starting point leaves bContinue false as well, so
			// an invalid filter ends preparation here.
			bContinue = false;
			if ((mLocalRequest.getStartingPoint().toLowerCase().indexOf("o=internal") >= 0) ){
				bContinue = false;
			}	
			if (bContinue == false) {
				MVDLogger.Log(logPrefix+"->Invalid filter, leaving ...", 3);
			
				// The message has the form "(data source name:code:info)".
				mErrorNumber = MVDError.GetMapping (-1200);
				mErrorMessage = "("+mDataSource.NiceName()+":"+mErrorNumber+":"+MVDError.GetAdditionalInfo(-1200)+")";
				return false;
			}
			else {
				mLocalRequest.setRequestedURLFilter("objectclass=*");
				mNodeRequestedDBFilter = "IGNORED_FILTER"; // Until the elegant solution, this is IGNORE flag
			}
		}
		// Reached for valid and ignored filters alike.
		return true;
	}
	
	/**
	 * Trims requested attributes to the data source's available fields; null availability means
	 * every field is available and nothing is trimmed.
	 */
	private void CleanReqAttributesByDataSource () {
		logPrefix = "(Node:"+mAcl.getQName()+", DS:"+mDataSource.NiceName()+"): Cleaning: ";
		// The null check comes first because a null map means no restriction.
		if (mDataSource.EffectiveAvailableFieldsForAttributes() == null) {
			if (MVDLogger.IsLogging(2) == true) {
				MVDLogger.Log(logPrefix+"All fields are available - no data source cleaning of attributes.",2);
			}
		}
		else {
			// An empty request means all attributes and is not trimmed.
			if (mLocalRequest.getRequestedAttributes().size() > 0) {
				// Always per DS
				MVDOpUtilities.CleanREQAttributesByHash(mLocalRequest.getRequestedAttributes(),mDataSource.EffectiveAvailableFieldsForAttributes(), true);
				if (MVDLogger.IsLogging(2) == true) {
					MVDLogger.Log(logPrefix+"Requested attributes: "+mLocalRequest.getRequestedAttributes().toString(),2);
				}
				// An emptied list would read as all attributes, so the marker is added instead.
				if (mLocalRequest.getRequestedAttributes().size() == 0) {
		            mLocalRequest.getRequestedAttributes().add("ALLATTRIBUTESCLEANED");	
					if (MVDLogger.IsLogging(2) == true) {
						MVDLogger.Log(logPrefix+"->Replaced by 'warn script' attribute: "+mLocalRequest.getRequestedAttributes().toString(),2);
					}
				}
				else {
					// Make the requested attribute names match the data source's case
					HashMap caseMap = mDataSource.CaseSensitivityMap();
					// A case map, when present, renames the surviving attributes to the data
					// source's spelling.
					if (caseMap != null) {
						mLocalRequest.setRequestedAttributes(MVDOpUtilities.ConvertAttributes(mLocalRequest.getRequestedAttributes(),caseMap));
						if (MVDLogger.IsLogging(2) == true) {
							MVDLogger.Log(logPrefix+"Case sensitive, changing: "+mLocalRequest.getRequestedAttributes().toString(),2);
						}
					}
				}
			}
			else {
				MVDLogger.Log(logPrefix+"Not possible (all attributes required)",2);
			}
		}
	}
	
	/**
	 * Renames requested attributes through the data source's request mapping; an empty list is
	 * left alone.
	 */
	private void ConvertReqAttributesByDataSource () {
		logPrefix = "(Node:"+mAcl.getQName()+", DS:"+mDataSource.NiceName()+"): Conversion: ";
		// Converted names are what CleanReqAttributesByDataSource later checks for availability.
		if (mLocalRequest.getRequestedAttributes().size() > 0) {
			// Conversion
			mLocalRequest.setRequestedAttributes(MVDOpUtilities.ConvertAttributes(mLocalRequest.getRequestedAttributes(),mDataSource.EffectiveRequestAttrMapping()));
			if (MVDLogger.IsLogging(2) == true) {
				MVDLogger.Log(logPrefix+"Requested attributes: "+mLocalRequest.getRequestedAttributes().toString(),2);
			}
		}
		else {
			MVDLogger.Log(logPrefix+"Nothing to convert!",2);
		}
	}
	
	/**
	 * Keeps only available fields plus objectclass in each returned entry; callers run it only on
	 * non-empty results, because the logging reads the first entry.
	 */
	private void CleanResAttributesByDataSource () {
		logPrefix = "(Node:"+mAcl.getQName()+", DS:"+mDataSource.NiceName()+"): Cleaning: ";
		if (mDataSource.EffectiveAvailableFieldsForAttributes() == null) {
			if (MVDLogger.IsLogging(2) == true) {
				MVDLogger.Log(logPrefix+"All fields are available - no data source cleaning of attributes.",2);
			}
		}
		else {
			// The kept names are the keys of the availability map.
			Set ss1 = mDataSource.EffectiveAvailableFieldsForAttributes().keySet();
			Vector vv = new Vector(ss1);
			// objectclass always there, even if it is not in the available attributes
			vv.add("objectclass");
			// The keep flag true means only listed attributes survive.
			MVDOpUtilities.CleanRESEntriesAttributesByVector(mGeneralResults,vv, true);
			if (MVDLogger.IsLogging(2) == true) {
				Vector tempVector = mGeneralResults.getEntry(0).getAttributes();
				MVDLogger.Log(logPrefix+"Returned attributes (for 1-st entry): "+tempVector.toString(),2);
			}
		}
	}
	

	/**
	 * Same cleaning as above for a callback result, without logging.
	 */
	private void CleanResAttributesByDataSource (MVDSearchResults aResults) {
		if (mDataSource.EffectiveAvailableFieldsForAttributes() == null) {
			// Do nothing
		}
		else {
			Set ss1 = mDataSource.EffectiveAvailableFieldsForAttributes().keySet();
			Vector vv = new Vector(ss1);
			// objectclass always there, even if it is not in the available attributes
			vv.add("objectclass");
			MVDOpUtilities.CleanRESEntriesAttributesByVector(aResults,vv, true);
		}
	}
	
	/**
	 * Cleans returned entries by the rule's attribute list with its keep or remove flag; an empty
	 * list or "[all]" means no cleaning.
	 */
	private void CleanResAttributesByRule () {
		boolean bKeep;
		String ss;
		String strAddWord;
		
		logPrefix = "(Node:"+mAcl.getQName()+", RULE:"+mRule.Name()+"): Cleaning: ";
		bKeep = mRule.DoReturnAttr ();
		
		strAddWord = (bKeep == true ? "" : " not");
		ss = mRule.SearchAttributes().toString();
		// Unlike request cleaning, an empty rule list here is simply treated as no restriction.
		if ( (mRule.SearchAttributes().size() > 0) &&
			 (ss.equalsIgnoreCase("[all]") != true )
		   ) {
			MVDLogger.Log (	logPrefix+"Operation "+strAddWord+" allowed on following attributes: "+ss,
							2
						  );
			MVDOpUtilities.CleanRESEntriesAttributesByVector(	mGeneralResults,
																mRule.SearchAttributes(),
																bKeep
															);
			// Reads the first entry, so callers run this only when results are non-empty.
			if (MVDLogger.IsLogging(2) == true) {
				Vector tempVector = mGeneralResults.getEntry(0).getAttributes();
				MVDLogger.Log(logPrefix+"Returned attributes (for 1-st entry): "+tempVector.toString(),2);
			}
		}
		else {
			MVDLogger.Log(	logPrefix+"Operation allowed on ALL attributes",
							2
			);
		}
	}
		
	/**
	 * Same rule cleaning for a callback result, without logging.
	 */
	private void CleanResAttributesByRule (MVDSearchResults aResults) {
		boolean bKeep;
		String ss;
		
		bKeep = mRule.DoReturnAttr ();
		
		ss = mRule.SearchAttributes().toString();
		// An empty list or "[all]" leaves the entries as they are.
		if ( (mRule.SearchAttributes().size() > 0) &&
			 (ss.equalsIgnoreCase("[all]") != true )
		   ) {
			MVDOpUtilities.CleanRESEntriesAttributesByVector(aResults,mRule.SearchAttributes(),bKeep);
		}
		else {
			// Do nothing, all in vector is OK
		}
	}
	
	/**
	 * Derives mErrorNumber and mErrorMessage from mGeneralResults, naming the node in the message
	 * with the same group order as EvaluateAndPrepareNode.
	 */
	private void SetNodeErrorCode () {
		String tmpName;
		// Only virtual nodes name a group or data source; the other types use fixed names.
		if (mNodeType == 33) {
			if (mDataSourceSequentialGroup != null) tmpName = mDataSourceSequentialGroup.NiceName();
            else if (mDynamicAddGroup != null) tmpName = mDynamicAddGroup.getName();
			else if (mJoinGroup != null) tmpName = mJoinGroup.getName();
			else if (mProvisioningGroup != null) tmpName = mProvisioningGroup.getName();
			else if (mLoadBalancingGroup != null) tmpName = mLoadBalancingGroup.getName();
			else if (mFailoverGroup != null) tmpName = mFailoverGroup.getName();
			else tmpName = mDataSource.NiceName();
		}
		else if (mNodeType == 11) {
			tmpName = "RootDSE";
		}
        else if (mNodeType == 44) {
			tmpName = "Statistic";
		}
		else {
			tmpName = "STATIC";		
		}
		// On failure, code 99999 passes through with its raw message, codes above -1000 are kept
		// as they are, and lower codes are mapped through MVDError.
		if (mGeneralResults.isOK() == false) {
			int opRes = mGeneralResults.getCode();
			// The message is copied unwrapped for this code.
			if (opRes == 99999){
				mErrorNumber = opRes;
				mErrorMessage = mGeneralResults.getMessage();
			}
			else if (opRes > -1000) {
				// E.g. code 7 with message "x" on a node named "ds1" gives number 7 and message
				// "(ds1:7:x)"; an empty message leaves mErrorMessage empty.
				mErrorNumber = opRes;
				if (mGeneralResults.getMessage().length() > 0) {
					mErrorMessage = "("+tmpName+":"+mErrorNumber+":"+mGeneralResults.getMessage()+")";
				}
				else {
					mErrorMessage = "";	
				}
			}
			else {
				// The message uses the additional info for the original code, not for the mapped
				// number.
				mErrorNumber = MVDError.GetMapping (opRes);	
				if (MVDError.GetAdditionalInfo(opRes).length() > 0 ) {								 
					mErrorMessage = "("+tmpName+":"+mErrorNumber+":"+MVDError.GetAdditionalInfo(opRes)+")";
				}
				else {
					mErrorMessage = "";						
				}
			}
		}
		else {
			// An OK result still carries its code when above -1000, with a wrapped message if it
			// has one.
			int opRes = mGeneralResults.getCode();
			if (opRes > -1000) {
				mErrorNumber = opRes;	
				if (mGeneralResults.getMessage().length() > 0) {
					mErrorMessage = "("+tmpName+":"+mErrorNumber+":"+mGeneralResults.getMessage()+")";
				}
				else {
					mErrorMessage = "";	
				}
			}
			else {
				// Codes of -1000 or lower on an OK result are cleared to 0.
				mErrorNumber = 0;
				mErrorMessage = "";
			}
		}
	}	
	
	/**
	 * Builds a partial attribute list from an entry map; an empty map or typesOnly false uses the
	 * plain constructor, so typesOnly matters only for a non-empty map.
	 */
	public static PartialAttributeList attributeListFromGeneralEntry(HashMap si, boolean typesOnly){
		if    (si.size() == 0 ) return  new PartialAttributeList(si);
		else if (typesOnly == false) return new PartialAttributeList(si);
		else return  new PartialAttributeList(si, true);
	}
	
	/**
	 * Checks whether the original request's filter can match the node's object class; nodes with
	 * "*" or no class, and filters that never mention objectclass, pass without testing.
	 */
	private boolean IsProperObjectClass () {
		String nodesObjectClass;
		String urlFilter;
		String logPrefix;
		int		x;
		boolean bbb;
		
		logPrefix = "(Node:"+mAcl.getQName()+"): ";
		
		// Uppercasing makes both the "*" test and the filter search below case-insensitive.
		nodesObjectClass = mAcl.getObjectClass().toUpperCase();
		if (nodesObjectClass.equals("*") || nodesObjectClass.equals(""))
		{
			return true;
		}

		// The original request's filter is used, not this node's fixed copy.
		urlFilter = mSearchParent.OriginalRequest().getRequestedURLFilter().toUpperCase();
		
		// A filter like "(cn=a)" has no "OBJECTCLASS=" and passes at once; the found position is
		// not used further.
		if ((x=urlFilter.indexOf("OBJECTCLASS=")) == -1) return true;
		
		HashMap testMe = new HashMap();
		// The node's class is tested as the only attribute, wrapped in '|' characters, e.g.
		// "person" becomes "|PERSON|".
		testMe.put("objectclass","|"+nodesObjectClass+"|");
		// The structured filter is evaluated against that one-attribute map with the flag true; a
		// false result refuses the node.
		bbb =  mSearchParent.OriginalRequest().getRequestedStructFilter().testFilter (testMe, true);
		if (bbb == false) { 
			MVDLogger.Log (logPrefix+" Is not proper objectcclass ", 1);
		}
		return bbb;
	}

}
