package com.ibm.team.repository.service.userregistry.provider;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

/**
 *
 * When extending this type, override the following methods to provide custom service support:
 * <ul>
 * <li>{@link #createRegistry()} - creates the user registry associated with the provider</li>
 * <li>{@link #deactivate()} - use to clean up any resources used by the provider</li>
 * </ul>
 * @see com.ibm.team.repository.service.AbstractService
 * @see AbstractUserRegistry
 */
public abstract class AbstractUserRegistryProvider extends AbstractService
        implements IUserRegistryProvider {

    /**
     * The actual user registry associated with the provider
     */
    private IUserRegistry registry;

    /**
     * Clears the user registry
     */
    @Override
    protected void deactivate() {
        // Dropping the reference means the next getRegistry call after reactivation builds a fresh
        // registry.
        registry = null;
        super.deactivate();
    }

    /**
     * Creates the user registry associated with the provider
     * @return {@link IUserRegistry}
     * @throws TeamRepositoryException
     */
    protected abstract IUserRegistry createRegistry() throws TeamRepositoryException;

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.service.userregistry.provider.IUserRegistryProvider#getRegistry()
     */
    public IUserRegistry getRegistry() throws TeamRepositoryException {
        // Locking on this makes creation lazy and one-time, and keeps it in step with
        // configurationChanged, which takes the same lock.
        synchronized (this) {
            if (registry == null) {
                // If createRegistry throws, registry stays null and a later call tries again.
                registry = createRegistry();
            }
            return registry;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.service.userregistry.provider.IUserRegistryProvider#isRegistryDetected()
     */
    public boolean isRegistryDetected() {
        // Subclasses that can detect their registry override this; the default reports none.
        return false;
    }

    /**
     * Refreshes the registry properties if the registry is available
     */
    @Override
    protected void configurationChanged() {
        super.configurationChanged();
        // A registry that has not been created yet is not refreshed; it picks up the current
        // configuration when getRegistry creates it.
        synchronized (this) {
            if (registry != null) {
                refreshRegistryProperties(registry);
            }
        }
    }

    /**
     * Refresh the registry properties for the specified registry
     * @param registry must not be <code>null</code>
     */
    protected void refreshRegistryProperties(IUserRegistry registry) {
        // nothing to do
    }

}
