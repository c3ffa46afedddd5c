/*
 * Stores a project's time entries, expenses, trips and products, and the business lists they refer
 * to, through the DAOs of a repository in a temporary folder, then closes and reopens it and
 * checks what is read back. Each test builds the same business, client and project with
 * openWithProject, reads the project again through reopen, and closes the repository in a finally
 * block so the shared instance is free for the next test.
 */
package com.branolio.repository.hsqldb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.ExpenseReimbursementStatus;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TaxRule;
import com.branolio.data.TimeEntry;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.io.File;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The records of a project (time, expenses, trips, products) and the business's lists, stored and read back after reopening. */
class ProjectRecordsTest {

    static final Currency USD = Currency.getInstance("USD");
    /**
     * A fixed instant, so dates read back can be compared for equality with the one stored.
     */
    static final Date DAY = new Date(1700000000000L);

    /** A new repository with one client and project, as the setup wizard and the client dialogs leave it. */
    private static Project openWithProject(Repository repository, File folder) throws Exception {
        // create, migrate and open run in this order on the empty folder before any data is added.
        repository.create(folder);
        repository.migrate(folder, null);
        repository.open(folder, "admin", true);
        DAOAccess dao = repository.getDAOAccess();
        Business business = new Business();
        business.setName("Acme");
        business.setDefaultCurrency(USD);
        // USD is both the default currency and in the business's list of currencies.
        business.getCurrencies().add(USD);
        business.setCreated(new Date());
        dao.getBusinessDAO().addBusiness(business);
        dao.getPersonDAO().addPerson(business, new Person("admin", "Admin", "", "", true, PersonRole.ADMIN));
        Client client = new Client();
        client.setName("Client A");
        dao.getClientDAO().addClient(business, client);
        Project project = new Project();
        project.setName("Website");
        dao.getProjectDAO().addProject(client, project);
        return project;
    }

    /**
     * Returns the first project of the first client, the only ones openWithProject adds, so the
     * checks read what the reopened repository loads.
     */
    private static Project reopen(Repository repository, File folder) throws Exception {
        repository.close();
        repository.open(folder, "admin", true);
        return repository.getDAOAccess().getBusinessDAO().getBusiness().getClients().iterator().next()
                .getProjects().iterator().next();
    }

    private static Money usd(String amount) {
        // Amounts built here are later compared with compareTo, which ignores the scale that
        // BigDecimal.equals would also compare.
        return new Money(new BigDecimal(amount), USD);
    }

    @Test
    void timeEntriesAddedEditedAndDeletedStayThatWay(@TempDir File folder) throws Exception {
        Repository repository = Repository.getInstance();
        Project project = openWithProject(repository, folder);
        DAOAccess dao = repository.getDAOAccess();
        // The repository is a shared instance, so each test closes it in finally even when an
        // assertion fails.
        try {
            Task task = new Task("Design", "");
            dao.getTaskDAO().addTask(project, task);
            TimeEntry kept = new TimeEntry(DAY, 3600, 0, "first", Tags.valueOf("web"), true, 0);
            TimeEntry dropped = new TimeEntry(DAY, 1800, 0, "second", Tags.valueOf(""), true, 0);
            dao.getTimeEntryDAO().addTimeEntry(task, kept);
            dao.getTimeEntryDAO().addTimeEntry(task, dropped);
            // The edits change the held object only; persist writes them to the store, and the
            // second entry is then removed.
            kept.setElapsedTime(4500);
            kept.setDescription("edited");
            dao.getTimeEntryDAO().persist(kept);
            dao.getTimeEntryDAO().removeTimeEntry(dropped);

            Task loaded = reopen(repository, folder).getTasks().iterator().next();
            // Only the edited entry remains, with its new 4500 seconds and description and its
            // original date and tags.
            assertEquals(1, loaded.getTimeEntries().size());
            TimeEntry entry = loaded.getTimeEntries().iterator().next();
            assertEquals(4500, entry.getElapsedTime());
            assertEquals("edited", entry.getDescription());
            assertEquals(DAY, entry.getDate());
            assertEquals("web", entry.getTags().toString());
        } finally {
            repository.close();
        }
    }

