/*
 * Opens a dialog for discarding time from the shared stop watch, and keeps the action enabled only
 * while that stop watch is running. The constructor subscribes to the stop watch taken from
 * TimingRegistry. actionPerformed then shows a DiscardTimeDialog over the current frame for that
 * same instance.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingRegistry;
import com.branolio.timing.dialog.DiscardTimeDialog;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class DiscardTimerAction extends BaseAction {

	private StopWatch stopWatch;

	public DiscardTimerAction() {
		super(I18nSupport.getStringWithEllipsis("timer.action.discard"));
		stopWatch = TimingRegistry.getInstance().getStopWatch();
		stopWatch.addStopWatchListener(new StopWatchAdapter() {
			@Override
			public void stateChanged(StopWatchEvent swe) {
				DiscardTimerAction.this.setEnabled(stopWatch.getState().equals(StopWatch.State.RUNNING));
			}
		});
		// Starts disabled whatever the stop watch state is; only a later state change event
		// re-evaluates it, enabling it when the new state is RUNNING.
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		JFrame activeFrame = WindowManager.getInstance().getCurrentFrame();
		JDialog dialog = new DiscardTimeDialog(activeFrame, stopWatch);
		dialog.pack();
		dialog.setLocationRelativeTo(activeFrame);
		dialog.setVisible(true);
	}

}
