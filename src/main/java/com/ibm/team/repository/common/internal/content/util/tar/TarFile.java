package com.ibm.team.repository.common.internal.content.util.tar;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Random access to the entries of a tar archive file. The archive is indexed once when the
 * object is created; each {@link #getInputStream(String)} then opens the file at the entry's
 * data, so streams of different entries can be read at the same time.
 */
public class TarFile {

    /**
     * Chooses which entries are indexed.
     */
    public interface EntryFilter {
        /**
         * @param entry an entry of the archive
         * @return <code>true</code> to leave the entry out of the index
         */
        boolean skipEntry(TarEntry entry);
    }

    private final String path;
    /**
     * Keyed by entry name; a later entry of the same name replaces an earlier one in both maps.
     */
    private final Map<String, TarEntry> entries = new HashMap<String, TarEntry>();
    private final Map<String, Long> dataOffsets = new HashMap<String, Long>();

    /**
     * Indexes the archive.
     *
     * @param path path of the archive file
     * @param filter chooses the entries to index; <code>null</code> indexes all of them
     * @throws IOException if the archive cannot be read
     */
    public TarFile(String path, EntryFilter filter) throws IOException {
        this.path = path;
        TarInputStream in = new TarInputStream(new BufferedInputStream(new FileInputStream(path), 32 * 1024));
        try {
            TarEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (filter == null || !filter.skipEntry(entry)) {
                    entries.put(entry.getName(), entry);
                    // getNextEntry has consumed the header, so the position is the archive offset
                    // of the entry's first data byte.
                    dataOffsets.put(entry.getName(), Long.valueOf(in.getPosition()));
                }
            }
        } finally {
            // Closed even when a damaged header stops the indexing.
            in.close();
        }
    }

    /**
     * @param name the path of an entry
     * @return the indexed entry of that name, or <code>null</code>
     */
    public TarEntry getEntry(String name) {
        return entries.get(name);
    }

    /**
     * Opens the data of an entry. The caller closes the stream.
     *
     * @param name the path of an entry
     * @return the entry data, or <code>null</code> when no indexed entry has that name
     * @throws IOException if the archive cannot be opened
     */
    public InputStream getInputStream(String name) throws IOException {
        TarEntry entry = entries.get(name);
        if (entry == null) {
            return null;
        }
        // Each call opens its own file handle, which lets streams of different entries be read at
        // once; the caller's close releases it.
        final FileInputStream file = new FileInputStream(path);
        file.getChannel().position(dataOffsets.get(name).longValue());
        final long size = entry.getSize();
        return new InputStream() {
            // Reads are capped at the entry size, so padding and the next header are never
            // returned.
            private long remaining = size;

            @Override
            public int read() throws IOException {
                if (remaining <= 0) {
                    return -1;
                }
                int b = file.read();
                if (b != -1) {
                    remaining--;
                }
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (remaining <= 0) {
                    return -1;
                }
                int read = file.read(b, off, (int) Math.min(len, remaining));
                if (read > 0) {
                    remaining -= read;
                }
                return read;
            }

            @Override
            public int available() throws IOException {
                // The int cast cannot overflow, as file.available() is an int and bounds the
                // minimum.
                return (int) Math.min(remaining, file.available());
            }

            @Override
            public void close() throws IOException {
                file.close();
            }
        };
    }
}
