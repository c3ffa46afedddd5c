/*
 * Holds the static Hibernate setup together with the queries and data upgrades that work on the
 * whole data model. init must run first: it wires the history logger into the configuration,
 * applies the connection properties and mapping resources, builds the schema and opens the session
 * factory. Every other method takes a thread-bound session from currentSession and does its work
 * in one or more transactions. On a HibernateException it logs and rolls back, and it closes the
 * session in a finally block, so the entities it returns are detached. getBusiness loads or
 * creates the single Business, sets up the Money currency settings, and converts records stored in
 * older formats before returning it.
 */
package com.branolio.dao.hibernate;

import com.branolio.common.money.Money;
import com.branolio.common.A.ItemFilter;
import com.branolio.dao.DAOAccess;
import com.branolio.data.Business;
import com.branolio.data.CatalogItem;
import com.branolio.data.Client;
import com.branolio.data.DateRange;
import com.branolio.data.Expense;
import com.branolio.data.Invoice;
import com.branolio.data.InvoiceProject;
import com.branolio.data.Item;
import com.branolio.data.ItemType;
import com.branolio.data.Payment;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.TimeEntry;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General utilities for the Hibernate object-persistent framework.
 */
public final class HibernateUtil {

    /**
     * Collects and stores log details when appropriate.
     */
    private static Logger LOG = LoggerFactory.getLogger(HibernateUtil.class.getName());

    /**
     * Hibernate session exclusive to the running thread.
     */
    private static final ThreadLocal<Session> SESSION = new ThreadLocal<Session>();

    /**
     * The factory of all session objects.
     */
    private static SessionFactory sessionFactory;

    /**
     * Don't allow instances.
     */
    private HibernateUtil() {
    }

    /**
     * Initializes the Hibernate object-persistent environment.
     * @param connectionProperties The properties to connect to the persistent store.
     * @param resources The resource files to serialize the objects to the store.
     * @param create When <code>true</code>, the database is created from scratch.
     * @exception Exception Is thrown when the initialization fails for whatever reason.
     */
    public static void init(Properties connectionProperties, List<String> resources, boolean create) 
        throws Exception {

        // The same listener object receives all three event types, so one XStream instance serves
        // inserts, updates and deletes.
        Configuration config = new Configuration();
        HibernateHistoryLogger logger = new HibernateHistoryLogger();
        config.setListener("pre-update", logger);
        config.setListener("post-insert", logger);
        config.setListener("pre-delete", logger);
        // Connection keys are read without the hibernate prefix and stored under it. For example,
        // connection.url from the caller becomes hibernate.connection.url.
        config.setProperty("hibernate.connection.username", connectionProperties.getProperty("connection.username"));
        config.setProperty("hibernate.connection.password", connectionProperties.getProperty("connection.password"));
        config.setProperty("hibernate.connection.driver_class", connectionProperties.getProperty("connection.driver_class"));
        config.setProperty("hibernate.connection.url", connectionProperties.getProperty("connection.url"));
        // The dialect is fixed to HSQLDB whatever driver and URL are given. hbm2ddl set to update
        // makes the session factory alter the schema to match the mappings when it is built.
        config.setProperty("hibernate.dialect", "org.hibernate.dialect.HSQLDialect");
        config.setProperty("hibernate.hbm2ddl.auto", "update");
        // Hibernate passes extra hibernate.connection settings to the driver. For HSQLDB,
        // shutdown=true closes the database when its last connection closes.
        config.setProperty("hibernate.connection.shutdown", "true");
        for (String resource : resources) {
            config.addResource(resource);
        }
        // Configure the persistence tool, build the schema and open a factory.
        SchemaExport sx = new SchemaExport(config);
        // The first argument false keeps the DDL from being printed. With create true the tables
        // are dropped and recreated, losing stored data. With create false nothing is executed
        // here, and only the hbm2ddl update applies changes.
        sx.create(false, create);
        sessionFactory = config.buildSessionFactory();
        // Clears any session bound to this thread, without closing it, so the next currentSession
        // call opens one from the new factory.
        SESSION.set(null);
    }

    /**
     * Retrieve the current session or create one if none.
     * @return The current session, which can be <code>null</code>.
     * @exception HibernateException Is thrown when a session can't be
     * obtained.
     */
    public static Session currentSession() throws HibernateException {

        // Reuses the thread's session while it is open and replaces a null or closed one with a
        // new session. Before init the factory is null, so nothing is opened and the stored value,
        // possibly null, is returned.
        Session session = SESSION.get();
        if ((session == null || ! session.isOpen()) && sessionFactory != null) {
            session = sessionFactory.openSession();
            SESSION.set(session);
        }
        return session;
    }

