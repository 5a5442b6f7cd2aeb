/*
 * Runs one directory request at a time: a protocol object is turned into one or more internal
 * requests, each is answered, and the responses are turned back into the protocol format.
 * answerRequest ensures the session is bound, either explicitly or through an implicit bind. It
 * then records accounting data, lets the transform replace the request before it runs and the
 * result after it runs, and hands the work to an operation class. A delete under the configured
 * secret DN is a control command (shutdown, cache clean, listener check) instead. Per-engine state
 * lives in mEngineData and mEngineGs, which the constructor also hands to the protocol transform,
 * while the operation counters are static and shared by every engine.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.config.MVDLDAPDeployment;
import com.sap.idm.vds.config.MVDLDAPDeploymentList;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.ldapv3.LDAPMessage;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxBind;
import com.sap.idm.vds.message.MxCompare;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxSearch;
import com.sap.idm.vds.operations.AddOperation;
import com.sap.idm.vds.operations.BindOperation;
import com.sap.idm.vds.operations.CompareOperation;
import com.sap.idm.vds.operations.DeleteOperation;
import com.sap.idm.vds.operations.ModifyOperation;
import com.sap.idm.vds.operations.RenameOperation;
import com.sap.idm.vds.operations.SearchOperation;
import com.sap.idm.vds.protocols.ldap.MxLdapListener;
import com.sap.idm.vds.protocols.ldap.MxLdapMessageHandler;
import com.sap.idm.vds.protocols.ldap.MxLdapResponse;
import com.sap.idm.vds.protocols.ldap.MxLdapTransform;
import com.sap.idm.vds.protocols.ldap.MxProtoTransform;
import com.sap.idm.vds.util.MVDDebitLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class is the basic Virtual Directory Engine class
 */
public class Engine {
	/**
	 * Key under which setMessageHandler stores the partial-result callback in mEngineGs, and which
	 * clearMessageHandler removes again.
	 */
	public final static String MX_CALLBACK_HANDLER = "#MX_CALLBACK_HANDLER#";

	/**
	 * Static, so one value is shared by every Engine instance; increaseGlobalReloadCounter raises
	 * it and nothing in this class lowers it.
	 */
	private static int sGlobalReloadCounter = 0;

	public static void increaseGlobalReloadCounter() {
		sGlobalReloadCounter++;
	}

	public static int getGlobalReloadCounter() {
		return sGlobalReloadCounter;
	}

	/**
	 * Per-engine counterpart of the global reload counter; this class only stores it, and callers
	 * set and compare it.
	 */
	private int mReloadCounter = 0;

	public int getReloadCounter() {
		return mReloadCounter;
	}

	public void setReloadCounter(int i) {
		mReloadCounter = i;
	}

	/**
	 * Map owned by this engine and shared with mProtocolTransform, which receives the same
	 * instance in the constructor; it also carries the callback handler while a message handler is
	 * set.
	 */
	private MVDHashMap mEngineGs = new MVDHashMap();

	/**
	 * Defines the data necessary for each session and request. There will be one
	 * MVDEngineData instance per Engine instance per request
	 */
	private MVDEngineData mEngineData;

	/**
	 * Holds the unique id for this request
	 */
	private int mSerialId;

	/**
	 * Transforms requests and responses between protocol specific and MX formats
	 */
	private MxProtoTransform mProtocolTransform = null;

	/**
	 * Creates a new instance of Engine
	 */
	public Engine() throws Exception {
		// Each engine takes its id from Globals first, so the engine limit can reject construction
		// before any session data or transform is created.
		mSerialId = Globals.GetUniqueEngineId();
		if (Globals.bLimitMaxNrOfEngines) {
			if (mSerialId == -9999) { //No more enigines are allowed
                MVDLogger.Log("Engine: No more allowed ", 6);
				throw new Exception("No more engines allowed");
			}
		}

		// mEngineData must exist before the transform is built, because the transform is given
		// this same instance and keeps working on it for the engine's lifetime.
		mEngineData = new MVDEngineData();
		MVDLogger.Log("Engine: Creating new (" + mSerialId + ")", 0);
		
		mProtocolTransform = new MxProtoTransform( mEngineData, mEngineGs );
	}

