/*
 * Mirrors the shared stopwatch's state on the Dock icon. On each state change it does one of three
 * things. While running, it shows the elapsed clock and refreshes it on each whole minute. While
 * stopped, it shows the default icon. While paused, it starts an alternating timer whose two
 * actions switch between the clock text and the default icon. Each icon update runs on its own new
 * thread.
 */
package com.branolio.timing.dialog;

import com.branolio.common.lang.TimeFormats;
import com.branolio.common.swing.AlternatingActionTimer;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;
import com.branolio.util.MacUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Timer;

/**
 * Updates the Dock icon according to the state and elapsed time
 * of the timer. While the timer is paused, the icon alternates between
 * the elapsed time and the default icon.
 */

public class TimerStatusHandler extends StopWatchAdapter {
    /**
     * Alternating timer for the paused state. It is started on pause, stopped on run, and ended
     * with stopAndFire(false) on stop.
     */
    private AlternatingActionTimer menuControl;

    /**
     * Swing timer with 60,000 ms between ticks. Each tick reads the elapsed time again, so the
     * shown minute comes from the session rather than from counting ticks.
     */
    private Timer refreshTimer = new Timer(1000*60, new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            setRunningDockIcon(TimeFormats.formatClock(
                TimingContext.getInstance().getStopWatch().getActiveSession().getElapsedTime()/1000, false));
        }
    });

    public TimerStatusHandler() {
        menuControl = new AlternatingActionTimer();
        menuControl.setPrimaryAction(new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                setRunningDockIcon(TimeFormats.formatClock(
                    TimingContext.getInstance().getStopWatch().getActiveSession().getElapsedTime()/1000, false));
            }
        });
        menuControl.setSecondaryAction(new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                setDefaultDockIcon();
            }
        });
    }

    @Override
    public void stateChanged(StopWatchEvent event) {
        StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
        if(stopWatch.getState().equals(StopWatch.State.RUNNING)) {
            long secs = stopWatch.getActiveSession().getElapsedTime()/1000;
            String clockText = TimeFormats.formatClock(secs, false);
            // The sub-second remainder of the elapsed time. It is subtracted so the first tick
            // lands exactly on the next minute boundary.
            long millis = stopWatch.getActiveSession().getElapsedTime() % 1000;
            // For an elapsed time of 125,300 ms: secs is 125, millis is 300, delay is (60 - 5) *
            // 1000 - 300 = 54,700 ms.
            long delay = (60-(secs%60))*1000 - millis;
            setRunningDockIcon(clockText);
            // The delay always falls between 1 and 60,000 ms, so the int cast is exact. The first
            // refresh comes as elapsed time crosses the next whole minute, and later ticks stay
            // aligned to it.
            refreshTimer.setInitialDelay((int)delay);
            refreshTimer.start();
        } else if(stopWatch.getState().equals(StopWatch.State.PAUSED)) {
            setDefaultDockIcon();
            refreshTimer.stop();
        } else if(stopWatch.getState().equals(StopWatch.State.STOPPED)) {
            setDefaultDockIcon();
            refreshTimer.stop();
        }

        // A second pass over the same state drives the alternating timer, separate from the
        // refresh timer handled above.
        if(stopWatch.getState().equals(StopWatch.State.RUNNING)) {
            menuControl.stop();
        } else if(stopWatch.getState().equals(StopWatch.State.PAUSED)) {
            menuControl.start();
        } else if(stopWatch.getState().equals(StopWatch.State.STOPPED)) {
            menuControl.stopAndFire(false);
        }
    }

    /**
     * Each Dock icon change runs on a fresh thread, so the caller, such as a Swing timer tick on
     * the event thread, does not wait on it.
     */
    private static void setRunningDockIcon(final String text) {
        new Thread(new Runnable() {
            public void run() {
                MacUtilities.updateDockIconToRunning(text);
            }
        }).start();
    }

    private static void setDefaultDockIcon() {
        new Thread(new Runnable() {
            public void run() {
                MacUtilities.updateDockIconToDefault();
            }
        }).start();
    }
}
