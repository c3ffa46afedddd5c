/*
 * Each case opens a fresh repository with one business, an admin, a client and a project. It
 * writes rows through one of the program's exporters and reads them back through the matching
 * reader. Objects are compared as rows of the fields both sides keep, so lists match by value
 * rather than identity. The timesheet case also passes what was read to TimeEntryImporter.finish.
 * The iCalendar cases read into a target project through TimeEntryICalendarParser, and the last
 * case covers expenses and trips.
 */
package com.branolio.ui.thirdparty.timesheet;

import static org.junit.jupiter.api.Assertions.*;

import com.branolio.actions.ExportICalendarAction;
import com.branolio.common.lang.Distance;
import com.branolio.common.money.Money;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRange;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.thirdparty.expenses.ExpensesIOBranolioXML;
import com.branolio.ui.thirdparty.trips.TripsIOBranolioXML;

import biweekly.Biweekly;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's own timesheet, expenses and trips XML and its iCalendar export each read back,
 * through the importers' readers, with the rows that were written; read time entries are imported
 * as the timesheet wizard finishes.
 */
class ImportExportRoundTripTest {

    /**
     * A fixed instant, so dates compare as exact millisecond values; later entries are offset from
     * it by whole days of 86400000 ms.
     */
    private static final Date DAY = new Date(1700000000000L);

    @TempDir
    File folder;

    /**
     * Set in openRepositoryWithAProject and used by the helpers and every case.
     */
    private Repository repository;
    private DAOAccess dao;
    private Project project;

    @BeforeEach
    void openRepositoryWithAProject() throws Exception {
        repository = Repository.getInstance();
        // Create, migrate and open must run in this order before any data can be added.
        repository.create(folder);
        repository.migrate(folder, null);
        repository.open(folder, "admin", true);
        // The settings as the program registers them at its start. The wizard's finish backs up
        // the repository and saves the settings: both stay in the folder.
        AppSettings.getInstance().registerAll(com.branolio.config.AppSettings.allSettings);
        repository.setBackupFolder(folder);
        // The settings file sits in the temporary folder, so saving settings writes nowhere else.
        AppSettings.getInstance().setFile(new File(folder, "settings.properties"));
        dao = repository.getDAOAccess();
        // Built by hand with USD as default currency, matching the amounts used for expenses.
        Business business = new Business();
        business.setName("Acme");
        business.setDefaultCurrency(Currency.getInstance("USD"));
        business.setCreated(new Date());
        dao.getBusinessDAO().addBusiness(business);
        // The person whose username the repository was opened with.
        dao.getPersonDAO().addPerson(business, new Person("admin", "Admin", "", "", true, PersonRole.ADMIN));
        Client client = new Client();
        client.setName("Client A");
        dao.getClientDAO().addClient(business, client);
        project = new Project();
        project.setName("Website");
        dao.getProjectDAO().addProject(client, project);
    }

    @AfterEach
    void close() {
        repository.close();
    }

    /**
     * Adds two tasks and three entries on consecutive days of 5400, 1800 and 3600 seconds; only
     * the third gets the given pause. The entries are collected from the project's tasks, so their
     * order follows the tasks; rows sorts them.
     */
    private List<TimeEntry> addTimeEntries(int pause) {
        Task design = new Task("Design", "");
        dao.getTaskDAO().addTask(project, design);
        Task build = new Task("Build", "");
        dao.getTaskDAO().addTask(project, build);
        dao.getTimeEntryDAO().addTimeEntry(design, new TimeEntry(DAY, 5400, 0, "Layout"));
        dao.getTimeEntryDAO().addTimeEntry(design, new TimeEntry(new Date(DAY.getTime() + 86400000L), 1800, 0, "Review"));
        dao.getTimeEntryDAO().addTimeEntry(build, new TimeEntry(new Date(DAY.getTime() + 2 * 86400000L), 3600, pause, "Code"));
        List<TimeEntry> entries = new ArrayList<>();
        for (Task task : project.getTasks()) {
            entries.addAll(task.getTimeEntries());
        }
        return entries;
    }

    /** client|project|task|date|elapsed|description, in date order. */
    private static List<String> rows(List<TimeEntry> entries) {
        // Entries fall on distinct days, so sorting by date gives one order however a reader
        // returns them.
        return entries.stream().sorted(Comparator.comparing(TimeEntry::getDate))
                .map(e -> e.getTask().getProject().getClient().getName() + "|" + e.getTask().getProject().getName()
                        + "|" + e.getTask().getName() + "|" + e.getDate().getTime() + "|" + e.getElapsedTime()
                        + "|" + e.getDescription())
                .collect(Collectors.toList());
    }

