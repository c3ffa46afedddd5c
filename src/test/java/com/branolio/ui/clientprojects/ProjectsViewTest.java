/*
 * Tests the projects views against a repository filled through the DAOs. The first test fills a
 * ProjectsPanel with clients, checks the rows and the rendered total time, narrows the table by
 * search text and by the status ChoiceLinkPanel, then shows that a new panel starts with the
 * status choice left by the first. The second puts a ProjectTreePanel in a visible frame, opens
 * its menu by pressing its buttons, clicks the finished status item found in any open window, and
 * reads the project nodes from the expanded tree. Both end by setting the status choice back to
 * Any so later tests start unfiltered.
 */
package com.branolio.ui.clientprojects;

import static com.branolio.ui.ModalDialogs.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.SearchField;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.ProjectStatus;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.project.ProjectContainerPanel;
import com.branolio.ui.projecttree.ProjectTreePanel;
import com.branolio.util.FilterRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The projects table with its status filter and search, as the projects view shows it. */
class ProjectsViewTest {

    @AfterEach
    void close() {
        Repository.getInstance().close();
    }

    /**
     * Names are sorted so the checks do not depend on the order of the table rows.
     */
    private static List<String> names(ProjectTable table) {
        List<String> names = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            names.add(((Project) table.getRowValue(row)).getName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Returns the project so the caller can add tasks to it.
     */
    private static Project addProject(DAOAccess dao, Client client, String name, ProjectStatus status) {
        Project project = new Project();
        project.setName(name);
        project.setStatus(status);
        dao.getProjectDAO().addProject(client, project);
        return project;
    }

    @Test
    void projectsAreSearchedAndFilteredByStatusAndTheStatusChoiceIsKept(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        DAOAccess dao = repository.getDAOAccess();
        Business business = repository.getData();
        Client alpha = new Client("Alpha");
        dao.getClientDAO().addClient(business, alpha);
        Client beta = new Client("Beta");
        dao.getClientDAO().addClient(business, beta);
        // Alpha has an active Website and a finished Shop, and Beta an active Intranet, so the
        // status filter has one row to drop.
        Project website = addProject(dao, alpha, "Website", ProjectStatus.ACTIVE);
        addProject(dao, alpha, "Shop", ProjectStatus.FINISHED);
        addProject(dao, beta, "Intranet", ProjectStatus.ACTIVE);
        Task task = new Task("Design", "");
        dao.getTaskDAO().addTask(website, task);
        // The entry of 5400 on Website's task is what its total time cell must show as 01:30.
        dao.getTimeEntryDAO().addTimeEntry(task, new TimeEntry(new Date(), 5400));

        SwingUtilities.invokeAndWait(() -> {
            ProjectsPanel panel = new ProjectsPanel(new ProjectContainerPanel());
            panel.setClients(business.getClientsAsList());
            ProjectTable table = find(panel, ProjectTable.class, null);
            assertEquals(Arrays.asList("Intranet", "Shop", "Website"), names(table));
            // Website's row is found by identity, since the table order is not assumed; the loop
            // expects Website to be present.
            int row = 0;
            while (table.getRowValue(row) != website) {
                row++;
            }
            // The total time column is the first whose class is Duration.
            int column = 0;
            while (table.getColumnClass(column) != Duration.class) {
                column++;
            }
            // prepareRenderer returns the component as painted, so its text is the formatted value
            // a user sees.
            JLabel cell = (JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column);
            assertEquals("01:30", cell.getText(), "the total time of the website");

            // "sho" finds "Shop", so the search ignores case and matches part of the name.
            find(panel, SearchField.class, "searchField.filter").setText("sho");
            assertEquals(Arrays.asList("Shop"), names(table));
            // The search is cleared first, so only the status choice narrows the next result and
            // Shop, the finished project, drops out.
            find(panel, SearchField.class, "searchField.filter").setText("");
            find(panel, ChoiceLinkPanel.class, "status.filter").setValue(FilterRegistry.activeProjectFilter);
            assertEquals(Arrays.asList("Intranet", "Website"), names(table));
            panel.dispose();

            // Given only Alpha, a new panel shows just Website: Beta's Intranet is missing, and
            // Shop stays hidden because the active choice carries over from the disposed panel.
            ProjectsPanel reopened = new ProjectsPanel(new ProjectContainerPanel());
            reopened.setClients(Arrays.asList(alpha));
            assertEquals(Arrays.asList("Website"), names(find(reopened, ProjectTable.class, null)));
            // Puts the choice back to Any so it does not narrow other panels or tests.
            find(reopened, ChoiceLinkPanel.class, "status.filter").setValue(Filter2.ANY);
            reopened.dispose();
        });
    }

    @Test
    void theTreeShowsTheFinishedProjectsWhenItsMenuAsksForThem(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        DAOAccess dao = repository.getDAOAccess();
        Client alpha = new Client("Alpha");
        dao.getClientDAO().addClient(repository.getData(), alpha);
        addProject(dao, alpha, "Website", ProjectStatus.ACTIVE);
        addProject(dao, alpha, "Shop", ProjectStatus.FINISHED);

        SwingUtilities.invokeAndWait(() -> {
            // The panel sits in a packed, visible frame so the menu its buttons open has an
            // on-screen owner.
            ProjectTreePanel panel = new ProjectTreePanel(new ProjectContainerPanel());
            JFrame frame = new JFrame();
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
            try {
                panel.setBusiness(Repository.getInstance().getData());
                // Every button without an Action gets a synthetic mouse press; the menu the test
                // needs opens from one of them.
                for (JButton button : all(panel, JButton.class)) {
                    if (button.getAction() == null) {
                        button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
                    }
                }
                JRadioButtonMenuItem finished = null;
                // The popup may sit in its own window, so all open windows are searched; the last
                // item with the translated finished label is kept, and if none matches the click
                // below fails on null.
                for (Window window : Window.getWindows()) {
                    for (JRadioButtonMenuItem item : all(window, JRadioButtonMenuItem.class)) {
                        finished = item.getText().equals(I18nSupport.getString("project.status.finished")) ? item : finished;
                    }
                }
                finished.doClick();

                JTree tree = find(panel, JTree.class, null);
                List<String> names = new ArrayList<String>();
                // getRowCount is read again on each pass, so rows added by expanding a node are
                // visited too and nested project nodes are reached.
                for (int row = 0; row < tree.getRowCount(); row++) {
                    tree.expandRow(row);
                    Object node = ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
                    if (node instanceof Project) {
                        names.add(((Project) node).getName());
                    }
                }
                // With the finished choice, only Shop of Alpha's two projects is left in the tree.
                assertEquals(Arrays.asList("Shop"), names);
            } finally {
                frame.dispose();
                // Setting the project status setting back to Any keeps the finished choice from
                // reaching later tests.
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectStatusFilter, Filter2.ANY);
            }
        });
    }

    /**
     * Unlike find, which stops at the first match, this collects every component of the type,
     * depth first, including ones nested inside a match.
     */
    private static <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }
}
