package com.ibm.team.repository.service.internal.permission.read;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.permission.read.impl.ContextManagerService;

/**
 * Gives code that is not a service (mediators, caches) access to the active context manager.
 * Until the context manager has started, read permission counts as disabled, so nothing is
 * filtered.
 */
public final class ContextManagerUtil {

    /** The holder. */
    public static final ContextManagerUtil INSTANCE = new ContextManagerUtil();

    /**
     * Volatile, so request threads see the service set at activation without locking.
     */
    private volatile ContextManagerService contextManagerService;

    private ContextManagerUtil() {
        // Singleton.
    }

    /**
     * Records the active context manager; called when it is activated.
     *
     * @param service the context manager
     */
    public void setContextManagerService(ContextManagerService service) {
        // Setting null returns to the not-started behaviour, where nothing is filtered.
        this.contextManagerService = service;
    }

    /**
     * @return whether read permission is checked
     */
    public boolean isReadPermissionEnabled() {
        // Read once into a local, so a concurrent set cannot change the value between the null
        // check and the call.
        ContextManagerService service = contextManagerService;
        return service != null && service.isReadPermissionEnabled();
    }

    /**
     * Tells whether the current user may read items of a context.
     *
     * @param contextId the context
     * @return true when the user may read them
     * @throws TeamRepositoryException if the check fails
     */
    public boolean isUserInContext(UUID contextId) throws TeamRepositoryException {
        ContextManagerService service = contextManagerService;
        // With no context manager, every context counts as readable.
        return service == null || service.isUserInContext(contextId);
    }
}
