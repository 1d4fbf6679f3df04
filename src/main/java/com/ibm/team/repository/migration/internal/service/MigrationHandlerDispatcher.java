package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.blackboard.IDynamicItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.util.DataMigrationHandlerRegistry;
import com.ibm.team.repository.migration.internal.util.ItemMigrationHandlerRegistry;
import com.ibm.team.repository.migration.internal.util.MigrationUtil;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.mapping.ecore2xml.XMLMap;

/**
 * Routes import-time callbacks to the migration handler chosen for each namespace, plus the bridge
 * (no-namespace) handlers and data migration handlers. initializeMigrationHandlers must run first:
 * start() iterates dataMigrationHandlers, which stays null until then.
 */
public class MigrationHandlerDispatcher {

    /**
     * NLS Constants
     */
    private static final String ERROR_RUNNING_PRE_IMPORT = "MigrationHandlerDispatcher.ErrorRunningPreImport"; //$NON-NLS-1$

    private final static String PACKAGE_MUST_NOT_BE_NULL = "MigrationHandlerDispatcher.PackageMustNotBeNull"; //$NON-NLS-1$

    private static final String ERROR_RUNNING_POST_IMPORT_HANDLER = "MigrationHandlerDispatcher.ErrorRunningPostImportHandler";//$NON-NLS-1$

    private static final String ERROR_RUNNING_POST_IMPORT_HANDLER_FOR_NAMESPACE = "MigrationHandlerDispatcher.ErrorRunningPostImportHandlerForNamespace";//$NON-NLS-1$

    private static final String ERROR_RUNNING_PRE_IMPORT_HANDLER = "MigrationHandlerDispatcher.ErrorRunningPreImportHandler";

    private static final String ERROR_GETTING_MAPPING_INFORMATION = "MigrationHandlerDispatcher.ErrorGettingMappingInformation";

    /** List of all IBridgeMigrationHandlers */
    private List<IMigrationHandler> bridgeMigrationHandlers;

    /** List of all IDataMigrationHandlers */
    private List<IDataMigrationHandler> dataMigrationHandlers;

    /** key=namespaceURI, value=migrationHandler for data being exported */
    private Map<String, IMigrationHandler> namespaceURIToMigrationHandler;

    /**
     * Keyed by the namespace the export data actually uses (old URI when the handler declares a
     * different one), so lookups from imported items, which carry export-side URIs, resolve here.
     * namespaceURIToMigrationHandler is keyed by the current URI instead.
     */
    private Map<String, IMigrationHandler> oldOrCurrentNamespaceURIToMigrationHandler;

    /** key=namespaceURI, value=Auditable ItemTypes changed to Simple Items */
    private Map<String, List<String>> auditableToSimpleItemMapping;

    /** Is export being done for Migration to Migration scenario */
    private boolean isMToMMigration;

    /** Indicates whether isMToMMigration is initialized or not */
    private boolean isMToMMigrationInitialized = false;

    /**
     * bridgeMigrationHandlers must exist before arrangeMigrationHandlers appends to it.
     * dataMigrationHandlers and auditableToSimpleItemMapping are filled later.
     */
    MigrationHandlerDispatcher() {
        bridgeMigrationHandlers = new ArrayList<IMigrationHandler>(10);
        oldOrCurrentNamespaceURIToMigrationHandler = new HashMap<String, IMigrationHandler>(25);
        namespaceURIToMigrationHandler = new HashMap<String, IMigrationHandler>(25);
    }

