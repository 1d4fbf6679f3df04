/*
 * Exports repository items and their content blobs into a tar archive, and imports such an archive
 * back into a repository. On export, performPreExport records exportEndTime, and
 * exportItemsForType then builds item handles for a type. It fetches each simple, auditable or
 * versionable state and writes the state's blobs under core/Content, followed by the state's XML
 * under "<typePath>/<itemId>/<stateId>.xml". Raw component data is gzipped under jazz.rawData. On
 * import, importItem turns each tar entry name into a dynamic handle, handles deletions,
 * demarshals the XML, fills defaults and Beta2 content fields, runs the dispatcher's preSave and
 * stores the item through the initial or the modified path; deferred items are replayed afterwards
 * in package order. State is shared across calls: exportEndTime, exportedContentIds (cleared after
 * every item), idOfLastImportedItem and the per-type feature-name cache, so only consecutive
 * states of one item are recognised as further states.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarInputStream;
import com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMigrationMarshaller;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.RepositoryRootHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashComputingInputStream;
import com.ibm.team.repository.migration.blackboard.IDynamicElement;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.blackboard.PropertyNotFoundException;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardFactory;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.export.ExportFactory;
import com.ibm.team.repository.migration.internal.export.ExportedAuditable;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.stats.ExportStats;
import com.ibm.team.repository.migration.internal.stats.ItemTypeStat;
import com.ibm.team.repository.migration.internal.util.DataMigrationHandlerRegistry;
import com.ibm.team.repository.migration.internal.util.MigrationContentManager;
import com.ibm.team.repository.migration.internal.util.MigrationUtil;
import com.ibm.team.repository.migration.internal.util.MigrationXMLResourceImpl;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.internal.ContentService;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * Concrete migration service that overrides the export and import hooks of
 * AbstractMigrationService; the streams, data stores, phase, dispatcher, statistics and
 * repositoryImportService it uses are inherited fields.
 */
public class MigrationService extends AbstractMigrationService {

	/**
	 * Message keys resolved through Messages.getServerString when building exception texts for
	 * non-extensible items, content size mismatches and an unexpected repository root count.
	 */
	private static final String ITEM_NOT_EXTENSIBLE_ERROR = "MigrationService.ItemNotExtensibleError"; //$NON-NLS-1$
	
	private static final String CONTENT_SIZE_MISMATCH_ERROR = "MigrationService.ContentSizeMismatchError"; //$NON-NLS-1$
	
	private static final String MORE_THAN_ONE_REPOSITORY_ROOT_ERROR = "MigrationService.MoreThanOneRepositoryRootError"; //$NON-NLS-1$

	/**
	 * Compared by identity with the resolved target class of containment references in
	 * findContentFields and updateContentFields to recognise Content fields.
	 */
	private static final EClass CONTENT = RepositoryPackage.eINSTANCE.getContent();
	
	/** 
	 * This is the schemaVersion number for Jazz 1.0 beta 2
	 */
	private static final String SCHEMA_VER_BETA2 = "6"; //$NON-NLS-1$

	/**
	 * Set once in performPreExport and used as the upper bound for the modified-before queries of
	 * item ids and states. Items changed after the export began are therefore left out, and
	 * performPreExport must run before any call to exportItemsForType.
	 */
	protected Timestamp exportEndTime = null;

	/**
	 * Caches, per item type, whether its class graph contains a Content containment.
	 * populateAdditionalContentFields fills it lazily, so the recursive findContentFields walk
	 * runs at most once per type.
	 */
	private HashMap<IItemType, Boolean> hasContentFields = new HashMap<IItemType, Boolean>();

	/**
	 * Id of the item imported last; used to detect further states of the same item.
	 */
	private UUID idOfLastImportedItem = null;

	/**
	 * Variables used for performance optimization during imports
	 */
	private String currentNamespaceURI = null;

	/**
	 * Together with currentNamespaceURI, holds the type of the last imported entry;
	 * isImportingNewItemType compares against both to decide when the feature-name cache is
	 * restarted.
	 */
	private String currentItemType = null;

	/**
	 * Map of feature names from XML files mapped to the corresponding features in the
	 * meta-model.
	 * This map is used during import to cache feature names (e.g., a long XML name)
	 * found in XML files to meta-model features.
	 * The object is initialized to null and is populated during import. It is refreshed
	 * at the start of the import of each new IItemType encountered by the MigrationService.
	 */
	private Map xmlNameToFeatureMap = null;


	/**
	 * Full export: passes EXPORT_ALL_ITEMS as the package filter and returns the result of the
	 * partial export unchanged.
	 */
	public boolean exportRepository(String exportRepositoryPath, boolean isOnline,
	        boolean forceOverwrite) throws TeamRepositoryException {
		boolean success = exportRepositoryPartial(exportRepositoryPath, AbstractMigrationService.EXPORT_ALL_ITEMS, isOnline, forceOverwrite);
		return success;
	}
	
	
	public boolean exportRepositoryPartial(String exportPath,
	        String[] packageURIsToBeExported, boolean isOnline,
	        boolean forceOverwrite) throws TeamRepositoryException {
		// Must be set before delegating, because getExportType, shouldExportRawData and
		// shouldValidateExport all read this flag during the run.
		isOnlineExport = isOnline;
		boolean success = exportRepositoryPartial(exportPath, packageURIsToBeExported, forceOverwrite);
		return success;
	}
	
	
	@Override
	protected String getExportType() {
		// The label defaults to the offline form, and only an online run switches it to the
		// initial online label.
		String exportType = "fullOfflineExport"; //$NON-NLS-1$
		if(isOnlineExport){
			exportType = "initialOnlineExport"; //$NON-NLS-1$
		}
		return exportType;
	}


	/**
	 * Determines whether raw data needs to be exported.
	 * During an online export, the raw data is not exported.
	 * During an offline export, the raw data is exported.
	 */
	@Override
	protected boolean shouldExportRawData(){
		return ! isOnlineExport;
	}

	
	/**
	 * Determines whether export validation needs to be performed or not.
	 * During an online export, the export validation is not performed.
	 * During an offline export, the export validation is performed.
	 */
	@Override
	protected boolean shouldValidateExport() {
		return ! isOnlineExport;
	}


	@Override
	protected void performPreExport(TarOutputStream tarOutputStream) throws TeamRepositoryException {
		// One millisecond value feeds both exportEndTime and the archive entry, so the bound used
		// for queries matches the one that is recorded.
		long value = System.currentTimeMillis();
		exportEndTime = new Timestamp(value);

		writeExportEndTimeToArchive(value, tarOutputStream);
	}

	/**
	 * For each handle, begin and end events bracket the fetch. The finally block guarantees the
	 * end event and clears exportedContentIds even when fetching fails. Content deduplication
	 * therefore spans the states of one item only: a blob shared by two states of one item is
	 * written once, but a blob shared by two items is written for each.
	 */
	@Override
	protected void exportItemsForType(ItemType itemType, 
			OutputStream archiveOutputStream) {
		
		List itemHandles = findItemHandlesForType(itemType);
		// A null list means the id lookup failed and the error was already reported, so the type
		// exports nothing.
		if (itemHandles == null)
			return;
		
		String itemTypePath = MigrationUtil.INSTANCE.getItemTypePath(itemType);
		
		try {
			for (Iterator iter = itemHandles.iterator(); iter.hasNext();) {
			    ItemHandle itemHandle = (ItemHandle) iter.next();
				try {
					fireBeginExportItemEvent(itemType, itemHandle.getItemId());
					fetchAndWriteItem(itemHandle, itemTypePath, 
						archiveOutputStream);
				} finally {
					fireEndExportItemEvent(itemType, itemHandle.getItemId());
					exportedContentIds.clear();
				}
			}
		} finally {
			itemHandles = null;
		}
	}


	/**
	 * Picks the id query by phase: all ids of the type in a full offline phase, otherwise only ids
	 * modified before exportEndTime. It then wraps each id in a handle created by the type
	 * package's factory. The handles carry only an item id.
	 */
	private List findItemHandlesForType(ItemType itemType) {
		UUID[] itemIds = (UUID[])null;
		if(migrationPhase.isFullOfflineImport()){
			itemIds = findItemIdsForType(itemType);
		}
		else {
			itemIds = findItemIdsModifiedBeforeForType(itemType);
		}
		
		if(itemIds == null){
			//already logged when the ids were looked up
			return null;
		}
		
		//Create ItemHandles for items from this ItemType
		EPackage itemTypePackage = ReplicationUtil.INSTANCE.getItemTypePackage(itemType);
		EClass instanceClass = ReplicationUtil.INSTANCE.getItemHandleInstanceClass(itemTypePackage, itemType);
		
		// Sized to the id count; an empty id array yields an empty list, and the export loop then
		// writes nothing for the type.
		List allItemHandles = new ArrayList(itemIds.length);
		for(UUID itemId : itemIds){
			ItemHandle itemHandle = (ItemHandle)itemTypePackage.getEFactoryInstance().create(instanceClass);
			itemHandle.setItemId(itemId);
			allItemHandles.add(itemHandle);
		}
		
		return allItemHandles;
	}

