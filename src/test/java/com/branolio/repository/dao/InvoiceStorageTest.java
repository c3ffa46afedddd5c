/*
 * Builds a repository in a temporary folder with one business, an admin and one client, stores
 * invoices and the work they bill through the DAOs, then reopens the repository to check what was
 * written. Each test calls open first; reopen closes and opens the same folder, fetches the DAO
 * access again and returns the client as loaded, which the tests then use in place of the one they
 * built. Work is billed either directly through the stored DAOs or on an in-memory copy that
 * SyncUtils writes back. Amounts are compared with compareTo, so a change of scale on reload does
 * not fail them.
 */
package com.branolio.repository.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Deposit;
import com.branolio.data.Expense;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.Payment;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.Task;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TaxRule;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.memory.DAOAccessMemory;

import java.io.File;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Invoices, their items, payments, deposits and taxes stored through the repository's DAOs. */
class InvoiceStorageTest {

    static final Currency USD = Currency.getInstance("USD");
    /**
     * A fixed instant, so dates read back can be compared for equality with the one stored.
     */
    static final Date DAY = new Date(1700000000000L);

    /**
     * JUnit supplies a fresh empty folder for each test, so every test's repository starts empty.
     */
    @TempDir
    File folder;
    Repository repository;
    DAOAccess dao;
    Client client;

    @BeforeAll
    static void usLocale() {
        // Sets the JVM default locale once for the whole class before any test runs, so every test
        // runs under US conventions whatever the machine's locale.
        Locale.setDefault(Locale.US);
    }

    static Money usd(String amount) {
        return Money.valueOf(new BigDecimal(amount), USD);
    }

    /** A repository as the setup wizard leaves it, with one client and an invoice for it. */
    void open() throws Exception {
        // The repository is a shared instance; create, migrate and open run in this order on the
        // empty folder before the DAO access is taken.
        repository = Repository.getInstance();
        repository.create(folder);
        repository.migrate(folder, null);
        repository.open(folder, "admin", true);
        dao = repository.getDAOAccess();
        Business business = new Business();
        business.setName("Acme");
        business.setDefaultCurrency(USD);
        business.setCreated(new Date());
        dao.getBusinessDAO().addBusiness(business);
        dao.getPersonDAO().addPerson(business, new Person("admin", "Admin", "", "", true, PersonRole.ADMIN));
        client = new Client();
        client.setName("Globex");
        // The client is added to the business as read back from the business DAO, not to the local
        // object built above.
        dao.getClientDAO().addClient(dao.getBusinessDAO().getBusiness(), client);
    }

    Client reopen() throws Exception {
        repository.close();
        repository.open(folder, "admin", true);
        // The DAO access is fetched again so later calls go through the reopened repository; the
        // first client is the only one open adds.
        dao = repository.getDAOAccess();
        return dao.getBusinessDAO().getBusiness().getClients().iterator().next();
    }

    @AfterEach
    void close() {
        // repository is still null when a test fails before open, so there is nothing to close
        // then.
        if (repository != null) {
            repository.close();
        }
    }

    Invoice newInvoice(String number) {
        Invoice invoice = new Invoice(DAY, number, USD, 30);
        // The invoice gets an empty exchange-rate set before it is added.
        invoice.setExchangeRates(new HashSet<>());
        dao.getInvoiceDAO().addInvoice(client, invoice);
        return invoice;
    }

