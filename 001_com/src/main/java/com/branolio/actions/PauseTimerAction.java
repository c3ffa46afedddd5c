/*
 * Pause/resume action whose name follows the shared stopwatch: it reads Resume while paused and
 * Pause while running, and it is disabled when stopped. Listener updates are posted to the Swing
 * event thread. Triggering it opens a pause/resume dialog centered over the active frame, and the
 * action is bound to Shift+F6.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;
import com.branolio.timing.dialog.PauseResumeDialog;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchAdapter;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Pause the current tracking session if running.
 */
public class PauseTimerAction extends BaseAction {

    private StopWatch stopWatch;

    /**
     * Public constructor.
     */
    public PauseTimerAction() {
        super(I18nSupport.getString("timer.action.pause"));

        stopWatch = TimingContext.getInstance().getStopWatch();
        stopWatch.addStopWatchListener(new StopWatchAdapter() {

            @Override
            public void stateChanged(
                    final StopWatchEvent eventIncoming) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The tooltip is reset after each rename so it always equals the current
                        // name.
                        if (stopWatch.getState().equals(StopWatch.State.PAUSED)) {
                            PauseTimerAction.this.putValue(NAME,
                                I18nSupport.getStringWithEllipsis("timer.action.resume"));
                            PauseTimerAction.this.putValue(SHORT_DESCRIPTION,
                            		PauseTimerAction.this.getValue(NAME));
                        } else if (stopWatch.getState().equals(StopWatch.State.RUNNING)) {
                            PauseTimerAction.this.putValue(NAME,
                                I18nSupport.getStringWithEllipsis("timer.action.pause"));
                            PauseTimerAction.this.putValue(SHORT_DESCRIPTION,
                            		PauseTimerAction.this.getValue(NAME));
                        }

                        // Enabled in RUNNING and PAUSED.
                        setEnabled(!stopWatch.getState().equals(StopWatch.State.STOPPED));
                    }
                });
            }
        });

        // Starts disabled until the first state change arrives.
        setEnabled(false);
        // Replaces the super label with the ellipsis form, matching what the listener later sets
        // for RUNNING.
        putValue(NAME, I18nSupport.getStringWithEllipsis("timer.action.pause"));
        // F6 with Shift held.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.SHIFT_DOWN_MASK));
        putValue(SHORT_DESCRIPTION, this.getValue(NAME));
    }

    @Override
    public void perform() {

        // get the active frame
        JFrame activeFrame = WindowManager.getActiveWindow().getActiveFrame();

        // The same dialog type serves both pause and resume; this method only creates, packs and
        // centers it.
        PauseResumeDialog dialog = new PauseResumeDialog(activeFrame);
        dialog.pack();
        dialog.setLocationRelativeTo(activeFrame);
        dialog.setVisible(true);
    }
}
