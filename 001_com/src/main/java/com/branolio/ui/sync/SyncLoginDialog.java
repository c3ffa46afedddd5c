/*
 * Modal login dialog that re-checks the password of the user stored in the repository settings
 * before a sync. Pressing OK starts a background thread that calls ServerClient.verifyCredentials
 * and reports progress or errors through invokeLater. On success it keeps the password and
 * disposes the dialog, which lets the blocking promptForPassword return that password. On failure
 * it shows a red error message and enables OK again for another try.
 */
package com.branolio.ui.sync;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.BusyIconLabel;
import com.branolio.common.swing.PasswordField;
import com.branolio.common.swing.SpacerIcon;
import com.branolio.repository.UserRepositorySettings;
import com.branolio.repository.rest.ServerClient;
import com.branolio.ui.OkCancelDialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SyncLoginDialog extends OkCancelDialog {

	private static Logger log = LoggerFactory.getLogger(SyncLoginDialog.class
			.getName());

	private JTextField usernameField;
	private PasswordField passwordField;
	private BusyIconLabel statusLabel;
	/**
	 * Assigned only after verification succeeds, so any other way of closing leaves it null for
	 * promptForPassword.
	 */
	private char[] enteredPassword;

	public SyncLoginDialog(Frame parent) {

		super(parent, I18nSupport
				.getString("slaverepository.action.synchronize"), true);

		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent windowEvent) {
				cancelHandler();
			}
		});

		// Filled from the settings into a field that createContentPanel disables, so only the
		// password can be typed.
		usernameField.setText(UserRepositorySettings
				.getLatestUserRepositorySettings().getUsername());
		setResizable(false);
	}

	@Override
	protected JPanel createContentPanel() {

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		JLabel explanationLabel = new JLabel(
				I18nSupport
						.getString("slaverepository.action.synchronize.explanation"));

		JLabel usernameLabel = new JLabel(I18nSupport
				.getStringWithColon("person.username"));
		usernameField = new JTextField(40);
		usernameField.setEnabled(false);

		JLabel passwordLabel = new JLabel(I18nSupport
				.getStringWithColon("person.password"));
		passwordField = new PasswordField(40);

		// A single space and a spacer icon give the status row its height before any message
		// appears.
		statusLabel = new BusyIconLabel(" ");
		statusLabel.setIcon(new SpacerIcon());
		statusLabel.setHorizontalAlignment(SwingConstants.LEFT);

		panel.add(explanationLabel, new GridBagConstraints(0, 0, 2, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		panel.add(usernameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 5), 0, 0));
		panel.add(usernameField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		panel.add(passwordLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 5), 0, 0));
		panel.add(passwordField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		panel.add(statusLabel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		return panel;
	}

	@Override
	protected void okHandler() {

		// Verification runs off the event-dispatch thread so the busy indicator can animate while
		// the server answers.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Show authentication message
				showProgress(I18nSupport
						.getString("person.account.action.login.status.authenticating"));

				URL serverAddress = UserRepositorySettings
						.getLatestUserRepositorySettings().getServerAddress();
				String username = usernameField.getText();
				char[] password = passwordField.getPassword();

				try {
					ServerClient.verifyCredentials(serverAddress, username,
							password);

					// Stored before dispose so it is already set when the modal setVisible in
					// promptForPassword returns.
					enteredPassword = password;

					dispose();

				} catch (Exception e) {
					// Any exception is reported as a wrong password, and the dialog stays open for
					// another attempt.
					log.warn(username + " failed to authenticate.", e);

					// Show error message
					showError(I18nSupport
							.getString("person.message.incorrectpasswordwarning"));
				}
			}
		}).start();
	}

	@Override
	protected void doInputAction() {
		// Nothing to do
	}

	/**
	 * Blocks until the modal dialog closes, then returns the verified password or null.
	 */
	public static  char[] promptForPassword(JFrame frame) {

		SyncLoginDialog dialog = new SyncLoginDialog(frame);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);

		return dialog.enteredPassword;
	}

	private void showProgress(final String message) {

		// Called from a background thread, so update the UI on the EDT
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				statusLabel.setForeground(UIManager.getColor("Label.foreground"));
				statusLabel.start();
				statusLabel.setText(message);
				// OK stays disabled during an attempt and is enabled again only by showError.
				okButton.setEnabled(false);
			}
		});
	}

	private void showError(final String error) {

		// Called from a background thread, so update the UI on the EDT
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				statusLabel.setForeground(Color.RED);
				statusLabel.stop();
				statusLabel.setText(error);
				okButton.setEnabled(true);
			}
		});
	}
}
