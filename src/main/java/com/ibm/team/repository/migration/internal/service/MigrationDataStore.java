/*
 * Persists and reads migration blackboard data: unknown dynamic items, their replacement handles,
 * deferred items with their states and contents, unknown and arbitrary properties, and
 * deleted-item markers. Each public method that takes arguments first checks some or all of them
 * for null, throwing IllegalArgumentException. It then runs a private helper through the internal
 * transaction service, passing true for every fetch or existence check and false for every store.
 * Helpers cast the transaction mediator to IMigrationMediator, which does the persistence, and
 * every store helper first asserts the caller's role. The schema and content manager built in
 * activate are needed by deferred-item stores and content reads, so those calls only work while
 * the service is active.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.dataaccess.BlackboardContentManager;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.impl.BlackboardSchemaProvider;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.AbstractContentLocator;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.rdb.ConnectionRunnable;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;

import java.sql.Connection;

/**
 * The service implementation of {@link IMigrationDataStore}.
 */
public class MigrationDataStore extends AbstractService implements IMigrationDataStore, IInternalMigrationDataStore{

	/**
	 * Message keys looked up through Messages.getServerString for argument and not-found errors;
	 * the not-found keys are patterns that NLS.bind fills with the missing item id or key.
	 */
	private static final String NLS_ARBITRARY_PROPERTIES_MUST_NOT_BE_NULL = "MigrationDataStore.ArbitraryPropertiesMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_ITEM_TYPE_MUST_NOT_BE_NULL = "MigrationDataStore.ItemTypeMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_ITEM_MUST_NOT_BE_NULL = "MigrationDataStore.ItemMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_REPLACEMENT_NOT_PRESENT_IN_BLACKBOARD = "MigrationDataStore.ReplacementNotPresentInBlackboard"; //$NON-NLS-1$
	private static final String NLS_UNKNOWN_ITEM_NOT_PRESENT_IN_BLACKBOARD = "MigrationDataStore.UnknownItemNotPresentInBlackboard"; //$NON-NLS-1$
	private static final String NLS_DYNAMIC_ITEM_HANDLE_MUST_NOT_BE_NULL = "MigrationDataStore.DynamicItemHandleMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_DYNAMIC_ITEM_MUST_NOT_BE_NULL = "MigrationDataStore.DynamicItemMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_ITEM_ID_MUST_NOT_BE_NULL = "MigrationDataStore.ItemIdMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_ARBITRARY_PROPERTIES_NOT_PRESENT_FOR_GIVEN_KEY = "MigrationDataStore.ArbitraryPropertiesNotPresentForGivenKey"; //$NON-NLS-1$
	private static final String NLS_KEY_MUST_NOT_BE_NULL = "MigrationDataStore.KeyMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_UNKNOWN_PROPERTIES_MUST_NOT_BE_NULL = "MigrationDataStore.UnknownPropertiesMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_ITEM_HANDLE_MUST_NOT_BE_NULL = "MigrationDataStore.ItemHandleMustNotBeNull"; //$NON-NLS-1$
	private static final String NLS_DEFERRED_ITEM_NOT_PRESENT_IN_BLACKBOARD = "MigrationDataStore.DeferredItemNotPresentInBlackboard"; //$NON-NLS-1$

	/**
	 * Saves and reads deferred item contents against the blackboard schema; created in activate
	 * and set to null in deactivate, so content calls made outside that window throw
	 * NullPointerException.
	 */
	private BlackboardContentManager blackboardContentManager;
	/**
	 * Blackboard schema resolved in activate; unlike the content manager it is not cleared on
	 * deactivate, so getBlackboardSchema keeps returning the last schema.
	 */
	private Schema blackboardSchema;

	@Override
	protected void activate() {
		super.activate();
		// The content manager is built from this same schema object, so the two describe the same
		// blackboard layout.
		IComponentMetadataProviderManagerService cmpms = getService(IComponentMetadataProviderManagerService.class);
		blackboardSchema = BlackboardSchemaProvider.getSchema(cmpms);
		blackboardContentManager = new BlackboardContentManager(blackboardSchema);
	}

