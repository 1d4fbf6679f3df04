/*
 * Work unit for the transaction runners: gets the data mediator, returns E.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IRepositoryRunnable<E> {
	
	public E run(IRepositoryDataMediator m) throws TeamRepositoryException;
	
}
