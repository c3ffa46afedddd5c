/*
 * OK/Cancel dialog that moves a number of whole minutes out of the running stop watch session into
 * a new time entry. The spinner's maximum tracks the session's elapsed whole minutes. A Swing
 * Timer updates it on each minute boundary of elapsed time. On OK the minutes are discarded from
 * the stop watch, and a time entry of that length, ending now, is handed to the add-entry action.
 * Both OK and Cancel stop the timer.
 */
package com.branolio.timing.dialog;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.util.dialogs.SwingUtils;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXSpinner;
import com.branolio.data.TimeEntry;
import com.branolio.timing.StopWatch;
import com.branolio.ui.OkCancelDialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class TransferDialog extends OkCancelDialog {
	private StopWatch stopWatch;
	private JXSpinner minutesSpinner;
	
	private Timer minuteTimer;
	
	public TransferDialog(Frame owner, StopWatch stopWatch) {
		super(owner, I18nSupport.getString("timer.action.transfer"), true);
		
		this.stopWatch = stopWatch;
		
		this.okButton.setText(I18nSupport.getString("timer.action.transfer.confirm"));
		
		minuteTimer = new Timer(60 * 1000, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateMaximum();
			}
		});
		
		// Align the next tick of the timer to the next full minute of elapsed time
		long seconds = stopWatch.getActiveSession().getElapsedTime() / 1000;
		long millis = stopWatch.getActiveSession().getElapsedTime() % 1000;
		long firstMinuteDelay = (60 - (seconds % 60)) * 1000 - millis;
		minuteTimer.setInitialDelay((int) firstMinuteDelay);
		minuteTimer.start();
		
		// Relies on minutesSpinner having been created by createContentPanel() before this point.
		updateMaximum();
	}
	
	private void updateMaximum() {
		// Truncates to whole minutes, so 125400 ms allows at most 2 minutes.
		long elapsedMinutes = stopWatch.getActiveSession().getElapsedTime() / (60 * 1000);
		
		((SpinnerNumberModel)minutesSpinner.getModel()).setMaximum((int)elapsedMinutes);
	}
	
	private void stopTimer() {
		minuteTimer.stop();
		minuteTimer = null;
	}
	
	@Override
	protected void cancelHandler() {
		super.cancelHandler();
		
		stopTimer();
	}
	
	@Override
	protected void doInputAction() {
		Integer integer = (Integer) minutesSpinner.getValue();
		
		// Example: 5 minutes gives 300000 ms, which is discarded from the stop watch and backdated
		// from now.
		long transferMillis = integer * 60 * 1000;
		
		stopWatch.discardLast(transferMillis);

		// Date of the transfer is the current time minus the transferred period
		Date date = new Date(System.currentTimeMillis() - transferMillis);
		
		final BaseAction addEntryAction = ActionManager.getInstance().getAction(ActionIds.TIMEENTRY_ADD);
		
		TimeEntry entry = new TimeEntry(date, integer * 60, 0, "");
		addEntryAction.setParameters(new Object [] { entry });

		// Runs on a later turn of the event thread, after this OK handler has returned.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				addEntryAction.actionPerformed(null);
			}
		});
		
		stopTimer();
	}
	
	@Override
	protected JPanel createContentPanel() {
		// Value, minimum and maximum all start at 0. updateMaximum() then raises the maximum to
		// the elapsed minutes.
		minutesSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, 0, 1));
		minutesSpinner.setColumns(3);
		
		JPanel ret = new JPanel();
		ret.setLayout(new GridBagLayout());
		
		ret.add(SwingUtils.createLabeledFieldFromKey("timer.action.transfer.interval", minutesSpinner), 
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
						new Insets(0, 0, 0, 0), 0, 0));
		
		return ret;
	}
}
