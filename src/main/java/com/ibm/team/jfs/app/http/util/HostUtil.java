package com.ibm.team.jfs.app.http.util;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;

/**
 * Static helpers for {@link HttpHost}s.
 */
public final class HostUtil {

    private HostUtil() {
        // static helpers only
    }

    /**
     * Makes an absolute URI from a host and a request URI. An absolute request URI is returned as
     * is; a relative one is resolved against the host's scheme, name and port.
     * 
     * @param host the target host
     * @param requestUri the URI of the request line
     * @return the absolute URI
     * @throws URISyntaxException if the request URI is not a URI
     */
    public static URI hostToUri(HttpHost host, String requestUri) throws URISyntaxException {
        URI uri = new URI(requestUri);
        if (uri.isAbsolute()) {
            return uri;
        }
        return new URI(host.toURI()).resolve(uri);
    }
}
