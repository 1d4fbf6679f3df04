/*
 * Provides repository-side export and import operations for item data: queries that list item ids
 * by type and modification window, fetches of stored states, and imports or updates of auditable,
 * unmanaged (versionable) and simple items. Each public method validates its arguments, then hands
 * a runnable to the internal transaction service and does its real work in a private do-method
 * that receives the transaction's data mediator, usually cast to IMigrationMediator. The query
 * methods pass true and the write methods pass false as the first argument of runInTransaction.
 * The import and update paths check a role permission, then save the item's content through the
 * content service before the mediator stores the item, and several also give ids to contained
 * helpers. Collaborating services are looked up on every call, and the static logger is the only
 * field.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.IUnmanagedItem;
import com.ibm.team.repository.common.IUnmanagedItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.dataaccess.IMigrationMediator;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Holds no instance fields, so calls share no state and every collaborator comes from getService
 * at the moment it is needed.
 */
public class RepositoryImportService extends AbstractService implements IRepositoryImportService {

    /**
     * Messages for the IllegalArgumentException thrown when an argument is rejected; every check
     * runs before runInTransaction, so a rejected call never opens a transaction.
     */
    private static final String ITEM_ID_MUST_NOT_BE_NULL = "Item Id must not be null"; //$NON-NLS-1$

    private static final String ITEM_TYPE_MUST_NOT_BE_NULL =  "Item Type must not be null"; //$NON-NLS-1$

    private static final String AUDITABLE_MUST_NOT_BE_NULL = "Auditable must not be null"; //$NON-NLS-1$

	private static final String ITEM_HANDLE_IS_NULL_ERROR = "Item Handle must not be null";

	private static final String AUDITABLE_HANDLE_IS_NULL_ERROR = "Auditable Handle must not be null.";

	private static final String VERSIONABLE_HANDLE_IS_NULL_ERROR = "Versionable Handle must not be null.";

	private static final String HISTORIED_ITEM_HANDLE_IS_NULL_ERROR = "Historied Item Handle must not be null.";

	private static final String AUDITABLE_STATES_IS_NULL_ERROR = "Auditable States must not be null.";

    private static final String CURRENT_IS_NULL = "Current State of the Auditable must not be null"; //$NON-NLS-1$

	private static final String VERSIONABLE_STATES_IS_NULL_ERROR = "Versionable States must not be null.";

	private static final String SIMPLE_ITEM_IS_NULL_ERROR = "Simple Item must not be null.";

	/**
	 * Used only when one state of a multi-state auditable import fails and the loop moves on to
	 * the next state.
	 */
	private static final Log logger = LogFactory.getLog(RepositoryImportService.class);

	/**
	 * Returns the ids of all items of the given type, looked up through the migration mediator in
	 * a transaction started with true.
	 */
	public UUID[] findItemIdsForType(final ItemType itemType) throws TeamRepositoryException {
		if (itemType == null) {
			throw new IllegalArgumentException(ITEM_TYPE_MUST_NOT_BE_NULL);
		}

		// The raw runnable returns Object, so the result is cast to UUID[] on return; a mediator
		// returning another type would fail there with ClassCastException.
		final Object finalResult = getInternalTransactionService().runInTransaction(
				true, new IRepositoryRunnable() {
					@Override
					public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
						return doFindItemIdsForType(itemType, txMediator);
					}
				});

