/*
 * Builds a modal dialog that pauses a running stopwatch, or resumes one that is not running, at a
 * chosen number of minutes before now. The title, button text, spinner bound and final action each
 * branch separately on the shared stopwatch's current state. On confirm, the chosen time is fixed
 * first and then passed to pause or resume on a new thread.
 */
package com.branolio.timing.dialog;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXSpinner;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.timing.Interval;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.dialogs.SwingUtils;

import java.awt.Frame;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.SpinnerNumberModel;

/**
 * Pause or resume dialog.
 */

public class PauseResumeDialog extends OkCancelDialog {

    /**
     * Holds the minutes-ago value. createContentPanel sets it, and the constructor and
     * doInputAction read it, so it must exist before either of them runs.
     */
    protected JXSpinner minutesSpinner;

    public PauseResumeDialog(Frame owner) {
        super(owner, "", true);

        if(TimingContext.getInstance().getStopWatch().getState().equals(StopWatch.State.RUNNING)) {
            setTitle(I18nSupport.getString("timer.action.pause"));
            okButton.setText(I18nSupport.getString("timer.action.pause.confirm"));
        } else {
            setTitle(I18nSupport.getString("timer.action.resume"));
            okButton.setText(I18nSupport.getString("timer.action.resume.confirm"));
        }

        WindowFocuser.attachFocusListener(this, minutesSpinner);
    }

    protected JComponent createContentPanel() {
        StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
        if (stopWatch.getState().equals(StopWatch.State.RUNNING)) {
            Date lastStartDate = stopWatch.getActiveSession().getLastStartDate();
            // Upper bound of the spinner, in whole minutes since the last start. Integer division
            // truncates, so a start 37 min 50 s ago gives a range of 0 to 37 and keeps the pause
            // time no earlier than that start.
            int minutes = (int) (new Interval(lastStartDate, new Date()).getElapsedTime() / (60 * 1000));

            minutesSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, minutes, 1));
            minutesSpinner.setColumns(3);

            JComponent labeledMinutesSpinner = SwingUtils.createLabeledFieldFromKey("timer.action.pause.interval", minutesSpinner);
            return labeledMinutesSpinner;
        } else {
            Date lastStopDate = stopWatch.getActiveSession().getLastStopDate();
            // The same bound measured from the last stop, so a resume cannot be placed before the
            // pause began.
            int minutes = (int) (new Interval(lastStopDate, new Date()).getElapsedTime() / (60 * 1000));

            minutesSpinner = new JXSpinner(new SpinnerNumberModel(0, 0, minutes, 1));
            minutesSpinner.setColumns(3);

            JComponent labeledMinutesSpinner = SwingUtils.createLabeledFieldFromKey("timer.action.resume.interval", minutesSpinner);
            return labeledMinutesSpinner;
        }
    }

    protected void doInputAction() {
        int minutesAgo = (Integer)minutesSpinner.getValue();
        // The 1000L makes the product a long. Choosing 5 gives now minus 300,000 ms, taken when OK
        // is pressed rather than when the thread runs.
        final Date time = new Date(System.currentTimeMillis() - (minutesAgo * 60 * 1000L));

        new Thread(new Runnable() {
            public void run() {
                StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
                // The state is read again here, so any state other than RUNNING leads to resume.
                if(stopWatch.getState().equals(StopWatch.State.RUNNING)) {
                    stopWatch.pause(time);
                } else {
                    stopWatch.resume(time);
                }
            }
        }).start();
    }
}
