package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Gives the hash value that the hashed Smalltalk-style collections use to place an element.
 */
public interface HashFunction {

    /**
     * Answers the hash value of the object.
     */
    int hashValue(Object anObject);
}
