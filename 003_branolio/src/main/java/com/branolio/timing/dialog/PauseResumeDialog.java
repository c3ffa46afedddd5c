/*
 * A modal dialog that pauses the registry's stopwatch if it is running and resumes it otherwise.
 * The user picks how many minutes ago the change takes effect. The spinner's upper limit is the
 * whole minutes since the session's last start (for pause) or its last stop (for resume). On
 * confirm, the target time is computed on the event thread and the pause or resume call runs on a
 * new thread.
 */
package com.branolio.timing.dialog;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.JXSpinner;
import com.branolio.timing.Interval;
import com.branolio.timing.StopWatch;
import com.branolio.timing.StopWatch.State;
import com.branolio.timing.TimingRegistry;
import com.branolio.ui.BaseDialog;
import com.branolio.util.widgets.UiFactory;

import java.awt.Frame;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.SpinnerNumberModel;

public class PauseResumeDialog extends BaseDialog {
	protected JXSpinner minutesSpinner;

	public PauseResumeDialog(Frame owner) {
		super(owner, "", true);

		// The title and the confirm label follow the watch state at the moment the dialog is
		// built.
		if (TimingRegistry.getInstance().getStopWatch().getState().equals(State.RUNNING)) {
			setTitle(I18nSupport.getString("timer.action.pause"));
			okButton.setText(I18nSupport.getString("timer.action.pause.confirm"));
		} else {
			setTitle(I18nSupport.getString("timer.action.resume"));
			okButton.setText(I18nSupport.getString("timer.action.resume.confirm"));
		}

		FocusUtil.requestFocusWhenOpened(this, minutesSpinner);
	}

	protected JComponent createContentPanel() {
		StopWatch watch = TimingRegistry.getInstance().getStopWatch();
		if (watch.getState().equals(State.RUNNING)) {
			Date lastStart = watch.getActiveSession().getLastStartDate();
			// Integer division truncates partial minutes. For example, a last start 17 min 40 s
			// ago is 1,060,000 ms, giving a limit of 17, so the spinner allows 0 to 17.
			int maxMinutesAgo = (int) (new Interval(lastStart, new Date()).getElapsedTime() / (60 * 1000));

			minutesSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, maxMinutesAgo, 1));
			minutesSpinner.setColumns(3);
			return UiFactory.keyedLabeledField("timer.action.pause.interval", minutesSpinner);
		} else {
			Date lastStop = watch.getActiveSession().getLastStopDate();
			int maxMinutesAgo = (int) (new Interval(lastStop, new Date()).getElapsedTime() / (60 * 1000));

			minutesSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, maxMinutesAgo, 1));
			minutesSpinner.setColumns(3);
			return UiFactory.keyedLabeledField("timer.action.resume.interval", minutesSpinner);
		}
	}

	protected void doInputAction() {
		final int minutesBack = ((Integer) minutesSpinner.getValue()).intValue();
		// The 1000L makes this long arithmetic. Choosing 5 gives the current time minus 300,000
		// ms.
		final Date date = new Date(System.currentTimeMillis() - (minutesBack * 60 * 1000L));
		// The watch state is read again on the new thread, so if it changed after the dialog
		// opened, the opposite call is made with the same date.
		new Thread(new Runnable() {
			public void run() {
				StopWatch watch = TimingRegistry.getInstance().getStopWatch();
				if (watch.getState().equals(State.RUNNING)) {
					watch.pause(date);
				} else {
					watch.resume(date);
				}
			}
		}).start();
	}

}