    /**
     * Closes the current session.
     * @exception HibernateException Is thrown when the session can't be closed.
     */
    public static void closeSession() throws HibernateException {

        // Because the slot is cleared after closing, the next currentSession call on this thread
        // opens a fresh session. With no session bound, the method only clears the slot.
        Session session = SESSION.get();
        if (session != null) {
            session.close();
        }
        SESSION.set(null);
    }

    /**
     * Saves or updates o in its own transaction and always closes the thread's session afterwards,
     * so o is detached on return. It must not be called while another operation on the same thread
     * still uses that session. Failures are logged and rolled back rather than rethrown.
     */
    public static void save(Object o) {
        Session session = currentSession();
        Transaction transaction = null;
        try {
            transaction = session.beginTransaction();
            session.saveOrUpdate(o);
            session.flush();
            transaction.commit();
        }
        catch (HibernateException e) {
            LOG.error("Failed to save an object", e);
            if (transaction != null) {
                transaction.rollback();
            }
        }
        finally {
            closeSession();
        }
    }

    /**
     * Retrieves the latest items as referenced in the most recent time entries.
     * @param business The context of the search.
     * @param limit The limit number of items that will be retrieved. Less could
     * be actually retrieved.
     * @return The items as indicated above. The result is no more than the number
     * given in <code>limit</code> and never <code>null</code>.
     */
    public static List<Item> getLatestItems(Business business, int limit) {
        Session session = currentSession();
        Transaction transaction = null;
        List<Item> topItems = new ArrayList<Item>();
        try {
            transaction = session.beginTransaction();
            // LockMode.NONE reattaches the detached business, clients, projects and items to this
            // session without taking a database lock. This lets their lazy collections load while
            // the tree is walked.
            session.lock(business, LockMode.NONE);
            for (Client client : business.getClients()) {
                session.lock(client, LockMode.NONE);
                for (Project project : client.getProjects()) {
                    session.lock(project, LockMode.NONE);
                    for (Item item : project.getItems()) {
                        session.lock(item, LockMode.NONE);
                    }
                }
            }
            // Select all time entries in descending order.
            StringBuilder query = new StringBuilder();
            // Loads every time entry in the database, newest first. The limit is applied in memory
            // afterwards.
            query.append("from TimeEntry te order by te.date desc");
            List timeEntries = session.createQuery(query.toString()).list();
            if (timeEntries != null) {
                // Then, grab the first items with indicated limit...
                List<Item> items = new ArrayList<Item>();
                Iterator entryIterator = timeEntries.iterator();
                // Walks the entries until limit distinct items are collected. Items already
                // invoiced, or whose project is finished, are skipped, and repeats are dropped
                // through contains, which relies on Item.equals. For example, limit 3 with entries
                // for A, A, B, C, D yields A, B, C.
                while (entryIterator.hasNext() && items.size() < limit) {
                    TimeEntry timeEntry = (TimeEntry) entryIterator.next();
                    Item item = timeEntry.getItem();
                    Project project = item.getProject();
                    if (! item.isInvoiced() && ! project.isFinished() && ! items.contains(item)) {
                        items.add(item);
                    }
                }
                // ...separate the projects and clients, so it can be ordered
                // later, sort of...
                List<Client> clients = new ArrayList<Client>();
                List<Project> projects = new ArrayList<Project>();
                for (Item item : items) {
                    Project project = item.getProject();
                    if (! projects.contains(project)) {
                        projects.add(project);
                    }
                    Client client = project.getClient();
                    if (! clients.contains(client)) {
                        clients.add(client);
                    }
                }
                // ...and finally isolate each one in the proper client-project.
                for (Client client : clients) {
                    for (Project project : projects) {
                        Client clientX = project.getClient();
                        for (Item item : items) {
                            Project projectX = item.getProject();
                            if (client.equals(clientX) && project.equals(projectX)) {
                                topItems.add(item);
                            }
                        }
                    }
                }
            }
            transaction.commit();
        }
        catch (HibernateException e) {
            LOG.error("Failed to query the database for projects", e);
            if (transaction != null) {
                transaction.rollback();
            }
        }
        finally {
            closeSession();
        }
        // After a failure this holds whatever was added before the exception, possibly nothing,
        // but it is never null.
        return topItems;
    }