    /**
     * Initialize the migration handlers for the current export.
     * 
     * @param exportedRepositoryMetadata namespaceUri/version key/value pairs obtained from the manifest file of the archive for the export data
     *        being imported
     * 
     * @return a {@link Map} consisting of mapping information for export data being imported
     */
    public Map<String, EPackage> initializeMigrationHandlers(Map<String, String> exportedRepositoryMetadata) {
        // Returns null, not an empty map, when no handlers are registered; callers must handle
        // both. In that case dataMigrationHandlers is never set, and start() would then hit it as
        // null.
        List<IMigrationHandler> migrationHandlers = ItemMigrationHandlerRegistry.INSTANCE.getMigrationHandlers();
        Map<String, EPackage> namespaceMapping = new HashMap<String, EPackage>(20);

        if (migrationHandlers == null || migrationHandlers.size() == 0) {
            return null;
        }

        // Bridge handlers are split off into bridgeMigrationHandlers here, so only namespace
        // handlers reach the loop below.
        Map<String, Map<String, IMigrationHandler>> migrationHandlersByPackageURI = arrangeMigrationHandlers(migrationHandlers);
        for (String namespaceURI : migrationHandlersByPackageURI.keySet()) {
            Map<String, IMigrationHandler> migrationHandlersByVersion = migrationHandlersByPackageURI.get(namespaceURI);
            if (migrationHandlersByVersion == null || migrationHandlersByVersion.size() == 0) {
                continue;
            }

            for (String supportedVersion : migrationHandlersByVersion.keySet()) {
                IMigrationHandler migrationHandler = migrationHandlersByVersion.get(supportedVersion);
                String oldNamespaceURI = migrationHandler.getOldNamespaceURI();
                String currentNamespaceURI = migrationHandler.getNamespaceURI();

                // Preference is given to oldNamespaceURI as the namespace used in the metadata
                // file contained in export data may be the old one of the component
                String namespaceURIToUse = currentNamespaceURI;
                boolean isOldNamespaceURIUsed = false;
                // An old URI equal to the current one is treated as absent, so
                // isOldNamespaceURIUsed is true only for a real rename.
                if (oldNamespaceURI != null && !oldNamespaceURI.equals(currentNamespaceURI)) {
                    namespaceURIToUse = oldNamespaceURI;
                    isOldNamespaceURIUsed = true;
                }

                boolean namespaceURIPresent = exportedRepositoryMetadata.containsKey(namespaceURIToUse);

                // if namespace is not present in export data, and the migration handler is not
                // for a specific supported version, then hold on to this handler. We will include
                // this handler to handle the namespace uri only if we do not find a migration
                // handler matching this namespace uri
                if (!namespaceURIPresent) {
                    // An ALL_VERSIONS handler for a namespace missing from the export is kept in
                    // namespaceURIToMigrationHandler only. It is started and consulted for
                    // mappings but never reached by getMigrationHandler(String). A
                    // specific-version handler in the same case is dropped.
                    if (supportedVersion.equals("ALL_VERSIONS")) {
                        namespaceURIToMigrationHandler.put(currentNamespaceURI, migrationHandler);
                    }

                    continue;
                }

                String exportModelVersion = exportedRepositoryMetadata.get(namespaceURIToUse);

                // 1. if current migration handler is supporting a specific version
                if (supportedVersion.equals(exportModelVersion)) {
                    // An exact version match wins. HashMap key order is arbitrary, so the
                    // ALL_VERSIONS branch may run first; it defers by checking for a specific
                    // handler itself rather than relying on order.
                    populateNamespaceMaps(migrationHandler, namespaceURIToUse,
                            currentNamespaceURI, oldNamespaceURI,
                            isOldNamespaceURIUsed, exportModelVersion,
                            namespaceMapping);
                    // 2. if there is still no specific migration handler for
                    // this namespace uri and this version and current handler
                    // specifies ALL_VERSIONS, then use this migration handler
                    // to handle the namespace uri
                } else if (supportedVersion.equals("ALL_VERSIONS")) {
                    // Example: handlers for "1.0" and ALL_VERSIONS, export version "1.0". The
                    // "1.0" handler is installed and ALL_VERSIONS is skipped. With export version
                    // "2.0", ALL_VERSIONS is installed.
                    if (!isSpecificSupportedVersionPresent(
                            migrationHandlersByVersion, namespaceURIToUse,
                            exportModelVersion)) {
                        populateNamespaceMaps(migrationHandler,
                                namespaceURIToUse, currentNamespaceURI,
                                oldNamespaceURI, isOldNamespaceURIUsed,
                                exportModelVersion, namespaceMapping);
                    }
                }
            }
        }

        // Data handlers are taken from the registry as-is; they are not filtered by namespace or
        // version.
        dataMigrationHandlers = DataMigrationHandlerRegistry.INSTANCE.getDataMigrationHandlers();

        // log which migration handlers are going to be used for this migration.
        MigrationEventDispatcher.INSTANCE.logMigrationHandlersUsed(namespaceURIToMigrationHandler, bridgeMigrationHandlers, dataMigrationHandlers);

        return namespaceMapping;
    }

