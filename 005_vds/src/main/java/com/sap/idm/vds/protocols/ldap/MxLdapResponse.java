package com.sap.idm.vds.protocols.ldap;

import com.sap.idm.vds.MVDError;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.ldapv3.AddResponse;
import com.sap.idm.vds.ldapv3.BindResponse;
import com.sap.idm.vds.ldapv3.CompareResponse;
import com.sap.idm.vds.ldapv3.DelResponse;
import com.sap.idm.vds.ldapv3.LDAPMessage;
import com.sap.idm.vds.ldapv3.LDAPMessageChoice;
import com.sap.idm.vds.ldapv3.LDAPResult;
import com.sap.idm.vds.ldapv3.ModifyDNResponse;
import com.sap.idm.vds.ldapv3.ModifyResponse;
import com.sap.idm.vds.ldapv3.PartialAttributeList;
import com.sap.idm.vds.ldapv3.SearchResultDone;
import com.sap.idm.vds.ldapv3.SearchResultEntry;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Object for keeping the response information transfered
 * between LDAP and Internal representation
 *
 */
public class MxLdapResponse {

    private BigInteger mMessageID;

    private Vector mEntriesResult=new Vector();
    private LDAPMessage mDoneResult=null;

    /**
     * Defaults to false, which ends the client session after this response is sent unless a caller
     * sets it to true.
     */
    boolean mContinueAfterMe=false;

    /**
     * Empty constructor for MxResponse obtained internally never by externals
     */
    public MxLdapResponse() {
    }

    public MxLdapResponse(boolean b) {
        mContinueAfterMe=b;
    }

    public MxLdapResponse(Vector resultsToBeSent,LDAPMessage doneResult) {
        mEntriesResult=resultsToBeSent;
        mDoneResult=doneResult;
    }



    /**
     * Set the last LDAP message : result part
     * (i.e. the part which signals that the search/controls/operation is done)
     * @param m - the final LDAPMessage
     */
    public void setDoneResult( LDAPMessage m ) {
          mDoneResult=m;
    }


    /**
     * Set all LDAPMessages tha should be sent back to client for registered search
     * @param v - the vector with the LDAPMessages
     */
    public void setEntriesResult( Vector v ) {
        mEntriesResult=v;
    }

    /**
     * Set messageID sent by client
     * @param b - the BigInteger identifying the message (sent by client)
     */
    public void setMessageID( BigInteger b ) {
        mMessageID = b;
    }


    /**
     * Set the continue value (the positive or negative result will be set in the LDAP
     * final result code) - if this method is used (and set)
     * the session will get the flag set to continue
     * @param b the value of the flag
     */
    public void setContinueAfterMe( boolean b ) {
        mContinueAfterMe = b;
    }


    /**
     * Get whether or not the client session will continue after this object
     * to be sent out
     * @return boolean value
     */
    public boolean getContinueAfterMe() {
        return mContinueAfterMe;
    }


    /**
     * Send the encapsulated response to the message handler (which will transfer it to the client)
     * @param ee - the message handler of the session
     * @exception Exception
     */
    public void sendMessageStruct( MxLdapMessageHandler ee ) throws Exception {

        // Every entry gets the client's messageID, overwriting whatever it carried, and entries go
        // out before the done message. Entries are sent in vector order.
        try {
            //SENDING RESULT OF SEARCH/OR COMPARE STATEMENTS DIRECTLY TO CLIENT (LDAP)
            if ((mEntriesResult!=null)&&
                (mEntriesResult.size()>0)) {
                MVDLogger.Log("Sending search result entries", 1);
                LDAPMessage rp;
                for (int x=0; x<mEntriesResult.size(); x++) {
                    rp = (LDAPMessage) mEntriesResult.elementAt(x);
                    rp.messageID = mMessageID;
			        ee.sendResponse(rp);

				} //for sending all entry responses
			 }
		 }
		 catch ( Exception de ) {
		     MVDLogger.Log("Error sending results" + de.getMessage(), 2);
			 // The first failed send aborts the rest, so later entries and the done result are not
			 // sent.
			 throw new Exception("Engine (" + mMessageID + "): Error Communicating with Client: " + de.getMessage());
		 }

        try {
            // With no done result set, only the entries, if any, reach the client.
            if (mDoneResult!=null) {
                MVDLogger.Log("Sending operation result", 1);
                mDoneResult.messageID = mMessageID;
                ee.sendResponse( mDoneResult );
            }
		 }
		 catch ( Exception dee ) {
		     MVDLogger.Log("Error sending operation result" + dee.getMessage(), 2);
			 throw new Exception("Engine (" + mMessageID + "): Error Communicating with Client: " + dee.getMessage());
		 }

    }


