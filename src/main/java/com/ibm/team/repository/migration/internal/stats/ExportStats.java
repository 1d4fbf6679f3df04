/*
 * Collects counts and elapsed times for a repository export and writes them to the log as export
 * events arrive. One shared instance receives begin and end events for the whole export, each item
 * type, each item and item state, raw data and validation. Each begin event stamps now(), and the
 * matching end event subtracts that stamp. Per-type counters are copied into ItemTypeStat records
 * grouped by namespace URI; these are logged when the export ends and can be read back for
 * validation. Error events increment separate counters that the getters expose.
 */
package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;

public class ExportStats extends AbstractMigrationEventListener {
    /**
     * Created when the class loads; the constructor registers it as a Platform log listener, so
     * that registration happens once.
     */
    public static ExportStats INSTANCE = new ExportStats();
    /**
     * Maps a namespace URI to a map from item type name to its stat. It is null until
     * fireBeginExportEvent runs, so every event that reads it depends on that call coming first.
     */
    private Map<String, Map<String, ItemTypeStat>> exportStatsMap;
    /**
     * Maps a namespace URI to the names of item types reported as skipped, in the order reported.
     * Duplicates are kept.
     */
    private Map<String, List<String>> skippedItemTypesByPackage;
    private long startTime = 0;
    private long beginProcessItemTime = 0;
    private long startExportItemTypeTime = 0L;
    private long startExportRawDataTime = 0L;
    /**
     * Per-type counters. fireBeginExportItemTypeEvent zeroes them and fireEndExportItemTypeEvent
     * copies them into an ItemTypeStat. numberOfItemStates counts fireEndExportItemStateEvent
     * calls; numberOfItemsOfType counts fireEndExportItemEvent calls.
     */
    private long numberOfItemStates=0L;
    private long numberOfItemsOfType=0L;
    /**
     * Running total over all types, reported by fireEndExportEvent. No method here resets it, so
     * it grows for the life of the shared instance.
     */
    private long numberOfItems=0L;
    /**
     * One counter per error event kind, read through the getters at the end of the class. Like
     * numberOfItems, they are not reset when a new export begins.
     */
    private long exportItemErrorCount=0L;
    private long exportContentErrorCount=0L;
    private long exportRawDataErrorCount=0L;
    private long retrieveItemHandlesErrorCount=0L;
    private long retrieveItemNotFoundErrorCount=0L;
    private long saveItemIntoArchiveErrorCount=0L;
    private long validateItemsStateTime=0L;
    
    /**
     * Private, so INSTANCE is the only object, and the listener is registered exactly once.
     */
    private ExportStats() {
        Platform.addLogListener(this);
    }
    
    @Override
    public void fireBeginExportEvent(String exportType) {
        // Fresh maps for each export drop the stats and skipped types of any earlier export on the
        // shared instance. The long counters are left as they are.
        exportStatsMap = new HashMap<String, Map<String, ItemTypeStat>> (20);
        skippedItemTypesByPackage =  new HashMap<String,  List<String> > (20);
        startTime = now();
        logInfo("");
        String message = constructExportTypeMessage(exportType);
        logInfo(message);
        logInfo("");
    }
    
    /**
     * Maps the four known export type strings to localized banner text. Any other value yields
     * null, which fireBeginExportEvent passes to logInfo. A null exportType throws
     * NullPointerException at the first equals.
     */
    private String constructExportTypeMessage(String exportType) {
        if(exportType.equals("fullOfflineExport")) {
            return Messages.getServerString("_NoId.ExportStats.ExportingInOfflineMode");
        } else if(exportType.equals("initialOnlineExport")) {
            return Messages.getServerString("_NoId.ExportStats.ExportingItemsFromALiveRepo");
        } else if(exportType.equals("incrementalOnlineExport")) {
            return  Messages.getServerString("_NoId.ExportStats.ExportingItemsChangedAfterInitialExport");
        } else if (exportType.equals("incrementalOfflineExport")) {
            return Messages.getServerString("_NoId.ExportStats.ExportingFinalIncrementInOfflineMode");
        }
        return null;
    }

