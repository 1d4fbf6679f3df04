package com.ibm.team.repository.service.db.provider;

/**
 * Simple interface to a named object
 * 
 */
public interface INamedElement {
    /**
     * Simple name of the element; schema qualification is added elsewhere, for example by
     * getQualifiedName.
     */
    public String getName();
}
