/*
 * Starts the server, runs a GreenMail SMTP server on a free localhost port, and points the
 * notification.mail.* settings at it through one configuration update before fetching
 * IMailerService from the OSGi services manager. The tests then send through that service and
 * inspect what GreenMail received. Both the SMTP server and the mailer are static and shared by
 * the tests, and received messages build up across them, since GreenMail is not reset in between.
 * After the class, mail is switched off again and GreenMail is stopped.
 */
package com.ibm.team.repository.service.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Arrays;

import javax.mail.SendFailedException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfigurationUpdate;
import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.service.IMailerService;

/**
 * Mail through the started server's {@link IMailerService} to a real SMTP server on localhost
 * (GreenMail), with the notification.mail.* settings changed the way the configuration admin does.
 */
public class MailerServiceTest {

    private static GreenMail smtp;
    private static IMailerService mailer;

    @BeforeClass
    public static void startSmtpAndConfigure() throws Exception {
        TestServer.get();
        // The free port is found by binding to port 0 and closing the socket, then handed to
        // GreenMail and to the mail settings alike.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)); //$NON-NLS-1$
        smtp.start();
        configure(new String[][] {{"notification.mail.enabled", "true"}, //$NON-NLS-1$ //$NON-NLS-2$
                {"notification.mail.smtp.server", "127.0.0.1"}, //$NON-NLS-1$ //$NON-NLS-2$
                {"notification.mail.smtp.server.port", String.valueOf(port)}, //$NON-NLS-1$
                {"notification.mail.from", "server@example.org"}, //$NON-NLS-1$ //$NON-NLS-2$
                {"notification.mail.from.name", "Team Server"}}); //$NON-NLS-1$ //$NON-NLS-2$
        // The service is fetched only after the update is applied.
        mailer = OsgiServicesManager.INSTANCE.getService(IMailerService.class, null);
    }

    @AfterClass
    public static void stopSmtp() throws Exception {
        // Leaves mail switched off in the server configuration once this class is done.
        configure(new String[][] {{"notification.mail.enabled", "false"}}); //$NON-NLS-1$ //$NON-NLS-2$
        // The field is still null when setup failed before GreenMail was created.
        if (smtp != null) {
            smtp.stop();
        }
    }

    /**
     * All pairs are recorded against IMailerService's configuration in one update, and nothing
     * takes effect before apply; values are passed as strings, the port included.
     */
    private static void configure(String[][] settings) throws Exception {
        ServiceConfigurationUpdate update = OsgiServicesManager.INSTANCE.createConfigurationUpdate(false);
        ServiceConfiguration configuration = OsgiServicesManager.INSTANCE.getServiceConfiguration(IMailerService.class);
        for (String[] setting : settings) {
            configuration.addUpdate(update, setting[0], setting[1]);
        }
        update.apply();
    }

    @Test
    public void mailToTwoRecipientsArrives() throws Exception {
        assertTrue(mailer.isMailEnabled());
        // Both recipients go in one comma-separated string.
        mailer.sendMail(mailer.getDefaultSender(), "ann@example.org, bob@example.org", "Build 42 is ready", //$NON-NLS-1$ //$NON-NLS-2$
                "All tests passed.", null); //$NON-NLS-1$
        // Waits up to 5000 ms for two deliveries, one per recipient mailbox.
        assertTrue(smtp.waitForIncomingEmail(5000, 2));
        // one message, delivered to each recipient's mailbox
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(2, received.length);
        for (MimeMessage message : received) {
            assertEquals("Build 42 is ready", message.getSubject()); //$NON-NLS-1$
            assertEquals(new InternetAddress("server@example.org", "Team Server"), message.getFrom()[0]); //$NON-NLS-1$ //$NON-NLS-2$
            // Each mailbox copy carries both recipients in its headers.
            assertEquals("[ann@example.org, bob@example.org]", Arrays.toString(message.getAllRecipients())); //$NON-NLS-1$
            // The body is trimmed, so a trailing line break added in transport does not fail the
            // comparison.
            assertEquals("All tests passed.", String.valueOf(message.getContent()).trim()); //$NON-NLS-1$
        }
    }

    @Test
    public void mailWithoutRecipientsIsRefused() throws Exception {
        // The count is taken first because the other test may already have filled GreenMail.
        int before = smtp.getReceivedMessages().length;
        try {
            mailer.sendMail(mailer.getDefaultSender(), "", "Nobody", "No one reads this.", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            fail("a mail without recipients was accepted"); //$NON-NLS-1$
        } catch (SendFailedException e) {
            assertEquals("No recipient addresses", e.getMessage()); //$NON-NLS-1$
        }
        // Nothing reached GreenMail after the refusal.
        assertEquals(before, smtp.getReceivedMessages().length);
    }
}
