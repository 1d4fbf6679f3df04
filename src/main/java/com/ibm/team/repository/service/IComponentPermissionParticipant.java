package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Lets a component decide read access to its items beyond the read contexts.
 */
public interface IComponentPermissionParticipant {

    /**
     * Tells for each item whether the current user may read it, by the component's own rules.
     *
     * @param items the items
     * @return one flag per item, <code>true</code> where access is allowed
     * @throws TeamRepositoryException on failure
     */
    boolean[] isAuthorizedItems(IManagedItem[] items) throws TeamRepositoryException;
}
