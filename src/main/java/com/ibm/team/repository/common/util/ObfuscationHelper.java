package com.ibm.team.repository.common.util;

import java.nio.charset.StandardCharsets;

/**
 * Keeps values such as passwords in settings files from being read at a glance. This is an
 * obfuscation, not encryption: whoever has this code can reverse it. The result of
 * {@link #encrypt(byte[])} is printable ASCII, so it can be stored as text.
 */
public final class ObfuscationHelper {

    /**
     * The mask the bytes are combined with.
     */
    private static final byte[] MASK = "repository.settings.mask".getBytes(StandardCharsets.US_ASCII); //$NON-NLS-1$

    private ObfuscationHelper() {
    }

    /**
     * Obfuscates bytes.
     *
     * @param bytes the plain bytes
     * @return the obfuscated form, as ASCII bytes
     */
    public static byte[] encrypt(byte[] bytes) {
        return Base64.encode(mask(bytes));
    }

    /**
     * Reverses {@link #encrypt(byte[])}.
     *
     * @param bytes the obfuscated form, as ASCII bytes
     * @return the plain bytes
     * @throws IllegalArgumentException when {@code bytes} is not an obfuscated form
     */
    public static byte[] decrypt(byte[] bytes) {
        // Decodes first and then unmasks, the reverse of the order in encrypt.
        return mask(Base64.decode(bytes));
    }

    private static byte[] mask(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // XOR with the same mask undoes itself, so one method serves both directions; byte i
            // uses mask byte i modulo the mask length, and empty input gives empty output.
            result[i] = (byte) (bytes[i] ^ MASK[i % MASK.length]);
        }
        return result;
    }
}
