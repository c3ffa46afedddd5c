/*
 * Stops the running stop watch through an action whose enabled state follows the stop watch. A
 * listener keeps the action enabled whenever the state is anything other than STOPPED. The stop
 * call runs on a separate thread.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconFactory;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchAdapter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.SystemUtils;

/**
 * Stop timer action.
 * 
 * 
 */
public class StopTimerAction extends BaseAction {
    /**
     * All three icons are drawn from one SVG in one colour. They differ only in size, 32 or 16,
     * and in the 0.4 opacity used for the disabled look.
     */
    private final Icon stopIcon = IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-timer-stop-32dp.svg",
                                                                            32,
                                                                            Color.decode("#BF3334")); //$NON-NLS-1$

    private final Icon disabledStopIcon = IconFactory.getInstance().loadIconColoredWithOpacity(
            "com/branolio/ui/images/branolio-icons-timer-stop-32dp.svg",
            32, Color.decode("#BF3334"), Float.valueOf(0.4F)); //$NON-NLS-1$

    private final Icon smallStopIcon = IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-timer-stop-32dp.svg",
                                                                                 16,
                                                                                 Color.decode("#BF3334")); //$NON-NLS-1$

    /**
     * Fetched once from the timing context in the constructor and shared by the listener and
     * actionPerformed.
     */
    private StopWatch stopWatch;

    /**
     * Constructor.
     */
    public StopTimerAction() {
        super(I18nSupport.getString("timer.action.stop"));
        putValue("ShortName", I18nSupport.getString("timer.action.stop.confirm"));
        stopWatch = TimingContext.getInstance().getStopWatch();
        stopWatch.addStopWatchListener(new StopWatchAdapter() {
            @Override
            public void stateChanged(StopWatchEvent stopWatchEvent) {
                // The stop watch can report a change from a non-event thread, for instance the
                // stop thread below. The enabled update is therefore queued on the Swing event
                // thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        StopTimerAction.this.setEnabled(!stopWatch.getState().equals(StopWatch.State.STOPPED));
                    }
                });
            }
        });
        // The action starts disabled and becomes enabled only when the first state-change event
        // reports a non-stopped state.
        setEnabled(false);
        putValue("LargeIcon", stopIcon);
        putValue("LargeDisabledIcon", disabledStopIcon);

        // The small menu icon is set only on Windows. Other platforms show the menu item without
        // it.
        if (SystemUtils.IS_OS_WINDOWS) {
            putValue(SMALL_ICON, smallStopIcon);
        }

        // F7 with no modifier triggers the stop.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
        // The tooltip repeats the action's display name.
        putValue(SHORT_DESCRIPTION, getValue(NAME));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // The stop is done off the event thread, so work done by stop() cannot freeze the UI. The
        // enabled state then updates through the listener.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                stopWatch.stop();
            }
        });
        t.start();
    }
}
