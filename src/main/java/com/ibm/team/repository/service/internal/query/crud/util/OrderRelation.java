package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Orders two elements, for sorting.
 */
public interface OrderRelation {

    /**
     * Answers true when the first object comes strictly before the second one.
     */
    boolean precedes(Object anObj1, Object anObj2);
}
