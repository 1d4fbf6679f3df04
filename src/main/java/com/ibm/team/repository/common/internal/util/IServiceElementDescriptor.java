package com.ibm.team.repository.common.internal.util;

/**
 * Describes a {@code <service>} element of a component: a service the component offers to
 * remote clients.
 */
public interface IServiceElementDescriptor {

    /**
     * Returns the service URI, the name of the service interface or its alias.
     *
     * @return the {@code uri} attribute
     */
    String getUriAttribute();

    /**
     * Returns the version of the service.
     *
     * @return the {@code version} attribute, or {@code null}
     */
    String getVersionAttribute();
}
