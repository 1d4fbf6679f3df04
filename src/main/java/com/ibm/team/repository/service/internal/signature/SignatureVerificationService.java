package com.ibm.team.repository.service.internal.signature;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.signature.ISignatureVerificationService;
import com.ibm.team.repository.service.signature.ISignatureVerifier;

/**
 *
 * {@link IService} which returns signature validation
 * based on contributions to the <code>signatureVerifier</code> extension point.
 *
 * Note that this implementation delegates to the signatureVerifier whose
 * label matches the value of the "active.verifier.label" service property.
 *
 * This service is <b>not</b> meant to be public API.
 *
 */
public class SignatureVerificationService extends AbstractService implements
        ISignatureVerificationService {

    /**
     * The value selects a verifier by the label attribute of its signatureVerifier contribution.
     */
    public static final String CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL = "active.verifier.label"; //$NON-NLS-1$

    private static final String COULD_NOT_INSTANTIATE_VERIFIER_MSG =
        "There was a problem instantiating a signature verifier.  See server log for details"; //$NON-NLS-1$

    public SignatureVerificationService() {
        super();
    }

    @Override
    protected void activate() {
        // The registry starts after super activation and stops before super deactivation, so it is
        // live exactly while the service is active.
        super.activate();
        SignatureVerifierRegistry.INSTANCE.start();
    }

    @Override
    protected void deactivate() {
        SignatureVerifierRegistry.INSTANCE.stop();
        super.deactivate();
    }

    @Override
    public boolean verifySignature(String userId, String signature)
        throws TeamRepositoryException
    {
        // Null arguments are rejected before any verifier is looked up.
        if (userId == null)
            throw new IllegalArgumentException("userId must not be null"); //$NON-NLS-1$
        if (signature == null)
            throw new IllegalArgumentException("signature must not be null"); //$NON-NLS-1$
        // The label is read on every call, so a configuration change applies without reactivation.
        // An unknown label makes getVerifier throw.
        ISignatureVerifier verifier =
            SignatureVerifierRegistry.INSTANCE.getVerifier(getLabelConfigProperty());
        // null here means the contribution exists but could not be instantiated.
        if (verifier != null) {
            return verifier.verifySignature(userId, signature);
        }
        else {
            throw new TeamRepositoryException(COULD_NOT_INSTANTIATE_VERIFIER_MSG);
        }
    }

    private String getLabelConfigProperty() {
        return getStringConfigProperty(CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL);
    }

}
