package com.ibm.team.repository.consolidation.internal.service;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntryInputStream;
import com.ibm.team.repository.common.internal.content.util.tar.TarInputStream;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMigrationMarshaller;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.consolidation.internal.service.events.ConsolidationEventDispatcher;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.export.ExportedAuditable;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.impl.TarFileContentLocator;
import com.ibm.team.repository.migration.internal.util.ContentUtil;
import com.ibm.team.repository.migration.internal.util.MigrationContentManager;
import com.ibm.team.repository.migration.internal.util.MigrationUtil;
import com.ibm.team.repository.migration.internal.util.MigrationXMLResourceImpl;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.ContentService;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryImportService;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RepositoryInitalizerContext2;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

public class RepositoryConsolidationService extends AbstractService implements IRepositoryConsolidationService {

    protected static final String OLD_ARCHIVE_FILE_SEPARATOR = "\\";
    protected static final String OLD_CONTENTS_DIR_PATH = "core" + OLD_ARCHIVE_FILE_SEPARATOR + "Content";

    protected static final String EXPORT_TYPE = "jazz.exportType";
    protected static final String EXPORT_END_TIME = "jazz.exportEndTime";
    protected static final String UTF8_ENCODING = HttpUtil.CharsetEncoding.UTF8.toString();
    protected static final String ARCHIVE_FILE_SEPARATOR = "/";
    protected static final String REPOSITORY_METADATA_FILE_NAME = "repository" + ".xml";
    protected static final String CONTENTS_DIR_PATH = "core" + ARCHIVE_FILE_SEPARATOR + "Content";
    protected static final String CONTENT_FILE_EXTENSION = "bin";
    protected static final String DELETED_SUFFIX = "deleted";
    protected static final String XML_SUFFIX = "xml";
    protected static final String DOT = ".";

    protected static final String RAW_DATA = "jazz.rawData";

    protected Marshaller marshaller;

    private IRepositoryItemService itemService;
    private IRepositoryImportService repositoryImportService;
    private IContentService contentService;
    private IInternalContentService internalContentService;
    private ContentUtil contentUtil;

    private Collection<String> itemIdsCreatedDuringDBInit = null;
    private ConsolidationHandlerDispatcher consolidationHandlerDispatcher;
    private String currentNamespaceURI = null;
    private String currentItemType = null;
    private Map xmlNameToFeatureMap = null;
    protected boolean contentCollected = true;
    private UUID idOfLastImportedItem = null;

    /**
     * Simple struct to encapsulate information about an item we need to save to the repo.
     */
    private class ResolvedItemStruct {
        public IItem itemToSave;
        public IItem itemInRepository;
        
        public ResolvedItemStruct(IItem itemToSave, IItem itemInRepository) {
            this.itemToSave  = itemToSave;
            this.itemInRepository = itemInRepository;
        }
    }
    
    /**
     * Simple struct to encapsulate information about an item we need to save to the repo.
     */
    private class ItemToSaveStruct {
        public IItem itemToSave;
        public boolean current;
        
        public ItemToSaveStruct(IItem itemToSave, boolean current) {
            this.itemToSave  = itemToSave;
            this.current = current;
        }
    }

