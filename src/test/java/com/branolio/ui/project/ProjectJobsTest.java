/*
 * Exercises project jobs through the program's dialogs and actions against a repository in a
 * temporary folder: creating, editing, duplicating, finishing, deleting, assigning members,
 * changing status under an inactive client, picking projects for a report and creating under a
 * country-less default locale. Each test seeds data through DAOAccess, runs the UI step inside
 * invokeAndWait and presses the default button or calls actionPerformed. It then reopens the
 * repository with TestRepository.reopen so every check reads persisted data. Confirmations are
 * answered by a thread from TestRepository.answer that is interrupted in finally. The helpers
 * locate a button by its localized text, press select-all or select-none in the assignment dialog,
 * and wrap a status change in its own answerer.
 */
package com.branolio.ui.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.actions.ChangeProjectStatusAction;
import com.branolio.actions.DeleteProjectAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.data.Project;
import com.branolio.data.ProjectStatus;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.ModalDialogs;
import com.branolio.ui.invitation.AssignProjectsDialog;
import com.branolio.util.FilterRegistry;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Adding, editing, duplicating, changing the status of and deleting projects, with their memberships. */
class ProjectJobsTest {

    /**
     * Closes the singleton repository so the next test's createAndOpen starts from its own folder.
     */
    @AfterEach
    void close() {
        Repository.getInstance().close();
    }

    @Test
    void aProjectWithMembersIsAddedEditedAndDuplicated(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        DAOAccess dao = repository.getDAOAccess();
        Business business = repository.getData();
        Person ann = new Person("ann", "Ann", "ann@example.com", "", true, PersonRole.COWORKER);
        dao.getPersonDAO().addPerson(business, ann);
        Client client = new Client("Client A");
        dao.getClientDAO().addClient(business, client);

        SwingUtilities.invokeAndWait(() -> {
            // A null third argument creates a new project instead of duplicating one; Ann is added
            // as its only member.
            NewProjectDialog create = new NewProjectDialog(null, client, null);
            create.nameField.setText("Website");
            create.membersList.addPerson(ann);
            create.getRootPane().getDefaultButton().doClick();
        });
        // The task is added straight through the DAO so the later duplicate has a task to copy.
        dao.getTaskDAO().addTask(TestRepository.project(business, "Website"), new Task("Design", "Page layout"));

        business = TestRepository.reopen(folder);
        Project website = TestRepository.project(business, "Website");
        // Only the first member's username is compared; the member count is checked on the copy
        // further down.
        assertEquals(Arrays.asList("ann"), Arrays.asList(website.getMembers().get(0).getUsername()));
        SwingUtilities.invokeAndWait(() -> {
            ProjectEditDialog edit = new ProjectEditDialog(null, website);
            edit.nameField.setText("Web site");
            edit.descriptionArea.setText("The shop");
            edit.getRootPane().getDefaultButton().doClick();
        });

        // An effectively final reference for the lambda, read after the edit was saved.
        Business reopened = TestRepository.reopen(folder);
        SwingUtilities.invokeAndWait(() -> {
            // Passing the edited project as the third argument makes the dialog a duplicate of it;
            // only the new name is typed.
            NewProjectDialog duplicate = new NewProjectDialog(null, reopened.findClient("Client A"),
                    TestRepository.project(reopened, "Web site"));
            duplicate.nameField.setText("Web site 2");
            duplicate.getRootPane().getDefaultButton().doClick();
        });

        business = TestRepository.reopen(folder);
        Project source = TestRepository.project(business, "Web site");
        Project copy = TestRepository.project(business, "Web site 2");
        // The source keeps its edited description and the copy inherits it, along with ACTIVE
        // status, the Design task and the one member.
        assertEquals("The shop", source.getDescription());
        assertEquals("The shop", copy.getDescription());
        assertEquals(ProjectStatus.ACTIVE, copy.getStatus());
        assertEquals("Design", copy.getTasks().iterator().next().getName());
        assertEquals(1, copy.getMembers().size());
        // Source and copy are both under Client A.
        assertEquals(2, business.findClient("Client A").getProjects().size());
    }

