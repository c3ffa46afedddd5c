/*
 * Shows a modal dialog with a logo, a message rendered as XHTML, and Register, Continue and Close
 * buttons, and reports whether the user chose Continue. showMessage builds the dialog, sizes it,
 * blocks while it is open and then reads the accepted flag. The constructor calls buildUi before
 * rendering the message, because the HTML panel only exists after buildUi has run. Continue starts
 * disabled. It becomes enabled only after the Register flow, once the stored email and serial
 * parse into a license that is valid now and active at the application date. Clicked links open in
 * the system browser rather than inside the panel.
 */
package com.branolio.license;

import com.branolio.Main;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.BaseDialog;
import com.branolio.common.swing.IconCache;
import com.branolio.common.system.DesktopUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xhtmlrenderer.simple.FSScrollPane;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;
import org.xhtmlrenderer.swing.BasicPanel;
import org.xhtmlrenderer.swing.FSMouseListener;
import org.xhtmlrenderer.swing.LinkListener;
import org.xhtmlrenderer.util.Configuration;

public class LicenseDialog extends BaseDialog {
	/**
	 * Log.
	 */
	private static Logger LOG = LoggerFactory.getLogger(LicenseDialog.class.getName());

	/**
	 * Logo icon.
	 */
	private static final Icon LOGO = IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/branolio-logo-48.png"));

	/**
	 * Close button.
	 */
	private JButton closeButton;

	/**
	 * Continue button.
	 */
	private JButton continueButton;

	/**
	 * Register button.
	 */
	private JButton registerButton;

	/**
	 * XHTML panel for message.
	 */
	private XHTMLPanel htmlPanel;

	/**
	 * Is dialog accepted.
	 */
	public boolean accepted;

	/**
	 * HTML panel template.
	 */
	private String template = "<html><head><style>* '{margin: 0px; padding: 0px; font-size: '{1}'pt; font-family: arial, verdana, trebuchet ms, tahoma;}' "
			+ "p '{margin-bottom: 15px;}'</style></head><body>{0}</body></html>";

	/**
	 * Because the dialog is constructed as modal, setVisible blocks until Continue or Close hides
	 * it. accepted is therefore final when it is read, and it stays false unless Continue was
	 * pressed.
	 */
	public static boolean showMessage(JFrame parentFrame, String title, String message) {
		LicenseDialog licenseDialog = new LicenseDialog(parentFrame, title, message);
		licenseDialog.pack();
		licenseDialog.setLocationRelativeTo(parentFrame);
		licenseDialog.setResizable(false);
		licenseDialog.setVisible(true);
		return licenseDialog.accepted;
	}

	public LicenseDialog(Frame parentFrame, String title, String message) {
		super(parentFrame, title, true);
		buildUi();
		try {
			// The message is rendered at 10pt, or at 12pt when the JVM vendor string starts with
			// "Apple Inc.".
			int textSize = 10;
			if (System.getProperty("java.vendor").startsWith("Apple Inc.")) {
				textSize = 12;
			}
			// Quoted braces in the template are literal CSS, so only {0} (the message) and {1}
			// (the size) are replaced. For example, a size of 12 yields "font-size: 12pt".
			String buffer = MessageFormat.format(template, message, textSize);
			htmlPanel.setDocumentFromString(buffer, null, new XhtmlNamespaceHandler());
		} catch (Exception e) {
			// If rendering fails, the error is logged and the dialog still opens, with an empty
			// message area.
			LOG.error("Failed to load xhtml document", e);
		}
	}

