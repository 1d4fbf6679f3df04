package com.ibm.team.repository.service.internal.permission.read;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel.ContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;

/**
 * Checks that the context of an item is one an item may be placed in: the public context, the
 * private context of a contributor (the contributor's item id), or a context known to the context
 * manager.
 */
public final class ContextVerifier {

    /** The verifier. */
    public static final ContextVerifier INSTANCE = new ContextVerifier();

    private ContextVerifier() {
        // Singleton.
    }

    /**
     * Checks the context of an item.
     *
     * @param item the item
     * @param contributorId the contributor doing the work
     * @param queryService used to find contributors
     * @param contextManager used to find known contexts
     * @throws TeamRepositoryException if the item has no context or an unknown one
     */
    public void checkContext(IItem item, UUID contributorId, IQueryService queryService,
            IInternalContextManagerService contextManager) throws TeamRepositoryException {
        UUID contextId = item.getContextId();
        // An item without a context is always rejected.
        if (contextId == null) {
            throw new InternalRepositoryException(NLS.bind("The item {0} of type {1} has no context.", //$NON-NLS-1$
                    item.getItemId(), new Object[] {item.getItemType().getName()}));
        }
        // Cheap checks come first. contributorId may be null; equals then just returns false.
        if (contextId.equals(IContext.PUBLIC) || contextId.equals(contributorId)) {
            return;
        }
        // A missing context manager skips this check rather than failing.
        if (contextManager != null && contextManager.isValidContext(contextId)) {
            return;
        }
        // Last because it runs a query. The private context of any contributor is accepted, not
        // only the current one's.
        if (isContributor(contextId, queryService)) {
            return;
        }
        throw new InternalRepositoryException(NLS.bind("The context {0} of the item {1} of type {2} is not a valid context.", //$NON-NLS-1$
                contextId, new Object[] {item.getItemId(), item.getItemType().getName()}));
    }

    private boolean isContributor(UUID id, IQueryService queryService) throws TeamRepositoryException {
        // Without a query service, no id counts as a contributor.
        if (queryService == null) {
            return false;
        }
        ContributorQueryModel model = ContributorQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        query.filter(model.itemId()._eq(id));
        // Permission-unaware, so the answer does not depend on what the current user may read. A
        // limit of 1 is enough, since only existence matters.
        return queryService.queryItemsPermissionsUnAware(query, IQueryService.EMPTY_PARAMETERS, 1).getResultSize() > 0;
    }
}
