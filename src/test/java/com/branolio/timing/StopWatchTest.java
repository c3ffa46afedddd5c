/*
 * Tests StopWatch, Session and StopWatchStorage without any window. They cover elapsed time across
 * a pause, the STOPPED event with and without a session, a refused stop date, keeping a running
 * timer in a JSON file, discarding from a paused timer and toggling. Times are set relative to now
 * in whole minutes, so the expected durations are exact differences.
 */
package com.branolio.timing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The timer: what a stop hands on for the time entry, a refused stop time, and the saved state. */
class StopWatchTest {

    /**
     * A minute in milliseconds, as a long, so products such as 90 * MINUTE are worked out in long.
     */
    static final long MINUTE = 60 * 1000L;

    /** The main window turns a STOPPED event that carries a session into a new time entry. */
    @Test
    void stoppingHandsTheFinishedSessionOnAndDiscardingDoesNot() {
        StopWatch stopWatch = new StopWatch();
        final List<Session> finished = new ArrayList<Session>();
        stopWatch.addStopWatchListener(new StopWatchAdapter() {
            @Override
            public void stateChanged(StopWatchEvent event) {
                // Keeps only STOPPED events that carry a session, so a discarded session added
                // here would show as a second entry.
                if (event.getState() == StopWatch.State.STOPPED && event.getSession() != null) {
                    finished.add(event.getSession());
                }
            }
        });
        // Starting 90 minutes ago keeps every stamp up to start + 60 minutes in the past.
        Date start = new Date(System.currentTimeMillis() - 90 * MINUTE);
        stopWatch.startNewSession(start, 0, null, "Design");
        stopWatch.pause(new Date(start.getTime() + 20 * MINUTE));
        stopWatch.resume(new Date(start.getTime() + 30 * MINUTE));
        // Taken before the stop so that assertSame can show the event hands on this very session.
        Session session = stopWatch.getActiveSession();
        stopWatch.stop(new Date(start.getTime() + 60 * MINUTE));

        assertEquals(1, finished.size());
        assertSame(session, finished.get(0));
        assertEquals("Design", session.getDescription());
        assertEquals(start, session.getStartDate());
        // It ran from 0 to 20 and from 30 to 60 minutes: 20 + 30 = 50, the pause from 20 to 30 not
        // counted.
        assertEquals(50 * MINUTE, session.getElapsedTime());
        assertEquals(StopWatch.State.STOPPED, stopWatch.getState());
        // After the stop the finished session is not kept in the stop watch's list.
        assertEquals(0, stopWatch.getSessions().size());

        stopWatch.startNewSession(new Date(), 0, null, "");
        // Cancelling a started session leaves the count at one, so no STOPPED event with a session
        // was sent.
        stopWatch.cancel();
        assertEquals(1, finished.size());
        assertEquals(0, stopWatch.getSessions().size());
    }

    @Test
    void aStopBeforeTheStartIsRefused() {
        Session session = new Session();
        Date start = new Date(System.currentTimeMillis() - 10 * MINUTE);
        // A null stop leaves the interval open, as a running timer has it.
        session.addTimeInterval(start, null);

        // A stop one minute before the start; any exception type passes, and the open stop must
        // stay null afterwards.
        assertThrows(Exception.class, () -> session.setLastStopDate(new Date(start.getTime() - MINUTE)));
        assertNull(session.getLastStopDate());
    }

    /** The timer is kept across a restart in the repository's data/branolio-timer.json. */
    @Test
    void aRunningTimerIsKeptAcrossARestart(@TempDir Path dir) {
        File file = new File(dir.toFile(), "branolio-timer.json");
        StopWatch stopWatch = new StopWatch();
        // No save is called, so the test needs starting the session to write the file before the
        // second storage loads it.
        StopWatchStorage storage = new StopWatchStorage(stopWatch);
        storage.setFile(file);
        Date start = new Date(System.currentTimeMillis() - 30 * MINUTE);
        stopWatch.startNewSession(start, 2, null, "Design");

        StopWatchStorage afterRestart = new StopWatchStorage(new StopWatch());
        afterRestart.setFile(file);
        StopWatch restored = afterRestart.loadState().getStopWatch();

        assertEquals(StopWatch.State.RUNNING, restored.getState());
        assertEquals(1, restored.getSessions().size());
        assertEquals("Design", restored.getActiveSession().getDescription());
        // The units of 2 given at the start come back after the reload.
        assertEquals(Integer.valueOf(2), restored.getActiveSession().getUnits());
        assertEquals(start, restored.getActiveSession().getStartDate());
    }

    @Test
    void discardingTimeFromAPausedTimerKeepsItPaused() {
        StopWatch stopWatch = new StopWatch();
        Date start = new Date(System.currentTimeMillis() - 30 * MINUTE);
        stopWatch.startNewSession(start, 0, null, "Design");
        stopWatch.pause(new Date(start.getTime() + 20 * MINUTE));
        // Paused after 20 minutes, discarding 5 leaves 15, and the state stays PAUSED.
        stopWatch.discardLast(5 * MINUTE);

        assertEquals(StopWatch.State.PAUSED, stopWatch.getState());
        assertEquals(15 * MINUTE, stopWatch.getActiveSession().getElapsedTime());
    }

    /** A session picked from the timers menu while no timer is active starts running. */
    @Test
    void togglingASessionWithNoActiveTimerStartsIt() {
        StopWatch stopWatch = new StopWatch();
        Session session = new Session();
        session.setDescription("Design");

        // With no active session, toggling makes this session the active one and running.
        stopWatch.toggle(session);

        assertSame(session, stopWatch.getActiveSession());
        assertEquals(StopWatch.State.RUNNING, stopWatch.getState());
    }
}
