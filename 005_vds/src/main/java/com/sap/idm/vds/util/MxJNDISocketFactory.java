package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.config.MVDConfigException;
import com.sap.idm.vds.config.MVDKeyStore;
import com.sap.idm.vds.config.MVDKeyStoreList;
import com.sap.idm.vds.ie.util.MVDMic_Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * JNDI SocketFactory for the RASPI. In the RASPI the configuration of the used
 * keystores and truststores is on connection index base. In the SocketFactory
 * interface the keystore can only be set by system properties or commandline
 * switches. To hanle this the VDS sets the SocketFactory on operation base and
 * the SocketFactory has to find the correct keystore and truststore. For this
 * behaviour the VDS has to initialize a SocketFactory for each remote host and
 * port used in the VDS configuration. This class is mainly for internal usage by
 * the VDS and only has to be used if you really know what you are doing.
 *
 */
public class MxJNDISocketFactory extends javax.net.ssl.SSLSocketFactory {

	/**
	 * Container for all the known SocketFactories. Key: Hostname:Port Value:
	 * The JNDISocketFactory used
	 */
	private static HashMap sSocketFactoryMap = new HashMap();

	/**
	 * Container for all the known SocketFactories for the next config. Will be
	 * applied by calling applyChanges.
	 */
	private static HashMap sNewSocketFactoryMap = new HashMap();

	/**
	 * Container for the used Keystores. Key: Hostname:Port Value: Keystore as
	 * String
	 */
	private static HashMap sNewHostKeystoreMap = new HashMap();

	/**
	 * Container for the used Truststores. Key: Hostname:Port Value: Truststore
	 * as String
	 */
	private static HashMap sNewHostTruststoreMap = new HashMap();

	/**
	 * Due to are more flexible SocketFactory implementation we have to provide
	 * the Default and Supported CipherSuites. The list is created by merging
	 * all available lists and has to cover all SocketFactories used.
	 */
	private static String sDefaultCipherSuits[] = new String[0];
	private static String sSupportedCipherSuits[] = new String[0];
	private static String sNewDefaultCipherSuits[] = new String[0];
	private static String sNewSupportedCipherSuits[] = new String[0];

	/**
	 * Replaces the old SocketFactory cache by the new one
	 */
	public static void applyChanges() {

		// The live map is replaced by reference, not copied. A lookup sees either the whole old
		// set or the whole new set. Any host:port not initialized since the last applyChanges is
		// no longer found.
		sSocketFactoryMap = sNewSocketFactoryMap;

		// Clear new containers for reuse...

		sNewSocketFactoryMap = new HashMap();
		sNewHostKeystoreMap = new HashMap();
		sNewHostTruststoreMap = new HashMap();

		// The cipher lists are swapped together with the factory map. The lists this factory
		// reports then match the factories now in use.
		sDefaultCipherSuits = sNewDefaultCipherSuits;
		sSupportedCipherSuits = sNewSupportedCipherSuits;

		sNewDefaultCipherSuits = new String[0];
		sNewSupportedCipherSuits = new String[0];
	}

	/**
	 * String compare helper. Can handle nulls in arguments.
	 *
	 *
	 * @return <B>TRUE</B> if the arguments are equal. Null also matched null.
	 *         <B>FALSE</B> if the are not equal.
	 */
	private static boolean stringEqual(String aString1, String aString2) {

		if (aString1 == null) {

			return aString2 == null;
		}

		return aString1.equals(aString2);
	}

