/*
 * Validates the signature-verification repository configuration properties. validateProperties
 * returns a map from property name to status, and only the active verifier label is checked. A
 * missing or empty label gives an error. A label that SignatureVerifierRegistry.INSTANCE does not
 * know gives only a warning. A label that is set and registered leaves the map empty.
 */
package com.ibm.team.repository.service.internal.signature;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.signature.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class SignatureVerificationPropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {

    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean runBackgroundJobs) {
        // A new map is made on every call, so an empty result means no problem was found.
        Map<String, IStatus> results = new HashMap<String, IStatus>();
        validateActiveVerifierLabel(properties, results);
        return results;
    }

    private void validateActiveVerifierLabel(Map<String, Object> properties, Map<String, IStatus> results) {
        // The cast expects a String value; a value of another type would throw ClassCastException
        // here.
        String label = (String)properties.get(SignatureVerificationService.CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL);
        if (label == null || label.length() == 0) {
            String msg =
                Messages.getClientString("_NoId.SignatureVerificationPropertyValidator.MissingActiveVerifierProperty"); //$NON-NLS-1$
            results.put(SignatureVerificationService.CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL, createError(msg));
        }
        else if (!SignatureVerifierRegistry.INSTANCE.isRegisteredVerifier(label)) {
            // This is reached when the label is set but no contribution carries it. The label is
            // bound into the message, and the problem is reported as a warning, not an error.
            String unboundMessage =
                Messages.getClientString("_NoId.SignatureVerificationPropertyValidator.UnknownSignatureValidatorLabel"); //$NON-NLS-1$
            String message = NLS.bind(unboundMessage, label);
            results.put(SignatureVerificationService.CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL, createWarning(message));
        }
    }
}
