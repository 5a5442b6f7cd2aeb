/*
 * Listens on the port of one LDAP deployment and starts an MxLdapSession thread for each accepted
 * connection. run calls execute, which first builds the server socket with getServerSocket, either
 * plain or TLS depending on the deployment. It then loops on accept until shutdown clears mRunning
 * and closes that socket. Every session joins a thread group created per listener, so after the
 * loop ends execute can enumerate the group and close the sessions still running. The keystore
 * password is turned into clear text either through MVDMic_Util.dcString or through Unscramble,
 * according to its prefix.
 */
package com.sap.idm.vds.protocols.ldap;

import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.config.MVDKeyStore;
import com.sap.idm.vds.config.MVDKeyStoreList;
import com.sap.idm.vds.config.MVDLDAPDeployment;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.ie.util.MVDMic_Util;
import com.sap.idm.vds.util.Base64;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocket;

/**
 * Listener of an LDAP deployment. 
 * <p>
 * Runs an event loop for new incoming connections and hands every accepted
 * connection, together with a thread id, to a new {@link MxLdapSession MxLdapSession}.
 * <p>
 * When the loop ends, all sessions still active are closed by this listener.
 * 
 * 
 */
public class MxLdapListener extends Thread {

    /**
     * Counter used as thread id for new sessions
     */
    private static int LdapThreadID = 0;

    /**
     * Server socket we are listening on
     */
    private ServerSocket mServerSocket;

    /**
     * Main loop running flag
     */
    private boolean mRunning = true;
    
    /**
     * Default port, replaced in the constructor by the deployment's port number before any socket
     * is built.
     */
    private int mPortNumber = 389;

    /**
     * Set in the constructor, which already dereferences the deployment, so it is non-null by the
     * time getServerSocket and execute read it.
     */
    private MVDLDAPDeployment mLdapDeployment = null;

