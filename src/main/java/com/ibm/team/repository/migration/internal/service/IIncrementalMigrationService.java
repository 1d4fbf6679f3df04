/*
 * Declares the incremental export call: it writes an archive of changes made since an earlier
 * exported archive.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IIncrementalMigrationService
{
	boolean exportModifiedItems(String exportRepositoryPath, String previousTarFilePath, boolean isOnlineExport, boolean forceOverwriteExport) throws TeamRepositoryException;
}
