/*
 * Gives the repository's data access one entry point for a relational store, working through one
 * shared JDBC connection within an active transaction. Writes take one of two paths. The create,
 * save, delete and import methods write through a per-type mediator service at once. saveItemInTxn
 * and deleteItemInTxn instead record a PendingRepositoryChange per item id, and preCommitNotify
 * replays those before commit, followed by any optimistic locks from abortTxnIfModified. Reads of
 * current items and of item states go through two transactional caches, which both write paths
 * update right away. setTxConnection must come first, and each transaction ends with
 * preCommitNotify then postCommitNotify, or with rolledBack. Queries, content storage, migration
 * blackboard data and item context membership are handed to their own services over the same
 * connection.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.ContentStorageException;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.validation.GenericItemValidator;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.RepositoryRootHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;
import com.ibm.team.repository.common.model.query.BaseRepositoryRootQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.dataaccess.BlackboardMigrationMediatorService;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.FlushingMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IBlackboardMigrationMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IGenericMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMigrationMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.MediatorUtils;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.dataaccess.delete.UnclaimedContentCleanup;
import com.ibm.team.repository.service.internal.db.filestorage.CompressionMethod;
import com.ibm.team.repository.service.internal.db.filestorage.ContentStorage;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;
import com.ibm.team.repository.service.internal.db.util.InListValueTempTableManager;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.permission.read.ContextManagerUtil;
import com.ibm.team.repository.service.internal.permission.read.content.IContentReadPermissionChecker;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediatorService;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.query.sqlgen.SqlQuery;
import com.ibm.team.repository.service.internal.query.sqlgen.SqlQueryGenerator;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdb.TransactionalCurrentStateCache;
import com.ibm.team.repository.service.internal.rdb.TransactionalStateCache;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;
import com.ibm.team.repository.service.internal.util.PreSaveCopier;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Services for data access using the RDB-backed repository data storage.
 * This provider class is consumed by the internal indirection-layer
 * mediators for direct data access.
 *
 */
