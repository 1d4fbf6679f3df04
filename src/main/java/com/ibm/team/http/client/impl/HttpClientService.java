package com.ibm.team.http.client.impl;

import com.ibm.team.http.client.IHttpClientService;

import java.io.Closeable;
import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * {@link IHttpClientService} on Apache HttpClient 4. All instances share one pooled client that
 * keeps no cookies, so that cookies of one user's exchange never reach another user's request;
 * proxy and TLS settings come from the JVM system properties.
 */
public class HttpClientService implements IHttpClientService {

    /**
     * Total pool size. Each route (scheme, host and port) gets a fifth of it, so 50 allows 10
     * connections per host.
     */
    private static final int MAX_CONNECTIONS = 50;

    /**
     * Built once at class load and shared by every instance. Nothing here closes it, so its pooled
     * connections last as long as the class.
     */
    private static final CloseableHttpClient CLIENT = createClient();

    private static CloseableHttpClient createClient() {
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager();
        connections.setMaxTotal(MAX_CONNECTIONS);
        connections.setDefaultMaxPerRoute(MAX_CONNECTIONS / 5);
        return HttpClients.custom().useSystemProperties().disableCookieManagement()
                .setConnectionManager(connections).build();
    }

    /**
     * See inherited documentation.
     */
    public HttpResponse send(HttpHost host, HttpRequest request) throws IOException, HttpException {
        if (host == null || request == null) {
            throw new IllegalArgumentException("host and request must not be null"); //$NON-NLS-1$
        }
        try {
            // HttpClient wraps protocol violations in ClientProtocolException. The cause is
            // rethrown so callers get the declared HttpException; any other
            // ClientProtocolException passes on as an IOException.
            return CLIENT.execute(host, request);
        } catch (ClientProtocolException e) {
            if (e.getCause() instanceof HttpException) {
                throw (HttpException) e.getCause();
            }
            throw e;
        }
    }

    /**
     * See inherited documentation.
     */
    public void finalizeResponse(HttpResponse response) throws IOException {
        if (response == null) {
            return;
        }
        try {
            // Consuming the entity hands the connection back to the pool, and a null entity is
            // ignored. The close in finally releases the connection even when consuming fails.
            EntityUtils.consume(response.getEntity());
        } finally {
            if (response instanceof Closeable) {
                ((Closeable) response).close();
            }
        }
    }
}
