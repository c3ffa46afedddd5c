/*
 * Creates, edits, categorises, tags, assigns and moves tasks through the program's dialogs against
 * a repository in a temporary folder. Each test seeds data through DAOAccess, performs the UI step
 * inside invokeAndWait by setting dialog fields and clicking the default button, and then reopens
 * the repository with TestRepository.reopen to check what was persisted. Option panes are answered
 * by a thread from TestRepository.answer, interrupted in finally. One test also switches the look
 * and feel and restores the earlier one afterwards. tagBox finds a tag's tristate box in the tag
 * dialog the same way the project tests find buttons.
 */
package com.branolio.ui.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.data.TimeEntry;
import com.branolio.data.TimeRoundingRule;
import com.branolio.data.QuantityType;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.ui.ModalDialogs;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.util.lookandfeel.LookAndFeelManager;
import com.jidesoft.swing.TristateCheckBox;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tasks with billing and completion, and moving them between projects, through the program's dialogs. */
class TaskJobsTest {

    /**
     * Closes the singleton repository so the next test starts from its own folder.
     */
    @AfterEach
    void close() {
        Repository.getInstance().close();
    }

    @Test
    void aBillableTaskIsAddedCompletedAndMovedToAProjectThatBillsNothing(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        DAOAccess dao = repository.getDAOAccess();
        Client client = new Client("Client A");
        dao.getClientDAO().addClient(repository.getData(), client);
        Project website = new Project();
        website.setName("Website");
        website.setBillable(true);
        // The project's task price is a USD amount built from the currency alone; the task sets
        // its own price of 80.
        website.setTaskPrice(Money.valueOf(Currency.getInstance("USD")));
        dao.getProjectDAO().addProject(client, website);
        Project internal = new Project();
        internal.setName("Internal");
        internal.setBillable(false);
        internal.setTaskPrice(Money.valueOf(Currency.getInstance("USD")));
        dao.getProjectDAO().addProject(client, internal);

        SwingUtilities.invokeAndWait(() -> {
            // A billable task priced at 80 USD is created on the billable Website project.
            NewTaskDialog create = new NewTaskDialog(null, website, null);
            create.nameField.setText("Design");
            create.billableCheckBox.setSelected(true);
            create.priceField.setMoney(Money.valueOf(new BigDecimal("80"), Currency.getInstance("USD")));
            create.getRootPane().getDefaultButton().doClick();
        });
        // Read from the in-memory project, where the dialog placed the new task, so a time entry
        // can be attached before reopening.
        Task task = website.getTasks().iterator().next();
        // The elapsed time of 3600 is checked unchanged after the move, while its billable flag is
        // expected to change.
        dao.getTimeEntryDAO().addTimeEntry(task, new TimeEntry(new Date(), 3600));

        Business business = TestRepository.reopen(folder);
        task = TestRepository.project(business, "Website").getTasks().iterator().next();
        assertTrue(task.isBillable());
        // compareTo ignores scale, so 80 and 80.00 count as equal where equals would not.
        assertEquals(0, new BigDecimal("80").compareTo(task.getRegularPrice().getAmount()));
        // No assignee was picked in the dialog, yet the task ends up assigned to the "admin" user.
        assertEquals(Arrays.asList("admin"), Arrays.asList(task.getAssignees().iterator().next().getUsername()));
        Task added = task;
        SwingUtilities.invokeAndWait(() -> {
            // Ticking completed and confirming is expected to set both the flag and a completed
            // date.
            EditTaskDialog edit = new EditTaskDialog(null, added);
            edit.completedCheckBox.setSelected(true);
            edit.getRootPane().getDefaultButton().doClick();
        });

        business = TestRepository.reopen(folder);
        task = TestRepository.project(business, "Website").getTasks().iterator().next();
        assertTrue(task.isCompleted());
        assertNotNull(task.getCompletedDate());
        Task completed = task;
        Project target = TestRepository.project(business, "Internal");
        SwingUtilities.invokeAndWait(() -> {
            // The completed task is moved to Internal, whose project is not billable.
            MoveTasksDialog move = new MoveTasksDialog(null, Arrays.asList(completed), Repository.getInstance().getDAOAccess());
            ModalDialogs.projectLabel(move.getContentPane()).setProject(target);
            move.getRootPane().getDefaultButton().doClick();
        });

        business = TestRepository.reopen(folder);
        assertTrue(TestRepository.project(business, "Website").getTasks().isEmpty());
        task = TestRepository.project(business, "Internal").getTasks().iterator().next();
        assertEquals("Design", task.getName());
        // After the move both the task and its time entry lose their billable flag, while the
        // elapsed time is kept.
        assertFalse(task.isBillable());
        assertFalse(task.getTimeEntries().iterator().next().isBillable());
        assertEquals(3600, task.getTimeEntries().iterator().next().getElapsedTime());
    }

