/*
 * Exports only the items changed or deleted inside a time window, reusing the export steps of
 * MigrationService. exportModifiedItems records the online flag and the earlier archive's path,
 * then starts a partial export. In performPreExport the window's start is taken from the end time
 * stored in the earlier archive, minus an overlap; the end is set to now and written into the new
 * archive. For each type, a ".deleted" entry is written per deleted item, then modified items are
 * written by kind, skipping any already deleted. The exportStartTime and exportEndTime fields are
 * shared by every query, so performPreExport must run before any per-type export.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarInputStream;
import com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.util.MigrationUtil;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class IncrementalMigrationService extends MigrationService implements IIncrementalMigrationService {

    /**
     * Lower bound of the window. It stays unchanged (null at first) if the earlier archive cannot
     * be read or has no end-time entry.
     */
    private Timestamp     exportStartTime;

    /**
     * Set by exportModifiedItems and opened by performPreExport; null until the first call.
     */
    private String        previousExportedTarFilePath = null;

    public IncrementalMigrationService()
    {
        super();
    }

    /**
     * The fields are set before the export starts because getExportType, shouldExportRawData and
     * performPreExport read them during it.
     */
    public boolean exportModifiedItems(String exportRepositoryPath, String previousTarFilePath, boolean isOnlineExport, boolean forceOverwriteExport) throws TeamRepositoryException
    {
        this.isOnlineExport = isOnlineExport;
        this.previousExportedTarFilePath = previousTarFilePath;
        boolean success = exportRepositoryPartial(exportRepositoryPath, EXPORT_ALL_ITEMS, forceOverwriteExport);
        return success;
    }

    protected String getExportType()
    {
        if (isOnlineExport)
        {
            return "incrementalOnlineExport";
        }
        else
        {
            return "incrementalOfflineExport";
        }
    }

    /**
     * Raw data is exported only for offline incremental exports.
     */
    protected boolean shouldExportRawData()
    {
        return !isOnlineExport;
    }

    protected boolean shouldValidateExport()
    {
        return false;
    }
    
    /**
     * Example: if the earlier archive holds 10000000 and the default overlap of 1800000 ms
     * applies, the window starts at 8200000. The end is the current time. The overlap makes the
     * new window start before the earlier one ended.
     */
    protected void performPreExport(TarOutputStream tarOutputStream) throws TeamRepositoryException
    {
        TarInputStream tarInputStream = null;

        try
        {
            FileInputStream fileInputStream = new FileInputStream(previousExportedTarFilePath);
            tarInputStream = new TarInputStream(fileInputStream);
            TarEntry tarEntry = null;

            String tarEntryName;
            while ((tarEntry = tarInputStream.getNextEntry()) != null)
            {
                tarEntryName = tarEntry.getName();
                // Only the first matching entry is used; the break stops the scan.
                if (isExportEndTime(tarEntryName))
                {
                    InputStream dataInputStream = getDataFromArchiveInputStream(tarInputStream, tarEntry);

                    // A single read of up to 200 bytes is taken as the whole value. It is parsed
                    // as decimal milliseconds, and a NumberFormatException is not caught here.
                    byte[] buffer = new byte[200];
                    int readBytes = dataInputStream.read(buffer, 0, 200);
                    String s = new String(buffer, 0, readBytes);
                    long initialExportEndTime = Long.parseLong(s);
                    long overlapInterval = getOverlapInterval();
                    long timeStampValue = initialExportEndTime - overlapInterval;
                    exportStartTime = new Timestamp(timeStampValue);

                    // A configured test start time replaces the computed one, but only when an
                    // end-time entry was found.
                    setExportStartTimeForMigrationTesting();
                    break;
                }
            }
        }
        catch (IOException e)
        {
            // The failure is reported as an event and the export goes on, keeping the earlier
            // value of exportStartTime.
            MigrationEventDispatcher.INSTANCE.fireCannotReadArchiveError(previousExportedTarFilePath, e);
        }
        finally
        {
            try
            {
                if (tarInputStream != null)
                {
                    tarInputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // The end time is taken only after the earlier archive has been read. The same value goes
        // into the field used by the queries and into the new archive.
        long value = System.currentTimeMillis();
        exportEndTime = new Timestamp(value);
        writeExportEndTimeToArchive(value, tarOutputStream);
    }

    /**
     * The overlap in milliseconds comes from a repository property. The default is 30 * 60 * 1000
     * = 1800000. A value that is not numeric throws NumberFormatException.
     */
    private long getOverlapInterval()
    {
        String overlap = RepositoryServiceProperties.INSTANCE.getProperty(
                "com.ibm.team.repository.service.internal.migration.overlapInterval", null);

        if (overlap != null)
        {
            return Long.parseLong(overlap);
        }
        else
            return 30 * 60 * 1000; // default overlap is half an hour.
    }

    private void setExportStartTimeForMigrationTesting()
    {
        String exportStartTimeForTest = getExportStartTimeForMigrationTesting();

        if (exportStartTimeForTest == null)
        {
            return;
        }

        long exportStartTimeAsLong = Long.parseLong(exportStartTimeForTest);
        exportStartTime = new Timestamp(exportStartTimeAsLong);
    }

    /**
     * Returns null when the property is not set, which leaves the computed start in place.
     */
    private String getExportStartTimeForMigrationTesting()
    {
        String exportStartTimeForTest = RepositoryServiceProperties.INSTANCE.getProperty(
                "com.ibm.team.repository.service.internal.migration.exportStartTime", null);

        return exportStartTimeForTest;
    }

    /**
     * Deletions go first so their ids can be excluded from the modified items.
     */
    protected void exportItemsForType(ItemType itemType, OutputStream archiveOutputStream)
    {
        UUID[] deletedItemIds = exportDeletedItemsForType(itemType, archiveOutputStream);
        exportModifiedItemsForType(itemType, deletedItemIds, archiveOutputStream);
    }

    /**
     * Returns the ids as found, null or empty included, so the caller can filter with them.
     */
    private UUID[] exportDeletedItemsForType(ItemType itemType, OutputStream archiveOutputStream)
    {
        String itemTypePath = MigrationUtil.INSTANCE.getItemTypePath(itemType);
        UUID[] deletedItemIds = findDeletedItemIdsForType(itemType);

        if (deletedItemIds == null || deletedItemIds.length == 0)
        {
            return deletedItemIds;
        }

        for (UUID deletedItemId : deletedItemIds)
        {
            exportDeletedItem(deletedItemId, itemType, itemTypePath, archiveOutputStream);
        }

        return deletedItemIds;
    }

    /**
     * If the query fails, an error event is fired and null is returned; callers treat that like no
     * deletions.
     */
    protected UUID[] findDeletedItemIdsForType(ItemType itemType) {
        try {
            return this.repositoryImportService.findDeletedItemsForType(itemType, exportStartTime, exportEndTime);
        } catch (TeamRepositoryException e) {
            fireRetrieveItemHandlesError(itemType, e);
        }
        return null;
    }

    /**
     * A failure is reported for this item only, so the loop goes on. The end event fires even on
     * failure.
     */
    private void exportDeletedItem(UUID deletedItemId, IItemType itemType, String itemTypePath, OutputStream archiveOutputStream)
    {
        try
        {
            fireBeginExportItemEvent(itemType, deletedItemId);
            fetchAndWriteDeletedItem(deletedItemId, itemTypePath, archiveOutputStream);
        }
        catch (Exception exception)
        {
            fireRetrieveItemHandlesError(itemType, exception);
        }
        finally
        {
            fireEndExportItemEvent(itemType, deletedItemId);
        }
    }

    /**
     * The entry written carries only the path, which marks the item as deleted.
     */
    private void fetchAndWriteDeletedItem(UUID itemId, String itemTypePath, OutputStream archiveOutputStream) throws TeamRepositoryException
    {
        String deletedItemPath = constructDeletedItemPath(itemTypePath, itemId);

        try
        {
            addArchiveEntry(archiveOutputStream, deletedItemPath);
        }
        catch (IOException e)
        {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Example: itemTypePath "t/p" and uuid value "_a1" give "t/p/_a1.deleted".
     */
    private String constructDeletedItemPath(String itemTypePath, UUID itemId)
    {
        StringBuffer itemPath = new StringBuffer(150);
        itemPath.append(itemTypePath);
        itemPath.append("/");
        itemPath.append(itemId.getUuidValue());
        itemPath.append(".").append("deleted");
        return itemPath.toString();
    }

    /**
     * An item deleted inside the window is skipped even if it was also modified. The check
     * compares uuid strings with a linear search through the list.
     */
    private void exportModifiedItemsForType(ItemType itemType, UUID[] deletedItemIdsArray, OutputStream archiveOutputStream)
    {
        String itemTypePath = MigrationUtil.INSTANCE.getItemTypePath(itemType);
        List<String> deletedItemIds = constructList(deletedItemIdsArray);
        UUID[] modifiedItemIds = findModifiedItemIdsForType(itemType);

        if (modifiedItemIds == null || modifiedItemIds.length == 0)
        {
            return;
        }
        
        try
        {
            for (UUID modifiedItemId : modifiedItemIds)
            {
                if (!deletedItemIds.contains(modifiedItemId.getUuidValue()))
                    exportModifiedItem(itemType, itemTypePath, modifiedItemId, archiveOutputStream);
            }
        } finally {
            modifiedItemIds = null;
        }
    }

    /**
     * Returns an empty list rather than null so the contains check needs no null test.
     */
    private List<String> constructList(UUID[] itemIds)
    {
        if (itemIds == null || itemIds.length == 0)
        {
            return new ArrayList<String>(0);
        }

        List<String> itemIdsAsString = new ArrayList<String>(itemIds.length);

        for (UUID itemId : itemIds)
        {
            itemIdsAsString.add(itemId.getUuidValue());
        }

        return itemIdsAsString;
    }

    /**
     * If the query fails, an error event is fired and null is returned; the caller then writes
     * nothing for this type.
     */
    private UUID[] findModifiedItemIdsForType(ItemType itemType) {
        try {
            return this.repositoryImportService.findItemIdsModifiedBetweenForType(itemType, this.exportStartTime, this.exportEndTime);
        } catch (TeamRepositoryException e) {
            fireRetrieveItemHandlesError(itemType, e);
        }
        return null;
    }

    /**
     * There is no catch here, because fetchAndWriteModifiedItem already catches and reports its
     * own errors.
     */
    private void exportModifiedItem(IItemType itemType, String itemTypePath, UUID modifiedItemId, OutputStream archiveOutputStream)
    {
        try
        {
            fireBeginExportItemEvent(itemType, modifiedItemId);
            fetchAndWriteModifiedItem(modifiedItemId, itemType, itemTypePath, archiveOutputStream);
        }
        finally
        {
            fireEndExportItemEvent(itemType, modifiedItemId);
        }
    }

    /**
     * Kinds are tested in order: simple, then auditable, then unmanaged. A type that matches none
     * of them writes nothing. Any exception is reported against this item id only.
     */
    private void fetchAndWriteModifiedItem(UUID itemId, IItemType itemType, String itemTypePath, OutputStream archiveOutputStream)
    {
        try
        {
            if (itemType.isSimple())
            {
                // A simple item is written from a handle with a null state id instead of a list of
                // states.
                IItemHandle itemHandle = itemType.createItemHandle(itemId, null);
                fetchAndWriteSimpleItem(itemHandle, itemTypePath, archiveOutputStream);
            }
            else if (itemType.isAuditable())
            {
                fetchAndWriteModifiedAuditable(itemId, itemType, itemTypePath, archiveOutputStream);
            }
            else if (itemType.isUnmanaged())
            {
                fetchAndWriteModifiedVersionable(itemId, itemType, itemTypePath, archiveOutputStream);
            }
        }
        catch (Exception exception)
        {
            fireRetrieveItemError(itemId, exception);
        }
    }

    /**
     * The first state is written with the flag set to true and every later state with false. If
     * the first state is null, nothing is written.
     */
    private void fetchAndWriteModifiedAuditable(UUID itemId, IItemType itemType, String itemTypePath, OutputStream archiveOutputStream) throws TeamRepositoryException
    {
        IItemHandle[] modifiedAuditableStates = this.repositoryImportService.fetchModifiedStates(itemType, itemId, this.exportStartTime, this.exportEndTime);
        if (modifiedAuditableStates == null || modifiedAuditableStates.length == 0 || modifiedAuditableStates[0] == null)  {
            return;
        }

        fetchAndWriteAuditableState(modifiedAuditableStates[0], itemTypePath, archiveOutputStream, true);
        for (int i = 1; i < modifiedAuditableStates.length; i++)
            fetchAndWriteAuditableState(modifiedAuditableStates[i], itemTypePath, archiveOutputStream, false);
    }

    /**
     * Every state in the window is written the same way, with no flag for the first.
     */
    private void fetchAndWriteModifiedVersionable(UUID itemId, IItemType itemType, String itemTypePath, OutputStream archiveOutputStream) throws TeamRepositoryException
    {
        IItemHandle[] allVersionableStates = this.repositoryImportService.fetchModifiedStates(itemType, itemId, this.exportStartTime, this.exportEndTime);
        if (allVersionableStates == null || allVersionableStates.length == 0) {
            return;
        }

        for (int i = 0; i < allVersionableStates.length; i++)
            fetchAndWriteVersionableState(allVersionableStates[i], itemTypePath, archiveOutputStream);
    }
}
