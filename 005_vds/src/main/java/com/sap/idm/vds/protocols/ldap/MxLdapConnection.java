package com.sap.idm.vds.protocols.ldap;

import com.sap.idm.vds.MVDEngineData;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.BERDecoder;
import com.sap.idm.vds.asn1.BEREncoder;
import com.sap.idm.vds.config.MVDLDAPDeploymentList;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.ldapv3.LDAPMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.security.cert.X509Certificate;

/**
 * Connection of an LDAP client to the engine.
 * <p>
 * This objects coordinates ASN.1 encoding and decoding of the incoming and 
 * outgoing data and manages protocol structures. 
 * <p>
 *
 * @see BERDecoder
 * @see BEREncoder
 * @see com.sap.idm.vds.asn1
 */
public class MxLdapConnection {
	
	private Socket mClient = null;
	
	private MVDEngineData mLinkToEngineData = null;
    
	private BufferedInputStream bufIn = null;
	
	private BufferedOutputStream bufOut = null;
	
    private BEREncoder mBerEncoder = null;
    private BERDecoder mBerDecoder = null;

    /**
     * Constructor and at the same time all initialization.
     * 
     * @param client Client socket.
     * @throws Exception All kind of error conditions.
     */
    public MxLdapConnection(Socket client) throws Exception {
        // mClient must be set before initClient, which takes both streams from it.
        mClient = client;
        initClient();
        MVDLogger.Log("LDAP Connection: Created new one - with client "
                + client.getLocalPort() + " " + client.getPort(), 0);
    }

    /**
     * Necessary to identify the session
     * 
     * @param aSessionGlobals
     */
    public void setEngineData(MVDEngineData aSessionGlobals) {
        mLinkToEngineData = aSessionGlobals;
        // This is the local port, the one the listener accepted on, not the client's port.
        // setEngineData must run before getNextRequest captures ASN data, because that step writes
        // into mLinkToEngineData.
        mLinkToEngineData.ExternalSessionGs().put("LISTENER_PORT", "" //$NON-NLS-1$
                + mClient.getLocalPort());
    }

    /**
     * To initialize the client
     * @throws IOException All kind of error conditions.
     */
    public void initClient() throws IOException {
        // The encoder and decoder are created once and reused. A second initClient only rebinds
        // the decoder to the new buffered input stream.
        if (mBerEncoder == null) {
            mBerEncoder = new BEREncoder();
        }
        bufOut = new BufferedOutputStream(mClient.getOutputStream());
        bufIn = new BufferedInputStream(mClient.getInputStream());
        if (mBerDecoder == null) {
            mBerDecoder = new BERDecoder(bufIn);
        } else {
            mBerDecoder.setInputStream(bufIn);
        }
    }
    
    /**
     * @return Returns the client.
     */
    public Socket getClient() {
        return mClient;
    }

    /**
     * closes the socket.
     */
    public void close() {
        // close the socket
        try {
            if (mClient != null) {
                MVDLogger.Log(
                        "LDAP Connection: Closed " + mClient.getPort(), 0);
                mClient.close();
            }
        } catch (IOException e) {
            MVDLogger.Log("Error closing socket:" + e.getMessage(), 2);
        }
        // The fields are cleared even if closing failed. initClient cannot restore the streams
        // afterwards, because mClient is null.
        mClient = null;

        // drop the input stream
        bufIn = null;

        // drop the output stream
        bufOut = null;
    }

    /**
     * get client certs
     * @return array of certificates
     */
    public Object getClientCertificates() {
        // Returns null unless the server is secure, client authentication is on and the socket is
        // an SSLSocket. The return type is Object because the result is either Certificate[] or
        // the older javax.security.cert X509Certificate[], so callers must handle both.
        if (!MVDLDAPDeploymentList.getMainLDAPDeployment().getSecureServer()) {
            MVDLogger.Log(
                    "Not running as secure server, no client certificates available", 2);
            return null;
        }
        if (!MVDLDAPDeploymentList.getMainLDAPDeployment()
                .getClientAuthentication()) {
            MVDLogger
                    .Log(
                            "Not running server with client authentication, no client certificates available", 2); //$NON-NLS-1$
            return null;
        }
        if (!(mClient instanceof SSLSocket)) {
            MVDLogger.Log(
                    "Could not retrieve client certificate, not a SSLSocket", 0); //$NON-NLS-1$
            return null;
        }
        SSLSocket sslSocket = (SSLSocket) mClient;
        SSLSession session = sslSocket.getSession();
        // getPeerCertificates() first, getPeerCertificateChain() as fallback
        try {
            // getPeerCertificates throws when the peer was not authenticated. Catching Throwable
            // also covers runtimes that lack the method, which then get the legacy chain call.
            Certificate[] certArr = session.getPeerCertificates();
            return certArr;
        } catch (Throwable t) {
            MVDLogger.Log(
                    "Could not retrieve client certificate acording to Java 1.4, trying 1.3: "
                            + t, 0);
            try {
                X509Certificate[] certArr = session.getPeerCertificateChain();
                return certArr;
            } catch (Throwable t2) {
                MVDLogger.Log("Could not retrieve client certificate: " + t2, 2);
                return null;
            }
        }
    }

