package com.ibm.team.repository.common.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the messages of the common code in the language of the client. The server installs a
 * provider that knows the client's locale; without one the default locale is used.
 */
public final class InternalCommonMessages {

    /**
     * Looks up localized messages.
     */
    public interface ICommonMessagesProvider {

        /**
         * Returns the message {@code key} of resource bundle {@code bundleName}, loaded with the
         * class loader of {@code receiver}.
         *
         * @param receiver the object, class or class loader that owns the bundle
         * @param bundleName the base name of the resource bundle
         * @param key the message key
         * @return the message
         */
        String getString(Object receiver, String bundleName, String key);
    }

    /**
     * Volatile so a provider installed by one thread is seen by lookups on other threads.
     */
    private static volatile ICommonMessagesProvider serverMessages;

    /**
     * Only static members; no instances.
     */
    private InternalCommonMessages() {
    }

    /**
     * Installs the provider of messages.
     *
     * @param provider the provider, or {@code null} for the default locale
     */
    public static void setServerMessages(ICommonMessagesProvider provider) {
        serverMessages = provider;
    }

    /**
     * Returns the message {@code key} of resource bundle {@code bundleName} in the client's
     * language.
     *
     * @param receiver the object, class or class loader that owns the bundle
     * @param bundleName the base name of the resource bundle
     * @param key the message key
     * @return the message, or the key between '!' when it is missing
     */
    public static String getString(Object receiver, String bundleName, String key) {
        // Read once, so the null check and the call use the same provider even if another thread
        // replaces it meanwhile.
        ICommonMessagesProvider provider = serverMessages;
        if (provider != null) {
            return provider.getString(receiver, bundleName, key);
        }
        try {
            // Without a provider the receiver must not be null. Its class loader, or the receiver
            // itself when it is a loader, finds the bundle.
            ClassLoader loader = receiver instanceof ClassLoader ? (ClassLoader) receiver : receiver instanceof Class ? ((Class<?>) receiver).getClassLoader() : receiver.getClass().getClassLoader();
            return ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), loader).getString(key);
        } catch (MissingResourceException exception) {
            // A missing bundle or key gives the marked key instead of an exception, e.g. "title"
            // becomes "!title!".
            return '!' + key + '!';
        }
    }
}
