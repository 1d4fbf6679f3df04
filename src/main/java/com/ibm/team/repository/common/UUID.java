package com.ibm.team.repository.common;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * A 128-bit universally unique identifier. Its text form (see {@link #getUuidValue()}) is 23
 * characters: an underscore followed by the 16 bytes in URL-safe base 64 (alphabet
 * <code>A-Z a-z 0-9 - _</code>, no padding), e.g. <code>_OIi3MCDNEdu1A6FdF3RHyQ</code>. That form
 * is what the database stores in its <code>CHAR(23)</code> id columns. Instances are immutable;
 * equality and ordering follow the text form, so they agree with the database's ordering of the
 * stored values.
 */
public final class UUID implements Comparable<UUID>, Serializable {

    private static final long serialVersionUID = 1L;

    /** Length of the text form. */
    private static final int TEXT_LENGTH = 23;

    /** The base 64 digits, in value order. */
    private static final char[] DIGITS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray(); //$NON-NLS-1$

    /** Source of randomness for {@link #generate()}. */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The text form. */
    private final String value;

    /**
     * Private so every instance comes from generate or valueOf and holds a checked 23-character
     * text.
     */
    private UUID(String value) {
        this.value = value;
    }

    /**
     * Creates a new random (version 4) identifier.
     *
     * @return a new identifier, different from every other one with overwhelming probability
     */
    public static UUID generate() {
        // 16 bytes are 128 bits; six are then fixed, leaving 122 random ones.
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        bytes[6] = (byte) ((bytes[6] & 0x0f) | 0x40); // version 4
        bytes[8] = (byte) ((bytes[8] & 0x3f) | 0x80); // IETF variant
        return new UUID(encode(bytes));
    }

    /**
     * Parses the text form of an identifier.
     *
     * @param uuidValue the text form, as returned by {@link #getUuidValue()}
     * @return the identifier
     * @throws IllegalArgumentException if the text is not a well formed identifier
     */
    public static UUID valueOf(String uuidValue) {
        // Null is rejected here with the same exception as malformed text, not with a
        // NullPointerException.
        if (uuidValue == null || uuidValue.length() != TEXT_LENGTH || uuidValue.charAt(0) != '_') {
            throw new IllegalArgumentException("Invalid UUID: " + uuidValue); //$NON-NLS-1$
        }
        for (int i = 1; i < TEXT_LENGTH; i++) {
            int digit = digit(uuidValue.charAt(i));
            // The last digit carries only the two lowest bits of the last byte, in its high bits.
            if (digit < 0 || (i == TEXT_LENGTH - 1 && (digit & 0x0f) != 0)) {
                throw new IllegalArgumentException("Invalid UUID: " + uuidValue); //$NON-NLS-1$
            }
        }
        // The spare-bit check above gives each 16 bytes exactly one text, so equality on text
        // matches equality on bytes.
        return new UUID(uuidValue);
    }

    /**
     * Returns the 23 character text form of this identifier.
     *
     * @return the text form
     */
    public String getUuidValue() {
        return value;
    }

    /**
     * Compares by text form.
     *
     * @param other the other identifier
     * @return a negative number, zero or a positive number as this one sorts before, equal to or
     *         after the other
     */
    public int compareTo(UUID other) {
        // Char-code order puts '-' before digits, digits before upper case, and '_' before lower
        // case, so this is not the numeric order of the bytes.
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof UUID && value.equals(((UUID) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Returns the text form.
     */
    @Override
    public String toString() {
        return value;
    }

    /** Encodes 16 bytes as "_" and 22 base 64 digits. */
    private static String encode(byte[] bytes) {
        StringBuilder b = new StringBuilder(TEXT_LENGTH).append('_');
        int i = 0;
        // Three bytes (24 bits) become four 6-bit digits; bytes 0 to 14 give 20 digits.
        for (; i + 2 < bytes.length; i += 3) {
            int group = ((bytes[i] & 0xff) << 16) | ((bytes[i + 1] & 0xff) << 8) | (bytes[i + 2] & 0xff);
            b.append(DIGITS[group >>> 18]).append(DIGITS[(group >>> 12) & 0x3f])
                    .append(DIGITS[(group >>> 6) & 0x3f]).append(DIGITS[group & 0x3f]);
        }
        int last = bytes[i] & 0xff; // 16 = 5 * 3 + 1: one byte left
        // Top six bits, then the low two bits moved to the top of a digit: 0xFF gives "_w", making
        // 23 characters in all.
        b.append(DIGITS[last >>> 2]).append(DIGITS[(last & 0x03) << 4]);
        return b.toString();
    }

    /** Returns the value of a base 64 digit, or -1. */
    private static int digit(char c) {
        // Inverse of DIGITS: 'A'-'Z' map to 0-25, 'a'-'z' to 26-51, '0'-'9' to 52-61; e.g. 'b' is
        // 27.
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        }
        if (c >= 'a' && c <= 'z') {
            return c - 'a' + 26;
        }
        if (c >= '0' && c <= '9') {
            return c - '0' + 52;
        }
        return c == '-' ? 62 : c == '_' ? 63 : -1;
    }
}