    /**
     * eventually interprets the most common requests for us
     * 
     * @return The next Ldap message.
     * @throws ASN1Exception All kind of errors which can occur.
     */
    public LDAPMessage getNextRequest() throws ASN1Exception {
    	
    	boolean bGetASNString=false;
    	
        LDAPMessage request = new LDAPMessage();
       
        MVDLogger.Log("About to decode incoming on client: "
                + mClient.getPort(), 0);

        request.decode(mBerDecoder);
        
        bGetASNString = false;
        
        // The request is re-encoded only when ASN file logging is on, or under transparent
        // authentication when the operation choice is 0 or 3.
        if (MVDLogger.isWriteASNFiles())
        {
        	bGetASNString = true;
        }else{
            if (MVDProxy.TransparentAuth()){
            	if (request.protocolOp.choiceId == 0) {
            		bGetASNString = true;
            	}else if (request.protocolOp.choiceId == 3) {
            		bGetASNString = true;
            	}	
            }
        }
        
        
        if (bGetASNString){
	       	 mBerEncoder.init();
	         request.encode(mBerEncoder); // Re-encode the request and store it
	         mBerEncoder.finish();
	         // The re-encoded BER bytes hold the tag in encoded[0] and the first length octet in
	         // encoded[1].
	         byte[] encoded = ((byte[])mBerEncoder.toByteArray()); 
	         // Java bytes are signed, so a long-form length octet gives a negative nbts. The &
	         // 0x80 test still reads the high bit of the sign-extended int.
	         int nbts = encoded[1];
	         long res = 0;
	         
	         // long form BER length: low bits give the number of length bytes
	         if((nbts & 0x80) == 128) {				
	        	int lbts = nbts & 0x7f;
	        	
	        	res = 0;
	        	
	        	// Length octets are big-endian and unsigned, and adding 256 undoes Java's sign.
	        	// Example: 0x82 0x01 0x2C gives lbts 2 and res 300, so the total is 300 + 2 + 2 =
	        	// 304 bytes.
	        	for (int x=0;x<lbts;x++) {
	        		int ddd = encoded[2+x];
	        		if (ddd < 0) { ddd += 256; }
	        		res = 256 * res + ddd;
	        	}
	        	
	        	res += 2;
	        	res += lbts;
	         } else {
	        	// Short form only covers 0 to 127, so there is no sign problem. Example: 0x30 0x25
	        	// gives 37 content bytes + 2 = 39.
	        	res =  encoded[1] + 2;
	         }
	         
	         // res is the total length of the outermost element. It is passed along with the whole
	         // buffer.
	         mLinkToEngineData.SetLastASNString(encoded,res);
	         
	         if (MVDLogger.isWriteASNFiles()) {	        
	        	 MVDLogger.LogDataToFile("ToMVD",mLinkToEngineData.LastASNString()); 
	         }
        }	
        
        
        return request;
    }

    /**
     * Sends the response back to the client.
     *
     * @param response The LDAPMessage from the backend to be sent to the client.
     * @throws Exception Error conditions
     */
    public void sendResponse(LDAPMessage response) throws Exception {

        // This encoder is shared with getNextRequest, and init resets it, so the two calls must
        // not overlap.
        mBerEncoder.init();
        response.encode(mBerEncoder);
        mBerEncoder.finish();
        
        
        if (MVDLogger.isWriteASNFiles() ) {	        
       	 MVDLogger.LogDataToFile("FromMVD",((byte[]) mBerEncoder.toByteArray())); 
        }
        
        
        if (MVDLogger.IsLogging(0)) {
            MVDLogger.Log("Sending response to socket: "
                    + mClient.getPort(), 0);
        }
        // bufOut is buffered. Without the flush the response can stay in memory and never reach
        // the client.
        mBerEncoder.writeTo(bufOut);
        
        bufOut.flush();
    }

    /**
     * sends the already encoded response back to the client.
     * 
     * @param rawresponse
     *            the already encoded LDAPMessage from the backend to be sent to
     *            the client
     * @throws Exception
     *             Error conditions
     */
    public void sendRawResponse(byte [] rawresponse) throws Exception {
    	// The bytes are written exactly as given. The caller must supply a complete encoded
    	// LDAPMessage.
    	MVDLogger.LogDataToFile("FromMVD",rawresponse);
    	bufOut.write(rawresponse, 0, rawresponse.length);  
    	bufOut.flush();
    }

}
