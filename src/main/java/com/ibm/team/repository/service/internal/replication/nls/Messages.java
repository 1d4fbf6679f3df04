package com.ibm.team.repository.service.internal.replication.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is used to get localized messages from a resource bundle.
 */
public class Messages {
    private static final String BUNDLE_NAME = //$NON-NLS-1$
			"com.ibm.team.repository.service.internal.replication.nls.messages";//$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
	    ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Get a message for a client.
     * @param key a key into the resource bundle
     * @return a string
     */
    public static String getClientString(String key) {
    	// Client lookup goes through ClientMessages by bundle name, while server lookup below uses
    	// the bundle loaded once when the class is initialised.
    	String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    	return value;
    }
    
    /**
     * Get a message for the server.  A missing key yields
     * <code>'!' + key + '!'</code>.
     * @param key a key into the resource bundle.
     * @return a string
     */
    public static String getServerString(String key) {
		try {
		    // A missing key becomes a visible marker rather than an exception, unless the key
		    // differs only by the prefix checked below.
		    return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
		    checkForWrongKey(key);
		    // For example a missing key Foo.Bar yields !Foo.Bar!.
		    return '!' + key + '!';
		}
    }
    
    /**
     * Check whether the key with the <code>"_NoId."</code> prefix added or
     * removed exists in the bundle; if it does, the key is reported as wrong
     * and a <code>RuntimeException</code> is thrown.
     * @param key a key into the resource bundle.
     */
    private static void checkForWrongKey(String key) {
		String prefix = "_NoId."; //$NON-NLS-1$
		boolean prefixExists = key.startsWith(prefix);
		// Toggles the prefix: _NoId.Foo is tried as Foo, and Foo as _NoId.Foo.
		String newKey = prefixExists
			? key.substring(prefix.length())
			: prefix+key;
		try {
		    RESOURCE_BUNDLE.getString(newKey);
		    String error = String.format("The message key \"%s\" is wrong.  " +
		    		"It should be \"%s\".", key, newKey); //$NON-NLS-1$
		    System.err.println(error);
		    // Finding the toggled key means the caller used the wrong form, so this fails loudly
		    // instead of returning the marker.
		    throw new RuntimeException(error);
		} catch (MissingResourceException e) {
		    /* keep going */
		}
    }
    
    private Messages() {
    	/* class contains only static methods */
    }
}
