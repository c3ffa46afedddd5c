/*
 * Runs the setup page where the user picks trial, client or licensed mode, and writes that choice
 * into AppSettings when the wizard validates the page. renderingPage seeds the radio buttons and
 * the licenseText field from the stored serial number. The registration button can replace
 * licenseText with a newly entered license and ask the wizard to revalidate. validateContents then
 * parses licenseText and saves serial, id and mode, or records the trial start. showLicenseInfo
 * serves both the rendering and the dialog path, so the info area follows licenseText.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.license.License;
import com.branolio.license.LicenseManager;
import com.branolio.license.LicenseParser;
import com.branolio.license.RegistrationDialog;
import com.branolio.ui.RunMode;
import com.branolio.util.dialogs.SwingUtils;

import java.awt.Component;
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

    /**
     * The three buttons share one ButtonGroup, so at most one is selected, and which one it is
     * decides the branch taken in validateContents.
     */
    private JRadioButton licenseButton;
    private JRadioButton clientButton;
    private JRadioButton trialButton;

    private ReadOnlyTextArea licenseInfoArea;
    /**
     * The serial under consideration: it is loaded from settings on rendering, replaced by the
     * registration dialog, and parsed again in validateContents before anything is saved.
     */
    private String licenseText;

    public SetupWizardPageRegistration() {
        buildLayout();
    }

    public static String getDescription() {
        return I18nSupport.getString("application.action.setup.registration");
    }

    /**
     * The wizard calls this before the page is shown, so the stored serial is re-read each time
     * the user returns to this page.
     */
    protected void renderingPage() {
        licenseText = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber);
        // An empty serial preselects trial and a non-empty one preselects license; the client
        // button is never preselected here, even when client mode was saved before.
        trialButton.setSelected(licenseText.length() == 0);
        licenseButton.setSelected(licenseText.length() > 0);
        showLicenseInfo(licenseText);
    }

    /**
     * Returns null to accept the page or a message the wizard shows as the problem; settings are
     * written as a side effect of a successful check.
     */
    protected String validateContents(Component component, Object event) {
        //---
        // Retrieve selected license mode.
        if (licenseButton.isSelected()) {
            // Choosing license without having entered one is rejected with the warning text
            // instead of saving an empty serial.
            if ((licenseText != null) && (licenseText.length() > 0)) {
                try {
                    License license = LicenseParser.readLicense(licenseText);
                    // A parser result of null saves nothing, yet the page is still accepted
                    // because control falls through to the final return null.
                    if (license != null) {
                        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serialNumber, licenseText);
                        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serialEmail, license.getLicenseId());
                        // The mode is derived from the parsed license, so the stored mode follows
                        // the license type rather than the button alone.
                        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.applicationMode, LicenseManager.getLicenseMode(license));
                    }
                } catch (Exception e) {
                    // Any parse failure becomes the page's problem text, which holds the user here
                    // until a readable license is given.
                    return e.getMessage();
                }
            } else {
                return I18nSupport.getString("application.action.setup.registration.license.warning");
            }
        } else if (trialButton.isSelected()) {
            //---
            // We are still in trial period.
            if (AppSettings.getInstance().getString(com.branolio.config.AppSettings.trialStart).length() == 0) {
                //---
                // This is the first day running, save the start date for future use.
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.trialStart, System.getProperty("branolio.start.timestamp"));
            }
            // A non-empty stored trial start is left as it is, so revisiting this page does not
            // move the trial's start; trial always runs standalone.
            AppSettings.getInstance().setValue(com.branolio.config.AppSettings.applicationMode, RunMode.STANDALONE);
        } else if (clientButton.isSelected()) {
            // Client mode stores only the run mode; no serial or trial date is touched.
            AppSettings.getInstance().setValue(com.branolio.config.AppSettings.applicationMode, RunMode.CLIENT);
        }
        return null;
    }

    private void buildLayout() {
        ReadOnlyTextArea descriptionArea = new ReadOnlyTextArea();
        descriptionArea.setText(I18nSupport.getString("application.action.setup.registration.description"));

        clientButton = new JRadioButton(I18nSupport.getString("application.action.setup.registration.client"));
        licenseButton = new JRadioButton(I18nSupport.getString("application.action.setup.registration.license"));
        trialButton = new JRadioButton(I18nSupport.getString("application.action.setup.registration.trial"));

        // Grouping makes the three choices mutually exclusive for the user.
        ButtonGroup _buttonGroup = new ButtonGroup();
        _buttonGroup.add(clientButton);
        _buttonGroup.add(licenseButton);
        _buttonGroup.add(trialButton);

        ReadOnlyTextArea trialinfoArea = new ReadOnlyTextArea();
        trialinfoArea.setText(I18nSupport.getString("application.action.setup.registration.trial.description"));

        licenseInfoArea = new ReadOnlyTextArea();
        // Two rows keep room for the license description even while it is empty.
        licenseInfoArea.setRows(2);

        ReadOnlyTextArea clientinfoArea = new ReadOnlyTextArea();
        clientinfoArea.setText(I18nSupport.getString("application.action.setup.registration.client.description"));

        // Registration button.
        JButton deployBrowseButton = new JButton(I18nSupport.getStringWithEllipsis("license.registration.action"));
        deployBrowseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // License mode is selected before the dialog opens, so this and any later
                // validation take the license branch even when the dialog returns nothing.
                licenseButton.setSelected(true);
                String license = RegistrationDialog.requestLicense(SwingUtils.findDialog(SetupWizardPageRegistration.this));
                // Only a non-null license replaces licenseText; otherwise the previous serial and
                // its description stay.
                if (license != null) {
                    licenseText = license;
                    showLicenseInfo(license);
                    // Signals new input to the wizard, which runs validateContents again, so the
                    // new license is parsed and saved right away.
                    userInputReceived(licenseInfoArea, event);
                }
            }
        });

        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        setLayout(new GridBagLayout());
        // Single-column grid: the description, then each option with its explanation indented 20
        // pixels, the registration button and the license info fill rows 0 to 7.
        add(descriptionArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 5, 0), 0, 0));
        add(trialButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(15, 0, 5, 0), 0, 0));
        add(trialinfoArea, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 20, 5, 0), 0, 0));
        add(clientButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(15, 0, 5, 0), 0, 0));
        add(clientinfoArea, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 20, 5, 0), 0, 0));
        add(licenseButton, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(15, 0, 5, 0), 0, 0));
        add(deployBrowseButton, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 20, 5, 0), 0, 0));
        add(licenseInfoArea, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 20, 5, 0), 0, 0));
        // The empty box in row 8 takes all spare height (weighty 1.0), which pushes the rows above
        // to the top of the page.
        add(Box.createHorizontalBox(), new GridBagConstraints(0, 8, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Fills the info area from a license string; an unreadable license, or one that parses to
     * null, yields an empty string, which clears any earlier description.
     */
    private void showLicenseInfo(String license) {
        String info = "";
        try {
            // Parsed again here rather than passed in, so this method works the same for the
            // stored serial and for a dialog result.
            License l = LicenseParser.readLicense(license);
            if (l != null) {
                info = LicenseManager.describeLicense(l);
            }
        } catch (Exception e) {
            // Do nothing just return.
        }
        // Runs after the try, so the area is set even when parsing threw.
        licenseInfoArea.setText(info);
    }
}