	/**
	 * Operation counters are static, so they total requests across all engines; each is raised
	 * only after a request passes its pre step.
	 */
	private static int mStatBind = 0;
	private static int mStatSearch = 0;
	private static int mStatAdd = 0;
	private static int mStatModify = 0;
	private static int mStatDelete = 0;
	private static int mStatCompare = 0;
	//Used for ASYNC LDAP operation
	private MxLdapMessageHandler mMessageHandler;


	public static int getBindCounter() {
		return mStatBind;
	}

	public static int getSearchCounter() {
		return mStatSearch;
	}

	public static int getAddCounter() {
		return mStatAdd;
	}

	public static int getModifyCounter() {
		return mStatModify;
	}

	public static int getDeleteCounter() {
		return mStatDelete;
	}

	public static int getCompareCounter() {
		return mStatCompare;
	}

	/**
	 * Returns the unique id for this DB request. This number can be used to trace
	 * complete request workflow
	 */
	public int SerialId() {
		return mSerialId;
	}

	/**
	 * Returns the MVDEngineData to a current session
	 */
	public MVDEngineData getEngineData() {
		return mEngineData;
	}

	/**
	 * Helper method - increase DN counter
	 */
	private void ExecDNStat(String opType, MxRequest mxrequest) {
		// Raises a per-DN statistic for the first watched suffix that the request's DN ends with;
		// the counter key is the upper-cased operation plus the suffix, e.g. "SEARCH:dc=example".
		String sp = null;
		Vector v = MVDStatistics.getInstance().getStatDNs();
		if (v==null) return;
		// Search and compare use the starting point, while modify, add and delete use the entry
		// DN; any other opType leaves sp null and nothing is counted.
		if (opType.equals("search")) {
			sp = ((MxSearch)mxrequest).getStartingPoint().toLowerCase();
		} else if (opType.equals("modify")) {
			sp = ((MxModify)mxrequest).getDn().toLowerCase();
		} else if (opType.equals("add")) {
			sp = ((MxAdd)mxrequest).getDn().toLowerCase();
		} else if (opType.equals("delete")) {
			sp = ((MxDelete)mxrequest).getDn().toLowerCase();
		} else if (opType.equals("compare")) {
			sp = ((MxCompare)mxrequest).getStartingPoint().toLowerCase();
		}
		if (sp==null) return;
		// The DN is lower-cased but the list entries are compared as stored, and the break means a
		// DN matching several suffixes counts only toward the first in list order.
		for (int x=0;x<v.size();x++) {
			if (sp.endsWith((String)v.elementAt(x))) {
				MVDGlobalStatistics.increaseDN(opType.toUpperCase() + ":" + v.elementAt(x), 1);
				break;
			}
		}
	}

	/**
	 * This function is responsible for processing of one request (a database operation).
	 * A protocol wrapper (like LDAP) can save a lot of coding by just adopting the one request at a time
	 * logic inplemented in this engine.
	 * Received an ASN structure (should be a request) and returns an ASN structure (response) that the server
	 * sends to a client.
	 */
	public Object objAnswerRequest(Object aObject) throws Exception {
		// The protocol object is converted into internal requests, answered in order and converted
		// back. Any exception here is logged and turned into a null return, so callers see null
		// rather than a thrown error.
		try {
			//transform from protocol specific format to MX Request
			MxRequest[] mxrequest = mProtocolTransform.transformRequestIfNeeded(aObject);
			// Even when conversion yields nothing, the client still gets a code 53 error, passed
			// back through the same response transform.
			if (mxrequest==null || mxrequest.length==0) {
                MxResponse lm = new MxResponse();
                lm.setError(53, "Request transform failed");
                Object aRes = mProtocolTransform.transformResponseIfNeeded(new MxResponse[]{lm}, aObject, mxrequest);
				return aRes;
			}

            //Take the client IP from the request map, if present
            String clientip = "";
            // Only a HashMap request carries a client address, under "CLIENT_IP"; for any other
            // object an empty string is passed on as the client IP.
            if(aObject != null && aObject instanceof HashMap)
            {
				HashMap tmp = (HashMap) aObject;

                String c = (String) tmp.get("CLIENT_IP");
                if (c != null)
                    clientip = c;
            }

			MxResponse mxresp[] = answerRequest(mxrequest, clientip);
			
			//transform from MX Response to protocol specific format
			Object aRes = mProtocolTransform.transformResponseIfNeeded(mxresp, aObject, mxrequest);
            return aRes;
		} catch (Exception e) {
     		// The stack trace goes to standard error and the message to the log; the method then
     		// falls through to return null.
     		e.printStackTrace();
            MVDLogger.Log("Exception on objAnswerRequest" + e.getMessage(), 2);
		}
		return null;
	}

