/*
 * Defines three access-policy constants as EMF enumerator singletons, each carrying an int value,
 * a name and a literal. Lookups map a literal string, a name or an int back to the shared
 * instance. All three lookups return null instead of throwing when nothing matches, so callers
 * must check the result before using it.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class AccessPolicy extends AbstractEnumerator {
    public static final int OPEN = 0;
    public static final int RESTRICTED = 1;
    public static final int SENSITIVE = 2 ;
    public static final AccessPolicy OPEN_LITERAL = new AccessPolicy(
            OPEN, "OPEN", "OPEN");
    public static final AccessPolicy RESTRICTED_LITERAL = new AccessPolicy(
            RESTRICTED, "RESTRICTED", "RESTRICTED");
    public static final AccessPolicy SENSITIVE_LITERAL = new AccessPolicy(
            SENSITIVE, "SENSITIVE", "SENSITIVE");
    private static final AccessPolicy[] VALUES_ARRAY = new AccessPolicy[] {
            OPEN_LITERAL, RESTRICTED_LITERAL, SENSITIVE_LITERAL };

    public static final List VALUES = Collections
            .unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Compares against toString, which for an EMF enumerator is the literal. A null or unknown
     * argument such as "open" in lower case matches nothing and falls through to null.
     */
    public static AccessPolicy get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            AccessPolicy result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    public static AccessPolicy getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            AccessPolicy result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Maps an int to its singleton through a switch on the constants above. Any value outside 0 to
     * 2, such as get(3), returns null.
     */
    public static AccessPolicy get(int value) {
        switch (value) {
        case OPEN:
            return OPEN_LITERAL;
        case RESTRICTED:
            return RESTRICTED_LITERAL;
        case SENSITIVE:
            return SENSITIVE_LITERAL;
        }
        return null;
    }
    private AccessPolicy(int value, String name, String literal) {
        super(value, name, literal);
    }
}
