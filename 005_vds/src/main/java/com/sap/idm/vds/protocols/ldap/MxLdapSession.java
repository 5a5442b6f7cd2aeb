/*
 * Runs one client's LDAP session on its own thread. Each pass of the loop reads a request through
 * the message handler and turns it into an internal request. When a priority queue is set, the
 * request must get a slot in it first. The engine then answers the request, and the answer is
 * turned back into LDAP messages and sent to the client. The loop ends when a read fails, a
 * response says to stop, or an error occurs. Closing the handler then returns the engine to the
 * pool; the per-type request counters are static and shared by every session.
 */
package com.sap.idm.vds.protocols.ldap;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.MVDGlobalStatistics;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.config.MVDLDAPDeploymentList;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.ldapv3.LDAPMessage;
import com.sap.idm.vds.message.MxBind;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.queue.MVDCandidateGoSync;
import com.sap.idm.vds.queue.MVDPriorityQueue;

import java.net.Socket;
import java.util.HashMap;

public class MxLdapSession extends Thread {

    /**
     * When this is null, every request goes straight to the engine with no queue control and no
     * busy answers.
     */
    private MVDPriorityQueue mCandQueue=null;

    /**
     * Set to null by closeMsgHandler, so a second close finds nothing to close.
     */
    private MxLdapMessageHandler mMsgHandler = null;

    private String mSessionName;

    //in order to calculate statistics for each type of incomming statement!!!
    private static int numberOfUnbinds=0;
    /**
     * Running totals across all sessions, written to the global statistics as strings each time
     * one is incremented.
     */
    private static int numberOfBinds=0;
    private static int numberOfSearches=0;
    private static int numberOfRests=0;

    public MxLdapSession( Socket client, String sessionName,ThreadGroup aGroup, MVDPriorityQueue aMVDQueue) throws Exception {

        super(aGroup,sessionName);
        mCandQueue = aMVDQueue;
        mSessionName = sessionName;

        MVDLogger.Log("LDAP Session: Creating new one, id=" + sessionName, 0);
        //make the connection to the client
        client.setTcpNoDelay(true);

        // The session timeout is configured in seconds and converted to milliseconds, e.g. 30
        // becomes 30000; per the Socket API, 0 means reads never time out.
        client.setSoTimeout( ( MVDProxy.SessionTimeout() * 1000 ) ); // configured session timeout in seconds

        MVDLogger.Log("LDAP Session=" + sessionName + ": uses client " + client.getLocalPort() + " " +client.getPort(), 0);

        // The handler checks an engine out of the pool; if that fails, its engine stays null and
        // run() answers with a busy error.
        mMsgHandler = new MxLdapMessageHandler(client, sessionName);

        MVDLogger.Log("LDAP Session: Created id=" + sessionName, 0);

    }


    /**
     * Calculate the priority bucket the current request will enter in priority queue
     * @param aReq - the request
     * @param additionalMap - the map with additional info which is crucial for calculating
     *                        the priority
     * @return int - the priority
     */
    private synchronized int calculateBucket( MxRequest aReq, HashMap additionalMap )
    {
        // The queue's callable gets the request, the user, group and client IP map, and the number
        // of levels, and returns the bucket to wait in.
        int priority = mCandQueue.getCallable().execute( aReq, additionalMap, mCandQueue.getNumberofPriorityLevels() );
        return priority;
    }


    /**
     * Method called on too many requests
     * It creates the busy error result; requests of type 2 and 16 get no response
     * @param aChoiceId
     * @return MxResponse
     */
    private MxResponse informBusy(int aChoiceId)
    {
        // Only unbind-type requests (choice 2 and 16) get no busy answer; run() treats the null
        // result as the end of the session.
        if ( aChoiceId != 2 && aChoiceId != 16 )
        {
            MVDSearchResults mxresp = new MVDSearchResults();
            mxresp.setError(mCandQueue.getBusyLDAPCode(), mCandQueue.getBusyMessage());
            return mxresp;
        }
        return null;
    }


