/*
 * Fans migration progress, error and logging notifications out to every registered
 * IMigrationEventListener through one shared instance held in INSTANCE. Export, import, validation
 * and data-store code calls a fire or log method on it. That method walks the listener list in
 * registration order and calls the matching listener callback, usually with the same arguments,
 * sometimes reshaped or renamed. The listener list is the only state, and every caller of the
 * instance shares it. Add and remove change the list, and every fire method reads it afresh, so
 * with no listeners a fire call does nothing. No begin/end pairing is checked here, so callers
 * must send matching events themselves.
 */
package com.ibm.team.repository.migration.internal.events;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.stats.ItemTypeStat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Only this class can create an instance, because the constructor is private, so callers reach the
 * dispatcher through INSTANCE and share one listener list.
 */
public class MigrationEventDispatcher {
	/**
	 * Created eagerly when the class is initialized, so it exists before any export or import code
	 * fires its first event.
	 */
	public static MigrationEventDispatcher INSTANCE = new MigrationEventDispatcher();

	/**
	 * Registered listeners in the order they were added, which is also the order of notification.
	 * addRepositoryImportExportListener keeps duplicates out, so each listener receives each event
	 * once.
	 */
	private List<IMigrationEventListener> repositoryMigrationEventListeners = new ArrayList<IMigrationEventListener>(); 
	/**
	 * Private, so no other class can create a second dispatcher with its own separate listener
	 * list.
	 */
	private MigrationEventDispatcher() {
	}

	/**
	 * Appends the listener unless an equal one, by equals, is already present. Registering the
	 * same listener twice therefore has no effect, and it is still notified once per event. The
	 * contains check scans the list, so its cost grows with the number of listeners.
	 */
	public void addRepositoryImportExportListener(
			IMigrationEventListener migrationEventListener) {
		
		if(!repositoryMigrationEventListeners.contains(migrationEventListener)) {
			repositoryMigrationEventListeners.add(migrationEventListener);
		}
	}
	
