package com.ibm.team.links.service.internal;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.example.TestServer;

/**
 * Which component may change links of which type. Link types come from the bundles that declare
 * them on <code>com.ibm.team.links.common.linkTypes</code>; here a small bundle installed in the
 * started server declares three.
 */
public class ConstraintCheckerTest {

    /**
     * The component that defines two of the link types.
     */
    private static final String OWNER = "com.example.tracker"; //$NON-NLS-1$
    private static final String CONSTRAINED = "com.example.tracker.blocks"; //$NON-NLS-1$
    private static final String OPEN = "com.example.tracker.related"; //$NON-NLS-1$
    /**
     * Constrained, but declared without a componentId.
     */
    private static final String NO_OWNER = "com.example.tracker.mentions"; //$NON-NLS-1$

    private static Bundle bundle;

    /**
     * Installs a bundle declaring a constrained link type of {@link #OWNER}, an unconstrained one
     * and a constrained one without a defining component.
     */
    @BeforeClass
    public static void installLinkTypes() throws Exception {
        bundle = TestServer.installBundle(OWNER, " <extension point=\"com.ibm.team.links.common.linkTypes\">\n" //$NON-NLS-1$
                + "  <linkType id=\"" + CONSTRAINED + "\" componentId=\"" + OWNER + "\" constrained=\"true\"/>\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "  <linkType id=\"" + OPEN + "\" componentId=\"" + OWNER + "\" constrained=\"false\"/>\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "  <linkType id=\"" + NO_OWNER + "\" constrained=\"true\"/>\n" //$NON-NLS-1$ //$NON-NLS-2$
                + " </extension>", null, 0); //$NON-NLS-1$
    }

    /**
     * Removes the bundle again.
     */
    @AfterClass
    public static void uninstall() throws Exception {
        // Null when the install in installLinkTypes threw, so there is nothing to remove.
        if (bundle != null) {
            bundle.uninstall();
        }
    }

    @Test
    public void constrainedTypesBelongToTheirComponent() throws Exception {
        // No exception means the defining component may change its own constrained type.
        new ConstraintChecker(OWNER).checkComponentPermission(CONSTRAINED, true);
        assertDenied(new ConstraintChecker("com.example.other"), CONSTRAINED, true, //$NON-NLS-1$
                "Defining Component: " + OWNER, "Requesting Component: com.example.other"); //$NON-NLS-1$ //$NON-NLS-2$
        // a remote client has no component
        assertDenied(new ConstraintChecker(null), CONSTRAINED, false, "Requestor:  remote client"); //$NON-NLS-1$
        // unconstrained types, and constrained ones that name no component, are open to all
        new ConstraintChecker(null).checkComponentPermission(OPEN, true);
        new ConstraintChecker("com.example.other").checkComponentPermission(OPEN, true); //$NON-NLS-1$
        // Constrained with no defining component is still open to all, even a remote client.
        new ConstraintChecker(null).checkComponentPermission(NO_OWNER, true);
    }

    @Test
    public void unregisteredTypes() throws Exception {
        // saves need a registered type, deletes do not
        assertDenied(new ConstraintChecker(OWNER), "com.example.gone", true, //$NON-NLS-1$
                "Link type must be registered.", "Link Type: com.example.gone"); //$NON-NLS-1$ //$NON-NLS-2$
        ConstraintChecker checker = new ConstraintChecker(OWNER);
        // Not requiring registration lets the unregistered type pass.
        checker.checkComponentPermission("com.example.gone", false); //$NON-NLS-1$
        // the first answer for a type is kept by the checker
        checker.checkComponentPermission("com.example.gone", true); //$NON-NLS-1$
        // A type this checker has not seen yet is still refused.
        assertDenied(checker, "com.example.gone2", true, "Link type must be registered."); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static void assertDenied(ConstraintChecker checker, String linkTypeId, boolean mustBeRegistered, String... parts) {
        try {
            checker.checkComponentPermission(linkTypeId, mustBeRegistered);
            // Reaching here means the check allowed the change; the type id names the failing
            // case.
            fail(linkTypeId);
        } catch (InternalRepositoryException e) {
            for (String part : parts) {
                // Each expected part of the refusal message must appear in it.
                assertTrue(e.getMessage(), e.getMessage().contains(part));
            }
        }
    }
}
