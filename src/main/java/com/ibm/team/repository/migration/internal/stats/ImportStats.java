package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IStatus;

/**
 * Singleton listener counting the items and the errors of one import run and logging its
 * progress. The import service reads the error counters when the run ends to decide whether the
 * import succeeded. Events are expected from one thread at a time, as for {@link ExportStats}.
 */
public class ImportStats extends AbstractMigrationEventListener {

    /** The shared instance the import service registers. */
    public static final ImportStats INSTANCE = new ImportStats();

    /** Imported item counts, keyed by "namespace URI: item type name". */
    private final Map<String, long[]> importedItemsByType = new TreeMap<String, long[]>();
    /**
     * Times are in the units that now() returns, and startTime marks the start of the current run.
     */
    private long startTime;
    /**
     * Zero means no begin event is pending for the current item.
     */
    private long beginItemTime;
    private long beginPhaseTime;
    private long importedItemCount;
    private long skippedItemCount;
    private long importItemErrorCount;
    private long preImportErrorCount;
    private long postImportErrorCount;
    private long deferredItemErrorCount;
    private long deferredItemProcessingErrorCount;
    private long rawDataErrorCount;
    private long postProcessChangeEventsErrorCount;
    /**
     * A flag rather than a count: several rebuild failures still leave it just true.
     */
    private boolean errorRebuildIndices;

    /**
     * Only the shared INSTANCE exists, so the counters must be reset per run.
     */
    private ImportStats() {
    }

    /**
     * Starts a new run: every counter is reset.
     */
    @Override
    public void fireBeginImportEvent(String tarFileName) {
        // Every counter, the flag and the per-type map are cleared so a later run on the shared
        // instance does not add to the earlier one; the item and phase start times are not reset
        // here.
        importedItemsByType.clear();
        importedItemCount = 0;
        skippedItemCount = 0;
        importItemErrorCount = 0;
        preImportErrorCount = 0;
        postImportErrorCount = 0;
        deferredItemErrorCount = 0;
        deferredItemProcessingErrorCount = 0;
        rawDataErrorCount = 0;
        postProcessChangeEventsErrorCount = 0;
        errorRebuildIndices = false;
        startTime = now();
        logInfo(NLS.bind(Messages.getServerString("_NoId.ImportStats.ImportingFrom"), tarFileName)); //$NON-NLS-1$
    }

    @Override
    public void fireBeginImportItemEvent(IDynamicItemHandle itemHandle) {
        beginItemTime = now();
    }

    /**
     * Counts the item under its type; an item taking longer than {@link #TIME_LIMIT} ms is reported.
     */
    @Override
    public void fireEndImportItemEvent(IDynamicItemHandle itemHandle) {
        importedItemCount++;
        // For example namespace "ns" and type "Foo" give the key "ns: Foo"; the TreeMap logs the
        // keys in sorted order.
        String typeKey = itemHandle.getNamespaceURI() + ": " + itemHandle.getTypeName(); //$NON-NLS-1$
        long[] count = importedItemsByType.get(typeKey);
        if (count == null) {
            // A one-element array serves as a mutable counter, so later items bump it in place
            // without another put.
            count = new long[1];
            importedItemsByType.put(typeKey, count);
        }
        count[0]++;
        long duration = now() - beginItemTime;
        // With no begin event beginItemTime is 0, the duration would span the whole clock value,
        // so nothing is reported.
        if (beginItemTime != 0 && duration > TIME_LIMIT) {
            logExtraInfo(NLS.bind(Messages.getServerString("_NoId.ImportStats.ImportTookLong"), //$NON-NLS-1$
                    Long.valueOf(TIME_LIMIT), new Object[] {typeKey, itemHandle.getItemId(), Long.valueOf(duration)}));
        }
        // Reset so an end event that has no begin event is not timed against an earlier item's
        // start.
        beginItemTime = 0;
    }

    @Override
    public void fireItemSkippedEvent(IDynamicItemHandle itemHandle) {
        skippedItemCount++;
    }

    @Override
    public void fireImportItemError(IDynamicItemHandle itemHandle, Exception exception) {
        // Item import, delete, deletion-status and shouldImport failures all add to this one
        // counter.
        importItemErrorCount++;
        logError(itemMessage("ImportStats.ErrorImportingItem", itemHandle), exception); //$NON-NLS-1$
    }

    @Override
    public void fireErrorDeletingItem(IDynamicItemHandle itemHandle, Exception exception) {
        importItemErrorCount++;
        logError(itemMessage("ImportStats.ErrorDeletingItem", itemHandle), exception); //$NON-NLS-1$
    }

