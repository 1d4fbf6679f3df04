package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.MailSender;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail through the SMTP server of the notification.mail.* configuration properties. When
 * notification.mail.restrict_to_whitelist is set, only recipients matching an entry of
 * notification.mail.whitelist (comma separated; "*" matches any text, and an entry without "@"
 * names a domain) get mail.
 */
public class MailerService extends AbstractService implements IMailerService {

    static final String ENABLED = "notification.mail.enabled"; //$NON-NLS-1$
    static final String SERVER = "notification.mail.smtp.server"; //$NON-NLS-1$
    static final String PORT = "notification.mail.smtp.server.port"; //$NON-NLS-1$
    static final String USER = "notification.mail.smtp.user"; //$NON-NLS-1$
    static final String PASSWORD = "notification.mail.smtp.password"; //$NON-NLS-1$
    static final String STARTTLS = "notification.mail.smtp.starttls"; //$NON-NLS-1$
    static final String FROM = "notification.mail.from"; //$NON-NLS-1$
    static final String FROM_NAME = "notification.mail.from.name"; //$NON-NLS-1$
    static final String REPLY_TO = "notification.mail.replyto"; //$NON-NLS-1$
    static final String RESTRICT_TO_WHITELIST = "notification.mail.restrict_to_whitelist"; //$NON-NLS-1$
    static final String WHITELIST = "notification.mail.whitelist"; //$NON-NLS-1$

    static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

