/*
 * Stores a billable task that rounds time up in 15-minute steps, with two one-hour entries. One
 * entry is edited through the edit dialog, and the other is deleted through the delete action with
 * a Yes answer from a helper thread. Each stage reopens the repository, so the dialog and the
 * action work on loaded objects and the asserts read persisted values. Editing to 80 minutes keeps
 * 80 elapsed and stores 90 billable.
 */
package com.branolio.ui.timeentry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.data.TimeEntry;
import com.branolio.data.TimeRoundingRule;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.repository.dao.DAOAccess;

import java.io.File;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A time entry edited in its dialog and another deleted from the timesheet, under the task's rounding rule. */
class TimeEntryJobsTest {

    @AfterEach
    void close() {
        // Closes the shared repository so the next test can open its own folder.
        Repository.getInstance().close();
    }

    /**
     * The first task of the first project of "Client A"; the test adds exactly one of each.
     */
    private static Task task(Business business) {
        return business.findClient("Client A").getProjects().iterator().next().getTasks().iterator().next();
    }

    /**
     * Linear search by description; returns null when no entry matches.
     */
    private static TimeEntry entry(Task task, String description) {
        for (TimeEntry entry : task.getTimeEntries()) {
            if (entry.getDescription().equals(description)) {
                return entry;
            }
        }
        return null;
    }

    @Test
    void anEntryIsEditedAndAnotherDeletedAndTheRoundedTimeIsStored(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        AppSettings.getInstance().setFile(new File(folder, "branolio.properties"));
        // Pins the add-time method so the edit dialog does not depend on a stored preference.
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.addTimeMethod, AddTimeMethod.DEFAULT);
        DAOAccess dao = repository.getDAOAccess();
        Client client = new Client("Client A");
        dao.getClientDAO().addClient(repository.getData(), client);
        Project project = new Project();
        project.setName("Website");
        dao.getProjectDAO().addProject(client, project);
        Task task = new Task("Design", "");
        task.setBillable(true);
        // Rounds UP with the EACH calculation in steps of 15 * 60 = 900 seconds.
        task.setTimeRoundingRule(TimeRoundingRule.valueOf(TimeRoundingRule.RoundingMode.UP,
                TimeRoundingRule.RoundingCalculation.EACH, 15 * 60, 0, true));
        dao.getTaskDAO().addTask(project, task);
        TaskAssignment assignment = new TaskAssignment();
        assignment.setPerson(repository.getPerson());
        dao.getTaskAssignmentDAO().addTaskAssignment(task, assignment);
        Date start = new Date(System.currentTimeMillis() - 5 * 3600 * 1000L);
        for (String description : new String[] {"First", "Second"}) {
            // Each entry starts five hours back and lasts 3600 seconds.
            TimeEntry entry = new TimeEntry(start, 3600, 0, description);
            entry.setBillable(true);
            entry.setCreator(repository.getPerson());
            dao.getTimeEntryDAO().addTimeEntry(task, entry);
        }

        // Reopens first, so the dialog edits an entry loaded from storage.
        TimeEntry edited = entry(task(TestRepository.reopen(folder)), "First");
        SwingUtilities.invokeAndWait(() -> {
            // Passes the DAO access of the reopened repository.
            EditTimeEntryDialog dialog = new EditTimeEntryDialog(null, edited, Repository.getInstance().getDAOAccess());
            dialog.descriptionArea.setText("First, longer");
            // 80 * 60 = 4800 seconds.
            dialog.elapsedField.setDuration(80 * 60);
            dialog.getRootPane().getDefaultButton().doClick();
        });

        Task loaded = task(TestRepository.reopen(folder));
        TimeEntry stored = entry(loaded, "First, longer");
        assertEquals(80 * 60, stored.getElapsedTime());
        // 80 minutes is 5.33 steps of 15, rounded up to 6 steps = 90 minutes = 5400 seconds.
        assertEquals(90 * 60, stored.getBillableTime());
        DeleteTimeEntriesAction delete = new DeleteTimeEntriesAction();
        // The action gets the entry loaded from the reopened business.
        delete.setArguments(new Object[] {entry(loaded, "Second")});
        // Answers Yes to the confirmation the delete action shows.
        Thread answerer = TestRepository.answer(JOptionPane.YES_OPTION, null);
        try {
            SwingUtilities.invokeAndWait(() -> delete.actionPerformed(null));
        } finally {
            // Interrupted in finally, so the helper stops even if the action fails.
            answerer.interrupt();
        }

        loaded = task(TestRepository.reopen(folder));
        // Only the edited entry remains.
        assertEquals(1, loaded.getTimeEntries().size());
        assertEquals("First, longer", loaded.getTimeEntries().iterator().next().getDescription());
    }
}