    @Test
    void anExpenseKeepsItsCategoryTaxAndReimbursement(@TempDir File folder) throws Exception {
        Repository repository = Repository.getInstance();
        Project project = openWithProject(repository, folder);
        DAOAccess dao = repository.getDAOAccess();
        try {
            Business business = dao.getBusinessDAO().getBusiness();
            ExpenseCategory travel = new ExpenseCategory("Travel", true);
            dao.getExpenseDAO().addExpenseCategory(business, travel);
            // This tax's rate is given as 20.
            Tax vat = new Tax("VAT", new BigDecimal("20"));
            dao.getTaxDAO().addTax(business, vat);
            TaxGroup group = new TaxGroup("VAT only", new TaxRule(vat));
            dao.getTaxDAO().addTaxGroup(business, group);
            // Both money values are 100.00, and R-1 is what reads back as the reference.
            Expense expense = new Expense(DAY, travel, usd("100.00"), "Train", "", "R-1", true, usd("100.00"));
            expense.setTaxGroup(group);
            // The group is set and enabled before the expense is added, so both are stored with
            // it.
            expense.setTaxGroupEnabled(true);
            expense.setReimbursementStatus(ExpenseReimbursementStatus.APPROVED);
            expense.setReimbursementDate(DAY);
            dao.getExpenseDAO().addExpense(project, expense);

            Expense loaded = reopen(repository, folder).getExpenses().iterator().next();
            assertEquals("Travel", loaded.getCategory().getName());
            // compareTo checks the value only, so 100.00 passes even if it comes back with another
            // scale.
            assertEquals(0, new BigDecimal("100.00").compareTo(loaded.getAmount().getAmount()));
            assertEquals(USD, loaded.getAmount().getCurrency());
            assertEquals("VAT only", loaded.getTaxGroup().getName());
            assertEquals("VAT", loaded.getTaxGroup().getTaxRules().iterator().next().getTax().getName());
            assertEquals(ExpenseReimbursementStatus.APPROVED, loaded.getReimbursementStatus());
            assertEquals(DAY, loaded.getReimbursementDate());
            assertEquals("R-1", loaded.getReference());
        } finally {
            repository.close();
        }
    }

    @Test
    void aTripKeepsItsRateAndDistanceUnit(@TempDir File folder) throws Exception {
        Repository repository = Repository.getInstance();
        Project project = openWithProject(repository, folder);
        DAOAccess dao = repository.getDAOAccess();
        try {
            TripRate rate = new TripRate();
            rate.setName("Car");
            rate.setDistanceUnit(DistanceUnit.MILE);
            rate.setPrice(usd("0.50"));
            rate.setEnabled(true);
            dao.getTripDAO().addTripRate(dao.getBusinessDAO().getBusiness(), rate);
            // The trip ends 3,600,000 ms, one hour, after it starts.
            Trip trip = new Trip(DAY, "Home", new Date(DAY.getTime() + 3600000L), "Office",
                    new Distance(new BigDecimal("120"), DistanceUnit.MILE), "Visit", true, rate);
            dao.getTripDAO().addTrip(project, trip);

            Trip loaded = reopen(repository, folder).getTrips().iterator().next();
            assertEquals("Car", loaded.getRate().getName());
            // assertSame checks that the rate comes back with the very same enum constant.
            assertSame(DistanceUnit.MILE, loaded.getRate().getDistanceUnit());
            assertEquals(DistanceUnit.MILE, loaded.getDistance().getUnit());
            assertEquals(0, new BigDecimal("120").compareTo(loaded.getDistance().getValue()));
            assertEquals("Home", loaded.getStartLocation());
            // 120 miles at 0.50 a mile gives a total of 60.
            assertEquals(0, new BigDecimal("60").compareTo(loaded.getTotal().getAmount()));
        } finally {
            repository.close();
        }
    }

    @Test
    void aProductKeepsItsCatalogueItem(@TempDir File folder) throws Exception {
        Repository repository = Repository.getInstance();
        Project project = openWithProject(repository, folder);
        DAOAccess dao = repository.getDAOAccess();
        try {
            Business business = dao.getBusinessDAO().getBusiness();
            // The last argument marks the item active; the retired one below passes false, so
            // after reopening only one of the two is listed as active.
            CatalogItem hosting = new CatalogItem("H-1", "Hosting", "Yearly hosting", "year", usd("80.00"), true);
            dao.getItemDAO().addCatalogItem(business, hosting);
            CatalogItem retired = new CatalogItem("H-0", "Old hosting", "", "year", usd("60.00"), false);
            dao.getItemDAO().addCatalogItem(business, retired);
            // Two years at 80.00 each, tied to the active catalogue item.
            Product product = new Product(DAY, "Hosting", hosting, "2024", new BigDecimal("2"), "year", usd("80.00"));
            dao.getProductDAO().addProduct(project, product);

            Project loadedProject = reopen(repository, folder);
            Business loadedBusiness = repository.getDAOAccess().getBusinessDAO().getBusiness();
            assertEquals(2, loadedBusiness.getCatalogItems().size());
            assertEquals(1, loadedBusiness.getCatalogItemsActive().size());
            assertEquals("H-1", loadedBusiness.getCatalogItemsActive().get(0).getCode());
            Product loaded = loadedProject.getProducts().iterator().next();
            assertEquals("H-1", loaded.getCatalogItem().getCode());
            assertEquals("year", loaded.getUnitOfMeasure());
            // 2 × 80.00 gives the stored total of 160.00.
            assertEquals(0, new BigDecimal("160.00").compareTo(loaded.getTotal().getAmount()));
        } finally {
            repository.close();
        }
    }
}