    /**
     * Creates a mail session for an SMTP server.
     *
     * @param server the host name of the server
     * @param port the port, or null for the default
     * @param useTLS whether to switch to TLS with STARTTLS; null means no
     * @return the session
     */
    public static Session createSession(String server, Integer port, Boolean useTLS) {
        Properties properties = new Properties();
        properties.setProperty("mail.transport.protocol", "smtp"); //$NON-NLS-1$ //$NON-NLS-2$
        if (server != null) {
            properties.setProperty("mail.smtp.host", server); //$NON-NLS-1$
        }
        if (port != null) {
            properties.setProperty("mail.smtp.port", port.toString()); //$NON-NLS-1$
        }
        if (Boolean.TRUE.equals(useTLS)) {
            // Requiring STARTTLS makes the connection fail when the server does not offer it,
            // instead of going on without TLS.
            properties.setProperty("mail.smtp.starttls.enable", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            properties.setProperty("mail.smtp.starttls.required", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // getInstance creates a new session each time rather than the shared default, so each
        // session has its own properties.
        return Session.getInstance(properties);
    }

    /**
     * Connects to the SMTP server of a session, logging in when a user is given.
     *
     * @param session the session
     * @param server the host name of the server
     * @param user the user, or null (or blank) for no login
     * @param password the password of the user
     * @return the connected transport, to be closed by the caller
     * @throws MessagingException if the server cannot be reached or the login fails
     */
    public static Transport getConnectedTransport(Session session, String server, String user, String password)
            throws MessagingException {
        Transport transport = session.getTransport("smtp"); //$NON-NLS-1$
        // A blank user connects without a login, using the host and port of the session
        // properties.
        if (user == null || user.trim().length() == 0) {
            transport.connect();
        } else {
            // Set on the session's own properties before connecting, so the transport
            // authenticates.
            session.getProperties().setProperty("mail.smtp.auth", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            transport.connect(server, user, password);
        }
        return transport;
    }

    /**
     * Mail is enabled when the enabled property is set and the server and from address are given.
     */
    public boolean isMailEnabled() {
        // All three are required; a server or from address of only spaces counts as missing.
        return Boolean.TRUE.equals(getBooleanConfigProperty(ENABLED)) && !isBlank(getStringConfigProperty(SERVER))
                && !isBlank(getStringConfigProperty(FROM));
    }

    /**
     * The sender of the from address, name and reply-to address of the configuration.
     */
    public MailSender getDefaultSender() {
        String replyTo = getStringConfigProperty(REPLY_TO);
        try {
            // A blank reply-to means none. An invalid configured address surfaces as an
            // IllegalStateException, not a checked exception.
            return new MailSender(isBlank(replyTo) ? null : replyTo, getStringConfigProperty(FROM_NAME),
                    getStringConfigProperty(FROM));
        } catch (MessagingException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** {@inheritDoc} */
    public void sendMultipartMail(MailSender sender, String recipient, String subject, Multipart multipart,
            String mimeSubtype) throws MessagingException {
        MimeMessage message = newMessage(sender, recipient, subject);
        // The subtype applies only to a MimeMultipart; any other Multipart is sent as it is.
        if (mimeSubtype != null && multipart instanceof MimeMultipart) {
            ((MimeMultipart) multipart).setSubType(mimeSubtype);
        }
        message.setContent(multipart);
        send(message);
    }

    /** {@inheritDoc} */
    public void sendMail(MailSender sender, String recipient, String subject, String body, String mimeSubType)
            throws MessagingException {
        MimeMessage message = newMessage(sender, recipient, subject);
        // The body is always encoded as UTF-8; the subtype defaults to "plain".
        message.setText(body, UTF_8, mimeSubType == null ? "plain" : mimeSubType); //$NON-NLS-1$
        send(message);
    }

    /** {@inheritDoc} */
    public void sendRawMail(InputStream is) throws MessagingException, IOException {
        // Raw mail is parsed as it is, but it still passes the enabled check and the whitelist.
        send(new MimeMessage(newSession(), is));
    }

    private MimeMessage newMessage(MailSender sender, String recipient, String subject) throws MessagingException {
        MimeMessage message = new MimeMessage(newSession());
        message.setFrom(sender.getFrom());
        if (sender.getReplyTo() != null) {
            message.setReplyTo(new Address[] {sender.getReplyTo()});
        }
        // The recipient may be a comma-separated list of addresses.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
        message.setSubject(subject, UTF_8);
        message.setSentDate(new Date());
        return message;
    }

    private Session newSession() {
        return createSession(getStringConfigProperty(SERVER), getIntegerConfigProperty(PORT),
                getBooleanConfigProperty(STARTTLS));
    }

    /**
     * Sends a message to those of its recipients the whitelist allows.
     *
     * @throws SendFailedException when the message names no recipient
     */
    private void send(MimeMessage message) throws MessagingException {
        // Checked at send time, so messages can be built while mail is disabled but cannot be
        // sent.
        if (!isMailEnabled()) {
            throw new MessagingException("Sending mail is not enabled on this server."); //$NON-NLS-1$
        }
        Address[] all = message.getAllRecipients();
        if (all == null || all.length == 0) {
            // as javax.mail's Transport.send: a mail without recipients is refused, not dropped
            throw new SendFailedException("No recipient addresses"); //$NON-NLS-1$
        }
        // Only the envelope is narrowed; the To header still names every recipient.
        Address[] recipients = allowedRecipients(all);
        // When no recipient is allowed, the mail is dropped with a log entry, not an error.
        if (recipients.length == 0) {
            getLog().info("No recipient of the mail is allowed by the mail whitelist; the mail is not sent."); //$NON-NLS-1$
            return;
        }
        // Headers must be updated here, since sendMessage, unlike Transport.send, does not save
        // changes itself.
        message.saveChanges();
        Session session = newSession();
        Transport transport = getConnectedTransport(session, getStringConfigProperty(SERVER),
                getStringConfigProperty(USER), getStringConfigProperty(PASSWORD));
        try {
            transport.sendMessage(message, recipients);
        } finally {
            // Closed even when sending fails, so the connection is not left open.
            transport.close();
        }
    }

    private Address[] allowedRecipients(Address[] recipients) {
        if (recipients == null) {
            return new Address[0];
        }
        if (!Boolean.TRUE.equals(getBooleanConfigProperty(RESTRICT_TO_WHITELIST))) {
            return recipients;
        }
        List<Pattern> patterns = new ArrayList<Pattern>();
        String whitelist = getStringConfigProperty(WHITELIST);
        if (whitelist != null) {
            // An entry is trimmed and lower-cased, and empty entries are skipped. A restricted
            // whitelist that is empty or unset allows no one.
            for (String entry : whitelist.split(",")) { //$NON-NLS-1$
                entry = entry.trim().toLowerCase(Locale.ENGLISH);
                if (entry.length() == 0) {
                    continue;
                }
                if (entry.indexOf('@') < 0) {
                    // An entry without "@" names a domain: "example.org" becomes "*@example.org".
                    entry = "*@" + entry; //$NON-NLS-1$
                }
                patterns.add(Pattern.compile(Pattern.quote(entry).replace("*", "\\E.*\\Q"))); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        List<Address> allowed = new ArrayList<Address>();
        for (Address recipient : recipients) {
            // Non-Internet addresses are matched by their string form.
            String address = recipient instanceof InternetAddress ? ((InternetAddress) recipient).getAddress() : recipient.toString();
            // Both sides are lower-cased, so matching ignores case.
            address = address.toLowerCase(Locale.ENGLISH);
            for (Pattern pattern : patterns) {
                // The pattern must match the whole address, not just part of it.
                if (pattern.matcher(address).matches()) {
                    allowed.add(recipient);
                    break;
                }
            }
        }
        return allowed.toArray(new Address[allowed.size()]);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
