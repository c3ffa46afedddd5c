/*
 * Opens the time transfer dialog for the shared stop watch. A stop watch listener enables the
 * action only while the stop watch is RUNNING.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;
import com.branolio.timing.dialog.TransferDialog;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchAdapter;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Transfer action.
 * 
 * 
 */
public class TransferTimeAction extends BaseAction {
    /**
     * Fetched once from the timing context and passed unchanged to every transfer dialog.
     */
    private StopWatch stopWatch;

    /**
     * Constructor.
     */
    public TransferTimeAction() {
        super(I18nSupport.getStringWithEllipsis("timer.action.transfer"));
        stopWatch = TimingContext.getInstance().getStopWatch();
        stopWatch.addStopWatchListener(new StopWatchAdapter() {
            @Override
            public void stateChanged(StopWatchEvent stopWatchEvent) {
                // Any state other than RUNNING, including a paused one, disables the action. The
                // update is applied directly on whatever thread delivers the event.
                TransferTimeAction.this.setEnabled(stopWatch.getState().equals(
                        StopWatch.State.RUNNING));
            }
        });
        // The action starts disabled until the first state-change event shows the stop watch
        // running.
        setEnabled(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        JFrame frame = WindowManager.getInstance().getActiveFrame();
        // The dialog receives the live stop watch rather than a snapshot of its time.
        JDialog dialog = new TransferDialog(frame, stopWatch);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }
}