    /**
     * @return The hash number of the business data.
     */
    public static String getHash() {
        Session session = currentSession();
        Transaction transaction = null;
        Object hashObject = null;
        try {
            transaction = session.beginTransaction();
            // uniqueResult returns null when no Business row exists. More than one row raises a
            // Hibernate exception, which is logged, and the result stays null.
            hashObject = session.createQuery("select b.hash from Business b").uniqueResult();
            transaction.commit();
        }
        catch (HibernateException e) {
            LOG.error("Failed to query the database for the hash number", e);
            if (transaction != null) {
                transaction.rollback();
            }
        }
        finally {
            closeSession();
        }
        // A null return covers a missing row, a null hash and a failed query alike.
        if (hashObject == null) {
            return null;
        }
        return hashObject.toString();
    }

    /**
     * @param projectIds The project IDs to filter for.
     * @param allowedBilling The list with the allowed billing types.
     * @param invoiced If <code>true</code>, only the invoiced items will be retrieved.
     * If <code>false</code> then only those which are not invoiced will.
     * @param dates The range of dates to check for the time entries of the items.
     * @return The list of clients meeting the specifications. The resulting list
     * can be empty, never <code>null</code>.
     */
    public static List<Client> getClients(List projectIds, List allowedBilling,
             Boolean invoiced, DateRange dates) {

        // dates must not be null. Either bound may be null to leave that side of the range open.
        Date startDate = dates.getStartDate();
        Date stopDate = dates.getStopDate();
        // Query all the data.
        Session session = currentSession();
        Transaction transaction = null;
        List<Client> clients = null;
        try {
            transaction = session.beginTransaction();
            StringBuffer query = new StringBuffer();
            // The fetch joins load projects, items and time entries in the same query so the tree
            // can be walked after the session closes. Because the where conditions filter these
            // joined rows, the loaded collections hold only the matching projects, items and
            // entries.
            query.append("from Client client ");
            query.append("left join fetch client.projects project ");
            query.append("left join fetch project.items item ");
            query.append("left join fetch item.timeEntries timeEntry ");
            // where 1=1 lets each optional condition start with and.
            query.append("where 1=1 ");
            if (startDate != null) {
                // An item with time entries is judged by the entry dates, and an item without
                // entries by its own date. For example, a start of 1 March keeps an entry dated 5
                // March and an entry-less item dated 2 March, and drops either one if it is dated
                // in February.
                query.append("and ((timeEntry != null and timeEntry.date >= :firstDate) or ");
                query.append("(timeEntry = null and item.date >= :firstDate)) ");
            }
            if (stopDate != null) {
                query.append("and ((timeEntry != null and timeEntry.date <= :lastDate) or ");
                query.append("(timeEntry = null and item.date <= :lastDate)) ");
            }
            if (projectIds != null) {
                query.append("and project.id in (:projectIds) ");
            }
            if (allowedBilling != null) {
                query.append("and item.billing in (:billing) ");
            }
            // A null invoiced adds no invoice condition. true keeps items linked to an invoice
            // project, and false keeps items without one.
            if (invoiced != null) {
                if (invoiced) {
                    query.append("and item.invoiceProject != null ");
                }
                else {
                    query.append("and item.invoiceProject = null ");
                }
            }
            // Parameters are bound under the same conditions that added them to the query text, so
            // the two blocks must change together.
            Query hquery = session.createQuery(query.toString());
            if (startDate != null) {
                hquery.setParameter("firstDate", startDate);
            }
            if (stopDate != null) {
                hquery.setParameter("lastDate", stopDate);
            }
            if (projectIds != null) {
                hquery.setParameterList("projectIds", projectIds);
            }
            if (allowedBilling != null) {
                hquery.setParameterList("billing", allowedBilling);
            }
            // The joins return a client once per matching joined row, so the HashSet collapses the
            // repeats. The result order is therefore not defined.
            clients = new ArrayList<Client>(new HashSet<Client>(hquery.list()));
            transaction.commit();
            // Set 0 units in the flat services and expenses out of the range.
            for (Client client : clients) {
                for (Project project : client.getProjects()) {
                    for (Item item : project.getItems()) {
                        // Only items whose old billing equals CatalogItem.FLAT and whose date
                        // falls outside the range get zero units. The change is made after commit,
                        // and the session is closed without a flush, so it stays in memory only.
                        if (item.getOldBilling().equals(CatalogItem.FLAT)) {
                            if (! dates.contains(item.getDate())) {
                                item.setUnits(new BigDecimal("0.0"));
                            }
                        }
                    }
                }
            }
        }
        catch (HibernateException e) {
            LOG.error("Failed to retrieve the report clients", e);
            if (transaction != null) {
                transaction.rollback();
            }
            // On a Hibernate failure an empty immutable list is returned, and the finally block
            // still closes the session.
            return Collections.emptyList();
        }
        finally {
            closeSession();
        }
        return clients;
    }

