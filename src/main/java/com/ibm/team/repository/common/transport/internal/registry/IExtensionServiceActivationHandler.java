package com.ibm.team.repository.common.transport.internal.registry;

/**
 * This interface represents a callback interface.
 */
public interface IExtensionServiceActivationHandler {

    /**
     * A callback that signifies when the service has been activated. The result of the service being
     * activated is that it can be accessed, which means that its implementation class may have been loaded
     * and instantiated.
     */
    public void handleServiceActivated();

    /**
     * A callback that signifies when the service has been deactivated. The result of the service being
     * deactivated is that it can no longer be accessed, which means that the strong reference to its active
     * implementation instance has been lost so that its implementation class can be potentially garbage
     * collected.
     */
    public void handleServiceDeactivated();

    /**
     * A callback that signifies when the service is about to be deactivated. This notification allows the
     * service to cleanup any state prior to being deactivated.
     */
    public void handleServiceDeactivating();
}
