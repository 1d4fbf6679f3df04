package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Abstract base class for permission participants used for securing components.
 */
public abstract class AbstractComponentPermissionParticipant extends
        AbstractService implements IComponentPermissionParticipant {

    /**
     * Returns <code>true</code>s or <code>false</code>s to determine if access
     * to the item is allowed based on specific business logic.
     * 
     * @param items The items to reference when allowing access.
     * @return An array of <code>boolean</code>s which correspond with
     *         the given {@link IManagedItem}s.
     * 
     * @throws TeamRepositoryException
     */
    @Override
    public abstract boolean[] isAuthorizedItems(IManagedItem[] items)
            throws TeamRepositoryException;
}