    /**
     * @param projectIds The project IDs to filter for.
     * @param itemFilter Provide a filter for the items for multiple conditions to be met.
     * @param dates The range of dates to check for the time entries of the items.
     * @return The list of clients meeting the specifications. The resulting list
     * can be empty, never <code>null</code>.
     */
    public static List<Client> getClients(List projectIds, ItemFilter itemFilter,
            DateRange dates) {

        // dates must not be null. A null bound leaves that side of the range open, as in the other
        // getClients.
        Date startDate = dates.getStartDate();
        Date stopDate = dates.getStopDate();
        // Query all the data.
        Session session = currentSession();
        Transaction transaction = null;
        List<Client> clients = null;
        try {
            transaction = session.beginTransaction();
            StringBuffer query = new StringBuffer();
            // Uses the same fetch-join query as the other getClients but without the billing and
            // invoice conditions, which are applied in memory through itemFilter instead.
            query.append("from Client client ");
            query.append("left join fetch client.projects project ");
            query.append("left join fetch project.items item ");
            query.append("left join fetch item.timeEntries timeEntry ");
            query.append("where 1=1 ");
            if (startDate != null) {
                query.append("and ((timeEntry != null and timeEntry.date >= :firstDate) or ");
                query.append("(timeEntry = null and item.date >= :firstDate)) ");
            }
            if (stopDate != null) {
                query.append("and ((timeEntry != null and timeEntry.date <= :lastDate) or ");
                query.append("(timeEntry = null and item.date <= :lastDate)) ");
            }
            if (projectIds != null) {
                query.append("and project.id in (:projectIds) ");
            }
            Query hquery = session.createQuery(query.toString());
            if (startDate != null) {
                hquery.setParameter("firstDate", startDate);
            }
            if (stopDate != null) {
                hquery.setParameter("lastDate", stopDate);
            }
            if (projectIds != null) {
                hquery.setParameterList("projectIds", projectIds);
            }
            clients = new ArrayList<Client>(new HashSet<Client>(hquery.list()));
            transaction.commit();
            // Remove the items that didn't match the filter.
            List<Item> blacklist = new ArrayList<Item>();
            for (Client client : clients) {
                for (Project project : client.getProjects()) {
                    for (Item item : project.getItems()) {
                        if (! itemFilter.accept(item)) {
                            blacklist.add(item);
                        }
                    }
                }
            }
            // Removal cascades upward in memory. A project left with no items is dropped from its
            // client, and a client left with no projects is dropped from the result. For example,
            // a client whose only project holds a single rejected item disappears entirely.
            for (Item item : blacklist) {
                Project project = item.getProject();
                Client client = project.getClient();
                project.removeItem(item);
                if (project.getItems().isEmpty()) {
                    client.removeProject(project);
                }
                if (client.getProjects().isEmpty()) {
                    clients.remove(client);
                }
            }
            // Set 0 units in the items out of the range.
            for (Client client : clients) {
                for (Project project : client.getProjects()) {
                    for (Item item : project.getItems()) {
                        // Unlike the other getClients, every item dated outside the range gets
                        // zero units, not just flat-billed ones. This includes items kept because
                        // a time entry, rather than the item's own date, matched the range.
                        if (! dates.contains(item.getDate())) {
                            item.setUnits(new BigDecimal("0.0"));
                        }
                    }
                }
            }
        }
        catch (HibernateException e) {
            LOG.error("Failed to retrieve the report items", e);
            if (transaction != null) {
                transaction.rollback();
            }
            return Collections.emptyList();
        }
        finally {
            closeSession();
        }
        return clients;
    }

