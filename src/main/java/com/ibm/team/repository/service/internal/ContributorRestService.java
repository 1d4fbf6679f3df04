/*
 * Answers contributor REST calls: listing contributors by user id, by name or all of them,
 * creating or updating one, and returning the authenticated contributor. Listing picks one of
 * three queries built once when the class loads and shared by all calls, then getAllItemsForPages
 * walks every result page and fetches full items through the permission-aware item fetch. Updating
 * reuses that listing by user id and requires exactly one match before editing a working copy.
 * Saving goes through the contributor service, and the saved contributor is returned.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IContributorRestService;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the REST API functionality for the top-level URI reserved for
 * contributors of the repository. See IContributorRestService for more
 * discussion.
 * 
 */
public class ContributorRestService extends AbstractService implements
		IContributorRestService {

	/**
	 * Stored as the email address when the request gives none.
	 */
	private static final String EMPTY_STRING = "";
	
	/**
	 * Each query is built once and takes its filter value as a string argument bound per call.
	 */
	private static final IItemQuery ALL_CONTRIBUTORS_QUERY = createAllContributorsQuery();
	private static final IItemQuery ALL_CONTRIBUTORS_BY_USER_ID_QUERY;
	private static final IItemQuery ALL_CONTRIBUTORS_BY_NAME_QUERY = createContributorByNameQuery();
	
	static {
		IItemQuery contributorByUserIdQuery = createContributorByUserIdQuery();

		ALL_CONTRIBUTORS_BY_USER_ID_QUERY = contributorByUserIdQuery;
	}

	private static IItemQuery createAllContributorsQuery() {
		BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
	    IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel);
	    return query;
	}

	private static IItemQuery createContributorByNameQuery() {
		BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
	    IItemQuery contributorByNameQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel);
		contributorByNameQuery.filter(contributorQueryModel.name()._eq(contributorByNameQuery.newStringArg()));
	    return contributorByNameQuery;
	}

	private static IItemQuery createContributorByUserIdQuery() {
		BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
	    IItemQuery contributorByUserIdQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel);
		contributorByUserIdQuery.filter(contributorQueryModel.userId()._eq(contributorByUserIdQuery.newStringArg()));
	    return contributorByUserIdQuery;
	}

	/**
	 * User id takes precedence: when both userId and name are set only userId is used; with
	 * neither set every contributor is returned.
	 */
	public IContributor[] getContributors(ParmsGetContributors parms) throws TeamRepositoryException {
		if (parms.userId != null) {
			return findAllContributorsByUserId(parms.userId);
		}
		if (parms.name != null) {
			return findAllContributorsByName(parms.name);
		}
		return findAllContributors();
	}
	 
	public IContributor postContributor(ParmsPostContributor parms)  throws TeamRepositoryException {
		// Whitespace-only values count as empty, e.g. a name of "  " is rejected.
		if (parms.name == null || parms.name.trim().length() == 0) { throw new IllegalArgumentException("'name' must be non-null and non-empty"); }
		if (parms.userId == null || parms.userId.trim().length() == 0) { throw new IllegalArgumentException("'userId' must be non-null and non-empty"); }
			
		IContributor contributor = null;
		// Creating skips the user id lookup, so no check for an existing contributor with the same
		// user id happens here.
		if (parms.newContributor) {
			// create one
			contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
		} else {
			// try to change the one with userId; error unless exactly one is found
			ParmsGetContributors parmsGet = new ParmsGetContributors();
			parmsGet.userId = parms.userId;
			IContributor[] contribs = getContributors(parmsGet);
			// Zero matches and more than one match both raise ItemNotFoundException.
			if (contribs.length != 1) {
				throw new ItemNotFoundException(NLS.bind(Messages.getClientString("ContributorRestService.ContributorNotFound"), parmsGet.userId));
			}
			// Changes are made on a working copy of the fetched item, which is then passed to the
			// save.
			contributor = (IContributor) contribs[0].getWorkingCopy();
		}
		// The trimmed values are stored, e.g. " bob " is saved as "bob".
		contributor.setName(parms.name.trim());
		contributor.setUserId(parms.userId.trim());
		String emailAddress = parms.emailAddress != null ? parms.emailAddress.trim() : EMPTY_STRING;
		contributor.setEmailAddress(emailAddress);
		return getContributorService().saveContributor(contributor);
	}

	private IContributorService getContributorService() {
		return getService(IContributorService.class);
	}

	
	private IContributor[] findAllContributors()
			throws TeamRepositoryException {

		// Asks for the largest page size, but getAllItemsForPages still follows any further pages.
		IItemQueryPage page = queryService().queryItems(ALL_CONTRIBUTORS_QUERY, IQueryService.EMPTY_PARAMETERS,  Integer.MAX_VALUE);
		List results = getAllItemsForPages(page);

		return (IContributor[]) results.toArray(new IContributor[results.size()]);
	}

	private IContributor[] findAllContributorsByName(String contributorName)
			throws TeamRepositoryException {

		IItemQueryPage page = queryService().queryItems(ALL_CONTRIBUTORS_BY_NAME_QUERY, new Object[] {contributorName}, Integer.MAX_VALUE);
		List results = getAllItemsForPages(page);

		return (IContributor[]) results.toArray(new IContributor[results.size()]);
	}

	private IContributor[] findAllContributorsByUserId(String userId)
			throws TeamRepositoryException {

		IItemQueryPage page = queryService().queryItems(ALL_CONTRIBUTORS_BY_USER_ID_QUERY, new Object[] {userId}, Integer.MAX_VALUE);
		List results = getAllItemsForPages(page);

		return (IContributor[]) results.toArray(new IContributor[results.size()]);
	}

	/**
	 * Fetches the full item for the authenticated contributor's handle.
	 */
	public IContributor getCurrentContributor() throws TeamRepositoryException {
		return (IContributor)this.getService(IRepositoryItemService.class).fetchItem(this.getAuthenticatedContributor(), null);
	}

	/**
	 * Starts with capacity for the reported result size; only the items the permission-aware fetch
	 * reports as retrieved are added, page by page.
	 */
	private List getAllItemsForPages(IItemQueryPage page)
			throws TeamRepositoryException {
		List results = new ArrayList(page.getResultSize());
		while (true) {
			IItemHandle[] handles = ((List<IItemHandle>) page.getItemHandles()).toArray(new IItemHandle[page.getItemHandles().size()]);
			results.addAll(getService(IRepositoryItemService.class).fetchItemsPermissionAware(handles, IRepositoryItemService.COMPLETE).getRetrievedItems());
			if (!page.hasNext()) {
				return results;
			}
			// Fetches the next page from the previous page's token and next start position, and
			// the loop repeats until a page reports no successor.
			page = (IItemQueryPage) this.queryService().fetchPage(page.getToken(), page.getNextStartPosition(), Integer.MAX_VALUE);
		}
	}

	private IQueryService queryService() {
		return getService(IQueryService.class);
	}
}
