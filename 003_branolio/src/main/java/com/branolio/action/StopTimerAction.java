/*
 * Stops the shared stopwatch, and is enabled only while the stopwatch is not stopped. A listener
 * on the TimingRegistry stopwatch updates the enabled flag on the event thread after each state
 * change. The stop call itself runs on a new thread started for each click. A separate "ShortName"
 * value holds a confirmation label.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingRegistry;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.SystemUtils;

public class StopTimerAction extends BaseAction
{
    private final ImageIcon largeStopIcon =
            IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timer-stop-32.png"));
    private final ImageIcon smallStopIcon =
            IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/timer-stop-16.png"));

    private StopWatch stopWatch;

    public StopTimerAction()
    {
        super(I18nSupport.getString("timer.action.stop"));
        // Stores the confirmation label under the custom "ShortName" key, next to the plain name
        // passed to super.
        putValue("ShortName", I18nSupport.getString("timer.action.stop.confirm"));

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
                        // Enabled when running or paused; only STOPPED disables it.
                        setEnabled(!stopWatch.getState().equals(StopWatch.State.STOPPED));
                    }
                });
            }
        });
        // Disabled until the first stopwatch state change is reported.
        setEnabled(false);

        putValue("LargeIcon", largeStopIcon);
        if (SystemUtils.IS_OS_WINDOWS)
        {
            putValue(Action.SMALL_ICON, smallStopIcon);
        }
        // F7 with no modifier keys triggers the action.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
        putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Runs stop on a fresh thread, so the event dispatch thread returns at once; any state
        // change that follows reaches the enabled flag through the listener's invokeLater.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                stopWatch.stop();
            }
        }).start();
    }
}
