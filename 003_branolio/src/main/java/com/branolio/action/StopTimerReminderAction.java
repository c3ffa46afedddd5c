/*
 * Shows the stop reminder and lets other code close it. performWithFrame stops the registry's stop
 * reminder and builds a ReminderDialog, whose performAction stops the stopwatch backdated by the
 * spinner's minutes, and keeps that dialog in a field. dismissReminder, queued on the event
 * thread, disposes the stored dialog if one is set and stops the reminder.
 */
package com.branolio.action;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.timing.TimerAction;
import com.branolio.timing.TimingRegistry;
import com.branolio.timing.dialog.ReminderDialog;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;

public class StopTimerReminderAction extends FrameAwareAction
{
    /**
     * Set before setVisible and cleared after it returns; dismissReminder disposes it only when it
     * is non-null.
     */
    private ReminderDialog reminderDialog;

    @Override
    protected void performWithFrame(JFrame parent)
    {
        TimingRegistry registry = TimingRegistry.getInstance();
        TimerAction reminder = registry.getStopReminder();
        reminder.stop();

        WindowManager manager = WindowManager.getInstance();
        JFrame mainFrame = manager.getCurrentFrame();

        reminderDialog = new ReminderDialog(mainFrame, reminder, ActionManager.getInstance().getAction(ActionKeys.TIMER_STOP), "timer.reminder.stop.message", "timer.action.stop.interval", "timer.reminder.action.disable.stop") {
            @Override
            protected void performAction()
            {
                int mins = ((Integer) postponeSpinner.getValue()).intValue();
                TimingRegistry registry = TimingRegistry.getInstance();
                DateTime date = new DateTime().minusMinutes(mins);
                // Backdates the stop: with 10 in the spinner at 17:40, the stopwatch stops as of
                // 17:30.
                registry.getStopWatch().stop(date.toDate());
            }
        };
        reminderDialog.pack();
        reminderDialog.setLocationRelativeTo(parent);
        reminderDialog.setVisible(true);
        reminderDialog = null;
    }

    public void dismissReminder()
    {
        // Queued on the Swing event thread, where the dialog is disposed.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (reminderDialog != null)
                {
                    reminderDialog.dispose();
                }

                TimingRegistry registry = TimingRegistry.getInstance();
                TimerAction reminder = registry.getStopReminder();
                // The reminder is stopped even when no dialog was stored.
                reminder.stop();
            }
        });
    }
}
