/*
 * Modal dialog that asks for an email address for a password reset and hands it back through
 * promptForEmail. The address is checked with the Commons EmailValidator before the input is
 * accepted.
 */
package com.branolio.ui.sync;

import com.branolio.common.I18nSupport;
import com.branolio.ui.OkCancelDialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.validator.routines.EmailValidator;

class ResetPasswordDialog extends OkCancelDialog {
	
	private JTextField emailField;
	
	/**
	 * Set only in doInputAction; if that hook never runs, promptForEmail returns null.
	 */
	private String email;
	
	private ResetPasswordDialog(Frame parent) {
		super(parent, I18nSupport.getString("person.account.action.resetpassword"), true);
		
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent windowEvent) {
				cancelHandler();
			}
		});
		
		setResizable(false);
		
		// The inherited OK button is relabelled as a send action.
		okButton.setText(I18nSupport.getString("email.action.send"));
	}
	
	@Override
	protected JPanel createContentPanel() {
		
		JLabel label = new JLabel(I18nSupport.getString("person.account.action.resetpassword.description"));
		emailField = new JTextField(50);
		
		JPanel panel = new JPanel();		
		panel.setLayout(new GridBagLayout());
		
		panel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

		panel.add(emailField, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

		// An empty label with a vertical weight of 1 takes up the extra height, keeping the prompt
		// and field at the top.
		panel.add(new JLabel(), new GridBagConstraints(0, 2, 1, 1, 1.0D, 1.0D, 
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(20, 0, 0, 0), 0, 0));
		
		return panel;
	}
	
	@Override
	public boolean isInputValid() {
		
		// This local shadows the email field, so validation only reads the text and stores
		// nothing.
		String email = emailField.getText();
		
		if (!EmailValidator.getInstance().isValid(email)) {
			JOptionPane.showMessageDialog(this, 
					I18nSupport.getString("person.message.invalidemailwarning"), 
					getTitle(), 
					JOptionPane.WARNING_MESSAGE);
			return false;
		}		
		
		return true;
	}
	
	@Override
	protected void doInputAction() {
		
		email = emailField.getText();
	}
	
	/**
	 * The dialog is modal, so setVisible blocks until it closes, and the email field is read only
	 * after that.
	 */
	public static String promptForEmail(Frame frame) {

		ResetPasswordDialog dialog = new ResetPasswordDialog(frame);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
		
		return dialog.email;
	}
}
