/*
 * Holds the From address and optional Reply-To address of a mail, both built once in the
 * constructor as UTF-8 encoded InternetAddress values.
 */
package com.ibm.team.repository.service;

import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

public class MailSender {
    private InternetAddress replyTo;
    private InternetAddress from;

    public MailSender(String replyToAddr, String fromPersonal, String fromAddr) throws MessagingException, UnsupportedEncodingException {
        // A null replyToAddr leaves getReplyTo returning null.
        if (replyToAddr != null) {
            this.replyTo = new InternetAddress(MimeUtility.encodeText(replyToAddr, "UTF-8", null));
        }
        // fromAddr is always encoded, and InternetAddress encodes the personal name as UTF-8; bad
        // addresses or encodings surface as the declared exceptions.
        this.from = new InternetAddress(MimeUtility.encodeText(fromAddr, "UTF-8", null), fromPersonal, "UTF-8");
    }

    public InternetAddress getFrom() {
        return from;
    }
    
    public InternetAddress getReplyTo() {
        return replyTo;
    }
}
