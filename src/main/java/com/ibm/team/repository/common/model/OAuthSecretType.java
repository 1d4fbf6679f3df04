package com.ibm.team.repository.common.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * The kinds of OAuth consumer secrets.
 */
public final class OAuthSecretType extends AbstractEnumerator {

    /** The value of a shared secret string. */
    public static final int STRING = 0;

    /** The value of an RSA public key. */
    public static final int RSA_PUBLIC_KEY = 1;

    /** A shared secret string (HMAC-SHA1 signatures). */
    public static final OAuthSecretType STRING_LITERAL = new OAuthSecretType(STRING, "STRING", "STRING"); //$NON-NLS-1$ //$NON-NLS-2$

    /** An RSA public key (RSA-SHA1 signatures). */
    public static final OAuthSecretType RSA_PUBLIC_KEY_LITERAL = new OAuthSecretType(RSA_PUBLIC_KEY, "RSA_PUBLIC_KEY", "RSA_PUBLIC_KEY"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Each literal sits at the index equal to its value, and get(int) depends on this order.
     */
    private static final OAuthSecretType[] VALUES_ARRAY = { STRING_LITERAL, RSA_PUBLIC_KEY_LITERAL };

    /** All the values, in value order. */
    public static final List<OAuthSecretType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    private OAuthSecretType(int value, String name, String literal) {
        super(value, name, literal);
    }

    /**
     * @param literal the literal
     * @return the value with that literal, or <code>null</code>
     */
    public static OAuthSecretType get(String literal) {
        for (OAuthSecretType result : VALUES_ARRAY) {
            // The literal must match exactly, case included. A null or unknown literal gives null.
            if (result.getLiteral().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * @param value the integer value
     * @return the value with that integer value, or <code>null</code>
     */
    public static OAuthSecretType get(int value) {
        // Out-of-range values, negative ones included, give null rather than an exception.
        return value >= 0 && value < VALUES_ARRAY.length ? VALUES_ARRAY[value] : null;
    }
}
