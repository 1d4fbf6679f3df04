package com.ibm.team.repository.service.db.provider;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class for getting resource strings.
 * 
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.db.provider.messages"; //$NON-NLS-1$

    /**
     * Loaded once when the class initializes; a missing bundle makes that initialization fail.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    
    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            checkForWrongKey(key);
            // A missing key is returned wrapped in exclamation marks, for example "!foo!", rather
            // than throwing.
            return new StringBuilder().append('!').append(key).append('!').toString();
        }
    }
    
    //Make sure keys are added correctly.  Should not be called if things are in ".properties"
    private static void checkForWrongKey(String key) {
        final String wrongPrefix = "_NoId."; //$NON-NLS-1$
        boolean hasPrefix = key.startsWith(wrongPrefix);
        String realKey = hasPrefix ? key.substring(wrongPrefix.length()) : new StringBuilder()
                .append(wrongPrefix).append(key).toString();
        try {
            RESOURCE_BUNDLE.getString(realKey);
            String message = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, realKey); //$NON-NLS-1$
            System.err.println(message);
            // Thrown inside the try, but the catch handles only MissingResourceException, so this
            // exception reaches the caller.
            throw new RuntimeException(message);
        } catch (MissingResourceException e) {
            // the alternative key is missing too, so the key is simply absent
        }
    }

    private Messages() {
    }
}