	/**
	 * Removes the first listener equal to the argument. If none is registered, the list stays
	 * unchanged and no error is raised. Because add rejects duplicates, one call is enough to stop
	 * all notifications to that listener.
	 */
	public void removeRepositoryImportExportListener(
			IMigrationEventListener migrationEventListener) {
		
		repositoryMigrationEventListeners.remove(migrationEventListener);
	}

	
	/**
	 * Notifies listeners that an export of the given type is starting. Like every fire method
	 * below, it walks the live list by index and re-reads its size on each pass, so a listener
	 * added by a callback during the loop is also notified in the same pass. A callback that
	 * throws ends the loop, the exception reaches the caller, and the remaining listeners get no
	 * call.
	 */
	public void fireBeginExportEvent(String exportType) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginExportEvent(exportType);
		}
	}
	
	/**
	 * Unlike the other export events, this one takes the IItemType itself and splits it into two
	 * strings for the listener. The getters run once per listener inside the loop, so with no
	 * listeners a null itemType is never touched.
	 */
	public void fireItemTypeSkippedEvent(IItemType itemType) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			// For a type whose namespace URI is u and name is n, each listener receives
			// fireItemTypeSkippedEvent(u, n), namespace first.
			migrationEventListener.fireItemTypeSkippedEvent(itemType.getNamespaceURI(), itemType.getName());
		}
	}


	/**
	 * Closes an export started with fireBeginExportEvent and forwards the success flag unchanged;
	 * nothing here checks that a begin event was sent first.
	 */
	public void fireEndExportEvent(boolean success) {
		IMigrationEventListener migrationEventListener;

		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndExportEvent(success);
		}
	}

	
	/**
	 * Marks the start of one item type within an export, identified by namespace URI plus type
	 * name; pair it with fireEndExportItemTypeEvent using the same two strings.
	 */
	public void fireBeginExportItemTypeEvent(String namespaceUri, String itemTypeName) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginExportItemTypeEvent(namespaceUri, itemTypeName);
		}
	}
	

	/**
	 * Ends the item type opened by fireBeginExportItemTypeEvent; the strings pass through as
	 * given, so listeners can only match begin and end by their values.
	 */
	public void fireEndExportItemTypeEvent(String namespaceUri, String itemTypeName) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndExportItemTypeEvent(namespaceUri, itemTypeName);
		}
	}

	
	
	/**
	 * Per-item events are keyed by type name and item id alone, without the namespace URI that the
	 * item type events carry.
	 */
	public void fireBeginExportItemEvent(String itemTypeName, String itemId) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginExportItemEvent(itemTypeName, itemId);
		}
	}

	
	
	/**
	 * Ends the item begun by fireBeginExportItemEvent with the same type name and id.
	 */
	public void fireEndExportItemEvent(String itemTypeName, String itemId) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndExportItemEvent(itemTypeName, itemId);
		}
	}

	
	
	/**
	 * Forwards the type name and item id at the start of an item state export. It uses the same
	 * key pair as the item events, and its order relative to them is left to the caller.
	 */
	public void fireBeginExportItemStateEvent(String itemTypeName, String itemId) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginExportItemStateEvent(itemTypeName, itemId);
		}
	}

	
	
	/**
	 * Counterpart of fireBeginExportItemStateEvent, sent with the same key pair.
	 */
	public void fireEndExportItemStateEvent(String itemTypeName, String itemId) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndExportItemStateEvent(itemTypeName, itemId);
		}
	}

	


	/**
	 * Starts the import side. The archive is identified only by its file name string, which the
	 * pre-import and post-import events also take.
	 */
	public void fireBeginImportEvent(String tarFileName) {
		IMigrationEventListener migrationEventListener;

		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginImportEvent(tarFileName);
		}
	}
	
	/**
	 * Import events take the item handle object rather than strings, and every listener gets the
	 * same handle reference.
	 */
	public void fireItemSkippedEvent(IDynamicItemHandle handle) {
		IMigrationEventListener migrationEventListener;

		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireItemSkippedEvent(handle);
		}
	}
	
	
	/**
	 * Brackets the import of one item together with fireEndImportItemEvent; use the same handle
	 * for both calls.
	 */
	public void fireBeginImportItemEvent(IDynamicItemHandle handle) {
		IMigrationEventListener migrationEventListener;

		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginImportItemEvent(handle);
		}
	}

	/**
	 * Closes the item bracket opened by fireBeginImportItemEvent.
	 */
	public void fireEndImportItemEvent(IDynamicItemHandle handle) {
		IMigrationEventListener migrationEventListener;

		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndImportItemEvent(handle);
		}
	}

	/**
	 * Content saved to the temporary directory is named by a content id string; begin and end use
	 * the same id.
	 */
	public void fireBeginSaveContentToTempDirEvent(String contentId) {
		IMigrationEventListener migrationEventListener;

		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginSaveContentToTempDirEvent(contentId);
		}
	}
	
	public void fireEndSaveContentToTempDirEvent(String contentId) {
		IMigrationEventListener migrationEventListener;

		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndSaveContentToTempDirEvent(contentId);
		}
	}
	
	/**
	 * Takes no arguments, so the end of import carries no success flag, unlike fireEndExportEvent.
	 */
	public void fireEndImportEvent() {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndImportEvent();
		}
	}

	/**
	 * Index rebuilding has its own argument-free begin/end pair, and failures during it go through
	 * fireRebuildIndexError.
	 */
	public void fireBeginRebuildIndices() {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginRebuildIndices();
		}
	}
	
	public void fireEndRebuildIndices() {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndRebuildIndices();
		}
	}



	/**
	 * Error events hand the same exception instance to every listener; nothing here logs, wraps or
	 * rethrows it. This one names the item type whose handles could not be retrieved.
	 */
	public void fireRetrieveItemHandlesError(String itemTypeName, Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireRetrieveItemHandlesError(itemTypeName, exception);
		}
	}
	
	
	/**
	 * Item retrieval failures are keyed by item id, content failures by content id and archive
	 * write failures by item id, each one paired with its exception.
	 */
	public void fireRetrieveItemError(String itemId, Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireRetrieveItemError(itemId, exception);
		}
	}


	public void fireRetrieveContentError(String contentId, Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireRetrieveContentError(contentId, exception);
		}
	}
	

	public void fireSaveItemIntoArchiveError(String itemId, Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireSaveItemIntoArchiveError(itemId, exception);
		}
	}
	
	/**
	 * Carries the item handle, matching fireBeginImportItemEvent, so listeners can tie the error
	 * to the item being imported.
	 */
	public void fireImportItemError(IDynamicItemHandle itemHandle, Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireImportItemError(itemHandle, exception);
		}
	}
	
	
	
	/**
	 * A repository metadata failure carries no item or file context, only the exception.
	 */
	public void fireImportRepositoryMetadataError(Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireImportRepositoryMetadataError(exception);
		}
	}
	
	
	
	/**
	 * Takes the archive file name so listeners can report which archive could not be read.
	 */
	public void fireCannotReadArchiveError(String archiveFileName, Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireCannotReadArchiveError(archiveFileName, exception);
		}
	}


	/**
	 * The only method that builds its own message. It looks up a server string by a fixed key
	 * through Messages and passes that text with the exception, so callers supply only the
	 * exception.
	 */
	public void fireMarshallingError(Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			// The lookup runs once per listener inside the loop. The trailing NON-NLS marker tells
			// Eclipse string externalization tooling not to treat the key literal as text to
			// translate.
			migrationEventListener.fireMarshallingError(Messages.getServerString("MigrationEventDispatcher.ErrorMarshallingItem"), exception);//$NON-NLS-1$
		}
	}



	/**
	 * Forwards the full IItem plus the name of the field suspected of being truncated. The item
	 * goes out by reference, so a listener that changes it changes the caller's item.
	 */
	public void fireItemTruncated(IItem item, String suspectFieldName) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireItemTruncated(item, suspectFieldName);
		}
	}



	/**
	 * Handler failures here are identified by namespace URI, unlike
	 * fireErrorStartingMigrationHandlerEvent, which passes the handler object.
	 */
	public void fireMigrationHandlerError(String namespaceUri, Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireMigrationHandlerError(namespaceUri, exception);
		}
	}

	public void fireRebuildIndexError(Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireRebuildIndexError(exception);
		}
	}


	/**
	 * Forwards message text the caller has already built; no key lookup is done, unlike
	 * fireMarshallingError.
	 */
	public void firePossibleSchemaChange(String message) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.firePossibleSchemaChange(message);
		}
	}

	
	/**
	 * Deferred items have their own bracket within an import. Errors inside it go to
	 * fireErrorProcessingDeferredItems for the pass as a whole, or to
	 * fireErrorImportingDeferredItem for one item.
	 */
	public void fireBeginImportingDeferredItems() {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginImportingDeferredItems();
		}
	}


	public void fireEndImportingDeferredItems() {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndImportingDeferredItems();
		}
	}
	
	public void fireErrorProcessingDeferredItems(Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireErrorProcessingDeferredItems(exception);
		}
	}


	public void fireErrorImportingDeferredItem(IDynamicItemHandle itemHandle, Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireErrorImportingDeferredItem(itemHandle, exception);
		}
	}


	/**
	 * Named fireBeginPreImport here, but it calls the listener's fireBeginPreImportEvent, so
	 * renaming one side does not rename the other.
	 */
	public void fireBeginPreImport(String tarFileName) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginPreImportEvent(tarFileName);
		}
	}
	
	
	/**
	 * The IStatus is forwarded as given, and whether it reports an error is left to the listeners.
	 */
	public void fireEndPreImport(String tarFileName, IStatus errorStatus) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndPreImportEvent(tarFileName, errorStatus);
		}
	}
	
	
	/**
	 * Bridge pre-import events identify the step by the migration handler object instead of an
	 * archive name.
	 */
	public void fireBeginBridgePreImport(IMigrationHandler migrationHandler) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginBridgePreImportEvent(migrationHandler);
		}
	}
	

	/**
	 * Pass the same handler reference as the matching fireBeginBridgePreImport call, together with
	 * its resulting status.
	 */
	public void fireEndBridgePreImport(IMigrationHandler migrationHandler, IStatus errorStatus) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndBridgePreImportEvent(migrationHandler, errorStatus);
		}
	}


	/**
	 * Post-import has the same shape as pre-import: an archive-level begin and end with a status
	 * on the end event, plus handler-level bridge events.
	 */
	public void fireBeginPostImport(String tarFileName) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginPostImport(tarFileName);
		}
	}
	
	
	public void fireBeginBridgePostImport(IMigrationHandler migrationHandler) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginBridgePostImport(migrationHandler);
		}
	}
	
	
	/**
	 * The status is forwarded exactly as fireEndPreImport forwards its errorStatus, under a
	 * different parameter name.
	 */
	public void fireEndPostImport(String tarFileName, IStatus status) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndPostImport(tarFileName, status);
		}
	}
	
	
	public void fireEndBridgePostImport(IMigrationHandler migrationHandler, IStatus status) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndBridgePostImport(migrationHandler, status);
		}
	}


	/**
	 * Reports a failure while removing the migration data store. The deletion itself is bracketed
	 * by fireBeginDeletingMigrationDataStore and fireEndDeletingMigrationDataStore.
	 */
	public void fireRemovingMigrationDataStoreError(Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireRemovingMigrationDataStoreError(exception);
		}
	}

	

	/**
	 * A raw-data export failure carries only the exception, without the handler that
	 * fireBeginExportingRawData passes.
	 */
	public void fireErrorExportingRawData(Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireErrorExportingRawData(exception);
		}
	}




	/**
	 * Reports an exported data file that is not present for a type name, identified by the
	 * caller's file identifier string.
	 */
	public void fireExportedDataFileNotPresent(String itemTypeName, String fileIdentifier) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireExportedDataFileNotPresent(itemTypeName, fileIdentifier);
		}
	}



	/**
	 * Calls the listener's fireInvalidContributorReference, whose name differs from this method's;
	 * the only context passed is the archive file name.
	 */
	public void fireInvalidContributorRef(String tarFileName) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireInvalidContributorReference(tarFileName);
		}
	}




	/**
	 * Tar reading has its own begin, end and error events, all keyed by the tar file name string.
	 */
	public void fireBeginReadTarEvent(String tarFile) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginReadTarEvent(tarFile);
		}
	}


	public void fireEndReadTarEvent(String tarFile) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndReadTarEvent(tarFile);
		}
	}

	
	/**
	 * The exception parameter is named t but is forwarded just like the exception in the other
	 * error events.
	 */
	public void fireReadTarErrorEvent(String tarFile, Exception t) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireReadTarErrorEvent(tarFile, t);
		}
	}


	/**
	 * The duration is forwarded unchanged as a long; the caller sets its unit, and nothing here
	 * checks it.
	 */
	public void fireEndReplaceContribReferenceEvent(long timeToMigrateContribRefs) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndReplaceContribReferenceEvent(timeToMigrateContribRefs);
		}
	}

	
	/**
	 * Ends the whole migration, separate from fireEndExportEvent and fireEndImportEvent; the
	 * success flag passes through unchanged.
	 */
	public void fireEndMigrationEvent(boolean success) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndMigrationEvent(success);
		}
	}

	/**
	 * Export validation runs as an outer bracket, with per-component brackets named by a string
	 * nested inside it.
	 */
	public void fireBeginExportValidationEvent() {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginExportValidationEvent();
		}
		
	}

	public void fireBeginExportValidationEventForComponent(String componentName) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginExportValidationEventForComponent(componentName);
		}
		
	}

	public void fireEndExportValidationEvent() {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndExportValidationEvent();
		}
		
	}

	/**
	 * Closes the per-component bracket opened with the same component name.
	 */
	public void fireEndExportValidationEventForComponent(String componentName) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndExportValidationEventForComponent(componentName);
		}
		
	}

	/**
	 * Package version problems arrive as a ready-made message string.
	 */
	public void firePackageVersionErrorEvent(String message) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.firePackageVersionErrorEvent(message);
		}
		
	}

	/**
	 * The listener callback here is named fireErrorImportingRawDataEvent, with an Event suffix
	 * that this method lacks.
	 */
	public void fireErrorImportingRawData(Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireErrorImportingRawDataEvent(exception);
		}		
	}

	/**
	 * Reports the validation skip as two strings, namespace URI then type name, in the same order
	 * as the item type export events.
	 */
	public void fireItemTypeSkippedValidationErrorEvent(String namespaceURI, String itemTypeName) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireItemTypeSkippedValidationErrorEvent(namespaceURI, itemTypeName);
		}		
	}

	/**
	 * Passes both statistics objects, the database one first and the export one second; listeners
	 * receive them by position, so swapping them changes the meaning.
	 */
	public void fireDifferentItemTypeStatValidationErrorEvent(ItemTypeStat dbItemTypeStat, ItemTypeStat exportItemTypeStat) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireDifferentItemTypeStatValidationErrorEvent(dbItemTypeStat, exportItemTypeStat);
		}
	}

	public void fireErrorProcessingItemTypesForDeferredImportEvent(Exception e) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireErrorProcessingItemTypesForDeferredImportEvent(e);
		}		
	}

	/**
	 * Hands the caller's model version map to each listener as the same reference, so listeners
	 * see any later changes the caller makes to it.
	 */
	public void logExportModelVersions(Map<String, String> modelVersions) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.logExportModelVersions(modelVersions);
		}		
	}

	/**
	 * Forwards three handler collections together: the namespace-to-handler map, the bridge
	 * handler list and the data handler list, each as the caller's own reference.
	 */
	public void logMigrationHandlersUsed(Map<String, IMigrationHandler> namespaceURIToMigrationHandler, List<IMigrationHandler> bridgeMigrationHandlers, List<IDataMigrationHandler> dataMigrationHandlers) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.logMigrationHandlersUsed(namespaceURIToMigrationHandler, bridgeMigrationHandlers, dataMigrationHandlers);
		}		
	}

	/**
	 * Fire name on this side, log name on the listener side: each listener's
	 * logErrorStartingMigrationHandler is called.
	 */
	public void fireErrorStartingMigrationHandlerEvent(IMigrationHandler migrationHandler, Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.logErrorStartingMigrationHandler(migrationHandler, exception);
		}		
	}

	/**
	 * Same pattern for data migration handlers, calling logErrorStartingDataMigrationHandler.
	 */
	public void fireErrorStartingDataMigrationHandlerEvent(IDataMigrationHandler migrationHandler, Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.logErrorStartingDataMigrationHandler(migrationHandler, exception);
		}		
	}

	/**
	 * Names the component id and export file for which no data migration handler was found.
	 */
	public void fireDataMigrationHandlerForComponentNotPresentError(String componentId, String exportFileName) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireDataMigrationHandlerForComponentNotPresentError(componentId, exportFileName);
		}		
	}


	/**
	 * Data import for a component is bracketed by begin and end calls keyed by component id and
	 * export file name; use the same pair for both.
	 */
	public void fireBeginImportingData(String componentId, String exportFileName) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginImportingData(componentId, exportFileName);
		}		
	}


	public void fireEndImportingData(String componentId, String exportFileName) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndImportingData(componentId, exportFileName);
		}		
	}


	/**
	 * Deletion-related errors carry the item handle plus the exception, so listeners can tell
	 * which item failed.
	 */
	public void fireErrorDeletingItem(IDynamicItemHandle itemHandle, Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireErrorDeletingItem(itemHandle, exception);
		}		
	}

	public void fireErrorRetrievingDeletionStatus(IDynamicItemHandle itemHandle, Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireErrorRetrievingDeletionStatus(itemHandle, exception);
		}		
	}
	
	public void fireErrorInShouldImportEvent(IDynamicItemHandle itemHandle, Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireErrorInShouldImportEvent(itemHandle, exception);
		}		
	}
	
	
	/**
	 * Archive open failures carry no file name, unlike fireCannotReadArchiveError.
	 */
	public void fireErrorOpeningArchiveFile(Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireErrorOpeningArchiveFile(exception);
		}		
	}

	public void fireErrorInitializingExportMetadata(Exception exception) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireErrorInitializingExportMetadata(exception);
		}		
	}

	/**
	 * Brackets deletion of the migration data store; a failure during it goes through
	 * fireRemovingMigrationDataStoreError.
	 */
	public void fireBeginDeletingMigrationDataStore() {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginDeletingMigrationDataStore();
		}				
	}
	
	public void fireEndDeletingMigrationDataStore() {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndDeletingMigrationDataStore();
		}		
	}
	
	/**
	 * Signals the start of repository verification; messages during it can go through
	 * fireVerifierInfoMessage.
	 */
	public void fireBeginVerifyingRepository() {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginVerifyingRepository();
		}		
	}


	/**
	 * Raw-data export for each data migration handler is bracketed by begin and end calls carrying
	 * the same handler object.
	 */
	public void fireBeginExportingRawData(IDataMigrationHandler migrationHandler) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginExportingRawData(migrationHandler);
		}		
	}


	public void fireEndExportingRawData(IDataMigrationHandler migrationHandler) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndExportingRawData(migrationHandler);
		}		
	}

	/**
	 * The error message arrives already composed, and it is forwarded unchanged.
	 */
	public void firePrematureEndOfFileFoundErrorEvent(String errorMessage) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.firePrematureEndOfFileFoundErrorEvent(errorMessage);
		}		
	}
	
	/**
	 * Post-processing of change events has begin and end events and two error overloads.
	 */
	public void fireBeginPostProcessChangeEvents() {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginPostProcessChangeEvents();
		}				
	}
	
	/**
	 * This overload takes a Throwable, not just an Exception, and calls the listener's
	 * two-argument overload.
	 */
	public void fireErrorPostProcessingChangeEvents(String message, Throwable throwable) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireErrorPostProcessingChangeEvents(message, throwable);
		}				
	}
	
	/**
	 * Message-only overload; it calls the listener's one-argument overload, so the listener
	 * interface offers both forms.
	 */
	public void fireErrorPostProcessingChangeEvents(String message) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireErrorPostProcessingChangeEvents(message);
		}				
	}

	public void fireEndPostProcessChangeEvents() {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndPostProcessChangeEvents();
		}				
	}
	
	public void fireVerifierInfoMessage(String message) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireVerifierInfoMessage(message);
		}				
	}

	/**
	 * Passes the id of the item that was not found plus a template info string, both as given.
	 */
	public void fireItemNotFound(String itemId, String templateInfo) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireItemNotFound(itemId, templateInfo);
		}									
	}

	/**
	 * The stack trace arrives already formatted as a string, not as an exception object.
	 */
	public void fireAllItemsNotExportedError(String stackTrace) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireAllItemsNotExportedError(stackTrace);
		}												
	}

	/**
	 * Brackets the statistics update; failures go through fireErrorUpdatingStats, which takes a
	 * Throwable.
	 */
	public void fireBeginUpdateStats() {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireBeginUpdateStats();
		}												
	}

	public void fireEndUpdateStats() {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireEndUpdateStats();
		}												
	}

	public void fireErrorUpdatingStats(Throwable e) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.fireErrorUpdatingStats(e);
		}												
	}
	
	/**
	 * Named logExtraInfo, but it calls recordExtraInfo on each listener with the text unchanged.
	 */
	public void logExtraInfo(String text) {
		IMigrationEventListener migrationEventListener;
		
		for(int i = 0; i < repositoryMigrationEventListeners.size(); i++) {
			migrationEventListener = repositoryMigrationEventListeners.get(i);
			migrationEventListener.recordExtraInfo(text);
		}												
	}


}
