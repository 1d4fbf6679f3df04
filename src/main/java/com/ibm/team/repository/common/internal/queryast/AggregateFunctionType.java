package com.ibm.team.repository.common.internal.queryast;

import java.util.Locale;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The aggregate functions; {@link #toString()} gives the SQL name.
 */
public enum AggregateFunctionType implements Enumerator {
    /** Number of rows or values. */
    COUNT_LITERAL(0, "COUNT"), //$NON-NLS-1$
    /** Sum. */
    SUM_LITERAL(1, "SUM"), //$NON-NLS-1$
    /** Average. */
    AVG_LITERAL(2, "AVG"), //$NON-NLS-1$
    /** Minimum. */
    MIN_LITERAL(3, "MIN"), //$NON-NLS-1$
    /** Maximum. */
    MAX_LITERAL(4, "MAX"); //$NON-NLS-1$

    private final int value;
    private final String name;

    private AggregateFunctionType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getLiteral() {
        return name.toLowerCase(Locale.ENGLISH);
    }

    /**
     * @param value a function value
     * @return the function with that value
     */
    public static AggregateFunctionType get(int value) {
        return values()[value];
    }

    @Override
    public String toString() {
        return getLiteral();
    }
}
