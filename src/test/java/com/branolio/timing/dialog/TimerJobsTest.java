/*
 * Drives the program's one StopWatch from TimingContext through the Timer actions of
 * ActionManager, the dialogs they open and the reminder, idle and hotkey machinery. Each test gets
 * a fresh repository with one client, project and task assigned to the current person. Dialogs are
 * answered by whenShown, a daemon thread that waits for a dialog type, lets a callback fill it and
 * presses its default button; it is started before the action that shows the modal dialog. click
 * runs an action on the event thread and polls the shared stop watch for the expected state. As
 * that stop watch outlives each test, close cancels it and clears its sessions.
 */
package com.branolio.timing.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.TimeDurationPanel;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.GlobalHotkeys;
import com.branolio.common.system.HotkeyBindings;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.timing.IdleDetector;
import com.branolio.timing.Session;
import com.branolio.timing.StopWatch;
import com.branolio.timing.StopWatchStorage;
import com.branolio.timing.TimerAction;
import com.branolio.timing.TimingContext;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.timeentry.NewTimeEntryDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Timer menu's actions on the program's one stop watch: start with options, pause, resume, edit, discard, stop into a time entry, the reminders, idle time and the global hotkeys. */
class TimerJobsTest {

    /**
     * Each test instance reads the same stop watch, so state left by one test is seen by the next
     * unless close resets it.
     */
    final StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
    @TempDir
    File folder;
    Task task;

    @BeforeEach
    void open() throws Exception {
        // As the start does: the reminders' labelled fields are cut from these texts.
        I18nSupport.setBundleName("branolio_i18n");
        // @TempDir on an instance field gives each test its own folder and repository.
        Repository repository = TestRepository.createAndOpen(folder);
        com.branolio.common.settings.AppSettings.getInstance().setFile(new File(folder, "branolio.properties"));
        DAOAccess dao = repository.getDAOAccess();
        Client client = new Client("Client A");
        dao.getClientDAO().addClient(repository.getData(), client);
        Project project = new Project();
        project.setName("Website");
        dao.getProjectDAO().addProject(client, project);
        task = new Task("Design", "");
        dao.getTaskDAO().addTask(project, task);
        TaskAssignment assignment = new TaskAssignment();
        assignment.setPerson(repository.getPerson());
        dao.getTaskAssignmentDAO().addTaskAssignment(task, assignment);
        // Only the program's MainWindow goes under dialogKey, which the actions cast to; a frame another test left there goes.
        if (WindowManager.getInstance().getFrame(DialogKeys.dialogKey) != null) {
            WindowManager.getInstance().unregister(DialogKeys.dialogKey);
        }
        // A plain frame is registered under frameKey and made the active one; close disposes and
        // unregisters it.
        JFrame frame = new JFrame();
        WindowManager.getInstance().register(DialogKeys.frameKey, frame);
        WindowManager.getInstance().setActiveKey(DialogKeys.frameKey);
    }

    @AfterEach
    void close() {
        // Cancelling, then setting an empty list, leaves no active or kept session for the next
        // test.
        stopWatch.cancel();
        stopWatch.setSessions(new java.util.ArrayList<Session>());
        WindowManager.getInstance().getFrame(DialogKeys.frameKey).dispose();
        WindowManager.getInstance().unregister(DialogKeys.frameKey);
        Repository.getInstance().close();
    }

