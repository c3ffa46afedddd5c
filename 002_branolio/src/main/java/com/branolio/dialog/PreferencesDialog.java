/*
 * Modal settings dialog that loads the stored preferences into Swing widgets, lets the user edit
 * them across tabbed pages, and writes them back to the shared settings instance when confirmed.
 * The create*Panel methods build every widget and wire its listeners. The constructor then copies
 * each stored value into its widget. On confirm, isInputValid may ask the user to confirm or back
 * out, and doInputAction writes every widget back, pushes theme, font, day-start, locale and
 * seconds changes to the running program, and saves once. Values edited in sub-dialogs (hotkeys,
 * region, SMTP server, OAuth2 provider) travel as client properties on their link labels, and the
 * idle and email widgets exist only when IdleTime or MailSender report availability, so every
 * access to them sits behind the same check.
 */
package com.branolio.dialog;

import com.branolio.common.swing.toolbar.CloseMode;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.crypto.CryptoUtil;
import com.branolio.config.AppSettings;
import com.branolio.config.HotkeysDialog;
import com.branolio.config.RegionDialog;
import com.branolio.config.SmtpDialog;
import com.branolio.config.SmtpServer;
import com.branolio.common.I18nSupport;
import com.branolio.common.email.MailAuthType;
import com.branolio.common.email.MailSender;
import com.branolio.common.email.OAuth2EmailProvider;
import com.branolio.common.email.OAuth2Flow;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.SearchableComboBox;
import com.branolio.common.swing.TransparentTabbedPane;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.TimeField;
import com.branolio.common.swing.IconFactory;
import com.branolio.common.system.HotkeyBindings;
import com.branolio.common.system.tray.SystemTrayIcon;
import com.branolio.common.system.IdleTime;
import com.branolio.common.system.HotKeyManager;
import com.branolio.common.system.DesktopHelper;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.lookandfeel.LookAndFeelManager;
import com.branolio.util.lookandfeel.ThemeManager;
import com.branolio.util.lookandfeel.ThemeManager.ThemeMode;
import com.branolio.util.lookandfeel.LafDescriptor;
import com.branolio.util.dialogs.SwingUtils;
import com.branolio.util.AutoUpdater;
import com.branolio.util.SystemUtilities;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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

@SuppressWarnings("serial")
public class PreferencesDialog extends OkCancelDialog {

	/**
	 * Used only to log failures that must not stop the dialog: password decryption or encryption,
	 * and opening the help page.
	 */
	private static Logger logger = LoggerFactory.getLogger(PreferencesDialog.class.getName());

	/**
	 * Start-reminder trio: the checkbox turns the reminder on, the spinner holds its threshold (1
	 * to 240), and the panel wraps the spinner with its label and is enabled from the checkbox by
	 * updateStartReminderEnabled.
	 */
	private JCheckBox startReminderCheck;
	private JXSpinner startReminderSpinner;
	private JPanel startReminderPanel;

	/**
	 * Same trio pattern as the start reminder, kept in sync by updateResumeReminderEnabled.
	 */
	private JCheckBox resumeReminderCheck;
	private JXSpinner resumeReminderSpinner;
	private JPanel resumeReminderPanel;

	/**
	 * Same trio pattern again, kept in sync by updateStopReminderEnabled.
	 */
	private JCheckBox stopReminderCheck;
	private JXSpinner stopReminderSpinner;
	private JPanel stopReminderPanel;
	/**
	 * The idle widgets are assigned only when createTimingPanel sees IdleTime.isAvailable();
	 * otherwise they stay null, which is why every read and write of them is guarded by the same
	 * call.
	 */
	private JCheckBox idleCheck;
	private JXSpinner idleSpinner;
	private JPanel idlePanel;
	/**
	 * Always created, but it is placed in the panel and read or written only on Windows.
	 */
	private JCheckBox startupCheck;
	private JCheckBox exitCheck;
	private JCheckBox hotkeysCheck;
	/**
	 * Carries the chosen region Locale under the client property "app.locale"; its visible text is
	 * only that locale's display name.
	 */
	private JXLinkLabel localeLink;

	/**
	 * The three time radios share one ButtonGroup, and together with showSecondsCheck
	 * getTimePattern turns them into the stored time pattern.
	 */
	private JRadioButton defaultTimeRadio;
	private JRadioButton twelveHourRadio;
	private JRadioButton time24HourRadio;
	private JCheckBox showSecondsCheck;

	/**
	 * Default versus custom date pattern; the editable dateFormatCombo is enabled only while the
	 * custom radio is selected.
	 */
	private JRadioButton dateDefaultRadio;
	private JRadioButton dateCustomRadio;
	private TimeField startOfDayPicker;
	private JComboBox dateFormatCombo;
	private JComboBox localeCombo;
	private JCheckBox trayCheck;
	/**
	 * Holds CloseMode values; on Linux the two minimize modes are left out of its list.
	 */
	private JComboBox trayMethodCombo;
	private JCheckBox dockBadgeCheck;

	private JCheckBox updateCheck;
	private JCheckBox emailCheck;
	/**
	 * Like every email widget, this is assigned only when the email tab is built, which happens
	 * only if MailSender.isAvailable().
	 */
	private JComboBox<MailAuthType> outgoingCombo;
	/**
	 * smtpLink carries an SmtpServer under "smtpserver" and providerLink an OAuth2EmailProvider
	 * (or null) under "provider"; doInputAction stores whatever those properties hold at confirm
	 * time.
	 */
	private JXLinkLabel smtpLink;
	private JXLinkLabel providerLink;
	/**
	 * Only one of the two buttons is visible at a time, chosen by the property listener on
	 * providerLink from whether the provider has an access token.
	 */
	private JButton authorizeButton;
	private JButton revokeButton;
	private JCheckBox quickBooksCheck;
	private LimitedTextField quickBooksCompanyField;
	/**
	 * Carries the HotkeyBindings under the client property "hotkeys".
	 */
	private JXLinkLabel hotkeysLink;
	/**
	 * Holds Integer font increments from -7 to 7, where 0 is rendered as the default size.
	 */
	private JComboBox fontSizeCombo;
	private JRadioButton lightThemeRadio;
	/**
	 * The light and dark option combos hold LafDescriptor entries; their models are installed by
	 * the constructor, not at creation.
	 */
	private JComboBox lightOptionsCombo;
	private JRadioButton darkThemeRadio;
	private JComboBox darkOptionsCombo;
	private JRadioButton systemThemeRadio;

