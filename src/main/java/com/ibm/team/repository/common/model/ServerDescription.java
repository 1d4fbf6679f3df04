package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContributor;

import java.util.List;

/**
 * The description of the server given to clients.
 */
public interface ServerDescription {

    /** @return the logged in contributor */
    IContributor getAuthenticatedContributor();

    /** @param value the logged in contributor */
    void setAuthenticatedContributor(IContributor value);

    /** @return the repository root */
    RepositoryRoot getRepositoryRoot();

    /** @param value the repository root */
    void setRepositoryRoot(RepositoryRoot value);

    /** @return the model packages */
    List getPackageDescriptions();

    /** @return the public URI of the server */
    String getPublicUriRoot();

    /** @param value the public URI of the server */
    void setPublicUriRoot(String value);
}