    /**
     * Method for sending out encapsulated response (from scripts) which behave like transport
     * messages (unbind for example) thus bypassing the engine
     * @param ee the message handler which handles the session
     * @exception Exception
     */
    public void sendRawResponse( MxLdapMessageHandler ee ) throws Exception {
        // This writes straight to the connection, skipping MxLdapMessageHandler.sendResponse and
        // its session-id error wrapping.
        try {
            if (mDoneResult!=null) {
                MVDLogger.Log("Sending raw response", 1);
                mDoneResult.messageID = mMessageID;
                ee.getConnection().sendResponse( mDoneResult );
			 }
            }
	 	 catch ( Exception dee ) {
	 	     MVDLogger.Log("Error sending raw response" + dee.getMessage(), 2);
		     throw new Exception("Engine (" + mMessageID + "): Error Communicating with Client: " + dee.getMessage());
		 }
     }



    /**
     * Create the final LDAPMessage
     * @param aCode - the return code (from ldap-v3)
     * @param am - the return message
     * @param iDoneId - the type of operation for which code and message retrurns
     * @return LDAPMessage
     */
    public LDAPMessage CreateDoneResult(int aCode,String am,int iDoneId) {


        // iDoneId must be one of 5 (search done), 7 (modify), 9 (add), 11 (delete), 13 (modify DN)
        // or 15 (compare). Any other value leaves srd null, and setting resultCode below then
        // throws NullPointerException.
        LDAPMessage doneResult = new LDAPMessage();
        LDAPMessageChoice op = new LDAPMessageChoice();

        LDAPResult srd = null;
        if ( iDoneId == 5 )
        { srd = new SearchResultDone();}
        else if (iDoneId == 11 )
        { srd = new DelResponse();}
        else if (iDoneId == 9 )
        { srd = new AddResponse();}
        else if (iDoneId == 7 )
        { srd = new ModifyResponse();}
        else if (iDoneId == 13 )
        { srd = new ModifyDNResponse();}
        else if (iDoneId == 15 )
        { srd = new CompareResponse();}

        srd.resultCode = new com.sap.idm.vds.ldapv3.LDAPResultEnum(aCode);
        // matchedDN and an absent message are sent as empty byte arrays, never null.
        srd.matchedDN = new byte[0];

        if (am!=null && am.length()>0)
            srd.errorMessage = MVDUtil.ToUTF8(am);
        else
            srd.errorMessage= new byte[0];

        srd.referral = null; // does not apply
        op.choiceId = iDoneId;
        // The field set here must be the one matching choiceId, so these branches must stay in
        // step with the ones above.
        if ( iDoneId == 5 )
        { op.searchResDone = (SearchResultDone) srd;}
        else if (iDoneId == 11 )
        { op.delResponse = (DelResponse) srd;}
        else if (iDoneId == 9 )
        { op.addResponse = (AddResponse) srd;}
        else if (iDoneId == 7 )
        { op.modifyResponse = (ModifyResponse) srd;}
        else if (iDoneId == 13 )
        { op.modDNResponse = (ModifyDNResponse) srd;}
        else if (iDoneId == 15 )
        { op.compareResponse = (CompareResponse) srd;}

        doneResult.protocolOp = op;

        return doneResult;
    }


