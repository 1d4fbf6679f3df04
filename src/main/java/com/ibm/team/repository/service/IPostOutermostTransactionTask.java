/*
 * A pair of callbacks for an asynchronous task, told whether the transaction succeeded or failed.
 */
package com.ibm.team.repository.service;

import org.eclipse.emf.ecore.EObject;

public interface IPostOutermostTransactionTask extends IAsynchronousTask {

	/**
	 * batchedMode is passed only on success.
	 */
	public void transactionSucceeded(EObject[] managedItemHandles, boolean batchedMode);

	public void transactionFailed(EObject[] managedItemHandles);
	
}
