package com.ibm.team.repository.service.internal.rdbmap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The literals of the enumeration '<em><b>Item Kind</b></em>': how the items of an item table
 * keep their states.
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getItemKind()
 * @model
 * @generated
 */
public enum ItemKind implements Enumerator {
    /** Items with a history of states, one of them current. */
    AUDITABLE_LITERAL(0, "AUDITABLE", "AUDITABLE"), //$NON-NLS-1$ //$NON-NLS-2$
    /** Items whose states are addressed by state id only. */
    UNMANAGED_LITERAL(1, "UNMANAGED", "UNMANAGED"), //$NON-NLS-1$ //$NON-NLS-2$
    /** Items that keep a single state. */
    SIMPLE_LITERAL(2, "SIMPLE", "SIMPLE"); //$NON-NLS-1$ //$NON-NLS-2$

    /** The value of {@link #AUDITABLE_LITERAL}. */
    public static final int AUDITABLE = 0;
    /** The value of {@link #UNMANAGED_LITERAL}. */
    public static final int UNMANAGED = 1;
    /** The value of {@link #SIMPLE_LITERAL}. */
    public static final int SIMPLE = 2;

    private static final ItemKind[] VALUES_ARRAY = new ItemKind[] {AUDITABLE_LITERAL, UNMANAGED_LITERAL,
            SIMPLE_LITERAL,};

    /** All the literals, in value order. */
    public static final List<ItemKind> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the literal with the given literal string, or null.
     *
     * @param literal the literal string
     * @return the literal or null
     */
    public static ItemKind get(String literal) {
        for (ItemKind result : VALUES_ARRAY) {
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the literal with the given name, or null.
     *
     * @param name the name
     * @return the literal or null
     */
    public static ItemKind getByName(String name) {
        for (ItemKind result : VALUES_ARRAY) {
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the literal with the given value, or null.
     *
     * @param value the value
     * @return the literal or null
     */
    public static ItemKind get(int value) {
        return value >= 0 && value < VALUES_ARRAY.length ? VALUES_ARRAY[value] : null;
    }

    private final int value;
    private final String name;
    private final String literal;

    private ItemKind(int value, String name, String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    /** {@inheritDoc} */
    public int getValue() {
        return value;
    }

    /** {@inheritDoc} */
    public String getName() {
        return name;
    }

    /** {@inheritDoc} */
    public String getLiteral() {
        return literal;
    }

    /**
     * Returns the literal string.
     */
    @Override
    public String toString() {
        return literal;
    }
}