	/**
	 * Answers each request of the array in turn
	 */
	public MxResponse[] answerRequest(MxRequest[] aMxreqArr, String aClientIP) throws Exception {
		// Responses keep the request order, one slot per request; a slot can be null for unbind,
		// abandon, shutdown or unrecognized requests.
		MxResponse[] respArr = new MxResponse[aMxreqArr.length];
		for (int i=0; i<aMxreqArr.length; i++) {
			MxRequest request = aMxreqArr[i];
			respArr[i] = answerRequest(request, aClientIP);
		}
		return respArr;
	}

	public MxResponse answerRequest(MxRequest mxrequest, String aIPaddress) throws Exception {

		/**
		 * Nicefy ou= parts of the input DN
		 */
		mxrequest.niceDN();

		// First pass settles binding: unbind and abandon produce no response, and bind is answered
		// at once. Every other request needs a bound session and triggers an implicit bind if
		// there is none.
		switch (mxrequest.getChoiceID()) {
			case 2: // unbind
				MVDLogger.Log("Unbind request received on engine id=" + mSerialId, 0);
				return null;
			case 16: // abandon
				MVDLogger.Log("Abandon request received on engine id=" + mSerialId, 0);
				return null;
			case 0: // bind
				//explicit bind for each bind request
				mStatBind++;

				String username = ((MxBind)mxrequest).getUserName();
				String password = ((MxBind)mxrequest).getPassword();
				// When both user name and password equal the proxy magic number as a string, the
				// engine marks itself bound and answers OK without running BindOperation or
				// filling the SESSION_ values.
				String magicnumber = "" + MVDProxy.getMagicNumber();
				if (username.equals(magicnumber) && password.equals(magicnumber)) {
					mEngineData.SetIAmBinded(true);
					MxResponse lm = new MxResponse();
					lm.setOK(0, "");
					return lm;
				}
				// Every other bind goes through a full BindOperation, even if the engine is
				// already bound.
				return doMxBind(mxrequest, this, aIPaddress);
			default:
				// An implicit bind runs only when the engine is not yet bound; on failure the
				// request gets code 49 and never reaches the second switch.
				boolean bIAmBinded = mEngineData.IAmBinded();
				if (!bIAmBinded) {
					if (!doMxImplicitBind(mxrequest, aIPaddress)) {
                        MxResponse lm = new MxResponse();
                        lm.setError(49,"Implicit bind failed");
                        return lm;
                    }
				}
		}
		
        MxResponse aResult = null;
        String opType = "";
		// Second pass runs the operation. Search, modify, add and delete share one order: fill the
		// debit record, run the pre step, count statistics, then perform. The record is filled
		// first so that it is complete even when the pre step rejects the request.
		switch (mxrequest.getChoiceID()) {
			case 3: // search
				opType = "search";

                MxSearch mxs = (MxSearch)mxrequest;
				mEngineData.MvdDebit().SetStartingPoint(mxs.getStartingPoint());
				mEngineData.MvdDebit().SetRequestedAttributes(mxs.getRequestedAttributes().toString());
				mEngineData.MvdDebit().SetOperationType("SEARCH");
				// The scope is used directly as an index into Globals.SearchTypeOperations, so it
				// must lie within that array's range.
				mEngineData.MvdDebit().SetOperationSubType(Globals.SearchTypeOperations[mxs.getOperationScope()]);
				mEngineData.MvdDebit().SetFilter(mxs.getRequestedURLFilter());

				//PreStep wrapper - to allow substituition of the search request
				mxrequest = mProtocolTransform.preRequestIfNeeded( mxrequest, opType);		
                // A null from the pre step means the request was rejected. The reason is read from
                // PRE_ERROR in the external session map and then set to null, so it cannot
                // reappear on a later failure in the same session.
                if (mxrequest == null)
                {
                    MxResponse lm = new MxResponse();
                    String preError = (String) mEngineData.ExternalSessionGs().get("PRE_ERROR");
                    if (preError == null)
                        preError = "Pre processing failed";
					else
						mEngineData.ExternalSessionGs().put("PRE_ERROR", null);
                    lm.setError(53, preError);
                    mEngineData.MvdDebit().SetResultCode(53);
                    mEngineData.MvdDebit().SetResultMessage(preError);
                    MVDDebitLogger.LogDebitInfo(mEngineData.MvdDebit());	
                    return lm;
                }

                //Statistics gather from a DN under observation
                if (MVDStatistics.getInstance().getPerDNStat()) ExecDNStat(opType, mxrequest);

				// Counted only after the pre step accepted the request, so rejected searches never
				// reach mStatSearch.
				mStatSearch++;

                //Check the MPN url if the operation can be performed
                Vector unlegalURLs = MVDProxy.getProhibitedSearchURLs();
                // A search matching any configured prohibited URL is refused with code 53 and the
                // debit record is logged before returning.
                if(! isSearchLegal(mxs, unlegalURLs) )
                {
					MxResponse lm = new MxResponse();
					lm.setError(53, "Prohibited operation");
                    mEngineData.MvdDebit().SetResultCode(53);
                    mEngineData.MvdDebit().SetResultMessage("Prohibited operation");
                    MVDDebitLogger.LogDebitInfo(mEngineData.MvdDebit());
                    return lm;
                }

                SearchOperation searchop = new SearchOperation(mxrequest, this);
				aResult = searchop.mxperform();
	
				break;
			// Same sequence as search, minus the prohibited-URL check.
			case 6: // modify
				opType = "modify";
				MxModify mxo = (MxModify)mxrequest;
				mEngineData.MvdDebit().SetStartingPoint(mxo.getDn());
				mEngineData.MvdDebit().SetOperationType("MODIFY");

				//PreStep wrapper - to allow substituition of the modify request
				mxrequest = mProtocolTransform.preRequestIfNeeded( mxrequest, opType);	
                if (mxrequest == null)
                {
					MxResponse lm = new MxResponse();
                    String preError = (String) mEngineData.ExternalSessionGs().get("PRE_ERROR");
                    if (preError == null)
                        preError = "Pre processing failed";
					else
						mEngineData.ExternalSessionGs().put("PRE_ERROR", null);

                    lm.setError(53, preError);
                    mEngineData.MvdDebit().SetResultCode(53);
                    mEngineData.MvdDebit().SetResultMessage(preError);
                    MVDDebitLogger.LogDebitInfo(mEngineData.MvdDebit());	
                    return lm;
                }
	
                //Statistics gather from a DN under observation
                if (MVDStatistics.getInstance().getPerDNStat()) ExecDNStat(opType, mxrequest);

				mStatModify++;
				ModifyOperation modop = new ModifyOperation(mxrequest, this);
				aResult = modop.mxperform();
	
				break;
			// Same sequence as modify.
			case 8: // add
				opType = "add";

				MxAdd mxa = (MxAdd)mxrequest;
				mEngineData.MvdDebit().SetStartingPoint(mxa.getDn());
				mEngineData.MvdDebit().SetOperationType("ADD");

				//PreStep wrapper - to allow substituition of the add request
				mxrequest = mProtocolTransform.preRequestIfNeeded( mxrequest, opType);	
                if (mxrequest == null)
                {
					MxResponse lm = new MxResponse();
                    String preError = (String) mEngineData.ExternalSessionGs().get("PRE_ERROR");
                    if (preError == null)
                        preError = "Pre processing failed";
					else
						mEngineData.ExternalSessionGs().put("PRE_ERROR", null);

                    lm.setError(53, preError);
                    mEngineData.MvdDebit().SetResultCode(53);
                    mEngineData.MvdDebit().SetResultMessage(preError);
                    MVDDebitLogger.LogDebitInfo(mEngineData.MvdDebit());	
                    return lm;
                }

                //Statistics gather from a DN under observation
                if (MVDStatistics.getInstance().getPerDNStat()) ExecDNStat(opType, mxrequest);

				mStatAdd++;

                AddOperation addop = new AddOperation(mxrequest, this);
				aResult = addop.mxperform();
	
				break;
			// Same sequence as modify, except that DNs under the secret DN are handled here as
			// control commands instead of being passed to DeleteOperation.
			case 10: // delete
				opType = "delete";

				MxDelete mxd = (MxDelete)mxrequest;
				mEngineData.MvdDebit().SetStartingPoint(mxd.getDn());
				mEngineData.MvdDebit().SetOperationType("DELETE");

				//PreStep wrapper - to allow substituition of the delete request
				mxrequest = mProtocolTransform.preRequestIfNeeded( mxrequest, opType);
                if (mxrequest == null)
                {
					MxResponse lm = new MxResponse();
                    String preError = (String) mEngineData.ExternalSessionGs().get("PRE_ERROR");
                    if (preError == null)
                        preError = "Pre processing failed";
					else
						mEngineData.ExternalSessionGs().put("PRE_ERROR", null);

                    lm.setError(53, preError);
                    mEngineData.MvdDebit().SetResultCode(53);
                    mEngineData.MvdDebit().SetResultMessage(preError);
                    MVDDebitLogger.LogDebitInfo(mEngineData.MvdDebit());	
                    return lm;
                }

                //Statistics gather from a DN under observation
                if (MVDStatistics.getInstance().getPerDNStat()) ExecDNStat(opType, mxrequest);

				mStatDelete++;

				//Deletes under the secret DN are control commands (shutdown, cache clean, listener check)
				MxDelete del = (MxDelete) mxrequest;
				// An exact match of the secret DN, ignoring case, deletes the random file if it
				// exists and is writable and then kills the server; the request gets no response.
				if (del.getDn().equalsIgnoreCase(MVDProxy.SecretDNToStopMVD())) {
					MVDLogger.Log("Received shutdown command, shutting down...", 4);
					try {
						//Delete random file
						File f = new File(MVDProxy.RandomFile());
						// A failed delete is only logged and does not stop the shutdown.
						if (f.exists() && f.canWrite()) {
							if (!f.delete())
								MVDLogger.Log("Cannot delete the random file", 6);
						}
						MVDServer.kill();
					} catch (VirtualMachineError t) {
						Globals.blownAwayByThrowable(t);
					} catch (Throwable tr) {
						System.out.println("Throwable:" + tr);
						MVDLogger.Log("Throwable:" + tr, 7);
					}
					// Null is returned even if the kill step threw, because both catch blocks fall
					// through to here.
					return null;
				}
				String loweredDn = del.getDn().toLowerCase();
				// Example: "cn=foo,ou=cache,<secret>" does not start with "cn=all". The first
				// comma is at index 6, so substring(3, 6) gives the cache id "foo".
				// "ou=cache,<secret>" itself, or any DN starting with "cn=all", cleans
				// GLOBAL_CACHE.
				if (loweredDn.endsWith("ou=cache," + MVDProxy.SecretDNToStopMVD().toLowerCase())) {
					String strCleanId = "";
					if (loweredDn.equalsIgnoreCase("ou=cache," + MVDProxy.SecretDNToStopMVD().toLowerCase())) {
						strCleanId = "GLOBAL_CACHE";
					} else {
						if(loweredDn.startsWith("cn=all")) {
							strCleanId = "GLOBAL_CACHE";
						} else {
							// If the first comma sits before index 3, the whole lowered DN is used
							// as the cache id unchanged.
							int ix = loweredDn.indexOf(",");
							if (ix >= 3) {
								loweredDn = loweredDn.substring(3, ix);
							}
							strCleanId = loweredDn;
						}
					}

					MVDLogger.Log("Received clean cache command ...",  4);

					// The cache command always answers OK after cleaning and skips the debit log
					// and the post step.
					MVDCacheUtil.cleanAllEntries(strCleanId);

					System.out.println("Cache: " + strCleanId + " is cleaned.");

					aResult = new MxResponse();
					aResult.setOK();
					return aResult;
				} else if (loweredDn.endsWith("ou=listeners," + MVDProxy.SecretDNToStopMVD().toLowerCase())) {
					// Builds a "!"-separated status list such as "389(main):running!1389:not
					// running", one entry per active listener name, in the iteration order of that
					// key set.
					MVDLogger.Log("Received check listeners command ...", 4);

					String accumulated = "";
					Iterator iter = MVDServer.getActiveLdapListenerNames().keySet().iterator();
					while(iter.hasNext()){
						String lsName = (String)iter.next();
						MVDLDAPDeployment ldp = (MVDLDAPDeployment)MVDLDAPDeploymentList.getLDAPDeployments().get(lsName);
						// The main deployment is always reported as running; only the other
						// listeners have their thread checked with isAlive.
						if(MVDLDAPDeploymentList.isMainDeployment(ldp)){
							if(accumulated.length() > 0){
								accumulated += "!";
							}
							accumulated += ldp.getPortNumber() + "(main):" + "running";
							System.out.println(ldp.getPortNumber() + "(main):" + "running");
						} else {
							MxLdapListener aLdapListener = (MxLdapListener)MVDServer.getActiveLdapListenerNames().get(ldp.getName());
							if(aLdapListener.isAlive()){
								if(accumulated.length() > 0){
									accumulated += "!";
								}
								accumulated += ldp.getPortNumber() + ":" + "running";
								System.out.println(ldp.getPortNumber() + ":" + "running");
							} else {
								if(accumulated.length() > 0){
									accumulated += "!";
								}
								accumulated += ldp.getPortNumber() + ":" + "not running";
								System.out.println(ldp.getPortNumber() + ":" + "not running");
							}
						}
					}

					aResult = new MxResponse();

					// The listener report comes back as an error response with code 32, and the
					// status list is carried in its message after "CHECKLISTENERS=".
					aResult.setError(32, "CHECKLISTENERS=" + accumulated);

					return aResult;
				}

	            DeleteOperation delop = new DeleteOperation( mxrequest, this);
				aResult = delop.mxperform();
	
				break;
			// Rename runs with no debit fields, pre step, statistics or engine reference, but it
			// still passes through the shared debit log and post step below.
			case 12: // modify DN
                RenameOperation renop = new RenameOperation( mxrequest);
				aResult = renop.mxperform();
				opType = "rename";
	            break;
            // Compare fills the debit record and counts statistics but has no pre step, so
            // PRE_ERROR is never consulted for it.
            case 14: // compare

                opType = "compare";

                MxCompare mxcomp = (MxCompare)mxrequest;
				mEngineData.MvdDebit().SetStartingPoint(mxcomp.getStartingPoint());
				mEngineData.MvdDebit().SetOperationType("COMPARE");
				mEngineData.MvdDebit().SetComparingAttribute(((MxCompare)mxrequest).getCompAttr());

                //Statistics gather from a DN under observation
                if (MVDStatistics.getInstance().getPerDNStat()) ExecDNStat(opType, mxrequest);

                mStatCompare++;
                    
                CompareOperation compop = new CompareOperation( (MxCompare) mxrequest, this);
				aResult = compop.mxperform();
	
				break;
			// Unbind, abandon and bind reach here with their choice ids and return null too, but
			// they already returned from the first switch.
			default:
				MVDLogger.Log("Unrecognized request received on engine id=" + mSerialId, 0);
				//nothing meaningful can be done - send back anything
				return null;
		}

		//log the debit info of the operation
			MVDDebitLogger.LogDebitInfo(mEngineData.MvdDebit());

		// Every operation that breaks out of the switch shares this tail: the debit record has
		// just been logged, the post step may replace the result, and the message is emptied when
		// the proxy is set to strip extra info.
		MVDLogger.Log("Finished " + opType + " operation", 2);

		//PostStep wrapper - to allow substituition of the returned result
		aResult = mProtocolTransform.postRequestIfNeeded( aResult, opType, mxrequest);
        
		if(MVDProxy.isStripAdditionalInfo())
			aResult.getOperRes().setMessage("");
			
        return aResult;
	}

