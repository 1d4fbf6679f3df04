package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Equality by {@link Object#equals(Object)}; two nulls are equal.
 */
public class GenericEqualityRelation implements EqualityRelation {

    /**
     * Answers true when both objects are null or the first equals the second.
     */
    public boolean equals(Object anObj1, Object anObj2) {
        // Identity covers two nulls and the same object without calling equals.
        if (anObj1 == anObj2) {
            return true;
        }
        if (anObj1 == null || anObj2 == null) {
            return false;
        }
        return anObj1.equals(anObj2);
    }
}
