package com.ibm.team.repository.common.internal.util;

import java.util.List;

/**
 * The registry of the components declared in the extension registry.
 */
public interface IComponentRegistry {

    /**
     * Returns the descriptors of all components.
     *
     * @return a new list of the descriptors
     */
    List<IComponentElementDescriptor> getComponentDescriptors();
}