	/**
	 * Initialize the SocketFactory for a remote host and port of the VDS
	 * configuration. The new SocketFactory replaces all other existing
	 * SocketFactories when {@link #applyChanges} was called.
	 * 
	 */
	public static void initializeSocketFactory(String aHost, String aPort,
			String aKeyStoreId, String aTrustStoreId) throws MVDConfigException {

		// The key format is host:port, e.g. "ldap1:636". The getSocketFactory methods must build
		// the same string, so the host text must match exactly, with no case folding.
		String key = new StringBuffer().append(aHost).append(":")
				.append(aPort).toString();

		// Host is already initialized for the next config
		if (sNewSocketFactoryMap.containsKey(key)) {

			// Within one config round only the first registration of a host:port is kept. A later
			// call with other store ids is only logged. A call with the same ids does nothing.
			String keyID = (String) sNewHostKeystoreMap.get(key);
			String trustID = (String) sNewHostTruststoreMap.get(key);

			if (!stringEqual(keyID, aKeyStoreId)) {

				MVDLogger.Log(new StringBuffer().append(
						"Socket factory already initialized for ").append(key)
						.append(", but using other keystore").toString(),
						6);
				return;

			} else if (!stringEqual(trustID, aTrustStoreId)) {

				MVDLogger.Log(new StringBuffer().append(
						"Socket factory already initialized for ").append(key)
						.append(", but using other truststore").toString(),
						6);
				return;
			}

			return;
		}

		// Create a new SocketFactory
		try {

			SSLContext ctx = SSLContext.getInstance("TLS");

			// Create Keymanager
			KeyManager keyManager[] = null;
			TrustManager trustManager[] = null;

			// A null, empty or "-1" id, or one that parses to zero or less, leaves the managers
			// null. ctx.init then uses the platform default key or trust managers.
			if (aKeyStoreId != null && aKeyStoreId.length() > 0
					&& !aKeyStoreId.equals("-1")) {

				// A non-numeric id throws NumberFormatException, which the catch below turns into
				// MVDConfigException.
				int kid = Integer.parseInt(aKeyStoreId);

				if (kid > 0) {

					MVDKeyStore mks = MVDKeyStoreList.getKeyStoreByID(kid);

					KeyStore ks = KeyStore.getInstance(mks.getCertStoreType());
					char[] pass = MVDMic_Util.dcString(
							mks.getCertStorePassword()).toCharArray();

					ks.load(new FileInputStream(mks.getCertStorePath()), pass);

					KeyManagerFactory kmf = KeyManagerFactory
							.getInstance("SunX509");

					// The same password both loads the store and unlocks its private keys.
					kmf.init(ks, pass);
					keyManager = kmf.getKeyManagers();
				}
			}

			// Create Trustmanager
			if (aTrustStoreId != null && aTrustStoreId.length() > 0
					&& !aTrustStoreId.equals("-1")) {

				int tid = Integer.parseInt(aTrustStoreId);

				if (tid > 0) {

					MVDKeyStore mks = MVDKeyStoreList.getKeyStoreByID(tid);

					KeyStore ks = KeyStore.getInstance(mks.getCertStoreType());
					char[] pass = MVDMic_Util.dcString(
							mks.getCertStorePassword()).toCharArray();

					ks.load(new FileInputStream(mks.getCertStorePath()), pass);

					TrustManagerFactory tmf = TrustManagerFactory
							.getInstance("SunX509");

					tmf.init(ks);
					trustManager = tmf.getTrustManagers();
				}
			}

			// Init SSL Context
			ctx.init(keyManager, trustManager, null);

			// ... done
			sNewHostKeystoreMap.put(key, aKeyStoreId);
			// Store ids are recorded only after the context has been initialized. After a failure
			// the key stays absent, so a later call for the same host:port tries again.
			sNewHostTruststoreMap.put(key, aTrustStoreId);

			SSLSocketFactory sf = ctx.getSocketFactory();

			// This one class serves every host, so it must report the union of the suites of all
			// per-host factories.
			addCipherSuites(sf.getDefaultCipherSuites(), sf
					.getSupportedCipherSuites());

			sNewSocketFactoryMap.put(key, sf);
		} catch (Exception e) {

			MVDLogger.Log(new StringBuffer().append(
					"Error creating socket factory for ").append(aHost).append(
					":").append(aPort).append("(").append(e.getMessage())
					.append(")").toString(), 6, e);
			throw new MVDConfigException(e.getMessage());
		}
	}

	/**
	 * Add the CipherSuites of the new SocketFactory to the ones for the next
	 * config.
	 *
	 */
	private static void addCipherSuites(String[] aDefaultCipherSuites,
			String[] aSupportedCipherSuites) {

		sNewDefaultCipherSuits = mergeLists(sNewDefaultCipherSuits,
				aDefaultCipherSuites);

		sNewSupportedCipherSuits = mergeLists(sNewSupportedCipherSuits,
				aSupportedCipherSuites);
	}

	/**
	 * Merge two list to one. Double values only are taken one times
	 *
	 */
	private static String[] mergeLists(String[] aFirst, String[] aSecond) {

		// The HashSet drops duplicates and does not keep order. Merging {A,B} with {B,C} gives
		// three entries in no fixed order.
		HashSet tmp = new HashSet();

		for (int i = 0; i < aFirst.length; i++) {

			tmp.add(aFirst[i]);
		}

		for (int i = 0; i < aSecond.length; i++) {

			tmp.add(aSecond[i]);
		}

		String[] x = new String[tmp.size()];

		return (String[]) tmp.toArray(x);
	}