    @Test
    void aClientsUninvoicedWorkBecomesAStoredInvoice() throws Exception {
        open();
        Business business = client.getBusiness();
        Project project = new Project();
        project.setName("Website");
        project.setBillable(true);
        dao.getProjectDAO().addProject(client, project);
        Task task = new Task("Design", "");
        task.setBillable(true);
        task.setQuantityType(QuantityType.HOUR);
        task.setRegularPrice(usd("40"));
        dao.getTaskDAO().addTask(project, task);
        // 7200 seconds is two hours, which at 40 an hour bills 80.
        TimeEntry time = new TimeEntry(DAY, 7200);
        time.setBillable(true);
        dao.getTimeEntryDAO().addTimeEntry(task, time);
        Expense expense = new Expense(DAY, null, usd("30"), "Hotel", "", "", true, usd("30"));
        dao.getExpenseDAO().addExpense(project, expense);
        TripRate rate = new TripRate();
        rate.setName("Car");
        rate.setDistanceUnit(DistanceUnit.KILOMETER);
        rate.setPrice(usd("0.5"));
        dao.getTripDAO().addTripRate(business, rate);
        // 100 km at 0.5 a kilometre bills 50.
        Trip trip = new Trip(DAY, "A", DAY, "B", new Distance(100L, DistanceUnit.KILOMETER), "", true, rate);
        dao.getTripDAO().addTrip(project, trip);
        // One unit at 20 bills 20.
        Product product = new Product(DAY, "Licence", null, "", BigDecimal.ONE, "pc", usd("20"));
        dao.getProductDAO().addProduct(project, product);

        // The editor works on a copy of the client's billable work in memory, as the new-invoice
        // dialog does, and the items dialog bills it there.
        DAOAccess memory = new DAOAccessMemory(false);
        // copyInvoice returns a draft whose client is a copy held by the memory DAO; records on it
        // are looked up by the uuid of their stored originals.
        Invoice draft = SyncUtils.copyInvoice(client, new Invoice(DAY, "2026-1", USD, 30), memory);
        Client copied = draft.getClient();
        Task copiedTask = copied.getTask(task.getUuid());
        Item service = Item.createItem(copiedTask);
        memory.getTimeEntryDAO().attachTimeEntry(service, copied.getTimeEntry(time.getUuid()));
        memory.getItemDAO().addItem(draft, service);
        memory.getItemDAO().attachItem(copiedTask, service);
        Item expenseItem = Item.createItem(copied.getExpense(expense.getUuid()));
        memory.getExpenseDAO().attachExpense(expenseItem, copied.getExpense(expense.getUuid()));
        memory.getItemDAO().addItem(draft, expenseItem);
        // The trip's item is created from its rate, and the trip itself is attached to that item
        // afterwards.
        Item tripItem = Item.createItem(copied.getTrip(trip.getUuid()).getRate());
        memory.getTripDAO().attachTrip(tripItem, copied.getTrip(trip.getUuid()));
        memory.getItemDAO().addItem(draft, tripItem);
        Item productItem = Item.createItem(copied.getProduct(product.getUuid()));
        memory.getProductDAO().attachProduct(productItem, copied.getProduct(product.getUuid()));
        memory.getItemDAO().addItem(draft, productItem);

        // Saving stores a new invoice and syncs the draft's items into it.
        Invoice invoice = new Invoice(DAY, "2026-1", USD, 30);
        invoice.setExchangeRates(new HashSet<>());
        dao.getInvoiceDAO().addInvoice(client, invoice);
        // sync writes the draft's items into the stored invoice; the checks after reopening show
        // the billed work marked as invoiced.
        SyncUtils.sync(invoice, draft, new Date(), dao);

        Client loaded = reopen();
        Invoice stored = loaded.getInvoices().iterator().next();
        // One item for each of the four kinds of work billed on the draft.
        assertEquals(4, stored.getItems().size());
        // 2 h at 40 + 30 + 100 km at 0.50 + 20
        assertEquals(0, stored.getTotal().getAmount().compareTo(new BigDecimal("180")), stored.getTotal().toString());
        assertTrue(loaded.getTimeEntry(time.getUuid()).isInvoiced());
        assertTrue(loaded.getExpense(expense.getUuid()).isInvoiced());
        assertTrue(loaded.getTrip(trip.getUuid()).isInvoiced());
        assertTrue(loaded.getProduct(product.getUuid()).isInvoiced());
        // With its only time entry billed, the task has nothing left uninvoiced.
        assertFalse(loaded.getTask(task.getUuid()).isUninvoiced(false));
    }

