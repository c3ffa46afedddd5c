/*
 * Builds one repository for the whole class, then drives each report action through the Swing
 * event thread as a user would. The repository holds two clients with this month's time, an
 * expense, a trip and a part-paid invoice. runReport is the path every report test shares: it
 * waits for the report dialog and polls its preview until each expected text appears. It then
 * exports a PDF through the export dialog, reads it back with PDFBox, switches the first date
 * range to last year and waits for the empty message. The helpers poll the event thread every 50
 * ms, at most 200 times, so each wait gives up after about ten seconds.
 */
package com.branolio.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.fileformat.ExportFormats;
import com.branolio.common.lang.Distance;
import com.branolio.common.money.Money;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.FilterRadioPanel;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRange;
import com.branolio.data.Expense;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Payment;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.ModalDialogs;
import com.branolio.ui.expense.report.ExpensesReportAction;
import com.branolio.ui.expense.report.ExpensesReportDialog;
import com.branolio.ui.invoice.salesreport.ReportSalesAction;
import com.branolio.ui.report.projects.ProjectsReportAction;
import com.branolio.ui.taskmove.report.TasksReportAction;
import com.branolio.ui.timeentry.report.TimeReportAction;
import com.branolio.ui.trips.report.TripsReportAction;
import com.branolio.util.FilterRegistry;
import com.branolio.util.dialogs.DateRangeSelector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

/**
 * Each report from its Reports menu action over a stored repository of two clients with work of this
 * month: the dialog's preview shows the entries of its range with their totals, the export dialog
 * writes them to a PDF, and a range that holds nothing shows the report empty.
 */
class ReportJobsTest {

    /**
     * The one currency of every amount in the data; usd builds Money in it.
     */
    static final Currency USD = Currency.getInstance("USD");

    @TempDir
    static File folder;

    @BeforeAll
    static void createRepository() throws Exception {
        // The US locale fixes the formats the expected texts are written in, such as "$200.00"
        // with a period as the decimal point.
        Locale.setDefault(Locale.US);
        I18nSupport.setBundleName("branolio_i18n");
        Repository repository = TestRepository.createAndOpen(folder);
        AppSettings.getInstance().setFile(new File(folder, "branolio.properties"));
        DAOAccess dao = repository.getDAOAccess();
        Business business = repository.getData();
        Date today = new Date();
        // One trip rate of 0.50; the trip of 100 km at it gives the $50.00 that the projects and
        // trips reports expect.
        TripRate rate = new TripRate();
        rate.setName("Car");
        rate.setPrice(usd("0.50"));
        dao.getTripDAO().addTripRate(business, rate);
        // Globex: Website, 2 h at 100, an expense of 40 and 100 km at 0.50; Initech: Audit, 1 h at 100.
        for (String[] names : new String[][] {{"Globex", "Website", "2"}, {"Initech", "Audit", "1"}}) {
            Client client = new Client(names[0]);
            dao.getClientDAO().addClient(business, client);
            Project project = new Project();
            project.setName(names[1]);
            dao.getProjectDAO().addProject(client, project);
            Task task = new Task("Work", "");
            task.setStartDate(today);
            task.setBillable(true);
            task.setQuantityType(QuantityType.HOUR);
            task.setRegularPrice(usd("100"));
            dao.getTaskDAO().addTask(project, task);
            // The third name is the hours, turned into seconds: "2" gives 7200 for Globex and "1"
            // gives 3600 for Initech, at 100 an hour 200 and 100.
            TimeEntry entry = new TimeEntry(today, Integer.parseInt(names[2]) * 3600, 0, "Meeting " + names[0]);
            entry.setBillable(true);
            entry.setCreator(repository.getPerson());
            dao.getTimeEntryDAO().addTimeEntry(task, entry);
            // Only Globex, whose hours are "2", gets the expense and the trip, so Initech's Audit
            // shows time only.
            if (names[2].equals("2")) {
                Expense expense = new Expense(today, null, usd("40"), "Train", "", "", true, usd("40"));
                expense.setCreator(repository.getPerson());
                dao.getExpenseDAO().addExpense(project, expense);
                Trip trip = new Trip(today, "Office", today, "Globex", new Distance(100), "Visit", true, rate);
                trip.setCreator(repository.getPerson());
                dao.getTripDAO().addTrip(project, trip);
            }
        }
        // One invoice of 500 to Globex, of which 200 is paid.
        Invoice invoice = new Invoice(today, "INV-1", USD, 30);
        invoice.setExchangeRates(new HashSet<>());
        dao.getInvoiceDAO().addInvoice(business.findClient("Globex"), invoice);
        // One item of quantity one at 500 makes the invoice 500; the payment of 200 leaves 300
        // open, the last figure of the sales report's row.
        dao.getItemDAO().addItem(invoice, new Item("Work", null, "", BigDecimal.ONE, QuantityType.UNIT, "", usd("500")));
        dao.getPaymentDAO().addPayment(invoice, new Payment(today, usd("200")));
        // Reopening the repository from the folder makes the reports read the data as it was
        // stored.
        TestRepository.reopen(folder);
    }

