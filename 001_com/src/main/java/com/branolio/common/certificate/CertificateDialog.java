/*
 * Builds a dialog, owned by another dialog, that lists an X.509 certificate's subject, issuer,
 * validity dates and SHA-256 and SHA-1 fingerprints in a two-column form. The constructor hands
 * the certificate straight to buildLayout. buildLayout creates bold section headers and plain
 * captions for the left column and read-only text areas holding the values for the right column.
 * It then places everything on one FormLayout grid and adds a close button as the root pane's
 * default button. A subject or issuer name attribute that CertificateUtils cannot supply is
 * replaced by the localized "unknown" text.
 */
package com.branolio.common.certificate;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.StandardDialog;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;
import java.text.DateFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog to show common information about a certificate.
 */
public class CertificateDialog extends StandardDialog {

	/**
	 * Kept as a field because buildLayout both wires its listener and registers it as the root
	 * pane's default button, so Enter triggers it.
	 */
	private JButton closeButton;

	/**
	 * The certificate must not be null, as buildLayout dereferences it at once. Nothing here
	 * packs, positions or shows the dialog, so the caller does that, as
	 * UntrustedCertificateDialog's certificate button does.
	 */
	public CertificateDialog(JDialog parentDialog, X509Certificate certificate) {
		super(parentDialog, I18nSupport.getString("certificate"), true); //$NON-NLS-1$
		buildLayout(certificate);
	}

