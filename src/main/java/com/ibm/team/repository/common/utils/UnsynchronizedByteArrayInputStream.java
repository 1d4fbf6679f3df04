package com.ibm.team.repository.common.utils;

import java.io.InputStream;

/**
 * An input stream over a byte array without the locking of
 * {@link java.io.ByteArrayInputStream}. Supports mark and reset.
 */
public class UnsynchronizedByteArrayInputStream extends InputStream {

    private final byte[] buf;

    private int pos;

    private int mark;

    /**
     * Creates a stream that reads the given bytes; the array is not copied.
     *
     * @param buf the bytes to read
     */
    public UnsynchronizedByteArrayInputStream(byte[] buf) {
        // Later changes to the caller's array show in what is read.
        this.buf = buf;
    }

    @Override
    public int read() {
        return pos < buf.length ? buf[pos++] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        }
        // At the end this returns -1 even for a zero length.
        if (pos >= buf.length) {
            return -1;
        }
        int n = Math.min(len, buf.length - pos);
        System.arraycopy(buf, pos, b, off, n);
        pos += n;
        return n;
    }

    @Override
    public long skip(long n) {
        // Negative n skips nothing. Example: 10 bytes, pos 7, skip(5) returns 3.
        long skipped = Math.max(0, Math.min(n, buf.length - pos));
        pos += (int) skipped;
        return skipped;
    }

    @Override
    public int available() {
        return buf.length - pos;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public void mark(int readlimit) {
        // readlimit is ignored because every byte stays in the array. Before any mark, reset
        // returns to 0.
        mark = pos;
    }

    @Override
    public void reset() {
        pos = mark;
    }
}