    @Test
    void aProjectIsFinishedWithItsTasksThenDeleted(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        DAOAccess dao = repository.getDAOAccess();
        Client client = new Client("Client A");
        dao.getClientDAO().addClient(repository.getData(), client);
        Project project = new Project();
        project.setName("Website");
        dao.getProjectDAO().addProject(client, project);
        dao.getTaskDAO().addTask(project, new Task("Design", ""));
        Project other = new Project();
        other.setName("Shop");
        dao.getProjectDAO().addProject(client, other);

        // A null list means the answers are given but the messages are not collected.
        Thread answerer = TestRepository.answer(JOptionPane.YES_OPTION, null);
        try {
            // actionPerformed is called directly with a null event, so the action must get
            // everything it needs from its constructor.
            SwingUtilities.invokeAndWait(() -> new ChangeProjectStatusAction(project, ProjectStatus.FINISHED).actionPerformed(null));
        } finally {
            answerer.interrupt();
        }
        Business business = TestRepository.reopen(folder);
        Project finished = TestRepository.project(business, "Website");
        assertEquals(ProjectStatus.FINISHED, finished.getStatus());
        // Finishing stamps a finished date and marks the project's only task completed.
        assertNotNull(finished.getFinishedDate());
        assertTrue(finished.getTasks().iterator().next().isCompleted());

        // The delete action receives its target through setArguments rather than its constructor.
        DeleteProjectAction delete = new DeleteProjectAction();
        delete.setArguments(new Object[] {finished});
        // A new answerer is needed because the previous one was interrupted.
        answerer = TestRepository.answer(JOptionPane.YES_OPTION, null);
        try {
            SwingUtilities.invokeAndWait(() -> delete.actionPerformed(null));
        } finally {
            answerer.interrupt();
        }
        business = TestRepository.reopen(folder);
        // Only Shop is left, and the size check confirms it is the sole project.
        assertEquals(Arrays.asList("Shop"),
                Arrays.asList(business.findClient("Client A").getProjects().iterator().next().getName()));
        assertEquals(1, business.findClient("Client A").getProjects().size());
    }