	/**
	 * Any lookup failure is reported as a handle retrieval error and turned into null for
	 * findItemHandlesForType.
	 */
	private UUID[] findItemIdsForType(ItemType itemType) {
		try {
			return repositoryImportService.findItemIdsForType(itemType);
		} catch (Exception exception) {
			fireRetrieveItemHandlesError(itemType, exception);
		}
		return null;
	}
	
	/**
	 * Same error handling as findItemIdsForType, but bounded by exportEndTime; a null
	 * exportEndTime is passed through as it stands.
	 */
	private UUID[] findItemIdsModifiedBeforeForType(ItemType itemType){
		try {
			return repositoryImportService.findItemIdsModifiedBeforeForType(itemType, exportEndTime);
		} catch (Exception exception){
			fireRetrieveItemHandlesError(itemType, exception);
		}
		return null;		
	}

	

	/**
	 * Dispatches on the handle kind: simple items have one state, auditables have current and
	 * previous states, and unmanaged items have versionable states. A handle of none of these
	 * kinds writes nothing. Every exception is reported for this item alone, so the type loop
	 * continues with the next handle.
	 */
	private void fetchAndWriteItem(IItemHandle itemHandle, String itemTypePath,
			OutputStream archiveOutputStream) {

		try {
			if (itemHandle.isSimple()) {
				fetchAndWriteSimpleItem(itemHandle, itemTypePath, archiveOutputStream);
			  
			} else if (itemHandle.isAuditable()) {
				fetchAndWriteAuditable(itemHandle, itemTypePath, 
						archiveOutputStream);
			  
			} else if (itemHandle.isUnmanaged()) {
				fetchAndWriteVersionable(itemHandle, itemTypePath, 
						archiveOutputStream);
			} 
		} catch (Exception exception) {
			fireRetrieveItemError(itemHandle.getItemId(), exception);
		}
	}

	protected void fetchAndWriteSimpleItem(IItemHandle itemHandle, String itemTypePath, 
			OutputStream archiveOutputStream) throws TeamRepositoryException{
		
	    ISimpleItem simpleItem = null;
	    ExportedItem exportedItem = null;

	    try {
	    	fireBeginExportItemStateEvent(itemHandle.getItemType(), itemHandle.getItemId());
	    	
	    	// A simple item is fetched by its handle alone; there is no state list.
	    	simpleItem = repositoryImportService.fetchSimpleItem((ISimpleItemHandle) itemHandle);
	    	
	    	// A null fetch and an ItemNotFoundException are both reported as item-not-found, with
	    	// the type path, and neither writes anything.
	    	if(simpleItem == null){
	    		//Item was deleted just before fetch
	    		MigrationEventDispatcher.INSTANCE.fireItemNotFound(itemHandle.getItemId().getUuidValue(), itemTypePath);
	    		return;
	    	}

	    	// Blobs go into the archive before the item XML, so each state's content entries
	    	// precede the entry that refers to them.
	    	addContentsInItemToArchive((EObject)simpleItem, archiveOutputStream, itemHandle.getItemType());
	    	
	    	exportedItem = createSimpleItem(simpleItem);
			
			// A null wrapper, possible only from an overriding createSimpleItem, skips both the
			// XML entry and the end-of-state event.
			if(exportedItem != null) {
				// The fetched item is passed as the handle because the path needs a state id,
				// which the id-only handle lacks.
				writeSimpleItemInTar(simpleItem, exportedItem, itemTypePath, 
						archiveOutputStream);
				
				fireEndExportItemStateEvent(itemHandle.getItemType(), itemHandle.getItemId());
			}
	    }  catch(ItemNotFoundException e){
			MigrationEventDispatcher.INSTANCE.fireItemNotFound(itemHandle.getItemId().getUuidValue(), itemTypePath);
			return;
	    } finally {
		    simpleItem = null;
		    // Detaching the item from the wrapper in finally drops the reference between them
		    // whether or not writing succeeded.
		    if(exportedItem != null) {
		    	exportedItem.setItem(null);
		    	exportedItem = null;
		    }
	    }	
	}
	
	/**
	 * Streams each Content's blob into its own tar entry. Null ids and ids already written for the
	 * current item are skipped. Application-managed or internal types are read through
	 * internalContentService and all others through contentService. The receiver callback copies
	 * the TeamContent stream directly into the entry. IOExceptions are reported as archive write
	 * errors and other failures as content retrieval errors, and the loop carries on with the next
	 * content.
	 */
	private void retrieveContents(List contents, 
		final TarOutputStream outputStream, IItemType itemType) throws TeamRepositoryException {
		
		if (contents == null || contents.size() == 0)
			return;
		
		for (int i=0 ; i < contents.size() ; i++) {		
			IContent content = (IContent) contents.get(i);
			
			try {
				UUID contentId = content.getContentId();

				if(shouldExportContent(contentId)){
					final String contentFileName = constructContentFileName(contentId);
					if(contentId == null){
						throw new TeamRepositoryException(
								Messages.getServerString("ContentUtil.InvalidContentId")); //$NON-NLS-1$
					}
					String uuidstr = contentId.getUuidValue();

					// The item type alone, not the content, decides which content service reads
					// the blob.
					boolean isApplicationManaged = (itemType.isApplicationManaged() || itemType.isInternal());

					if (isApplicationManaged) {
						internalContentService.getWithReceiverApplicationManaged(uuidstr, new IDirectWritingContentService.ITeamContentReceiver() {
							public void receiveContent(TeamContent tc)
									throws IOException, InternalRepositoryException {
								addArchiveEntry(outputStream, contentFileName,
										tc.getInputStream());
							}
						});
					} else {
						((IContentService)contentService).getWithReceiver(uuidstr, new IDirectWritingContentService.ITeamContentReceiver() {
							public void receiveContent(TeamContent tc)
									throws IOException, InternalRepositoryException {
								addArchiveEntry(outputStream, contentFileName,
										tc.getInputStream());
							}
						});
					}

					// The id is recorded only after the receiver call returns, so a blob whose
					// write failed is attempted again for a later state of the same item.
					exportedContentIds.add(contentId);
				}
			} catch (IOException ioException) {
				MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(content.getContentId().getUuidValue(), ioException);
			} catch(Exception exception) {
				MigrationEventDispatcher.INSTANCE.fireRetrieveContentError(content.getContentId().getUuidValue(), exception);
			}
		}
	}
		
	/**
	 * Determines whether or not a content needs to be exported.
	 * 
	 * @param contentId
	 */
	private boolean shouldExportContent(UUID contentId){
	    // Null ids and ids already written since the last clear in exportItemsForType both return
	    // false.
	    if(contentId == null || exportedContentIds.contains(contentId)) {
	        return false;
	    }
	    return true;
	}

	
	/**
	 * Construct the fully qualified path of a content within the archive.
	 * 
	 * @param contentId
	 */
	private String constructContentFileName(UUID contentId){
		// For a content id <id>, the path is "core/Content/<id>.bin".
		StringBuffer contentFileName = new StringBuffer(100);
		contentFileName.append("core/Content"); //$NON-NLS-1$
		contentFileName.append("/"); //$NON-NLS-1$
		contentFileName.append(contentId.getUuidValue());
		contentFileName.append("."); //$NON-NLS-1$
		contentFileName.append("bin"); //$NON-NLS-1$
		
		return contentFileName.toString();
	}	
	
	/**
	 * Protected hook; the returned wrapper carries the simple item that is serialised as the
	 * archive entry's XML.
	 */
	protected ExportedItem createSimpleItem(ISimpleItem simpleItem) {
		ExportedItem exportedItem = ExportFactory.eINSTANCE.createExportedItem();
		exportedItem.setItem((EObject)simpleItem);
		return exportedItem;
	}


	/**
	 * Exports the first element of the returned state array as the current state and every later
	 * element as a previous state, so the order of the fetchModifiedStatesBefore result decides
	 * which state is marked current. A null, empty or null-headed array writes nothing. A state
	 * that throws stops the remaining states of this item, because fetchAndWriteItem catches the
	 * exception.
	 */
	private void fetchAndWriteAuditable (IItemHandle itemHandle, String itemTypePath, OutputStream archiveOutputStream) throws TeamRepositoryException {
		IItemHandle[] allAuditableStates = fetchModifiedAuditableStates(itemHandle);
		if(allAuditableStates == null || allAuditableStates.length == 0){
			return;
		}

		IItemHandle currentHandle = allAuditableStates[0];
		if (currentHandle == null) {
			return;
		}
		
		fetchAndWriteAuditableState(allAuditableStates[0], itemTypePath, archiveOutputStream, true);

		for (int i = 1; i < allAuditableStates.length; ++i) {
			fetchAndWriteAuditableState(allAuditableStates[i], itemTypePath, archiveOutputStream, false);
		}
	}
	
