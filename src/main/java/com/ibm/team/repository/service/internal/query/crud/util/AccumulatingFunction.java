package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Folds the elements of a collection into one value (Smalltalk inject:into:).
 */
public interface AccumulatingFunction {

    /**
     * Answers the new accumulated value from the value so far and the next element.
     */
    Object value(Object anAccumulator, Object anObject);
}