    //Helper function
    //Check if the search started from any of the prohibited urls
    private boolean isSearchLegal(MxSearch aSearch, Vector aNonLegalURLs)
    {
        // With no prohibited URLs configured, every search is legal and nothing is logged.
        if(aNonLegalURLs == null || aNonLegalURLs.isEmpty())
            return true;

        MVDLogger.Log("Checking search up against prohibited urls " +
                      "for search operations", 3);
        
        // The starting point is trimmed and lower-cased before comparison; scope 0 maps to "base",
        // 1 to "one" and any other value to "sub".
        String   startingPoint = aSearch.getStartingPoint().trim().toLowerCase();
        int tmp = aSearch.getOperationScope();
        String   scopestr = "";
        if(tmp == 0)
            scopestr = "base";
        else if(tmp == 1)
            scopestr = "one";
        else
            scopestr = "sub";

        String filter = aSearch.getRequestedURLFilter();
        
        //Check prohibited url
        for(int i=0; i < aNonLegalURLs.size(); i++)
           {
            String url = (String) aNonLegalURLs.elementAt(i);
            // Null entries in the list are skipped; the first URL that matches the starting point,
            // scope and filter makes the search illegal.
            if (url!=null && MVDUtil.isURLEqual(startingPoint, scopestr, filter, url, false))
               {
                MVDLogger.Log("Search is not allowed due to prohibited url " + 
                              url, 6);
                return false;
               }
           }
        MVDLogger.Log("Search is allowed - continue processing", 3);
        
        return true;
    }

