/*
 * Asks the user whether to continue despite an SSL failure, showing a warning icon, a message
 * naming the host and a localized reason, a button that opens CertificateDialog on the first
 * certificate, and OK and cancel buttons with OK relabeled as continue. showDialog builds, packs
 * and shows the dialog, then returns the static accepted flag. doInputAction sets that flag to
 * true and cancelHandler sets it to false.
 */
package com.branolio.common.certificate;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.ui.OkCancelDialog;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.apache.commons.lang.exception.ExceptionUtils;

public class UntrustedCertificateDialog extends OkCancelDialog {

	private ReadOnlyTextArea messageArea;

	private X509Certificate[] certificates;

	/**
	 * Static, so it is shared by every instance and is read by showDialog after the dialog goes
	 * away.
	 */
	private static boolean accepted;

	/**
	 * The constructor writes to messageArea, which only createContentPanel assigns, so that method
	 * must have run by the time super returns.
	 */
	private UntrustedCertificateDialog(JFrame parentFrame, URL url, SSLException ex,
			X509Certificate[] certificates) {
		super(parentFrame, I18nSupport.getString("certificate.action.verify"), true); //$NON-NLS-1$

		this.certificates = certificates;

		// set the information about the exception
		String host = url.getHost();
		String description = describeError(ex);

		messageArea.setText(I18nSupport.getStringWithFormat(
				"certificate.action.verify.message", new Object[] { host, description })); //$NON-NLS-1$
		okButton.setText(I18nSupport.getString("common.action.continue")); //$NON-NLS-1$
	}

	/**
	 * Describes the deepest cause rather than the SSLException itself. For example, an
	 * SSLException wrapping a CertificateExpiredException yields the localized expired text. Any
	 * cause of a type not listed returns its own message, which may be null.
	 */
	private String describeError(SSLException ex) {

		Throwable rootCause = ExceptionUtils.getRootCause(ex);

		// an exception without a cause describes itself
		if (rootCause == null)
			rootCause = ex;

		if (rootCause instanceof InvalidAlgorithmParameterException)
			return I18nSupport.getString("certificate.error.untrusted"); //$NON-NLS-1$

		if (rootCause instanceof CertificateExpiredException)
			return I18nSupport.getString("certificate.error.expired"); //$NON-NLS-1$

		if (rootCause instanceof CertificateNotYetValidException)
			return I18nSupport.getString("certificate.error.notyetvalid"); //$NON-NLS-1$

		return rootCause.getMessage();

	}

	@Override
	protected JComponent createContentPanel() {

		// warning icon
		JLabel icon = new JLabel();
		// Uses the look and feel's standard warning icon.
		icon.setIcon(UIManager.getIcon("OptionPane.warningIcon"));

		// message area
		messageArea = new ReadOnlyTextArea();
		messageArea.setColumns(50);
		messageArea.setRows(8);

		// main panel
		JPanel main = new JPanel();

		main.setLayout(new GridBagLayout());
		main.add(icon, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// The message column alone has horizontal weight, so it takes any extra width while the
		// icon stays at its natural size.
		main.add(messageArea, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// The glue in row 1 spans both columns and takes all spare space in both directions,
		// keeping the icon and message pinned to the top.
		main.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 1, 2, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
				0));

		return main;

	}

	@Override
	protected JComponent createButtonsPanel() {

		// certificate button
		JButton certificateButton = new JButton(I18nSupport
				.getString("certificate.action.verify.show")); //$NON-NLS-1$
		// Opens the details with this dialog as owner. This needs a non-empty certificates array
		// at click time.
		certificateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// show certificate
				CertificateDialog dialog = new CertificateDialog(UntrustedCertificateDialog.this,
						certificates[0]);
				dialog.pack();
				dialog.setLocationRelativeTo(UntrustedCertificateDialog.this);
				dialog.setVisible(true);
			}
		});

		// button panel
		JPanel okCancelBar = new JPanel();
		okCancelBar.setLayout(new GridLayout(1, 2, 5, 0));
		// The order of OK and cancel follows getCancelButtonPosition, so cancel ends up rightmost
		// when that position is RIGHT.
		if (getCancelButtonPosition() == SwingConstants.RIGHT) {
			okCancelBar.add(okButton);
			okCancelBar.add(cancelButton);
		} else {
			okCancelBar.add(cancelButton);
			okCancelBar.add(okButton);
		}

		// put all together in the bar
		JPanel bar = new JPanel(new FormLayout("left:pref, 24dlu:grow, left:pref", //$NON-NLS-1$
				"center:pref:grow")); //$NON-NLS-1$
		bar.add(certificateButton, "1, 1"); //$NON-NLS-1$
		bar.add(okCancelBar, "3, 1"); //$NON-NLS-1$

		return bar;

	}

	@Override
	protected void doInputAction() {
		// Only records acceptance and, unlike cancelHandler, calls no dispose here.
		accepted = true;
	}

	@Override
	protected void cancelHandler() {
		accepted = false;
		dispose();
	}

	/**
	 * accepted is read right after setVisible, so the value returned is this dialog's answer only
	 * if setVisible blocks until the dialog closes.
	 */
	public static boolean showDialog(JFrame parentFrame, URL url, SSLException ex,
			X509Certificate[] certificates) {
		UntrustedCertificateDialog dialog = new UntrustedCertificateDialog(parentFrame, url, ex,
				certificates);
		dialog.pack();
		dialog.setLocationRelativeTo(parentFrame);
		dialog.setVisible(true);
		return accepted;
	}

}