    /**
     * Depth first, returns the first tristate box whose text equals the tag, or null if none
     * matches.
     */
    private static TristateCheckBox tagBox(Container container, String tag) {
        for (Component component : container.getComponents()) {
            TristateCheckBox found = component instanceof TristateCheckBox && tag.equals(((TristateCheckBox) component).getText())
                    ? (TristateCheckBox) component : component instanceof Container ? tagBox((Container) component, tag) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void editingACategoryKeepsItsOwnUnitOfMeasure(@TempDir File folder) throws Exception {
        TestRepository.createAndOpen(folder);
        // The unit of measure "session" differs from the HOUR quantity type, which is what the two
        // dialogs must leave alone.
        TaskCategory coaching = new TaskCategory("Coaching", "", true, true, TimeRoundingRule.DEFAULT_TIME_ROUNDING,
                QuantityType.HOUR, "session", Money.valueOf(new BigDecimal("90"), Currency.getInstance("USD")));

        // Done in the task category dialogs of both business settings, with nothing changed.
        SwingUtilities.invokeAndWait(() -> {
            // Both dialogs are confirmed without touching any field; the second is also offered a
            // unit list that contains "session".
            new EditCategoryDialog(null, coaching, new TaskCategoryTable(), true).getRootPane().getDefaultButton().doClick();
            assertEquals("session", coaching.getUnitOfMeasure());
            new EditTaskCategoryDialog(null, coaching, new TaskCategoryTable(), true, Arrays.asList("session", "hour"))
                    .getRootPane().getDefaultButton().doClick();
            assertEquals("session", coaching.getUnitOfMeasure());
        });
    }

    @Test
    void aNewTaskIsTickedCompletedBeforeItsProjectIsChosen(@TempDir File folder) throws Exception {
        TestRepository.createAndOpen(folder);
        SwingUtilities.invokeAndWait(() -> {
            // No project is given; ticking completed alone must fill in a completed date.
            NewTaskDialog create = new NewTaskDialog(null, null, null);
            create.completedCheckBox.setSelected(true);
            assertNotNull(create.completedDateField.getSelectedDate());
            // Disposed by hand because no button closes it.
            create.dispose();
        });
    }

    @Test
    void tasksTakeTheirCategoryAndAreTaggedAndAssignedUnderTheProgramsTheme(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        DAOAccess dao = repository.getDAOAccess();
        Business business = repository.getData();
        Person ann = new Person("ann", "Ann", "ann@example.com", "", true, PersonRole.COWORKER);
        dao.getPersonDAO().addPerson(business, ann);
        Client client = new Client("Client A");
        dao.getClientDAO().addClient(business, client);
        Project website = new Project();
        website.setName("Website");
        website.setBillable(true);
        website.setTaskPrice(Money.valueOf(Currency.getInstance("USD")));
        dao.getProjectDAO().addProject(client, website);
        // The category gives a price of 40 USD, which each new task is expected to take.
        TaskCategory support = new TaskCategory("Support", "Help desk", true, true, TimeRoundingRule.DEFAULT_TIME_ROUNDING,
                QuantityType.HOUR, QuantityType.HOUR.toString(), Money.valueOf(new BigDecimal("40"), Currency.getInstance("USD")));
        dao.getTaskDAO().addTaskCategory(business, support);

        // The look and feel in place before the test, restored in finally.
        LookAndFeel metal = UIManager.getLookAndFeel();
        Thread answerer = TestRepository.answer(JOptionPane.NO_OPTION, null);
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Set by class name so the dialogs below are built under that theme.
                LookAndFeelManager.setLookAndFeel("com.formdev.flatlaf.FlatLightLaf");
                // The first task is left unnamed so it must take its name from the category; the
                // second keeps "Review".
                for (String name : Arrays.asList("", "Review")) {
                    NewTaskDialog create = new NewTaskDialog(null, website, null);
                    create.nameField.setText(name);
                    create.categoryComboBox.setSelectedItem(support);
                    create.tagsField.getTagsField().setText("urgent,web");
                    create.getRootPane().getDefaultButton().doClick();
                }
            });

            business = TestRepository.reopen(folder);
            // Copied into a list so the tasks can be handed to the tag dialog and one of them
            // picked by index.
            List<Task> tasks = new ArrayList<Task>(TestRepository.project(business, "Website").getTasks());
            List<String> names = new ArrayList<String>();
            for (Task task : tasks) {
                assertEquals("Support", task.getCategory().getName());
                assertEquals(0, new BigDecimal("40").compareTo(task.getRegularPrice().getAmount()));
                assertEquals(Tags.valueOf("urgent,web"), task.getTags());
                names.add(task.getName());
            }
            Collections.sort(names);
            assertEquals(Arrays.asList("Review", "Support"), names, "an empty name is taken from the category");
            Person assignee = business.getPersonByUsername("ann");
            SwingUtilities.invokeAndWait(() -> {
                TagsEditDialog tags = new TagsEditDialog(null, Repository.getInstance().getDAOAccess().getTaskDAO().getTags(), tasks,
                        Repository.getInstance().getDAOAccess());
                // Setting the urgent box to state 0 and confirming is expected to leave both tasks
                // tagged with "web" only, as the final check shows.
                tagBox(tags.getContentPane(), "urgent").setState(0);
                tags.getRootPane().getDefaultButton().doClick();
                // Whichever task comes first gets Ann; the final count only needs exactly one task
                // assigned to her.
                EditTaskDialog edit = new EditTaskDialog(null, tasks.get(0));
                edit.addAssignee(assignee);
                edit.getRootPane().getDefaultButton().doClick();
            });
        } finally {
            answerer.interrupt();
            // Restores the earlier look and feel; the checked exception this can throw is covered
            // by the method's throws clause.
            UIManager.setLookAndFeel(metal);
        }

        business = TestRepository.reopen(folder);
        int assigned = 0;
        for (Task task : TestRepository.project(business, "Website").getTasks()) {
            assertEquals(Tags.valueOf("web"), task.getTags());
            // Counts the tasks Ann is assigned to while checking that each task's tags were
            // reduced to "web".
            assigned += task.isAssignee(business.getPersonByUsername("ann")) ? 1 : 0;
        }
        assertEquals(1, assigned);
    }
}
