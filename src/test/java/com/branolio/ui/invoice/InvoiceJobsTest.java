/*
 * Drives invoice workflows end to end against a repository created in a temporary folder. Work is
 * seeded through the DAOs, then the program's dialogs and actions run on the Swing event thread
 * while a background poller presses the default button of any modal dialog the flow opens. Each
 * test reopens the repository from disk before asserting, so the checks read what was persisted
 * rather than objects still in memory. The before-each hook registers a stub main window, and the
 * after-each hook unregisters it and closes the repository singleton, so no state carries from one
 * test to the next.
 */
package com.branolio.ui.invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.actions.CancelInvoiceAction;
import com.branolio.actions.DeleteInvoiceAction;
import com.branolio.actions.GenerateRecurringInvoiceAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRecurrence;
import com.branolio.data.Expense;
import com.branolio.data.Invoice;
import com.branolio.data.MoneyDiscount;
import com.branolio.data.Person;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.RecurringInvoice;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TaxRule;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;
import com.branolio.ui.expense.ExpenseDuplicateAction;
import com.branolio.ui.expense.NewExpenseDialog;
import com.branolio.ui.payment.NewPaymentDialog;
import com.branolio.util.dialogs.PriceDiscountField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Currency;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.threeten.extra.DayOfMonth;

/** Invoices made from a client's work, cancelled and deleted through the program's dialogs and actions. */
class InvoiceJobsTest {

    /**
     * Every amount in these tests uses this one currency, so totals can be compared without
     * conversion.
     */
    static final Currency USD = Currency.getInstance("USD");

    /**
     * Built on the event thread through invokeAndWait. The stub ignores section changes and hands
     * out a new InvoiceListPanel on each call, so code that refreshes the invoice view after a
     * save finds a panel to update.
     */
    @BeforeEach
    void mainWindow() throws Exception {
        // The saved invoice is shown in the main window's invoice list, as after Business > New invoice.
        SwingUtilities.invokeAndWait(() -> WindowManager.getInstance().register(DialogKeys.dialogKey, new MainWindow() {
            @Override
            public void setSection(ViewType view) {
            }

            @Override
            public InvoiceListPanel getInvoiceView() {
                return new InvoiceListPanel();
            }
        }));
    }

    /**
     * Runs even when a test fails, so one test's registered window and open repository never reach
     * the next test.
     */
    @AfterEach
    void close() {
        WindowManager.getInstance().unregister(DialogKeys.dialogKey);
        Repository.getInstance().close();
    }

    /**
     * Going through BigDecimal(String) keeps the value exactly as written, so "0.5" is exactly one
     * half and not a binary approximation.
     */
    static Money usd(String amount) {
        return Money.valueOf(new BigDecimal(amount), USD);
    }