    /**
     * builds the ss.
     * 
     * @return the resulting ServerSocket
     */
    private ServerSocket getServerSocket() throws Exception {
        if (mLdapDeployment.getSecureServer()) {
            // JKS keystore holding the server's key entries; its keys feed the KeyManagerFactory,
            // and its certificate chains are also copied into the truststore below.
            KeyStore keystore = KeyStore.getInstance("JKS");
            char[] clearPassword = null;
            String keystoreid = mLdapDeployment.getKeystoreID();
            // Keystore and truststore IDs are stored as strings and parsed here; a non-numeric ID
            // throws NumberFormatException, which execute wraps with the deployment name and port.
            MVDKeyStore akeystoredef = MVDKeyStoreList.getKeyStoreByID(Integer
                    .parseInt(keystoreid));
            
            /*
             * The password may be given crypted ({CRYPT} prefix) or scrambled.
             */
            
            if (akeystoredef.getCertStorePassword().startsWith("{CRYPT}")) {
                // A password starting with {CRYPT} goes through dcString; any other value is taken
                // as Base64 input to Unscramble.
                clearPassword = MVDMic_Util.dcString(
                        akeystoredef.getCertStorePassword()).toCharArray();
            } else {
                clearPassword = Unscramble(akeystoredef.getCertStorePassword());
            }

            // The file stream is opened inline and handed to load; a missing path or a wrong
            // password fails here and stops the listener from starting.
            keystore.load(new FileInputStream(akeystoredef
                    .getCertStorePath()), clearPassword);
            KeyManagerFactory kmf = KeyManagerFactory
                    .getInstance("SunX509"); //$NON-NLS-1$
            // Derived from the same store password as above, so the key entries are recovered with
            // the keystore's own password.
            char[] clearCertificatePassword = null;
            
            if (akeystoredef.getCertStorePassword().startsWith("{CRYPT}")) {
                clearCertificatePassword = MVDMic_Util.dcString(
                        akeystoredef.getCertStorePassword()).toCharArray();
            } else {
                clearCertificatePassword = Unscramble(akeystoredef.getCertStorePassword());
            }
            kmf.init(keystore, clearCertificatePassword);
            // Stays null unless client authentication is on and a usable truststore is configured;
            // SSLContext.init then falls back to the platform's default trust managers.
            TrustManager[] tms = null;
            String truststoreid = mLdapDeployment.getTrustStoreID();
            MVDKeyStore atruststoredef = MVDKeyStoreList
                    .getKeyStoreByID(Integer.parseInt(truststoreid));
            
            if (mLdapDeployment.getClientAuthentication()
                    && atruststoredef != null) {
                String tstorePath = atruststoredef.getCertStorePath();
                // The truststore password is always passed to dcString, whatever its prefix.
                String tstorePwd = MVDMic_Util.dcString(atruststoredef
                        .getCertStorePassword());
                
                // An empty path or an empty decoded password skips the truststore, leaving tms
                // null just as when client authentication is off.
                if (tstorePath != null && tstorePath.length() > 0
                        && tstorePwd != null && tstorePwd.length() > 0) {
                    try {
                        TrustManagerFactory tmf = TrustManagerFactory
                                .getInstance("SunX509", "SunJSSE"); //$NON-NLS-1$ //$NON-NLS-2$
                        java.security.KeyStore trustStore = java.security.KeyStore
                                .getInstance("JKS"); //$NON-NLS-1$
                        
                                trustStore.load(new FileInputStream(tstorePath), tstorePwd.toCharArray()); //$NON-NLS-1$
                                
                        // also trust the server's own certificate chains
                        Enumeration en = keystore.aliases();
                        
                        // Every certificate in each key entry's chain is added as a trusted
                        // certificate, so chains built on the server's own certificates or their
                        // issuers are accepted.
                        while (en.hasMoreElements()) {
                            String alias = (String) en.nextElement();
                            if (!keystore.isKeyEntry(alias)) {
                                continue;
                            }
                            Certificate[] cert = keystore
                                    .getCertificateChain(alias);
                            for (int i = 0; i < cert.length; i++) {
                                Certificate certificate = cert[i];
                                // Aliases are made unique by appending underscores: for a key
                                // alias server with a chain of two certificates, the first is
                                // stored as AUTO_TRUST_server and the second as
                                // AUTO_TRUST_server_.
                                String trustalias = "AUTO_TRUST_" + alias;
                                while (trustStore.containsAlias(trustalias)) {
                                    trustalias += "_";
                                }
                                trustStore.setCertificateEntry(trustalias,
                                        certificate);
                            }
                        }
                        
                        tmf.init(trustStore);
                        tms = tmf.getTrustManagers();
                    } catch (Exception ex) {
                        tms = null;
                        // The failure is logged at level 7 and rethrown, so no socket is created
                        // and execute reports the deployment and port.
                        MVDLogger.Log("Error initializing truststore", 7, ex);
                        throw ex;
                    }
                }
            } else {
                tms = null;
            }
            
            SSLContext sslc = SSLContext.getInstance("TLS");
            // No SecureRandom is passed, so the provider's default source of randomness is used.
            sslc.init(kmf.getKeyManagers(), tms, null);
            ServerSocketFactory ssf = sslc.getServerSocketFactory();
            SSLServerSocket serverSocket = null;
            
            // A named interface binds only that address, with a backlog of 1024; null, empty or
            // "all" in any case binds every local address.
            if (mLdapDeployment.getNetworkInterface() != null
                    && mLdapDeployment.getNetworkInterface().length() != 0
                    && !mLdapDeployment.getNetworkInterface().equalsIgnoreCase("all")) { //$NON-NLS-1$
                InetAddress address = InetAddress
                        .getByName(mLdapDeployment.getNetworkInterface());
                serverSocket = (SSLServerSocket) ssf.createServerSocket(
                        mPortNumber, 1024, address);
            } else {
                serverSocket = (SSLServerSocket) ssf
                        .createServerSocket(mPortNumber);
            }
            // Removes SSLv3 from whatever protocols the socket enables by default and leaves the
            // others unchanged.
            serverSocket.setEnabledProtocols(withoutSSLv3(serverSocket
                    .getEnabledProtocols()));
            // With client authentication on, the TLS handshake fails for clients that present no
            // accepted certificate.
            serverSocket.setNeedClientAuth(mLdapDeployment
                    .getClientAuthentication());
            
            // Only when level 4 is logged, this lists the subject and hexadecimal serial of each
            // accepted issuer; any failure here, including a null tms, is caught and does not stop
            // the listener.
            if (mLdapDeployment.getClientAuthentication()
                    && MVDLogger.IsLogging(4)) {
                try {
                    for (int i = 0; i < tms.length; i++) {
                        try {
                            X509TrustManager tm = (X509TrustManager) tms[i];
                            X509Certificate[] cert = tm.getAcceptedIssuers();
                            for (int j = 0; j < cert.length; j++) {
                                MVDLogger.Log(
                                        "Trusting: "
                                                + cert[j].getSubjectDN()
                                                + "  serial number: " //$NON-NLS-1$
                                                + cert[j].getSerialNumber()
                                                        .toString(16),
                                        4);
                            }
                        } catch (Exception ex) {
                            MVDLogger.Log(
                                    "Failed checking trust for "
                                            + tms[i] + " : " + ex,
                                    6);
                        }
                    }
                } catch (Throwable t) {
                    // logging only, ignored
                }
            }
            return serverSocket;
        } else {
            // Plain listener using the same interface rule as the TLS branch; here both paths pass
            // a backlog of 1024, while the TLS all-interfaces path takes the factory's default.
            if (mLdapDeployment.getNetworkInterface() != null
                    && mLdapDeployment.getNetworkInterface().length() != 0
                    && !mLdapDeployment.getNetworkInterface().equalsIgnoreCase("all")) { //$NON-NLS-1$
                InetAddress address = InetAddress.getByName(mLdapDeployment.getNetworkInterface());
                return new ServerSocket(mPortNumber, 1024, address);
            }
            return new ServerSocket(mPortNumber, 1024);
        }
    }

