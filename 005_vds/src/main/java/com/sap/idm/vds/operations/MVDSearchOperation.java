/*
 * Runs one directory search, or a compare recast as a search, in phases that share this object's
 * fields. PrepareMVDSearch normalises the starting point, records it on the debit object, runs
 * DN-relation, rule and scope checks, and fills mNodesInScope with one MVDNodeSearchOperation per
 * ACL node to visit. EvaluateAndPrepareMVDNodes sorts those by ACL priority, prepares each and
 * drops failed ones; CarryOutMVDNodeSearches tries the cache, then runs each node with retry and a
 * shared size limit. FetchResultCode folds node errors into one code, PostProcessResults maps
 * attributes into masterResults, and fetchAllSearchResults reads both to write the cache and build
 * the response.
 */
package com.sap.idm.vds.operations;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDAttributeFixInterface;
import com.sap.idm.vds.MVDEngineData;
import com.sap.idm.vds.MVDError;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDGlobals;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.cache.MVDCachePool;
import com.sap.idm.vds.config.MVDAcl;
import com.sap.idm.vds.config.MVDDataSource;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.config.MVDRule;
import com.sap.idm.vds.config.MVDUserGroup;
import com.sap.idm.vds.config.MVDUserGroupList;
import com.sap.idm.vds.ldapv3.AttributeValueAssertion;
import com.sap.idm.vds.ldapv3.Filter;
import com.sap.idm.vds.message.MxCompare;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxSearch;
import com.sap.idm.vds.util.MVDOpUtilities;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class does the processing of search operation in the
 * Engine class. It also includes processing of compare operations.
 * During search operation a vector of MVDNodeSearchOperation is created
 * which represents individual acl entries.
 * CarryOutMVDNodeSearches() actually does the search.
 *
 */


public class MVDSearchOperation {
    /**
     * used to get the virtual searchcounter
     * @return int value of virtual searchcounter
     */
    protected int getVirtualSearchCounter() {
        return mVirtualSearchCounter;
    }

    /**
     * used to set the virtual searchcounter.
     * @param i int value of virtualsearch counter.
     */
    protected void setVirtualSearchCounter(int i) {
        mVirtualSearchCounter = i;
    }

    /**
   * increments the virtual searchcounter
   */
    protected void incVirtualSearchCounter() {
        mVirtualSearchCounter++;
    }

    //request object in from Proxy
    protected MxSearch mOriginalRequest;
    private int mVirtualSearchCounter = 0;
    /**
     * Engine globals map, handed to getInitiatedAttrFixObject in PostProcessResults; the compare
     * constructor sets it but leaves mEngine null.
     */
    protected MVDHashMap mEngineGs;

    protected MVDEngineData mEngineData;
    protected Engine mEngine;

    //acl nodes in scope
    protected Vector mNodesInScope;



    /**
     * Comma-joined non-empty node error messages, rebuilt by FetchResultCode on each call.
     */
    private String mAccumulateMessage;
    protected MVDRule mRule;
    /**
     * Combined node result code: FetchResultCode starts it at -1, and fetchAllSearchResults maps
     * it for the response.
     */
    private int mAccumulateCode;
    private boolean mDSEoperation;



    //attribute set used for cache operation
    private Vector mUsedForCacheOp = null;
    /**
     * Created fresh by each PostProcessResults call; fetchAllSearchResults reads it, so it stays
     * null until PostProcessResults has run.
     */
    MVDSearchResults masterResults = null;

    private MVDNodeSearchOperation currentNode;

    Enumeration enumDS;
    /**
     * Rebuilt as "UG(<user group name>): Conversion: " just before the conversion log lines that
     * use it.
     */
    private String logPrefix;
    /**
     * Added to by PostProcessResults for each node result it merges, but set outright to 1 when a
     * node returns no result object.
     */
    private int mNumberOfEntries;
    /**
     * Collects the request, attribute and filter log texts into one line when level 4 is logging
     * but level 3 is not; logged at level 4 and then reset to "".
     */
    private String compactLine;

    // get the nodes in scope
    public Vector NodesInScope() {
        return mNodesInScope;
    }

    // get the number of entries
    public int NumberOfEntries() {
        return mNumberOfEntries;
    }
    // get all errors which appeared during the opration

    public String AccumulateMessage() {
        return mAccumulateMessage;
    }
    //get the accumulated error code

    public int AccumulateCode() {
        return mAccumulateCode;
    }

    // get engine data object

    public MVDEngineData getEngineData() {
        return mEngineData;
    }
    // get engine glogal vars

    public MVDHashMap EngineGs() {
        return mEngineGs;
    }
    // get engine object of this session

    public Engine getEngine() {
        return mEngine;
    }
    // get the original request object

    public MxSearch OriginalRequest() {
        return mOriginalRequest;
    }

    /**
     * Constructs a new MVDSearchOperation for the request and engine specified.
     * @param lReq search request object
     * @param aEng engine  which will execute this search
     */
    public MVDSearchOperation(MxRequest lReq, Engine aEng) {
        // The request is cast to MxSearch, so passing any other MxRequest subtype fails here with
        // a ClassCastException.
        mEngineData = aEng.getEngineData();
        mEngineGs = aEng.getEngineGs();
        mEngine = aEng;
        mOriginalRequest = (MxSearch) lReq;
        mDSEoperation = false;

        // Starts empty; only PrepareMVDSearch adds candidate nodes.
        mNodesInScope = new Vector();
    }