	/**
	 * Batched variant: it fetches states eight at a time through fetchItemStates. For example, 19
	 * states give the batches [0,8), [8,16) and [16,19). Each state is marked current by comparing
	 * its state id with the first handle, not by its position in the list.
	 */
	private void fetchAndWriteAuditable2 (IItemHandle itemHandle, String itemTypePath, OutputStream archiveOutputStream) throws TeamRepositoryException {
		IItemHandle[] allAuditableStates = fetchModifiedAuditableStates(itemHandle);
		if(allAuditableStates == null){
			return;
		}
		if(allAuditableStates.length == 0){
			return;
		}

		IItemHandle currentHandle = allAuditableStates[0];
		if(currentHandle == null){
			return;
		}
		
		// A fixed-size list view over the array; subList slices it without copying.
		List<IItemHandle> stateHandles = Arrays.asList(allAuditableStates);
		int beyond;
		for(int start = 0; start < allAuditableStates.length; start = beyond){
			beyond = start + 8;
			if(beyond > allAuditableStates.length){
				beyond = allAuditableStates.length;
			}
			List<IItemHandle> theseHandles = stateHandles.subList(start, beyond);
			List<IItem> results = repositoryImportService.fetchItemStates(theseHandles);

			// The current state is moved to the front only within the first batch. If
			// fetchItemStates does not return it there, no swap happens and it is written wherever
			// it appears.
			if (start == 0) {
				// try to force current state to be the first one processed...
				for(int ndx=0; ndx < results.size(); ++ndx){
					IItem itemState = results.get(ndx);
					if (itemState.sameStateId(currentHandle)) {
						// Already first; swapping would be a no-op.
						if (ndx == 0) {
							break;
						}
						IItem tmp = results.get(0);
						results.set(ndx, tmp);
						results.set(0, itemState);
						break;
					}
				}
			}

			for(int ndx=0; ndx < results.size(); ++ndx){
				IItem itemState = results.get(ndx);
				boolean isCurrent = itemState.sameStateId(currentHandle);
				writeAuditableState(itemState, itemTypePath, archiveOutputStream, isCurrent);
			}
		}
	}

	protected IItemHandle[] fetchModifiedAuditableStates(IItemHandle itemHandle) throws TeamRepositoryException {
		// Item type and id come from the handle, and exportEndTime from performPreExport, so only
		// states modified before the export began are returned.
		return repositoryImportService.fetchModifiedStatesBefore(itemHandle.getItemType(), itemHandle.getItemId(), exportEndTime);
	}

	/**
	 * Events here are keyed by state id, not item id. Each state is fetched in full, its blobs are
	 * archived, and it is then wrapped with the current flag and written under the path built from
	 * the state handle. Exceptions are not caught here; they reach fetchAndWriteItem.
	 */
	protected void fetchAndWriteAuditableState(IItemHandle itemStateHandle, String itemTypePath, 
			OutputStream archiveOutputStream, boolean isCurrent) throws TeamRepositoryException {
		
		IItem itemState = null;
		ExportedItem exportedItem = null;
		
		try {
			IItemType itemType = itemStateHandle.getItemType();
			UUID stateId = itemStateHandle.getStateId();
			fireBeginExportItemStateEvent(itemType, stateId);
			itemState = repositoryImportService.fetchHistoriedItemState(itemStateHandle);
			
			addContentsInItemToArchive((EObject)itemState, archiveOutputStream, itemStateHandle.getItemType());

			exportedItem = createAuditable(itemState, isCurrent);
			
			writeHistoriedItemInTar(itemStateHandle, exportedItem, itemTypePath, archiveOutputStream);

			fireEndExportItemStateEvent(itemType, stateId);
		} finally {
			itemState = null;
			if(exportedItem != null){
				exportedItem.setItem(null);
				exportedItem = null;
			}
		}
	}
	
	/**
	 * Collects every Content reachable from the object through ReplicationUtil and hands the list
	 * to retrieveContents. The cast requires the archive stream to be a TarOutputStream. A null
	 * object writes nothing.
	 */
	protected void addContentsInItemToArchive(EObject object, OutputStream archiveOutputStream, IItemType itemType) throws TeamRepositoryException{
		if (object != null) {
			List contents = new ArrayList();
			ReplicationUtil.INSTANCE.getContents(object, contents);

			retrieveContents(contents, (TarOutputStream)archiveOutputStream, itemType);
		}
	}
	
	/**
	 * Same sequence as fetchAndWriteAuditableState, but for a state that is already fetched, such
	 * as one from a fetchItemStates batch. The item itself serves as the handle for the archive
	 * path.
	 */
	protected void writeAuditableState(IItem itemState, String itemTypePath, 
			OutputStream archiveOutputStream, boolean isCurrent) throws TeamRepositoryException {
		
		ExportedItem exportedItem = null;

		try {
			IItemType itemType = itemState.getItemType();
			UUID stateId = itemState.getStateId();
			fireBeginExportItemStateEvent(itemType, stateId);
			addContentsInItemToArchive((EObject)itemState, archiveOutputStream, itemState.getItemType());
			exportedItem = createAuditable(itemState, isCurrent);
			writeHistoriedItemInTar(itemState, exportedItem, itemTypePath, archiveOutputStream);
			fireEndExportItemStateEvent(itemType, stateId);
		} finally {
			itemState = null;
			if(exportedItem != null) {
				exportedItem.setItem(null);
				exportedItem = null;
			}
		}
	}

	
	private ExportedItem createAuditable(IItem item, boolean isCurrent){
		ExportedAuditable exportedAuditable = ExportFactory.eINSTANCE.createExportedAuditable();
		// The current flag stored here is what isCurrent reads back on import to choose between
		// the current and previous-state store calls.
		exportedAuditable.setCurrent(isCurrent);
		exportedAuditable.setItem((EObject)item);
		
		return exportedAuditable;
	}

	private void fetchAndWriteVersionable(IItemHandle itemHandle, String itemTypePath,
			OutputStream archiveOutputStream) throws TeamRepositoryException {
		
		IItemHandle[] allVersionableStates = fetchModifiedVersionableStates(itemHandle);
		
		// Null and empty state arrays both mean nothing is written for this item.
		if(allVersionableStates == null || allVersionableStates.length == 0){
			return;
		}
		
		// Each versionable state is written with no current flag; on import, isCurrent treats
		// non-ExportedAuditable wrappers as current.
		for (IItemHandle versionableState : allVersionableStates) {
			fetchAndWriteVersionableState(versionableState, itemTypePath, archiveOutputStream);
		}
	}

	protected IItemHandle[] fetchModifiedVersionableStates(IItemHandle itemHandle) throws TeamRepositoryException {
		// Same modified-before query as for auditables, bounded by exportEndTime.
		return repositoryImportService.fetchModifiedStatesBefore(itemHandle.getItemType(), itemHandle.getItemId(), exportEndTime);
	}

	
	/**
	 * Mirrors fetchAndWriteAuditableState, except that the wrapper is a plain ExportedItem;
	 * exceptions propagate to fetchAndWriteItem and end this item's remaining states.
	 */
	protected void fetchAndWriteVersionableState(IItemHandle versionableHandle, 
			String itemTypePath, OutputStream archiveOutputStream) throws TeamRepositoryException {
		
		IItem historiedItemState = null;
		ExportedItem exportedItem = null;
		
		try {
			fireBeginExportItemStateEvent(versionableHandle.getItemType(), versionableHandle.getStateId());
			historiedItemState = repositoryImportService.fetchHistoriedItemState(versionableHandle);
			
			addContentsInItemToArchive((EObject)historiedItemState, archiveOutputStream, versionableHandle.getItemType());

			exportedItem = createVersionable(historiedItemState);
			
			writeHistoriedItemInTar(versionableHandle, exportedItem, itemTypePath, 
					archiveOutputStream);
			fireEndExportItemStateEvent(versionableHandle.getItemType(), versionableHandle.getStateId());

		} finally {
			historiedItemState = null;
			if(exportedItem != null) {
				exportedItem.setItem(null);
				exportedItem = null;
			}
		}
	}


	private ExportedItem createVersionable(IItem versionable) {
		ExportedItem exportedItem = ExportFactory.eINSTANCE.createExportedItem();
		exportedItem.setItem((EObject)versionable);
		
		return exportedItem;
	}

	
	private void writeHistoriedItemInTar(IItemHandle itemHandle, EObject eObject, 
			String itemTypePath, OutputStream outputStream) {
		// The handle must supply both an item id and a state id for the path.
		String historiedItemPath = constructHistoriedItemPath(itemTypePath, itemHandle);
		
		writeItemInTar(eObject, historiedItemPath, outputStream);
	}


