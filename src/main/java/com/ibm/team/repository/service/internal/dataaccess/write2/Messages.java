package com.ibm.team.repository.service.internal.dataaccess.write2;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.dataaccess.write2.messages"; //$NON-NLS-1$
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Returns the message for the specified key from the message bundle.
	 * 
	 * @param key
	 *            The key whose message should be retrieved.
	 * 
	 * @return The message corresponding to the key.
	 */
	public static String getServerString(String key) {
		String result = null;
		try {
			result = RESOURCE_BUNDLE.getString(key);

		} catch (MissingResourceException e) { // error, checking message key

			// A missing key throws here when the same key with the "_NoId." prefix added or
			// removed does exist, so a mistyped prefix fails loudly.
			checkForWrongKey(key); // will throw runtime exception if wrong
			// Otherwise the key is shown wrapped in '!' so a missing message stays visible instead
			// of failing.
			result = '!' + key + '!';
		}
		return result;
	}

	private static void checkForWrongKey(String key) {
		// verify no one is making the standard mistake of wrongly specifying the messageId
		String messagePrefix = "_NoId."; //$NON-NLS-1$
		boolean startsWithPrefix = key.startsWith(messagePrefix);
		String newKey;
		if (startsWithPrefix)
			newKey = key.substring(messagePrefix.length());
		else
			newKey = messagePrefix + key;
		// Finding the alternate key counts as an error. Only a MissingResourceException means the
		// original key really has no message.
		try {
			RESOURCE_BUNDLE.getString(newKey);
			// now throw the exception to tell the developer
			String error = String.format(
					"The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
			System.err.println(error);
			throw new RuntimeException(error);
		} catch (MissingResourceException e) {
			// good, we don't have a potential error!
		}
	}
	
	private Messages() {
	}
}