    /**
     * Constructs a new MVDSearchOperation for the request and engine specified.
     * @param lReq compare request object
     * @param aEng  engine  which will execute this operation
     */
    public MVDSearchOperation(MxCompare lReq, Engine aEng, boolean bCompare) {
        // Builds a synthetic search from the compare: base scope on the compared entry, with an
        // equality filter on the compared attribute and value. The search then runs through the
        // normal phases, and TestForCompare reads the outcome. bCompare is not read, and mEngine
        // is not assigned, so getEngine returns null for such an instance.
        mEngineData = aEng.getEngineData();
        mEngineGs = aEng.getEngineGs();
        MxSearch temp = new MxSearch();
        temp.setStartingPoint(lReq.getStartingPoint());
        Filter xx = new Filter();
        // In the LDAP Filter choice, 3 selects the equalityMatch alternative, which the next lines
        // fill in.
        xx.choiceId = 3;
        xx.equalityMatch = new AttributeValueAssertion();
        // Both the value and the attribute name pass through MVDUtil.ToUTF8 before entering the
        // assertion.
        xx.equalityMatch.assertionValue = MVDUtil.ToUTF8(lReq.getCompValue());
        xx.equalityMatch.attributeDesc = MVDUtil.ToUTF8(lReq.getCompAttr());
        // Scope 0 makes PrepareMVDSearch place only the starting-point node (or a special entry)
        // in scope, so only the compared entry is tested.
        temp.setOperationScope(0);
        temp.setTypesOnly(false);
        temp.setRequestedStructFilter(xx);
        Vector vAttributes = new Vector();
        // An empty attribute list is handled elsewhere in this class as all attributes requested;
        // see the logging and conversion branches.
        temp.setRequestedAttributes(vAttributes);
        // One match is enough, because TestForCompare only checks whether the first node returned
        // any entry.
        temp.setSizeLimit(1);
        temp.setTimeLimit(30);
        mOriginalRequest = temp;
        mDSEoperation = false;
        mNodesInScope = new Vector();

    }
    /**
     * this method halds the logic of the compare operation.
     */
    public boolean TestForCompare() {
        // Only the first node in scope is consulted: true when its post-processed result exists,
        // is OK and holds at least one entry; an empty scope or null node gives false.
        if (mNodesInScope.size() == 0)
            return false;
        MVDNodeSearchOperation VDS = (MVDNodeSearchOperation) mNodesInScope.elementAt(0);
        boolean b = false;
        if (VDS != null) {
            MVDSearchResults mRes = VDS.PostNodeProcessResults();
            if (mRes == null || mRes.isOK() == false || mRes.size() == 0)
                b = false;
            else
                b = true;
        }
        MVDLogger.Log("Result of compare: " + b, 2);
        return b;
    }
    private void DoSub(MVDAcl onThisNode, MVDNodeSearchOperation parent) {
        // Depth-first walk that adds an operation for each descendant in pre-order with its parent
        // operation linked. For root children A (with child A1) and B the vector gets A, A1, B.
        // The node passed in is not added itself.
        Enumeration e = onThisNode.getChildren().elements();
        for (; e.hasMoreElements();) {
            MVDNodeSearchOperation a = new MVDNodeSearchOperation(this);
            MVDAcl barnet = (MVDAcl) e.nextElement();
            // A child flagged ProhibitSub_Inherited is skipped together with its whole subtree,
            // because the recursion below is never reached for it.
            if (barnet.getProhibitSub_Inherited()) {
                // this is a node, where no sub (in INHERITED_HIERARCHY) can take place

                if (MVDLogger.IsLogging(2)) {
                    MVDLogger.Log("Inherited sub level search not allowed on node: " + barnet.getQName(),
                        2);
                }
                continue;
            } else {
                a.SetNodeSearchProperties(barnet, parent);
                mNodesInScope.addElement(a);
                DoSub(barnet, a);
            }

        }
    }

    /**
     * Rewrites the request in place when the session's user group enables client conversion:
     * requested attribute names are mapped through MapInAttr, and the filter is then fixed with
     * the same map. When conversion is off, the request is left as it is and only a log line is
     * written.
     */
    private void ConvertReqAttributesByUserGroup() {
        logPrefix =
            "UG(" + mEngineData.MvdSessionsUserGroup().Name() + "): Conversion: ";

        if (mEngineData.MvdSessionsUserGroup().EnableConvClient()) {

            // An empty requested-attribute list means all attributes, so there are no names to
            // map; the filter is still converted below.
            if (mOriginalRequest.getRequestedAttributes().size() > 0) {
                mOriginalRequest.setRequestedAttributes(
                    MVDOpUtilities.ConvertAttributes(
                        mOriginalRequest.getRequestedAttributes(),
                        mEngineData
                            .MvdSessionsUserGroup()
                            .MapInAttr()));

                MVDLogger.Log(
                    logPrefix
                        + "Requested attributes: "
                        + mOriginalRequest.getRequestedAttributes().toString(),
                        2);
            } else {
                MVDLogger.Log(
                    logPrefix + "No conversion possible (all attributes required)",
                    2);

            }
            // The filter is converted even when no attribute names were, so attribute names in the
            // filter match the mapped names used by the nodes.
            mOriginalRequest.getRequestedStructFilter().fixFilter(
                null,
                null,
                mEngineData.MvdSessionsUserGroup().MapInAttr());
            // Runs straight after fixFilter, before the URL form of the filter is logged.
            mOriginalRequest.updateFilters();

            if (MVDLogger.IsLogging(2)) {
                MVDLogger.Log(
                    logPrefix
                        + "Requested filter: "
                        + mOriginalRequest.getRequestedURLFilter(),
                        2);
            }
        } else {
            MVDLogger.Log(
                logPrefix + "No user group mapping required.",
                2);

        }
    }

    /**
     * Finds the rule that governs the starting point for this user and session and stores it in
     * mRule. A null node fails with -1071; no rule, or a rule that disallows SEARCH, fails with
     * -1200.
     */
    private void BasicProhibitionTests(MVDAcl startingPointNode) throws MVDException {
        // perform the proper rule tests
        // take the start point - if bellow ACLed point, take the ACL point to the appropriate rule
        if (startingPointNode == null) {
            throw new MVDException(-1071);
        }
        // Rule lookup uses the bind name, the normalised starting point, the session user group
        // and the external session globals.
        mRule =
            startingPointNode.FindProperRule(
                mEngineData.MvdDebit().UserName(),
                mOriginalRequest.getStartingPoint(),
                mEngineData.MvdSessionsUserGroup(),
                mEngineData.ExternalSessionGs());
        if (mRule == null) {
            // check for user group changes

            MVDUserGroup ug = mEngineData.MvdSessionsUserGroup();

            // Fetches the current definition of the session's user group by ID so it can be
            // compared with the copy held by the session.
            MVDUserGroup tempUG = MVDUserGroupList.getUGByID(ug.ID());

            // When the two differ, the session group is refreshed and the rule lookup is tried
            // exactly once more; when they match, there is no retry.
            if (!ug.equals(tempUG)) {
                // Obviously it's a user group change

                mEngineData.RefreshUserGroup();
                // try again the same search

                mRule =
                    startingPointNode.FindProperRule(
                        mEngineData.MvdDebit().UserName(),
                        mOriginalRequest.getStartingPoint(),
                        mEngineData.MvdSessionsUserGroup(),
                        mEngineData.ExternalSessionGs());
            }

            if (mRule == null) {
                MVDLogger.Log(
                    "Proper rule couldn't be found",
                    2);
                throw new MVDException(-1200);
            }
        }
        // Check if the rule forbids the operation

        if (!mRule.IsAllowed() || MVDOpUtilities.IsOperationProhibited(mRule, "SEARCH")) {
            // Reached when the rule is not allowed at all, or when it lists SEARCH as prohibited;
            // both cases use the same -1200 error.
            MVDLogger.Log(
                "The operation is not allowed for this user",
                2);
            throw new MVDException(-1200);
        }
    }

