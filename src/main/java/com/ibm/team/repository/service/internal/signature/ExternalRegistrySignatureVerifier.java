package com.ibm.team.repository.service.internal.signature;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.service.signature.AbstractSignatureVerifier;

/**
 * Implementation of a signature verifier for the server which
 * checks that the signature is actually the password of the user
 * according to the external user registry.
 */
public class ExternalRegistrySignatureVerifier extends AbstractSignatureVerifier {
    
    /**
     * This field is set only between activate and deactivate. While it is null, verification
     * throws instead of answering.
     */
    private IExternalUserRegistryService userRegistryService;

    private static final String INACTIVE_SERVICE_MESSAGE =
        "Attempted to use the ExternalRegistrySignatureVerifier when it was not active"; //$NON-NLS-1$

    public ExternalRegistrySignatureVerifier() {
        super();
    }

    /**
     * Super is activated first so that getService can resolve the registry service.
     */
    @Override
    protected void activate() {
        super.activate();
        userRegistryService = this.getService(IExternalUserRegistryService.class);
    }

    /**
     * The reference is cleared before super deactivates, so no call can reach a service that is
     * being released.
     */
    @Override
    protected void deactivate() {
        userRegistryService = null;
        super.deactivate();
    }

    @Override
    /**
     * Verifies the signature of the user according to the user registry
     */
    public boolean verifySignature(String userId, String signature)
        throws TeamRepositoryException
    {
        // Null arguments are rejected before the service is consulted, so the registry never sees
        // them.
        if (userId == null)
            throw new IllegalArgumentException("userId must not be null"); //$NON-NLS-1$
        if (signature == null)
            throw new IllegalArgumentException("signature must not be null"); //$NON-NLS-1$

        // Here the signature is the user's password, checked against the external registry.
        if (userRegistryService != null) {
            return userRegistryService.validateUserCredentials(userId, signature);
        }
        else {
            throw new TeamRepositoryException(INACTIVE_SERVICE_MESSAGE);
        }
    }

}
