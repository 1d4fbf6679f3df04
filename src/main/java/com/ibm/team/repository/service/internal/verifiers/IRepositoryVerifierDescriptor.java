package com.ibm.team.repository.service.internal.verifiers;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;

/**
 * Descriptor to register {@link IRepositoryVerifier} with.
 */
public interface IRepositoryVerifierDescriptor {

	/** The Repository Verifier extension element name */
	public final static String ELEMENT = "repositoryVerifier"; //$NON-NLS-1$

	/**
	 * Returns the descriptor.
	 * @return The IExtensionServiceElementDescriptor defining
	 * the IRepositoryVerifier.
	 */
	public IExtensionServiceElementDescriptor<IRepositoryVerifier> getExtensionServiceElementDescriptor();
}