    /**
     * Rejects the scope against flags on the starting-point node: scope 1 fails with -1073 when
     * getExpOneLevel is set, and scope 2 fails with -1074 when ProhibitSub_Exact is set. Scope 0
     * and any other value pass without checks.
     */
    private void BasicOperationTypeTests(MVDAcl startingPointNode) throws MVDException {
        switch (mOriginalRequest.getOperationScope()) {
            case 1 :
                {

                    if (startingPointNode.getExpOneLevel()) {
                        if (MVDLogger.IsLogging(3)) {
                            MVDLogger.Log(
                                "One-level search not allowed on node: " + mOriginalRequest.getStartingPoint(),
                                3);
                        }
                        throw new MVDException(-1073);
                    }

                    break;
                }
            case 2 :
                {

                    if (startingPointNode.getProhibitSub_Exact()) {
                        if (MVDLogger.IsLogging(3)) {
                            MVDLogger.Log(
                                "Sub search not allowed on node: " + mOriginalRequest.getStartingPoint(),
                                3);
                        }
                        throw new MVDException(-1074);
                    }

                    break;
                }
            default :
                {

                    break;

                }
        }

    }
    /**
     * Evaluate the types of the search operation.
     * Generates a Vector which holds the nodes in scope.
     * A rules thast may disallow the operation is executed.
     */
    public void PrepareMVDSearch() throws MVDException {
        // Must run first: it normalises and records the request, performs the access checks, and
        // decides which ACL nodes join mNodesInScope. Each failed check is raised as an
        // MVDException with an internal negative code. The RootDSE and statistics entries get a
        // single special node and skip the rule checks and attribute conversion.
        MVDLogger.Log("*** Starting search evaluation and preparation phase *** ", 2);
        //Remove spaces between names, etc.
        String tempStartingPoint = "";
        try {
            // Any NiceDN failure is replaced by -1087, so the original exception's code and
            // message are not passed on.
            tempStartingPoint = MVDUtil.NiceDN(mOriginalRequest.getStartingPoint());
        } catch (MVDException ee) {
            MVDLogger.Log("Invalid starting point:" + mOriginalRequest.getStartingPoint(), 2);
            throw new MVDException(-1087);
        }
        // The normalised form is stored back so every later lookup, debit record and cache key
        // uses it.
        mOriginalRequest.setStartingPoint(tempStartingPoint);

        mEngineData.MvdDebit().SetStartingPoint(mOriginalRequest.getStartingPoint());
        mEngineData.MvdDebit().SetRequestedAttributes(mOriginalRequest.getRequestedAttributes().toString());
        mEngineData.MvdDebit().SetOperationType("SEARCH");
        // The scope is used as an index into Globals.SearchTypeOperations, so a scope outside that
        // array's range throws ArrayIndexOutOfBoundsException here.
        mEngineData.MvdDebit().SetOperationSubType(Globals.SearchTypeOperations[mOriginalRequest.getOperationScope()]);

        //MVD-DN consistency check
        if (MVDProxy.EnforceDNRelation()) {

            mEngineData.MvdDebit().SetStartingPoint(mOriginalRequest.getStartingPoint());
            // Fails with -1080 when the bind DN itself maps to an ACL node, or when
            // isBellowMe(bind DN, starting point) returns false.
            MVDAcl bindNameNode =
                MVDAcl.getChild(MVDOpUtilities.reverseDN(mEngineData.MvdDebit().UserName()), mEngineData.MvdSessionsUserGroup().ID());
            if (bindNameNode != null
                || MVDUtil.isBellowMe(mEngineData.MvdDebit().UserName(), mOriginalRequest.getStartingPoint()) == false) {
                if (MVDLogger.IsLogging(3)) {
                    MVDLogger.Log("Bind DN: '" + mEngineData.MvdDebit().UserName()
                        + "' and starting point for "
                        + "operation: '"
                        + mOriginalRequest.getStartingPoint()
                        + "' are not related properly", 3);
                }
                throw new MVDException(-1080);
            }
        }
        // At level 3 each text is logged on its own; otherwise, when only level 4 applies, the
        // texts are joined into compactLine and logged once after the filter is added.
        if (MVDLogger.IsLogging(4)) {
            String tempS;
            if (mOriginalRequest.getStartingPoint().length() == 0)
                tempS = "Search request: <empty>, " + Globals.SearchTypeOperations[mOriginalRequest.getOperationScope()];
            else
                tempS = "Search request: " + mOriginalRequest.getStartingPoint() + ", " + Globals.SearchTypeOperations[mOriginalRequest.getOperationScope()];
            if (MVDLogger.IsLogging(3))
                MVDLogger.Log(tempS, 3);
            else
                compactLine = tempS;
            if (mOriginalRequest.getRequestedAttributes().size() > 0)
                tempS = "Requested attributes: " + mOriginalRequest.getRequestedAttributes().toString();
            else
                tempS = "Requested attributes: All";
            if (MVDLogger.IsLogging(3))
                MVDLogger.Log(tempS, 3);
            else {
                compactLine = compactLine + " : " + tempS;
            }
        }
        // The filter is always recorded on the debit object, whatever the log level.
        String tempS = mOriginalRequest.getRequestedURLFilter();
        mEngineData.MvdDebit().SetFilter(tempS);
        if (MVDLogger.IsLogging(4)) {
            tempS = "Requested filter: " + tempS;
            if (MVDLogger.IsLogging(3))
                MVDLogger.Log(tempS, 3);
            else {
                compactLine = compactLine + " : " + tempS;
                MVDLogger.Log(compactLine, 4);
                compactLine = "";
            }
        }

        mDSEoperation = false;
        // An empty starting point with scope 0 is the RootDSE request; it gets one candidate of
        // node type 11 and no ACL node.
        if (mOriginalRequest.getStartingPoint().length() == 0
            && mOriginalRequest.getOperationScope() == 0) {
            // situation where the RootDSE is requested

            mEngineData.MvdDebit().SetOperationSubType("(rootdse)");
            MVDNodeSearchOperation candidate = new MVDNodeSearchOperation(this);
            candidate.SetNodeType(11);
            mNodesInScope.addElement(candidate);
        } else if (
            mOriginalRequest.getStartingPoint().equalsIgnoreCase("o=mvdstat")
                && mOriginalRequest.getOperationScope() == 0) {
            // situation where the statistics entry is requested

            mEngineData.MvdDebit().SetOperationSubType("(statistic_fetch)");
            // A base search on "o=mvdstat", in any letter case, gets one candidate of node type
            // 44.
            MVDNodeSearchOperation candidate = new MVDNodeSearchOperation(this);
            candidate.SetNodeType(44);
            mNodesInScope.addElement(candidate);

        } else {

            MVDAcl startingPointNode = null;
            // Empty starting point with a one-level or subtree scope uses the top ACL node "" for
            // the session's user group, and BasicProhibitionTests is not run on this path.
            if (mOriginalRequest.getStartingPoint().length() == 0
                && mOriginalRequest.getOperationScope() > 0) {

                // force to use the top level node as the global starting point
                // must exist at all times

                // one or two level search at root point - shouldn't be possible
                // but we will do it anyhow

                startingPointNode = MVDAcl.getChild("", mEngineData.MvdSessionsUserGroup().ID());

            } else {
                // ACL nodes are looked up by the reversed starting-point DN within the session's
                // user group.
                startingPointNode = MVDAcl.getChild(MVDOpUtilities.reverseDN(mOriginalRequest.getStartingPoint()),
                    mEngineData.MvdSessionsUserGroup().ID());
                BasicProhibitionTests(startingPointNode);
            }

            // Now convert the attributes

            ConvertReqAttributesByUserGroup();

            // Runs after the attribute conversion, so a prohibited scope is reported only after
            // the request has already been rewritten.
            BasicOperationTypeTests(startingPointNode);
            // Scope 0 adds the starting node alone. Scope 1 adds its direct children, with no
            // prohibition check on them. Scope 2 adds all allowed descendants through DoSub. A
            // node named "*" stands alone for both scopes 1 and 2; a leaf is added only when
            // virtual.
            switch (mOriginalRequest.getOperationScope()) {
                case 0 :
                    {

                        MVDNodeSearchOperation candiate = new MVDNodeSearchOperation(this);
                        candiate.SetNodeSearchProperties(startingPointNode, null);
                        mNodesInScope.addElement(candiate);
                        break;
                    }
                case 1 :
                    {

                        if (startingPointNode.hasChildren()) {
                            // check whether there's a wildcard processor attached to this node
                            // and if so, just make it active

                            if (startingPointNode.getNodeName().equals("*")) {
                                MVDNodeSearchOperation candiate = new MVDNodeSearchOperation(this);
                                candiate.SetNodeSearchProperties(startingPointNode, null);
                                mNodesInScope.addElement(candiate);
                            } else {
                                // make activ

                                Enumeration e = startingPointNode.getChildren().elements();
                                // Only the immediate children are added, each with no parent
                                // operation; their own children are not visited.
                                for (; e.hasMoreElements();) {
                                    MVDNodeSearchOperation candiate = new MVDNodeSearchOperation(this);
                                    MVDAcl barnet = (MVDAcl) e.nextElement();
                                    candiate.SetNodeSearchProperties(barnet, null);
                                    mNodesInScope.addElement(candiate);
                                }
                            }
                        } else {
                            // check whether this is a virtual node
                            // if so, assign it to processing anyhov

                            if (startingPointNode.IsVirtualNode()) {
                                // processing as well

                                MVDNodeSearchOperation candiate = new MVDNodeSearchOperation(this);
                                candiate.SetNodeSearchProperties(startingPointNode, null);
                                mNodesInScope.addElement(candiate);
                            } else {
                                // A non-virtual leaf has nothing below it for a one-level search,
                                // so preparation stops with code 0.
                                throw new MVDException(0);
                            }
                        }
                        break;
                    }
                case 2 :
                    {
                        if (startingPointNode.hasChildren()) {

                            if (startingPointNode.getNodeName().equals("*")) {
                                // Node which enumerates

                                // all the allowed nodes

                                // should be activ just with itself

                                MVDNodeSearchOperation candiate = new MVDNodeSearchOperation(this);
                                candiate.SetNodeSearchProperties(startingPointNode, null);
                                mNodesInScope.addElement(candiate);
                            } else {

                                // For a subtree search the starting node itself is not added, only
                                // its descendants that are not cut off by ProhibitSub_Inherited.
                                DoSub(startingPointNode, null);
                            }
                        } else {
                            // check whether this is a virtual node
                            // if so, assign it to processing anyhov

                            if (startingPointNode.IsVirtualNode()) {
                                MVDNodeSearchOperation candiate = new MVDNodeSearchOperation(this);
                                candiate.SetNodeSearchProperties(startingPointNode, null);
                                mNodesInScope.addElement(candiate);
                            } else {
                                // As in the one-level case, a non-virtual leaf ends preparation
                                // with code 0.
                                throw new MVDException(0);
                            }

                        }
                        break;
                    }
                default :
                    {

                        // Any other scope value adds no nodes, which later makes FetchResultCode
                        // throw for an empty scope.
                        break;
                    }
            }
        }
    }

