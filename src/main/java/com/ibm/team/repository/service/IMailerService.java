package com.ibm.team.repository.service;

import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.Multipart;

/**
 * This service is for sending mail messages.
 */
public interface IMailerService {

    /**
     * Determines if the server believes that mail is enabled or not.
     * 
     * @return true if mail is fully configured
     */
    public boolean isMailEnabled();
    
    /**
     * Get the default mail sender to use for this service
     * @return the MailSender which represents the system default sender
     */
    public MailSender getDefaultSender();

    /**
     * Sends a multi part mail to the recipient with the specified subject.
     * 
     * @param sender the sender of the mail
     * @param recipient the recipient of the mail
     * @param subject the mail subject
     * @param multipart the multi part message
     * @param mimeSubtype the MIME subtype
     * 
     * @throws MessagingException
     */
    public void sendMultipartMail(MailSender sender,
            String recipient, String subject, Multipart multipart, String mimeSubtype) throws MessagingException;

    /**
     * Sends a mail with the specified subject and body.
     * 
     * @param sender the sender of the mail
     * @param recipient the recipient of the mail
     * @param subject the mail subject
     * @param body the mail body
     * @param mimeSubType the MIME subtype
     * 
     * @throws MessagingException
     */
    @SuppressWarnings("javadoc")
    public void sendMail(MailSender sender,
        String recipient, String subject, String body, String mimeSubType) throws MessagingException;

    /**
     * Sends a raw mail message as represented using the supplied input stream.  The caller has to
     * supply headers such as Content-Type and Content-Transport-Encoding as needed.
     * 
     * @param is the stream representing the bytes of the mail message to send
     * 
     * @throws MessagingException
     */
    public void sendRawMail(InputStream is) throws MessagingException, IOException;
}
