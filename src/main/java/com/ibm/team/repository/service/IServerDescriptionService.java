package com.ibm.team.repository.service;

/**
 * Reports the URI clients should use to reach this server from outside.
 */
public interface IServerDescriptionService {

    /**
     * Get the public URI root.
     * @return the public uri root
     */
    String getPublicUriRoot();
}