    /** Fills the first dialog of the type that shows and, unless that closed it, presses its default button, as the user would. */
    static Thread whenShown(Class<? extends JDialog> type, Consumer<JDialog> fill) {
        Thread thread = new Thread(() -> {
            try {
                JDialog[] shown = new JDialog[1];
                // Polls every 50 ms with no limit; the thread is a daemon, so a dialog that never
                // shows does not keep the JVM running.
                while (shown[0] == null) {
                    Thread.sleep(50);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window window : Window.getWindows()) {
                            if (type.isInstance(window) && window.isShowing()) {
                                shown[0] = (JDialog) window;
                            }
                        }
                    });
                }
                SwingUtilities.invokeAndWait(() -> {
                    fill.accept(shown[0]);
                    // When the callback has closed the dialog, the default button is not pressed;
                    // otherwise the dialog needs a default button.
                    if (shown[0].isShowing()) {
                        shown[0].getRootPane().getDefaultButton().doClick();
                    }
                });
            } catch (Exception e) {
                // The failure ends this thread only; the test notices it through its own
                // assertions.
                throw new IllegalStateException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Runs the Timer menu's action as a click does, and waits for the stop watch, which the actions drive from threads of their own. */
    void click(BaseAction action, StopWatch.State expected) throws Exception {
        SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
        // Polls at most 100 times at 50 ms, about five seconds, as the actions change the state
        // from their own threads.
        for (int i = 0; i < 100 && stopWatch.getState() != expected; i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, stopWatch.getState());
    }

    @Test
    void aTimerStartedHalfAnHourAgoPausedResumedAndStoppedBecomesATimeEntry() throws Exception {
        ActionManager actions = ActionManager.getInstance();
        // Started before the click, so it finds the StartTimerDialog that the custom start opens
        // and sets its start to 30 minutes ago.
        whenShown(StartTimerDialog.class, dialog -> ((StartTimerDialog) dialog).minutesAgoSpinner.setValue(30));
        click(actions.getAction(ActionIds.TIMER_NEW_CUSTOM, task, "Design work"), StopWatch.State.RUNNING);
        // Two toggles take the timer from running to paused and back to running.
        click(actions.getAction(ActionIds.TIMER_TOGGLE), StopWatch.State.PAUSED);
        click(actions.getAction(ActionIds.TIMER_TOGGLE), StopWatch.State.RUNNING);
        // A copy-on-write list, as the listener may be called from a thread other than the test's.
        List<Session> stopped = new CopyOnWriteArrayList<Session>();
        stopWatch.addStopWatchListener(new StopWatchAdapter() {
            @Override
            public void stateChanged(StopWatchEvent event) {
                if (event.getState() == StopWatch.State.STOPPED && event.getSession() != null) {
                    stopped.add(event.getSession());
                }
            }
        });
        click(actions.getAction(ActionIds.TIMER_STOP), StopWatch.State.STOPPED);

        // The main window hands the stopped session to the new time entry action.
        assertEquals(1, stopped.size());
        // The empty callback leaves the dialog as filled from the session and just presses its
        // default button.
        whenShown(NewTimeEntryDialog.class, dialog -> { });
        BaseAction add = actions.getAction(ActionIds.TIMEENTRY_ADD, stopped.get(0));
        SwingUtilities.invokeAndWait(() -> add.actionPerformed(null));

        // Reopening reads the stored data, so the entry found proves the dialog saved it; the one
        // client, project and task are taken.
        Task loaded = TestRepository.reopen(folder).findClient("Client A").getProjects().iterator().next()
                .getTasks().iterator().next();
        TimeEntry entry = loaded.getTimeEntries().iterator().next();
        assertEquals("Design work", entry.getDescription());
        // The start field holds whole minutes, and the entry rounds the time worked to the minute.
        assertTrue(Math.abs(entry.getElapsedTime() - 30 * 60) <= 60, "" + entry.getElapsedTime());
    }

    @Test
    void minutesTransferredToATaskWithoutEntriesOpenTheNewEntryWithTheirTime() throws Exception {
        // The entry that the timer's transfer hands to the new time entry action; the task has no entries yet.
        TimeEntry transferred = new TimeEntry(new Date(System.currentTimeMillis() - 3600 * 1000L), 25 * 60, 0, "Transferred");
        String[] shown = new String[2];
        whenShown(NewTimeEntryDialog.class, dialog -> {
            // The fields are read, then the dialog is disposed, so whenShown presses no button and
            // nothing is saved.
            shown[0] = find(dialog, JTextArea.class).getText();
            shown[1] = "" + find(dialog, TimeDurationPanel.class).getDuration();
            dialog.dispose();
        });
        BaseAction add = ActionManager.getInstance().getAction(ActionIds.TIMEENTRY_ADD, task, transferred);
        SwingUtilities.invokeAndWait(() -> add.actionPerformed(null));

        assertEquals("Transferred", shown[0]);
        // The duration is compared as text, "1500" for the 25 minutes.
        assertEquals("" + 25 * 60, shown[1]);
    }

    @Test
    void theRunningTooLongReminderOffersToStopTheTimerAndDoes() throws Exception {
        stopWatch.startNewSession(new java.util.Date(), 0, task, "");
        // The program's stop reminder is given the stop-reminder action, and its ReminderDialog is
        // answered with the default button.
        TimerAction reminder = TimingContext.getInstance().getStopAction();
        reminder.setAction(ActionManager.getInstance().getAction(ActionIds.TIMER_STOP_REMINDER));
        whenShown(ReminderDialog.class, dialog -> { });

        // The reminder's own timer thread fires it once the timer has run past the threshold.
        Thread fired = new Thread(reminder::fireAction);
        // fireAction is called directly on a thread of its own instead of waiting for the
        // threshold; join waits at most ten seconds.
        fired.start();
        fired.join(10000);
        assertEquals(StopWatch.State.STOPPED, stopWatch.getState());
    }

    @Test
    void aGlobalHotkeyPausesTheRunningTimerFromAnyWindow() throws Exception {
        stopWatch.startNewSession(new java.util.Date(), 0, task, "");
        HotkeyBindings bindings = new HotkeyBindings();
        // The toggle action is bound to Ctrl+Alt+Home, which the Robot then presses in order and
        // releases in reverse.
        bindings.add(ActionIds.TIMER_TOGGLE.getId(), KeyStroke.getKeyStroke("ctrl alt HOME"));
        GlobalHotkeys.register(bindings);
        try {
            Robot robot = new Robot();
            for (int key : new int[] {KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_HOME}) {
                robot.keyPress(key);
            }
            for (int key : new int[] {KeyEvent.VK_HOME, KeyEvent.VK_ALT, KeyEvent.VK_CONTROL}) {
                robot.keyRelease(key);
            }
            for (int i = 0; i < 100 && stopWatch.getState() != StopWatch.State.PAUSED; i++) {
                Thread.sleep(50);
            }
            assertEquals(StopWatch.State.PAUSED, stopWatch.getState());
        } finally {
            // Unregistered in the finally, so the hotkey is gone after the test whatever happens.
            GlobalHotkeys.unregisterAll();
        }
    }

    private static JButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            // Depth first, returning the first button whose text is exactly the given one.
            JButton found = component instanceof JButton && text.equals(((JButton) component).getText()) ? (JButton) component
                    : component instanceof Container ? button((Container) component, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void idleTimeIsNoticedWhenTheUserComesBackAndDiscarded() throws Exception {
        Robot robot = new Robot();
        // The mouse is put at a fixed point first, so the idle time starts from there.
        robot.mouseMove(10, 10);
        Date start = new Date(System.currentTimeMillis() - 10 * 60 * 1000L);
        stopWatch.startNewSession(start, 0, task, "");
        IdleDetector detector = TimingContext.getInstance().getIdleTimer();
        // A threshold of 2000 ms, which the sleep of 3000 ms below passes.
        detector.setThreshold(2000);
        detector.setAction(ActionManager.getInstance().getAction(ActionIds.TIMER_NOTIFY_IDLE));
        detector.setEnabled(true);
        try {
            Thread.sleep(3000);
            // Started before the mouse moves, since the user's return is what brings up the idle
            // reminder; the discard button is found by its localized text.
            Thread discard = whenShown(IdleReminderDialog.class,
                    dialog -> button(dialog, I18nSupport.getString("timer.action.discard.confirm")).doClick());
            // Six moves 40 ms apart, each to a new point, mark the user as back.
            for (int i = 0; i < 6; i++) {
                robot.mouseMove(20 + 5 * i, 20);
                Thread.sleep(40);
            }
            discard.join(10000);
        } finally {
            detector.setEnabled(false);
        }
        long idle = detector.getIdleTime();
        long counted = stopWatch.getActiveSession().getElapsedTime();
        assertTrue(idle >= 2000, "" + idle);
        // Wall time since the start minus the counted time must be at least the idle time less 100
        // ms: an idle time of 3000 ms means at least 2900 ms discarded.
        assertTrue(System.currentTimeMillis() - start.getTime() - counted >= idle - 100, counted + " " + idle);
    }

    private static <T extends Component> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            T found = type.isInstance(component) ? type.cast(component)
                    : component instanceof Container ? find((Container) component, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void theTimerIsGivenItsTaskInTheEditDialogKeptInItsFileAndTenMinutesAreDiscarded() throws Exception {
        StopWatchStorage storage = TimingContext.getInstance().getStorage();
        storage.setFile(new File(folder, "branolio-timer.json"));
        // A session started 30 minutes ago with no task, which the edit dialog then gives one.
        stopWatch.startNewSession(new Date(System.currentTimeMillis() - 30 * 60 * 1000L), 0, null, "");
        SwingUtilities.invokeAndWait(() -> {
            // No owner window; the project is set before the task, then the description, and the
            // default button applies them.
            EditSessionDialog dialog = new EditSessionDialog(null);
            dialog.projectLabel.setProject(task.getProject());
            dialog.taskField.setSelectedTask(task);
            find(dialog.getContentPane(), JTextArea.class).setText("Design work");
            dialog.getRootPane().getDefaultButton().doClick();
        });
        assertSame(task, stopWatch.getActiveSession().getTask());
        // A second storage reading the same file sees the new description, so the edit wrote the
        // file.
        StopWatchStorage afterRestart = new StopWatchStorage(new StopWatch());
        afterRestart.setFile(new File(folder, "branolio-timer.json"));
        assertEquals("Design work", afterRestart.loadState().getStopWatch().getActiveSession().getDescription());

        // 10 minutes discarded from a session started 30 minutes ago leave 20 minutes, checked
        // within five seconds.
        whenShown(DiscardTimeDialog.class, dialog -> find(dialog.getContentPane(), JSpinner.class).setValue(10));
        SwingUtilities.invokeAndWait(() -> ActionManager.getInstance().getAction(ActionIds.TIMER_DISCARD_TIME).actionPerformed(null));
        long elapsed = stopWatch.getActiveSession().getElapsedTime();
        assertTrue(Math.abs(elapsed - 20 * 60 * 1000L) < 5000, "" + elapsed);
    }
}
