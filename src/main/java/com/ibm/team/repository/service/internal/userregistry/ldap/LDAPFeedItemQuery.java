/*
 * Serves a feed of change events recorded by the LDAP nightly sync. getItems reads an optional
 * changeType parameter and the since timestamp, and builds an item query over change events
 * filtered by the sync category, the Action string extension and the modified time. It runs that
 * query page by page and returns the fetched events with a localized title chosen from the same
 * two inputs. The change-event and contributor service getters return null; events are read only
 * through the query service and the repository item service.
 */
package com.ibm.team.repository.service.internal.userregistry.ldap;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.feed.AbstractFeedItemQuery;
import com.ibm.team.repository.service.feed.FeedBadRequestException;
import com.ibm.team.repository.service.feed.FeedItemNotFoundException;
import com.ibm.team.repository.service.feed.IFeedItemQuery;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class LDAPFeedItemQuery extends AbstractFeedItemQuery {

    // Supported query param: changeType, values: Imported, Updated, Ambiguous, Error, Invalid, Dangling
    // Query paramaters and values are case sensitive

    private static final String CHANGE_TYPE = "changeType";

    /**
     * Returns null; getItems reads events through getQueryService and the repository item service
     * instead.
     */
    @Override
    protected IChangeEventService getChangeEventService() {
        return null;
    }

    @Override
    protected IContributorService getContributorService() {
        return null;
    }

    @Override
    protected IQueryService getQueryService() {
        return getService(IQueryService.class);
    }
    
    private IRepositoryItemService getRepositoryItemService() {
        return getService(IRepositoryItemService.class);
    }

    @Override
    public com.ibm.team.repository.service.feed.IFeedItemQuery.Response getItems(Map<String, String[]> queryParms, Timestamp since, int maxResults)
            throws FeedItemNotFoundException, FeedBadRequestException, TeamRepositoryException
    {
        String changeType = null;
        // Only the first value is used and matching is case sensitive:
        // changeType=Imported&changeType=Error filters on Imported only. An unrecognised value
        // still filters the query and yields the invalid-change-type title rather than an error.
        if (queryParms.containsKey(CHANGE_TYPE)) {
            String[] changeTypes = queryParms.get(CHANGE_TYPE);
            changeType = changeTypes[0];
        }

        IItemQuery changeEventQuery = createQuery(changeType, since);
        // maxResults caps the whole query; the paging loop in query stops when the service reports
        // no further page.
        changeEventQuery.setResultLimit(maxResults);

        Collection<IChangeEvent> changeEvents = query(changeEventQuery);

        String title = getTitle(changeType, since);
        // The fetched events and the title are passed, with null for the two middle arguments.
        return new IFeedItemQuery.Response(changeEvents, null, null, title);
    }

    /**
     * Create a query based on the specified filter criteria (e.g. change type and since timestamp).
     * @param changeType
     * @param since
     * @return
     */
    private IItemQuery createQuery(String changeType, Timestamp since) {
        BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        IPredicate predicate = createPredicate(changeType, since);
        // createPredicate always returns at least the category predicate, so a filter is applied
        // on every query.
        if (predicate != null) {
            query.filter(predicate);
        }
        return query;
    }

    private IPredicate createPredicate(String changeType, Timestamp since) {
        BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
        // The category test is always present, so only LDAP nightly sync events are returned; the
        // other tests are ANDed onto it.
        IPredicate categoryPredicate = model.eventCategory()._eq(ILDAPNightlySyncService.LDAP_NIGHTLY_SYNC_CATEGORY);
        IPredicate changeTypePredicate = null;
        if (changeType != null) {
            // Action is the key inside the events' string extensions, and its value must equal
            // changeType.
            changeTypePredicate = model.stringExtensions()._eqKeyValue(ILDAPNightlySyncService.ACTION, changeType);
        }
        IPredicate datePredicate = null;
        if (since != null) {
            // Inclusive bound: an event modified exactly at since is included. For example,
            // changeType "Error" with since set gives category AND Action=Error AND modified >=
            // since.
            datePredicate = model.modified()._gtOrEq(since);
        }
        if (changeTypePredicate != null && datePredicate != null) {
            return categoryPredicate._and(changeTypePredicate)._and(datePredicate);
        } else if (changeTypePredicate != null) {
            return categoryPredicate._and(changeTypePredicate);
        } else if (datePredicate != null) {
            return categoryPredicate._and(datePredicate);
        } else {
            return categoryPredicate;
        }
    }

    private String getTitle(String changeType, Timestamp since)  {
        // A null since selects the plain titles; otherwise the title embeds the formatted time.
        if (since == null) {
            return getTitleBasedOnChangeType(changeType);
        }
        return getTitleBasedOnChangeTypeAndTimestamp(changeType, since);
    }

    /**
     * Compared with equals against the six sync constants; an unknown non-null value returns the
     * invalid-change-type message as the title, and null returns the all-changes title.
     */
    private String getTitleBasedOnChangeType(String changeType) {
        if (changeType != null) {
            if (changeType.equals(ILDAPNightlySyncService.USER_IMPORTED)) {
                return Messages.getClientString("_NoId.LDAPFeedItemQuery.UsersImportedTitle"); //$NON-NLS-1$
            } else if (changeType.equals(ILDAPNightlySyncService.USER_UDPATED)) {
                return Messages.getClientString("_NoId.LDAPFeedItemQuery.UsersUpdatedTitle"); //$NON-NLS-1$
            } else if (changeType.equals(ILDAPNightlySyncService.USER_AMBIGUOUS)) {
                return Messages.getClientString("_NoId.LDAPFeedItemQuery.AmbiguousUsersTitle"); //$NON-NLS-1$
            } else if (changeType.equals(ILDAPNightlySyncService.ERROR)) {
                return Messages.getClientString("_NoId.LDAPFeedItemQuery.ErrorsDuringLDAPNightlySyncTitle"); //$NON-NLS-1$
            } else if (changeType.equals(ILDAPNightlySyncService.INVALID_USER)) {
                return Messages.getClientString("_NoId.LDAPFeedItemQuery.InvalidUsersInUserRegistryTitle"); //$NON-NLS-1$
            } else if (changeType.equals(ILDAPNightlySyncService.DANGLING_USER)) {
                return Messages.getClientString("_NoId.LDAPFeedItemQuery.DanglingUserRecordInUserRegistryTitle"); //$NON-NLS-1$
            } else {
                return constructInvalidChangeTypeError();
            }
        }
        return Messages.getClientString("_NoId.LDAPFeedItemQuery.AllUserRecordChanges"); //$NON-NLS-1$
    }

    private String getTitleBasedOnChangeTypeAndTimestamp(String changeType, Timestamp since) {
        // DateFormat.getInstance uses the default locale with SHORT style for both date and time.
        DateFormat format = DateFormat.getInstance();
        String sinceValue = format.format(since);
        if (changeType != null) {
            if (changeType.equals(ILDAPNightlySyncService.USER_IMPORTED)) {
                return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.UsersImportedSinceTitle"), sinceValue); //$NON-NLS-1$
            } else if (changeType.equals(ILDAPNightlySyncService.USER_UDPATED)) {
                return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.UsersUpdatedSinceTitle"), sinceValue); //$NON-NLS-1$
            } else if (changeType.equals(ILDAPNightlySyncService.USER_AMBIGUOUS)) {
                return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.AmbiguousUsersSinceTitle"), sinceValue); //$NON-NLS-1$
            } else if (changeType.equals(ILDAPNightlySyncService.ERROR)) {
                return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.ErrorsDuringLDAPNightlySyncSinceTitle"), sinceValue); //$NON-NLS-1$
            } else if (changeType.equals(ILDAPNightlySyncService.INVALID_USER)) {
                return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.InvalidUsersInUserRegistrySinceTitle"), sinceValue); //$NON-NLS-1$
            } else if (changeType.equals(ILDAPNightlySyncService.DANGLING_USER)) {
                return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.DanglingUserRecordInUserRegistrySinceTitle"), sinceValue); //$NON-NLS-1$
            } else {
                return constructInvalidChangeTypeError();
            }
        }
        // Reached only when changeType is null.
        return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.AllUserRecordChangesSince"), sinceValue); //$NON-NLS-1$
    }

    /**
     * The six accepted values are bound as message arguments in this order, with Dangling before
     * Invalid, which differs from the order they are checked in.
     */
    private String constructInvalidChangeTypeError() {
        return NLS.bind(Messages.getClientString("_NoId.LDAPFeedItemQuery.InvalidChangeTypeTitle"), //$NON-NLS-1$
                ILDAPNightlySyncService.USER_IMPORTED, ILDAPNightlySyncService.USER_UDPATED, ILDAPNightlySyncService.USER_AMBIGUOUS,
                ILDAPNightlySyncService.ERROR, ILDAPNightlySyncService.DANGLING_USER, ILDAPNightlySyncService.INVALID_USER);
    }

    private Collection<IChangeEvent> query(IItemQuery query) throws TeamRepositoryException {
        int pageSize = 25;
        // Fetches the first page of up to 25 handles; later pages use the token returned with it.
        IItemQueryPage itemQueryPage = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, pageSize);
        Collection<IChangeEvent> allChangeEvents = new ArrayList<IChangeEvent>(pageSize);
        boolean hasMoreItems = true;
        while (hasMoreItems) {
            List changeEventHandles = itemQueryPage.getItemHandles();
            // A null or empty page adds nothing, but paging still continues through hasNext.
            if (changeEventHandles != null && changeEventHandles.size() > 0) {
                IItemHandle[] itemHandles = (IItemHandle[]) changeEventHandles.toArray(new IItemHandle[changeEventHandles.size()]);
                // Each page's handles are fetched as complete items, and only what
                // getRetrievedItems returns is added.
                IFetchResult changeEventRecords = getRepositoryItemService().fetchItemsPermissionAware(itemHandles, IRepositoryItemService.COMPLETE);
                allChangeEvents.addAll(changeEventRecords.getRetrievedItems());
            }

            hasMoreItems = itemQueryPage.hasNext();
            if (hasMoreItems) {
                // The next page continues from the token and next start position; with 60 matches,
                // pages of 25, 25 and 10 take three fetches.
                itemQueryPage = (IItemQueryPage) getQueryService().fetchPage(itemQueryPage.getToken(), itemQueryPage.getNextStartPosition(), pageSize);
            }
        }

        return allChangeEvents;
    }
}
