/*
 * Declares repository export and import. An export can cover every item or only chosen item types,
 * and can run online or offline with an option to overwrite. Import can optionally purge new items
 * and preserve directories.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IMigrationService {
    /**
     * A null array, passed as the itemTypes filter by
     * IncrementalMigrationService.exportModifiedItems.
     */
    public static final String[] EXPORT_ALL_ITEMS = null;

    boolean exportRepository(String exportRepositoryPath, boolean isOnlineExport, boolean forceOverwriteExport)
            throws TeamRepositoryException;

    boolean exportRepositoryPartial(String exportRepositoryPath, String[] itemTypes, boolean isOnlineExport, boolean forceOverwriteExport)
            throws TeamRepositoryException;

    boolean importRepositoryOptionalVerify(String importRepositoryPath, boolean purgeNewItems)
            throws TeamRepositoryException;

    boolean importRepositoryOptionalVerifyPreserve(String importRepositoryPath, boolean purgeNewItems, boolean preserveDirectories)
            throws TeamRepositoryException;

    boolean importRepository(String importRepositoryPath) throws TeamRepositoryException;
}