	private void writeSimpleItemInTar(IItemHandle itemHandle, EObject eObject, 
			String itemTypePath, OutputStream outputStream) {
		// Uses the same item/state layout as historied items, so importers parse every kind of
		// entry the same way.
		String simpleItemPath = constructHistoriedItemPath(itemTypePath, itemHandle);
		
		writeItemInTar(eObject, simpleItemPath, outputStream);	
	}
	

	/**
	 * Builds "<itemTypePath>/<itemId>/<stateId>.xml". getStateId must not be null, so callers pass
	 * a fetched item or a state handle rather than the id-only handles from
	 * findItemHandlesForType.
	 */
	private String constructHistoriedItemPath(String itemTypePath, IItemHandle itemHandle){
		StringBuffer itemPath = new StringBuffer(150);
		itemPath.append(itemTypePath);
		itemPath.append("/"); //$NON-NLS-1$
		itemPath.append(itemHandle.getItemId().getUuidValue());
		itemPath.append("/"); //$NON-NLS-1$
		itemPath.append(itemHandle.getStateId().getUuidValue());
		itemPath.append("."); //$NON-NLS-1$
		itemPath.append("xml"); //$NON-NLS-1$

		return itemPath.toString();
	}


	/**
	 * Writes one gzipped tar entry per registered data migration handler. A null or empty handler
	 * list writes nothing. A failure inside one handler is reported and the loop moves on to the
	 * next handler. A failure outside the loop is reported once.
	 */
	@Override
	protected void exportRawData(TarOutputStream tarOutputStream){
		try {
			List<IDataMigrationHandler> dataMigrationHandlers = 
				DataMigrationHandlerRegistry.INSTANCE.getDataMigrationHandlers();
	
			if(dataMigrationHandlers == null || dataMigrationHandlers.size() == 0){
				//There are no raw data for export.
				return;
			}
			
			GZIPOutputStream gzipOutputStream = null;
			
			for(IDataMigrationHandler dataMigrationHandler : dataMigrationHandlers){
				String fileName = null;
				try{
					MigrationEventDispatcher.INSTANCE.fireBeginExportingRawData(dataMigrationHandler);
					fileName = constructRawDataFileName(dataMigrationHandler);
					createArchiveEntry(tarOutputStream, fileName);
	
					// The gzip stream wraps the tar stream itself, so the handler's compressed
					// bytes become the body of the entry just created.
					gzipOutputStream = new NonClosingGzipOutputStream(tarOutputStream, 8192);
					dataMigrationHandler.exportData(gzipOutputStream);
				}catch(Exception exception){
					MigrationEventDispatcher.INSTANCE.fireErrorExportingRawData(exception);
				} finally{
					// The gzip stream is closed before closeEntry so that its trailing compressed
					// bytes land inside the current entry and not in the next one.
					if(gzipOutputStream != null){
						gzipOutputStream.close();
					}
					tarOutputStream.closeEntry();
					MigrationEventDispatcher.INSTANCE.fireEndExportingRawData(dataMigrationHandler);
				}
			}
		}	catch(Exception exception){
			MigrationEventDispatcher.INSTANCE.fireErrorExportingRawData(exception);
		}
	}
	

	private String constructRawDataFileName(IDataMigrationHandler dataMigrationHandler) {
		String componentId = dataMigrationHandler.getComponentId();
		// For component id "comp", the result looks like "jazz.rawData/comp/Jazz_AB12cd.bin";
		// importRawData splits on the first two slashes, so the component id must not contain "/".
		StringBuffer buffer = new StringBuffer(60);
		buffer.append("jazz.rawData"); //$NON-NLS-1$
		buffer.append("/"); //$NON-NLS-1$
		buffer.append(componentId);
		buffer.append("/"); //$NON-NLS-1$
		buffer.append("Jazz_"); //$NON-NLS-1$
		String fileName = generateName(6);
		buffer.append(fileName);
		buffer.append("."); //$NON-NLS-1$
		buffer.append("bin"); //$NON-NLS-1$

		return buffer.toString();
	}


	/**
	 * A simple method to generate a random alphanumeric name.
	 * 
	 * @param numberOfChars
	 */
	protected String generateName(int numberOfChars) {
		//The number of UpperCase characters will be between 1 and numberOfChars - 2
		int maxNumberOfUpperCaseChars = numberOfChars - 2;
		// Random.nextInt needs a positive bound, so numberOfChars must be at least 3, and the
		// digit draw below needs fewer than 5 upper-case letters; with 6 characters the upper-case
		// count is 1 to 4.
		Random rand = new Random();
		int numberOfUpperCaseChars = rand.nextInt(maxNumberOfUpperCaseChars) + 1; 
		// Digits fill from 1 up to 5 minus the upper-case count. For example, with 6 characters, 2
		// upper-case letters give 1 to 3 digits; drawing 3 leaves 1 lower-case letter.
		int numberOfDigits = rand.nextInt(5 - numberOfUpperCaseChars) + 1; 
		// Upper-case plus digits never exceeds 5 here, so with 6 characters at least one
		// lower-case letter remains.
		int numberOfLowerCaseChars = numberOfChars - numberOfDigits - numberOfUpperCaseChars; 
		
		// Characters are laid out in blocks without shuffling: upper-case first, then digits, then
		// lower-case, as in "AB12cd".
		char[] fileName = new char[numberOfChars];
		int count = 0;

		for(int i = 0; i < numberOfUpperCaseChars; i++){
			char upperCaseChar = (char)(rand.nextInt('Z' - 'A' + 1) + 'A');
			fileName[count++] = upperCaseChar;

		}
		for(int i = 0; i < numberOfDigits; i++){
			char digitChar = (char)(rand.nextInt('9' - '0') + '0');
			fileName[count++] = digitChar;

		}
		for(int i = 0; i < numberOfLowerCaseChars; i++){
			char lowerCaseChar = (char)(rand.nextInt('z' - 'a' + 1) + 'a');
			fileName[count++] = lowerCaseChar;

		}
		
		return String.valueOf(fileName);
	}


	@Override
	@SuppressWarnings("unchecked")
	protected IStatus validateExportedItems() {

		MigrationEventDispatcher.INSTANCE.fireBeginExportValidationEvent();
		boolean differentItemCount = false;
		// Starts as OK with an empty message and is replaced only by a warning when some type's
		// counts differ.
		IStatus status = new Status(IStatus.OK, "com.ibm.team.repository", "");//$NON-NLS-1$ //$NON-NLS-2$

		try {
			// Walks the database statistics by package and then by item type name, looking up the
			// matching export statistic for each.
			for (Iterator keyIterator = dbStats.keySet().iterator(); keyIterator.hasNext(); ) {

				String packageName = (String) keyIterator.next();
				MigrationEventDispatcher.INSTANCE.fireBeginExportValidationEventForComponent(packageName);

				Map<String, ItemTypeStat> itemTypeStats = dbStats.get(packageName);

				for (String itemTypeName : itemTypeStats.keySet()) {

					ItemTypeStat dbItemTypeStat = itemTypeStats.get(itemTypeName);
					ItemTypeStat exportItemTypeStat = ExportStats.INSTANCE.getExportItemTypeStat(packageName, itemTypeName);

					// A type with no export statistic is reported as skipped but does not change
					// the returned status.
					if (exportItemTypeStat == null) {
						logSkippedItemType(packageName, itemTypeName);

					} else if (! dbItemTypeStat.equals(exportItemTypeStat)) {
						// Any single mismatch turns the final status into a warning, and each
						// mismatching type is reported with both statistics.
						differentItemCount = true;

						logDifferentItemTypeStats(dbItemTypeStat, exportItemTypeStat);
					}
				}
			}

			if (differentItemCount) {
				String message = Messages.getServerString("AbstractMigrationService.AllItemsNotExportedWarn"); //$NON-NLS-1$
				status =  new Status(IStatus.WARNING, "com.ibm.team.repository", message); //$NON-NLS-1$
			}

		} finally {
			// The end-of-validation event fires even when a lookup throws, pairing it with the
			// begin event.
			MigrationEventDispatcher.INSTANCE.fireEndExportValidationEvent();
		}
		return status;
	}

	private void logSkippedItemType(String packageName, String itemTypeName) {

		// In the repository package, the RepositoryRoot and ServerVersionRecord types are exempt
		// from the skipped-type report; every other missing type is reported.
		if (packageName.equals("com.ibm.team.repository")) { //$NON-NLS-1$
			if (itemTypeName.equals(RepositoryPackage.eINSTANCE.getRepositoryRoot().getName())
					|| (itemTypeName.equals(RepositoryPackage.eINSTANCE.getServerVersionRecord().getName()))) {
				return;
			}
		}
		
		MigrationEventDispatcher.INSTANCE.fireItemTypeSkippedValidationErrorEvent(packageName, itemTypeName);
	}