    @Override
    public void fireBeginExportItemTypeEvent(String namespaceUri, String itemTypeName) {
        // The package entry is created only once, so all types of one namespace share one inner
        // map. fireEndExportItemTypeEvent relies on this entry existing.
        if (!exportStatsMap.containsKey(namespaceUri)) {
            Map<String, ItemTypeStat> exportStatsForPackage = new HashMap<String, ItemTypeStat>(20);
            exportStatsMap.put(namespaceUri, exportStatsForPackage);
        }
        // The per-type counters restart here. For example, after a type with 5 items, the next
        // type's numberOfItemsOfType goes back to 0 while numberOfItems keeps 5.
        numberOfItemsOfType = 0;
        numberOfItemStates = 0;
        startExportItemTypeTime =  now();
        String pattern  = Messages.getServerString("_NoId.ExportStats.ExportingItems");
        String message = NLS.bind(pattern, namespaceUri, (Object)itemTypeName);
        logInfo(message);
    }
    @Override
    public void fireItemTypeSkippedEvent(String namespaceUri, String itemTypeName) {
        // Groups skipped type names by namespace and creates the list on first use. The same name
        // reported twice is stored twice.
        List<String> itemTypeNames = skippedItemTypesByPackage.get(namespaceUri);
        if (itemTypeNames == null) {
            itemTypeNames = new ArrayList<String>(5);
            skippedItemTypesByPackage.put(namespaceUri, itemTypeNames);
        }
        itemTypeNames.add(itemTypeName);
    }

    @Override
    public void fireBeginExportItemEvent(String itemTypeName, String itemId) {
        
        // Start stamp for the slow-item check in fireEndExportItemEvent. Only the latest begin is
        // kept, so the check assumes items are exported one at a time.
        beginProcessItemTime = now();
        String pattern  = Messages.getServerString("_NoId.ExportStats.ExportingItems");
        String message = NLS.bind(pattern, itemTypeName, (Object)itemId);
       logDebug(message);
    }
    
    @Override
    public void fireEndExportItemTypeEvent(String namespaceUri, String itemTypeName) {
        // The counters are not reset here.
        long duration = now() - startExportItemTypeTime;
        // Assumes fireBeginExportItemTypeEvent ran for this namespace; otherwise the lookup
        // returns null and the put below throws NullPointerException.
        Map<String, ItemTypeStat> exportStatsForPackage = exportStatsMap.get(namespaceUri);
        // Snapshot of the counters at the end of the type. Ending the same type name again
        // replaces the earlier stat.
        ItemTypeStat exportItemTypeStat = new ItemTypeStat();
        exportItemTypeStat.setItemType(itemTypeName);
        exportItemTypeStat.setItemCount(numberOfItemsOfType);
        exportItemTypeStat.setItemStatesCount(numberOfItemStates);
        exportItemTypeStat.setDuration(duration);
        exportStatsForPackage.put(itemTypeName, exportItemTypeStat);
        logExportItemTypeStat(exportItemTypeStat);
    }
    
    private void logExportItemTypeStat(ItemTypeStat itemTypeStats) {
        String pattern  = Messages.getServerString("_NoId.ExportStats.ExportingItemsInDuration");
        // Uses the live counter rather than the stat's count. The two match because this runs
        // straight after the stat is built.
        String message = NLS.bind(pattern, numberOfItemsOfType, (Object) itemTypeStats.getItemTypeName(), itemTypeStats.getDuration());
       logExtraInfo(message + "\n");
    }
    
    @Override
    public void fireEndExportItemStateEvent(String itemTypeName, String itemId) {
        // Counts states for the current type only; fireEndExportItemTypeEvent copies the value.
        numberOfItemStates++;
    }
    @Override
    public void fireBeginExportingRawData(IDataMigrationHandler migrationHandler) {
        // Start stamp for fireEndExportingRawData, so raw data for two handlers must not be
        // exported in overlapping spans.
        startExportRawDataTime = now();
        String name = getName(migrationHandler);
        String pattern  = Messages.getServerString("_NoId.ExportStats.ExportingRawData");
        String message = NLS.bind(pattern, name);
        logInfo(message);
    }
    @Override
    public void fireEndExportingRawData(IDataMigrationHandler migrationHandler) {
        long duration = now() - startExportRawDataTime;
        String name = getName(migrationHandler);
        String pattern  = Messages.getServerString("_NoId.ExportStats.ExportRawDataStat");
        String message = NLS.bind(pattern, name, duration);
        logExtraInfo(message + "\n");
    }
    
