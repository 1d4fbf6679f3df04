package com.ibm.team.repository.service.signature;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Service definition for signature verifiers
 */
public interface ISignatureVerificationService {

    /**
     * Verify presented signature for given parameters.
     */
    boolean verifySignature(String signature, String parameters) throws TeamRepositoryException;

}