    /**
     * Searches depth first for the first button whose text equals the localized string for key and
     * returns null if there is none. A button that does not match is still searched inside, since
     * every Swing button is also a Container.
     */
    private static AbstractButton button(Container container, String key) {
        for (Component component : container.getComponents()) {
            AbstractButton found = component instanceof AbstractButton && I18nSupport.getString(key).equals(((AbstractButton) component).getText())
                    ? (AbstractButton) component : component instanceof Container ? button((Container) component, key) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the assignment dialog for the person, presses the button labelled by selectKey, then
     * confirms, all in one event-thread call.
     */
    private static void assignAll(Person person, String selectKey) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            AssignProjectsDialog assign = new AssignProjectsDialog(null, person);
            button(assign.getContentPane(), selectKey).doClick();
            assign.getRootPane().getDefaultButton().doClick();
        });
    }

    @Test
    void aCoworkerIsMadeAMemberOfEveryProjectThenOfNone(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        DAOAccess dao = repository.getDAOAccess();
        Business business = repository.getData();
        dao.getPersonDAO().addPerson(business, new Person("ann", "Ann", "ann@example.com", "", true, PersonRole.COWORKER));
        Client client = new Client("Client A");
        dao.getClientDAO().addClient(business, client);
        for (String name : Arrays.asList("Website", "Shop")) {
            Project project = new Project();
            project.setName(name);
            dao.getProjectDAO().addProject(client, project);
        }

        // Ann is taken from the in-memory business, whose data matches the freshly created
        // repository.
        assignAll(business.getPersonByUsername("ann"), "common.action.select_all");
        business = TestRepository.reopen(folder);
        // Ann is fetched again from the reopened business so the membership checks use the objects
        // read from disk.
        Person ann = business.getPersonByUsername("ann");
        assertTrue(TestRepository.project(business, "Website").isMember(ann));
        assertTrue(TestRepository.project(business, "Shop").isMember(ann));

        assignAll(ann, "common.action.select_none");
        business = TestRepository.reopen(folder);
        assertFalse(TestRepository.project(business, "Website").isMember(business.getPersonByUsername("ann")));
        assertFalse(TestRepository.project(business, "Shop").isMember(business.getPersonByUsername("ann")));
    }

    /**
     * The answer can be an option constant or, as in the test below, the localized text of a
     * button.
     */
    private static void changeStatus(Project project, ProjectStatus status, Object answer) throws Exception {
        Thread answerer = TestRepository.answer(answer, null);
        try {
            SwingUtilities.invokeAndWait(() -> new ChangeProjectStatusAction(project, status).actionPerformed(null));
        } finally {
            answerer.interrupt();
        }
    }

    @Test
    void aProjectOfAnInactiveClientChangesStatusOnlyWhenTheClientIsActivatedAgain(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        Client client = new Client("Client A");
        // The client is stored inactive, so changing the status of its project raises a question
        // first.
        client.setActive(false);
        repository.getDAOAccess().getClientDAO().addClient(repository.getData(), client);
        Project project = new Project();
        project.setName("Website");
        repository.getDAOAccess().getProjectDAO().addProject(client, project);

        // Declining leaves the in-memory project ACTIVE, so nothing was changed.
        changeStatus(project, ProjectStatus.SUSPENDED, I18nSupport.getString("common.action.no"));
        assertEquals(ProjectStatus.ACTIVE, project.getStatus());
        // Accepting reactivates the client and applies the status change, as the checks after
        // reopening show.
        changeStatus(project, ProjectStatus.SUSPENDED, I18nSupport.getString("common.action.yes"));

        Business business = TestRepository.reopen(folder);
        assertTrue(business.findClient("Client A").isActive());
        assertEquals(ProjectStatus.SUSPENDED, TestRepository.project(business, "Website").getStatus());
    }

    @Test
    void theProjectsPickedForAReportComeOnceAfterTheFiltersChange(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        Client client = new Client("Client A");
        repository.getDAOAccess().getClientDAO().addClient(repository.getData(), client);
        for (String name : Arrays.asList("Website", "Shop")) {
            Project project = new Project();
            project.setName(name);
            repository.getDAOAccess().getProjectDAO().addProject(client, project);
        }

        // The dialog writes the chosen projects into this label, which is read once the dialog has
        // closed.
        ProjectListLabel label = new ProjectListLabel();
        SwingUtilities.invokeAndWait(() -> {
            ProjectSelectionDialog2 dialog = new ProjectSelectionDialog2(null, label, repository.getData());
            // each filter change selects every client shown
            ChoiceLinkPanel clients = ModalDialogs.find(dialog.getContentPane(), ChoiceLinkPanel.class, null);
            // Two filter changes, first to the selectable clients and then back to any, so each
            // client is selected twice; the check is that the projects still come once each.
            clients.setValue(FilterRegistry.selectableClientFilter);
            clients.setValue(Filter2.ANY);
            dialog.getRootPane().getDefaultButton().doClick();
        });
        List<String> names = new ArrayList<String>();
        for (Project project : label.getProjects()) {
            names.add(project.getName());
        }
        // Each name appears once, Shop before Website, which is not the order in which they were
        // added.
        assertEquals(Arrays.asList("Shop", "Website"), names);
    }

    @Test
    void aProjectIsAddedUnderASystemLocaleWithoutACountry(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        Client client = new Client("Client A");
        repository.getDAOAccess().getClientDAO().addClient(repository.getData(), client);

        // as the JVM gives under LANG=C.UTF-8; the client has no locale of its own
        Locale.setDefault(Locale.ENGLISH);
        try {
            SwingUtilities.invokeAndWait(() -> {
                NewProjectDialog create = new NewProjectDialog(null, client, null);
                create.nameField.setText("Website");
                create.getRootPane().getDefaultButton().doClick();
            });
        } finally {
            // Restored to US in finally, whatever happens, so later tests run under that locale.
            Locale.setDefault(Locale.US);
        }

        // The project was stored under the country-less locale and can be found after a reopen.
        assertNotNull(TestRepository.project(TestRepository.reopen(folder), "Website"));
    }
}
