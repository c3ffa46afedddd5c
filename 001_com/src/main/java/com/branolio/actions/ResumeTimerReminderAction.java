/*
 * Shows the resume-timer reminder dialog when this frame toggle action is applied. The dialog lets
 * the user resume the stop watch from a point in the past.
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

public class ResumeTimerReminderAction extends FrameToggleAction {
    
    @Override
    protected void applyToFrame(JFrame frame) {
        // The pending resume reminder is stopped first, so it does not fire again while this
        // dialog is open.
        TimerAction resumeAction = TimingContext.getInstance().getResumeAction();
        resumeAction.stop();
            
        JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
        // The dialog's parent is the active frame, but it is centred on the frame passed in.
        ReminderDialog dialog = new ReminderDialog(
                activeFrame,
                resumeAction,
                ActionManager.getInstance()
                        .getAction(ActionIds.TIMER_TOGGLE),
                "timer.reminder.resume.message",
                "timer.action.resume.interval",
                "timer.reminder.action.disable.resume") { //$NON-NLS-1$
                    
                    @Override
                    protected void performAction() {
                        // The spinner value is taken as minutes back from now. For example, 15
                        // resumes the stop watch with a start time 15 minutes ago, so the break
                        // time counts as worked.
                        int postponeDelta = (Integer) postponeSpinner.getValue();
                        ZonedDateTime past = ZonedDateTime.now().minusMinutes(postponeDelta);    
                        TimingContext.getInstance().getStopWatch().resume(Date.from(past.toInstant()));
                    }
                };
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }
}
