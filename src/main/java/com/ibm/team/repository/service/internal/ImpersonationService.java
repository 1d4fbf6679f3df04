/*
 * Runs a task as another contributor. callAs fetches the contributor's complete item, pushes its
 * user id and item id onto the service context, runs the callable and pops the saved context in a
 * finally block. runAs wraps a runnable as a callable that returns null and delegates to callAs.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Runs code of the server under the identity of another contributor: the current service
 * context takes the contributor's user id and item id for the duration of the call, and is
 * restored afterwards.
 */
public class ImpersonationService extends AbstractService implements IImpersonationService {

    /**
     * {@inheritDoc}
     */
    public void runAs(IContributorHandle handle, final ImpersonationRunnable runnable)
            throws TeamRepositoryException, ExecutionException {
        if (runnable == null) {
            throw new IllegalArgumentException("runnable must not be null"); //$NON-NLS-1$
        }
        // The null check on the handle happens in callAs, after this wrapper is built.
        callAs(handle, new Callable<Object>() {
            public Object call() throws Exception {
                runnable.run();
                return null;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public <T> T callAs(IContributorHandle handle, Callable<T> callable) throws TeamRepositoryException,
            ExecutionException {
        if (handle == null) {
            throw new IllegalArgumentException("handle must not be null"); //$NON-NLS-1$
        }
        if (callable == null) {
            throw new IllegalArgumentException("callable must not be null"); //$NON-NLS-1$
        }
        IContributor contributor = (IContributor) getService(IRepositoryItemService.class).fetchItem(handle,
                IRepositoryItemService.COMPLETE);
        // The push follows the fetch, so a failed fetch leaves the context untouched; the returned
        // value must go back to popImpersonation.
        TeamServiceContext saved = TeamServiceContext.pushImpersonation(contributor.getUserId(),
                contributor.getItemId());
        try {
            return callable.call();
        } catch (Exception e) {
            // Any exception from the callable reaches the caller wrapped in ExecutionException,
            // while errors pass through unwrapped.
            throw new ExecutionException(e);
        } finally {
            TeamServiceContext.popImpersonation(saved);
        }
    }
}