    @Test
    void aCancelledInvoiceStaysCancelledAndDeletingOneFreesItsWork() throws Exception {
        open();
        Project project = new Project();
        project.setName("Website");
        project.setBillable(true);
        dao.getProjectDAO().addProject(client, project);
        Task task = new Task("Design", "");
        task.setBillable(true);
        dao.getTaskDAO().addTask(project, task);
        TimeEntry time = new TimeEntry(DAY, 3600);
        time.setBillable(true);
        dao.getTimeEntryDAO().addTimeEntry(task, time);
        Invoice invoice = newInvoice("2026-2");
        Item item = Item.createItem(task);
        dao.getItemDAO().addItem(invoice, item);
        dao.getItemDAO().attachItem(task, item);
        dao.getTimeEntryDAO().attachTimeEntry(item, time);
        // The invoice holds a payment of 10 while it is cancelled and later deleted.
        dao.getPaymentDAO().addPayment(invoice, new Payment(DAY, usd("10")));

        // What CancelInvoiceAction does once confirmed.
        invoice.setCancelled(true);
        invoice.setUpdated(new Date());
        // The cancelled flag reaches the store through persist; the reopen below reads it back.
        dao.getInvoiceDAO().persist(invoice);
        client = reopen();
        Invoice stored = client.getInvoices().iterator().next();
        assertTrue(stored.isCancelled());

        // What DeleteInvoiceAction does once confirmed: the items go, the work they billed stays.
        SyncUtils.delete(stored, dao);
        client = reopen();
        assertTrue(client.getInvoices().isEmpty());
        TimeEntry kept = client.getTimeEntry(time.getUuid());
        assertFalse(kept.isInvoiced());
        assertNull(kept.getItem());
        // The task's item list is empty once its only item has gone with the deleted invoice.
        assertTrue(client.getTask(task.getUuid()).getItems().isEmpty());
    }

    @Test
    void paymentsAndDepositsLowerTheStoredBalances() throws Exception {
        open();
        Invoice invoice = newInvoice("2026-3");
        // Two units at 50 give an invoice total of 100.
        dao.getItemDAO().addItem(invoice, new Item("Work", null, "", new BigDecimal("2"), QuantityType.UNIT, "h", usd("50")));

        // A deposit on the client, then a payment taken from it as the payment dialog does.
        Deposit advance = new Deposit();
        advance.setDate(DAY);
        advance.setAmount(usd("60"));
        dao.getDepositDAO().addDeposit(client, advance);
        Payment payment = new Payment(DAY, usd("40"));
        dao.getPaymentDAO().addPayment(invoice, payment);
        Deposit used = new Deposit();
        used.setDate(DAY);
        // Taking a payment from a deposit is stored as a negative deposit of the payment's amount,
        // here -40, attached to that payment.
        used.setAmount(payment.getAmount().multiply(BigDecimal.valueOf(-1)));
        dao.getDepositDAO().addDeposit(client, used);
        dao.getDepositDAO().attachDeposit(payment, used);

        client = reopen();
        Invoice stored = client.getInvoices().iterator().next();
        // 100 billed less 40 paid leaves 60; deposits of 60 and -40 leave 20 on the client.
        assertEquals(0, stored.getBalance().getAmount().compareTo(new BigDecimal("60")), stored.getBalance().toString());
        assertEquals(0, client.getDepositsBalance().get(USD).getAmount().compareTo(new BigDecimal("20")));
        Payment storedPayment = stored.getPayments().iterator().next();
        assertEquals(used.getUuid(), storedPayment.getDeposit().getUuid());

        // The rest is paid: the balance reaches zero.
        dao.getPaymentDAO().addPayment(stored, new Payment(DAY, usd("60")));
        // Checked without reopening, so the loaded invoice already counts the new payment: 100 -
        // 40 - 60 = 0.
        assertTrue(stored.getBalance().isZero());

        // Removing the paid-from-deposit payment frees its deposit back to the client.
        // (as DeletePaymentAction does)
        Deposit storedUsed = storedPayment.getDeposit();
        // The deposit is detached from its payment before the deposit and then the payment are
        // removed.
        dao.getDepositDAO().detachDeposit(storedUsed);
        dao.getDepositDAO().removeDeposit(storedUsed);
        dao.getPaymentDAO().removePayment(storedPayment);
        client = reopen();
        // Only the payment of 60 remains, so the balance is 100 - 60 = 40, and without the -40 the
        // client's deposits are back to 60.
        assertEquals(0, client.getInvoices().iterator().next().getBalance().getAmount().compareTo(new BigDecimal("40")));
        assertEquals(0, client.getDepositsBalance().get(USD).getAmount().compareTo(new BigDecimal("60")));
    }

