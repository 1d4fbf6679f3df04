package com.ibm.team.repository.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * The checksum of a content: a CRC-32 over the raw (uncompressed) bytes, kept in a
 * <code>long</code>. Clients send it with uploaded content so the server can verify what it
 * received; the same value is stored with the content.
 */
public final class HashCode {

    private final long value;

    /**
     * Creates a hash code holding the given checksum value.
     *
     * @param value the checksum
     */
    public HashCode(long value) {
        this.value = value;
    }

    /**
     * Computes the hash code of everything remaining in the given stream. The stream is read to
     * its end but not closed.
     *
     * @param in the stream to hash
     * @return the hash code of the bytes read
     * @throws IOException if reading fails
     */
    public static HashCode createHashCode(InputStream in) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        int read;
        // Reads until end of stream and leaves the stream open; only the bytes actually read are
        // added, so short reads are handled.
        while ((read = in.read(buffer)) != -1) {
            crc.update(buffer, 0, read);
        }
        // A CRC-32 lies between 0 and 2^32 - 1, so the long is never negative.
        return new HashCode(crc.getValue());
    }

    /**
     * Returns the checksum value.
     *
     * @return the checksum
     */
    public long getValue() {
        return value;
    }

    /**
     * Tells whether this hash code holds the given checksum value.
     *
     * @param hash a checksum, e.g. from {@link HashComputingInputStream#getHash()}
     * @return <code>true</code> if the values are equal
     */
    public boolean equalsHash(long hash) {
        return value == hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the value, which keeps it consistent with hashCode.
        return obj instanceof HashCode && ((HashCode) obj).value == value;
    }

    @Override
    public int hashCode() {
        // Folds the high half into the low half as Long.hashCode does; for CRC-32 values the high
        // half is zero, so this gives the low 32 bits.
        return (int) (value ^ (value >>> 32));
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
