package com.ibm.team.repository.common.internal.content;

import java.io.IOException;

/**
 * Content whose bytes can be read at any offset, as the delta compression of stored content
 * needs. Offsets are counted from the first byte of the content.
 */
public interface RandomAccessContentSource {

    /**
     * @return the number of bytes of the content
     */
    long getLength();

    /**
     * @param offset offset of the byte, from 0 to {@link #getLength()} - 1
     * @return the byte at <code>offset</code>
     * @throws IOException if the content cannot be read or the offset is outside it
     */
    byte getByte(long offset) throws IOException;

    /**
     * Copies <code>length</code> bytes starting at <code>offset</code> to the start of
     * <code>dest</code>.
     *
     * @throws IOException if the content cannot be read or the range is outside it
     */
    void copyBytes(byte[] dest, long offset, int length) throws IOException;

    /**
     * Copies <code>length</code> bytes starting at <code>offset</code> into <code>dest</code>
     * from index <code>destOffset</code>.
     *
     * @throws IOException if the content cannot be read or the range is outside it
     */
    void offsetCopyBytes(byte[] dest, int destOffset, long offset, int length) throws IOException;

    /**
     * Releases what the source holds (open files, temporary files).
     *
     * @throws IOException if releasing fails
     */
    void close() throws IOException;
}
