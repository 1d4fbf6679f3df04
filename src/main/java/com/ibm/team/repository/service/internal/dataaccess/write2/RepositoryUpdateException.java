/*
 * Repository exception for a failed write: one constructor formats the bundled failed-update
 * message with the feature path and keeps the cause, and the other takes a ready message.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;

public class RepositoryUpdateException extends InternalRepositoryException {

	static final String FAILED_UPDATE_MSG = Messages
			.getServerString("RepositoryUpdateException.failedUpdate");

	public RepositoryUpdateException(String featurePath, Throwable cause) {
		super(NLS.bind(FAILED_UPDATE_MSG, featurePath), cause);
	}

	public RepositoryUpdateException(String generatedRow) {
		super(generatedRow);
	}

	private static final long serialVersionUID = -3831386451512340097L;

}
