/*
 * Declares the callbacks that migration progress, logs and errors are reported through. Begin and
 * end methods bracket each phase: export, each item type, each item and state, raw data,
 * validation, import, tar reading, pre- and post-import, deferred items, index rebuild,
 * change-event post-processing, stats update and data store deletion. Within a pair the two
 * methods mostly take the same identifying arguments, so an end can be matched to its begin. Error
 * methods pass the exception along with the item type name, the item id or the handle involved.
 */
package com.ibm.team.repository.migration.internal.events;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.stats.ItemTypeStat;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public interface IMigrationEventListener {

	/**
	 * Begin takes the file URI, but the matching end takes only a success flag.
	 */
	public void fireBeginExportEvent(String fileURI);

	public void fireEndExportEvent(boolean success);

	/**
	 * Type-level events carry the type name and a component log name, and the skipped-type event
	 * uses the same pair.
	 */
	public void fireBeginExportItemTypeEvent(String itemTypeName,
			String componentLogName);

	public void fireItemTypeSkippedEvent(String itemTypeName,
			String componentLogName);

	public void fireEndExportItemTypeEvent(String itemTypeName,
			String componentLogName);

	/**
	 * Export-side item and state events identify an item by its type name and id, both Strings.
	 */
	public void fireBeginExportItemEvent(String itemTypeName, String itemId);

	public void fireEndExportItemEvent(String itemTypeName, String itemId);

	public void fireBeginExportItemStateEvent(String itemTypeName,
			String itemId);

	public void fireEndExportItemStateEvent(String itemTypeName, String itemId);
	
	/**
	 * Raw data events pass the IDataMigrationHandler itself rather than a name.
	 */
	public void fireBeginExportingRawData(IDataMigrationHandler handler);
	
	public void fireEndExportingRawData(IDataMigrationHandler handler);
	
	public void fireBeginExportValidationEvent();
	
	/**
	 * The per-component begin takes a component log name and the per-component end takes a log
	 * namespace. The global begin and end take nothing.
	 */
	public void fireBeginExportValidationEventForComponent(String componentLogName);
	
	public void fireEndExportValidationEventForComponent(String logNamespace);
	
	public void fireEndExportValidationEvent();

	public void fireAllItemsNotExportedError(String itemTypeId);
	
	/**
	 * Import begin takes the tar file URI, while the import end takes no arguments.
	 */
	public void fireBeginImportEvent(String tarFileURI);
	
	public void fireEndImportEvent();

	/**
	 * Import-side item events identify items by IDynamicItemHandle, not by the String ids used on
	 * export.
	 */
	public void fireItemSkippedEvent(IDynamicItemHandle dynamicHandle);

	public void fireBeginReadTarEvent(String tarFileURI);

	public void fireReadTarErrorEvent(String tarFileURI, Exception e);

	public void fireEndReadTarEvent(String tarFileURI);

	public void fireBeginPreImportEvent(String logNamespace);

	/**
	 * Pre-import ends carry an IStatus with the outcome, and the bridge variants name the
	 * IMigrationHandler.
	 */
	public void fireEndPreImportEvent(String logNamespace, IStatus preImportStatus);

	public void fireBeginBridgePreImportEvent(IMigrationHandler handler);

	public void fireEndBridgePreImportEvent(IMigrationHandler handler, IStatus status);
	
	public void logExportModelVersions(Map<String,String> exportModelVersions);
	
	/**
	 * Receives the handlers keyed by id together with the full handler list and the data handler
	 * list.
	 */
	public void logMigrationHandlersUsed(Map<String,IMigrationHandler> handlersById,
			List<IMigrationHandler> allHandlers,
			List<IDataMigrationHandler> dataHandlers);
	
	public void logErrorStartingMigrationHandler(IMigrationHandler handler, Exception e);
	
	public void logErrorStartingDataMigrationHandler(IDataMigrationHandler dataMigrationHandler, Exception e);
	
	public void fireErrorOpeningArchiveFile(Exception e);

	public void fireErrorInitializingExportMetadata(Exception e);

	public void fireBeginImportItemEvent(IDynamicItemHandle handle);

	public void fireEndImportItemEvent(IDynamicItemHandle handle);

	/**
	 * Takes the item and its type name.
	 */
	public void fireItemTruncated(IItem item, String itemTypeName);

	public void firePossibleSchemaChange(String string);

	public void fireBeginSaveContentToTempDirEvent(String tempDirURI);

	public void fireEndSaveContentToTempDirEvent(String tempDirURI);

	public void fireBeginRebuildIndices();
	
	public void fireEndRebuildIndices();
	
	public void fireBeginPostImport(String sandboxLocation);
	
	/**
	 * Post-import is identified by sandbox location, and its end carries an IStatus.
	 */
	public void fireEndPostImport(String sandboxLocation, IStatus status);
	
	public void fireBeginBridgePostImport(IMigrationHandler handler);
	
	public void fireEndBridgePostImport(IMigrationHandler handler, IStatus status);

	public void fireEndMigrationEvent(boolean success);
	
	/**
	 * Reports a count of replaced references as a long.
	 */
	public void fireEndReplaceContribReferenceEvent(long replaced);
	
	public void fireBeginDeletingMigrationDataStore();
	
	public void fireEndDeletingMigrationDataStore();
	
	/**
	 * There is no end method matching this begin in this interface.
	 */
	public void fireBeginVerifyingRepository();
	
	/**
	 * The export-side errors up to fireSaveItemIntoArchiveError pass a type name or item id String
	 * with the Exception, and the import errors pass the handle.
	 */
	public void fireMigrationHandlerError(String itemTypeName, Exception e);

	public void fireMarshallingError(String itemId, Exception e);

	public void fireRetrieveItemHandlesError(String itemTypeName, Exception e);

	public void fireRetrieveItemError(String itemId, Exception e);

	public void fireRetrieveContentError(String itemTypeName, Exception e);

	public void fireSaveItemIntoArchiveError(String itemId, Exception e);

	public void fireCannotReadArchiveError(String tarFileURI, Exception e);

	public void fireImportRepositoryMetadataError(Exception e);

	public void fireImportItemError(IDynamicItemHandle handle, Exception e);

	public void fireErrorDeletingItem(IDynamicItemHandle handle, Exception e);
	
	public void fireRebuildIndexError(Exception e);
	
	public void fireBeginImportingDeferredItems();

	public void fireEndImportingDeferredItems();

	/**
	 * Covers a failure on one deferred item, while fireErrorProcessingDeferredItems covers a
	 * failure with no item attached.
	 */
	public void fireErrorImportingDeferredItem(IDynamicItemHandle handle, Exception e);

	public void fireErrorProcessingDeferredItems(Exception e);

	public void fireRemovingMigrationDataStoreError(Exception e);
	
	/**
	 * Report an error when exporting raw data
	 * @param e exception that caused the error
	 */
	public void fireErrorExportingRawData(Exception e);
	
	/**
	 * Report an error when the exported raw data file is not present in the archive
	 * @param dataFileName name of the data file in the archive
	 */
	public void fireExportedDataFileNotPresent(String dataFileName, String component);
	
	/**
	 * Report an error saying that the package's version does not match the dataFile's version
	 * @param dataFileVersionId version of the data file
	 */
	public void firePackageVersionErrorEvent(String dataFileVersionId);
	
	/**
	 * Report an error when importing raw data
	 * @param e the exception causing the error
	 */
	public void fireErrorImportingRawDataEvent(Exception e);

	public void fireItemTypeSkippedValidationErrorEvent(String itemTypeId, String logNameSpace);
	
	/**
	 * Passes both the export-side and the import-side ItemTypeStat so the listener can show both
	 * values.
	 */
	public void fireDifferentItemTypeStatValidationErrorEvent(ItemTypeStat exportStat, ItemTypeStat importStat);
	
	public void fireErrorProcessingItemTypesForDeferredImportEvent(Exception e);
	
	/**
	 * Takes two Strings, the first named format, the second a log namespace.
	 */
	public void fireDataMigrationHandlerForComponentNotPresentError(String format, String logNamespace);

	public void fireBeginImportingData(String handlerId, String logNamespace);
	
	public void fireEndImportingData(String handlerId, String logNamespace);
	
	public void fireInvalidContributorReference(String contributorId);

	/**
	 * Both this and fireErrorInShouldImportEvent take the handle and the exception.
	 */
	public void fireErrorRetrievingDeletionStatus(IDynamicItemHandle handle,
			Exception exception);

	public void fireErrorInShouldImportEvent(IDynamicItemHandle handle,
			Exception exception);

	public void firePrematureEndOfFileFoundErrorEvent(String file);

	public void fireBeginPostProcessChangeEvents();

	/**
	 * Has two overloads, one with a Throwable instead of an Exception and one with only the
	 * message.
	 */
	public void fireErrorPostProcessingChangeEvents(String message,
			Throwable t);

	public void fireErrorPostProcessingChangeEvents(String message);

	public void fireEndPostProcessChangeEvents();

	public void fireVerifierInfoMessage(String message);

	/**
	 * Takes a data store id and a message type, both Strings.
	 */
	public void fireItemNotFound(String inProgressDataStoreId,
			String messageType);

	public void recordExtraInfo(String info);

	/**
	 * Stats updates are bracketed by begin and end, and their error passes a Throwable.
	 */
	public void fireBeginUpdateStats();

	public void fireEndUpdateStats();

	public void fireErrorUpdatingStats(Throwable t);
}
