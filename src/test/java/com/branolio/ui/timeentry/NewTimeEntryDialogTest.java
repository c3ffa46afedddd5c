/*
 * Builds a repository from nothing, with a business, an admin person, a client, a project and a
 * task assigned to the admin. It then drives the new time entry dialog on the event thread. A
 * helper thread declines each question dialog and records its message. A finish an hour before the
 * start must raise exactly one question and store nothing; a finish an hour after the start is
 * then accepted. After reopening, the single stored entry has 3600 seconds elapsed.
 */
package com.branolio.ui.timeentry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.expense.NewExpenseDialogTest;

import java.io.File;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The new time entry dialog with start and finish typed: a finish before the start is refused, a later one stored. */
class NewTimeEntryDialogTest {

    /**
     * One hour in milliseconds, as a long so the Date arithmetic below stays in long.
     */
    static final long HOUR = 3600 * 1000L;

    @Test
    void aFinishBeforeTheStartIsRefusedAndALaterOneStored(@TempDir File folder) throws Exception {
        // Settings are registered and given a file in the temporary folder before any value is
        // set.
        AppSettings.getInstance().registerAll(com.branolio.config.AppSettings.allSettings);
        AppSettings.getInstance().setFile(new File(folder, "branolio.properties"));
        // Fixes the add-time method under which the dialog is built, so the test does not depend
        // on a stored preference.
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.addTimeMethod, AddTimeMethod.DURATION);
        Repository repository = Repository.getInstance();
        // Create, migrate and open run in this order; the login "admin" matches the person added
        // below.
        repository.create(folder);
        repository.migrate(folder, null);
        repository.open(folder, "admin", true);
        // Stays null until the thread starts, so finally only interrupts a thread that exists.
        Thread decliner = null;
        try {
            DAOAccess dao = repository.getDAOAccess();
            Business business = new Business();
            business.setName("Acme");
            business.setDefaultCurrency(Currency.getInstance("USD"));
            business.getCurrencies().add(Currency.getInstance("USD"));
            business.setCreated(new Date());
            dao.getBusinessDAO().addBusiness(business);
            Person admin = new Person("admin", "Admin", "", "", true, PersonRole.ADMIN);
            dao.getPersonDAO().addPerson(business, admin);
            Client client = new Client();
            client.setName("Client A");
            dao.getClientDAO().addClient(business, client);
            Project project = new Project();
            project.setName("Website");
            dao.getProjectDAO().addProject(client, project);
            Task task = new Task("Design", "");
            // The task starts two days back, before the entry's start one day back.
            task.setStartDate(new Date(System.currentTimeMillis() - 48 * HOUR));
            dao.getTaskDAO().addTask(project, task);
            TaskAssignment assignment = new TaskAssignment();
            assignment.setPerson(admin);
            // Links the admin, the logged-in person, to the task that the dialog books time on.
            dao.getTaskAssignmentDAO().addTaskAssignment(task, assignment);

            // A copy-on-write list, because the decliner thread appends while the event thread
            // reads its size.
            List<String> asked = new CopyOnWriteArrayList<String>();
            // Reuses the expense dialog test's helper, which declines questions and records each
            // message in asked.
            decliner = NewExpenseDialogTest.declineQuestions(asked);
            Date start = new Date(System.currentTimeMillis() - 24 * HOUR);
            // invokeAndWait runs the dialog steps on the event thread and waits for them, so the
            // asserts after it see their results.
            SwingUtilities.invokeAndWait(() -> {
                NewTimeEntryDialog dialog = new NewTimeEntryDialog(null, project, task, null);
                dialog.startDateField.setSelectedDate(start);
                // A finish one hour before the start gives a negative span.
                dialog.endDateField.setSelectedDate(new Date(start.getTime() - HOUR));
                dialog.getRootPane().getDefaultButton().doClick();
                // Exactly one question, and declining it left the task without entries.
                assertEquals(1, asked.size());
                assertEquals(0, task.getTimeEntries().size());

                // Now a finish one hour after the start, a positive span of 3600 seconds.
                dialog.endDateField.setSelectedDate(new Date(start.getTime() + HOUR));
                dialog.getRootPane().getDefaultButton().doClick();
                dialog.dispose();
            });
            // Over the whole run only the negative-time question was asked; the second confirm
            // raised none.
            assertEquals(List.of(I18nSupport.getString("timeentry.message.negativetimequestion")), asked);
            // Closing and reopening makes the next check read the entry from storage.
            repository.close();
            repository.open(folder, "admin", true);
            Task loaded = repository.getDAOAccess().getBusinessDAO().getBusiness().getClients().iterator().next()
                    .getProjects().iterator().next().getTasks().iterator().next();
            assertEquals(1, loaded.getTimeEntries().size());
            TimeEntry entry = loaded.getTimeEntries().iterator().next();
            // Elapsed time is in seconds: one hour from start to finish is 3600.
            assertEquals(3600, entry.getElapsedTime());
        } finally {
            if (decliner != null) {
                // Stops the decliner so it does not outlive the test.
                decliner.interrupt();
            }
            // Runs even when an assert fails, so the repository is always closed.
            repository.close();
        }
    }
}