    /**
     * Arrange the migration handlers by namespaceURI and migrationFromVersion to ease finding handlers that are applicable for a given namespace.
     * 
     * The outer map contains namespace mapped to a map of migrationFromVersion and IMigrationHandler key value pair.
     * 
     * @param migrationHandlers {@link List} of {@link IMigrationHandler}.
     * 
     * @return a 2-level {@link Map} grouping migration handler in groups of same packageURI and version they support
     */
    private Map<String, Map<String, IMigrationHandler>> arrangeMigrationHandlers(List<IMigrationHandler> migrationHandlers) {
        Map<String, Map<String, IMigrationHandler>> migrationHandlersByPackageURI = new HashMap<String, Map<String, IMigrationHandler>>(20);

        for (IMigrationHandler migrationHandler : migrationHandlers) {
            // Checked before grouping, because a null namespace would otherwise become a HashMap
            // key.
            if (isPostImportMigrationHandler(migrationHandler)) {
                bridgeMigrationHandlers.add(migrationHandler);
                continue;
            }

            String namespaceURI = migrationHandler.getNamespaceURI();
            String supportVersion = migrationHandler.getMigrateFromVersion();

            Map<String, IMigrationHandler> migrationHandlersByVersion = migrationHandlersByPackageURI.get(namespaceURI);
            if (migrationHandlersByVersion == null) {
                migrationHandlersByVersion = new HashMap<String, IMigrationHandler>(7);
                migrationHandlersByPackageURI.put(namespaceURI, migrationHandlersByVersion);
            }

            // Two handlers with the same namespace and migrate-from version collide, and the later
            // one in registry order replaces the earlier.
            migrationHandlersByVersion.put(supportVersion, migrationHandler);
        }

        return migrationHandlersByPackageURI;
    }

    /**
     * Determine whether a migration handler is a post import migration handler based.
     * <p>
     * A post import migration handler will not specify a namespaceURI.
     * </p>
     * 
     * @param migrationHandler the migration handler
     * @return <strong>true</strong> when the migration handler is a post import migration handler, <strong>false</strong> otherwise.
     */
    private boolean isPostImportMigrationHandler(IMigrationHandler migrationHandler) {
        if (migrationHandler.getNamespaceURI() == null) {
            return true;
        }

        return false;
    }

    /**
     * Method to populate namespaceURITOMigrationHandler map
     * 
     * @param migrationHandler
     * @param namespaceURIToUse
     * @param currentNamespaceURI
     * @param oldNamespaceURI
     * @param isOldNamespaceURIUsed
     * @param exportModelVersion
     * @param namespaceMapping
     */
    private void populateNamespaceMaps(IMigrationHandler migrationHandler, String namespaceURIToUse,
            String currentNamespaceURI, String oldNamespaceURI,
            boolean isOldNamespaceURIUsed, String exportModelVersion,
            Map<String, EPackage> namespaceMapping) {
        // Writes the export version into the shared handler, so the handler knows which data
        // version it will see.
        migrationHandler.setVersionOfExportedData(exportModelVersion);
        namespaceURIToMigrationHandler.put(currentNamespaceURI, migrationHandler);
        oldOrCurrentNamespaceURIToMigrationHandler.put(namespaceURIToUse, migrationHandler);
     
        // if old namespaceURI of the migration handler is used, then map
        // the oldNamespaceURI to the EPackage registered for the current namespaceURI.
        if (isOldNamespaceURIUsed) {
            // The registry lookup may yield null if no package is registered for the current URI; that
            // null is stored as-is.
            EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(currentNamespaceURI);
            namespaceMapping.put(oldNamespaceURI, ePackage);
        }
    }

