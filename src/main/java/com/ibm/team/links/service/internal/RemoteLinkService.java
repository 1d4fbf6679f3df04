/*
 * Puts component permission checks in front of the inherited link service operations for remote
 * callers. Each delete or save override first asks a ConstraintChecker built with no component ID,
 * which rejects constrained link types that have a defining component. The superclass is called
 * only if that check returns without throwing. Deletes let unregistered link types through, while
 * saves require them to be registered.
 */
package com.ibm.team.links.service.internal;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.internal.IRemoteLinkService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

/**
 * Implementation of the internal remote link service.
 * 
 * This service is made available to remote clients.
 */
public class RemoteLinkService extends LinkService implements IRemoteLinkService 
{
	private final ConstraintChecker checker;

	public RemoteLinkService()
	{
		super();
		// A null component ID makes the checker treat every caller as a remote client; its
		// per-type results are cached for this service's lifetime.
		checker = new ConstraintChecker(null);
	}
	
    // Wrappers for extra permission checks
    private IRepositoryItemService getRepoItemService()
    {
        IRepositoryItemService svc = super.getService(IRepositoryItemService.class);
        return svc;
    }
    
    private IQueryService getQueryService()
    {
        IQueryService svc = super.getService(IQueryService.class);
        return svc;
    }
	
    @Override
    public void deleteAuditableLink(ILink link) throws TeamRepositoryException
    {
        // The link is fetched by item ID to learn its type; false lets types missing from the
        // registry pass.
        checker.checkComponentPermission(link.getItemId(), getRepoItemService(), false);
        super.deleteAuditableLink(link);
    }

    @Override
	public void deleteAuditableLinks(ILinkHandle[] links) throws TeamRepositoryException
    {
        // The checker looks up the handles' link types in batches of 50 and checks each distinct
        // type once.
        checker.checkComponentPermission(links, getQueryService(), false);
        super.deleteAuditableLinks(links);
    }

    @Override
	public void saveAuditableLink(ILink link) throws TeamRepositoryException
    {
        // Determine the Link Type and then check for permission.
        String linkTypeId = link.getLinkTypeId();
        checker.checkComponentPermission(linkTypeId, true);
        super.saveAuditableLink(link);
    }

    @Override
	public void saveAuditableLinkInTxn(ILink link) throws TeamRepositoryException
    {
        String linkTypeId = link.getLinkTypeId();
        checker.checkComponentPermission(linkTypeId, true);
        super.saveAuditableLinkInTxn(link);
    }

    @Override
	public void saveAuditableLinks(ILink[] links) throws TeamRepositoryException
    {
        // Check all Link Types for permission
        String lastLinkTypeId = null;
        for (int i = 0; i < links.length; ++i)
        {
            ILink link = links[i];
            String linkTypeId = link.getLinkTypeId();
            // Runs of links with the same type skip repeated checks; the first link always differs
            // from the initial null.
            if (! linkTypeId.equals(lastLinkTypeId))
            {
                checker.checkComponentPermission(linkTypeId, true);
                lastLinkTypeId = linkTypeId;
            }
        }
        // Any failing check throws first, so nothing is saved unless every type passed.
        super.saveAuditableLinks(links);
    }
}
