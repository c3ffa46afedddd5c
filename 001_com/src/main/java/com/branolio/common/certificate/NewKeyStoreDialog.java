/*
 * Collects a password, subject names, validity dates and Subject Alternative Name entries, then on
 * confirmation generates a 2048-bit RSA key pair and a self-signed certificate and writes both
 * into a new timestamped keystore file in the repository folder. showDialog builds and shows the
 * dialog and returns the static result once setVisible returns; doInputAction fills that result,
 * while cancelling or a failed save sets it to null. Changing the issue date or the day spinner
 * recomputes the expiry date through updateExpiryDate, but the expiry picker stays editable and
 * its own selected date is what goes into the certificate. Both SAN fields are comma lists split
 * by splitCommaList.
 */
package com.branolio.common.certificate;

import com.branolio.config.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.PasswordField;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.repository.Repository;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.dialogs.SwingUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewKeyStoreDialog extends OkCancelDialog {

    private static Logger                    log                 =
        LoggerFactory.getLogger(NewKeyStoreDialog.class.getName());
    /**
     * Static, so one value is shared by all instances: the handlers write it and showDialog reads
     * it back after the dialog closes.
     */
    private static KeyStoreResult            result;

    private PasswordField                    passwordField;

    private LimitedTextField                 commonNameField;

    private LimitedTextField                 organizationField;

    private LocalizedDatePicker         issuedDateField;

    private JXSpinner                         daysSpinner;

    private LocalizedDatePicker         expiryDateField;

    private LimitedTextField                 sanIpField;

    private LimitedTextField                 sanDnsField;

    /**
     * Result of the dialog box.
     */
    public class KeyStoreResult {

        /** The file where the keystore should be/was saved. */
        public File file;

        /** The password. */
        public char[] password;

    }

    /**
     * The widget fields used below must already exist once super(...) returns, since
     * createContentPanel is where they are assigned. Defaults: 365 validity days, the SAN IP field
     * prefilled with the common name, and "localhost" as the SAN DNS name.
     */
    private NewKeyStoreDialog( JDialog parent, String organization, String commonName ) {
        super(parent, I18nSupport.getString("server.keystore.action.new"), true);

        // Init with default values.
        daysSpinner.setValue(365);
        commonNameField.setText(commonName);
        organizationField.setText(organization);
        sanIpField.setText(commonName);
        sanDnsField.setText("localhost");

        // Match the button labels with the action.
        okButton.setText(I18nSupport.getString("common.action.create"));
    }

    @Override
    protected void cancelHandler() {
        super.cancelHandler();
        // Cleared after the base handler so showDialog returns null for a cancelled dialog.
        result = null;
    }

    @Override
    protected boolean isInputValid() {
        // Warn against "no password" admissions.
        if ( passwordField.getPassword().length == 0 ) {
            int anwser =
                JOptionPane.showConfirmDialog(this,
                    I18nSupport.getString("server.keystore.action.new.passwordlengthquestion"), getTitle(),
                    JOptionPane.YES_NO_OPTION);
            // JOptionPane.OK_OPTION and YES_OPTION are both 0, so answering Yes accepts an empty
            // password; No or closing the prompt keeps the dialog open with the password field
            // focused.
            if ( anwser != JOptionPane.OK_OPTION ) {
                passwordField.requestFocus();
                return false;
            }
        }

        return super.isInputValid();
    }

    @Override
    protected void doInputAction() {

        // Get the values.
        String cn = commonNameField.getText();
        String o = organizationField.getText();
        Date from = issuedDateField.getSelectedDate();
        Date to = expiryDateField.getSelectedDate();
        String ip = sanIpField.getText();
        String dns = sanDnsField.getText();
        char[] pwd = passwordField.getPassword();

        // The name carries the current time to the second, for example
        // branolio-yyyy-MM-dd-HH-mm-ss.jks; if a file with that name already exists,
        // loadOrCreateKeyStore loads it with this password instead of creating it.
        File keystoreFile =
            new File(Repository.getInstance().getRepositoryFolder(), "branolio-"
                + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".jks");

        try {

            // Create the keypair.
            KeyPair keyPair = CertificateUtils.generateKeyPair(2048);

            // Create the certificate.
            X509Certificate cert =
                CertificateUtils.createSelfSignedCertificate(keyPair, cn, o, from, to, splitCommaList(ip),
                    splitCommaList(dns));

            // Get the keystore and store the key with its certificate.
            KeyStore keyStore = CertificateUtils.loadOrCreateKeyStore(keystoreFile, pwd);
            keyStore.setKeyEntry(ip, keyPair.getPrivate(), pwd, new Certificate[] { cert });
            // Rewrites the file that loadOrCreateKeyStore has already created, this time with the
            // key entry; try-with-resources closes the stream even when store throws, and that
            // exception reaches the catch below.
            try (OutputStream outputStream = new FileOutputStream(keystoreFile)) {
                keyStore.store(outputStream, pwd);
            }

        } catch ( Exception e ) {
            // Key generation, certificate building and writing all end here on failure; the
            // keystore file may already be on disk at this point.
            log.error("Failed to save the self-signed certificate to the keystore " + keystoreFile.getAbsolutePath(), e);
            result = null;
            return;
        }

        // Return values;
        result = new KeyStoreResult();
        // The password array is handed to the caller, who needs it to open the new keystore.
        result.file = keystoreFile;
        result.password = pwd;
    }

    /**
     * Splits a string containing comma separated lists and returns the array of non empty string values.
     * 
     * @param values
     *            The comma separated list string
     * @return The String array.
     */
    public static String[] splitCommaList( String values ) {
        List<String> strings = new ArrayList<String>();
        String[] tokens = values.split(",");
        for (String token : tokens) {
            token = token.trim();
            if ( token.length() != 0 )
                strings.add(token);
        }
        return strings.toArray(new String[0]);
    }

    @Override
    protected JComponent createContentPanel() {

        // Widgets

        ReadOnlyTextArea descriptionTextArea = new ReadOnlyTextArea();
        descriptionTextArea.setRows(2);
        descriptionTextArea.setColumns(40);
        descriptionTextArea.setText(I18nSupport.getString("server.keystore.action.new.description"));

        JLabel passLabel = new JLabel(I18nSupport.getStringWithColon("server.keystore.password"));
        passwordField = new PasswordField(40);

        JLabel cnLabel = new JLabel(I18nSupport.getStringWithColon("certificate.subject.commonname"));
        commonNameField = new LimitedTextField();

        JLabel oLabel = new JLabel(I18nSupport.getStringWithColon("certificate.subject.organization"));
        organizationField = new LimitedTextField();

        JLabel issuedDateLabel = new JLabel(I18nSupport.getStringWithColon("certificate.validity.issued"));
        issuedDateField = new LocalizedDatePicker();
        issuedDateField.setEditable(true);
        // The picker instance comes from the settings package, while the two format keys come from
        // the imported config AppSettings class.
        issuedDateField.setDateFormat(com.branolio.common.settings.AppSettings.getInstance().getCombinedFormat(
            AppSettings.dateFormat, AppSettings.timeFormat));
        issuedDateField.addDateSelectionListener(new DateSelectionAdapter() {

            @Override
            public void dateSelectionChanged( DateSelectionEvent evt ) {
                updateExpiryDate();
            }
        });

        JLabel validityPeriodLabel = new JLabel(I18nSupport.getStringWithColon("certificate.validity"));
        // Allows 1 to 1095 days in steps of 1; any change, including the constructor's
        // setValue(365), recomputes the expiry date.
        daysSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 365 * 3, 1));
        daysSpinner.addChangeListener(e -> {
            updateExpiryDate();
        });
        JPanel daysLabelPanel = SwingUtils.createLabeledFieldFromKey("certificate.validity.days", daysSpinner);

        JLabel expiryDateLabel = new JLabel(I18nSupport.getStringWithColon("certificate.validity.expiry"));
        expiryDateField = new LocalizedDatePicker();
        expiryDateField.setEditable(true);
        expiryDateField.setDateFormat(com.branolio.common.settings.AppSettings.getInstance().getCombinedFormat(
            AppSettings.dateFormat, AppSettings.timeFormat));

        JLabel sanIpLabel = new JLabel(I18nSupport.getStringWithColon("certificate.extensions.san.ip"));
        sanIpField = new LimitedTextField();
        JLabel sanIpDescLabel = new JLabel(I18nSupport.getString("certificate.extensions.san.ip.explanation"));
        sanIpDescLabel.setForeground(Color.GRAY);
        Font f = sanIpDescLabel.getFont();
        // Net effect is one point smaller than the label's font: 12 becomes 11.
        sanIpDescLabel.setFont(f.deriveFont(f.getSize() - 2F + 1F));

        JLabel sanDnsLabel = new JLabel(I18nSupport.getStringWithColon("certificate.extensions.san.dns"));
        sanDnsField = new LimitedTextField();
        JLabel sanDnsDescLabel = new JLabel(I18nSupport.getString("certificate.extensions.san.dns.explanation"));
        sanDnsDescLabel.setForeground(Color.GRAY);
        f = sanDnsDescLabel.getFont();
        sanDnsDescLabel.setFont(f.deriveFont(f.getSize() - 2F + 1F));

        // Layout

        JPanel subPanel = new JPanel();
        // Column 1 holds right-aligned labels, column 2 is a gap and column 3 the growing fields;
        // odd rows carry content and even rows are spacers, ending in row 28.
        subPanel.setLayout(new FormLayout("right:p, 4dlu, p:grow", "pref, 4dlu,"
            + " pref, 8dlu, pref, 4dlu, pref, 4dlu," + " pref, 8dlu, pref, 4dlu, pref, 4dlu, pref, " + " 4dlu, pref, "
            + " 8dlu, pref, " + " 4dlu, pref, " + " 2dlu, pref, " + " 4dlu, pref, " + " 2dlu, pref, " + "fill:4dlu"));

        // xyw spans all three columns, so the description stretches under both labels and fields.
        subPanel.add(descriptionTextArea, new CellConstraints().xyw(1, 1, 3));

        subPanel.add(passLabel, new CellConstraints().xy(1, 3));
        subPanel.add(passwordField, new CellConstraints().xy(3, 3));

        // Rows 5, 11 and 19 hold no component, so with pref sizing they add no height and only the
        // surrounding gaps separate the groups.
        subPanel.add(cnLabel, new CellConstraints().xy(1, 7));
        subPanel.add(commonNameField, new CellConstraints().xy(3, 7));

        subPanel.add(oLabel, new CellConstraints().xy(1, 9));
        subPanel.add(organizationField, new CellConstraints().xy(3, 9));

        subPanel.add(issuedDateLabel, new CellConstraints().xy(1, 13));
        subPanel.add(issuedDateField, new CellConstraints().xy(3, 13));

        subPanel.add(validityPeriodLabel, new CellConstraints().xy(1, 15));
        subPanel.add(daysLabelPanel, new CellConstraints().xy(3, 15));

        subPanel.add(expiryDateLabel, new CellConstraints().xy(1, 17));
        subPanel.add(expiryDateField, new CellConstraints().xy(3, 17));

        subPanel.add(sanIpLabel, new CellConstraints().xy(1, 21));
        subPanel.add(sanIpField, new CellConstraints().xy(3, 21));
        subPanel.add(sanIpDescLabel, new CellConstraints().xy(3, 23));

        subPanel.add(sanDnsLabel, new CellConstraints().xy(1, 25));
        subPanel.add(sanDnsField, new CellConstraints().xy(3, 25));
        subPanel.add(sanDnsDescLabel, new CellConstraints().xy(3, 27));

        return subPanel;
    }

    /** Updates the expiry date based on the selected values. */
    private void updateExpiryDate() {
        int days = (((Integer)daysSpinner.getValue()).intValue());
        Date fromDate = issuedDateField.getSelectedDate();
        // Duration.ofDays adds exact 24-hour periods to the instant, so 30 days adds 2,592,000
        // seconds and the wall-clock time can shift across a daylight-saving change.
        Date toDate = Date.from(fromDate.toInstant().plus(Duration.ofDays(days)));
        expiryDateField.setSelectedDate(toDate);
    }

    /**
     * Shows the New Certificate dialog.
     * 
     * @param parent
     *            The parent dialog.
     * @param organization
     *            The default applied to the new certificate.
     * @param commonName
     *            The default applied to the new certificate.
     * @return The result or null if canceled.
     */
    public static KeyStoreResult showDialog( JDialog parent, String organization, String commonName ) {
        NewKeyStoreDialog dialog = new NewKeyStoreDialog(parent, organization, commonName);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // The result is read right after this call, so the code relies on setVisible blocking
        // until the dialog is closed.
        dialog.setVisible(true);
        return result;
    }

}
