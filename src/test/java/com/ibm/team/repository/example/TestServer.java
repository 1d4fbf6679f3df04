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
import java.util.Collections;
import java.util.Properties;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.FrameworkWiring;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

/**
 * Starts the server once per test run as the README does, with the shipped settings on a free
 * port, and sends requests to it.
 */
public final class TestServer {

    /**
     * There is one server for the whole JVM. It is created lazily and only through the
     * synchronized get().
     */
    private static TeamServerExample server;

    private TestServer() {
    }

    /**
     * @return the started server
     * @throws Exception when it fails to start
     */
    public static synchronized TeamServerExample get() throws Exception {
        // Only the first call starts the server. Later calls return the same instance.
        if (server == null) {
            File folder = Files.createTempDirectory("teamserver").toFile(); //$NON-NLS-1$
            Properties settings = new Properties();
            try (InputStream in = TestServer.class.getClassLoader().getResourceAsStream("teamserver.properties")) { //$NON-NLS-1$
                settings.load(in);
            }
            // Only the port of the shipped settings changes. Setting it to 0 means a free port, so
            // runs do not clash over a fixed one.
            settings.setProperty(TeamServerExample.PORT_PROPERTY, "0"); //$NON-NLS-1$
            File file = new File(folder, "teamserver.properties"); //$NON-NLS-1$
            try (OutputStream out = new FileOutputStream(file)) {
                // The server reads its settings from a file path, so the changed properties are
                // written to a file in a fresh temp folder.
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
        // get() makes sure the server is started before its base URL is used.
        HttpURLConnection connection = (HttpURLConnection) new URL(get().getBaseUrl() + "/" + path).openConnection(); //$NON-NLS-1$
        connection.setRequestMethod(method);
        if (user != null) {
            // Basic credentials are the base64 of "user:password" in UTF-8. For example,
            // "ADMIN:ADMIN" becomes "QURNSU46QURNSU4=".
            String credentials = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
            connection.setRequestProperty("Authorization", "Basic " + credentials); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (body != null) {
            // Output must be enabled before getOutputStream is called. The body is sent as a form,
            // which is what the configuration service reads.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); //$NON-NLS-1$ //$NON-NLS-2$
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // For 400 and above, getInputStream throws, so the error stream is read instead. That
        // stream may be null when there is no body, which gives an empty text.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8); //$NON-NLS-1$
        return code + "\n" + text; //$NON-NLS-1$
    }

    /**
     * Installs and resolves a small bundle in the started server whose plugin.xml holds the given
     * extensions; its classes come from the class path. The registry tells its readers of new
     * extensions in a job of its own, so this waits for the given reader to have them.
     *
     * @param symbolicName the bundle's symbolic name
     * @param extensions the <code>&lt;extension&gt;</code> elements of its plugin.xml
     * @param reader the reader to wait for, or <code>null</code>
     * @param added the number of descriptors the reader gains
     * @return the bundle, to uninstall when done
     * @throws Exception when it cannot be installed
     */
    public static Bundle installBundle(String symbolicName, String extensions, ExtensionRegistryReader<?> reader, int added) throws Exception {
        get();
        // The target count is taken before installing, so descriptors that already exist are not
        // mistaken for the new ones. With no reader, the count is 0 and nothing waits.
        int expected = reader == null ? 0 : reader.getDescriptors().size() + added;
        File folder = Files.createTempDirectory(symbolicName).toFile();
        new File(folder, "META-INF").mkdir(); //$NON-NLS-1$
        // The manifest ends with a blank line. singleton:=true is needed for the Eclipse extension
        // registry to take the bundle's plugin.xml.
        Files.write(new File(folder, "META-INF/MANIFEST.MF").toPath(), ("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n" //$NON-NLS-1$
                + "Bundle-SymbolicName: " + symbolicName + ";singleton:=true\nBundle-Version: 1.0.0\n\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
        Files.write(new File(folder, "plugin.xml").toPath(), //$NON-NLS-1$
                ("<?xml version=\"1.0\"?>\n<plugin>\n" + extensions + "\n</plugin>\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
        BundleContext context = RepoServiceBundleActivator.getBundleContext();
        // A "reference:" URL installs the bundle from the folder in place, without copying it.
        Bundle bundle = context.installBundle("reference:" + folder.toURI()); //$NON-NLS-1$
        // Bundle 0 is the system bundle. Resolving the new bundle, without starting it, is enough
        // to hand its extensions to the registry.
        context.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(Collections.singleton(bundle));
        // The loop polls every 20 ms for at most 10 seconds. On timeout it returns without error,
        // so the caller's own assertions report the failure.
        for (long end = System.currentTimeMillis() + 10000; reader != null && reader.getDescriptors().size() < expected
                && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        return bundle;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
