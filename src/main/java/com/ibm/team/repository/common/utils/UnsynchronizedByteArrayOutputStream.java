package com.ibm.team.repository.common.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * An output stream into a growing byte array without the locking of
 * {@link java.io.ByteArrayOutputStream}.
 */
public class UnsynchronizedByteArrayOutputStream extends OutputStream {

    private byte[] buf;

    private int count;

    /**
     * Creates a stream with a small initial capacity.
     */
    public UnsynchronizedByteArrayOutputStream() {
        this(64);
    }

    /**
     * Creates a stream with the given initial capacity.
     *
     * @param size the initial capacity
     */
    public UnsynchronizedByteArrayOutputStream(int size) {
        // A capacity of at least 1 lets doubling always grow the array. Zero or negative sizes
        // become 1.
        buf = new byte[Math.max(size, 1)];
    }

    private void ensureCapacity(int minCapacity) {
        if (minCapacity > buf.length) {
            // Grows to double or to the needed size, whichever is larger. From 64, needing 65
            // gives 128, and needing 200 gives 200.
            buf = Arrays.copyOf(buf, Math.max(minCapacity, buf.length * 2));
        }
    }

    @Override
    public void write(int b) {
        ensureCapacity(count + 1);
        buf[count++] = (byte) b;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        }
        ensureCapacity(count + len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    /**
     * Writes the bytes written so far to the given stream.
     *
     * @param out the stream to write to
     * @throws IOException if writing fails
     */
    public void writeTo(OutputStream out) throws IOException {
        // Only the written count is sent, not the spare capacity.
        out.write(buf, 0, count);
    }

    /**
     * Returns the number of bytes written.
     *
     * @return the byte count
     */
    public int size() {
        return count;
    }

    /**
     * Returns a copy of the bytes written.
     *
     * @return the bytes
     */
    public byte[] toByteArray() {
        // Returns a copy, so later writes do not change the returned array.
        return Arrays.copyOf(buf, count);
    }
}
