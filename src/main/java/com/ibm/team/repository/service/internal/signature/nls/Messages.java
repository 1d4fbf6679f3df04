package com.ibm.team.repository.service.internal.signature.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resolves message keys against this package's messages bundle, either through ClientMessages or
 * directly from the bundle loaded at class initialization.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.signature.nls.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initializes; if the bundle cannot be found, getBundle throws and
	 * the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Returns the client message for the given key, looked up through ClientMessages.getString()
	 * with this class and this package's messages bundle.
	 */
	public static String getClientString(String key) {
	    String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
	    return value;
	}

	/**
	 * Returns the server message for the given key, or the key enclosed in '!' if it is missing.
	 * Intended for messages created on the server without an HTTP context; client messages use
	 * getClientString(String).
	 */
	public static String getServerString(String key) {
		String value;
		try {
			value = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
		    // Reached only for a missing key; this throws if the key exists with the "_NoId."
		    // prefix toggled, otherwise the caller returns "!key!".
		    checkForWrongKey(key);
			value = '!' + key + '!';
		}
		return value;
	}
	
	private static void checkForWrongKey(String key) {
	    String prefix = "_NoId."; //$NON-NLS-1$
        boolean prefixExists = key.startsWith(prefix);
        String newKey;
        if (prefixExists) {
            // Example: "_NoId.Foo" is retried as "Foo", and "Foo" as "_NoId.Foo".
            newKey = key.substring(prefix.length());
        } else {
            newKey = prefix + key;
        }
        try {
            RESOURCE_BUNDLE.getString(newKey);
            String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
            System.err.println(error);
            // Not caught below, since the catch handles only MissingResourceException, so this
            // reaches the caller of getServerString.
            throw new RuntimeException(error);
        } catch (MissingResourceException e) {
            // The alternative key does not exist either.
            return;
        }
	}

	private Messages() {
	    // Not instantiable.
	}
}
