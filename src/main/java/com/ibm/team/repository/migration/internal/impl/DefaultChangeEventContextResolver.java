package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.permission.read.IChangeEventContextResolver;

/**
 * Resolves the read context of an imported change event when no component contributes a
 * resolver for it: the event gets the context of the item it is about, or the public context if
 * it is about no item.
 */
public final class DefaultChangeEventContextResolver implements IChangeEventContextResolver {

    /** The single resolver. */
    public static final DefaultChangeEventContextResolver INSTANCE = new DefaultChangeEventContextResolver();

    /**
     * Volatile so a service set on one thread is seen by the threads that resolve events.
     */
    private volatile IRepositoryItemService repositoryItemService;

    private DefaultChangeEventContextResolver() {
        // singleton
    }

    /**
     * Sets the service used to fetch the items the events are about; must be called before
     * events are resolved.
     *
     * @param repositoryItemService the item service
     */
    public void setRepositoryItemService(IRepositoryItemService repositoryItemService) {
        this.repositoryItemService = repositoryItemService;
    }

    /**
     * Returns the context of the event's item, the public context for an event about no item,
     * or <code>null</code> if the item no longer exists.
     */
    public UUID getChangeEventContextId(IChangeEvent changeEvent) throws TeamRepositoryException {
        IItemHandle itemHandle = changeEvent.getItem();
        // An event about no item is placed in the public context without asking the service.
        if (itemHandle == null) {
            return IContext.PUBLIC;
        }
        // Read once into a local so the null check and the call use the same reference even if the
        // setter runs meanwhile.
        IRepositoryItemService service = repositoryItemService;
        if (service == null) {
            throw new IllegalStateException("The repository item service is not set"); //$NON-NLS-1$
        }
        try {
            // Only the context id is fetched, the one property this resolver reads.
            IItem item = service.fetchItem(itemHandle, new String[] { IItem.CONTEXT_ID_PROPERTY });
            // A null item and a missing item both give null instead of an exception.
            return item == null ? null : item.getContextId();
        } catch (ItemNotFoundException e) {
            return null;
        }
    }
}
