package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.util.NLS;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes a stream through and checks that it holds exactly the declared number of bytes: reaching
 * the end early, or finding more bytes than declared, fails the read with an IOException.
 */
public class LengthCheckingInputStream extends FilterInputStream {

    private final long expectedLength;
    private long count;

    /**
     * Wraps a stream that should hold exactly {@code expectedLength} bytes.
     *
     * @param in the stream to read
     * @param expectedLength the declared length; a negative length is not checked
     */
    public LengthCheckingInputStream(InputStream in, long expectedLength) {
        super(in);
        this.expectedLength = expectedLength;
    }

    /** {@inheritDoc} */
    @Override
    public int read() throws IOException {
        int b = super.read();
        // A single-byte read counts as 1 byte, or as end of stream.
        check(b < 0 ? -1 : 1);
        return b;
    }

    /** {@inheritDoc} */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // A zero-length request returns 0 without reaching end of stream, so it is not checked.
        if (len > 0) {
            check(n);
        }
        return n;
    }

    /** {@inheritDoc} */
    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        // Skipped bytes are counted without a check; the next read's check includes them.
        count += skipped;
        return skipped;
    }

    /** Marks are not supported, since a reset would break the count. */
    @Override
    public boolean markSupported() {
        // A reset would re-read bytes that are already counted, so marks are refused.
        return false;
    }

    private void check(int n) throws IOException {
        if (expectedLength < 0) {
            return;
        }
        // End of stream fails only when it comes early. With 10 bytes expected, an end after 6
        // reports "ended after 6 bytes".
        if (n < 0) {
            if (count < expectedLength) {
                throw new IOException(NLS.bind("Content ended after {0} bytes; {1} bytes were expected.", //$NON-NLS-1$
                        Long.valueOf(count), new Object[] {Long.valueOf(expectedLength)}));
            }
            return;
        }
        count += n;
        // Fails as soon as the first extra byte is read, e.g. the 11th byte of 10 expected.
        if (count > expectedLength) {
            throw new IOException(NLS.bind("Content is longer than the expected {0} bytes.", //$NON-NLS-1$
                    Long.valueOf(expectedLength), new Object[0]));
        }
    }
}
