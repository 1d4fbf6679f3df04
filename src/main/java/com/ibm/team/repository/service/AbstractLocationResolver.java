/*
 * Runs an item query for location resolvers without permission checks, inside a block that
 * InternalQueryServiceAccessController allows to call internal query service APIs. The query
 * service is looked up from this service's bindings before the block runs, and the block's page of
 * results or its exception is carried back out of the Runnable.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.internal.ILocationResolver;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.InternalQueryServiceAccessController;

public abstract class AbstractLocationResolver extends AbstractService implements ILocationResolver {
    protected IItemQueryPage queryItemsByLocation(final IItemQuery itemQuery, 
            final Object[] parameters, final int pageSize) throws TeamRepositoryException {
        
        // One-element arrays let the anonymous Runnable hand back its result, and a checked
        // TeamRepositoryException, which run() cannot throw, is rethrown after the block returns.
        final IItemQueryPage[] result = new IItemQueryPage[1];
        final TeamRepositoryException[] exception = new TeamRepositoryException[1];
        final IQueryService queryService = getQueryService();
        InternalQueryServiceAccessController.allowCallerToRunInternalQueryServiceAPIs(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = queryService.queryItemsPermissionsUnAware(itemQuery, 
                            parameters, pageSize);
                } catch (TeamRepositoryException e) {
                    exception[0] = e;
                }
            }
        });
        if (exception[0] != null) {
            throw exception[0];
        }
        return result[0];
    }
    private IQueryService getQueryService() {
        return getService(IQueryService.class);
    }
}