    /**
     * @return The business that represents this data model. Can't be <code>null</code>.
     */
    public static Business getBusiness() {
        Session session = currentSession();
        Transaction transaction = null;
        Object businessObject = null;
        Business business = null;
        try {
            transaction = session.beginTransaction();
            // The data model holds a single Business. If none is stored yet, a new one is saved in
            // a second transaction on the same session.
            business = (Business) session.createQuery("from Business").uniqueResult();
            transaction.commit();
            if (business == null) {
                transaction = session.beginTransaction();
                business = new Business();
                session.save(business);
                session.flush();
                transaction.commit();
            }
        }
        catch (HibernateException e) {
            LOG.error("Failed to retrieve the business details", e);
            if (transaction != null) {
                transaction.rollback();
            }
            // On failure a fresh, unsaved Business is used so the method still returns a non-null
            // value.
            business = new Business();
        }
        finally {
            closeSession();
        }
        // With an empty currency list, the stored default is added to it. Without a stored
        // default, the currency of the JVM's default locale becomes both the default and the only
        // entry. Either repair is saved.
        if (business.getCurrencies().isEmpty()) {
            Currency storedDefault = business.getDefaultCurrency();
            if (storedDefault != null) {
                business.getCurrencies().add(storedDefault);
                LOG.warn("Default currency " + storedDefault + " but none in the currency list.");
            }
            else {
                Currency currentDefault = Currency.getInstance(Locale.getDefault());
                business.setDefaultCurrency(currentDefault);
                business.getCurrencies().add(currentDefault);
                LOG.warn("No default currency and currency list. Using " + currentDefault + " by default.");
            }
            save(business);
        }
        else if (business.getDefaultCurrency() == null) {
            // The list is non-empty here because the previous branch handled the empty case.
            // toArray()[0] takes the first element in the collection's iteration order.
            Currency firstCurrency = (Currency) (business.getCurrencies().toArray())[0];
            business.setDefaultCurrency(firstCurrency);
            LOG.warn("No default currency. Using " + firstCurrency + " from the list of currencies.");
            save(business);
        }
        // Set up the global monetary factory.
        Money.setCurrencyList(Arrays.asList(business.getCurrencies().toArray(new Currency[0])));
        Money.setDefaultCurrency(business.getDefaultCurrency());
        // Check the billing code and set the appropriate quantity type for each catalog
        // item without it.
        boolean saveNeeded = false;
        // A catalog item that still carries a legacy type code gets the matching QuantityType, and
        // the code is cleared. Unknown codes are only logged and kept. A single save of the
        // business follows if any item changed.
        for (CatalogItem catalogItem : business.getCatalog()) {
            if (catalogItem.getOldType() != null) {
                if (catalogItem.getOldType().equals(HOURS_CODE)) {
                    catalogItem.setQuantityType(QuantityType.HOURS);
                    catalogItem.setOldType(null);
                    saveNeeded = true;
                }
                else if (catalogItem.getOldType().equals(UNITS_CODE)) {
                    catalogItem.setQuantityType(QuantityType.UNITS);
                    catalogItem.setOldType(null);
                    saveNeeded = true;
                }
                else {
                    LOG.warn(catalogItem.getName() + " has an unexpected old type " + catalogItem.getOldType() + ".");
                }
            }
        }
        if (saveNeeded) {
            save(business);
        }
        // Backward compatibility...
        // Change the old elapsed time records to a time entries record.
        for (Client client : business.getClients()) {
            for (Project project : client.getProjects()) {
                for (Item item : project.getItems()) {
                    // An item with a non-zero legacy elapsed time and no time entries gets one
                    // time entry on its own date holding that time. The legacy field is then
                    // cleared so the conversion runs only once.
                    Long timeInMillis = item.getOldElapsedTime();
                    if (timeInMillis != null && timeInMillis != 0 && item.getTimeEntries().isEmpty()) {
                        TimeEntry timeEntry = new TimeEntry(item.getDate(), timeInMillis);
                        DAOAccess.getDAOAccess().getItemDAO().addTimeEntry(item, timeEntry);
                        item.setOldElapsedTime(null);
                        save(item);
                    }
                    // Legacy billing codes map as follows: 0 to non-billable hours, 2 to billable
                    // hours and 1 to billable units. Other values are left untouched. The local
                    // keeps the original code after the field is cleared, and since the codes
                    // differ, at most one branch matches.
                    Integer oldBilling = item.getOldBilling();
                    if (oldBilling != null) {
                        if (oldBilling.equals(NON_BILLABLE_CODE)) {
                            item.setBillable(Boolean.FALSE);
                            item.setQuantityType(QuantityType.HOURS);
                            item.setOldBilling(null);
                            save(item);
                        }
                        if (oldBilling.equals(HOURS_CODE)) {
                            item.setBillable(Boolean.TRUE);
                            item.setQuantityType(QuantityType.HOURS);
                            item.setOldBilling(null);
                            save(item);
                        }
                        if (oldBilling.equals(UNITS_CODE)) {
                            item.setBillable(Boolean.TRUE);
                            item.setQuantityType(QuantityType.UNITS);
                            item.setOldBilling(null);
                            save(item);
                        }
                    }
                }
            }
        }
        // Change the "is paid" flag in invoices to use payments.
        for (Client client : business.getClients()) {
            for (Invoice invoice : client.getInvoices()) {
                DAOAccess dao = DAOAccess.getDAOAccess();
                // An invoice marked paid but with no payments gets one payment of its grand total,
                // dated on its recorded payment date.
                if (invoice.isPaid() && invoice.getPayments().isEmpty()) {
                    Payment payment = new Payment(invoice.getPaymentDate(), invoice.getGrandTotal());
                    dao.getInvoiceDAO().addPayment(invoice, payment);
                }
                // An invoice with a zero balance that is not yet marked paid is marked, dated by
                // its latest payment or, with no payments, by the invoice date. Invoices handled
                // by the step above are already paid and skip this.
                if (invoice.getBalance().isZero() && !invoice.isPaid()) {
                    if (invoice.getPayments().isEmpty()) {
                        invoice.setPaymentDate(invoice.getDate());
                    }
                    else {
                        invoice.setPaymentDate(invoice.getLatestPayment().getDate());
                    }
                    invoice.setPaid(true);
                    dao.getInvoiceDAO().update(invoice);
                }
            }
        }
        // Change the expenses into items.
        for (Client client : business.getClients()) {
            for (Project project : client.getProjects()) {
                // The expenses are copied to an array because deleteExpense removes each one from
                // the project's collection during the loop.
                Expense[] expenses = project.getOldExpenses().toArray(new Expense[0]);
                for (int i = 0; i < expenses.length; i++) {
                    Expense expense = expenses[i];
                    File attachment = expense.getAttachment();
                    Item item = new Item();
                    item.setName(expense.getName());
                    item.setCatalogItem(null);
                    item.setDescription(expense.getDescription());
                    // The attachment's absolute path is kept in the notes, or an empty string when
                    // there is no attachment.
                    item.setNotes(attachment == null ? "" : attachment.getAbsolutePath());
                    item.setDate(expense.getDate());
                    item.setItemType(ItemType.EXPENSE);
                    item.setBillable(true);
                    // Each expense becomes a single billable unit whose cost is the expense
                    // amount.
                    item.setUnits(new BigDecimal("1.0"));
                    item.setQuantityType(QuantityType.UNITS);
                    item.setCost(expense.getAmount());
                    item.setTaxExempt(expense.getTaxExempt());
                    DAOAccess.getDAOAccess().getProjectDAO().addItem(project, item);
                    // If the expense was on an invoice, the new item takes its place in that
                    // invoice project before the expense is deleted.
                    InvoiceProject invoiceProject = expense.getInvoiceProject();
                    if (invoiceProject != null) {
                        invoiceProject.addItem(item);
                        invoiceProject.removeExpense(expense);
                        save(invoiceProject);
                    }
                    // Deleting the expense keeps a later getBusiness call from converting it
                    // again.
                    deleteExpense(expense);
                }
            }
        }
        return business;
    }

