/*
 * Logs the client in to a server in a dialog and prepares the account's local copy. isInputValid
 * parses the address into serverAddress, checks the connection (letting CertificateValidator
 * decide after an SSL failure) and verifies the username and password. doInputAction uses that
 * serverAddress to find or create the account's settings, builds the local repository when its
 * database is missing, and saves the settings. It relies on running after a successful
 * isInputValid. showDialog builds and shows the dialog, then reads back loggedIn, which only a
 * complete doInputAction sets.
 */
package com.branolio.ui.sync;

import com.branolio.common.I18nSupport;
import com.branolio.common.certificate.CertificateValidator;
import com.branolio.common.settings.AppSettings;
import com.branolio.repository.Repository;
import com.branolio.repository.UserRepositorySettings;
import com.branolio.repository.rest.ServerClient;
import com.branolio.ui.OkCancelDialog;

import java.awt.GridLayout;
import java.io.File;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.SSLException;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client's log in to a server: checks the address (and its certificate) and the account, then
 * keeps the account in the user repository settings and, when there is none, makes the local copy
 * of the server's data set. The caller opens the local copy afterwards.
 */
@SuppressWarnings("serial")
public class ServerLoginDialog extends OkCancelDialog {

	private static Logger log = LoggerFactory.getLogger(ServerLoginDialog.class);

	private JTextField addressField;
	private JTextField usernameField;
	private JPasswordField passwordField;
	/**
	 * Set by isInputValid from the address field and read by doInputAction; it stays null until an
	 * address has been parsed.
	 */
	private URL serverAddress;
	/**
	 * Stays false unless doInputAction gets through every step without an exception; showDialog
	 * returns it.
	 */
	private boolean loggedIn;

	public ServerLoginDialog(JFrame parent) {
		super(parent, I18nSupport.getString("person.account.action.login"), true);
		// Pre-fills from the most recently used account, if there is one; the password field is
		// left empty. addressField and usernameField are assigned only in createContentPanel, so
		// they must exist by the time super returns.
		UserRepositorySettings latest = UserRepositorySettings.getLatestUserRepositorySettings();
		if (latest != null) {
			addressField.setText(latest.getServerAddress().toString());
			usernameField.setText(latest.getUsername());
		}
	}

	@Override
	protected JComponent createContentPanel() {
		addressField = new JTextField(30);
		usernameField = new JTextField(30);
		passwordField = new JPasswordField(30);
		// A forgotten password is reset by the server named in the address field.
		JButton resetButton = new JButton(I18nSupport.getString("person.account.action.resetpassword"));
		resetButton.addActionListener(e -> {
			ResetPasswordAction reset = new ResetPasswordAction();
			// The address is trimmed as in isInputValid, but it is not parsed or checked here.
			reset.setArguments(new Object[] { addressField.getText().trim() });
			reset.actionPerformed(e);
		});
		// Four rows of label and field; the empty label keeps the reset button in the second
		// column.
		JPanel panel = new JPanel(new GridLayout(4, 2, 5, 5));
		panel.add(new JLabel(I18nSupport.getStringWithColon("server.address")));
		panel.add(addressField);
		panel.add(new JLabel(I18nSupport.getStringWithColon("person.username")));
		panel.add(usernameField);
		panel.add(new JLabel(I18nSupport.getStringWithColon("person.password")));
		panel.add(passwordField);
		panel.add(new JLabel());
		panel.add(resetButton);
		return panel;
	}

	@Override
	protected boolean isInputValid() {
		String title = I18nSupport.getString("person.account.action.login");
		try {
			// Trimming lets an address with stray spaces still parse; a malformed address stops
			// here and shows the parser's message.
			serverAddress = new URL(addressField.getText().trim());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, I18nSupport.getStringWithFormat("person.account.action.login.invalidserveraddresswarning", e.getMessage()), title, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			ServerClient.checkConnection(serverAddress);
		} catch (SSLException e) {
			// An SSL failure is not final: if CertificateValidator accepts the certificate, the
			// check goes on to the credentials. Any other failure counts as an unreachable server.
			if (!CertificateValidator.validate((JFrame) getOwner(), serverAddress, e)) {
				return false;
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, I18nSupport.getStringWithFormat("slaverepository.action.synchronize.message.unreachableservererror", serverAddress), title, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			// This is reached only after the connection check, so a failure here is reported as a
			// wrong password, whatever the cause.
			ServerClient.verifyCredentials(serverAddress, usernameField.getText(), passwordField.getPassword());
		} catch (Exception e) {
			log.warn(usernameField.getText() + " failed to authenticate.", e);
			JOptionPane.showMessageDialog(this, I18nSupport.getString("person.message.incorrectpasswordwarning"), title, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	@Override
	protected void doInputAction() {
		String username = usernameField.getText();
		char[] password = passwordField.getPassword();
		// An existing entry for this address and username is reused; otherwise a new one is
		// created and added to the list, so logging in to the same account again adds no second
		// entry.
		UserRepositorySettings settings = UserRepositorySettings.findUserRepositorySettings(serverAddress, username);
		try {
			if (settings == null) {
				settings = UserRepositorySettings.createUserRepositorySettings(serverAddress, username);
				UserRepositorySettings.addUserRepositorySettingsList(settings);
			}
			// The first log in, or the first after File > Reset archived the local copy.
			if (!Repository.isDatabaseCreated(settings.getRepositoryFolder())) {
				// The database is built from the journal changes the server returns for 0L, using
				// the credentials that were just verified.
				Repository.getInstance().create(settings.getRepositoryFolder(), username,
						ServerClient.retrieveJournalChanges(serverAddress, username, password, 0L), settings.getBackupFolder());
			}
			// If building the copy throws, none of the values below is set or saved.
			settings.setPlainPassword(password);
			settings.setLastAccessDate(new Date());
			// config.AppSettings is written out in full because its simple name clashes with the
			// imported common.settings.AppSettings, which holds the values. The whole settings
			// list is stored through makeCopy.
			AppSettings.getInstance().setValue(com.branolio.config.AppSettings.userRepositories,
					UserRepositorySettings.makeCopy(UserRepositorySettings.getUserRepositorySettingsList()));
			// Makes this account's folders the current repository and backup folders.
			AppSettings.getInstance().setValue(com.branolio.config.AppSettings.repositoryDir, settings.getRepositoryFolder().getAbsolutePath());
			AppSettings.getInstance().setValue(com.branolio.config.AppSettings.backupDir, settings.getBackupFolder().getAbsolutePath());
			AppSettings.getInstance().save();
			loggedIn = true;
		} catch (Exception e) {
			// Any failure in the steps above ends here, so loggedIn stays false and showDialog
			// reports no log in.
			log.error("Failed to copy the repository of " + serverAddress, e);
			JOptionPane.showMessageDialog(this, I18nSupport.getStringWithFormat("common.message.error", e.getMessage()),
					I18nSupport.getString("person.account.action.login"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns true once the account is logged in and its local copy is the repository folder.
	 */
	public static boolean showDialog(JFrame parent) {
		ServerLoginDialog dialog = new ServerLoginDialog(parent);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		// Read after setVisible returns; it is false unless doInputAction completed.
		return dialog.loggedIn;
	}
}
