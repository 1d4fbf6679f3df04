package com.ibm.team.repository.common.service.graph;

/**
 * A service interface in the {@link ServiceGraph}.
 */
public interface IServiceInterface {

    /**
     * Returns the fully qualified name of the interface.
     *
     * @return the name
     */
    String getInterfaceName();
}
