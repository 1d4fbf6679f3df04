/*
 * Exercises ExternalUserRegistryConfigPropertyValidator on the user.registry.type property alone,
 * with the test server started once for the class. A helper returns the error message, or null
 * when the value passes. The tests check which types are accepted and which message a rejected,
 * blank or missing type gets.
 */
package com.ibm.team.repository.service.internal.userregistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.team.repository.example.TestServer;

/**
 * The rules of {@link ExternalUserRegistryConfigPropertyValidator}, with no licence key
 * installed (so LDAP is not allowed).
 */
public class ExternalUserRegistryConfigPropertyValidatorTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh validator.
     */
    private final ExternalUserRegistryConfigPropertyValidator validator = new ExternalUserRegistryConfigPropertyValidator();

    @BeforeClass
    public static void startBundle() throws Exception {
        // Runs once, before any test, so the started server is up before the validator is used.
        TestServer.get();
    }

    private String check(String type) {
        Map<String, IStatus> statuses = validator.validateProperties(
                Collections.<String, Object>singletonMap("user.registry.type", type), true); //$NON-NLS-1$
        IStatus status = statuses.get("user.registry.type"); //$NON-NLS-1$
        // Any status that is present must be an error; a warning or info status fails here rather
        // than passing as a rejection.
        assertTrue(status == null || status.getSeverity() == IStatus.ERROR);
        return status == null ? null : status.getMessage();
    }

    @Test
    public void knownTypesPassInAnyCaseAndLdapNeedsTheLicence() {
        // Mixed-case "Tomcat" and "DETECT" both pass, while "ldap" is refused with the same
        // message as an unknown type such as "NIS".
        assertEquals(null, check("Tomcat")); //$NON-NLS-1$
        assertEquals(null, check("DETECT")); //$NON-NLS-1$
        assertEquals("The user registry type must be TOMCAT or UNSUPPORTED.", check("ldap")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("The user registry type must be TOMCAT or UNSUPPORTED.", check("NIS")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void typeMustBeSet() {
        // A value of only whitespace gets the same message as a null value.
        assertEquals("The user registry type must be set.", check(" ")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("The user registry type must be set.", check(null)); //$NON-NLS-1$
    }
}
