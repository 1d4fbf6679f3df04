package com.ibm.team.repository.service;

import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives messages in the language of the client of the current request.
 */
public final class ClientMessages {

    /**
     * With no fallback, a missing bundle for the client's locale falls back to the base bundle,
     * never to the server's default locale.
     */
    private static final ResourceBundle.Control NO_FALLBACK = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);

    private ClientMessages() {
    }

    /**
     * Returns the locales of the client of the current request, most preferred first: those
     * of its {@code Accept-Language} header, or the default locale when there is no request.
     *
     * @return the locales, at least one
     */
    public static Enumeration<Locale> getLocales() {
        TeamServiceContext context = TeamServiceContext.getCurrent();
        HttpServletRequest request = context == null ? null : context.getHttpServletRequest();
        Enumeration<Locale> locales = request == null ? null : request.getLocales();
        // An empty enumeration is replaced as well, so at least one locale is always returned;
        // getString relies on this for nextElement.
        if (locales == null || !locales.hasMoreElements()) {
            return Collections.enumeration(Collections.singletonList(Locale.getDefault()));
        }
        return locales;
    }

    /**
     * Returns message {@code key} of resource bundle {@code bundleName} in the client's most
     * preferred locale. The bundle is loaded with the class loader of {@code receiver}.
     *
     * @param receiver the object, class or class loader that owns the bundle
     * @param bundleName the base name of the resource bundle
     * @param key the message key
     * @return the message, or the key between '!' when it is missing
     */
    public static String getString(Object receiver, String bundleName, String key) {
        ClassLoader loader;
        if (receiver instanceof ClassLoader) {
            loader = (ClassLoader) receiver;
        } else if (receiver instanceof Class) {
            loader = ((Class<?>) receiver).getClassLoader();
        } else {
            // A null receiver fails here.
            loader = receiver.getClass().getClassLoader();
        }
        // Only the most preferred locale is tried; the others are ignored.
        Locale locale = getLocales().nextElement();
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale, loader, NO_FALLBACK);
            return bundle.getString(key);
        } catch (MissingResourceException exception) {
            // A missing bundle or key both give the key between '!', e.g. "!Title!".
            return '!' + key + '!';
        }
    }
}
