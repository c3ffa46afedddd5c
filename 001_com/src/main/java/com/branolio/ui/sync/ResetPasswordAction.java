/*
 * Walks the user through a server-side password reset for the address passed as the first
 * invocation argument. It parses the address, checks the connection, and hands SSL failures to the
 * certificate validator. It then probes the server's reset-token endpoint to confirm the feature
 * is supported, asks for an email in a modal dialog and sends the reset request. Every failure
 * ends the flow with an error message box, and most failures are also logged.
 */
package com.branolio.ui.sync;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.certificate.CertificateValidator;
import com.branolio.repository.rest.ServerClient;

import java.net.URL;

import javax.net.ssl.SSLException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetPasswordAction extends BaseAction {

	private static Logger log = LoggerFactory.getLogger(ResetPasswordAction.class);
	
	public ResetPasswordAction() {
		super(I18nSupport.getString("person.account.action.resetpassword"));
	}

	@Override
	public void perform() {

		String serverAddressText = null;
		
		// The argument is consumed once and cleared, so a later invocation without new arguments
		// returns early instead of reusing the old address.
		if (arguments != null && arguments.length > 0) {
			serverAddressText = (String)arguments[0];
			
			// Clear invocation details
			arguments = null;
			
		} else {
			return;
		}

		JFrame frame = WindowManager.getInstance().getActiveFrame();

		// Any parse failure shows the exception message inside the invalid-address warning and
		// stops.
		URL serverAddress;

		try {
			serverAddress = new URL(serverAddressText);

		} catch (Exception e) {
			log.warn("Invalid server address " + serverAddressText, e);
			JOptionPane.showMessageDialog(
					frame,
					I18nSupport.getStringWithFormat("person.account.action.login.invalidserveraddresswarning", 
							e.getMessage()), 
					I18nSupport.getString("person.account.action.resetpassword"), 
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// On an SSLException the flow continues to the probe only when CertificateValidator
		// accepts the certificate; any other connection error shows the unreachable-server message
		// and stops.
		try {
			ServerClient.checkConnection(serverAddress);

		} catch (SSLException e) {
			
			// Check the server certificate
			if (!CertificateValidator.validate(frame, serverAddress, e)) {
				return;
			}

		} catch (Exception e) {			
			JOptionPane.showMessageDialog(
					frame,
					I18nSupport.getStringWithFormat("person.account.action.resetpassword.message.unreachableservererror", 
							serverAddress), 
					I18nSupport.getString("person.account.action.resetpassword"), 
					JOptionPane.ERROR_MESSAGE);			
			return;
		}
		
		// A ResourceException with status 501 is read as the server lacking reset support and gets
		// its own warning; other statuses and other exceptions show the generic failed-reset
		// message.
		try {
			// Check if server supports reset password functionality
			ServerClient.getPasswordResetTokens(serverAddress);
			
		} catch(ResourceException e) {
			
			log.warn("Failed to reset the password", e);
			
			if (e.getStatus().equals(Status.SERVER_ERROR_NOT_IMPLEMENTED)) {
				
				JOptionPane.showMessageDialog(
						frame,
						I18nSupport.getString("person.account.action.resetpassword.message.notimplementedwarning"), 
						I18nSupport.getString("person.account.action.resetpassword"), 
						JOptionPane.ERROR_MESSAGE);
				
			} else {
				
				JOptionPane.showMessageDialog(
						frame,
						I18nSupport.getStringWithFormat("person.account.action.resetpassword.message.failedreset", e.getMessage()), 
						I18nSupport.getString("person.account.action.resetpassword"), 
						JOptionPane.ERROR_MESSAGE);
			}
			
			return;
			
		} catch(Exception e) {
			
			log.warn("Failed to reset the password", e);
			
			JOptionPane.showMessageDialog(
					frame,
					I18nSupport.getStringWithFormat("person.account.action.resetpassword.message.failedreset", e.getMessage()), 
					I18nSupport.getString("person.account.action.resetpassword"), 
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// A null email means nothing was returned from the dialog, so no request is sent and no
		// message is shown.
		String email = ResetPasswordDialog.promptForEmail(frame);
		
		if (email != null) {
			try {
				ServerClient.requestPasswordReset(serverAddress, email);
	
				JOptionPane.showMessageDialog(
						frame,
						I18nSupport.getStringWithFormat("person.account.action.resetpassword.message.successfulreset", email), 
						I18nSupport.getString("person.account.action.resetpassword"), 
						JOptionPane.INFORMATION_MESSAGE);
	
			} catch (Exception e) {
				
				log.warn("Failed to reset the password", e);
				
				JOptionPane.showMessageDialog(
						frame,
						I18nSupport.getStringWithFormat("person.account.action.resetpassword.message.failedreset", e.getMessage()), 
						I18nSupport.getString("person.account.action.resetpassword"), 
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
