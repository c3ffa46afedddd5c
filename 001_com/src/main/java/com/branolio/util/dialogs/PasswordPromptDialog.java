/*
 * Modal prompt that shows a read-only message above a password field and returns the characters
 * entered. showPasswordPrompt builds and shows it, and doInputAction stores the field's characters
 * on confirm while cancelHandler clears them. The static method reads that value after setVisible
 * returns, so it relies on the dialog blocking while it is shown.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.PasswordField;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.ui.OkCancelDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PasswordPromptDialog extends OkCancelDialog {
	private ReadOnlyTextArea textArea;
	private PasswordField passwordField;
	/**
	 * Stays null unless the user confirms, and cancel resets it to null.
	 */
	private char[] password;
	
	public PasswordPromptDialog(Dialog owner, String title, String prompt) {
		super(owner, title, true);
		// Relies on createContentPanel having created textArea during the superclass constructor.
		textArea.setText(prompt);
		
		okButton.setText(I18nSupport.getString("common.action.done"));
		WindowFocuser.attachFocusListener(this, passwordField);
	}
	
	protected JComponent createContentPanel() {
		textArea = new ReadOnlyTextArea();
		textArea.setColumns(50);
		textArea.setRows(4);
		
		passwordField = new PasswordField();
		passwordField.setColumns(30);
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		panel.add(textArea, 
			new GridBagConstraints(
				0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 0), 0, 0));
		
		panel.add(passwordField, 
			new GridBagConstraints(
				0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 0), 0, 0));
		
		return panel;
	}
	
	protected void doInputAction() {
		password = passwordField.getPassword();
	}
	
	protected void cancelHandler() {
		password = null;
		super.cancelHandler();
	}
	
	public static char[] showPasswordPrompt(Dialog owner, String title, String prompt) {
		PasswordPromptDialog promptDialog = new PasswordPromptDialog(owner, title, prompt);
		promptDialog.pack();
		promptDialog.setLocationRelativeTo(owner);
		promptDialog.setVisible(true);
		// Null on cancel; otherwise the array taken from the password field.
		return promptDialog.password;
	}
}
