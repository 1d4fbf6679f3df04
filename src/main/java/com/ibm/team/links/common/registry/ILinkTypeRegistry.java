package com.ibm.team.links.common.registry;

import com.ibm.team.links.common.internal.registry.LinkTypeRegistry;

/**
 * The registered link types.
 */
public interface ILinkTypeRegistry {

    /** The registry. */
    ILinkTypeRegistry INSTANCE = LinkTypeRegistry.INSTANCE;

    /**
     * @param linkTypeId a link type id
     * @return true if the link type is registered
     */
    boolean isRegistered(String linkTypeId);

    /**
     * @param linkTypeId a link type id
     * @return the link type
     * @throws IllegalArgumentException if the link type is not registered
     */
    ILinkType getLinkType(String linkTypeId);
}
