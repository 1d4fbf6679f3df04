package com.ibm.team.repository.common.internal.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Tells in which locales the translatable texts of extensions ({@code %key} values of
 * plugin.xml) are wanted. The host installs a locale provider; without one the default locale
 * is used.
 */
public final class InternalExtensionMessages {

    /**
     * Gives the locales wanted, most preferred first.
     */
    public interface ILocaleProvider {

        /**
         * Returns the locales wanted, most preferred first.
         *
         * @return the locales
         */
        Enumeration<Locale> getLocales();
    }

    private static final InternalExtensionMessages INSTANCE = new InternalExtensionMessages();

    private volatile ILocaleProvider localeProvider;

    private InternalExtensionMessages() {
    }

    /**
     * Returns the single instance.
     *
     * @return the instance
     */
    public static InternalExtensionMessages getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the locale provider.
     *
     * @param localeProvider the provider, or {@code null} for the default locale
     */
    public void setLocaleProvider(ILocaleProvider localeProvider) {
        this.localeProvider = localeProvider;
    }

    /**
     * Returns the locales wanted, most preferred first.
     *
     * @return the locales of the provider, or the default locale
     */
    public Enumeration<Locale> getLocales() {
        // Reads the volatile field once, so a provider replaced by another thread in between
        // cannot make the null check and the call see different providers.
        ILocaleProvider provider = localeProvider;
        Enumeration<Locale> locales = provider == null ? null : provider.getLocales();
        // A provider that returns null falls back to the default locale as well, so callers always
        // get at least one locale.
        return locales != null ? locales : Collections.enumeration(Collections.singletonList(Locale.getDefault()));
    }
}
