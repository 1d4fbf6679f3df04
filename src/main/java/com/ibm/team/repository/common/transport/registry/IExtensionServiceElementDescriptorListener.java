package com.ibm.team.repository.common.transport.registry;

/**
 * A listener is used to receive notification about changes in an
 * <code>IExtensionServiceElementDescriptor</code>'s service enabled state.
 * <p>
 * This interface isn't intended to be implemented directly by clients. Clients who wish to use
 * instances of this type should obtain instances of it through listening to the service provider
 * registry's <code>serviceElementDescriptorChanged</code> invocations.
 * </p>
 * 
 * @see IExtensionServiceElementDescriptor#addListener(IExtensionServiceElementDescriptorListener)
 * @noimplement
 */
public interface IExtensionServiceElementDescriptorListener<T> {

    /**
     * Notifies this listener that the corresponding descriptor is ready to provide its service
     * implementation.
     * 
     * @param descriptor
     *            the <code>IExtensionServiceElementDescriptor</code> instance whose state changed
     */
    void activated(IExtensionServiceElementDescriptor<T> descriptor);

    /**
     * Notifies this listener that the corresponding descriptor is no longer providing its service
     * implementation.
     * 
     * @param descriptor
     *            the <code>IExtensionServiceElementDescriptor</code> instance whose state changed
     */
    void deactivated(IExtensionServiceElementDescriptor<T> descriptor);
}