public class RdbRepositoryDataMediator
	implements IRdbRepositoryDataMediator, IMigrationMediator, IItemContextMediator
{
	/**
	 * Outer message used when preCommitNotify rethrows a failure from a deferred change or an
	 * optimistic lock; the real failure is attached as the cause of the request's origin
	 * exception.
	 */
	private static final String DEFERRED_OPERATION_FAILED = "Deferred operation failed";
	
	/**
	 * Kind of change recorded per item handle in pendingChangeTypes for the running transaction.
	 * SAVE is set by queuePendingState, DELETE by queuePendingDelete, and INCOMPLETE_SAVE by
	 * invalidateCachedItemAfterTxn, whose items have their cached copies invalidated in
	 * preCommitNotify.
	 */
	private enum ChangeType {
		SAVE,
		INCOMPLETE_SAVE,
		DELETE;
	}

	protected static Log logger = LogFactory.getLog(RdbRepositoryDataMediator.class);
	private static final boolean UNCLAIMED_CONTENT = false;
	/**
	 * Zero-length array shared by fetchAllStates and filterHistoriedItemsByType when there is
	 * nothing to return; an empty array has no elements to change, so one instance serves every
	 * call.
	 */
	private static final Item[] EMPTY_HISTORIED_ITEMS = new Item[0];
	private IComponentMetadataProviderManagerService cmpms;
	/**
	 * Transactional cache of current item states, read by the fetch methods and updated as items
	 * are saved, deleted or invalidated.
	 */
	private TransactionalCurrentStateCache currentCache2;
	/**
	 * Transactional cache of individual item states, keyed by state rather than by item, used by
	 * fetchState, fetchStates and fetchStateIfCached.
	 */
	private TransactionalStateCache stateCache2;
	/**
	 * Connection shared by every database call this mediator makes; set by setTxConnection and not
	 * checked for null before use.
	 */
	private Connection txConnection;
	/**
	 * Deferred changes keyed by item id, one record per item, so repeated saves or a later delete
	 * of the same item go to the same record. saveItemInTxn and deleteItemInTxn fill it,
	 * preCommitNotify replays and clears it, and rolledBack clears it.
	 */
	private Map<UUID, PendingRepositoryChange> pendingRepositoryChanges = new HashMap<UUID, PendingRepositoryChange>();
	/**
	 * Optimistic locks keyed by item id, so a second abortTxnIfModified for the same item replaces
	 * the first. A save or delete of the item removes its lock, and preCommitNotify checks the
	 * remaining locks after the deferred changes have run.
	 */
	private Map<UUID, OptimisticItemLock> optimisticLocks = new HashMap<UUID, OptimisticItemLock>();
	/* keys will be important to preserve so not an identity map */
	private Map<IItemHandle, ChangeType> pendingChangeTypes = ItemUtil.createItemIdKeyMap();
	/**
	 * Cache from EClass to mediator service, filled by serviceFor(EClass); a service that is not
	 * found is never stored, so the lookup is repeated on each call for that class.
	 */
	@SuppressWarnings("unchecked")
	private Map services = new HashMap();
	
	/**
	 * Builds the state to be stored from a working copy and its predecessor in saveItemInTxn,
	 * collecting any content it references.
	 */
	private final PreSaveCopier   preSaveCopier   = new PreSaveCopier();
	
	
	/**
	 * Second service cache, keyed by item type instead of EClass and used only by
	 * serviceFor(IItemHandle), so the same service may appear in both maps.
	 */
	private Map<IItemType, IMediatorService> mediators = new HashMap<IItemType, IMediatorService>(128);
	private BlackboardMigrationMediatorService blackboardMediator;
	/**
	 * When true, the cache reads ask for copies of cached items instead of the cached objects
	 * themselves; partial-property reads ask for copies regardless.
	 */
	private final boolean makeCopiesOfCachedItems;

	public RdbRepositoryDataMediator(IComponentMetadataProviderManagerService cmpms, 
			TransactionalCurrentStateCache currentCache2,
			TransactionalStateCache stateCache2)
	{
        // The system property is read once here and defaults to true, so changing it later does
        // not affect an instance that already exists.
        this.makeCopiesOfCachedItems = RepositoryServiceProperties.INSTANCE
            .getBooleanProperty(
                "com.ibm.team.repository.service.internal.performance.copyItemOnCacheFetch", //$NON-NLS-1$
                true);
		this.cmpms = cmpms;
		this.currentCache2 = currentCache2;
		this.stateCache2 = stateCache2;
		// One blackboard migration service is created per mediator and returned by
		// blackboardMigrationService for every blackboard operation.
		this.blackboardMediator = new BlackboardMigrationMediatorService(cmpms);
	}
	
	public Connection getTxConnection()
	{
		return this.txConnection;
	}
	
	/**
	 * The Connection that will be used for all database implications of data
	 * access methods.
	 */
	public void setTxConnection(Connection txConnection)
	{
		// Every method that touches the database reads this field when it runs, so it must be set
		// before the first data call of a transaction.
		this.txConnection = txConnection;
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public RepositoryQueryRewriter getQueryRewriter() throws InternalRepositoryException {
			return cmpms.getQueryRewriter();
	}
			
	/**
	 * @see IRepositoryDataMediator
	 */
	public IDbProvider getProvider()
	{
		return cmpms.getDbProvider();
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public IMediatorService serviceFor(EClass aType) throws InternalRepositoryException	{
		// Returns the cached service when one is present; otherwise the metadata manager is asked,
		// a missing service is logged and raised as InternalRepositoryException, and a found one
		// is cached.
		if (services.containsKey(aType)) {
			return (IMediatorService) services.get(aType);
		}
		IMediatorService service = cmpms.getMediatorService(aType);
		if (service == null) {
			String aMsg = Msg.create("no service found for ", aType); //$NON-NLS-1$
			logger.error(aMsg);
			throw new InternalRepositoryException(aMsg);
		}
		services.put(aType, service);
		return service;
	}

	private IMediatorService serviceFor(IItemHandle handle) throws InternalRepositoryException {
		// Resolves a service in three steps: handle to item type, item type to EClass via its
		// adapter, and EClass to service. Each step that fails throws InternalRepositoryException
		// naming the handle, and only a successful result is cached by item type.
		IItemType type = handle.getItemType();

		if (type == null) {
			final String s = handle.toString();
			final String msg = NLS.bind("Unable to find Item Type for handle: {0}", s); //$NON-NLS-1$
			throw new InternalRepositoryException(msg);
		}

		IMediatorService svc = this.mediators.get(type);
		if (svc != null)
			return svc;

		EClass cls = (EClass) type.getAdapter(EClass.class);
		if (cls == null) {
			final String s = handle.toString();
			final String msg = NLS.bind("Unable to find EClass for handle: {0}", s); //$NON-NLS-1$
			throw new InternalRepositoryException(msg);
		}

		svc = this.cmpms.getMediatorService(cls);
		if (svc == null) {
			final String s = handle.toString();
			final String msg = NLS.bind("Unable to find IMediatorService for handle: {0}", s); //$NON-NLS-1$
			throw new InternalRepositoryException(msg);
		}
		this.mediators.put(type, svc);
		return svc;
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public IMigrationMediatorService migrationServiceFor(EClass aType) throws InternalRepositoryException {
		// The service for the class is cast to the migration interface, so a registered service
		// without that interface fails with ClassCastException.
		return (IMigrationMediatorService) serviceFor(aType);
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public IBlackboardMigrationMediatorService blackboardMigrationService() throws InternalRepositoryException {
		return blackboardMediator;
	}
	
    /**
     * @see IRepositoryDataMediator#itemContextService()
     */
    public IItemContextMediatorService itemContextService() throws InternalRepositoryException {
    	// The item context service is whatever service is registered for the Contributor class,
    	// cast to the context interface.
    	return (IItemContextMediatorService) serviceFor(RepositoryPackage.eINSTANCE.getContributor());
    }
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public RepositoryRoot getRepositoryRoot(
			IComponentMetadataProviderManagerService cmpms, 
			IMappingService mappingService) throws TeamRepositoryException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("-- start getRepositoryRoot"); //$NON-NLS-1$
		}
		// Queries the item id and state id of the repository root; when no row comes back, null is
		// returned, otherwise the first row names the root and its current state is fetched
		// through the cache.
		BaseRepositoryRootQueryModel.RepositoryRootQueryModel r = BaseRepositoryRootQueryModel.RepositoryRootQueryModel.ROOT;
		AstQuery q = (AstQuery) IItemQuery.FACTORY.newInstance(r);
		q.select(r.itemId(), r.stateId());
		Object[] result = queryData(cmpms, mappingService, q, new Object[0]).toArray();
		if (result == null || result.length == 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("-- end getRepositoryRoot"); //$NON-NLS-1$
			}
			return null;
		}
		// Each result row is an Object[] whose columns follow the select order: index 0 holds the
		// item id and index 1 the state id, both as strings.
		String rootItemId = (String) ((Object[])result[0])[0];
		String rootStateId = (String) ((Object[])result[0])[1];
		RepositoryRootHandle rootHandle = RepositoryFactory.eINSTANCE.createRepositoryRootHandle();
		rootHandle.setItemId(UUID.valueOf(rootItemId));
		rootHandle.setStateId(UUID.valueOf(rootStateId));
		// fetchItem reads the current state by item id through the transactional cache, so the
		// state id set just above does not select which state is returned.
		RepositoryRoot root = (RepositoryRoot) fetchItem(rootHandle, COMPLETE);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end getRepositoryRoot"); //$NON-NLS-1$
		}
		return root;
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public boolean itemExists(IItemHandle handle) throws TeamRepositoryException {
		// A deferred change for the item decides the answer without touching the database: a
		// pending delete means false, and any other pending change means true.
		PendingRepositoryChange prc = getPendingRepositoryChange(handle);
		if (prc != null) {
			if (prc.isDelete()) {
				return false;
			}
			return true;
		}
		// Unmanaged items are checked through their service in the database; managed items are
		// checked through the current-state cache, where an absent state means the item does not
		// exist.
		if (handle.isUnmanaged()) {
			Connection conn = getTxConnection();
			EClass clazz = getEClassForHandle(handle);
			IMediatorService svc = serviceFor(clazz);
			if (svc.itemExists(conn, (ItemHandle)handle)) {
				return true;
			}
			return false;
		}
		ManagedItem curState = internalFetchCurrentState((IManagedItemHandle) handle, false, COMPLETE);
		if (curState == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public boolean itemStateExists(IItemHandle itemHandle) throws InternalRepositoryException {
		// Goes straight to the migration service, so neither deferred changes nor the
		// transactional caches affect the answer.
		Connection conn = getTxConnection();
		EClass clazz = getEClassForHandle(itemHandle);
		IMigrationMediatorService migrationService = migrationServiceFor(clazz);
		return migrationService.itemStateExists(conn, (ItemHandle)itemHandle);
	}

	/**
	 * @see RdbRepositoryDataMediator#validateItem(IItem)
	 */
	private void validateItem(IItem item)
	throws PropertyConstraintException
	{
		// Constraint violations become a PropertyConstraintException carrying the item's handle
		// through failIfNecessary; a status that is OK lets the caller continue.
		IStatus status = IItemValidator.INSTANCE.validateConstraints(item);
		if (!status.isOK()) {
			failIfNecessary(status, item);
		}
	}
	
	/**
	 * @see RdbRepositoryDataMediator#validateItem(IItem)
	 */
	private void validateItem(IItem item, EStructuralFeature featureToIgnore)
	throws PropertyConstraintException {
		// The shared validator is cast to GenericItemValidator to use the overload that skips one
		// feature; importItemDontValidateContextFeature passes the context id feature so that
		// constraint is not checked.
		GenericItemValidator itemValidator = (GenericItemValidator) IItemValidator.INSTANCE;
		IStatus status = itemValidator.validateConstraints(item, featureToIgnore);
		if (!status.isOK()) {
			failIfNecessary(status, item);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void failIfNecessary(IStatus status, IItem anItem)
	throws PropertyConstraintException {
		// Throws only when statusToString returns text, which it does only when the status has
		// child statuses; a non-OK status without children returns here without throwing.
		if (status.isOK()) {
			return;
		}
		String msg = statusToString(status, false);
		if (msg != null) {
			PropertyConstraintException ex = new PropertyConstraintException(msg);
			ex.setData(anItem.getItemHandle());
			throw ex;
		}
	}
	
	/**
	 * Expects a MultiStatus. Builds the top message and appends each child's message on a new
	 * tab-indented line, so a status "Invalid" with children "a" and "b" gives
	 * "Invalid\n\ta\n\tb"; with no children the result is null.
	 */
	private String statusToString(IStatus status, boolean forLogging) {
		 StringBuffer sb = new StringBuffer();
	    sb.append(status.getMessage());

		boolean shouldReport = false;
		for (IStatus child: ((MultiStatus) status).getChildren()) {
			shouldReport = true;
			sb.append("\n\t"+child.getMessage());
		}
		if (shouldReport) {
			return sb.toString();
		}
		return null;
	}

	public UUID saveItemInTxn (IItem workingCopy, IContributorHandle contrib, 
			IInternalContentService contentSvc) 
	throws TeamRepositoryException
	{
		// Validates before any lookup, so an item that breaks its constraints is rejected even if
		// it has been deleted or is stale.
		validateItem(workingCopy);

		PendingRepositoryChange prc = getPendingRepositoryChange(workingCopy);

		Item predecessorState = null;
		// With a deferred change already recorded, a pending delete makes the save fail, and a
		// managed item's predecessor is its latest pending state rather than the stored state;
		// unmanaged items keep a null predecessor.
		if (prc != null) {
			if (prc.isDelete()) {
				throw new ItemNotFoundException(workingCopy);
			}
			if (!workingCopy.isUnmanaged()) {
				predecessorState = prc.getLatestChange();
			} 
		} else {
			// Without a deferred change, an earlier delete in this transaction (immediate or
			// deferred) makes the save fail; an existing managed item takes its current state as
			// predecessor and must have one, while new and unmanaged items have none.
			if (hasBeenDeletedFromRepoInTxn(workingCopy)) {
				throw new ItemNotFoundException(workingCopy);
			}
			if (!workingCopy.isUnmanaged() && !((ManagedItem)workingCopy).isNewItem()) {
				IManagedItemHandle handle = (IManagedItemHandle) workingCopy.getItemHandle();
				predecessorState = internalFetchCurrentState(handle, false, COMPLETE);
				if (predecessorState == null) {
					throw new ItemNotFoundException(workingCopy);
				}
			} else {
				predecessorState = null;
			}
		}
		// Stale check: the predecessor's state id must equal the state the working copy was based
		// on. For example, if the current state is S2 while the working copy records S1,
		// StaleDataException is raised. Only managed items reach here, so a non-auditable one is a
		// simple item.
		if (predecessorState != null) {
			UUID wcPredStateId;
			if (workingCopy.isAuditable()) {
				Auditable auditable = (Auditable)workingCopy;
				wcPredStateId = auditable.getWorkingCopyPredecessor();
			} else {
				SimpleItem simpleItem = (SimpleItem) workingCopy;
				wcPredStateId = simpleItem.getPredecessor();
			}
			if (!predecessorState.getStateId().equals(wcPredStateId)) {
				throw new StaleDataException(workingCopy, predecessorState);
			}
		}
		
		/**
		 * Use the current transaction time as the modified time, falling back
		 * to the system clock if there is none.
		 */
		Timestamp modified = IRowReceiver.Locator.getRowReceiver(getTxConnection(), cmpms.getQueryRewriter()).transactionTime();
		// With no transaction time available the system clock is used, so states saved in one
		// transaction can carry different times in that case.
		if (modified == null) {
			modified = new Timestamp(System.currentTimeMillis());
		}
		Collection<IContent> foundContent = new ArrayList<IContent>();
		// The predecessor, working copy, time and contributor produce the state that will be
		// stored; any content the copy references is added to foundContent.
		Item readyToSave = preSaveCopier.copy(predecessorState, workingCopy, foundContent, modified, contrib);
		// savePendingContent
		if (! foundContent.isEmpty()) {
			// Referenced content is saved now, through the content service and this mediator, even
			// though the item itself is written only at pre-commit.
			contentSvc.saveAllContent(readyToSave, this);
		}
		
		// The first deferred change for this item creates its record under the item id; the
		// record's constructor turns the full state into its handle.
		if (prc == null) {
			prc = new PendingRepositoryChange(readyToSave, (ContributorHandle) contrib);
			UUID itemId = readyToSave.getItemId();
			pendingRepositoryChanges.put(itemId, prc);
		}
		// This exception is created at request time only to capture the caller's stack; if the
		// replay fails, preCommitNotify makes the real failure its cause so it points back to this
		// save.
		final TeamRepositoryException origin = new TeamRepositoryException("deferred save failed"); //$NON-NLS-1$
		// A new managed item is recorded as a create, which must be the record's first state;
		// every other save is recorded with its predecessor.
		if (!workingCopy.isUnmanaged() && ((ManagedItem)workingCopy).isNewItem()) {
			prc.addCreate(readyToSave, origin);
		} else {
			prc.addSave(readyToSave, predecessorState, origin);
		}
		
		// The save replaces any optimistic lock on the item, because its current state is being
		// changed by this transaction.
		removeOptimisticLock(workingCopy);
		
		// The caches take the new state at once so reads later in this transaction see it; managed
		// items also become the current state, and the item is marked SAVE.
		queuePendingState(readyToSave, !readyToSave.isUnmanaged(), true /* isImmutable */);
		
		// The returned id is that of the state to be stored, not of the caller's working copy.
		return readyToSave.getStateId();
	}
	
	/**
	 * Collects handles, with state ids, for every pending state of items not being deleted; within
	 * one item the order is save order, while the order across items follows the hash map.
	 */
	public List<IItemHandle> statesSavedInTxn() {
		List<IItemHandle> result = new ArrayList<IItemHandle>();
		for (PendingRepositoryChange prc : this.pendingRepositoryChanges.values()) {
			if (prc.isDelete()) {
				continue;
			}
			prc.statesSavedInTxn(result);
		}
		return result;
	}
	
	public void deleteItemInTxn (IItemHandle handle, IContributorHandle contrib)
	throws TeamRepositoryException
	{
		// A delete joins the item's existing deferred record when there is one; otherwise an item
		// already deleted in this transaction is reported missing, and a new record is made with
		// the deleting contributor.
		PendingRepositoryChange prc = getPendingRepositoryChange(handle);

		if (prc == null) {
			if (hasBeenDeletedFromRepoInTxn(handle)) {
				throw new ItemNotFoundException(handle);
			}
			prc = new PendingRepositoryChange((ItemHandle) handle, (ContributorHandle) contrib);
			UUID itemId = handle.getItemId();
			pendingRepositoryChanges.put(itemId, prc);
		}
		final TeamRepositoryException origin = new TeamRepositoryException("deferred delete failed"); //$NON-NLS-1$
		// addDelete rejects a second delete and a contributor whose id differs from the one the
		// record was created with, then drops any pending states.
		prc.addDelete(contrib, origin);
		removeOptimisticLock(handle);
		
		/**
		 * Remove the item from the caches now so that a refetch within this
		 * transaction does not find it.
		 */
		queuePendingDelete(prc.handle);
	}
	
	
	/**
	 * Returns one handle per pending deferred delete, built from the item type with a null state
	 * id.
	 */
	public List<IItemHandle>itemsDeletedInTxn()
	{
		List<IItemHandle>result = new ArrayList<IItemHandle>();
		for (PendingRepositoryChange prc : this.pendingRepositoryChanges.values()) {
			if (prc.isDelete()) {
				ItemHandle handle = prc.handle;
				IItemType type = handle.getItemType();
				result.add(type.createItemHandle(handle.getItemId(), null));
			}
		}
		return result;
	}
	
	/**
	 * Add optimistic locking for item (including check if it's even still there).
	 */
	public void abortTxnIfModified (IManagedItemHandle requiredItemState)
	throws TeamRepositoryException
	{
		// Checks now that the item still exists and that its current state matches the required
		// state, then records a lock that preCommitNotify checks again just before commit.
		ManagedItem curState = internalFetchCurrentState (requiredItemState, false, COMPLETE);
		if (curState == null) {
			throw new ItemNotFoundException (requiredItemState);
		}
		final UUID requiredStateId = requiredItemState.getStateId();
		final UUID curStateId = curState.getStateId();
		if (!requiredStateId.equals(curStateId)) {
			throw new StaleDataException (requiredItemState, curState);
		}
		// The empty-message exception only records the request's stack and its handle as data, so
		// a lock failure at pre-commit can be traced back to this call.
		TeamRepositoryException ex = new TeamRepositoryException(""); //$NON-NLS-1$
		ex.setData(requiredItemState);
		OptimisticItemLock lockData = new OptimisticItemLock(requiredItemState, ex);
		UUID itemId = requiredItemState.getItemId();
		this.optimisticLocks.put(itemId, lockData);
	}

	private void removeOptimisticLock(IItemHandle handle){
		optimisticLocks.remove(handle.getItemId());
	}
	
	/**
	 * Visits each item's deferred changes; the order across items follows the hash map and is not
	 * the request order.
	 */
	public void visitPendingChanges(IRepositoryDataMediator.PendingChangesVisitor visitor) {
		for (PendingRepositoryChange prc : this.pendingRepositoryChanges.values()) {
			prc.visitPendingChanges(visitor);
		}
	}

	private PendingRepositoryChange getPendingRepositoryChange(IItemHandle handle)
	{
		UUID itemId = handle.getItemId();
		PendingRepositoryChange prc = pendingRepositoryChanges.get(itemId);
		return prc;
	}

	private boolean hasPendingRepositoryChange(IItemHandle handle)
	{
		UUID itemId = handle.getItemId();
		PendingRepositoryChange prc = pendingRepositoryChanges.get(itemId);
		if (prc != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * The immediate-write methods call this, so one item is never changed by both the immediate
	 * path and the deferred path in the same transaction.
	 */
	private void assertHasNoPendingRepositoryChange(IItemHandle handle)
	throws InternalRepositoryException
	{
		if (hasPendingRepositoryChange(handle)) {
			String message = NLS.bind("Item {0} already has deferred changes, use new API methods.", handle.toString()); //$NON-NLS-1$
			throw new InternalRepositoryException(message);
		}
	}

	/**
	 * Looks only at deferred deletes; hasBeenDeletedFromRepoInTxn also covers immediate deletes
	 * through pendingChangeTypes.
	 */
	private boolean willBeDeletedFromRepoInTxn(IItemHandle handle)
	{
		PendingRepositoryChange prc = getPendingRepositoryChange(handle);
		if (prc == null) {
			return false;
		}
		return prc.isDelete();
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public void createSimpleItem(SimpleItem anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start createSeimpleItem"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", anItem)); //$NON-NLS-1$
		}
			// The order is check, validate, copy, write, cache: the immutable copy is what is
			// written and cached, so the caller's object is neither.
			assertHasNoPendingRepositoryChange(anItem);
			validateItem(anItem);
			anItem = (SimpleItem) createImmutablePersistentCopy(anItem);
			IMediatorService svc = getMediatorServiceFor(anItem);
			Connection conn = getTxConnection();
			svc.saveNew(conn, anItem);
			// Cached as the current state and flagged immutable, so queuePendingState does not
			// copy it again.
			queuePendingState(anItem, true, true /* isImmutable */);

		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end createSeimpleItem ==> ", anItem)); //$NON-NLS-1$
		}
	}

	private IMediatorService getMediatorServiceFor(IItem item) throws TeamRepositoryException {
		// The service is found through the EClass of the item's EObject adapter.
		EObject object = (EObject) item.getAdapter(EObject.class);
		EClass clazz = object.eClass();
		return serviceFor(clazz);
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public void createAuditable(Auditable anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start createAuditable"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", anItem)); //$NON-NLS-1$
		}
			// Same steps as createSimpleItem: refuse an item with deferred changes, validate,
			// copy, insert, then cache the copy as current.
			assertHasNoPendingRepositoryChange(anItem);
			validateItem(anItem);
			anItem = (Auditable) createImmutablePersistentCopy(anItem);
			IMediatorService svc = getMediatorServiceFor(anItem);
			Connection conn = getTxConnection();
			svc.saveNew(conn, anItem);
			queuePendingState(anItem, true, true /* isImmutable */);

		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end createAuditable ==> ", anItem)); //$NON-NLS-1$
		}
	}

	/**
	 * @see IRepositoryDataMediator
	 */	
	public void saveAuditable(Auditable anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start saveAuditable"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", anItem)); //$NON-NLS-1$
		}
		// The start time is kept only for the debug timing of the write.
		long start = now();
			assertHasNoPendingRepositoryChange(anItem);;
			validateItem(anItem);
			anItem = (Auditable) createImmutablePersistentCopy(anItem);
			IMediatorService svc = getMediatorServiceFor(anItem);
			Connection conn = getTxConnection();
			// The current state is read through the cache and must exist; its state id must equal
			// the new state's predecessor, otherwise StaleDataException.
			Auditable predecessorState = (Auditable) fetchItem(anItem, COMPLETE);
			if (predecessorState == null) {
				throw new ItemNotFoundException(anItem);
			}
			if (!predecessorState.getStateId().equals(anItem.getPredecessor())) {
				throw new StaleDataException(anItem, predecessorState);
			}
			// The update is given both the stored predecessor and the new state; afterwards the
			// new state is cached as current and any optimistic lock on the item is dropped.
			svc.update(conn, predecessorState, anItem);
			long elapsed = now() - start;
			if (logger.isDebugEnabled()) {
				logger.debug(Msg.create("--> save Auditable write took: ", new Long(elapsed))); //$NON-NLS-1$
			}
			queuePendingState(anItem, true, true /* isImmutable */);
			removeOptimisticLock(anItem);
			if (logger.isDebugEnabled()) {
				logger.debug("-- end saveAuditable"); //$NON-NLS-1$
			}
	}

	/**
	 * @see IRepositoryDataMediator
	 */	
	public void delete(SimpleItemHandle itemHandle, ContributorHandle contributor)
	throws TeamRepositoryException
	{
			// Immediate delete: refused when the item has deferred changes, since those are
			// replayed only at pre-commit.
			assertHasNoPendingRepositoryChange(itemHandle);
		if (logger.isDebugEnabled()) {
			logger.debug("-- start delete"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", itemHandle)); //$NON-NLS-1$
		}
		// Maps the handle's class to its item class, so the service of the item type is used.
		EClass eClass = getEClassForHandle(itemHandle);
			
			try {
				// The caches drop the item and mark it DELETE before the database delete runs, so
				// a failure in the service delete leaves the caches already updated.
				queuePendingDelete(itemHandle);
				serviceFor(eClass).delete(getTxConnection(), itemHandle, contributor);
			} catch (ItemNotFoundException e){
				logger.error(e);
				throw e;
			}
			
			removeOptimisticLock(itemHandle);
			if (logger.isDebugEnabled()) {
				logger.debug("-- end delete"); //$NON-NLS-1$
			}
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */	
	public void delete(AuditableHandle auditableHandle, ContributorHandle contributor)
	throws TeamRepositoryException
	{
			// Same steps as the simple-item delete: refuse deferred changes, update the caches,
			// then delete through the service.
			assertHasNoPendingRepositoryChange(auditableHandle);
		if (logger.isDebugEnabled()) {
			logger.debug("start delete"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", auditableHandle)); //$NON-NLS-1$
		}
		EClass clazz = getEClassForHandle(auditableHandle);
			
			try {
				queuePendingDelete(auditableHandle);
				serviceFor(clazz).delete(getTxConnection(), auditableHandle, contributor);
			} catch (ItemNotFoundException e){
				logger.error(e);
				throw e;
			}
			
			removeOptimisticLock(auditableHandle);
			if (logger.isDebugEnabled()) {
				logger.debug("-- end delete"); //$NON-NLS-1$
			}
	}
	
	private boolean isReadAccessControlled(AstQuery query) {
		// Access control is off for the admin contributor, for members of the JazzAdmins role, for
		// application-managed or internal root types, and for queries over public types only;
		// otherwise the global read-permission setting decides.
		if (isAdminUserLoggedIn()) {
			return false;
		}
		if (userHasJazzAdminsRole()) {
			return false;
		}
		IItemType itemType = query.getRootItemType();
		
		if (itemType.isApplicationManaged() || itemType.isInternal()) {
			return false;
		}
		if (isQueryBasedOnPublicItemTypes(query)) {
			return false;
		}
		return ContextManagerUtil.INSTANCE.isReadPermissionEnabled();
	}

	/**
	 * Returns <code>true</code> if the query's all the queried item types are PUBLIC, <code>false</code> otherwise.
	 * @param astQuery
	 * @return <code>true</code> if the query's all the queried item types are PUBLIC, <code>false</code> otherwise.
	 */
	private boolean isQueryBasedOnPublicItemTypes(AstQuery astQuery) {
		// Every queried item type must be public; an empty set of types counts as public.
		Set<IItemType> allItemTypes = astQuery.getQueriedItemTypes();
		for (IItemType itemType : allItemTypes) {
			if (!itemType.isPublic()){
				return false;
			}
		}
		
		return  true;
	}

	@SuppressWarnings("deprecation")
	private boolean isAdminUserLoggedIn() {
		// Compares the current contributor with the fixed admin contributor id.
		UUID loggedInContributorId = getLoggedInContributorUUID();
    	return (Contributor.ADMIN_UUID.equals(loggedInContributorId));
    }

    private UUID getLoggedInContributorUUID() {
		// Requires a service context for the current thread.
		final TeamServiceContext context = TeamServiceContext.getCurrent();
    	final UUID loggedInContributorId = (UUID) context.getContributorUUID();
		return loggedInContributorId;
	}
    
    /**
     * Checks <code>JazzAdmins</code> role
     * 
     * @return <code>true</code>, if active user is member of <code>JazzAdmins</code> role, <code>false</code> otherwise.
     */
    private boolean userHasJazzAdminsRole() {
        final ITeamServiceContext context = TeamServiceContext.getCurrent();
        return context.isUserInRole("JazzAdmins"); //$NON-NLS-1$
    }

    /**
	 * @see IRepositoryDataMediator
	 */
	public List<Object[]> queryData(
			IComponentMetadataProviderManagerService cmpms, 
			IMappingService mappingService,
    		AstQuery query, Object[] parms, Boolean overrideReadAccessControl)
    throws InternalRepositoryException, TeamRepositoryException {
		// A null override falls back to the computed setting; otherwise the given value is used
		// directly as the flag that turns read access control on or off.
		if (overrideReadAccessControl == null) {
			return queryData(cmpms, mappingService, query, parms);
		}
		boolean overrideReadAccessControlValue = overrideReadAccessControl.booleanValue();
		return doQueryData(cmpms, mappingService, query, parms, overrideReadAccessControlValue, null);
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public List<Object[]> queryData(
			IComponentMetadataProviderManagerService cmpms, 
			IMappingService mappingService,
    		AstQuery query, Object[] parms)
    throws InternalRepositoryException, TeamRepositoryException {
		// Read access control is worked out from the query and the current user before SQL is
		// generated.
		boolean isReadAccessEnabled = isReadAccessControlled(query);
		return doQueryData(cmpms, mappingService, query, parms, isReadAccessEnabled, null);
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public List<Object[]> queryData(
			IComponentMetadataProviderManagerService cmpms, 
			IMappingService mappingService,
    		AstQuery query, Object[] parms, UUID[] contextIds)
    throws InternalRepositoryException, TeamRepositoryException {
		// Same as the plain query, but the caller's context ids also go to the SQL generator and
		// the generated query.
		boolean isReadAccessEnabled = isReadAccessControlled(query);
		return doQueryData(cmpms, mappingService, query, parms, isReadAccessEnabled, contextIds);
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public List<Object[]> doQueryData(
			IComponentMetadataProviderManagerService cmpms, 
			IMappingService mappingService,
    		AstQuery query, Object[] parms, 
    		boolean isReadAccessControlEnabled,
    		UUID[] contextIds)
    throws InternalRepositoryException, TeamRepositoryException {

		if (logger.isDebugEnabled()) {
			logger.debug("-- start queryData"); //$NON-NLS-1$
			logger.debug(Msg.create("query => ", query)); //$NON-NLS-1$
			logger.debug(Msg.create("parms => ", parms)); //$NON-NLS-1$
		}
    	
    	List<Object[]> result = null;
    	long start = -1;
    	long elapsed = -1;
        SqlQuery aResult = null;
        
        // The well-formedness check runs outside the try, so a malformed query fails without the
        // error log written below.
        query.isWellFormedCheck();
        try {
            // setup temp tables and bind data if needed
        	Connection conn = getTxConnection();
        	// In-list values are loaded into temporary tables on the transaction connection before
        	// SQL generation, and the generator is told about them.
        	InListValueTempTableManager temps = new InListValueTempTableManager(query, cmpms.getDbProvider());
        	temps.build(conn);

        	SqlQueryGenerator aGenerator = new SqlQueryGenerator(cmpms, mappingService, query, isReadAccessControlEnabled, contextIds);
        	aGenerator.inListTempTables(temps);
            aResult = aGenerator.generate();
            
            // The generated SQL's output shape sets the return types on the query, so the caller
            // can read the result columns correctly.
            query.setReturnTypes(aResult.toQueryTypeOutputShape());
            aResult.userSuppliedContextInfo(contextIds);
            start = now();
            String trueSQL = aResult.query();
			// Parameters are expanded to match the generated SQL, and the query's result limit
			// caps the number of rows fetched.
			int[] parameterTypes = aResult.expandedParmTypes();
            Object[] expandedParameters = aResult.expandedParms(parms);
            int[] outputShape = aResult.oldOutputShape();
            int maxRows = query.getResultLimit();
            result = MediatorUtils.fetchData(
            		conn, trueSQL, parameterTypes, expandedParameters, outputShape, maxRows);
            // clean up temp tables
            temps.drop(conn);
            elapsed = now() - start;
        } catch (InternalRepositoryException e) {
            toErrorLog(query, aResult, parms);
            logger.error("InternalRepositoryException processing query", e); //$NON-NLS-1$
            throw new InternalRepositoryException(NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.RepositoryExceptionDuringQuery"),
			        query.toJavaString()), e);
        }catch (RuntimeException e) {
            toErrorLog(query, aResult, parms);
            logger.error(NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.RuntimeExeceptionDuringQuery"),
			        query.toJavaString()), e);
            throw e;
        }

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("--> query read took: ").append(elapsed).toString()); //$NON-NLS-1$
			logger.debug("-- end queryData"); //$NON-NLS-1$
		}

		if (logger.isDebugEnabled()) {
			logger.debug("-- end queryData"); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Centralized logging to help manage exceptional conditions.
	 *
	 * @param q
	 * @param aResult
	 * @param args
	 */
	@SuppressWarnings("unused")
	private void toErrorLog(AstQuery q, SqlQuery aResult, Object...args) {
		StringBuffer b = new StringBuffer();
		// Writes the query's two string forms and each parameter numbered from 1, so parameters
		// {"a", 5} appear as "parm 1: a" and "parm 2: 5"; a null SqlQuery means generation failed
		// before any SQL existed.
		b.append("Failing ast query\n-----------")  //$NON-NLS-1$
		 .append(q.toJavaString())
		 .append("\n-----------\n") //$NON-NLS-1$
		 .append(q.toDynamicJavaString())
		 .append("\n-----------\n"); //$NON-NLS-1$
		for (int i=0; i<args.length; i++) {
			b.append(NLS.bind("parm {0}: {1}", i+1, args[i])); //$NON-NLS-1$
		}
		if (aResult == null) {
			b.append("failed to generate sql!"); //$NON-NLS-1$
		} else {
			b.append('\n')
			 .append(aResult.query());
		}
		logger.error(b);
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public void createUnmanagedItem(UnmanagedItem anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start createVersionable"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", anItem)); //$NON-NLS-1$
		}
			// Same steps as the other creates, but the copy is cached only as a state and not as a
			// current item, since unmanaged items have no current state.
			assertHasNoPendingRepositoryChange(anItem);
			validateItem(anItem);
anItem = (UnmanagedItem) createImmutablePersistentCopy(anItem);
			IMediatorService svc = getMediatorServiceFor(anItem);
			Connection conn = getTxConnection();
			svc.saveNew(conn, anItem);
			queuePendingState(anItem, false, true /* isImmutable */);

		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end createVersionable ==> ", anItem)); //$NON-NLS-1$
		}
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public void saveUnmanagedItem(UnmanagedItem anItem) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start saveVersionable"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", anItem)); //$NON-NLS-1$
		}
			// Unmanaged saves are written through save with no predecessor or stale check and no
			// optimistic lock removal, then cached as a state only.
			assertHasNoPendingRepositoryChange(anItem);;
			validateItem(anItem);
