/*
 * Calls MailPropertiesValidator.validateProperties with property maps built by hand and checks the
 * returned map from property name to IStatus, rendered by describe as severity plus message. An
 * empty map means nothing was found, and each entry names the property at fault. The boolean
 * argument chooses a fast check: with true only local rules run, with false the SMTP server is
 * also contacted, but only when no local error was found. The server is started once for the class
 * before any validation runs.
 */
package com.ibm.team.repository.service.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.team.repository.example.TestServer;

/**
 * The rules of {@link MailPropertiesValidator}: what is an error, what only a warning, and when
 * the SMTP server is tried.
 */
public class MailPropertiesValidatorTest {

    /**
     * JUnit creates a new test instance per test method, so each test gets its own validator.
     */
    private final MailPropertiesValidator validator = new MailPropertiesValidator();

    @BeforeClass
    public static void startBundle() throws Exception {
        TestServer.get();
    }

    /** Mail enabled with a server and a good sender, port 25, as the declarations give it. */
    private static Map<String, Object> enabled() {
        // A mutable map is returned so each test can overwrite or add entries before validating
        // again.
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("notification.mail.enabled", Boolean.TRUE); //$NON-NLS-1$
        properties.put("notification.mail.smtp.server", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
        properties.put("notification.mail.smtp.server.port", Integer.valueOf(25)); //$NON-NLS-1$
        properties.put("notification.mail.from", "server@example.org"); //$NON-NLS-1$ //$NON-NLS-2$
        return properties;
    }

    /**
     * The status must not be null, so callers only ask for properties expected to have an entry;
     * for example an ERROR status with message "X" becomes "ERROR X", and INFO or OK become "OTHER
     * X".
     */
    private static String describe(IStatus status) {
        return (status.getSeverity() == IStatus.ERROR ? "ERROR " : status.getSeverity() == IStatus.WARNING ? "WARNING " : "OTHER ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + status.getMessage();
    }

    @Test
    public void portMustBeGivenAndNotNegative() {
        // The port is checked even with no enabled flag in the map: missing is an error, -1 is an
        // error, and 0 passes, leaving the whole result empty because nothing else is checked
        // while mail is not enabled.
        Map<String, Object> properties = new HashMap<String, Object>();
        assertEquals("ERROR This property is required.", //$NON-NLS-1$
                describe(validator.validateProperties(properties, true).get("notification.mail.smtp.server.port"))); //$NON-NLS-1$
        properties.put("notification.mail.smtp.server.port", Integer.valueOf(-1)); //$NON-NLS-1$
        assertEquals("ERROR The SMTP port is not valid.", //$NON-NLS-1$
                describe(validator.validateProperties(properties, true).get("notification.mail.smtp.server.port"))); //$NON-NLS-1$
        properties.put("notification.mail.smtp.server.port", Integer.valueOf(0)); //$NON-NLS-1$
        assertTrue(validator.validateProperties(properties, true).isEmpty());
    }

    @Test
    public void enabledMailNeedsAServerAndAValidSender() {
        Map<String, Object> properties = enabled();
        assertTrue(validator.validateProperties(properties, true).isEmpty());
        // An empty server and a sender of only a space are both errors, and the blank sender gets
        // its own message, different from a malformed address.
        properties.put("notification.mail.smtp.server", ""); //$NON-NLS-1$ //$NON-NLS-2$
        properties.put("notification.mail.from", " "); //$NON-NLS-1$ //$NON-NLS-2$
        Map<String, IStatus> statuses = validator.validateProperties(properties, true);
        assertEquals("ERROR This property is required.", describe(statuses.get("notification.mail.smtp.server"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("ERROR The sender address is missing.", describe(statuses.get("notification.mail.from"))); //$NON-NLS-1$ //$NON-NLS-2$
        // The text after the colon varies with the address, so only the prefix is compared.
        properties.put("notification.mail.from", "server@@example.org"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(describe(validator.validateProperties(properties, true).get("notification.mail.from")) //$NON-NLS-1$
                .startsWith("ERROR The address is not valid: ")); //$NON-NLS-1$
        // with mail disabled, none of this is checked
        properties.put("notification.mail.enabled", Boolean.FALSE); //$NON-NLS-1$
        // Port 25 is still in the map and still valid, so the result is empty even though the port
        // rule applies regardless of the flag.
        assertTrue(validator.validateProperties(properties, true).isEmpty());
    }

    @Test
    public void userWithoutPasswordAndEmptyWhitelistAreWarnings() {
        // Exactly two entries and both warnings: a password of only spaces counts as missing, and
        // an empty whitelist counts as no allowed address, while neither keeps the settings from
        // passing as errors.
        Map<String, Object> properties = enabled();
        properties.put("notification.mail.smtp.user", "mailer"); //$NON-NLS-1$ //$NON-NLS-2$
        properties.put("notification.mail.smtp.password", "  "); //$NON-NLS-1$ //$NON-NLS-2$
        properties.put("notification.mail.restrict_to_whitelist", Boolean.TRUE); //$NON-NLS-1$
        properties.put("notification.mail.whitelist", ""); //$NON-NLS-1$ //$NON-NLS-2$
        Map<String, IStatus> statuses = validator.validateProperties(properties, true);
        assertEquals(2, statuses.size());
        assertEquals("WARNING A user name is set but the password is missing.", describe(statuses.get("notification.mail.smtp.password"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("WARNING Mail is restricted to the allowed addresses, but no address is allowed.", //$NON-NLS-1$
                describe(statuses.get("notification.mail.whitelist"))); //$NON-NLS-1$
    }

    @Test
    public void unreachableServerIsAWarningAndOnlyTriedWhenNotFast() throws Exception {
        // Binding to port 0 lets the operating system pick a free port; the socket is closed when
        // the try block ends, leaving a port with no listener.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Map<String, Object> properties = enabled();
        properties.put("notification.mail.smtp.server.port", Integer.valueOf(closedPort)); //$NON-NLS-1$
        // With fast set, the server is not contacted, so the closed port goes unnoticed.
        assertTrue(validator.validateProperties(properties, true).isEmpty());
        // Without fast, the failed connection is reported as a warning under the server property,
        // not as an error.
        Map<String, IStatus> statuses = validator.validateProperties(properties, false);
        assertEquals(1, statuses.size());
        assertTrue(describe(statuses.get("notification.mail.smtp.server")), //$NON-NLS-1$
                describe(statuses.get("notification.mail.smtp.server")).startsWith("WARNING The mail server could not be contacted: ")); //$NON-NLS-1$ //$NON-NLS-2$
        // an error found locally means the server is not tried at all
        properties.put("notification.mail.from", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // The count stays at 1 rather than 2: the sender error alone, with no connection warning.
        assertEquals(1, validator.validateProperties(properties, false).size());
    }
}