    /**
     * Removes a legacy expense from its project and from the database.
     * @param expense The expense to delete.
     */
    private static void deleteExpense(Expense expense) {
        Project project = expense.getProject();
        Session session = currentSession();
        Transaction transaction = null;
        try {
            transaction = session.beginTransaction();
            // Reattaches the project to this session so that removing the expense from its
            // collection and deleting the row happen in one transaction.
            session.lock(project, LockMode.NONE);
            project.removeExpense(expense);
            session.delete(expense);
            session.flush();
            transaction.commit();
        }
        catch (HibernateException e) {
            LOG.error("Failed to delete an expense", e);
            // On failure the expense is put back into the project's collection, so the in-memory
            // state matches the rolled-back database.
            project.addExpense(expense);
            if (transaction != null) {
                transaction.rollback();
            }
        }
        finally {
            closeSession();
        }
    }

    /**
     * Useful legacy values.
     */
    private static final Integer NON_BILLABLE_CODE = new Integer(0);
    /**
     * UNITS_CODE and HOURS_CODE are matched against both catalog item old types and item old
     * billing codes. NON_BILLABLE_CODE is matched only against item billing codes.
     */
    private static final Integer UNITS_CODE = new Integer(1);
    private static final Integer HOURS_CODE = new Integer(2);
}
