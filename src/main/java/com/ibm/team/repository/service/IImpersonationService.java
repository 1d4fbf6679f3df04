/*
 * Runs caller code under another contributor's identity, either as a task with no result or as a
 * callable that returns one.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Simple service to run a Runnable as another user.  
 */
public interface IImpersonationService {
    
    /**
     * Unlike Runnable, run may throw any checked exception.
     */
    interface ImpersonationRunnable {
        void run() throws Exception;
    }
    
	public void runAs(IContributorHandle handle, ImpersonationRunnable runnable) throws TeamRepositoryException, ExecutionException;
	
	/**
	 * Returns the callable's result, typed by T.
	 */
	public <T> T callAs(IContributorHandle handle, Callable<T> callable) throws TeamRepositoryException, ExecutionException;

}
