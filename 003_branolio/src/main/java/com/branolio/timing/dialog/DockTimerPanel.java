/*
 * Mirrors the stopwatch on the dock icon. stateChanged reads the current state and picks the
 * display. While running, it shows the active session's elapsed time at once and starts a Swing
 * timer that refreshes it on whole elapsed minutes. On pause or stop, it resets the icon and halts
 * that timer. A BlinkController, whose on and off actions show the time and restore the default
 * icon, is started on pause and stopped otherwise. Every dock update runs on a newly started
 * thread.
 */
package com.branolio.timing.dialog;

import com.branolio.common.lang.DurationFormat;
import com.branolio.common.swing.BlinkController;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.util.MacUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Timer;

public class DockTimerPanel extends StopWatchAdapter {
    private BlinkController actionPanel;

    /**
     * Repeats every 60,000 ms after its initial delay. Each tick rereads the active session's
     * elapsed time instead of counting ticks, so the shown value follows the real session time.
     */
    private Timer minuteTimer = new Timer(60000,new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            showDockTime(DurationFormat.formatClock(TimingContext.getInstance().getStopWatch().
                    getActiveSession().getElapsedTime() / 1000, false));
        }
    });

    public DockTimerPanel() {
        actionPanel = new BlinkController();
        // Both actions read the elapsed time at the moment they fire, so each on phase shows the
        // current value and not the value from when the panel was built.
        actionPanel.setOnAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                showDockTime(DurationFormat.formatClock(
                        TimingContext.getInstance().getStopWatch().getActiveSession().getElapsedTime() / 1000,
                        false));
            }
        });
        actionPanel.setOffAction (new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                resetDockIcon();
            }
        });
    }

    @Override
    public void stateChanged(final StopWatchEvent event) {
        // Update the dock icon
        StopWatch stopWatch= TimingContext.getInstance().getStopWatch();
        // A state that matches none of the three branches falls through both chains and leaves the
        // icon, minuteTimer and actionPanel as they are.
        if (stopWatch.getState().equals(StopWatch.State.RUNNING)) {
            long elapsedTimeSeconds= stopWatch.getActiveSession().getElapsedTime() / 1000;
            String dockTitle= DurationFormat.formatClock(elapsedTimeSeconds, false);
            long elapsedTimeMillis= stopWatch.getActiveSession().getElapsedTime() % 1000;
            // Delay to the first tick: for 125,300 ms elapsed, 125 % 60 = 5 and the remainder is
            // 300 ms, so 1000 * 55 - 300 = 54,700 ms, and the first tick comes at the 180 s mark.
            long initialDelay= 1000 * (60 - (elapsedTimeSeconds % 60)) - elapsedTimeMillis;
            showDockTime(dockTitle);
            // The value is at most 60,000 ms, so the int cast cannot overflow.
            minuteTimer.setInitialDelay((int) initialDelay);
            minuteTimer.start();
        } else if (stopWatch.getState().equals(StopWatch.State.PAUSED)) {
            resetDockIcon();
            minuteTimer.stop();
        } else if (stopWatch.getState().equals(StopWatch.State.STOPPED)) {
             resetDockIcon();
             minuteTimer.stop();
         }

        // Blinking is tied to pausing: running stops it, pausing starts it, and stopping ends it
        // through stopAndFire with false.
        if (stopWatch.getState().equals(StopWatch.State.RUNNING)) {
            actionPanel.stop();
        } else if (stopWatch.getState().equals(StopWatch.State.PAUSED)) {
            actionPanel.start();
        } else if (stopWatch.getState().equals(StopWatch.State.STOPPED)) {
            actionPanel.stopAndFire(false);
        }
    }

    private static void showDockTime(final String time) {
        // A fresh thread per call moves the dock update off the calling thread, such as the Swing
        // event thread that minuteTimer ticks arrive on. Two calls made close together are not
        // ordered against each other.
        new Thread(new Runnable() {
            public void run() {
                MacUtilities.updateDockIconToRunning(time);
            }
        }).start();
    }

    private static void resetDockIcon() {
        new Thread(new Runnable() {
            public void run() {
                MacUtilities.updateDockIconToDefault();
            }
        }).start();
    }
}
