/*
 * Shows the idle-reminder dialog for the running stopwatch, with the last activity time and idle
 * seconds taken from the idle monitor. It does nothing unless the stopwatch state is RUNNING.
 * Before the dialog it dismisses the stop-timer reminder; after the dialog returns it restarts the
 * stop reminder and re-hides the parent frame if it had been hidden.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.DesktopUtils;
import com.branolio.timing.IdleMonitor;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingRegistry;
import com.branolio.timing.dialog.IdleReminderDialog;
import com.branolio.ui.ToolbarActions;

import java.util.Date;

import javax.swing.JFrame;

/**
 * Shows the idle time of the running timer in a dialog.
 */
public class TimerSummaryAction extends BaseAction {

	public TimerSummaryAction() {
		// Created with an empty label, so the action has no visible menu text.
		super("");
	}

	@Override
	public void perform() {
		StopWatch stopwatch = TimingRegistry.getInstance().getStopWatch();
		if (!stopwatch.getState().equals(StopWatch.State.RUNNING)) {
			return;
		}
		
		JFrame parentFrame = WindowManager.getInstance().getCurrentFrame();
		// Visibility is captured before bringToFront so it can be restored at the end.
		boolean parentFrameIsVisible = parentFrame.isVisible();
		DesktopUtils.bringToFront(parentFrame);
		
		JFrame frame = null;
		// The dialog is centred on the main window only when the secondary window is current and
		// visible; otherwise a null reference centres it on the screen.
		if (WindowManager.getInstance().getCurrentKey().equals(ToolbarActions.secondary) && parentFrame.isVisible()) {
			frame = parentFrame;
		}
		
		((StopTimerReminderAction) ActionManager.getInstance().getAction(ActionKeys.TIMER_STOP_REMINDER)).dismissReminder();
		
		IdleMonitor idleMonitor = TimingRegistry.getInstance().getIdleMonitor();
		Date lastActivityDate = idleMonitor.getLastActivity();
		long lastIdleTimeInSeconds = idleMonitor.getLastIdleTime();
		// The owner is always the current frame, and the dialog also receives the stopwatch
		// itself.
		IdleReminderDialog dialog = new IdleReminderDialog(parentFrame, lastActivityDate, lastIdleTimeInSeconds, stopwatch);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
		
		// The stop reminder restarts only after setVisible returns.
		TimingRegistry.getInstance().getStopReminder().start();
		if (!parentFrameIsVisible) {
			parentFrame.setVisible(false);
		}
	}

}
