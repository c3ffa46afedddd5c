/*
 * Builds JavaMail SMTP sessions and multipart messages, and tests a server connection.
 * createSession turns server settings into protocol-keyed properties with a password
 * authenticator. createMessage uses such a session to assemble a UTF-8 text part plus an optional
 * attachment. send opens a transport from the same settings and closes it without sending
 * anything. A static flag, fixed when the class loads, reports whether a desktop MAC address
 * lookup succeeded.
 */
package com.branolio.common.mail;

import com.branolio.common.system.DesktopHelper;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Mailer {

    /**
     * Set once by the static initializer: true only when DesktopHelper.getMacAddress() returns
     * without throwing; its result is discarded.
     */
    private static boolean available = false;

    static {
        try {
            DesktopHelper.getMacAddress();
            available = true;
        } catch (Exception ex) {
            available = false;
        }
    }

    private Mailer() {

    }

    public static Session createSession(String server, Integer port, boolean ssl, boolean tls, boolean auth,
            String user, char[] password) {
        // The protocol name also forms the middle of each property key, e.g. ssl=true gives
        // mail.smtps.host and mail.smtps.port.
        String protocol = "smtp";
        if (ssl) {
            protocol = "smtps";
        }

        Properties props = new Properties();
        // Sets the transport protocol
        props.put("mail.transport.protocol", protocol);

        props.put("mail." + protocol + ".host", server);
        // port must not be null, since toString() is called on it.
        props.put("mail." + protocol + ".port", port.toString());

        // Starts TLS or SSL connection
        if (ssl || tls) {
            props.put("mail." + protocol + ".starttls.enable", Boolean.TRUE.toString());
        }

        if (auth) {
            props.put("mail." + protocol + ".auth", Boolean.TRUE.toString());
        }

        // The authenticator is attached even when auth is false; JavaMail asks it for credentials
        // only when needed.
        return Session.getInstance(props, new PasswordAuthenticator(user, password));
    }

    public static MimeMessage createMessage(String mailerName, Session session, String to, String cc, String bcc,
            String from, String subject, String text, BodyPart attachment) throws Exception {
        MimeMessage message = new MimeMessage(session);

        message.setHeader("X-Mailer", mailerName);
        message.setFrom(new InternetAddress(from));
        // A null cc or bcc skips that header, while to is always parsed; false selects non-strict
        // address parsing.
        if (cc != null) {
            message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
        }
        if (bcc != null) {
            message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
        }
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());

        Multipart multipart = new MimeMultipart();
        MimeBodyPart messageBodyPart = new MimeBodyPart();

        messageBodyPart.setText(text, "UTF-8");
        multipart.addBodyPart(messageBodyPart);
        if (attachment != null) {
            multipart.addBodyPart(attachment);
        }

        message.setContent(multipart);

        return message;
    }

    public static void send(String server, Integer port, boolean ssl, boolean tls, boolean auth, String user,
            char[] password) throws Exception {
        // Only connects and disconnects, so a bad host, port or login surfaces as an exception.
        Transport transport = createSession(server, port, ssl, tls, auth, user, password).getTransport();

        transport.connect();

        transport.close();
    }

    public static boolean isAvailable() {
        return available;
    }

    private static class PasswordAuthenticator extends Authenticator {

        private String user;
        private char[] password;

        public PasswordAuthenticator(String user, char[] password) {
            this.user = user;
            this.password = password;
        }

        public PasswordAuthentication getPasswordAuthentication() {
            // A new String copy of the password is built on each request.
            return new PasswordAuthentication(user, String.valueOf(password));
        }

    }

}
