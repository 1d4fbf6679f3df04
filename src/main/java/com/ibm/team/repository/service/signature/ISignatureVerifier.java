package com.ibm.team.repository.service.signature;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Interface for signature verifiers.
 */
public interface ISignatureVerifier {

    /**
     * Verify that the given signed data matches the given signature.
     */
    boolean verifySignature(String data, String signature) throws TeamRepositoryException;

}
