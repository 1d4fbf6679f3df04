package com.ibm.team.repository.service.permission.read;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Resolves the context associated with a change event.
 */
public interface IChangeEventContextResolver {
    
    /**
     * @return the uuid for the context of the specified change event. null if the context is unknown
     */
    UUID getChangeEventContextId(IChangeEvent changeEvent) throws TeamRepositoryException;

}
