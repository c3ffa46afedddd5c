/*
 * Modal dialog that collects a license file and an email address, checks them and stores the
 * accepted license in AppSettings. requestLicense shows it, then reads the accepted flag and the
 * license text. Both text fields report edits to updateButtonState, which clears the message and
 * enables OK only when both fields are non-blank. isInputValid validates the email, reads and
 * parses the file, and sets email and licenseContent. doInputAction then saves those two values,
 * so it depends on isInputValid having succeeded first.
 */
package com.branolio.license;

import com.branolio.Main;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.ui.BaseDialog;
import com.branolio.util.FileFormats;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FileUtils;

public class RegistrationDialog extends BaseDialog {

    private UndoableTextField registrationFileField;
    private UndoableTextField emailField;
    /**
     * Shows validation errors in red; every edit resets it to a single space.
     */
    private JLabel messageLabel;
    /**
     * Raw file text kept from isInputValid for doInputAction and requestLicense.
     */
    private String licenseContent;
    private String email;
    /**
     * Set only in doInputAction, so it stays false when the dialog closes without a successful OK.
     */
    private boolean accepted;

    /**
     * Shows the dialog and returns the license text it accepted, or null when it was cancelled.
     */
    public static String requestLicense(Dialog owner) {
        RegistrationDialog dialog = new RegistrationDialog(owner);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        // Reading these fields right after setVisible relies on the modal dialog blocking until it
        // is closed.
        return dialog.accepted ? dialog.licenseContent : null;
    }


    public RegistrationDialog(Frame owner) {
        super(owner, I18nSupport.getString("license.registration"), true);
    }

    public RegistrationDialog(Dialog owner) {
        super(owner, I18nSupport.getString("license.registration"), true);
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        // A single space instead of empty text keeps the label's height, so the row does not
        // collapse before the first message.
        messageLabel = new JLabel(" ");

        registrationFileField = new UndoableTextField(50);
        // The path cannot be typed; only the Browse button changes it.
        registrationFileField.setEditable(false);
        registrationFileField.setEnabled(false);
        registrationFileField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                updateButtonState();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateButtonState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateButtonState();
            }
        });

        emailField = new UndoableTextField(20);
        emailField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) { updateButtonState(); }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateButtonState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateButtonState();
            }
        });

        // Sets the initial OK state, which is disabled because both fields start empty.
        // messageLabel must already exist here, because updateButtonState writes to it.
        updateButtonState();

        JLabel fileLabel = new JLabel(I18nSupport.getStringWithColon("license.registration.file"));
        JLabel emailLabel = new JLabel(I18nSupport.getStringWithColon("license.registration.email"));
        ReadOnlyTextArea description = new ReadOnlyTextArea();
        description.setText(I18nSupport.getString("license.registration.description"));
        description.setRows(2);

        JButton browseButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // For an empty field, new File("").getParentFile() is null. The Desktop folder
                // under the user's home replaces it when present; otherwise the start location
                // stays null.
                File startLocation = new File(registrationFileField.getText()).getParentFile();
                if (registrationFileField.getText().length() == 0) {
                    File home = new File(System.getProperty("user.home"));
                    File desktop = new File(home, "Desktop"); //$NON-NLS-1$
                    if (desktop.exists() && desktop.isDirectory()) {
                        startLocation = desktop;
                    }
                }

                List<FileFilter> acceptedFormats = new ArrayList<FileFilter>();
                acceptedFormats.add(FileFormats.DAT_FORMAT);
                acceptedFormats.add(null);
                File licenseFile = FileChooser.getOpenFile(RegistrationDialog.this, getTitle(), I18nSupport.getString("common.action.select"),
                        startLocation, acceptedFormats);
                if (licenseFile != null) {
                    registrationFileField.setText(licenseFile.getAbsolutePath());
                }
            }
        });

        // Rows follow gridy, not the order of the add calls: description on row 0, file on row 1,
        // email on row 2, message on row 3. Only the path field has a horizontal weight, so it
        // takes any extra width.
        panel.add(description, new GridBagConstraints(0, 0, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        panel.add(emailLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(emailField, new GridBagConstraints(1, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(fileLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(registrationFileField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(browseButton, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        panel.add(messageLabel, new GridBagConstraints(0, 3, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

        return panel;
    }

    private void updateButtonState() {
        messageLabel.setText(" ");
        // Blankness is judged after trim, so a field holding only spaces keeps OK disabled.
        okButton.setEnabled(registrationFileField.getText().trim().length() != 0
                && emailField.getText().trim().length() != 0);
    }

    @Override
    protected boolean isInputValid() {
        email = emailField.getText().trim();
        if (!Pattern.compile(".+@.+\\.[a-zA-Z]+").matcher(email).find()) {
            messageLabel.setForeground(Color.RED);
            messageLabel.setText(I18nSupport.getString("license.message.invalidemail"));
            return false;
        }
        // A missing path, or one that is not a regular file, falls through to the missing-file
        // message at the end.
        File licenseFile = new File(registrationFileField.getText().trim());
        if (licenseFile.exists() && licenseFile.isFile()) {
            try {
                // The file is read with the platform default charset. Read or parse errors are
                // caught below and reported as an invalid file.
                licenseContent = FileUtils.readFileToString(licenseFile);
                License license = LicenseParser.readLicense(licenseContent);
                if (license == null) {
                    messageLabel.setForeground(Color.RED);
                    messageLabel.setText(I18nSupport.getString("license.message.invalidfile"));
                    return false;
                }
                // When isTrial is true, the license must be valid for the email now and also
                // active at Main.APPLICATION_DATE. Otherwise only validity for the email now is
                // checked.
                if (license.isTrial()) {
                    if (license.isValidFor(email, new Date())) {
                        if (license.isActiveAt(Main.APPLICATION_DATE)) {
                            return true;
                        } else {
                            messageLabel.setForeground(Color.RED);
                            messageLabel.setText(I18nSupport.getString("license.message.expiredsubscription"));
                            return false;
                        }
                    } else {
                        messageLabel.setForeground(Color.RED);
                        messageLabel.setText(I18nSupport.getString("license.message.invalidlicense"));
                        pack();
                        return false;
                    }
                } else {
                    if (license.isValidFor(email, new Date())) {
                        return true;
                    } else {
                        messageLabel.setForeground(Color.RED);
                        messageLabel.setText(I18nSupport.getString("license.message.expiredtrial"));
                        return false;
                    }
                }
            } catch (Exception ex) {
                messageLabel.setForeground(Color.RED);
                messageLabel.setText(I18nSupport.getString("license.message.invalidfile"));
                return false;
            }
        }
        messageLabel.setForeground(Color.RED);
        messageLabel.setText(I18nSupport.getString("license.message.missingfile"));
        return false;
    }

    @Override
    protected void doInputAction() {
        // The keys come from com.branolio.config.AppSettings, while the instance comes from the
        // common settings class of the same simple name. The stored values are the ones
        // isInputValid set.
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serialNumber, licenseContent);
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.serialEmail, email);
        AppSettings.getInstance().save();
        // Marks the result as accepted for requestLicense.
        accepted = true;
    }

}
