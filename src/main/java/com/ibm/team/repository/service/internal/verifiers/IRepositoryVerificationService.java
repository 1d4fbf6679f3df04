package com.ibm.team.repository.service.internal.verifiers;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IStatus;

/**
 * Service that runs the registered repository verifiers.
 */
public interface IRepositoryVerificationService {

	/**
	 * Invokes all repository verifiers and returns the results. The result is a IStatus with possible
	 * children. The returned status represents all components. The children of this status represents
	 * each individual component's status.
	 * @param level The level of verification to perform, between 1 and 10.
	 * @return IStatus representing all the verifiers' status. The children of this status represents
	 * each individual component's status.
	 */
    IStatus verify(int level) throws TeamRepositoryException;
}