    /**
     * Utility method to check if specific supported version is present against
     * a namespace uri
     * 
     * @param migrationHandlersByVersion Map<String,IMigrationHandler> for namespaceURI *
     * @param namespaceURIToUse *
     * @param exportModelVersion version of export data being imported
     * @return true if specific supported version is present,else false
     */
    private boolean isSpecificSupportedVersionPresent(
            Map<String, IMigrationHandler> migrationHandlersByVersion,
            String namespaceURIToUse, String exportModelVersion) {

        // Loop over all the supported versions of the particular namespace uri
        for (String supportedVersion : migrationHandlersByVersion.keySet()) {
            // Returns at the first version match. A match whose handler resolves to a different
            // URI gives false, letting the ALL_VERSIONS handler take over.
            if (supportedVersion.equals(exportModelVersion)) {
                IMigrationHandler migrationHandler = migrationHandlersByVersion
                        .get(supportedVersion);

                String oldNamespaceURI = migrationHandler.getOldNamespaceURI();
                String currentNamespaceURI = migrationHandler.getNamespaceURI();

                String newNamespaceURIToUse = currentNamespaceURI;

                // take into account the old and current namespace uris
                // of the
                // migration handler
                if (oldNamespaceURI != null
                        && !oldNamespaceURI.equals(currentNamespaceURI))
                    newNamespaceURIToUse = oldNamespaceURI;

                // if the namespace uri being used doesn't match with
                // the one we are looking for, then return false
                if (!newNamespaceURIToUse.equals(namespaceURIToUse))
                    return false;
                else
                    return true;
            }
        }
        return false;
    }

    /**
     * Start all the migration handlers.
     */
    public void start() {
        // Order is: namespace handlers, then bridge handlers, then data handlers. One handler
        // failing to start is reported and the rest still start.
        for (IMigrationHandler migrationHandler : namespaceURIToMigrationHandler.values()) {
            start(migrationHandler);
        }

        for (IMigrationHandler migrationHandler : bridgeMigrationHandlers) {
            start(migrationHandler);
        }

        for (IDataMigrationHandler dataMigrationHandler : dataMigrationHandlers) {
            start(dataMigrationHandler);
        }
    }

    /**
     * Protects against malformed migration handler (i.e. the ones that do not throw a MigrationHandlerException.
     * 
     * @param migrationHandler a migration handler
     */
    private void start(IMigrationHandler migrationHandler) {
        // Any Exception is converted into an event so a faulty handler cannot abort the whole
        // startup. Errors still propagate.
        try {
            migrationHandler.start();
        } catch (Exception e) {
            MigrationEventDispatcher.INSTANCE.fireErrorStartingMigrationHandlerEvent(migrationHandler, e);
        }
    }

    private void start(IDataMigrationHandler dataMigrationHandler) {
        try {
            dataMigrationHandler.start();
        } catch (Exception e) {
            MigrationEventDispatcher.INSTANCE.fireErrorStartingDataMigrationHandlerEvent(dataMigrationHandler, e);
        }
    }

    /**
     * Determine whether this is a migration from one version of our software to another, or whether it's a migration from a different software to our
     * own. This method will return <strong>true</strong> also in the case of a repository being exported and imported under the same software.
     * 
     * @return <strong>true</strong> is the migration is a export/import of the same software, <strong>false</strong> otherwise.
     */
    public boolean isMToMMigration() {
        // Computed lazily and cached. Calling it before initializeMigrationHandlers would cache
        // true from an empty map.
        if (!isMToMMigrationInitialized) {
            initializeIsMToMMigration();
        }

        return isMToMMigration;
    }

    /**
     * Initialize the flag isMToMMigration for the export being done. If any of the component has not opted for default M to M, then the export will not
     * be done as M to M
     */
    private void initializeIsMToMMigration() {
        // One handler that opts out makes the whole import non-M-to-M; an empty handler set counts
        // as M to M.
        for (IMigrationHandler migrationHandler : namespaceURIToMigrationHandler.values()) {
            boolean isComponentMToMMigration = migrationHandler.isMToMMigration();
            if (!isComponentMToMMigration) {
                isMToMMigration = false;
                isMToMMigrationInitialized = true;
                return;
            }
        }

        isMToMMigrationInitialized = true;
        isMToMMigration = true;
    }