    /**
     * Sorts mNodesInScope by ascending ACL priority; Collections.sort is stable, so nodes of equal
     * priority keep the order in which PrepareMVDSearch added them. Each node is then prepared
     * with its sorted index. Finally, every node whose error number is not -1 is removed, so only
     * nodes that prepared cleanly reach the search phase.
     */
    public void EvaluateAndPrepareMVDNodes() {
        MVDLogger.Log("*** Starting node evaluation and preparation phase ***", 2);


        // Important - nodes are sorted according their priority so from here
        // on they come in a well defined order
        // which provides the possibility for modified result

        Collections.sort(mNodesInScope, new ACLPriorityComparator());

        int ls = mNodesInScope.size();
        for (int x = 0; x < ls; x++) {
            MVDNodeSearchOperation VDS =
                (MVDNodeSearchOperation) mNodesInScope.elementAt(x);
            try {
                // The index passed is the node's position after sorting and before failed nodes
                // are removed.
                VDS.EvaluateAndPrepareNode(x);
            } catch (VirtualMachineError vte) {
              Globals.blownAwayByThrowable( vte );
            }
            catch (Throwable  e) {
                // Any other failure marks the node with the mapped -1200 code and an empty
                // message, so the removal loop below drops it.
                VDS.SetErrorNumber(MVDError.GetMapping(-1200));
              VDS.SetErrorMessage("");
                MVDLogger.Log("Evaluation error - " + e.getMessage(), 7, e);
            }
        }
        //remove the nodes which generated errors
        int x = 0;
        // The index advances only when a node is kept, because removeElementAt shifts the later
        // nodes down by one.
        while (x < mNodesInScope.size()) {
            MVDNodeSearchOperation VDS =
                (MVDNodeSearchOperation) mNodesInScope.elementAt(x);
            try {
                // -1 is the value that marks a node as error-free here; any other number removes
                // it.
                if (VDS.ErrorNumber() != -1) {
                    mNodesInScope.removeElementAt(x);
                } else {
                    x++;
                }
            } catch (Throwable e) {
                VDS.SetErrorNumber(MVDError.GetMapping(-1200));
                VDS.SetErrorMessage("");
                MVDLogger.Log(
                    "Evaluation error cleaning - " + e.getMessage(),
                    7,
                    e);
            }
        }
    }


