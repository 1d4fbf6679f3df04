package com.ibm.team.repository.service.internal.util;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.util.EntityUtils;

/**
 * Helpers for the server's own use of the Apache HTTP client.
 */
@SuppressWarnings("deprecation")
public final class HttpClientUtil {

    /**
     * Only static helpers; the class cannot be instantiated.
     */
    private HttpClientUtil() {
        // static helpers only
    }

    /**
     * Releases a response: reads what is left of its body, so the connection goes back to its
     * manager, and closes the response when it can be closed. Failures are ignored, as this runs
     * in finally blocks.
     *
     * @param response the response, may be <code>null</code>
     */
    public static void cleanupResponse(HttpResponse response) {
        if (response == null) {
            return;
        }
        // Reading the rest of the body is what hands the connection back to its manager for reuse;
        // a null entity is accepted and nothing is read.
        EntityUtils.consumeQuietly(response.getEntity());
        // Only some response implementations are Closeable, so the close is attempted only when
        // the runtime type allows it.
        if (response instanceof Closeable) {
            try {
                ((Closeable) response).close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }

    /**
     * Returns the charset an entity declares in its content type.
     *
     * @param entity the entity
     * @param defaultCharset returned when the entity declares no charset, or one this JVM lacks
     * @return the charset name
     */
    public static String getCharset(HttpEntity entity, String defaultCharset) {
        // getLenient gives null rather than throwing when the content type cannot be parsed, so a
        // malformed header falls back to the default too.
        ContentType contentType = entity == null ? null : ContentType.getLenient(entity);
        Charset charset = contentType == null ? null : contentType.getCharset();
        return charset == null ? defaultCharset : charset.name();
    }

    /**
     * Creates a thread-safe connection manager whose https connections accept any server
     * certificate and host name. It is meant only for requests the server sends to itself (for
     * example to learn its own authentication method), whose certificate is often self-signed or
     * issued for another host name.
     *
     * @return a new connection manager for http (port 80) and https (port 443)
     */
    public static ThreadSafeClientConnManager createTrustingConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory())); //$NON-NLS-1$
        try {
            TrustStrategy trustAll = (chain, authType) -> true;
            SSLSocketFactory sslFactory = new SSLSocketFactory(trustAll, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            registry.register(new Scheme("https", 443, sslFactory)); //$NON-NLS-1$
        } catch (GeneralSecurityException e) {
            // The checked security failure is rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException("The trusting SSL socket factory could not be created", e); //$NON-NLS-1$
        }
        // The manager is thread-safe, so one instance can serve requests from several threads.
        return new ThreadSafeClientConnManager(registry);
    }
}
