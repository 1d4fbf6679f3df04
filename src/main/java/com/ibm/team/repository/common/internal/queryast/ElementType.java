package com.ibm.team.repository.common.internal.queryast;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The value type of a field or literal in a query.
 */
public enum ElementType implements Enumerator {
    /** String. */
    STRING_LITERAL(0, "STRING"), //$NON-NLS-1$
    /** Timestamp or date. */
    DATE_TIME_LITERAL(1, "DATE_TIME"), //$NON-NLS-1$
    /** Integer (int or short). */
    INT_LITERAL(2, "INT"), //$NON-NLS-1$
    /** Enumeration, stored as its int value. */
    ENUM_LITERAL(3, "ENUM"), //$NON-NLS-1$
    /** UUID, also the item id behind an item reference. */
    UUID_LITERAL(4, "UUID"), //$NON-NLS-1$
    /** Long. */
    LONG_LITERAL(5, "LONG"), //$NON-NLS-1$
    /** BigDecimal. */
    BIG_DECIMAL_LITERAL(6, "BIG_DECIMAL"), //$NON-NLS-1$
    /** Boolean, stored as 1 or 0. */
    BOOLEAN_LITERAL(7, "BOOLEAN"), //$NON-NLS-1$
    /** Item type. */
    ITEM_TYPE_LITERAL(8, "ITEM_TYPE"), //$NON-NLS-1$
    /** Float. */
    FLOAT_LITERAL(9, "FLOAT"), //$NON-NLS-1$
    /** Double. */
    DOUBLE_LITERAL(10, "DOUBLE"); //$NON-NLS-1$

    private final int value;
    private final String name;

    private ElementType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * The literal and the name are the same string, for example "DATE_TIME" for DATE_TIME_LITERAL.
     */
    public String getLiteral() {
        return name;
    }

    /**
     * @param value an element type value
     * @return the element type with that value, or <code>null</code>
     */
    public static ElementType get(int value) {
        // A linear scan over the eleven constants. A value with no constant gives null, not an
        // exception.
        for (ElementType each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return null;
    }

    /**
     * @param instanceClassName the Java type of an attribute; <code>null</code> for enumerations
     * @return the element type of values of that type; unknown types count as strings
     */
    public static ElementType forInstanceClass(String instanceClassName) {
        // Checked before the switch because switching on a null String throws
        // NullPointerException. A null class name marks an enumeration.
        if (instanceClassName == null) {
            return ENUM_LITERAL;
        }
        switch (instanceClassName) {
        case "java.sql.Timestamp": case "java.util.Date": case "java.sql.Date": //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return DATE_TIME_LITERAL;
        case "int": case "java.lang.Integer": case "short": case "java.lang.Short": //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            return INT_LITERAL;
        case "long": case "java.lang.Long": //$NON-NLS-1$ //$NON-NLS-2$
            return LONG_LITERAL;
        // BigInteger shares BIG_DECIMAL_LITERAL, just as short shares INT_LITERAL with int.
        case "java.math.BigDecimal": case "java.math.BigInteger": //$NON-NLS-1$ //$NON-NLS-2$
            return BIG_DECIMAL_LITERAL;
        case "boolean": case "java.lang.Boolean": //$NON-NLS-1$ //$NON-NLS-2$
            return BOOLEAN_LITERAL;
        case "com.ibm.team.repository.common.UUID": //$NON-NLS-1$
            return UUID_LITERAL;
        case "float": case "java.lang.Float": //$NON-NLS-1$ //$NON-NLS-2$
            return FLOAT_LITERAL;
        case "double": case "java.lang.Double": //$NON-NLS-1$ //$NON-NLS-2$
            return DOUBLE_LITERAL;
        // Any class name not listed, including java.lang.String, falls back to STRING_LITERAL.
        default:
            return STRING_LITERAL;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
