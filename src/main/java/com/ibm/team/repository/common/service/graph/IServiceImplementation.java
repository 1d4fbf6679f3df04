package com.ibm.team.repository.common.service.graph;

import java.util.List;

/**
 * A service implementation in the {@link ServiceGraph}: the interfaces it provides, and those
 * it requires or can use.
 */
public interface IServiceImplementation {

    /**
     * Returns the interfaces the implementation provides.
     *
     * @return the provided interfaces
     */
    List<IServiceInterface> getProvidedServiceInterfaces();

}
