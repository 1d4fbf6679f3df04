package com.ibm.team.repository.service.internal.query.sqlgen;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME =
        "com.ibm.team.repository.service.internal.query.sqlgen.messages"; // $NON-NLS-1$

    /**
     * The bundle loads when the class initialises; if it is missing, class loading fails with
     * MissingResourceException.
     */
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Get a resource string.
     * 
     * @param key
     *            the string to look-up.
     * @return the string if it exists; the key with ! prefix and suffix
     *         otherwise.
     */
    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            checkForWrongKey(key);
            // A missing key does not throw, so the "!key!" text can end up in messages that are
            // built in static fields.
            return '!' + key + '!';
        }
    }
    
    /*
     *  Check to see if a bad key has been used.  The "_NoId." prefix is stripped from the key, or added if
     *  it is missing; if the resulting key exists, an error is printed and a RuntimeException is thrown
     *  naming the key that should have been used.
     */
    private static void checkForWrongKey(String key) {
    	String prefix = "_NoId.";
    	// Flips the "_NoId." prefix: "_NoId.X" is checked as "X", and "X" is checked as "_NoId.X".
    	boolean prefixExists = key.startsWith(prefix);
    	String newKey;
    	
    	if(prefixExists)
    		newKey = key.substring(prefix.length());
    	else
    		newKey = prefix + key;
    	
    	try {
			RESOURCE_BUNDLE.getString(newKey);
			
			// The alternate key exists, so the given key is wrong.
			String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey);
	    	System.err.println(error);
	    	// This is thrown inside the try, but the catch only handles MissingResourceException,
	    	// so the RuntimeException reaches getServerString's caller.
	    	throw new RuntimeException(error);
		} catch (MissingResourceException e) {
			// The alternate key does not exist either
		}
    }

    private Messages() {
    }
}
