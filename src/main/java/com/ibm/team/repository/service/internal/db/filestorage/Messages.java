/*
 * Looks up server messages in a resource bundle by key and returns "!key!" when the key is
 * missing. Before falling back, checkForWrongKey flags keys that exist only with or without the
 * "_NoId." prefix.
 */
package com.ibm.team.repository.service.internal.db.filestorage;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class for translated messages from the server
 */
public class Messages {

    static private final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.db.filestorage.messages"; //$NON-NLS-1$

    /**
     * Loaded once when the class initializes; a missing bundle makes that initialization fail.
     */
    static private final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    
    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            checkForWrongKey(key);
            // The !key! marker gives callers a visible placeholder instead of a failure.
            return '!' + key + '!';
        }
    }
    
    private static void checkForWrongKey(String key) {
        final String prefix = "_NoId.";
        final boolean prefixExists = key.startsWith(prefix);
        // Toggles the prefix: "a.b" becomes "_NoId.a.b", and "_NoId.a.b" becomes "a.b".
        final String newKey = prefixExists ? key.substring(prefix.length()) : prefix+key;
        try {
            RESOURCE_BUNDLE.getString(newKey);
            String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey);
            System.err.println(error);
            // This RuntimeException is not a MissingResourceException, so it escapes the catch
            // below and reaches the caller of getServerString.
            throw new RuntimeException(error);
        } catch (MissingResourceException ignore) {
            // the alternative key does not exist either, so the key is not mistyped
        }
    }

    private Messages() {
    }
}