        /**
         * internal call from passthrough
         */
        public MxResponse internalAnswerRequest(MxRequest mxrequest) throws Exception {
                // Internal calls require an already-bound engine and never try an implicit bind;
                // otherwise MVDException -1023 is thrown.
                if (!mEngineData.IAmBinded()) {
                        throw new MVDException(-1023, "Internal operation failed");
                }
                MxResponse aResult = null;
                String opType = null;

                // Unlike answerRequest, this path does no DN normalisation, pre or post step,
                // debit logging or statistics, and it does not handle rename.
                switch (mxrequest.getChoiceID()) {
                        case 3: // search
                                opType = "search";
                                
                                SearchOperation searchop = new SearchOperation( mxrequest, this);
                                aResult = searchop.mxperform();

                                break;
                        case 6: // modify
                                opType = "modify";

                                ModifyOperation modop = new ModifyOperation( mxrequest, this );
                                aResult = modop.mxperform();

                                break;
                       case 8: // add
                                opType = "add";

                                AddOperation addop = new AddOperation( mxrequest, this );
                                aResult = addop.mxperform();

                                break;
                       case 10: // delete
                                opType = "delete";

                                DeleteOperation delop = new DeleteOperation( mxrequest, this );
                                aResult = delop.mxperform();

                                break;
                       case 14: // compare
                                opType = "compare";
                    
                                CompareOperation compop = new CompareOperation( mxrequest, this );
                                aResult = compop.mxperform();

                                break;
                        default:
                                MVDLogger.Log("Unrecognized statement on " + mSerialId, 0);
                                //nothing meaningful can be done - send back anything
                                return null;
                }

                MVDLogger.Log("Finished " + opType + " operation", 2);
                return (aResult);
        }