    public void consolidate(String importRepositoryPath) throws TeamRepositoryException {
        initializeServices();
        TarFileContentLocator tarFileContentLocator = new TarFileContentLocator(importRepositoryPath);
        MigrationContentManager.INSTANCE.setContentLocator(tarFileContentLocator);
        internalContentService.setContentLocator(tarFileContentLocator);
        // Content is read from the archive through the tar locator rather than claimed from a
        // temporary directory.
        internalContentService.setMustClaimContentFromTempDir(false);

        TarInputStream tarInputStream = null;
        Throwable throwable = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(importRepositoryPath);
            // A 32 KB buffer is placed over the archive file, because the tar stream reads headers
            // and entries in small pieces.
            BufferedInputStream buf = new BufferedInputStream(fileInputStream, 32 * 1024);
            tarInputStream = new TarInputStream(buf);

            ConsolidationEventDispatcher.INSTANCE.fireBeginConsolidationEvent(importRepositoryPath);
            
            // Read permission checks are turned off for the whole consolidation so that items can
            // be fetched and compared whatever their read access.
            disableReadAccessControl();
            
            initializeImportMarshaller();

            consolidateData(tarInputStream);
            
            // contentCollected still false means the last entries read were content with no item
            // after them. This is reported as a premature end of file, and performPostImport() is
            // not run.
            if (!contentCollected) {
            	ConsolidationEventDispatcher.INSTANCE.firePrematureEndOfFileFoundErrorEvent(importRepositoryPath);
            	throwable = new RuntimeException(); // mark the consolidation as failed
            } else {
                performPostImport();
            }
        } catch (FileNotFoundException fileNotFoundException) {
            throwable = fileNotFoundException;
            ConsolidationEventDispatcher.INSTANCE.fireCannotReadArchiveError(importRepositoryPath, fileNotFoundException);
        } catch (TeamRepositoryException teamRepositoryException) {
            throwable = teamRepositoryException;
            throw teamRepositoryException;
        } catch (Throwable e) {
            throwable = e;
            throw new RuntimeException(e);
        }
        // Only the FileNotFoundException path and the premature-end path reach here with a
        // throwable. The other catch blocks rethrow, so they never fire this consolidation error
        // event.
        if (throwable == null) {
            return;
        } else {
            ConsolidationEventDispatcher.INSTANCE.fireConsolidationError("Error consolidating repository", throwable);
        }
    }

    protected void initializeServices() {
        itemService = getService(IRepositoryItemService.class);
        repositoryImportService = getService(IRepositoryImportService.class);
        contentService = getService(IContentService.class);
        internalContentService = getService(IInternalContentService.class);
        contentUtil = new ContentUtil(contentService);
    }

    private boolean disableReadAccessControl() {
        return getService(IInternalContextManagerService.class).overrideReadPermissionConfiguration(false);
    }

    protected void initializeImportMarshaller() {
        marshaller = new EObjectMigrationMarshaller();
    }

    protected void consolidateData(TarInputStream tarInputStream) {
      // The marshaller is recreated here even though consolidate() has just created one, so
      // consolidateData also works when called on its own.
      initializeImportMarshaller();
      Map loadOptions = new HashMap();
      TarEntry tarEntry = null;

      try {

        // This single stream wraps the tar stream and is reused for every entry. It reads
        // whichever entry getNextEntry() last positioned on.
        TarEntryInputStream entryInputStream = new TarEntryInputStream(tarInputStream);
        List<ItemToSaveStruct> itemsToSave = new ArrayList<ItemToSaveStruct>();
        List<ResolvedItemStruct> resolvedItems = new ArrayList<ResolvedItemStruct>();
        Map<IItem, IItemHandle> replacementItems = new HashMap<IItem, IItemHandle>();

        while ((tarEntry = tarInputStream.getNextEntry()) != null) {
          
          // get the tarEntry's name
          String tarEntryName = tarEntry.getName();

          // transitional directory entries
          if (tarEntryName.endsWith(ARCHIVE_FILE_SEPARATOR)) {
            continue;
          }
          if (isMetadata(tarEntryName)) {
              // This validation hook does nothing here. The metadata entry is otherwise skipped.
              validationSourceAndTargetRepositoryVersions();
              continue;
          }

          // export end time and type entries are not processed
          if (isExportEndTime(tarEntryName) || isExportType(tarEntryName)) {
              continue;
          } else if (isContent(tarEntryName)) {
              // Seeing a content entry clears contentCollected. Only a following item entry sets
              // it back to true. So if the archive ends on content entries with no item after
              // them, consolidate() treats the run as failed and skips the post-import step.
              contentCollected = false;
              continue; // skip all content
          } else if (isRawData(tarEntryName)) {
              importRawData(tarInputStream, tarEntryName);
              continue;
          } 

          // it's an xml entry in an item's directory, so just consolidate the item
          consolidateItem(entryInputStream, tarEntry, loadOptions, itemsToSave, replacementItems, resolvedItems);
        }

        // Items are not saved while the archive is read. They are collected and imported here, in
        // archive order, only after every entry has been parsed.
        for (ItemToSaveStruct struct: itemsToSave) {
            importItem(struct.itemToSave, struct.current, false);
        }
        
        // Fixups run after all new items are imported, so an item being fixed up can refer to
        // items saved in the loop above.
        for (ResolvedItemStruct struct: resolvedItems) {
            fixupItem(struct.itemToSave, (Item)struct.itemInRepository);
        }

      } catch (TeamRepositoryException e) {
        // Archive read errors are reported as events and rethrown. Items collected so far are
        // not imported, and the end-import event still fires.
        ConsolidationEventDispatcher.INSTANCE.fireCannotReadArchiveError(e.getMessage(), e);
        throw new RuntimeException(e);
      } catch (IOException e) {
        ConsolidationEventDispatcher.INSTANCE.fireCannotReadArchiveError(e.getMessage(), e);
        throw new RuntimeException(e);
      } finally {
    	  ConsolidationEventDispatcher.INSTANCE.fireEndImportEvent();
      }
    }

    protected boolean isMetadata(String tarEntryName) {
        return tarEntryName.equals(REPOSITORY_METADATA_FILE_NAME);
    }

    protected boolean isExportType(String tarEntryName) {
        return tarEntryName.equals(EXPORT_TYPE);
    }

    protected boolean isExportEndTime(String tarEntryName) {
        return tarEntryName.equals(EXPORT_END_TIME);
    }

    private boolean isContent(String tarEntryName) {
        return tarEntryName.startsWith(CONTENTS_DIR_PATH);
    }

    private boolean isRawData(String tarEntryName) {
        return tarEntryName.startsWith(RAW_DATA);
    }

    private void validationSourceAndTargetRepositoryVersions() {
    }

    protected void importRawData(TarInputStream tarInputStream, String tarEntryName) {
    }

    /**
     * Consolidate an individual item from the import archive using the data from the export archive.
     * 
     * If the item does not exist in the target repository, save the itemToSave to the repo.
     * 
     * If the item does exist in the target repository, resolve() the itemToSave with the itemInRepo to produce
     * the resolvedItem.  If resolve() returns null, or the resolvedItem is the same as the itemInRepository,
     * we do nothing.  If resolve() produces a new resolved item different from itemToSave we do not do anything.
     * 
     * If however resolve() produces a item that is the same  as itemToSave and different from
     * itemToRepository, we mark it as a FixupItem and perform the fixup step after the
     * import has completed.
     * 
     * @param archiveInputStream the stream to produce the data contents.
     * @param tarEntry the entry to from which to produce the item.
     * @param loadOptions a container to hold marshaller load options as needed.
     */
    protected void consolidateItem(InputStream archiveInputStream, TarEntry tarEntry, Map loadOptions,
            List<ItemToSaveStruct>  saveItems,
            Map<IItem, IItemHandle> replacementItems,
            List<ResolvedItemStruct> resolvedItems) {
        
        String archiveEntryName = tarEntry.getName();
        IDynamicItemHandle handle = getDynamicItemHandle(archiveEntryName);
        // An item entry shows that the content entries before it were followed by item data. The
        // flag is set here and again in the finally block, so the outcome does not depend on
        // whether this item succeeds.
        contentCollected = true;
        
        // Items the database initializer created, plus the admin and guest contributors, are
        // skipped without any begin-item event.
        if (isItemCreatedDuringDBInitialization(handle))
            return;

        try {

            ConsolidationEventDispatcher.INSTANCE.fireBeginImportItemEvent(handle);

            InputStream dataInputStream = getDataFromArchiveInputStream(archiveInputStream, tarEntry);
            ExportedItem exportedItem = getExportedItem(dataInputStream, loadOptions, handle);

            // the item is in the export archive, but also already exists in the target repository
            if (itemExists(exportedItem)) { 
                saveExistingItem(exportedItem, resolvedItems);
            } else {  // the exported item does not already exist in the target repository
                handleNewItem(exportedItem, saveItems, replacementItems);
            }

        } catch (Exception exception) {
          ConsolidationEventDispatcher.INSTANCE.fireImportItemError(handle, exception);
          return;
        } finally {
          contentCollected = true;
          
          // Temporary content storage is cleared after every item, whether it succeeded or failed.
          ContentService.cleanupTempStorage();
          getContentUtil().cleanupIfNecessary();
        }
    }
    
    private void handleNewItem(ExportedItem exportedItem, 
            List<ItemToSaveStruct> saveItems,
            Map<IItem, IItemHandle> replacementItems) throws TeamRepositoryException {
        
        // no item of the same handle exists in the target repository
        IItem itemToSave = (IItem)exportedItem.getItem();
        // A non-null handle means another item with the same natural id already exists. The
        // mapping is recorded even when the archive item is later saved.
        IItemHandle duplicateItemHandle = getDispatcher().getReplacementForDuplicateItem(itemToSave);
        
        // another item exists that has the same natural id as the item we are trying to save
        if (duplicateItemHandle != null) { 
            replacementItems.put(itemToSave, duplicateItemHandle);
            // If the replacement cannot be fetched (ItemNotFoundException), the archive item is
            // still queued for saving.
            if (isReplacementCurrent(duplicateItemHandle)) { 
                return; // the replacement already exists in the repository
            }
        }
        
        boolean isCurrent = isCurrent(exportedItem);
        // preSave may veto the save by returning null. Such an item is neither saved nor counted.
        itemToSave = getDispatcher().preSave(itemToSave, isCurrent);
        
        if (itemToSave != null) { 
            saveItems.add(new ItemToSaveStruct(itemToSave, isCurrent));
        }
    }
    
    private boolean isReplacementCurrent(IItemHandle handle) throws TeamRepositoryException {
        try {
            itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
            // For an auditable handle that names a state, that exact state must also be fetchable
            // for the replacement to count as current.
            if (handle.isAuditable() && (handle.getStateId() != null)) {
                itemService.fetchState((IAuditableHandle)handle, IRepositoryItemService.COMPLETE);
            }
            return true;
        } catch (ItemNotFoundException e) {
            return false;
        }
    }
    
    private void saveExistingItem(ExportedItem exportedItem, List<ResolvedItemStruct> resolvedItems) throws TeamRepositoryException {
        
        IItem itemInRepository = fetchItem(exportedItem);
        IItem itemInTar = (IItem)exportedItem.getItem();
        IItem itemToSave = getDispatcher().resolve(itemInTar, itemInRepository);
        
        // nothing to do when resolve() returns null or the item in the repository
        if ((itemToSave == null) || itemToSave.equals(itemInRepository)) {
            return;
        }
        
        // here we know that itemToSave is different from itemInRepository but resolve() produced an
        // item that is identical to itemToSave.  In this case, the item is fixed up after the import
        if (itemToSave.equals(itemInTar)) {
            resolvedItems.add(new ResolvedItemStruct(itemToSave, itemInRepository));
        }
    }
    
    protected IItem fixupItem(IItem itemToSave, Item itemInRepository) throws TeamRepositoryException {
        // Only auditables are rewritten. Any other item is returned unchanged and nothing is
        // saved.
        if (itemToSave.isAuditable()) {

            
            Auditable auditableToSave = (Auditable)itemToSave;
            Auditable fixedItem = getWorkingCopy(auditableToSave);
            
            // The predecessor is set to the repository item's id, and the state id keeps the one
            // from the archive. doSaveFixedItem then derives the stored state from this working
            // copy.
            fixPredecessor(fixedItem, itemInRepository);
            fixStateId(fixedItem, itemToSave.getStateId());

            return saveFixedItem(fixedItem, itemInRepository);
        }
        
        return itemToSave;
        
    }
    
    private Auditable getWorkingCopy(Auditable itemToSave) {
        return (Auditable)itemToSave.getWorkingCopy();
    }
    
    private void fixPredecessor(Auditable fixedItem, IItem itemInRepository) {
        fixedItem.setPredecessor(itemInRepository.getItemId());
    }
    
    private void fixStateId(Auditable fixedItem, UUID stateId) {
        fixedItem.setStateId(stateId);
    }
    
    private IItem saveFixedItem(Auditable fixedItem, Item repoItem) throws TeamRepositoryException {
        getService(IInternalTransactionService.class).runInTransaction(false,
            new IRepositoryRunnable() {
                public Object run(IRepositoryDataMediator txMediator)
                    throws TeamRepositoryException {
                    doSaveFixedItem(fixedItem, (Auditable)repoItem, (IRdbRepositoryDataMediator)txMediator);
                    return null;
                }
            }
        );
        
        // re-fetch the saved item
        return itemService.fetchItem(fixedItem, null);
    }
    
    /**
     * Saves a fixedItem over the repoItem in the RDB, inside of a transaction.
     * 
     * Note that this bypasses IRepositoryItemService.saveState().
     */
    protected void doSaveFixedItem(Auditable fixedItem, Auditable repoItem, IRdbRepositoryDataMediator txMediator) throws TeamRepositoryException {
        
        // The fixed item is copied into a new, non-working-copy state with a freshly generated
        // state id. Its predecessor, merge predecessor and modifiedBy come from the repository
        // item, and its modified time is now. The copy then replaces repoItem in the table for the
        // item's EClass.
        Auditable successorState = (Auditable)EcoreUtil.copy((EObject)fixedItem);
        successorState.setStateId(UUID.generate());
        successorState.setWorkingCopy(false);
        successorState.setPredecessor(repoItem.getWorkingCopyPredecessor());
        successorState.setMergePredecessor(repoItem.getWorkingCopyMergePredecessor());
        successorState.setModifiedBy(repoItem.getModifiedBy());
        successorState.setModified(new Timestamp(System.currentTimeMillis()));

        EObject object = (EObject)fixedItem.getAdapter(EObject.class);
        EClass clazz = object.eClass();
        txMediator.serviceFor(clazz).update(txMediator.getTxConnection(), repoItem, successorState);
        
    }


    /**
     * This method is provided as a convenience for selectively over-riding how to get the data from the
     * archiveInputStream/tarEntry pair.
     * 
     * @param inputStream the stream to read from.
     * @param tarEntry the source of the entry's metadata.
     * @return an InputStream on the archive to read the data from.
     * @throws IOException if an error occurs reading the inputStream
     */
    protected InputStream getDataFromArchiveInputStream(InputStream inputStream, TarEntry tarEntry)
            throws IOException {
        // Each item entry is gzip-compressed on its own, so a new GZIPInputStream is opened for
        // each entry over the shared entry stream.
        return new GZIPInputStream(new BufferedInputStream(inputStream, 8192));
    }

    /**
     * This method is provided as a convenience for selectively over-riding how to get the ExportedItem
     * object. The xmlNameToFeatureMap is reset whenever a new item type is read.
     * 
     * @param dataInputStream the input stream from the archive to read.
     * @param loadOptions a Map to hold any load options we might need.
     * @param handle the item we are working on.
     */
    private ExportedItem getExportedItem(InputStream dataInputStream,
                                         Map loadOptions, IDynamicItemHandle handle)
            throws MarshallingException {

        // The name-to-feature map is shared across items through loadOptions and rebuilt only when
        // the namespace or type changes. Entries grouped by type therefore reuse one map, and
        // alternating types rebuild it each time.
        if (isImportingNewItemType(handle)) { // need to reset this.
            xmlNameToFeatureMap = new HashMap(10);
        }

        loadOptions.put("USE_XML_NAME_TO_FEATURE_MAP", xmlNameToFeatureMap);

        XMLResourceImpl xmlResource = new MigrationXMLResourceImpl();

        EObjectMigrationMarshaller migrationMarshaller = (EObjectMigrationMarshaller)marshaller;

        return (ExportedItem)migrationMarshaller.demarshalInputStreamToObject(
            dataInputStream, loadOptions, xmlResource);
    }

    /**
     * This method tells us whether we are importing a new type. This implies we need to reset various things
     * used in loading the XML file.
     * 
     * @param handle the item being imported.
     * @return whether we are importing a new type.
     */
    private boolean isImportingNewItemType(IDynamicItemHandle handle) {
        // The first call has both fields null and always counts as a new type. After that, a
        // change in namespace updates both fields, and a change in type alone updates only the
        // type.
        if ((currentNamespaceURI == null) && (currentItemType == null)) {
            currentNamespaceURI = handle.getNamespaceURI();
            currentItemType = handle.getTypeName();
            return true;
        } else {
            if (!currentNamespaceURI.equals(handle.getNamespaceURI())) {
                currentNamespaceURI = handle.getNamespaceURI();
                currentItemType = handle.getTypeName();
                return true;
            } else {
                if (!currentItemType.equals(handle.getTypeName())) {
                    currentItemType = handle.getTypeName();
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * This method is used to parse an individual entry in the archive to a DynamicItemHandle.
     * 
     * @param archiveEntryName the ArchiveEntry's name.
     * @return the item handle of an item from the archive.
     */
    protected IDynamicItemHandle getDynamicItemHandle(String archiveEntryName) {
        // Entry names are split on "/" to get the namespace, type and item id of the handle.
        String archiveSeparator = ARCHIVE_FILE_SEPARATOR;
        return MigrationUtil.INSTANCE.parseEntryString(archiveEntryName, archiveSeparator);
    }

    /**
     * This method returns the ContentUtil (a mutable from the sub-class's point of view).
     * 
     * @return ContentUtil A ContentUtil
     */
    protected ContentUtil getContentUtil() {
        return contentUtil;
    }

    /**
     * Determines if the item was created when the database was being initialized. These items are not
     * imported.
     * 
     * @param handle
     *            The item handle
     * 
     * @return whether the item was created during DB initialization.
     */
    protected boolean isItemCreatedDuringDBInitialization(IDynamicItemHandle handle) {

        Collection<String> itemsCreatedDuringDBInitialization = getIdsOfItemsCreatedDuringDBInitialization();

        // Ids are compared as UUID strings, matching the strings stored in the cached collection.
        return itemsCreatedDuringDBInitialization.contains(handle.getItemId().getUuidValue());
    }

    /**
     * @return collection of UUID strings.
     */
    protected Collection<String> getIdsOfItemsCreatedDuringDBInitialization() {

        // The set is built once and cached. It adds the admin and guest ids to the initializer's
        // list and then wraps it as unmodifiable. Later changes to the initializer's collection
        // are not picked up.
        if (itemIdsCreatedDuringDBInit == null) {
            Collection anItemIdsCreatedDuringDBInit = RepositoryInitalizerContext2.getItemsCreated();

            anItemIdsCreatedDuringDBInit.add(Contributor.ADMIN_UUID.getUuidValue());
            anItemIdsCreatedDuringDBInit.add(Contributor.GUEST_UUID.getUuidValue());

            itemIdsCreatedDuringDBInit = Collections.unmodifiableCollection(anItemIdsCreatedDuringDBInit);
        }

        return itemIdsCreatedDuringDBInit;
    }

    /**
     * A null exported item counts as not current. Items that are not auditable are always current,
     * and auditables report their own flag.
     */
    private boolean isCurrent(ExportedItem exportedItem) {
        if (exportedItem == null) {
            return false;
        }
        boolean isAuditable = exportedItem instanceof ExportedAuditable;
        if (isAuditable) {
            ExportedAuditable exportedAuditable = (ExportedAuditable) exportedItem;
            return exportedAuditable.isCurrent();
        }
        return true;
    }

    private boolean itemExists(ExportedItem exportedItem) throws TeamRepositoryException {
        Item item = (Item)exportedItem.getItem();
        // A null item counts as not existing, so handleNewItem receives it.
        if (item == null) {
            return false;
        }
        return itemService.itemExists(item);
    }
    
    private IItem fetchItem(ExportedItem exportedItem) throws TeamRepositoryException {
        Item item = (Item)exportedItem.getItem();
        if (item == null) {
            return null;
        }
        return itemService.fetchItem(item.getItemHandle(), IRepositoryItemService.COMPLETE);
    }

    private ConsolidationHandlerDispatcher getDispatcher() {
        // The dispatcher is created lazily on first use and then shared by every item in this
        // service instance.
        if (consolidationHandlerDispatcher == null) {
            consolidationHandlerDispatcher = new ConsolidationHandlerDispatcher();
        }
        return consolidationHandlerDispatcher;
    }

    protected void importItem(IItem item, boolean isCurrent, boolean isDeferred)
            throws TeamRepositoryException {
        ItemImportStatus itemStatus = null;

        // Only the item imported just before this one is remembered. Repeated ids count as already
        // imported only when they arrive one after another, for example several states of one
        // auditable in sequence.
        if (item.getItemId().equals(idOfLastImportedItem)) {
            itemStatus = ItemImportStatus.ITEM_ALREADY_IMPORTED;
        } else {
            // isDeferred is the only thing that decides between ITEM_MAY_EXIST and ITEM_IS_NEW.
            // consolidateData always passes false.
            if (isDeferred) {
                itemStatus = ItemImportStatus.ITEM_MAY_EXIST;
            } else {
                itemStatus = ItemImportStatus.ITEM_IS_NEW;
            }
        }

        if (item.isSimple()) {
            repositoryImportService.importSimpleItem((SimpleItem) item);
        } else if (item.isAuditable()) {
            if (isCurrent) {
                repositoryImportService.importAuditableCurrent((Auditable) item, itemStatus);
            } else {
                repositoryImportService.importPreviousCurrent((Auditable) item, itemStatus);
            }
        } else if (item.isUnmanaged()) {
            repositoryImportService.importVersionable((UnmanagedItem) item, itemStatus);
        }

        // This is recorded after the import call, so if that call throws, the next item is not
        // compared with this one.
        idOfLastImportedItem = item.getItemId();
    }
    
    protected void performPostImport() throws TeamRepositoryException {

        IComponentService componentService = getService(IComponentService.class);
        Collection<EPackage> allPackages = componentService.getComponentPackages();
        
        // Sort modules based on dependency order
        EPackage[] sortedPackages = sortPackages(allPackages);

        // run the post-consolidation step for each package
        for (EPackage ePackage : sortedPackages) {
        	getDispatcher().postConsolidate(ePackage); 
        }
        
    }

    /**
     * Packages are ordered so that each package's post-consolidation runs after the packages it
     * depends on.
     */
    protected EPackage[] sortPackages(Collection<EPackage> packagesToExport) {
        EPackage[] sorted = EMFPackageUtil.INSTANCE.asDependencySortedArray(packagesToExport.toArray(new EPackage[packagesToExport.size()]), true);
        return sorted;
        
    }

}
