package com.sap.idm.jmx.util;

import com.sap.tc.logging.Location;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * The settings of the service (keys com.sap.idm.jmx.*). They are read from, in this order
 * (a later source overrides an earlier one):
 * <ol>
 * <li>the default file com/sap/idm/jmx/util/jmx.properties on the class path,</li>
 * <li>the properties file named by the system property com.sap.idm.jmx.config, if set,</li>
 * <li>the system properties com.sap.idm.jmx.*.</li>
 * </ol>
 * The host may edit the file named by com.sap.idm.jmx.config at run time: it is read again when
 * it has changed, and the listeners of a key whose value changed get a PropertyChangeEvent.
 */
public class Configuration {

	/** The system property naming the settings file of the host. */
	public static final String CONFIG_FILE_PROPERTY = "com.sap.idm.jmx.config";

	private static final String DEFAULTS_RESOURCE = "jmx.properties";

	private static final String KEY_PREFIX = "com.sap.idm.jmx.";

	private static Location myTrace = Location.getLocation(Configuration.class);

	private static Configuration sConfiguration = null;

	private Properties mValues = new Properties();

	private File mFile = null;

	private long mFileModified = 0;

	private PropertyChangeSupport mListeners = new PropertyChangeSupport(this);

	/**
	 * Returns the settings of the service, reading them on the first call.
	 * 
	 * @return the configuration
	 */
	public static synchronized Configuration getConfiguration() {
		if (sConfiguration == null) {
			sConfiguration = new Configuration();
		}
		return sConfiguration;
	}

	/**
	 * Returns the value of a setting.
	 * 
	 * @param aKey the key, e.g. com.sap.idm.jmx.idstoreid
	 * @return the value, or null if the key is not set
	 */
	public static String getValueSimple(String aKey) {
		return getConfiguration().getValue(aKey);
	}

	/**
	 * Returns the value of a setting, or the default if the key is not set or empty.
	 * 
	 * @param aKey the key
	 * @param aDefault the default value
	 * @return the value
	 */
	public static String getValueSimple(String aKey, String aDefault) {
		String value = getConfiguration().getValue(aKey);
		if (StringUtil.isEmpty(value)) {
			return aDefault;
		}
		return value;
	}

	private Configuration() {
		String fileName = System.getProperty(CONFIG_FILE_PROPERTY);
		if (!StringUtil.isEmpty(fileName)) {
			mFile = new File(fileName);
		}
		mValues = readValues();
	}

	/**
	 * Returns the value of a setting. Reads the settings file again first if it has changed.
	 * 
	 * @param aKey the key
	 * @return the (trimmed) value, or null if the key is not set
	 */
	public String getValue(String aKey) {
		checkFileChanged();
		String value;
		synchronized (this) {
			value = mValues.getProperty(aKey);
		}
		return value == null ? null : value.trim();
	}

	/**
	 * Registers a listener that is told when the value of the key changes.
	 * 
	 * @param aKey the key
	 * @param aListener the listener; it gets the old and the new value as strings
	 */
	public void addPropertyChangeListener(String aKey, PropertyChangeListener aListener) {
		mListeners.addPropertyChangeListener(aKey, aListener);
	}

	private void checkFileChanged() {
		if (mFile == null) {
			return;
		}
		Properties oldValues;
		Properties newValues;
		synchronized (this) {
			if (mFile.lastModified() == mFileModified) {
				return;
			}
			oldValues = mValues;
			newValues = readValues();
			mValues = newValues;
		}
		Set keys = new HashSet(oldValues.keySet());
		keys.addAll(newValues.keySet());
		for (Iterator it = keys.iterator(); it.hasNext();) {
			String key = (String) it.next();
			String oldValue = oldValues.getProperty(key);
			String newValue = newValues.getProperty(key);
			if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
				myTrace.infoT("checkFileChanged", "Setting " + key + " changed");
				mListeners.firePropertyChange(key, oldValue, newValue);
			}
		}
	}

	private Properties readValues() {
		Properties values = new Properties();
		InputStream in = Configuration.class.getResourceAsStream(DEFAULTS_RESOURCE);
		if (in != null) {
			try {
				values.load(in);
			} catch (IOException e) {
				myTrace.traceThrowableT(500, "Cannot read the default settings " + DEFAULTS_RESOURCE, e);
			} finally {
				close(in);
			}
		}
		if (mFile != null) {
			mFileModified = mFile.lastModified();
			try {
				in = new FileInputStream(mFile);
				try {
					values.load(in);
				} finally {
					close(in);
				}
			} catch (IOException e) {
				myTrace.traceThrowableT(500, "Cannot read the settings file " + mFile.getAbsolutePath(), e);
			}
		}
		Properties system = System.getProperties();
		for (Iterator it = system.stringPropertyNames().iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (key.startsWith(KEY_PREFIX) && !key.equals(CONFIG_FILE_PROPERTY)) {
				values.setProperty(key, system.getProperty(key));
			}
		}
		return values;
	}

	private static void close(InputStream aIn) {
		try {
			aIn.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}
}
