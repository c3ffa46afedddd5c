package com.branolio.util;

import com.branolio.common.I18nSupport;
import com.branolio.Main;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.DesktopUtils;
import com.branolio.actions.ActionIds;
import com.branolio.license.License;
import com.branolio.license.LicenseParser;
import com.branolio.ui.ToolbarActions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util class for performing auto updates.
 */
public class AutoUpdater {

  private static Logger LOG = LoggerFactory.getLogger(AutoUpdater.class.getName());

  /**
   * The version in this query is the same one passed to fetchVersionInfo in checkForUpdates, so
   * change both together.
   */
  private static final String CHECK_PAGE = "/checkupdates.php?version=" + Main.APPLICATION_VERSION;

  public static final String SERVER_VERSION_KEY = "ServerVersion";
  public static final String NEW_VERSION_KEY = "NewVersion";

  private static final String USER_AGENT_FORMAT = "{0}/{1} ({2} {3}; {4})";

  private AutoUpdater() {
  }

  /**
   * Schedules the auto update check.
   */
  public static void scheduleAutoUpdate() {
    boolean autoUpdate = AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.autoUpdateEnabled);
    LOG.info("Autoupdate is set to " + autoUpdate);
    if (autoUpdate) {
      Date date = null;
      // A stored timestamp of -1 means no check has been recorded yet. The date then stays null
      // and the first check runs at once.
      long lastTimestamp = AppSettings.getInstance().getLong(com.branolio.config.AppSettings.autoUpdateLastTimestamp);
      int days = AppSettings.getInstance().getInt(com.branolio.config.AppSettings.autoUpdateInterval);
      if (lastTimestamp != -1) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(lastTimestamp));
        calendar.add(Calendar.DATE, days);
        date = calendar.getTime();
      }
      LOG.info("Next autoupdate is scheduled for " + date);
      // The delay before the first check is zero when no earlier check is stored or the due date
      // has passed. Otherwise it is the milliseconds until the due date, capped at the largest int
      // value. For example, last check 2 days ago with a 7-day interval gives 5 × 86,400,000 =
      // 432,000,000 ms.
      int initialDelay = 0;
      if (date != null) {
        if (date == null || date.before(new Date())) {
          initialDelay = 0; // check for update immediately
        } else {
          initialDelay = (int) Math.min(date.getTime() - System.currentTimeMillis(), Integer.MAX_VALUE);
        }
      }
      // The repeat period is the interval in days converted to milliseconds (1 day = 86,400,000
      // ms), capped at the largest int value. A Swing Timer fires on the event thread, so the check
      // can show dialogs directly.
      Timer timer = new Timer((int) Math.min(days * 24L * 60 * 60 * 1000, Integer.MAX_VALUE), new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          checkForUpdates(true);
        }
      });
      timer.setInitialDelay(initialDelay);
      timer.start();
    }
  }

  /**
   * Checks whether a new version is available.
   */
  public static void checkForUpdates(final boolean silent) {
    checkForUpdates(silent, null);
  }

  /**
   * Checks whether a new version is available; the dialogs of an interactive check are shown over
   * the given parent when there is one.
   */
  public static void checkForUpdates(final boolean silent, Component parent) {
    final String cancel = I18nSupport.getString("common.action.cancel");
    final String upgrade = I18nSupport.getString("update.action.upgrade");
    final String title = "Timesheet - " + I18nSupport.getString("update");
    Component root = parent;
    JFrame currentFrame = WindowManager.getInstance().getCurrentFrame();
    // Visibility is remembered so a frame brought forward only for this check can be hidden again
    // at the end.
    boolean frameWasVisible = currentFrame != null && currentFrame.isVisible();
    // Dialogs get the current frame as parent only for an interactive check while the secondary
    // window is current and visible. Otherwise root stays null.
    if (!silent && currentFrame != null) {
      DesktopUtils.bringToFront(currentFrame);
      if (WindowManager.getInstance().getCurrentKey().equals(ToolbarActions.secondary)
          && currentFrame.isVisible()) {
        root = currentFrame;
      }
    }
    try {
      Map<String, Object> map = AutoUpdater.fetchVersionInfo(Main.APPLICATION_VERSION);
      Boolean newVersionAvailable = (Boolean) map.get(AutoUpdater.NEW_VERSION_KEY);
      String serverVersion = (String) map.get(AutoUpdater.SERVER_VERSION_KEY);
      AppSettings settings = AppSettings.getInstance();
      String lastVersion = settings.getString(com.branolio.config.AppSettings.autoUpdateLastVersion);
      // The timestamp and server version are saved before any dialog and whether or not a new
      // version exists. A failed fetch throws first and leaves both unchanged.
      settings.setValue(com.branolio.config.AppSettings.autoUpdateLastTimestamp, new Long(System.currentTimeMillis()));
      settings.setValue(com.branolio.config.AppSettings.autoUpdateLastVersion, serverVersion);
      settings.save();
      if (newVersionAvailable) {
        // Notify user only when version changed or silent check is not used.
        if (!(silent && lastVersion.equals(serverVersion))) {
          Object[] args = new Object[] { serverVersion };
          int result = JOptionPane.showOptionDialog(
              root,
              I18nSupport.getStringWithFormat("update.message.newversion", args),
              title,
              JOptionPane.YES_NO_OPTION,
              JOptionPane.INFORMATION_MESSAGE,
              null,
              new Object[] { upgrade, cancel },
              null);
          // Index 0 is the first option, upgrade. Closing the dialog returns -1 and is treated
          // like cancel.
          if (result == 0) {
            try {
              // Only a trial license adds its end date, formatted yyyy/MM/dd, to the page address.
              // No license and a full license both open the plain page.
              License license = LicenseParser.readLicense(AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber));
              String checkUrl = getServer() + CHECK_PAGE;
              if (license == null) {
                DesktopUtils.openUrl(checkUrl);
              } else if (license.isTrial()) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                String formattedDate = formatter.format(license.getValidityInterval().getEnd().toDate());
                DesktopUtils.openUrl(checkUrl + "&regd=true" + "&subscription_end=" + formattedDate);
              } else {
                DesktopUtils.openUrl(checkUrl);
              }
            } catch (Exception e) {
              // Ignore exception
            }
            // The exit action runs after choosing upgrade even if opening the page failed, because
            // those errors are ignored.
            ActionManager.getInstance().getAction(ActionIds.APPLICATION_EXIT).actionPerformed(null);
          }
        }
      } else {
        if (!silent) {
          JOptionPane.showOptionDialog(
              root,
              I18nSupport.getString("update.message.noupdates"),
              title,
              JOptionPane.YES_OPTION,
              JOptionPane.INFORMATION_MESSAGE,
              null,
              new Object[] { cancel },
              null);
        }
      }
    } catch(Exception e) {
      LOG.warn("Check for update failed", e);
      if (!silent) {
        Object[] args = new Object[] { e.getMessage() };
        JOptionPane.showOptionDialog(
            root,
            I18nSupport.getStringWithFormat("update.message.checkfailed", args),
            title,
            JOptionPane.YES_OPTION,
            JOptionPane.ERROR_MESSAGE,
            null,
            new Object[] { cancel },
            null);
      }
    }
    if (!silent && !frameWasVisible && currentFrame != null) {
      currentFrame.setVisible(false);
    }
  }

  /**
   * The update server, from the settings.
   */
  private static String getServer() {
    return AppSettings.getInstance().getString(com.branolio.config.AppSettings.autoUpdateServer);
  }

  /**
   * Fetches the update server for version information.
   *
   * @return A map of key-value pair representing the different fields (keys) and
   * their values
   * @throws Exception if the connection to the server fails.
   */
  public static Map<String, Object> fetchVersionInfo(String version) throws Exception {
    URL url = new URL(getServer() + "/update.php?version=" + version);
    URLConnection connection = url.openConnection();
    String os = System.getProperty("os.name");
    String osVersion = System.getProperty("os.version");
    String cpu = System.getProperty("os.arch");
    // Example: "Timesheet/3.1.2 (Linux 6.1; amd64)", built from the name, version, OS name, OS
    // version and CPU architecture.
    String userAgent = MessageFormat.format(USER_AGENT_FORMAT, new Object[] {
        "Timesheet", version, os, osVersion, cpu });
    connection.setRequestProperty("User-agent", userAgent);
    InputStream in = connection.getInputStream();
    String message;
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(in));
      message = reader.readLine();
    } finally {
      in.close();
    }
    StringTokenizer tokenizer = new StringTokenizer(message, ",");
    String newVersion = tokenizer.nextToken();
    String latestVersion = tokenizer.nextToken();
    Map<String, Object> result = new HashMap<String, Object>();
    result.put(AutoUpdater.NEW_VERSION_KEY, Boolean.valueOf(newVersion));
    result.put(AutoUpdater.SERVER_VERSION_KEY, latestVersion);
    return result;
  }

}