    @Test
    void timesheetXmlReadsBackAsTheSameTimeEntriesAndABadRowFailsTheRead() throws Exception {
        // A pause of 600 on the Code entry, which rows does not cover and is checked separately.
        List<TimeEntry> entries = addTimeEntries(600);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Written to memory and read back from the same bytes.
        new TimesheetIOBranolioXML().write(entries, out);

        List<TimeEntry> read = new TimesheetIOBranolioXML().read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(rows(entries), rows(read));
        // The pause survives the round trip on its own entry.
        assertEquals(600, read.stream().filter(e -> e.getDescription().equals("Code")).findFirst().get().getPausedTime());

        // Finishing the wizard with every row ticked adds them under the tasks of the same names.
        TimeEntryTable table = new TimeEntryTable();
        // The table is filled with the entries just read, not the stored ones.
        table.setBusiness(read);
        table.selectAll();
        Map<String, Object> wizardData = new HashMap<>();
        wizardData.put("file", new File(folder, "timesheet.xml"));
        wizardData.put("table", table);
        new TimeEntryImporter().finish(wizardData);
        List<TimeEntry> stored = new ArrayList<>();
        Business business = dao.getBusinessDAO().getBusiness();
        // One client only: imported rows went to the existing client with the same name.
        assertEquals(1, business.getClients().size());
        business.getClients().iterator().next().getProjects().forEach(p -> p.getTasks().forEach(t -> stored.addAll(t.getTimeEntries())));
        // finish adds the read entries beside the originals, so each row is expected twice; both
        // lists are sorted since order across tasks is not fixed.
        List<String> twice = new ArrayList<>(rows(entries));
        twice.addAll(rows(entries));
        twice.sort(null);
        List<String> storedRows = rows(stored);
        storedRows.sort(null);
        assertEquals(twice, storedRows);

        // Replaces the first date element with text that is not a date; the read must then throw
        // rather than skip the row.
        String bad = out.toString("UTF-8").replaceFirst("<date>[^<]*</date>", "<date>yesterday</date>");
        assertThrows(Exception.class, () -> new TimesheetIOBranolioXML()
                .read(new ByteArrayInputStream(bad.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void iCalendarExportReadsBackAsTheSameTimeEntries() throws Exception {
        // An event spans its pause and iCalendar has none, so the entries here have no pause.
        List<TimeEntry> entries = addTimeEntries(0);
        File ics = new File(folder, "export.ics");
        // The calendar is built from the project's entries and written to a file for the parser to
        // read.
        Biweekly.write(ExportICalendarAction.buildCalendar(project)).go(ics);

        // Imported into a project of another client, as the iCalendar import dialog does.
        Client other = new Client();
        // The target project has the same name under another client, so the read rows differ from
        // the written ones only in the client name.
        other.setName("Client B");
        dao.getClientDAO().addClient(dao.getBusinessDAO().getBusiness(), other);
        Project target = new Project();
        target.setName("Website");
        dao.getProjectDAO().addProject(other, target);

        // Read with no date limit into the target project; the checks below show the returned
        // entries sit under that project's client.
        List<TimeEntry> read = TimeEntryICalendarParser.getTimeEntries(ics, target, DateRange.ALL_DATES);
        assertEquals(rows(entries).stream().map(r -> r.replace("Client A", "Client B")).collect(Collectors.toList()),
                rows(read));
        for (TimeEntry e : read) {
            // Each read entry carries an external id marking it as read from an iCalendar file.
            assertTrue(e.getExternalId().startsWith("icalendar:"));
        }

        // Stored as the import dialog stores them, a second read of the file finds the stored
        // entries again, which the dialog then updates instead of adding them twice.
        for (TimeEntry e : read) {
            // Looks up the target task by the read task's id; the first entry of a task creates it
            // and later entries reuse it.
            Task task = target.getTask(e.getTask().getUuid());
            if (task == null) {
                task = new Task();
                task.copyFrom(e.getTask());
                dao.getTaskDAO().addTask(target, task);
            }
            dao.getTimeEntryDAO().addTimeEntry(task, e);
        }
        List<String> stored = new ArrayList<>();
        // The ids of every entry now stored under the target project.
        target.getTasks().forEach(t -> t.getTimeEntries().forEach(e -> stored.add(e.getUuid().toString())));
        // A second read of the same file, whose entry ids should equal those just stored.
        List<String> again = TimeEntryICalendarParser.getTimeEntries(ics, target, DateRange.ALL_DATES).stream()
                .map(e -> e.getUuid().toString()).collect(Collectors.toList());
        stored.sort(null);
        again.sort(null);
        assertEquals(stored, again);
    }

    @Test
    void aWeeklyICalendarEventGivenByDurationReadsAsOneEntryPerOccurrence() throws Exception {
        // A calendar's own file: a weekly one-hour meeting whose length is a DURATION, not a DTEND.
        File ics = new File(folder, "calendar.ics");
        // Lines end with CRLF; three weekly occurrences of one hour each, given by DURATION rather
        // than an end time.
        Files.write(ics.toPath(), String.join("\r\n", "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//Test//EN",
                "BEGIN:VEVENT", "UID:weekly-1", "DTSTAMP:20231101T090000Z", "SUMMARY:Meeting",
                "DTSTART:20231106T090000Z", "DURATION:PT1H", "RRULE:FREQ=WEEKLY;COUNT=3", "END:VEVENT",
                "END:VCALENDAR", "").getBytes(StandardCharsets.UTF_8));

        List<TimeEntry> read = TimeEntryICalendarParser.getTimeEntries(ics, project, DateRange.ALL_DATES);
        // One entry per occurrence, three as COUNT=3 gives.
        assertEquals(3, read.size());
        for (TimeEntry e : read) {
            // Each occurrence lasts PT1H, so 3600 seconds.
            assertEquals(3600, e.getElapsedTime());
        }
    }

    @Test
    void expensesAndTripsXmlReadBackWithTheSameRows() throws Exception {
        Currency usd = Currency.getInstance("USD");
        ExpenseCategory travel = new ExpenseCategory();
        travel.setName("Travel");
        // The category must be stored before an expense can refer to it.
        dao.getExpenseDAO().addExpenseCategory(dao.getBusinessDAO().getBusiness(), travel);
        Money amount = new Money(new BigDecimal("12.50"), usd);
        dao.getExpenseDAO().addExpense(project, new Expense(DAY, travel, amount, "Taxi", "late", "R-1", false, amount));
        Money lunch = new Money(new BigDecimal("8.00"), usd);
        // A second expense without a category, so an empty category is round-tripped too.
        dao.getExpenseDAO().addExpense(project, new Expense(DAY, null, lunch, "Lunch", "", "", false, lunch));
        // Copied into a list because write takes a List.
        List<Expense> expenses = new ArrayList<>(project.getExpenses());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExpensesIOBranolioXML().write(expenses, out);
        List<Expense> readExpenses = new ExpensesIOBranolioXML().read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(expenseRows(expenses), expenseRows(readExpenses));

        // Two trips starting at the same instant and ending one and two hours later, with
        // distances 42 and 40.
        dao.getTripDAO().addTrip(project, new Trip(DAY, "Office", new Date(DAY.getTime() + 3600000L), "Client",
                new Distance(42), "Visit", false, null));
        dao.getTripDAO().addTrip(project, new Trip(DAY, "Client", new Date(DAY.getTime() + 7200000L), "Office",
                new Distance(40), "Back", false, null));
        // Copied into a list because write takes a List.
        List<Trip> trips = new ArrayList<>(project.getTrips());
        out = new ByteArrayOutputStream();
        new TripsIOBranolioXML().write(trips, out);
        List<Trip> readTrips = new TripsIOBranolioXML().read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(tripRows(trips), tripRows(readTrips));
    }

    /**
     * Each expense as client|project|date|category|amount|total|description|reference, sorted; an
     * empty string stands for no category.
     */
    private static List<String> expenseRows(List<Expense> expenses) {
        return expenses.stream()
                .map(e -> e.getProject().getClient().getName() + "|" + e.getProject().getName() + "|"
                        + e.getDate().getTime() + "|" + (e.getCategory() == null ? "" : e.getCategory().getName())
                        + "|" + e.getAmount() + "|" + e.getTotal() + "|" + e.getDescription() + "|" + e.getReference())
                .sorted().collect(Collectors.toList());
    }

    /**
     * Each trip as client|project|start|end|from|to|distance|description, sorted so read order
     * does not matter.
     */
    private static List<String> tripRows(List<Trip> trips) {
        return trips.stream()
                .map(t -> t.getProject().getClient().getName() + "|" + t.getProject().getName() + "|"
                        + t.getStartTime().getTime() + "|" + t.getEndTime().getTime() + "|" + t.getStartLocation()
                        + "|" + t.getEndLocation() + "|" + t.getDistance() + "|" + t.getDescription())
                .sorted().collect(Collectors.toList());
    }
}