	private void logDifferentItemTypeStats(ItemTypeStat dbItemTypeStat, ItemTypeStat exportItemTypeStat) {
		MigrationEventDispatcher.INSTANCE.fireDifferentItemTypeStatValidationErrorEvent(dbItemTypeStat, exportItemTypeStat);
	}

	protected void validateImportedItems() {
	}



	/**
	 * Imports one archive entry. Deleted entries, items created during database initialisation and
	 * items the dispatcher declines are handled before any XML is read. Otherwise the XML is
	 * demarshalled, unset features get defaults, non-current states of types that became simple
	 * are dropped, Beta2 content fields are updated, and states already present are skipped. The
	 * dispatcher's preSave then runs and may return null to skip the item. Every failure is
	 * reported for this entry alone.
	 */
	@Override
  protected void importItem(InputStream archiveInputStream,
            TarEntry tarEntry, Map loadOptions, Map repositoryMetadataMap, boolean preserveRootId) {
		
		String archiveEntryName = tarEntry.getName();
		// The handle comes from the entry name alone, so type, namespace and item id are known
		// before the data is read.
		final IDynamicItemHandle handle = getDynamicItemHandle(archiveEntryName);
		
		try {
			// A ".deleted" entry carries no XML to import; it only triggers deletion handling.
			if(isDeleted(archiveEntryName)){
				handleDeletedItem(handle);
				return;
			}
			
			if(isItemCreatedDuringDBInitialization(handle)){
				return;
			}
			
			if(! shouldImportItem(handle, preserveRootId)){
				MigrationEventDispatcher.INSTANCE.fireItemSkippedEvent(handle);
				return;
			}

		} finally {
			// contentCollected is set to true on every early return as well as after the full
			// import.
			contentCollected = true;
		}

		ExportedItem exportedItem = null;

		try {
			MigrationEventDispatcher.INSTANCE.fireBeginImportItemEvent(handle);

			// With the optimisation on, a name-to-feature map is handed to the demarshaller
			// through loadOptions and kept while entries of the same type follow one another.
			if (MIGRATION_PERFORMANCE_OPTIMIZATION) {

			if(isImportingNewItemType(handle)){
				// XML names can be long, so the cache is restarted for each new item type
				xmlNameToFeatureMap = new HashMap(10);
			}
			
			loadOptions.put ("USE_XML_NAME_TO_FEATURE_MAP", xmlNameToFeatureMap); //$NON-NLS-1$
			}

			// Reads this entry's data from the shared archive stream; the stream is positioned at
			// the entry by the caller.
			InputStream dataInputStream = getDataFromArchiveInputStream(archiveInputStream, tarEntry);
			
			// A fresh resource per entry; it is later passed to preSave so that unknown properties
			// can be found in the XML.
			XMLResourceImpl xmlResource = new MigrationXMLResourceImpl();
			exportedItem = getExportedItem(dataInputStream, loadOptions, xmlResource);
			// Computed before the unknown-item check because handleUnknownItem needs it; a null
			// wrapper yields false.
			boolean isCurrent = isCurrent(exportedItem);

			if(isUnknownItem(exportedItem)){
				handleUnknownItem(xmlResource, isCurrent);
				return;
			}

			// Defaults are filled before the later checks, so they and preSave see every feature
			// set.
			completeItem(exportedItem);
			
			// Only the current state of an item whose type changed from auditable to simple is
			// imported; its previous states are dropped silently, with no skip event.
			boolean changedToSimpleItem = isItemTypeChangedFromAuditableToSimpleItem(exportedItem);
			if(changedToSimpleItem && ! isCurrent){
				return;
			}

			// Only acts when the archive's repository schema version is the Beta2 one.
			populateAdditionalContentFields(hasContentFields, exportedItem);

			// Skips states already in the repository or the deferred store; in the full offline
			// and initial online phases this check is always false.
			if(itemStateExists(exportedItem)){
				return;
			}
			
			IItem itemToSave = (IItem)exportedItem.getItem();
			// The dispatcher may replace the item or return null, and null is reported as a skip.
			itemToSave = preSave(itemToSave, isCurrent, (XMLResource)xmlResource, preserveRootId);
			if(itemToSave != null){
				importItem(itemToSave, isCurrent, handle, false, preserveRootId);
				MigrationEventDispatcher.INSTANCE.fireEndImportItemEvent(handle);
			}else {
				MigrationEventDispatcher.INSTANCE.fireItemSkippedEvent(handle);
			}
			
		} catch (Exception exception) {
			MigrationEventDispatcher.INSTANCE.fireImportItemError(handle, exception);
		} finally {
			exportedItem = null;
			contentCollected = true;
			// Temporary content storage is cleaned after every entry, including ones that failed.
			ContentService.cleanupTempStorage();
			getContentUtil().cleanupIfNecessary();
		}
	}
	
	private boolean isImportingNewItemType(IDynamicItemHandle handle) {
		 // Returns true on the first call and whenever the namespace or the type name changes. For
		 // example, (ns1,A), (ns1,A), (ns1,B), (ns2,B) gives true, false, true, true.
		 if(currentNamespaceURI == null && currentItemType == null){
			currentNamespaceURI = handle.getNamespaceURI();
			currentItemType = handle.getTypeName();
			return true;
		} else if(! currentNamespaceURI.equals(handle.getNamespaceURI())){
			currentNamespaceURI = handle.getNamespaceURI();
			currentItemType = handle.getTypeName();
			return true;
		} else if (! currentItemType.equals(handle.getTypeName())){
			// Same namespace with a different type: only the type name needs updating.
			currentItemType = handle.getTypeName();
			return true;
		}

		return false;
    }

	@Override
	protected IDynamicItemHandle getDynamicItemHandle(String archiveEntryName){
		String archiveSeparator = "/"; //$NON-NLS-1$
		// Archives flagged with useOldArchiveSeparator use backslashes between path segments, so
		// the parser must split on that separator.
		if(useOldArchiveSeparator){
			archiveSeparator = "\\"; //$NON-NLS-1$
		}
		return MigrationUtil.INSTANCE.parseEntryString(archiveEntryName, archiveSeparator);
	}
	
	private boolean isDeleted(String archiveEntryName){
		// The suffix of the entry name is the only marker of a deletion.
		return archiveEntryName.endsWith(".deleted"); //$NON-NLS-1$
	}
	

	/**
	 * Nothing happens when the blackboard already records the deletion or when the item exists in
	 * neither the repository nor the deferred store. A failure in these checks is reported and
	 * stops the deletion. Otherwise the deletion is recorded in the blackboard first, the
	 * dispatcher gets preDelete, and the item is then deleted. A failure while recording or in
	 * preDelete skips the delete.
	 */
	protected void handleDeletedItem(IDynamicItemHandle handle){
		try {
			if(itemAlreadyDeleted(handle)){
				return;
			}
			if (! itemExists(handle)) {
				return;
			}
		} catch (Exception exception){
			MigrationEventDispatcher.INSTANCE.fireErrorRetrievingDeletionStatus(handle, exception);
			return;
		}
		
		try{
			storeDeletedItemInBlackboard(handle);
			getDispatcher().preDelete(handle);
			deleteItem(handle);
		}catch(Exception exception){
			MigrationEventDispatcher.INSTANCE.fireErrorDeletingItem(handle, exception);

		}
	}
	
	private boolean itemAlreadyDeleted(IDynamicItemHandle handle) throws TeamRepositoryException{
		// A full offline import never consults the blackboard, so every deletion is checked
		// against the repository.
		if(getPhase().isFullOfflineImport()){
			return false;
		}
		
		//Check blackboard to check if the item is already deleted.
		return migrationDataStore.isItemDeleted(handle.getItemId());
	}


	private boolean itemExists(IDynamicItemHandle dynamicItemHandle)
			throws TeamRepositoryException {
		
		if (dynamicItemHandle == null) {
			//Nothing that can be done here.
			return false;
		}
		
		IItemHandle itemHandle = createItemHandle(dynamicItemHandle);
		
		// An item counts as existing if the repository has it or if it is waiting among the
		// deferred items.
		if(repositoryImportService.itemExists(itemHandle) == false){
			if(internalMigrationDataStore.deferredItemExists(itemHandle) == false){
				return false;
			}
		}

		return true;
	}

	
	private void storeDeletedItemInBlackboard(IDynamicItemHandle handle) throws TeamRepositoryException{
		internalMigrationDataStore.storeDeletedItem(handle);
	}