    @Override
    public void fireErrorRetrievingDeletionStatus(IDynamicItemHandle itemHandle, Exception exception) {
        importItemErrorCount++;
        // A failure to read the deletion status is logged with the delete message.
        logError(itemMessage("ImportStats.ErrorDeletingItem", itemHandle), exception); //$NON-NLS-1$
    }

    @Override
    public void fireErrorInShouldImportEvent(IDynamicItemHandle itemHandle, Exception exception) {
        importItemErrorCount++;
        logError(itemMessage("ImportStats.ErrorImportingItem", itemHandle), exception); //$NON-NLS-1$
    }

    @Override
    public void fireEndPreImportEvent(String namespaceURI, IStatus status) {
        // Only ERROR severity counts; any non-null status, warnings included, still goes to
        // printStatus.
        if (isError(status)) {
            preImportErrorCount++;
        }
        printNonOkStatus(status);
    }

    @Override
    public void fireEndBridgePreImportEvent(IMigrationHandler migrationHandler, IStatus status) {
        // Bridge handlers add to the same pre-import counter; the namespace is not used.
        fireEndPreImportEvent(null, status);
    }

    @Override
    public void fireBeginPostImport(String namespaceURI) {
        beginPhaseTime = now();
    }

    @Override
    public void fireEndPostImport(String namespaceURI, IStatus status) {
        if (isError(status)) {
            postImportErrorCount++;
        }
        printNonOkStatus(status);
    }

    @Override
    public void fireEndBridgePostImport(IMigrationHandler migrationHandler, IStatus status) {
        fireEndPostImport(null, status);
    }

    @Override
    public void fireBeginImportingDeferredItems() {
        beginPhaseTime = now();
        logInfo(Messages.getServerString("_NoId.ImportStats.ImportingDeferredItems")); //$NON-NLS-1$
    }

    @Override
    public void fireEndImportingDeferredItems() {
        logPhaseDuration();
    }

    @Override
    public void fireErrorImportingDeferredItem(IDynamicItemHandle itemHandle, Exception exception) {
        deferredItemErrorCount++;
        logError(itemMessage("ImportStats.ErrorImportingItem", itemHandle), exception); //$NON-NLS-1$
    }

    @Override
    public void fireErrorProcessingDeferredItems(Exception exception) {
        deferredItemProcessingErrorCount++;
        logError(Messages.getServerString("ImportStats.ErrorProcessingDeferredItems"), exception); //$NON-NLS-1$
    }

    @Override
    public void fireErrorProcessingItemTypesForDeferredImportEvent(Exception exception) {
        // Counted with the other deferred-processing failures.
        fireErrorProcessingDeferredItems(exception);
    }

    @Override
    public void fireErrorImportingRawDataEvent(Exception exception) {
        rawDataErrorCount++;
        logError(Messages.getServerString("ImportStats.ErrorImportingRawData"), exception); //$NON-NLS-1$
    }

    @Override
    public void fireDataMigrationHandlerForComponentNotPresentError(String componentId, String fileName) {
        // A raw data file with no handler for its component counts as a raw data error.
        rawDataErrorCount++;
        logError(NLS.bind(Messages.getServerString("ImportStats.NoDataMigrationHandler"), componentId, fileName)); //$NON-NLS-1$
    }

    @Override
    public void fireErrorPostProcessingChangeEvents(String message, Throwable t) {
        postProcessChangeEventsErrorCount++;
        logError(message, t);
    }

    @Override
    public void fireErrorPostProcessingChangeEvents(String message) {
        // Same counter and log, without a throwable.
        fireErrorPostProcessingChangeEvents(message, null);
    }

    @Override
    public void fireBeginRebuildIndices() {
        beginPhaseTime = now();
        logInfo(Messages.getServerString("_NoId.ImportStats.RebuildingIndices")); //$NON-NLS-1$
    }

    @Override
    public void fireEndRebuildIndices() {
        logPhaseDuration();
    }

    @Override
    public void fireRebuildIndexError(Exception exception) {
        errorRebuildIndices = true;
        logError(Messages.getServerString("ImportStats.ErrorRebuildingIndices"), exception); //$NON-NLS-1$
    }

    @Override
    public void fireCannotReadArchiveError(String tarFileName, Exception exception) {
        // Archive read errors are only logged; no counter or flag changes, and the same holds for
        // metadata, marshalling and handler errors below.
        logError(NLS.bind(Messages.getServerString("ImportStats.ErrorReadingArchive"), tarFileName), exception); //$NON-NLS-1$
    }

