package com.ibm.team.repository.common.internal.util;

/**
 * Describes the {@code <model>} element of a component: the namespace URI of the component's
 * EMF package and the version of the model.
 */
public interface IModelElementDescriptor {

    /**
     * Returns the namespace URI of the model's package.
     *
     * @return the {@code uri} attribute
     */
    String getUriAttribute();

    /**
     * Returns the version of the model.
     *
     * @return the {@code version} attribute, or {@code null}
     */
    String getVersionAttribute();
}
