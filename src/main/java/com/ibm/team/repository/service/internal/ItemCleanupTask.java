/*
 * A scheduled task that, on each run, asks the item cleanup service to finish item deletions that
 * were left partly done. When it runs is handled by the AbstractAutoScheduledTask base, which
 * identifies the task by TASK_ID.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

/**
 * A task to clean up items which were only partially deleted.
 * 
 */
public class ItemCleanupTask extends AbstractAutoScheduledTask {
	
	private static final String TASK_ID = "ItemCleanupTask"; //$NON-NLS-1$
	
	@Override
	public void runTask() throws TeamRepositoryException {
		getItemCleanupService().completePartialItemDeletions();
	}
	
	@Override
	public String getTaskId() {
		return TASK_ID;
	}
	
	private IItemCleanupService getItemCleanupService() {
		return getService(IItemCleanupService.class);
	}
}