    /**
     * Get the mapping for the migration handlers.
     * 
     * @param preserveRootId <code>true</code> if importing into the same software, <code>false</code> otherwise.
     */
    public Map<String, XMLMap> getMapping(boolean preserveRootId) {
        Map<String, XMLMap> ecore2ecoreMap = new HashMap<String, XMLMap>();

        // if mToM and same software then return right away.
        if (isMToMMigration() && preserveRootId) {
            return ecore2ecoreMap;
        }

        // Declared outside the try block so the error message can name the namespace whose
        // getMapping failed. It stays null only if getNamespaceURI itself throws.
        String namespaceURI = null;
        for (IMigrationHandler migrationHandler : namespaceURIToMigrationHandler.values()) {
            try {
                namespaceURI = migrationHandler.getNamespaceURI();
                XMLMap xmlMap = (XMLMap) migrationHandler.getMapping();
                if (xmlMap != null)
                    ecore2ecoreMap.put(namespaceURI, xmlMap);
            } catch (Exception exception) {
                String pattern = Messages.getServerString(ERROR_GETTING_MAPPING_INFORMATION);
                String message = NLS.bind(pattern, namespaceURI);
                MigrationEventDispatcher.INSTANCE.fireMigrationHandlerError(message, exception);
            }
        }

        return ecore2ecoreMap;
    }

    /**
     * Initialize the auditableToSimpleItemMapping from namespaceURIToMigrationHandler
     */
    public void initializeAuditableToSimpleItemMapping() {
        // Return right away if already initialized
        if (auditableToSimpleItemMapping != null) {
            return;
        }

        auditableToSimpleItemMapping = new HashMap<String, List<String>>(20);

        // Assigned an empty map before the early returns, so
        // isItemTypeChangedFromAuditableToSimpleItem never sees null once this has run.
        if (namespaceURIToMigrationHandler == null || namespaceURIToMigrationHandler.size() == 0) {
            return;
        }

        // no need of auditableToSimpleItemMapping for m to m
        if (isMToMMigration()) {
            return;
        }

        for (IMigrationHandler migrationHandler : namespaceURIToMigrationHandler.values()) {
            List<String> auditablesChangedToSimpleItems = migrationHandler.getAuditableToSimpleItemMapping();
            if (auditablesChangedToSimpleItems != null) {
                auditableToSimpleItemMapping.put(migrationHandler.getNamespaceURI(), auditablesChangedToSimpleItems);
            }
        }
    }

    /**
     * Check if the item type has been changed from Auditable to SimpleItem
     */
    public boolean isItemTypeChangedFromAuditableToSimpleItem(String namespaceURI, String itemTypeName) {
        if (isMToMMigration()) {
            return false;
        }

        // Throws NullPointerException if initializeAuditableToSimpleItemMapping was never called
        // and this is not an M-to-M import.
        List<String> auditablesChangedToSimpleItems = auditableToSimpleItemMapping.get(namespaceURI);

        if (auditablesChangedToSimpleItems == null || auditablesChangedToSimpleItems.size() == 0) {
            return false;
        }

        // Return true if auditablesChangedToSimpleItems contains itemTypeName
        // else return false
        return auditablesChangedToSimpleItems.contains(itemTypeName);
    }

    /**
     * Determines whether a dynamic item, identified by his handle, should be imported or not.
     * 
     * @param handle a dynamic item handle
     * @param preserveRootId <code>true</code> if importing into the same software, <code>false</code> otherwise
     * 
     * @return <strong>true</strong> if the item should be imported, <strong>false</strong> otherwise
     */
    public boolean shouldImportItem(IDynamicItemHandle handle, boolean preserveRootId) throws TeamRepositoryException {
        if (isMToMMigration()) {
            // For Migration to Migration scenario, there is no need to ask individual
            // migration handler if the item should be imported or not, just either import
            // the item or not if the item is repository initialization item or not.
            return !MigrationUtil.INSTANCE.isRepositoryInitializationItem(handle);
        }

        String nsURI = handle.getNamespaceURI();
        IMigrationHandler migrationHandler = getMigrationHandler(nsURI);
        if (migrationHandler != null) {
            return migrationHandler.shouldImportItem(handle.getTypeName(), handle.getItemId().getUuidValue(), preserveRootId);
        }
        // With no handler for the namespace, the item is imported by default.
        return true;
    }

    /**
     * Invoke the migration handler for a given import item.
     * 
     * @param dynamicItem a dynamic item
     */
    public void handleUnknownItem(IDynamicItem dynamicItem, boolean isCurrent) throws TeamRepositoryException {
        if (isMToMMigration()) {
            // No need to execute migration handler if Migration to Migration scenario
            return;
        }

        String nsURI = dynamicItem.getNamespaceURI();
        IMigrationHandler migrationHandler = getMigrationHandler(nsURI);
        if (migrationHandler != null) {
            migrationHandler.handleUnknownItem(dynamicItem, isCurrent);
        }
    }

