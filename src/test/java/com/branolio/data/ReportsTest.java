/*
 * Builds one business once in createBusiness and runs each report type over June 2024, when all
 * its dates fall, and over January 2030, when nothing happens. Each test reads the report's list,
 * checks counts and totals worked out from the fixture, then renders the report model through a
 * template from the class path into a PDF and reads its text back with PDFBox to check that names
 * and amounts appear. Every test reads the same static business and admin.
 */
package com.branolio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.fileformat.ExportFormats;
import com.branolio.common.filter.Filter2;
import com.branolio.common.lang.Distance;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.template.Models;
import com.branolio.util.FilterRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each report over a business of two clients, three projects and their entries in June 2024: the
 * totals match the entries, a month that holds nothing gives an empty report, and the shipped
 * template exports the report to a PDF.
 */
class ReportsTest {

    static final Currency USD = Currency.getInstance("USD");
    /**
     * JUNE holds every fixture date; EMPTY is a month with no data, used to check each report's
     * empty case.
     */
    static final DateRange JUNE = DateRange.createDateRange(YearMonth.of(2024, 6));
    static final DateRange EMPTY = DateRange.createDateRange(YearMonth.of(2030, 1));

    /**
     * Shared by all tests and built once in createBusiness.
     */
    static Business business;
    static Person admin;

    @BeforeAll
    static void createBusiness() {
        // The US locale gives the $900.00 and $1,000.00 forms that the PDF text checks look for.
        Locale.setDefault(Locale.US);
        business = new Business();
        business.setName("Acme Consulting");
        business.setDefaultCurrency(USD);
        admin = new Person("admin", "Admin", "", "", true, PersonRole.ADMIN);
        business.addPerson(admin);
        TripRate rate = new TripRate();
        rate.setName("Car");
        rate.setPrice(usd("0.50"));
        business.addTripRate(rate);
        // Client A: two projects; client B: one. Each project has a task done in June of 2 h + 1 h
        // at 100 an hour, an expense of 40 and a trip of 100 km at 0.50.
        for (String[] names : new String[][] {{"Globex", "Website", "Shop"}, {"Initech", "Audit"}}) {
            Client client = new Client(names[0]);
            business.addClient(client);
            for (int i = 1; i < names.length; i++) {
                Project project = new Project();
                project.setName(names[i]);
                client.addProject(project);
                Task task = new Task("Work", "");
                // The task starts on 3 June and is completed on 28 June, both inside JUNE.
                task.setStartDate(day(3));
                task.setCompleted(true);
                task.setCompletedDate(day(28));
                task.setBillable(true);
                task.setQuantityType(QuantityType.HOUR);
                task.setRegularPrice(usd("100"));
                project.addTask(task);
                for (int hours : new int[] {2, 1}) {
                    // Entries of 2 h on 12 June and 1 h on 11 June (day 10 plus the hours) give
                    // each task 3 h, or 300 at 100 an hour; three projects give 9 h and 900.
                    TimeEntry entry = new TimeEntry(day(10 + hours), hours * 3600, 0, "", Tags.valueOf(""), true, 0);
                    entry.setCreator(admin);
                    task.addTimeEntry(entry);
                }
                // 40 for each project, so three expenses give 120.
                Expense expense = new Expense(day(12), null, usd("40"), "Train", "", "", true, usd("40"));
                expense.setCreator(admin);
                project.addExpense(expense);
                // 100 km at 0.50 is 50 a trip, so three trips give 150.
                Trip trip = new Trip(day(14), "Office", day(14), "Client", new Distance(100), "Visit", true, rate);
                trip.setCreator(admin);
                project.addTrip(trip);
            }
            // One invoice of 500 a client; Globex has paid its own.
            Invoice invoice = new Invoice(day(20), "INV-" + names[0], USD, 30);
            invoice.setExchangeRates(new HashSet<>());
            invoice.addItem(new Item("Work", null, "", BigDecimal.ONE, QuantityType.UNIT, "", usd("500")));
            client.addInvoice(invoice);
            // Only Globex has three names, so only its invoice is paid in full, on 25 June.
            if (names.length == 3) {
                invoice.addPayment(new Payment(day(25), usd("500")));
                invoice.setPaid(true);
                invoice.setPaymentDate(day(25));
            }
        }
    }

