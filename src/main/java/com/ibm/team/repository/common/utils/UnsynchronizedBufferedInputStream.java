package com.ibm.team.repository.common.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered input stream without the locking of {@link java.io.BufferedInputStream}, for
 * streams used by one thread at a time. Supports mark and reset; the buffer grows up to the
 * mark limit when needed.
 */
public class UnsynchronizedBufferedInputStream extends InputStream {

    private InputStream in;

    private byte[] buf;

    /** Index of the next byte to read from the buffer. */
    private int pos;

    /** Number of valid bytes in the buffer. */
    private int count;

    /** Position of the mark in the buffer, or -1 when there is none. */
    private int markpos = -1;

    private int marklimit;

    /**
     * Creates a buffered stream over the given stream.
     *
     * @param in the stream to read from
     * @param size the buffer size, greater than zero
     */
    public UnsynchronizedBufferedInputStream(InputStream in, int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0"); //$NON-NLS-1$
        }
        this.in = in;
        this.buf = new byte[size];
    }

    private void ensureOpen() throws IOException {
        if (in == null) {
            throw new IOException("Stream closed"); //$NON-NLS-1$
        }
    }

    /**
     * Reads more bytes into the buffer, keeping the marked bytes while the mark is valid.
     */
    private void fill() throws IOException {
        // Without a mark, buffered bytes can be discarded and the buffer refilled from the start.
        if (markpos < 0) {
            pos = 0;
        } else if (pos >= buf.length) {
            if (markpos > 0) {
                // Move the marked bytes to the start of the buffer.
                int size = pos - markpos;
                // Example: buffer of 8, markpos 5, pos 8 moves 3 bytes to the front and sets pos
                // to 3.
                System.arraycopy(buf, markpos, buf, 0, size);
                pos = size;
                markpos = 0;
            } else if (buf.length >= marklimit) {
                // The mark limit is exceeded: drop the mark.
                markpos = -1;
                pos = 0;
            } else {
                // Here markpos is 0, pos equals buf.length and buf.length is less than marklimit.
                // The buffer doubles, capped at the limit: pos 8 with marklimit 12 gives 12.
                int newSize = (int) Math.min((long) pos * 2, marklimit);
                byte[] newBuf = new byte[newSize];
                System.arraycopy(buf, 0, newBuf, 0, pos);
                buf = newBuf;
            }
        }
        // count is set to pos before reading, so a read of -1 or 0 adds no bytes and callers see
        // pos >= count as the end.
        count = pos;
        int n = in.read(buf, pos, buf.length - pos);
        if (n > 0) {
            count = pos + n;
        }
    }

    @Override
    public int read() throws IOException {
        ensureOpen();
        if (pos >= count) {
            fill();
            if (pos >= count) {
                return -1;
            }
        }
        return buf[pos++] & 0xff;
    }

    private int readOnce(byte[] b, int off, int len) throws IOException {
        int avail = count - pos;
        if (avail <= 0) {
            // Large reads with no mark bypass the buffer.
            if (len >= buf.length && markpos < 0) {
                // Without a mark, nothing must stay in the buffer, so a large read goes straight
                // to the caller's array.
                return in.read(b, off, len);
            }
            fill();
            avail = count - pos;
            if (avail <= 0) {
                return -1;
            }
        }
        int n = Math.min(avail, len);
        System.arraycopy(buf, pos, b, off, n);
        pos += n;
        return n;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        ensureOpen();
        if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        int n = 0;
        while (true) {
            int read = readOnce(b, off + n, len - n);
            if (read <= 0) {
                // After the first chunk, end of stream returns the bytes already read. -1 is
                // returned only when nothing was read.
                return n == 0 ? read : n;
            }
            n += read;
            // Stop when full, or when more bytes would block.
            if (n >= len || in.available() <= 0) {
                return n;
            }
        }
    }

    @Override
    public long skip(long n) throws IOException {
        ensureOpen();
        if (n <= 0) {
            return 0;
        }
        long avail = count - pos;
        if (avail <= 0) {
            // With a mark set, skipped bytes must pass through the buffer so reset can return to
            // them.
            if (markpos < 0) {
                return in.skip(n);
            }
            fill();
            avail = count - pos;
            if (avail <= 0) {
                return 0;
            }
        }
        long skipped = Math.min(avail, n);
        // The cast cannot overflow: skipped is at most avail, an int difference.
        pos += (int) skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        ensureOpen();
        // The sum is taken as long to avoid int overflow, then capped at Integer.MAX_VALUE.
        long avail = (long) (count - pos) + in.available();
        return (int) Math.min(avail, Integer.MAX_VALUE);
    }

    @Override
    public void mark(int readlimit) {
        // The limit is enforced only in fill, which drops the mark once the buffer has reached it.
        marklimit = readlimit;
        markpos = pos;
    }

    @Override
    public void reset() throws IOException {
        ensureOpen();
        if (markpos < 0) {
            throw new IOException("Resetting to invalid mark"); //$NON-NLS-1$
        }
        pos = markpos;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public void close() throws IOException {
        if (in != null) {
            // in is cleared before closing, so later calls fail in ensureOpen even if this close
            // throws. A second close does nothing.
            InputStream toClose = in;
            in = null;
            buf = null;
            toClose.close();
        }
    }
}
