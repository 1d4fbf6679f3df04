/*
 * Combines AbstractService with ISignatureVerifier; adds no members, leaving verifySignature to
 * subclasses.
 */
package com.ibm.team.repository.service.signature;

import com.ibm.team.repository.service.AbstractService;

public abstract class AbstractSignatureVerifier extends AbstractService implements ISignatureVerifier {

}