    /**
     * First tries to answer the whole request from the cache; on a hit the nodes are only
     * re-marked and no data source is contacted. Otherwise each node in priority order runs its
     * search through JustDoIt. Failed connections are retried through the node's load-balancing or
     * failover group, and the original size limit is shared out across nodes.
     */
    public void CarryOutMVDNodeSearches() {
        MVDLogger.Log("*** Starting node search execution phase ***", 2);
        // Remaining entries allowed across all nodes, counted down as nodes return results.
        int restOfRequestedEntries = mOriginalRequest.getSizeLimit();
        int ls = mNodesInScope.size();

        // The attribute set the cache entry will be tagged with; replaced below when caching
        // extends the fetched set.
        mUsedForCacheOp = mOriginalRequest.getRequestedAttributes();

        boolean dontChkCache = false;
        if (MVDCachePool.instance().isCacheEnabled()) {
            int localDataSourceID = -1;
            // For a base search the first node's data source decides the cache ID, and
            // DS_CHECKCACHE="false" (any case) turns the lookup off. Without a data source the ID
            // becomes -999.
            if (mOriginalRequest.getOperationScope() == 0) {
                MVDDataSource aDS = ((MVDNodeSearchOperation) mNodesInScope.elementAt(0)).DataSource();
                if (aDS != null) {
                    localDataSourceID = aDS.IID();
                    String s = (String) aDS.ParamFields().get("DS_CHECKCACHE");
                    dontChkCache = (s != null && s.equalsIgnoreCase("false")) ? true : false;
                } else {
                    localDataSourceID = -999;
                    dontChkCache = false;
                }
            } else if (MVDCachePool.instance().getUseGlobals() || mOriginalRequest.getOperationScope() > 0) {
                // Reached only for non-zero scopes, where the condition holds for any positive
                // scope: the shared ID -999 is used and the lookup stays on.
                localDataSourceID = -999;
                dontChkCache = false;
            }
            MVDSearchResults msr = null;
            if (dontChkCache == false) {

                // In AUTH cache mode, for non-base scopes, the key is prefixed with the user
                // group, or the on-behalf-of name for INTERNAL_INTERNAL_TREE, and the sorted auth
                // globals, each ending in "|". Group "G", values "a=1" and start "ou=x" give
                // "G|a=1|ou=x"; fetchAllSearchResults builds the same prefix when writing.
                String keypart = "";
                //----------------- Spec. for authorisation-level cache
                String cachemode = MVDGlobals.getGlobalParameter("GLOBAL_CACHE_MODE", null);

                if (mOriginalRequest.getOperationScope() != 0 && cachemode != null && cachemode.equalsIgnoreCase("AUTH")) {
                    // if the Original Bind Name is equal to INTERNAL_INTERNAL_TREE then use the OnBehalfOf field instead
                    if (mEngineData.MvdDebit().UserGroup().equalsIgnoreCase("INTERNAL_INTERNAL_TREE")) {
                        keypart = mEngineData.getOnBehalfOf().Name() + "|";
                        keypart += (mEngineData.getAuthGlobals().getSortedValues() + "|");
                    } else {
                        keypart = mEngineData.MvdDebit().UserGroup() + "|";
                        keypart += (mEngineData.getAuthGlobals().getSortedValues() + "|");
                    }
                }
                keypart += mOriginalRequest.getStartingPoint();
                msr = MVDCachePool.getCacheEntryIfCacheAllowed(
                    keypart, localDataSourceID,
                    mOriginalRequest.getOperationScope(),
                    mOriginalRequest.getRequestedURLFilter(),
                    mOriginalRequest.getRequestedAttributes(),
                                                               null);
            }

            // On a hit the cached results are attached to the first node with type 111, and every
            // other node gets type 222. PostProcessResults skips 222 nodes, and
            // fetchAllSearchResults neither rewrites the cache nor trims attributes for 111.
            if (msr != null) {
                //this operation was retrieved from the cache, define all nodes
                //as executing from cache
                MVDNodeSearchOperation VDS = (MVDNodeSearchOperation) mNodesInScope.elementAt(0);
                VDS.SetGeneralResults(msr);
                VDS.SetNodeType(111);
                for (int x = 1; x < ls; x++) {
                    VDS = (MVDNodeSearchOperation) mNodesInScope.elementAt(x);
                    VDS.SetNodeType(222);
                }
                return;
            }
            //user sees all attributes in cache
            //if we have cache, we can change attributes required from DS
            //to a predefined set in order to be able to add it to the cache
            if (mOriginalRequest.getOperationScope() == 0  && MVDCachePool.instance().allowChangeAttributes(localDataSourceID)) {
                // When the cache pool allows it for a base search, every node fetches the fixed
                // extended caching set instead of the client's list, each in its own new Vector.
                // fetchAllSearchResults later trims entries back to what the client asked for.
                for (int x = 0; x < ls; x++) {
                    MVDNodeSearchOperation VDS = (MVDNodeSearchOperation) mNodesInScope.elementAt(x);
                    VDS.LocalRequest().setRequestedAttributes(new Vector(Globals.getExtendedSetForCaching()));
                }
                MVDLogger.Debug("Due to caching, the requested attribute set is EXTENDED to:" + Globals.getExtendedSetForCaching().toString(), 2);
                // The cache entry is then tagged with the extended set actually fetched, not the
                // client's list.
                mUsedForCacheOp = Globals.getExtendedSetForCaching();
              } else if ((mOriginalRequest.getOperationScope() == 1 || mOriginalRequest.getOperationScope() == 2) && MVDCachePool.instance().allowChangeAttributesSublevel(localDataSourceID)) {
                  // Same extension for one-level and subtree searches, gated by the separate
                  // sub-level permission.
                  for (int x = 0; x < ls; x++) {
                      MVDNodeSearchOperation VDS = (MVDNodeSearchOperation) mNodesInScope.elementAt(x);
                      VDS.LocalRequest().setRequestedAttributes(new Vector(Globals.getExtendedSetForCaching()));
                  }
                  MVDLogger.Debug("Due to caching, the requested attribute set is EXTENDED to:" + Globals.getExtendedSetForCaching().toString(), 2);
                  mUsedForCacheOp = Globals.getExtendedSetForCaching();
              }
        }
        for (int x = 0; x < ls; x++) {
            MVDNodeSearchOperation VDS = (MVDNodeSearchOperation) mNodesInScope.elementAt(x);
            int nRets = 0;
            try {
                // A node's own limit is lowered to what remains of the overall limit. With a limit
                // of 10, 7 entries from the first node and a second node limited to 50, the second
                // runs with 3. A remaining count of 0 or less leaves the node's limit unchanged.
                if (restOfRequestedEntries > 0
                    && restOfRequestedEntries < VDS.LocalRequest().getSizeLimit()) {
                    VDS.LocalRequest().setSizeLimit( restOfRequestedEntries );
                }


                nRets = VDS.JustDoIt();
                //  reconnect logic
                while (nRets == -99) {
                    // A -99 result is treated as a failed connection: the load-balancing group is
                    // told first, or else the failover group, which also clears the node's data
                    // source. The node is then re-prepared and run again, and this repeats while
                    // -99 comes back.
                    if( VDS.LoadBalancingGroup() != null){
                    	VDS.LoadBalancingGroup().operationFailed();
                    }
                    else if( VDS.FailoverGroup() != null) {
                    	VDS.FailoverGroup().operationFailed();
                    	VDS.SetDataSource(null);
                    } else {
                    	// With neither group there is nothing to retry against, so the result
                    	// becomes 0 and the while test then ends the loop.
                    	nRets = 0;
                    	continue;
                    }
                    
                    prepareSingleNodeSearch(VDS, x);
                    nRets = VDS.JustDoIt();

                }
                // -999 gets exactly one more attempt; a second -999 counts as no entries returned.
                if (nRets == -999) {
                    nRets = VDS.JustDoIt();
                    if (nRets == -999) {
                        nRets = 0;
                    }
                }
                // Returned entries count against the shared limit only when the user group's
                // OptSizeLimit is 1 and the client set a positive limit.
                if (mEngineData.MvdSessionsUserGroup().OptSizeLimit() == 1
                    && mOriginalRequest.getSizeLimit() > 0) {
                    restOfRequestedEntries -= nRets;
                    // Continuing the example, the second node returns 3, so the remaining count is
                    // 0 and the nodes after it are not run at all.
                    if (restOfRequestedEntries <= 0 && VDS.LocalRequest().getSizeLimit() != 0) {
                        // size limit of the central match list is reached, so leave here

                        MVDLogger.Log("VDS's size limit reached, leaving", 2);
                        break;
                    }
                }

            } catch (VirtualMachineError vte) {
              Globals.blownAwayByThrowable( vte );
            } catch (Throwable  e) {
                // Any other failure is logged and the loop moves on to the next node, so one
                // failing node does not stop the others.
                MVDLogger.Log("! Unexpected error - " + e.getMessage(), 7, e);
            }
        }
    }

