/*
 * Shows a modal About box titled with the application name. It has an About tab with the logo
 * beside the about text, a Credits tab, and two buttons: OK is relabelled to export the log and
 * Cancel to close. The constructor fills the two text areas right after super(), so it relies on
 * BaseDialog's constructor having already called createContentPanel. Only createAboutPanel and
 * createCreditsPanel assign those areas.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.log.Log4jHelper;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.ui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * A dialog showing info about an application.
 */
class AboutDialog extends BaseDialog {

	/**
	 * Loaded once when the class initialises and shared by every dialog instance, so reopening the
	 * dialog does not reload the image.
	 */
	private static final Icon logoIcon;

	static {
		URL url = ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/branolio-logo-64.png");
		logoIcon = IconCache.getInstance().loadIcon(url);
	}

	/**
	 * Deliberately declared without an initializer: it is assigned while the superclass
	 * constructor runs, and a field initializer such as "= null" would run after super() and wipe
	 * that value out.
	 */
	private ReadOnlyTextArea messageArea;

	private ReadOnlyTextArea creditsArea;

	public AboutDialog(Frame parent, String applicationName, String aboutMessage, String creditsMessage) {
		super(parent, applicationName, true);
		setResizable(false);
		okButton.setText(I18nSupport.getStringWithEllipsis("application.action.exportlog"));
		cancelButton.setText(I18nSupport.getString("common.action.close"));
		// Close is the default button, so pressing Enter dismisses the dialog instead of starting
		// a log export.
		getRootPane().setDefaultButton(cancelButton);
		messageArea.setText(aboutMessage);
		creditsArea.setText(creditsMessage);
		// scroll to the top
		creditsArea.setCaretPosition(0);
		// Export stays disabled when Log4jHelper reports no log files, so okHandler cannot run
		// with nothing to export.
		okButton.setEnabled(!Log4jHelper.getLogFiles().isEmpty());
	}

	/**
	 * @see com.branolio.ui.BaseDialog#createButtonsPanel()
	 */
	@Override
	protected JComponent createButtonsPanel() {
		JPanel buttonsPanel = new JPanel();
		// The layout has zero gaps, so the 5-pixel strut added below is the only space between the
		// two buttons.
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		// RIGHT puts Export before Close; any other value reverses the order.
		if (getCancelButtonPosition() == SwingConstants.RIGHT) {
			buttonsPanel.add(okButton);
			buttonsPanel.add(Box.createHorizontalStrut(5));
			buttonsPanel.add(cancelButton);
		} else {
			buttonsPanel.add(cancelButton);
			buttonsPanel.add(Box.createHorizontalStrut(5));
			buttonsPanel.add(okButton);
		}
		return buttonsPanel;
	}

	/**
	 * @see com.branolio.ui.BaseDialog#createContentPanel()
	 */
	@Override
	protected JComponent createContentPanel() {
		JTabbedPane tabbedPane = new JTabbedPane();
		// About is added first, so it is tab 0 and the tab that is shown when the dialog opens.
		JPanel tab0 = createAboutPanel();
		tabbedPane.addTab(I18nSupport.getString("help.action.about.about"), tab0);
		JPanel tab1 = createCreditsPanel();
		tabbedPane.addTab(I18nSupport.getString("help.action.about.credits"), tab1);
		return tabbedPane;
	}

	/**
	 * @return a panel for the About tab.
	 */
	private JPanel createAboutPanel() {
		JPanel aboutPanel = new JPanel();
		aboutPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		aboutPanel.setLayout(new BorderLayout());
		JLabel logoLabel = new JLabel(logoIcon);
		logoLabel.setVerticalAlignment(SwingConstants.TOP);
		logoLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		// The column and row counts set the area's preferred size, and with resizing turned off
		// that size fixes the dialog's layout.
		messageArea = new ReadOnlyTextArea();
		messageArea.setColumns(50);
		messageArea.setRows(10);
		aboutPanel.add(logoLabel, BorderLayout.WEST);
		aboutPanel.add(messageArea, BorderLayout.CENTER);
		return aboutPanel;
	}

	/**
	 * @return a panel for the Credits tab.
	 */
	private JPanel createCreditsPanel() {
		JPanel creditsPanel = new JPanel();
		creditsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		creditsPanel.setLayout(new BorderLayout());
		// Four rows show only the start of longer credits, which is why the constructor moves the
		// caret back to position 0.
		creditsArea = new ReadOnlyTextArea();
		creditsArea.setColumns(40);
		creditsArea.setRows(4);
		creditsPanel.add(creditsArea, BorderLayout.CENTER);
		return creditsPanel;
	}

	/**
	 * @see com.branolio.ui.BaseDialog#doInputAction()
	 */
	@Override
	protected void doInputAction() {
		// no-op
	}

	/**
	 * Runs for the OK button, which the constructor has relabelled as the log export.
	 */
	@Override
	protected void okHandler() {
		// Passes the dialog itself as the owner for whatever the export shows.
		Log4jHelper.exportLog(this);
	}

}
