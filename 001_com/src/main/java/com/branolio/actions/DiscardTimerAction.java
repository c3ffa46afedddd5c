/*
 * Opens a dialog for discarding tracked time, available only while the shared stopwatch is
 * running. The constructor subscribes to stopwatch state changes to keep the enabled flag in step.
 * Each trigger builds a fresh dialog for the active frame.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;
import com.branolio.timing.dialog.DiscardTimeDialog;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchAdapter;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Displays the discard tracked time window, when timer is running.
 */
public class DiscardTimerAction extends BaseAction {

    private StopWatch stopWatch;

    /**
     * Public constructor.
     */
    public DiscardTimerAction() {
        super(I18nSupport.getStringWithEllipsis("timer.action.discard"));

        // The stopwatch comes from the shared timing context, so this action reacts to the same
        // timer as the other timer actions.
        stopWatch = TimingContext.getInstance().getStopWatch();
        stopWatch.addStopWatchListener(new StopWatchAdapter() {

            @Override
            public void stateChanged(final StopWatchEvent eventIncoming) {
                // Enabled only in RUNNING; PAUSED and STOPPED both disable it.
                setEnabled(stopWatch.getState().equals(StopWatch.State.RUNNING));
            }
        });

        // Starts disabled regardless of the stopwatch's current state, and turns on only at the
        // next state change to RUNNING.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(
            final ActionEvent event) {

        // get the active frame
        JFrame activeFrame = WindowManager.getActiveWindow().getActiveFrame();

        // create the discard dialog and place it at center
        JDialog dialog = new DiscardTimeDialog(activeFrame, stopWatch);
        // Packed before centering so the final size is known when it is positioned.
        dialog.pack();
        dialog.setLocationRelativeTo(activeFrame);
        dialog.setVisible(true);
    }
}
