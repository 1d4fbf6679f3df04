package com.ibm.team.repository.common.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Passes the bytes of another stream through and computes their {@link HashCode} checksum and
 * count on the way. The hash covers the bytes read so far, so it is final once the stream has
 * been read to its end. Mark and reset are not supported, since they would hash bytes twice.
 */
public class HashComputingInputStream extends FilterInputStream {

    private final CRC32 crc = new CRC32();

    private long contentSize;

    /**
     * Wraps the given stream.
     *
     * @param in the stream to read and hash
     */
    public HashComputingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        // The end-of-stream marker -1 is not a byte, so it is neither hashed nor counted.
        int b = in.read();
        if (b != -1) {
            crc.update(b);
            contentSize++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int read = in.read(b, off, len);
        // A read of zero bytes or of -1 leaves both hash and count unchanged.
        if (read > 0) {
            crc.update(b, off, read);
            contentSize += read;
        }
        return read;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skipped bytes must be hashed too, so they are read.
        byte[] buffer = new byte[(int) Math.min(8192, Math.max(n, 0))];
        long skipped = 0;
        while (skipped < n) {
            // Calls this class's read so skipped bytes reach the hash and count; at end of stream
            // the loop stops early and fewer than n bytes are reported.
            int read = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
            if (read == -1) {
                break;
            }
            skipped += read;
        }
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public synchronized void mark(int readlimit) {
        // not supported
    }

    @Override
    public synchronized void reset() throws IOException {
        // Always fails, matching markSupported returning false.
        throw new IOException("mark/reset not supported"); //$NON-NLS-1$
    }

    /**
     * Returns the checksum of the bytes read so far.
     *
     * @return the CRC-32 value, as used by {@link HashCode}
     */
    public long getHash() {
        // May be called at any time; the value covers only the bytes read so far.
        return crc.getValue();
    }

    /**
     * Returns the number of bytes read so far.
     *
     * @return the byte count
     */
    public long getContentSize() {
        return contentSize;
    }
}
