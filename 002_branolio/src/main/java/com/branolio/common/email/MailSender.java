package com.branolio.common.email;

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

/**
 * Handles the sending of email messages.
 */
public class MailSender 
{
    /**
     * Set once when the class loads. Any failure of the mail support check leaves it false.
     */
    private static boolean available;
    
    
    static {
        try {
            DesktopHelper.getMacAddress();
            available = true;
        } catch (Exception e) {
            available = false;
        }
    }
    
    
    
    /**
     * Prevent instantiation.
     */
    private MailSender() 
    {
    }
    
    
    /**
     * Creates a SMTP session object that allows sending email messages.
     */
    public static Session createSession(String smtpHost, Integer smtpPort, boolean smtps, boolean starttls, boolean authRequired, String username, char[] password)
    {
        // choose protocol
        String protocol = "smtp";
        // The protocol name forms the prefix of every property key below, so the keys take effect
        // only for that protocol.
        if (smtps) protocol = "smtps";
        
        // create configuration for the session object
        Properties properties = new Properties();
        properties.put( "mail.transport.protocol", protocol );
        properties.put( "mail." + protocol + ".host", smtpHost );
        // smtpPort must not be null.
        properties.put( "mail." + protocol + ".port", smtpPort.toString() );
        
        // configure security
        if (smtps || starttls) {
            // STARTTLS is switched on for smtps as well as for plain smtp with starttls.
            properties.put( "mail." + protocol + ".starttls.enable", Boolean.TRUE.toString() );
        }
        if (authRequired) {
            // The authenticator is always attached, but the session consults it only when this
            // auth flag is set.
            properties.put( "mail." + protocol + ".auth", Boolean.TRUE.toString() );
        }
        
        // create an session authenticator.
        // when the session performs an operation which requires the user to be authenticated, 
        // it requests password authentication from this authenticator, which returns
        // the given username and password.
        Authenticator authenticator = new CredentialAuthenticator(username, password);
        
        // create session
        Session session = Session.getInstance(properties, authenticator);
        return session;
    }
    
    
    /**
     * Builds an mail message composed by text and attachment.
     */
    public static MimeMessage buildMessage(String header, Session session, String to, String cc, String bcc, String from, String subject, String text, BodyPart attachment) throws Exception
    {
        // Null cc or bcc is skipped, while to is required. Addresses may be comma-separated lists.
        MimeMessage message = new MimeMessage(session);

        // X-Mailer tells the Clients which software currently send this mail
        message.setHeader("X-Mailer", header);
        // set yourself as the sender
        message.setFrom(new InternetAddress(from));
        // set CC and BCC
        if (cc != null) {
            message.setRecipients( Message.RecipientType.CC, InternetAddress.parse(cc, false));
        }
        if (bcc != null) {
            message.setRecipients( Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
        }
        // A receiver is set by the email address.
        message.setRecipients( Message.RecipientType.TO, InternetAddress.parse(to, false));
        // Set the subject of your message.
        message.setSubject( subject, "UTF-8" );
        // date
        message.setSentDate( new Date() );

        // text message part
        Multipart multipart = new MimeMultipart();
        // The text always comes first as a UTF-8 part, followed by the optional attachment.
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(text, "UTF-8");
        multipart.addBodyPart(textPart);
        // attachment
        if (attachment != null) multipart.addBodyPart(attachment);
        // add all parts to the message
        message.setContent(multipart);

        return message;
    }    

    
    /**
     * Just test connection, do not send any message.
     */
    public static void testConnection(String smtpHost, Integer smtpPort, boolean smtps, boolean starttls, boolean authRequired, String username, char[] password) throws Exception
    {
        // Connects with the session settings and credentials, then closes at once. A failure
        // surfaces as the thrown exception.
        Session session = createSession(smtpHost, smtpPort, smtps, starttls, authRequired, username, password);
        Transport t = session.getTransport();
        t.connect();
        t.close();
    }
    
    
    /**
     * Informs whether the functionality needed to send emails is available or not.
     */
    public static boolean isAvailable()
    {
        return available;
    }

    
    /**
     * This implementation of Authenticator provides just the information needed by 
     * Session object to authenticate the user.
     */
    private static class CredentialAuthenticator extends Authenticator 
    {
        private String username;
        /**
         * This holds the caller's array itself, so later changes to it are seen by the next
         * authentication.
         */
        private char[] password;
        
        
        public CredentialAuthenticator(String username, char[] password)
        {
            this.username = username;
            this.password = password;
        }
        
        
        public PasswordAuthentication getPasswordAuthentication()
        {
            return new PasswordAuthentication(username, String.valueOf(password));
        }
    }
}
