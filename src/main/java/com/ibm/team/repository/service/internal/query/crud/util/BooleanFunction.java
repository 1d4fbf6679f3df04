package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * A test on one object.
 */
public interface BooleanFunction {

    /**
     * Answers true when the object passes the test.
     */
    boolean value(Object anObject);
}
