package com.branolio.ui.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.project.ProjectLabel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tasks with billing and completion, and moving them between projects, through the program's dialogs. */
class TaskJobsTest {

    @AfterEach
    void close() {
        Repository.getInstance().close();
    }

    private static Project project(Business business, String name) {
        for (Project project : business.findClient("Client A").getProjects()) {
            if (project.getName().equals(name)) {
                return project;
            }
        }
        return null;
    }

    private static ProjectLabel projectLabel(Container container) {
        for (Component component : container.getComponents()) {
            ProjectLabel found = component instanceof ProjectLabel ? (ProjectLabel) component
                    : component instanceof Container ? projectLabel((Container) component) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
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
        website.setTaskPrice(Money.valueOf(Currency.getInstance("USD")));
        dao.getProjectDAO().addProject(client, website);
        Project internal = new Project();
        internal.setName("Internal");
        internal.setBillable(false);
        internal.setTaskPrice(Money.valueOf(Currency.getInstance("USD")));
        dao.getProjectDAO().addProject(client, internal);

        SwingUtilities.invokeAndWait(() -> {
            NewTaskDialog create = new NewTaskDialog(null, website, null);
            create.nameField.setText("Design");
            create.billableCheckBox.setSelected(true);
            create.priceField.setMoney(Money.valueOf(new BigDecimal("80"), Currency.getInstance("USD")));
            create.getRootPane().getDefaultButton().doClick();
        });
        Task task = website.getTasks().iterator().next();
        dao.getTimeEntryDAO().addTimeEntry(task, new TimeEntry(new Date(), 3600));

        Business business = TestRepository.reopen(folder);
        task = project(business, "Website").getTasks().iterator().next();
        assertTrue(task.isBillable());
        assertEquals(0, new BigDecimal("80").compareTo(task.getRegularPrice().getAmount()));
        assertEquals(Arrays.asList("admin"), Arrays.asList(task.getAssignees().iterator().next().getUsername()));
        Task added = task;
        SwingUtilities.invokeAndWait(() -> {
            EditTaskDialog edit = new EditTaskDialog(null, added);
            edit.completedCheckBox.setSelected(true);
            edit.getRootPane().getDefaultButton().doClick();
        });

        business = TestRepository.reopen(folder);
        task = project(business, "Website").getTasks().iterator().next();
        assertTrue(task.isCompleted());
        assertNotNull(task.getCompletedDate());
        Task completed = task;
        Project target = project(business, "Internal");
        SwingUtilities.invokeAndWait(() -> {
            MoveTasksDialog move = new MoveTasksDialog(null, Arrays.asList(completed), Repository.getInstance().getDAOAccess());
            projectLabel(move.getContentPane()).setProject(target);
            move.getRootPane().getDefaultButton().doClick();
        });

        business = TestRepository.reopen(folder);
        assertTrue(project(business, "Website").getTasks().isEmpty());
        task = project(business, "Internal").getTasks().iterator().next();
        assertEquals("Design", task.getName());
        assertFalse(task.isBillable());
        assertFalse(task.getTimeEntries().iterator().next().isBillable());
        assertEquals(3600, task.getTimeEntries().iterator().next().getElapsedTime());
    }
}
