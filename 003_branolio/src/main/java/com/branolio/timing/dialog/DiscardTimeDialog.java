/*
 * Shows a modal dialog where the user picks a number of whole minutes to cut from the end of the
 * stopwatch's active session. The spinner's maximum follows the active session's elapsed time in
 * whole minutes, and a Swing timer refreshes it about once a minute. Confirming converts the
 * minutes to milliseconds and passes them to StopWatch.discardLast. Both confirming and cancelling
 * stop that timer. An active session must exist when the dialog is built, because the constructor
 * reads its elapsed time.
 */
package com.branolio.timing.dialog;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXSpinner;
import com.branolio.timing.StopWatch;
import com.branolio.ui.BaseDialog;
import com.branolio.util.widgets.UiFactory;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a dialog with a spinner asking for the time to discard
 */
public class DiscardTimeDialog extends BaseDialog {
	
	private static Logger log = LoggerFactory.getLogger(DiscardTimeDialog.class.getName());
	private StopWatch watch;
	private JXSpinner spinner;
	private Timer timer;
	
	public DiscardTimeDialog(Frame frame, StopWatch watch) {
		super(frame, I18nSupport.getString("timer.action.discard"), true);
		this.watch = watch;
		okButton.setText(I18nSupport.getString("timer.action.discard.confirm"));

		// Repeats every 60 s and raises the spinner maximum as the running session accumulates
		// time.
		timer = new Timer(60 * 1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateMaximum();
				
			}
		});
		
		long elapsed_millis = watch.getActiveSession().getElapsedTime();
		long elapsed_seconds = elapsed_millis / 1000;
		long rest_millis = watch.getActiveSession().getElapsedTime() % 1000;
		
		// For example, 125,400 ms elapsed gives 125 seconds and a 400 ms remainder, so the first
		// tick comes after (60 - 5) * 1000 + 400 = 55,400 ms.
		timer.setInitialDelay((int) ((60 - elapsed_seconds % 60) * 1000 + rest_millis));
		timer.start();

		updateMaximum();
	}

	private void updateMaximum() {
		// Truncates to whole minutes (125,400 ms gives 2), so the user can't discard more minutes
		// than the session has recorded.
		long total_minutes = watch.getActiveSession().getElapsedTime() / (60 * 1000);
		((SpinnerNumberModel) spinner.getModel()).setMaximum(new Integer((int) total_minutes));
	}
	
	private void stopTimer() {
		timer.stop();
		timer = null;
	}

	@Override
	protected void cancelHandler() {
		super.cancelHandler();
		stopTimer();
	}

	@Override
	protected void doInputAction() {
		// Get the minutes to discard
		int minutes_int = ((Integer) spinner.getValue()).intValue();
		// For example, 5 minutes becomes 300,000 ms; StopWatch.discardLast pauses, trims and
		// resumes only if the watch was running.
		long discard_time_millis =  minutes_int * 60 * 1000;

		// Discard the requested amount and resume the watch
		watch.discardLast(discard_time_millis);

		stopTimer();
	}

	@Override 
	protected JPanel createContentPanel() {
		// The value and the minimum are 0, and the maximum stays 0 until updateMaximum sets it.
		spinner = new JXSpinner(new SpinnerNumberModel(0,0,0,1));
		spinner.setColumns(3);
			
		JPanel content = new JPanel();
		content.setLayout(new GridBagLayout());
		content.add(UiFactory.keyedLabeledField("timer.action.discard.interval", spinner), new GridBagConstraints(0,0,1,1,1,1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

		return content;
	}
}