    public void run() {

    try {

        // The thread runs at priority 3 while serving requests and is raised to 4 before cleanup.
        this.setPriority( 3 );

        boolean continueSession=true;

        String aThreadAndMessageID = "";

        // Both flags start true, so with no queue every request executes; when a queue exists they
        // are reset to false for each request.
        boolean bFreeToExecute = true;
        boolean bPassThrougRequest = true;
    	while (continueSession) {

    	    // obtain the message sent by the client
            LDAPMessage request = mMsgHandler.getNextRequest();

            // No engine could be checked out, so the client gets result code 52 with a message,
            // and the session ends.
            Engine xx = mMsgHandler.getEngine();
            if ( xx == null ) {
                MxResponse negativeResponse = new MxResponse();
                negativeResponse.setError(52, "Engine limit reached");
                MxLdapResponse finalResult = MxLdapTransform.transformback( request ,negativeResponse);
                if (finalResult!=null) {
                    finalResult.sendMessageStruct(mMsgHandler);
                    continueSession=false;
                    continue;
                }
            }

            // Debit accounting starts for this operation before the request is checked for null.
            mMsgHandler.getEngine().getEngineData().MvdDebit().startOperation();

            // A null request means the read failed or the stream ended, and the session ends.
            if (request != null){
                MxRequest mx;
                //transform that request into a internal MVDMessage
                new MxLdapTransform();
                mx = MxLdapTransform.transform(request);
                // bind request
                if ( mx.getChoiceID() == 0 )
                {
                    ((MxBind)mx).setClientIP( mMsgHandler.getConnection().getClient().getInetAddress().getHostAddress() );

                    // Client certificates are only attached when the main deployment runs a secure
                    // server that requires client authentication.
                    if ( MVDLDAPDeploymentList.getMainLDAPDeployment().getSecureServer() &&
                         MVDLDAPDeploymentList.getMainLDAPDeployment().getClientAuthentication() )
                    {
                        ((MxBind)mx).setClientCertificates( mMsgHandler.getConnection().getClientCertificates() );
                    }
                }

                MxResponse mxresp = null;

                try{

                    // A key such as "[Session1_7]" (thread name plus message ID) names this
                    // request in the queue; the same key is used later to report it done.
                    aThreadAndMessageID = "[" + this.getName()+"_" + request.messageID.toString() + "]";

                    //priority decision !!!!
                    if (mCandQueue!=null) {

                        bFreeToExecute = false;
                        bPassThrougRequest = false;

                        HashMap additionalInfoForPrio = new HashMap();
                        additionalInfoForPrio.put("USERNAME",mMsgHandler.getEngine().getEngineData().MvdDebit().UserName());
                        additionalInfoForPrio.put("USERGROUP",mMsgHandler.getEngine().getEngineData().MvdDebit().UserGroup());
                        additionalInfoForPrio.put("CLIENTIP",mMsgHandler.getEngine().getEngineData().MvdDebit().ClientIPAddress());

                        // Each request gets its own sync object, which it uses to wait for
                        // permission from the queue.
                        MVDCandidateGoSync mySync=new MVDCandidateGoSync(mCandQueue);

                        int bucket = 0;

                        // Without a callable, every request goes into bucket 0.
                        if (mCandQueue.getCallable()!=null) {
                            bucket = calculateBucket(mx, additionalInfoForPrio);
                        }

                        MVDLogger.Log("Thread "+aThreadAndMessageID+" about to be processed",0);

                        int aChoiceId = mx.getChoiceID();
                        // unbind type requests pass through the queue
                        if ( aChoiceId == 2 || aChoiceId == 16 )
                        {
                            // Unbind-type requests skip the queue, so they still run when the
                            // system is busy.
                            MVDGlobalStatistics.setStatistic("UNBINDs",""+ ++numberOfUnbinds);
                            bPassThrougRequest = true;
                        }
                        else
                        {
                            if ( aChoiceId == 0 ){
                                MVDGlobalStatistics.setStatistic("BINDs",""+ ++numberOfBinds);
                            } else if ( aChoiceId == 3 ){
                                MVDGlobalStatistics.setStatistic("SEARCHes",""+ ++numberOfSearches);
                            } else {
                                MVDGlobalStatistics.setStatistic("RESTs",""+ ++numberOfRests);
                            }


                            MVDLogger.Log("Thread "+aThreadAndMessageID+" gets permission to execute", 0);
                            // The returned status decides the outcome: 2222 means run; 3333 means
                            // removeCandidate decides; 4444 or 5555 means a busy answer. Any other
                            // status leaves both flags false, so nothing runs, mxresp stays null,
                            // and the session ends.
                            int addStatus = mySync.getPermission2Execute(aThreadAndMessageID,bucket);

                            if ( addStatus == 2222 )
                            {
                                bFreeToExecute = true;
                            }
                            else if ( addStatus == 3333 )
                            {
                                // True means this request was still picked to run; false means it
                                // was dropped, and the client gets a busy answer.
                                boolean isSelectedToRun = mCandQueue.removeCandidate(aThreadAndMessageID,bucket,mySync);
                                if ( !isSelectedToRun )
                                {
                                    MVDLogger.Log("Thread "+aThreadAndMessageID+" leaves - system is too BUSY", 2);
                                    mxresp = informBusy(aChoiceId);
                                }
                                else
                                {
                                    bFreeToExecute = true;
                                }
                            }
                            else if ( addStatus == 4444 ||
                                      addStatus == 5555 )
                            {
                                MVDLogger.Log("Thread "+aThreadAndMessageID+" leaves - system is too BUSY", 2);
                                mxresp = informBusy(aChoiceId);
                            }
                        } //it was not unbind request
                    } //not null priority queue

                    //execute only if permission was granted or the request passes through
                    if ( bFreeToExecute || bPassThrougRequest )
                    {
                        String ip = mMsgHandler.getConnection().getClient().getInetAddress().getHostAddress();
                        // The engine gets the client's IP address along with the internal request.
                        mxresp = mMsgHandler.getEngine().answerRequest(mx,ip);

                        //obtained result !!!
                        if ( mCandQueue != null && bFreeToExecute )
                        {
                            // Only requests that held a queue slot report done; pass-through
                            // requests never took a slot.
                            mCandQueue.signalThatCandidateIsDone(aThreadAndMessageID);
                            MVDLogger.Log("Thread; "+aThreadAndMessageID+" reported DONE",0);
                        }
                    }

                    // transparent authentication answer is sent raw
                    if (mxresp!=null && mxresp.getCode()==99999) {
                        // Code 99999 marks a transparent authentication answer: its bytes go out
                        // unchanged, and getSessionDestiny decides whether the session goes on.
                        try {
                            mMsgHandler.sendRawResponse(mxresp.getTransBytes());
                            continueSession=mxresp.getSessionDestiny();

                            if (continueSession)
                                MVDLogger.Log("As a result of trans. auth, session will continue", 0);
                            else
                                MVDLogger.Log("invalid trans. auth, session will be stopped", 0);
                        }
                        catch ( Exception e ) {
                            continueSession = false;
                        }
                    }
                    else if ( mxresp == null )
                    {
                        // A null response comes from a busy unbind, or from an unknown queue
                        // status, and it ends the session.
                        continueSession = false;
                    }
                    else {
                        //transform back to LDAP format
                        MxLdapResponse finalResult = MxLdapTransform.transformback( request, mxresp );

                        if (finalResult!=null) {
                            //send the result to the client
                            try {
                                finalResult.sendMessageStruct( mMsgHandler );
                                // The response's own flag decides whether another request is read.
                                continueSession=finalResult.getContinueAfterMe();
                            }
                            catch ( Exception e ) {
                                continueSession=false;
                            }
                        }
                        else {
                            // transformback gave no LDAP form for this request, so the session
                            // stops.
                            MVDLogger.Log("Unrecognized statement on " + request.messageID, 0);
                            continueSession=false;
                        }
                    }
                }
                catch ( Exception e ) {
                    e.printStackTrace();
                    if ( mCandQueue != null )
                    {
                        // On any failure the key is reported done whenever a queue exists,
                        // whatever step failed; the session then ends.
                        mCandQueue.signalThatCandidateIsDone(aThreadAndMessageID);
                        MVDLogger.Log("Thread; "+aThreadAndMessageID+" reported ERROR",0);
                    }
                    continueSession = false;
                }

                if (continueSession) {
                    MVDLogger.Log("LDAP Session continues ... ", 2);
                }
                else {
                    MVDLogger.Log("VDS ends the LDAP session", 2);
                }
            }
            else {
                continueSession = false;
            }

            // The reference is cleared before the next read.
            request = null;
        }

        this.setPriority( 4 );

        //doing the unbind type of detruction
		closeMsgHandler();

        MVDLogger.Log("LDAP Session (" + mSessionName + "): Ended", 0);
    }
	catch( Exception e ) {
        MVDLogger.Log("LDAP Session (" + mSessionName + "): Failed session: " + e.getMessage(), 7, e);
		try {
            closeMsgHandler();
		}
		catch( Exception ee ) {
        }
    }
	catch( VirtualMachineError t ) {
		// A VM error is printed, the handler is closed, and the whole process exits with status 1.
		System.out.println( "Throwable:" + t );
        MVDLogger.Log("Throwable:" + t, 7);
		try {
            closeMsgHandler();
		}
		catch( Exception ee ) {
        }
        System.out.println("FATAL error - shutting down");
        MVDLogger.Log("FATAL error - shutting down", 7);
        System.exit(1);
    }
	catch( Throwable tr ) {
		// Other throwables only close this session's handler, and the server keeps running.
		System.out.println( "Throwable:" + tr );
        MVDLogger.Log("Throwable:" + tr, 7);
		try {
            closeMsgHandler();
		}
		catch( Exception ee ) {
        }
    }

    }

	public void close() {
      closeMsgHandler();
	}



    /**
     * Closing the handler closes the client connection and checks the engine back into the pool.
     */
    public void closeMsgHandler() {
        if(mMsgHandler != null) {
            mMsgHandler.close();
            mMsgHandler = null;
        }
    }


}
