package com.ibm.team.repository.common.internal.util;

import java.util.List;

/**
 * Describes a {@code <component>} element: a component with an id, a name, an optional model
 * and the services it offers to remote clients.
 */
public interface IComponentElementDescriptor {

    /**
     * Returns the component id.
     *
     * @return the {@code id} attribute
     */
    String getIdAttribute();

    /**
     * Returns the displayable name of the component.
     *
     * @return the {@code name} attribute, or {@code null}
     */
    String getNameAttribute();

    /**
     * Returns the model of the component.
     *
     * @return the model descriptor, or {@code null} when the component has no model
     */
    IModelElementDescriptor getModelElementDescriptor();

    /**
     * Returns the services of the component.
     *
     * @return the service descriptors, never {@code null}
     */
    List<IServiceElementDescriptor> getServiceElementDescriptors();
}
