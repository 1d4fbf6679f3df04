/*
 * Records and expires repository change events. save fills in a missing expiration by taking the
 * longest of the default, per-item-type and per-category durations. Those durations come from a
 * ScrubberUtils built from configuration properties on activate. save also fills in a missing
 * event time from the referenced item's modified stamp. scrubWithTime later deletes, page by page,
 * the events whose expiration is at or before a given time; queries run inside a transaction and
 * go to the change-event mediator. The expiration methods rely on _scrubber, so activate or
 * setExpiration must have run first, and deletions require the JazzAdmins role.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ItemFetchUtils;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.db.metadata.ChangeEventMediatorService;
import com.ibm.team.repository.service.internal.util.ScrubberUtils;

import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChangeEventService extends AbstractService implements IChangeEventService, IInternalChangeEventService {
	private static Log _logger = LogFactory.getLog(ChangeEventService.class);

	/**
	 * Holds the configured expiration durations; it is replaced by each setExpiration call and
	 * cleared on deactivate.
	 */
	private ScrubberUtils _scrubber;

	
	@Override
	protected void activate() {
		Integer expiration = getExpiration();
    	String expirationByType = getExpirationByType();
    	String expirationByCategory = getExpirationByCategory();  
    	setExpiration(expiration, expirationByType, expirationByCategory);
	}
	
	/**
	 * Can be called directly to replace the configuration read in activate; a new ScrubberUtils is
	 * built each time.
	 */
	public void setExpiration(Integer expiration, String expirationByType, String expirationByCategory) {
    	_scrubber = new ScrubberUtils(expiration, expirationByType, expirationByCategory);
    }
	
    public String getExpirationByCategory() {
    	return getStringConfigProperty("changeEvent.expirationByCategory");
    }

    public String getExpirationByType() {
    	return getStringConfigProperty("changeEvent.expirationByType");
    }
    
    public Integer getExpiration() {
    	return getIntegerConfigProperty("changeEvent.expirationDefault");
    }
    
	@Override
	protected void deactivate() {
		_scrubber = null;
	}
   	
	
	public void delete(IChangeEventHandle event) throws TeamRepositoryException {
		assertPermission("JazzAdmins");
		getService(IRepositoryItemService.class).deleteItem(event);
	}
	
	public IChangeEvent save(IChangeEvent workingCopy) throws TeamRepositoryException {
		// An expiration already set on the working copy is kept as is; only a null one is
		// computed.
		if (workingCopy.getExpiration() == null) {
			Timestamp maxTime = _scrubber.changeEventExpirationDefault();
			if (workingCopy.getItem() != null) {
				Timestamp time = _scrubber.changeEventExpirationByType(workingCopy.getItem().getItemType());
				// The longest duration wins: with a default of 1000 ms and a type duration of 5000
				// ms, maxTime becomes 5000 ms, and a shorter category duration leaves it there.
				if (time != null && time.after(maxTime)) maxTime = time;
			}
			Timestamp time = _scrubber.changeEventExpirationByCategory(workingCopy.getCategory());
			if (time != null && time.after(maxTime)) maxTime = time;
			// The Timestamp values are used as durations in milliseconds and added to the current
			// time, so in the example above the event expires 5000 ms from now.
			workingCopy.setExpiration(new Timestamp(System.currentTimeMillis()+maxTime.getTime()));	
		}
		Timestamp time = workingCopy.getTime();
		IRepositoryItemService repoItemService = getService(IRepositoryItemService.class);
		if (time == null) {
			IItemHandle handle = workingCopy.getItem();
			if (handle != null) {
				try {
					// Only the modified property is fetched, since it is the only value read from
					// the item.
					IItem item = repoItemService.fetchItem(handle,new String[] {IItem.MODIFIED_PROPERTY});
					time = ((Item)item).getModified();
				} catch (Exception ex) {
					String pattern = "Error retrieving item ''{0}'' for ChangeEvent. Message: {1}";
					_logger.info(NLS.bind(pattern, handle.getItemId().getUuidValue(), new Object[] {ex.getMessage()}));
					time = new Timestamp(System.currentTimeMillis());
				}
			} else {
				time = new Timestamp(System.currentTimeMillis());
			}
		}
		workingCopy.setTime(time);
		IItemHandle handle = repoItemService.saveItemInTxn(workingCopy);
		// The saved event is fetched again with the properties the working copy carries, so the
		// caller gets the stored state rather than the working copy.
		String[] propertiesToFetch = ItemFetchUtils.getFetchItemProperties(workingCopy);
		return (IChangeEvent) repoItemService.fetchItem(handle, propertiesToFetch);
	}

	public List findByQuery(final List categories, final IItemType itemType, final IContributorHandle author, final IContributorHandle contrib, 
			final boolean authorOrContrib, final UUID processAreaId, final Timestamp since, final int maxResults) throws TeamRepositoryException {
		// Negative limits are rejected before any transaction is opened; zero is passed to the
		// mediator unchanged.
		if (maxResults < 0) {
			throw new IllegalArgumentException("maxResults must not be negative");
		}

		Object finalResult = getService(IInternalTransactionService.class)
		.runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				List result = doFindByQuery(categories, itemType, author, contrib, authorOrContrib, processAreaId, since, maxResults, txMediator);
				return result;
			}
		});
		return (List) finalResult;
	}
	
	private List doFindByQuery(final List categories, final IItemType itemType, final IContributorHandle author, 
			final IContributorHandle contrib, final boolean authorOrContrib, final UUID processAreaId, final Timestamp since, 
			final int maxResults, IRepositoryDataMediator txMediator) throws TeamRepositoryException {

		// The mediator is looked up by the ChangeEvent EClass and cast to the concrete type that
		// has the query method; the transaction mediator is likewise cast to the RDB variant that
		// method takes.
		ChangeEventMediatorService mediatorService = (ChangeEventMediatorService) txMediator.serviceFor(RepositoryPackage.eINSTANCE
		.getChangeEvent());
		IMappingService mappingService = getService(IMappingService.class);
		List changeEvents = mediatorService.findByQuery((IRdbRepositoryDataMediator)txMediator, mappingService,
				categories, itemType, author, contrib, authorOrContrib, processAreaId, since, maxResults);
		return changeEvents;
	}
	

	public int scrub() throws TeamRepositoryException {
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		return scrubWithTime(currentTime);
	}
	
	public int scrubWithTime(Timestamp scrubTime) throws TeamRepositoryException {
		if (scrubTime == null) {
			throw new IllegalArgumentException("scrubTime must not be null");
		}

		// The null check comes before the permission check, so a null time fails with
		// IllegalArgumentException whatever the caller's role.
		assertPermission("JazzAdmins");
		BaseChangeEventQueryModel.ChangeEventQueryModel c = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(c);
		// Selects events whose expiration is earlier than or equal to the bound date argument,
		// which is supplied as scrubTime below.
		query.filter(c.eventExpiration()._ltOrEq(query.newDateTimeArg()));
		IQueryService queryService = getService(IQueryService.class);
		IItemQueryPage page = queryService.queryItems(query, new Object[] {scrubTime}, 100);
		// The count returned is the result size reported by the first page, read before any
		// deletion.
		int deletedEvents = page.getResultSize();
		delete(page.handlesAsArray());
		// Each later page is fetched with the token and next start position of the previous page,
		// keeping the page size of 100.
		while (page.hasNext()) {
			page = (IItemQueryPage)queryService.fetchPage(page.getToken(), page.getNextStartPosition(), page.getSize());
			delete(page.handlesAsArray());
		}
		return deletedEvents;
	}
	
	/**
	 * Does no permission check of its own; scrubWithTime asserts JazzAdmins before calling it.
	 */
	private void delete(IItemHandle[] handles) throws TeamRepositoryException{
		if (handles == null) {
			throw new IllegalArgumentException("handles must not be null");
		}
		IRepositoryItemService svc = getService(IRepositoryItemService.class);
		for (IItemHandle h : handles) {
			svc.deleteItem(h);
		}
	}
	
	public Timestamp changeEventExpirationByCategory(String category) {
		return _scrubber.changeEventExpirationByCategory(category);
	}

	public Timestamp changeEventExpirationByType(IItemType itemType) {
		return _scrubber.changeEventExpirationByType(itemType);
	}
	
	public Timestamp changeEventExpirationDefault() {
		return _scrubber.changeEventExpirationDefault();
	}
	
	/**
	 * Delegates to the permission service; the declared PermissionDeniedException reaches the
	 * caller of delete or scrubWithTime.
	 */
	private void assertPermission(String roleName) throws PermissionDeniedException {
		IPermissionService permissionService = getService(IPermissionService.class);
		permissionService.assertPermission(roleName);
	}
	
}