    @Override
    public void fireEndExportItemEvent(String itemTypeName, String itemId) {
        // Both counters move together: the per-type one feeds the type's stat, and the total feeds
        // the export summary.
        numberOfItemsOfType++;
        numberOfItems++;
        long duration = now() - beginProcessItemTime;
        // An item whose time since its begin event exceeds 20000 is logged at extra-info level.
        // For example, a duration of 25000 logs the threshold 20000, the type, the id and 25000.
        if(duration > 20000L) {
            String pattern =  Messages.getServerString("_NoId.ExportStats.ExportTookMoreThanMinimumDuration");
            String message = NLS.bind(pattern, 20000L, itemTypeName, itemId, duration);
            logExtraInfo(message);
        }
        String pattern  = Messages.getServerString("_NoId.ExportStats.ExportingItems");
        String message = NLS.bind(pattern, itemTypeName, (Object)itemId);
        logDebug(message);
    }
    
    @Override
    public void fireEndExportEvent(boolean success) {
        // Measured from the stamp set in fireBeginExportEvent. The total line, the per-package
        // breakdown and the outcome line are logged in that order.
        long totalTimeInMs = now() - startTime;
        String pattern = Messages.getServerString("_NoId.ExportStats.NumberOfItemsExportedStat");
        String message = NLS.bind(pattern, numberOfItems, totalTimeInMs);
        logInfo("\n");
        logInfo(message);
        logExportStats();
        logInfo("");
        if (success) {
            logInfo(Messages.getServerString("_NoId.ExportStats.ExportCompletedSuccessfully"));
        } else {
            logInfo(Messages.getServerString("ExportStats.ExportFinishedWithErrors"));
        }
    }
    /**
     * Logs each namespace, then one tab-indented line per item type. HashMap iteration means
     * neither namespaces nor types come out in insertion order.
     */
    private void logExportStats() {
         Set<String> namespaceKeys = exportStatsMap.keySet();
        for (String namespaceURI : namespaceKeys) {
            logInfo(namespaceURI);
            Map<String, ItemTypeStat> exportStatsForType =  exportStatsMap.get(namespaceURI);
            if (exportStatsForType != null) {
                Set<String> itemTypeNames = exportStatsForType.keySet();
                for (String itemTypeName : itemTypeNames) {
                    ItemTypeStat exportStat = exportStatsForType.get(itemTypeName);
                    String pattern = Messages.getServerString("_NoId.ExportStats.ItemTypeStat");
                    String message = NLS.bind(pattern, itemTypeName, exportStat.getItemCount(),
                            exportStat.getItemStatesCount(), exportStat.getDuration());
                    logInfo("\t" + message);
                }
            }
        }
    }

    @Override
    public void fireRetrieveContentError(String contentId, Exception exception) {
        // Each error kind has its own counter, incremented before the error is logged.
        exportContentErrorCount++;
        logError(contentId, exception);
    }
    
    @Override
    public void fireRetrieveItemError(String itemID, Exception exception) {
        exportItemErrorCount++;
        logError(itemID, exception);
    }
    @Override
    public void fireItemNotFound(String itemId, String itemTypePath) {
        // Counted like an error but logged at extra-info level, with a literal pattern rather than
        // a localized one.
        retrieveItemNotFoundErrorCount++;
        String pattern = "Item {0} of type {1} not found"; //$NON-NLS-1$
        String message = NLS.bind(pattern, itemId, itemTypePath);
        logExtraInfo(message);
    }
    @Override
    public void fireRetrieveItemHandlesError(String itemTypeName, Exception exception) {
        retrieveItemHandlesErrorCount++;
        logError(itemTypeName, exception);
    }
    @Override
    public void fireSaveItemIntoArchiveError(String itemId, Exception exception) {
        saveItemIntoArchiveErrorCount++;
        logError(itemId, exception);
    }
    @Override
    public void fireErrorExportingRawData(Exception exception) {
        exportRawDataErrorCount++;
        logError(Messages.getServerString("ExportStats.ErrorExportingRawData"), exception);
    }
    
    @Override
    public void fireExportedDataFileNotPresent(String id, String fileName) {
        // Logged as an error but, unlike the other error events, not counted anywhere.
        String pattern = Messages.getServerString("ExportStats.RawDataExportMessage");
        String message = NLS.bind(pattern, id, fileName);
        logError(message);
    }
    