    @AfterAll
    static void close() {
        // Runs once after all tests, as every test uses the one repository built above.
        Repository.getInstance().close();
    }

    static Money usd(String amount) {
        return Money.valueOf(new BigDecimal(amount), USD);
    }

    /** Puts the shipped template of the kind into the repository's templates folder of that kind. */
    static void installTemplate(File templatesFolder, String name) throws Exception {
        // The folder may not exist yet in a new repository; mkdirs does nothing if it does.
        templatesFolder.mkdirs();
        // The resource path takes the folder's own last name as the kind, so that name must match
        // a directory under share/templates on the classpath; with no such resource the stream is
        // null and Files.copy throws. Files.copy also throws if the file already exists, so each
        // kind is installed once per run.
        try (InputStream in = ReportJobsTest.class.getClassLoader()
                .getResourceAsStream("share/templates/" + templatesFolder.getName() + "/" + name)) {
            Files.copy(in, new File(templatesFolder, name).toPath());
        }
    }

    /**
     * A lookup run on the event thread by waitFor; returning null means not found yet, and waitFor
     * tries again.
     */
    interface Lookup<T> {
        T find();
    }

    /** Waits on the event thread for what the lookup finds. */
    static <T> T waitFor(Lookup<T> lookup) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        // Stops at the first non-null result or after 200 tries with 50 ms sleeps, about ten
        // seconds.
        for (int i = 0; i < 200 && found.get() == null; i++) {
            // invokeAndWait runs the lookup on the event thread, where Swing expects window state
            // to be read, and returns only once it has run.
            SwingUtilities.invokeAndWait(() -> found.set(lookup.find()));
            Thread.sleep(50);
        }
        assertTrue(found.get() != null, "nothing shown");
        return found.get();
    }

    static <T> T showing(Class<T> type) {
        // Window.getWindows also lists hidden windows, so isShowing keeps only visible ones; the
        // first match in that order is returned.
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing()) {
                return type.cast(window);
            }
        }
        return null;
    }

    /**
     * Searches depth first in component order, so the list's first selector is the first one in
     * the dialog's component tree; a selector's own children are not searched.
     */
    static void collect(Container container, List<DateRangeSelector> selectors) {
        for (Component component : container.getComponents()) {
            if (component instanceof DateRangeSelector) {
                selectors.add((DateRangeSelector) component);
            } else if (component instanceof Container) {
                collect((Container) component, selectors);
            }
        }
    }

    /** The text of the node, a space after each piece as the cells stand apart on the page. */
    static void words(Node node, StringBuilder words) {
        // Only text nodes add words, and the depth-first walk keeps document order: cells "Audit"
        // and "01:00" become "Audit 01:00 ".
        if (node.getNodeType() == Node.TEXT_NODE) {
            words.append(node.getNodeValue()).append(' ');
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            words(child, words);
        }
    }

    /** The preview's text once it holds the expected words. */
    static String preview(AbstractReportDialog dialog, String expected) throws Exception {
        // Starts empty so the contains check can run before the preview has a document.
        AtomicReference<String> text = new AtomicReference<>("");
        for (int i = 0; i < 200 && !text.get().contains(expected); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                // The browser's document stays null until the preview is rendered; the text is
                // then left as it was and the loop tries again.
                if (dialog.browser.getDocument() != null) {
                    StringBuilder words = new StringBuilder();
                    words(dialog.browser.getDocument().getDocumentElement(), words);
                    // Collapsing each run of whitespace to one space lets text split over nodes or
                    // lines match the single-spaced expected strings.
                    text.set(words.toString().replaceAll("\\s+", " "));
                }
            });
        }
        // After about ten seconds the failure shows the last text seen, which helps when only a
        // figure differs.
        if (!text.get().contains(expected)) {
            fail("'" + expected + "' not in the preview: " + text.get());
        }
        return text.get();
    }

    /**
     * Runs the action as the Reports menu does, checks the preview and the exported PDF for each of
     * the expected texts, then sets the (first) date range to last year and checks the empty report.
     */
    static void runReport(BaseAction action, String empty, String... expected) throws Exception {
        // invokeLater rather than invokeAndWait, because perform can show a modal dialog that
        // blocks until closed; this thread goes on to poll for that dialog.
        SwingUtilities.invokeLater(action::perform);
        AbstractReportDialog dialog = waitFor(() -> showing(AbstractReportDialog.class));
        try {
            for (String text : expected) {
                preview(dialog, text);
            }
            // Named after the action's class, so each report writes its own file in the shared
            // folder.
            File pdf = new File(folder, action.getClass().getSimpleName() + ".pdf");
            // Also posted with invokeLater, as the export dialog is found by polling while it is
            // shown.
            SwingUtilities.invokeLater(dialog::exportHandler);
            ReportDialogExport export = waitFor(() -> showing(ReportDialogExport.class));
            // A failed export shows its error: it is answered and reported.
            List<Object> errors = new ArrayList<>();
            Thread answerer = TestRepository.answer(JOptionPane.OK_OPTION, errors);
            try {
                // The PDF format is picked before the path and the two viewer options are set, and
                // okHandler runs last, all in one event-thread task.
                SwingUtilities.invokeAndWait(() -> {
                    export.templateProcessorButtons.get(ExportFormats.PDF).doClick();
                    export.fileTextField.setText(pdf.getPath());
                    export.openUsingDefaultViewerCheckBox.setSelected(false);
                    export.showFileOnDiskCheckBox.setSelected(false);
                    export.okHandler();
                });
            } finally {
                // Interrupted in the finally, so this happens even when okHandler throws.
                answerer.interrupt();
            }
            for (Object error : errors) {
                // Each recorded error is taken as a scroll pane over a text area, and its text
                // becomes the failure message; anything else fails on the cast.
                fail(((JTextArea) ((JScrollPane) error).getViewport().getView()).getText());
            }
            // The try-with-resources closes the PDDocument even when an assertion fails.
            try (PDDocument document = PDDocument.load(pdf)) {
                String text = new PDFTextStripper().getText(document).replaceAll("\\s+", " ");
                for (String expectedText : expected) {
                    assertTrue(text.contains(expectedText), text);
                }
            }

            SwingUtilities.invokeAndWait(() -> {
                List<DateRangeSelector> selectors = new ArrayList<>();
                collect(dialog.getContentPane(), selectors);
                // Only the first selector is changed; last year holds none of the data, all dated
                // today, and refreshHandler rebuilds the preview for the new range.
                selectors.get(0).setDateRange(DateRange.LAST_YEAR);
                dialog.refreshHandler();
            });
            preview(dialog, empty);
        } finally {
            // Disposing in the finally means a failed report leaves no showing dialog for the next
            // test's lookups to find.
            SwingUtilities.invokeAndWait(dialog::dispose);
        }
    }

    @Test
    void projectsReportNamesAMissingTemplateThenShowsEachProjectsTotals() throws Exception {
        File templates = Repository.getInstance().getProjectsReportTemplatesFolder();
        List<Object> shown = new ArrayList<>();
        // The answerer dismisses the message the action shows when no template exists, which lets
        // invokeAndWait return, and records what was shown.
        Thread answerer = TestRepository.answer(JOptionPane.CLOSED_OPTION, shown);
        try {
            SwingUtilities.invokeAndWait(() -> new ProjectsReportAction().perform());
        } finally {
            answerer.interrupt();
        }
        // Exactly one message, and its text names the path of the templates folder.
        assertEquals(1, shown.size());
        assertTrue(String.valueOf(shown.get(0)).contains(templates.getPath()), String.valueOf(shown.get(0)));

        // Installed only now, as the first half needs the folder without a template.
        installTemplate(templates, "projects.ftl");
        // Website 200 + 40 + 50, Audit 100.
        runReport(new ProjectsReportAction(), "No projects.", "Website 02:00 $200.00 $40.00 $50.00 $0.00 $290.00",
                "Audit 01:00 $100.00", "Total 03:00 $390.00");
    }

    @Test
    void timeReportShowsTheEntriesAndTheirTotal() throws Exception {
        installTemplate(Repository.getInstance().getTimeReportTemplatesFolder(), "time.ftl");
        // 2 hours plus 1 hour at 100 an hour give the total of $300.00 over 03:00.
        runReport(new TimeReportAction(), "No time entries.", "Meeting Globex 02:00", "Meeting Initech 01:00",
                "Total $300.00 03:00");
    }

    @Test
    void tasksReportShowsEachTasksUninvoicedTotal() throws Exception {
        installTemplate(Repository.getInstance().getTasksReportTemplatesFolder(), "tasks.ftl");
        // The Website task's 2 hours give $200.00; with Audit's hour the totals are 03:00 and
        // $300.00.
        runReport(new TasksReportAction(), "No tasks.", "Globex Website Work 02:00 $200.00",
                "Total 03:00 $300.00 $0.00 $300.00");
    }

    @Test
    void expensesReportShowsTheExpenses() throws Exception {
        installTemplate(Repository.getInstance().getExpensesReportTemplatesFolder(), "expenses.ftl");
        // The only expense is Globex's train ticket of 40, so both totals are $40.00.
        runReport(new ExpensesReportAction(), "No expenses.", "Globex Website Train $40.00", "Total $40.00 $40.00");
    }

    @Test
    void expensesReportOffersEachReimbursementStateOnce() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ExpensesReportDialog dialog = new ExpensesReportDialog(null, true);
            try {
                FilterRadioPanel reimbursement = ModalDialogs.find(dialog.getContentPane(), FilterRadioPanel.class,
                        "reimbursement.filter");
                // each option picks a filter of its own
                List<Filter2> picked = new ArrayList<>();
                // Clicks every radio button of the panel in turn and records the filter the panel
                // reports after each.
                for (Component component : reimbursement.getComponents()) {
                    if (component instanceof JRadioButton) {
                        ((JRadioButton) component).doClick();
                        picked.add(reimbursement.getFilter());
                    }
                }
                // A set as large as the list means no two options gave equal filters.
                assertEquals(picked.size(), new HashSet<>(picked).size(), picked.toString());
                assertTrue(picked.contains(FilterRegistry.reimbursableExpenseFilter), picked.toString());
            } finally {
                dialog.dispose();
            }
        });
    }

    @Test
    void tripsReportShowsTheTripsAndTheirDistance() throws Exception {
        installTemplate(Repository.getInstance().getTripsReportTemplatesFolder(), "trips.ftl");
        // 100 km at the rate of 0.50 give $50.00, which is also the total of the one trip.
        runReport(new TripsReportAction(), "No trips.", "Visit Office Globex 100.00 km $50.00", "Total 100.00 km $50.00");
    }

    @Test
    void salesReportShowsTheInvoicesWithWhatIsPaid() throws Exception {
        installTemplate(Repository.getInstance().getSalesReportTemplatesFolder(), "sales.ftl");
        runReport(new ReportSalesAction(), "No invoices.", "INV-1 Globex $500.00 $0.00 $200.00 $300.00");
    }
}