	@Override
	protected void deactivate() {
		// Only the content manager is dropped; after this, setBlackboardContentLocator,
		// readDeferredItemContents and both deferred-item stores fail on the null field.
		blackboardContentManager = null;
		super.deactivate();
	}

	/**
	 * Returns the schema resolved by activate; it is null before the first activate.
	 */
	public ISchema getBlackboardSchema() {
		return blackboardSchema;
	}

	/**
	 * Hands the locator to the current content manager without keeping it here, so a manager
	 * rebuilt by a later activate does not receive it from this class and it must be set again.
	 */
	public void setBlackboardContentLocator(AbstractContentLocator locator) {
		blackboardContentManager.setContentLocator(locator);
	}

	public void storeUnknownItem(final IDynamicItem dynamicItem)
			throws TeamRepositoryException {
		// Null is rejected before any transaction starts; the cast in the runnable also requires a
		// DynamicItem, so any other IDynamicItem implementation fails with ClassCastException
		// inside the transaction.
		if (dynamicItem == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_DYNAMIC_ITEM_MUST_NOT_BE_NULL));
		}
		// Stores pass false and fetches pass true as the first argument; a store's runnable
		// returns null because nothing is handed back to the caller.
		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				doStoreUnknownItem((DynamicItem)dynamicItem, txMediator);
				return null;
			}});
	}

	/**
	 * Resolved through getService on every call rather than cached in a field.
	 */
	private IInternalTransactionService getInternalTransactionService() {
		return getService(IInternalTransactionService.class);
	}

	/**
	 * Resolved per call like the transaction service; only the two deferred-item store helpers use
	 * it.
	 */
	private IInternalContentService getInternalContentService() {
		return getService(IInternalContentService.class);
	}

	/**
	 * Runs inside the transaction opened by storeUnknownItem; the permission check comes first, so
	 * a caller without the role fails before the mediator writes anything.
	 */
	private void doStoreUnknownItem(final DynamicItem dynamicItem, IRepositoryDataMediator txMediator)
			throws TeamRepositoryException {
		assertPermission("JazzUsers");
		// The mediator handed to the runnable must also implement IMigrationMediator; every helper
		// relies on this same cast.
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		migrationMediator.storeUnknownItem(dynamicItem);
	}

	public IDynamicItem fetchUnknownItem(final IDynamicItemHandle dynamicItemHandle)
			throws TeamRepositoryException {
		if (dynamicItemHandle == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_DYNAMIC_ITEM_HANDLE_MUST_NOT_BE_NULL));
		}
		// The helper's result leaves runInTransaction as a plain Object and is checked for null
		// below before being cast.
		Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				Object result =doFetchUnknownItem((DynamicItemHandle)dynamicItemHandle, txMediator);
				return result;
			}});
		// The mediator signals a missing unknown item with null, which becomes
		// ItemNotFoundException here; a handle whose id is absent gives the not-present pattern
		// bound with that id, so callers never receive null.
		if (finalResult == null)
		{
			String pattern = Messages.getServerString(NLS_UNKNOWN_ITEM_NOT_PRESENT_IN_BLACKBOARD);
			String message = NLS.bind(pattern, dynamicItemHandle.getItemId());
			throw new ItemNotFoundException(message);
		}
		return (DynamicItem)finalResult;
	}

	/**
	 * No permission is asserted in this or any other fetch helper; only the store helpers check
	 * the role.
	 */
	private Object doFetchUnknownItem(final DynamicItemHandle dynamicItemHandle,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		return migrationMediator.fetchUnknownItem(dynamicItemHandle);
	}

	/**
	 * Both handles are required, and they must be the internal DynamicItemHandle and ItemHandle
	 * types because the runnable casts them.
	 */
	public void storeReplacement(final IDynamicItemHandle dynamicItemHandle, final IItemHandle itemHandle)
			throws TeamRepositoryException {
		if (dynamicItemHandle == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_DYNAMIC_ITEM_HANDLE_MUST_NOT_BE_NULL));
		}
		if (itemHandle == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
		}
		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				doStoreReplacement((DynamicItemHandle)dynamicItemHandle, (ItemHandle)itemHandle, txMediator);
				return null;
			}});
	}

	/**
	 * Records the item handle paired with the dynamic item; that pairing is what fetchReplacement
	 * later returns for the same dynamic handle.
	 */
	private void doStoreReplacement(final DynamicItemHandle dynamicItemHandle,
			final ItemHandle itemHandle, IRepositoryDataMediator txMediator)
			throws TeamRepositoryException {
		assertPermission("JazzUsers");
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		migrationMediator.storeReplacement(dynamicItemHandle, itemHandle);
	}

	public IItemHandle fetchReplacement(IDynamicItemHandle dynamicItemHandle)
			throws TeamRepositoryException {
		if (dynamicItemHandle == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_DYNAMIC_ITEM_HANDLE_MUST_NOT_BE_NULL));
		}
		Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				Object result =doFetchReplacement((DynamicItemHandle)dynamicItemHandle, txMediator);
				return result;
			}});
		// Same null-to-ItemNotFoundException mapping as fetchUnknownItem, using the replacement
		// message pattern bound with the dynamic item's id.
		if (finalResult == null)
		{
			String pattern = Messages.getServerString(NLS_REPLACEMENT_NOT_PRESENT_IN_BLACKBOARD);
			String message = NLS.bind(pattern, dynamicItemHandle.getItemId());
			throw new ItemNotFoundException(message);
		}
		return (IItemHandle)finalResult;
	}

	private Object doFetchReplacement(final DynamicItemHandle dynamicItemHandle,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		return migrationMediator.fetchReplacement(dynamicItemHandle);
	}

	/**
	 * Only the item is required; unknownProperties is not checked, and a null value passes through
	 * the cast unchanged to the mediator.
	 */
	public void storeDeferredItem(final IItem item, final boolean isCurrent, final IUnknownProperties unknownProperties)
			throws TeamRepositoryException {
		if (item == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_MUST_NOT_BE_NULL));
		}
		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				doStoreDeferredItem((Item)item, isCurrent, (UnknownProperties)unknownProperties, txMediator);
				return null;
			}});
	}

	/**
	 * Two writes share this transaction: the content manager saves the item's contents through the
	 * RDB mediator and content service, then the migration mediator stores the item record with
	 * its current flag and unknown properties. The same mediator object is cast to both
	 * IRdbRepositoryDataMediator and IMigrationMediator, so it must implement both.
	 */
	private void doStoreDeferredItem(final Item item, final boolean isCurrent, final UnknownProperties unknownProperties,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		assertPermission("JazzUsers");
		IInternalContentService intContentSvc = getInternalContentService();
		IRdbRepositoryDataMediator rdbTxMediator = (IRdbRepositoryDataMediator)txMediator;
		        // Contents are saved before the item record is stored; this needs
		        // blackboardContentManager, so it throws NullPointerException if the service is
		        // not active.
		        blackboardContentManager.saveAllContents(item, rdbTxMediator, intContentSvc);
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		migrationMediator.storeDeferredItem(item, isCurrent, unknownProperties);
	}

	/**
	 * Unlike the single-item fetches, there is no not-found mapping: whatever array the mediator
	 * returns is cast and handed back as is.
	 */
	public IItemHandle[] fetchDeferredItemsForType(final IItemType itemType)
			throws TeamRepositoryException {
		if (itemType == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_TYPE_MUST_NOT_BE_NULL));
		}
		Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				Object result =doFetchDeferredItemsForType((ItemType)itemType, txMediator);
				return result;
			}});
		return (IItemHandle[])finalResult;
	}

	private IItemHandle[] doFetchDeferredItemsForType(final ItemType itemType,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		return migrationMediator.fetchDeferredItemsForType(itemType);
	}

	/**
	 * Returns the handles of the deferred states the mediator holds for one item, again with no
	 * not-found mapping.
	 */
	public IItemHandle[] fetchDeferredItemStates(final IItemHandle itemHandle)
			throws TeamRepositoryException {
		if (itemHandle == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
		}
		Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				Object result =doFetchDeferredItemStates((ItemHandle)itemHandle, txMediator);
				return result;
			}});
		return (IItemHandle[])finalResult;
	}

	private IItemHandle[] doFetchDeferredItemStates(
			final ItemHandle itemHandle, IRepositoryDataMediator txMediator)
			throws TeamRepositoryException {
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		return migrationMediator.fetchDeferredItemStates(itemHandle);
	}

	/**
	 * Fetches one deferred state as an ExportedItem; a null from the mediator becomes
	 * ItemNotFoundException with the deferred-item message bound with the handle's item id.
	 */
	public ExportedItem fetchDeferredItemState(IItemHandle itemHandle)
			throws TeamRepositoryException {
		if (itemHandle == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
		}
		Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				Object result =doFetchDeferredItemState((ItemHandle)itemHandle, txMediator);
				return result;
			}});
		if (finalResult == null)
		{
			String pattern = Messages.getServerString(NLS_DEFERRED_ITEM_NOT_PRESENT_IN_BLACKBOARD);
			String message = NLS.bind(pattern, itemHandle.getItemId());
			throw new ItemNotFoundException(message);
		}
		return (ExportedItem)finalResult;
	}

	private ExportedItem doFetchDeferredItemState(final ItemHandle itemHandle,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		return migrationMediator.fetchDeferredItemState(itemHandle);
	}

	public IUnknownProperties fetchDeferredUnknownProperties(
			IItemHandle itemHandle) throws TeamRepositoryException {
		if (itemHandle == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
		}
		// The typed IRepositoryRunnable lets the result come back without a cast; as with
		// fetchUnknownProperties, a null from the mediator is returned to the caller unchanged.
		IUnknownProperties finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<IUnknownProperties>() {
			public IUnknownProperties run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				return doFetchDeferredUnknownProperties((ItemHandle)itemHandle, txMediator);
			}});
		return finalResult;
	}

	private UnknownProperties doFetchDeferredUnknownProperties(
			ItemHandle itemHandle, IRepositoryDataMediator txMediator)
			throws TeamRepositoryException {
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		return migrationMediator.fetchDeferredUnknownProperties(itemHandle);
	}

	/**
	 * Both the handle and the properties are required here, unlike storeDeferredItem, which lets
	 * its properties argument be null.
	 */
	public void storeUnknownProperties(final IItemHandle itemHandle, final IUnknownProperties unknownProperties)
			throws TeamRepositoryException {
		if (itemHandle == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
		}
		if (unknownProperties == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_UNKNOWN_PROPERTIES_MUST_NOT_BE_NULL));
		}
		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				doStoreUnknownProperties((ItemHandle)itemHandle, (UnknownProperties)unknownProperties, txMediator);
				return null;
			}});
	}

	private void doStoreUnknownProperties(final ItemHandle itemHandle,
			final UnknownProperties unknownProperties,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		assertPermission("JazzUsers");
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		migrationMediator.storeUnknownProperties(itemHandle, unknownProperties);
	}

	/**
	 * Uses the mediator's fetchUnknownProperties, a different call from the deferred variant
	 * above; the result is cast and returned without a not-found check.
	 */
	public IUnknownProperties fetchUnknownProperties(
			final IItemHandle itemHandle) throws TeamRepositoryException {
		if (itemHandle == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
		}
		Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				Object result =doFetchUnknownProperties((ItemHandle)itemHandle, txMediator);
				return result;
			}});
		return (IUnknownProperties)finalResult;
	}

	private IUnknownProperties doFetchUnknownProperties(
			final ItemHandle itemHandle, IRepositoryDataMediator txMediator)
			throws TeamRepositoryException {
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		return migrationMediator.fetchUnknownProperties(itemHandle);
	}

	/**
	 * Properties are stored under a caller-chosen string key; both are required, and the
	 * properties must be the internal ArbitraryProperties type because of the cast.
	 */
	public void storeArbitraryProperties(final String key, final IArbitraryProperties arbitraryProperties)
			throws TeamRepositoryException {
		if (key == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_KEY_MUST_NOT_BE_NULL));
		}
		if (arbitraryProperties == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ARBITRARY_PROPERTIES_MUST_NOT_BE_NULL));
		}
		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				doStoreArbitraryProperties(key, (ArbitraryProperties)arbitraryProperties, txMediator);
				return null;
			}});
	}

	private void doStoreArbitraryProperties(final String key,
			final ArbitraryProperties unknownProperties,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		assertPermission("JazzUsers");
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		migrationMediator.storeArbitraryProperties(key, unknownProperties);
	}

	public IArbitraryProperties fetchArbitraryProperties(final String key)
			throws TeamRepositoryException {
		if (key == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_KEY_MUST_NOT_BE_NULL));
		}
		Object finalObject = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				return doFetchArbitraryProperties(key, txMediator);
			}});
		// A key with nothing stored is reported as ItemNotFoundException with the key bound into
		// the message; fetching "k" with nothing stored yields that message naming "k", never
		// null.
		if (finalObject == null)
		{
			String message = NLS.bind(Messages.getServerString(NLS_ARBITRARY_PROPERTIES_NOT_PRESENT_FOR_GIVEN_KEY),
					key);
			throw new ItemNotFoundException(message);
		}
		return (IArbitraryProperties)finalObject;
	}

	private IArbitraryProperties doFetchArbitraryProperties(
			final String key, IRepositoryDataMediator txMediator)
			throws TeamRepositoryException {
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		return migrationMediator.fetchArbitraryProperties(key);
	}

	/**
	 * Uses a ConnectionRunnable, so the content manager works on the transaction's JDBC Connection
	 * directly instead of through a mediator; the item must be an internal Item for the cast, and
	 * no role is asserted, as with the other reads.
	 */
	public void readDeferredItemContents(final IItem item)
			throws TeamRepositoryException {
		getInternalTransactionService().runInTransaction(true, new ConnectionRunnable() {
			@Override
			public void run(Connection conn) throws TeamRepositoryException {
				blackboardContentManager.readAllContents((Item)item, conn);
			}});
	}

	/**
	 * A null handle is rejected with the item-handle message; unlike the other stores, the handle
	 * reaches the helper and mediator without a cast to the internal type.
	 */
	public void storeDeletedItem(final IDynamicItemHandle dynamicItemHandle)
			throws TeamRepositoryException {
		if (dynamicItemHandle == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
		}
		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				doStoreDeletedItem(dynamicItemHandle, txMediator);
				return null;
			}});
	}

	private void doStoreDeletedItem(final IDynamicItemHandle dynamicItemHandle,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		assertPermission("JazzUsers");
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		migrationMediator.storeDeletedItem(dynamicItemHandle);
	}

	/**
	 * Both existence checks box the mediator's primitive boolean into an Object inside the
	 * transaction and unbox it after, so the Boolean is never null there.
	 */
	public boolean deferredItemExists(final IItemHandle itemHandle)
			throws TeamRepositoryException {
		if (itemHandle == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
		}
		Object result = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				return doDeferredItemExists((ItemHandle)itemHandle, txMediator);
			}});
		return ((Boolean)result).booleanValue();
	}

	private Object doDeferredItemExists(final ItemHandle itemHandle,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		boolean isDeferredItemStatePresent = migrationMediator.deferredItemExists(itemHandle);
		return isDeferredItemStatePresent;
	}

	/**
	 * Same boxing pattern as deferredItemExists, but the helper calls the mediator's
	 * deferredItemStateExists instead.
	 */
	public boolean deferredItemStateExists(final IItemHandle itemHandle)
			throws TeamRepositoryException {
		if (itemHandle == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
		}
		Object result = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				return doDeferredItemStateExists((ItemHandle)itemHandle, txMediator);
			}});
		return ((Boolean)result).booleanValue();
	}

	private Object doDeferredItemStateExists(final ItemHandle itemHandle,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		boolean isDeferredItemStatePresent = migrationMediator.deferredItemStateExists(itemHandle);
		return isDeferredItemStatePresent;
	}

	/**
	 * Checks whether an item id is recorded as deleted; the result is unboxed the same way as the
	 * existence checks.
	 */
	public boolean isItemDeleted(final UUID itemId)
			throws TeamRepositoryException {
		if (itemId == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_ID_MUST_NOT_BE_NULL));
		}
		Object result = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				return isDeleted(itemId, txMediator);
			}});
		return ((Boolean)result).booleanValue();
	}

	private Object isDeleted(final UUID itemId,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		// The mediator is given the UUID's getUuidValue form rather than the UUID object.
		boolean isItemDeleted = migrationMediator.isItemDeleted(itemId.getUuidValue());
		return isItemDeleted;
	}

	public void storeNewDeferredItem(final IItem item, final boolean isCurrent, final IUnknownProperties unknownProperties)
			throws TeamRepositoryException {
		if (item == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_MUST_NOT_BE_NULL));
		}
		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				doStoreNewDeferredItem((Item)item, isCurrent, (UnknownProperties)unknownProperties, txMediator);
				return null;
			}});
	}

	/**
	 * Mirrors doStoreDeferredItem, including saving contents first through the content manager,
	 * but ends in the mediator's storeNewDeferredItem.
	 */
	private void doStoreNewDeferredItem(final Item item, final boolean isCurrent, final UnknownProperties unknownProperties,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		assertPermission("JazzUsers");
		IInternalContentService intContentSvc = getInternalContentService();
		IRdbRepositoryDataMediator rdbTxMediator = (IRdbRepositoryDataMediator)txMediator;
		blackboardContentManager.saveAllContents(item, rdbTxMediator, intContentSvc);
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		migrationMediator.storeNewDeferredItem(item, isCurrent, unknownProperties);
	}

	/**
	 * Same checks and casts as storeArbitraryProperties; its helper calls the mediator's
	 * storeNewArbitraryProperties instead.
	 */
	public void storeNewArbitraryProperties(final String key, final IArbitraryProperties arbitraryProperties)
			throws TeamRepositoryException {
		if (key == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_KEY_MUST_NOT_BE_NULL));
		}
		if (arbitraryProperties == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ARBITRARY_PROPERTIES_MUST_NOT_BE_NULL));
		}
		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				doStoreNewArbitraryProperties(key, (ArbitraryProperties)arbitraryProperties, txMediator);
				return null;
			}});
	}

	private void doStoreNewArbitraryProperties(final String key,
			final ArbitraryProperties unknownProperties,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		assertPermission("JazzUsers");
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		migrationMediator.storeNewArbitraryProperties(key, unknownProperties);
	}

	/**
	 * Same checks and casts as storeReplacement; its helper calls the mediator's
	 * storeNewReplacement instead.
	 */
	public void storeNewReplacement(final IDynamicItemHandle dynamicItemHandle, final IItemHandle itemHandle)
			throws TeamRepositoryException {
		if (dynamicItemHandle == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_DYNAMIC_ITEM_HANDLE_MUST_NOT_BE_NULL));
		}
		if (itemHandle == null) {
			throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_HANDLE_MUST_NOT_BE_NULL));
		}
		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				doStoreNewReplacement((DynamicItemHandle)dynamicItemHandle, (ItemHandle)itemHandle, txMediator);
				return null;
			}});
	}

	private void doStoreNewReplacement(final DynamicItemHandle dynamicItemHandle,
			final ItemHandle itemHandle, IRepositoryDataMediator txMediator)
			throws TeamRepositoryException {
		assertPermission("JazzUsers");
		IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
		migrationMediator.storeNewReplacement(dynamicItemHandle, itemHandle);

	}

	/**
	 * Every store helper calls this first with the same role name; the permission service throws
	 * PermissionDeniedException when the caller lacks it, which ends the runnable before any
	 * write. Being protected, a subclass can change how the role is checked.
	 */
	protected void assertPermission(String roleName) throws PermissionDeniedException {
	    IPermissionService permissionService = getService(IPermissionService.class);
	    permissionService.assertPermission(roleName);
	}

}
