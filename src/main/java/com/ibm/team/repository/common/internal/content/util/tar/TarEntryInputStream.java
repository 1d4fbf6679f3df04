package com.ibm.team.repository.common.internal.content.util.tar;

import java.io.IOException;
import java.io.InputStream;

/**
 * The data of whichever entry a {@link TarInputStream} is positioned on. Closing this stream
 * leaves the archive open, so readers that close their input (such as XML parsers) can be given
 * one entry after another of the same archive.
 */
public class TarEntryInputStream extends InputStream {

    private final TarInputStream tarInputStream;

    /**
     * @param tarInputStream the archive whose current entry is read
     */
    public TarEntryInputStream(TarInputStream tarInputStream) {
        // The archive is shared, not owned; after getNextEntry this stream reads the new entry.
        this.tarInputStream = tarInputStream;
    }

    @Override
    public int read() throws IOException {
        // The archive returns -1 at the current entry's end, so reads never reach the padding or
        // the next header.
        return tarInputStream.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return tarInputStream.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return tarInputStream.skip(n);
    }

    @Override
    public int available() throws IOException {
        return tarInputStream.available();
    }

    /**
     * Does not close the archive; the rest of the entry is skipped by the next
     * {@link TarInputStream#getNextEntry()}.
     */
    @Override
    public void close() {
        // the archive stays open for the next entry
    }
}