    /**
     * Throws RuntimeException when no type of the package has begun export. Returns null when the
     * package is known but no stat was stored for the type, for example before its end event.
     */
    public ItemTypeStat getExportItemTypeStat(String packageNsURI, String itemTypeName)
    {
        Map<String, ItemTypeStat> itemTypeStats =  exportStatsMap.get(packageNsURI);
        if(itemTypeStats == null) {
            String pattern = Messages.getServerString("ExportStats.InternalErrorProcessingPackage");
            String message = NLS.bind(pattern, packageNsURI);
            throw new RuntimeException(message);
        }
        return itemTypeStats.get(itemTypeName);
    }
    @Override
    public void fireBeginExportValidationEvent() {
        // Start stamp read by fireEndExportValidationEvent.
        validateItemsStateTime = now();
        String message = Messages.getServerString("_NoId.ExportStats.ValidatingExportedItems");
        logInfo("\n" + message);
    }
    
    @Override
    public void fireEndExportValidationEvent() {
        long duration = now() - validateItemsStateTime;
        String pattern = Messages.getServerString("_NoId.ExportStats.DurationToValidateExportedItems");
        String message = NLS.bind(pattern, duration);
        logExtraInfo(message);
    }
    
    @Override
    public void fireAllItemsNotExportedError(String message) {
        logError("\n" + message);
    }
    @Override
    public void fireBeginExportValidationEventForComponent(String componentName) {
        String pattern = Messages.getServerString("_NoId.ExportStats.ValidateItemType");
        String message = NLS.bind(pattern, componentName);
        logInfo("\t" + message);
    }
    @Override
    public void fireEndExportValidationEventForComponent(String componentName) {
         // Adds nothing; defers entirely to the inherited behaviour.
         super.fireEndExportValidationEventForComponent(componentName);
    }
    
    @Override
    public void fireErrorOpeningArchiveFile(Exception exception) {
        logError(Messages.getServerString("ExportStats.ErrorOpeningTarFile"), exception); 
    }
    
    @Override
    public void fireErrorInitializingExportMetadata(Exception exception) {
        logError(Messages.getServerString("ExportStats.ErrorInitializingExportMetadata"), exception); 
    }
    
    
    @Override
    public void fireItemTypeSkippedValidationErrorEvent(String packageName, String itemTypeName) {
        String pattern = Messages.getServerString("_NoId.ExportStats.ItemTypeSkipped");
        String message = NLS.bind(pattern, packageName, itemTypeName);
        logInfo("\t" + message);
    }
    
    @Override
    public void fireDifferentItemTypeStatValidationErrorEvent(ItemTypeStat dbItemTypeStat, ItemTypeStat exportItemTypeStat) {
        String pattern1 = Messages.getServerString("_NoId.ExportStats.ItemTypeExported");
        String pattern2 = Messages.getServerString("_NoId.ExportStats.NumberOfItemsExported");
        String pattern3 = Messages.getServerString("_NoId.ExportStats.NumberOfItemStatesExported");
        String itemTypeMessage = NLS.bind(pattern1, dbItemTypeStat.getItemTypeName());
        String itemCountMessage = NLS.bind(pattern2, dbItemTypeStat.getItemCount(), exportItemTypeStat.getItemCount());
        String itemStatesMessage = NLS.bind(pattern3, dbItemTypeStat.getItemStatesCount(), exportItemTypeStat.getItemStatesCount());
        logInfo("\t" + itemTypeMessage);
        logInfo("\t" + itemCountMessage);
        logInfo("\t\t" + itemStatesMessage);
    }
    /**
     * Read access to the error counters; fireItemNotFound feeds the not-found counter and the
     * retrieval, save and raw-data errors feed the rest.
     */
    public long getExportItemErrorCount() {
        return exportItemErrorCount;
    }

    public long getExportRawDataErrorCount() {
        return exportRawDataErrorCount;
    }

    public long getExportContentErrorCOunt() {
        return exportContentErrorCount;
    }
    public long getRetrieveItemHandlesErrorCount() {
        return retrieveItemHandlesErrorCount;
    }

    public long getRetrieveItemNotFoundErrorCount() {
        return retrieveItemNotFoundErrorCount;
    }

    public long getSaveItemIntoArchiveErrorCount() {
        return saveItemIntoArchiveErrorCount;
    }
}
