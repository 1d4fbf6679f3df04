package com.ibm.team.repository.common.util;

/**
 * Base64 encoding (RFC 4648 alphabet, with padding) of byte arrays.
 */
public final class Base64 {

    /**
     * Only static helpers, so no instances.
     */
    private Base64() {
    }

    /**
     * Encodes bytes, without line breaks.
     *
     * @param bytes the bytes
     * @return the ASCII bytes of the encoding
     */
    public static byte[] encode(byte[] bytes) {
        // The basic encoder adds no line breaks and pads to a multiple of 4 characters: 5 bytes
        // encode to 8.
        return java.util.Base64.getEncoder().encode(bytes);
    }

    /**
     * Decodes ASCII bytes of an encoding; line breaks and other characters outside the
     * alphabet are skipped.
     *
     * @param bytes the ASCII bytes of the encoding
     * @return the decoded bytes
     * @throws IllegalArgumentException when the encoding is ill-formed
     */
    public static byte[] decode(byte[] bytes) {
        // The MIME decoder skips characters outside the alphabet instead of rejecting them, so
        // stray characters are dropped without error.
        return java.util.Base64.getMimeDecoder().decode(bytes);
    }
}
