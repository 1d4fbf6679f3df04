package com.ibm.team.repository.service.internal.verifiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.service.verifiers.AbstractRepositoryVerifier;

/**
 * Verifying the repository: the level must lie from 1 to 10, and each verifier that a bundle
 * contributes on <code>com.ibm.team.repository.service.verifiers</code> reports its status in the
 * answer.
 */
public class RepositoryVerificationServiceTest {

    /** A verifier that finds a damaged item at every level above 5. */
    public static class Verifier extends AbstractRepositoryVerifier {
        /**
         * Level 7 warns and level 5 does not, so the two levels the tests use sit on either side
         * of the boundary.
         */
        public IStatus verify(int level) {
            return level > 5 ? new Status(IStatus.WARNING, getComponentId(), "1 damaged item at level " + level) : createOKStatus(); //$NON-NLS-1$
        }
    }

    @Test
    public void levelsOutsideOneToTenAreRefused() throws Exception {
        // 0 and 11 are the first values outside 1 to 10, so both bounds are checked.
        for (int level : new int[] {0, 11}) {
            try {
                service().verify(level);
                // This is reached only if verify returned instead of throwing; the failure message
                // names the level that was accepted.
                fail(Integer.toString(level));
            } catch (IllegalArgumentException e) {
                assertEquals("The verification level must be a number from 1 to 10.", e.getMessage()); //$NON-NLS-1$
            }
        }
    }

    @Test
    public void contributedVerifierReportsItsStatus() throws Exception {
        // The componentId given here is what the status reports as its plugin, checked below.
        Bundle bundle = TestServer.installBundle("com.example.verifier", "<extension point=\"com.ibm.team.repository.service.verifiers\">" //$NON-NLS-1$ //$NON-NLS-2$
                + "<repositoryVerifier><extensionService componentId=\"com.example.verifier\" implementationClass=\"" //$NON-NLS-1$
                + Verifier.class.getName() + "\"/></repositoryVerifier></extension>", RepositoryVerifierRegistry.INSTANCE, 1); //$NON-NLS-1$
        // The bundle is uninstalled even when an assertion fails, so the verifier does not stay
        // registered for later tests.
        try {
            IStatus answer = service().verify(7);
            // the repository's own verifier needs the database, which is refused: it is skipped
            assertEquals(1, answer.getChildren().length);
            assertEquals(IStatus.WARNING, answer.getSeverity());
            assertEquals("com.example.verifier", answer.getChildren()[0].getPlugin()); //$NON-NLS-1$
            assertEquals("1 damaged item at level 7", answer.getChildren()[0].getMessage()); //$NON-NLS-1$
            // Level 5 is not above 5, so the same verifier gives OK here.
            assertEquals(IStatus.OK, service().verify(5).getSeverity());
        } finally {
            bundle.uninstall();
        }
    }

    private static IRepositoryVerificationService service() throws Exception {
        // This is called for its effect before the lookup; its result is not used.
        TestServer.get();
        return (IRepositoryVerificationService) OsgiServicesManager.INSTANCE.getService(IRepositoryVerificationService.class.getName());
    }
}