	/**
	 * The fields are dereferenced right below, yet this class assigns them only inside the
	 * create*Panel methods, so those must have run while the superclass constructor executed.
	 * Because none of these fields has an initializer, Java does not reset them after super()
	 * returns; adding "= null" to any field declaration would wipe the widget that was just built.
	 */
	public PreferencesDialog(Frame frame) {
		// The base title is the Windows string; Mac and Linux then replace it with the shorter
		// key.
		super(frame, I18nSupport.getString("preferences_windows"), true);
		if (SystemUtils.IS_OS_MAC_OSX || SystemUtils.IS_OS_LINUX) {
			setTitle(I18nSupport.getString("preferences"));
		}
		if (SystemUtils.IS_OS_WINDOWS) {
			setTitle(I18nSupport.getString("preferences_windows"));
		}
		this.okButton.setText(I18nSupport.getString("common.action.done"));
		setResizable(false);

		// Two classes share the name AppSettings: this fully qualified one is the store that holds
		// values, while the imported com.branolio.config.AppSettings only supplies the keys passed
		// to it.
		com.branolio.common.settings.AppSettings prefs = com.branolio.common.settings.AppSettings.getInstance();

		if (DesktopHelper.isWindows()) {
			this.startupCheck.setSelected(prefs.getBoolean(AppSettings.runOnStartup));
		}
		this.exitCheck.setSelected(prefs.getBoolean(AppSettings.confirmExit));
		if (HotKeyManager.isAvailable()) {
			this.hotkeysCheck.setSelected(prefs.getBoolean(AppSettings.globalHotkeysEnabled));
			// The bindings are parked on the link label instead of a field, so HotkeysDialog,
			// which receives that label, and doInputAction both work on the same "hotkeys" value.
			this.hotkeysLink.putClientProperty("hotkeys", (HotkeyBindings) prefs.getRawValue(AppSettings.globalHotkeys));
		}
		if (SystemTrayIcon.isSupported()) {
			this.trayCheck.setSelected(prefs.getBoolean(AppSettings.trayIconVisible));
			// The stored value must equal one of the combo's CloseMode items; on Linux a stored
			// minimize mode matches nothing, and a non-editable JComboBox then keeps its current
			// selection.
			this.trayMethodCombo.setSelectedItem(prefs.getRawValue(AppSettings.trayMinimizeMethod));
		}
		this.dockBadgeCheck.setSelected(prefs.getBoolean(AppSettings.dockIconBadgeVisible));
		// getInt autoboxes to an Integer that equals one of the items when it lies in -7..7; a
		// value outside that range matches no item and leaves the selection unchanged.
		this.fontSizeCombo.setSelectedItem(prefs.getInt(AppSettings.fontIncrement));
		// Stored theme strings are compared with the same ThemeMode labels that doInputAction
		// writes; anything other than the light or dark label, including the system label, selects
		// the system radio.
		String mode = prefs.getString(AppSettings.theme);
		if (mode.equals(ThemeMode.LIGHT.getLabel())) {
			this.lightThemeRadio.setSelected(true);
		} else if (mode.equals(ThemeMode.DARK.getLabel())) {
			this.darkThemeRadio.setSelected(true);
		} else {
			this.systemThemeRadio.setSelected(true);
		}
		// Where the platform has no system theme, the radio is both disabled and hidden.
		this.systemThemeRadio.setEnabled(ThemeManager.isSystemThemeSupported());
		this.systemThemeRadio.setVisible(ThemeManager.isSystemThemeSupported());

		// findLookAndFeel maps the stored class name back to a descriptor in the list, and the
		// combo is disabled when it offers one choice or none, since there is nothing to pick.
		this.lightOptionsCombo.setModel(new DefaultComboBoxModel<>(LookAndFeelManager.listByDark(false)));
		this.lightOptionsCombo.setSelectedItem(LookAndFeelManager.findLookAndFeel(prefs.getString(AppSettings.lightLafTheme)));
		this.lightOptionsCombo.setEnabled(this.lightOptionsCombo.getModel().getSize() > 1);

		this.darkOptionsCombo.setModel(new DefaultComboBoxModel<>(LookAndFeelManager.listByDark(true)));
		this.darkOptionsCombo.setSelectedItem(LookAndFeelManager.findLookAndFeel(prefs.getString(AppSettings.darkLafTheme)));
		this.darkOptionsCombo.setEnabled(this.darkOptionsCombo.getModel().getSize() > 1);

		if (IdleTime.isAvailable()) {
			this.idleCheck.setSelected(prefs.getBoolean(AppSettings.idleEnabled));
			this.idleSpinner.setValue(prefs.getRawValue(AppSettings.idleThreshold));
			// Called explicitly because setSelected raises an item event only when the state
			// actually changes; a stored false on a box that is already unselected would otherwise
			// leave the idle panel enabled.
			updateIdleEnabled();
		}

		this.startReminderCheck.setSelected(prefs.getBoolean(AppSettings.timerStartReminderEnabled));
		this.startReminderSpinner.setValue(prefs.getRawValue(AppSettings.timerStartReminderThreshold));
		// Same explicit sync as for idle, for the start reminder panel.
		updateStartReminderEnabled();

		this.resumeReminderCheck.setSelected(prefs.getBoolean(AppSettings.timerResumeReminderEnabled));
		this.resumeReminderSpinner.setValue(prefs.getRawValue(AppSettings.timerResumeReminderThreshold));
		updateResumeReminderEnabled();

		this.stopReminderCheck.setSelected(prefs.getBoolean(AppSettings.timerStopReminderEnabled));
		this.stopReminderSpinner.setValue(prefs.getRawValue(AppSettings.timerStopReminderThreshold));
		updateStopReminderEnabled();

		// The language locale chosen here is also used below to name the region shown on the
		// locale link.
		Locale locale = prefs.getLocale(AppSettings.language);
		this.localeCombo.setSelectedItem(locale);
		String format = prefs.getString(AppSettings.timeFormat);
		// Decodes the stored time pattern back into the radios. For example, "HH:mm:ss" selects
		// the 24-hour radio and, through ":ss", ticks show seconds; "medium" selects default with
		// seconds; "" selects default without seconds. The three tests are mutually exclusive, and
		// the button group deselects the others.
		this.defaultTimeRadio.setSelected(format.length() == 0 || format.equals("medium"));
		this.twelveHourRadio.setSelected(format.startsWith("hh:mm"));
		this.time24HourRadio.setSelected(format.startsWith("HH:mm"));
		this.showSecondsCheck.setSelected(format.equals("medium") || format.contains(":ss"));
		format = prefs.getString(AppSettings.dateFormat);
		// An empty stored date pattern means the locale default; any other string goes into the
		// editable combo, which accepts text that is not among its preset entries.
		this.dateDefaultRadio.setSelected(format.length() == 0);
		this.dateCustomRadio.setSelected(!(format.length() == 0));
		if (!(format.length() == 0)) {
			this.dateFormatCombo.setSelectedItem(format);
		}

		String startOfDayString = prefs.getString(AppSettings.startOfDay);
		// LocalTime.parse expects ISO form such as "08:30"; a malformed stored string throws
		// DateTimeParseException out of the constructor.
		this.startOfDayPicker.setSelectedTime(LocalTime.parse(startOfDayString));
		// The picker's initial format comes from the stored time format; after this,
		// formatListener keeps it in step with the radios and the seconds box.
		startOfDayPicker.setDateFormat(prefs.getTimeFormat(AppSettings.timeFormat));

		// The region Locale is kept on the link, while its text is rendered in the language
		// locale, so a German region with French as the language is named in French.
		this.localeLink.putClientProperty("app.locale", prefs.getLocale(AppSettings.locale));
		this.localeLink.setText(prefs.getLocale(AppSettings.locale).getDisplayName(locale));

		this.updateCheck.setSelected(prefs.getBoolean(AppSettings.autoUpdateEnabled));
		this.quickBooksCheck.setSelected(prefs.getBoolean(AppSettings.quickBooksEnabled));
		this.quickBooksCompanyField.setText(prefs.getString(AppSettings.quickBooksCompanyCreateTime));

		if (MailSender.isAvailable()) {
			this.emailCheck.setSelected(prefs.getBoolean(AppSettings.emailEnabled));
			this.outgoingCombo.setSelectedItem(prefs.getRawValue(AppSettings.emailOutgoingType));

			// Load the SMTP settings
			String smtpHost = prefs.getString(AppSettings.smtpServer);
			Integer smtpPort = (Integer) prefs.getRawValue(AppSettings.smtpPort);
			boolean smtpSsl = prefs.getBoolean(AppSettings.smtpSsl);
			boolean smtpStartTls = prefs.getBoolean(AppSettings.smtpStartTls);
			boolean smtpAuthRequired = prefs.getBoolean(AppSettings.smtpAuthentication);
			String smtpUser = prefs.getString(AppSettings.smtpAuthenticationUser);
			// Starts as an empty array so that a failed decryption still lets the dialog open,
			// with an empty password and a logged warning.
			char[] smtpPassword = new char[0];
			try {
				String smtpPassEncrypted = prefs.getString(AppSettings.smtpAuthenticationPassword);
				smtpPassword = CryptoUtil.decrypt(smtpPassEncrypted);
			} catch (Exception ex) {
				logger.warn("Failed to load the password for editing", ex);
			}
			// The separate SMTP keys are bundled into one SmtpServer so SmtpDialog can edit them
			// as a unit through the link; doInputAction splits it back into the same keys.
			SmtpServer smtpServer = new SmtpServer(smtpHost, smtpPort, smtpSsl, smtpStartTls,
					smtpAuthRequired, smtpUser, smtpPassword);
			this.smtpLink.putClientProperty("smtpserver", smtpServer);
			this.smtpLink.setText(smtpServer.toString());

			// Load the OAuth2 provider settings
			OAuth2EmailProvider provider = (OAuth2EmailProvider) prefs.getRawValue(AppSettings.emailOAuth2Provider);
			// putClientProperty fires a "provider" property change, so the authorize and revoke
			// visibility is set here as well; a null provider replaces null, fires nothing, and
			// both buttons stay hidden.
			this.providerLink.putClientProperty("provider", provider);
			this.providerLink.setText( provider != null ? provider.getName() : I18nSupport.getString("email.outgoing.oauth2.none") );
		}
	}