    static Date day(int dayOfJune) {
        // Midnight of the given June 2024 day in the system zone.
        return Date.from(LocalDate.of(2024, 6, dayOfJune).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    static Money usd(String amount) {
        return Money.valueOf(new BigDecimal(amount), USD);
    }

    static void assertTotal(String expected, MoneyBag bag) {
        // Compares the USD part of a money bag by value, ignoring scale, and shows the whole bag
        // in the failure message.
        assertEquals(0, new BigDecimal(expected).compareTo(bag.get(USD).getAmount()), bag.toString());
    }

    /** Exports the model through the shipped template to PDF and returns the PDF's text. */
    static String exportPdf(Object model, String template) throws Exception {
        // The template is turned into a File through its URI, so it must be found as a plain file
        // on the class path, not inside a jar.
        File file = new File(ReportsTest.class.getClassLoader().getResource("share/templates/" + template).toURI());
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Map<String, Object> params = new HashMap<>();
        params.put("creator", "test");
        ExportFormats.PDF.write(model, file, Locale.US, pdf, params);
        // The first five bytes, read as ISO-8859-1, must start with the PDF header before any text
        // is extracted.
        assertTrue(new String(pdf.toByteArray(), 0, 5, "ISO-8859-1").startsWith("%PDF"));
        try (PDDocument document = PDDocument.load(pdf.toByteArray())) {
            return new PDFTextStripper().getText(document);
        }
    }

    @Test
    void projectsReport() throws Exception {
        ProjectsReport report = new ProjectsReport(business, null, JUNE, Filter2.ANY, Filter2.ANY);
        List<Project> projects = report.filterWithActivity(report.getProjects());
        assertEquals(3, projects.size());
        // The 9 hours of all three projects show as 09:00.
        assertEquals("09:00", report.calculateElapsedTimeAsHour(projects));
        // Per project 300 time, 40 expense and 50 trip.
        assertTotal("1170", report.calculateTotal(projects));
        // The text must name a second Globex project and the other client, so more than one client
        // reaches the template.
        String text = exportPdf(Models.getModel(report, business), "projects_reports/projects.ftl");
        assertTrue(text.contains("Shop") && text.contains("Initech"), text);

        // Nothing is invoiced yet: the uninvoiced filter keeps it all, the invoiced filter nothing.
        ProjectsReport uninvoiced = new ProjectsReport(business, null, JUNE, Filter2.ANY,
                FilterRegistry.uninvoicedBillableItemFilter);
        assertTotal("1170", uninvoiced.calculateTotal(uninvoiced.getProjects()));
        ProjectsReport invoiced = new ProjectsReport(business, null, JUNE, Filter2.ANY, FilterRegistry.invoicedItemFilter);
        assertTrue(invoiced.calculateTotal(invoiced.getProjects()).isZero());

        // For January 2030 there are no projects with activity, the total is zero and the template
        // prints its empty message.
        ProjectsReport empty = new ProjectsReport(business, null, EMPTY, Filter2.ANY, Filter2.ANY);
        assertTrue(empty.filterWithActivity(empty.getProjects()).isEmpty());
        assertTrue(empty.calculateTotal(empty.getProjects()).isZero());
        assertTrue(exportPdf(Models.getModel(empty, business), "projects_reports/projects.ftl").contains("No projects."));
    }

    @Test
    void timeReport() throws Exception {
        TimeReport report = new TimeReport(business, null, null, null, JUNE, Filter2.ANY, Filter2.ANY);
        List<TimeEntry> entries = report.getTimeEntries();
        // Two time entries in each of the three projects.
        assertEquals(6, entries.size());
        // The six entries fall under the two clients.
        assertEquals(2, report.groupClients(entries).size());
        // setScale(2) gives the decimal hours two places, since BigDecimal equals also compares
        // scale with 9.00.
        assertEquals(new BigDecimal("9.00"), report.calculateElapsedTimeAsDecimal(entries).setScale(2));
        assertTotal("900", report.calculateTotal(entries));
        String text = exportPdf(Models.getModel(report, business), "time_reports/time.ftl");
        assertTrue(text.contains("Initech") && text.contains("$900.00"), text);
        assertTrue(new TimeReport(business, null, null, null, EMPTY, Filter2.ANY, Filter2.ANY).getTimeEntries().isEmpty());
    }

    @Test
    void tasksReport() throws Exception {
        TasksReport report = new TasksReport(business, null, JUNE, Filter2.ANY, Filter2.ANY);
        List<Task> tasks = report.filterWithTimeOrMoney(report.getTasks());
        // One task per project has time or money in June.
        assertEquals(3, tasks.size());
        assertEquals(new BigDecimal("9.00"), report.calculateElapsedTimeAsDecimal(tasks).setScale(2));
        // Nothing is invoiced, so the uninvoiced total is the full 900 of time; the expenses and
        // trips are not in these task totals.
        assertTotal("900", report.calculateUninvoicedTotal(tasks));
        assertTotal("900", report.calculateTotal(tasks));
        String text = exportPdf(Models.getModel(report, business), "tasks_reports/tasks.ftl");
        assertTrue(text.contains("Audit") && text.contains("$900.00"), text);
        TasksReport empty = new TasksReport(business, null, EMPTY, Filter2.ANY, Filter2.ANY);
        assertTrue(empty.filterWithTimeOrMoney(empty.getTasks()).isEmpty());
    }

    @Test
    void expensesReport() throws Exception {
        ExpensesReport report = new ExpensesReport(business, null, null, JUNE, Filter2.ANY, Filter2.ANY, Filter2.ANY);
        List<Expense> expenses = report.getExpenses();
        assertEquals(3, expenses.size());
        // Three expenses of 40 give 120.
        assertTotal("120", report.calculateTotal(expenses));
        // The three expenses fall under the two clients.
        assertEquals(2, report.groupClients(expenses).size());
        String text = exportPdf(Models.getModel(report, business), "expenses_reports/expenses.ftl");
        assertTrue(text.contains("Train"), text);
        assertTrue(new ExpensesReport(business, null, null, EMPTY, Filter2.ANY, Filter2.ANY, Filter2.ANY)
                .getExpenses().isEmpty());
    }

    @Test
    void tripsReport() throws Exception {
        TripsReport report = new TripsReport(business, null, null, JUNE, Filter2.ANY, Filter2.ANY);
        List<Trip> trips = report.getTrips();
        assertEquals(3, trips.size());
        // Three trips of 50 give 150.
        assertTotal("150", report.calculateTotal(trips));
        String text = exportPdf(Models.getModel(report, business), "trips_reports/trips.ftl");
        assertTrue(text.contains("Visit"), text);
        assertTrue(new TripsReport(business, null, null, EMPTY, Filter2.ANY, Filter2.ANY).getTrips().isEmpty());
    }

    @Test
    void salesReport() throws Exception {
        SalesReport report = new SalesReport(business, null, JUNE, JUNE, Filter2.ANY);
        List<Invoice> invoices = report.getInvoices();
        // Both invoices are dated 20 June.
        assertEquals(2, invoices.size());
        assertTotal("1000", report.calculateTotal(invoices));
        // Only Globex paid, so payments are 500, the balance is 1000 - 500 = 500 and one invoice
        // counts as paid.
        assertTotal("500", report.calculatePaymentsTotal(invoices));
        assertTotal("500", report.calculateBalance(invoices));
        assertEquals(1, report.getPaidInvoices().size());
        String text = exportPdf(Models.getModel(report, business), "sales_reports/sales.ftl");
        assertTrue(text.contains("INV-Initech") && text.contains("$1,000.00"), text);
        assertTrue(new SalesReport(business, null, EMPTY, EMPTY, Filter2.ANY).getInvoices().isEmpty());
    }
}
