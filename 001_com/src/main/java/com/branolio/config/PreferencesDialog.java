/*
 * Builds a modal preferences dialog with tabs for system behaviour, appearance, locale and
 * formats, timing reminders, e-mail, a third-party integration and updates. The create*Panel
 * methods build the widgets and their enable/disable listeners. The constructor loads stored
 * AppSettings values into them, isInputValid may ask for confirmation, and doInputAction writes
 * the widgets back, saves, and applies theme, font, day-start, locale and seconds display to the
 * running application. Values edited in sub-dialogs (hotkey bindings, region locale, SMTP server)
 * travel as client properties on link labels between loading, the sub-dialogs and saving. Sections
 * guarded by a platform capability are built, loaded and saved under the same test.
 */
package com.branolio.config;

import com.branolio.common.swing.toolbar.CloseMode;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.crypto.CryptoUtil;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.mail.Mailer;
import com.branolio.common.swing.BusyIconLabel;
import com.branolio.common.swing.IconFactory;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.TimeField;
import com.branolio.common.swing.TransparentTabbedPane;
import com.branolio.common.system.tray.SystemTrayIcon;
import com.branolio.common.system.DesktopHelper;
import com.branolio.common.system.HotkeyBindings;
import com.branolio.common.system.HotKeyManager;
import com.branolio.common.system.IdleTime;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.SystemUtilities;
import com.branolio.util.AutoUpdater;
import com.branolio.util.dialogs.SwingUtils;
import com.branolio.util.lookandfeel.LafDescriptor;
import com.branolio.util.lookandfeel.LookAndFeelManager;
import com.branolio.util.lookandfeel.ThemeManager;
import com.branolio.util.lookandfeel.ThemeManager.ThemeMode;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.WordUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plugs into the OkCancelDialog hooks: createContentPanel and installContentPanel supply the
 * layout, isInputValid gates confirmation, doInputAction performs the save, and cancelHandler is
 * redirected on macOS.
 */
public class PreferencesDialog extends OkCancelDialog {
	
	/**
	 * Receives warnings for password decrypt/encrypt failures, a help page that will not open, and
	 * failed e-mail tests; none of these stop the dialog.
	 */
	private static Logger logger = LoggerFactory.getLogger(PreferencesDialog.class.getName());
	
	// start reminder
	
	private JCheckBox startReminderCheckBox;
	/**
	 * Built in createReminderPanel with a 1 to 240 range in steps of 1; the same range is used for
	 * the resume, stop and idle spinners.
	 */
	private JXSpinner startReminderSpinner;
	/**
	 * Labeled wrapper around the spinner; its enabled state follows the start reminder check box
	 * through updateStartReminderState.
	 */
	private JPanel startReminderPanel;
	
	// resume reminder
	
	private JCheckBox resumeReminderCheckBox;
	private JXSpinner resumeReminderSpinner;
	private JPanel resumeReminderPanel;
	
	// stop reminder
	
	private JCheckBox stopReminderCheckBox;
	private JXSpinner stopReminderSpinner;
	private JPanel stopReminderPanel;
	
	// idle
	
	private JCheckBox idleCheckBox;
	private JXSpinner idleSpinner;
	private JPanel idlePanel;
	
	// system
	
	private JCheckBox startupCheckBox;
	private JCheckBox confirmExitCheckBox;
	private JCheckBox globalHotkeysCheckBox;
	/**
	 * Carries the current HotkeyBindings as the "hotkeys" client property; the constructor stores
	 * it, HotkeysDialog receives this label, and doInputAction saves whatever the property holds.
	 */
	private JXLinkLabel hotkeysLink;
	
	// time & date
	
	private JRadioButton defaultTimeFormatRadio;
	private JRadioButton twelveHourRadio;
	private JRadioButton twentyFourHourRadio;
	private JCheckBox showSecondsCheckBox;
	private JRadioButton defaultDateFormatRadio;
	private JRadioButton customDateFormatRadio;
	private TimeField startOfDayField;
	/**
	 * Editable, so a pattern typed by hand is saved as well as one picked from the list; it is
	 * enabled only while the custom date radio is selected.
	 */
	private JComboBox customDateFormatCombo;
	
	// locale
	
	private JComboBox localeCombo;
	
	// tray
	
	private JCheckBox trayCheckBox;
	/**
	 * Lists CloseMode values, minus two minimizing modes on Linux; a custom renderer shows a
	 * localized label for each mode.
	 */
	private JComboBox trayMethodCombo;
	
	// dock badge
	
	private JCheckBox dockBadgeCheckBox;
	
	// update
	
	private JCheckBox updateCheckBox;
	
	// email
	
	private JCheckBox emailCheckBox;
	private JPanel emailPanel;
	private JButton testButton;
	/**
	 * Holds the edited SmtpServer as the "smtpserver" client property and shows its toString as
	 * the link text; the e-mail test and the save both read it from here.
	 */
	private JXLinkLabel smtpServerLink;
	
	// quickbooks
	
	private JCheckBox quickBooksCheckBox;
	/**
	 * Enabled only while the integration check box is selected; its text is stored as-is under
	 * quickBooksCompanyCreateTime.
	 */
	private LimitedTextField companyCreateTimeField;
	
	// region
	
	private JXLinkLabel regionLink;
	
	// theme
	
	private JRadioButton lightThemeRadio;
	private JRadioButton darkThemeRadio;
	private JRadioButton systemThemeRadio;
	private JComboBox lookAndFeelCombo;
	/**
	 * Lists the dark look-and-feels, while lookAndFeelCombo lists the light ones; both are saved
	 * as class names.
	 */
	private JComboBox themeVariantCombo;
	/**
	 * Holds font increments from -7 to +7, where 0 means the default size.
	 */
	private JComboBox fontSizeCombo;
	
