/*
 * Stops the start reminder and shows a reminder dialog that offers the new-timer action. The
 * dialog's own action starts a new stopwatch session backdated by the minutes chosen in its
 * spinner.
 */
package com.branolio.action;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.timing.TimerAction;
import com.branolio.timing.TimingRegistry;
import com.branolio.timing.dialog.ReminderDialog;

import javax.swing.JFrame;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

public class StartTimerAction2 extends FrameAwareAction {

	/**
	 * @see com.branolio.action.FrameAwareAction#performWithFrame(javax.swing.JFrame)
	 */
	@Override
	protected void performWithFrame(JFrame frame) {
		TimerAction reminder = TimingRegistry.getInstance().getStartReminder();
		// stop the reminder
		reminder.stop();
		// The owner is always the current frame, but the dialog is placed relative to the frame
		// passed in, which FrameAwareAction leaves null unless the secondary frame was visible;
		// null centres it on screen.
		JFrame parent = WindowManager.getInstance().getCurrentFrame();
		// show a reminder dialog
		ReminderDialog dialog = new ReminderDialog(
				parent,
				reminder,
				ActionManager.getInstance().getAction(ActionKeys.TIMER_NEW),
				"timer.reminder.start.message",
				"timer.action.start.interval",
				"timer.reminder.action.disable.start") {
			@Override
			protected void performAction() {
				// The cast requires the spinner's model to hold an Integer.
				int minutes = (Integer) postponeSpinner.getValue();
				// For example, a value of 15 chosen at 10:30 starts the session at 10:15.
				DateTime startDate = new DateTime().minusMinutes(minutes);
				TimingRegistry.getInstance().getStopWatch().startNewSession(startDate.toDate(), Integer.valueOf(0), null, StringUtils.EMPTY);
			}
		};
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
	}

}
