/*
 * Shows the resume reminder. The registry's resume reminder is stopped first. Then a
 * ReminderDialog is built with the TIMER_TOGGLE action and its message keys, and its performAction
 * resumes the stopwatch backdated by the minutes chosen in the spinner.
 */
package com.branolio.action;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.timing.TimerAction;
import com.branolio.timing.TimingRegistry;
import com.branolio.timing.dialog.ReminderDialog;

import javax.swing.JFrame;

import org.joda.time.DateTime;

public class ResumeTimerAction extends FrameAwareAction
{
    @Override
    protected void performWithFrame(JFrame parent)
    {
        TimingRegistry registry = TimingRegistry.getInstance();
        TimerAction reminder = registry.getResumeReminder();
        // Stopped before the dialog is built and shown.
        reminder.stop();

        WindowManager manager = WindowManager.getInstance();
        JFrame mainFrame = manager.getCurrentFrame();

        ReminderDialog dialog = new ReminderDialog(mainFrame, reminder, ActionManager.getInstance().getAction(ActionKeys.TIMER_TOGGLE), "timer.reminder.resume.message", "timer.action.resume.interval", "timer.reminder.action.disable.resume") {
            @Override
            protected void performAction()
            {
                // The spinner value is read as an Integer number of minutes.
                int mins = ((Integer) postponeSpinner.getValue()).intValue();
                TimingRegistry registry = TimingRegistry.getInstance();
                // Backdates the resume: with 15 in the spinner at 10:30, the stopwatch resumes as
                // of 10:15.
                DateTime date = new DateTime().minusMinutes(mins);
                registry.getStopWatch().resume(date.toDate());
            }
        };
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }
}
