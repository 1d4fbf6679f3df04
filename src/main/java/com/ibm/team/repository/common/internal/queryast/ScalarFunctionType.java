package com.ibm.team.repository.common.internal.queryast;

import java.util.Locale;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The scalar functions. {@link #getFunctionName()} is the query function name that the SQL
 * generator maps to each database's own function.
 */
public enum ScalarFunctionType implements Enumerator {
    /** Absolute value. */
    ABS_LITERAL(0, "ABS", true), //$NON-NLS-1$
    /** Position of a string in another, Java argument order (source, search). */
    INDEXOF_LITERAL(1, "INDEXOF", true), //$NON-NLS-1$
    /** Position of a string in another, argument order (source, search[, start]). */
    LOCATE_LITERAL(2, "LOCATE", true), //$NON-NLS-1$
    /** Remainder. */
    MOD_LITERAL(3, "MOD", true), //$NON-NLS-1$
    /** Square root. */
    SQRT_LITERAL(4, "SQRT", true), //$NON-NLS-1$
    /** Concatenation of two strings. */
    CONCAT_LITERAL(5, "CONCAT", false), //$NON-NLS-1$
    /** Substring. */
    SUBSTRING_LITERAL(6, "SUBSTRING", false), //$NON-NLS-1$
    /** Upper case. */
    UPPER_LITERAL(7, "UPPER", false), //$NON-NLS-1$
    /** Lower case. */
    LOWER_LITERAL(8, "LOWER", false), //$NON-NLS-1$
    /** String length. */
    LENGTH_LITERAL(9, "LENGTH", true); //$NON-NLS-1$

    private final int value;
    private final String name;
    /**
     * This decides which node class ScalarFunction.create builds.
     */
    private final boolean numeric;

    private ScalarFunctionType(int value, String name, boolean numeric) {
        this.value = value;
        this.name = name;
        this.numeric = numeric;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * The literal is the lower-case function name, not getName, so UPPER_LITERAL has literal
     * "upper".
     */
    public String getLiteral() {
        return getFunctionName();
    }

    /** @return the lower-case query function name, e.g. "upper" */
    public String getFunctionName() {
        return name.toLowerCase(Locale.ENGLISH);
    }

    /** @return whether the function yields a number */
    public boolean isNumeric() {
        return numeric;
    }

    /**
     * @param value a function value
     * @return the function with that value
     */
    public static ScalarFunctionType get(int value) {
        // The value is used as an index into values(), so each constant's value must equal its
        // declaration position (0 to 9 here). Reordering constants or leaving a gap changes what
        // stored values mean. A value outside the range throws ArrayIndexOutOfBoundsException.
        return values()[value];
    }

    @Override
    public String toString() {
        return getFunctionName();
    }
}