    /**
     * Invoke migration handler before saving the imported item in the model.
     * 
     * @param item
     * @param isCurrent
     * @param unknownProperties
     * @param preserveRootId <code>true</code> if importing into the same software, <code>false</code> otherwise
     * 
     * @return an {@link IItem}
     */
    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties, boolean preserveRootId) throws TeamRepositoryException {
        // Unlike shouldImportItem, M to M alone is not enough here; handlers still run when root
        // ids are not preserved.
        if (isMToMMigration() && preserveRootId) {
            return item;
        }

        if (item != null) {
            String namespaceURI = item.getItemType().getNamespaceURI();

            IMigrationHandler migrationHandler = getMigrationHandler(namespaceURI);
            if (migrationHandler != null) {
                return migrationHandler.preSave(item, isCurrent, unknownProperties, preserveRootId);
            }
        }
        return item;
    }

    /**
     * Invoke migration handlers during the preDelete import phase.
     * 
     * @param handle
     */
    public void preDelete(IDynamicItemHandle handle) throws TeamRepositoryException {
        if (isMToMMigration()) {
            // Return for Migration to Migration scenario, no need to invoke migration handlers
            return;
        }

        if (handle != null) {
            String namespaceURI = handle.getNamespaceURI();
            IMigrationHandler migrationHandler = getMigrationHandler(namespaceURI);
            if (migrationHandler != null) {
                migrationHandler.preDelete(handle);
            }
        }
    }

    public IItem preDeferredSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties, boolean preserveRootId) throws TeamRepositoryException {
        if (isMToMMigration() && preserveRootId) {
            return item;
        }

        if (item != null) {
            String namespaceURI = item.getItemType().getNamespaceURI();

            IMigrationHandler migrationHandler = getMigrationHandler(namespaceURI);
            if (migrationHandler != null) {
                return migrationHandler.preDeferredSave(item, isCurrent, unknownProperties, preserveRootId);
            }
        }
        return item;
    }

    /**
     * Invoke migration handlers during postProcessChangeEvents import phase.
     */
    public void postProcessChangeEvents() {
        if (isMToMMigration()) {
            // Return for Migration to Migration scenario, no need to invoke migration handlers
            return;
        }

        // Change-event post-processing goes only to the handler registered under this fixed
        // namespace, looked up by export-side URI.
        IMigrationHandler migrationHandler = getMigrationHandler("com.ibm.team.repository");
        if (migrationHandler != null) {
            migrationHandler.postProcessChangeEvents();
        }
    }

    /**
     * Given a namespaceURI, return the migration handler.
     * 
     * @param namespaceURI the origin namespace uri
     * 
     * @return the {@link IMigrationHandler} for the namespace
     */
    public IMigrationHandler getMigrationHandler(String namespaceURI) {
        // Lookup by export-side (old or current) URI; returns null for namespaces with no matching
        // handler.
        IMigrationHandler migrationHandler = oldOrCurrentNamespaceURIToMigrationHandler.get(namespaceURI);
        return migrationHandler;
    }

    /**
     * Given a namespaceURI, return the migration handler.
     * 
     * @param namespaceURI the origin namespace uri
     * 
     * @return the {@link IMigrationHandler} for the namespace
     */
    private IMigrationHandler getMigrationHandlerUsingNewNamespaceURI(String namespaceURI) {
        // Lookup by current URI. It also finds ALL_VERSIONS handlers for namespaces absent from
        // the export.
        IMigrationHandler migrationHandler = namespaceURIToMigrationHandler.get(namespaceURI);
        return migrationHandler;
    }

    /**
     * Indicate to the migration handlers that a preImport has been requested.
     * 
     * @param ePackage an Ecore package
     */
    public void preImport(EPackage ePackage) {
        // Throws IllegalArgumentException for a null package. An unmatched package is silently
        // skipped.
        IMigrationHandler migrationHandler = getMigrationHandler(ePackage);
        if (migrationHandler != null) {
            preImport(migrationHandler, ePackage.getNsURI());
        }
    }

    /**
     * Call the preImport on the migration handler.
     * 
     * @param migrationHandler an {@link IMigrationHandler}
     * @param namespaceURI the current namespace
     */
    private void preImport(IMigrationHandler migrationHandler, String namespaceURI) {
        IStatus status = null;
        try {
            MigrationEventDispatcher.INSTANCE.fireBeginPreImport(namespaceURI);
            // The end event in finally always fires with a status. Exceptions become error
            // statuses and are swallowed; Errors are reported and then rethrown.
            status = migrationHandler.preImport();
        } catch (Exception e) {
            status = createErrorStatus(namespaceURI, e);
        } catch (Error e) {
            status = createErrorStatus(namespaceURI, e);
            throw e;
        } finally {
            MigrationEventDispatcher.INSTANCE.fireEndPreImport(namespaceURI, status);
        }
    }

    /**
     * Start a preImport.
     */
    public void preImport() {

        for (IMigrationHandler bridgeMigrationHandler : bridgeMigrationHandlers) {
            IStatus status = null;
            try {
                MigrationEventDispatcher.INSTANCE.fireBeginBridgePreImport(bridgeMigrationHandler);
                status = bridgeMigrationHandler.preImport();
            } catch (Exception e) {
                status = constructErrorRunningPreImportHandlerStatus(bridgeMigrationHandler, e);
            } catch (Error e) {
                status = constructErrorRunningPreImportHandlerStatus(bridgeMigrationHandler, e);
                throw e;
            } finally {
                MigrationEventDispatcher.INSTANCE.fireEndBridgePreImport(bridgeMigrationHandler, status);
            }
        }
    }

    private IStatus constructErrorRunningPreImportHandlerStatus(IMigrationHandler handler, Throwable e) {
        String pattern = Messages.getServerString(ERROR_RUNNING_PRE_IMPORT_HANDLER);
        String message = NLS.bind(pattern, handler.getName());

        IStatus status = new Status(IStatus.ERROR, RepoServiceBundleActivator.getBundleSymbolicName(), message, e);
        return status;
    }

    /**
     * The postImport migration handler for the given Ecore package will be called.
     * 
     * @param ePackage an Ecore package
     * @param preserveRootId <code>true</code> if exporting and importing under the same software, <code>false</code> otherwise
     */
    public void postImport(EPackage ePackage, boolean preserveRootId) {
        IMigrationHandler migrationHandler = getMigrationHandler(ePackage);

        if (migrationHandler != null) {
            postImport(migrationHandler, ePackage.getNsURI(), preserveRootId);
        }
    }

    /**
     * Fire the postImport handler, wrapping any exception thrown in an error status.
     * 
     * @param migrationHandler an {@link IMigrationHandler}
     * @param namespaceURI the namespace URI for the client
     * @param preserveRootId <code>true</code> if exporting and importing under the same software, <code>false</code> otherwise
     */
    private void postImport(IMigrationHandler migrationHandler, String namespaceURI, boolean preserveRootId) {
        IStatus status = null;
        try {
            MigrationEventDispatcher.INSTANCE.fireBeginPostImport(namespaceURI);
            status = migrationHandler.postImport(preserveRootId);
        } catch (Exception e) {
            status = constructPostImportHandlerErrorStatus(namespaceURI, e);
        } catch (Error e) {
            status = constructPostImportHandlerErrorStatus(namespaceURI, e);
            throw e;
        } finally {
            MigrationEventDispatcher.INSTANCE.fireEndPostImport(namespaceURI, status);
        }
    }

    /**
     * Construct the error status thrown when executing the post import migration handler for the given namespace.
     * 
     * @param namespaceURI the namespace being imported.
     * @param e the exception thrown by the handler.
     * 
     * @return an {@link IStatus}
     */
    private IStatus constructPostImportHandlerErrorStatus(String namespaceURI, Throwable e) {
        String pattern = Messages.getServerString(ERROR_RUNNING_POST_IMPORT_HANDLER_FOR_NAMESPACE);
        String message = NLS.bind(pattern, namespaceURI);

        IStatus status = new Status(IStatus.ERROR, RepoServiceBundleActivator.getBundleSymbolicName(), message, e);
        return status;
    }

    /**
     * Start the postImport.
     * 
     * @param preserveRootId <code>true</code> if exporting and importing under the same software, <code>false</code> otherwise;
     */
    public void postImport(boolean preserveRootId) {

        for (IMigrationHandler bridgeMigrationHandler : bridgeMigrationHandlers) {
            IStatus status = null;
            try {
                MigrationEventDispatcher.INSTANCE.fireBeginBridgePostImport(bridgeMigrationHandler);
                status = bridgeMigrationHandler.postImport(preserveRootId);
            } catch (Exception e) {
                status = constructPostImportHandlerErrorStatusForBridgeHandler(bridgeMigrationHandler.getName(), e);
            } catch (Error e) {
                status = constructPostImportHandlerErrorStatusForBridgeHandler(bridgeMigrationHandler.getName(), e);
                throw e;
            } finally {
                MigrationEventDispatcher.INSTANCE.fireEndBridgePostImport(bridgeMigrationHandler, status);
            }
        }
    }

    private IStatus constructPostImportHandlerErrorStatusForBridgeHandler(String name, Throwable e) {
        String pattern = Messages.getServerString(ERROR_RUNNING_POST_IMPORT_HANDLER);
        String message = NLS.bind(pattern, name);

        IStatus status = new Status(IStatus.ERROR, RepoServiceBundleActivator.getBundleSymbolicName(), message, e);
        return status;
    }

    /**
     * Start data import
     * 
     * @param componentId
     * @param exportedFileName
     * @param inputStream
     * @throws TeamRepositoryException
     */
    public void importData(String componentId, String exportedFileName, InputStream inputStream) throws TeamRepositoryException {
        try {
            MigrationEventDispatcher.INSTANCE.fireBeginImportingData(componentId, exportedFileName);
            // The end event fires even when no handler exists or importData throws. Exceptions
            // from importData still propagate.
            IDataMigrationHandler dataMigrationHandler = DataMigrationHandlerRegistry.INSTANCE.getDataMigrationHandler(componentId);
            if (dataMigrationHandler == null) {
                MigrationEventDispatcher.INSTANCE.fireDataMigrationHandlerForComponentNotPresentError(componentId, exportedFileName);
                return;
            }

            dataMigrationHandler.importData(inputStream);

        } finally {
            MigrationEventDispatcher.INSTANCE.fireEndImportingData(componentId, exportedFileName);
        }
    }

    /**
     * Given an old namespace uri, return the new namespace uri being used in this release for that component
     * 
     * @param oldNamespaceURI
     * @return the new namespace uri, or <code>null</code> if no migration handler uses the old namespace uri
     */
    public String getNewNamespaceURI(String oldNamespaceURI) {
        // In M to M the namespace URIs are not translated, so the input is returned unchanged.
        if (isMToMMigration()) {
            return oldNamespaceURI;
        }

        for (IMigrationHandler migrationHandler : namespaceURIToMigrationHandler.values()) {
            String handlerOldNamespaceURI = migrationHandler.getOldNamespaceURI();
            // Only handlers selected for this import are searched; the first match by iteration
            // order is returned.
            if (handlerOldNamespaceURI != null && handlerOldNamespaceURI.equals(oldNamespaceURI)) {
                return migrationHandler.getNamespaceURI();
            }
        }

        return null;
    }

    /**
     * Convert from the EPackage to the namespace-to-migrationHandler map.
     * 
     * @param ePackage an Ecore Package
     * @return the {@link IMigrationHandler} for the namespace.
     */
    private IMigrationHandler getMigrationHandler(EPackage ePackage) {

        if (ePackage == null) {
            throw new IllegalArgumentException(Messages.getServerString(PACKAGE_MUST_NOT_BE_NULL));
        }

        String packageURI = ePackage.getNsURI();
        return getMigrationHandlerUsingNewNamespaceURI(packageURI);
    }

    /**
     * Construct the error status for a running preImport on a handler for the specified namespace.
     * 
     * @param namespaceURI the namespace uri.
     * @param e the exception thrown by the handler.
     * 
     * @return an {@link IStatus}
     */
    private IStatus createErrorStatus(String namespaceURI, Throwable e) {
        // The namespace URI is passed as the status plug-in id, unlike the other statuses, which
        // use the bundle name.
        return new Status(IStatus.ERROR, namespaceURI, Messages.getServerString(ERROR_RUNNING_PRE_IMPORT), e);
    }
}
