/*
 * A modal dialog that removes the last N minutes from the active stopwatch session and opens the
 * add-time-entry action with an entry covering that span. The spinner's upper limit is the
 * session's elapsed whole minutes. A Swing timer raises that limit every minute, starting from a
 * first delay computed from the elapsed time. Both confirm and cancel stop the timer.
 */
package com.branolio.timing.dialog;

import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.data.TimeEntry;
import com.branolio.timing.StopWatch;
import com.branolio.ui.BaseDialog;
import com.branolio.util.widgets.UiFactory;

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

public class TransferDialog extends BaseDialog {
	private StopWatch watch;
	private JXSpinner intervalSpinner;
	private Timer refreshTimer;

	public TransferDialog(final Frame owner, final StopWatch watch) {
		super(owner, I18nSupport.getString("timer.action.transfer"), true);
		this.watch = watch;
		okButton.setText(I18nSupport.getString("timer.action.transfer.confirm"));

		// refresh the maximum every minute
		refreshTimer = new Timer(60000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateMaxMinutes();
			}
		});
		// first refresh on the next whole elapsed minute
		long timerDelayForRoundMinutes = (60 - ((watch.getActiveSession().getElapsedTime() / 1000) % 60))
				* 1000 + (watch.getActiveSession().getElapsedTime() % 1000);
		refreshTimer.setInitialDelay((int) timerDelayForRoundMinutes);
		refreshTimer.start();
		// The spinner is created with a maximum of 0, so the limit is set here at once rather than
		// a minute later.
		updateMaxMinutes();
	}

	private void updateMaxMinutes() {
		// Truncates to whole minutes. For example, 125,300 ms gives a maximum of 2.
		long elapsedMinutes = watch.getActiveSession().getElapsedTime() / (60 * 1000);
		((SpinnerNumberModel) intervalSpinner.getModel()).setMaximum(new Integer((int) elapsedMinutes));
	}

	private void stopRefreshTimer() {
		refreshTimer.stop();
		// The reference is cleared after stopping, so this timer is not started again.
		refreshTimer = null;
	}

	@Override
	protected void cancelHandler() {
		super.cancelHandler();
		stopRefreshTimer();
	}

	@Override
	protected void doInputAction() {
		// Despite the name, this holds milliseconds. For example, 3 minutes gives 180,000.
		final long minutes = ((Integer) intervalSpinner.getValue()).intValue() * 60 * 1000;
		watch.discardLast(minutes);

		// follow up and activate action
		Date transferDate = new Date(System.currentTimeMillis() - minutes);
		final BaseAction action = ActionManager.getInstance().getAction(ActionKeys.TIME_ENTRY_ADD);
		// The duration is passed in seconds, so 180,000 ms becomes 180.
		TimeEntry e = new TimeEntry(transferDate, new Long(minutes / 1000), new Long(0), "");
		action.setArguments(new Object[] { e });
		// The add-entry action runs later on the event thread, with a null event, after this
		// handler returns.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				action.actionPerformed(null);
			}
		});

		stopRefreshTimer();
	}

	@Override
	protected JPanel createContentPanel() {
		// set columns
		intervalSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, 0, 1));
		intervalSpinner.setColumns(3);

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());

		contentPanel.add(UiFactory.keyedLabeledField("timer.action.transfer.interval", intervalSpinner),
				new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));

		return contentPanel;
	}
}