    /**
     * used to prepare a single node in the scope again after a failed search.
     * This method is called from CarryOutMVDNodeSearches()
     */
    public void prepareSingleNodeSearch(MVDNodeSearchOperation aNode, int aIndex) {
    	// Re-prepares a node after a failover or load-balancing failure so the next JustDoIt uses
    	// a fresh data source. Preparation runs when the node still has a data source or its type
    	// is not 33. It runs again when isGroupWithMasterSingleDS is not -1, so a node can be
    	// prepared twice. Failures mark the node with the mapped -1200 code.
    	try {
    		if(aNode.DataSource() != null || aNode.NodeType() != 33) {
    			aNode.EvaluateAndPrepareNode( aIndex );
    		}   		
    		if(aNode.isGroupWithMasterSingleDS() != -1) {
    			aNode.EvaluateAndPrepareNode( aIndex );
    		}
    	}
    	catch (VirtualMachineError vte) {
    	  Globals.blownAwayByThrowable( vte );
    	}
    	catch (Throwable e) {
    		aNode.SetErrorNumber(MVDError.GetMapping(-1200));
    		aNode.SetErrorMessage("");
    		MVDLogger.Log("Evaluation error - " + e.getMessage(), 7, e);
    	}
    }

    /**
     * Must run after the searches. It joins node messages with commas and folds node error numbers
     * into mAccumulateCode, throwing unless the result is 0, 3, 4, 9 or 11. An empty scope throws
     * code 0 with an empty message.
     */
    public void FetchResultCode() throws MVDException {
        MVDLogger.Log("*** Fetch result code ***", 2);
        int errNumber, ls = mNodesInScope.size();
        String errMessage;
        if (ls == 0) {
            MVDLogger.Log("No candidate nodes in scope", 2);
            throw new MVDException(0, "");
        }

        // Reset on each call, so a repeated call does not append to a previous run's values.
        mAccumulateMessage = "";
        mAccumulateCode = -1;
        for (int x = 0; x < ls; x++) {
            MVDNodeSearchOperation VDS = (MVDNodeSearchOperation) mNodesInScope.elementAt(x);
            errNumber = VDS.ErrorNumber();
            errMessage = VDS.ErrorMessage();
            if (errMessage.length() > 0) {
                if (mAccumulateMessage.length() > 0)
                    mAccumulateMessage += ",";
                mAccumulateMessage += errMessage;
            }
            // Once any node reports 0 the code stays 0 for the rest of the loop. Once the code
            // holds 3, 4, 9 or 11, later non-zero numbers do not replace it. Otherwise the latest
            // node's number wins.
            if (mAccumulateCode != 0) {
                if (errNumber == 0)
                    mAccumulateCode = 0;
                else if (
                    mAccumulateCode == 4
                        || mAccumulateCode == 3
                        || mAccumulateCode == 11
                        || mAccumulateCode == 9) {
                } else if (
                    errNumber == 4
                        || errNumber == 3
                        || errNumber == 11
                        || errNumber == 9) {
                    // Trace: errors 32, 4, 50 give 32, then 4, then 4 is kept, so nothing is
                    // thrown. Errors 32, 50 end at 50, which is thrown. A node still at -1 leaves
                    // -1, which is also thrown.
                    mAccumulateCode = errNumber;
                } else
                    mAccumulateCode = errNumber;
            }
        }

        if (mAccumulateCode != 0
            && mAccumulateCode != 4
            && mAccumulateCode != 3
            && mAccumulateCode != 11
            && mAccumulateCode != 9) {
            throw new MVDException(mAccumulateCode, mAccumulateMessage);
        }
    }

