/*
 * Bootstraps the repository when the service is activated, then serves fetch, state-history, save
 * and delete requests for managed items. Startup creates or completes the repository root and
 * compares stored server version records with the installed component packages. On a new database
 * it writes a version record per package and runs the component initializers in dependency order.
 * Item reads and writes go through the internal transaction service, which hands an
 * IRepositoryDataMediator to each runnable. The static started flag and cached root are shared by
 * every instance and guarded by STARTUP_LOCK and REPO_ROOT_LOCK. During startup an admin handle
 * stands in for the caller and permission checks are skipped.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.ServerVersionRecord;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.query.BaseServerVersionRecordQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ItemFetchUtils;
import com.ibm.team.repository.service.AbstractRepositoryComponentInitializer;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryInitializerContext;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.permission.read.ContextVerifier;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdb.ItemsModifiedByTxnAndQueried;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;
import com.ibm.team.repository.service.internal.verticalRegistry.BootstrapRegistry;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Fetch methods pass true to runInTransaction and the save and delete methods pass false; each
 * public method checks its arguments before opening a transaction.
 */
public class RepositoryItemService extends AbstractService implements
        IRepositoryItemService, IInternalRepositoryItemService {

	/**
	 * Static, so one startup serves every instance; doSaveItemInTxn, doSaveAuditable and the other
	 * save and delete paths check the JazzUsers role only once this is true.
	 */
	private static boolean started = false;

	/**
	 * Set to the admin contributor handle only while doStartup or updateServerVersionRecords runs,
	 * and cleared in their finally blocks; while non-null, internalGetAuthenticatedContributor
	 * returns it instead of the real caller.
	 */
	private IContributorHandle startupAdminContributor = null;

	/**
	 * True when the flushOnWrite property is false. Then saveItem and deleteItem queue work in the
	 * transaction through saveItemInTxn and deleteItemInTxn instead of writing through the typed
	 * mediator calls.
	 */
	private boolean enableDeferredMode;

	/**
	 * Guards the started flag, the startup sequence and updateServerVersionRecords, so these never
	 * run at the same time.
	 */
	private static Object STARTUP_LOCK = new Object();

	public static boolean isStarted() {
		synchronized (STARTUP_LOCK) {
			return started;
		}
	}

	private static final Log logger = LogFactory
	        .getLog(RepositoryItemService.class);

	/**
	 * Time in milliseconds an initializer may take before invokeInitializer logs a warning.
	 */
	protected static final long INITIALIZER_THRESHOLD = 500L;

	/**
	 * Cached repository root, shared across instances; filled lazily by getRepositoryRoot and
	 * cleared whenever the root is deleted, replaced or the service is deactivated.
	 */
	private static RepositoryRoot root = null;

	/**
	 * Guards reads and writes of root so that loading, uncaching and deleting the root do not
	 * interleave.
	 */
	private static Object REPO_ROOT_LOCK = new Object();

	/**
	 * Component activation hook; startup is idempotent, so a second activation only re-reads the
	 * flushOnWrite property.
	 */
	protected void activate() {
		startup();
	}

	/**
	 * Resets the shared state so a later activation runs the whole startup again and reloads the
	 * root from the database.
	 */
	protected void deactivate() {
		synchronized (STARTUP_LOCK) {
			started = false;
		}
		root = null;
	}

	private IInternalTransactionService getInternalTransactionService() {
		return (IInternalTransactionService) getService(IInternalTransactionService.class);
	}

	private ITransactionService getTransactionService() {
		return (ITransactionService) getService(ITransactionService.class);
	}

	private IInternalContextManagerService getInternalContextManagerService() {
		return (IInternalContextManagerService) getService(IInternalContextManagerService.class);
	}

	/**
	 * Reads the flushOnWrite repository property, defaulting to true, so immediate writes are the
	 * default and deferred mode must be asked for.
	 */
	private boolean isFlushOnWriteOn() {
		boolean state = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
						"com.ibm.team.repository.service.internal.flushOnWrite",
						true);
		return state;
	}

	/**
	 * The mode flag is refreshed on every call, even when startup already ran, but doStartup runs
	 * once until deactivate clears started. If doStartup throws, started stays false and the next
	 * call tries again.
	 */
	private void startup() {
		synchronized (STARTUP_LOCK) {
			boolean flushOnWrite = isFlushOnWriteOn();
			enableDeferredMode = !flushOnWrite;
			if (!started) {
				doStartup();
				started = true;
			}
		}
	}

	/**
	 * Startup order matters: the admin handle must be set before the root is read or written,
	 * because those saves record it as the modifier and skip permission checks while started is
	 * false.
	 */
	private void doStartup() {
		boolean dbInited = false;
		try {
			// With the migratingRepository property set, startup leaves the root and version
			// records untouched; started is still set to true by startup.
			if (isMigrationInProgress()) return;
			startupAdminContributor = ((IContributorHandle) IContributor.ITEM_TYPE
			        .createItemHandle(Contributor.ADMIN_UUID, null));
			// A root whose resetRequired flag is set counts as uninitialized and is replaced by a
			// fresh one; otherwise the existing root only gets its license state filled in if
			// missing.
			boolean repositoryRootInitialized = repositoryRootInitialized();
			if (!repositoryRootInitialized && !isMigrationInProgress()) {
				initializeRepositoryRoot();
			} else {
				makeRootComplete();
			}
			// Returns false only when no stored version record matches any installed package,
			// which is taken to mean a new database needing records and initializers.
			dbInited = validateInstalledComponents();
			if (!dbInited) {
				initNewRepository();
			}
			if (logger.isDebugEnabled()) {
				String message = null;
				if (enableDeferredMode) {
					message = Messages.getServerString("RepositoryItemService.DeferredModeEnabled"); //$NON-NLS-1$
				} else {
					message = Messages.getServerString("RepositoryItemService.ImmediateModeEnabled"); //$NON-NLS-1$
				}

				logger.debug(message);
			}
		} catch (TeamRepositoryException e) {
			// Checked repository failures are logged and rethrown as RuntimeException, so
			// activation fails instead of leaving a half-started service.
			handleExceptionAtStartup(e);
		} catch (RuntimeException e) {
			logger.error(Messages.getServerString("RepositoryItemService.RuntimeExceptionDuringStartup"), e); //$NON-NLS-1$
			throw e;
		} finally {
			// Always cleared, also on failure, so no later request runs as the admin contributor.
			startupAdminContributor = null;
		}
	}

	/**
	 * Replaces a root lacking a license state with a successor built by completeRootLicenseState,
	 * keeping the old state; the old root is only uncached, not deleted.
	 */
	private void makeRootComplete() throws TeamRepositoryException {
		RepositoryRoot root = (RepositoryRoot) getRepositoryRoot();
		if (!root.isSetLicenseState()) {
			IRepositoryRoot newRoot = completeRootLicenseState(root);
			updateRepoRoot(newRoot, false);
		}
	}

	/**
	 * getRepositoryRoot may read from the database through a transaction on first use, so this
	 * check can fail with TeamRepositoryException.
	 */
	private boolean repositoryRootInitialized() throws TeamRepositoryException {
		IRepositoryRoot repoRoot = getRepositoryRoot();
		return !((RepositoryRoot) repoRoot).isResetRequired();
	}

	private boolean isMigrationInProgress() {
		boolean migratingRepository = RepositoryServiceProperties.INSTANCE.getBooleanProperty(
			"com.ibm.team.repository.service.internal.migratingRepository",
			false);
		return migratingRepository;
	}

	/**
	 * Removes the current root (deleted in the database when delete is true, else only dropped
	 * from the cache), saves the new one and then reloads the cache. The final getRepositoryRoot
	 * call exists only to repopulate root; its copy is discarded.
	 */
	private void updateRepoRoot(IRepositoryRoot newRoot, boolean delete)
			throws TeamRepositoryException {
		IRepositoryRoot repoRoot = getRepositoryRoot();
		if (delete)
			deleteRepositoryRoot(repoRoot);
		else
			uncacheRepositoryRoot();
		saveItemInTxn(newRoot);
		getRepositoryRoot();
	}

	/**
	 * Used when the stored root needs a reset: the old root row is deleted before the new one is
	 * saved.
	 */
	private void initializeRepositoryRoot() throws TeamRepositoryException {
		IRepositoryRoot newRoot = createNewRepositoryRoot();
		updateRepoRoot(newRoot, true);
	}

	/**
	 * Lets startup code act as the admin contributor; outside startup it defers to the caller
	 * identity from AbstractService.
	 */
	protected IContributorHandle internalGetAuthenticatedContributor() {
		if (startupAdminContributor == null) {
			return super.getAuthenticatedContributor();
		}
		return startupAdminContributor;
	}

	protected void assertPermission(String roleName)
			throws PermissionDeniedException {
		IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
		permissionService.assertPermission(roleName);
	}

	/**
	 * getComponentPackages maps namespace URI to package; doValidateInstalledComponents removes
	 * each URI it finds a record for, so what remains are installed packages without a record.
	 * Example: 12 packages and 12 left means nothing matched, so false is returned; 12 packages
	 * and 2 left logs those 2 and returns true.
	 */
	private boolean validateInstalledComponents() throws TeamRepositoryException {
		Map urisToPackages = getComponentPackages();
		int componentCount = urisToPackages.size();
		boolean samePackageVersions = doValidateInstalledComponents(urisToPackages);
		// A version mismatch aborts startup unless the dontStartServerOnVersionMismatchErrors
		// system property is something other than true.
		if (!samePackageVersions && dontStartServerOnVersionMismatchErrors()) {
			String message = Messages.getServerString("RepositoryItemService.ServerCannotStartComponentMistmatchError"); //$NON-NLS-1$
			throw new RuntimeException(message);
		}
		if (!urisToPackages.isEmpty()) {
			if (urisToPackages.size() == componentCount) return false;
			logErrorForUninstalledComponents(urisToPackages.keySet());
			return true;
		}
		return true;
	}

	/**
	 * The system property defaults to the string true; equals is case-sensitive, so only the exact
	 * string true keeps the abort on mismatch.
	 */
	private boolean dontStartServerOnVersionMismatchErrors() {
		String dontStartServer = System.getProperty(
				"com.ibm.team.repository.service.internal.dontStartServerOnVersionMismatchErrors",
				Boolean.TRUE.toString());
		return dontStartServer.equals(Boolean.TRUE.toString());
	}

    /**
     * Pages through every server version record, 10 handles per page, fetching each page
     * completely in its own read transaction. urisToPackages is changed in place by
     * checkServerVersionRecords, which callers rely on afterwards. The result is true only if no
     * page reported a version mismatch; an empty table yields true.
     */
    private boolean doValidateInstalledComponents(
            final Map<String, EPackage> urisToPackages)
            throws TeamRepositoryException {
        IQueryService queryService = getQueryService();
        IItemQuery allServerVersionRecordsQuery = createAllServerVersionRecordsQuery();
        IItemQueryPage itemQueryPage = queryService.queryItems(allServerVersionRecordsQuery, IQueryService.EMPTY_PARAMETERS, 10);
        boolean samePackageVersions = true;
        // Runs at least once so the first page, already fetched above, is processed before hasNext
        // is consulted.
        for (boolean hasMoreItems = true; hasMoreItems;) {
        	List serverVersionRecordHandles = itemQueryPage.getItemHandles();
            if (serverVersionRecordHandles != null && serverVersionRecordHandles.size() > 0) {
                final IItemHandle[] itemHandles = (IItemHandle[]) serverVersionRecordHandles.toArray(new IItemHandle[serverVersionRecordHandles.size()]);
                IFetchResult serverVersionResults = (IFetchResult) getInternalTransactionService().runInTransaction(true,
                    new IRepositoryRunnable() {
                        public Object run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                            return doFetchItems(itemHandles, COMPLETE, txMediator);
                        }
                    });
                // Only retrieved records are compared; handles reported as not found are skipped.
                IItem[] serverVersionRecords = (IItem[]) serverVersionResults.getRetrievedItems().toArray(new IItem[0]);
                boolean sameComponentVersionRecords = checkServerVersionRecords(urisToPackages, serverVersionRecords);
                // Once false, it stays false for the rest of the pages, but every page is still
                // checked so all mismatches get logged.
                samePackageVersions = samePackageVersions && sameComponentVersionRecords;
            }
            hasMoreItems = itemQueryPage.hasNext();
            if (hasMoreItems) {
                itemQueryPage = (IItemQueryPage) queryService.fetchPage(itemQueryPage.getToken(), itemQueryPage.getNextStartPosition(), 10);
            }
        }
        return samePackageVersions;
    }


	/**
	 * URIs of the packages whose schema the persistent mapping service reports as installed in the
	 * database.
	 */
	private List<String> getInstalledPackages() throws TeamRepositoryException {
		IPersistentMappingService mappingService = getService(IPersistentMappingService.class);
		return mappingService.getInstalledPackages();
	}

	/**
	 * A query over the ServerVersionRecord root model with no condition, so it matches every
	 * stored record.
	 */
	private IItemQuery createAllServerVersionRecordsQuery() {
		final BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel serverVersionRecordQueryModel = BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel.ROOT;
		IItemQuery allServerVersionRecordsQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(serverVersionRecordQueryModel);
		return allServerVersionRecordsQuery;
	}

	/**
	 * Removes each record's package URI from urisToPackages as a side effect. A record whose
	 * package is not installed only produces a warning; a record whose version differs from
	 * getModelVersion of the loaded package logs an error and makes the result false.
	 */
	private boolean checkServerVersionRecords(Map urisToPackages, IItem[] serverVersionRecords) {
		ServerVersionRecord serverVersionRecord = null;
		boolean samePackageVersions = true;
		for (int i = 0; i < serverVersionRecords.length; i++) {
			serverVersionRecord = (ServerVersionRecord) serverVersionRecords[i];
			EPackage ePackage = (EPackage) urisToPackages.remove(serverVersionRecord.getVerticalId());
			// Named log4j loggers let version problems be routed apart from the class logger.
			Logger versionMismatchLogger = Logger.getLogger("ComponentVersionMismatch"); //$NON-NLS-1$
			if (ePackage == null) {
				versionMismatchLogger.warn(Messages.getServerString("RepositoryItemService.ComponentNotInstalledButInDB") + serverVersionRecord.getVerticalId()); //$NON-NLS-1$
			} else {
				String loadedVersion = getModelVersion(ePackage);
				if (!loadedVersion.equals(serverVersionRecord.getVerticalVersion())) {
					StringBuffer buffer = new StringBuffer();
					buffer.append(Messages.getServerString("RepositoryItemService.ComponentVersionMismatch")); //$NON-NLS-1$
					buffer.append("\n\t"); //$NON-NLS-1$
					buffer.append(NLS.bind(Messages.getServerString("_NoId.RepositoryItemService.PackageURI"), serverVersionRecord.getVerticalId())); //$NON-NLS-1$
					buffer.append("\n\t"); //$NON-NLS-1$
					buffer.append(NLS.bind(Messages.getServerString("_NoId.RepositoryItemService.InstalledComponentVersion"), loadedVersion)); //$NON-NLS-1$
					buffer.append("\n\t"); //$NON-NLS-1$
					buffer.append(NLS.bind(Messages.getServerString("_NoId.RepositoryItemService.DBComponentVersion"), serverVersionRecord.getVerticalVersion())); //$NON-NLS-1$
					versionMismatchLogger.error(buffer.toString());
					samePackageVersions = false;
				}
			}
		}
		return samePackageVersions;
	}

	/**
	 * Always throws; the logged message and the thrown exception carry the same text.
	 */
	private void handleExceptionAtStartup(TeamRepositoryException e) {
		String message = Messages.getServerString("RepositoryItemService.ExceptionDuringStartup"); //$NON-NLS-1$
		logger.error(message, e);
		throw new RuntimeException(message, e);
	}

	/**
	 * Initializes every component package known to the component service, not only those found
	 * without records.
	 */
	private void initNewRepository() throws TeamRepositoryException {
		Collection componentPackages = ((IComponentService) getService(IComponentService.class)).getComponentPackages();
		initNewRepository(componentPackages);
	}

    /**
     * All version records are written in one write transaction first, so a failure while saving
     * any record leaves none written; initializers then run afterwards, each in its own
     * transaction.
     */
    private void initNewRepository(final Collection componentPackages)
            throws TeamRepositoryException {
        getInternalTransactionService().runInTransaction(false,
                new IRepositoryRunnable() {
                    public Object run(final IRepositoryDataMediator txMediator)
                            throws TeamRepositoryException {
                        Iterator iter = componentPackages.iterator();
                        EPackage aPackage = null;
                        while (iter.hasNext()) {
                            aPackage = (EPackage) iter.next();
                            createServerVersionRecord(aPackage, txMediator);
                        }
                        return null;
                    }
                });
        invokeInitializers(componentPackages);
    }

	/**
	 * Holds REPO_ROOT_LOCK across the delete transaction so no other thread reloads the old root
	 * between the delete and clearing the cache. The delete is recorded against
	 * startupAdminContributor, so this is meant for the startup path.
	 */
	private void deleteRepositoryRoot(IRepositoryRoot repoRoot)
			throws TeamRepositoryException {
		synchronized (REPO_ROOT_LOCK) {
			getInternalTransactionService().runInTransaction(false,
					new IRepositoryRunnable() {
						public Object run(
								final IRepositoryDataMediator txMediator)
								throws TeamRepositoryException {
							txMediator.deleteItemInTxn(repoRoot,
									startupAdminContributor);
							return null;
						}
					});
			root = null;
		}
	}

	/**
	 * Only drops the cached copy; the next getRepositoryRoot reads the stored root again.
	 */
	private void uncacheRepositoryRoot() {
		synchronized (REPO_ROOT_LOCK) {
			root = null;
		}
	}

	/**
	 * Fresh ids for item and state, modified by the startup admin at the current time, with
	 * resetRequired false so repositoryRootInitialized accepts it on the next startup.
	 */
	private IRepositoryRoot createNewRepositoryRoot() throws TeamRepositoryException {
		RepositoryRoot repoRoot = (RepositoryRoot) IRepositoryRoot.ITEM_TYPE
		        .createItem();
		repoRoot.setName("Repo");//$NON-NLS-1$
		repoRoot.setItemId(UUID.generate());
		repoRoot.setStateId(UUID.generate());
		repoRoot.setModifiedBy(startupAdminContributor);
		repoRoot.setModified(new Timestamp(System.currentTimeMillis()));
		repoRoot.setResetRequired(false);
		repoRoot.setLicenseState(null);
		repoRoot.setContextId(IContext.PUBLIC);
		return repoRoot;
	}

	/**
	 * Builds a successor state of the existing root: same item id and name, a new state id, and
	 * the old state id as working-copy predecessor so the save is treated as an update of that
	 * state. Modifier, modified time and resetRequired are carried over unchanged.
	 */
	private IRepositoryRoot completeRootLicenseState(RepositoryRoot oldRoot) throws TeamRepositoryException {
		RepositoryRoot repoRoot = (RepositoryRoot) IRepositoryRoot.ITEM_TYPE
		        .createItem();
		repoRoot.setName(oldRoot.getName());
		repoRoot.setItemId(oldRoot.getItemId());
		repoRoot.setStateId(UUID.generate());
		repoRoot.setWorkingCopyPredecessor(oldRoot.getStateId());
		repoRoot.setModifiedBy(oldRoot.getModifiedBy());
		repoRoot.setModified(oldRoot.getModified());
		repoRoot.setResetRequired(oldRoot.isResetRequired());
		repoRoot.setLicenseState(null);
		repoRoot.setContextId(IContext.PUBLIC);
		return repoRoot;
	}

    /**
     * Packages are sorted by dependency before running, so an initializer can rely on the ones
     * before it. The bootstrap registry is stopped in the finally block even when an initializer
     * fails.
     */
    private void invokeInitializers(final Collection componentPackages) {
        EPackage[] pkgArray = (EPackage[]) componentPackages.toArray(new EPackage[componentPackages.size()]);
        EPackage[] sortedPkgs = EMFPackageUtil.INSTANCE.asDependencySortedArray(
                pkgArray, true);
        BootstrapRegistry registry = new BootstrapRegistry();
        registry.start();
        try {
            for (int i = 0; i < sortedPkgs.length; i++) {
                String packageUri = sortedPkgs[i].getNsURI();
                try {
                    // A fresh initializer context is built per package with that package's
                    // component id; packages with no registered initializer are skipped.
                    String componentId = ComponentRegistry.INSTANCE.getComponentId(packageUri);
                    RepositoryInitalizerContext2 ctx = new RepositoryInitalizerContext2(
                            this, getService(IContentService.class), componentId);
                    AbstractRepositoryComponentInitializer initializer = registry
                            .getInitializer(sortedPkgs[i]);
                    if (initializer != null) {
                        invokeInitializer(sortedPkgs[i], initializer, ctx);
                    }
                } catch (Exception e) {
                    String message = NLS
                            .bind(Messages
                                    .getServerString("RepositoryItemService.ExceptionInitializingComponent"), packageUri); //$NON-NLS-1$
                    throw new RuntimeException(message, e);
                }
            }
        } finally {
            registry.stop();
        }
    }

    /**
     * Runs one initializer in its own write transaction and times it with wall-clock time.
     * Example: a run taking 750 ms exceeds the 500 ms threshold and logs a warning naming the
     * package; 500 ms exactly does not.
     */
    private void invokeInitializer(
            final EPackage componentPackage,
            final AbstractRepositoryComponentInitializer initializer,
            final IRepositoryInitializerContext ctx) throws TeamRepositoryException {
        getInternalTransactionService().runInTransaction(false,
                new IRepositoryRunnable() {
                    public Object run(final IRepositoryDataMediator txMediator)
                            throws TeamRepositoryException {
                        long now = new Date().getTime();
                        initializer.initializeNewRepository(ctx);
                        long initializationTime = new Date().getTime() - now;
                        if (initializationTime > INITIALIZER_THRESHOLD) {
                            String message = NLS
                                    .bind(Messages
                                            .getServerString("RepositoryItemService.InitializerExceededTimeThreshold"), Long.valueOf(initializationTime), new Object[] { Long.valueOf(INITIALIZER_THRESHOLD), componentPackage.getNsURI() }); //$NON-NLS-1$
                            logger.warn(message);
                        }
                        return null;
                    }
                });
    }

	private IQueryService getQueryService() {
		return (IQueryService) getService(IQueryService.class);
	}

	/**
	 * Keyed by namespace URI; a later package with the same URI replaces an earlier one. A new
	 * HashMap is built on each call, so callers may remove entries freely.
	 */
	private Map getComponentPackages() {
		Map urisToPackages = new HashMap();
		Collection componentPackages = ((IComponentService) getService(IComponentService.class)).getComponentPackages();
		Iterator iterator = componentPackages.iterator();
		while (iterator.hasNext()) {
			EPackage ePackage = (EPackage) iterator.next();
			String packageNsUri = ePackage.getNsURI();
			urisToPackages.put(packageNsUri, ePackage);
		}
		return urisToPackages;
	}

	/**
	 * Reports each package whose records are missing; the message text is not localized.
	 */
	private void logErrorForUninstalledComponents(Collection<String> packageURIs) {
		Logger componentNotInstalledLogger = Logger.getLogger("ComponentNotInstalled"); //$NON-NLS-1$
		for (String packageURI : packageURIs) {
			String message = NLS.bind("Component has not been installed in the database: {0}", packageURI);
			componentNotInstalledLogger.error(message);
		}
	}

	/**
	 * Records are owned by the startup admin; outside startup or updateServerVersionRecords this
	 * handle is null.
	 */
	private void createServerVersionRecord(final EPackage pkg, final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		createServerVersionRecord(pkg, startupAdminContributor, txMediator);
	}

    /**
     * Creates a ServerVersionRecord for one package holding its namespace URI and current model
     * version in the public context, saved through the transaction without a content service.
     */
    private void createServerVersionRecord(final EPackage pkg,
            final IContributorHandle ownerHandle, final IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        String verticalVersion = getModelVersion(pkg);
        ServerVersionRecord record = RepositoryFactory.eINSTANCE.createServerVersionRecord();
        record.initNew();
        record.setVerticalId(pkg.getNsURI());
        record.setVerticalVersion(verticalVersion);
        record.setContextId(IContext.PUBLIC);
        txMediator.saveItemInTxn(record, ownerHandle, null);
    }

	/**
	 * The version string compared against and written to the server version records; both sides
	 * come from the component service.
	 */
	private String getModelVersion(EPackage pkg) {
		IComponentService componentService = (IComponentService) getService(IComponentService.class);
		String version = componentService.getModelVersion(pkg);
		return version;
	}

	/**
	 * Loads the root once under REPO_ROOT_LOCK and caches it, then hands out a copy made with
	 * EcoreUtil.copy so callers cannot change the shared instance. The copy is taken after the
	 * lock is released.
	 */
	public IRepositoryRoot getRepositoryRoot() throws TeamRepositoryException {
		synchronized (REPO_ROOT_LOCK) {
			if (root == null) {
				root = (RepositoryRoot) getInternalTransactionService()
						.runInTransaction(true, new IRepositoryRunnable() {
							public Object run(
									final IRepositoryDataMediator txMediator)
									throws TeamRepositoryException {
								return txMediator
										.getRepositoryRoot(
												getComponentMetadataProviderManagerService(),
												getMappingService());
							}

						});
			}
		}
		// If the mediator returned null, null is returned and the next call queries again.
		return root == null ? null : (RepositoryRoot)EcoreUtil.copy((EObject)root);
	}

	private IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
		return (IComponentMetadataProviderManagerService) getService(IComponentMetadataProviderManagerService.class);
	}

	private IMappingService getMappingService() {
		return (IMappingService) getService(IMappingService.class);
	}

	/**
	 * Fetches the current state of one auditable or simple item. Checks run in order (null handle,
	 * item kind, item id, property names) before properties are expanded for state extensions. A
	 * missing item raises ItemNotFoundException rather than returning null.
	 */
	public IItem fetchItem(final IItemHandle itemHandle,
			final String[] properties) throws TeamRepositoryException {
		if (itemHandle == null) {
			throw new IllegalArgumentException(
					"Item Handle must not be null"); //$NON-NLS-1$
		}

		if (!itemHandle.isAuditable() && !itemHandle.isSimple())
			throw new IllegalArgumentException(
					"fetchItem() must be used to fetch an Auditable or a Simple Item"); //$NON-NLS-1$

		if (!isValidItemHandle(itemHandle)) {
			throw new IllegalArgumentException(
					"Item id must not be null"); //$NON-NLS-1$
		}

		if (!isValidPropertyNames(itemHandle.getItemType(), properties)) {
			throw new IllegalArgumentException(
					"Invalid property name list"); //$NON-NLS-1$
		}
		
		final String[] expandedProperties = ItemUtil.expandPropertiesForStateExtensions(
				itemHandle.getItemType(), properties);

		final Object finalResult = getInternalTransactionService()
				.runInTransaction(true, new IRepositoryRunnable() {
					public Object run(final IRepositoryDataMediator txMediator)
							throws TeamRepositoryException {
						Object result = doFetchItem((ItemHandle) itemHandle,
								expandedProperties, txMediator);
						return result;
					}
				});
		return (IItem) finalResult;
	}

    /**
     * Converts a null from the mediator into ItemNotFoundException naming the handle.
     */
    private Item doFetchItem(final ItemHandle itemHandle, final String[] properties,
            final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        Item anItem = txMediator.fetchItem(itemHandle, properties);
        if (anItem == null) {
            throw new ItemNotFoundException(itemHandle);
        }
        return anItem;
    }

    /**
     * Returns an array parallel to itemHandles: position i holds the item whose item id matches
     * handle i, or null if it was not found. Duplicate handles each receive the same item.
     */
    public IItem[] fetchItems(final IItemHandle[] itemHandles, final String[] properties) throws TeamRepositoryException {
        IFetchResult fetchResult = fetchItemsPermissionAware(itemHandles, properties);
        IItem[] result = new IItem[itemHandles.length];
        populateResultArray(fetchResult, itemHandles, result, false);
        return result;
    }

    /**
     * Matches every retrieved item against every original handle, by state id when fetching states
     * and by item id otherwise, so the cost grows with the product of the two counts. Positions
     * with no match keep null.
     */
    private void populateResultArray(IFetchResult fetchResult, final IItemHandle[] origHandles, final IItem[] result, boolean useStates) {
        for (IItem retrievedItem : fetchResult.getRetrievedItems()) {
            for (int i = 0; i < origHandles.length; i++) {
                boolean match;
                if (useStates) {
                    match = origHandles[i].sameStateId(retrievedItem);
                } else {
                    match = origHandles[i].sameItemId(retrievedItem);
                }
                if (match) {
                    result[i] = retrievedItem;
                }
            }
        }
    }

    /**
     * Reports missing items in the fetch result instead of throwing. An empty array returns an
     * empty result before any other check. More than 2048 handles are rejected. Mixed item types
     * are allowed only when properties is the COMPLETE constant itself, compared by reference,
     * since partial property lists are checked against one common type.
     */
    public IFetchResult fetchItemsPermissionAware(final IItemHandle[] itemHandles,
            final String[] properties) throws TeamRepositoryException {
        if (itemHandles == null) {
            throw new IllegalArgumentException("Item Handles must not be null"); //$NON-NLS-1$
        }
        IFetchResult result = RepositoryFactory.eINSTANCE.createFetchResult();
        if (itemHandles.length == 0) {
            return result;
        }
        if (!isValidItemHandles(itemHandles)) {
            throw new IllegalArgumentException("Item ids  must not be null"); //$NON-NLS-1$
        }
        if (itemHandles.length > 2048) {
            String msg = "Item Handle array cannot exceed {0} elements."; //$NON-NLS-1$
            throw new IllegalArgumentException(NLS.bind(msg, Integer.valueOf(2048)));
        }
        if (isSameItemType(itemHandles)) {
            if (!isValidPropertyNames(itemHandles, properties)) {
                throw new IllegalArgumentException("Invalid property name list"); //$NON-NLS-1$
            }
        } else {
            // An identity test: an equal array that is not the COMPLETE constant still counts as a
            // partial list here.
            if (properties != COMPLETE) {
                throw new IllegalArgumentException("Item Handles must be of the same item type or in the same hierarchy"); //$NON-NLS-1$
            }
        }
        // ensure no unmanaged items
        for (IItemHandle itemHandle : itemHandles) {
            if (itemHandle.isUnmanaged())
                throw new IllegalArgumentException(
                        "fetchItems must be used to retrieve Auditables or Simple Items"); //$NON-NLS-1$
        }
		
		// For mixed types the base type of the first handle's table hierarchy is used to expand
		// the properties.
		final String[] expandedProperties = ItemUtil.expandPropertiesForStateExtensions(
				getCommonItemType(itemHandles), properties);
		

        Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            public Object run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Object result = doFetchItems(itemHandles, expandedProperties, txMediator);
                return result;
            }
        });
        return (IFetchResult) finalResult;
    }

	/**
	 * With one distinct type it returns that type; otherwise it returns the base type of the table
	 * the first handle is mapped to. Example: handles of two subtypes stored in one table yield
	 * that table's item class type.
	 */
	private IItemType getCommonItemType(IItemHandle[] itemHandles) {
		Set distinctTypes= new HashSet(3);
		IItemType firstType= itemHandles[0].getItemType();
		for (int i=0;i<itemHandles.length;i++) {
			distinctTypes.add(itemHandles[i].getItemType());
		}
		if (distinctTypes.size()==1)
			return itemHandles[0].getItemType();
		// mixed types: use the base type of the first handle's hierarchy
		return baseType(firstType);
	}

    /**
     * Relies on items lining up with itemHandles by position; a null at position i moves handle i
     * into the not-found list.
     */
    private IFetchResult buildFetchResult(final IItemHandle[] itemHandles, final Item[] items) {
        IFetchResult result = RepositoryFactory.eINSTANCE.createFetchResult();
        for (int i = 0; i < itemHandles.length; i++) {
            if (items[i] == null) {
                result.getNotFoundItems().add(itemHandles[i]);
            } else {
                result.getRetrievedItems().add(items[i]);
            }
        }
        return result;
    }

	/**
	 * COMPLETE fetches go through the handle list as given; partial fetches go through the common
	 * item type and item ids. A null list from the mediator on the partial path yields a null
	 * result.
	 */
	private IFetchResult doFetchItems(final IItemHandle[] itemHandles, String[] properties, final IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
	    if (properties == COMPLETE) {
	        List<IItemHandle> handleList = Arrays.asList(itemHandles);
	        List<Item> items = txMediator.fetchItems(handleList);
            return buildFetchResult(itemHandles, items.toArray(new Item[items.size()]));
	    }
	    ItemType itemType = (ItemType) getCommonItemType(itemHandles);
        List itemIds = new ArrayList(itemHandles.length);
        for (int i = 0; i < itemHandles.length; i++) {
            IItemHandle itemHandle = itemHandles[i];
            itemIds.add(itemHandle.getItemId());
        }
        List items = txMediator.fetchItems(itemType, itemIds, properties);
        if (items == null) {
            return null;
        }
        return buildFetchResult(itemHandles, (Item[]) items.toArray(new Item[items.size()]));
    }

	/**
	 * Fetches one specific state of an auditable, so both item id and state id are required.
	 * Properties are checked against the handle's type and expanded like fetchItem; a missing
	 * state raises ItemNotFoundException.
	 */
	public IAuditable fetchState(final IAuditableHandle auditableHandle,
			final String[] properties) throws TeamRepositoryException {
		if (auditableHandle == null) {
			throw new IllegalArgumentException(
					"Item Handle must not be null"); //$NON-NLS-1$
		}

		if (!isValidStateHandle(auditableHandle)) {
			throw new IllegalArgumentException(
					"Item id and State id must not be null"); //$NON-NLS-1$
		}

		if (!isValidPropertyNames(auditableHandle.getItemType(), properties)) {
			throw new IllegalArgumentException(
					"Invalid property name list"); //$NON-NLS-1$
		}
		
		final String[] expandedProperties = ItemUtil.expandPropertiesForStateExtensions(
				auditableHandle.getItemType(), properties);
		

		final Object finalResult = getInternalTransactionService()
				.runInTransaction(true, new IRepositoryRunnable() {
					public Object run(final IRepositoryDataMediator txMediator)
							throws TeamRepositoryException {
						Object result = doFetchAuditableState(
								(AuditableHandle) auditableHandle,
								expandedProperties, txMediator);
						return result;
					}
				});
		return (IAuditable) finalResult;
	}

    private IAuditable doFetchAuditableState(final AuditableHandle auditableHandle, final String[] properties,
            final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        Auditable anAuditableState = (Auditable) txMediator.fetchState(auditableHandle, properties);
        if (anAuditableState == null) {
            throw new ItemNotFoundException(auditableHandle);
        }
        return anAuditableState;
    }

	/**
	 * Returns handles for every stored state of the auditable; only the item id is required, and
	 * an item with no states raises ItemNotFoundException.
	 */
	public IAuditableHandle[] fetchAllStates(final IAuditableHandle auditableHandle)
			throws TeamRepositoryException {
		if (auditableHandle == null) {
			throw new IllegalArgumentException(
					"Auditable Handle must not be null"); //$NON-NLS-1$
		}
		if (!isValidItemHandle(auditableHandle)) {
			throw new IllegalArgumentException(
					"Item Id must not be null"); //$NON-NLS-1$
		}
		Object finalResult = getInternalTransactionService()
				.runInTransaction(true, new IRepositoryRunnable() {
					public Object run(final IRepositoryDataMediator txMediator)
							throws TeamRepositoryException {
						Object result = doFetchAllAuditableStates((AuditableHandle) auditableHandle, txMediator);
						return result;
					}
				});
		return (IAuditableHandle[]) finalResult;
	}

    /**
     * Treats both null and an empty array from the mediator as a missing item.
     */
    private IAuditableHandle[] doFetchAllAuditableStates(final AuditableHandle auditableHandle,
            final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        IItemHandle[] historiedItems = txMediator.fetchAllStates(auditableHandle);
        if ((historiedItems == null) || (historiedItems.length == 0)) {
            throw new ItemNotFoundException(auditableHandle);
        }
        return convertToAuditableArray(historiedItems);
    }

    /**
     * Copies element by element, casting each handle, because the mediator returns a plain
     * IItemHandle array.
     */
    private IAuditableHandle[] convertToAuditableArray(IItemHandle[] historiedItems) {
        IAuditableHandle[] auditables = new IAuditableHandle[historiedItems.length];
        for (int i = 0; i < historiedItems.length; i++) {
            auditables[i] = (IAuditableHandle) historiedItems[i];
        }
        return auditables;
    }

    /**
     * Like fetchItems but matches by state id, so each position of the returned array holds the
     * requested state or null.
     */
    public IAuditable[] fetchStates(final IAuditableHandle[] auditableHandles, final String[] properties) throws TeamRepositoryException {
        IFetchResult fetchResult = fetchStatesPermissionAware(auditableHandles, properties);
        IAuditable[] result = new IAuditable[auditableHandles.length];
        populateResultArray(fetchResult, auditableHandles, result, true);
        return result;
    }

	/**
	 * Unlike fetchItemsPermissionAware, mixed hierarchies are rejected even for COMPLETE, and the
	 * size limit is checked before the handles are validated. The empty result is created before
	 * the null check, but nothing is returned for null input.
	 */
	public IFetchResult fetchStatesPermissionAware(final IAuditableHandle[] auditableHandles,
			final String[] properties) throws TeamRepositoryException {
	    IFetchResult result = RepositoryFactory.eINSTANCE.createFetchResult();
		if (auditableHandles == null) {
			throw new IllegalArgumentException(
					"Item State Handles must not be null"); //$NON-NLS-1$
		}
		if (auditableHandles.length == 0) {
			return result;
		}
		if (auditableHandles.length > 2048) {
            String msg = "Auditable State Handle array cannot exceed {0} elements."; //$NON-NLS-1$
		    throw new IllegalArgumentException(NLS.bind(msg, Integer.valueOf(2048)));
		}
		
		if (!isValidStateHandles(auditableHandles)) {
			throw new IllegalArgumentException(
					"Item ID and State ID must not be null"); //$NON-NLS-1$
		}
		
		if (!isSameItemType(auditableHandles)) {
            throw new IllegalArgumentException("Item Handles must be of the same item type or in the same hierarchy"); //$NON-NLS-1$
		}

		if (!isValidPropertyNames(auditableHandles, properties)) {
			throw new IllegalArgumentException(
					"Invalid property name list"); //$NON-NLS-1$
		}

		final String[] expandedProperties = ItemUtil.expandPropertiesForStateExtensions(
				getCommonItemType(auditableHandles), properties);
        Object finalResult = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            public Object run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Object result = doFetchStates(auditableHandles, expandedProperties, txMediator);
                return result;
            }
        });
        return (IFetchResult) finalResult;
	}
	
	/**
	 * Two types count as one hierarchy when the mapping service stores them in the same table.
	 */
	private boolean sameHierarchy(IItemHandle first, IItemHandle second) {
		return getMappingService().sharesTable(first.getItemType(), second.getItemType());
	}
	
	private EClass baseClass(IItemType itemType) {
		ItemTableMap tblMap = getMappingService().getTableMapFor(itemType);
		return tblMap.getItemClass();
	}
	
	/**
	 * Looks up the item type registered for the table's item class, by class name and its package
	 * namespace URI.
	 */
	private IItemType baseType(IItemType itemType) {
		EClass baseClass = baseClass(itemType);
		return IItemType.IRegistry.INSTANCE.getItemType(baseClass.getName(), baseClass.getEPackage().getNsURI());
	}


	/**
	 * Tests whether all items share the table (hierarchy) of the first item.
	 */
	private boolean isSameItemType(IItemHandle[] itemStateHandles) {
	    // An empty or null array counts as one type; each later handle is compared only with the
	    // first.
	    if (itemStateHandles == null || itemStateHandles.length == 0) {
	        return true;
	    }
		IItemHandle first = itemStateHandles[0];
		IItemHandle next = null;
		for (int i=1;i<itemStateHandles.length;i++) {
			next = itemStateHandles[i];
			if (!sameHierarchy(first,next))
				return false;
		}
		return true;
	}

    /**
     * A null list from the mediator yields null; otherwise states must line up with the handles by
     * position for buildFetchResult.
     */
    private IFetchResult doFetchStates(final IAuditableHandle[] auditableHandles, final String[] properties,
            final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        List<IAuditableHandle> handles = Arrays.asList(auditableHandles);
        List<Item> itemStates = txMediator.fetchStates(handles, properties);
        if (itemStates == null) {
            return null;
        }
        return buildFetchResult(auditableHandles, itemStates.toArray(new Auditable[itemStates.size()]));
    }
	
	/**
	 * Returns states as the mediator lists them, without the position matching or not-found
	 * reporting of fetchStates. Simple item handles are rejected, and properties are passed on
	 * without validation or expansion.
	 */
	@Deprecated
	public IItem[] fetchStates2(final IItemHandle[] itemStateHandles,
			final String[] properties) throws TeamRepositoryException {
		if (itemStateHandles == null) {
			throw new IllegalArgumentException(
					"Item State Handles must not be null"); //$NON-NLS-1$
		}

		if (itemStateHandles.length == 0) {
			return new IItem[0];
		}

		if (itemStateHandles.length > 2048) {
            String msg = "Item State Handles array cannot exceed {0} elements."; //$NON-NLS-1$
            throw new IllegalArgumentException(NLS.bind(msg, Integer.valueOf(2048)));
		}
		
		// Validate every handle before fetching anything
		for (int x=0; x < itemStateHandles.length; x++) {
			IItemHandle handle = itemStateHandles[x];
			if (handle == null) {
				throw new IllegalArgumentException(
					"Item State Handle must not be null"); //$NON-NLS-1$
			}
			if (handle.getItemId() == null) {
				throw new IllegalArgumentException(
					"Item ID not be null: " + handle.toString()); //$NON-NLS-1$
			}
			if (handle.getStateId() == null) {
				throw new IllegalArgumentException(
					"State ID not be null: " + handle.toString()); //$NON-NLS-1$
			}
			if (handle.isSimple()) {
				throw new IllegalArgumentException(
					"SimpleItems not supported: " + handle.toString()); //$NON-NLS-1$
			}
		}

        final List<IItemHandle> handlesList = Arrays.asList(itemStateHandles);
        IRepositoryRunnable<List<Item>> block = new IRepositoryRunnable<List<Item>>() {
            public List<Item> run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                List<Item> itemStates = txMediator.fetchStates(handlesList, properties);
                return itemStates;
            }
        };
        final IInternalTransactionService svc = getInternalTransactionService();
        List<Item> itemsList = svc.runInTransaction(true, block);
        // A null from the mediator becomes an empty array, the same as an empty input.
        if (itemsList == null) {
            return new IItem[0];
        }
        Item[] results = new Item[itemsList.size()];
        results = (Item[]) itemsList.toArray(results);
        return results;
	}

	/**
	 * Deletes an auditable or simple item in a write transaction; the permission check happens
	 * inside that transaction in doDeleteItem.
	 */
	public void deleteItem(final IItemHandle itemHandle) throws TeamRepositoryException {
		if (itemHandle == null) {
			throw new IllegalArgumentException(
					"Item to be deleted must not be null"); //$NON-NLS-1$
		}

		if (!isValidItemHandle(itemHandle)) {
			throw new IllegalArgumentException(
					"Item ID must not be null"); //$NON-NLS-1$
		}

		if (!itemHandle.isAuditable() && !itemHandle.isSimple())
			throw new IllegalArgumentException(
					"DeleteItem() must be used on an Auditable or a Simple Item"); //$NON-NLS-1$

		getInternalTransactionService().runInTransaction(false,
				new IRepositoryRunnable() {
					public Object run(final IRepositoryDataMediator txMediator)
							throws TeamRepositoryException {
						doDeleteItem(itemHandle, txMediator);
						return null;
					}
				});
	}

    /**
     * Requires the JazzUsers role even during startup. In deferred mode the delete is queued in
     * the transaction; otherwise the typed delete call for auditable or simple items is made at
     * once.
     */
    private void doDeleteItem(final IItemHandle itemHandle,
            final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        assertPermission("JazzUsers");//$NON-NLS-1$
        ContributorHandle authenticatedContributorHandle = (ContributorHandle) internalGetAuthenticatedContributor();
        if (enableDeferredMode) {
            txMediator.deleteItemInTxn(itemHandle, authenticatedContributorHandle);
        } else {
            if (itemHandle.isAuditable()) {
                txMediator.delete((AuditableHandle) itemHandle, authenticatedContributorHandle);
            } else {
                txMediator.delete((SimpleItemHandle) itemHandle, authenticatedContributorHandle);
            }
        }
    }

	/**
	 * The runnable returns the handle or null so a result can pass through runInTransaction, which
	 * returns an Object; null means absent.
	 */
	public boolean itemExists(final IItemHandle itemHandle) throws TeamRepositoryException {
		if (itemHandle == null) {
			throw new IllegalArgumentException(
					"Item Handle must not be null"); //$NON-NLS-1$
		}
		if (!isValidItemHandle(itemHandle)) {
			throw new IllegalArgumentException(
					"Item ID must not be null"); //$NON-NLS-1$
		}
		
		Object result = getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
            public Object run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                if (txMediator.itemExists(itemHandle)) {
                    return itemHandle;
                }
                return null;
            }
        });
		if (result == null) return false;
		return true;
	}

    /**
     * Saves a working copy through the transaction and returns a handle carrying the new state id
     * reported by the mediator. The context check runs before the transaction, against the caller
     * or, during startup, the admin.
     */
    public IItemHandle saveItemInTxn(final IItem workingCopy) throws TeamRepositoryException {
        if (workingCopy == null) {
            throw new IllegalArgumentException("Item must not be null"); //$NON-NLS-1$
        }
        if (!isValidItemHandle(workingCopy)) {
            throw new IllegalArgumentException("Item id must not be null"); //$NON-NLS-1$
        }
        if (!workingCopy.isWorkingCopy()) {
            throw new IllegalArgumentException("Item to be saved must be a working copy"); //$NON-NLS-1$
        }
        checkContext(workingCopy);
        final IContributorHandle authenticatedContributorHandle = internalGetAuthenticatedContributor();
        final Object result = getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return doSaveItemInTxn(workingCopy, authenticatedContributorHandle,
                        txMediator);
            }
        });
        UUID stateId = (UUID) result;
        return workingCopy.getItemType().createItemHandle(workingCopy.getItemId(), stateId);
    }

    /**
     * ContextVerifier checks the item's context against the authenticated contributor id, using
     * the query and context manager services.
     */
    private void checkContext(IItem workingCopy) throws TeamRepositoryException {
        IQueryService queryService = getQueryService();
        IInternalContextManagerService internalContextManagerService = getInternalContextManagerService();
        UUID authenticatedContributorId = internalGetAuthenticatedContributor().getItemId();
        ContextVerifier.INSTANCE.checkContext(workingCopy, authenticatedContributorId, queryService, internalContextManagerService);
        
    }

    /**
     * Skips the role check until startup has finished, so bootstrap saves of the root and version
     * records can proceed; the content service is passed so item content is stored with the item.
     */
    private UUID doSaveItemInTxn(final IItem item,
            final IContributorHandle authenticatedContributorHandle,
            final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        if (started) assertPermission("JazzUsers");//$NON-NLS-1$
        return txMediator.saveItemInTxn(item, authenticatedContributorHandle, getContentService());
    }

    /**
     * Queues the delete of any item kind in the current transaction; unlike deleteItem there is no
     * auditable-or-simple check.
     */
    public void deleteItemInTxn(final IItemHandle itemHandle) throws TeamRepositoryException {
        if (itemHandle == null) {
            throw new IllegalArgumentException("Handle must not be null"); //$NON-NLS-1$
        }
        if (!isValidItemHandle(itemHandle)) {
            throw new IllegalArgumentException("Item id must not be null"); //$NON-NLS-1$
        }
        final IContributorHandle authenticatedContributorHandle = internalGetAuthenticatedContributor();
        getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
            public Object run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                doDeleteItemInTxn(itemHandle, authenticatedContributorHandle, txMediator);
                return null;
            }
        });
    }

    private void doDeleteItemInTxn(final IItemHandle itemHandle,
            final IContributorHandle authContributorHandle, final IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        if (started) assertPermission("JazzUsers");//$NON-NLS-1$
        txMediator.deleteItemInTxn(itemHandle, authContributorHandle);
    }
    
    /**
     * Requires a valid transaction from the transaction service before anything else, then returns
     * the handles of states saved in it so far.
     */
    public List<IItemHandle> statesSavedInTxn() throws TeamRepositoryException {
        getTransactionService().checkValidTransaction(4);
        if (started) assertPermission("JazzUsers");//$NON-NLS-1$
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                List<IItemHandle> result = txMediator.statesSavedInTxn();
                return result;
            }
        };
        final Object finalResult = getInternalTransactionService().runInTransaction(false, block);
        return (List<IItemHandle>) finalResult;
    }
    
    /**
     * Fills the two caller-supplied lists with items saved or deleted in the current transaction.
     * A null filter accepts everything, an IItemType filter keeps instances of that type, and an
     * IQuery filter delegates to ItemsModifiedByTxnAndQueried; any other filter is rejected. Only
     * the latest saved state of an item is reported, and deleted items are reported as handles
     * with a null state id.
     */
    public void itemsModifiedInTxn(final Object filter, final List<IItemHandle> itemsSaved, final List<IItemHandle> itemsDeleted) throws TeamRepositoryException {
		if (started) assertPermission("JazzUsers");//$NON-NLS-1$

        IRepositoryDataMediator.PendingChangesVisitor visitor;
        if (filter == null) {
            visitor = new IRepositoryDataMediator.PendingChangesVisitor() {
                public void acceptDelete(IItemHandle handle) {
                    IItemType type = handle.getItemType();
                    IItemHandle deletedHandle = type.createItemHandle(handle.getItemId(), null);
                    itemsDeleted.add(deletedHandle);
                }
                public void acceptState(IItem state, boolean isLatest) {
                    if (!isLatest)
                        return;
                    IItemHandle handle = state.getItemHandle();
                    itemsSaved.add(handle);
                }
            };
        } else if (filter instanceof IItemType) {
            final IItemType typeFilter = (IItemType) filter;
            visitor = new IRepositoryDataMediator.PendingChangesVisitor() {
                public void acceptDelete(IItemHandle handle) {
                    if (!ItemUtil.isInstanceOf(typeFilter, handle))
                        return;
                    IItemType type = handle.getItemType();
                    IItemHandle deletedHandle = type.createItemHandle(handle.getItemId(), null);
                    itemsDeleted.add(deletedHandle);
                }
                public void acceptState(IItem state, boolean isLatest) {
                    if (!isLatest)
                        return;
                    if (!ItemUtil.isInstanceOf(typeFilter, state))
                        return;
                    IItemHandle handle = state.getItemHandle();
                    itemsSaved.add(handle);
                }
            };
        } else {
            if (!(filter instanceof IQuery))
                throw new IllegalArgumentException("filter must be an IItemType or an IQuery, or null"); //$NON-NLS-1$
            visitor = new ItemsModifiedByTxnAndQueried((IQuery) filter, itemsSaved, itemsDeleted);
        }
        final IRepositoryDataMediator.PendingChangesVisitor pendingChangesVisitor = visitor;
        IRepositoryRunnable block = new IRepositoryRunnable() {
            public Object run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                txMediator.visitPendingChanges(pendingChangesVisitor);
                return null;
            }
        };
        getInternalTransactionService().runInTransaction(true, block);
    }
    
    /**
     * Asks the mediator to abort the current transaction if the stored item no longer matches the
     * given state, so both item and state ids are required.
     */
    public void abortTxnIfModified(final IManagedItemHandle requiredItemState) throws TeamRepositoryException {
    	getTransactionService().checkValidTransaction(4);
    	  if (requiredItemState == null) { 
              throw new IllegalArgumentException("Handle must not be null"); //$NON-NLS-1$
          }
    	  if (!isValidStateHandle(requiredItemState)) {
    		   throw new IllegalArgumentException("itemId and stateId must not be null"); //$NON-NLS-1$  
    	  }
    	  IRepositoryRunnable block = new IRepositoryRunnable() {
          	public Object run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                   txMediator.abortTxnIfModified(requiredItemState);
                   return null;
          	}
          };
          getInternalTransactionService().runInTransaction(false, block);
    }

    /**
     * Saves an auditable or simple working copy and returns the saved item. New items must be
     * complete, since there is no stored state to fill in missing properties; existing items may
     * be partial and are completed in convertItemToFullState.
     */
    public IManagedItem saveItem(final IManagedItem itemWorkingCopy) throws TeamRepositoryException {
        if (itemWorkingCopy == null) {
            throw new IllegalArgumentException("Item must not be null"); //$NON-NLS-1$
        }
        if (!isValidItemHandle(itemWorkingCopy)) {
            throw new IllegalArgumentException("Item id must not be null"); //$NON-NLS-1$
        }
        if (!itemWorkingCopy.isWorkingCopy()) {
            throw new IllegalArgumentException("Item to be saved must be a working copy"); //$NON-NLS-1$
        }
        if (!itemWorkingCopy.isSimple() && !itemWorkingCopy.isAuditable()) {
            throw new IllegalArgumentException("saveItem() must be used on an Auditable or a Simple Item"); //$NON-NLS-1$
        }
        if (itemWorkingCopy.isNewItem() && !itemWorkingCopy.isComplete()) {
            throw new IllegalArgumentException("New item to be saved must be complete"); //$NON-NLS-1$
        }
        checkContext(itemWorkingCopy);
        IManagedItem finalResult = getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable<IManagedItem>() {
            public IManagedItem run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return doSaveItem(itemWorkingCopy, txMediator);
            }
        });
        return finalResult;
    }

    /**
     * In deferred mode the item is saved through the transaction and then fetched back by its new
     * state handle with the properties the working copy holds. In immediate mode the passed
     * working copy itself is updated and returned, made immutable and protected.
     */
    private IManagedItem doSaveItem(final IItem workingCopy,
            final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        if (enableDeferredMode) {
            IContributorHandle authenticatedContributorHandle = internalGetAuthenticatedContributor();
            UUID stateId = doSaveItemInTxn(workingCopy, authenticatedContributorHandle, txMediator);
            IItemType type = workingCopy.getItemType();
            IItemHandle handle = type.createItemHandle(workingCopy.getItemId(), stateId);
            String[] propertiesToFetch = ItemFetchUtils.getFetchItemProperties(workingCopy);
            Item item = txMediator.fetchItem((ItemHandle) handle, propertiesToFetch);
            return (IManagedItem) item;
        }
        IItem item = null;
        if (workingCopy.isAuditable()) {
            item = doSaveAuditable((Auditable) workingCopy, txMediator);
        } else {
            item = doSaveSimpleItem((SimpleItem) workingCopy, txMediator);
        }
        if (item != null) {
            item.makeImmutable();
            item.protect();
        }
        return (IManagedItem) item;
    }

    /**
     * Works on a clone so the caller's working copy is only changed once the store succeeds. The
     * clone is completed from its stored predecessor, turned into a successor state with a new
     * state id, modifier and time, then created or saved together with its content. Finally the
     * original working copy is updated to describe the new state and returned.
     */
    private Auditable doSaveAuditable(final Auditable auditableWorkingCopy,
            final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        if (started) assertPermission("JazzUsers");//$NON-NLS-1$
        // Helper ids are assigned on the original before cloning so the clone, the stored state
        // and the returned copy share them.
        ItemEmfUtils.setIdOfAllHelpers(auditableWorkingCopy, auditableWorkingCopy.isNewItem());
        Auditable tempAuditableWorkingCopy = cloneAuditable(auditableWorkingCopy);
        ContributorHandle authenticatedContributorHandle = (ContributorHandle) internalGetAuthenticatedContributor();
        Auditable fullItem = (Auditable) convertItemToFullState(tempAuditableWorkingCopy, txMediator);
        Auditable newState = createAuditableSuccessor(fullItem, tempAuditableWorkingCopy, authenticatedContributorHandle);
        ItemEmfUtils.INSTANCE.dissolveAndBundleReferencesDepthZero((EObject) newState, null);
        if (auditableWorkingCopy.isNewItem()) {
            // A new item has no stored predecessor, so the link is cleared before it is created.
            newState.setPredecessor(null);
            getContentService().saveAllContent(auditableWorkingCopy, txMediator);
            txMediator.createAuditable(newState);
        } else {
            getContentService().saveAllContent(auditableWorkingCopy, txMediator);
            txMediator.saveAuditable(newState);
        }
        fixAuditableHistory(auditableWorkingCopy, newState);
        return auditableWorkingCopy;
    }

    /**
     * EcoreUtil.copy is followed by explicit copies of the working-copy predecessors and flag,
     * which must survive into the clone for the successor to point at the right states.
     */
    private Auditable cloneAuditable(Auditable auditable) {
        Auditable clonedAuditable = (Auditable) EcoreUtil.copy((EObject) auditable);
        clonedAuditable.setWorkingCopyMergePredecessor(auditable.getWorkingCopyMergePredecessor());
        clonedAuditable.setWorkingCopyPredecessor(auditable.getWorkingCopyPredecessor());
        clonedAuditable.setWorkingCopy(auditable.isWorkingCopy());
        return clonedAuditable;
    }

    /**
     * Turns the saved working copy into the new state: the working-copy predecessors become the
     * real predecessors and are cleared, and state id, modifier and modified time come from the
     * stored state.
     */
    private void fixAuditableHistory(Auditable auditableWorkingCopy, Auditable newState) {
        auditableWorkingCopy.setWorkingCopy(false);
        auditableWorkingCopy.setModifiedBy(newState.getModifiedBy());
        auditableWorkingCopy.setModified(newState.getModified());
        auditableWorkingCopy.setPredecessor(auditableWorkingCopy.getWorkingCopyPredecessor());
        auditableWorkingCopy.setMergePredecessor(auditableWorkingCopy.getWorkingCopyMergePredecessor());
        auditableWorkingCopy.setWorkingCopyPredecessor(null);
        auditableWorkingCopy.setWorkingCopyMergePredecessor(null);
        auditableWorkingCopy.setStateId(newState.getStateId());
    }

    /**
     * Overlays the set persistent features of a partial state onto a complete
     * copy of its base state.
     */
    private Item convertItemToFullState(final Item partialState,
            final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        if (partialState.isComplete()) {
            return partialState;
        }
        ItemHandle baseState = null;
        if (partialState instanceof Auditable && ((Auditable) partialState).isWorkingCopy()) {
            baseState = ItemUtil.createItemHandle((ItemType) partialState.getItemType(), partialState.getItemId(),
                    ((Auditable) partialState).getWorkingCopyPredecessor());
        } else {
            baseState = partialState;
        }
        Item fullBaseState = null;
        if (baseState.isAuditable()) {
            fullBaseState = (Item) fetchState((IAuditableHandle) baseState, IRepositoryItemService.COMPLETE);
        } else {
            fullBaseState = (Item) fetchItem(baseState, IRepositoryItemService.COMPLETE);
        }
        EObject fullBaseStateEObject = EcoreUtil.copy((EObject) fullBaseState);
        EObject partialStateEObject = EcoreUtil.copy((EObject) partialState);
        // The simple item's predecessor is taken from the partial state rather than the fetched
        // base.
        if (fullBaseState.isSimple()) {
            ((SimpleItem) fullBaseStateEObject).setPredecessor(((SimpleItem) partialState).getPredecessor());
        }
        Iterator iter = partialStateEObject.eClass().getEAllStructuralFeatures().iterator();
        while (iter.hasNext()) {
            EStructuralFeature feature = (EStructuralFeature) iter.next();
            if (ItemUtil.isPersistent(fullBaseStateEObject.eClass(), feature) && partialStateEObject.eIsSet(feature)) {
                fullBaseStateEObject.eSet(feature, partialStateEObject.eGet(feature));
            }
        }
        return (Item) fullBaseStateEObject;
    }

    /**
     * The successor is a copy of the completed item with a new state id, the given modifier and
     * the current time; its predecessors come from the passed-in working copy because the
     * completed copy may hold the base state's values.
     */
    private Auditable createAuditableSuccessor(Auditable fullWorkingCopy, Auditable passedInWorkingCopy,
            ContributorHandle contributorHandle) {
        Auditable successorState = (Auditable) createItemSuccessor(fullWorkingCopy, contributorHandle);
        successorState.setWorkingCopy(false);
        successorState.setPredecessor(passedInWorkingCopy.getWorkingCopyPredecessor());
        successorState.setMergePredecessor(passedInWorkingCopy.getWorkingCopyMergePredecessor());
        return successorState;
    }

    private Item createItemSuccessor(Item item, ContributorHandle contributorHandle) {
        Item successorState = (Item) EcoreUtil.copy((EObject) item);
        successorState.setStateId(UUID.generate());
        successorState.setModifiedBy(contributorHandle);
        successorState.setModified(new Timestamp(System.currentTimeMillis()));
        return successorState;
    }

    /**
     * An item in its initial state is created, any other is updated from a completed copy; either
     * way the caller's item is updated afterwards with the new state id, modifier and time and
     * returned.
     */
    private SimpleItem doSaveSimpleItem(final ISimpleItem item,
            final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        if (started) assertPermission("JazzUsers");//$NON-NLS-1$
        ItemEmfUtils.setIdOfAllHelpers((Item) item, item.isNewItem());
        SimpleItem itemData = cloneSimpleItem((SimpleItem) item);
        SimpleItem result;
        if (itemData.isInitialState()) {
            result = doCreateSimpleItem(itemData, txMediator);
        } else {
            result = doUpdateSimpleItem(itemData, txMediator);
        }
        fixSimpleItemHistory((SimpleItem) item, result);
        return (SimpleItem) item;
    }

    /**
     * Copies predecessor and working-copy flag explicitly after EcoreUtil.copy, as cloneAuditable
     * does.
     */
    private SimpleItem cloneSimpleItem(SimpleItem simpleItem) {
        SimpleItem clonedSimpleItem = (SimpleItem) EcoreUtil.copy((EObject) simpleItem);
        clonedSimpleItem.setPredecessor(simpleItem.getPredecessor());
        clonedSimpleItem.setWorkingCopy(simpleItem.isWorkingCopy());
        return clonedSimpleItem;
    }

    /**
     * Stamps the current time, modifier and a fresh state id on the clone before its content is
     * saved and it is stored.
     */
    private SimpleItem doCreateSimpleItem(final SimpleItem simpleItem,
            final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        ContributorHandle contributorHandle = (ContributorHandle) internalGetAuthenticatedContributor();
        simpleItem.setModified(new Timestamp(System.currentTimeMillis()));
        simpleItem.setModifiedBy(contributorHandle);
        simpleItem.setStateId(UUID.generate());
        ItemEmfUtils.INSTANCE.dissolveAndBundleReferencesDepthZero((EObject) simpleItem, null);
        getContentService().saveAllContent(simpleItem, txMediator);
        txMediator.createSimpleItem(simpleItem);
        return simpleItem;
    }

    /**
     * Completes the partial clone from its stored base, stamps time, modifier and a new state id,
     * then stores it; the mediator's returned state is what fixSimpleItemHistory copies from.
     * Content is saved from the clone passed in, not from the completed copy.
     */
    private SimpleItem doUpdateSimpleItem(final SimpleItem simpleItem,
            final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        ContributorHandle authenticatedContributorHandle = (ContributorHandle) internalGetAuthenticatedContributor();
        SimpleItem newState = (SimpleItem) convertItemToFullState(simpleItem, txMediator);
        newState.setModified(new Timestamp(System.currentTimeMillis()));
        newState.setModifiedBy(authenticatedContributorHandle);
        newState.setStateId(UUID.generate());
        ItemEmfUtils.INSTANCE.dissolveAndBundleReferencesDepthZero((EObject) newState, null);
        getContentService().saveAllContent(simpleItem, txMediator);
        newState = txMediator.updateSimpleItem(newState);
        return newState;
    }

	private IInternalContentService getContentService() {
		return (IInternalContentService) getService(IInternalContentService.class);
	}

    /**
     * Unlike auditables, a simple item's predecessor is left unchanged on the working copy.
     */
    private void fixSimpleItemHistory(SimpleItem simpleItemWorkingCopy, SimpleItem newState) {
        simpleItemWorkingCopy.setModifiedBy(newState.getModifiedBy());
        simpleItemWorkingCopy.setModified(newState.getModified());
        simpleItemWorkingCopy.setWorkingCopy(false);
        simpleItemWorkingCopy.setStateId(newState.getStateId());
    }

	/**
	 * Only the item id is required; the state id may be null.
	 */
	private boolean isValidItemHandle(IItemHandle h) {
		if (h == null || h.getItemId() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Fails on the first null handle or null item id; an empty array passes.
	 */
	private boolean isValidItemHandles(IItemHandle[] handles) {
		for (int i = 0; i < handles.length; i++) {
			IItemHandle h = handles[i];
			if (h == null || h.getItemId() == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Both ids must be present because a specific state is addressed.
	 */
	private boolean isValidStateHandle(IItemHandle h) {
		if (h == null || h.getItemId() == null || h.getStateId() == null) {
			return false;
		}
		return true;
	}

	private boolean isValidStateHandles(IAuditableHandle[] handles) {
		for (int i = 0; i < handles.length; i++) {
			IAuditableHandle h = handles[i];
			if (h == null || h.getItemId() == null || h.getStateId() == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * COMPLETE skips the type lookup; otherwise names are checked against the common item type of
	 * the handles.
	 */
	private boolean isValidPropertyNames(IItemHandle[] handles, String[] properties) {
		if (properties == COMPLETE)
			return true;
		IItemType commonType= getCommonItemType(handles);
		return isValidPropertyNames(commonType,properties);
	}

	/**
	 * Each name must appear in the type's list of valid fetch property names; an empty array
	 * passes.
	 */
	private boolean isValidPropertyNames(IItemType itemType, String[] properties) {
	    if (properties == COMPLETE) {
	        return true;
	    }
		List validPropertyNames = ItemUtil.getValidFetchPropertyNames((ItemType)itemType);
		for (int i = 0;i<properties.length;i++) {
			if (!validPropertyNames.contains(properties[i])) {
				return false;
			}
		}
		return true;
	}
	
    /**
     * Returns one message per installed package whose stored version record differs from its
     * loaded model version, reading records 30 per page. Packages without a record and records
     * without an installed package produce no message. Errors are keyed by package URI, so each
     * package is reported at most once.
     */
    public String[] validatePackages() throws TeamRepositoryException {
        Map urisToPackages = getComponentPackages();
        IQueryService queryService = getQueryService();
        IItemQuery allServerVersionRecordsQuery = createAllServerVersionRecordsQuery();
        IItemQueryPage itemQueryPage = queryService.queryItems(allServerVersionRecordsQuery, IQueryService.EMPTY_PARAMETERS, 30);
        Map<String, String> allErrors = new HashMap<String, String>(5);
        for (boolean hasMoreItems = true; hasMoreItems;) {
        	List serverVersionRecordHandles = itemQueryPage.getItemHandles();
            if (serverVersionRecordHandles != null && serverVersionRecordHandles.size() > 0) {
                final IItemHandle[] itemHandles = (IItemHandle[]) serverVersionRecordHandles.toArray(new IItemHandle[serverVersionRecordHandles.size()]);
                IFetchResult fetchResult = (IFetchResult) getInternalTransactionService().runInTransaction(true,
                    new IRepositoryRunnable() {
                        public Object run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                            return doFetchItems(itemHandles, COMPLETE, txMediator);
                        }
                    });
                // Only retrieved records are compared; not-found handles are ignored.
                IItem[] serverVersionRecords = (Item[]) fetchResult.getRetrievedItems().toArray(new Item[0]);
                Map<String, String> versionMismatchErrors = compareDatabaseAndServerVersions(
                        urisToPackages, serverVersionRecords);
                allErrors.putAll(versionMismatchErrors);
            }
            hasMoreItems = itemQueryPage.hasNext();
            if (hasMoreItems) {
                itemQueryPage = (IItemQueryPage) queryService.fetchPage(itemQueryPage.getToken(), itemQueryPage.getNextStartPosition(), 30);
            }
        }
        return (String[]) allErrors.values().toArray(new String[allErrors.values().size()]);
    }

    /**
     * Removes matched URIs from urisToPackages as it goes, so a second record for the same package
     * finds nothing and is skipped.
     */
    private Map<String, String> compareDatabaseAndServerVersions(
            Map urisToPackages, IItem[] serverVersionRecords) {
        Map<String, String> errors = new HashMap<String, String>(5);
        ServerVersionRecord serverVersionRecord = null;
        for (int i = 0; i < serverVersionRecords.length; i++) {
            serverVersionRecord = (ServerVersionRecord) serverVersionRecords[i];
            EPackage ePackage = (EPackage) urisToPackages.remove(serverVersionRecord.getVerticalId());
            if (ePackage != null) {
                String loadedVersion = getModelVersion(ePackage);
                if (!loadedVersion.equals(serverVersionRecord.getVerticalVersion())) {
                    StringBuffer buffer = new StringBuffer();
                    String pattern = Messages.getServerString("RepositoryItemService.ComponentVersionMismatchInfo"); //$NON-NLS-1$
                    String message = NLS.bind(pattern, serverVersionRecord.getVerticalId(), new Object[] {loadedVersion, serverVersionRecord.getVerticalVersion()});
                    buffer.append(message);
                    errors.put(ePackage.getNsURI(), buffer.toString());
                }
            }
        }
        return errors;
    }
    
    /**
     * Adds version records for installed packages that lack one, running their initializers too.
     * It holds STARTUP_LOCK and uses the admin handle as owner and modifier. Nothing is written if
     * any stored record has a mismatched version.
     */
    public void updateServerVersionRecords() throws TeamRepositoryException {
    	synchronized (STARTUP_LOCK) {
    		startupAdminContributor = ((IContributorHandle) IContributor.ITEM_TYPE
    		        .createItemHandle(Contributor.ADMIN_UUID, null));
    		try {
    			Map urisToPackages = getComponentPackages();
    			boolean samePackageVersions = doValidateInstalledComponents(urisToPackages);
    			if (samePackageVersions) {
    				doUpdateServerVersionRecordsAndInitializeComponents(urisToPackages);
    			}
    		} finally {
    			startupAdminContributor = null;
    		}
    	}
    }

    /**
     * urisToPackages now holds only packages without a version record. Those whose schema the
     * mapping service lists as installed get records and initializers; the others are logged as
     * not installed in the database.
     */
    private void doUpdateServerVersionRecordsAndInitializeComponents(
            Map<String, EPackage> urisToPackages) throws TeamRepositoryException {
        List<String> installedPackages = getInstalledPackages();
        List<EPackage> packagesToInstall = new ArrayList<EPackage>(5);
        List<String> schemasNotPresentInDatabase = new ArrayList<String>(5);
        // keySet is a view of the map, so the map must not change while this loop runs.
        Set<String> packagesWithNoServerVersionRecords = urisToPackages.keySet();
        for (String packageURI : packagesWithNoServerVersionRecords) {
            if (installedPackages.contains(packageURI)) {
                EPackage packageToInstall = urisToPackages.get(packageURI);
                packagesToInstall.add(packageToInstall);
            } else {
                schemasNotPresentInDatabase.add(packageURI);
            }
        }
        // initNewRepository writes the records in one transaction and then runs the initializers
        // for just these packages, in dependency order.
        if (packagesToInstall.size() != 0) {
            initNewRepository(packagesToInstall);
        }
        if (schemasNotPresentInDatabase.size() == 0) {
            return;
        }
        logErrorForUninstalledComponents(schemasNotPresentInDatabase);
    }
}
