package com.sap.idm.jmx.resources;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The localized message texts of the service, read from the resource bundle
 * com.sap.idm.jmx.resources.IDMMessages (IDMMessages_&lt;language&gt;.properties). Texts are
 * java.text.MessageFormat patterns with the arguments {0}, {1}, ...
 */
public class IDMResourceAccessor {

	/** The base name of the message bundle */
	public static final String BUNDLE_NAME = "com.sap.idm.jmx.resources.IDMMessages";

	private static final IDMResourceAccessor sInstance = new IDMResourceAccessor();

	private static final ResourceBundle.Control sControl = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	private IDMResourceAccessor() {
	}

	/**
	 * @return the accessor of the service messages
	 */
	public static IDMResourceAccessor getMessageResources() {
		return sInstance;
	}

	/**
	 * Returns the text of a message.
	 * 
	 * @param aLocale the locale of the user; without a text for it the English text is used
	 * @param aKey the message key
	 * @return the text, "" if there is no message with the key
	 */
	public String getMessageText(Locale aLocale, String aKey) {
		return getMessageText(aLocale, aKey, null);
	}

	/**
	 * Returns the text of a message with its arguments filled in. Arguments the text uses but
	 * the caller does not give are left empty.
	 * 
	 * @param aLocale the locale of the user; without a text for it the English text is used
	 * @param aKey the message key
	 * @param aArgs the arguments, may be null
	 * @return the text, "" if there is no message with the key
	 */
	public String getMessageText(Locale aLocale, String aKey, Object[] aArgs) {
		Locale locale = (aLocale == null) ? Locale.ROOT : aLocale;
		String pattern;
		try {
			pattern = ResourceBundle.getBundle(BUNDLE_NAME, locale, IDMResourceAccessor.class.getClassLoader(), sControl).getString(aKey);
		} catch (MissingResourceException e) {
			return "";
		}
		MessageFormat format = new MessageFormat(pattern, locale);
		int needed = format.getFormatsByArgumentIndex().length;
		Object[] args = new Object[Math.max(needed, aArgs == null ? 0 : aArgs.length)];
		for (int i = 0; i < args.length; i++) {
			args[i] = (aArgs != null && i < aArgs.length && aArgs[i] != null) ? aArgs[i] : "";
		}
		return format.format(args);
	}
}
