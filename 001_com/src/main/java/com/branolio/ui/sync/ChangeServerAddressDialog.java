/*
 * Lets the user replace the server address held in the latest user repository settings. The
 * read-only current field is filled from those settings. On confirm, doInputAction parses the new
 * text as a URL, sets it on that same settings object and saves a copy of the whole settings list
 * into the application settings. Both text fields are created in createContentPanel and can only
 * be used once it has run.
 */
package com.branolio.ui.sync;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.config.AppSettings;
import com.branolio.repository.UserRepositorySettings;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.OkCancelDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeServerAddressDialog extends OkCancelDialog {

	private static Logger logger = LoggerFactory.getLogger(ChangeServerAddressDialog.class);
	private LimitedTextField currentAddressField;
	private LimitedTextField newAddressField;

	/**
	 * currentAddressField is assigned only in createContentPanel, so the content panel must
	 * already be built when its text is set here; the OK button is then relabelled with the done
	 * text.
	 */
	public ChangeServerAddressDialog(JFrame mainFrame) {
		super(mainFrame, I18nSupport.getString("slaverepository.action.changeserveraddress"), true);
		UserRepositorySettings settings = UserRepositorySettings.getLatestUserRepositorySettings();
		currentAddressField.setText(settings.getServerAddress().toString());
		okButton.setText(I18nSupport.getString("common.action.done"));
	}

	@Override
	protected void doInputAction() {
		MainWindow mainFrame = (MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
		String currentAddress = currentAddressField.getText();
		String newAddress = newAddressField.getText();
		if (!currentAddress.equalsIgnoreCase(newAddress)) {
			try {
				// A malformed address, including an empty field, makes the URL constructor throw
				// before any setting is changed; the catch logs it and shows the message to the
				// user.
				URL newServerAddress = new URL(newAddress);
				UserRepositorySettings.getLatestUserRepositorySettings().setServerAddress(newServerAddress);
				// The list is copied only after the address has been set, so the saved value
				// already holds the new address.
				com.branolio.common.settings.AppSettings.getInstance().setValue(
						AppSettings.userRepositories,
						UserRepositorySettings.makeCopy(UserRepositorySettings.getUserRepositorySettingsList()));
			} catch (Exception e) {
				logger.warn("Failed to change the server address to " + newAddress, e);
				JOptionPane.showMessageDialog(this, "Failed to change the server address:\n" + e.getMessage());
			}
		}
	}

	@Override
	protected JComponent createContentPanel() {
		ReadOnlyTextArea curAddressExplanation = new ReadOnlyTextArea();
		curAddressExplanation.setText(I18nSupport.getString("slaverepository.action.changeserveraddress.current.explanation"));
		JLabel currentAddressLabel = new JLabel(I18nSupport.getStringWithColon("slaverepository.action.changeserveraddress.current"));
		currentAddressField = new LimitedTextField(45);
		currentAddressField.setEditable(false);
		ReadOnlyTextArea newAddrExplanation = new ReadOnlyTextArea();
		newAddrExplanation.setRows(2);
		newAddrExplanation.setText(I18nSupport.getString("slaverepository.action.changeserveraddress.new.explanation"));
		JLabel newAddressLabel = new JLabel(I18nSupport.getStringWithColon("slaverepository.action.changeserveraddress.new"));
		newAddressField = new LimitedTextField(45);
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// Rows 0 to 3 alternate explanation text spanning both columns with a label and field
		// pair; labels get weightx 0.0 and keep their width while fields get 1.0 and take the
		// spare width.
		panel.add(curAddressExplanation, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,
				5, 5, 5), 0, 0));
		panel.add(currentAddressLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
				5, 5), 0, 0));
		panel.add(currentAddressField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,
				5, 5, 5), 0, 0));
		// The top inset of 15 instead of 5 separates the new-address section from the current one.
		panel.add(newAddrExplanation, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(15,
				5, 5, 5), 0, 0));
		panel.add(newAddressLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5,
				5), 0, 0));
		panel.add(newAddressField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5,
				5), 0, 0));
		// The glue in row 4 has weighty 1.0, so it soaks up spare height and keeps the rows above
		// at the top.
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
				5, 5, 5), 0, 0));
		return panel;
	}

}
