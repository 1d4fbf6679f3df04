package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Decides whether two elements count as the same member of a collection.
 */
public interface EqualityRelation {

    /**
     * Answers true when the two objects are equal under this relation.
     */
    boolean equals(Object anObj1, Object anObj2);
}