    @Override
    public void fireReadTarErrorEvent(String tarFileName, Exception exception) {
        fireCannotReadArchiveError(tarFileName, exception);
    }

    @Override
    public void fireImportRepositoryMetadataError(Exception exception) {
        logError(Messages.getServerString("ImportStats.ErrorImportingMetadata"), exception); //$NON-NLS-1$
    }

    @Override
    public void fireMarshallingError(String message, Exception exception) {
        logError(message, exception);
    }

    @Override
    public void fireMigrationHandlerError(String message, Exception exception) {
        logError(message, exception);
    }

    /**
     * Logs the item counts per type once all items are in.
     */
    @Override
    public void fireEndImportEvent() {
        // One line per type, in key order.
        for (Map.Entry<String, long[]> entry : importedItemsByType.entrySet()) {
            logExtraInfo(NLS.bind(Messages.getServerString("_NoId.ImportStats.ItemTypeStat"), entry.getKey(), Long.valueOf(entry.getValue()[0]))); //$NON-NLS-1$
        }
        // The elapsed time is measured from fireBeginImportEvent of this run.
        logInfo(NLS.bind(Messages.getServerString("_NoId.ImportStats.NumberOfItemsImported"), //$NON-NLS-1$
                Long.valueOf(importedItemCount), new Object[] {Long.valueOf(skippedItemCount), Long.valueOf(now() - startTime)}));
    }

    /**
     * Logs the outcome of the whole run with the error counters.
     */
    @Override
    public void fireEndMigrationEvent(boolean success) {
        if (success) {
            logInfo(Messages.getServerString("_NoId.ImportStats.ImportCompletedSuccessfully")); //$NON-NLS-1$
            return;
        }
        // The deferred-item and deferred-processing counts are added together into one number in
        // the message.
        logError(NLS.bind(Messages.getServerString("ImportStats.ImportFinishedWithErrors"), new Object[] { //$NON-NLS-1$
                Long.valueOf(importItemErrorCount), Long.valueOf(preImportErrorCount), Long.valueOf(postImportErrorCount),
                Long.valueOf(deferredItemErrorCount + deferredItemProcessingErrorCount), Long.valueOf(rawDataErrorCount),
                Long.valueOf(postProcessChangeEventsErrorCount), Boolean.valueOf(errorRebuildIndices)}));
    }

    /** @return the number of items that failed to import, be deleted or be checked */
    public long getImportItemErrorCount() {
        return importItemErrorCount;
    }

    /** @return the number of pre-import steps that ended with an error status */
    public long getPreImportErrorCount() {
        return preImportErrorCount;
    }

    /** @return the number of post-import steps that ended with an error status */
    public long getPostImportErrorCount() {
        return postImportErrorCount;
    }

    /** @return the number of deferred items that failed to import */
    public long getDeferredItemErrorCount() {
        return deferredItemErrorCount;
    }

    /** @return the number of failures while processing the deferred items as a whole */
    public long getDeferredItemProcessingErrorCount() {
        return deferredItemProcessingErrorCount;
    }

    /** @return the number of raw data files that failed to import */
    public long getRawDataErrorCount() {
        return rawDataErrorCount;
    }

    /** @return the number of errors while post-processing change events */
    public long getPostProcessChangeEventsErrorCount() {
        return postProcessChangeEventsErrorCount;
    }

    /** @return whether rebuilding the indices failed */
    public boolean hasErrorRebuildIndices() {
        return errorRebuildIndices;
    }

    private static boolean isError(IStatus status) {
        // A null status does not count as an error.
        return status != null && status.getSeverity() == IStatus.ERROR;
    }

    private void printNonOkStatus(IStatus status) {
        if (status != null) {
            printStatus(status);
        }
    }

    private void logPhaseDuration() {
        logExtraInfo(NLS.bind(Messages.getServerString("_NoId.ImportStats.PhaseDuration"), Long.valueOf(now() - beginPhaseTime))); //$NON-NLS-1$
    }

    /**
     * Without a handle both placeholders are filled with "?".
     */
    private static String itemMessage(String key, IDynamicItemHandle itemHandle) {
        if (itemHandle == null) {
            return NLS.bind(Messages.getServerString(key), "?", "?"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return NLS.bind(Messages.getServerString(key), itemHandle.getTypeName(), itemHandle.getItemId());
    }
}