anItem = (UnmanagedItem) createImmutablePersistentCopy(anItem);
			IMediatorService svc = getMediatorServiceFor(anItem);
			Connection conn = getTxConnection();
			svc.save(conn, anItem);
			queuePendingState(anItem, false, true /* isImmutable */);

		if (logger.isDebugEnabled()) {
			logger.debug("-- end saveVersionable"); //$NON-NLS-1$
		}
	}
	
	
	
	/**
	 * Used to pick out the uuid parts of a UnmanagedItemHandle array.
	 *
	 * @param handles
	 * @return the uuid values of the item ids
	 */
	public static String[] toItemIdValues(UnmanagedItemHandle[] handles) {
		// Returns the item id strings in the same order as the handles; an empty array gives an
		// empty result.
		String[] values = new String[handles.length];
		for (int i=0; i<handles.length; i++) {
			UnmanagedItemHandle handle = handles[i];
			values[i] = handle.getItemId().getUuidValue();
		}
		return values;
	}

	private ContentStorage newContentStorage() throws InternalRepositoryException {
		// A new storage object is made on each call and bound to the connection and rewriter in
		// use at that moment.
		return new ContentStorage(this.getTxConnection(), getQueryRewriter(), cmpms.getDbProvider());
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public boolean contentExists(UUID contentID) throws InternalRepositoryException {
		boolean result = false;
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start contentExists ==> ", contentID)); //$NON-NLS-1$
		}
		// Storage failures are logged and rethrown as InternalRepositoryException with the content
		// id in the message.
		try{
			ContentStorage fs = newContentStorage();
			result = fs.contentExists(contentID);
		} catch (ContentStorageException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToCheckContentExists" ), contentID);   //$NON-NLS-1$
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("-- end contentExists, returning =>").append(result).toString()); //$NON-NLS-1$
		}
		return result;
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public void saveContent(StoredContent aContent) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start saveFileContents ==> ", aContent)); //$NON-NLS-1$
		}
		ContentStorage fs = newContentStorage();
		try {
			// The save must report exactly one row written; any other count is logged and raised
			// as an error.
			int i = fs.saveContent(aContent);
			if (i != 1) {
				String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.UnableToSave"), aContent);   //$NON-NLS-1$
				logger.error( msg);
				throw new InternalRepositoryException(msg);
			}
		} catch (ContentStorageException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToSave"), aContent);   //$NON-NLS-1$
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("--end saveFileContents");//$NON-NLS-1$
		}
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public void readContent(UUID uuid, IStoredContentExtractor ex) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start readFileContents ==> ", uuid.getUuidValue())); //$NON-NLS-1$
		}
		try{
			// Read failures are logged and rewrapped with the content id.
			ContentStorage fs = newContentStorage();
			fs.readContent(uuid, ex);
			if (logger.isDebugEnabled()) {
				logger.debug("--end saveFileContents");//$NON-NLS-1$
			}
		} catch (TeamRepositoryException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToRead" ), uuid.getUuidValue());   //$NON-NLS-1$
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public UUID getContentDeltaPredecessor(UUID uuid) throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start getContentDeltaPredecessor ==> ", uuid.getUuidValue())); //$NON-NLS-1$
		}
		try{
			// Returns the content this content's delta was made from, as recorded by storage;
			// storage failures are rewrapped.
			ContentStorage fs = newContentStorage();
			UUID predID = fs.getDeltaPredecessor(uuid);
			if (logger.isDebugEnabled()) {
				logger.debug("--end getContentDeltaPredecessor");//$NON-NLS-1$
			}
            return predID;
		} catch (ContentStorageException e) {
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToGetDeltaPredecessor" ), uuid.getUuidValue());   //$NON-NLS-1$
			logger.error(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void rememberFutureContent(
			String contentType, 
			LineDelimiter lineDelimiter, 
			UUID contentId, 
			UUID parentId, 
			InputStream in,
            long length, 
            long storedLength,
            CompressionMethod compressionMethod,
            HashCode contentHashCode,
            String encoding
		)
	throws TeamRepositoryException {
		// Future content is stored unconfirmed and owned by the current contributor, recorded with
		// the Contributor type's database id, until an item claims or confirms it.
		UUID contributorId = TeamServiceContext.getCurrent().getContributorUUID();
        int contributorTypeDBId = ItemTypesToDBIDs.INSTANCE.getDBID(IContributor.ITEM_TYPE);
        boolean confirmed = false;
        StoredContent storedContent = new StoredContent(contentId, confirmed, contributorId, contributorTypeDBId, 
                in, length, storedLength, contentType, lineDelimiter, null, parentId, compressionMethod,
                contentHashCode, encoding);
            

        saveContent(storedContent);
	}
	

	public void claimOrConfirmContent(Item item, Content content, boolean isImport)
	throws TeamRepositoryException
	{
		// The owning item's type goes to storage as its database id; when storage reports the
		// content missing, the error names both the item and the content.
		ContentStorage fs = newContentStorage();
    	int owningItemTypeDBId = ItemTypesToDBIDs.INSTANCE.getDBID(item.getItemType());
    	boolean contentExists = fs.claimOrConfirmContent(content, item.getItemId(), owningItemTypeDBId, isImport);
    	if(!contentExists) {
			String message = NLS.bind("Referenced content does not exist\n  item = {0}\n  content = {1}", item.toString(), content.toString()); //$NON-NLS-1$
			throw new TeamRepositoryException(message);
    	}
	}
	
	/**
	 * Fetch the stored metadata of the given contents.
	 *
	 * @param contents
	 * @return the stored content metadata
	 * @throws TeamRepositoryException
	 */
	@Override
    public List<StoredContent> getContentMetadata(List<?> contents)
			throws TeamRepositoryException 
	{
		ContentStorage fs = newContentStorage();
		return fs.getContentMetadata(contents);
	}
	
	public void fetchContent(
			UUID contentId,
            IRepositoryDataMediator.IContentReceiver callback,
            IContentReadPermissionChecker contentReadPermissionChecker)
	throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- start fetchContent ==> ", contentId)); //$NON-NLS-1$
		}
		try{
			ContentStorage fs = newContentStorage();
			// One content id is visited through the same path used for lists; the permission
			// checker is given this mediator before the visit so it can read data through it.
			List<UUID> contentIdList = Collections.singletonList(contentId);
            contentReadPermissionChecker.setRepositoryDataMediator(this);
            fs.visitContentById(contentIdList, /* newlyStored */ true, callback, contentReadPermissionChecker);
			if (logger.isDebugEnabled()) {
				logger.debug("--end fetchContent");//$NON-NLS-1$
			}
		} catch (TeamRepositoryException e) {
			// Failures are logged at info level and rethrown as InternalRepositoryException naming
			// the content id.
			String msg = NLS.bind(Messages.getServerString("RdbRepositoryDataMediator.FailedToFetch" ), contentId.getUuidValue());   //$NON-NLS-1$
			logger.info(msg, e);
			throw new InternalRepositoryException(msg, e);
		}
	}
	
	public void cleanupUnclaimedContent(long maxUnclaimedAgeMs) throws InternalRepositoryException {
		// Unclaimed content older than the given age in milliseconds is removed on the transaction
		// connection; SQL errors are wrapped.
		UnclaimedContentCleanup ucc = new UnclaimedContentCleanup(maxUnclaimedAgeMs);
		try {
			ucc.run(getTxConnection(), getQueryRewriter());
		} catch (SQLException e) {
			throw new InternalRepositoryException(e);
		}
	}
	

	
	private long now() {
		return System.currentTimeMillis();
	}
	
	/* ************** Migration tools ************************************/
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public UUID[] findAllItemIdsForType(EClass type)
	throws InternalRepositoryException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("start findAllItemIdsForType"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		// Migration lookups use the connection field directly and turn the service's list into an
		// array of the same size.
		List uuidList = migrationServiceFor(type).findAllItemIds(txConnection);
		UUID[] uuidArray = new UUID[uuidList.size()];
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findAllItemIdsForType"); //$NON-NLS-1$
		}
		return (UUID[])uuidList.toArray(uuidArray);
	}
	
	public UUID[] findItemIdsModifiedBeforeForType(EClass type, Timestamp modifiedBefore) 
	throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start findItemIdsModifiedBefore"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		// Returns the ids of items of the type modified before the given time, as found by the
		// type's migration service.
		List modifiedItems = migrationServiceFor(type).findItemIdsModifiedBefore(txConnection, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findItemIdsModifiedBefore"); //$NON-NLS-1$
		}
		UUID[] modifiedItemIds = new UUID[modifiedItems.size()];
		return (UUID[])modifiedItems.toArray(modifiedItemIds);
	}

	public UUID[] findItemIdsModifiedBetweenForType(EClass type, Timestamp modifiedSince, Timestamp modifiedBefore)
	throws InternalRepositoryException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("start findModifiedItemIdsForType"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		// Returns the ids of items modified in the given time range; how the bounds are treated is
		// up to the migration service.
		List modifiedItems = migrationServiceFor(type).findItemIdsModifiedBetween(
			txConnection, modifiedSince, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findModifiedItemIdsForType"); //$NON-NLS-1$
		}
		UUID[] modifiedItemIds = new UUID[modifiedItems.size()];
		return (UUID[])modifiedItems.toArray(modifiedItemIds);
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public UUID[] findDeletedItemIdsForType(EClass type, Timestamp modifiedSince, Timestamp modifiedBefore)
	throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start findDeletedItemsForType"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		// Returns the ids of items of the type deleted in the given time range.
		List deletedItems = migrationServiceFor(type).findDeletedItemIds(txConnection, modifiedSince, modifiedBefore);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findDeletedItemsForType"); //$NON-NLS-1$
		}
		UUID[] deletedItemIds = new UUID[deletedItems.size()];
		return (UUID[])deletedItems.toArray(deletedItemIds);
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public List findAllItemAndContextIds(EClass type) throws InternalRepositoryException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("start findAllItemIdsForType"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		// Returns the migration service's list of item and context ids unchanged.
		List itemAndContextIdList = migrationServiceFor(type).findAllItemAndContextIds(txConnection); 
		if (logger.isDebugEnabled()) {
			logger.debug("-- end findAllItemIdsForType"); //$NON-NLS-1$
		}
		return itemAndContextIdList;
	}
		
	/**
	 * @see IRepositoryDataMediator
	 */
	public IItemHandle[] fetchModifiedStatesBefore(EClass type, UUID itemId, Timestamp modifiedBefore) 
	throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start fetchModifiedStates"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		// Returns handles for the states of one item modified before the given time.
		List modifiedStates = 
			migrationServiceFor(type).fetchModifiedStatesBefore(
					txConnection, itemId, modifiedBefore); 
		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchModifiedStatesBefore"); //$NON-NLS-1$
		}
		IItemHandle[] modifiedStateHandles = new IItemHandle[modifiedStates.size()];
		return (IItemHandle[]) modifiedStates.toArray(modifiedStateHandles);
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public IItemHandle[] fetchModifiedStates(EClass type, UUID itemId, Timestamp modifiedSince, Timestamp modifiedBefore) 
	throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start fetchModifiedStates"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", type)); //$NON-NLS-1$
		}
		// Returns handles for the states of one item modified in the given time range.
		List modifiedStates = 
			migrationServiceFor(type).fetchModifiedStates(
					txConnection, itemId, modifiedSince, modifiedBefore); 
		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchModifiedStates"); //$NON-NLS-1$
		}
		IItemHandle[] modifiedStateHandles = new IItemHandle[modifiedStates.size()];
		return (IItemHandle[]) modifiedStates.toArray(modifiedStateHandles);
	}
	
	/**
	 * Reduce each distinct item to the requested properties (if not complete),
	 * make it immutable and protected, and put it back in place in the list.
	 *
	 * @param items the items to be prepared
	 * @param properties - set of properties to keep
	 */
	@SuppressWarnings("unchecked")
	private <T extends Item> void reduceAndProtect(ArrayList<T> items, String[] properties) 
		throws InternalRepositoryException
	{
		// An identity map keeps an object that appears at several positions from being processed
		// twice; for a COMPLETE request on [A, B, A], A is made immutable and protected once, and
		// later positions keep the same object.
		IdentityHashMap<T, Boolean> processed = new IdentityHashMap<T, Boolean>();
		ListIterator<T> itr = items.listIterator();
		while (itr.hasNext()) {
			T item = itr.next();
			if (item == null) {
				continue;
			}
			if (processed.containsKey(item)) {
				continue;
			}
			processed.put(item, Boolean.TRUE);
			
			// COMPLETE is compared by reference, so only that constant counts as complete; another
			// array holding the same names is treated as a reduction request.
			if (properties != COMPLETE) {
				item = (T) MediatorUtils.reduceItemToRequestedProperties(item, properties);
			}
			item.makeImmutable();
			item.protect();
			// Only the first position holding an object receives the reduced item.
			itr.set(item);
		}
	}

	/**
	 * Make items immutable and protect them, in place.
	 *
	 * @param items the collection to make immutable
	 */
	private <T extends IItem> void makeImmutableAndProtect(Collection<T> items)
	{
		// Null entries, such as items not found, are skipped and left in place.
		for (T item : items) {
			if (item == null) {
				continue;
			}
			item.makeImmutable();
			item.protect();
		}
	}
	
	/**
	 * Make the item immutable and protect it, in place.
	 *
	 * @param item
	 * @return the same item
	 */
	private <T extends IItem> T makeImmutableAndProtect(T item)
	{
		if (item == null) {
			return null;
		}
		item.makeImmutable();
		item.protect();
		return item;
	}

	/**
	 * Checks the transactional current cache for the item, copying it if
	 * requested or if only some properties are wanted.
	 *
	 * @param handle
	 * @param makeCopy
	 * @param properties
	 * @return the current state, or null if there is none
	 * @throws TeamRepositoryException
	 */
	private ManagedItem internalFetchCurrentState(
			IManagedItemHandle handle,
			boolean makeCopy,
			String[] properties)
	throws TeamRepositoryException
	{

		Connection conn = getTxConnection();
		// getCurrentTransactionStatus throws when no transaction is active, so current-state reads
		// work only inside one.
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();

		// A partial-property request always asks the cache for a copy, and the requested
		// properties are then kept on that copy.
		if (properties != COMPLETE) {
			makeCopy = true;
		}
		ManagedItem item = this.currentCache2.get(handle, conn, curTxnStatus, makeCopy);
		if (item == null) {
			return null;
		}
		if (properties != COMPLETE) {
			item = (ManagedItem) MediatorUtils.reduceItemToRequestedProperties(item, properties);
		}

		return item;
	}

	/**
	 * Tells whether this transactional view has been deleted from the
	 * repository (by this transaction).
	 *
	 * @param handle
	 * @return true <=> has been deleted, cannot exist outside of transaction
	 */
	private boolean hasBeenDeletedFromRepoInTxn(IItemHandle handle)
	{
		// True only for a DELETE mark, which both immediate deletes and deferred deletes set
		// through queuePendingDelete; the map is built by ItemUtil.createItemIdKeyMap.
		ChangeType type = this.pendingChangeTypes.get(handle);
		if (type == ChangeType.DELETE) {
			return true;
		}
		return false;
	}

	/**
	 * Make an immutable, protected copy that does not share implementation
	 * details with the argument.
	 *
	 * @param anItem the item to copy
	 * @return an immutable, protected copy
	 */
	@SuppressWarnings("unchecked")
	private Item createImmutablePersistentCopy (Item anItem)
	{
		EObject original = (EObject) anItem.getAdapter(EObject.class);
		// The copy is made from the item's EObject adapter, so the caller's object is neither
		// changed nor shared with the caches.
		EObject immutableCopy = ItemEmfUtils.copyPersistent(original);
		Item itemCopy = (Item) immutableCopy;
		
		// Simple items have their predecessor set on the copy from the original.
		if (anItem.isSimple()) {
			((SimpleItem)itemCopy).setPredecessor(((SimpleItem)anItem).getPredecessor());
		}
		// The copy is made immutable and protected before it is returned.
		itemCopy.makeImmutable();
		itemCopy.protect();
		
		return itemCopy;
	}
	
	private void queuePendingDelete(ItemHandle handle)
	throws InternalRepositoryException
	{
		// The full item is reduced to its handle so the DELETE mark is keyed by a handle; managed
		// items leave the current cache, and every item leaves the state cache.
		handle =  getItemHandle(handle);
		this.pendingChangeTypes.put(handle, ChangeType.DELETE);
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		if (!handle.isUnmanaged()) {
			this.currentCache2.delete((IManagedItemHandle) handle, curTxnStatus);
		}
		this.stateCache2.delete(handle, curTxnStatus);
	}
	
	/**
	 * Puts the item into the transactional caches.  If it is not flagged as
	 * immutable, an immutable, protected copy is cached in its place.
	 *
	 * @param newItem
	 * @param isCurrent
	 * @param isImmutable
	 * @throws InternalRepositoryException
	 */
    public void queuePendingState(Item newItem, boolean isCurrent, boolean isImmutable) 
	throws InternalRepositoryException
	{
    	// The caches take the state first, then the item is marked SAVE, which replaces any
    	// earlier DELETE or INCOMPLETE_SAVE mark for it.
    	updateCachesWithPendingState(newItem, isCurrent, isImmutable);
    	this.pendingChangeTypes.put(newItem.getItemHandle(), ChangeType.SAVE);
	}
    
	public void updateCachesWithPendingState(Item newItem, boolean isCurrent, boolean isImmutable)
    throws InternalRepositoryException {
    	ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		if (curTxnStatus == null) {
			throw new InternalRepositoryException("Must be in a transaction");
		}
		// A state not flagged immutable is replaced by an immutable, protected copy, so the
		// caller's object never enters the caches.
		if (!isImmutable) {
			Item temp = createImmutablePersistentCopy(newItem);
			newItem = temp;
		}
		// Only managed items have a current state, so a current update requires a ManagedItem;
		// every state also goes to the state cache.
		if (isCurrent) {
			currentCache2.replace((ManagedItem) newItem, curTxnStatus);
		}
		stateCache2.add(newItem, curTxnStatus);
    }
	
	/**
	 * Shared code for getting a proper transaction to put pending states and fetch
	 * them during a transaction.
	 * 
	 * @return the status of the active transaction
	 * @throws IllegalStateException if there is no active transaction
	 */
	private ITransactionStatus getCurrentTransactionStatus()
	{
		// A transaction counts as active when its status exists and is not done; otherwise
		// IllegalStateException is raised.
		ITransactionStatus curTxnStatus = RepositoryDatabase.getCurrentDatabase().getCurrentTransactionStatus();
		if (curTxnStatus != null && !curTxnStatus.isDone()) {
			return curTxnStatus;
		} 
		throw new IllegalStateException("Should be in an active transaction");
	}
	
	public void preCommitNotify() throws TeamRepositoryException {
		// Identity map from each request's handle or state object to its origin exception, filled
		// while changes replay and locks apply so a failure can be traced back to its request.
		Map<IItemHandle, TeamRepositoryException> requestOrigins = new IdentityHashMap<IItemHandle, TeamRepositoryException>();
		Connection conn = getTxConnection();
		try {
			try {
				// Flushing is turned off while the deferred changes replay, and turned back on in
				// the finally block whatever happens.
				FlushingMediatorService.disableFlush();
				// Each item's deferred changes are written; the map's iteration order decides the
				// order across items.
				for (PendingRepositoryChange prc : this.pendingRepositoryChanges.values()) {
					prc.execute(conn, requestOrigins);
				}
				// Deferred changes are cleared only after all of them replay without error; after
				// a failure they remain for rolledBack.
				pendingRepositoryChanges.clear();
			} finally {
				FlushingMediatorService.enableFlush();
			}
			// Row changes queued by the replay are executed before the locks are checked, so each
			// lock check runs after all deferred writes.
			IRowReceiver.Locator.executePendingChanges();
			
			// Each lock rereads the item's current state and fails if the item is gone or has
			// moved on; locks are cleared only when all of them pass.
			for (OptimisticItemLock lockData : this.optimisticLocks.values()) {
			    lockData.applyLock(requestOrigins);
			}
			this.optimisticLocks.clear();
		}
		/* Rewrap these with the origin of the deferred request for easier
		 * identification and diagnosis.
		 */
		catch (StaleDataException ex) {
			// Each failure is rethrown with the same exception type it had, and its cause is the
			// origin exception of the request that failed, or "Unknown origin" when none can be
			// matched.
			TeamRepositoryException wrapped = wrapWithOrigin(ex, requestOrigins);
			throw new StaleDataException(DEFERRED_OPERATION_FAILED, wrapped);
		}
		catch (ItemNotFoundException ex) {
			TeamRepositoryException wrapped = wrapWithOrigin(ex, requestOrigins);
			throw new ItemNotFoundException(DEFERRED_OPERATION_FAILED, wrapped);
		}
		catch (InternalRepositoryException ex) {
			TeamRepositoryException wrapped = wrapWithOrigin(ex, requestOrigins);
			throw new InternalRepositoryException(DEFERRED_OPERATION_FAILED, wrapped);
		}
		catch (TeamRepositoryException ex) {
			TeamRepositoryException wrapped = wrapWithOrigin(ex, requestOrigins);
			throw new TeamRepositoryException(DEFERRED_OPERATION_FAILED, wrapped);
		}
		catch (UncheckedRepositoryException ex) {
			TeamRepositoryException wrapped = wrapWithOrigin(ex, requestOrigins);
			throw new UncheckedRepositoryException(wrapped);
		}
		/**
		 * Invalidate the cached states of items marked for invalidation
		 * after the transaction.
		 */
		Iterator<Map.Entry<IItemHandle, ChangeType>> itr = pendingChangeTypes.entrySet().iterator();
		// After a successful pre-commit, only the items marked INCOMPLETE_SAVE are invalidated in
		// both caches; SAVE and DELETE marks are just cleared.
		while (itr.hasNext()) {
			Map.Entry<IItemHandle, ChangeType> entry = itr.next();
			IItemHandle handle = entry.getKey();
			ChangeType type = entry.getValue();
			if (type != ChangeType.INCOMPLETE_SAVE) {
				continue;
			}
			invalidateCachedItem(handle);
		}
		
		// happy path -- no exception
		pendingChangeTypes.clear();
		
	}
	
	private TeamRepositoryException wrapWithOrigin(Throwable t, 
			Map<IItemHandle, TeamRepositoryException> requestOrigins) {
		// The failure becomes the cause of the matching origin; each origin is created without a
		// cause, as Throwable.initCause allows only one.
		TeamRepositoryException origin = findRequestOrigin(t, requestOrigins);
		if (origin == null) {
			return new TeamRepositoryException("Unknown origin", t);
		}
		origin.initCause(t);
		return origin;
	}
	
	private static TeamRepositoryException findRequestOrigin(Throwable t, 
			Map<IItemHandle, TeamRepositoryException> requestOrigins) {
		// Walks the cause chain. An exception carrying an ItemHandle first tries an exact identity
		// lookup; failing that, the first key with the same item id gives an approximate origin.
		// When different exceptions in the chain point to different approximate origins, for
		// example the handles of two different items, null is returned.
		boolean tooManyApproxOrigins = false;
		TeamRepositoryException approxOrigin = null;
		while (t != null) {
			if (t instanceof TeamRepositoryException) {
				TeamRepositoryException ex = (TeamRepositoryException) t;
				Object data = ex.getData();
				if (data != null && data instanceof ItemHandle) {
					ItemHandle handle = (ItemHandle) data;
					TeamRepositoryException origin = requestOrigins.get(handle);
					if (origin != null) {
						return origin;
					}
					if (!tooManyApproxOrigins) {
						for (IItemHandle h : requestOrigins.keySet()) {
							if (!h.sameItemId(handle)) {
								continue;
							}
							if (approxOrigin == null) {
								approxOrigin = requestOrigins.get(h);
							} else if (approxOrigin != requestOrigins.get(h)) {
								tooManyApproxOrigins = true;
							}
							break;
						}
					}
				}
			}
			t = t.getCause();
		}
		if (approxOrigin == null) {
			return null;
		}
		if (tooManyApproxOrigins) {
			return null;
		}
		return approxOrigin;
	}

	/**
	 * Does bookkeeping for caches and data structures that are transienct
	 * so that they won't live any longer than the transaction.
	 */
	private void postTxnCacheCleanup()
	{
		// Only the change marks are cleared here; deferred changes and locks are cleared by
		// preCommitNotify or rolledBack.
		pendingChangeTypes.clear();
	}
	
	public void postCommitNotify() throws TeamRepositoryException {
		postTxnCacheCleanup();
	}
	
	/**
	 * Marks the item so that its cached states are invalidated before commit,
	 * unless it is being deleted in this transaction.
	 */
	public void invalidateCachedItemAfterTxn(IManagedItemHandle itemHandle)
	throws InternalRepositoryException
	{
		// A DELETE mark is kept, since a deleted item has nothing to invalidate; any other mark
		// becomes INCOMPLETE_SAVE, and a later queuePendingState for the item overwrites it with
		// SAVE.
		ItemHandle handle = getItemHandle(itemHandle);
		ChangeType type = this.pendingChangeTypes.get(handle);
		if (type == ChangeType.DELETE) {
			return;
		}
		this.pendingChangeTypes.put(handle, ChangeType.INCOMPLETE_SAVE);
	}
	
	public void invalidateCachedItem(IItemHandle itemHandle) {
		// Invalidates at once: managed items in the current cache, and every item in the state
		// cache.
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		if (!itemHandle.isUnmanaged()) {
			currentCache2.invalidate((IManagedItemHandle) itemHandle, curTxnStatus);
		}
		stateCache2.invalidate(itemHandle, curTxnStatus);
	}
	
	public void invalidateCachedState(IItemHandle itemHandle) {
		// Only unmanaged handles are accepted; any other handle raises IllegalArgumentException.
		if (! itemHandle.isUnmanaged()) {
			throw new IllegalArgumentException();
		}
		stateCache2.invalidateState(itemHandle, getCurrentTransactionStatus());
	}
	
	public void rolledBack() {
		// Queued row changes are discarded, and the change marks, deferred changes and locks are
		// all dropped; the transactional caches are not touched here.
		IRowReceiver.Locator.discardPendingChanges();
		postTxnCacheCleanup();
		pendingRepositoryChanges.clear();
		optimisticLocks.clear();
	}
	
	/**
	 * This will update (or overwrite) the corresponding database row
	 * with the data in this simple item.
	 *
	 * @param anItem the new data
	 * @throws TeamRepositoryException
	 */
	public SimpleItem updateSimpleItem (SimpleItem anItem)
	throws TeamRepositoryException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("start saveSimpleItem");
			logger.debug(Msg.create("parm => ", anItem));
		}
				
		// Only complete items can be written, since the update replaces the stored data.
		if (!anItem.isComplete()) {
			throw new InternalRepositoryException("Expected item to be complete, not partial");
		}
		long start = now();
		assertHasNoPendingRepositoryChange(anItem);
			validateItem(anItem);
			EClass clazz = ((EObject) anItem).eClass();
			IMediatorService svc = serviceFor(clazz);

			Connection conn = getTxConnection();
			// The predecessor id is read from the caller's item before copying, and the stale
			// check below uses that value.
			UUID predecessorStateId = anItem.getPredecessor();
			anItem = (SimpleItem) createImmutablePersistentCopy(anItem);
			
			/**
			 * Fetch the current state so it can be checked against the
			 * predecessor of the new data; a stale writer must not
			 * overwrite the item.
			 */
			SimpleItem predecessorState = (SimpleItem) fetchItem(anItem, COMPLETE);
			// The current state comes from the cache and must exist; its state id must equal the
			// recorded predecessor, so a writer working from an older state fails with
			// StaleDataException.
			if (predecessorState == null) {
				throw new ItemNotFoundException(anItem);
			}
			if (!predecessorState.getStateId().equals(predecessorStateId)) {
				throw new StaleDataException(anItem, predecessorState);
			}

			
			svc.update(conn, predecessorState, anItem);
			// The state is queued with isImmutable false, so queuePendingState caches a second
			// copy, while the copy written to the database is the one returned.
			queuePendingState(anItem, true, false);
			removeOptimisticLock(anItem);
			long elapsed = now() - start;
			if (logger.isDebugEnabled()) {
				logger.debug(Msg.create("--> save SimpleItem write took: ", new Long(elapsed)));
			}
			if (logger.isDebugEnabled()) {
				logger.debug("-- end saveSimpleItem");
			}
			return anItem;
	}
	
	/**
	 * Only returns the item if it is already in the cache.
	 */
	public ManagedItem fetchItemIfCached(IManagedItemHandle handle) throws TeamRepositoryException
	{
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		// Only the cache is consulted, with no database read; null means the item is not cached
		// for this transaction.
		ManagedItem cachedItem = this.currentCache2.getIfPresent(handle, curTxnStatus, this.makeCopiesOfCachedItems);
		return cachedItem;
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public List<Item> fetchItems (List<IItemHandle> handles)
	throws TeamRepositoryException
	{
		// The handles are assumed to be managed; the cache returns one entry per handle, and the
		// results are made immutable and protected, skipping nulls.
		@SuppressWarnings("unchecked")
		List<IManagedItemHandle> correctHandles = (List) handles;
		Connection conn = getTxConnection();
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		@SuppressWarnings("unchecked")
		List<ManagedItem> managedItems = (List) this.currentCache2.get(correctHandles, conn, curTxnStatus, this.makeCopiesOfCachedItems);
		List<Item> items = new ArrayList<Item>(managedItems);
		makeImmutableAndProtect(items);
		return items;
	}
	
	@SuppressWarnings("unchecked")
	public List<Item> fetchStates(List<? extends IItemHandle> stateHandles, String[] properties) throws TeamRepositoryException
	{
		Connection conn = getTxConnection();
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		// check if all of the handles are for type Item, not SimpleItem.
        for (IItemHandle stateHandle : stateHandles) {
            // Simple item handles are rejected before any fetch, since the state cache holds only
            // auditable and unmanaged states.
            if (stateHandle.isSimple()) {
                    throw new TeamRepositoryException("Handle must be for Auditable or UnmanagedItem"); //$NON-NLS-1$
            }
        }
        Collection<IItemHandle> stateHandles2 = (Collection<IItemHandle>) stateHandles;
		// The cache's list is used in place as an ArrayList; copies are asked for when configured
		// or when only some properties are wanted, and each state is then reduced and protected.
		ArrayList<Item> itemStates = (ArrayList) this.stateCache2.get(stateHandles2, 
				conn, curTxnStatus, this.makeCopiesOfCachedItems || properties != COMPLETE);
		reduceAndProtect(itemStates, properties);
		return itemStates;
	}

	public Item fetchItem(ItemHandle itemHandle, String[] properties) throws TeamRepositoryException 
	{
		// Reads the current state through the cache, copying when configured or for partial
		// requests, then makes it immutable and protected; null means the item was not found.
		Item item = internalFetchCurrentState((IManagedItemHandle)itemHandle, this.makeCopiesOfCachedItems || properties != COMPLETE, properties);
		item = makeImmutableAndProtect(item);
		return item;
	}
	
	private Item doFetchItem (IItemHandle itemHandle, String[] properties)
	throws InternalRepositoryException
	{
		// Reads the current state by item id from the database through the type's service,
		// bypassing the caches and any deferred changes.
		long start = now();
		EClass clazz = getEClassForHandle(itemHandle);
		IMediatorService mediatorService = serviceFor(clazz);
		Connection conn = getTxConnection();
		UUID itemId = itemHandle.getItemId();
		Item item = mediatorService.fetchCurrent(conn, itemId, properties);
		long elapsed = now() - start;
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("--> fetchItem read took: ").append(elapsed).toString());
		} 
		return item;
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public List<ManagedItem> fetchItems (ItemType itemType, List<UUID> itemIds, String[] properties)
		throws TeamRepositoryException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("-- start fetchItems");
			logger.debug(Msg.create("class => ", itemType.getName()));
			logger.debug(Msg.create("parms => ", itemIds));
		}
		List<ManagedItem> items = doFetchItems(itemType, itemIds, properties);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchItems");
		}
		return items;
	}
	
	/**
	 * Fetch the current states of the items through the transaction cache
	 * all at once.
	 *
	 * @param itemType
	 * @param itemIds
	 * @return the current states
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings("unchecked")
	private List<ManagedItem> doFetchItems (ItemType itemType, List<UUID> itemIds, String[] properties)
	throws TeamRepositoryException
	{
		// Only managed types have current states; each id becomes a handle with a null state id
		// before a single batched cache read.
		if (itemType.isUnmanaged()) {
			throw new InternalRepositoryException("Must be a ManagedItem type: " + itemType);
		}
		List<IManagedItemHandle> handles = new ArrayList<IManagedItemHandle>(itemIds.size());
		for (UUID uuid : itemIds) {
			IManagedItemHandle handle = (IManagedItemHandle) itemType.createItemHandle(uuid, null);
			handles.add(handle);
		}
		Connection conn = getTxConnection();
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		List<ManagedItem> items = (List)this.currentCache2.get((List)handles, conn, curTxnStatus, this.makeCopiesOfCachedItems || properties != COMPLETE);
		// Identity-based, so an object returned for several ids is processed only once.
		IdentityHashMap<Item, Boolean> fixed = new IdentityHashMap<Item, Boolean>();
		for (ManagedItem managedItem : items) {
			if (managedItem == null) {
				continue;
			}
			if (fixed.containsKey(managedItem)) {
				continue;

			}
			fixed.put(managedItem, Boolean.TRUE);
			if (properties != COMPLETE) {
				managedItem = (ManagedItem)MediatorUtils.reduceItemToRequestedProperties(managedItem, properties);
			}
			managedItem.makeImmutable();
			managedItem.protect();
		}
		return items;
	}

	public Item fetchStateIfCached(
			IItemHandle historiedItemHandle)
	throws TeamRepositoryException 
		{
			// A null handle is logged and rejected, simple handles are rejected, and only the
			// state cache is consulted.
			if (historiedItemHandle == null) {
				String aMsg = "Historied Item Handle must not be null!"; //$NON-NLS-1$
				logger.error(aMsg);
				throw new InternalRepositoryException(aMsg);
			}
			if (historiedItemHandle.isSimple()) {
				throw new TeamRepositoryException("Handle must be for Auditable or UnmanagedItem"); //$NON-NLS-1$
			}
			ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
			Item itemState = stateCache2.getIfPresent(historiedItemHandle, curTxnStatus, this.makeCopiesOfCachedItems);
			return itemState;
		}

	/**
	 * @param historiedItemHandle
	 * @return IItem
	 * @throws TeamRepositoryException
	 * @see IRepositoryDataMediator
	 */
	public IItem fetchState(ItemHandle historiedItemHandle, String[] properties)
	throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start fetchState"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", historiedItemHandle)); //$NON-NLS-1$
		}
		if (historiedItemHandle == null) {
			String aMsg = "Historied Item Handle must not be null!"; //$NON-NLS-1$
			logger.error(aMsg);
			throw new InternalRepositoryException(aMsg);
		}
		if (historiedItemHandle.isSimple()) {
			throw new TeamRepositoryException("Handle must be for Auditable or UnmanagedItem"); //$NON-NLS-1$
		}
		Connection conn = getTxConnection();
		ITransactionStatus curTxnStatus = getCurrentTransactionStatus();
		// Reads one state through the state cache, copying when configured or for partial
		// requests; a found state is reduced if needed, then made immutable and protected, and a
		// missing one gives null.
		Item itemState = stateCache2.get(historiedItemHandle,
			conn, curTxnStatus, this.makeCopiesOfCachedItems || properties != COMPLETE);
		if (itemState != null) {
			if (properties != COMPLETE) {
				itemState = (Item) MediatorUtils.reduceItemToRequestedProperties(itemState, properties);
			}
			itemState.makeImmutable();
			itemState.protect();
		}
		if (logger.isDebugEnabled()) {
			logger.debug("end fetchState"); //$NON-NLS-1$
		}
		return itemState;
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public IItemHandle[] fetchAllStates( ItemHandle historiedItemHandle)
	throws InternalRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("start fetchAllStates"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", historiedItemHandle)); //$NON-NLS-1$
		}
		// An item with a pending deferred delete reports no states, without asking the database.
		if (willBeDeletedFromRepoInTxn (historiedItemHandle)) {
			if (logger.isDebugEnabled()) {
				logger.debug("-- end fetchAllStates"); //$NON-NLS-1$
			}
			return EMPTY_HISTORIED_ITEMS;
		}

		EClass aClass = getEClassForHandle( historiedItemHandle);
		// The service returns handles for all the item's states, which are then filtered to the
		// handle class found among the item class's direct super types.
		EClass handleClass = getHandleEClassForClass(aClass); // IMediatorService works in terms of obj; so handle must be provided
		IMediatorService mediatorService = serviceFor(aClass);
		ItemHandle[] items = mediatorService.fetchAllStates( getTxConnection(), historiedItemHandle.getItemId());

		if (logger.isDebugEnabled()) {
			logger.debug("-- end fetchAllStates"); //$NON-NLS-1$
		}
        IItemHandle[] result = filterHistoriedItemsByType(handleClass, items);
        return result;
	}

	/**
	 * Filter a list of ItemHandles by EClass
	 *
	 * @param clazz
	 * @return the handles that are instances of the EClass
	 */
	@SuppressWarnings("unchecked")
	private IItemHandle[] filterHistoriedItemsByType(EClass clazz, ItemHandle[] items) {
		// EcoreUtil.getObjectsByType keeps objects whose class is the given class or a subclass of
		// it; when nothing is kept, the shared empty array is returned.
		if (items.length == 0) {
			return EMPTY_HISTORIED_ITEMS;
		}
		Collection list = new ArrayList(items.length);
		for (int i=0; i<items.length; i++) {
			list.add(items[i]);
		}
		List historiedItems = (List) EcoreUtil.getObjectsByType(list, clazz);
		if (historiedItems.isEmpty()) {
			return EMPTY_HISTORIED_ITEMS;
		}
		return (IItemHandle[]) historiedItems.toArray(new IItemHandle[historiedItems.size()]);
	}

	private EClass getEClassForHandle(IItemHandle handle) {
		EClass clazz = ((EObject)handle).eClass();
		String name = clazz.getName();
		// A class whose name ends in "Handle" is swapped for the class in the same package named
		// without those six letters, so "ContributorHandle" becomes "Contributor"; other classes
		// are kept as they are.
		if (name.endsWith("Handle")) {
			//remove trailing Handle if present
			clazz = (EClass)clazz.getEPackage().getEClassifier(name.substring(0, name.length()-6));
		}
		return clazz;
	}
	
	private EClass getHandleEClassForClass(EClass clazz) {
		// Only direct super types are searched, in declaration order; the first whose name ends in
		// "Handle" wins, and null is returned when there is none.
		List<EClass> superTypes = clazz.getESuperTypes();
		for (int i=0; i<superTypes.size(); i++) {
			EClass superType = superTypes.get(i);
			if (superType.getName().endsWith("Handle")) {
				return superType;
			}
		}
		return null;
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public Item fetchStateBypassCache
		(IItemHandle itemOrStateHandle)
	throws InternalRepositoryException
	{
		// A pending deferred delete makes the state absent. Simple items and handles without a
		// state id are read by item id as current states; other handles are read by state id. Both
		// reads skip the caches.
		if (willBeDeletedFromRepoInTxn( itemOrStateHandle)) {
			return null;
		}
		Item item;
		if (itemOrStateHandle.isSimple() || itemOrStateHandle.getStateId() == null) {
			item = doFetchItem(itemOrStateHandle, COMPLETE);
		} else {
			EClass clazz = getEClassForHandle(itemOrStateHandle);
			IMediatorService service = serviceFor(clazz);
			Connection conn = getTxConnection();
			UUID stateId = itemOrStateHandle.getStateId();
			item = service.fetchState(conn, stateId, COMPLETE);
		}
		// A found item is made immutable and protected before it is returned.
		if (item != null) {
			item = makeImmutableAndProtect(item);
		}
		return item;
	}
	
	public List<IItem> fetchStatesForExport(List<IItemHandle> handles)
	throws TeamRepositoryException
	{
		// Handles are grouped per service so each service gets one batched read. Services with a
		// generic mediator get the handles themselves, while other services get key ids: the item
		// id for simple items and the state id otherwise.
		Map<IGenericMediatorService, List<IItemHandle>> generic = new HashMap<IGenericMediatorService, List<IItemHandle>>();
		Map<IMediatorService, List<UUID>> nonGeneric = new HashMap<IMediatorService, List<UUID>>();
		for (IItemHandle handle : handles) {
			IMediatorService svc = serviceFor(handle);
			IGenericMediatorService gSvc = svc.getGenericMediatorService();
			if (gSvc == null) {
				List<UUID> keyIds = nonGeneric.get(svc);
				if (keyIds == null) {
					keyIds = new ArrayList<UUID>();
					nonGeneric.put(svc, keyIds);
				}
				final UUID keyId = handle.isSimple() ? handle.getItemId() : handle.getStateId();
				// A handle with no usable key id fails at once, with the handle attached as the
				// exception's data.
				if (keyId == null) {
					InternalRepositoryException ex = new InternalRepositoryException();
					ex.setData(handle);
					throw ex;
				}
				keyIds.add(keyId);
				continue;
			}
			List<IItemHandle> list = generic.get(gSvc);
			if (list == null) {
				list = new ArrayList<IItemHandle>();
				generic.put(gSvc, list);
			}
			list.add(handle);
		}
		Connection conn = getTxConnection();
		// Generic results come first and then the others; within each, the order follows the maps,
		// not the input, and states that are not found are left out.
		List<IItem> results = new ArrayList<IItem>(handles.size());
		for (Map.Entry<IGenericMediatorService, List<IItemHandle>> entry : generic.entrySet()) {
			IGenericMediatorService gSvc = entry.getKey();
			List<IItemHandle> list = entry.getValue();
			List<Item> itemStates = gSvc.fetchStates(conn, list);
			results.addAll(itemStates);
		}
		for (Map.Entry<IMediatorService, List<UUID>> entry : nonGeneric.entrySet()) {
			IMediatorService svc = entry.getKey();
			List<UUID> ids = entry.getValue();
			UUID[] stateIds = ids.toArray(new UUID[ids.size()]);
			Item[] itemStates = svc.fetchMultipleStates(conn, stateIds, IMediatorService.COMPLETE);
			if (itemStates == null || itemStates.length == 0) {
				continue;
			}
			for (int i = 0; i < itemStates.length; i++) {
				Item item = itemStates[i];
				if (item != null) {
					results.add(item);
				}
			}
		}
		return results;
	}	
	
	/**
	 * Get the number of unique items which exist for the given item type.
	 *
	 * @param itemType the ItemType to count the items of
	 * @return the count of items
	 */
	public long getNumberOfUniqueItemsForType(ItemType itemType) throws InternalRepositoryException {
		// The item type's EClass is found by name and namespace, and the count comes from its
		// migration service.
		EClass eClass = ItemUtil.getEClass(itemType.getName(), itemType.getNamespaceURI());
		IMigrationMediatorService mediatorService = migrationServiceFor(eClass);
		Connection conn = getTxConnection();
		return mediatorService.getNumberOfUniqueItems(conn);
	}

	/**
	 * Get the number of item states which exist for the given item type.
	 *
	 * @param itemType the ItemType to count the states of
	 * @return the count of states
	 */
	public long getNumberOfItemStatesForType(ItemType itemType) throws InternalRepositoryException {
		// Counts stored states for the type through its migration service, found the same way as
		// for the unique-item count.
		EClass eClass = ItemUtil.getEClass(itemType.getName(), itemType.getNamespaceURI());
		IMigrationMediatorService mediatorService = migrationServiceFor(eClass);
		Connection conn = getTxConnection();
		return mediatorService.getNumberOfItemStates(conn);
	}

	/* only for migration imports */

	/**
	 * @see IRepositoryDataMediator
	 */
	public void importAuditableCurrent(Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException 
	{
		if (logger.isDebugEnabled()) {
			logger.debug("-- start import auditable current"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", auditable)); //$NON-NLS-1$
		}
			// The import writes through the migration service without copying the item or updating
			// the transactional caches.
			assertHasNoPendingRepositoryChange(auditable);
			validateItem(auditable);
			EObject object = (EObject) auditable.getAdapter(EObject.class);
			EClass clazz = object.eClass();
			IMigrationMediatorService migrationMediatorService = 
				migrationServiceFor(clazz);
			Connection conn = getTxConnection();
			migrationMediatorService.importAuditableCurrent(conn, auditable, itemStatus);

		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end import auditable current ==> ", auditable));
		}
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public void importNewAuditableCurrent(Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start new auditable item current"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", auditable));
		}
			assertHasNoPendingRepositoryChange(auditable);
			validateItem(auditable);
			EObject object = (EObject) auditable.getAdapter(EObject.class);
			EClass clazz = object.eClass();
			IMigrationMediatorService migrationMediatorService = migrationServiceFor(clazz);
			Connection conn = getTxConnection();
			migrationMediatorService.importNewAuditableCurrent(conn, auditable, itemStatus);
			// After a new current state is imported, the item is invalidated in both caches so
			// later reads in the transaction go to the database.
			invalidateCachedItem(auditable);

		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end import new auditable current ==> ", auditable)); //$NON-NLS-1$
		}
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public void importPreviousCurrent(Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
		// Previous current states are imported without checking the context id constraint; the
		// remaining constraints are still checked.
		importItemDontValidateContextFeature(auditable, itemStatus);
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public void importSimpleItem(SimpleItem simpleItem, ItemImportStatus itemStatus) throws TeamRepositoryException {
		importItem(simpleItem, itemStatus);
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public void importVersionable(UnmanagedItem versionable, ItemImportStatus itemStatus) 
	throws TeamRepositoryException {
		importItem(versionable, itemStatus);
	}

	private void importItemDontValidateContextFeature(Item item, ItemImportStatus itemStatus) 
	throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start save item"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", item)); //$NON-NLS-1$
		}
			// Refuses items with deferred changes, validates everything except the context id,
			// then writes through the migration service.
			assertHasNoPendingRepositoryChange(item);
			validateItem(item, RepositoryPackage.eINSTANCE.getItem_ContextId());
			doImportItem(item, itemStatus);
	}
	
	private void importItem(Item item, ItemImportStatus itemStatus) 
	throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			logger.debug("-- start save item"); //$NON-NLS-1$
			logger.debug(Msg.create("parm => ", item)); //$NON-NLS-1$
		}
			// Refuses items with deferred changes and checks every constraint before the import
			// write.
			assertHasNoPendingRepositoryChange(item);
			validateItem(item);
			doImportItem(item, itemStatus);
	}

	private void doImportItem(Item item, ItemImportStatus itemStatus)
	throws TeamRepositoryException
	{
			// The migration service is chosen by the item's EClass; the import does not touch the
			// transactional caches.
			EObject object = (EObject) item.getAdapter(EObject.class);
			EClass clazz = object.eClass();
			IMigrationMediatorService migrationMediatorService = migrationServiceFor(clazz);

			Connection conn = getTxConnection();
			migrationMediatorService.importItem(conn, item, itemStatus);
	
		if (logger.isDebugEnabled()) {
			logger.debug(Msg.create("-- end import item ==> ", item)); //$NON-NLS-1$
		}
		return;
	}
	
	/* ***** IRepositoryDataMediator special item management ********************/

    /**
	 * @see IRepositoryDataMediator
	 */
	public void importSimpleItemUpdate(SimpleItem oldState, SimpleItem newState)
	throws TeamRepositoryException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("start saveSimpleItem");
			logger.debug(Msg.create("parms => ", new Object[] {oldState, newState}));
		}
			// The caller supplies the old state, so there is no stale check against the stored
			// state and no cache update, only validation and the write.
			assertHasNoPendingRepositoryChange(newState);
			validateItem(newState);
			EClass clazz = ((EObject) newState).eClass();
			long start = now();
			IMediatorService mediator = serviceFor(clazz);
			mediator.update(getTxConnection(), oldState, newState);
			long elapsed = now() - start;
			if (logger.isDebugEnabled()) {
				logger.debug(Msg.create("--> save SimpleItem write took: ", new Long(elapsed)));
			}
			if (logger.isDebugEnabled()) {
				logger.debug("-- end saveSimpleItem");
			}
	}

	/* ********** Export tools ***********/
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public Item exportSimpleItem(SimpleItemHandle simpleItemHandle, String[] properties) throws InternalRepositoryException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("start export simple item");
			logger.debug(Msg.create("parm => ", simpleItemHandle));
		}
		// Reads directly from the database, bypassing the caches; the item is not made immutable
		// or protected here.
		Item item = doFetchItem(simpleItemHandle, properties);
		if (logger.isDebugEnabled()) {
			logger.debug("-- end export simple item");
		}
		return item;
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public DynamicItem fetchUnknownItem(DynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
		// Each blackboard operation passes the transaction connection to the single blackboard
		// service created in the constructor.
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		UUID itemId = dynamicItemHandle.getItemId();
		return mediatorService.fetchUnknownItem(conn, itemId);
	}
	
	/* ********* Import Tools **************/

	/**
	 * @see IRepositoryDataMediator
	 */
	public void storeUnknownItem(DynamicItem dynamicItem) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeUnknownItem(conn, dynamicItem);
	}
	
	/**
     * @see IRepositoryDataMediator
     */
	public void storeDeferredItem(Item item, boolean isCurrent, UnknownProperties unknownProperties) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeDeferredItem(conn, item, isCurrent, unknownProperties);
	}
	
	/**
     * @see IRepositoryDataMediator
     */
	public void storeDeletedItem(IDynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeDeletedItem(conn, dynamicItemHandle);
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public IItemHandle[] fetchDeferredItemsForType(ItemType itemType) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		List<IItemHandle> itemHandles = mediatorService.fetchDeferredItemsForType(conn, itemType);
		// A null list from the service is returned as an empty array, so callers never get null.
		if (itemHandles == null) {
			return new IItemHandle[0];
		}
		return itemHandles.toArray(new IItemHandle[itemHandles.size()]);
	}
	
	/**
     * @see IRepositoryDataMediator
     */
	public IItemHandle[] fetchDeferredItemStates(ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		// A null list from the service is returned as an empty array, like
		// fetchDeferredItemsForType.
		List<IItemHandle> deferredItemHandles = mediatorService.fetchDeferredItemStates(conn, itemHandle);
		if (deferredItemHandles == null) {
			return new IItemHandle[0];
		}
		return deferredItemHandles.toArray(new IItemHandle[deferredItemHandles.size()]);
	}

	/**
     * @see IRepositoryDataMediator
     */
	public ExportedItem fetchDeferredItemState(ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.fetchDeferredItemState(conn, itemHandle);
	}

	/**
     * @see IRepositoryDataMediator
     */
	public UnknownProperties fetchDeferredUnknownProperties(ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.fetchDeferredUnknownProperties(conn, itemHandle);
	}

	/**
     * @see IRepositoryDataMediator
     */
	public boolean deferredItemExists(ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.deferredItemExists(conn, itemHandle);
	}
	
	/**
     * @see IRepositoryDataMediator
     */
	public boolean deferredItemStateExists(ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.deferredItemStateExists(conn, itemHandle);
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public void storeReplacement(DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeReplacement(conn, dynamicItemHandle, itemHandle);
	}
	
	/**
     * @see IRepositoryDataMediator
     */
	public ItemHandle fetchReplacement(DynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.fetchReplacement(conn, dynamicItemHandle);
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public void storeUnknownProperties(ItemHandle itemHandle, UnknownProperties unknownProperties) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeUnknownProperties(conn, itemHandle, unknownProperties);
	}
	
	/**
     * @see IRepositoryDataMediator
     */
	public UnknownProperties fetchUnknownProperties(ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		// Unknown properties are looked up by the handle's state id, not its item id.
		return mediatorService.fetchUnknownProperties(conn, itemHandle.getStateId());
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public void storeArbitraryProperties(String key, ArbitraryProperties arbitraryProperties) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeArbitraryProperties(conn, key, arbitraryProperties);
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public IArbitraryProperties fetchArbitraryProperties(String key) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.fetchArbitraryProperties(conn, key);
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public boolean isItemDeleted(String itemId) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		return mediatorService.isItemDeleted(conn, itemId);
	}
	
    /**
     * @see IRepositoryDataMediator
     */
	public void storeNewDeferredItem(Item item, boolean isCurrent, UnknownProperties unknownProperties) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeNewDeferredItem(conn, item, isCurrent, unknownProperties);
	}
	
	/**
	 * @see IRepositoryDataMediator
	 */
	public void storeNewReplacement(DynamicItemHandle dynamicItemHandle, ItemHandle itemHandle) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeNewReplacement(conn, dynamicItemHandle, itemHandle);
	}

	/**
	 * @see IRepositoryDataMediator
	 */
	public void storeNewArbitraryProperties(String key, ArbitraryProperties arbitraryProperties) throws TeamRepositoryException {
		IBlackboardMigrationMediatorService mediatorService = blackboardMigrationService();
		Connection conn = getTxConnection();
		mediatorService.storeNewArbitraryProperties(conn, key, arbitraryProperties);
	}
	
	/* ************** IItemContextMediator methods ****************************/

	/**
	 * @see IItemContextMediator#addUsersToContext(IContributorHandle[], UUID)
	 */
	public void addUsersToContext(IContributorHandle[] contributor, UUID context) throws TeamRepositoryException {
		// Each context operation goes through the service registered for the Contributor class and
		// the transaction connection.
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		mediatorService.addUsersToContext(connection, contributor, context);
	}

	/**
	 * @see IItemContextMediator#addUserToContext(IContributorHandle, UUID)
	 */
	public void addUserToContext(IContributorHandle contributor, UUID contextId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		// Only the contributor's item id is passed on to the service.
		mediatorService.addUserToContext(connection, contributor.getItemId(), contextId);
	}

	/**
	 * @see IItemContextMediator#addUserToContext(UUID, UUID)
	 */
	public void addUserToContext(UUID contributorId, UUID contextId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		mediatorService.addUserToContext(connection, contributorId, contextId);
	}
	
	/**
	 * @see IItemContextMediator#removeUserFromContext(IContributorHandle, UUID)
	 */
	public void removeUserFromContext(IContributorHandle contributor, UUID context) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		mediatorService.removeUserFromContext(connection, contributor, context);
	}

	/**
	 * @see IItemContextMediator#removeUsersFromContext(IContributorHandle[], UUID)
	 */
	public void removeUsersFromContext(IContributorHandle[] contributors, UUID context) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		mediatorService.removeUsersFromContext(connection, contributors, context);
	}

	/**
	 * @see IItemContextMediator#setPublic(UUID, boolean)
	 */
	public void setPublic(UUID context, boolean isPublic) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		mediatorService.setPublic(connection, context, isPublic);
	}
	
	/**
	 * @see IItemContextMediator#isUserInContext(UUID, UUID)
	 */
	public boolean isUserInContext(UUID contributorId, UUID contextId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		return mediatorService.isUserInContext(connection, contributorId, contextId);
	}

	/**
	 * @see IItemContextMediator#fetchUserContexts(UUID)
	 */
	public List<String> fetchUserContexts(UUID contributorId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		return mediatorService.fetchUserContexts(connection, contributorId);
	}
	
	/**
	 * @see IItemContextMediator#fetchAllContexts()
	 */
	public List<String> fetchAllContexts() throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		return mediatorService.fetchAllContexts(connection);
	}

	/**
	 * @see IItemContextMediator#fetchContextMembers(UUID)
	 */
	public List<IContributorHandle> fetchContextMembers(UUID contextId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		// A null list from the service is passed through as null. Entries equal to the context's
		// own id or to the public context id are left out, and the rest become contributor handles
		// with a null state id, so members ["C", the context id, the public id] give one handle
		// for C.
		List<String> contributorIds = mediatorService.fetchContextMembers(connection, contextId);
		if (contributorIds == null) {
			return null;
		}
		List<IContributorHandle> contributors = new ArrayList<IContributorHandle>(contributorIds.size());
		for (String contributorId : contributorIds) {
			if (contributorId.equals(contextId.getUuidValue()) 
					|| isPublicContext(contributorId)) {
				continue;
			}
			IContributorHandle handle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(contributorId), null);
			contributors.add(handle);
		}
		return contributors;
	}

	private boolean isPublicContext(String memberId) {
		// Compares against the string form of the public context id.
		return memberId.equals(IContext.PUBLIC.getUuidValue());
	}

	/**
	 * @see IItemContextMediator#fetchContextId(String)
	 */
	public UUID fetchContextId(String contextURL) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		return mediatorService.fetchContextId(connection, contextURL);
	}

	/**
	 * @see IItemContextMediator#addContextURLMapping(String, UUID)
	 */
	public void addContextURLMapping(String contextURL, UUID contextId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		mediatorService.addContextURLMapping(connection, contextURL, contextId);
	}
	
	/**
	 * @see IItemContextMediator#removeContextURLMapping(String)
	 */
	public void removeContextURLMapping(String contextURL) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		mediatorService.removeContextURLMapping(connection, contextURL);
	}

	/**
	 * @see IItemContextMediator#removeContextURLMapping(UUID)
	 */
	public void removeContextURLMapping(UUID contextId) throws TeamRepositoryException {
		IItemContextMediatorService mediatorService = itemContextService();
		Connection connection = getTxConnection();
		mediatorService.removeContextURLMapping(connection, contextId);
	}
	
	/**
	 * If the IItemHandle is a fully realized IItem, return its handle; otherwise
	 * assume it must be a handle already and return it.
	 * 
	 * @param handle
	 * @return the item handle
	 */
	private static ItemHandle getItemHandle(final IItemHandle handle) {
		ItemHandle result;
		// A handle that carries a full item state is replaced by that item's own handle, so maps
		// and caches are keyed by a handle object and not the full item.
		if (handle.hasFullState()) {
			IItem item = handle.getFullState();
			result = (ItemHandle) item.getItemHandle();
		} else {
			result = (ItemHandle) handle;
		}
		return result;
	}
	
	/**
	 * Deferred changes for one item in one transaction: either a delete or a list of states to
	 * write, each state paired at the same index with the origin exception of the request that
	 * produced it.
	 */
	private class PendingRepositoryChange {

		/**
		 * Message for a save or delete requested after the item's deferred delete.
		 */
		private static final String ITEM_WAS_ALREADY_DELETED = "Item {0} was already deleted.";
		private final ItemHandle handle;
		private final ContributorHandle contrib;
		/**
		 * Set by addCreate: the first state must be inserted rather than updated, and a later
		 * delete needs no database write.
		 */
		private boolean newItem = false;
		/**
		 * Non-null exactly when a delete is pending; holds the delete request's origin.
		 */
		private TeamRepositoryException deleteStack = null;
		/**
		 * The stored state the first save was based on; it is the old state given to the update at
		 * replay.
		 */
		private Item firstPredecessor = null;
		private List<Item> states = new ArrayList<Item>();
		private List<TeamRepositoryException> saveStacks = new ArrayList<TeamRepositoryException>();
		/**
		 * Accepts a full item as well as a handle and keeps only the handle; the contributor is
		 * the one later deletes must match.
		 */
		PendingRepositoryChange(ItemHandle handle, ContributorHandle contrib){
			this.handle = getItemHandle(handle);
			this.contrib = contrib;
		}
		boolean isNew(){
			return newItem;
		}
		boolean isDelete(){
			if (deleteStack != null) {
				return true;
			}
			return false;
		}
		boolean hasStates(){
			return !states.isEmpty();
		}
		void addCreate( 
				Item initialState, 
				TeamRepositoryException stack)
		throws StaleDataException {
			// A create is accepted only as the first change on an item that has no pending delete;
			// otherwise StaleDataException reports that the item exists or existed.
			if (isDelete() || hasStates()) {
				throw new StaleDataException(NLS.bind("Item {0} already exists (or existed)", handle.toString()), handle);
			}
			this.states.add(initialState);
			this.saveStacks.add(stack);
			this.newItem = true;
		}
		void addSave(
				Item newState, 
				Item predecessor, 
				TeamRepositoryException stack)
		throws StaleDataException {
			// No save after a pending delete. The first save records its predecessor; for simple
			// items each later save drops the earlier ones, since only the last state is written.
			// A simple item created and then saved twice ends with states [S3]; an auditable keeps
			// [A1, A2, A3].
			if (isDelete()) {
				String message = NLS.bind(ITEM_WAS_ALREADY_DELETED, handle.toString());
				throw new StaleDataException(message, handle);
			}
			if (!hasStates()) {
				firstPredecessor = predecessor;
			} else {
				if (handle.isSimple()) {
					states.clear();
					saveStacks.clear();
				}
			}
			states.add(newState);
			saveStacks.add(stack);
		}
		void addDelete(
				IContributorHandle contrib, 
				TeamRepositoryException stack)
		throws ItemNotFoundException, InternalRepositoryException {
			// A second delete fails as not found, and a delete by a contributor with a different
			// id fails; a delete then drops every pending state.
			if (isDelete()) {
				throw new ItemNotFoundException(NLS.bind(ITEM_WAS_ALREADY_DELETED, handle.toString()));
			}
			if (!this.contrib.sameItemId(contrib)) {
				throw new InternalRepositoryException("Wrong contributor");
			}
			this.deleteStack = stack;
			this.states.clear();
			this.saveStacks.clear();
		}
		void execute(Connection conn, Map<IItemHandle, TeamRepositoryException> requestOrigins) 
		throws TeamRepositoryException {
			// The service is found from the EClass adapter of the handle's item type.
			EClass eClass = (EClass) handle.getItemType().getAdapter(EClass.class);
			IMediatorService svc = serviceFor(eClass);
			if (isDelete()) {
				// An item created and deleted in this transaction was never written, so nothing is
				// sent to the database.
				if (isNew()) {
					/**
					 * Delete on an item created in this transaction: nothing
					 * to write.
					 */
					return;
				}
				// The delete's origin is registered under the handle, the caches are updated
				// again, and the row is deleted.
				requestOrigins.put(handle, deleteStack);
				queuePendingDelete(handle);
				svc.delete(conn, handle, contrib);
				return;
			}
			// Each pending state is registered with its own origin before any write, so a failure
			// on any of them can be traced back.
			int limit = this.states.size() - 1;
			for (int ndx = 0; ndx <= limit; ndx++) {
				final Item newState = states.get(ndx);
				final TeamRepositoryException saveStack = saveStacks.get(ndx);
				requestOrigins.put(newState, saveStack);
			}
			// Unmanaged items write every state in order, inserting the first when the item is new
			// and saving the rest.
			if (handle.isUnmanaged()) {
				for (int ndx=0; ndx <= limit; ndx++) {
					Item newState = states.get(ndx);
					if (isNew() && ndx == 0) {
						svc.saveNew(conn, newState);
					} else {
						svc.save(conn, newState);
					}
				}
			} else {
				// Simple items write only the last state: inserted when new, otherwise updated
				// over the first predecessor.
				if (handle.isSimple()) {
					Item newState = states.get(limit);
					if (isNew()) {
						svc.saveNew(conn, newState);
					} else {
						svc.update(conn, firstPredecessor, newState);
					}
				} else if (handle.isAuditable()) {
					// Auditable items send all pending states at once: inserted together when new,
					// otherwise written as an update from the first predecessor through each state
					// in order.
					if (isNew()) {
						svc.saveNew(conn, states);
					} else {
						Auditable[] newStates = (Auditable[]) this.states.toArray(new Auditable[0]);
						svc.update(conn, firstPredecessor, newStates);
					}
				}
			}
		}

		/**
		 * @return the latest pending state, or null if there is none
		 */
		public Item getLatestChange() {
			// Returns the last pending state, or null when the item has none.
			if (!hasStates()) {
				return null;
			}
			return this.states.get(states.size() - 1);
		}

		/**
		 * Contribute to the handles that reflect this item's saves in the
		 * change set for this transaction.
		 *
		 * @param output
		 */
		public void statesSavedInTxn(Collection<IItemHandle> output) {
			// Adds one handle per pending state, keeping each state's item type, item id and state
			// id.
			int limit = states.size();
			for (int ndx = 0; ndx < limit; ndx++) {
				Item item = states.get(ndx);
				final IItemHandle handle = item.getItemType().createItemHandle(item.getItemId(), item.getStateId());
				output.add(handle);
			}
		}
		
		/**
		 * Visit pending state changes associated with this association to an
		 * item.
		 */
		public void visitPendingChanges(IRepositoryDataMediator.PendingChangesVisitor visitor) {
			// A pending delete is reported alone; otherwise every state is reported in order, with
			// true marking the last, so [A1, A2] gives acceptState(A1, false) then acceptState(A2,
			// true).
			if (isDelete()) {
				visitor.acceptDelete(handle);
				return;
			}
			int limit = states.size() - 1;
			for (int ndx = 0; ndx <= limit; ndx++) {
				Item state = states.get(ndx);
				visitor.acceptState(state, ndx == limit);
			}
		}
	}
	
	/**
	 * Records an optimistic lock on an item state, checked before commit.
	 */
	private class OptimisticItemLock {
		/**
		 * The state the item was expected to have when the lock was taken; the check passes only
		 * if that state is still current.
		 */
		private final IManagedItemHandle stateHandle;
		/**
		 * Exception created at lock time; its data is set to the state handle so findRequestOrigin
		 * can match lock failures by item id.
		 */
		private final TeamRepositoryException origin;
		
		/**
		 * Constructor to store the data required for invoking the lock later.
		 * 
		 * @param stateHandle
		 * @param origin
		 */
		public OptimisticItemLock(IItemHandle stateHandle, TeamRepositoryException origin) {
			/*
			 * If given a full item state, use its state handle; otherwise
			 * a state handle is expected.
			 */
			if (stateHandle.hasFullState()) {
			    // A full item state is replaced by its state handle, so only ids are kept, not the
			    // item's data.
			    IItem item = stateHandle.getFullState();
			    stateHandle = item.getStateHandle();
			}
			
			this.stateHandle = (IManagedItemHandle) stateHandle;
			this.origin = origin;
			origin.setData(stateHandle);
		}
		
		/**
		 * Called before commit; fails if the item is gone or its current state
		 * differs from the locked state.
		 * @param requestOrigins 
		 * @throws TeamRepositoryException 
		 */
		public void applyLock(Map<IItemHandle, TeamRepositoryException> requestOrigins) throws TeamRepositoryException{
			// The origin is registered before the check so a failure here can be traced to the
			// abortTxnIfModified call. The current state is read after the deferred writes; a
			// missing item fails as not found, and a different state id fails as stale.
			requestOrigins.put(stateHandle, origin);
			final Item state = internalFetchCurrentState(stateHandle, false, COMPLETE);
			if (state == null) {
				throw new ItemNotFoundException(stateHandle);
			}
			if (stateHandle.sameStateId(state)) {
				return;
			}
			throw new StaleDataException(stateHandle, state);
		}
	}
}
