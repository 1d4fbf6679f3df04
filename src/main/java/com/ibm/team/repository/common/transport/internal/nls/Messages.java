package com.ibm.team.repository.common.transport.internal.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of this package, read from its messages.properties.
 */
public class Messages {
    
    //---------------------------------------------------------------------
    // constants
    //---------------------------------------------------------------------

    /**
     * The bundle name.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.repository.common.transport.internal.nls.messages"; //$NON-NLS-1$
    
    /**
     * The resource bundle.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    //---------------------------------------------------------------------
    // static methods
    //---------------------------------------------------------------------

    /**
     * Returns the string associated with <code>key</code>.  If this key is
     * not defined, the key surrounded by '!' is returned; if the key only
     * differs from a defined key by the "_NoId." prefix, the problem is
     * signaled via System.err and a RuntimeException is raised.
     * @return The string associated with <code>key</code>.
     * @param key The message key.
     */
    public static String getServerString(String key) {
	    try {
	        // The bundle is loaded once, when the class is initialized. getString throws
	        // MissingResourceException for an undefined key.
	        return RESOURCE_BUNDLE.getString(key);
	    } catch (MissingResourceException e) {
	        // May throw a RuntimeException instead of returning, when the key is only mistyped by
	        // the prefix.
	        checkForWrongKey(key);
	        // An undefined key "a.b" returns "!a.b!", so missing messages show in the text and do
	        // not fail.
	        return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
	    }
    }
    
    /**
     * If the key exists with the "_NoId." prefix toggled, the caller used the wrong key. For
     * example, "a.b" is tested as "_NoId.a.b" and "_NoId.a.b" as "a.b". The problem is printed and
     * a RuntimeException is thrown. A MissingResourceException means the key is simply undefined.
     */
    private static void checkForWrongKey(String key) {
        String prefix = "_NoId."; //$NON-NLS-1$
        boolean prefixExists = key.startsWith(prefix);
        // Toggles the prefix: "a.b" becomes "_NoId.a.b", and "_NoId.a.b" becomes "a.b".
        String newKey = prefixExists ? 
            key.substring(prefix.length()) : 
            new StringBuilder(String.valueOf(prefix)).append(key).toString();
        try {
            // Only this lookup can throw MissingResourceException. The RuntimeException thrown
            // below is not one, so it is not caught by the catch here.
            RESOURCE_BUNDLE.getString(newKey);
            String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
            System.err.println(error);
            throw new RuntimeException(error);
        } catch (MissingResourceException e) {
            // good
        }
    }
    
    //---------------------------------------------------------------------
    // constructors
    //---------------------------------------------------------------------

    /**
     * A private constructor so this class can't be instantiated.
     */
    private Messages() {
    }
}
