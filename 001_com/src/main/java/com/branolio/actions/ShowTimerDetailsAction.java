/*
 * While the stopwatch runs, brings the active frame forward and dismisses the stop-reminder
 * dialog. It then shows the idle reminder dialog, built from the idle detector's idle start and
 * idle time, and afterwards restarts the stop action. If the frame was hidden beforehand, it is
 * hidden again at the end.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.DesktopHelper;
import com.branolio.timing.IdleDetector;
import com.branolio.timing.TimingContext;
import com.branolio.timing.StopWatch;
import com.branolio.timing.dialog.IdleReminderDialog;
import com.branolio.ui.DialogKeys;

import java.util.Date;

import javax.swing.JFrame;

public class ShowTimerDetailsAction extends BaseAction {

	public ShowTimerDetailsAction() {
		super("");
	}

	@Override
	public void perform() {
		StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
		// Does nothing unless the stopwatch is in the RUNNING state.
		if(!stopWatch.getState().equals(StopWatch.State.RUNNING)) {
			return;
		}

		JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
		// Visibility is read before bringToFront so it can be restored at the end.
		boolean mainWindowVisible = activeFrame.isVisible();
		DesktopHelper.bringToFront(activeFrame);

		JFrame parent = null;
		// The dialog is centred on the main window only when that window is the active key and
		// visible; otherwise the parent stays null and the dialog centres on the screen.
		if(WindowManager.getInstance().getActiveKey().equals(DialogKeys.dialogKey) && activeFrame.isVisible()) {
			parent = activeFrame;
		}

		((TimerStopAction)ActionManager.getInstance().getAction(ActionIds.TIMER_STOP_REMINDER)).dismissDialog();
		IdleDetector idleTimer = TimingContext.getInstance().getIdleTimer();
		Date idleStart = idleTimer.getIdleStart();
		long afkMinutesToSubtract = idleTimer.getIdleTime();
		IdleReminderDialog idleReminderDialog = new IdleReminderDialog(activeFrame, idleStart, afkMinutesToSubtract, stopWatch);
		idleReminderDialog.pack();
		idleReminderDialog.setLocationRelativeTo(parent);
		idleReminderDialog.setVisible(true);

		TimingContext.getInstance().getStopAction().start();

		if(!mainWindowVisible) {
			activeFrame.setVisible(false);
		}
	}
}
