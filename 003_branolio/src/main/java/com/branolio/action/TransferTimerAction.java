/*
 * Opens TransferDialog for the shared stopwatch, and is enabled only while the stopwatch is
 * running.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingRegistry;
import com.branolio.timing.dialog.TransferDialog;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class TransferTimerAction extends BaseAction
{
    private StopWatch stopWatch;

    public TransferTimerAction()
    {
        super(I18nSupport.getStringWithEllipsis("timer.action.transfer"));

        stopWatch = TimingRegistry.getInstance().getStopWatch();
        stopWatch.addStopWatchListener(new StopWatchAdapter()
        {
            @Override
            public void stateChanged(StopWatchEvent event)
            {
                // Enabled only for RUNNING, so a paused or stopped stopwatch disables this action,
                // unlike the edit, pause and stop actions.
                setEnabled(stopWatch.getState().equals(StopWatch.State.RUNNING));
            }
        });
        // Disabled until the first stopwatch state change is reported.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        JFrame parent = WindowManager.getInstance().getCurrentFrame();

        // The dialog receives the same stopwatch whose state controls this action's enabled flag.
        JDialog dialog = new TransferDialog(parent, stopWatch);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }
}
