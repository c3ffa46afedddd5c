/*
 * Checks the Timer menus against the StopWatch held by the TimingContext singleton: one session is
 * started by hand, a RecentTasksMenu item starts a second timer on a stored task, and a
 * SessionMenu item makes the first one active again. Each click runs on the event thread, and
 * waitFor then polls the stopwatch until it shows the expected state, so the checks do not rely on
 * the change being complete when the click returns. Because the stopwatch is shared, close cancels
 * it and empties its sessions after the test.
 */
package com.branolio.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.timing.Session;
import com.branolio.timing.StopWatch;
import com.branolio.timing.TimingContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Timer menu's submenus: a recent task starts a second timer beside the first, and the timers submenu switches back. */
class TimerMenuTest {

    /**
     * The same StopWatch instance for every test in the run, which is why close resets it.
     */
    final StopWatch stopWatch = TimingContext.getInstance().getStopWatch();

    @AfterEach
    void close() {
        // Cancels the running timer and replaces the session list with an empty one before the
        // repository is closed.
        stopWatch.cancel();
        stopWatch.setSessions(new ArrayList<Session>());
        Repository.getInstance().close();
    }

    /**
     * Runs the click on the event thread, then polls every 50 ms, up to 100 times (about five
     * seconds), until the session count matches, the active session is the given one (null skips
     * that check) and the state is RUNNING; it never fails itself, leaving that to the asserts
     * after it.
     */
    private void waitFor(Runnable click, int sessions, Session active) throws Exception {
        SwingUtilities.invokeAndWait(click);
        for (int i = 0; i < 100 && (stopWatch.getSessions().size() != sessions
                || active != null && stopWatch.getActiveSession() != active
                || stopWatch.getState() != StopWatch.State.RUNNING); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    void aRecentTaskStartsASecondTimerAndTheTimersMenuSwitchesBack(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        DAOAccess dao = repository.getDAOAccess();
        Client client = new Client("Client A");
        dao.getClientDAO().addClient(repository.getData(), client);
        Project project = new Project();
        project.setName("Website");
        dao.getProjectDAO().addProject(client, project);
        Task task = new Task("Design", "");
        dao.getTaskDAO().addTask(project, task);
        TimeEntry entry = new TimeEntry(new Date(), 3600, 0, "");
        // The stored entry is credited to the repository's person; the recent-tasks menu is then
        // expected to list its task first.
        entry.setCreator(repository.getPerson());
        dao.getTimeEntryDAO().addTimeEntry(task, entry);
        // The first session starts 600000 ms, ten minutes, before now with the description
        // "First".
        stopWatch.startNewSession(new Date(System.currentTimeMillis() - 600000L), 0, null, "First");
        Session first = stopWatch.getActiveSession();

        RecentTasksMenu recent = new RecentTasksMenu("Start");
        // The menu is selected on the event thread, after which its first item is expected to read
        // the client, project and task names joined by " > ".
        SwingUtilities.invokeAndWait(() -> recent.setSelected(true));
        assertEquals("Client A > Website > Design", recent.getItem(0).getText());
        // A second session counts as done once there are two and the stopwatch is running; any
        // session may be the active one.
        waitFor(() -> recent.getItem(0).doClick(), 2, null);
        assertEquals(2, stopWatch.getSessions().size());
        assertSame(task, stopWatch.getActiveSession().getTask());
        assertEquals(StopWatch.State.RUNNING, stopWatch.getState());

        SessionMenu timers = new SessionMenu("Timers");
        // The timers menu is enabled and selected so that it lists one item per session.
        SwingUtilities.invokeAndWait(() -> {
            timers.setEnabled(true);
            timers.setSelected(true);
        });
        assertEquals(2, timers.getItemCount());
        // The item for the first session is taken at its index in getSessions, which assumes the
        // menu lists sessions in that order; the wait ends once that session is active again.
        waitFor(() -> timers.getItem(stopWatch.getSessions().indexOf(first)).doClick(), 2, first);
        assertSame(first, stopWatch.getActiveSession());
        assertEquals(StopWatch.State.RUNNING, stopWatch.getState());
    }
}