  private void deleteItem(IDynamicItemHandle handle) {
            
		IItemHandle itemHandle = createItemHandle(handle);
		
		try {
				// The delete runs in its own transaction; a failure is reported as an import error
				// for the handle instead of propagating.
				repositoryImportService.deleteItemInTxn(itemHandle);
		} catch (TeamRepositoryException e) {
			MigrationEventDispatcher.INSTANCE.fireImportItemError(handle, e);
		}
	}

	
	private IItemHandle createItemHandle(IDynamicItemHandle handle) {
		// Resolves the item type from the handle's type name and namespace; the resulting handle
		// has no state id.
		IItemType itemType = ItemUtil.itemTypeFor(handle.getTypeName(), handle.getNamespaceURI());		
		IItemHandle itemHandle = itemType.createItemHandle(handle.getItemId(), null);
		return itemHandle;
	}
			
	private ExportedItem getExportedItem(InputStream dataInputStream, Map loadOptions, XMLResourceImpl xmlResource) throws MarshallingException {

		// The inherited marshaller is cast to the migration marshaller, so it must be one. Passing
		// xmlResource lets the unknown XML content be found later.
		EObjectMigrationMarshaller migrationMarshaller = (EObjectMigrationMarshaller)marshaller;
		return (ExportedItem)migrationMarshaller.demarshalInputStreamToObject(dataInputStream, loadOptions, xmlResource);
	}


	private boolean isUnknownItem(ExportedItem exportedItem){
		// Treats both a missing wrapper and a wrapper without an item as unknown, and routes them
		// to handleUnknownItem.
		if(exportedItem == null  || exportedItem.getItem() == null){
			return true;
		}
		return false;
	}

	private boolean isItemTypeChangedFromAuditableToSimpleItem(ExportedItem exportedItem){
		Item item = (Item)exportedItem.getItem();
		// Only items read as neither auditable nor unmanaged are checked; the dispatcher decides
		// from the type's namespace and name.
		if(! item.isAuditable() && ! item.isUnmanaged()){
			IItemType itemType = item.getItemType();
			return getDispatcher().isItemTypeChangedFromAuditableToSimpleItem(itemType.getNamespaceURI(), itemType.getName());
		}

		return false;
	}
	

	private boolean itemStateExists(ExportedItem exportedItem) throws TeamRepositoryException {

		// In the initial online and full offline phases the state is treated as absent without
		// querying the repository.
		if(getPhase().isInitialOnlineImport()){
			//All items must have been cleared from DB
			return false;
		}
		
		if(getPhase().isFullOfflineImport()){
			return false;
		}

		if(exportedItem == null)
			return false;

		if(exportedItem.getItem() == null)
			return false;

		IItem item = (IItem)exportedItem.getItem();
		// A state exists if the repository has it or if the deferred store holds it.
		if(repositoryImportService.itemStateExists(item) == false){
			if(internalMigrationDataStore.deferredItemStateExists(item) == false){
				return false;
			}
		}

		return true;
	}

	private boolean isCurrent(ExportedItem exportedItem){
		if(exportedItem == null){
			return false;
		}

		// Only auditable wrappers carry a stored flag; simple and versionable wrappers are always
		// current.
		boolean isAuditable = (exportedItem instanceof ExportedAuditable);
		if(isAuditable){
			ExportedAuditable exportedAuditable = (ExportedAuditable)exportedItem;
			return exportedAuditable.isCurrent();
		}

		//Simple and Versionable items are always imported as current.
		return true;
	}

	private boolean shouldImportItem(IDynamicItemHandle handle, boolean preserveRootId){
		if(handle == null){
			return false;
		}
		
		try {
			// A dispatcher exception is reported and turned into false, so the caller also fires a
			// skip event for that entry.
			return getDispatcher().shouldImportItem(handle, preserveRootId);
		} catch (Exception exception) {
			MigrationEventDispatcher.INSTANCE.fireErrorInShouldImportEvent(handle, exception);
		}

		return false;
	} 
	
	
	
	protected IItem preSave(IItem item, boolean isCurrent, XMLResource xmlResource, boolean preserveRootId) throws TeamRepositoryException {

		// The unknown properties come from the same XML resource the item was demarshalled from.
		IUnknownProperties unknownProperties = MigrationUtil.INSTANCE.findUnknownProperties(item, xmlResource);
		// State extensions must become string extensions before the dispatcher's preSave sees the
		// item.
		migrateStateExtensionsToStringExtensions(item, unknownProperties);
		return getDispatcher().preSave(item, isCurrent, unknownProperties, preserveRootId);
	}

	
	private void migrateStateExtensionsToStringExtensions(IItem item, IUnknownProperties unknownProperties) throws TeamRepositoryException{
		if (unknownProperties == null) {
			return;
		}
		
		List<IDynamicElement> dynamicElements = null;
		try{
			// Archives without a stateExtensions property raise PropertyNotFoundException, and the
			// item is left unchanged.
			dynamicElements = unknownProperties.getDynamicReferencedHelpers
					("stateExtensions"); //$NON-NLS-1$
		}catch(PropertyNotFoundException e){
			return;
		}

		// Each stateExtensions element becomes one string extension; the first element whose item
		// type disallows state extensions throws and fails the entry.
		for (IDynamicElement dynamicElement : dynamicElements) {
			setStringExtensions(item, dynamicElement);
		}

		ArbitraryProperties arbitraryProperties = (ArbitraryProperties)unknownProperties;
		if(arbitraryProperties.getProperties().size() == 1){
			unknownProperties = null;
		}
	}

	
	private void setStringExtensions(IItem item, IDynamicElement dynamicElement) throws TeamRepositoryException {
		// Each element supplies its pair through its "key" and "value" strings.
		String typedKey = dynamicElement.getString("key"); //$NON-NLS-1$
		String typedValue = dynamicElement.getString("value"); //$NON-NLS-1$

		if(item.getItemType().allowsStateExtensions()){
			((IExtensibleItem)item).setStringExtension(typedKey, typedValue);
			return;
		}

		// Reaching this point means the type disallows state extensions; the message names the
		// item id and type.
		String pattern = Messages.getServerString(ITEM_NOT_EXTENSIBLE_ERROR);
		String message = NLS.bind(pattern, item.getItemId().getUuidValue(), item.getItemType().getName());
		throw new TeamRepositoryException(message);
	}

