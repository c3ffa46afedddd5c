/*
 * Wizard page where the user picks a trial or a license. Its state lives in the application
 * Settings, under the serial number and trial start keys, not in wizard data. renderingPage
 * preselects the license option when a serial is stored. Validation blocks the page while the
 * license option has no serial, and for a trial it records the start timestamp once. The
 * registration button opens a dialog, then refreshes the license text and asks the wizard to
 * validate again.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.license.License;
import com.branolio.license.LicenseParser;
import com.branolio.license.RegistrationDialog;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.widgets.UiFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;

import org.netbeans.spi.wizard.WizardPage;

public class SetupWizardPageRegistration extends WizardPage {

    private JRadioButton licenseButton;
    private JRadioButton trialButton;
    private ReadOnlyTextArea licenseInfo;

    public SetupWizardPageRegistration() {
	buildLayout();
    }

    public static String getDescription() {
	return I18nSupport.getString("application.action.setup.registration");
    }

    @Override
    protected void renderingPage() {
	String serial = Settings.getInstance().getString(PreferenceKeys.serialNumber);
	// An empty stored serial selects trial and a non-empty one selects license, so exactly one of
	// the two is selected after each render.
	trialButton.setSelected(serial.length() == 0);
	licenseButton.setSelected(serial.length() > 0);
	updateLicenseInfo();
    }

    @Override
    protected String validateContents(Component component, Object event) {
	// A null return lets the wizard move on; the returned warning text keeps the user on the page
	// until a serial is stored.
	if (licenseButton.isSelected()) {
	    if (Settings.getInstance().getString(PreferenceKeys.serialNumber).length() > 0) {
		return null;
	    } else {
		return I18nSupport.getString("application.action.setup.registration.license.warning");
	    }
	} else if (trialButton.isSelected()) {
	    // save trial start date
	    if (Settings.getInstance().getString(PreferenceKeys.trialStart).length() == 0) {
		// The value comes from the "branolio.start.timestamp" system property. It is stored only
		// when no start is recorded yet, so running setup again keeps the first start.
		Settings.getInstance().setValue(PreferenceKeys.trialStart, System.getProperty("branolio.start.timestamp"));
	    }
	    return null;
	} else {
	    // With neither option selected, the page is accepted without any checks.
	    return null;
	}
    }

    private void buildLayout() {

	ReadOnlyTextArea description = new ReadOnlyTextArea();
	description.setText(I18nSupport.getString("application.action.setup.registration.description"));

	licenseButton = new JRadioButton(I18nSupport.getString("application.action.setup.registration.license"));
	trialButton = new JRadioButton(I18nSupport.getString("application.action.setup.registration.trial"));

	ButtonGroup group = new ButtonGroup();
	group.add(licenseButton);
	group.add(trialButton);

	ReadOnlyTextArea trialDescription = new ReadOnlyTextArea();
	trialDescription.setText(I18nSupport.getString("application.action.setup.registration.trial.description"));

	licenseInfo = new ReadOnlyTextArea();
	// Two rows of room for the license summary that updateLicenseInfo fills.
	licenseInfo.setRows(2);

	JButton licenseActionButton = new JButton(I18nSupport.getStringWithEllipsis("license.registration.action"));
	licenseActionButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent arg0) {
		// Selecting the license option first means the serial check in validateContents applies
		// after the dialog closes.
		licenseButton.setSelected(true);
		Dialog d = UiFactory.findDialog(SetupWizardPageRegistration.this);
		final RegistrationDialog dlg = new RegistrationDialog(d);
		dlg.pack();
		dlg.setLocationRelativeTo(d);
		dlg.setVisible(true);

		// The serial is read again from Settings, so a serial saved by the dialog shows up here.
		updateLicenseInfo();
		// Makes the wizard validate again, so the license warning clears once a serial exists.
		userInputReceived(licenseInfo, arg0);
	    }
	});

	setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
	setLayout(new GridBagLayout());

	add(description, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
	add(trialButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
	// The trial description and the license controls are indented 20px to sit under their radio
	// buttons.
	add(trialDescription, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 20, 5, 0), 0, 0));
	add(licenseButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
	add(licenseActionButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 5, 0), 0, 0));
	add(licenseInfo, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 20, 5, 0), 0, 0));
	// glue only
	add(Box.createHorizontalBox(), new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Parses the stored serial and writes one line holding the license's end date and
     * organization. The text stays empty when there is no license or when parsing or formatting
     * throws any exception.
     */
    private void updateLicenseInfo() {
	String current = "";
	try {
	    License license = LicenseParser.readLicense(Settings.getInstance().getString(PreferenceKeys.serialNumber));
	    // A null license also leaves the text empty.
	    if (license != null) {
		if (license.isTrial()) {
		    current += I18nSupport.getStringWithFormat("license.registered", license.getValidityInterval().getEnd().toDate(), license.getOrganization()) + "\n";
		} else {
		    current += I18nSupport.getStringWithFormat("license.trial", license.getSubscriptionInterval().getEnd().toDate(), license.getOrganization()) + "\n";
		}
	    }
	} catch (Exception e) {
	    // an unreadable license leaves the info empty
	}
	licenseInfo.setText(current);
    }
}
