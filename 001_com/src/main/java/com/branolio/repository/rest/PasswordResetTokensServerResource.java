/*
 * Handles requests for password reset emails. Both GET and POST first check that a server
 * notification SMTP account is configured and answer 501 when it isn't. A POST validates the
 * submitted address, then starts a background thread that looks the person up by email. That
 * thread mails either a reset link, built from the server address, this resource's path and a new
 * token's code, or a notice that the account is inactive. The caller gets the same page whether or
 * not any person has that address, and sendEmailNotification can also file a copy of each message
 * in an IMAP folder.
 */
package com.branolio.repository.rest;

import com.branolio.common.mail.Mailer;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.PasswordResetToken;
import com.branolio.data.PasswordResetTokenRepository;
import com.branolio.data.Person;
import com.branolio.data.SMTPEmailAccount;
import com.branolio.repository.Repository;
import com.branolio.repository.rest.www.TemplateRepresentationUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;

import org.apache.commons.validator.routines.EmailValidator;
import org.restlet.data.Form;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordResetTokensServerResource extends ServerResource implements PasswordResetTokensResource {

	private static Logger logger = LoggerFactory.getLogger(PasswordResetTokensServerResource.class.getName());
	
	@Override
	@Get("html")
	public Representation retrieve() {
		
		if (!isSmtpConfigured()) {
			getResponse().setStatus(
					new Status(Status.SERVER_ERROR_NOT_IMPLEMENTED, "This server can't handle password resets. Please contact the server administrator."));
			return buildPage(false, null, "");
		}

		return buildPage(true, null, "");
	}
	
	@Override
	@Post
	public Representation send(Representation entity) {

		if (!isSmtpConfigured()) {
			getResponse().setStatus(
					new Status(Status.SERVER_ERROR_NOT_IMPLEMENTED, "This server can't handle password resets. Please contact the server administrator."));
			return buildPage(false, null, "");
		}

		Form form = new Form(entity);
		final String email = form.getFirstValue("email");
		
		// A malformed address gets an immediate 400 with the form shown again.
		if (!EmailValidator.getInstance().isValid(email)) {
			
			getResponse().setStatus(
					new Status(Status.CLIENT_ERROR_BAD_REQUEST, "The email address '" + email + "' is not valid."));
			return buildPage(true, null, "The email address '" + email + "' is not valid.");
		}
		
		// The lookup and mail run off the request thread, so the response doesn't wait for SMTP
		// and is the same for known and unknown addresses; failures in the thread are only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Person person = Repository.getInstance().getData().getPersonByEmail(email);
				if (person != null) {
					try {
						if (person.getActive()) {
							PasswordResetToken token = PasswordResetTokenRepository.createToken(person);
							
							// The email is sent before the token is added, so if sending throws,
							// the token never reaches the repository.
							sendEmailNotification(
									email, "Branolio Password Reset",
									buildResetEmailBody(token, PasswordResetTokenRepository.getTokenLifetime()));
							
							PasswordResetTokenRepository.addToken(token);
						}
						else {
							sendEmailNotification(email, "Branolio Password Reset", buildInactiveEmailBody());
						}
					} catch (Exception e) {
						logger.warn("Failed to send a password reset email to " + email, e);
					}
				}
			}
		}).start();
		
		return buildPage(true, email, "");
	}
	
	private String buildResetUrl(PasswordResetToken token) throws Exception {

		URL serverUrl = new URL(Repository.getInstance().getServerAddress());
		// The request path is resolved against the configured server address, then the token code
		// against that; because the path ends in a slash, e.g. /passwordresettokens/, resolving
		// code abc appends it as /passwordresettokens/abc instead of replacing the last segment.
		URL path = new URL(serverUrl, getRequest().getResourceRef().getPath());
		URL tokenPath = new URL(path, token.getCode());
		
		return tokenPath.toString();
	}
	
	private boolean isSmtpConfigured() {
		
		// Only the presence of an account value is checked here; its fields are read in
		// sendEmailNotification.
		return AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.serverEmailNotificationAccount) != null;
	}
	
	public static void sendEmailNotification(String toEmail, String subject, String body) throws Exception {

		// Precondition: the account setting is present, as isSmtpConfigured checks, and holds an
		// SMTPEmailAccount.
		SMTPEmailAccount smtpAccount = (SMTPEmailAccount)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.serverEmailNotificationAccount);

		String from = smtpAccount.getAddress();
		String hostname = smtpAccount.getHostname();
		Integer port = smtpAccount.getPort();
		boolean sslEnabled = smtpAccount.getSslEnabled();
		boolean startTLSEnabled = smtpAccount.getStartTLSEnabled();

		boolean hasCredentials = smtpAccount.getAuthenticated();
		String username = smtpAccount.getUsername();
		char[] plainPassword = smtpAccount.getPlainPassword();

		String product = "Branolio 4.0-beta4";
		
		Session session = Mailer.createSession(hostname, port, sslEnabled, startTLSEnabled, hasCredentials, username, plainPassword);
		
		Transport transport = session.getTransport();
		// The transport connects before the try, so a connection failure propagates unwrapped and
		// no close is attempted for it.
		transport.connect();
		
		Message msg = null;
		try {
			msg = Mailer.createMessage(product, session, toEmail, null, null, from, subject, body, null);
            transport.sendMessage(msg, msg.getAllRecipients());
        }
		catch (Exception e) {
			// Errors while building or sending the message are wrapped in a plain Exception; the
			// transport is closed either way.
			throw new Exception(e);
		}
		finally {
            transport.close();
        }
		
		// A copy is saved only after a successful send, and a failure while saving is logged, not
		// thrown, so the caller still treats the email as sent.
		if (AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.serverEmailNotificationSaveEnabled)) {
			Store storeWriter = null;
	
			String folderName = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serverEmailNotificationSaveFolder);
			try {
				storeWriter = session.getStore("imap");
				// The IMAP store uses the SMTP account's hostname and username; the password is
				// passed as null when the account has none.
				storeWriter.connect(hostname, username, plainPassword != null ? new String(plainPassword) : null);
				Folder folder = findFolder(storeWriter, folderName);
	            if (folder != null && folder.exists()) {
	                // Marked as seen so the saved copy doesn't show as unread.
	                msg.setFlag(Flags.Flag.SEEN, true);
	                folder.open(Folder.READ_WRITE);
	                folder.appendMessages(new Message[] { msg });
	            }
	            else {
	            	logger.warn("Can't save the email notification on the server because the folder " + folderName + " doesn't exist.");
	            }
	        }
			catch (Exception e) {
	            logger.warn("Failed to save email notification to folder " + folderName + " on the server.", e);
	        }
			finally {
	            if (storeWriter != null) {
	                storeWriter.close();
	            }
	        }
		}
	}
	
	private static Folder findFolder(Store store, String folderPath) throws Exception {
		
		// Both '.' and '/' split the path, so INBOX.Sent and INBOX/Sent both walk INBOX then Sent
		// from the default folder; an empty path returns the default folder itself. getFolder
		// doesn't check existence, which the caller tests.
		StringTokenizer tokenizer = new StringTokenizer(folderPath, "./");
		
		Folder currFolder = store.getDefaultFolder();
		
		while (tokenizer.hasMoreTokens()) {
			String part = tokenizer.nextToken();
			currFolder = currFolder.getFolder(part);
		}
		
		return currFolder;
	}

	/**
	 * enabled tells the template whether password resets work on this server; email is set only
	 * once a request has been accepted.
	 */
	private Representation buildPage(boolean enabled, String email, String status) {
		
		Map dataModel = new HashMap();
		dataModel.put("email", email);
		dataModel.put("enabled", enabled);
		dataModel.put("status", status);
		dataModel.put("request", getRequest());
		
		return TemplateRepresentationUtil.createRepresentation("passwordresettokens.html", dataModel);
	}
	
	/**
	 * expiration is printed as a number of minutes; the caller passes the repository's token
	 * lifetime.
	 */
	private String buildResetEmailBody(PasswordResetToken token, int expiration) throws Exception {
		
		String serverAddress = Repository.getInstance().getServerAddress();
		Person person = Repository.getInstance().getData().getPerson(token.getPersonUuid());
		String username = person.getUsername();
		String url = buildResetUrl(token);
		
		StringBuilder b = new StringBuilder();
		b.append("Hello,\n");
		b.append("\n");
		b.append("A request was made to reset the password for your Branolio account at " + serverAddress + ". If you didn't make the request, please ignore this email.\n");
		b.append("\n");
		b.append("If you made the request, click the following link to reset your password. This link is valid for the next " + expiration + " minutes. The username for your account is " + username + ".\n");
		b.append(url + "\n");
		b.append("\n");
		b.append("Thank you,\n");
		b.append("The server administrator");
		
		return b.toString();
	}
	
	private String buildInactiveEmailBody() {
		
		String serverAddress = Repository.getInstance().getServerAddress();

		StringBuilder b = new StringBuilder();
		b.append("Hello,\n");
		b.append("\n");
		b.append("A request was made to reset the password for your Branolio account at " + serverAddress + ". If you didn't make the request, please ignore this email.\n");
		b.append("\n");
		b.append("This account is no longer active and the password can't be reset. Please contact an admin user if you need to reactivate your account.\n");
		b.append("\n");
		b.append("Thank you,\n");
		b.append("The server administrator");
		
		return b.toString();
	}
}