	/**
	 * Loads every stored setting into the widgets. The widget fields are assigned only inside the
	 * create*Panel methods, so this code depends on the content panel being built before it runs.
	 * Capability checks mirror those used when building, since widgets of an unavailable section
	 * are either absent from the layout or never created.
	 */
	public PreferencesDialog(Frame owner) {
		super(owner, I18nSupport.getString("preferences_windows"), true);
		
		// macOS and Linux get the plain title; Windows keeps the title passed to super.
		if (SystemUtils.IS_OS_MAC_OSX || SystemUtils.IS_OS_LINUX)
			setTitle(I18nSupport.getString("preferences"));
		
		if (SystemUtils.IS_OS_WINDOWS)
			setTitle(I18nSupport.getString("preferences_windows"));
		
		okButton.setText(I18nSupport.getString("common.action.done"));
		setResizable(false);
		
		// load preferences
		
		com.branolio.common.settings.AppSettings settings = com.branolio.common.settings.AppSettings.getInstance();
		
		// The startup check box is placed in the layout only on Windows, so it is loaded and saved
		// only there.
		if (DesktopHelper.isWindows()) {
			startupCheckBox.setSelected(settings.getBoolean(AppSettings.runOnStartup));
		}
		
		confirmExitCheckBox.setSelected(settings.getBoolean(AppSettings.confirmExit));
		
		// Without a hotkey manager the hotkey controls are not shown, so neither the flag nor the
		// bindings are loaded into them.
		if (HotKeyManager.isAvailable()) {
			globalHotkeysCheckBox.setSelected(settings.getBoolean(AppSettings.globalHotkeysEnabled));
			hotkeysLink.putClientProperty("hotkeys", (HotkeyBindings)settings.getRawValue(AppSettings.globalHotkeys));
		}
		
		// Selecting the tray box fires its item listener, which enables the minimize-method panel;
		// an unselected box leaves that panel disabled.
		if (SystemTrayIcon.isSupported()) {
			trayCheckBox.setSelected(settings.getBoolean(AppSettings.trayIconVisible));
			trayMethodCombo.setSelectedItem(settings.getRawValue(AppSettings.trayMinimizeMethod));
		}
		
		dockBadgeCheckBox.setSelected(settings.getBoolean(AppSettings.dockIconBadgeVisible));
		
		// The stored int is boxed to an Integer so that it compares equal to one of the Integer
		// entries of the combo.
		fontSizeCombo.setSelectedItem(settings.getInt(AppSettings.fontIncrement));
		
		// A stored name matching neither the light nor the dark label falls through to the system
		// radio, so an unknown or outdated value is shown as system theme.
		String themeName = settings.getString(AppSettings.theme);
		if (themeName.equals(ThemeMode.LIGHT.getLabel())) {
			lightThemeRadio.setSelected(true);
		} else if (themeName.equals(ThemeMode.DARK.getLabel())) {
			darkThemeRadio.setSelected(true);
		} else {
			systemThemeRadio.setSelected(true);
		}
		// On platforms without system theme support the radio is hidden and disabled, though it
		// can still be the selected one from the fallback above.
		systemThemeRadio.setEnabled(ThemeManager.isSystemThemeSupported());
		systemThemeRadio.setVisible(ThemeManager.isSystemThemeSupported());
		
		// Light look-and-feels fill this combo, and the stored light class name is resolved to a
		// matching LafDescriptor for the selection.
		lookAndFeelCombo.setModel(new DefaultComboBoxModel<>(LookAndFeelManager.listByDark(false)));
		lookAndFeelCombo.setSelectedItem(LookAndFeelManager.findLookAndFeel(settings.getString(AppSettings.lightLafTheme)));
		// With one entry or none there is nothing to choose, so the combo is disabled; the dark
		// combo below follows the same rule.
		lookAndFeelCombo.setEnabled(lookAndFeelCombo.getModel().getSize() > 1);
		
		themeVariantCombo.setModel(new DefaultComboBoxModel<>(LookAndFeelManager.listByDark(true)));
		themeVariantCombo.setSelectedItem(LookAndFeelManager.findLookAndFeel(settings.getString(AppSettings.darkLafTheme)));
		themeVariantCombo.setEnabled(themeVariantCombo.getModel().getSize() > 1);
		
		// The idle widgets are created only when idle time is available, so this block must stay
		// guarded; updateIdleState then syncs the spinner panel with the check box.
		if (IdleTime.isAvailable()) {
			idleCheckBox.setSelected(settings.getBoolean(AppSettings.idleEnabled));
			idleSpinner.setValue(settings.getRawValue(AppSettings.idleThreshold));
			updateIdleState();
		}
		
		// Reminder widgets are always created, so they are loaded unconditionally; each
		// update*State call makes the panel match the check box even if setSelected fired no
		// event.
		startReminderCheckBox.setSelected(settings.getBoolean(AppSettings.timerStartReminderEnabled));
		startReminderSpinner.setValue(settings.getRawValue(AppSettings.timerStartReminderThreshold));
		updateStartReminderState();
		
		resumeReminderCheckBox.setSelected(settings.getBoolean(AppSettings.timerResumeReminderEnabled));
		resumeReminderSpinner.setValue(settings.getRawValue(AppSettings.timerResumeReminderThreshold));
		updateResumeReminderState();
		
		stopReminderCheckBox.setSelected(settings.getBoolean(AppSettings.timerStopReminderEnabled));
		stopReminderSpinner.setValue(settings.getRawValue(AppSettings.timerStopReminderThreshold));
		updateStopReminderState();
		
		// The language locale is also used below to render the region name, so the region reads in
		// the chosen interface language.
		Locale locale = settings.getLocale(AppSettings.language);
		localeCombo.setSelectedItem(locale);
		
		// Maps the stored pattern onto the radios: "" selects default without seconds, "medium"
		// selects default with seconds, "hh:mm:ss a" selects 12-hour with seconds, and "HH:mm"
		// selects 24-hour without seconds. These are the inverse of getTimeFormatPattern.
		String timeFormat = settings.getString(AppSettings.timeFormat);
		defaultTimeFormatRadio.setSelected(timeFormat.length() == 0 || timeFormat.equals("medium"));
		twelveHourRadio.setSelected(timeFormat.startsWith("hh:mm"));
		twentyFourHourRadio.setSelected(timeFormat.startsWith("HH:mm"));
		// "medium" counts as showing seconds even though it contains no ":ss", since it stands for
		// the locale's medium time format.
		showSecondsCheckBox.setSelected(timeFormat.equals("medium") || timeFormat.contains(":ss"));
		
		// An empty date format means the locale default; anything else selects the custom radio,
		// and its change listener enables the combo.
		String dateFormat = settings.getString(AppSettings.dateFormat);
		defaultDateFormatRadio.setSelected(dateFormat.length() == 0);
		customDateFormatRadio.setSelected(dateFormat.length() != 0);
		
		if (dateFormat.length() != 0) {
			// The combo is editable, so a stored pattern that is not among the presets is still
			// shown.
			customDateFormatCombo.setSelectedItem(dateFormat);
		}
		
		String startOfDay = settings.getString(AppSettings.startOfDay);
		// The stored value must be an ISO local time such as "08:30", which is what doInputAction
		// writes; the field then displays it using the stored time format.
		startOfDayField.setSelectedTime(LocalTime.parse(startOfDay));
		startOfDayField.setDateFormat(settings.getTimeFormat(AppSettings.timeFormat));
		
		// The region locale goes into the client property that RegionDialog and doInputAction
		// share, and its display name becomes the link text.
		regionLink.putClientProperty("app.locale", settings.getLocale(AppSettings.locale));
		regionLink.setText(settings.getLocale(AppSettings.locale).getDisplayName(locale));
		
		updateCheckBox.setSelected(settings.getBoolean(AppSettings.autoUpdateEnabled));
		
		quickBooksCheckBox.setSelected(settings.getBoolean(AppSettings.quickBooksEnabled));
		companyCreateTimeField.setText(settings.getString(AppSettings.quickBooksCompanyCreateTime));
		
		// The e-mail widgets exist only when the e-mail tab was built, which happens under the
		// same Mailer check.
		if (Mailer.isAvailable()) {
			emailCheckBox.setSelected(settings.getBoolean(AppSettings.emailEnabled));
			
			{
				String smtpServer = settings.getString(AppSettings.smtpServer);
				Integer smtpPort = (Integer)settings.getRawValue(AppSettings.smtpPort);
				boolean smtpSsl = settings.getBoolean(AppSettings.smtpSsl);
				boolean smtpStartTls = settings.getBoolean(AppSettings.smtpStartTls);
				boolean smtpAuthentication = settings.getBoolean(AppSettings.smtpAuthentication);
				String smtpAuthenticationUser = settings.getString(AppSettings.smtpAuthenticationUser);
				// Starts empty so that a decryption failure leaves the SMTP editor with a blank
				// password instead of aborting the dialog.
				char[] smtpAuthenticationPassword = new char[0];
				
				try {
					smtpAuthenticationPassword = CryptoUtil.decrypt(settings.getString(AppSettings.smtpAuthenticationPassword));
				} catch (Exception e) {
					logger.warn("Failed to load the password for editing", e);
				}
				
				// Collects the SMTP fields into one object that SmtpDialog, the test button and
				// doInputAction all read from the link's client property.
				SmtpServer smtp = new SmtpServer(
						smtpServer,
						smtpPort,
						smtpSsl,
						smtpStartTls,
						smtpAuthentication,
						smtpAuthenticationUser,
						smtpAuthenticationPassword);
				
				smtpServerLink.putClientProperty("smtpserver", smtp);
				smtpServerLink.setText(smtp.toString());
			}
		}
	}
	
