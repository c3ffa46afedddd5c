/*
 * Drives the real list views through their filter menus the way a user does and checks which rows
 * stay in each table. menu puts a view in a showing frame, presses the link of the named
 * ChoiceLinkPanel, and takes the popup it opens from the MenuSelectionManager. choose then clicks
 * the radio item whose text matches a translated label and reads back the rows of the view's
 * StripedTable. The status choices live in shared settings, so anyStatus puts all six back to Any
 * after each test and partway through the second one, so that a choice made earlier cannot narrow
 * a later view. All Swing work runs on the event thread through invokeAndWait.
 */
package com.branolio.ui;

import static com.branolio.ui.ModalDialogs.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.settings.Setting;
import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.data.ProjectStatus;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.expense.ExpensesPanel;
import com.branolio.ui.tasks.TaskListPanel2;
import com.branolio.ui.timeentry.TimeEntriesView;
import com.branolio.ui.trips.TripListPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client status choice of the timesheet, tasks, trips and expenses lists keeps the rows of active or of inactive clients;
 * the project status choice of the trips and expenses lists keeps those of cancelled projects; on new settings the tasks, trips
 * and expenses lists' status menus mark Any. */
class ClientStatusFilterTest {

    /**
     * Runs after each test: every status setting goes back to Any first, then the repository
     * opened through the Repository singleton is closed.
     */
    @AfterEach
    void close() {
        anyStatus();
        Repository.getInstance().close();
    }

    private static void anyStatus() {
        // The keys come from com.branolio.config.AppSettings, while the store written to is
        // com.branolio.common.settings.AppSettings; the two classes share a simple name, hence the
        // full name here.
        for (Setting setting : new Setting[] {
                com.branolio.config.AppSettings.timeEntryClientStatusFilter,
                com.branolio.config.AppSettings.taskClientStatusFilter,
                com.branolio.config.AppSettings.tripClientStatusFilter,
                com.branolio.config.AppSettings.expenseClientStatusFilter,
                com.branolio.config.AppSettings.tripProjectStatusFilter,
                com.branolio.config.AppSettings.expenseProjectStatusFilter}) {
            // Filter2.ANY is the value that, on new settings, the menus are expected to mark, so
            // resetting to it stops one test's pick from reaching the next.
            AppSettings.getInstance().setValue(setting, Filter2.ANY);
        }
    }

    /** Picks the client (or, with its name, another) status by its label from the list's menu, as a user does, and returns the rows left. */
    private static List<Object> choose(JFrame frame, Container view, String label) {
        // "client.filter" is the component name of the ChoiceLinkPanel that holds the client
        // status menu in each of these views.
        return choose(frame, view, "client.filter", label);
    }

    /** Opens the list's menu of that name, as a user does. */
    private static Container menu(JFrame frame, Container view, String choice) {
        // The view is packed into a visible frame so the popup menu has an on-screen owner to open
        // from.
        frame.setContentPane(view);
        frame.pack();
        frame.setVisible(true);
        // find returns the first ChoiceLinkPanel at any depth whose component name equals choice;
        // its first child is the link that opens the menu.
        Component link = find(view, ChoiceLinkPanel.class, choice).getComponent(0);
        // A synthetic press with one click at (1, 1) and no popup trigger; dispatchEvent delivers
        // it at once on this event thread, so the menu is open when the call returns.
        link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        // The opened popup is the first element of the selected path; if nothing opened, the path
        // is empty and indexing it throws, failing the test.
        return (Container) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    }

    private static List<Object> choose(JFrame frame, Container view, String choice, String label) {
        // Every component of the popup is cast to JRadioButtonMenuItem, so these menus are
        // expected to hold nothing else, such as separators.
        for (Component item : menu(frame, view, choice).getComponents()) {
            // label is a resource key, so it is translated before comparing; each item whose text
            // matches is clicked.
            if (((JRadioButtonMenuItem) item).getText().equals(I18nSupport.getString(label))) {
                ((JRadioButtonMenuItem) item).doClick();
            }
        }
        // A null name makes find take the first StripedTable of the view, whatever its name.
        StripedTable table = find(view, StripedTable.class, null);
        List<Object> rows = new ArrayList<Object>();
        // getRowCount and getRowValue read the table after the click, so the list holds only the
        // rows the new choice keeps, in table order.
        for (int row = 0; row < table.getRowCount(); row++) {
            rows.add(table.getRowValue(row));
        }
        return rows;
    }

