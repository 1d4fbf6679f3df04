/*
 * Runs IRepositoryRunnable callbacks in read-only, read-write, read-uncommitted or exclusive
 * transactions, each callback receiving the data mediator, and reports the current transaction's
 * type and status.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;

import org.eclipse.emf.ecore.EObject;

/**
 * Provides the transaction (read/write/exclusive) api & encapsulate the DB
 */
public interface IRepositoryDatabase {
	
    /**
     * Transaction types are single-bit flags, NONE 1, READ 2, WRITE 4 and READ_UNCOMMITTED 8, so
     * they can be ORed into a mask, e.g. READ | WRITE is 6.
     */
    public static final byte TXN_NONE = 1 << 0;
    public static final byte TXN_READ = 1 << 1;
    public static final byte TXN_WRITE = 1 << 2;
    public static final byte TXN_READ_UNCOMMITTED = 1 << 3;
	
	public <E> E runInTransaction(boolean readOnly, IRepositoryRunnable<E> op) throws TeamRepositoryException;
	public <E> E runInReadUncommittedTransaction(IRepositoryRunnable<E> op) throws TeamRepositoryException;
	public <E> E runExclusive(IRepositoryRunnable<E> op) throws TeamRepositoryException;
	
	// queues a task to run after the outermost transaction completes
	public boolean queuePostOutermostTransactionTask(String serviceId, String key, EObject[] customStorageReferences);
	
	public byte currentTransactionType();
	
	public ITransactionStatus getCurrentTransactionStatus();
		
	public IDbProvider getDbProvider();  
}
