/*
 * Opens the dialog for adding a time entry, seeding it with a project, task, entry and optional
 * timer session. perform reads these objects from the arguments array set before it runs, and
 * fills in any that are missing from what the main window currently shows. A session's elapsed and
 * paused times are turned from milliseconds into whole seconds, and rounded to minutes when the
 * configured time format has no seconds field. The static canCreateEntry and canTrackTask let
 * other classes, such as the popup menu, decide whether to offer entry creation for a task.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.system.DesktopHelper;
import com.branolio.data.DateRange;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.timing.Session;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class NewTimeEntryAction extends BaseAction {

    /**
     * The label comes from a resource key; T is both the mnemonic and, with the platform's menu
     * shortcut modifier, the accelerator.
     */
    public NewTimeEntryAction() {
        super(I18nSupport.getString("timeentry.action.new"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_T);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    /**
     * Checks the task against the person the repository reports as the current user.
     */
    public static boolean canCreateEntry(Task task) {
        Person person = Repository.getInstance().getPerson();
        return canTrackTask(person, task);
    }

    /**
     * A completed task is refused even for its assignee; otherwise the person must be among the
     * task's assignees.
     */
    public static boolean canTrackTask(Person person, Task task) {
        if (task.isCompleted()) {
            return false;
        }
        
        if (!task.isAssignee(person)) {
            return false;
        }
        return true;
    }

    @Override
    public void perform() {
        // Visibility is read before bringToFront so that a frame that was hidden can be hidden
        // again after the dialog has been shown.
        JFrame currentFrame = WindowManager.getInstance().getActiveFrame();
        boolean currentFrameVisible = currentFrame.isVisible();
        DesktopHelper.bringToFront(currentFrame);

        // The dialog is placed relative to the active frame only when that frame is the main
        // window (its key is DialogKeys.dialogKey) and visible; with a null parent,
        // setLocationRelativeTo centres it on the screen.
        JFrame parent = WindowManager.getInstance().getActiveKey().equals(DialogKeys.dialogKey) && currentFrame.isVisible()?currentFrame:null;

        // Look for parameters
        Project project = null;
        Task task = null;
        TimeEntry entry = null;
        Session session = null;
        // Each argument is matched by type; a later argument of the same type replaces an earlier
        // one, and arguments of other types are ignored.
        if (arguments != null) {
            for (int i=0; i< arguments.length; i++) {
                Object argument = arguments[i];
                if (argument instanceof TimeEntry)
                    entry = (TimeEntry)argument;
                else if (argument instanceof Task)
                    task = (Task)argument;
                else if (argument instanceof Project)
                    project = (Project)argument;
                else if (argument instanceof Session)
                    session = (Session)argument;
            }
        }

        // Clearing the arguments makes a later perform without new arguments start from the view
        // defaults instead of reusing these objects.
        arguments = null;

        if (project==null)
            project = defaultProject();

        if (task==null)
            task = defaultTask();

        // Recorded before a default entry is filled in, so the check further down can tell a
        // caller's entry from a view default.
        boolean entrySupplied = entry != null;
        if (entry==null)
            entry = defaultEntry(task);
        
        // A session replaces both the entry and the task, so an entry or task passed alongside it
        // is not used.
        if (session != null) {
            Date start = session.getStartDate();
            int _timeWorked = (int) (session.getElapsedTime() / 1000);
            // Paused time is measured up to the session's last stop date.
            int _timePaused = (int) (session.getPausedTime(session.getLastStopDate().getTime()) / 1000);
            if (!TimeFormats.hasSecondsField(AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat))) {
                int timeWorked = roundTimeToMinutes(_timeWorked);
                // The seconds cut from worked time are moved into paused time before that is
                // rounded. Example: 125 s worked and 40 s paused give 120 s worked, 5 s moved, and
                // 45 s paused rounded up to 60 s.
                int deducedSeconds = _timeWorked - timeWorked;
                _timeWorked = timeWorked;
                _timePaused = roundTimeToMinutes(_timePaused + deducedSeconds);
            }
            String desc = session.getDescription();
            entry = new TimeEntry(start, _timeWorked, _timePaused, desc);
            entry.setUnits(session.getUnits());
            task = session.getTask();
        }
        
        // For a task with no time entries yet, and with no caller entry or session, the new entry
        // starts on the task's start date instead of the view default.
        if (session == null && !entrySupplied && task != null && task.getTimeEntries().isEmpty()) {
            Date start = task.getStartDate();
            entry = new TimeEntry(start, 0, 0, "");
        }
        
        // The active frame is the dialog's owner even when parent is null and the dialog is
        // centred on the screen.
        NewTimeEntryDialog dialog = new NewTimeEntryDialog(WindowManager.getInstance().getActiveFrame(), project, task, entry, session);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        if (!currentFrameVisible) {
            currentFrame.setVisible(false);
        }

    }

    /**
     * Rounds a number of seconds to the nearest whole minute and returns it in seconds; a
     * remainder of exactly 30 rounds up. Example: 89 s gives 60 s, 90 s gives 120 s.
     */
    private static int roundTimeToMinutes(int timeWorked) {
        int nearestMinutes = timeWorked / 60;
        if (timeWorked % 60 >= 30)
            nearestMinutes++;
        return nearestMinutes * 60;
    }

    /**
     * Returns the current view's project only when the main window is the active frame and shows
     * the dashboard section; otherwise null.
     */
    private static Project defaultProject() {
        Project result = null;
        MainWindow main =(MainWindow)WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
        if (WindowManager.getInstance().getActiveKey().equals(DialogKeys.dialogKey)) {
            if (main.getCurrentSection().equals(ViewType.DASHBOARD_TYPE)) {
                result = main.getCurrentView().getProject();
            }
        }
        return result;
    }

    /**
     * Same conditions as defaultProject, returning the current view's task.
     */
    private static Task defaultTask() {
        Task result = null;
        MainWindow main = (MainWindow)WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
        if (WindowManager.getInstance().getActiveKey().equals(DialogKeys.dialogKey)) {
            if (main.getCurrentSection().equals(ViewType.DASHBOARD_TYPE)) {
                result = main.getCurrentView().getTask();
            }
        }
        return result;
    }

    /**
     * The dashboard section uses the project time-entry date range setting and the clients section
     * the general time-entry range. Either way the entry has zero worked time, zero paused time
     * and an empty description. Any other section, or another active frame, gives null.
     */
    private static TimeEntry defaultEntry(Task task) {
        TimeEntry result = null;
        MainWindow main = (MainWindow)WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
        if (WindowManager.getInstance().getActiveKey().equals(DialogKeys.dialogKey)) {
            if (main.getCurrentSection().equals(ViewType.DASHBOARD_TYPE)) {
                DateRange range = (DateRange)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectTimeEntryDateRange);
                Date startDate = defaultStartDate(task, range);
                result = new TimeEntry(startDate, 0, 0, "");
            } else  if (main.getCurrentSection().equals(ViewType.CLIENTS_TYPE)) {
                DateRange range = (DateRange)AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.timeEntryDateRange);
                Date startDate = defaultStartDate(task, range);
                result = new TimeEntry(startDate, 0, 0, "");
            }
        }
        return result;
    }

    /**
     * Picks today if the range contains now, else the range's start, else its stop, else today.
     * The result then moves forward to the task's start date if it is earlier. Example: a range
     * with no start that ended last month gives its stop date, unless the task began after that.
     */
    private static Date defaultStartDate(Task task, DateRange range) {
        Date startDate = new Date();
        if (range.contains(new Date())) {
            startDate = new Date();
        } else if (range.getStartDate()!=null) {
            startDate = range.getStartDate();
        } else if (range.getStopDate()!=null) {
            startDate = range.getStopDate();
        }
        if (task!=null && startDate.before(task.getStartDate())) {
            startDate = task.getStartDate();
        }
        return startDate;
    }

}