    /**
     * For each of the three views and each of its four menus, the marked items must be exactly
     * one, the translated Any; the timesheet view is not part of this check.
     */
    @Test
    void onNewSettingsEachStatusMenuOfTheTasksTripsAndExpensesListsMarksAny(@TempDir File folder) throws Exception {
        Business business = TestRepository.createAndOpen(folder).getData();
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            try {
                // init fills the view from the business; the cast to Container is what menu needs
                // to place the view in the frame.
                for (View view : new View[] {new TaskListPanel2(), new TripListPanel(), new ExpensesPanel()}) {
                    view.init(business);
                    for (String choice : new String[] {"client.filter", "project.filter", "billing.filter", "service.filter"}) {
                        List<String> marked = new ArrayList<String>();
                        for (Component item : menu(frame, (Container) view, choice).getComponents()) {
                            if (((JRadioButtonMenuItem) item).isSelected()) {
                                marked.add(((JRadioButtonMenuItem) item).getText());
                            }
                        }
                        // Closes the open popup before the next menu is opened and read.
                        MenuSelectionManager.defaultManager().clearSelectedPath();
                        // The message names the view class and menu, so a failure shows which of
                        // the twelve pairs marked something else.
                        assertEquals(List.of(I18nSupport.getString("common.filter.any")), marked, view.getClass().getSimpleName() + " " + choice);
                    }
                }
            } finally {
                // Disposing in finally closes the frame even when an assertion fails.
                frame.dispose();
            }
        });
    }

    /**
     * Builds two clients, each with one project, task, time entry, trip and expense, then makes
     * the second client inactive and its project cancelled.
     */
    @Test
    void eachListKeepsTheRowsOfTheClientsOfTheChosenStatus(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        DAOAccess dao = repository.getDAOAccess();
        Business business = repository.getData();
        List<Object> records = new ArrayList<Object>();
        // records grows in the order entry, task, trip, expense per client, so indices 0 to 3
        // belong to Active and 4 to 7 to Gone; for example, 5 is Gone's task and 6 Gone's trip.
        for (String name : new String[] {"Active", "Gone"}) {
            Client client = new Client(name);
            dao.getClientDAO().addClient(business, client);
            Project project = new Project();
            project.setName(name + " site");
            dao.getProjectDAO().addProject(client, project);
            Task task = new Task(name + " task", "");
            dao.getTaskDAO().addTask(project, task);
            TimeEntry entry = new TimeEntry(new Date(), 3600, 0, name);
            dao.getTimeEntryDAO().addTimeEntry(task, entry);
            Trip trip = new Trip();
            trip.setStartTime(new Date());
            trip.setDescription(name);
            trip.setDistance(new Distance(BigDecimal.TEN, DistanceUnit.MILE));
            dao.getTripDAO().addTrip(project, trip);
            records.add(entry);
            records.add(task);
            records.add(trip);
            Money amount = Money.valueOf(BigDecimal.TEN, Currency.getInstance("USD"));
            Expense expense = new Expense(new Date(), null, amount, name, "", "", false, amount);
            dao.getExpenseDAO().addExpense(project, expense);
            records.add(expense);
        }
        // Only the client named Gone changes; Active keeps its state and its project's status.
        Client gone = business.findClient("Gone");
        gone.setActive(false);
        dao.getClientDAO().persist(gone);
        // Gone has exactly one project, so the first from its iterator is the one built in the
        // loop above.
        Project cancelled = gone.getProjects().iterator().next();
        cancelled.setStatus(ProjectStatus.CANCELLED);
        dao.getProjectDAO().persist(cancelled);

        // One event-thread block holds all the views, each fresh from init so it reads the
        // settings as they are at that point.
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            try {
                TimeEntriesView timesheet = new TimeEntriesView();
                timesheet.init(business);
                // The Active choice in the timesheet leaves only record 0, Active's time entry.
                assertEquals(List.of(records.get(0)), choose(frame, timesheet, "client.status.active"));
                TaskListPanel2 tasks = new TaskListPanel2();
                tasks.init(business);
                // The Not active choice in the tasks list leaves record 5, Gone's task.
                assertEquals(List.of(records.get(5)), choose(frame, tasks, "client.status.notactive"));
                TripListPanel trips = new TripListPanel();
                trips.init(business);
                assertEquals(List.of(records.get(2)), choose(frame, trips, "client.status.active"));
                ExpensesPanel expenses = new ExpensesPanel();
                expenses.init(business);
                assertEquals(List.of(records.get(7)), choose(frame, expenses, "client.status.notactive"));
                // Resets the client choices made above; without this the trips list would still
                // keep only Active's rows and Gone's trip, record 6, could not show.
                anyStatus();
                expenses = new ExpensesPanel();
                expenses.init(business);
                // Only Gone's project is cancelled, so the project status choice keeps record 7,
                // Gone's expense, and in the trips list record 6, Gone's trip.
                assertEquals(List.of(records.get(7)), choose(frame, expenses, "project.filter", "project.status.cancelled"));
                trips = new TripListPanel();
                trips.init(business);
                assertEquals(List.of(records.get(6)), choose(frame, trips, "project.filter", "project.status.cancelled"));
            } finally {
                frame.dispose();
            }
        });
    }
}