        /**
         * Explicit bind
         */
		public MxResponse doMxBind(MxRequest mxrequest, Engine aEng, String aIPAddress) throws Exception {
			
			// aEng supplies both the operation context and the session map that is filled below,
			// so it is normally the engine doing the bind.
			BindOperation bindop = new BindOperation( mxrequest, aEng, aIPAddress);

			try {
				// On code 0 the bound user's password, name, client IP and group are copied from
				// the debit record into the external session map under SESSION_ keys.
				MxResponse bindR = bindop.mxperform();
				//prepare external variables, used in preRequestWrapper at later operations
				if(bindR.getCode() == 0) {
					aEng.getEngineData().ExternalSessionGs().put("SESSION_PWD", aEng.getEngineData().MvdDebit().UserPwd());
					aEng.getEngineData().ExternalSessionGs().put("SESSION_USER", aEng.getEngineData().MvdDebit().UserName());
					aEng.getEngineData().ExternalSessionGs().put("SESSION_CLIENTIP", aEng.getEngineData().MvdDebit().ClientIPAddress());
					aEng.getEngineData().ExternalSessionGs().put("SESSION_USERGROUP", aEng.getEngineData().MvdDebit().UserGroup());
				}
				return bindR;
			}
			catch (MxLDAPBindException dbe) {
	 			// Bind exception -1055 is turned into an OK response carrying code 99999 and the
	 			// exception message. Any other bind exception is rethrown as a plain Exception
	 			// without the original as its cause.
	 			if(dbe.getLDAPErrorCode() == -1055) {
					MxResponse lm = new MxResponse();
					lm.setOK(99999, dbe.getMessage());
					return lm;
				}
				else
					throw new Exception("Exception in doMxBind");
			}
		}

