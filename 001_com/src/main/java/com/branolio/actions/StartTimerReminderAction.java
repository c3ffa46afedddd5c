/*
 * Shows the start-timer reminder dialog when this frame toggle action is applied. The dialog lets
 * the user begin a new stop watch session backdated by a chosen number of minutes.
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

public class StartTimerReminderAction extends FrameToggleAction {
    
    @Override
    protected void applyToFrame(JFrame frame) {
        // The start reminder is stopped before the dialog appears, so it cannot trigger again
        // while the user decides.
        TimerAction startAction = TimingContext.getInstance().getStartAction();
        startAction.stop();
            
        JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
        // The dialog's parent is the active frame, but it is centred on the frame passed in. The
        // new-timer action is handed in alongside the start reminder.
        ReminderDialog dialog =
                new ReminderDialog(
                        activeFrame,
                        startAction,
                        ActionManager.getInstance()
                                .getAction(ActionIds.TIMER_NEW),
                        "timer.reminder.start.message",
                        "timer.action.start.interval",
                        "timer.reminder.action.disable.start") { //$NON-NLS-1$
                            
                            @Override
                            protected void performAction() {
                                // The spinner holds minutes. A value of 10, for example, starts
                                // the session at now minus 10 minutes, so time already worked is
                                // captured.
                                int postponeDelta = (Integer) postponeSpinner.getValue();
                                ZonedDateTime past = ZonedDateTime.now().minusMinutes(postponeDelta);           
                                // Only the start time is derived here. The other three arguments
                                // are passed as fixed values.
                                TimingContext.getInstance().getStopWatch().startNewSession(Date.from(past.toInstant()), 0, null, "");
                            }
                        };
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }
}