		return (UUID[]) finalResult;
	}

    /**
     * Fetched anew on each call rather than cached, so the class keeps no reference to the
     * transaction service between calls.
     */
    private IInternalTransactionService getInternalTransactionService() {
        return (IInternalTransactionService)getService(IInternalTransactionService.class);
    }

    /**
     * Maps the model type to its EClass, which is the key the migration mediator queries by; the
     * cast requires the transaction's mediator to implement IMigrationMediator.
     */
    private UUID[] doFindItemIdsForType(ItemType itemType, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        EClass itemTypeClass = ItemUtil.getTypeEClass(itemType);

        return ((IMigrationMediator) txMediator).findAllItemIdsForType(itemTypeClass);
    }

	@Override
    public UUID[] findItemIdsModifiedBeforeForType(final ItemType itemType, final Timestamp modifiedBefore) throws TeamRepositoryException {
		if (itemType == null) {
			throw new IllegalArgumentException(ITEM_TYPE_MUST_NOT_BE_NULL);
		}
		if (modifiedBefore == null) {
			throw new IllegalArgumentException("Modified time must not be null"); //$NON-NLS-1$
		}

		final Object finalResult = getInternalTransactionService().runInTransaction(
				true, new IRepositoryRunnable() {
					@Override
					public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
						return doFindItemIdsModifiedBeforeForType(itemType, modifiedBefore, txMediator);
					}
				});

		return (UUID[]) finalResult;
	}

	private UUID[] doFindItemIdsModifiedBeforeForType(ItemType itemType, Timestamp modifiedBefore, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		EClass itemTypeClass = ItemUtil.getTypeEClass(itemType);

		return ((IMigrationMediator) txMediator).findItemIdsModifiedBeforeForType(itemTypeClass, modifiedBefore);
	}

	/**
	 * Declares the interface type but casts it to ItemType inside the runnable, so an IItemType of
	 * another class fails with ClassCastException only after the transaction has started.
	 */
	public List findAllItemAndContextIdsForType(final IItemType itemType) throws TeamRepositoryException
	{
		if (itemType == null)
		{
			throw new IllegalArgumentException(ITEM_TYPE_MUST_NOT_BE_NULL);
		}

		final Object finalResult = getInternalTransactionService().runInTransaction(
				true, new IRepositoryRunnable() {
					public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
					{
						return doFindAllItemAndContextIdsForType((ItemType) itemType, txMediator);
					}
				});

		return (List) finalResult;
	}

	private List doFindAllItemAndContextIdsForType(ItemType itemType, IRepositoryDataMediator txMediator) throws TeamRepositoryException
	{
		final EClass itemTypeClass = ItemUtil.getTypeEClass(itemType);

		// Returns whatever list the mediator builds for the type's EClass; this class does not
		// inspect or copy its elements.
		return ((IMigrationMediator) txMediator).findAllItemAndContextIds(itemTypeClass);
	}

	/**
	 * Lists the handles of every stored state of one unmanaged item, read through the plain data
	 * mediator rather than the migration mediator.
	 */
	public IUnmanagedItemHandle[] fetchAllVersionableStates(final IUnmanagedItemHandle versionableHandle) throws TeamRepositoryException
	{
		if (versionableHandle == null) {
			throw new IllegalArgumentException(VERSIONABLE_HANDLE_IS_NULL_ERROR);
		}

		final Object finalResult = getInternalTransactionService().runInTransaction(
				true, new IRepositoryRunnable() {
					public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
					{
						return doGetVersionableStates((UnmanagedItemHandle) versionableHandle, txMediator);
					}
				});

		return (IUnmanagedItemHandle[]) finalResult;
	}

	/**
	 * Copies the mediator's IItemHandle[] into a typed array one element at a time, keeping order;
	 * for example three states give a length-3 array, and an empty result gives an empty array.
	 * Any element that is not an IUnmanagedItemHandle raises ClassCastException.
	 */
	private Object doGetVersionableStates(UnmanagedItemHandle versionableHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException
	{
		IItemHandle[] result = txMediator.fetchAllStates(versionableHandle);

		IUnmanagedItemHandle[] versionableHandles = new IUnmanagedItemHandle[result.length];
		for (int i = 0; i < result.length; i++) {
			versionableHandles[i] = (IUnmanagedItemHandle)result[i];
		}
		return versionableHandles;
	}

	/**
	 * Loads one simple item, passing the COMPLETE profile of IRepositoryItemService so the export
	 * carries all of its features.
	 */
	public ISimpleItem fetchSimpleItem(final ISimpleItemHandle simpleItemHandle) throws TeamRepositoryException
	{
		if (simpleItemHandle == null) {
			throw new IllegalArgumentException(HISTORIED_ITEM_HANDLE_IS_NULL_ERROR);
		}

		final Object finalResult = getInternalTransactionService().runInTransaction(
				true, new IRepositoryRunnable() {
					public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
					{
						return doFetchSimpleItem((SimpleItemHandle) simpleItemHandle, txMediator);
					}
				});

		return (ISimpleItem) finalResult;
	}

	private Object doFetchSimpleItem(SimpleItemHandle simpleItemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException
	{
		return ((IMigrationMediator) txMediator).exportSimpleItem(simpleItemHandle, IRepositoryItemService.COMPLETE);
	}

	@Override
	public IItem fetchHistoriedItemState(final IItemHandle historiedItemHandle) throws TeamRepositoryException {
		if (historiedItemHandle == null) {
			throw new IllegalArgumentException(HISTORIED_ITEM_HANDLE_IS_NULL_ERROR);
		}

		final IItem finalResult = getInternalTransactionService().runInTransaction(
				true, new IRepositoryRunnable<IItem>() {
					public IItem run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
					{
						return doFetchHistoriedItemState(historiedItemHandle, txMediator);
					}
				});

		return finalResult;
	}

	/**
	 * Reads the state for the handle with fetchStateBypassCache, so any cached copy held by the
	 * mediator is not consulted.
	 */
	private IItem doFetchHistoriedItemState(IItemHandle historiedItemHandle, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		return txMediator.fetchStateBypassCache(historiedItemHandle);
	}

	@Override
	public List<IItem> fetchItemStates(final List<IItemHandle> stateHandles) throws TeamRepositoryException {
		if(stateHandles == null)
			throw new IllegalArgumentException();

		IRepositoryRunnable<List<IItem>> block = new IRepositoryRunnable<List<IItem>>(){
			public List<IItem> run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IMigrationMediator migrationMediator = (IMigrationMediator)txMediator;
				List<IItem> results = migrationMediator.fetchStatesForExport(stateHandles);
				return results;
			}
		};

		IInternalTransactionService txnSvc = getInternalTransactionService();
		final List<IItem> finalResult = txnSvc.runInTransaction(true, block);
		return finalResult;
	}

	/**
	 * Stores a simple item as new inside a writing transaction; the result of the runnable is
	 * discarded.
	 */
	public void importSimpleItem(final ISimpleItem simpleItem) throws TeamRepositoryException {
		if (simpleItem == null) {
			throw new IllegalArgumentException(SIMPLE_ITEM_IS_NULL_ERROR);
		}

		getInternalTransactionService().runInTransaction(
				false, new IRepositoryRunnable() {
					public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
					{
						return doImportSimpleItem((SimpleItem) simpleItem, txMediator);
					}
				});
	}

	/**
	 * Order matters: the permission check comes first so nothing is saved for a caller who lacks
	 * the role, and content plus helper ids are in place before the mediator imports the item as
	 * ITEM_IS_NEW.
	 */
	private Object doImportSimpleItem(SimpleItem simpleItem, IRepositoryDataMediator txMediator) throws TeamRepositoryException
	{
		assertPermission("JazzUsers");
		getContentService().saveAllContent(simpleItem, txMediator);
		assignHelperIds(simpleItem);

		IMigrationMediator migrationMediator = (IMigrationMediator) txMediator;
		migrationMediator.importSimpleItem(simpleItem, ItemImportStatus.ITEM_IS_NEW);

		return simpleItem;
	}

    /**
     * Updates a stored simple item from a possibly partial state, merging it over the stored copy
     * before the mediator writes it.
     */
    public void updateSimpleItem(final ISimpleItem simpleItem) throws TeamRepositoryException {
        if (simpleItem == null) {
            throw new IllegalArgumentException(SIMPLE_ITEM_IS_NULL_ERROR);
        }

        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return doUpdateSimpleItem((SimpleItem) simpleItem, txMediator);
            }
        });
    }

    /**
     * Builds the merged state before the permission check, so the stored item is read even when
     * permission is then denied. The old state is read through the mediator with COMPLETE, content
     * is saved from the caller's object, and the mediator receives the old and merged states.
     */
    private SimpleItem doUpdateSimpleItem(SimpleItem simpleItem, IRepositoryDataMediator txMediator) throws TeamRepositoryException {

         SimpleItem newState = (SimpleItem)convertItemToFullState(simpleItem, txMediator);

        assertPermission("JazzUsers");
        SimpleItem oldState = (SimpleItem) txMediator.fetchItem(simpleItem,
                IRepositoryDataMediator.COMPLETE);
        getContentService().saveAllContent(simpleItem, txMediator);
        ((IMigrationMediator) txMediator).importSimpleItemUpdate(oldState, newState);
        return newState;
    }

    /**
     * Loads the complete stored item through IRepositoryItemService, deep-copies it and the
     * partial state with EcoreUtil.copy, then overlays every persistent feature that is set in the
     * partial copy. Example: partial sets name but leaves description unset, so the result takes
     * name from the partial and description from the stored state. Neither input object is
     * modified.
     */
    private Item convertItemToFullState(Item partialState, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        ItemHandle baseState = (ItemHandle) partialState;

        Item fullBaseState = (Item)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(baseState, IRepositoryItemService.COMPLETE);
        EObject fullBaseStateEObject = EcoreUtil.copy((EObject)fullBaseState);
        EObject partialStateEObject = EcoreUtil.copy((EObject)partialState);

        Iterator iter = partialStateEObject.eClass().getEAllStructuralFeatures().iterator();
        while (iter.hasNext()) {
            EStructuralFeature feature = (EStructuralFeature) iter.next();
            // Persistence is judged against the stored state's EClass while the features come from
            // the partial state's EClass, so only features persisted for the stored type are
            // copied.
            if (ItemUtil.isPersistent(fullBaseStateEObject.eClass(), feature)) {
                if (partialStateEObject.eIsSet(feature)) {
                    fullBaseStateEObject.eSet(feature, partialStateEObject.eGet(feature));
                }
            }
        }

        return (Item)fullBaseStateEObject;
    }

	@Override
	public void importAuditableStates(final IAuditable[] auditableStates) throws TeamRepositoryException {
		if (auditableStates == null) {
			throw new IllegalArgumentException(AUDITABLE_STATES_IS_NULL_ERROR);
		}

        // Only the first element is checked for null, and only when the array is non-empty; an
        // empty array then returns without opening a transaction.
        if (auditableStates.length != 0 && auditableStates[0] == null) {
            throw new IllegalArgumentException(CURRENT_IS_NULL);
        }

		if (auditableStates.length == 0)
		{
			return;
		}

		getInternalTransactionService().runInTransaction(
				false, new IRepositoryRunnable() {
					@Override
					public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
					{
						return doImportAuditableStates(auditableStates, txMediator);
					}
				});
	}

	/**
	 * The create flag turns false only after a state imports without error, so if the first state
	 * fails the next one is created instead. Example: states A, B, C where A fails gives B created
	 * and C saved over it. Errors are logged and swallowed, so the transaction carries on and the
	 * method returns null.
	 */
	private Object doImportAuditableStates(IAuditable[] auditableStates, IRepositoryDataMediator txMediator) throws TeamRepositoryException
	{
		//the first state imported is created, the following ones are saved on top of it
		boolean createAuditable = true;
		for (int i = 0; i < auditableStates.length; i++)
		{
			try
			{
				doImportAuditable((Auditable) auditableStates[i], txMediator, createAuditable);
				createAuditable = false;
			}
			catch (TeamRepositoryException teamRepositoryException)
			{
				//log the failure and continue with the next state
				String errorMessage = createImportErrorMessage(auditableStates[0].getItemType().getNamespaceURI(),
						auditableStates[0].getItemType().getName(),
						auditableStates[0].getItemId().getUuidValue());
				logger.error(errorMessage, teamRepositoryException);
			}
		}

		return null;
	}

	/**
	 * Checks the permission again for every state, then saves content before the mediator either
	 * creates the auditable or saves a new state on top of the existing one.
	 */
	private void doImportAuditable(Auditable auditable, IRepositoryDataMediator txMediator, boolean createAuditable)
	throws TeamRepositoryException {
		assertPermission("JazzUsers");

		if (createAuditable){
			getContentService().saveAllContent(auditable, txMediator);
			txMediator.createAuditable(auditable);
		} else {
			getContentService().saveAllContent(auditable, txMediator);
			txMediator.saveAuditable(auditable);
		}
	}

	/**
	 * Passes the namespace and an array of type name and id to NLS.bind with the localized
	 * template, and returns the bound text.
	 */
	private String createImportErrorMessage(String namespaceURI, String itemTypeName, String itemId)
	{
		StringBuffer stringBuffer = new StringBuffer(100);
		stringBuffer.append(NLS.bind(Messages.getServerString("RepositoryImportService.ErrorImportItem"), //$NON-NLS-1$
				namespaceURI, new Object[] {itemTypeName, itemId}));
		return stringBuffer.toString();
	}

	/**
	 * Unlike the auditable variant, an empty array still opens a writing transaction, where the
	 * do-method returns at once.
	 */
	public void importVersionableStates(final IUnmanagedItem[] versionableStates) throws TeamRepositoryException {
		if (versionableStates == null) {
			throw new IllegalArgumentException(VERSIONABLE_STATES_IS_NULL_ERROR);
		}

		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doImportVersionableStates(versionableStates, txMediator);
			}
		});
	}

	/**
	 * Follows the same create-then-save rule as the auditable loop, with the flag cleared only
	 * after a success. A failing state has its stack trace printed to standard error and is
	 * skipped, and both branches return null.
	 */
	private Object doImportVersionableStates(final IUnmanagedItem[] versionableStates, IRepositoryDataMediator txMediator)  {

		boolean createVersionable = true;
		if (versionableStates != null && versionableStates.length > 0) {
			for (int i = 0; i < versionableStates.length; i++) {
				try {
					UnmanagedItem versionable = (UnmanagedItem)versionableStates[i];
					doImportVersionable(versionable, txMediator, createVersionable);
					createVersionable = false;
				} catch (TeamRepositoryException repositoryException) {
					//Log error and continue on
					repositoryException.printStackTrace();
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Mirrors doImportAuditable for unmanaged items: permission first, content saved, then
	 * createUnmanagedItem for the first state or saveUnmanagedItem for later ones.
	 */
	private void doImportVersionable(UnmanagedItem versionable, IRepositoryDataMediator txMediator, boolean createVersionable) throws TeamRepositoryException {
		assertPermission("JazzUsers");

		if (createVersionable) {
			getContentService().saveAllContent(versionable, txMediator);
			txMediator.createUnmanagedItem(versionable);
		} else {
			getContentService().saveAllContent(versionable, txMediator);
			txMediator.saveUnmanagedItem(versionable);
		}
	}

	/**
	 * Imports the auditable as a previous current state; the flag passed as false selects
	 * importPreviousCurrent on the mediator.
	 */
	public void importPreviousCurrent(final IAuditable auditable, final ItemImportStatus itemStatus) throws TeamRepositoryException
	{
		importAuditable(auditable, itemStatus, false);
	}

	/**
	 * Imports the auditable as its current state; the flag passed as true selects
	 * importAuditableCurrent on the mediator.
	 */
	public void importAuditableCurrent(final IAuditable auditable, final ItemImportStatus itemStatus) throws TeamRepositoryException
	{
		importAuditable(auditable, itemStatus, true);
	}

	/**
	 * Shared by both wrappers above; the caller's import status is passed to the mediator
	 * unchanged.
	 */
	private void importAuditable(final IAuditable auditable, final ItemImportStatus itemStatus, final boolean isCurrent) throws TeamRepositoryException {
		if (auditable == null) {
			throw new IllegalArgumentException(AUDITABLE_HANDLE_IS_NULL_ERROR);
		}

		getInternalTransactionService().runInTransaction(
				false, new IRepositoryRunnable() {
					public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
					{
						return doImportAuditable((Auditable) auditable, itemStatus, isCurrent, txMediator);
					}
				});
	}

	/**
	 * Content is saved and helper ids assigned before the mediator call, the same order as the
	 * simple-item import.
	 */
	private Object doImportAuditable(Auditable auditable, ItemImportStatus itemStatus, boolean isCurrent, IRepositoryDataMediator txMediator) throws TeamRepositoryException
	{
		assertPermission("JazzUsers");
		getContentService().saveAllContent(auditable, txMediator);
		assignHelperIds(auditable);

		IMigrationMediator migrationMediator = (IMigrationMediator) txMediator;
		if (isCurrent)
		{
			migrationMediator.importAuditableCurrent(auditable, itemStatus);
		}
		else
		{
			migrationMediator.importPreviousCurrent(auditable, itemStatus);
		}

		return auditable;
	}

	/**
	 * Imports an auditable as its current state whether or not the item is already stored.
	 */
	public void importNewAuditableCurrent(final IAuditable auditable) throws TeamRepositoryException {
		if (auditable == null) {
			throw new IllegalArgumentException(AUDITABLE_MUST_NOT_BE_NULL);
		}

		getInternalTransactionService().runInTransaction(
				false, new IRepositoryRunnable() {
					@Override
					public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
					{
						return doImportNewAuditableCurrent((Auditable) auditable, txMediator);
					}
				});
	}

	/**
	 * Unlike the other auditable imports, this path assigns no helper ids before the mediator
	 * call.
	 */
	private Object doImportNewAuditableCurrent(Auditable auditable, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		assertPermission("JazzUsers");
		//the item is imported under the assumption that it may already exist
		IMigrationMediator migrationMediator = (IMigrationMediator) txMediator;
		getContentService().saveAllContent(auditable, txMediator);
		migrationMediator.importNewAuditableCurrent(auditable, ItemImportStatus.ITEM_MAY_EXIST);

		return auditable;
	}

	@Override
    public void importNewAuditableCurrentPreserveAuditTrail(final IAuditable auditable) throws TeamRepositoryException
	{
		if (auditable == null) {
			throw new IllegalArgumentException(AUDITABLE_MUST_NOT_BE_NULL);
		}

		if (!auditable.isComplete())
		{
			throw new IllegalArgumentException("Auditable must be complete"); //$NON-NLS-1$
		}

		if (auditable.isNewItem())
		{
			throw new IllegalArgumentException("Auditable must not be a new item"); //$NON-NLS-1$
		}

		if (auditable.getModifiedBy() == null)
		{
			throw new IllegalArgumentException("'Modified by' must not be null"); //$NON-NLS-1$
		}

		if (auditable.modified() == null)
		{
			throw new IllegalArgumentException("Auditable last modified time must not be null"); //$NON-NLS-1$
		}

		getInternalTransactionService().runInTransaction(
				false, new IRepositoryRunnable() {
					public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
					{
						return doImportNewAuditableCurrentPreserveAuditTrail((Auditable) auditable, txMediator);
					}
				});
	}

	/**
	 * The mediator stores a successor built from the auditable rather than the auditable itself,
	 * while content is saved from the original object; the method returns the original.
	 */
	private Object doImportNewAuditableCurrentPreserveAuditTrail(Auditable auditable, IRepositoryDataMediator txMediator) throws TeamRepositoryException
	{
		assertPermission("JazzUsers");
		IMigrationMediator migrationMediator = (IMigrationMediator) txMediator;
		Auditable auditableSuccessor = createAuditableSuccessor(auditable);

		//dissolve the nested references of the successor
		ItemEmfUtils.INSTANCE.dissolveAndBundleReferencesDepthZero((EObject) auditableSuccessor, null);

		getContentService().saveAllContent(auditable, txMediator);
		migrationMediator.importNewAuditableCurrent(auditableSuccessor, ItemImportStatus.ITEM_MAY_EXIST);

		return auditable;
	}

	/**
	 * EcoreUtil.copy gives a deep copy, so the input is left unchanged. The copy gets a freshly
	 * generated state id, is marked as not a working copy, and takes its predecessor and merge
	 * predecessor from the working-copy links of the input.
	 */
	private Auditable createAuditableSuccessor(Auditable fullWorkingCopy)
	{
		Auditable successorState = (Auditable) EcoreUtil.copy((EObject) fullWorkingCopy);

		successorState.setStateId(UUID.generate());
		successorState.setWorkingCopy(false);

		//the successor takes over the predecessor and merge predecessor of the working copy
		successorState.setPredecessor(fullWorkingCopy.getWorkingCopyPredecessor());
		successorState.setMergePredecessor(fullWorkingCopy.getWorkingCopyMergePredecessor());

		return successorState;
	}

	/**
	 * Imports one unmanaged item with a status chosen by the caller; the runnable returns null,
	 * and nothing is returned to the caller.
	 */
	public void importVersionable(final IUnmanagedItem versionable, final ItemImportStatus itemStatus) throws TeamRepositoryException {
		if (versionable == null) {
			throw new IllegalArgumentException(VERSIONABLE_STATES_IS_NULL_ERROR);
		}

		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				doImportVersionable((UnmanagedItem)versionable, itemStatus, txMediator);
				return null;
			}
		});
	}

	/**
	 * Same order as the auditable import: permission, content save, helper ids, then the mediator
	 * call with the given status.
	 */
	private void doImportVersionable(UnmanagedItem versionable, final ItemImportStatus itemStatus, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		assertPermission("JazzUsers");

		getContentService().saveAllContent(versionable, txMediator);
		assignHelperIds(versionable);
		IMigrationMediator migrationMediator = (IMigrationMediator) txMediator;
		migrationMediator.importVersionable(versionable, itemStatus);
	}

	/**
	 * Looked up on every use; it is the service that persists an item's content before the item
	 * itself is stored.
	 */
	private IInternalContentService getContentService()
	{
	    return (IInternalContentService) this.getService(IInternalContentService.class);
	}

	@Override
    public UUID[] findItemIdsModifiedBetweenForType(IItemType itemType, final Timestamp modifiedSince, final Timestamp modifiedBefore) throws TeamRepositoryException {
		if (itemType == null) {
			throw new IllegalArgumentException(ITEM_TYPE_MUST_NOT_BE_NULL);
		}

		final Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doFindModifiedItemsForType((ItemType)itemType, modifiedSince, modifiedBefore, txMediator);
			}
		});

		return (UUID[]) finalResult;
	}

	private UUID[] doFindModifiedItemsForType(ItemType itemType, final Timestamp modifiedSince, final Timestamp modifiedBefore, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		EClass itemTypeClass = ItemUtil.getTypeEClass(itemType);

		return ((IMigrationMediator) txMediator).findItemIdsModifiedBetweenForType(itemTypeClass, modifiedSince, modifiedBefore);
	}

	@Override
    public UUID[] findDeletedItemsForType(final IItemType itemType, final Timestamp modifiedSince, final Timestamp modifiedBefore) throws TeamRepositoryException {
		if (itemType == null) {
			throw new IllegalArgumentException(ITEM_TYPE_MUST_NOT_BE_NULL);
		}

		final Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doFindDeletedItemsForType((ItemType)itemType, modifiedSince, modifiedBefore, txMediator);
			}
		});

		return (UUID[]) finalResult;
	}

    private UUID[] doFindDeletedItemsForType(ItemType itemType, final Timestamp modifiedSince, final Timestamp modifiedBefore, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		EClass itemTypeClass = ItemUtil.getTypeEClass(itemType);

		return ((IMigrationMediator) txMediator).findDeletedItemIdsForType(itemTypeClass, modifiedSince, modifiedBefore);
	}

    @Override
    public IItemHandle[] fetchModifiedStatesBefore(final IItemType itemType, final UUID itemId, final Timestamp modifiedBefore) throws TeamRepositoryException
	{
		if (itemId == null) {
			throw new IllegalArgumentException(ITEM_ID_MUST_NOT_BE_NULL);
		}

		final Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doFetchModifiedStatesBefore((ItemType)itemType, itemId, modifiedBefore, txMediator);
			}
		});

		return (IItemHandle[]) finalResult;
	}

    private Object doFetchModifiedStatesBefore(ItemType itemType, final UUID itemId, final Timestamp modifiedBefore, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		EClass itemTypeClass = ItemUtil.getTypeEClass(itemType);

		IItemHandle[] modifiedItemHandles = ((IMigrationMediator) txMediator).fetchModifiedStatesBefore(itemTypeClass, itemId, modifiedBefore);

		return modifiedItemHandles;
	}

	@Override
    public IItemHandle[] fetchModifiedStates(final IItemType itemType, final UUID itemId, final Timestamp modifiedSince, final Timestamp modifiedBefore)
	throws TeamRepositoryException
	{
		if (itemId == null) {
			throw new IllegalArgumentException(ITEM_ID_MUST_NOT_BE_NULL);
		}

		final Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doFetchModifiedStates((ItemType)itemType, itemId, modifiedSince, modifiedBefore, txMediator);
			}
		});

		return (IItemHandle[]) finalResult;
	}

    private Object doFetchModifiedStates(ItemType itemType, final UUID itemId, final Timestamp modifiedSince, final Timestamp modifiedBefore, IRepositoryDataMediator txMediator)
    throws TeamRepositoryException
    {
		EClass itemTypeClass = ItemUtil.getTypeEClass(itemType);
		IItemHandle[] modifiedItemHandles = ((IMigrationMediator) txMediator).fetchModifiedStates(itemTypeClass, itemId, modifiedSince, modifiedBefore);

		return modifiedItemHandles;
	}

    /**
     * Returns whether the item exists, boxed to Boolean because the raw runnable must return an
     * Object.
     */
    public boolean itemExists(final IItemHandle itemHandle)
    throws TeamRepositoryException
    {
        if (itemHandle == null)
        {
            throw new IllegalArgumentException(ITEM_HANDLE_IS_NULL_ERROR);
        }

        final Object result = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable()
        {
            public Object run(final IRepositoryDataMediator txMediator)
            throws TeamRepositoryException
            {
                return Boolean.valueOf(txMediator.itemExists(itemHandle));
            }
        });

        return ((Boolean) result).booleanValue();
    }

    @Override
    public boolean itemStateExists(final IItemHandle itemHandle)
    throws TeamRepositoryException
    {
        if (itemHandle == null)
        {
            throw new IllegalArgumentException(ITEM_HANDLE_IS_NULL_ERROR);
        }

        final Object result = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable()
        {
            @Override
            public Object run(final IRepositoryDataMediator txMediator)
            throws TeamRepositoryException
            {
                return Boolean.valueOf((((IMigrationMediator) txMediator).itemStateExists(itemHandle)));
            }
        });

        return ((Boolean) result).booleanValue();
    }

	@Override
    public void deleteItemInTxn(final IItemHandle itemHandle) throws TeamRepositoryException {

		if (itemHandle == null) {
			throw new IllegalArgumentException(ITEM_HANDLE_IS_NULL_ERROR);
		}

		//Requires authenticated user
		final IContributorHandle authenticatedContributorHandle = getAuthenticatedContributor();

		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				txMediator.deleteItemInTxn(itemHandle, authenticatedContributorHandle);
				return null;
			}
		});
	}

	/**
	 * Delegates to the permission service, which throws PermissionDeniedException when the current
	 * user lacks the role; thrown from a do-method, it leaves the runnable before anything else is
	 * written.
	 */
	private void assertPermission(String roleName) throws PermissionDeniedException {
		IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
		permissionService.assertPermission(roleName);
	}

	/**
	 * eAllContents visits every contained object at any depth. Only helpers whose internal id is
	 * null get a fresh UUID, so ids already set are kept and a second call changes nothing.
	 */
	private void assignHelperIds(Item item) {
		//assign ids to all helpers that have none yet
		Iterator iter = ((EObject)item).eAllContents();
		EObject child = null;
		while (iter.hasNext()) {
			child = (EObject)iter.next();
			if (child instanceof Helper) {
				if (((Helper)child).getInternalId()==null) {
					((Helper)child).setInternalId(UUID.generate());
				}
			}
		}
	}



}