    /** Presses the default button of each dialog of the given types that shows on top, as the user would, until interrupted. */
    static Thread press(Class<?>... types) {
        // Each round runs on the event thread through invokeAndWait, so the window list is read in
        // step with Swing, and then the thread sleeps 50 ms before looking again.
        Thread thread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window window : Window.getWindows()) {
                            for (Class<?> type : types) {
                                // A dialog that owns a showing window is skipped, so in a stack of
                                // modal dialogs only the topmost one is pressed. A dialog that
                                // stays showing is pressed again in later rounds.
                                if (type.isInstance(window) && window.isShowing() && !covered(window)) {
                                    // Clicked after this look round, since the click may open a modal dialog in turn.
                                    SwingUtilities.invokeLater(((JDialog) window).getRootPane().getDefaultButton()::doClick);
                                }
                            }
                        }
                    });
                    // An interrupt that arrives during this sleep or during invokeAndWait lands in
                    // the handler below and ends the loop.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    // Any other failure, such as an exception thrown inside a round, ends the
                    // poller thread.
                    throw new IllegalStateException(e);
                }
            }
        });
        // As a daemon thread, a poller that is never interrupted does not keep the JVM running.
        // Callers still interrupt it in finally blocks.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Returns true as soon as any window owned by this one is showing. For example, a dialog with
     * an open message box over it is covered.
     */
    static boolean covered(Window window) {
        for (Window owned : window.getOwnedWindows()) {
            if (owned.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search in component order. A component is tested before its children, and the
     * search does not look inside a match. Returns null when nothing matches.
     */
    static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            T found = component instanceof Container ? find((Container) component, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A taxed business whose client has 3 h of work at 50, a hosting expense of 80, 100 km at 0.50 and 2 domains at 15. */
    static Client clientWithWork(Business business) {
        DAOAccess dao = Repository.getInstance().getDAOAccess();
        // Taxes are switched on and the business saved before the tax is added. The grand totals
        // asserted later include 20 % VAT.
        business.setTaxesEnabled(true);
        dao.getBusinessDAO().persist(business);
        // The rate is a fraction, so the tax is 20 % of the net amount. On 279 that is 55.80.
        Tax vat = new Tax("VAT", new BigDecimal("0.20"));
        vat.setCreated(new Date());
        dao.getTaxDAO().addTax(business, vat);
        // The group the tax wizard makes; no default group was ever chosen.
        TaxGroup group = new TaxGroup(new TaxRule(vat));
        group.setCreated(new Date());
        dao.getTaxDAO().addTaxGroup(business, group);
        Client client = new Client();
        client.setName("Globex");
        dao.getClientDAO().addClient(business, client);
        Project project = new Project();
        project.setName("Website");
        project.setBillable(true);
        dao.getProjectDAO().addProject(client, project);
        // Each record is the admin's, as the dialogs that add them make it.
        Person admin = Repository.getInstance().getPerson();
        Date day = new Date();
        Task task = new Task("Design", "");
        task.setBillable(true);
        task.setQuantityType(QuantityType.HOUR);
        task.setRegularPrice(usd("50"));
        task.setCreator(admin);
        dao.getTaskDAO().addTask(project, task);
        // The duration is given as 3 × 3600 = 10800, the 3 h of work, which billed at 50 makes
        // 150.
        TimeEntry time = new TimeEntry(day, 3 * 3600);
        time.setBillable(true);
        time.setCreator(admin);
        dao.getTimeEntryDAO().addTimeEntry(task, time);
        Expense expense = new Expense(day, null, usd("80"), "Hosting", "", "", true, usd("80"));
        expense.setCreator(admin);
        // with tags, as the expense dialog stores them
        expense.setTags(Tags.valueOf(""));
        dao.getExpenseDAO().addExpense(project, expense);
        TripRate rate = new TripRate();
        rate.setName("Car");
        rate.setDistanceUnit(DistanceUnit.KILOMETER);
        rate.setPrice(usd("0.5"));
        dao.getTripDAO().addTripRate(business, rate);
        // 100 km on the Car rate of 0.5 per km makes a line of 50.
        Trip trip = new Trip(day, "A", day, "B", new Distance(100L, DistanceUnit.KILOMETER), "", true, rate);
        trip.setCreator(admin);
        dao.getTripDAO().addTrip(project, trip);
        // Two pieces at 15 make 30. Together with 150, 80 and 50, the net total is 310 across four
        // items.
        Product product = new Product(day, "Domain", null, "", new BigDecimal("2"), "pc", usd("15"));
        product.setCreator(admin);
        dao.getProductDAO().addProduct(project, product);
        return client;
    }

    /** Opens Business > New invoice for the client and waits until its work is offered and accepted. */
    static NewInvoiceDialog openNewInvoice(Client client) throws Exception {
        // Choosing the client offers its uninvoiced work, then its unfinished tasks: both are accepted.
        Thread presser = press(AddProjectItemsDialog.class, CompleteTasksDialog.class);
        // A one-element array, so the lambda that runs on the event thread can hand the dialog
        // back.
        NewInvoiceDialog[] dialog = new NewInvoiceDialog[1];
        try {
            SwingUtilities.invokeAndWait(() -> dialog[0] = new NewInvoiceDialog(null, client, null));
            // Waits up to 100 × 50 ms, about 5 s, for all four pieces of work to land on the
            // dialog's invoice. If fewer arrive it returns anyway, and the callers' assertions
            // then see the shortfall.
            for (int i = 0; i < 100 && dialog[0].invoice.getItems().size() < 4; i++) {
                Thread.sleep(50);
            }
        } finally {
            // Interrupted in finally, so the poller stops even when constructing the dialog
            // throws.
            presser.interrupt();
        }
        return dialog[0];
    }

    /** Business > New invoice for the client: its work is offered and accepted, then the invoice is saved. */
    static void newInvoice(Client client, String number, MoneyDiscount discount) throws Exception {
        NewInvoiceDialog dialog = openNewInvoice(client);
        SwingUtilities.invokeAndWait(() -> {
            dialog.numberField.setText(number);
            if (discount != null) {
                // The discount goes into the first PriceDiscountField found in the dialog's
                // content pane.
                find(dialog.getContentPane(), PriceDiscountField.class).setMoneyDiscount(discount);
            }
            // The default button saves the invoice. Dispose then releases the dialog whether or
            // not saving closed it.
            dialog.getRootPane().getDefaultButton().doClick();
            dialog.dispose();
        });
    }

    @Test
    void theClientsWorkBecomesAnInvoiceWithTheDefaultTaxAndADiscount(@TempDir File folder) throws Exception {
        // createAndOpen returns the open repository, and its data is the business the work is
        // attached to.
        Client client = clientWithWork(TestRepository.createAndOpen(folder).getData());
        // A 10 % percentage discount with no fixed amount: 310 × 0.9 = 279.
        newInvoice(client, "INV-1", MoneyDiscount.valueOf(true, MoneyDiscount.PERCENTAGE, new BigDecimal("0.10"), usd("0")));

        // Reopening reloads from the folder, so the lookups below read stored data.
        Client stored = TestRepository.reopen(folder).findClient("Globex");
        Invoice invoice = stored.getInvoices().iterator().next();
        assertEquals("INV-1", invoice.getNumber());
        // One invoice item for each of the time entry, expense, trip and product.
        assertEquals(4, invoice.getItems().size());
        // The business's only tax group was chosen for the new invoice.
        assertEquals(stored.getBusiness().getTaxGroups().iterator().next(), invoice.getTaxGroup());
        // (150 + 80 + 50 + 30) less 10 %, plus 20 % VAT
        assertEquals(0, invoice.getTotal().getAmount().compareTo(new BigDecimal("279")), invoice.getTotal().toString());
        assertEquals(0, invoice.getGrandTotal().getAmount().compareTo(new BigDecimal("334.80")), invoice.getGrandTotal().toString());
        // Every piece of the client's work is now tied to the invoice.
        assertFalse(stored.hasUninvoicedElements());
    }

    @Test
    void anExpenseDuplicatedEarlierInTheRunIsMarkedInvoiced(@TempDir File folder) throws Exception {
        Client client = clientWithWork(TestRepository.createAndOpen(folder).getData());
        // The client has one project holding one expense, so these are the seeded hosting expense.
        Expense hosting = client.getProjects().iterator().next().getExpenses().iterator().next();
        // Expense > Duplicate, the copy created as it stands
        ExpenseDuplicateAction duplicate = new ExpenseDuplicateAction();
        duplicate.setArguments(new Object[] {hosting});
        // The poller accepts the duplicate-expense dialog, storing the copy before the invoice is
        // made.
        Thread presser = press(NewExpenseDialog.class);
        try {
            SwingUtilities.invokeAndWait(() -> duplicate.actionPerformed(null));
        } finally {
            presser.interrupt();
        }
        newInvoice(client, "INV-3", null);

        // Checked twice: on the original object, and on the copy reloaded by its uuid after
        // reopening.
        assertTrue(hosting.isInvoiced());
        assertTrue(TestRepository.reopen(folder).findClient("Globex").getExpense(hosting.getUuid()).isInvoiced());
    }

    @Test
    void anInvoiceIsCancelledThenDeletedAndItsWorkIsFreed(@TempDir File folder) throws Exception {
        newInvoice(clientWithWork(TestRepository.createAndOpen(folder).getData()), "INV-2", null);

        // Both the cancel and the delete confirmations are answered Yes. The second argument is
        // null here, whereas other tests pass a list and assert on what it collects.
        Thread answerer = TestRepository.answer(JOptionPane.YES_OPTION, null);
        try {
            CancelInvoiceAction cancel = new CancelInvoiceAction();
            // The action is given the invoice as loaded from a fresh reopen, not the object the
            // dialog saved.
            cancel.setArguments(new Object[] {TestRepository.reopen(folder).findClient("Globex").getInvoices().iterator().next()});
            SwingUtilities.invokeAndWait(() -> cancel.actionPerformed(null));
            Invoice cancelled = TestRepository.reopen(folder).findClient("Globex").getInvoices().iterator().next();
            assertTrue(cancelled.isCancelled());

            DeleteInvoiceAction delete = new DeleteInvoiceAction();
            delete.setArguments(new Object[] {cancelled});
            // Delete runs on the object reloaded after cancelling, which carries the cancelled
            // flag.
            SwingUtilities.invokeAndWait(() -> delete.actionPerformed(null));
        } finally {
            answerer.interrupt();
        }
        Client stored = TestRepository.reopen(folder).findClient("Globex");
        assertTrue(stored.getInvoices().isEmpty());
        // Once the invoice is gone, its work counts as uninvoiced again.
        assertTrue(stored.hasUninvoicedElements());
    }

    @Test
    void aRecurringInvoiceGeneratesTheNextNumberedInvoiceAndMovesItsSchedule(@TempDir File folder) throws Exception {
        Business business = TestRepository.createAndOpen(folder).getData();
        DAOAccess dao = Repository.getInstance().getDAOAccess();
        // With numbering on, the generated invoice takes its number from the business's counter.
        business.setInvoiceNumberingEnabled(true);
        dao.getBusinessDAO().persist(business);
        Client client = new Client();
        client.setName("Globex");
        dao.getClientDAO().addClient(business, client);
        RecurringInvoice recurring = new RecurringInvoice();
        recurring.setName("Hosting");
        recurring.setCurrency(USD);
        recurring.setDueDays(14);
        recurring.setRecurrence(DateRecurrence.createMonthly(1, DayOfMonth.of(15), LocalDate.of(2026, 1, 15), null, 2));
        recurring.setCreated(new Date());
        dao.getRecurringInvoiceDAO().addRecurringInvoice(client, recurring);
        RecurringInvoiceItem hosting = new RecurringInvoiceItem();
        hosting.setName("Hosting");
        // Two units at 100 make the 200 total asserted below.
        hosting.setUnits(new BigDecimal("2"));
        hosting.setRegularPrice(usd("100"));
        dao.getRecurringInvoiceItemDAO().addRecurringInvoiceItem(recurring, hosting);
        // The number is worked out before generating. The test expects the generated invoice to
        // carry this same number, so this call must not use it up.
        String number = business.generateInvoiceNumber(client);

        // Recurring invoices > Generate: the invoice it proposes is saved as it stands.
        GenerateRecurringInvoiceAction generate = new GenerateRecurringInvoiceAction();
        generate.setArguments(new Object[] {TestRepository.reopen(folder).findClient("Globex").getRecurringInvoices().iterator().next()});
        // The poller saves the proposed invoice dialog exactly as proposed.
        Thread presser = press(NewInvoiceDialog.class);
        try {
            SwingUtilities.invokeAndWait(() -> generate.actionPerformed(null));
        } finally {
            presser.interrupt();
        }

        // The business is replaced with the reloaded one, so the counter check at the end reads
        // the stored state.
        business = TestRepository.reopen(folder);
        Client stored = business.findClient("Globex");
        Invoice invoice = stored.getInvoices().iterator().next();
        assertEquals(number, invoice.getNumber());
        assertEquals(0, invoice.getTotal().getAmount().compareTo(new BigDecimal("200")), invoice.getTotal().toString());
        // The stored Date is turned into a LocalDate through the system default zone, then
        // compared with the schedule's start day.
        assertEquals(LocalDate.of(2026, 1, 15), invoice.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        RecurringInvoice schedule = stored.getRecurringInvoices().iterator().next();
        assertEquals(1, schedule.getInvoices().size());
        // After one generation, the schedule's next date is one month after its start day, still
        // on day 15.
        assertEquals(LocalDate.of(2026, 2, 15), schedule.getNextDate());
        assertTrue(!number.equals(business.generateInvoiceNumber(stored)), "the numbering counter moved on");
    }

    @Test
    void theInvoiceIsExportedFromTheExportDialogToAPdfWithItsItemsAndTotals(@TempDir File folder) throws Exception {
        newInvoice(clientWithWork(TestRepository.createAndOpen(folder).getData()), "INV-4", null);
        Invoice invoice = TestRepository.reopen(folder).findClient("Globex").getInvoices().iterator().next();

        // The shipped template, in the repository's invoice template folder (File > Open folder > Invoices).
        File templates = Repository.getInstance().getInvoiceTemplatesFolder();
        templates.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("share/templates/invoices/invoice.ftl")) {
            Files.copy(in, new File(templates, "invoice.ftl").toPath());
        }

        // Invoice > Export: PDF, to a file of the user's, not opened afterwards.
        File file = new File(folder, "INV-4.pdf");
        SwingUtilities.invokeAndWait(() -> {
            InvoiceExportDialog dialog = new InvoiceExportDialog(null, invoice);
            // Every button in the dialog is visited: the radio button whose text contains "pdf" is
            // chosen, and every checkbox is cleared.
            for (Component button : all(dialog.getContentPane(), AbstractButton.class, new ArrayList<>())) {
                if (button instanceof JRadioButton && ((JRadioButton) button).getText().contains("pdf")) {
                    ((JRadioButton) button).doClick();
                } else if (button instanceof JCheckBox) {
                    ((JCheckBox) button).setSelected(false);
                }
            }
            // The first LimitedTextField in the dialog is taken as the output path.
            find(dialog.getContentPane(), LimitedTextField.class).setText(file.getPath());
            dialog.getRootPane().getDefaultButton().doClick();
            dialog.dispose();
        });

        try (PDDocument pdf = PDDocument.load(file)) {
            String text = new PDFTextStripper().getText(pdf);
            // No discount applies here: a net of 310, 20 % VAT of 62, and a total of 372, each
            // shown in dollars.
            for (String shown : new String[] {"INV-4", "Globex", "Design", "Hosting", "Domain", "$310.00", "$62.00", "$372.00"}) {
                assertTrue(text.contains(shown), shown + " in " + text);
            }
        }
    }

    /**
     * Unlike find, this collects every match and keeps searching inside matches too. Results are
     * appended to the given list, which is also returned.
     */
    static <T> List<T> all(Container container, Class<T> type, List<T> found) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                all((Container) component, type, found);
            }
        }
        return found;
    }

    @Test
    void aNumberInUseIsRefusedAfterApplyDepositCopiedIt(@TempDir File folder) throws Exception {
        Client client = clientWithWork(TestRepository.createAndOpen(folder).getData());
        // An invoice holding the number is stored directly through the DAO, with an empty set of
        // exchange rates.
        Invoice used = new Invoice(new Date(), "INV-5", USD, 30);
        used.setExchangeRates(new HashSet<>());
        Repository.getInstance().getDAOAccess().getInvoiceDAO().addInvoice(client, used);
        NewInvoiceDialog dialog = openNewInvoice(client);
        List<Object> shown = new ArrayList<>();
        // Message boxes are answered OK, and each shown message is recorded in the list.
        Thread answerer = TestRepository.answer(JOptionPane.OK_OPTION, shown);
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The used number is typed, then Apply deposit is clicked and its payment dialog closed unused.
                dialog.numberField.setText("INV-5");
                // The click below opens a modal payment dialog, and the event thread waits in its
                // nested loop. This Swing timer fires on that same thread every 100 ms and closes
                // the dialog.
                Timer closer = new Timer(100, e -> {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof NewPaymentDialog && window.isShowing()) {
                            window.dispose();
                        }
                    }
                });
                closer.start();
                // The link's listeners are called directly, so they run now on the event thread
                // instead of through the event queue.
                for (MouseListener listener : dialog.applyDepositLink.getMouseListeners()) {
                    listener.mouseClicked(new MouseEvent(dialog.applyDepositLink, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
                }
                // Stopped before saving, so the timer cannot close anything the save opens.
                closer.stop();
                // Saving with the number already in use brings up the existing-invoice message,
                // which the answerer dismisses.
                dialog.getRootPane().getDefaultButton().doClick();
                dialog.dispose();
            });
        } finally {
            answerer.interrupt();
        }

        // Exactly one message is expected: the warning for the number that is in use.
        assertEquals(List.of(I18nSupport.getStringWithFormat("invoice.message.existinginvoice", "INV-5")), shown);
        // Only the invoice stored directly remains. The refused one was never saved.
        assertEquals(1, TestRepository.reopen(folder).findClient("Globex").getInvoices().size());
    }
}
