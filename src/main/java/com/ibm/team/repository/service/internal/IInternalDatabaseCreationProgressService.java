package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IInternalDatabaseCreationProgressService {

	/**
	 * Tell the tracking service that the given thread has failed
	 * @param t
	 * @param e
	 */
	public void reportFailure(Thread t, Throwable e);

	/**
	 * Registers the thread so that its progress is tracked; a failure is reported through
	 * reportFailure.
	 */
	public void trackProgress(Thread t) throws TeamRepositoryException;
	
}