		/**
		 * IMPLICIT BIND
		 */
        public boolean doMxImplicitBind(MxRequest mxrequest, String aIPAddress) throws Exception {
			// The bind runs with a null request, so mximplicitperform works only from the client
			// address and the engine's state.
			BindOperation bindop = new BindOperation( (MxRequest) null, this, aIPAddress);

			try {
				// Any nonzero code or any exception gives false, and the SESSION_ values are
				// filled only on success.
				MxResponse bindR = bindop.mximplicitperform();

				//prepare external variables, used in preRequestWrapper at later operations
				if(bindR.getCode() != 0) return false;
				mEngineData.ExternalSessionGs().put("SESSION_PWD", mEngineData.MvdDebit().UserPwd());
				mEngineData.ExternalSessionGs().put("SESSION_USER", mEngineData.MvdDebit().UserName());
				mEngineData.ExternalSessionGs().put("SESSION_CLIENTIP", mEngineData.MvdDebit().ClientIPAddress());
				mEngineData.ExternalSessionGs().put("SESSION_USERGROUP", mEngineData.MvdDebit().UserGroup());
				return true;
			} catch (MxLDAPBindException dbe) {
				return false;
			} catch (Exception e) {
				return false;
			}
        }

		/**
		 * Returns the live map rather than a copy, so callers can add or remove engine-wide
		 * entries.
		 */
		public MVDHashMap getEngineGs() {
			return mEngineGs;
		}

