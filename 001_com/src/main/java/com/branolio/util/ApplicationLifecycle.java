/*
 * Decides whether the application may end its session and then carries out the shutdown. isActive
 * reports activity while the stopwatch is not STOPPED. canDisable asks for exit confirmation when
 * the confirmExit setting is on and then defers to the main window's timer check. onSessionEnd
 * closes the repository, saves the window geometry, releases the taskbar and hot-key hooks, and
 * stops logging last.
 */
package com.branolio.util;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.log.AllLogger;
import com.branolio.common.log.Log4jHelper;
import com.branolio.common.system.DesktopHelper;
import com.branolio.common.system.HotKeyManager;
import com.branolio.common.system.session.SessionListener;
import com.branolio.config.AppSettings;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationLifecycle implements SessionListener
{
  static Logger logger = LoggerFactory.getLogger(ApplicationLifecycle.class.getName());

  @Override
  public boolean isActive()
  {
    return !TimingContext.getInstance().getStopWatch().getState().equals(StopWatch.State.STOPPED);
  }

  @Override
  public boolean canDisable()
  {
    JFrame parent = WindowManager.getInstance().getActiveFrame();
    String title = I18nSupport.getString("application.action.exit");

    // The fully qualified AppSettings is the settings store; the imported config AppSettings only
    // supplies the key.
    if (com.branolio.common.settings.AppSettings.getInstance().getBoolean(AppSettings.confirmExit))
    {
      if (parent != null)
      {
        DesktopHelper.bringToFront(parent);
      }
      String message = I18nSupport.getString("application.action.exit.message");
      Object[] options = {I18nSupport.getString("common.action.yes"),
                          I18nSupport.getString("common.action.no")};
      int n = JOptionPane.showOptionDialog(parent,
                                           message,
                                           title,
                                           JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                           null,
                                           options,
                                           options[0]);
      // With custom options the dialog returns the chosen index: Yes is 0, which equals
      // YES_OPTION, while No (1) or closing the dialog (CLOSED_OPTION, -1) cancels the exit.
      if (n != JOptionPane.YES_OPTION)
      {
        return false;
      }
    }

    // Reached when confirmation is off or the user chose Yes; the cast requires the frame
    // registered under dialogKey to be a MainWindow.
    MainWindow mainFrame = (MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
    return mainFrame.confirmStopTimerOnClose();
  }

  @Override
  public void onSessionEnd()
  {
    ((MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey)).closeRepository(true);

    logger.debug("About to save the application settings.");
    com.branolio.common.settings.AppSettings.getInstance().setValue(AppSettings.windowBounds, WindowManager.getInstance().findFrame(DialogKeys.dialogKey).getBounds());
    com.branolio.common.settings.AppSettings.getInstance().setValue(AppSettings.windowState, Integer.valueOf(WindowManager.getInstance().findFrame(DialogKeys.dialogKey).getExtendedState()));
    com.branolio.common.settings.AppSettings.getInstance().save();

    TaskbarIntegration.detachFromFrame(WindowManager.getInstance().findFrame(DialogKeys.dialogKey));

    HotKeyManager.unregisterAll();
    AllLogger.info("Shutdown completed.");
    // Stopped last so that every earlier step, including the shutdown message just above, can
    // still log.
    Log4jHelper.stop();
  }

}
