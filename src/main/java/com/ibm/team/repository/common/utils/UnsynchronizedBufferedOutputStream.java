package com.ibm.team.repository.common.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A buffered output stream without the locking of {@link java.io.BufferedOutputStream}, for
 * streams used by one thread at a time.
 */
public class UnsynchronizedBufferedOutputStream extends OutputStream {

    private final OutputStream out;

    private final byte[] buf;

    private int count;

    /**
     * Creates a buffered stream over the given stream.
     *
     * @param out the stream to write to
     * @param size the buffer size, greater than zero
     */
    public UnsynchronizedBufferedOutputStream(OutputStream out, int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0"); //$NON-NLS-1$
        }
        this.out = out;
        this.buf = new byte[size];
    }

    @Override
    public void write(int b) throws IOException {
        // A single byte flushes only when the buffer is full.
        if (count >= buf.length) {
            flushToStream();
        }
        buf[count++] = (byte) b;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Buffered bytes are written first so byte order is kept. Then the large block bypasses
        // the buffer.
        if (len >= buf.length) {
            // Larger than the buffer: write through.
            flushToStream();
            out.write(b, off, len);
            return;
        }
        // After flushing, len is below buf.length and fits.
        if (len > buf.length - count) {
            flushToStream();
        }
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    /**
     * Writes the buffered bytes to the underlying stream without flushing that stream.
     *
     * @throws IOException if writing fails
     */
    public void flushToStream() throws IOException {
        if (count > 0) {
            out.write(buf, 0, count);
            count = 0;
        }
    }

    @Override
    public void flush() throws IOException {
        flushToStream();
        out.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            // out is closed even when writing the buffered bytes fails.
            flushToStream();
        } finally {
            out.close();
        }
    }
}
