/*
 * Modal dialog that discards a chosen number of whole minutes from the stopwatch's active session.
 * A Swing timer keeps the spinner's maximum equal to the session's elapsed whole minutes. It fires
 * first when elapsed time next crosses a full minute, then every 60 seconds. Confirming passes the
 * chosen minutes to discardLast as milliseconds, and both confirm and cancel stop the timer.
 */
package com.branolio.timing.dialog;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXSpinner;
import com.branolio.timing.StopWatch;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.dialogs.SwingUtils;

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

public class DiscardTimeDialog extends OkCancelDialog {
	
	private static Logger logger = LoggerFactory.getLogger(DiscardTimeDialog.class.getName());
	private StopWatch stopWatch;
	private JXSpinner spinner;
	private Timer timer;

	public DiscardTimeDialog(Frame frame,StopWatch stopWatch) {
		super(frame,I18nSupport.getString("timer.action.discard"),true);
		this.stopWatch = stopWatch;
		okButton.setText(I18nSupport.getString("timer.action.discard.confirm"));
		timer = new Timer(60000,new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				refreshMaximum();
			}
		});
		// first tick on the next full minute of elapsed time, then every minute
		long secs = stopWatch.getActiveSession().getElapsedTime()/1000;
		long msecs = stopWatch.getActiveSession().getElapsedTime()%1000;
		// Milliseconds until elapsed time reaches the next full minute; e.g. 125300 ms gives
		// secs=125 and msecs=300, so (60-5)*1000-300 = 54700 ms, landing at 180000 ms. An exact
		// multiple of 60000 yields a full 60000 ms wait.
		long remaining = (60-secs%60)*1000-msecs;
		timer.setInitialDelay((int)remaining);
		timer.start();
		refreshMaximum();
	}
	
	private void refreshMaximum(){
		// Integer division truncates, so 179999 ms allows only 2 minutes; the spinner cannot
		// exceed time already elapsed.
		long minutes = stopWatch.getActiveSession().getElapsedTime()/60000;
		SpinnerNumberModel spinnerModel = (SpinnerNumberModel)spinner.getModel();
		spinnerModel.setMaximum((int)minutes);
	}
	
	/**
	 * Called on both the confirm and cancel paths so the repeating timer stops once the dialog
	 * closes.
	 */
	private void stopTimer(){
		timer.stop();
		timer=null;
	}
	
	@Override
	protected void cancelHandler() {
		super.cancelHandler();
		stopTimer();
	}
	
	@Override
	protected void doInputAction() {
		// Minutes to milliseconds; e.g. 5 becomes 300000.
		long discardTime = ((Integer)spinner.getValue()).intValue()*60*1000;
		stopWatch.discardLast(discardTime);
		stopTimer();
	}
	
	@Override
	protected JPanel createContentPanel() {
		// Starts with range 0..0; refreshMaximum widens the maximum as minutes elapse.
		spinner = new JXSpinner(new SpinnerNumberModel(0,0,0,1));
		spinner.setColumns(3);
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		contentPanel.add(
			SwingUtils.createLabeledFieldFromKey("timer.action.discard.interval",spinner),
			new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0)
		);
		return contentPanel;
	}

}