	/**
	 * Builds every component first and lays them out afterwards. Each caption and its value share
	 * a row number: captions go in grid column 2 and values in column 4.
	 */
	private void buildLayout(X509Certificate certificate) {

		// definitions
		JLabel subject = new JLabel(I18nSupport.getString("certificate.subject")); //$NON-NLS-1$
		// Deriving from the label's own font keeps the family and size of the current look and
		// feel and changes only the weight; the same is done for each section header.
		subject.setFont(subject.getFont().deriveFont(Font.BOLD));
		JLabel subjectCommonName = new JLabel(I18nSupport.getString("certificate.subject.commonname")); //$NON-NLS-1$
		JLabel subjectOrganization = new JLabel(I18nSupport.getString("certificate.subject.organization")); //$NON-NLS-1$
		JLabel subjectOrganizationalUnit = new JLabel(
				I18nSupport.getString("certificate.subject.organizationalunit")); //$NON-NLS-1$
		JLabel subjectSerialNumber = new JLabel(I18nSupport.getString("certificate.subject.serialnumber")); //$NON-NLS-1$

		JLabel issuer = new JLabel(I18nSupport.getString("certificate.issuer")); //$NON-NLS-1$
		issuer.setFont(issuer.getFont().deriveFont(Font.BOLD));
		JLabel issuerCommonName = new JLabel(I18nSupport.getString("certificate.issuer.commonname")); //$NON-NLS-1$
		JLabel issuerOrganization = new JLabel(I18nSupport.getString("certificate.issuer.organization")); //$NON-NLS-1$
		JLabel issuerOrganizationalUnit = new JLabel(
				I18nSupport.getString("certificate.issuer.organizationalunit")); //$NON-NLS-1$

		JLabel validity = new JLabel(I18nSupport.getString("certificate.validity")); //$NON-NLS-1$
		validity.setFont(validity.getFont().deriveFont(Font.BOLD));
		JLabel validityIssued = new JLabel(I18nSupport.getString("certificate.validity.issued")); //$NON-NLS-1$
		JLabel validityExpiry = new JLabel(I18nSupport.getString("certificate.validity.expiry")); //$NON-NLS-1$

		JLabel fingerprint = new JLabel(I18nSupport.getString("certificate.fingerprints")); //$NON-NLS-1$
		fingerprint.setFont(fingerprint.getFont().deriveFont(Font.BOLD));
		JLabel fingerprintSHA1 = new JLabel(I18nSupport.getString("certificate.fingerprint.sha1")); //$NON-NLS-1$
		JLabel fingerprintSHA256 = new JLabel(I18nSupport.getString("certificate.fingerprint.sha256")); //$NON-NLS-1$

		// The localized unknown text is passed to CertificateUtils.firstNonNull as the alternative
		// to the extracted common name, so the field shows that text rather than nothing when no
		// name is found; the next five value areas follow the same pattern for subject and issuer.
		ReadOnlyTextArea subjectCommonNameText = new ReadOnlyTextArea(CertificateUtils.firstNonNull(
				CertificateUtils.getCommonName(certificate.getSubjectX500Principal()),
				I18nSupport.getString("certificate.unknown"))); //$NON-NLS-1$

		ReadOnlyTextArea subjectOrganizationText = new ReadOnlyTextArea(
				CertificateUtils.firstNonNull(CertificateUtils.getOrganization(certificate
						.getSubjectX500Principal()), I18nSupport.getString("certificate.unknown"))); //$NON-NLS-1$

		ReadOnlyTextArea subjectOrganizationalUnitText = new ReadOnlyTextArea(
				CertificateUtils
						.firstNonNull(CertificateUtils.getOrganizationalUnit(certificate
								.getSubjectX500Principal()), I18nSupport
								.getString("certificate.unknown"))); //$NON-NLS-1$

		// The serial number goes through CertificateUtils.formatSerialNumber with no unknown-text
		// fallback.
		ReadOnlyTextArea serialNumberText = new ReadOnlyTextArea(CertificateUtils
				.formatSerialNumber(certificate));

		ReadOnlyTextArea issuerCommonNameText = new ReadOnlyTextArea(CertificateUtils.firstNonNull(
				CertificateUtils.getCommonName(certificate.getIssuerX500Principal()), I18nSupport
						.getString("certificate.unknown"))); //$NON-NLS-1$

		ReadOnlyTextArea issuerOrganizationText = new ReadOnlyTextArea(
				CertificateUtils.firstNonNull(CertificateUtils.getOrganization(certificate
						.getIssuerX500Principal()), I18nSupport.getString("certificate.unknown"))); //$NON-NLS-1$

		ReadOnlyTextArea issuerOrganizationalUnitText = new ReadOnlyTextArea(
				CertificateUtils.firstNonNull(
						CertificateUtils.getOrganizationalUnit(certificate.getIssuerX500Principal()),
						I18nSupport.getString("certificate.unknown"))); //$NON-NLS-1$

		// Formats notBefore, shown under the issued caption, as a long date and time in the
		// default locale; the expiry field below does the same with notAfter.
		ReadOnlyTextArea issuedText = new ReadOnlyTextArea(DateFormat.getDateTimeInstance(
				DateFormat.LONG, DateFormat.LONG).format(certificate.getNotBefore()));

		ReadOnlyTextArea expiryText = new ReadOnlyTextArea(DateFormat.getDateTimeInstance(
				DateFormat.LONG, DateFormat.LONG).format(certificate.getNotAfter()));

		// Three rows of 32 columns, one row more than the SHA-1 area, because a SHA-256 digest is
		// 32 bytes against SHA-1's 20 and so needs more room to wrap.
		ReadOnlyTextArea sha256FingerprintText = new ReadOnlyTextArea(CertificateUtils.getFingerprint(
				certificate, "SHA-256")); //$NON-NLS-1$
		sha256FingerprintText.setRows(3);
		sha256FingerprintText.setColumns(32);

		ReadOnlyTextArea sha1FingerprintText = new ReadOnlyTextArea(CertificateUtils.getFingerprint(
				certificate, "SHA1")); //$NON-NLS-1$
		sha1FingerprintText.setRows(2);
		sha1FingerprintText.setColumns(32);

		// layout the components
		JPanel main = new JPanel();
		// Columns 1, 3 and 5 are gaps; column 2 takes the captions at preferred width, and column
		// 4 takes the values and absorbs extra width. Even rows hold content, odd rows are gaps:
		// 2dlu inside a section and 7dlu between sections (rows 11, 19 and 25). The fingerprint
		// rows 28 and 30 are top-aligned so the caption lines up with the first line of its
		// multi-row text. Row 31 grows to push the close button in row 32 to the bottom. Adding a
		// field means inserting a content row and a gap row and shifting every later index.
		main.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("pref"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("fill:pref:grow"), //$NON-NLS-1$ //$NON-NLS-2$
				FormFactory.RELATED_GAP_COLSPEC, }, new RowSpec[] { FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.PREF_ROWSPEC, RowSpec.decode("2dlu"), FormFactory.PREF_ROWSPEC, //$NON-NLS-1$
				RowSpec.decode("2dlu"), FormFactory.PREF_ROWSPEC, RowSpec.decode("2dlu"), //$NON-NLS-1$ //$NON-NLS-2$
				FormFactory.PREF_ROWSPEC, RowSpec.decode("2dlu"), FormFactory.PREF_ROWSPEC, //$NON-NLS-1$
				RowSpec.decode("7dlu"), FormFactory.PREF_ROWSPEC, RowSpec.decode("2dlu"), //$NON-NLS-1$ //$NON-NLS-2$
				FormFactory.PREF_ROWSPEC, RowSpec.decode("2dlu"), FormFactory.PREF_ROWSPEC, //$NON-NLS-1$
				RowSpec.decode("2dlu"), FormFactory.PREF_ROWSPEC, RowSpec.decode("7dlu"), //$NON-NLS-1$ //$NON-NLS-2$
				FormFactory.PREF_ROWSPEC, RowSpec.decode("2dlu"), FormFactory.PREF_ROWSPEC, //$NON-NLS-1$
				RowSpec.decode("2dlu"), FormFactory.PREF_ROWSPEC, RowSpec.decode("7dlu"), //$NON-NLS-1$//$NON-NLS-2$
				FormFactory.PREF_ROWSPEC, RowSpec.decode("2dlu"), RowSpec.decode("top:pref"), //$NON-NLS-1$//$NON-NLS-2$
				RowSpec.decode("2dlu"), RowSpec.decode("top:pref"), //$NON-NLS-1$ //$NON-NLS-2$
				RowSpec.decode("fill:1dlu:grow"), FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, })); //$NON-NLS-1$

		CellConstraints cc = new CellConstraints();

		// Section headers sit on rows 2, 12, 20 and 26 and have nothing in column 4.
		main.add(subject, cc.xy(2, 2));
		main.add(subjectCommonName, cc.xy(2, 4));
		main.add(subjectOrganization, cc.xy(2, 6));
		main.add(subjectOrganizationalUnit, cc.xy(2, 8));
		main.add(subjectSerialNumber, cc.xy(2, 10));

		main.add(issuer, cc.xy(2, 12));
		main.add(issuerCommonName, cc.xy(2, 14));
		main.add(issuerOrganization, cc.xy(2, 16));
		main.add(issuerOrganizationalUnit, cc.xy(2, 18));

		main.add(validity, cc.xy(2, 20));
		main.add(validityIssued, cc.xy(2, 22));
		main.add(validityExpiry, cc.xy(2, 24));

		main.add(fingerprint, cc.xy(2, 26));
		main.add(fingerprintSHA256, cc.xy(2, 28));
		main.add(fingerprintSHA1, cc.xy(2, 30));

		// Each value takes the row of its caption placed above.
		main.add(subjectCommonNameText, cc.xy(4, 4));
		main.add(subjectOrganizationText, cc.xy(4, 6));
		main.add(subjectOrganizationalUnitText, cc.xy(4, 8));
		main.add(serialNumberText, cc.xy(4, 10));

		main.add(issuerCommonNameText, cc.xy(4, 14));
		main.add(issuerOrganizationText, cc.xy(4, 16));
		main.add(issuerOrganizationalUnitText, cc.xy(4, 18));

		main.add(issuedText, cc.xy(4, 22));
		main.add(expiryText, cc.xy(4, 24));

		main.add(sha256FingerprintText, cc.xy(4, 28));
		main.add(sha1FingerprintText, cc.xy(4, 30));

		getContentPane().add(main);

		closeButton = new JButton();
		closeButton.setText(I18nSupport.getString("common.action.close")); //$NON-NLS-1$
		// Delegates to the inherited closeHandler.
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeHandler();
			}
		});
		getRootPane().setDefaultButton(closeButton);

		// Right-aligned in the value column, on the row below the growing filler row.
		main.add(closeButton, cc.xy(4, 32, "right, center")); //$NON-NLS-1$

	}

}
