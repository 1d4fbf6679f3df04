package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Thrown by a method that is not written yet. Unchecked, so callers need not declare it.
 */
public class UnderConstruction extends RuntimeException {

    /**
     * The serial version is fixed; the class adds no fields to RuntimeException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception without detail.
     */
    public UnderConstruction() {
        super();
    }

    /**
     * Creates the exception with a detail message.
     */
    public UnderConstruction(String detail) {
        super(detail);
    }
}