    /**
     * Create the bind response encapsulated in a LDAPMessage
     * @param aCode - the ldap return code
     * @param aAdditionalCode - the additional return code, specific for VDS
     * @param aMessage - the return (error) message
     * @return LDAPMessage
     */
    public LDAPMessage CreateBindResponse(int aCode, int aAdditionalCode, String aMessage) {

        LDAPMessage bindResult=new LDAPMessage();
        LDAPMessageChoice op = new LDAPMessageChoice();
        BindResponse bindResponse=new BindResponse();
        bindResponse.matchedDN=new byte[0];
        // This placeholder is replaced after the code mapping below.
        bindResponse.errorMessage=new byte[0];
        bindResponse.referral=null;
        bindResponse.serverSaslCreds=null;

        // Choice 1 marks the protocolOp as a bind response.
        op.choiceId=1;
        op.bindResponse=bindResponse;

        bindResult.protocolOp=op;

        String aNewMessage = "";
        int aNewCode = 0;

        // The listed negative VDS codes are mapped to an LDAP code and a fixed text by MVDError,
        // and aMessage is ignored. For -1054, a nonzero aAdditionalCode is used as the LDAP code
        // together with the caller's message. Code 0 always yields success with an empty message.
        // Any other code passes through unchanged.
        switch ( aCode )
        {
            // VDS specific codes mapped to their LDAP code and additional info
            case -1056:
            case -1053:
            case -1052:
            case -1051:
            case -1044:
            case -1013:
                aNewCode = MVDError.GetMapping(aCode);
                aNewMessage = MVDError.GetAdditionalInfo(aCode);
                break;
            case -1054:
                if ( aAdditionalCode == 0 )
                {
                    aNewCode = MVDError.GetMapping(aCode);
                    aNewMessage = MVDError.GetAdditionalInfo(aCode);
                }
                else
                {
                    aNewCode = aAdditionalCode;
                    aNewMessage = aMessage;
                }
                break;
            case 0:
                aNewCode = 0;
                aNewMessage = "";
                break;
            default:
                aNewCode = aCode;
                aNewMessage = aMessage;
                break;
        }

        bindResponse.resultCode = new com.sap.idm.vds.ldapv3.LDAPResultEnum(aNewCode);
        // A null message is encoded as an empty string.
        if (aNewMessage==null) aNewMessage="";
        bindResponse.errorMessage = MVDUtil.ToUTF8(aNewMessage);

        return bindResult;
    }


    /**
     * Create a attribut list from the generic one
     * @param si - the atributes list
     * @param typesOnly - true if no values should go in the list
     * @return PartialAttributeList - the list
     */
    public static PartialAttributeList attributeListFromGeneralEntry( HashMap si, boolean typesOnly ){
        // With no attributes, typesOnly makes no difference, so the plain list is returned.
        if (si.size() == 0){
            return new PartialAttributeList(si);
        }

        if (!typesOnly)
            return new PartialAttributeList(si);
        else
            return new PartialAttributeList(si,true);
    }


    /**
     * Build the search result entry messages for the objects in the input vector
     * @param sendMe the entries that go to the client
     * @param typesOnly - true if no values should go in the attribute lists
     * @exception Exception
     * @return Vector - the LDAPMessages, empty if there are no entries
     */
    public Vector SendSearchResults(boolean typesOnly, Vector sendMe ) throws Exception
    {
        // Builds one search-entry message per input entry, in enumeration order. messageID is left
        // unset here and filled in by sendMessageStruct. Empty input gives an empty vector, never
        // null.
        Vector allResponses = new Vector();

        if ( sendMe.size() == 0 )
        {
            return allResponses;
        }

        Enumeration aEnum = sendMe.elements();


        while ( aEnum.hasMoreElements() )
        {
            LDAPMessage response = new LDAPMessage();
            LDAPMessageChoice op = new LDAPMessageChoice();
            // Choice 4 marks the protocolOp as a search result entry.
            op.choiceId = 4;

            SearchResultEntry sre = new SearchResultEntry();

            MVDSearchResultEntry entryToSend = (MVDSearchResultEntry) aEnum.nextElement();

            String nm = entryToSend.getDn();
            sre.objectName = MVDUtil.ToUTF8(nm);

            sre.attributes = attributeListFromGeneralEntry( entryToSend.getAttrAndValues(), typesOnly );
            op.searchResEntry = sre;
            response.protocolOp = op;

            allResponses.add(response);
        }

        return allResponses;
    }
}
