/*
 * Builds the modal preferences window, loads each option from the shared Settings singleton into
 * its widgets, and writes them back and saves when doInputAction runs. The create*Panel methods
 * build the widgets and assign the fields; createContentPanel reaches them, arranging the panels
 * as cards behind a PreferencesTabBar on Mac OS X and as a JTabbedPane elsewhere. The constructor
 * fills the widgets after they exist, and doInputAction reads them back under the same platform
 * and feature guards used when they were created, so a widget that was never built is never
 * touched. Hotkey bindings, the region locale and the SMTP server travel as client properties on
 * link labels, which the sub-dialogs receive and the save path reads.
 */
package com.branolio.settings;

import static org.apache.commons.lang.SystemUtils.IS_OS_LINUX;
import static org.apache.commons.lang.SystemUtils.IS_OS_MAC_OSX;
import static org.apache.commons.lang.SystemUtils.IS_OS_WINDOWS;

import com.explodingpixels.macwidgets.PreferencesTabBar;
import com.explodingpixels.widgets.WindowDragger;
import com.explodingpixels.widgets.WindowUtils;
import com.branolio.action.ActionKeys;
import com.branolio.common.crypto.TripleDesCipher;
import com.branolio.common.mail.Mailer;
import com.branolio.common.settings.Settings;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.CloseMode;
import com.branolio.common.system.DesktopUtils;
import com.branolio.common.system.GlobalHotkeys;
import com.branolio.common.system.HotkeyBindings;
import com.branolio.common.system.IdleTime;
import com.branolio.common.system.tray.TrayManager;
import com.branolio.ui.BaseDialog;
import com.branolio.util.widgets.UiFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.WordUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencesDialog extends BaseDialog {

  /**
   * Records warnings when the SMTP password cannot be decrypted or encrypted, and when a test
   * email fails.
   */
  private static Logger                        log                             = LoggerFactory
                                                                                   .getLogger(PreferencesDialog.class.getName());

  // Timing
  private JCheckBox                            startReminderEnabled;

  /**
   * Start-reminder threshold, kept between 1 and 240 in steps of 1 by its model and stored under
   * timerStartReminderThreshold.
   */
  private JXSpinner                            startReminderSpinner;

  /**
   * Labeled wrapper around startReminderSpinner. The start checkbox switches the threshold on and
   * off by enabling or disabling this panel, not by changing the spinner value.
   */
  private JPanel                               startReminderPanel;

  private JCheckBox                            resumeReminderEnabled;

  private JXSpinner                            resumeReminderSpinner;

  /**
   * Wrapper around resumeReminderSpinner, enabled and disabled by resumeReminderEnabled in the
   * same way as the start panel.
   */
  private JPanel                               resumeReminderPanel;

  private JCheckBox                            stopReminderEnabled;

  private JXSpinner                            stopReminderSpinner;

  /**
   * Wrapper around stopReminderSpinner, enabled and disabled by stopReminderEnabled in the same
   * way as the start panel.
   */
  private JPanel                               stopReminderPanel;

  /**
   * The idle widgets are created only when IdleTime.isAvailable(), so they stay null otherwise and
   * every use is behind that same check.
   */
  private JCheckBox                            idleEnabled;

  private JXSpinner                            idleSpinner;

  private JPanel                               idlePanel;

  // System
  private JCheckBox                            startAtLogin;

  /**
   * Always created and always loaded and saved, unlike startAtLogin, which is only shown and used
   * on Windows.
   */
  private JCheckBox                            confirmExit;

  private JCheckBox                            globalHotkeysEnabled;

  /**
   * Edit link whose "hotkeys" client property holds the HotkeyBindings being edited. The
   * constructor puts the stored bindings there, HotkeysDialog is given this label, and
   * doInputAction saves whatever the property holds when it runs.
   */
  private JXLinkLabel                          hotkeysLinkLabel;

  // Locale
  private JRadioButton                         defaultTimeFormat;

  private JRadioButton                         twelveHourFormat;

  private JRadioButton                         twentyFourHourFormat;

  private JRadioButton                         defaultDateFormat;

  private JRadioButton                         customDateFormat;

  /**
   * Editable combo of date patterns. Only its editor text is saved, so a typed pattern that is not
   * in the list is kept.
   */
  private JComboBox                            dateFormatCombo;

  /**
   * Holds the Locale objects from I18nSupport.getInstalledLocales(); the custom renderer shows
   * each one by name and flag icon.
   */
  private JComboBox                            languageCombo;

  private JCheckBox                            trayEnabled;

  /**
   * Holds CloseMode values, reduced on Linux to the modes that remain after MINIMIZE and
   * MINIMIZE_OR_CLOSE are removed.
   */
  private JComboBox                            trayMethodCombo;

  private JCheckBox                            dockBadgeEnabled;

  // Update
  private JCheckBox                            updateCheckEnabled;

  // Email
  private JCheckBox                            emailEnabled;

  /**
   * Labeled panel around smtpServerLink. The emailEnabled listener enables and disables it
   * together with the test button and the status label.
   */
  private JPanel                               outgoingEmailPanel;

  private JButton                              testEmailButton;

  /**
   * Link whose "smtpserver" client property holds the EmailServer being edited. It is shared by
   * the constructor, SmtpServerDialog, the test thread and doInputAction.
   */
  private JXLinkLabel                          smtpServerLink;

  // 3rd party
  private JCheckBox                            quickBooksEnabled;

  /**
   * Free text saved unchanged under quickbooksCompanyCreateTime; no format is checked here.
   */
  private UndoableTextField                    quickBooksField;

  /**
   * Link whose "app.locale" client property holds the region Locale. Its text is that locale's
   * name as written in the UI language.
   */
  private JXLinkLabel                          regionLinkLabel;

  /**
   * Loads the current settings into the widgets. These fields are assigned only inside the
   * create*Panel methods, which createContentPanel calls, and they have no initializers. An
   * initializer would run after super() returns and reset to null any widget the superclass
   * constructor had already created.
   */
  public PreferencesDialog(Frame owner) {
    super(owner, I18nSupport.getString("preferences_windows"), true);
    // Mac OS X and Linux use the plain "preferences" title and Windows the "preferences_windows"
    // one. Any other system keeps the title passed to super, which is also "preferences_windows".
    if (IS_OS_MAC_OSX || IS_OS_LINUX)
      setTitle(I18nSupport.getString("preferences"));
    if (IS_OS_WINDOWS)
      setTitle(I18nSupport.getString("preferences_windows"));
    okButton.setText(I18nSupport.getString("common.action.done"));
    setResizable(false);

    Settings settings = Settings.getInstance();
    // startAtLogin exists on every platform but is added to the panel only on Windows, so it is
    // loaded and saved only there.
    if (DesktopUtils.isWindows()) {
      startAtLogin.setSelected(settings.getBoolean(PreferenceKeys.runOnStartup));
    }
    confirmExit.setSelected(settings.getBoolean(PreferenceKeys.confirmExit));
    if (GlobalHotkeys.isSupported()) {
      globalHotkeysEnabled.setSelected(settings.getBoolean(PreferenceKeys.globalHotkeysEnabled));
      // The bindings are kept on the link label so that HotkeysDialog, which receives the label,
      // and doInputAction work on one object. The cast throws ClassCastException if the setting
      // holds another type.
      hotkeysLinkLabel.putClientProperty("hotkeys", (HotkeyBindings) settings.getObject(PreferenceKeys.globalHotkeys));
    }
    if (TrayManager.isSupported()) {
      trayEnabled.setSelected(settings.getBoolean(PreferenceKeys.trayIconVisible));
      // A non-editable JComboBox ignores setSelectedItem for a value missing from its list. On
      // Linux a stored MINIMIZE has been removed, so the first remaining CloseMode stays selected,
      // and doInputAction saves that mode.
      trayMethodCombo.setSelectedItem(settings.getObject(PreferenceKeys.trayMinimizeMethod));
    }
    dockBadgeEnabled.setSelected(settings.getBoolean(PreferenceKeys.dockIconBadgeVisible));
    if (IdleTime.isAvailable()) {
      idleEnabled.setSelected(settings.getBoolean(PreferenceKeys.idleEnabled));
      idleSpinner.setValue(settings.getObject(PreferenceKeys.idleThreshold));
      // The explicit update calls are needed because setSelected fires an ItemListener only when
      // the state changes. A stored false on a box that is already unchecked fires nothing, and
      // the panel would not be synced to its checkbox without the call.
      updateIdleSpinner();
    }
    startReminderEnabled.setSelected(settings.getBoolean(PreferenceKeys.timerStartReminderEnabled));
    startReminderSpinner.setValue(settings.getObject(PreferenceKeys.timerStartReminderThreshold));
    // Each reminder follows the same order: set the checkbox, set the spinner value, then sync the
    // panel's enabled state.
    updateStartReminder();
    resumeReminderEnabled.setSelected(settings.getBoolean(PreferenceKeys.timerResumeReminderEnabled));
    resumeReminderSpinner.setValue(settings.getObject(PreferenceKeys.timerResumeReminderThreshold));
    updateResumeReminder();
    stopReminderEnabled.setSelected(settings.getBoolean(PreferenceKeys.timerStopReminderEnabled));
    stopReminderSpinner.setValue(settings.getObject(PreferenceKeys.timerStopReminderThreshold));
    updateStopReminder();
    // The language locale does two jobs below: it selects the language combo entry, and it is the
    // locale in which the region name is written.
    Locale locale = settings.getLocale(PreferenceKeys.language);
    languageCombo.setSelectedItem(locale);
    String timeFormat = settings.getString(PreferenceKeys.timeFormat);
    // The stored pattern picks the radio button: an empty string selects the default button, a
    // pattern containing "a" the 12-hour button, and one containing "HH" the 24-hour button.
    // "hh:mm a" and "HH:mm", the only non-empty patterns doInputAction writes, each match exactly
    // one test.
    defaultTimeFormat.setSelected(timeFormat.length() == 0);
    twelveHourFormat.setSelected(timeFormat.indexOf("a") != -1);
    twentyFourHourFormat.setSelected(timeFormat.indexOf("HH") != -1);
    String dateFormat = settings.getString(PreferenceKeys.dateformat);
    // An empty pattern selects the default button. Any other pattern selects the custom button and
    // is placed in the editable combo even if it is not a listed entry, for example "dd.MM.yyyy".
    defaultDateFormat.setSelected(dateFormat.length() == 0);
    customDateFormat.setSelected(dateFormat.length() != 0);
    if (dateFormat.length() != 0)
      dateFormatCombo.setSelectedItem(dateFormat);
    // The region Locale is kept on the label for RegionDialog and doInputAction. For example,
    // Locale.GERMANY under an English UI language displays as "German (Germany)".
    regionLinkLabel.putClientProperty("app.locale", settings.getLocale(PreferenceKeys.locale));
    regionLinkLabel.setText(settings.getLocale(PreferenceKeys.locale).getDisplayName(locale));
    updateCheckEnabled.setSelected(settings.getBoolean(PreferenceKeys.autoupdateEnabled));
    quickBooksEnabled.setSelected(settings.getBoolean(PreferenceKeys.quickbooksEnabled));
    quickBooksField.setText(settings.getString(PreferenceKeys.quickbooksCompanyCreateTime));
    if (Mailer.isAvailable()) {
      emailEnabled.setSelected(settings.getBoolean(PreferenceKeys.emailEnabled));
      String host = settings.getString(PreferenceKeys.smtpServer);
      Integer port = (Integer) settings.getObject(PreferenceKeys.smtpPort);
      boolean ssl = settings.getBoolean(PreferenceKeys.smtpSsl);
      boolean startTls = settings.getBoolean(PreferenceKeys.smtpStarttls);
      boolean authenticate = settings.getBoolean(PreferenceKeys.smtpAuthentication);
      String username = settings.getString(PreferenceKeys.smtpAuthenticationUser);
      // Starts as an empty array, so a failed decryption still yields a usable EmailServer with an
      // empty password instead of breaking the dialog.
      char[] password = new char[0];
      try {
        password = TripleDesCipher.decrypt(settings.getString(PreferenceKeys.smtpAuthenticationPassword));
      } catch (Exception e) {
        log.warn("Failed to load the password for editing", e);
      }
      // Bundles all SMTP settings into one EmailServer on the link label, which SmtpServerDialog
      // edits through the label and from which the test button and doInputAction read them back.
      EmailServer server = new EmailServer(host, port, ssl, startTls, authenticate, username, password);
      smtpServerLink.putClientProperty("smtpserver", server);
      smtpServerLink.setText(server.toString());
    }
  }

  /**
   * On Mac OS X the content panel alone fills the content pane and the superclass arrangement is
   * skipped; other systems keep the superclass arrangement.
   */
  @Override
  protected void installContentPanel() {
    if (IS_OS_MAC_OSX) {
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(createContentPanel(), BorderLayout.CENTER);
    } else {
      super.installContentPanel();
    }
  }

  /**
   * On Mac OS X cancelling goes through okHandler, so dismissing the window still applies the
   * edits. Elsewhere the superclass cancel behaviour is kept.
   */
  @Override
  protected void cancelHandler() {
    if (IS_OS_MAC_OSX) {
      okHandler();
    } else {
      super.cancelHandler();
    }
  }

  /**
   * Writes each widget back under the same guards the constructor used when loading, then saves
   * once at the end. Guarded widgets may be null on other platforms or configurations, so the
   * guards must stay in step with the create*Panel methods and the constructor.
   */
  @Override
  protected final void doInputAction() {
    Settings settings = Settings.getInstance();
    if (DesktopUtils.isWindows()) {
      settings.setValue(PreferenceKeys.runOnStartup, startAtLogin.isSelected());
    }
    if (GlobalHotkeys.isSupported()) {
      settings.setValue(PreferenceKeys.globalHotkeysEnabled, globalHotkeysEnabled.isSelected());
      // Saves the property object itself, so any bindings HotkeysDialog placed on the label are
      // what gets stored.
      settings.setValue(PreferenceKeys.globalHotkeys, hotkeysLinkLabel.getClientProperty("hotkeys"));
    }
    settings.setValue(PreferenceKeys.confirmExit, confirmExit.isSelected());
    if (TrayManager.isSupported()) {
      settings.setValue(PreferenceKeys.trayIconVisible, trayEnabled.isSelected());
      settings.setValue(PreferenceKeys.trayMinimizeMethod, trayMethodCombo.getSelectedItem());
    }
    settings.setValue(PreferenceKeys.dockIconBadgeVisible, dockBadgeEnabled.isSelected());
    if (IdleTime.isAvailable()) {
      settings.setValue(PreferenceKeys.idleThreshold, idleSpinner.getValue());
      settings.setValue(PreferenceKeys.idleEnabled, idleEnabled.isSelected());
    }
    settings.setValue(PreferenceKeys.timerStartReminderThreshold, startReminderSpinner.getValue());
    settings.setValue(PreferenceKeys.timerStartReminderEnabled, startReminderEnabled.isSelected());
    settings.setValue(PreferenceKeys.timerResumeReminderThreshold, resumeReminderSpinner.getValue());
    settings.setValue(PreferenceKeys.timerResumeReminderEnabled, resumeReminderEnabled.isSelected());
    settings.setValue(PreferenceKeys.timerStopReminderThreshold, stopReminderSpinner.getValue());
    settings.setValue(PreferenceKeys.timerStopReminderEnabled, stopReminderEnabled.isSelected());

    // The region comes from the label property rather than from any visible widget, so a region
    // picked in RegionDialog is saved even though only its display name is shown.
    settings.setValue(PreferenceKeys.locale, regionLinkLabel.getClientProperty("app.locale"));
    settings.setValue(PreferenceKeys.language, languageCombo.getSelectedItem());
    // Maps the radio buttons back to a pattern: 12-hour gives "hh:mm a", 24-hour gives "HH:mm",
    // and the default button leaves the empty string, which the constructor reads back as the
    // default.
    String timeFormat = "";
    if (twelveHourFormat.isSelected())
      timeFormat = "hh:mm a";
    else if (twentyFourHourFormat.isSelected())
      timeFormat = "HH:mm";
    settings.setValue(PreferenceKeys.timeFormat, timeFormat);
    String dateFormat = "";
    // Reads the text currently in the combo's editor instead of getSelectedItem, so a typed
    // pattern is saved whether or not it is one of the listed entries. The cast requires the
    // editor component to be a JTextField.
    if (customDateFormat.isSelected())
      dateFormat = ((JTextField) dateFormatCombo.getEditor().getEditorComponent()).getText();
    settings.setValue(PreferenceKeys.dateformat, dateFormat);
    settings.setValue(PreferenceKeys.autoupdateEnabled, updateCheckEnabled.isSelected());
    settings.setValue(PreferenceKeys.quickbooksEnabled, quickBooksEnabled.isSelected());
    settings.setValue(PreferenceKeys.quickbooksCompanyCreateTime, quickBooksField.getText());
    if (Mailer.isAvailable()) {
      settings.setValue(PreferenceKeys.emailEnabled, emailEnabled.isSelected());
      // The cast requires the "smtpserver" property to hold an EmailServer, as the constructor set
      // it.
      EmailServer clientProperty = (EmailServer) smtpServerLink.getClientProperty("smtpserver");
      settings.setValue(PreferenceKeys.smtpServer, clientProperty.getHost());
      settings.setValue(PreferenceKeys.smtpPort, clientProperty.getPort());
      settings.setValue(PreferenceKeys.smtpSsl, clientProperty.isSsl());
      settings.setValue(PreferenceKeys.smtpStarttls, clientProperty.isStartTls());
      settings.setValue(PreferenceKeys.smtpAuthentication, clientProperty.isAuthenticate());
      settings.setValue(PreferenceKeys.smtpAuthenticationUser, clientProperty.getUsername());
      // If encryption throws, only the password key keeps its previous value; every other setting,
      // including the remaining SMTP fields, is still written and saved.
      try {
        settings.setValue(PreferenceKeys.smtpAuthenticationPassword, TripleDesCipher.encrypt(clientProperty.getPassword()));
      } catch (Exception e) {
        log.warn("Failed to encrypt the password", e);
      }
    }
    // Saves once, after every value has been set.
    Settings.getInstance().save();
    // Makes the chosen region the JVM-wide default locale after saving. Every later
    // locale-dependent formatting in the process uses it, not only this dialog.
    Locale.setDefault((Locale) regionLinkLabel.getClientProperty("app.locale"));
  }

  /**
   * Builds the three reminder rows. Each checkbox changes only the enabled state of its spinner
   * panel, so a switched-off threshold keeps its number and is still saved.
   */
  private JPanel createRemindersPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    // Starts at 1, the lowest value in the 1 to 240 range; the constructor then overwrites it from
    // Settings.
    startReminderSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 240, 1));
    startReminderEnabled = new JCheckBox(I18nSupport.getString("preferences.timing.reminders.start.enabled"));
    startReminderEnabled.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        updateStartReminder();
      }
    });
    startReminderPanel = UiFactory.keyedLabeledField("preferences.timing.reminders.start.notification",
        startReminderSpinner);

    resumeReminderSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 240, 1));
    resumeReminderEnabled = new JCheckBox(I18nSupport.getString("preferences.timing.reminders.resume.enabled"));
    resumeReminderEnabled.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        updateResumeReminder();
      }
    });
    resumeReminderPanel = UiFactory.keyedLabeledField("preferences.timing.reminders.resume.notification",
        resumeReminderSpinner);

    stopReminderSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 240, 1));
    stopReminderEnabled = new JCheckBox(I18nSupport.getString("preferences.timing.reminders.stop.enabled"));
    stopReminderEnabled.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        updateStopReminder();
      }
    });
    stopReminderPanel = UiFactory.keyedLabeledField("preferences.timing.reminders.stop.notification",
        stopReminderSpinner);

    // Each checkbox sits on an even row with its spinner panel directly below. Only the spinner
    // rows have weightx 1, which lets them stretch to the panel width.
    panel.add(startReminderEnabled, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    panel.add(startReminderPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    panel.add(resumeReminderEnabled, new GridBagConstraints(0, 2, 3, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
    panel.add(resumeReminderPanel, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    panel.add(stopReminderEnabled, new GridBagConstraints(0, 4, 3, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
    panel.add(stopReminderPanel, new GridBagConstraints(0, 5, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    return panel;
  }

  /**
   * Called by the checkbox listener and once by the constructor, so the spinner panel is enabled
   * exactly while the box is ticked.
   */
  private void updateStartReminder() {
    boolean selected = startReminderEnabled.isSelected();
    startReminderPanel.setEnabled(selected);
  }

  private void updateResumeReminder() {
    boolean selected = resumeReminderEnabled.isSelected();
    resumeReminderPanel.setEnabled(selected);
  }

  private void updateStopReminder() {
    boolean selected = stopReminderEnabled.isSelected();
    stopReminderPanel.setEnabled(selected);
  }

  /**
   * Built only when IdleTime.isAvailable(), as called from createTimingPanel. The checkbox enables
   * the threshold panel in the same way as the reminder checkboxes do.
   */
  private JPanel createIdlePanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    idleEnabled = new JCheckBox(I18nSupport.getString("preferences.timing.idle.enabled"));
    idleEnabled.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        updateIdleSpinner();
      }
    });
    idleSpinner = new JXSpinner(new SpinnerNumberModel(1, 1, 240, 1));
    idlePanel = UiFactory.keyedLabeledField("preferences.timing.idle.notification", idleSpinner);

    panel.add(idleEnabled, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // Row 1 is left empty. GridBagLayout gives an empty row no height, so the idle panel sits
    // directly below the checkbox.
    panel.add(idlePanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 5, 5), 0, 0));
    return panel;
  }

  /**
   * Same sync as the reminder methods, called by the listener and by the constructor.
   */
  private void updateIdleSpinner() {
    boolean selected = idleEnabled.isSelected();
    idlePanel.setEnabled(selected);
  }

  /**
   * Creates every system widget on every platform but adds some only where they apply:
   * start-at-login on Windows, tray controls when TrayManager supports them, the dock badge on Mac
   * OS X, and hotkeys when GlobalHotkeys supports them. Creating them all keeps the unguarded
   * loads and saves from meeting a null field.
   */
  private JPanel createSystemPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    // Start at login
    startAtLogin = new JCheckBox(I18nSupport.getString("preferences.system.startup"));
    if (DesktopUtils.isWindows()) {
      panel.add(startAtLogin, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    // Confirm exit
    confirmExit = new JCheckBox(I18nSupport.getString("preferences.system.exit"));
    panel.add(confirmExit, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    // Tray icon
    List<CloseMode> values = new ArrayList<CloseMode>(Arrays.asList(CloseMode.values()));
    // values is an ArrayList copy because the fixed-size list returned by Arrays.asList throws
    // UnsupportedOperationException on remove.
    if (IS_OS_LINUX) {
      // on Linux only NONE and CLOSE are offered
      values.remove(CloseMode.MINIMIZE);
      values.remove(CloseMode.MINIMIZE_OR_CLOSE);
    }
    trayMethodCombo = new JComboBox(values.toArray());
    // Clears the text first, so any value other than the four known CloseModes, null included,
    // renders blank instead of as its toString. The four known modes get localized labels.
    trayMethodCombo.setRenderer(new DefaultListCellRenderer() {

      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
          boolean cellHasFocus) {
        Component listCellRendererComponent = super.getListCellRendererComponent(list, value, index, isSelected,
            cellHasFocus);
        setText("");
        if (value != null && value instanceof CloseMode) {
          if (value.equals(CloseMode.NONE)) {
            setText(I18nSupport.getString("preferences.system.tray.method.never"));
          } else if (value.equals(CloseMode.MINIMIZE)) {
            setText(I18nSupport.getString("preferences.system.tray.method.minimize"));
          } else if (value.equals(CloseMode.CLOSE)) {
            setText(I18nSupport.getString("preferences.system.tray.method.close"));
          } else if (value.equals(CloseMode.MINIMIZE_OR_CLOSE)) {
            setText(I18nSupport.getString("preferences.system.tray.method.minimize_or_close"));
          }
        }
        return listCellRendererComponent;
      }
    });
    // disable tray options until checkbox enabled
    final JPanel trayMethodPanel = UiFactory.keyedLabeledField("preferences.system.tray.method", trayMethodCombo);
    // The method panel starts disabled and follows the tray checkbox. When the constructor's
    // setSelected(true) changes the box, the listener fires and enables the panel; a stored false
    // leaves it disabled.
    trayMethodPanel.setEnabled(false);
    trayEnabled = new JCheckBox(I18nSupport.getString("preferences.system.tray.enabled"));
    trayEnabled.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        trayMethodPanel.setEnabled(trayEnabled.isSelected());
      }
    });
    if (TrayManager.isSupported()) {
      panel.add(trayEnabled, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      // On Mac OS X only the tray checkbox is shown. The close mode is still loaded and saved
      // there, from whatever the hidden combo holds.
      if (!IS_OS_MAC_OSX) {
        panel.add(trayMethodPanel, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
      }
    }

    // Dock icon badge
    dockBadgeEnabled = new JCheckBox(I18nSupport.getString("preferences.system.dockbadge.enabled"));
    // Shown only on Mac OS X, yet the constructor and doInputAction load and save it on every
    // platform, which is why it is always created.
    if (IS_OS_MAC_OSX) {
      panel.add(dockBadgeEnabled, new GridBagConstraints(0, 4, 1, 1, 1, 0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    // Hotkeys
    globalHotkeysEnabled = new JCheckBox(I18nSupport.getString("preferences.system.globalhotkeys"));
    JLabel label = new JLabel();
    label.setText(I18nSupport.getString("preferences.system.globalhotkeys.description"));
    hotkeysLinkLabel = new JXLinkLabel(I18nSupport.getString("common.action.edit"));
    hotkeysLinkLabel.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        // The dialog receives the link label, which carries the "hotkeys" bindings property, and
        // is centred on this dialog.
        HotkeysDialog dialog = new HotkeysDialog(PreferencesDialog.this, hotkeysLinkLabel);
        dialog.pack();
        dialog.setLocationRelativeTo(PreferencesDialog.this);
        dialog.setVisible(true);
      }
    });
    if (GlobalHotkeys.isSupported()) {
      panel.add(globalHotkeysEnabled, new GridBagConstraints(0, 5, 1, 1, 1, 0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      JPanel panel2 = new JPanel();
      panel2.setLayout(new FlowLayout(FlowLayout.LEFT));
      panel2.add(label);
      panel2.add(hotkeysLinkLabel);
      panel.add(panel2, new GridBagConstraints(0, 6, 1, 1, 1, 0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    }

    // This glue row has weighty 1, so it absorbs all spare height and keeps the rows above pressed
    // to the top.
    panel.add(Box.createHorizontalGlue(),
        new GridBagConstraints(0, 7, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5,
            5, 5), 0, 0));

    return panel;
  }

  /**
   * Stacks the idle panel, when IdleTime is available, above the reminders, then adds a glue row
   * that takes the spare height.
   */
  private JPanel createTimingPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    if (IdleTime.isAvailable()) {
      panel.add(createIdlePanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    panel.add(createRemindersPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    panel.add(Box.createHorizontalGlue(),
        new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
            0, 0, 0), 0, 0));
    return panel;
  }

  private JPanel createLocalePanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    // check regional settings
    regionLinkLabel = new JXLinkLabel();
    // The dialog receives the link label, which carries the "app.locale" property.
    regionLinkLabel.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        RegionDialog regions = new RegionDialog(PreferencesDialog.this, regionLinkLabel);
        // Uses the saved language setting rather than the language combo's current selection, so a
        // language picked but not yet saved does not affect the region dialog.
        regions.setLocale(Settings.getInstance().getLocale(PreferenceKeys.language));
        regions.pack();
        regions.setLocationRelativeTo(PreferencesDialog.this);
        regions.setVisible(true);
      }
    });

    // check Time format
    JLabel timeFormatLabel = new JLabel(I18nSupport.getStringWithColon("preferences.locale.timeformat"));
    defaultTimeFormat = new JRadioButton(I18nSupport.getString("preferences.locale.timeformat.default"));
    twelveHourFormat = new JRadioButton(I18nSupport.getString("preferences.locale.timeformat.12hour"));
    twentyFourHourFormat = new JRadioButton(I18nSupport.getString("preferences.locale.timeformat.24hour"));
    ButtonGroup group = new ButtonGroup();
    group.add(defaultTimeFormat);
    group.add(twelveHourFormat);
    group.add(twentyFourHourFormat);
    // The starting choice only; the constructor then selects the button that matches the stored
    // pattern.
    defaultTimeFormat.setSelected(true);
    // arrange all in panel
    JPanel timePanel = new JPanel();
    timePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    timePanel.add(timeFormatLabel);
    timePanel.add(Box.createHorizontalStrut(5));
    timePanel.add(defaultTimeFormat);
    timePanel.add(Box.createHorizontalStrut(5));
    timePanel.add(twelveHourFormat);
    timePanel.add(Box.createHorizontalStrut(5));
    timePanel.add(twentyFourHourFormat);

    // check Date format
    JLabel dateFormatLabel = new JLabel(I18nSupport.getStringWithColon("preferences.locale.dateformat"));
    defaultDateFormat = new JRadioButton(I18nSupport.getString("preferences.locale.dateformat.default"));
    customDateFormat = new JRadioButton(I18nSupport.getString("preferences.locale.dateformat.custom"));
    dateFormatCombo = new JComboBox(new String[] { "M/d/yyyy", "M/d/yy", "MM/dd/yy", "MM/dd/yyyy", "yy/MM/dd",
        "yyyy-MM-dd", "dd-MMM-yy", "EEE, M/d/yyyy" });
    // Editable so the user can type any pattern, and disabled until the custom button is selected.
    dateFormatCombo.setEditable(true);
    dateFormatCombo.setEnabled(false);
    ButtonGroup group1 = new ButtonGroup();
    group1.add(defaultDateFormat);
    group1.add(customDateFormat);
    // A ChangeListener fires on every model change, such as rollover and press, as well as on
    // selection. It only copies isSelected, so the extra calls are harmless, and choosing the
    // default button deselects custom, which fires it too.
    customDateFormat.addChangeListener(new ChangeListener() {

      @Override
      public void stateChanged(ChangeEvent evt) {
        dateFormatCombo.setEnabled(customDateFormat.isSelected());
      }
    });
    defaultDateFormat.setSelected(true);
    // arrange all in panel
    JPanel datePanel = new JPanel();
    datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    datePanel.add(dateFormatLabel);
    datePanel.add(Box.createHorizontalStrut(5));
    datePanel.add(defaultDateFormat);
    datePanel.add(Box.createHorizontalStrut(5));
    datePanel.add(customDateFormat);
    datePanel.add(Box.createHorizontalStrut(5));
    datePanel.add(dateFormatCombo);

    languageCombo = new JComboBox(I18nSupport.getInstalledLocales().toArray());
    languageCombo.setRenderer(new DefaultListCellRenderer() {

      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
          boolean cellHasFocus) {
        JLabel listCellRendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
            cellHasFocus);
        if (value != null) {
          Locale locale = (Locale) value;
          // Shows each language in its own locale and capitalizes it with WordUtils, so a name
          // that its locale writes in lower case starts with a capital.
          listCellRendererComponent.setText(WordUtils.capitalize(locale.getDisplayName(locale)));
          // The flag icon path comes from the lower-cased country code; for example, Locale.FRANCE
          // loads "png/fr.png".
          listCellRendererComponent.setIcon(IconCache.getInstance().loadIcon(
              "png/" + locale.getCountry().toLowerCase() + ".png"));
        }
        return listCellRendererComponent;
      }
    });

    // The rows, from top to bottom, are: language, its description, region, its description, date
    // format, time format, then a glue row.
    panel.add(UiFactory.labeledField(I18nSupport.getStringWithColon("preferences.locale.language"), languageCombo,
        null), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 5), 0, 0));
    panel.add(new JLabel(I18nSupport.getString("preferences.locale.language.description")), new GridBagConstraints(0, 1,
        1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    panel.add(UiFactory.labeledField(I18nSupport.getStringWithColon("preferences.locale.region"), regionLinkLabel,
        null), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 5), 0, 0));
    panel.add(new JLabel(I18nSupport.getString("preferences.locale.region.description")), new GridBagConstraints(0, 3,
        1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    panel.add(datePanel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 5), 0, 0));
    panel.add(timePanel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 5), 0, 0));

    panel.add(Box.createHorizontalGlue(),
        new GridBagConstraints(0, 6, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5,
            5, 5), 0, 0));

    return panel;
  }

  private JPanel createUpdatePanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    updateCheckEnabled = new JCheckBox(I18nSupport.getString("preferences.update.enabled"));

    // The button reuses the application action registered under HELP_CHECK_UPDATES, so it runs the
    // same update check as everywhere else that action is used.
    JButton checkButton = new JButton(ActionManager.getInstance().getAction(ActionKeys.HELP_CHECK_UPDATES));
    // An index of -1 hides the action's mnemonic underline on this button.
    checkButton.setDisplayedMnemonicIndex(-1);
    panel.add(updateCheckEnabled, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(checkButton, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));

    panel.add(Box.createHorizontalGlue(),
        new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5,
            5, 5), 0, 0));

    return panel;
  }

  /**
   * The company field and its label start disabled and follow the QuickBooks checkbox. When the
   * constructor's setSelected(true) changes the box, the listener fires and enables them.
   */
  private JPanel createThirdPartyPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    // Sized to 15 columns.
    quickBooksField = new UndoableTextField(15);
    final JLabel t = new JLabel(I18nSupport.getStringWithColon("preferences.thirdparty.quickbooks.companycreatetime"));
    t.setEnabled(false);
    quickBooksField.setEnabled(false);
    quickBooksEnabled = new JCheckBox(I18nSupport.getString("preferences.thirdparty.quickbooks.enabled"));
    quickBooksEnabled.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        t.setEnabled(quickBooksEnabled.isSelected());
        quickBooksField.setEnabled(quickBooksEnabled.isSelected());
      }
    });

    JPanel panelTemp = new JPanel();
    panelTemp.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    panelTemp.add(t);
    panelTemp.add(Box.createHorizontalStrut(5));
    panelTemp.add(quickBooksField);

    panel.add(quickBooksEnabled, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(panelTemp, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(Box.createHorizontalGlue(),
        new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5,
            5, 5), 0, 0));
    return panel;
  }

  private JPanel createEmailPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    // Starts disabled and is enabled with the rest of the email controls by the emailEnabled
    // listener.
    final JLabel statusLabel = new JLabel();
    statusLabel.setEnabled(false);
    testEmailButton = new JButton("Test");
    testEmailButton.setEnabled(false);
    // The test send runs on a new thread so the dialog stays responsive during the SMTP exchange.
    // Every widget change goes back through invokeLater, because Swing components are updated on
    // the event dispatch thread.
    testEmailButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable() {

          public void run() {
            // Reads the server when the thread runs, so the test uses the latest values from
            // SmtpServerDialog even if they are not saved yet.
            EmailServer clientProperty = (EmailServer) smtpServerLink.getClientProperty("smtpserver");
            try {
              showProgress(I18nSupport.getString("email.action.test.status.connecting"));
              Mailer.send(clientProperty.getHost(), clientProperty.getPort(), clientProperty.isSsl(),
                  clientProperty.isStartTls(), clientProperty.isAuthenticate(), clientProperty.getUsername(),
                  clientProperty.getPassword());
              showResult(I18nSupport.getString("email.action.test.status.succeeded"));
            } catch (Exception ex) {
              log.warn("Email testing failed", ex);
              // Logs the full exception and shows its message inside the localized failure text.
              showResult(I18nSupport.getStringWithFormat("email.action.test.status.failed", ex.getMessage()));
            }
          }

          // Shows the progress icon and disables the button, so a second test cannot start while
          // one is running.
          private void showProgress(final String message) {
            SwingUtilities.invokeLater(new Runnable() {

              public void run() {
                statusLabel.setIcon(IconCache.getInstance().loadIcon("com/branolio/ui/images/status-progress.gif"));
                statusLabel.setText(message);
                testEmailButton.setEnabled(false);
              }
            });
          }

          // Clears the icon, shows the outcome and re-enables the button after both success and
          // failure.
          private void showResult(final String message) {
            SwingUtilities.invokeLater(new Runnable() {

              public void run() {
                statusLabel.setIcon(null);
                statusLabel.setText(message);
                testEmailButton.setEnabled(true);
              }
            });
          }
        }).start();
      }
    });
    emailEnabled = new JCheckBox(I18nSupport.getString("preferences.email.enabled"));
    // Enables or disables the server panel, the status label and the test button together. They
    // all start disabled, and the constructor's setSelected(true) fires this listener.
    emailEnabled.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        outgoingEmailPanel.setEnabled(emailEnabled.isSelected());
        statusLabel.setEnabled(emailEnabled.isSelected());
        testEmailButton.setEnabled(emailEnabled.isSelected());
      }
    });
    smtpServerLink = new JXLinkLabel();
    smtpServerLink.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        // The dialog receives the link label, which carries the "smtpserver" EmailServer property.
        SmtpServerDialog dlg = new SmtpServerDialog(PreferencesDialog.this, smtpServerLink);
        dlg.pack();
        dlg.setLocationRelativeTo(PreferencesDialog.this);
        dlg.setVisible(true);
      }
    });
    outgoingEmailPanel = UiFactory
        .labeledField(I18nSupport.getStringWithColon("email.outgoing"), smtpServerLink, null);
    // Starts disabled until emailEnabled is ticked.
    outgoingEmailPanel.setEnabled(false);

    // arrange in panel
    JPanel testPanel = new JPanel();
    testPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    testPanel.add(testEmailButton);
    testPanel.add(Box.createHorizontalStrut(10));
    testPanel.add(statusLabel);

    panel.add(emailEnabled, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(outgoingEmailPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(testPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));
    // Spans two columns and takes the spare height, so the email rows stay at the top.
    panel.add(Box.createHorizontalGlue(),
        new GridBagConstraints(0, 3, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5,
            5, 5), 0, 0));
    return panel;
  }

  /**
   * Chooses the layout by platform: a PreferencesTabBar over a card panel on Mac OS X, a
   * JTabbedPane elsewhere. Both paths call the same create*Panel methods, so the fields get
   * assigned on either platform.
   */
  @Override
  protected final JPanel createContentPanel() {
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());

    // use two types of dialogs for different UI styles
    if (IS_OS_MAC_OSX) {
      JComponent tabs = createTabBarPanel();
      mainPanel.add(tabs, BorderLayout.CENTER);
    } else {
      JComponent tabs = createTabbedPane();
      mainPanel.add(tabs, BorderLayout.CENTER);
    }

    return mainPanel;
  }

  /**
   * The email tab is added only when Mailer.isAvailable(), the same check that guards the email
   * code in the constructor and doInputAction, because the email fields stay null without it.
   */
  private JComponent createTabbedPane() {
    final JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(I18nSupport.getString("preferences.system"), createSystemPanel());
    tabs.addTab(I18nSupport.getString("preferences.timing"), createTimingPanel());
    tabs.addTab(I18nSupport.getString("preferences.locale"), createLocalePanel());
    if (Mailer.isAvailable()) {
      tabs.addTab(I18nSupport.getString("preferences.email"), createEmailPanel());
    }
    tabs.addTab(I18nSupport.getString("preferences.thirdparty"), createThirdPartyPanel());
    tabs.addTab(I18nSupport.getString("preferences.update"), createUpdatePanel());
    return tabs;
  }

  /**
   * Builds the Mac OS X layout: a card panel holding each page under its key and a tab bar whose
   * actions switch cards. Each card name must match the string passed to show in its tab's
   * listener.
   */
  private JComponent createTabBarPanel() {
    // change the window
    WindowUtils.createAndInstallRepaintWindowFocusListener(this);
    // set the brush metal look through property
    getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);

    // create card panel
    final JPanel cardPanel = new JPanel();
    cardPanel.setLayout(new CardLayout());
    cardPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // Copies the RGB into a plain Color, so the card background is a fixed colour instead of the
    // look-and-feel's resource object.
    cardPanel.setBackground(new Color(UIManager.getColor("Panel.background").getRGB()));
    cardPanel.setOpaque(true);
    // The system page is the first card added, so CardLayout shows it first, which matches the tab
    // selected by showTab below.
    cardPanel.add(createSystemPanel(), "preferences.system");
    cardPanel.add(createTimingPanel(), "preferences.timing");
    cardPanel.add(createLocalePanel(), "preferences.locale");
    if (Mailer.isAvailable()) {
      cardPanel.add(createEmailPanel(), "preferences.email");
    }
    cardPanel.add(createThirdPartyPanel(), "preferences.thirdparty");
    cardPanel.add(createUpdatePanel(), "preferences.update");

    // create tabbar panel
    final PreferencesTabBar bar = new PreferencesTabBar();
    // Icons are loaded as resource URLs through the system class loader, from the paths given in
    // each call.
    bar.addTab(I18nSupport.getString("preferences.system"),
        IconCache.getInstance().loadIcon(
            ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/preferences-system.png")),
        new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, "preferences.system");
          }
        });
    bar.addTab(I18nSupport.getString("preferences.timing"),
        IconCache.getInstance().loadIcon(
            ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/preferences-timer.png")),
        new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, "preferences.timing");
          }
        });
    bar.addTab(I18nSupport.getString("preferences.locale"),
        IconCache.getInstance().loadIcon(
            ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/preferences-locale.png")),
        new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, "preferences.locale");
          }
        });
    if (Mailer.isAvailable()) {
      bar.addTab(I18nSupport.getString("preferences.email"),
          IconCache.getInstance().loadIcon(
              ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/preferences-email.png")),
          new ActionListener() {

            public void actionPerformed(ActionEvent e) {
              ((CardLayout) cardPanel.getLayout()).show(cardPanel, "preferences.email");
            }
          });
    }
    bar.addTab(I18nSupport.getString("preferences.thirdparty"),
        IconCache.getInstance().loadIcon(
            ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/preferences-thirdparty.png")),
        new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, "preferences.thirdparty");
          }
        });
    bar.addTab(I18nSupport.getString("preferences.update"),
        IconCache.getInstance().loadIcon(
            ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/preferences-upgrade.png")),
        new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, "preferences.update");
          }
        });
    // Selects a tab by its title, so this string must match the title given to the first addTab
    // call.
    bar.showTab(I18nSupport.getString("preferences.system"));
    // Lets the user move the window by dragging the tab bar.
    new WindowDragger(this, bar.getComponent());

    // add components
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    // The tab bar sits at the top and the card panel fills the rest.
    panel.add(bar.getComponent(), BorderLayout.NORTH);
    panel.add(cardPanel, BorderLayout.CENTER);
    return panel;
  }
}
