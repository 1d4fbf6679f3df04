package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Thrown by a method that the receiver's class deliberately does not support (Smalltalk
 * shouldNotImplement). Unchecked, so callers need not declare it.
 */
public class ShouldNotImplement extends RuntimeException {

    /**
     * The serial version is fixed; the class adds no fields to RuntimeException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception without detail.
     */
    public ShouldNotImplement() {
        super();
    }

    /**
     * Creates the exception with a detail message.
     */
    public ShouldNotImplement(String detail) {
        super(detail);
    }
}
