/*
 * Stops the timing context's stop action and then shows a reminder dialog over the active window.
 * The dialog's own action stops the stopwatch a chosen number of minutes in the past. The
 * reminderDialog field holds the dialog from creation until setVisible returns, which lets
 * dismissDialog dispose it from elsewhere.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.timing.TimerAction;
import com.branolio.timing.TimingContext;
import com.branolio.timing.dialog.ReminderDialog;

import java.time.ZonedDateTime;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class TimerStopAction extends FrameToggleAction {

    private ReminderDialog reminderDialog;

    @Override
    protected void applyToFrame(JFrame frame) {
        TimerAction action;
        JFrame active;

        action = TimingContext.getInstance().getStopAction();
        action.stop();

        active = WindowManager.getInstance().getActiveFrame();

        reminderDialog = new ReminderDialog(active, action,
                ActionManager.getInstance().getAction(ActionIds.TIMER_STOP), "timer.reminder.stop.message",
                "timer.action.stop.interval", "timer.reminder.action.disable.stop") {

            @Override
            protected void performAction() {
                int mins;
                ZonedDateTime stopMoment;

                // stop the timer the chosen number of minutes in the past
                mins = (Integer) postponeSpinner.getValue();
                stopMoment = ZonedDateTime.now().minusMinutes(mins);
                // The moment is converted through Instant into a Date; a spinner value of 0 stops
                // at the current moment.
                TimingContext.getInstance().getStopWatch().stop(Date.from(stopMoment.toInstant()));
            }
        };

        reminderDialog.pack();
        reminderDialog.setLocationRelativeTo(frame);
        reminderDialog.setVisible(true);

        // Cleared once setVisible returns, so a later dismissDialog has no dialog to dispose.
        reminderDialog = null;
    }

    public void dismissDialog() {
        // The work is queued on the event dispatch thread via invokeLater, and the stop action is
        // stopped whether or not a dialog is open.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (reminderDialog != null)
                    reminderDialog.dispose();

                TimingContext.getInstance().getStopAction().stop();
            }

        });
    }

}
