package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.validation.GenericItemValidator;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.LicenseAssignment;
import com.ibm.team.repository.common.model.LicenseType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.IMigrationInfoService;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.util.MigrationUtil;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IRepositoryImportService;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ChangeEventContextResolverRegistry;
import com.ibm.team.repository.service.permission.read.IChangeEventContextResolver;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;

/**
 * Common functionality for repository migration handler for a particular
 * version.
 */
public abstract class AbstractRepositoryMigrationHandler extends
		AbstractMigrationHandler {

	private static final String SYSTEM_LOG_CATEGORY = "SystemLog";
	private static final String CHANGE_EVENT_SERVICE_CATEGORY = "com.ibm.team.repository.common.service.IChangeEventService";

	// ServerVersionRecord item type name
	private static final String SERVER_VERSION_RECORD_TYPE_NAME = "ServerVersionRecord";

	private static final String IMPORTING_UNKNOWN_VERSION = "AbstractRepositoryMigrationHandler.ImportingUnknownVersion";
	private static final String EXPORT_VERSION_INFO_NOT_AVAILABLE = "AbstractRepositoryMigrationHandler.ExportVersionInfoNotAvailable";
	

	// Scm Constants
	protected static final String SCM_PERSONAL_COMPONENT_ROLE 	= "_GHjcYFynEdyNs_QnwTOXXQ";
	protected static final String SCM_REPOSITORY_WORKSPACE_ROLE = "_GHkDcFynEdyNs_QnwTOXXQ";

	protected static final String SCHEMA_VER_M1 = "10";
	protected static final String SCHEMA_VER_M2 = "11";
	protected static final String SCHEMA_VER_M3 = "13";
	protected static final String SCHEMA_VER_RC0 = "14";
	protected static final String SCHEMA_VER_10 = "15";
	
	protected static Logger logger = Logger.getLogger(AbstractRepositoryMigrationHandler.class);

	protected void initializeMapping(){
		String version = getVersionOfExportedData();
		
		// Without a version of the exported data the mapping cannot be chosen, so this is a hard
		// failure.
		if (version == null) {
			throw new IllegalStateException(Messages.getServerString(EXPORT_VERSION_INFO_NOT_AVAILABLE));
		}
		
		boolean validVersion = isValidVersion(version);
		
		// Only the schema versions listed in isValidVersion are accepted. Any other value stops
		// the import with a message naming the version.
		if (!validVersion) {
			String template = Messages.getServerString(IMPORTING_UNKNOWN_VERSION);
			String errorMsg = NLS.bind(template, version);
			throw new IllegalArgumentException(errorMsg);
		}
	}

	private boolean isValidVersion(String version) {
		boolean validVersion = false;

		// The accepted values are the five schema constants declared above. Adding a supported
		// export version means adding it here too.
		if (version.equals(SCHEMA_VER_M1) || version.equals(SCHEMA_VER_M2)
			|| version.equals(SCHEMA_VER_M3) || version.equals(SCHEMA_VER_RC0)
			|| version.equals(SCHEMA_VER_10)) {
			validVersion = true;
		}

		return validVersion;
	}
	
	/*
	 * call this in the case where element's might be xml encoded during
	 * toXmlString and serialize trying to import to a projection that doesn't
	 * need xml encoding, so the char's must be decoded.
	 */
	protected void dontDecodeControlCharacters() {
		// This sets a JVM-wide system property, so it affects all later serialization in the
		// process, not just this handler.
		System
				.setProperty(
						"com.ibm.team.repository.common.serialize.decodeControlCharacters",
						Boolean.FALSE.toString());
	}
	
	public boolean shouldImportItem(String nsURI, String itemId)
			throws TeamRepositoryException {
		
		// Items that the repository creates during its own initialization are skipped, so they are
		// not imported a second time.
		if (MigrationUtil.INSTANCE.isRepositoryInitializationItem(nsURI, itemId)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Repository root, server version record, contributor, contributor details and license items
	 * get the public context directly, and the general superclass processing is bypassed for them.
	 * Change events get their context from setContext.
	 */
	public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
		// Set public context for items that we know that were created from the system context.
		// This is to avoid the post-processing step for them.
		if (isRepositoryRoot(item) || isServerVersionRecord(item) || isContributor(item) || isContributorDetails(item)
			|| isLicenseType(item) || isLicenseAssignment(item))
		{
			setPublicContext(item);
			return item;
		}
		else if (isChangeEvent(item)) {
			IChangeEvent changeEvent = (IChangeEvent) item;
			setContext(changeEvent);
			return item;
		}
		
		return super.preSave(item, isCurrent, unknownProperties);
	}
	
	private void setContext(IChangeEvent changeEvent) {
		UUID contextId = changeEvent.getContextId();
		
		// If the context is already set to something other than ApplicationManaged or Unknown (i.e., was set to
		// this by the change event migration resolver), then do nothing.
		if (contextId != null && !contextId.equals(IContext.APPLICATION_MANAGED) && !contextId.equals(AbstractMigrationHandler.UNKNOWN_CONTEXT)) {
			return;
		}
		
		// System Log
		String category = changeEvent.getCategory();
		if (category.equals(SYSTEM_LOG_CATEGORY)) {
			setPublicContext(changeEvent);
			return;
		}
		
		// IChangeEventService
		if (category.equals(CHANGE_EVENT_SERVICE_CATEGORY)) {
			// Events in the change event service category are detached from their item before
			// being made public, so no item reference is kept on an event that anyone may read.
			changeEvent.setItem(null);
			setPublicContext(changeEvent);
			return;
		}
		
		// Get the item type of the item that this change event is associated with
		IItemHandle itemHandle = changeEvent.getItem();
		// An event with no associated item has no access policy to inherit, so it falls back to
		// the public context.
		if (itemHandle == null) {
			setPublicContext(changeEvent);
			return;
		}
		IItemType itemType = itemHandle.getItemType();
		
		// PublicRead
		if (hasPublicReadAccessPolicy(itemType)) {
			boolean canSetPublicContext = canSetPublicContext(changeEvent);
			
			// PublicRead events whose owner namespace has a registered resolver are marked Unknown
			// rather than public. That lets postProcessChangeEvents ask the resolver for the real
			// context later.
			if (canSetPublicContext) {
				setPublicContext(changeEvent);
			}
			else {
				setUnknownContext(changeEvent);
			}
			return;
		}
		
		// ApplicationManagedRead
		if (hasAppManagedReadAccessPolicy(itemType)) {
			// Unknown marks the event for postProcessChangeEvents, which queries for exactly this
			// context id.
			setUnknownContext(changeEvent);
			return;
		}
		
		// ProtectedRead
		if (hasProtectedReadAccessPolicy(itemType)) {
			setUnknownContext(changeEvent);
			return;
		}
		
	}
	
	/**
	 * Returns false only when the owner namespace is non-null and the registry holds a resolver
	 * for it. A null namespace always allows the public context.
	 */
	private boolean canSetPublicContext(IChangeEvent changeEvent) {
		boolean setPublicContext = true; //the default value
		
		String ownerNamespace = changeEvent.getOwnerNamespace();
		if (ownerNamespace != null) {
			IChangeEventContextResolver resolver = ChangeEventContextResolverRegistry.INSTANCE.getChangeEventContextResolver(ownerNamespace);
			if (resolver != null) {
				setPublicContext = false;
			}
		}
			
		return setPublicContext;
	}
	

	/**
	 * This method is called after the importing of all items has been completed. This method is used to update
	 * change event contexts of those change events that have the context set to unknown.
	 */
	public void postProcessChangeEvents() {
		
		// Initialize the DefaultChangeEventContextResolver with the IRepositoryItemService
		IRepositoryItemService service = getRepositoryItemService();
		// The default resolver is a shared singleton, so it must be given the item service before
		// any batch is resolved.
		DefaultChangeEventContextResolver.INSTANCE.setRepositoryItemService(service);
		
		// Query for those change events that have the context set to unknown
		BaseChangeEventQueryModel.ChangeEventQueryModel queryModel = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		// Only events still carrying the Unknown context are selected. Events whose context was
		// never resolved stay Unknown and are left out of every save.
		query.filter(queryModel.contextId()._eq(UNKNOWN_CONTEXT));

		try {
			IQueryService queryService = getQueryService();
			
			// Execute the query once with a size of 100; the result is not used
			queryService.queryItems(query, new Object[0], 100);
			
			// Fetch the first page of change events
			IItemQueryPage itemQueryPage = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 50);  // pageSize-we retrieve up to 50 change events which are fetched using fetchItems API 
			
			// Loop through the change events - 50 at a time and set context of each batch.
			boolean hasMoreItems = true;
			// The first page is already in hand when the loop starts. Each further page is fetched
			// with the token and next start position of the previous page, 50 events at a time.
			while (hasMoreItems)	{
				// Get the ItemHandles for this batch of change events
				List changeEventHandles = itemQueryPage.getItemHandles();
	
				// Get the change events for this batch.
				List changeEvents = getChangeEvents(changeEventHandles);
				
				// A null result means the page was empty or the fetch failed and was already
				// reported. The page is skipped, but paging still continues.
				if (changeEvents != null)  {
					// Loop through the change events
					List<IChangeEvent> changeEventsToSave = setContextOfChangeEvents(changeEvents);
					
					// Save the change events
					saveChangeEvents(changeEventsToSave);
				}
				
				
				// Get the next page of change events
				hasMoreItems = itemQueryPage.hasNext();
				if (hasMoreItems) {
					itemQueryPage = (IItemQueryPage)queryService.fetchPage(itemQueryPage.getToken(), itemQueryPage.getNextStartPosition(), 50);
				}
			}

		} catch (Exception e) {
			String msg = Messages.getServerString("_NoId.RepositoryMigrationHandlerM1.ErrorRetrievingChangeEvents");
			MigrationEventDispatcher.INSTANCE.fireErrorPostProcessingChangeEvents(msg, e);
		}
	}
	
	
	/*
	 * Get the list of ChangeEvent items
	 */
	private List getChangeEvents(List changeEventHandles) throws TeamRepositoryException {
		
		try {
			// Empty or null handle lists return null without calling the item service.
			if ( (changeEventHandles != null) && (changeEventHandles.size() > 0) ) {
				IItemHandle[] handles = (IItemHandle[]) changeEventHandles.toArray(new IItemHandle[changeEventHandles.size()]);
			
				// The permission-aware fetch may return fewer items than handles, so the list can
				// be shorter than the page.
				IFetchResult result = getRepositoryItemService().fetchItemsPermissionAware(handles, IRepositoryItemService.COMPLETE);
				List items = result.getRetrievedItems();
					
				return items;
			}
		} catch (Exception e) {
			String msg = Messages.getServerString("_NoId.RepositoryMigrationHandlerM1.ErrorRetrievingChangeEvents");
			MigrationEventDispatcher.INSTANCE.fireErrorPostProcessingChangeEvents(msg, e);
		}
		
		return null;
	}
	
	
	/**
	 * The returned list is never null but can be empty when no context could be resolved.
	 */
	private List<IChangeEvent> setContextOfChangeEvents(List changeEvents) {
		List<IChangeEvent> newChangeEvents = new ArrayList<IChangeEvent>();
		
		Iterator it = changeEvents.iterator();
		while (it.hasNext()) {
			IChangeEvent changeEvent = (IChangeEvent) it.next();
			
			// Each event is changed on a working copy. Only copies whose context was resolved are
			// returned for saving.
			IChangeEvent changeEventWC = getWorkingCopy(changeEvent);
			boolean changeEventContextFound = setContextOfChangeEvent(changeEventWC);
			if (changeEventContextFound) {
				newChangeEvents.add(changeEventWC);
			}
		}
		
		return newChangeEvents;
	}
	
	
	private IChangeEvent getWorkingCopy(IChangeEvent changeEvent) {
		// Modified time and modifier are read before the working copy is taken and copied back
		// onto it, so the saved event keeps its original audit values. A fresh state id marks the
		// update as a new state.
		Timestamp modified = ((Item) changeEvent).getModified();
		IContributorHandle modifiedBy = changeEvent.getModifiedBy();
		
		IChangeEvent changeEventWC = (IChangeEvent) changeEvent.getWorkingCopy();
		((Item) changeEventWC).setModified(modified);
		((Item) changeEventWC).setModifiedBy(modifiedBy);
		((Item) changeEventWC).setStateId(UUID.generate());
		
		return changeEventWC;
	}
	
	
	/**
	 * Returns true only when a resolver exists, does not throw, and yields a non-null context id.
	 * A throwing resolver is reported and the event is skipped.
	 */
	private boolean setContextOfChangeEvent(IChangeEvent changeEvent) {
		UUID contextId = null;
		
		IChangeEventContextResolver resolver = getChangeEventContextResolver(changeEvent);
		if (resolver != null) {
			try {
				contextId = resolver.getChangeEventContextId(changeEvent);
			} catch (Exception e) {
				String msg = Messages.getServerString("_NoId.RepositoryMigrationHandlerM1.ErrorSettingChangeEventContext");
				MigrationEventDispatcher.INSTANCE.fireErrorPostProcessingChangeEvents(msg, e);
				return false;
			}
		}
		
		if (contextId != null) {
			setContext(changeEvent, contextId);
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Resolvers are chosen in this order: the default for a null owner namespace, then a
	 * registered resolver for the namespace, then the default again. The exception is an
	 * ApplicationManaged item type, which gets null and is not resolved.
	 */
	private IChangeEventContextResolver getChangeEventContextResolver(IChangeEvent event) {
		String ownerNamespaceURI = event.getOwnerNamespace();
		
		// Use the default context resolver for change events that do not have an owner namespace
		if (ownerNamespaceURI == null) {
			return DefaultChangeEventContextResolver.INSTANCE;
		}
		
		// Use the contributed context resolver, if there is one
		IChangeEventContextResolver resolver = ChangeEventContextResolverRegistry.INSTANCE.getChangeEventContextResolver(ownerNamespaceURI);
		if (resolver != null) {
			return resolver;
		}
		
		IItemHandle itemHandle = event.getItem();
		IItemType itemType = itemHandle.getItemType();
		
		// For ApplicationManaged change events we must have a context resolver; report an error instead of throwing.
		if (hasAppManagedReadAccessPolicy(itemType)) {
			// Reporting the error and returning null leaves that event Unknown without stopping
			// the other events in the batch.
			String msg = Messages.getServerString("Change event context resolver for namespace {0} not defined.");
			msg = String.format(msg, itemType.getNamespaceURI());
			MigrationEventDispatcher.INSTANCE.fireErrorPostProcessingChangeEvents(msg);
			return null;
		}
		
		// Use the default context resolver
		return DefaultChangeEventContextResolver.INSTANCE;
	}
	
	
	private void saveChangeEvents(List<IChangeEvent> newChangeEvents) {
		// Update the simple item
		
		if (newChangeEvents == null) {
			return;
		}
		
		Iterator<?> it = newChangeEvents.iterator();
		while (it.hasNext()) {
			IChangeEvent changeEventToSave = (IChangeEvent)it.next();
			// Each event is saved on its own, so one failing update is reported and the rest are
			// still saved.
			try {
				// Existing items are updated through IRepositoryImportService.updateSimpleItem.
				getImportService().updateSimpleItem(changeEventToSave);
			}
			catch (Exception e) {
				String msg = Messages.getServerString("_NoId.RepositoryMigrationHandlerM1.ErrorSavingChangeEvent");
				MigrationEventDispatcher.INSTANCE.fireErrorPostProcessingChangeEvents(msg, e);
			}
		}
	}
	
	
	private IQueryService getQueryService() {
		return ((IQueryService) getService(IQueryService.class));
	}
	
	
	private IRepositoryItemService getRepositoryItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	

	private IRepositoryImportService getImportService() {
		return (IRepositoryImportService) getService(IRepositoryImportService.class);
	}
	

	
	/**
	 * A null return means the change event is not imported at all. The remaining steps change the
	 * item in place in the order shown.
	 */
	protected IItem preSaveChangeEvent(IItem item, boolean isCurrent) throws TeamRepositoryException {
		ChangeEvent changeEvent = (ChangeEvent)item;
		
		//do not import change event that does not have expiration time
		if (!isValidChangeEvent(changeEvent)) {
            // Events without an expiration time are dropped here.
            return null;
		}

		//truncate the change event description if it is too long
		item = truncateLargeChangeEventDescription(item);
		
		//truncate the change event title if it is too long
		item = truncateLargeChangeEventTitle(item);
		
		//migrate the change event owner namespace URI
		item = migrateEventNamespaceURI(item);
		
		return item;
	}
	
	
	/**
	 * Decides by the item type name whether the item is a server version record.
	 * 
	 * @param item
	 * @return true, if the item is a server version record
	 */
	protected boolean isServerVersionRecord(IItem item) {
		// Matching is by type name only, not by namespace, unlike the other type checks below.
		return item.getItemType().getName().equals(SERVER_VERSION_RECORD_TYPE_NAME);		
	}

	protected boolean isRepositoryRoot(IItem item) {
		return item.getItemType().equals(IRepositoryRoot.ITEM_TYPE);
	}

	protected boolean isLicenseType(IItem item) {
		return item.getItemType().equals(LicenseType.ITEM_TYPE);
	}

	protected boolean isLicenseAssignment(IItem item) {
		return item.getItemType().equals(LicenseAssignment.ITEM_TYPE);
	}

	protected boolean isContributor(IItem item) {
		return item.getItemType().equals(IContributor.ITEM_TYPE);
	}

	protected boolean isContributorDetails(IItem item) {
		return item.getItemType().equals(IContributorDetails.ITEM_TYPE);
	}

	protected boolean isChangeEvent(IItem item) {
		return item.getItemType().equals(IChangeEvent.ITEM_TYPE);
	}
	
	private boolean isValidChangeEvent(ChangeEvent changeEvent) {		
		if (changeEvent.getEventExpiration() != null) {
			return true;
		}
		
		return false;
	}
	
	
	private IItem truncateLargeChangeEventDescription(IItem item) {
		boolean truncated = false;
		IChangeEvent changeEvent = (IChangeEvent)item;
		IStatus status = GenericItemValidator.INSTANCE.validateAttribute(IChangeEvent.ITEM_TYPE, RepositoryPackage.eINSTANCE.getChangeEvent_EventDescription().getName(), changeEvent.getDescription());		
		
		// Only a description that fails attribute validation is shortened, and each truncation is
		// reported as an item event.
		if (!status.isOK()) {
			String truncatedDescription = truncateString(changeEvent.getDescription());
			changeEvent.setDescription(truncatedDescription);
			truncated = true;
		}
		
		if (truncated) {
			MigrationEventDispatcher.INSTANCE.fireItemTruncated(changeEvent, Messages.getServerString("AbstractRepositoryMigrationHandler.ChangeEventDescriptionTruncated"));
		}
		
		return item;
	}
	
	
	private IItem truncateLargeChangeEventTitle(IItem item) {
		//TODO: combine this with a general recursive algorithm for checking and truncating any strings that are too large,
		//create either an item validator or a visitor that accepts a flag "true, if truncate field instead of throwing
		//validation exception
		boolean truncated = false;
		IChangeEvent changeEvent = (IChangeEvent)item;
		IStatus status = GenericItemValidator.INSTANCE.validateAttribute(IChangeEvent.ITEM_TYPE, RepositoryPackage.eINSTANCE.getChangeEvent_EventTitle().getName(), changeEvent.getTitle());		
		// The title uses the short-string truncation, unlike the description.
		if (!status.isOK()) {
			String truncatedTitle = truncateShortString(changeEvent.getTitle());
			changeEvent.setTitle(truncatedTitle);
			truncated = true;
		}
		
		if (truncated) {
			MigrationEventDispatcher.INSTANCE.fireItemTruncated(changeEvent, Messages.getServerString("AbstractRepositoryMigrationHandler.ChangeEventTitleTruncated"));
		}
		
		return item;
	}
	
	
	private IItem migrateEventNamespaceURI(IItem item) {
		IChangeEvent changeEvent = (IChangeEvent)item;
		String oldNamespaceURI = changeEvent.getOwnerNamespace();
		
		IMigrationInfoService service = (IMigrationInfoService) getService(IMigrationInfoService.class);
		String newNamespaceURI = service.getNewNamespaceURI(oldNamespaceURI);
	
		// The owner namespace is rewritten only when the migration service maps it to a different
		// non-null value. Null or unchanged mappings keep the old value.
		if (newNamespaceURI != null && !newNamespaceURI.equals(oldNamespaceURI)) {
			changeEvent.setOwnerNamespace(newNamespaceURI);
		}
		
		return item;
	}
	
	protected boolean isRole(String itemTypeName)
	{
		return itemTypeName.equals("Role");
	}

	protected boolean isOperation(String itemTypeName)
	{
		return itemTypeName.equals("Operation");
	}

	protected boolean isRoleAssignment(String itemTypeName)
	{
		return itemTypeName.equals("RoleAssignment");
	}
	

}