    /**
     * this method is used to post process the request.
     * At this stage we now have a master results set which is stored
     * in a MVDSearchResults object.
     */
    public void PostProcessResults() {
        // Merges the results of every node not marked 222 into a fresh masterResults. For each
        // usable result it applies the user group's outbound attribute mapping and, when an
        // attribute class is configured, a value fix. Failed or empty results only carry their
        // partial flag over. A result whose operation code is 99999 is merged with its
        // transferred-byte count and stops the loop.
        MVDLogger.Log("*** Starting post processing phase ***", 2);
        MVDSearchResults mRes = null;
        int ls = mNodesInScope.size();
        masterResults = new MVDSearchResults();
        for (int x = 0; x < ls; x++) {
            MVDNodeSearchOperation VDS = (MVDNodeSearchOperation) mNodesInScope.elementAt(x);

            // 222 marks the extra nodes of a cache hit, whose data already sits on the first node.
            if (VDS.NodeType() != 222)
                try {
                    mRes = VDS.PostNodeProcessResults();
                    // A node without a result object sets the entry count to 1, replacing any
                    // count gathered so far.
                    if (mRes == null)
                        mNumberOfEntries = 1;
                    else if (mRes.getOperRes().getCode() != 99999) {
                        // Failed or empty results are not merged, but a partial result still marks
                        // masterResults as partial.
                        if (mRes.isOK() == false || mRes.size() == 0) {
                            //  add the little thing of the Partial
                            if (mRes.isPartial())
                                masterResults.setPartialResult();
                            continue;
                        }
                        //----------- Attribute mapping of whatever has been retrieved

                        logPrefix =
                            "UG("
                                + mEngineData.MvdSessionsUserGroup().Name()
                                + "): Conversion: ";

                        // Outbound mapping applies only when the user group enables server
                        // conversion; otherwise entries keep their names and only "None" is
                        // logged.
                        if (mEngineData
                            .MvdSessionsUserGroup()
                            .EnableConvServer()) {

                            MVDOpUtilities.ConvertRESEntriesAttributes(
                                mRes,
                                mEngineData.MvdSessionsUserGroup().MapOutAttr());
                            if (MVDLogger.IsLogging(2)) {
                                // Reading entry 0 is possible because empty results were skipped
                                // above.
                                Vector tempVector =
                                    mRes.getEntry(0).getAttributes();
                                MVDLogger.Log(
                                    logPrefix
                                        + "Returned attributes (for 1-st entry): "
                                        + tempVector.toString(),
                                        2);
                            }

                            //if attribute class available, process the result entries
                            String str = MVDProxy.AttrClass();

                            // A null attribute class, or "None" in any case, skips the value fix;
                            // the fix is only reached inside the server-conversion branch.
                            if (str != null
                                && str.equalsIgnoreCase("None")
                                    == false) {
                                MVDAttributeFixInterface afix =
                                    mEngineData.getInitiatedAttrFixObject(
                                        str,
                                        mEngineGs);
                                MVDOpUtilities.FixRESEntriesAttributeValues(
                                    mRes,
                                    mEngineData
                                        .MvdSessionsUserGroup()
                                        .MapOutScript(),
                                    afix,
                                    mEngineData
                                        .MvdSessionsUserGroup()
                                        .EditAttrIsRequired(),
                                    mEngineData
                                        .MvdSessionsUserGroup()
                                        .EditAttrMethod());
                            }
                        } else {
                            MVDLogger.Log(
                                logPrefix + "None" + " ",
                                2);
                        }

                        // Entries mapped this way are counted, merged, and their partial flag is
                        // kept on masterResults.
                        mNumberOfEntries += mRes.size();
                        masterResults.addAll( mRes );
                        if( mRes.isPartial() )
                            masterResults.setPartialResult();
                    } else {
                        // A 99999 result is merged without attribute mapping; its transferred-byte
                        // count is copied, and later nodes are not processed.
                        mNumberOfEntries += mRes.size();
                        masterResults.addAll( mRes );

                        masterResults.setTransBytes(
                            mRes.getOperRes().getCode(),
                            mRes.getTransBytes());
                        break;
                    }
                } catch (VirtualMachineError vte) {
                  Globals.blownAwayByThrowable( vte );
                }
              catch (Throwable  e) {
                    MVDLogger.Log("! Unexpected error - " + e.getMessage(), 7, e);
                }
        }
    }

