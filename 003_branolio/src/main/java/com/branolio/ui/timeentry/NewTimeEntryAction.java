/*
 * Opens the dialog for adding a time entry. The dialog is prefilled from an entry, task or timing
 * session passed as arguments, or else from the task selected in the main window's task view. The
 * main frame is brought to the front for the dialog and hidden again afterwards if it was hidden
 * before. A session argument takes precedence, replacing any entry and task with values derived
 * from that session.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.DesktopUtils;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.timing.Session;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;
import com.branolio.ui.ViewType;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * Action to add a new time entry.
 *
 */
public class NewTimeEntryAction extends BaseAction {

    /**
     * Default constructor.
     */
    public NewTimeEntryAction() {
        super(I18nSupport.getString("timeentry.action.new"));
        putValue("LargeIcon", IconCache.getInstance().loadIcon(
                ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timeentry-new-32.png")));
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit()
                .getMenuShortcutKeyMask()));
    }

    /**
     * @see com.branolio.common.swing.action.BaseAction#perform()
     */
    @Override
    public void perform() {
        // If the main window is hidden do not show the dialog off screen
        JFrame mainFrame = WindowManager.getInstance().getCurrentFrame();
        // Visibility is recorded before bringToFront can change it, so the hidden state can be
        // restored at the end.
        boolean visible = mainFrame.isVisible();
        DesktopUtils.bringToFront(mainFrame);

        // If the current view is the main window and it is visible, place the dialog relative to it
        JFrame owner = null;
        // Only when the main window is current and visible is the dialog anchored to it; otherwise
        // owner stays null and Swing centres the dialog on the screen.
        if (WindowManager.getInstance().getCurrentKey().equals(ToolbarActions.secondary) && mainFrame.isVisible()) {
            owner = mainFrame;
        }

        // Get the task list selection and only use it if it is a task
        MainWindow mainWindow = (MainWindow) WindowManager.getInstance().getFrame(ToolbarActions.secondary);
        Task task = null;
        // The task is taken from the report view only in the tasks view; a Task argument below
        // overrides it.
        if (WindowManager.getInstance().getCurrentKey().equals(ToolbarActions.secondary)
                && mainWindow.getCurrentView().equals(ViewType.tasks)) {
            task = mainWindow.getReportView().getSelectedTask();
        }

        TimeEntry timeEntry = null;
        Session timedSession = null;

        // Check for arguments
        for (int i = 0; arguments != null && i < arguments.length; i++) {
            Object arg = arguments[i];
            if (arg instanceof TimeEntry) {
                timeEntry = (TimeEntry) arg;
            } else if (arg instanceof Task) {
                task = (Task) arg;
            } else if (arg instanceof Session) {
                timedSession = (Session) arg;
            }
        }

        // Clear arguments
        arguments = null;

        if (timedSession != null) {
            Date date = timedSession.getStartDate();
            // Times are truncated to whole minutes and then multiplied back by 60, so 125,000 ms
            // elapsed becomes 2 minutes and then 120.
            Long minutes = new Long(timedSession.getElapsedTime() / (60 * 1000));
            // Paused time is measured up to the session's last stop date.
            Long pauseMinutes = new Long(timedSession.getPausedTime(timedSession.getLastStopDate().getTime())
                    / (60 * 1000));
            String description = timedSession.getDescription();
            timeEntry = new TimeEntry(date, (minutes.longValue() * 60), (pauseMinutes.longValue() * 60),
                    description);
            task = timedSession.getTask();
        }

        NewTimeEntryDialog dialog = new NewTimeEntryDialog(WindowManager.getInstance().getCurrentFrame(), task,
                timeEntry, timedSession);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);

        // Restores the hidden state that was recorded before the frame was brought to the front.
        if (!visible) {
            mainFrame.setVisible(false);
        }
    }
}
