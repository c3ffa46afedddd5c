/*
 * Creation dialog for a time entry that can preselect a task and prefill its fields from an
 * existing entry. When opened with a timing Session, cancelling asks whether to resume that
 * session on the stopwatch, discard it, or go back to the dialog. Confirming creates a new
 * TimeEntry, stamps its creation time and adds it under the selected task through the DAO access.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.timing.Session;
import com.branolio.timing.TimingRegistry;

import java.awt.Frame;
import java.util.Date;

import javax.swing.JOptionPane;

public class NewTimeEntryDialog extends TimeEntryDialog
{
    /**
     * Set only by the Session constructor; when it is null, cancel closes without asking.
     */
    private Session session;

    public NewTimeEntryDialog(Frame parent, Task task, TimeEntry originalEntry)
    {
        this(parent, task, originalEntry, Repository.getInstance().getDAOAccess());
    }

    public NewTimeEntryDialog(Frame parent, Task task, TimeEntry originalEntry, Session session)
    {
        this(parent, task, originalEntry, Repository.getInstance().getDAOAccess());
        // Assigned after delegating because this(...) must be the first statement; the field is
        // only read later in cancelHandler.
        this.session = session;
    }

    public NewTimeEntryDialog(Frame parent, Task task, TimeEntry originalEntry, DAOAccess access)
    {
        super(parent, I18nSupport.getString("timeentry.action.new"), true, access);

        if (task != null)
        {
            projectChooser.setSelectedProject(task.getProject());
            taskChooser.setSelectedTask(task);
        }

        // All three date pickers start at the current time so a blank entry is dated today; an
        // original entry then overrides them.
        Date now = new Date();
        dateChooser.setSelectedDate(now);
        startDateChooser.setSelectedDate(now);
        finishDateChooser.setSelectedDate(now);

        if (originalEntry != null)
        {
            descriptionArea.setText(originalEntry.getDescription());
            dateChooser.setSelectedDate(originalEntry.getDate());
            // Start takes the original's date, the same value as the date picker, and finish takes
            // its end date; elapsed and paused times are set in seconds.
            startDateChooser.setSelectedDate(originalEntry.getDate());
            finishDateChooser.setSelectedDate(originalEntry.getEndDate());
            elapsedTimeField.setSeconds(originalEntry.getElapsedTime());
            pausedTimeField.setSeconds(originalEntry.getPausedTime());
        }

        okButton.setText(I18nSupport.getString("common.action.create"));
    }

    protected void cancelHandler()
    {
        if (session != null)
        {
            Object[] buttons =
            { I18nSupport.getString("timer.action.resume"), I18nSupport.getString("timer.action.discard"),
                    I18nSupport.getString("common.action.cancel") };
            int res = JOptionPane.showOptionDialog(this, I18nSupport.getString("timeentry.message.cancelquestion"),
                    getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons,
                    buttons[0]);
            // Index 2 is the Cancel button, so the method returns without closing and the user
            // keeps editing. Closing the option pane gives -1, which matches no branch and also
            // leaves the dialog open.
            if (res == 2)
                return;

            if (res == 0) // continue
            {
                super.cancelHandler();
                // Resume closes the dialog and then starts the stopwatch again with the same
                // session from now.
                TimingRegistry.getInstance().getStopWatch().startNewSession(session, new Date()); // resume
            }

            if (res == 1)
                super.cancelHandler();

        } else
        {
            super.cancelHandler();
        }
    }

    protected void doInputAction()
    {
        super.doInputAction();

        TimeEntry timeEntry = new TimeEntry();
        // The new entry is handed to the inherited saveEntry before it gets a creation stamp and
        // is added under the task picked in the chooser.
        saveEntry(timeEntry);

        Task task = taskChooser.getSelectedTask();

        timeEntry.setCreated(new Date());
        dao.getTimeEntryDAO().addTimeEntry(task, timeEntry);
    }
}
