/*
 * One action serves as both Pause and Resume for the shared stopwatch. A listener on the
 * TimingRegistry stopwatch relabels the action after each state change and disables it while the
 * stopwatch is stopped. Performing the action opens PauseResumeDialog, centred on the current
 * frame, whatever the current label.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingRegistry;
import com.branolio.timing.dialog.PauseResumeDialog;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class PauseResumeTimerAction extends BaseAction
{
    /**
     * The stopwatch from TimingRegistry, kept so the listener can read its current state.
     */
    private StopWatch stopWatch;

    public PauseResumeTimerAction()
    {
        super(I18nSupport.getString("timer.action.pause"));

        stopWatch = TimingRegistry.getInstance().getStopWatch();
        stopWatch.addStopWatchListener(new StopWatchAdapter()
        {
            @Override
            public void stateChanged(StopWatchEvent event)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // PAUSED shows the resume label and RUNNING the pause label; any other
                        // state keeps the previous label. Each time the label changes, the name is
                        // copied into the tooltip.
                        if (stopWatch.getState().equals(StopWatch.State.PAUSED))
                        {
                            putValue(Action.NAME, I18nSupport.getStringWithEllipsis("timer.action.resume"));
                            putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
                        } else if (stopWatch.getState().equals(StopWatch.State.RUNNING))
                        {
                            putValue(Action.NAME, I18nSupport.getStringWithEllipsis("timer.action.pause"));
                            putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
                        }
                        // Computed for every state, including states that leave the label
                        // unchanged.
                        setEnabled(!stopWatch.getState().equals(StopWatch.State.STOPPED));
                    }
                });
            }
        });
        // Disabled until the first stopwatch event arrives, whatever the stopwatch state is at
        // construction.
        setEnabled(false);

        // Replaces the plain name given to super with the ellipsis form, matching the labels the
        // listener sets later.
        putValue(Action.NAME, I18nSupport.getStringWithEllipsis("timer.action.pause"));
        // Shift+F6 triggers the action.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.SHIFT_DOWN_MASK));
        putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
    }

    @Override
    public void perform()
    {
        JFrame parent = WindowManager.getInstance().getCurrentFrame();

        PauseResumeDialog dialog = new PauseResumeDialog(parent);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }
}
