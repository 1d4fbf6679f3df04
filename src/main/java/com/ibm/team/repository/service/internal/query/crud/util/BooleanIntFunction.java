package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * A test on one int.
 */
public interface BooleanIntFunction {

    /**
     * Answers true when the value passes the test.
     */
    boolean value(int aValue);
}
