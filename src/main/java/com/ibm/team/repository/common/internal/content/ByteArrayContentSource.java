package com.ibm.team.repository.common.internal.content;

import java.io.EOFException;

/**
 * Content held in memory.
 */
public class ByteArrayContentSource implements RandomAccessContentSource {

    private final byte[] bytes;

    /**
     * @param bytes the content; used as is, not copied
     */
    public ByteArrayContentSource(byte[] bytes) {
        this.bytes = bytes;
    }

    public long getLength() {
        return bytes.length;
    }

    public byte getByte(long offset) throws EOFException {
        // Checked first so the int cast below cannot lose bits, since offset is below
        // bytes.length.
        if (offset < 0 || offset >= bytes.length) {
            throw new EOFException("Offset " + offset + " is outside the content"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return bytes[(int) offset];
    }

    public void copyBytes(byte[] dest, long offset, int length) throws EOFException {
        offsetCopyBytes(dest, 0, offset, length);
    }

    public void offsetCopyBytes(byte[] dest, int destOffset, long offset, int length) throws EOFException {
        // The whole range must lie in the content; e.g. with 10 bytes, offset 8 with length 3 is
        // refused.
        if (offset < 0 || offset + length > bytes.length) {
            throw new EOFException("Range " + offset + "+" + length + " is outside the content"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        System.arraycopy(bytes, (int) offset, dest, destOffset, length);
    }

    /**
     * Nothing to release for content in memory.
     */
    public void close() {
        // nothing held
    }
}
