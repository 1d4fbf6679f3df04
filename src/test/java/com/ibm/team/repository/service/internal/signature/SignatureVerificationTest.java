package com.ibm.team.repository.service.internal.signature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.service.signature.ISignatureVerificationService;

/**
 * E-signatures through the verifier the settings name (active.verifier.label): the signature is
 * the user's password in the configured user registry. The service has no REST face, so it is
 * called as the started server registered it.
 */
public class SignatureVerificationTest {

    @Test
    public void theConfiguredVerifierChecksThePasswordInTheRegistry() throws Exception {
        TestServer.get();
        ISignatureVerificationService service = OsgiServicesManager.INSTANCE.getServiceByClass(ISignatureVerificationService.class);
        // Only the right password verifies. A wrong password and an unknown user both give false,
        // not an exception.
        assertTrue(service.verifySignature("alice", "alice")); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(service.verifySignature("alice", "wrong")); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(service.verifySignature("nobody", "alice")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void onlyDeclaredVerifiersAreFound() throws Exception {
        TestServer.get();
        // Fetched only for its side effect; the result is unused.
        OsgiServicesManager.INSTANCE.getServiceByClass(ISignatureVerificationService.class);
        assertTrue(SignatureVerifierRegistry.INSTANCE.isRegisteredVerifier("externalUserRegistry")); //$NON-NLS-1$
        try {
            // An undeclared label throws, and the message names the label.
            SignatureVerifierRegistry.INSTANCE.getVerifier("undeclared"); //$NON-NLS-1$
            fail("an undeclared label"); //$NON-NLS-1$
        } catch (TeamRepositoryException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("undeclared")); //$NON-NLS-1$
        }
    }
}
