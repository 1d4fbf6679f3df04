/*
 * Validates the mail notification settings in a property map and returns an IStatus per problem
 * property key. Local checks always run; a live SMTP login test is added only when the local
 * checks found no error and fast is false.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.eclipse.core.runtime.IStatus;

public class MailPropertiesValidator extends AbstractRepositoryConfigurationPropertyValidator {

	/**
	 * Only keys with problems appear in the result, so an empty map means the settings passed;
	 * fast set to true skips all network access.
	 */
	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
		Map<String, IStatus> statuses = doSimpleValidation(properties);
		boolean noErrors = true;
		// Warnings do not block the server check; only an ERROR does.
		for (IStatus status : statuses.values()) {
			if (status.getSeverity() == IStatus.ERROR) {
				noErrors = false;
				break;
			}
		}
		if (noErrors && !fast) {
		    doServerValidation(statuses, properties);
		}
		return statuses;
    }
    
	/**
	 * Does a real login against the configured server with the given credentials and closes the
	 * connection again; only when mail is enabled.
	 */
	private void doServerValidation(Map<String, IStatus> statuses, Map<String, Object> properties) {
		Boolean mailEnabled = (Boolean) properties.get("notification.mail.enabled");
		if (mailEnabled != null && mailEnabled) {
			String server = (String) properties.get("notification.mail.smtp.server");
			Integer port = (Integer) properties.get("notification.mail.smtp.server.port");
			String username = (String) properties.get("notification.mail.smtp.user");
			String password = (String) properties.get("notification.mail.smtp.password");
			Boolean useTLS = (Boolean) properties.get("notification.mail.smtp.starttls");

			Session session = MailerService.createSession(server, port, useTLS);

			try {
				Transport transport = MailerService.getConnectedTransport(session, server, username, password);
				transport.close();
			} catch (NoSuchProviderException e) {
				String message = NLS.bind(Messages.getClientString("_NoId.MailPropertiesValidator.SMTPProviderNotValid"), e.getMessage(), new Object[0]);
				statuses.put("notification.mail.enabled", createWarning(message));
			} catch (AuthenticationFailedException e) {
				String message = NLS.bind(Messages.getClientString("_NoId.MailPropertiesValidator.AuthenticationProblem"), e.getMessage(), new Object[0]);
				// An authentication failure is an error on the user key but only a warning on the
				// password key.
				statuses.put("notification.mail.smtp.user", createError(message));
				statuses.put("notification.mail.smtp.password", createWarning(message));
			} catch (MessagingException e) {
				String message = NLS.bind(Messages.getClientString("_NoId.MailPropertiesValidator.ServerCouldNotBeContacted"), e.getMessage(), new Object[0]);
				statuses.put("notification.mail.smtp.server", createWarning(message));
			}			
		}
	}
	
	private String getRequiredPropertyMessage() {
		return Messages.getClientString("_NoId.MailPropertiesValidator.RequiredPropertyMissing"); //$NON-NLS-1$
	}
	
	/**
	 * Checks need no network: the port is checked even when mail is disabled, and the whitelist
	 * check does not depend on the enabled flag either.
	 */
	private Map<String, IStatus> doSimpleValidation(Map<String, Object> properties) {
		Map<String, IStatus> allStatus = new HashMap<String, IStatus>();
		Integer port = (Integer) properties.get("notification.mail.smtp.server.port");
		// A missing port or a negative port is an error; zero is accepted.
		if (port == null) {
			String message = NLS.bind(getRequiredPropertyMessage(), "notification.mail.smtp.server.port", new Object[0]);
			allStatus.put("notification.mail.smtp.server.port", createError(message));
		} else if (port < 0) {
			allStatus.put("notification.mail.smtp.server.port", createError(Messages.getClientString("_NoId.MailPropertiesValidator.InvalidSMTPPort"))); //$NON-NLS-1$
		}

		Boolean restrictToWhitelist = (Boolean) properties.get("notification.mail.restrict_to_whitelist");
		String whitelist = (String) properties.get("notification.mail.whitelist");
		// With the whitelist restriction on, a blank whitelist is only a warning.
		if (restrictToWhitelist != null && restrictToWhitelist && (whitelist == null || whitelist.trim().length() == 0)) {
			allStatus.put("notification.mail.whitelist", createWarning(Messages.getClientString("_NoId.MailPropertiesValidator.WhitelistIsEmpty"))); //$NON-NLS-1$
		}

		Boolean mailEnabled = (Boolean) properties.get("notification.mail.enabled");
		if (mailEnabled != null && mailEnabled) {
			String server = (String) properties.get("notification.mail.smtp.server");
			if (server == null || server.length() == 0) {
				String message = NLS.bind(getRequiredPropertyMessage(), "notification.mail.smtp.server", new Object[0]);
				allStatus.put("notification.mail.smtp.server", createError(message));
			}
			String username = (String) properties.get("notification.mail.smtp.user");
			// Whitespace-only user names and passwords count as absent; a password with no user
			// name raises nothing.
			if (username != null && username.trim().length() == 0) {
				username = null;
			}
			
			String password = (String) properties.get("notification.mail.smtp.password");
			if (password != null && password.trim().length() == 0) {
				password = null;
			}
			if (username != null && password == null) {
				IStatus warning = createWarning(Messages.getClientString("_NoId.MailPropertiesValidator.PasswordIsMissing"));
				allStatus.put("notification.mail.smtp.password", warning);
			}

			String fromAddress = (String) properties.get("notification.mail.from");
			// The from address is required when mail is enabled; a non-blank value is parsed and
			// validated by InternetAddress, and a parse failure becomes an error carrying the
			// exception message.
			if (fromAddress == null || fromAddress.trim().length() == 0) {
				IStatus error = createError(Messages.getClientString("_NoId.MailPropertiesValidator.FromAddressMissing"));
				allStatus.put("notification.mail.from", error);
			} else {
				try {
					InternetAddress addr = new InternetAddress(fromAddress);
					addr.validate();
				} catch (AddressException e) {
					IStatus error = createError(NLS.bind(Messages.getClientString("_NoId.MailPropertiesValidator.InvalidAddressFormat"), e.getMessage(), new Object[0]));
					allStatus.put("notification.mail.from", error);
				}
			}
		}
		
		return allStatus;
    }
}