	@Override
	protected void installContentPanel() {
		// On Mac the content panel is placed in a GridBagLayout with a 10-pixel margin and fills
		// the whole content pane; other platforms keep the base class layout.
		if (SystemUtils.IS_OS_MAC_OSX) {
			this.getContentPane().setLayout(new GridBagLayout());
			this.getContentPane().add(this.createContentPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
					GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
		} else {
			super.installContentPanel();
		}
	}

	@Override
	protected void cancelHandler() {
		// On Mac cancelling goes to okHandler, so dismissing the dialog takes the confirm path
		// instead of discarding the edits.
		if (SystemUtils.IS_OS_MAC_OSX) {
			okHandler();
		} else {
			super.cancelHandler();
		}
	}

	@Override
	protected boolean isInputValid() {
		// Compares the stored format, not the pending one, with the checkbox, so the warning
		// appears only when seconds were on and the user is turning them off.
		boolean storedFormatHasSeconds = TimeFormats
				.hasSecondsField(com.branolio.common.settings.AppSettings.getInstance().getTimeFormat(AppSettings.timeFormat));
		if (!this.showSecondsCheck.isSelected() && storedFormatHasSeconds) {
			// YES keeps seconds off and continues; NO ticks the box again and continues with
			// seconds kept; CANCEL or closing the prompt returns false and the dialog stays open.
			int s = JOptionPane.showConfirmDialog(this,
					I18nSupport.getString("preferences.locale.timeformat.showseconds.warning"), getTitle(),
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (s == JOptionPane.NO_OPTION) {
				this.showSecondsCheck.setSelected(true);
			} else if (s != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		// The light option is cast and dereferenced without a null check, so the light combo must
		// have a selection at this point.
		LafDescriptor selectedLightOption = (LafDescriptor) this.lightOptionsCombo
				.getSelectedItem();
		// Choosing the system theme while the light option is the Aqua look and feel needs
		// explicit confirmation; any answer other than YES keeps the dialog open.
		if (this.systemThemeRadio.isSelected()
				&& selectedLightOption.getClassName().equals("com.apple.laf.AquaLookAndFeel") ) {
			int s = JOptionPane.showConfirmDialog(this,
					I18nSupport.getString("preferences.appearance.theme.aquawarning"), getTitle(),
					JOptionPane.YES_NO_OPTION);
			if (s != JOptionPane.YES_OPTION) {
				return false;
			}
		}

		return true;
	}

	@Override
	protected final void doInputAction() {
		com.branolio.common.settings.AppSettings prefs = com.branolio.common.settings.AppSettings.getInstance();
		if (DesktopHelper.isWindows()) {
			prefs.setValue(AppSettings.runOnStartup, this.startupCheck.isSelected());
		}
		if (HotKeyManager.isAvailable()) {
			prefs.setValue(AppSettings.globalHotkeysEnabled, this.hotkeysCheck.isSelected());
			prefs.setValue(AppSettings.globalHotkeys, this.hotkeysLink.getClientProperty("hotkeys"));
		}
		prefs.setValue(AppSettings.confirmExit, this.exitCheck.isSelected());

		if (SystemTrayIcon.isSupported()) {
			prefs.setValue(AppSettings.trayIconVisible, this.trayCheck.isSelected());
			prefs.setValue(AppSettings.trayMinimizeMethod, this.trayMethodCombo.getSelectedItem());
		}
		prefs.setValue(AppSettings.dockIconBadgeVisible, this.dockBadgeCheck.isSelected());

		if (IdleTime.isAvailable()) {
			prefs.setValue(AppSettings.idleThreshold, this.idleSpinner.getValue());
			prefs.setValue(AppSettings.idleEnabled, this.idleCheck.isSelected());
		}

		// Compares with the stored increment so that font work runs only on a change. For example,
		// going from 0 to +2 stores 2, calls adjustFontSizes(2), and refreshes the component tree
		// of the window registered under DialogKeys.dialogKey.
		int fontSize = prefs.getInt(AppSettings.fontIncrement);
		int newFontSize = ((Integer) this.fontSizeCombo.getSelectedItem()).intValue();
		if (fontSize != newFontSize) {
			prefs.setValue(AppSettings.fontIncrement, Integer.valueOf(newFontSize));
			SwingUtils.adjustFontSizes(newFontSize);
			SwingUtilities.updateComponentTreeUI(WindowManager.getInstance()
					.getWindow(DialogKeys.dialogKey));
		}

		// Derived from the radios in the same order the constructor used; when neither light nor
		// dark is selected the mode is SYSTEM.
		ThemeMode newMode = this.lightThemeRadio.isSelected()
				? ThemeMode.LIGHT
				: this.darkThemeRadio.isSelected() ? ThemeMode.DARK : ThemeMode.SYSTEM;
		LafDescriptor selectedLightOption = (LafDescriptor) this.lightOptionsCombo
				.getSelectedItem();
		LafDescriptor selectedDarkOption = (LafDescriptor) this.darkOptionsCombo
				.getSelectedItem();
		// Persists the mode label and both class names, then hands all three to ThemeManager;
		// applyThemeMode runs last so it sees the new mode and both new look-and-feels.
		prefs.setValue(AppSettings.theme, newMode.getLabel());
		prefs.setValue(AppSettings.lightLafTheme,
				selectedLightOption.getClassName());
		prefs.setValue(AppSettings.darkLafTheme,
				selectedDarkOption.getClassName());
		ThemeManager.setThemeMode(newMode);
		ThemeManager.setLightLaf(selectedLightOption);
		ThemeManager.setDarkLaf( selectedDarkOption);
		ThemeManager.applyThemeMode();

		// Spinner values are stored as the objects the number models return, next to their enabled
		// flags.
		prefs.setValue(AppSettings.timerStartReminderThreshold, this.startReminderSpinner.getValue());
		prefs.setValue(AppSettings.timerStartReminderEnabled, this.startReminderCheck.isSelected());
		prefs.setValue(AppSettings.timerResumeReminderThreshold, this.resumeReminderSpinner.getValue());
		prefs.setValue(AppSettings.timerResumeReminderEnabled, this.resumeReminderCheck.isSelected());
		prefs.setValue(AppSettings.timerStopReminderThreshold, this.stopReminderSpinner.getValue());
		prefs.setValue(AppSettings.timerStopReminderEnabled, this.stopReminderCheck.isSelected());

		// The region comes from the link's client property and the language from the combo; both
		// are saved as Locale objects.
		prefs.setValue(AppSettings.locale, this.localeLink.getClientProperty("app.locale"));
		prefs.setValue(AppSettings.language, this.localeCombo.getSelectedItem());
		String value = getTimePattern();
		prefs.setValue(AppSettings.timeFormat, value);

		// An empty string is the stored marker for the default date format. The editor's text
		// field is read instead of getSelectedItem, so a typed pattern counts even if it was never
		// committed as the combo selection.
		String format = "";
		if (this.dateCustomRadio.isSelected()) {
			JTextField textField = (JTextField) dateFormatCombo
					.getEditor().getEditorComponent();
			format = textField.getText();
		}
		prefs.setValue(AppSettings.dateFormat, format);

		// Truncating to minutes keeps the stored form short and ISO, for example 08:30:45 becomes
		// 08:30 and is stored as "08:30", which the constructor can parse back.
		String startOfDayString = startOfDayPicker.getSelectedTime().truncatedTo(ChronoUnit.MINUTES)
				.toString();
		prefs.setValue(AppSettings.startOfDay, startOfDayString);
		// Pushes the new start of day into DateRanges right away, without waiting for a restart.
		DateRanges.setDayStart(this.startOfDayPicker.getSelectedTime());

		prefs.setValue(AppSettings.autoUpdateEnabled, this.updateCheck.isSelected());
		prefs.setValue(AppSettings.quickBooksEnabled, this.quickBooksCheck.isSelected());
		prefs.setValue(AppSettings.quickBooksCompanyCreateTime, this.quickBooksCompanyField.getText());

		if (MailSender.isAvailable()) {
			prefs.setValue(AppSettings.emailEnabled, this.emailCheck.isSelected());
			prefs.setValue(AppSettings.emailOutgoingType, this.outgoingCombo.getSelectedItem());

			// Reverses the bundling done in the constructor: each SmtpServer part goes back under
			// the key it was read from.
			SmtpServer smtp = (SmtpServer) this.smtpLink.getClientProperty("smtpserver");
			prefs.setValue(AppSettings.smtpServer, smtp.getHost());
			prefs.setValue(AppSettings.smtpPort, smtp.getPort());
			prefs.setValue(AppSettings.smtpSsl, smtp.isSsl());
			prefs.setValue(AppSettings.smtpStartTls, smtp.isStartTls());
			prefs.setValue(AppSettings.smtpAuthentication, smtp.isAuthRequired());
			prefs.setValue(AppSettings.smtpAuthenticationUser, smtp.getUsername());
			// If encryption throws, only a warning is logged; setValue is never reached, so the
			// password key keeps whatever value it held before.
			try {
				prefs.setValue(AppSettings.smtpAuthenticationPassword, CryptoUtil.encrypt(smtp.getPassword()));
			} catch (Exception ex) {
				logger.warn("Failed to encrypt the password", ex);
			}

			OAuth2EmailProvider provider = (OAuth2EmailProvider) this.providerLink
					.getClientProperty("provider");
			prefs.setValue(AppSettings.emailOAuth2Provider, provider);
		}
		// One save after all values are set, so the whole batch of edits is persisted together.
		com.branolio.common.settings.AppSettings.getInstance().save();

		// Changes the JVM default locale to the chosen region after saving; the constructor always
		// seeds "app.locale", so it is set whenever this runs.
		Locale.setDefault((Locale) localeLink.getClientProperty("app.locale"));
		TimeFormats.setShowSeconds(this.showSecondsCheck.isSelected());
	}

	/**
	 * Maps the radios and the seconds box to the stored pattern: a SimpleDateFormat pattern, the
	 * marker "medium" for default with seconds, or "" for default without. For example, 12-hour
	 * with seconds gives "hh:mm:ss a". If no radio is selected the result is "". The constructor's
	 * decoding and formatListener both depend on these exact strings.
	 */
	private String getTimePattern() {
		String value = "";
		if (this.showSecondsCheck.isSelected()) {
			if (this.twelveHourRadio.isSelected()) {
				value = "hh:mm:ss a";
			} else if (this.time24HourRadio.isSelected()) {
				value = "HH:mm:ss";
			} else if (this.defaultTimeRadio.isSelected()) {
				value = "medium";
			}
		} else {
			if (this.twelveHourRadio.isSelected()) {
				value = "hh:mm a";
			} else if (this.time24HourRadio.isSelected()) {
				value = "HH:mm";
			} else if (this.defaultTimeRadio.isSelected()) {
				value = "";
			}
		}
		return value;
	}

	private JPanel createReminderPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// Model arguments are initial value 1, minimum 1, maximum 240, step 1; the constructor
		// replaces the initial value with the stored threshold.
		this.startReminderSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 240, 1));
		this.startReminderCheck = new JCheckBox(
				I18nSupport.getString("preferences.timing.reminders.start.enabled"));
		// Keeps the spinner panel enabled in step with the checkbox whenever the user toggles it.
		this.startReminderCheck.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				updateStartReminderEnabled();
			}
		});
		this.startReminderPanel = SwingUtils.createLabeledFieldFromKey("preferences.timing.reminders.start.notification",
				this.startReminderSpinner);

		this.resumeReminderSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 240, 1));
		this.resumeReminderCheck = new JCheckBox(
				I18nSupport.getString("preferences.timing.reminders.resume.enabled"));
		this.resumeReminderCheck.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				updateResumeReminderEnabled();
			}
		});
		this.resumeReminderPanel = SwingUtils.createLabeledFieldFromKey("preferences.timing.reminders.resume.notification",
				this.resumeReminderSpinner);

		this.stopReminderSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 240, 1));
		this.stopReminderCheck = new JCheckBox(
				I18nSupport.getString("preferences.timing.reminders.stop.enabled"));
		this.stopReminderCheck.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				updateStopReminderEnabled();
			}
		});
		this.stopReminderPanel = SwingUtils.createLabeledFieldFromKey("preferences.timing.reminders.stop.notification",
				this.stopReminderSpinner);

		// Each checkbox sits directly above its labeled spinner panel in one column; only the
		// spinner panels get horizontal weight, so they take the extra width.
		panel.add(this.startReminderCheck, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		panel.add(this.startReminderPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		panel.add(this.resumeReminderCheck, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		panel.add(this.resumeReminderPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		panel.add(this.stopReminderCheck, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		panel.add(this.stopReminderPanel, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		return panel;
	}

	/**
	 * Shared by the item listener and the constructor, so user toggles and loaded values follow
	 * one rule.
	 */
	private void updateStartReminderEnabled() {
		boolean enabled = this.startReminderCheck.isSelected();
		this.startReminderPanel.setEnabled(enabled);
	}

	private void updateResumeReminderEnabled() {
		boolean enabled = this.resumeReminderCheck.isSelected();
		this.resumeReminderPanel.setEnabled(enabled);
	}

	private void updateStopReminderEnabled() {
		boolean enabled = this.stopReminderCheck.isSelected();
		this.stopReminderPanel.setEnabled(enabled);
	}

	private JPanel createIdlePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		this.idleCheck = new JCheckBox(I18nSupport.getString("preferences.timing.idle.enabled"));
		this.idleCheck.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				updateIdleEnabled();
			}
		});

		// Same 1 to 240 range as the reminder spinners; the stored idle threshold overwrites the
		// initial value.
		this.idleSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 240, 1));
		this.idlePanel = SwingUtils.createLabeledFieldFromKey("preferences.timing.idle.notification",
				this.idleSpinner);

		panel.add(this.idleCheck, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// Placed in grid row 2 with row 1 left empty; GridBagLayout collapses the empty row.
		panel.add(this.idlePanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		return panel;
	}

	private void updateIdleEnabled() {
		boolean enabled = this.idleCheck.isSelected();
		this.idlePanel.setEnabled(enabled);
	}

	/**
	 * Every widget here is created regardless of platform but added only where it applies, so the
	 * constructor and doInputAction can reference them safely while still checking the same
	 * conditions before reading or writing values.
	 */
	private JPanel createSystemPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		this.startupCheck = new JCheckBox(I18nSupport.getString("preferences.system.startup"));
		if (DesktopHelper.isWindows()) {
			panel.add(this.startupCheck, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}

		this.exitCheck = new JCheckBox(I18nSupport.getString("preferences.system.exit"));
		panel.add(this.exitCheck, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// Copies into an ArrayList because the list from Arrays.asList has a fixed size and would
		// throw on remove.
		List list = new ArrayList(Arrays.asList(CloseMode.values()));
		if (SystemUtils.IS_OS_LINUX) {
			list.remove(CloseMode.MINIMIZE);
			list.remove(CloseMode.MINIMIZE_OR_CLOSE);
		}
		this.trayMethodCombo = new JComboBox(list.toArray());
		// Clears the text before mapping, so a value that is not a CloseMode renders as a blank
		// row instead of its toString.
		this.trayMethodCombo.setRenderer(new DefaultListCellRenderer() {

			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				Component component = super.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);
				setText("");
				if (value != null && (value instanceof CloseMode)) {
					if (value.equals(CloseMode.NONE)) {
						this.setText(I18nSupport.getString("preferences.system.tray.method.never"));
					} else if (value.equals(CloseMode.MINIMIZE)) {
						this.setText(I18nSupport.getString("preferences.system.tray.method.minimize"));
					} else if (value.equals(CloseMode.CLOSE)) {
						this.setText(I18nSupport.getString("preferences.system.tray.method.close"));
					} else if (value.equals(CloseMode.MINIMIZE_OR_CLOSE)) {
						this.setText(I18nSupport.getString("preferences.system.tray.method.minimize_or_close"));
					}
				}
				return component;
			}
		});
		final JPanel trayMethodPanel = SwingUtils
				.createLabeledFieldFromKey("preferences.system.tray.method", this.trayMethodCombo);
		// Starts disabled; the tray checkbox listener enables it, and the constructor's
		// setSelected(true) raises that event when the stored flag is on.
		trayMethodPanel.setEnabled(false);
		this.trayCheck = new JCheckBox(I18nSupport.getString("preferences.system.tray.enabled"));
		this.trayCheck.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				trayMethodPanel.setEnabled(trayCheck.isSelected());
			}
		});
		if (SystemTrayIcon.isSupported()) {
			panel.add(this.trayCheck, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			// On Mac the tray method row is not shown, although its value is still loaded and
			// saved.
			if (!SystemUtils.IS_OS_MAC_OSX) {
				panel.add(trayMethodPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
			}
		}

		this.dockBadgeCheck = new JCheckBox(
				I18nSupport.getString("preferences.system.dockbadge.enabled"));
		// Shown only on Mac, but its value is loaded and saved on every platform.
		if (SystemUtils.IS_OS_MAC_OSX) {
			panel.add(this.dockBadgeCheck, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}

		this.hotkeysCheck = new JCheckBox(I18nSupport.getString("preferences.system.globalhotkeys"));
		JLabel hotkeysLabel = new JLabel();
		hotkeysLabel.setText(I18nSupport.getString("preferences.system.globalhotkeys.description"));
		this.hotkeysLink = new JXLinkLabel(I18nSupport.getString("common.action.edit"));
		// The dialog receives the link label itself, which carries the bindings under "hotkeys".
		this.hotkeysLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				HotkeysDialog dlg = new HotkeysDialog(PreferencesDialog.this, hotkeysLink);
				dlg.pack();
				dlg.setLocationRelativeTo(PreferencesDialog.this);
				dlg.setVisible(true);
			}
		});
		if (HotKeyManager.isAvailable()) {
			panel.add(this.hotkeysCheck, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			JPanel hotkeyPanel = new JPanel();
			hotkeyPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			hotkeyPanel.add(hotkeysLabel);
			hotkeyPanel.add(this.hotkeysLink);
			panel.add(hotkeyPanel, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		}

		// The glue row takes all leftover vertical space (weighty 1.0), keeping the real rows
		// packed at the top; the other tabs end with the same kind of row.
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 7, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}

	private JPanel createTimingPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// This guard is the only place the idle widgets get created, so it must match the
		// IdleTime.isAvailable() checks in the constructor and doInputAction.
		if (IdleTime.isAvailable()) {
			panel.add(createIdlePanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		panel.add(createReminderPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return panel;
	}

	private JPanel createLocalePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		JLabel localeLabel = new JLabel(I18nSupport.getStringWithColon("preferences.locale.region"));
		this.localeLink = new JXLinkLabel();
		this.localeLink.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The region dialog is given the link label and the saved language, not the
				// language currently chosen in the combo and not yet confirmed.
				RegionDialog dlg = new RegionDialog(PreferencesDialog.this, localeLink);
				dlg.setLocale(com.branolio.common.settings.AppSettings.getInstance().getLocale(AppSettings.language));
				dlg.pack();
				dlg.setLocationRelativeTo(PreferencesDialog.this);
				dlg.setVisible(true);
			}
		});
		JLabel timeFormatLabel = new JLabel(I18nSupport.getStringWithColon("preferences.locale.timeformat"));
		this.defaultTimeRadio = new JRadioButton(
				I18nSupport.getString("preferences.locale.timeformat.default"));
		this.twelveHourRadio = new JRadioButton(
				I18nSupport.getString("preferences.locale.timeformat.12hour"));
		this.time24HourRadio = new JRadioButton(
				I18nSupport.getString("preferences.locale.timeformat.24hour"));
		ButtonGroup timeGroup = new ButtonGroup();
		timeGroup.add(this.defaultTimeRadio);
		timeGroup.add(this.twelveHourRadio);
		timeGroup.add(this.time24HourRadio);
		this.defaultTimeRadio.setSelected(true);
		this.showSecondsCheck = new JCheckBox(
				I18nSupport.getString("preferences.locale.timeformat.showseconds"));
		JXLinkLabel showSecondsLearnMore = new JXLinkLabel(
				I18nSupport.getString("common.action.learn_more"));
		showSecondsLearnMore.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A failure to open help is logged and otherwise ignored, leaving the dialog
				// usable.
				try {
					SystemUtilities.openHelpFile("timeentries.html#timeentries-seconds");
				} catch (Exception ex) {
					logger.warn("Can't open help for time format", ex);
				}
			}
		});
		JPanel timePanel = new JPanel();
		timePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		timePanel.add(this.defaultTimeRadio);
		timePanel.add(Box.createHorizontalStrut(5));
		timePanel.add(this.twelveHourRadio);
		timePanel.add(Box.createHorizontalStrut(5));
		timePanel.add(this.time24HourRadio);
		// Keeps the start-of-day picker's display format in step with the time choice: "" maps to
		// the locale SHORT time, "medium" to MEDIUM, and any other string is used as a
		// SimpleDateFormat pattern, so 24-hour with seconds formats as "HH:mm:ss". Radio changes
		// raise both a deselect and a select event, so it runs twice per switch and ends with the
		// same result.
		ItemListener formatListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				String format = getTimePattern();
				if (format.length() == 0) {
					startOfDayPicker.setDateFormat(
							DateFormat.getTimeInstance(DateFormat.SHORT));
				} else if (format.equals("medium")) {
					startOfDayPicker.setDateFormat(
							DateFormat.getTimeInstance(DateFormat.MEDIUM));
				} else {
					startOfDayPicker.setDateFormat(new SimpleDateFormat(format));
				}
			}
		};
		this.defaultTimeRadio.addItemListener(formatListener);
		this.twelveHourRadio.addItemListener(formatListener);
		this.time24HourRadio.addItemListener(formatListener);
		this.showSecondsCheck.addItemListener(formatListener);

		JLabel startOfDayLabel = new JLabel(
				I18nSupport.getStringWithColon("preferences.locale.timeformat.startofday"));

		// formatListener reads this field only when it fires; nothing between attaching the
		// listener and this assignment changes a button's state, so the field is set before any
		// event can reach it.
		this.startOfDayPicker = new TimeField();

		JLabel dateFormatLabel = new JLabel(I18nSupport.getStringWithColon("preferences.locale.dateformat"));
		this.dateDefaultRadio = new JRadioButton(
				I18nSupport.getString("preferences.locale.dateformat.default"));
		this.dateCustomRadio = new JRadioButton(
				I18nSupport.getString("preferences.locale.dateformat.custom"));
		// Preset patterns are offered, but the combo is editable so any pattern can be typed; it
		// starts disabled because the default radio is selected.
		this.dateFormatCombo = new JComboBox(new String[] { "M/d/yyyy", "M/d/yy", "MM/dd/yy", "MM/dd/yyyy",
				"yy/MM/dd", "yyyy-MM-dd", "dd-MMM-yy", "EEE, M/d/yyyy" });
		this.dateFormatCombo.setEditable(true);
		this.dateFormatCombo.setEnabled(false);
		ButtonGroup dateGroup = new ButtonGroup();
		dateGroup.add(this.dateDefaultRadio);
		dateGroup.add(this.dateCustomRadio);
		// A ChangeListener fires on every model change (arming, rollover, selection), and each
		// call simply re-syncs the combo's enabled state to the custom radio.
		this.dateCustomRadio.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				PreferencesDialog.this.dateFormatCombo.setEnabled(PreferencesDialog.this.dateCustomRadio.isSelected());
			}
		});
		this.dateDefaultRadio.setSelected(true);
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		datePanel.add(this.dateDefaultRadio);
		datePanel.add(Box.createHorizontalStrut(5));
		datePanel.add(this.dateCustomRadio);
		datePanel.add(Box.createHorizontalStrut(5));
		datePanel.add(this.dateFormatCombo);
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		bottomPanel.add(this.showSecondsCheck);
		bottomPanel.add(Box.createHorizontalStrut(5));
		bottomPanel.add(showSecondsLearnMore);
		// Labels sit right-aligned in column 0 and controls left-aligned in column 1, in rows 2
		// through 7; the glue in row 10 absorbs leftover space.
		panel.add(localeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.localeLink, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(new JLabel(I18nSupport.getString("preferences.locale.region.description")),
				new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
		panel.add(dateFormatLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(datePanel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(timeFormatLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(timePanel, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(bottomPanel, new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
		panel.add(startOfDayLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.startOfDayPicker, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 10, 2, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}

	private JPanel createAppearancePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		JLabel languageLabel = new JLabel(I18nSupport.getStringWithColon("preferences.appearance.language"));
		this.localeCombo = new SearchableComboBox(I18nSupport.getInstalledLocales().toArray());
		// Names each language in its own locale, capitalised, with an icon from its country code.
		// For example, French (France) shows "Français (France)" with "png/fr.png"; a locale
		// without a country asks for "png/.png".
		this.localeCombo.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);
				if (value != null) {
					Locale locale = (Locale) value;
					label.setText(WordUtils.capitalize(locale.getDisplayName(locale)));
					label.setIcon(IconFactory.getInstance().loadImageIcon("png/"
							+ locale.getCountry().toLowerCase() + ".png"));
				}
				return label;
			}
		});

		JLabel themeLabel = new JLabel(I18nSupport.getStringWithColon("preferences.appearance.theme"));
		this.lightThemeRadio = new JRadioButton(
				I18nSupport.getString("preferences.appearance.theme.light"));
		this.darkThemeRadio = new JRadioButton(
				I18nSupport.getString("preferences.appearance.theme.dark"));
		this.systemThemeRadio = new JRadioButton(
				I18nSupport.getString("preferences.appearance.theme.system"));
		ButtonGroup themeGroup = new ButtonGroup();
		themeGroup.add(this.lightThemeRadio);
		themeGroup.add(this.darkThemeRadio);
		themeGroup.add(this.systemThemeRadio);
		// Created empty; the constructor installs their models from LookAndFeelManager.listByDark.
		this.lightOptionsCombo = new JComboBox();
		this.darkOptionsCombo = new JComboBox();
		// Nine FormLayout columns: the components sit in the odd columns 1, 3, 5, 7 and 9, with
		// 4dlu between a radio and its combo and 7dlu between the groups.
		JPanel themePanel = new JPanel(
				new FormLayout("pref, 4dlu, pref, 7dlu, pref, 4dlu, pref, 7dlu, pref", "pref"));
		themePanel.add(this.lightThemeRadio, "1, 1");
		themePanel.add(this.lightOptionsCombo, "3, 1");
		themePanel.add(this.darkThemeRadio, "5, 1");
		themePanel.add(this.darkOptionsCombo, "7, 1");
		themePanel.add(this.systemThemeRadio, "9, 1");

		JLabel fontSizeLabel = new JLabel(I18nSupport.getStringWithColon("preferences.appearance.fontsize"));
		this.fontSizeCombo = new JComboBox(new Integer[] { -7, -6, -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5,
				6, 7 });
		// Shows 0 as the localised default label and prefixes positive values with "+", so 3
		// appears as "+3" and -2 as "-2".
		this.fontSizeCombo.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				Component component = super.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);
				Integer fontSize = (Integer) value;
				if (fontSize.equals(0)) {
					setText(I18nSupport.getString("preferences.appearance.fontsize.default"));
				} else {
					setText(fontSize.intValue() > 0 ? ("+" + fontSize) : fontSize.toString());
				}
				return component;
			}
		});
		panel.add(languageLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.localeCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(themeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(themePanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(fontSizeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.fontSizeCombo, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}

	private JPanel createUpdatePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		this.updateCheck = new JCheckBox(I18nSupport.getString("preferences.update.enabled"));
		JButton checkupdateButton = new JButton(
				I18nSupport.getString("update.action.checkupdates"));
		// Runs an update check immediately from this dialog, independent of the stored
		// automatic-update flag.
		checkupdateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AutoUpdater.checkForUpdates(false, PreferencesDialog.this);
			}
		});

		panel.add(this.updateCheck, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(checkupdateButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}

	private JPanel createQuickBooksPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		this.quickBooksCompanyField = new LimitedTextField(15);
		final JLabel companyLabel = new JLabel(
				I18nSupport.getStringWithColon("preferences.thirdparty.quickbooks.companycreatetime"));
		// The label and field start disabled and follow the checkbox through its item listener,
		// which the constructor triggers when the stored flag is true.
		companyLabel.setEnabled(false);
		this.quickBooksCompanyField.setEnabled(false);
		this.quickBooksCheck = new JCheckBox(
				I18nSupport.getString("preferences.thirdparty.quickbooks.enabled"));
		this.quickBooksCheck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				companyLabel.setEnabled(PreferencesDialog.this.quickBooksCheck.isSelected());
				PreferencesDialog.this.quickBooksCompanyField.setEnabled(PreferencesDialog.this.quickBooksCheck.isSelected());
			}
		});

		JPanel companyPanel = new JPanel();
		companyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		companyPanel.add(companyLabel);
		companyPanel.add(Box.createHorizontalStrut(5));
		companyPanel.add(this.quickBooksCompanyField);

		panel.add(this.quickBooksCheck, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(companyPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}

	private JPanel createEmailPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		final JLabel outgoingLabel = new JLabel(I18nSupport.getStringWithColon("email.outgoing"));
		// Offers every MailAuthType; its item listener below switches which settings row is
		// visible.
		this.outgoingCombo = new JComboBox(MailAuthType.values());
		this.outgoingCombo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected,
						cellHasFocus);
				if (value instanceof MailAuthType) {
					if (value.equals(MailAuthType.SMTP)) {
						this.setText(I18nSupport.getString("email.outgoing.smtp"));
					} else if (value.equals(MailAuthType.OAUTH2)) {
						this.setText(I18nSupport.getString("email.outgoing.oauth2"));
					}
				}
				return c;
			}
		});
		this.emailCheck = new JCheckBox(I18nSupport.getString("preferences.email.enabled"));
		// Enables the label and both links from the checkbox; the outgoing combo and the OAuth2
		// buttons are not touched by this listener.
		this.emailCheck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				outgoingLabel.setEnabled(PreferencesDialog.this.emailCheck.isSelected());
				PreferencesDialog.this.smtpLink.setEnabled(PreferencesDialog.this.emailCheck.isSelected());
				PreferencesDialog.this.providerLink.setEnabled(PreferencesDialog.this.emailCheck.isSelected());
			}
		});
		this.smtpLink = new JXLinkLabel();
		this.smtpLink.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				SmtpDialog dlg = new SmtpDialog(PreferencesDialog.this, smtpLink);
				dlg.pack();
				dlg.setLocationRelativeTo(PreferencesDialog.this);
				dlg.setVisible(true);
			}
		});
		this.providerLink = new JXLinkLabel();
		// Starts disabled so the email controls match the unticked checkbox until the constructor
		// loads the stored flag.
		outgoingLabel.setEnabled(false);
		this.smtpLink.setEnabled(false);
		this.providerLink.setEnabled(false);
		this.providerLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				OAuth2ProviderDialog dlg = new OAuth2ProviderDialog(PreferencesDialog.this,
						providerLink);
				dlg.pack();
				dlg.setLocationRelativeTo(PreferencesDialog.this);
				dlg.setVisible(true);
				// Reads the provider that is on the link once setVisible returns; if one is set
				// but has no access token, the user is offered to authorize right away, which runs
				// the authorize button's action through doClick.
				OAuth2EmailProvider p = (OAuth2EmailProvider) providerLink
						.getClientProperty("provider");
				if (p != null && p.getAccessToken() == null) {
					int s = JOptionPane.showConfirmDialog(PreferencesDialog.this, I18nSupport
							.getStringWithFormat("email.outgoing.oauth2.action.authorize.missing",
									new Object[] { p.getName() }),
							getTitle(), JOptionPane.YES_NO_OPTION);
					if (s == JOptionPane.YES_OPTION) {
						authorizeButton.doClick();
					}
				}
			}
		});
		this.authorizeButton = new JButton(
				I18nSupport.getString("email.outgoing.oauth2.action.authorize"));
		this.authorizeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Captured at click time, so the tokens received later are attached to a copy of
				// this provider even if the link changes in the meantime.
				final OAuth2EmailProvider current = (OAuth2EmailProvider) providerLink
						.getClientProperty("provider");
				OAuth2AuthorizationDialog.show(PreferencesDialog.this, current,
						new OAuth2Flow.AuthorizationCallback() {
							@Override
							public void onTokens(String accessToken, String refreshToken) {
								// Replacing the property fires the "provider" listener, which
								// hides the authorize button and shows revoke.
								providerLink.putClientProperty("provider",
										current.withTokens(accessToken, refreshToken));
							}

							@Override
							public void onError(String message) {
								// Failures leave the provider unchanged
							}
						});
			}
		});
		this.authorizeButton.setVisible(false);
		this.revokeButton = new JButton(
				I18nSupport.getString("email.outgoing.oauth2.action.revoke"));
		this.revokeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Token-less copy of the provider currently on the link. Like every edit here, it
				// is stored only on confirm.
				OAuth2EmailProvider provider = (OAuth2EmailProvider) providerLink
						.getClientProperty("provider");
				// Putting the token-less copy on the link fires the property listener, which swaps
				// revoke back to authorize.
				providerLink.putClientProperty("provider", provider.withTokens(null, null));
			}
		});
		this.revokeButton.setVisible(false);
		providerLink.addPropertyChangeListener("provider", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				OAuth2EmailProvider provider = (OAuth2EmailProvider) providerLink
						.getClientProperty("provider");
				// Visibility rule: no provider shows neither button, a provider without an access
				// token shows authorize, and one with a token shows revoke.
				authorizeButton.setVisible(provider != null && provider.getAccessToken() == null);
				revokeButton.setVisible(provider != null && provider.getAccessToken() != null);
			}
		});
		final JPanel oauth2Panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		oauth2Panel.add(providerLink);
		oauth2Panel.add(Box.createHorizontalStrut(10));
		oauth2Panel.add(authorizeButton);
		oauth2Panel.add(revokeButton);
		// Hidden at first; the outgoing combo's listener shows it only while OAUTH2 is selected.
		oauth2Panel.setVisible(false);

		// Runs only when the selection changes, showing the SMTP link for SMTP and the OAuth2 row
		// for OAUTH2, so exactly one of the two rows is visible.
		this.outgoingCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				smtpLink.setVisible(
						outgoingCombo.getSelectedItem().equals(MailAuthType.SMTP));
				oauth2Panel.setVisible(
						outgoingCombo.getSelectedItem().equals(MailAuthType.OAUTH2));
			}
		});

		panel.add(this.emailCheck, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(outgoingLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(this.outgoingCombo, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(this.smtpLink, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(oauth2Panel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}

	/**
	 * Wraps the tab pane in a BorderLayout centre so it fills the content panel.
	 */
	@Override
	protected final JPanel createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(createTabs(), BorderLayout.CENTER);
		return panel;
	}

	private JComponent createTabs() {
		TransparentTabbedPane tabs = new TransparentTabbedPane();
		tabs.addTab(I18nSupport.getString("preferences.system"), createSystemPanel());
		tabs.addTab(I18nSupport.getString("preferences.appearance"), createAppearancePanel());
		tabs.addTab(I18nSupport.getString("preferences.locale"), createLocalePanel());
		tabs.addTab(I18nSupport.getString("preferences.timing"), createTimingPanel());
		// The email tab is the only place the email widgets get created, so this guard must match
		// the MailSender.isAvailable() checks in the constructor and doInputAction.
		if (MailSender.isAvailable()) {
			tabs.addTab(I18nSupport.getString("preferences.email"), createEmailPanel());
		}
		tabs.addTab(I18nSupport.getString("preferences.thirdparty"), createQuickBooksPanel());
		tabs.addTab(I18nSupport.getString("preferences.update"), createUpdatePanel());
		return tabs;
	}
}
