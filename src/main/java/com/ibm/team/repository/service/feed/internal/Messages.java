/*
 * Looks up localized strings in the feed message bundle, which is loaded once when the class
 * initializes. Client strings go through ClientMessages; server strings are read directly, and a
 * missing key is returned wrapped in exclamation marks, e.g. "A.B" gives "!A.B!".
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private final static String BUNDLE_NAME = "com.ibm.team.repository.service.feed.internal.messages"; //$NON-NLS-1$

    private final static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getClientString(String key)
    {
        String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
        return value;
    }

    public static String getServerString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            checkForWrongKey(key);
            return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
        }
    }
    
	/**
	 * Tries the key with the "_NoId." prefix added or removed; if that variant exists, the mistake
	 * is printed and a RuntimeException escapes getServerString, otherwise the lookup failure is
	 * ignored.
	 */
	private static void checkForWrongKey(String key) {
		String prefix = "_NoId.";
		boolean prefixExists  = key.startsWith(prefix);
		String newKey = prefixExists ? key.substring(prefix.length()) : new StringBuilder(prefix).append(key).toString();
		try {
			RESOURCE_BUNDLE.getString(newKey);
			String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey);
			System.err.println(error);
			throw new RuntimeException(error);
		} catch (MissingResourceException e1) {
		}
	}

    private Messages()
    {
        // do not instantiate
    }
}