	protected void importItem(IItem item, boolean isCurrent, IDynamicItemHandle handle, boolean isDeferred, boolean preserveRootId){
		try {
			// Increment phases go through importModifiedItem and all others through
			// importInitialItem. Failures are reported against the given handle, which deferred
			// imports build from the item itself.
			if (getPhase().isIncrement()) {
				importModifiedItem(item, isCurrent, isDeferred);			
			}
			else {
				importInitialItem(item, isCurrent, isDeferred, preserveRootId);
			}
		} catch (Exception exception) {
			MigrationEventDispatcher.INSTANCE.fireImportItemError(handle, exception);
		} finally {
			item = null;  
		}
	}

	
	protected void importInitialItem(IItem item, boolean isCurrent, boolean isDeferred, boolean preserveRootId) throws TeamRepositoryException {
		IItemType itemType = item.getItemType();
		
		// The repository root is not stored like other auditables; the existing root is replaced
		// instead.
		if(itemType.equals(IRepositoryRoot.ITEM_TYPE)){
			deleteAndRecreateRepositoryRoot(item, isCurrent, preserveRootId);
			return;
		}
		
		ItemImportStatus itemStatus = null;
		// Consecutive states of one item share an item id. For example, states s1, s2 and s3 of
		// item X arriving in sequence get NEW, ALREADY_IMPORTED and ALREADY_IMPORTED; a deferred
		// item that is not a repeat gets MAY_EXIST.
		if(item.getItemId().equals(idOfLastImportedItem)){
			itemStatus = ItemImportStatus.ITEM_ALREADY_IMPORTED;
		}else if(isDeferred){
			itemStatus = ItemImportStatus.ITEM_MAY_EXIST;
		}else{
			itemStatus = ItemImportStatus.ITEM_IS_NEW;
		}

		// save this item; what type of item is it?
		if(item.isSimple()){
			// Simple items are stored without the import status.
			repositoryImportService.importSimpleItem((SimpleItem)item);
		}else if (item.isAuditable()) {
			if(isCurrent){
				repositoryImportService.importAuditableCurrent(
					  (Auditable)item, itemStatus);
			}else{
				repositoryImportService.importPreviousCurrent(
					  (Auditable) item, itemStatus);
			}
		}else if (item.isUnmanaged()) {
			repositoryImportService.importVersionable(
					(UnmanagedItem)item, itemStatus);
		}

		// Set only after a successful store; if a store throws, the next state of the same item is
		// treated as new.
		idOfLastImportedItem = item.getItemId();
	}

	
	private void deleteAndRecreateRepositoryRoot(IItem item, boolean isCurrent, boolean preserveRootId) throws TeamRepositoryException{
		// Previous states of the repository root are ignored; only the current state replaces the
		// root.
		if(! isCurrent){
			return;
		}

		UUID[] repositoryRootItemIds = repositoryImportService.findItemIdsForType((ItemType)IRepositoryRoot.ITEM_TYPE);

		// Any root count other than exactly one, including zero, throws; importItem reports the
		// exception.
		if(repositoryRootItemIds.length != 1){
			throw new RuntimeException(Messages.getServerString(MORE_THAN_ONE_REPOSITORY_ROOT_ERROR));
		}
		
		RepositoryRootHandle repoRootHandle = RepositoryFactory.eINSTANCE.createRepositoryRootHandle();
		repoRootHandle.setItemId(repositoryRootItemIds[0]);
		// The existing root is deleted first, so the imported root becomes the only one.
		repositoryImportService.deleteItemInTxn(repoRootHandle);
		
		RepositoryRoot root = null;
		// Without preserveRootId the root is cloned with a fresh item id; with it, the imported
		// item id is kept.
		if(! preserveRootId){
			root = cloneRoot((RepositoryRoot)item);
		}else{
			root = (RepositoryRoot)item;
		}
		// Both paths place the new root in the public context before storing it as a new current
		// auditable.
		root.setContextId(IContext.PUBLIC);
		repositoryImportService.importNewAuditableCurrent(root);
	}
	
	
	/**
	 * Copies name, mode, license state, state id and modified time. modifiedBy is set to the
	 * administrator contributor and a new item id is generated; all other features keep their
	 * defaults.
	 */
	private RepositoryRoot cloneRoot(RepositoryRoot item){
		RepositoryRoot root = RepositoryFactory.eINSTANCE.createRepositoryRoot();
				
		root.setName(item.getName());
		root.setMode(item.getMode());
		root.setLicenseState(item.getLicenseState());
		root.setStateId(item.getStateId());
		root.setModified(item.getModified());

		IContributorHandle admin = (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(
				Contributor.ADMIN_UUID, null);
		
		root.setModifiedBy(admin);

		root.setItemId(UUID.generate());
		
		return root;
	}

	
	protected void importModifiedItem(IItem item, boolean isCurrent, boolean isDeferred) throws TeamRepositoryException{
		ItemImportStatus itemStatus = null;
		// The status is never NEW here: a repeat of the last item id gives ALREADY_IMPORTED, and
		// anything else gives MAY_EXIST.
		if(item.getItemId().equals(idOfLastImportedItem)){
			itemStatus = ItemImportStatus.ITEM_ALREADY_IMPORTED;
		}else{
			itemStatus = ItemImportStatus.ITEM_MAY_EXIST;
		}
		
		// save this item; what type of item is it?
		if(item.isSimple()){
			// Simple items are updated in place instead of being imported.
			repositoryImportService.updateSimpleItem((SimpleItem)item);
		}else if (item.isAuditable()) {
			if(isCurrent){
				// A current auditable is stored as a new current state; previous states get the
				// computed status.
				repositoryImportService.importNewAuditableCurrent((Auditable)item);
			}else{
				repositoryImportService.importPreviousCurrent((Auditable)item, itemStatus);
			}
		}else if (item.isUnmanaged()) {
			repositoryImportService.importVersionable((UnmanagedItem)item, itemStatus);			
		}
		
		idOfLastImportedItem = item.getItemId();
	}


	/**
	 * Replays items that were deferred during the main import. Packages are processed in the order
	 * returned by sortPackages, and in each package simple types come first, then auditable, then
	 * versionable. An exception escaping a package stops the remaining packages and is reported.
	 * The end event always fires.
	 */
	@Override
  protected void importDeferredItems(boolean preserveRootId) {
		/*
		 * These are the items that we couldn't find references for during item creation.
		 */		
		try {
			MigrationEventDispatcher.INSTANCE.fireBeginImportingDeferredItems();

			Collection<EPackage> ePackageList = getService(IComponentService.class).getComponentPackages();
			// The order of this array decides the package order of the deferred replay.
			EPackage[] sortedPackages = sortPackages(ePackageList);
			for(EPackage ePackage : sortedPackages){
				List<IItemType> auditableItemTypeList = new ArrayList<IItemType>();
				List<IItemType> versionableItemTypeList = new ArrayList<IItemType>();
				List<IItemType> simpleItemTypeList = new ArrayList<IItemType>();
				ReplicationUtil.INSTANCE.computeItemTypes(ePackage, auditableItemTypeList
					    , versionableItemTypeList, simpleItemTypeList);

				//Import the deferred items in the following order:
				//	1. Simple items
				//	2. Auditable items
				//	3. Versionable items
				
				importDeferredItemsForTypeList(simpleItemTypeList, preserveRootId);
				importDeferredItemsForTypeList(auditableItemTypeList, preserveRootId);
				importDeferredItemsForTypeList(versionableItemTypeList, preserveRootId);
			}
		} catch (Exception exception){
			MigrationEventDispatcher.INSTANCE.fireErrorProcessingItemTypesForDeferredImportEvent(exception);
		} finally {
			MigrationEventDispatcher.INSTANCE.fireEndImportingDeferredItems();
		}
	}

	
	private void importDeferredItemsForTypeList(List<IItemType> itemTypes, boolean preserveRootId) {
		if(itemTypes == null || itemTypes.size() == 0){
			return;
		}
		
		// Database statistics are refreshed once before each non-empty type list is replayed.
		updateDatabaseStats();
		
		for(IItemType itemType : itemTypes){
			importDeferredItemsForType(itemType, preserveRootId);
		}
	}

	
	private void importDeferredItemsForType(IItemType itemType, boolean preserveRootId){
		IItemHandle[] deferredItems = (IItemHandle[])null;
		
		try{
			// A failed lookup is reported and only this type is skipped.
			deferredItems = internalMigrationDataStore.fetchDeferredItemsForType(itemType);
			if(deferredItems == null || deferredItems.length == 0){
				return;
			}
		} catch(Exception exception){
			MigrationEventDispatcher.INSTANCE.fireErrorProcessingDeferredItems(exception);
			return;
		}
		
		for(IItemHandle deferredItemHandle : deferredItems){
			importDeferredItemStates(deferredItemHandle, preserveRootId);
		}
	}
	
	
	private void importDeferredItemStates(IItemHandle deferredItemHandle, boolean preserveRootId){
		try {
			// Items deleted according to the blackboard are not replayed; a full offline import
			// skips that check.
			if(isDeferredItemDeleted(deferredItemHandle)){
				return;
			}
		} catch(Exception exception){
			MigrationEventDispatcher.INSTANCE.fireErrorProcessingDeferredItems(exception);
			return;
		}
		
		IItemHandle[] deferredItemStates = (IItemHandle[])null;
		try {
			// Any exception or an empty state list ends the processing of this item.
			deferredItemStates = internalMigrationDataStore.fetchDeferredItemStates(deferredItemHandle);
			if(deferredItemStates == null || deferredItemStates.length == 0){
				return;
			}
		} catch(Exception exception){
			MigrationEventDispatcher.INSTANCE.fireErrorProcessingDeferredItems(exception);
			return;
		}
		
		for(IItemHandle deferredItemState : deferredItemStates){
			// Each state has its own try block, so one failing state is reported and the remaining
			// states are still imported.
			try {
				importDeferredItemState(deferredItemState, preserveRootId);
			} catch (Exception exception) {
				MigrationEventDispatcher.INSTANCE.fireErrorImportingDeferredItem(constructItemInfo(deferredItemState), exception);
			}
		}
	}

	
	private void importDeferredItemState(IItemHandle itemHandle, boolean preserveRootId) throws TeamRepositoryException {

		ExportedItem exportedItem = 
			internalMigrationDataStore.fetchDeferredItemState(itemHandle);
		
		boolean isCurrent = false;
		// The wrapper must not be null; an item-less wrapper imports nothing.
		IItem item = (IItem)exportedItem.getItem();
		
		if(item != null){
			if(item.isAuditable()){
				// isCurrent stays false for non-auditable items; the store methods only consult it
				// for auditables.
				isCurrent = ((ExportedAuditable)exportedItem).isCurrent();
			}
			// Unknown properties and contents stored at deferral time are read back before the
			// dispatcher sees the item.
			IUnknownProperties unknownProperties = internalMigrationDataStore.fetchDeferredUnknownProperties(itemHandle);

			internalMigrationDataStore.readDeferredItemContents(item);
			
			// The dispatcher may return null, and the state is then skipped without any event.
			item = getDispatcher().preDeferredSave(item, isCurrent, unknownProperties, preserveRootId);
			if(item != null){
				// Passing isDeferred true makes importInitialItem use MAY_EXIST for a first state.
				importItem(item, isCurrent, constructItemInfo(item), true, preserveRootId);
			}
		}
	}

	
	/**
	 * Same rule as itemAlreadyDeleted, applied to a deferred handle.
	 */
	protected boolean isDeferredItemDeleted(IItemHandle itemHandle) throws TeamRepositoryException{
		if(getPhase().isFullOfflineImport()){
			return false;
		}
		return migrationDataStore.isItemDeleted(itemHandle.getItemId());
	}

	
	@Override
  protected void importRawData(TarInputStream tarInputStream, String tarEntryName) {
		try {
			// For "jazz.rawData/comp/Jazz_AB12cd.bin": the first slash separates the prefix, so
			// componentIdAndFileName is "comp/Jazz_AB12cd.bin".
			int index = tarEntryName.indexOf("/"); //$NON-NLS-1$
			String componentIdAndFileName = tarEntryName.substring(index + 1);
			
			int endComponentIndex = componentIdAndFileName.indexOf("/"); //$NON-NLS-1$
			// The component id runs up to the next slash, "comp" in the example.
			String componentId = componentIdAndFileName.substring(0, endComponentIndex);
			
			int extensionIndex = componentIdAndFileName.lastIndexOf("."); //$NON-NLS-1$
			// The file name runs from after that slash to the last dot, "Jazz_AB12cd" in the
			// example.
			String fileName = componentIdAndFileName.substring(endComponentIndex + 1, extensionIndex);
			
			// Decompresses the gzip data that exportRawData wrote into the current entry.
			InputStream inputStream = getInputStreamForRawData(tarInputStream);

			getDispatcher().importData(componentId, fileName, inputStream);
		}catch(Exception exception){
			MigrationEventDispatcher.INSTANCE.fireErrorImportingRawData(exception);
		}
	}
	
	
	private InputStream getInputStreamForRawData(TarInputStream tarInputStream) throws IOException{
		// Reads the entry through an 8192-byte buffer, the same size used for the gzip writer on
		// export.
		return new GZIPInputStream(new BufferedInputStream(tarInputStream, 8192));
	}

	
	private IDynamicItemHandle constructItemInfo(IItemHandle itemHandle){
		String nsURI = itemHandle.getItemType().getNamespaceURI();
		String typeName = itemHandle.getItemType().getName();
		String itemId = itemHandle.getItemId().getUuidValue();
		
		// Builds a dynamic handle from the type's namespace and name and the item id; the last
		// argument is null.
		return BlackboardFactory.eINSTANCE.createDynamicItemHandle(nsURI, typeName, itemId, null);
	}
	

	protected void populateAdditionalContentFields(Map<IItemType, Boolean> hasContentFields, ExportedItem exportedItem) throws IOException, TeamRepositoryException {

		// Only Beta2 archives need their content fields updated.
		if (!isMigratingFromBeta2())
			return;
		if (exportedItem == null || exportedItem.getItem() == null)
			return;

		EObject object = exportedItem.getItem();
		IItem item = (IItem)object;
		// A null cache entry means this item type has not been inspected yet.
		Boolean hasContent = hasContentFields.get(item.getItemType());
		
		// first time for this itemtype?
		if (hasContent == null) {
			// check for any content fields and remember the result for this itemtype
			boolean contentFieldFound = findContentFields(object.eClass());
			// The result is cached for the type, so later items of the same type skip the class
			// walk.
			hasContent = contentFieldFound;
			hasContentFields.put(item.getItemType(), hasContent);
		}
		
		if (hasContent.booleanValue())
			updateContentFields(object);
	}
	

	private boolean isMigratingFromBeta2() {
		// The repository schema version is read from repositoryMetadataMap under
		// "com.ibm.team.repository" and compared with the Beta2 version string.
		String version = this.repositoryMetadataMap.get("com.ibm.team.repository"); //$NON-NLS-1$
		return version.equals(SCHEMA_VER_BETA2);
	}
	

	/**
	 * Recursively iterate through all features and return true if any containment fields for type com.ibm.team.repository.common.model.Content
	 * are found
	 * 
	 * @param itemType
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	private boolean findContentFields(EClass itemType) throws IOException, TeamRepositoryException {
		boolean hasContent = false;
		// Considers all references of the class, including inherited ones; only containments are
		// examined, and non-containment references never lead to content.
		List<EReference> features = itemType.getEAllReferences();	

		for (int i = 0; i < features.size(); ++i) {
			EReference reference = features.get(i);
			if (reference.isContainment()) {
				// Facade targets are resolved to their underlying class before the identity
				// comparison with Content.
				EClass target = ItemUtil.getTargetClassIfFacade(reference);
				// The first Content containment ends the search with true; other containment
				// targets are searched recursively by class.
				boolean isContent = (target == CONTENT);
				if (isContent) {
					hasContent = true;
					return hasContent;
				} else  
					hasContent |= findContentFields(target);
			}
		}
		return hasContent;
	}
	

	/**
	 * For each content field found update stored attributes lineDelimiter, lineDelimiterCount, and compute checksum
	 * 
	 * @param object
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	private void updateContentFields(EObject object) throws IOException, TeamRepositoryException {
		// Walks the actual object tree, not the class graph: only containment references that are
		// set are followed, Content values are updated, and every other contained object is
		// searched recursively.
		List<EReference> features = object.eClass().getEAllReferences();
		List<?> values = null;	
		
		for (int i = 0; i < features.size(); ++i) {
			EReference reference = features.get(i);
			// Unset containments are skipped, so eGet is never called on them.
			if (!reference.isContainment() || !object.eIsSet(reference))
				continue;
			Object value = object.eGet(reference);
			boolean isContent = (ItemUtil.getTargetClassIfFacade(reference) == CONTENT);
			// Many-valued containments are updated element by element with the same Content test.
			if (reference.isMany()) {		
				values = (List)value;			
				for (int j = 0; j < values.size(); ++j) {
					if (isContent) {
						updateContent((Content)values.get(j));
					} else 
						updateContentFields((EObject)values.get(j));
				}
			} else {
				// A set single-valued reference can still hold null and is then skipped.
				if (value == null) continue;
				
				if (isContent) {
					updateContent((Content)value);
			
				} else {
					updateContentFields((EObject)value);
				}
			}
		}
	}


	/**
	 * update stored attributes lineDelimiter, lineDelimiterCount, and compute checksum
	 * 
	 * @param content
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	private void updateContent(Content content) throws IOException, TeamRepositoryException {
		
		// Unset delimiter settings default to no delimiter and a delimiter count of zero.
		if (!content.isSetLineDelimiterSetting()) {
			content.setLineDelimiter(LineDelimiter.LINE_DELIMITER_NONE);
		}
		if (!content.isSetLineDelimiterCount()) {
			content.setLineDelimiterCount(0);
		}			
		// A checksum is computed only when it is unset or zero, and an existing non-zero checksum
		// is kept.
		if (!content.isSetChecksum() || content.getChecksum() == 0L) {
			// Content that cannot be fetched is hashed as an empty stream, which gives a size of
			// zero.
			InputStream inputStream = MigrationContentManager.INSTANCE.fetchContent(content);				
			if (inputStream == null) 
				inputStream = new ByteArrayInputStream(new byte[0]);
			HashComputingInputStream hashStream = new HashComputingInputStream(inputStream);		
			// Streams the content through in 0x40000-byte (262144-byte) chunks until end of
			// stream, so the hash and size cover every byte.
			byte[] buffer = new byte[0x40000];
			while(-1 != hashStream.read(buffer));
			content.setChecksum(hashStream.getHash());
			
			// validate imported content
			if (content.getRawLength() != hashStream.getContentSize()) {
				// The stored raw length must match the hashed size; for example, a raw length of
				// 10 with no fetchable content throws and fails the entry import.
				throw new TeamRepositoryException(Messages.getServerString(CONTENT_SIZE_MISMATCH_ERROR)); 
			}
		}
	}
		
	
	/**
	 * Gives every unset structural feature of the item a value, including inherited ones. A null
	 * wrapper or a null item is left as it is.
	 */
	protected void completeItem(ExportedItem exportedItem) {
		
		if(exportedItem == null)
			return;
		
		EObject eObject = exportedItem.getItem();
		
		if(eObject == null)
			return;
		
		// All structural features are included, attributes and references alike.
		List<EStructuralFeature> structuralFeatures = eObject.eClass().getEAllStructuralFeatures();
		
		for(EStructuralFeature structuralFeature : structuralFeatures){
			setDefaultValue(eObject, structuralFeature);
		}
	}

	
	private void setDefaultValue(EObject eObject, EStructuralFeature feature){
		// Only unset features are touched, so values read from the XML are kept.
		if(! eObject.eIsSet(feature)){
			// Many-valued features get an empty list and single-valued features get the feature's
			// declared default value.
			if(feature.isMany()){
				eObject.eSet(feature, Collections.EMPTY_LIST);
			}else{
				eObject.eSet(feature, feature.getDefaultValue());
			}
		}
	}

}
