/*
 * Resolves conflicts and duplicates for repository-root and contributor items during
 * consolidation, and leaves every other item type to the inherited behavior. For the repository
 * root the local state is always kept. For contributors, the archived flag picks the winner when
 * the two states disagree on it, and the base-class history comparison decides otherwise. A
 * duplicate contributor is found by looking up the incoming contributor's user ID through the
 * contributor service.
 */
package com.ibm.team.repository.consolidation.internal.handler;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.consolidation.AbstractConsolidationHandler;

/**
 * Consolidation handler for repository items such as the repository root and contributors.
 */
public class RepositoryConsolidationHandler extends AbstractConsolidationHandler {

    @Override
    protected IItem resolveDifferentStates(IItem importOrLocal, IItem local) throws TeamRepositoryException {
        // Returning null keeps the local root state, whatever the incoming root holds.
        if (importOrLocal.getItemType() == IRepositoryRoot.ITEM_TYPE)
            return null; // repository root is local
        if (importOrLocal.getItemType() == IContributor.ITEM_TYPE) {
            // Both casts hold because resolve rejects items of different types before it calls
            // this method.
            return resolveDifferentContributorStates((IContributor) importOrLocal, (IContributor) local);
        }
        return super.resolveDifferentStates(importOrLocal, local);
    }

    private IItem resolveDifferentContributorStates(IContributor importOrLocal, IContributor local)
            throws TeamRepositoryException {
        // A side that is not archived wins over an archived one. With the incoming contributor
        // archived and the local one active, null keeps the local state; in the reverse case the
        // incoming state is returned.
        if (importOrLocal.isArchived() && !local.isArchived())
            return null; 
        if (!importOrLocal.isArchived() && local.isArchived())
            return importOrLocal;
        // When both sides agree on the archived flag, the base history comparison decides; calling
        // super skips the type checks in the override above.
        return super.resolveDifferentStates(importOrLocal, local);
    }

    @Override
    public IItemHandle getReplacementForDuplicateItem(IItem importOrLocal) throws TeamRepositoryException {
        if (importOrLocal.getItemType() == IContributor.ITEM_TYPE) {
            return getReplacementForDuplicateContributor((IContributor) importOrLocal);
        }
        return super.getReplacementForDuplicateItem(importOrLocal);
    }

    private IItemHandle getReplacementForDuplicateContributor(IContributor jazzUser) throws TeamRepositoryException {
        IContributorService contribSvc = getService(IContributorService.class);
        // A non-null handle tells the caller to treat the incoming contributor as a duplicate of
        // the local contributor that has the same user ID.
        IContributorHandle dup = contribSvc.fetchContributorByUserId(jazzUser.getUserId());
        return dup;
    }
    
    @Override
    public void postConsolidation() throws TeamRepositoryException {
    }
}