    /**
     * Constructor
     * @param aLdapDeployment The ldap deployment used to create the server port
     */
    public MxLdapListener(MVDLDAPDeployment aLdapDeployment) {
    	mPortNumber = aLdapDeployment.getPortNumber();
    	mLdapDeployment = aLdapDeployment;
    }

    /**
     * Filters a protocol list, comparing without regard to case: SSLv3, TLSv1.2 becomes just
     * TLSv1.2, and a list without SSLv3 comes back as a new array with the same entries in the
     * same order.
     */
    private static String[] withoutSSLv3(String[] protocols) {
        List kept = new ArrayList();
        for (int i = 0; i < protocols.length; i++) {
            if (!"SSLv3".equalsIgnoreCase(protocols[i])) {
                kept.add(protocols[i]);
            }
        }
        return (String[]) kept.toArray(new String[kept.size()]);
    }


    /**
     * Reverses the Base64-decoded text and cuts it before the first fill character of either kind.
     * It then keeps single characters separated by gaps that climb to changeModeLimit and fall
     * back to 1, over and over. Any exception ends the work and returns the characters gathered so
     * far, or an empty array.
     */
    private char[] Unscramble(String inStr) {
        char fillFibChar = (char) (64);
        char fillModChar = (char) (35);
        int changeModeLimit = 4; // pad length cycles up to this limit and back
         
        long mode = 1; // 1: pad length increasing, 0: decreasing

        String resStr = "";

        try {
            StringBuffer decoded = new StringBuffer(new String(Base64
                    .decode(inStr)));

            String str = decoded.reverse().toString();

            // The starting gap comes from the first character of the reversed text, taken before
            // truncation, and lies between 1 and 3.
            int currPadLength = (str.charAt(0) % (changeModeLimit - 1)) + 1;
            int accLength = currPadLength; // index of the first kept char
            int x = str.indexOf(fillFibChar);
            if (x > -1)
                str = str.substring(0, x);
            x = str.indexOf(fillModChar);
            if (x > -1)
                str = str.substring(0, x);

            // Worked trace with a starting gap of 2: indices 2, 6, 11, 15, 18, 20 and 23 are kept,
            // and the skipped runs are 2, 3, 4, 3, 2, 1, 2 as mode flips at 4 and again at 1.
            while (accLength < (str.length())) {
                resStr = resStr + str.substring(accLength, accLength + 1);
                if (mode == 1) {
                    if (++currPadLength == changeModeLimit)
                        mode = 0;
                } else {
                    if (--currPadLength == 1)
                        mode = 1;
                }
                accLength = accLength + currPadLength + 1;
            }
        } catch (Exception e) {

        }

        String str = null;

        // The result is copied into a char array before the String reference is dropped; System.gc
        // only requests a collection.
        char[] result = resStr.toCharArray();
        resStr = null;

        System.gc();

        return result;
    }

