/*
 * Service-level transaction facade: runs IRepositoryRunnable work read-only, read-write,
 * read-uncommitted or exclusively, reports the current transaction's type and status, and queues
 * tasks to run after the outermost transaction.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.emf.ecore.EObject;

public interface IInternalTransactionService {
	
	public void queuePostOutermostTransactionTask(String serviceId, String key, EObject[] customStorageReferences);
	
	public int currentTransactionType();
	
	public void checkValidTransaction(int type);
	
	public <E> E runInTransaction(boolean readOnly, IRepositoryRunnable<E> op) throws TeamRepositoryException;
	public <E> E runReadUncommittedTransaction(IRepositoryRunnable<E> op) throws TeamRepositoryException;
	public <E> E runExclusive(IRepositoryRunnable<E> op) throws TeamRepositoryException;
	
	public ITransactionStatus getCurrentTransactionStatus();
}
