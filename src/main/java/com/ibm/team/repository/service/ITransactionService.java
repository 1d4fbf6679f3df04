package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.emf.ecore.EObject;

/**
 * Provides operations related to database transaction support and transactional callbacks
 * and tasks.
 */
public interface ITransactionService {
    
	/**
	 * Bit flags, so several transaction types can be combined with OR for checkValidTransaction.
	 */
	public static final int TXN_NONE = 0x1;
	public static final int TXN_READ = 0x2;
	public static final int TXN_WRITE = 0x4;
	
	/**
	 * Values for the asReadTransaction argument of runInTransaction.
	 */
	public static final boolean READ_TRANSACTION = true;
	public static final boolean READ_WRITE_TRANSACTION = false;

	/**
	 * Return the type of transaction currently in effect.
	 * 
	 * @return {@link ITransactionService#TXN_WRITE}, {@link ITransactionService#TXN_READ}, or
	 * {@link ITransactionService#TXN_NONE}.
	 */
	public int currentTransactionType();

	/**
	 * This method allows components to assert that they are running in transaction context
	 * that permit it to perform its operations.  A client has to indicate exactly what
	 * type of transaction they expect to be executing in.
	 * 
	 * @param op
	 */
	public void checkValidTransaction(int op);
	
	/**
	 * This will configure a transaction in which to run the specified runnable.
	 * 
	 * @param asReadTransaction indicates if this transaction should use read only mode
	 * @param runnable the runnable to execute
	 * 
	 * @return the result from the runnable
	 * 
	 * @throws TeamRepositoryException
	 */
	public <T> T runInTransaction(boolean asReadTransaction, ITransactionRunnable<T> runnable) throws TeamRepositoryException;
	
    /**
     * This will run the runnable in a read uncommitted transaction.
     * 
     * @param runnable the runnable block of code to run in the transaction
     * @return returns the object (if any) returned from the transaction
     */
    public <T> T runReadUncommittedTransaction(ITransactionRunnable<T> runnable) throws TeamRepositoryException; 

	/**
	 * This will queue a task for execution after the current outermost transaction.
	 * 
	 * @param className the name of the IPostOutermostTransactionTask
	 * @param runAsUserId the user id that is running this task
	 * @param managedItemHandles the managed items handles on which this transaction has executed
	 */
	public void executeTaskAfterCurrentOutermostTransaction(String className, String runAsUserId, EObject[] managedItemHandles);
	

	
}