	/**
	 * On macOS only the content panel is added, filling a GridBagLayout with 10-pixel margins on
	 * every side; other systems use the inherited layout.
	 */
	@Override
	protected void installContentPanel() {
		if (SystemUtils.IS_OS_MAC_OSX) {
			getContentPane().setLayout(new GridBagLayout());
			{
				getContentPane().add(createContentPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
			}
		} else {
			super.installContentPanel();
		}
	}
	
	/**
	 * On macOS cancel is routed to okHandler, so dismissing the dialog goes through the same path
	 * as confirming it.
	 */
	@Override
	protected void cancelHandler() {
		if (SystemUtils.IS_OS_MAC_OSX) {
			okHandler();
		} else {
			super.cancelHandler();
		}
	}
	
	/**
	 * Runs before doInputAction and can veto the save by returning false; it can also change the
	 * seconds check box before saving.
	 */
	@Override
	protected boolean isInputValid() {
		// Compares against the currently stored time format, not the one being edited, so the
		// warning appears only when the user turns seconds off after they were previously shown.
		boolean showSecondsPattern = TimeFormats.hasSecondsField(com.branolio.common.settings.AppSettings
				.getInstance().getTimeFormat(AppSettings.timeFormat));
		
		// Example: stored "HH:mm:ss" with the box now unchecked asks the user; stored "HH:mm"
		// never asks.
		if (!showSecondsCheckBox.isSelected() && showSecondsPattern) {
			// Yes keeps seconds hidden, No re-checks the box and lets the save continue with
			// seconds, and Cancel or closing the prompt stops the save.
			int result = JOptionPane.showConfirmDialog(
					this,
					I18nSupport.getString("preferences.locale.timeformat.showseconds.warning"),
					getTitle(),
					JOptionPane.YES_NO_CANCEL_OPTION);
			
			// yes keeps seconds hidden, no turns them back on, cancel aborts
			switch (result) {
				case JOptionPane.YES_OPTION:
					break;
				
				case JOptionPane.NO_OPTION:
					showSecondsCheckBox.setSelected(true);
					break;
				
				default:
					return false;
			}
		}
		
		// The light look-and-feel choice is checked even when the light radio is not selected,
		// because system mode may switch to it.
		LafDescriptor lightLaf = (LafDescriptor)lookAndFeelCombo.getSelectedItem();
		
		// System theme combined with the Aqua light look-and-feel asks for confirmation; anything
		// but Yes cancels the save.
		if (systemThemeRadio.isSelected() && lightLaf.getClassName().equals("com.apple.laf.AquaLookAndFeel")) {
			int result = JOptionPane.showConfirmDialog(
					this,
					I18nSupport.getString("preferences.appearance.theme.aquawarning"),
					getTitle(),
					JOptionPane.YES_NO_OPTION);
			
			switch (result) {
				case JOptionPane.YES_OPTION:
					break;
				
				default:
					return false;
			}
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.branolio.ui.OkCancelDialog#doInputAction()
	 */
	@Override
	protected final void doInputAction() {
		// Writes each widget back to AppSettings under the same capability guards used for
		// loading, applies the changes that take effect immediately, then calls save.
		// Locale.setDefault and TimeFormats.setShowSeconds come only after the save, so the new
		// default locale affects later formatting rather than the values written here.
		com.branolio.common.settings.AppSettings settings = com.branolio.common.settings.AppSettings.getInstance();
		
		if (DesktopHelper.isWindows()) {
			settings.setValue(AppSettings.runOnStartup, startupCheckBox.isSelected());
		}
		
		// The bindings are saved from the link's client property, so changes made in HotkeysDialog
		// are kept only when this dialog is confirmed.
		if (HotKeyManager.isAvailable()) {
			settings.setValue(AppSettings.globalHotkeysEnabled, globalHotkeysCheckBox.isSelected());
			settings.setValue(AppSettings.globalHotkeys, hotkeysLink.getClientProperty("hotkeys"));
		}
		
		settings.setValue(AppSettings.confirmExit, confirmExitCheckBox.isSelected());
		
		if (SystemTrayIcon.isSupported()) {
			settings.setValue(AppSettings.trayIconVisible, trayCheckBox.isSelected());
			settings.setValue(AppSettings.trayMinimizeMethod, trayMethodCombo.getSelectedItem());
		}
		
		settings.setValue(AppSettings.dockIconBadgeVisible, dockBadgeCheckBox.isSelected());
		
		// Skipped without idle support because the idle widgets were never created.
		if (IdleTime.isAvailable()) {
			settings.setValue(AppSettings.idleThreshold, idleSpinner.getValue());
			settings.setValue(AppSettings.idleEnabled, idleCheckBox.isSelected());
		}
		
		// Fonts are resized and the UI tree refreshed only when the increment actually changed;
		// example: stored 0 and chosen +2 applies increment 2, while stored 2 and chosen +2 does
		// nothing.
		int currentFontIncrement = settings.getInt(AppSettings.fontIncrement);
		int fontIncrement = (Integer)fontSizeCombo.getSelectedItem();
		
		if (currentFontIncrement != fontIncrement) {
			settings.setValue(AppSettings.fontIncrement, fontIncrement);
			SwingUtils.adjustFontSizes(fontIncrement);
			
			// Refreshes the component tree of the frame registered under DialogKeys.dialogKey so
			// that it picks up the new font sizes.
			SwingUtilities.updateComponentTreeUI(WindowManager.getInstance().findFrame(DialogKeys.dialogKey));
		}
		
		// The radios form a ButtonGroup, so checking light, then dark, and otherwise falling back
		// to system picks the one selected mode.
		ThemeMode themeMode = lightThemeRadio.isSelected() ? ThemeMode.LIGHT
				: darkThemeRadio.isSelected() ? ThemeMode.DARK : ThemeMode.SYSTEM;
		LafDescriptor lafLight = (LafDescriptor)lookAndFeelCombo.getSelectedItem();
		LafDescriptor lafDark = (LafDescriptor)themeVariantCombo.getSelectedItem();
		
		settings.setValue(AppSettings.theme, themeMode.getLabel());
		settings.setValue(AppSettings.lightLafTheme, lafLight.getClassName());
		settings.setValue(AppSettings.darkLafTheme, lafDark.getClassName());
		
		// The settings are written first and then pushed into ThemeManager; applyThemeMode must
		// come after all three setters so that it sees the new mode and both look-and-feels.
		ThemeManager.setThemeMode(themeMode);
		ThemeManager.setLightLaf(lafLight);
		ThemeManager.setDarkLaf(lafDark);
		ThemeManager.applyThemeMode();
		
		settings.setValue(AppSettings.timerStartReminderThreshold, startReminderSpinner.getValue());
		settings.setValue(AppSettings.timerStartReminderEnabled, startReminderCheckBox.isSelected());
		settings.setValue(AppSettings.timerResumeReminderThreshold, resumeReminderSpinner.getValue());
		settings.setValue(AppSettings.timerResumeReminderEnabled, resumeReminderCheckBox.isSelected());
		settings.setValue(AppSettings.timerStopReminderThreshold, stopReminderSpinner.getValue());
		settings.setValue(AppSettings.timerStopReminderEnabled, stopReminderCheckBox.isSelected());
		
		// The region locale comes from the link's client property, so a region picked in
		// RegionDialog is saved here together with the language combo's choice.
		settings.setValue(AppSettings.locale, regionLink.getClientProperty("app.locale"));
		settings.setValue(AppSettings.language, localeCombo.getSelectedItem());
		
		// Derived from the radios and seconds box rather than from any stored text, so the saved
		// pattern is always one of the six values getTimeFormatPattern produces.
		String timeFormat = getTimeFormatPattern();
		settings.setValue(AppSettings.timeFormat, timeFormat);
		
		String dateFormat = "";
		
		// The default radio saves "", which the constructor reads back as the default date format.
		if (customDateFormatRadio.isSelected()) {
			// The editor component's text is read, not the selected item, so a pattern typed into
			// the editable combo but not yet committed is still saved.
			JTextField field = (JTextField)customDateFormatCombo.getEditor().
					getEditorComponent();
			dateFormat = field.getText();
		}
		
		settings.setValue(AppSettings.dateFormat, dateFormat);
		// Seconds are dropped before storing; example: a selected time of 08:30:45 is saved as
		// "08:30", which LocalTime.parse in the constructor accepts.
		settings.setValue(AppSettings.startOfDay,
				startOfDayField.getSelectedTime().truncatedTo(ChronoUnit.MINUTES).
						toString());
		// The running day boundary receives the untruncated selected time, while the stored value
		// has minute precision.
		DateRanges.setDayStart(startOfDayField.getSelectedTime());
		
		settings.setValue(AppSettings.autoUpdateEnabled, updateCheckBox.isSelected());
		
		settings.setValue(AppSettings.quickBooksEnabled, quickBooksCheckBox.isSelected());
		settings.setValue(AppSettings.quickBooksCompanyCreateTime, companyCreateTimeField.getText());
		
		// Mirrors the constructor guard, since the SMTP link and its client property exist only
		// when Mailer is available.
		if (Mailer.isAvailable()) {
			settings.setValue(AppSettings.emailEnabled, emailCheckBox.isSelected());
			
			SmtpServer smtp = (SmtpServer)smtpServerLink.getClientProperty("smtpserver");
			
			settings.setValue(AppSettings.smtpServer, smtp.getHost());
			settings.setValue(AppSettings.smtpPort, smtp.getPort());
			settings.setValue(AppSettings.smtpSsl, smtp.isSsl());
			settings.setValue(AppSettings.smtpStartTls, smtp.isStartTls());
			settings.setValue(AppSettings.smtpAuthentication, smtp.isAuthRequired());
			settings.setValue(AppSettings.smtpAuthenticationUser, smtp.getUsername());
			
			// An encryption failure is logged and the stored password is left as it was, while the
			// other SMTP fields have already been written.
			try {
				settings.setValue(AppSettings.smtpAuthenticationPassword,
						CryptoUtil.encrypt(smtp.getPassword()));
			} catch (Exception e) {
				logger.warn("Failed to encrypt the password", e);
			}
		}
		
		// Persists everything written above in one save call.
		com.branolio.common.settings.AppSettings.getInstance().save();
		
		// Uses the region locale, not the interface language, as the JVM default locale.
		Locale.setDefault((Locale)regionLink.getClientProperty("app.locale"));
		
		TimeFormats.setShowSeconds(showSecondsCheckBox.isSelected());
	}
	
	/* Returns the selected time pattern; "medium" and "" stand for the locale's default formats. */
	private String getTimeFormatPattern() {
		// Six results are possible: "hh:mm:ss a", "HH:mm:ss" or "medium" when seconds are shown,
		// and "hh:mm a", "HH:mm" or "" when they are not. The constructor and the format listener
		// in createLocalePanel both rely on these exact strings.
		String timeFormat = "";
		
		// Seconds decide the pattern family first, and the radio then decides the clock style
		// within it.
		if (showSecondsCheckBox.isSelected()) {
			if (twelveHourRadio.isSelected()) {
				timeFormat = "hh:mm:ss a";
			} else {
				if (twentyFourHourRadio.isSelected()) {
					timeFormat = "HH:mm:ss";
				} else {
					// "medium" is a marker for the locale's medium time format and is not a
					// SimpleDateFormat pattern; the listener in createLocalePanel handles it
					// separately.
					if (defaultTimeFormatRadio.isSelected()) {
						timeFormat = "medium";
					}
				}
			}
		} else {
			if (twelveHourRadio.isSelected()) {
				timeFormat = "hh:mm a";
			} else {
				if (twentyFourHourRadio.isSelected()) {
					timeFormat = "HH:mm";
				} else {
					if (defaultTimeFormatRadio.isSelected()) {
						// With no radio selected the result is also "", so it falls back to the
						// locale default.
						timeFormat = "";
					}
				}
			}
		}
		
		return timeFormat;
	}
	
	/**
	 * Builds three identical reminder rows (start, resume, stop), each a check box over a labeled
	 * spinner, and assigns the fields that the constructor and doInputAction read.
	 */
	private JPanel createReminderPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		{
			// Starts at 1 within 1 to 240; the constructor then replaces the value with the stored
			// threshold.
			startReminderSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 240, 1));
			
			startReminderCheckBox = new JCheckBox(I18nSupport.getString("preferences.timing.reminders.start.enabled"));
			startReminderCheckBox.addItemListener(new ItemListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
				 */
				@Override
				public void itemStateChanged(ItemEvent event) {
					updateStartReminderState();
				}
				
			});
			
			// The labeled wrapper is what the check box enables and disables, rather than the
			// spinner alone.
			startReminderPanel = SwingUtils.createLabeledFieldFromKey("preferences.timing.reminders.start.notification",
					startReminderSpinner);
			
			resumeReminderSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 240, 1));
			
			resumeReminderCheckBox = new JCheckBox(I18nSupport.getString("preferences.timing.reminders.resume.enabled"));
			resumeReminderCheckBox.addItemListener(new ItemListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
				 */
				@Override
				public void itemStateChanged(ItemEvent event) {
					updateResumeReminderState();
				}
				
			});
			
			resumeReminderPanel = SwingUtils.createLabeledFieldFromKey("preferences.timing.reminders.resume.notification",
					resumeReminderSpinner);
			
			stopReminderSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 240, 1));
			
			stopReminderCheckBox = new JCheckBox(I18nSupport.getString("preferences.timing.reminders.stop.enabled"));
			stopReminderCheckBox.addItemListener(new ItemListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
				 */
				@Override
				public void itemStateChanged(ItemEvent event) {
					updateStopReminderState();
				}
				
			});
			
			stopReminderPanel = SwingUtils.createLabeledFieldFromKey("preferences.timing.reminders.stop.notification",
					stopReminderSpinner);
			
			panel.add(startReminderCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
			panel.add(startReminderPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
			
			// Check boxes sit on even grid rows and their labeled spinners on the odd row beneath,
			// with only the spinner rows taking horizontal weight.
			panel.add(resumeReminderCheckBox, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			panel.add(resumeReminderPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
			
			panel.add(stopReminderCheckBox, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			panel.add(stopReminderPanel, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		}
		return panel;
	}
	
	/**
	 * Updates the enabled state of the start reminder configs.
	 */
	private void updateStartReminderState() {
		// Called from the check box listener and once from the constructor, since setSelected
		// fires no item event when the state does not change.
		boolean enabled = startReminderCheckBox.isSelected();
		startReminderPanel.setEnabled(enabled);
	}
	
	/**
	 * Updates the enabled state of the resume reminder configs.
	 */
	private void updateResumeReminderState() {
		boolean enabled = resumeReminderCheckBox.isSelected();
		resumeReminderPanel.setEnabled(enabled);
	}
	
	/**
	 * Updates the enabled state of the stop reminder configs.
	 */
	private void updateStopReminderState() {
		boolean enabled = stopReminderCheckBox.isSelected();
		stopReminderPanel.setEnabled(enabled);
	}
	
	/**
	 * Creates and returns a preferences panel.
	 *
	 * @return The preferences panel
	 */
	private JPanel createIdlePanel() {
		// Built only when IdleTime is available, from createTimingPanel; the idle fields stay null
		// otherwise, which is why every use of them is guarded.
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		{
			idleCheckBox = new JCheckBox(I18nSupport.getString("preferences.timing.idle.enabled"));
			idleCheckBox.addItemListener(new ItemListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
				 */
				@Override
				public void itemStateChanged(ItemEvent event) {
					updateIdleState();
				}
				
			});
			
			// Same 1 to 240 range as the reminder spinners.
			idleSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 240, 1));
			
			idlePanel = SwingUtils.createLabeledFieldFromKey("preferences.timing.idle.notification",
					idleSpinner);
			
			panel.add(idleCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			// Grid row 1 is left empty, so the labeled spinner simply sits directly under the
			// check box.
			panel.add(idlePanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		}
		return panel;
	}
	
	/**
	 * Updates the enabled state of the inactivity configs.
	 */
	private void updateIdleState() {
		boolean enabled = idleCheckBox.isSelected();
		idlePanel.setEnabled(enabled);
	}
	
	/**
	 * Builds the system tab; every widget is created here, but startup, tray, dock badge and
	 * hotkey controls are added to the layout only on the platforms or capabilities that support
	 * them.
	 */
	private JPanel createSystemPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		{
			startupCheckBox = new JCheckBox(I18nSupport.getString("preferences.system.startup"));
			confirmExitCheckBox = new JCheckBox(I18nSupport.getString("preferences.system.exit"));
			
			// The startup option is shown only on Windows, matching the loading and saving guards.
			if (DesktopHelper.isWindows()) {
				panel.add(startupCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			}
			
			panel.add(confirmExitCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			
			// A mutable copy is needed because Arrays.asList alone does not support remove.
			List minimizeMethods = new ArrayList<>(Arrays.asList(CloseMode.values()));
			
			// Linux offers only the non-minimizing modes; example: of NONE, MINIMIZE, CLOSE and
			// MINIMIZE_OR_CLOSE, only NONE and CLOSE remain.
			if (SystemUtils.IS_OS_LINUX) {
				minimizeMethods.remove(CloseMode.MINIMIZE);
				minimizeMethods.remove(CloseMode.MINIMIZE_OR_CLOSE);
			}
			
			// The four modes handled by the renderer are never, minimize, close, and
			// minimize-or-close.
			trayMethodCombo = new JComboBox(minimizeMethods.toArray());
			trayMethodCombo.setRenderer(new DefaultListCellRenderer() {
				
				@Override
				public Component getListCellRendererComponent(JList list,
						Object value,
						int index,
						boolean isSelected,
						boolean cellHasFocus) {
					Component component = super.getListCellRendererComponent(
							list,
							value,
							index,
							isSelected,
							cellHasFocus);
					// The text is cleared first so that null or unrecognized values render blank
					// instead of their toString.
					setText("");
					
					if (value != null) {
						if (value instanceof CloseMode) {
							if (value.equals(CloseMode.NONE)) {
								setText(I18nSupport.getString("preferences.system.tray.method.never"));
							} else {
								if (value.equals(CloseMode.MINIMIZE)) {
									setText(I18nSupport.getString("preferences.system.tray.method.minimize"));
								} else {
									if (value.equals(CloseMode.CLOSE)) {
										setText(I18nSupport.getString("preferences.system.tray.method.close"));
									} else {
										if (value.equals(CloseMode.MINIMIZE_OR_CLOSE)) {
											setText(I18nSupport.getString("preferences.system.tray.method.minimize_or_close"));
										}
									}
								}
							}
						}
					}
					
					return component;
				}
				
			});
			
			final JPanel trayMethodPanel = SwingUtils.createLabeledFieldFromKey("preferences.system.tray.method",
					trayMethodCombo);
			// Starts disabled and follows the tray check box through its listener, so loading a
			// selected tray box enables it.
			trayMethodPanel.setEnabled(false);
			
			trayCheckBox = new JCheckBox(I18nSupport.getString("preferences.system.tray.enabled"));
			trayCheckBox.addItemListener(new ItemListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
				 */
				@Override
				public void itemStateChanged(ItemEvent event) {
					trayMethodPanel.setEnabled(trayCheckBox.isSelected());
				}
				
			});
			
			// Tray controls appear only when a system tray is supported, and the minimize method
			// is never shown on macOS.
			if (SystemTrayIcon.isSupported()) {
				panel.add(trayCheckBox, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				
				if (!SystemUtils.IS_OS_MAC_OSX) {
					panel.add(trayMethodPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
				}
			}
			
			dockBadgeCheckBox = new JCheckBox(I18nSupport.getString("preferences.system.dockbadge.enabled"));
			
			// The dock badge option is shown only on macOS, yet it is loaded and saved on every
			// platform.
			if (SystemUtils.IS_OS_MAC_OSX) {
				panel.add(dockBadgeCheckBox, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			}
			
			globalHotkeysCheckBox = new JCheckBox(I18nSupport.getString("preferences.system.globalhotkeys"));
			
			JLabel descriptionLabel = new JLabel();
			descriptionLabel.setText(I18nSupport.getString("preferences.system.globalhotkeys.description"));
			
			hotkeysLink = new JXLinkLabel(I18nSupport.getString("common.action.edit"));
			hotkeysLink.addMouseListener(new MouseAdapter() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
				 */
				@Override
				public void mouseClicked(MouseEvent event) {
					// The dialog receives this link so that it can work with the bindings held in
					// the "hotkeys" client property.
					HotkeysDialog dialog = new HotkeysDialog(PreferencesDialog.this, hotkeysLink);
					dialog.pack();
					dialog.setLocationRelativeTo(PreferencesDialog.this);
					dialog.setVisible(true);
				}
				
			});
			
			// Without a hotkey manager neither the check box nor the edit link is placed, matching
			// the guards in the constructor and doInputAction.
			if (HotKeyManager.isAvailable()) {
				panel.add(globalHotkeysCheckBox, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				{
					JPanel subpanel = new JPanel();
					
					subpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					{
						subpanel.add(descriptionLabel);
						subpanel.add(hotkeysLink);
					}
					
					panel.add(subpanel, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
				}
			}
			
			// A glue row with full weight absorbs extra space so that the options stay packed at
			// the top.
			panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 7, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		}
		return panel;
	}
	
	/**
	 * The idle section is added only when idle time is available, and reminders always; a final
	 * glue row keeps both at the top.
	 */
	private JPanel createTimingPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		{
			if (IdleTime.isAvailable()) {
				panel.add(createIdlePanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			}
			
			panel.add(createReminderPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			
			panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
		return panel;
	}
	
	/**
	 * Builds the region, date format, time format, seconds and start-of-day controls; the time
	 * format listener keeps the start-of-day field's display in step with the radios.
	 */
	private JPanel createLocalePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		{
			JLabel regionLabel = new JLabel(I18nSupport.getStringWithColon("preferences.locale.region"));
			
			regionLink = new JXLinkLabel();
			regionLink.addMouseListener(new MouseAdapter() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
				 */
				@Override
				public void mouseClicked(MouseEvent mouseevent) {
					// The dialog is given the stored language locale and this link, whose
					// "app.locale" property carries the chosen region.
					RegionDialog dialog = new RegionDialog(PreferencesDialog.this, regionLink);
					dialog.setLocale(com.branolio.common.settings.AppSettings.getInstance().
							getLocale(AppSettings.language));
					dialog.pack();
					dialog.setLocationRelativeTo(PreferencesDialog.this);
					dialog.setVisible(true);
				}
				
			});
			
			JLabel timeFormatLabel = new JLabel(I18nSupport.getStringWithColon("preferences.locale.timeformat"));
			
			defaultTimeFormatRadio = new JRadioButton(I18nSupport.getString("preferences.locale.timeformat.default"));
			twelveHourRadio = new JRadioButton(I18nSupport.getString("preferences.locale.timeformat.12hour"));
			twentyFourHourRadio = new JRadioButton(I18nSupport.getString("preferences.locale.timeformat.24hour"));
			
			ButtonGroup timeFormatGroup = new ButtonGroup();
			timeFormatGroup.add(defaultTimeFormatRadio);
			timeFormatGroup.add(twelveHourRadio);
			timeFormatGroup.add(twentyFourHourRadio);
			// Default is preselected here so the group has a selection before the constructor
			// applies the stored format.
			defaultTimeFormatRadio.setSelected(true);
			
			showSecondsCheckBox = new JCheckBox(I18nSupport.getString("preferences.locale.timeformat.showseconds"));
			
			JXLinkLabel detailsLink = new JXLinkLabel(I18nSupport.getString("common.action.learn_more")
					);
			detailsLink.addMouseListener(new MouseAdapter() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
				 */
				@Override
				public void mouseClicked(MouseEvent mouseevent) {
					// Failing to open the help page is only logged, and the dialog stays usable.
					try {
						SystemUtilities.openHelpFile("timeentries.html#timeentries-seconds");
					} catch (Exception e) {
						logger.warn("Can't open help for time format", e);
					}
				}
				
			});
			
			JPanel timeFormatPanel = new JPanel();
			timeFormatPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			{
				timeFormatPanel.add(defaultTimeFormatRadio);
				timeFormatPanel.add(Box.createHorizontalStrut(5));
				
				timeFormatPanel.add(twelveHourRadio);
				timeFormatPanel.add(Box.createHorizontalStrut(5));
				
				timeFormatPanel.add(twentyFourHourRadio);
			}
			
			// Shared by all three radios and the seconds box so that the start-of-day field always
			// shows times in the pattern that would be saved.
			ItemListener listener = new ItemListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
				 */
				@Override
				public void itemStateChanged(ItemEvent event) {
					String timeFormat = getTimeFormatPattern();
					
					// Example: default without seconds gives "" and DateFormat.SHORT, default with
					// seconds gives "medium" and DateFormat.MEDIUM, and 24-hour with seconds gives
					// new SimpleDateFormat("HH:mm:ss").
					if (timeFormat.length() == 0) {
						startOfDayField.setDateFormat(DateFormat.getTimeInstance(DateFormat.SHORT));
					} else {
						if (timeFormat.equals("medium")) {
							startOfDayField.setDateFormat(DateFormat.getTimeInstance(DateFormat.MEDIUM));
						} else {
							startOfDayField.setDateFormat(new SimpleDateFormat(timeFormat));
						}
					}
				}
				
			};
			
			defaultTimeFormatRadio.addItemListener(listener);
			twelveHourRadio.addItemListener(listener);
			twentyFourHourRadio.addItemListener(listener);
			showSecondsCheckBox.addItemListener(listener);
			
			JLabel startOfDayLabel = new JLabel(I18nSupport.getStringWithColon("preferences.locale.timeformat.startofday"));
			startOfDayField = new TimeField();
			JLabel dateFormatLabel = new JLabel(I18nSupport.getStringWithColon("preferences.locale.dateformat"));
			
			defaultDateFormatRadio = new JRadioButton(I18nSupport.getString("preferences.locale.dateformat.default"));
			customDateFormatRadio = new JRadioButton(I18nSupport.getString("preferences.locale.dateformat.custom"));
			
			// Preset SimpleDateFormat patterns; because the combo is editable, any other pattern
			// can be typed in.
			customDateFormatCombo = new JComboBox(
			new String[] { "M/d/yyyy", "M/d/yy", "MM/dd/yy", "MM/dd/yyyy", "yy/MM/dd", "yyyy-MM-dd", "dd-MMM-yy", "EEE, M/d/yyyy" }
			);
			customDateFormatCombo.setEditable(true);
			customDateFormatCombo.setEnabled(false);
			
			ButtonGroup dateFormatGroup = new ButtonGroup();
			dateFormatGroup.add(defaultDateFormatRadio);
			dateFormatGroup.add(customDateFormatRadio);
			
			// A change listener, not an item listener, keeps the combo's enabled state tied to the
			// custom radio.
			customDateFormatRadio.addChangeListener(new ChangeListener() {
				
				/* (non-Javadoc)
				 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
				 */
				@Override
				public void stateChanged(ChangeEvent changeevent) {
					customDateFormatCombo.setEnabled(customDateFormatRadio.isSelected());
				}
				
			});
			
			// Selecting default here leaves the combo disabled, as set above, until the
			// constructor or the user selects custom.
			defaultDateFormatRadio.setSelected(true);
			
			JPanel dateFormatPanel = new JPanel();
			dateFormatPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			{
				dateFormatPanel.add(defaultDateFormatRadio);
				dateFormatPanel.add(Box.createHorizontalStrut(5));
				
				dateFormatPanel.add(customDateFormatRadio);
				dateFormatPanel.add(Box.createHorizontalStrut(5));
				
				dateFormatPanel.add(customDateFormatCombo);
			}
			
			JPanel showSecondsPanel = new JPanel();
			showSecondsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			{
				showSecondsPanel.add(showSecondsCheckBox);
				showSecondsPanel.add(Box.createHorizontalStrut(5));
				
				showSecondsPanel.add(detailsLink);
			}
			
			panel.add(regionLabel,
					new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(regionLink,
					new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
			panel.add(new JLabel(I18nSupport.getString("preferences.locale.region.description")),
					new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
			
			panel.add(dateFormatLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(dateFormatPanel,
					new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
			panel.add(timeFormatLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(timeFormatPanel,
					new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
			panel.add(showSecondsPanel,
					new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
			panel.add(startOfDayLabel,
					new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(startOfDayField,
					new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
			
			// The glue row sits at grid row 10, below the last control at row 7, and takes all
			// spare space.
			panel.add(Box.createHorizontalGlue(),
					new GridBagConstraints(0, 10, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		}
		return panel;
	}
	
	/**
	 * Builds the language, theme and font size controls; the look-and-feel combos are left without
	 * models here and get them in the constructor.
	 */
	private JPanel createAppearancePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		{
			JLabel languageLabel = new JLabel(I18nSupport.getStringWithColon("preferences.appearance.language"));
			
			// Lists the installed locales; the renderer below shows each one in its own language.
			localeCombo = new SearchableComboBox<>(I18nSupport.getInstalledLocales().toArray());
			localeCombo.setRenderer(new DefaultListCellRenderer() {
				/* (non-Javadoc)
				 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
				 */
				@Override
				public Component getListCellRendererComponent(JList list,
						Object value,
						int index,
						boolean isSelected,
						boolean cellHasFocus) {
					JLabel label = (JLabel)super.getListCellRendererComponent(
							list,
							value,
							index,
							isSelected,
							cellHasFocus);
					
					if (value != null) {
						Locale locale = (Locale)value;
						// Each locale names itself in its own language, capitalized word by word;
						// example: a German locale renders as "Deutsch (Deutschland)".
						label.setText(WordUtils.capitalize(locale.getDisplayName(locale)));
						// The flag icon path comes from the lower-cased country code; example:
						// country "DE" loads "png/de.png".
						label.setIcon(IconFactory.getInstance()
								.loadImageIcon("png/" + locale.getCountry().toLowerCase() + ".png"));
					}
					
					return label;
				}
			});
			
			JLabel themeLabel = new JLabel(I18nSupport.getStringWithColon("preferences.appearance.theme"));
			
			lightThemeRadio = new JRadioButton(I18nSupport.getString("preferences.appearance.theme.light"));
			darkThemeRadio = new JRadioButton(I18nSupport.getString("preferences.appearance.theme.dark"));
			systemThemeRadio = new JRadioButton(I18nSupport.getString("preferences.appearance.theme.system"));
			
			ButtonGroup themeGroup = new ButtonGroup();
			themeGroup.add(lightThemeRadio);
			themeGroup.add(darkThemeRadio);
			themeGroup.add(systemThemeRadio);
			
			lookAndFeelCombo = new JComboBox();
			themeVariantCombo = new JComboBox();
			
			// Places each radio directly in front of its combo on one row: light radio and light
			// look-and-feel, dark radio and dark look-and-feel, then the system radio.
			JPanel wrapperPanel = new JPanel(new FormLayout("pref, 4dlu, pref, 7dlu, pref, 4dlu, pref, 7dlu, pref", "pref"));
			{
				wrapperPanel.add(lightThemeRadio, "1, 1");
				wrapperPanel.add(lookAndFeelCombo, "3, 1");
				wrapperPanel.add(darkThemeRadio, "5, 1");
				wrapperPanel.add(themeVariantCombo, "7, 1");
				wrapperPanel.add(systemThemeRadio, "9, 1");
			}
			
			JLabel fontSizeLabel = new JLabel(I18nSupport.getStringWithColon("preferences.appearance.fontsize"));
			
			fontSizeCombo = new JComboBox(
			new Integer[] { -7, -6, -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5, 6, 7 }
			);
			fontSizeCombo.setRenderer(new DefaultListCellRenderer() {
				/* (non-Javadoc)
				 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
				 */
				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					
					Integer size = (Integer)value;
					
					// Example: 0 shows the localized default label, 3 shows "+3", and -2 shows
					// "-2".
					if (size.equals(0)) {
						setText(I18nSupport.getString("preferences.appearance.fontsize.default"));
					} else {
						setText((size > 0) ? "+" + size : size.toString());
					}
					
					return component;
				}
			});
			
			panel.add(languageLabel,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(localeCombo,
					new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
			panel.add(themeLabel,
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(wrapperPanel,
					new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
			panel.add(fontSizeLabel,
					new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(fontSizeCombo,
					new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
			
			panel.add(Box.createHorizontalGlue(),
					new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		}
		return panel;
	}
	
	/**
	 * Holds the automatic update flag and a button that starts a manual update check.
	 */
	private JPanel createUpdatePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		{
			updateCheckBox = new JCheckBox(I18nSupport.getString("preferences.update.enabled"));
			
			JButton checkButton = new JButton(I18nSupport.getString("update.action.checkupdates"));
			checkButton.addActionListener(new ActionListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				@Override
				public void actionPerformed(ActionEvent event) {
					// Passes false together with this dialog as the parent of the check.
					AutoUpdater.checkForUpdates(false, PreferencesDialog.this);
				}
				
			});
			
			panel.add(updateCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(checkButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			
			panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		}
		return panel;
	}
	
	/**
	 * Builds the integration tab, whose time field and label are enabled only while the
	 * integration check box is selected.
	 */
	private JPanel createThirdPartyPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		{
			companyCreateTimeField = new LimitedTextField(15);
			
			final JLabel companyCreateTimeLabel = new JLabel(I18nSupport.getStringWithColon("preferences.thirdparty.quickbooks.companycreatetime"));
			// Both label and field start disabled; loading a selected check box fires the listener
			// that enables them.
			companyCreateTimeLabel.setEnabled(false);
			companyCreateTimeField.setEnabled(false);
			
			quickBooksCheckBox = new JCheckBox(I18nSupport.getString("preferences.thirdparty.quickbooks.enabled"));
			quickBooksCheckBox.addItemListener(new ItemListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
				 */
				@Override
				public void itemStateChanged(ItemEvent itemevent) {
					companyCreateTimeLabel.setEnabled(quickBooksCheckBox.isSelected());
					companyCreateTimeField.setEnabled(quickBooksCheckBox.isSelected());
				}
				
			});
			
			JPanel companyCreateTimePanel = new JPanel();
			companyCreateTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			{
				companyCreateTimePanel.add(companyCreateTimeLabel);
				companyCreateTimePanel.add(Box.createHorizontalStrut(5));
				companyCreateTimePanel.add(companyCreateTimeField);
			}
			
			panel.add(quickBooksCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(companyCreateTimePanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		}
		return panel;
	}
	
	private JPanel createEmailPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		{
			// Shows progress and the result text of the e-mail test; it starts disabled and
			// follows the e-mail check box.
			final BusyIconLabel busy = new BusyIconLabel();
			busy.setEnabled(false);
			
			testButton = new JButton("Test");
			// Enabled by the e-mail check box and disabled again while a test is running.
			testButton.setEnabled(false);
			testButton.addActionListener(new ActionListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				@Override
				public void actionPerformed(ActionEvent event) {
					// The mail test runs on a new thread so that connecting does not block the
					// event dispatch thread; setBusy and setIdle hand every widget change back to
					// that thread with invokeLater.
					new Thread(new Runnable() {
						
						/* (non-Javadoc)
						 * @see java.lang.Runnable#run()
						 */
						@Override
						public void run() {
							// Reads the settings currently held by the link, including unsaved
							// edits from SmtpDialog, so a test can be run before confirming the
							// dialog.
							SmtpServer smtp = (SmtpServer)smtpServerLink.
									getClientProperty("smtpserver");
							
							try {
								setBusy(I18nSupport.getString("email.action.test.status.connecting"));
								Mailer.send(
										smtp.getHost(),
										smtp.getPort(),
										smtp.isSsl(),
										smtp.isStartTls(),
										smtp.isAuthRequired(),
										smtp.getUsername(),
										smtp.getPassword());
								
								setIdle(I18nSupport.getString("email.action.test.status.succeeded"));
							} catch (Exception e) {
								logger.warn("Email testing failed", e);
								setIdle(I18nSupport.getStringWithFormat("email.action.test.status.failed",
										new Object[] { e.getMessage() }));
							}
						}
						
						// Starts the busy animation and disables the test button, which prevents a
						// second test from starting until setIdle runs.
						private void setBusy(final String text) {
							SwingUtilities.invokeLater(new Runnable() {
								
								/* (non-Javadoc)
								 * @see java.lang.Runnable#run()
								 */
								@Override
								public void run() {
									busy.start();
									busy.setText(text);
									testButton.setEnabled(false);
								}
								
							});
						}
						
						// Runs after both success and failure, stopping the animation, showing the
						// result and enabling the button again.
						private void setIdle(final String text) {
							SwingUtilities.invokeLater(new Runnable() {
								
								/* (non-Javadoc)
								 * @see java.lang.Runnable#run()
								 */
								@Override
								public void run() {
									busy.stop();
									busy.setText(text);
									testButton.setEnabled(true);
								}
								
							});
						}
						
					}).start();
				}
				
			});
			
			emailCheckBox = new JCheckBox(I18nSupport.getString("preferences.email.enabled"));
			// Enables or disables the outgoing server panel, the status label and the test button
			// together.
			emailCheckBox.addItemListener(new ItemListener() {
				/* (non-Javadoc)
				 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
				 */
				@Override
				public void itemStateChanged(ItemEvent event) {
					emailPanel.setEnabled(emailCheckBox.isSelected());
					busy.setEnabled(emailCheckBox.isSelected());
					
					testButton.setEnabled(emailCheckBox.isSelected());
				}
			});
			
			smtpServerLink = new JXLinkLabel();
			smtpServerLink.addMouseListener(new MouseAdapter() {
				/* (non-Javadoc)
				 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
				 */
				@Override
				public void mouseClicked(MouseEvent mouseevent) {
					SmtpDialog dialog = new SmtpDialog(PreferencesDialog.this, smtpServerLink);
					dialog.pack();
					dialog.setLocationRelativeTo(PreferencesDialog.this);
					dialog.setVisible(true);
				}
			});
			
			// Starts disabled; loading a selected e-mail flag fires the check box listener that
			// enables it.
			emailPanel = SwingUtils.createLabeledField(I18nSupport.getStringWithColon("email.outgoing"),
					smtpServerLink, null);
			emailPanel.setEnabled(false);
			
			JPanel testPanel = new JPanel();
			testPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			{
				testPanel.add(testButton);
				testPanel.add(Box.createHorizontalStrut(10));
				
				testPanel.add(busy);
			}
			
			panel.add(emailCheckBox,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(emailPanel,
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(testPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(Box.createHorizontalGlue(),
					new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		}
		return panel;
	}
	
	/* (non-Javadoc)
	 * @see com.branolio.ui.OkCancelDialog#createContentPanel()
	 */
	@Override
	protected final JPanel createContentPanel() {
		// Wraps the tabbed pane in a BorderLayout centre so that it fills the content area.
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(createTabbedPane(), BorderLayout.CENTER);
		return contentPanel;
	}
	
	/* Creates and returns a tabbed pane containing all the preferences panels. */
	private JComponent createTabbedPane() {
		// Tab order is system, appearance, locale, timing, e-mail, integration, update; the e-mail
		// tab is built only when Mailer is available.
		TransparentTabbedPane pane = new TransparentTabbedPane();
		pane.addTab(I18nSupport.getString("preferences.system"), createSystemPanel());
		pane.addTab(I18nSupport.getString("preferences.appearance"), createAppearancePanel());
		pane.addTab(I18nSupport.getString("preferences.locale"), createLocalePanel());
		pane.addTab(I18nSupport.getString("preferences.timing"), createTimingPanel());
		
		// The e-mail widgets are created only inside createEmailPanel, which is why the
		// constructor and doInputAction repeat this same check.
		if (Mailer.isAvailable()) {
			pane.addTab(I18nSupport.getString("preferences.email"), createEmailPanel());
		}
		
		pane.addTab(I18nSupport.getString("preferences.thirdparty"), createThirdPartyPanel());
		pane.addTab(I18nSupport.getString("preferences.update"), createUpdatePanel());
		return pane;
	}
}
