/*
 * Decides whether a relative URI belongs to a CRUD service.
 */
package com.ibm.team.repository.service.internal.crud;

public interface IUriPrefixDescriptor {

    public static final String ELEMENT = "uriPrefix"; //$NON-NLS-1$

    public boolean matchesUri(String relativeUri);
}
