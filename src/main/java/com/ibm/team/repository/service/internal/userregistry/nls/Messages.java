/*
 * Resolves localized messages from one properties bundle. Client lookups go through ClientMessages
 * with the bundle name. Server lookups read the bundle loaded once at class initialization. When a
 * key is absent, they fall back to the key between '!' marks, but first check whether the key was
 * written with the wrong prefix.
 */
package com.ibm.team.repository.service.internal.userregistry.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME="com.ibm.team.repository.service.internal.userregistry.nls.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getClientString(String key) {
		String val = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
		return val;
	}
	
	public static String getServerString(String key) {
		String val;
		try {
			val = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key);
			val = '!' + key + '!';
		}
		return val;
	}
		
	private static void checkForWrongKey(String key) {
		final String prefix="_NoId."; //$NON-NLS-1$
		boolean has = key.startsWith(prefix);
		// Toggles the prefix: "_NoId.x" becomes "x" and "x" becomes "_NoId.x"; if that variant
		// exists, the caller's key is judged wrong and a RuntimeException is thrown.
		String newKey = has ? key.substring(prefix.length()) : prefix + key;
		try {
			RESOURCE_BUNDLE.getString(newKey);
			/*
			 * The new key works.  Bummer.  Throw exception
			 */
			String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".",key,newKey);
			System.err.println(error);
			throw new RuntimeException(error);
		} catch(MissingResourceException e) {
			// Expected
		}
	}
	
	private Messages() {
	}
}
