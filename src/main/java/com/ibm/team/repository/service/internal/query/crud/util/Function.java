package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * A function that maps one object to another.
 */
public interface Function {

    /**
     * Answers the result of the function for the object.
     */
    Object value(Object anObject);
}