    /**
     * Main execution run within the listener.
     * 
     * @throws Exception Error conditions
     */
    public void execute() throws Exception {
        // The static counter is shared by every listener in the process; it is bumped once here
        // and again after each accept attempt, whether it succeeds or not, which gives each
        // session a string id.
        LdapThreadID++;
        MVDLogger.Log("Initiating server socket", 0);
        try {
            mServerSocket = getServerSocket();
        } catch (Exception e) {
            throw new Exception("IDS deployment '"
                    + mLdapDeployment.getName() + "' (port "
                    + mPortNumber + ") : " + e.getMessage(), e);
        }

        // Debug logging is checked once, so a later change of log level does not affect the
        // per-connection message in this loop.
        boolean doLog = MVDLogger
                .IsLogging(0);

        // now loop through and create a new instance
        // of the MxLdapSession for every new connection
        ThreadGroup sessions = new ThreadGroup("LDAP Sessions:"
                + mLdapDeployment.getName() + "_"
                + mLdapDeployment.getPortNumber());
        System.out.println("Server started on port " + mPortNumber);
        MVDLogger.Log("Server started on port " + mPortNumber, 4);
        MVDLogger.LogCat("IDS started listening on port " + mPortNumber);
        
        // accept blocks until a client connects or shutdown closes the socket; in the latter case
        // the resulting exception is not logged, because mRunning is already false.
        while (mRunning) {
            try {
                // Each session gets the accepted socket, the current id, the shared thread group
                // and the global priority queue, and runs on its own thread.
                new MxLdapSession(mServerSocket.accept(), "" + LdapThreadID,
                        sessions, Globals.getPriorityQueue()).start();
            } catch (Exception e) {
                if (mRunning) {
                    MVDLogger.Log("Connection refused:" + e.getMessage(), 2);
                }
            } catch (Error e) {
                if (mRunning) {
                    MVDLogger.Log("Error:" + e.toString(), 2);
                }
            }
            if (doLog) {
                MVDLogger.Log(
                        "Ready for new session ... ",
                        0);
            }

            LdapThreadID++;
        }

        // close all sessions still active
        Thread[] activeSessions = new Thread[sessions.activeCount()];
        // activeCount is only an estimate, so the number that enumerate actually filled is used as
        // the bound; threads in the group that are not MxLdapSession are only logged.
        int x = sessions.enumerate(activeSessions);
        
        for (int i = 0; i < x; i++) {
            Thread thread = activeSessions[i];
            if (thread instanceof MxLdapSession) {
                MxLdapSession session = (MxLdapSession) thread;
                if (session != null)
                    session.close();
            } else {
                MVDLogger.Log("Class is: " + thread.getClass(), 1);
            }
        }
    }

    /**
     * Shut down the listener
     */
    public void shutdown() {
        // This approach should force the execution out
        // of the serverSocket
        mRunning = false;

        // mRunning is cleared before the close so the accept loop treats the resulting exception
        // as a normal stop; a second call finds mServerSocket null and does nothing, and IO errors
        // on close are ignored.
        if (mServerSocket != null) {
            try {
                System.out
                        .println("Stopped listening on port: " + mServerSocket.getLocalPort());
                MVDLogger.Log("Stopped listening on port: "
                        + mServerSocket.getLocalPort(), 3);
                MVDLogger.LogCat("IDS stopped listening on port: " + mServerSocket.getLocalPort());
                mServerSocket.close();
                mServerSocket = null;
            } catch (IOException ios) {
                // dont care.
            }
        }
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public synchronized void run() {
        // Runs execute on this thread; exceptions and errors, including a failed socket setup, are
        // printed and logged at level 7, after which the thread ends.
        super.run();
        try {
            execute();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            MVDLogger.Log(e.getMessage(), 7, e);
        } catch (Error e) {
            System.out.println("Error: " + e.toString());
            MVDLogger.Log("Error:" + e.toString(), 7, e);
        }
    }

}