	private void buildUi() {
		registerButton = new JButton(I18nSupport.getStringWithEllipsis("license.registration.action"));
		registerButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JDialog licenseDialog = new RegistrationDialog(LicenseDialog.this);
				licenseDialog.pack();
				licenseDialog.setLocationRelativeTo(LicenseDialog.this);
				licenseDialog.setVisible(true);
				// Verify license
				String owner = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialEmail);
				String licenseKey = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber);
				AppSettings.getInstance().save();
				try {
					// If the result is null or any exception is thrown, Continue keeps its current
					// state. A trial license (one with no subscription interval) needs only a
					// case-insensitive owner match, plus a validity end after the application
					// date.
					License license = LicenseParser.readLicense(licenseKey);
					if (license != null) {
						continueButton.setEnabled(license.isValidFor(owner, new Date()) && license.isActiveAt(Main.APPLICATION_DATE));
					}
				} catch (Exception ex) {
				}

			}
		});
		continueButton = new JButton(I18nSupport.getString("common.action.continue"));
		// Continue stays disabled until a registered license passes the check in the Register
		// handler.
		continueButton.setEnabled(false);
		continueButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accepted = true;
				// accepted is set before cancel hides the dialog, so the blocked showMessage call
				// returns true.
				cancel();
			}
		});
		closeButton = new JButton(I18nSupport.getString("common.action.close"));
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// accepted is left false, so showMessage returns false.
				cancel();
			}
		});

		// HTML panel
		htmlPanel = new XHTMLPanel();
		htmlPanel.setBackground(Color.WHITE);
		htmlPanel.setOpaque(true);
		htmlPanel.getSharedContext().getTextRenderer().setSmoothingThreshold(8f);
		// The panel's own LinkListener is removed so that the listener added below is the only one
		// handling clicks.
		if (Configuration.isTrue("xr.use.listeners", true)) {
			for (FSMouseListener mouseListener : (List<FSMouseListener>) (List) htmlPanel.getMouseTrackingListeners()) {
				if (mouseListener instanceof LinkListener) {
					htmlPanel.removeMouseTrackingListener(mouseListener);
				}
			}
		}
		FSScrollPane scrollPane = new FSScrollPane(htmlPanel);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		// Scrollbars are never shown, so the fixed dialog size must fit the message.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// Open clicked links in the system browser.
		htmlPanel.addMouseTrackingListener(new LinkListener() {
			public void linkClicked(final BasicPanel panel, final String uri) {
				try {
					// open with webbrowser
					DesktopUtils.openUrl(uri);
				} catch (final Exception e) {
					// A failure to open the URL is printed, and the dialog stays open.
					e.printStackTrace();
				}
			}
		});

		JLabel logoLabel = new JLabel(LOGO);
		logoLabel.setVerticalAlignment(JLabel.TOP);
		logoLabel.setBorder(BorderFactory.createEmptyBorder());

		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		// Register sits on the left, a growing gap pushes Continue and Close to the right, and
		// 4dlu separates those two.
		buttonPanel.setLayout(new FormLayout("left:pref, 4dlu:grow, right:pref, 4dlu, right:pref", "center:pref:grow"));
		buttonPanel.add(registerButton, new CellConstraints().xy(1, 1));
		buttonPanel.add(continueButton, new CellConstraints().xy(3, 1));
		buttonPanel.add(closeButton, new CellConstraints().xy(5, 1));

		JPanel bodyPanel = new JPanel();
		bodyPanel.setBackground(Color.WHITE);
		bodyPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
		bodyPanel.setOpaque(true);
		// The logo column is followed by a 7dlu gap and a message column of at least 250dlu. The
		// message row is at least 100dlu tall, and the button row below it spans all three
		// columns.
		bodyPanel.setLayout(new FormLayout("left:pref, 7dlu, fill:250dlu:grow", "fill:100dlu:grow, 4dlu, pref"));
		bodyPanel.add(logoLabel, new CellConstraints().xy(1, 1));
		bodyPanel.add(scrollPane, new CellConstraints().xy(3, 1));
		bodyPanel.add(buttonPanel, new CellConstraints().xyw(1, 3, 3));

		getContentPane().add(bodyPanel);
		// Pressing Enter triggers Close, so the default keystroke never accepts the dialog.
		getRootPane().setDefaultButton(closeButton);
	}

}
