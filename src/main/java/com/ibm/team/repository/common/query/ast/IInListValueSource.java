package com.ibm.team.repository.common.query.ast;

/**
 * Supplies the values of a large in-list one at a time; the server loads them into a temporary
 * table instead of writing one placeholder per value.
 */
public interface IInListValueSource {

    /** @return whether another value is available */
    boolean hasNext();

    /** @return the next value: a String, an Integer or a UUID, according to the field */
    Object next();
}
