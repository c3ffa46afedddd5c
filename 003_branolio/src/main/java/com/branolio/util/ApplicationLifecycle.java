/*
 * Hooks the application into session handling: it reports whether timing is under way, decides
 * whether shutdown may go ahead, and performs the shutdown. canDisable can veto through an
 * optional exit prompt and then through the main window; onSessionEnd closes that window, stores
 * its bounds and state, saves settings, releases the taskbar button and hotkeys, and stops logging
 * last.
 */
package com.branolio.util;

import com.branolio.common.I18nSupport;
import com.branolio.common.log.AllLogger;
import com.branolio.common.log.Log4jHelper;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.DesktopUtils;
import com.branolio.common.system.GlobalHotkeys;
import com.branolio.common.system.session.SessionListener;
import com.branolio.settings.PreferenceKeys;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingRegistry;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationLifecycle implements SessionListener {

    static Logger logger = LoggerFactory.getLogger(ApplicationLifecycle.class.getName());

    /**
     * True if the timer is not stopped, false otherwise.
     */
    @Override
    public boolean isActive() {
        // Any state other than STOPPED, PAUSED included, counts as active.
        return !TimingRegistry.getInstance().getStopWatch().getState().equals(StopWatch.State.STOPPED);
    }

    @Override
    public boolean canDisable() {
        final JFrame frame = WindowManager.getInstance().getCurrentFrame();
        String title = I18nSupport.getString("application.action.exit");
        if (Settings.getInstance().getBoolean(PreferenceKeys.confirmExit)) {
            if (frame != null) {
                // The frame can be null; the prompt is then shown without a parent frame.
                DesktopUtils.bringToFront(frame); // make sure the frame is visible
            }
            String text = I18nSupport.getString("application.action.exit.message");
            Object[] options = new Object[]{I18nSupport.getString("common.action.yes"), I18nSupport.getString("common.action.no")};
            int result = JOptionPane.showOptionDialog(frame, text, title,
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                    null, options, options[0]);
            // Yes is index 0, which equals YES_OPTION; No gives 1 and closing the dialog gives
            // CLOSED_OPTION, so both veto the exit.
            if (result != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        // ask the main window to confirm closing before terminating
        final MainWindow mainWindow = (MainWindow)WindowManager.getInstance().getFrame(
                ToolbarActions.secondary);
        // Second veto, asked even when the exit prompt is turned off.
        if (!mainWindow.confirmCloseWhileRunning()) {
            return false;
        }

        return true;
    }

    @Override
    public void onSessionEnd() {
        final MainWindow mainWindow = (MainWindow)WindowManager.getInstance().getFrame(
                ToolbarActions.secondary);
        // close main window
        mainWindow.tryClose(true);

        // store window properties
        logger.debug("About to save the application settings.");
        // Bounds and state are read from the frame after tryClose and must be set before the save
        // below, or they are not written.
        Settings.getInstance().setValue(
                PreferenceKeys.uiWindowBounds,
                WindowManager.getInstance().getFrame(ToolbarActions.secondary)
                        .getBounds());
        Settings.getInstance().setValue(
                PreferenceKeys.uiWindowState,
                WindowManager.getInstance().getFrame(ToolbarActions.secondary)
                        .getExtendedState());
        //save settings
        Settings.getInstance().save();
        // cleanup Windows taskbar
        WindowsTaskbar.detachTaskbarButton(WindowManager.getInstance().getFrame(
                ToolbarActions.secondary));

        GlobalHotkeys.cleanUp();
        AllLogger.info("Shutdown completed.");
        // Stopped last so the shutdown message above is still logged.
        Log4jHelper.stop();
    }

}
