package com.ibm.team.repository.service.internal.license;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarInputStream;

/**
 * A class loader that serves only the <code>messages*.properties</code> files read from a license
 * jar, so that the "%key" texts of a policy can be looked up as a resource bundle named
 * "messages". It loads no classes of its own.
 */
public class MessageLoadingClassloader extends ClassLoader {

    /**
     * Keyed by the jar entry name exactly as cached, so a lookup only finds a file by that same
     * name. This map refuses a null name.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    /**
     * Creates a loader whose parent is the bootstrap loader, so that no messages file of the
     * server itself can shadow the ones of the license.
     */
    public MessageLoadingClassloader() {
        // With the bootstrap loader as parent, only bootstrap resources come before the cached
        // files.
        super(null);
    }

    /**
     * Reads the current jar entry to its end and keeps it under its name. The stream is left open.
     *
     * @param name the name of the entry, e.g. <code>messages_de.properties</code>
     * @param input the jar stream positioned at the entry
     * @throws IOException if the entry cannot be read
     */
    public void cacheMessagesFile(String name, JarInputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[500];
        int count;
        // A JarInputStream reports -1 at the end of the current entry, so the jar stream can move
        // on to the next entry afterwards.
        while ((count = input.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, count);
        }
        // A second entry with the same name replaces the first.
        files.put(name, output.toByteArray());
    }

    @Override
    protected URL findResource(final String name) {
        final byte[] bytes = files.get(name);
        if (bytes == null) {
            return null;
        }
        try {
            // The protocol is not a registered one. The handler must be supplied here, or the URL
            // cannot be built; it serves the cached bytes from memory.
            return new URL("license-messages", null, -1, name, new URLStreamHandler() { //$NON-NLS-1$
                @Override
                protected URLConnection openConnection(URL url) {
                    return new URLConnection(url) {
                        @Override
                        public void connect() {
                            connected = true;
                        }

                        @Override
                        public InputStream getInputStream() {
                            // Each call gives a new stream starting at the first byte, so readers
                            // do not share a position.
                            return new ByteArrayInputStream(bytes);
                        }
                    };
                }
            });
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        byte[] bytes = files.get(name);
        // Names that were not cached go through the usual parent-first lookup.
        return bytes == null ? super.getResourceAsStream(name) : new ByteArrayInputStream(bytes);
    }
}
