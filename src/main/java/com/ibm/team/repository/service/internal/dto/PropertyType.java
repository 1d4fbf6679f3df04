/*
 * Defines four EMF enumerator singletons for a property's value type: STRING 0, INTEGER 1, LONG 2
 * and BOOLEAN 3, each with a matching name and literal. Lookups map a literal, a name or an int
 * back to the shared instance, and return null when nothing matches.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class PropertyType extends AbstractEnumerator {

    public static final int STRING = 0;

    public static final int INTEGER = 1;

    public static final int LONG = 2;

    public static final int BOOLEAN = 3;

    public static final PropertyType STRING_LITERAL = new PropertyType(STRING, "STRING", "STRING");
    public static final PropertyType INTEGER_LITERAL = new PropertyType(INTEGER, "INTEGER", "INTEGER");
    public static final PropertyType LONG_LITERAL = new PropertyType(LONG, "LONG", "LONG");
    public static final PropertyType BOOLEAN_LITERAL = new PropertyType(BOOLEAN, "BOOLEAN", "BOOLEAN");
    /**
     * The trailing comma is legal Java and adds no element, so the array holds exactly the four
     * literals in value order.
     */
    private static final PropertyType[] VALUES_ARRAY = new PropertyType[] {STRING_LITERAL, INTEGER_LITERAL, LONG_LITERAL, BOOLEAN_LITERAL,
                                                                          };

    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Scans the array in order, comparing each literal from toString with the argument. For
     * example, get("LONG") returns LONG_LITERAL on the third pass, while null or lower-case input
     * returns null.
     */
    public static PropertyType get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            PropertyType result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
            	return result;
            }
        }
        return null;
    }

    public static PropertyType getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            PropertyType result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
            	return result;
            }
        }
        return null;
    }

    /**
     * Any value outside 0 to 3 returns null.
     */
    public static PropertyType get(int value) {
        switch (value) {
            case STRING:
                return STRING_LITERAL;
            case INTEGER:
                return INTEGER_LITERAL;
            case LONG:
                return LONG_LITERAL;
            case BOOLEAN:
                return BOOLEAN_LITERAL;
        }
        return null;
    }

    private PropertyType(int value, String name, String literal) {
        super(value, name, literal);
    }
}