    @Test
    void taxesGroupsAndRulesAreStoredAndTaxTheInvoice() throws Exception {
        open();
        Business business = client.getBusiness();
        // Rates here are fractions: 0.20 and 0.05 of 100 give 20 and 5.
        Tax vat = new Tax("VAT", new BigDecimal("0.20"));
        dao.getTaxDAO().addTax(business, vat);
        Tax local = new Tax("Local", new BigDecimal("0.05"));
        dao.getTaxDAO().addTax(business, local);
        TaxGroup group = new TaxGroup(new TaxRule(vat));
        group.add(new TaxRule(local));
        dao.getTaxDAO().addTaxGroup(business, group);
        Invoice invoice = newInvoice("2026-4");
        invoice.setTaxGroup(group);
        // The invoice is persisted with its tax group before its item is added.
        dao.getInvoiceDAO().persist(invoice);
        dao.getItemDAO().addItem(invoice, new Item("Work", null, "", BigDecimal.ONE, QuantityType.UNIT, "h", usd("100")));

        client = reopen();
        business = client.getBusiness();
        assertEquals(2, business.getTaxes().size());
        Invoice stored = client.getInvoices().iterator().next();
        assertEquals(2, stored.getTaxGroup().getTaxRules().size());
        assertEquals(0, stored.getTaxesTotal().getAmount().compareTo(new BigDecimal("25")), stored.getTaxesTotal().toString());
        // 100 of work plus 25 of taxes.
        assertEquals(0, stored.getGrandTotal().getAmount().compareTo(new BigDecimal("125")));

    }

    @Test
    void anInvoiceOpenedForEditingCountsTheTaskUnitsBilledOnEachInvoiceOnce() throws Exception {
        open();
        Project project = new Project();
        project.setName("Website");
        project.setBillable(true);
        dao.getProjectDAO().addProject(client, project);
        Task task = new Task("Design", "");
        task.setBillable(true);
        task.setQuantityType(QuantityType.UNIT);
        // The task has 10 units in all to bill.
        task.setUnits(new BigDecimal("10"));
        dao.getTaskDAO().addTask(project, task);
        Invoice first = newInvoice("2026-5");
        Item four = new Item("Design", null, "", new BigDecimal("4"), QuantityType.UNIT, "pc", usd("50"));
        dao.getItemDAO().addItem(first, four);
        dao.getItemDAO().attachItem(task, four);
        Item three = new Item("Design", null, "", new BigDecimal("3"), QuantityType.UNIT, "pc", usd("50"));
        dao.getItemDAO().addItem(newInvoice("2026-6"), three);
        dao.getItemDAO().attachItem(task, three);

        // The editor works on a copy of the first invoice, as InvoiceEditorDialog does.
        Invoice draft = SyncUtils.copyInvoice(client, first, new DAOAccessMemory(false));
        // The draft is a copy of the first invoice in a memory DAO, and its client carries a copy
        // of the task under the same uuid.
        Task copied = draft.getClient().getTask(task.getUuid());
        // 10 units less 4 on the first invoice and 3 on the second leaves 3; counting the draft's
        // own 4 a second time would give -1.
        assertEquals(0, copied.getUninvoicedUnits().compareTo(new BigDecimal("3")), copied.getUninvoicedUnits().toString());
    }
}
