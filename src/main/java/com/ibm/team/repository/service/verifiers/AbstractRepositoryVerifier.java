/*
 * Base for verifier services; it gives subclasses an OK IStatus tagged with this service's
 * component id and an empty message.
 */
package com.ibm.team.repository.service.verifiers;

import com.ibm.team.repository.service.AbstractService;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Representation of a verifier
 * @see com.ibm.team.repository.service.AbstractService
 */
public abstract class AbstractRepositoryVerifier extends AbstractService implements IRepositoryVerifier {
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	protected IStatus createOKStatus() {
		return new Status(IStatus.OK, getComponentId(), EMPTY_STRING);
	}
}
