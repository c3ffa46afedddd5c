/*
 * Modal registration dialog that lets the user choose between running under a license key and
 * running as a client. The radio buttons, details area and update button are built in
 * createContentPanel, the constructor preselects a radio button from the key it is given, and
 * updateDetails shows LicenseManager.describeLicense output for the current key. When OK is
 * pressed, isInputValid works out the RunMode the choice implies and, if it differs from the
 * active MainWindow's mode while a repository is open, asks to close the repository first.
 * doInputAction then stores the key in AppSettings and switches the window's mode.
 */
package com.branolio.license;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.ui.MainWindow;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.RunMode;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class RegistrationDialog2 extends OkCancelDialog {

	/**
	 * These fields have no initializers, so values assigned by createContentPanel during the
	 * superclass constructor are not overwritten afterwards.
	 */
	private JRadioButton licenseRadio;
	private JRadioButton clientRadio;
	private ReadOnlyTextArea detailsArea;
	/**
	 * Holds the key currently shown and validated, which may differ from the saved setting until
	 * doInputAction stores it.
	 */
	private String licenseKey;

	public RegistrationDialog2(Frame parent) {
		this(parent, AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber));
	}

	public RegistrationDialog2(Frame parent, String key) {
		super(parent, I18nSupport.getString("license.registration"), true);

		// The radio buttons already exist here only because the superclass constructor built the
		// content panel.
		if (key == null || key.length() == 0) {
			clientRadio.setSelected(true);
		} else {
			licenseRadio.setSelected(true);
		}
		licenseKey = key;
		updateDetails(key);
	}

	@Override
	protected JComponent createContentPanel() {

		JLabel topLabel = new JLabel();
		topLabel.setText(I18nSupport.getString("application.action.setup.registration.description"));

		clientRadio = new JRadioButton(I18nSupport.getString("application.action.setup.registration.client"));
		licenseRadio = new JRadioButton(I18nSupport.getString("application.action.setup.registration.license"));

		ButtonGroup group = new ButtonGroup();
		group.add(clientRadio);
		group.add(licenseRadio);

		detailsArea = new ReadOnlyTextArea();
		detailsArea.setColumns(55);
		detailsArea.setRows(2);

		ReadOnlyTextArea clientDescriptionLabel = new ReadOnlyTextArea();
		clientDescriptionLabel.setText(I18nSupport.getString("application.action.setup.registration.client.description"));

		JButton updateLicenseButton = new JButton(I18nSupport.getStringWithEllipsis("license.registration.action"));
		updateLicenseButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The license option is selected even if the request is cancelled, and a null
				// result keeps the previous key.
				licenseRadio.setSelected(true);
				String newLicense = RegistrationDialog.requestLicense(RegistrationDialog2.this);
				if (newLicense != null) {
					licenseKey = newLicense;
					updateDetails(licenseKey);
				}
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		panel.add(topLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
		panel.add(licenseRadio, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(15, 0, 5, 0), 0, 0));
		panel.add(updateLicenseButton,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 5, 0), 0, 0));
		panel.add(detailsArea, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 20, 5, 0), 0, 0));
		panel.add(clientRadio, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
		panel.add(clientDescriptionLabel, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 20, 5, 0), 0, 0));

		// An empty box in the last row takes all extra vertical space, keeping the rows above
		// packed at the top.
		panel.add(Box.createHorizontalBox(), new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		return panel;
	}

	private void updateDetails(String key) {
		String details = "";
		try {
			// A null license or a parse failure leaves the details area blank instead of showing
			// an error.
			License license = LicenseParser.readLicense(key);
			if (license != null) {
				details = LicenseManager.describeLicense(license);
			}
		} catch (Exception e) {
		}
		detailsArea.setText(details);
		// Repacking lets the dialog grow or shrink to fit the new details text.
		pack();
	}

	@Override
	protected boolean isInputValid() {

		if (licenseRadio.isSelected()) {
			// Choosing the license option without a key shows a warning and keeps the dialog open.
			if (licenseKey == null || licenseKey.length() == 0) {
				JOptionPane.showMessageDialog(RegistrationDialog2.this, I18nSupport.getString("application.action.setup.registration.license.warning"), getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}

		MainWindow frame = (MainWindow) WindowManager.getInstance().getActiveFrame();
		RunMode currentMode = frame.getMode();
		// Starts as CLIENT; a license that fails to parse leaves CLIENT, while a null license maps
		// to STANDALONE through getLicenseMode.
		RunMode newMode = RunMode.CLIENT;
		if (licenseRadio.isSelected()) {
			try {
				newMode = LicenseManager.getLicenseMode(LicenseParser.readLicense(licenseKey));
			} catch (Exception e) {
			}
		}

		// The user is asked only when the mode would change and a repository is open; otherwise
		// the input is accepted as is.
		if (!newMode.equals(currentMode)) {
			if (frame.isRepositoryOpen()) {
				String modeName = I18nSupport.getString("mode.standalone");
				if (newMode.equals(RunMode.SERVER)) {
					modeName = I18nSupport.getString("mode.server");
				} else if (newMode.equals(RunMode.CLIENT)) {
					modeName = I18nSupport.getString("mode.client");
				}
				if (JOptionPane.showConfirmDialog(RegistrationDialog2.this, I18nSupport.getStringWithFormat("repository.message.changemode", new Object[] { modeName }),
						I18nSupport.getString("repository.action.close"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {

					// The dialog closes only if the repository actually closes.
					return frame.tryCloseRepository();

				} else {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	protected void doInputAction() {
		MainWindow frame = (MainWindow) WindowManager.getInstance().getActiveFrame();

		if (licenseRadio.isSelected()) {
			try {
				License license = LicenseParser.readLicense(licenseKey);
				if (license != null) {
					AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serialNumber, licenseKey);
					// The email setting receives the license id, which checkLicenseStatus then
					// passes to isValidFor as the email.
					AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serialEmail, license.getLicenseId());
					// Clearing this flag lets checkLicenseStatus show the maintenance-expiry
					// warning again for the new key.
					AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serialExpiredMaintenanceNotified, false);
					AppSettings.getInstance().save();

					frame.setMode(LicenseManager.getLicenseMode(license));

					if (frame.getMode().equals(RunMode.SERVER)) {
						if (frame.isRepositoryOpen()) {
							// The user limit is enforced later on the event thread, after the
							// current action has finished and the new mode is set.
							SwingUtilities.invokeLater(new Runnable() {

								@Override
								public void run() {
									frame.enforceUserLimit();
								}
							});
						}
					}
				}
			} catch (Exception e) {
			}
		} else if (clientRadio.isSelected()) {
			// Choosing client mode changes only the window's mode; the stored serial settings are
			// left as they are.
			frame.setMode(RunMode.CLIENT);
		}

	}
}