        /**
         * Builds the client response after PostProcessResults and FetchResultCode have run. Unless
         * the first node was served from cache, it may store masterResults in the cache and then
         * trims entry attributes to the client's request. It counts returned entries and appends
         * the results of nodes with an accepted code. The accumulated code, mapped to an LDAP code
         * when internal, is set on the response.
         */
        public MxResponse fetchAllSearchResults() throws Exception {
            MVDSearchResults messageStruct = new MVDSearchResults();
            Vector aNodes = new Vector();
            MVDLogger.Log("*** Starting sending node search results ***",
            		2);
            int localDataSourceID = -1;
            int noRet = 0;
            int ls = mNodesInScope.size();
            boolean doWrite = false;
            // The first node decides cache handling: type 111 means the data came from the cache.
            MVDNodeSearchOperation VDS = ((MVDNodeSearchOperation) mNodesInScope.elementAt(0));
            if (VDS.NodeType() != 111) {
                doWrite = true;
                if (mOriginalRequest.getOperationScope() == 0) {
                    if (VDS.DataSource() != null) {
                        localDataSourceID = VDS.DataSource().IID();
                        String s2 = (String) VDS.DataSource().ParamFields().get("DS_WRITECACHE");
                        // For a base search the write is allowed unless the data source sets
                        // DS_WRITECACHE to "false" in any case; an absent parameter allows it.
                        doWrite = (s2 == null || s2.equalsIgnoreCase("false") == false) ? true : false;
                    } else
                        localDataSourceID = -999;
                } else if (MVDCachePool.instance().getUseGlobals() || mOriginalRequest.getOperationScope() > 0)
                    localDataSourceID = -999;
            } else {
                //don't write the result from cache
                doWrite = false;
            }
            //----------------- Spec. for authorisation-level cache
            String cachemode = MVDGlobals.getGlobalParameter("GLOBAL_CACHE_MODE", null);
            String cacheUsergroup = null;
            // Same AUTH-mode key prefix as the cache lookup in CarryOutMVDNodeSearches, built from
            // the user group or on-behalf-of name and the sorted auth globals.
            if (mOriginalRequest.getOperationScope() != 0 && cachemode != null && cachemode.equalsIgnoreCase("AUTH")) {
                // if the Original Bind Name is equal to INTERNAL_INTERNAL_TREE then use the OnBehalfOf field instead

                if( mEngineData.MvdDebit().UserGroup().equalsIgnoreCase("INTERNAL_INTERNAL_TREE")){
                    cacheUsergroup = mEngineData.getOnBehalfOf().Name() + "|";
                    cacheUsergroup += (mEngineData.getAuthGlobals().getSortedValues() + "|");
                }
                else{
                    cacheUsergroup = mEngineData.MvdDebit().UserGroup() + "|";
                    cacheUsergroup += (mEngineData.getAuthGlobals().getSortedValues() + "|");
                }
            }
            if (doWrite && MVDCachePool.instance().isCacheEnabled()) {
                // The accumulated code and message are set on masterResults before caching; when
                // evaluateOK rejects them, the results are also marked as an error.
                masterResults.setOK(mAccumulateCode, mAccumulateMessage);
                if( masterResults.evaluateOK() == false )
                    masterResults.setError();
                MVDSearchResults cloneMaster = null;
                    // A clone of the master set goes to the cache, while the attribute trimming
                    // below works on masterResults.
                    cloneMaster = (MVDSearchResults)masterResults.clone();

                // Outside AUTH mode the key is prefixed with the name of the user group as
                // currently listed for the session's group ID.
                if (cacheUsergroup == null || cacheUsergroup.length() == 0) {
                    MVDUserGroup ug = mEngineData.MvdSessionsUserGroup();
    
                    MVDUserGroup tempUG = MVDUserGroupList.getUGByID(ug.ID());
    
                    //don't put in cache results under generated user group
                    cacheUsergroup = tempUG.Name();
                }

                // Stored under the prefixed starting point with the lower-cased filter and
                // mUsedForCacheOp, which may be the extended caching set.
                if (MVDCachePool.cacheEntryIfCacheAllowed(cloneMaster,
                    mOriginalRequest.getOperationScope(),
                    mUsedForCacheOp,
                    cacheUsergroup + mOriginalRequest.getStartingPoint(),
                    mOriginalRequest.getRequestedURLFilter().toLowerCase(),
                    localDataSourceID));
            }
            
            // Trimming is skipped for cached data. areAllAttributesRequested decides the mode: 0
            // only removes operational attributes, 1 cuts entries to the requested list, and any
            // other value keeps user attributes plus the named ones.
            if (VDS.NodeType() != 111) {
                int iWhatIsRequested =
                    MVDUtil.areAllAttributesRequested( mOriginalRequest.getRequestedAttributes());
                if (iWhatIsRequested == 0) {

                    MVDLogger.Debug(
                            "Removing operational attributes from master data set",
                    		2);
                        MVDOpUtilities.CleanRESEntriesAttributesByVector(
                        		masterResults,
                                Globals.getOperationalAttributes(),
                                false);
                    
                } else {
                    if (iWhatIsRequested == 1)
                    {
                        MVDOpUtilities.CleanRESEntriesAttributesByVector(
                        		masterResults,
                                mOriginalRequest.getRequestedAttributes(),
                                true);

                    } else {
                        // Copy of the requested list with the "*" element removed, leaving only
                        // explicitly named attributes.
                        Vector distinctAttributes =
                            new Vector(mOriginalRequest.getRequestedAttributes());
                        distinctAttributes.remove("*");
                        // The clone keeps the values that the next two steps take out of
                        // masterResults: operational attributes are stripped from masterResults,
                        // the clone keeps only the named attributes, and join adds those back.
                        MVDSearchResults allCachedValues =
                            (MVDSearchResults) masterResults.clone();
                        MVDLogger.Debug(
                                "Removing operational attributes from data set",
                        		2);
                            MVDOpUtilities.CleanRESEntriesAttributesByVector(
                            		masterResults,
                                    Globals.getOperationalAttributes(),
                                    false);
                        
                        MVDOpUtilities.CleanRESEntriesAttributesByVector(
                            allCachedValues,
                            distinctAttributes,
                            true);
                            masterResults.join(allCachedValues);
                    }
                }
            }
            
            // The debit record is flagged as cached only when the first node was served from the
            // cache.
            mEngineData.MvdDebit().SetCached(
                VDS.NodeType() == 111);
            for (int x = 0; x < ls; x++) {
                VDS = (MVDNodeSearchOperation) mNodesInScope.elementAt(x);
                try {
                    int opRes = VDS.ErrorNumber();
                    // Nodes with codes 0, 3, 4, 9 or 11 contribute entries; other nodes add
                    // nothing to the response or the count.
                    if (opRes == 0
                        || opRes == 4
                        || opRes == 11
                        || opRes == 9
                        || opRes == 3) {
                        // A node with 5 entries and 2 callback entries adds 7 to the reported
                        // count.
                        noRet += VDS.GeneralResults().size();
                        // Enter linking object entries into the search count
                        noRet += VDS.GeneralResults().getCallbackEntries();
                            messageStruct.addAll( VDS.GeneralResults() );
                        
                    }
    
                }
                catch (VirtualMachineError vte) {
                  Globals.blownAwayByThrowable( vte );
                }
    			catch (Throwable  e) {
                    // On an unexpected error the debit count is saved as far as it got, and the
                    // loop goes on with the next node.
                    mEngineData.MvdDebit().SetReturnedEntries(noRet);
                    MVDLogger.Log("! Unexpected error - " + e.getMessage(), 7, e);
                }
            }
            mEngineData.MvdDebit().SetReturnedEntries(noRet);
            MVDLogger.Log(
                "Number of entries: "
                    + noRet
                    + " - Operation result: "
                    + mAccumulateCode, 5);
            int aCode;
            // Internal codes below -1000 are mapped through MVDError.GetMapping, so -1200 is
            // mapped while 0, 4 or -1 pass through unchanged.
            int opRes = AccumulateCode();
            // internal error codes are mapped to LDAP result codes
            if (opRes < -1000)
                aCode = MVDError.GetMapping(opRes);
            else
                aCode = opRes;
            String am = AccumulateMessage();
            messageStruct.setError(aCode, am);

            return (MxResponse) messageStruct;
        }
    
    /**
     * Orders nodes by ascending ACL priority, so lower values run first. If reading either
     * priority throws, for example for a node with no ACL, the priority not yet read stays 50.
     * Priorities 10, none and 70 therefore sort as 10, 50, 70.
     */
    private class ACLPriorityComparator implements Comparator
    {

        public int compare(Object aOne, Object aTwo) {
            int prioOne = 50;
            int prioTwo = 50;
            try{
                prioOne = ((MVDNodeSearchOperation)aOne).Acl().getPriority();
                prioTwo = ((MVDNodeSearchOperation)aTwo).Acl().getPriority();
            }
            catch (Exception e){
                // acl was null for some reason
            }
     
            if( prioOne < prioTwo )
                return -1;
            if (prioOne == prioTwo)
                   return 0;

            ///   prioOne > prioTwo
            return 1;
        }
    }

}