		public void release() {
			// Hands this engine back to EnginePool; the engine keeps its bound state and session
			// data unless the pool resets them.
			EnginePool.checkIn(this);
		}

	/**
	 *MXLDAP
	 *
	 */
	 public void setMessageHandler(MxLdapMessageHandler aMessageHandler){
		// Stores the handler that sendPartialResult writes to and registers a fresh callback
		// handler for this engine in mEngineGs. Call it before a search that should stream partial
		// results.
		mMessageHandler = aMessageHandler;

		// inject callback handling
		PartialResultCallbackHandler intermediatesender = new PartialResultCallbackHandler();
		intermediatesender.setEngine(this);
		mEngineGs.put(MX_CALLBACK_HANDLER, intermediatesender);
	 }


	 public void clearMessageHandler(){
		// Removing the handler also removes the callback, so later searches cannot reach
		// sendPartialResult through mEngineGs.
		mMessageHandler = null;

		// remove callback handler
		mEngineGs.remove(MX_CALLBACK_HANDLER);
	 }


	 /**
	 * Used at PartialResultCallbackHandler to send intermediate response
	 *
	 */
	 public boolean sendPartialResult(MVDSearchResults aRes, MxRequest aRequest) {
		try {
			// Runs the search post step on the partial results first. The call needs a message
			// handler set through setMessageHandler; without one the failure is caught and false
			// is returned.
			mProtocolTransform.postRequestIfNeeded(aRes, "search", aRequest);
		    	
			// The partial results are converted against the LDAP request the handler is currently
			// serving; a null conversion means nothing is sent.
			LDAPMessage curreq = mMessageHandler.getCurrentRequest();
			MxLdapResponse finalResult = MxLdapTransform.transformback(curreq, aRes);
			if(finalResult == null) {
				return false;
			}
			try {
				// The done result is cleared before sending, so this message carries only the
				// partial entries; any send failure returns false instead of throwing.
				finalResult.setDoneResult(null);
				finalResult.sendMessageStruct(mMessageHandler);
				return true;
			}
			catch (Exception e) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
}