	/**
	 * Search for a SSLSocketFactory for a Host and Port combination
	 *
	 * @param aHost
	 *            Name of the remote Host
	 * @param aPort
	 *            PortNumber of the remote Host
	 * @return SSLocketFactory for the Host:Port combination
	 * @exception SSLException If no SocketFactory could be found for the target
	 */
	public static SSLSocketFactory getSocketFactory(String aHost, int aPort)
			throws javax.net.ssl.SSLException {

		SSLSocketFactory factory = (SSLSocketFactory) sSocketFactoryMap
				.get(new StringBuffer().append(aHost).append(":")
						.append(aPort).toString());

		if (factory == null) {

			MVDLogger.Log(new StringBuffer().append(
					"Could not find initialized SSL socket factory for ")
					.append(aHost).append(":").append(aPort).toString(),
					7);

			throw new SSLException(new StringBuffer().append(
					"Could not find initialized SSL socket factory for ")
					.append(aHost).append(":").append(aPort).toString());
		}

		return factory;
	}

	/**
	 * Special method for using JNDI to find the correct SocketFactory. JNDI
	 * handles the addresses of remote Hosts as InetAddress and sends the
	 * CanonicalHostName as connect
	 *
	 */
	public static SSLSocketFactory getSocketFactory(InetAddress aHost, int aPort)
			throws javax.net.ssl.SSLException {

		// Lookup order is host name, then literal IP address, then canonical name. A config entry
		// written with an IP address is found by the second lookup.
		SSLSocketFactory factory = (SSLSocketFactory) sSocketFactoryMap
				.get(new StringBuffer().append(aHost.getHostName()).append(":")
						.append(aPort).toString());

		if (factory == null) {

			factory = (SSLSocketFactory) sSocketFactoryMap.get(new StringBuffer()
					.append(aHost.getHostAddress()).append(":").append(aPort)
					.toString());
		}

		if (factory == null) {

			factory = (SSLSocketFactory) sSocketFactoryMap.get(new StringBuffer()
					.append(aHost.getCanonicalHostName()).append(":").append(
							aPort).toString());
		}

		if (factory == null && factory == null) {

			String host = aHost.getCanonicalHostName(); // JNDI uses the

			// CanonicalHostName as
			// Connect ...

			MVDLogger.Log(new StringBuffer().append(
					"Could not find initialized SSL socket factory for ")
					.append(host).append(":").append(aPort).toString(),
					7);

			throw new SSLException(new StringBuffer().append(
					"Could not find initialized SSL socket factory for ")
					.append(host).append(":").append(aPort).toString());
		}

		return factory;
	}

	public Socket createSocket(Socket aSocket, String aHost, int aPort,
			boolean aAutoClose) throws IOException {

		// Every create call goes to the per-host factory. An unknown host:port throws
		// SSLException; there is no fallback to a default factory.
		return getSocketFactory(aHost, aPort).createSocket(aSocket, aHost,
				aPort, aAutoClose);
	}

	public String[] getDefaultCipherSuites() {

		// This returns the shared array itself. It stays empty until applyChanges has run after at
		// least one factory was created.
		return sDefaultCipherSuits;
	}

	public String[] getSupportedCipherSuites() {

		return sSupportedCipherSuits;
	}

	public Socket createSocket(String aHost, int aPort) throws IOException,
			UnknownHostException {

		return getSocketFactory(aHost, aPort).createSocket(aHost, aPort);
	}

	public Socket createSocket(InetAddress aHost, int aPort) throws IOException {

		// The InetAddress variants look up by getHostName only. The static
		// getSocketFactory(InetAddress, int) also tries the IP address and the canonical name.
		return getSocketFactory(aHost.getHostName(), aPort).createSocket(
				aHost, aPort);
	}

	public Socket createSocket(String aHost, int aPort, InetAddress aLocalHost,
			int aLocalPort) throws IOException, UnknownHostException {

		return getSocketFactory(aHost, aPort).createSocket(aHost, aPort,
				aLocalHost, aLocalPort);
	}

	public Socket createSocket(InetAddress aAddress, int aPort,
			InetAddress aLocalAddress, int aLocalPort) throws IOException {

		return getSocketFactory(aAddress.getHostName(), aPort).createSocket(
				aAddress, aPort, aLocalAddress, aLocalPort);
	}

	public static SocketFactory getDefault() {
		// Instances hold no state of their own and only read the static maps. A new instance per
		// call therefore shares everything with all others.
		return new MxJNDISocketFactory();
	}
}
