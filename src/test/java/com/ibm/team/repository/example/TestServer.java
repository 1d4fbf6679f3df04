package com.ibm.team.repository.example;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

/**
 * Starts the server once per test run as the README does, with the shipped settings on a free
 * port, and sends requests to it.
 */
public final class TestServer {

    private static TeamServerExample server;

    private TestServer() {
    }

    /**
     * @return the started server
     * @throws Exception when it fails to start
     */
    public static synchronized TeamServerExample get() throws Exception {
        if (server == null) {
            File folder = Files.createTempDirectory("teamserver").toFile(); //$NON-NLS-1$
            Properties settings = new Properties();
            try (InputStream in = TestServer.class.getClassLoader().getResourceAsStream("teamserver.properties")) { //$NON-NLS-1$
                settings.load(in);
            }
            settings.setProperty(TeamServerExample.PORT_PROPERTY, "0"); //$NON-NLS-1$
            File file = new File(folder, "teamserver.properties"); //$NON-NLS-1$
            try (OutputStream out = new FileOutputStream(file)) {
                settings.store(out, null);
            }
            server = new TeamServerExample(file);
            server.start();
        }
        return server;
    }

    /**
     * Sends a request to a service.
     *
     * @param method the HTTP method
     * @param path the path below the context, e.g. "service/&lt;interface&gt;/..."
     * @param body the request body, or <code>null</code>
     * @return the status code and the body, as "code\nbody"
     * @throws Exception when the request fails
     */
    public static String request(String method, String path, String body) throws Exception {
        return request(method, path, body, null, null);
    }

    /**
     * Sends a request to a service as a user, with HTTP Basic authentication.
     *
     * @param method the HTTP method
     * @param path the path below the context
     * @param body the request body, or <code>null</code>
     * @param user the user id, or <code>null</code> for an anonymous request
     * @param password the user's password
     * @return the status code and the body, as "code\nbody"
     * @throws Exception when the request fails
     */
    public static String request(String method, String path, String body, String user, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(get().getBaseUrl() + "/" + path).openConnection(); //$NON-NLS-1$
        connection.setRequestMethod(method);
        if (user != null) {
            String credentials = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
            connection.setRequestProperty("Authorization", "Basic " + credentials); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); //$NON-NLS-1$ //$NON-NLS-2$
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8); //$NON-NLS-1$
        return code + "\n" + text; //$NON-NLS-1$
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
