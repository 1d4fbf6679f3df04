/*
 * Writes a repository's model packages and items into a tar archive and reads such an archive back
 * into the repository. Export resolves the packages and sorts them by dependency. It then writes
 * an export-type entry, the package version metadata and each package's simple, auditable and
 * versionable item types through subclass hooks, and judges success from the ExportStats error
 * counters. Import points every content consumer at the archive, walks the tar entries and routes
 * each one by name: the metadata entry builds the EMF load options and runs the handler
 * pre-import, the export-type entry sets the migration phase, and other entries go to the subclass
 * importItem. Offline imports then run deferred items, index rebuilds, post-import handlers,
 * blackboard removal and optional verification, and success comes from the ImportStats counters.
 * The static marshaller, the archive separator flag and the metadata map are shared state that the
 * import loop sets before later entries use them.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntryInputStream;
import com.ibm.team.repository.common.internal.content.util.tar.TarInputStream;
import com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMigrationMarshaller;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.IMigrationInfoService;
import com.ibm.team.repository.migration.IMigrationPhase;
import com.ibm.team.repository.migration.blackboard.IDynamicItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.export.ExportFactory;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.export.Repository;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.TarFileContentLocator;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.stats.ExportStats;
import com.ibm.team.repository.migration.internal.stats.IDBTableSizeService;
import com.ibm.team.repository.migration.internal.stats.ImportStats;
import com.ibm.team.repository.migration.internal.stats.ItemTypeStat;
import com.ibm.team.repository.migration.internal.util.ContentUtil;
import com.ibm.team.repository.migration.internal.util.FileUtil;
import com.ibm.team.repository.migration.internal.util.MigrationContentManager;
import com.ibm.team.repository.migration.internal.util.MigrationUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.IRepositoryImportService;
import com.ibm.team.repository.service.internal.RepositoryInitalizerContext2;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;
import com.ibm.team.repository.service.internal.verifiers.IRepositoryVerificationService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;
import org.eclipse.emf.ecore.util.ExtendedMetaData;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.mapping.ecore2xml.Ecore2XMLPackage;
import org.eclipse.emf.mapping.ecore2xml.Ecore2XMLRegistry;
import org.eclipse.emf.mapping.ecore2xml.XMLMap;
import org.eclipse.emf.mapping.ecore2xml.impl.Ecore2XMLRegistryImpl;
import org.eclipse.emf.mapping.ecore2xml.util.Ecore2XMLExtendedMetaData;

/**
 * Holds the shared export and import flow. Subclasses supply the export type, which item types and
 * raw data to write, how each item is written and read, and the deferred import step. activate
 * must run before any export or import because it creates the dispatcher, the phase and the
 * exported-content set.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractMigrationService extends AbstractService implements IMigrationService, IRepositoryMigrationService, IMigrationInfoService
{
    /**
     * Message keys looked up through Messages.getServerString and bound with NLS where the message
     * has a placeholder; they name resources, not the shown text.
     */
    private static final String ERROR_VERIFYING_REPOSITORY                = "AbstractMigrationService.ErrorVerifyingRepository";                     //$NON-NLS-1$
    private static final String NAMESPACE_URI_MUST_NOT_BE_NULL            = "AbstractMigrationService.NamespaceURIMustNotBeNull";                   //$NON-NLS-1$
    private static final String ERROR_CALCULATING_EXPORT_START_TIME       = "AbstractMigrationService.ErrorCalculatingExportStartTime";             //$NON-NLS-1$
    private static final String ERROR_CALCULATING_EXPORT_TYPE             = "AbstractMigrationService.ErrorCalculatingExportType";                  //$NON-NLS-1$
    private static final String FILE_ALREADY_EXISTS                       = "AbstractMigrationService.FileAlreadyExists";                           //$NON-NLS-1$
    private static final String ERROR_INITIALIZING_REPOSITORY_SERVICES    = "AbstractMigrationService.ErrorInitializingRepositoryServices";         //$NON-NLS-1$
    private static final String HANDLER_NOT_REGISTERED                    = "AbstractMigrationService.HandlerNotRegistered";                        //$NON-NLS-1$

    /**
     * Item kind codes; the export loop shown here sorts kinds into three lists instead of using
     * these values.
     */
    protected static final int SIMPLE_ITEM = 0;
    protected static final int AUDITABLE = 1;
    protected static final int VERSIONABLE = 2;

    /**
     * Equals 1,800,000 milliseconds.
     */
    protected static final long OVERLAP_INTERVAL = 30 * 60 * 1000; // 30 minutes

    // constants for archive file names and directory paths
    protected static final String ARCHIVE_FILE_SEPARATOR = "/";              //$NON-NLS-1$

    /**
     * Root-level archive entry holding the marshalled package namespace URIs and versions;
     * isMetadata matches it by exact name.
     */
    protected static final String REPOSITORY_METADATA_FILE_NAME = "repository.xml"; //$NON-NLS-1$
    /**
     * Prefix of content entries in archives written with '/' separators; isContent uses it unless
     * the old-separator flag is set.
     */
    protected static final String CONTENTS_DIR_PATH = "core/Content";           //$NON-NLS-1$
    protected static final String CONTENT_FILE_EXTENSION = "bin";               //$NON-NLS-1$
    protected static final String DELETED_SUFFIX = "deleted";                   //$NON-NLS-1$
    protected static final String XML_SUFFIX = "xml";                           //$NON-NLS-1$
    protected static final String DOT = ".";                           //$NON-NLS-1$
    /**
     * Entries whose names start with this prefix are routed to importRawData.
     */
    protected static final String RAW_DATA = "jazz.rawData";                    //$NON-NLS-1$
    
    /**
     * Backslash forms, used once initializeArchiveSeparatorIfNecessary finds an entry name that
     * has a backslash but no '/'.
     */
    protected static final String OLD_ARCHIVE_FILE_SEPARATOR = "\\";              //$NON-NLS-1$
    protected static final String OLD_CONTENTS_DIR_PATH = "core\\Content";           //$NON-NLS-1$

    /**
     * Entry holding the export type string, written as UTF-8 by addExportType and read back into
     * the migration phase on import.
     */
    protected static final String EXPORT_TYPE = "jazz.exportType";  //$NON-NLS-1$

    /**
     * Entry holding an export end timestamp as decimal text; the import loop recognises it and
     * skips it.
     */
    protected static final String EXPORT_END_TIME = "jazz.exportEndTime";  //$NON-NLS-1$

    /**
     * Charset name used on both sides of the export-type entry so the bytes decode the same way
     * they were encoded.
     */
    protected static final String UTF8_ENCODING = HttpUtil.CharsetEncoding.UTF8.toString();

    private static final String PRE_MAINTENANCE_RELEASE = "com.ibm.team.repository.usingpremaintenancerelease"; //$NON-NLS-1$

    /**
     * Service references filled by initializeServices; they stay null until an export or import
     * starts.
     */
    protected IRepositoryImportService repositoryImportService = null;
    protected IMigrationDataStore migrationDataStore = null;
    protected IInternalMigrationDataStore internalMigrationDataStore = null;
    protected ITeamContentService contentService = null;
    protected IInternalContentService internalContentService = null;
    protected IRepositoryVerificationService verificationService = null;
    protected IDatabaseMaintenanceService databaseMaintenanceService = null;
    /**
     * Wraps the content service; built in initializeServices and used to store archive content in
     * the temp dir.
     */
    private ContentUtil contentUtil;
    
    /**
     * Static, so all instances share one marshaller: export installs one with save options, import
     * replaces it with a default one, and writeItemInTar and loadExportedRepositoryMetadata use
     * whichever was set last.
     */
    protected static Marshaller marshaller;

    /**
     * Created with room for 200 ids in activate and set to null in deactivate.
     */
    protected Set<UUID> exportedContentIds;

    /**
     * Lazy cache of item id strings; see getIdsOfItemsCreatedDuringDBInitialization.
     */
    private Collection itemIdsCreatedDuringDBInit = null;
    
    /**
     * Set by initializeArchiveSeparatorIfNecessary; it switches content detection,
     * getArchiveFileSeparator and getDynamicItemHandle to backslash paths.
     */
    protected boolean useOldArchiveSeparator = false;
    
    //Map<packageNamespaceUri, Map<categoryName, ItemTypeStat.class>
    protected Map<String, Map<String, ItemTypeStat>> dbStats;

    /**
     * Routes pre-import, mapping, unknown-item and post-import work to the registered migration
     * handlers; created in activate.
     */
    private MigrationHandlerDispatcher dispatcher;

    /**
     * Current phase. Export sets it from the export type; import sets it from the archive's
     * export-type entry; isOnline reads it.
     */
    protected MigrationPhase migrationPhase;

    /*
     * This map is initialized after reading model version info from the archive.
     */
    protected Map<String,String> repositoryMetadataMap = null;

    /**
     * Starts true. The import loop clears it when it meets a content entry, and the import then
     * reports a premature end of file and fails.
     */
    protected boolean contentCollected = true;

    protected boolean isOnlineExport = false;
    
    /**
     * Time of the last statistics refresh; the import seeds it before the entry loop and
     * updateDatabaseStats moves it forward.
     */
    protected long statsRefreshTime;
    
    /**
     * Read once at class load. Boolean.valueOf is true only for "true" in any letter case, so any
     * other property value turns the option off, while an unset property keeps it on.
     */
    protected static final boolean MIGRATION_PERFORMANCE_OPTIMIZATION = Boolean.valueOf(System.getProperty("migration.performance.optimization", Boolean.TRUE.toString())).booleanValue();
    protected static final boolean SHOULD_UPDATE_STATS = Boolean.valueOf(System.getProperty("migration.updateStats", Boolean.TRUE.toString())).booleanValue();
    /**
     * Milliseconds between statistics refreshes during import, 1,800,000 (30 minutes) by default.
     * It is not final: each refresh adds INCREMENT_STAT_INTERVAL (10 minutes), so with the default
     * the refreshes come after more than 30, then 40, then 50 minutes. A non-numeric property
     * value makes class initialization fail.
     */
    protected static long UPDATE_STAT_INTERVAL = Long.valueOf(System.getProperty("migration.updateStatsInterval", "1800000")).longValue();
    protected static final long INCREMENT_STAT_INTERVAL = 600000;
    
    @Override
    protected void activate() {
        // Creates fresh per-activation state after the superclass; deactivate nulls the same three
        // fields before calling the superclass.
        super.activate();
        exportedContentIds = new HashSet<UUID>(200);
        dispatcher = new MigrationHandlerDispatcher();
        migrationPhase = new MigrationPhase();
    }

    @Override
    protected void deactivate() {
        exportedContentIds = null;
        dispatcher = null;
        migrationPhase = null;
        super.deactivate();
    }

    // export methods

    protected void initializeImportMarshaller() {
        // Replaces the shared marshaller with one built without export save options; importData
        // calls this first so that demarshalling uses it.
        marshaller = new EObjectMigrationMarshaller();
    }

    protected void initializeServices() {
        repositoryImportService = getService(IRepositoryImportService.class);
        migrationDataStore = getService(IMigrationDataStore.class);
        internalMigrationDataStore = getService(IInternalMigrationDataStore.class);
        contentService = getService(IContentService.class);
        internalContentService = getService(IInternalContentService.class);
        verificationService = getService(IRepositoryVerificationService.class);
        databaseMaintenanceService = getService(IDatabaseMaintenanceService.class);
        // Built after the content service lookup so it wraps the reference just obtained.
        contentUtil = new ContentUtil(contentService);
    }

    /**
     * Writes the selected packages to a new tar at exportPath, or all component packages when the
     * array is null, and returns true only if nothing failed. Missing services become a
     * TeamRepositoryException before any file work. An existing file without forceOverwrite, IO
     * errors and repository exceptions are reported as events and give false; any other Throwable
     * is rethrown wrapped. The finally block always restores the local-optimized flag, closes the
     * tar, fires the end event and removes the read override.
     */
    protected boolean exportRepositoryPartial(String exportPath, String[] packageURIsToBeExported, boolean forceOverwrite) throws TeamRepositoryException {
        try {
            initializeServices();
        } catch(IllegalArgumentException e) {
            // if something goes wrong during initialization (some contributed service was not initialize)
            throw new TeamRepositoryException(Messages.getServerString(ERROR_INITIALIZING_REPOSITORY_SERVICES));
        }
        
        // if there were partial deletions - complete them 
        getService(IItemCleanupService.class).completePartialItemDeletions();  
        
        // Per-package item counts that updateDBStat fills while items are exported, keyed by
        // namespace URI and then by item type name.
        dbStats = new HashMap<String, Map<String, ItemTypeStat>>(20);
        // ExportStats listens to the dispatcher so its error counters reflect the events fired
        // here, which the finally block reads.
        MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(ExportStats.INSTANCE);
        // Export options add type information to the saved XML; every item written by
        // writeItemInTar goes through this marshaller.
        marshaller = new EObjectMigrationMarshaller(constructExportOptionsMap());
        // Saves the prior local-optimized setting so the finally block can restore it whatever
        // happens.
        boolean isLocalOptimized = MigrationUtil.INSTANCE.checkAndSetLocalOptimized();
        List<EPackage> ePackageList = getEPackagesToExport(packageURIsToBeExported);
        // Packages are exported in the order asDependencySortedArray returns.
        EPackage[] packagesToExport = sortPackages(ePackageList);

        TarOutputStream tarOutputStream = null;
        Throwable throwable = null;
        boolean success = false;
        boolean allItemsExported = true;
        try {
            MigrationEventDispatcher.INSTANCE.fireBeginExportEvent(getExportType());
            File file = FileUtil.getFile(exportPath);
            // This exception is caught below like any other repository exception, so an existing
            // file gives a false result and an event, not a thrown error.
            if (!forceOverwrite && file.exists()) {
                String pattern = Messages.getServerString(FILE_ALREADY_EXISTS);
                String message = NLS.bind(pattern, exportPath, new Object[] { });
                throw new TeamRepositoryException(message);                
            }
            tarOutputStream = FileUtil.createNewTarFile(exportPath);
            // Read checks are turned off so every item can be read; the finally block removes the
            // override even if this call was never reached.
            disableReadAccessControl();
            // Archive entries appear in the order of these calls: export type, subclass pre-export
            // entries, package metadata, items, then optional raw data.
            addExportType(tarOutputStream);
            performPreExport(tarOutputStream);
            exportPackageInfo(tarOutputStream);
            exportItems(tarOutputStream, packagesToExport);
            if (shouldExportRawData())
                exportRawData(tarOutputStream);

            // A failed validation does not stop the export; it only fires an event and forces a
            // false result.
            if (shouldValidateExport()) {
                IStatus status = validateExportedItems();
                if(status.getSeverity() != IStatus.OK) {
                    MigrationEventDispatcher.INSTANCE.fireAllItemsNotExportedError(status.getMessage());
                    allItemsExported = false;
                }
            }

        } catch (IOException e) {
            throwable = e;
            MigrationEventDispatcher.INSTANCE.fireErrorOpeningArchiveFile(e);
        } catch(TeamRepositoryException e) {
            throwable = e;
            MigrationEventDispatcher.INSTANCE.fireErrorInitializingExportMetadata(e);
        } catch (Throwable e) {
            // Unexpected errors are rethrown, but the finally block still runs and fires the end
            // event with success false.
            throwable = e;
            throw new TeamRepositoryException(e);
        } finally {
            MigrationUtil.INSTANCE.setLocalOptimized(isLocalOptimized);
            // Close errors are ignored so the statistics and end event below still happen.
            try {
                if (tarOutputStream != null)
                    tarOutputStream.close();
            } catch (IOException e) {
                // do nothing here
            }
            long errorCount = ExportStats.INSTANCE.getExportItemErrorCount();
            long rawDataErrorCount = ExportStats.INSTANCE.getExportRawDataErrorCount();
            long contentErrorCount = ExportStats.INSTANCE.getExportContentErrorCOunt();
            long saveItemIntoArchiveErrorCount = ExportStats.INSTANCE.getSaveItemIntoArchiveErrorCount();
            long retrieveItemHandlesErrorCount = ExportStats.INSTANCE.getRetrieveItemHandlesErrorCount();
            long retrieveItemNotFoundErrorCount = ExportStats.INSTANCE.getRetrieveItemNotFoundErrorCount();
            // Any non-zero ExportStats counter, a failed validation or a caught Throwable makes
            // the export fail.
            success = errorCount==0 && 
                        rawDataErrorCount==0 && 
                        contentErrorCount==0 && 
                        saveItemIntoArchiveErrorCount==0 && 
                        retrieveItemHandlesErrorCount==0 && 
                        retrieveItemNotFoundErrorCount==0 &&
                        allItemsExported &&
                        throwable==null;
            MigrationEventDispatcher.INSTANCE.fireEndExportEvent(success);
            removeOverrideReadAccessControl();
        }
        return success;
    }


    /**
     * Sets the phase from the subclass export type and stores the same string as UTF-8 bytes under
     * EXPORT_TYPE. On an IO error it fires an archive error and throws, which ends the export with
     * a false result.
     */
    protected void addExportType(TarOutputStream tarOutputStream) throws TeamRepositoryException {
        String exportType = getExportType();
        migrationPhase.setPhase(exportType);
        try {
            addArchiveEntry(tarOutputStream, EXPORT_TYPE, new ByteArrayInputStream(exportType.getBytes(UTF8_ENCODING)));
        } catch (IOException e) {
            MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(EXPORT_TYPE, e);
            throw new TeamRepositoryException(Messages.getServerString(ERROR_CALCULATING_EXPORT_TYPE), e);
        }
    }

    /**
     * The returned string becomes the phase here and, through the archive entry, the phase on
     * import.
     */
    protected abstract String getExportType();

    /**
     * Hook that runs after the export-type entry and before the package metadata; it does nothing
     * here.
     */
    protected void performPreExport(TarOutputStream tarOutputStream) throws TeamRepositoryException {
    }

    protected abstract boolean shouldExportRawData();
    protected abstract boolean shouldValidateExport();

    /**
     * Writes the timestamp as decimal text under EXPORT_END_TIME, for example 42 becomes the bytes
     * of "42". These bytes use the platform default charset, unlike the export type. IO errors
     * fire an archive error and throw.
     */
    protected void writeExportEndTimeToArchive(long timeStamp, TarOutputStream tarOutputStream) throws TeamRepositoryException {
        String valueString = String.valueOf(timeStamp);
        try {
            addArchiveEntry(tarOutputStream, EXPORT_END_TIME, new ByteArrayInputStream(valueString.getBytes()));
        } catch (IOException e) {
            MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(EXPORT_END_TIME, e);
            throw new TeamRepositoryException(Messages.getServerString(ERROR_CALCULATING_EXPORT_START_TIME), e);
        }
    }

    // turns off read permission checks
    private boolean disableReadAccessControl() {
        // Passing false overrides the repository's read-permission configuration for the current
        // work.
        return getService(IInternalContextManagerService.class).overrideReadPermissionConfiguration(false);
    }

    // removes the override of the read permission configuration
    private void removeOverrideReadAccessControl() {
        // Passing null clears the override set by disableReadAccessControl.
        getService(IInternalContextManagerService.class).overrideReadPermissionConfiguration(null);
    }

    /**
     * OPTION_SAVE_TYPE_INFORMATION makes the saved XML carry type attributes, so demarshalling can
     * rebuild the concrete classes.
     */
    protected Map constructExportOptionsMap() {
        Map exportOptionsMap = new HashMap();
        exportOptionsMap.put(XMLResource.OPTION_SAVE_TYPE_INFORMATION, Boolean.TRUE);
        return exportOptionsMap;
    }

    /**
     * With a null array, returns every component package. Otherwise each URI is resolved through
     * the component service, unknown URIs are dropped without notice, and the core
     * RepositoryPackage is appended if absent, so a partial export always carries it. Example:
     * ["a", "x"] with only "a" registered gives [a, RepositoryPackage].
     */
    private List getEPackagesToExport(String[] packageURIsToBeExported) {
        List<EPackage> packagesToBeExported = new ArrayList<EPackage>(20);
        if(packageURIsToBeExported != null) {
            for(int i=0; i<packageURIsToBeExported.length; i++) {
                EPackage ePackage = getService(IComponentService.class).getPackage(packageURIsToBeExported[i]);
                if(ePackage != null)
                    packagesToBeExported.add(ePackage);
            }
            // if com.ibm.team.repository namespace URI was not mentioned, add it
            if(!packagesToBeExported.contains(RepositoryPackage.eINSTANCE))
                packagesToBeExported.add(RepositoryPackage.eINSTANCE);
            return packagesToBeExported;
        } 
        packagesToBeExported.addAll(getService(IComponentService.class).getComponentPackages());
        return packagesToBeExported;
    }

    protected EPackage[] sortPackages(Collection<EPackage> packagesToExport) { // in what order should we export packages
        EPackage[] sorted = EMFPackageUtil.INSTANCE.asDependencySortedArray(packagesToExport.toArray(new EPackage[packagesToExport.size()]), true);
        return sorted;
    }

    /**
     * Called only for offline imports, before any entry is read, so blackboard writes during the
     * import already have their indices.
     */
    protected void createIndicesForMigrationStore() throws TeamRepositoryException {
        ISchema schema = internalMigrationDataStore.getBlackboardSchema();
        databaseMaintenanceService.createIndicesForSchema(schema);
    }

    /**
     * Records every component package with its model version, not only the packages being
     * exported. A missing or empty version fires an event, but the package is still listed with
     * that value.
     */
    private void exportPackageInfo(OutputStream archiveOutputStream) throws TeamRepositoryException {
        Repository repository = ExportFactory.eINSTANCE.createRepository();
        Collection<EPackage> verticalPackages = getService(IComponentService.class).getComponentPackages();
        if(verticalPackages != null  &&  verticalPackages.size() != 0) {
            Iterator i = verticalPackages.iterator();
            while(i.hasNext()) {
                EPackage ePackage = (EPackage)i.next();
                com.ibm.team.repository.migration.internal.export.Package exportedPackage = ExportFactory.eINSTANCE.createPackage();
                exportedPackage.setNamespaceURI(ePackage.getNsURI());
                String version = MigrationUtil.INSTANCE.getVersion(exportedPackage.getNamespaceURI());
                if(version == null  ||  "".equals(version))
                    MigrationEventDispatcher.INSTANCE.firePackageVersionErrorEvent(exportedPackage.getNamespaceURI());
                exportedPackage.setVersion(version);
                repository.getPackages().add(exportedPackage);
            }
        }
        // Always written, even when no packages are found, so the archive holds a metadata entry
        // with an empty list.
        saveRepositoryMetadata(repository, archiveOutputStream);
    }

    /**
     * Marshals into memory first and then adds one archive entry from those bytes. Uses a
     * marshaller from MarshalFactory held in a local variable, separate from the shared static
     * one. Failures are reported as events and not thrown, so the export goes on.
     */
    private void saveRepositoryMetadata(Repository repository, OutputStream archiveOutputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.MIGRATION_LITERAL);
        try {
            marshaller.marshalObjectToOutputStream(repository, byteArrayOutputStream);
            addArchiveEntry(archiveOutputStream, REPOSITORY_METADATA_FILE_NAME, new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
        } catch (MarshallingException e) {
            MigrationEventDispatcher.INSTANCE.fireMarshallingError(e);
        } catch (IOException e) {
            MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(REPOSITORY_METADATA_FILE_NAME, e);
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {}
            byteArrayOutputStream = null;
        }
    }

    /**
     * For each package in sorted order, sets up its stats map and then writes simple, then
     * auditable, then versionable item types, as ReplicationUtil splits them.
     */
    private void exportItems(OutputStream archiveOutputStream, EPackage[] packagesToExport) { // from which package, in which order should we export items
        for(EPackage ePackage: packagesToExport) {
            initializeDBPackageStat(ePackage);

            List<ItemType> auditableItemTypeList = new ArrayList<ItemType>();
            List<ItemType> versionableItemTypeList = new ArrayList<ItemType>();
            List<ItemType> simpleItemTypeList = new ArrayList<ItemType>();
            ReplicationUtil.INSTANCE.computeItemTypes(ePackage, auditableItemTypeList, versionableItemTypeList, simpleItemTypeList);
            exportItems(archiveOutputStream, simpleItemTypeList);
            exportItems(archiveOutputStream, auditableItemTypeList);
            exportItems(archiveOutputStream, versionableItemTypeList);
        }
    }

    /**
     * Creates the per-package map only once; updateDBStat relies on it existing for the item
     * type's namespace.
     */
    private void initializeDBPackageStat(EPackage ePackage) {
        Map<String, ItemTypeStat> itemTypeStats = dbStats.get(ePackage.getNsURI());
        if(itemTypeStats == null){
            itemTypeStats = new HashMap<String, ItemTypeStat>(20);
            dbStats.put(ePackage.getNsURI(), itemTypeStats);
        }
    }


    /**
     * Records table sizes for each type before deciding whether to export it, so skipped types
     * still appear in dbStats. Exported types are framed by begin and end events around the
     * subclass exportItemsForType.
     */
    private void exportItems(OutputStream archiveOutputStream, List<ItemType> itemTypeList) {
        if(itemTypeList == null  ||  itemTypeList.size() == 0)
            return;
        for(ItemType itemType: itemTypeList) {
            updateDBStat(itemType);
            if (shouldExportItemType(itemType)){
                fireBeginExportItemTypeEvent(itemType);
                exportItemsForType(itemType, archiveOutputStream);
                fireEndExportItemTypeEvent(itemType);
            }
            else {
                fireItemTypeSkippedEvent(itemType);
            }
        }
    }

    protected void fireItemTypeSkippedEvent(IItemType itemType) {
        MigrationEventDispatcher.INSTANCE.fireItemTypeSkippedEvent(itemType);
    }

    /**
     * Stores the unique item count and the item state count for the type under its package. Any
     * failure, including a missing package map, is only printed, so statistics never stop the
     * export.
     */
    private void updateDBStat(IItemType itemType) {
        try {
            IDBTableSizeService sizeService = getService(IDBTableSizeService.class);
            long numberOfItemStates = sizeService.getNumberOfItemStatesForType(itemType);
            long numberOfUniqueItems = sizeService.getNumberOfUniqueItemsForType(itemType);
            
            ItemTypeStat itemTypeStat = new ItemTypeStat();
            itemTypeStat.setItemCount(numberOfUniqueItems);
            itemTypeStat.setItemStatesCount(numberOfItemStates);
            itemTypeStat.setItemType(itemType.getName());
            
            Map<String, ItemTypeStat> itemTypeStats = dbStats.get(itemType.getNamespaceURI());
            itemTypeStats.put(itemType.getName(), itemTypeStat);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * By default every type except the server version record is exported; subclasses can narrow
     * this.
     */
    protected boolean shouldExportItemType(IItemType itemType) {
        if(isServerVersionRecord(itemType))
            return false;
        return true;
    }

    private void fireBeginExportItemTypeEvent(IItemType itemType) {
        MigrationEventDispatcher.INSTANCE.fireBeginExportItemTypeEvent(itemType.getNamespaceURI(), itemType.getName());
    }

    private void fireEndExportItemTypeEvent(IItemType itemType) {
        MigrationEventDispatcher.INSTANCE.fireEndExportItemTypeEvent(itemType.getNamespaceURI(), itemType.getName());
    }

    /**
     * The type overload reports the type's name as the path.
     */
    protected void fireRetrieveItemHandlesError(IItemType itemType, Exception exception) {
        fireRetrieveItemHandlesError(itemType.getName(), exception);
    }

    protected void fireRetrieveItemHandlesError(String itemTypePath, Exception exception) {
        MigrationEventDispatcher.INSTANCE.fireRetrieveItemHandlesError(itemTypePath, exception);
    }

    protected void fireBeginExportItemEvent(IItemType itemType, UUID itemId) {
        MigrationEventDispatcher.INSTANCE.fireBeginExportItemEvent(itemType.getName(), itemId.getUuidValue());
    }

    protected void fireBeginExportItemStateEvent(IItemType itemType, UUID itemId) {
        MigrationEventDispatcher.INSTANCE.fireBeginExportItemStateEvent(itemType.getName(), itemId.getUuidValue());
    }

    protected void fireEndExportItemStateEvent(IItemType itemType, UUID itemId) {
        MigrationEventDispatcher.INSTANCE.fireEndExportItemStateEvent(itemType.getName(), itemId.getUuidValue());
    }

    protected void fireEndExportItemEvent(IItemType itemType, UUID itemId) {
        MigrationEventDispatcher.INSTANCE.fireEndExportItemEvent(itemType.getName(), itemId.getUuidValue());
    }

    protected void fireRetrieveItemError(UUID itemId, Exception e) {
        MigrationEventDispatcher.INSTANCE.fireRetrieveItemError(itemId.getUuidValue(), e);
    }

    /**
     * Declares no checked exceptions; a runtime exception from here ends the export through the
     * catch-all, which rethrows it wrapped.
     */
    protected abstract void exportItemsForType(ItemType itemType, OutputStream archiveOutputStream);

    /**
     * Runs only when shouldExportRawData is true; it does nothing here.
     */
    protected void exportRawData(TarOutputStream tarOutputStream){};
    
    /**
     * The default always reports OK, so shouldValidateExport has an effect only when a subclass
     * overrides this.
     */
    protected IStatus validateExportedItems() {
        return new Status(IStatus.OK, "com.ibm.team.repository", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Writes one item as its own tar entry holding gzip-compressed XML; the stream passed in must
     * be a TarOutputStream. Closing the gzip wrapper writes its trailer without closing the tar,
     * and closeEntry then ends the entry so the next item can start. Marshalling and IO errors
     * fire an archive error and are otherwise swallowed.
     */
    protected void writeItemInTar(EObject eObject, String itemPath, OutputStream outputStream) {
        TarOutputStream tarOutputStream = (TarOutputStream)outputStream;
        GZIPOutputStream gzipOutputStream = null;
        try {
            createArchiveEntry(tarOutputStream, itemPath);
            // 8 KiB deflate buffer.
            gzipOutputStream = new NonClosingGzipOutputStream(tarOutputStream, (int)(8 * 1024));
            marshaller.marshalObjectToOutputStream(eObject, gzipOutputStream);
        } catch (MarshallingException e) {
            MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(itemPath, e);
        } catch (IOException e) {
            MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(itemPath, e);
        } finally {
            try {
                if (gzipOutputStream != null)
                    gzipOutputStream.close();
                tarOutputStream.closeEntry();
            } catch (IOException e) {
                /* ignore */
            }
        }
    }

    protected void disposeExportedItem(ExportedItem exportedItem) {
        exportedItem.setItem(null);
        exportedItem = null;
    }

    // import methods

    public boolean importRepository(String importRepositoryPath) throws TeamRepositoryException {
        // Verifies after the import and keeps item and state ids.
        return importRepositoryOptionalVerify(importRepositoryPath, true);
    }

    public boolean importRepositoryOptionalVerify(String importRepositoryPath, boolean verify) throws TeamRepositoryException {
        // default - preserve item ID and state ID
        return importRepositoryOptionalVerifyPreserve(importRepositoryPath, verify, true);
    }

    /**
     * Imports the archive at the path. Returns true only if every ImportStats counter is zero, no
     * index rebuild failed, nothing was thrown and, when verification runs, it did not return
     * ERROR. A missing file is reported and gives false. Repository exceptions are rethrown as
     * they are and other Throwables are wrapped in RuntimeException; the finally block still
     * reports the result.
     */
    public boolean importRepositoryOptionalVerifyPreserve(String importRepositoryPath, boolean verify, boolean preserveRootId) throws TeamRepositoryException {
        boolean isLocalOptimized = MigrationUtil.INSTANCE.checkAndSetLocalOptimized();
        initializeServices();
        MigrationEventDispatcher.INSTANCE.addRepositoryImportExportListener(ImportStats.INSTANCE);

        // One locator serves the content manager, the content service and the blackboard, so all
        // of them read content from the same tar file.
        TarFileContentLocator tarFileContentLocator = new TarFileContentLocator(importRepositoryPath);
        MigrationContentManager.INSTANCE.setContentLocator(tarFileContentLocator);
        internalContentService.setContentLocator(tarFileContentLocator);
        internalContentService.setMustClaimContentFromTempDir(false);
        internalMigrationDataStore.setBlackboardContentLocator(tarFileContentLocator);

        logPerformanceTuningChanges();
        TarInputStream tarInputStream = null;
        Throwable throwable = null;
        boolean success = false;
        boolean verificationSuccessful = true;
        try {
            // 32 KiB buffer over the file; the tar reader pulls entries from it in sequence.
            FileInputStream fileInputStream = new FileInputStream(importRepositoryPath);
            BufferedInputStream buf = new BufferedInputStream(fileInputStream, 32768);
            tarInputStream = new TarInputStream(buf);
            MigrationEventDispatcher.INSTANCE.fireBeginImportEvent(importRepositoryPath);

            // Online imports skip blackboard index creation here and also every finishing step
            // below.
            if(!isOnline())
                createIndicesForMigrationStore();

            disableReadAccessControl();
            // Starts the statistics timer, so the first refresh can come only after a full
            // interval of import.
            statsRefreshTime = System.currentTimeMillis();
            importData(tarInputStream, preserveRootId);
            // A content entry seen by the base loop leaves this flag false. That is reported as a
            // premature end of file, and the placeholder exception makes the success check fail.
            if(!contentCollected){
                MigrationEventDispatcher.INSTANCE.firePrematureEndOfFileFoundErrorEvent(importRepositoryPath);
                throwable = new RuntimeException();
            } else {
                // Offline finishing runs deferred items, rebuilds indices except the blackboard's,
                // runs post-import handlers, drops the blackboard schema and then verifies. Only
                // an ERROR status counts as a failed verification; warnings still pass.
                if(!isOnline()){
                    importDeferredItems(preserveRootId);
                    createIndices();
                    performPostImport(preserveRootId);
                    cleanupMigrationDataStore();
                    if(verify){
                        IStatus status = verifyRepository();
                        if(status.getSeverity() == IStatus.ERROR){
                            verificationSuccessful = false;
                        }
                    }
                }
            }

        } catch (FileNotFoundException e) {
            throwable = e;
            MigrationEventDispatcher.INSTANCE.fireCannotReadArchiveError(importRepositoryPath, e);            
        } catch (TeamRepositoryException e) {
            throwable = e;            
            throw e;            
        } catch (Throwable e) {
            throwable = e;            
            throw new RuntimeException(e);
        } finally {
            // Restores the local-optimized flag saved on entry, even when the import throws.
            MigrationUtil.INSTANCE.setLocalOptimized(isLocalOptimized);
            try {
                if (tarInputStream != null)
                    tarInputStream.close();
            } catch (IOException e) {
                e.printStackTrace(); 
            }
            
            long errorCount = ImportStats.INSTANCE.getImportItemErrorCount();
            long preImportErrorCount = ImportStats.INSTANCE.getPreImportErrorCount();
            long postImportErrorCount = ImportStats.INSTANCE.getPostImportErrorCount();
            long deferredItemErrorCount = ImportStats.INSTANCE.getDeferredItemErrorCount();
            long deferredItemProcessingErrorCount = ImportStats.INSTANCE.getDeferredItemProcessingErrorCount();
            long rawDataErrorCount = ImportStats.INSTANCE.getRawDataErrorCount();
            long postProcessChangeEventError = ImportStats.INSTANCE.getPostProcessChangeEventsErrorCount();
            boolean rebuildIndexError = ImportStats.INSTANCE.hasErrorRebuildIndices();
            // Any non-zero ImportStats counter, an index rebuild error, a caught Throwable
            // (including the premature-end marker) or a failed verification makes the import fail.
            success = errorCount==0 && 
                        preImportErrorCount==0 && 
                        postImportErrorCount==0 &&
                        deferredItemErrorCount==0 &&
                        deferredItemProcessingErrorCount==0 &&
                        rawDataErrorCount==0 &&
                        postProcessChangeEventError==0 &&
                        !rebuildIndexError && 
                        throwable==null &&
                        verificationSuccessful;
            MigrationEventDispatcher.INSTANCE.fireEndMigrationEvent(success);
            removeOverrideReadAccessControl();
        }
        return success;
    }

    /**
     * Logs which optional behaviours are active; the statistics message includes the current
     * interval in milliseconds.
     */
    private void logPerformanceTuningChanges()
    {
        if(MIGRATION_PERFORMANCE_OPTIMIZATION)
            MigrationEventDispatcher.INSTANCE.logExtraInfo(Messages.getServerString("_NoId.AbstractMigrationService.UsingDeserializerCachingOptions"));
        else
            MigrationEventDispatcher.INSTANCE.logExtraInfo(Messages.getServerString("_NoId.AbstractMigrationService.NotUsingMigrationPerformanceOptions"));
            
        if(SHOULD_UPDATE_STATS)
        {
            String message = NLS.bind(Messages.getServerString("_NoId.AbstractMigrationService.UpdatingDBStats"), Long.valueOf(UPDATE_STAT_INTERVAL), new Object[] { });
            MigrationEventDispatcher.INSTANCE.logExtraInfo(message );
        }
        else
        {
            String message = Messages.getServerString("_NoId.AbstractMigrationService.NotUpdatingDBStats");
            MigrationEventDispatcher.INSTANCE.logExtraInfo(message );
        }
    }
    
    /**
     * Answers from the current MigrationPhase, which readAndInitializeMigratePhase updates when
     * the export-type entry is read.
     */
    protected boolean isOnline() {
        return getPhase().isOnline();
    }

    /**
     * Runs each handler's package pre-import over all component packages in dependency order, then
     * the general pre-import once. Called from loadMigrationMappings after the handlers have been
     * initialised and started.
     */
    protected void performPreImport() {
        Collection<EPackage> allPackages = getService(IComponentService.class).getComponentPackages();
        EPackage[] sortedPackages = sortPackages(allPackages);
        for(EPackage ePackage: sortedPackages) {
            getDispatcher().preImport(ePackage);
        }
        getDispatcher().preImport();
    }

    protected MigrationHandlerDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Reads entries in archive order and routes each one by name. The metadata entry must come
     * before the item entries, because loadOptions and repositoryMetadataMap stay null until it is
     * read. A MarshallingException ends the loop with only an event; an IOException is reported
     * and rethrown as RuntimeException. The end-of-import event fires either way.
     */
    protected void importData(TarInputStream tarInputStream, boolean preserveRootId) {
        initializeImportMarshaller();
        boolean isArchiveSeparatorInitialized = false;
        Map loadOptions = null;
        TarEntry tarEntry = null;
        try {
            // Metadata and item entries are read through this wrapper over the tar stream; the
            // export-type and raw-data entries get the tar stream itself.
            TarEntryInputStream tin = new TarEntryInputStream(tarInputStream);            
            while ((tarEntry = tarInputStream.getNextEntry()) != null) {
                String tarEntryName = tarEntry.getName();
                // Checked on each entry until one name contains a separator, so the choice comes
                // from the first such name.
                isArchiveSeparatorInitialized = initializeArchiveSeparatorIfNecessary(tarEntryName, isArchiveSeparatorInitialized);
                // Directory entries carry no data; this check uses '/' even in backslash archives.
                if (tarEntryName.endsWith(ARCHIVE_FILE_SEPARATOR))
                    continue;
                // Checked once per data entry, so a refresh happens between entries and never in
                // the middle of one.
                updateDatabaseStats();
                // The three root entries are matched by exact name and content and raw data by
                // prefix; everything else is treated as an item.
                if(isMetadata(tarEntryName)) {
                    // Rebuilding the options also initialises and starts the handlers and runs
                    // pre-import, so a second metadata entry would repeat that work.
                    repositoryMetadataMap = loadExportedRepositoryMetadata(tin, tarEntry);
                    loadOptions = loadMigrationMappings(repositoryMetadataMap, preserveRootId);
                } else if(isExportEndTime(tarEntryName)) {
                //    Do nothing here 
                } else if(isExportType(tarEntryName)) { 
                    readAndInitializeMigratePhase(tarInputStream, tarEntry);                    
                } else if(isContent(tarEntryName)) { 
                    // Clears the flag instead of importing the entry; see the check after
                    // importData.
                    contentCollected = false;
                } else if(isRawData(tarEntryName)){
                    importRawData(tarInputStream, tarEntryName);
                } else {
                    importItem(tin, tarEntry, loadOptions, repositoryMetadataMap, preserveRootId);
                }
            } 

        } catch (MarshallingException e) {
            MigrationEventDispatcher.INSTANCE.fireImportRepositoryMetadataError(e);
        } catch (IOException e) {
            MigrationEventDispatcher.INSTANCE.fireCannotReadArchiveError(e.getMessage(), e);
            throw new RuntimeException(e);
        } finally {
            MigrationEventDispatcher.INSTANCE.fireEndImportEvent();
        }
    }
    /**
     * Returns whether the separator is settled. A name with neither separator leaves it undecided
     * for the next entry. A name with a backslash but no '/' selects the old separator; any name
     * with '/' settles on the default, even if it also has a backslash. Example: "repository.xml"
     * returns false, then "core\Content\a.bin" sets the old flag and returns true.
     */
    private boolean initializeArchiveSeparatorIfNecessary(String tarEntryName, boolean isArchiveSeparatorInitialized) {
        // Check if we need to use '\' as archive separator

        //If we already know what separator we should use, return
        if(isArchiveSeparatorInitialized)
            return true;

        int newArchiveSeparatorIndex = tarEntryName.indexOf(ARCHIVE_FILE_SEPARATOR);
        int oldArchiveSeparatorIndex = tarEntryName.indexOf(OLD_ARCHIVE_FILE_SEPARATOR);

        // If neither separator was found, return false
        if(newArchiveSeparatorIndex == -1 && oldArchiveSeparatorIndex == -1)
            return false;

        // If we didn't find '/' but found '\', we know we should use '\'
        if(newArchiveSeparatorIndex == -1 && oldArchiveSeparatorIndex != -1) {
            useOldArchiveSeparator = true;
            return true;
        }

        return true;
    }

    protected boolean isMetadata(String tarEntryName) {
        return tarEntryName.equals(REPOSITORY_METADATA_FILE_NAME);
    }

    protected boolean isExportEndTime(String tarEntryName) {
        return tarEntryName.equals(EXPORT_END_TIME);
    }

    protected boolean isExportType(String tarEntryName) {
        return tarEntryName.equals(EXPORT_TYPE);
    }

    /**
     * When more than UPDATE_STAT_INTERVAL has passed since the last refresh, refreshes database
     * statistics, restarts the timer and widens the shared interval by 10 minutes, so refreshes
     * come further apart as a long import goes on.
     */
    protected void updateDatabaseStats()
    {
        if(shouldUpdateStats(statsRefreshTime))
        {
            doUpdateStats();
            statsRefreshTime = System.currentTimeMillis();
            UPDATE_STAT_INTERVAL += INCREMENT_STAT_INTERVAL;
        }        
    }
    
    
    /**
     * Always false when SHOULD_UPDATE_STATS is off. The comparison is strict: with the default
     * 1,800,000 ms, exactly 30 minutes does not trigger a refresh, but 30 minutes and 1 ms does.
     */
    private boolean shouldUpdateStats(long startTime) {
        if(!SHOULD_UPDATE_STATS)
            return false;
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - startTime;
        if(duration > UPDATE_STAT_INTERVAL)
            return true;
        return false;
    }

    /**
     * Failures are reported as an event and swallowed, so statistics never abort the import; the
     * end event is not fired in that case.
     */
    private void doUpdateStats() {
        try {
            MigrationEventDispatcher.INSTANCE.fireBeginUpdateStats();
            IDatabaseMaintenanceService service = getService(IDatabaseMaintenanceService.class);
            service.updateStats();
            MigrationEventDispatcher.INSTANCE.fireEndUpdateStats();
        } catch (Exception e) {
            MigrationEventDispatcher.INSTANCE.fireErrorUpdatingStats(e);
        }
    }

    /**
     * Demarshals the gzip entry with the shared marshaller, which must already be an
     * EObjectMigrationMarshaller, and turns its package list into a map from namespace URI to
     * version. A repeated namespace keeps the last version.
     */
    protected Map loadExportedRepositoryMetadata(InputStream archiveInputStream, TarEntry tarEntry) throws MarshallingException, IOException {
        InputStream dataInputStream = getDataFromArchiveInputStream(archiveInputStream, tarEntry);
        Repository repository = (Repository)((EObjectMigrationMarshaller)marshaller).demarshalInputStreamToObject(dataInputStream);   
    
        Map<String, String> exportedRepositoryMetadataMap = new HashMap<String, String>(28);
        Iterator i = repository.getPackages().iterator();
        while(i.hasNext()) {
            com.ibm.team.repository.migration.internal.export.Package exportedPackage = (com.ibm.team.repository.migration.internal.export.Package)i.next();
            exportedRepositoryMetadataMap.put(exportedPackage.getNamespaceURI(), exportedPackage.getVersion());
        }
        MigrationEventDispatcher.INSTANCE.logExportModelVersions(exportedRepositoryMetadataMap);
        return exportedRepositoryMetadataMap;
    }

    /**
     * Builds the EMF load options that let XML with old namespaces load into the current packages.
     * Handlers are initialised from the exported versions and started. Their XML maps go into an
     * Ecore2XML registry, and old namespace URIs are mapped to current packages in a package
     * registry; both are layered over the global registries. It also sets up the
     * auditable-to-simple mapping and runs pre-import, so it must run after the metadata is read
     * and before any item.
     */
    protected Map loadMigrationMappings(Map exportedRepositoryMetadata, boolean preserveRootId) {
        // Get namespace URI mappings from the dispatcher
        Map<String, EPackage> namespaceMappings = getDispatcher().initializeMigrationHandlers(exportedRepositoryMetadata);
        // Start dispatcher after initializing handlers
        getDispatcher().start();
        
        // Layered registry: new entries stay local to this import, and lookups fall back to the
        // global instance.
        Ecore2XMLRegistry ecore2xmlRegistry = new Ecore2XMLRegistryImpl(Ecore2XMLRegistry.INSTANCE);
        Map<String, XMLMap> mappings = getDispatcher().getMapping(preserveRootId);
        List mappingNamespaces = new ArrayList();
        if(mappings != null  &&  mappings.size() > 0) {
            Iterator<String> i = mappings.keySet().iterator();
            while(i.hasNext()) {
                String uri = i.next();
                XMLMap xmlMap = mappings.get(uri);
                ecore2xmlRegistry.put(uri, xmlMap);
                mappingNamespaces.add(uri);
            }
        }

        // package registry backed by the global registry, with the ecore2xml
        // package and the old namespace URIs added
        EPackage.Registry ePackageRegistry = new EPackageRegistryImpl(EPackage.Registry.INSTANCE);
        ePackageRegistry.put(Ecore2XMLPackage.eINSTANCE.getNsURI(),Ecore2XMLPackage.eINSTANCE);
        
        if(namespaceMappings != null  &&  namespaceMappings.size() > 0) {
            for(String oldNamespaceURI: namespaceMappings.keySet()) {
                EPackage ePackage = namespaceMappings.get(oldNamespaceURI);
                // Null targets are skipped, so such an old namespace resolves only through the
                // global registry.
                if (ePackage != null)
                    ePackageRegistry.put(oldNamespaceURI, ePackage);
            }
        }

        
        ExtendedMetaData extendedMetaData = new Ecore2XMLExtendedMetaData(ePackageRegistry, ecore2xmlRegistry);
        // Resolves each mapped namespace through the extended metadata before any item is loaded;
        // the returned packages are not kept here.
        Iterator i = mappingNamespaces.iterator();
        while(i.hasNext())
            extendedMetaData.getPackage((String)i.next());

        Map loadOptions = new HashMap();
        // Unknown features are recorded instead of failing the load.
        loadOptions.put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
        loadOptions.put(XMLResource.OPTION_EXTENDED_META_DATA, extendedMetaData);
        
        // With the optimization on, deprecated EMF code paths are turned off and IDREF resolution
        // and attachment are deferred to the end of each load.
        if (MIGRATION_PERFORMANCE_OPTIMIZATION)
        {
          loadOptions.put(XMLResource.OPTION_USE_DEPRECATED_METHODS, Boolean.FALSE);
          loadOptions.put(XMLResource.OPTION_DEFER_IDREF_RESOLUTION, Boolean.TRUE);
          loadOptions.put(XMLResource.OPTION_DEFER_ATTACHMENT, Boolean.TRUE);
        }
        
        // allow implementations to pre process the auditables
        getDispatcher().initializeAuditableToSimpleItemMapping();

        performPreImport();

        return loadOptions;
    }
    /**
     * Sets the phase from the export-type entry. If the entry cannot be read, an event fires and
     * the phase falls back to a full offline export.
     */
    private void readAndInitializeMigratePhase(InputStream archiveInputStream, TarEntry tarEntry) {
        try {
            InputStream dataInputStream = getDataFromArchiveInputStream(archiveInputStream, tarEntry);
            String exportType = readMigratePhaseData(dataInputStream);
            migrationPhase.setPhase(exportType);
        } catch (IOException e) {
            MigrationEventDispatcher.INSTANCE.fireErrorInitializingExportMetadata(e);
            migrationPhase.setPhase("fullOfflineExport"); //$NON-NLS-1$
        }
    }

    /**
     * Collects the entry in reads of up to 20 bytes into a 200-byte array, then decodes the count
     * of bytes collected. Decoding uses the platform default charset when the
     * pre-maintenance-release property is "true", and otherwise UTF-8 to match addExportType.
     * Example: a 17-byte name may arrive in one read of 17, then -1 ends the loop and the string
     * is built from those 17 bytes.
     */
    private String readMigratePhaseData(InputStream dataInputStream) throws IOException {
        byte[] buffer = new byte[20];
        byte[] migrationPhaseAsBytes = new byte[200];
        int count = 0, numberOfBytesRead=0;
        while((numberOfBytesRead = dataInputStream.read(buffer, 0, buffer.length)) != -1) {
            System.arraycopy(buffer, 0, migrationPhaseAsBytes, count, numberOfBytesRead);
            count = count + numberOfBytesRead;
        }

        String exportType = null;
        String preMaintenanceReleaseVersionUsedToExport = System.getProperty("com.ibm.team.repository.usingpremaintenancerelease", Boolean.FALSE.toString()); //$NON-NLS-1$
        if (preMaintenanceReleaseVersionUsedToExport.equals(Boolean.TRUE.toString()))
            exportType = new String(migrationPhaseAsBytes, 0, count);
        else
            exportType = new String(migrationPhaseAsBytes, 0, count, UTF8_ENCODING);

        return exportType;
    }    
    /**
     * Matches by prefix, with the prefix chosen by the detected separator.
     */
    private boolean isContent(String tarEntryName) {
        if(useOldArchiveSeparator)
            return tarEntryName.startsWith(OLD_CONTENTS_DIR_PATH);
        return tarEntryName.startsWith(CONTENTS_DIR_PATH);
    }

    private boolean isRawData(String tarEntryName) {
        return tarEntryName.startsWith(RAW_DATA);
    }

    /**
     * Takes the content id from the entry name between the last separator and the last dot, for
     * example "core/Content/abc.bin" gives "abc"; an empty id skips the entry. The gzip data is
     * then stored in the temp dir under that id, with begin and end events around it even if
     * storing fails.
     */
    protected void addContentsToContentsTempDir(TarEntry tarEntry, InputStream inputStream) throws IOException {
        String entryName = tarEntry.getName();
        int index = entryName.lastIndexOf(getArchiveFileSeparator());
        String contentId = entryName.substring(index + 1, entryName.lastIndexOf(DOT));
        if(contentId == null  ||  contentId.length() == 0)
            return;
        try {
            MigrationEventDispatcher.INSTANCE.fireBeginSaveContentToTempDirEvent(contentId);
            InputStream dataInputStream = getDataFromArchiveInputStream(inputStream, tarEntry);
            getContentUtil().addContentsInTempDir(contentId, dataInputStream);
        } finally {
            MigrationEventDispatcher.INSTANCE.fireEndSaveContentToTempDirEvent(contentId);
        }
    }

    protected ContentUtil getContentUtil() {
        return contentUtil;
    }

    /**
     * Backslash for archives detected as old-style, '/' otherwise; used to split content entry
     * names.
     */
    protected String getArchiveFileSeparator()
    {
        String archiveFileSeparator = ARCHIVE_FILE_SEPARATOR;
        if(useOldArchiveSeparator)
            archiveFileSeparator = OLD_ARCHIVE_FILE_SEPARATOR;
        return archiveFileSeparator;
    }
    
    /**
     * Receives each raw-data entry; it does nothing here.
     */
    protected void importRawData(TarInputStream tarInputStream, String tarEntryName){
    }
    
    /**
     * Subclass imports one item entry. loadOptions and repositoryMetadata are null if the entry
     * comes before the metadata entry.
     */
    protected abstract void importItem(InputStream archiveInputStream, TarEntry tarEntry, Map loadOptions, Map repositoryMetadata, boolean preserveRootId);

    /**
     * Parses an item entry name into a handle, using the separator detected for this archive.
     */
    protected IDynamicItemHandle getDynamicItemHandle(String archiveEntryName) {
        String archiveSeparator = ARCHIVE_FILE_SEPARATOR;
        if(useOldArchiveSeparator)
            archiveSeparator = OLD_ARCHIVE_FILE_SEPARATOR;
        return MigrationUtil.INSTANCE.parseEntryString(archiveEntryName, archiveSeparator);
    }

    /**
     * Called only for offline imports, after all entries are read and before indices are rebuilt.
     */
    protected abstract void importDeferredItems(boolean preserveRootId);

    /**
     * Compares the handle's item id string with the ids created at database initialization, plus
     * the admin and guest contributors.
     */
    protected boolean isItemCreatedDuringDBInitialization(IDynamicItemHandle handle) {
        Collection<String> itemsCreatedDuringDBInitialization = getIdsOfItemsCreatedDuringDBInitialization();
        return itemsCreatedDuringDBInitialization.contains(handle.getItemId().getUuidValue());        
    }

    /**
     * Built on the first call and cached for the life of the instance. It adds the admin and guest
     * ids to the collection from RepositoryInitalizerContext2 and keeps an unmodifiable view, so
     * changes through the cached field are refused.
     */
    protected Collection<String> getIdsOfItemsCreatedDuringDBInitialization() {
        if(itemIdsCreatedDuringDBInit == null) {
            Collection anItemIdsCreatedDuringDBInit = RepositoryInitalizerContext2.getItemsCreated();
            anItemIdsCreatedDuringDBInit.add(Contributor.ADMIN_UUID.getUuidValue());
            anItemIdsCreatedDuringDBInit.add(Contributor.GUEST_UUID.getUuidValue());
            itemIdsCreatedDuringDBInit = Collections.unmodifiableCollection(anItemIdsCreatedDuringDBInit);
        }
        return itemIdsCreatedDuringDBInit;
    }

    /**
     * Extracts the unknown item from the loaded resource and passes it to the handlers; isCurrent
     * is forwarded to both steps.
     */
    protected void handleUnknownItem(XMLResource xmlResource, boolean isCurrent) throws TeamRepositoryException {
        IDynamicItem dynamicItem = MigrationUtil.INSTANCE.findUnknownItem(xmlResource, isCurrent);
        getDispatcher().handleUnknownItem(dynamicItem, isCurrent);
    }

    /**
     * Mirrors pre-import: per-package post-import in dependency order, then the general
     * post-import, then change-event post-processing.
     */
    protected void performPostImport(boolean preserveRootId) {
        Collection<EPackage> allPackages = getService(IComponentService.class).getComponentPackages();
        EPackage[] sortedPackages = sortPackages(allPackages);
        for(EPackage ePackage: sortedPackages)
            getDispatcher().postImport(ePackage, preserveRootId);
        getDispatcher().postImport(preserveRootId);
        postProcessChangeEvents();
    }

    /**
     * Begin and end events bracket the handlers' change-event work even if it throws.
     */
    protected void postProcessChangeEvents() {
        try {
            MigrationEventDispatcher.INSTANCE.fireBeginPostProcessChangeEvents();
            getDispatcher().postProcessChangeEvents();
        } finally {
            MigrationEventDispatcher.INSTANCE.fireEndPostProcessChangeEvents();
        }	
    }

    /**
     * Prefers the registered handler's exported version. Without a handler it falls back to the
     * archive metadata, and it throws IllegalArgumentException if neither knows the namespace. A
     * null argument also throws.
     */
    public String getExportedModelVersion(String namespaceURI) {
        if(namespaceURI == null)
            throw new IllegalArgumentException(Messages.getServerString(NAMESPACE_URI_MUST_NOT_BE_NULL));
        IMigrationHandler handler = getDispatcher().getMigrationHandler(namespaceURI);
        if(handler == null) {
            // Handler for the passed namespace URI was not found.
            if(repositoryMetadataMap != null) {
                // try to get the version from the meta data
                String exported = repositoryMetadataMap.get(namespaceURI);
                if (exported != null)
                    return exported;
            } 
            String pattern = Messages.getServerString(HANDLER_NOT_REGISTERED);
            String message = NLS.bind(pattern, namespaceURI, new Object[] { });
            throw new IllegalArgumentException(message);
        }
        return handler.getVersionOfExportedData();
    }

    /**
     * Returns null for a namespace the component registry does not know, instead of throwing.
     */
    public String getCurrentModelVersion(String namespaceURI) {
        if(namespaceURI == null)
            throw new IllegalArgumentException(Messages.getServerString(NAMESPACE_URI_MUST_NOT_BE_NULL));

        boolean isValidComponent = ComponentRegistry.INSTANCE.isValidComponent(namespaceURI);
        if(isValidComponent)
            return ComponentRegistry.INSTANCE.getModelVersion(namespaceURI);
        return null;
    }

    public IMigrationPhase getPhase() {
        return migrationPhase;
    }

    public String getNewNamespaceURI(String oldNamespaceURI) {
        return getDispatcher().getNewNamespaceURI(oldNamespaceURI);
    }

    /**
     * Drops the blackboard schema once the offline import work is done. The end event fires even
     * if dropping fails, and the failure then propagates to the import.
     */
    private void cleanupMigrationDataStore() throws TeamRepositoryException {
        try {
            MigrationEventDispatcher.INSTANCE.fireBeginDeletingMigrationDataStore();
            databaseMaintenanceService.dropContributedSchema("BLACKBOARD"); //$NON-NLS-1$
        } finally {
            MigrationEventDispatcher.INSTANCE.fireEndDeletingMigrationDataStore();
        }
    }

    /**
     * Any exception from verification becomes an ERROR status, which the import counts as a failed
     * verification.
     */
    private IStatus verifyRepository() {
        try {
            return verificationService.verify(1);
        } catch (Exception e) {
            return new Status(IStatus.ERROR, "com.ibm.team.repository.service", Messages.getServerString(ERROR_VERIFYING_REPOSITORY), e); //$NON-NLS-1$
        }
    }

    /**
     * Rebuilds every index except the blackboard's, which were created before the import began. A
     * failure is reported as an event; the import result checks hasErrorRebuildIndices.
     */
    protected void createIndices() {
        MigrationEventDispatcher.INSTANCE.fireBeginRebuildIndices();
        try {
            databaseMaintenanceService.createAllIndicesExcept(new ISchema[] { internalMigrationDataStore.getBlackboardSchema() });
        } 
        catch(Exception e) 
        {
            MigrationEventDispatcher.INSTANCE.fireRebuildIndexError(e);
        } 
        finally
        {
            MigrationEventDispatcher.INSTANCE.fireEndRebuildIndices();
        }
    }

    /**
     * Orders the states of one auditable by walking predecessor links depth first from the state
     * with no predecessor, and also fills stateIdAuditableMap, keyed by state id string. Each
     * child is inserted at the front of its parent's list, so siblings come out in reverse input
     * order. Example: A with no predecessor, B and C after A, D after B, given as A, B, C, D,
     * yields A, C, B, D. States whose predecessor is not in the list are never reached, and with
     * no root state the result is empty.
     */
    protected List arrangeAuditableStates(List allStatesOfAuditable, Map stateIdAuditableMap) {

        // A capacity of size/0.75 holds every entry under the default load factor without
        // rehashing.
        Map descGraph = new HashMap((int)(allStatesOfAuditable.size() / 0.75)); // from parent to children
        Iterator i = allStatesOfAuditable.iterator();
        while(i.hasNext()) {
            Auditable auditable = (Auditable)i.next();
            UUID predecessor = auditable.getPredecessor();
            List descendents = (List)descGraph.get(predecessor);
            if(descendents == null) {
                descendents = new LinkedList();
                descGraph.put(predecessor, descendents);
            }
            descendents.add(0, auditable.getStateId());
            stateIdAuditableMap.put(auditable.getStateId().getUuidValue(), auditable);			
        }

        List arrangedAuditableStateIds = new ArrayList(allStatesOfAuditable.size());
        List current = (List)descGraph.get(null);
        if(current == null)
            current = Collections.EMPTY_LIST;

        LinkedList todo = new LinkedList<UUID>(current);
        while (todo.size() != 0) {
            UUID id = (UUID)todo.removeFirst();
            arrangedAuditableStateIds.add(id.getUuidValue());
            List desc = (List)descGraph.get(id);
            // Descendants go to the front so a branch is finished before its siblings are visited.
            if (desc != null)
                todo.addAll(0, desc);
        }
        return arrangedAuditableStateIds;
    }

    /**
     * Every data entry in the archive is gzip-compressed, matching writeItemInTar; the decoder
     * reads through an 8 KiB buffer.
     */
    protected InputStream getDataFromArchiveInputStream(InputStream inputStream, TarEntry tarEntry) throws IOException {
        return new GZIPInputStream(new BufferedInputStream(inputStream, (int)(8 * 1024)));
    }

    /**
     * Gzip stream for writing one tar entry. close writes the gzip trailer and releases the
     * deflater but, by default, leaves the wrapped tar stream open.
     */
    protected static class NonClosingGzipOutputStream extends GZIPOutputStream {

        private boolean skipClose = true;
        private boolean closed = false;

        public NonClosingGzipOutputStream(OutputStream out, int size) throws IOException{
            super(out, size);
        }

        public void setSkipClose(boolean skipClose) {
            this.skipClose = skipClose;
        }

        @Override
        public void close() throws IOException {
            // The closed flag makes repeat closes do nothing, so finish and def.end are not run
            // twice.
            if (!closed) {
                finish(); // flush remaining bytes; the underlying stream is only closed if skipClose is off
                def.end(); //release resources held by the deflater created in super
                if (!skipClose) {
                    out.close();
                }
                closed = true;
            }
        }
    }

    /**
     * True only for the server version record type in the core repository namespace.
     */
    protected boolean isServerVersionRecord(IItemType itemType)
    {
        if(itemType.getNamespaceURI().equals("com.ibm.team.repository") && itemType.getName().equals(RepositoryPackage.eINSTANCE.getServerVersionRecord().getName())) //$NON-NLS-1$
            return true;
        return false;
    }
    
    /**
     * The same test, for the repository root type.
     */
    protected boolean isRepositoryRoot(IItemType itemType)
    {
        if(itemType.getNamespaceURI().equals("com.ibm.team.repository") && itemType.getName().equals(RepositoryPackage.eINSTANCE.getRepositoryRoot().getName())) //$NON-NLS-1$
            return true;
        return false;
    }

    /**
     * Both overloads require a TarOutputStream and delegate to FileUtil.
     */
    protected void addArchiveEntry(OutputStream outputStream, String archiveName, InputStream inputStream) throws IOException
    {
        FileUtil.addTarEntry((TarOutputStream)outputStream, archiveName, inputStream);
    }

    protected void addArchiveEntry(OutputStream outputStream, String archiveName) throws IOException
    {
        FileUtil.addTarEntry((TarOutputStream)outputStream, archiveName);
    }

    protected TarEntry createArchiveEntry(TarOutputStream tarOutputStream, String fileName) throws IOException
    {
        return createArchiveEntry(tarOutputStream, 0, fileName);
    }

    /**
     * The entry's timestamp is the current time in whole seconds; the overload without a size
     * passes 0.
     */
    protected TarEntry createArchiveEntry(TarOutputStream tarOutputStream, long size, String fileName) throws IOException
    {
        TarEntry tarEntry = new TarEntry(fileName, 0644L, 0L, 0L, size, System.currentTimeMillis() / 1000, (byte) 48, "","", "", 0L, 0L, 0L, 0L); 
        tarOutputStream.putNextEntryUnknownSize(tarEntry);
        return tarEntry;
    }
}
