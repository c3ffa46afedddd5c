/*
 * Link label that shows the current SMTP account, or a localized none text when there is none. A
 * click opens an EmailAccountDialog owned by the enclosing dialog, and that dialog is handed this
 * link.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.SMTPEmailAccount;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class EmailAccountLink extends JXLinkLabel {
	// model
	private SMTPEmailAccount emailAccount;
	
	// constructor
	public EmailAccountLink() {
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg0) {
				// Assumes the link sits inside a JDialog; any other kind of window ancestor makes
				// this cast fail.
				JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(EmailAccountLink.this);
				EmailAccountDialog accountDialog = new EmailAccountDialog(dialog, EmailAccountLink.this);
				accountDialog.pack();
				accountDialog.setLocationRelativeTo(dialog);
				accountDialog.setVisible(true);
			}
		});
		updateText();
	}
	
	public SMTPEmailAccount getEmailAccount() {
		return emailAccount;
	}
	
	public void setEmailAccount(SMTPEmailAccount emailAccount) {
		SMTPEmailAccount oldValue = this.emailAccount;
		this.emailAccount = emailAccount;
		updateText();
		// Fired after the text is updated, so listeners already see the label showing the new
		// account.
		firePropertyChange("emailAccount", oldValue, emailAccount);
	}
	
	private void updateText() {
		if (emailAccount == null)
			setText(I18nSupport.getString("email.account.none"));
		else
			setText(emailAccount.toString());
	}
}
