package com.ibm.team.repository.provision;

/**
 * Describes how the server was provisioned by its host, e.g. where its settings file is.
 */
public interface IProvisionService {

    /**
     * Returns the URL of the server's configuration (settings) file.
     *
     * @return the URL, as a string
     */
    String getContextConfigurationUrl();
}
