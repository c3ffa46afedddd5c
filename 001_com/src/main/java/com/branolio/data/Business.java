/*
 * Holds one business's company details, feature switches, numbering settings and owned
 * collections, and answers uuid lookups across everything reachable from it. Lookups get no index:
 * each call builds fresh lists by walking clients down to projects, tasks, invoices and their
 * children, then scans those lists by uuid. The add and remove methods keep each child's business
 * back-reference in step with set membership, while the plain setters swap whole sets and leave
 * back-references alone. Number generation reads the counters without advancing them, so a caller
 * takes a number and then calls the matching increment method. The copy methods share the same
 * code for settings and differ in identity and in which collections they carry over.
 */
package com.branolio.data;

import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.repository.dao.DAOAccess;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import freemarker.core.TemplateClassResolver;
import freemarker.template.Configuration;
import freemarker.template.Template;

/**
 * The business: the root entity of a repository. It holds the company details, the feature
 * switches (billing, taxes, expenses, trips, products, recurring invoices), the numbering rules,
 * and the clients, people, invitations, currencies, taxes, tax groups, trip rates, catalog items
 * and categories.
 */
public class Business extends BaseObject {

    /**
     * How tasks are completed when their items are added to an invoice.
     */
    public static enum CompleteTasksMode {
        /**
         * The ids, not the ordinals, are what getValue maps back from, so a stored id keeps its
         * meaning when constants are reordered. For example, getValue(2) gives AUTOMATICALLY and
         * getValue(7) falls through to PROMPT.
         */
        NEVER(0), PROMPT(1), AUTOMATICALLY(2);

        private final int id;

        CompleteTasksMode(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * @return the mode with the id, or PROMPT for an unknown id.
         */
        public static CompleteTasksMode getValue(int id) {
            // A linear scan over the constants. values() builds a new array on each call, which
            // costs little with only three entries.
            for (CompleteTasksMode mode : values()) {
                if (mode.getId() == id) {
                    return mode;
                }
            }
            return PROMPT;
        }
    }

    /**
     * Shared with InvoiceAutoNumberingRule, so a new business and the rule start from the same
     * format text.
     */
    public static final String DEFAULT_INVOICE_NUMBERING_FORMAT = InvoiceAutoNumberingRule.DEFAULT_NUMBER_FORMAT;

    /**
     * A FreeMarker template whose only variable is counter. The "000" pattern pads to at least
     * three digits without cutting longer numbers: counter 7 renders "007" and counter 1234
     * renders "1234".
     */
    public static final String DEFAULT_PROJECT_NUMBERING_FORMAT = "${counter?string(\"000\")}";

    public static final int FIELD_SIZE_MAX = 255;
    @Size(max = FIELD_SIZE_MAX)
    protected String name = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String code = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String address = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String city = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String state = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String zip = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String country = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String phone = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String fax = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String mobile = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String email = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String website = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String attention = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String other = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String otherNumber = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String businessNumber = "";
    @Size(max = FIELD_SIZE_MAX)
    protected String taxNumber = "";

    /**
     * A new business starts with billing, expenses, trips, products and recurring invoices on, and
     * with taxes and exact billable-time precision off.
     */
    private boolean billingEnabled = true;
    private boolean taxesEnabled;
    private boolean expensesEnabled = true;
    private boolean tripsEnabled = true;
    private boolean productsEnabled = true;
    private boolean recurringInvoicesEnabled = true;
    private boolean billableTimeExactPrecisionEnabled;

    /**
     * An Integer, so it may be null. copySettings passes it through unchanged.
     */
    private Integer dueDays = 30;

    /**
     * Stays null until set. The setter stores it only after passing it through
     * ObjectUtil.getPureUtilDate.
     */
    private Date financialYearStartDate;

    private Currency defaultCurrency;

    /**
     * Starts empty. The constructor then adds the default currency, so a new business holds
     * exactly one currency.
     */
    private Set<Currency> currencies = new HashSet<Currency>();

    private DistanceUnit defaultDistanceUnit = DistanceUnit.KILOMETER;

    private TimeRoundingRule timeRoundingRule = TimeRoundingRule.DEFAULT_TIME_ROUNDING;

    /**
     * HALF_UP rounds a tie away from zero: 2.345 at two places becomes 2.35, and -2.345 becomes
     * -2.35.
     */
    private RoundingMode taxesTotalRoundingMode = RoundingMode.HALF_UP;

    private CompleteTasksMode completeTasksMode = CompleteTasksMode.PROMPT;

    /**
     * There is no public setter for this field; only copySettings writes it. While it is null,
     * getDefaultTaxGroup falls back to the earliest enabled group.
     */
    private TaxGroup defaultTaxGroup;

    private boolean invoiceNumberingEnabled;
    private boolean invoiceNumberingPerClientEnabled;
    /**
     * Both counters start at 1. They must be non-null whenever an increment or generate method
     * runs, because those methods unbox them.
     */
    private Integer invoiceNumberingCounter = 1;
    private String invoiceNumberingFormat = DEFAULT_INVOICE_NUMBERING_FORMAT;

    private boolean projectNumberingEnabled;
    private Integer projectNumberingCounter = 1;
    private String projectNumberingFormat = DEFAULT_PROJECT_NUMBERING_FORMAT;

    /**
     * Each set starts empty. The matching setter replaces the set object itself and neither copies
     * it nor touches the members' back-references.
     */
    private Set<Client> clients = new HashSet<Client>();
    private Set<Person> people = new HashSet<Person>();
    private Set<PersonInvitation> invitations = new HashSet<PersonInvitation>();
    private Set<Tax> taxes = new HashSet<Tax>();
    private Set<TaxGroup> taxGroups = new HashSet<TaxGroup>();
    private Set<TripRate> tripRates = new HashSet<TripRate>();
    private Set<CatalogItem> catalogItems = new HashSet<CatalogItem>();
    private Set<TaskCategory> taskCategories = new HashSet<TaskCategory>();
    private Set<ExpenseCategory> expenseCategories = new HashSet<ExpenseCategory>();

    /**
     * A new business has the program's default currency, which Money takes from the locale.
     */
    public Business() {
        // Money supplies the currency, and it becomes both the default and the only member of
        // currencies.
        defaultCurrency = Money.getDefaultCurrency();
        currencies.add(defaultCurrency);
    }

    /**
     * Copies the settings and the shared lists (currencies, taxes, tax groups, trip rates, catalog
     * items, categories); clients and people are not copied. The copy gets a new uuid.
     */
    public Business makeCopy() {
        Business copy = new Business();
        // copyFrom replaces the currencies set filled by the constructor, so only the source's
        // currencies remain.
        copy.copyFrom(this);
        // A fresh uuid keeps the copy from matching the source in find or filter. The copy is
        // stamped as created now and as never updated.
        copy.setUuid(UUID.randomUUID());
        copy.setCreated(new Date());
        copy.setUpdated(null);
        return copy;
    }

    @Override
    public Business makeCopyFor(Person person) {
        // Copies all shared collections through the one-argument copyFrom, just as makeCopy does.
        // Unlike makeCopy, it leaves uuid, created and updated as copyFrom set them, and the
        // person argument plays no part.
        Business copy = new Business();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Copies the details, switches and settings of another business, and its currencies, taxes,
     * tax groups, trip rates, catalog items and categories as new sets of the same objects.
     * Clients, people and invitations are not copied.
     */
    public void copyFrom(Business other) {
        // BaseObject's fields are copied first and the settings after them. The shared objects
        // keep their own business back-references, because no setBusiness call is made on them
        // here.
        super.copyFrom(other);
        copySettings(other);
        setCurrencies(new HashSet<Currency>(other.getCurrencies()));
        setTaxes(new HashSet<Tax>(other.getTaxes()));
        setTaxGroups(new HashSet<TaxGroup>(other.getTaxGroups()));
        setTripRates(new HashSet<TripRate>(other.getTripRates()));
        setCatalogItems(new HashSet<CatalogItem>(other.getCatalogItems()));
        setTaskCategories(new HashSet<TaskCategory>(other.getTaskCategories()));
        setExpenseCategories(new HashSet<ExpenseCategory>(other.getExpenseCategories()));
    }

    @Override
    public void copyFrom(BaseObject object, Person person, DAOAccess dao) {
        // Throws ClassCastException when given anything other than a Business. Of the collections,
        // only currencies are copied; person and dao are not used.
        Business source = (Business) object;
        super.copyFrom(source);
        copySettings(source);
        setCurrencies(new HashSet<Currency>(source.getCurrencies()));
    }

    private void copySettings(Business other) {
        setName(other.getName());
        setCode(other.getCode());
        setAddress(other.getAddress());
        setCity(other.getCity());
        setState(other.getState());
        setZip(other.getZip());
        setCountry(other.getCountry());
        setPhone(other.getPhone());
        setFax(other.getFax());
        setMobile(other.getMobile());
        setEmail(other.getEmail());
        setWebsite(other.getWebsite());
        setAttention(other.getAttention());
        setOther(other.getOther());
        setOtherNumber(other.getOtherNumber());
        setBusinessNumber(other.getBusinessNumber());
        setTaxNumber(other.getTaxNumber());
        setBillingEnabled(other.isBillingEnabled());
        setTaxesEnabled(other.isTaxesEnabled());
        setExpensesEnabled(other.isExpensesEnabled());
        setTripsEnabled(other.isTripsEnabled());
        setProductsEnabled(other.isProductsEnabled());
        setRecurringInvoicesEnabled(other.isRecurringInvoicesEnabled());
        setBillableTimeExactPrecisionEnabled(other.getBillableTimeExactPrecisionEnabled());
        setDueDays(other.getDueDays());
        setFinancialYearStartDate(other.getFinancialYearStartDate());
        setDefaultCurrency(other.getDefaultCurrency());
        setDefaultDistanceUnit(other.getDefaultDistanceUnit());
        setTimeRoundingRule(other.getTimeRoundingRule());
        setTaxesTotalRoundingMode(other.getTaxesTotalRoundingMode());
        setCompleteTasksMode(other.getCompleteTasksMode());
        // Copying the field rather than calling getDefaultTaxGroup keeps a null default null, so
        // the copy falls back to its own earliest enabled group instead of pinning the source's.
        this.defaultTaxGroup = other.defaultTaxGroup;
        setInvoiceNumberingEnabled(other.getInvoiceNumberingEnabled());
        setInvoiceNumberingPerClientEnabled(other.getInvoiceNumberingPerClientEnabled());
        setInvoiceNumberingCounter(other.getInvoiceNumberingCounter());
        setInvoiceNumberingFormat(other.getInvoiceNumberingFormat());
        setProjectNumberingEnabled(other.getProjectNumberingEnabled());
        setProjectNumberingCounter(other.getProjectNumberingCounter());
        setProjectNumberingFormat(other.getProjectNumberingFormat());
    }

    @Override
    public BaseObject getParent() {
        // Business is the root of the object tree, so it has no parent.
        return null;
    }

    // Numbering

    /**
     * @return the next invoice number for the client, or "" when numbering is off or the format
     *         fails.
     */
    public String generateInvoiceNumber(Client client) {
        // A new rule object is built from the current fields on each call. The counter is not
        // advanced; incrementInvoiceNumberingCounter does that once the number has been used.
        return new InvoiceAutoNumberingRule(invoiceNumberingEnabled, invoiceNumberingPerClientEnabled,
                invoiceNumberingCounter, invoiceNumberingFormat).getInvoiceNumber(client);
    }

    /**
     * A preview of an invoice number with a placeholder client, or "" when the format fails.
     */
    public static String generateInvoiceNumber(boolean perClientEnabled, Integer counter, String format) {
        try {
            // Any exception from the rule, whether from a bad format or a null counter, becomes
            // "".
            return InvoiceAutoNumberingRule.getInvoiceNumber(perClientEnabled, counter, format);
        } catch (Exception e) {
            return "";
        }
    }

    public void incrementInvoiceNumberingCounter() {
        // Plain int addition on the unboxed value, which wraps to a negative number past
        // Integer.MAX_VALUE.
        invoiceNumberingCounter = invoiceNumberingCounter + 1;
    }

    /**
     * @return the next project number.
     */
    public String generateProjectNumber() {
        // Renders from the counter and format alone. projectNumberingEnabled is not checked here,
        // and a null counter throws on unboxing before the render starts.
        return generateProjectNumber(projectNumberingCounter, projectNumberingFormat);
    }

    /**
     * Renders a project number format (a FreeMarker template that sees "counter"), or "" when the
     * format fails.
     */
    public static String generateProjectNumber(int counter, String format) {
        // counter is the only name the template can read, so a format that uses any other variable
        // fails and yields "".
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("counter", counter);
        try {
            StringWriter out = new StringWriter();
            // A new Configuration is built on each call, so nothing carries over between renders.
            Configuration configuration = new Configuration();
            // With ALLOWS_NOTHING_RESOLVER, the ?new built-in resolves no class, so a stored
            // format cannot create Java objects.
            configuration.setNewBuiltinClassResolver(TemplateClassResolver.ALLOWS_NOTHING_RESOLVER);
            // Any parse or render error falls through to the catch. With the default format,
            // counter 42 renders "042".
            new Template("name", new StringReader(format), configuration).process(model, out);
            return out.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public void incrementProjectNumberingCounter() {
        // Same unboxed int addition as the invoice counter.
        projectNumberingCounter = projectNumberingCounter + 1;
    }

    // Lookups through the whole business

    private static <T extends BaseObject> T find(Collection<T> objects, UUID uuid) {
        // Returns the first match in iteration order. A null uuid argument matches nothing, while
        // an object whose own uuid is null throws NullPointerException.
        for (T object : objects) {
            if (object.getUuid().equals(uuid)) {
                return object;
            }
        }
        return null;
    }

    private static <T extends BaseObject> List<T> filter(Collection<T> objects, Set<UUID> uuids) {
        // Keeps the source order and ignores uuids that match nothing, so the result can be
        // shorter than the uuid set.
        List<T> found = new ArrayList<T>();
        for (T object : objects) {
            if (uuids.contains(object.getUuid())) {
                found.add(object);
            }
        }
        return found;
    }

    private List<Project> allProjects() {
        // Builds a new list on every call, and lookups that start here walk every client. Changing
        // the returned list does not change the clients' projects.
        List<Project> all = new ArrayList<Project>();
        for (Client client : clients) {
            all.addAll(client.getProjects());
        }
        return all;
    }

    private List<ProjectMembership> allProjectMemberships() {
        List<ProjectMembership> all = new ArrayList<ProjectMembership>();
        // Calls allProjects again, so each membership lookup walks the whole client tree once
        // more.
        for (Project project : allProjects()) {
            all.addAll(project.getMemberships());
        }
        return all;
    }

    private List<Task> allTasks() {
        List<Task> all = new ArrayList<Task>();
        // Tasks come from projects, so task assignments and time entries cost a walk over clients,
        // projects and tasks.
        for (Project project : allProjects()) {
            all.addAll(project.getTasks());
        }
        return all;
    }

    private List<TaskAssignment> allTaskAssignments() {
        List<TaskAssignment> all = new ArrayList<TaskAssignment>();
        for (Task task : allTasks()) {
            all.addAll(task.getAssignments());
        }
        return all;
    }

    private List<TimeEntry> allTimeEntries() {
        // This is the deepest walk: clients, then projects, then tasks, then each task's entries.
        List<TimeEntry> all = new ArrayList<TimeEntry>();
        for (Task task : allTasks()) {
            all.addAll(task.getTimeEntries());
        }
        return all;
    }

    private List<Expense> allExpenses() {
        List<Expense> all = new ArrayList<Expense>();
        // Expenses, trips and products hang off projects, so each of their lookups first rebuilds
        // the project list.
        for (Project project : allProjects()) {
            all.addAll(project.getExpenses());
        }
        return all;
    }

    private List<Trip> allTrips() {
        List<Trip> all = new ArrayList<Trip>();
        for (Project project : allProjects()) {
            all.addAll(project.getTrips());
        }
        return all;
    }

    private List<Product> allProducts() {
        List<Product> all = new ArrayList<Product>();
        for (Project project : allProjects()) {
            all.addAll(project.getProducts());
        }
        return all;
    }

    private List<Invoice> allInvoices() {
        List<Invoice> all = new ArrayList<Invoice>();
        // Invoices hang off clients directly, not projects, so invoice items and payments are
        // reached through allInvoices.
        for (Client client : clients) {
            all.addAll(client.getInvoices());
        }
        return all;
    }

    private List<Item> allItems() {
        List<Item> all = new ArrayList<Item>();
        for (Invoice invoice : allInvoices()) {
            all.addAll(invoice.getItems());
        }
        return all;
    }

    private List<Payment> allPayments() {
        List<Payment> all = new ArrayList<Payment>();
        for (Invoice invoice : allInvoices()) {
            all.addAll(invoice.getPayments());
        }
        return all;
    }

    private List<RecurringInvoice> allRecurringInvoices() {
        List<RecurringInvoice> all = new ArrayList<RecurringInvoice>();
        // Recurring invoices also hang off clients. Their items are gathered one level down in
        // allRecurringInvoiceItems.
        for (Client client : clients) {
            all.addAll(client.getRecurringInvoices());
        }
        return all;
    }

    private List<RecurringInvoiceItem> allRecurringInvoiceItems() {
        List<RecurringInvoiceItem> all = new ArrayList<RecurringInvoiceItem>();
        for (RecurringInvoice recurringInvoice : allRecurringInvoices()) {
            all.addAll(recurringInvoice.getRecurringInvoiceItems());
        }
        return all;
    }

    private List<Deposit> allDeposits() {
        List<Deposit> all = new ArrayList<Deposit>();
        // Deposits belong to clients, so a deposit lookup scans each client's deposits without
        // touching projects.
        for (Client client : clients) {
            all.addAll(client.getDeposits());
        }
        return all;
    }

    public Client getClient(UUID uuid) {
        // Searches the clients set directly, with no list built.
        return find(clients, uuid);
    }

    public List<Client> getClients(Set<UUID> uuids) {
        return filter(clients, uuids);
    }

    public Project getProject(UUID uuid) {
        // Walks every client's projects for each call. Repeated lookups in a loop rebuild the list
        // every time.
        return find(allProjects(), uuid);
    }

    public List<Project> getProjects(Set<UUID> uuids) {
        return filter(allProjects(), uuids);
    }

    public ProjectMembership getProjectMembership(UUID uuid) {
        return find(allProjectMemberships(), uuid);
    }

    public List<ProjectMembership> getProjectMemberships(Set<UUID> uuids) {
        return filter(allProjectMemberships(), uuids);
    }

    public Task getTask(UUID uuid) {
        return find(allTasks(), uuid);
    }

    public List<Task> getTasks(Set<UUID> uuids) {
        return filter(allTasks(), uuids);
    }

    public TaskAssignment getTaskAssignment(UUID uuid) {
        return find(allTaskAssignments(), uuid);
    }

    public List<TaskAssignment> getTaskAssignments(Set<UUID> uuids) {
        return filter(allTaskAssignments(), uuids);
    }

    public TimeEntry getTimeEntry(UUID uuid) {
        // Rebuilds the full time-entry list, so looking up many entries one by one grows with the
        // entry count on each call.
        return find(allTimeEntries(), uuid);
    }

    public List<TimeEntry> getTimeEntries(Set<UUID> uuids) {
        return filter(allTimeEntries(), uuids);
    }

    public Expense getExpense(UUID uuid) {
        return find(allExpenses(), uuid);
    }

    public List<Expense> getExpenses(Set<UUID> uuids) {
        return filter(allExpenses(), uuids);
    }

    public Trip getTrip(UUID uuid) {
        return find(allTrips(), uuid);
    }

    public List<Trip> getTrips(Set<UUID> uuids) {
        return filter(allTrips(), uuids);
    }

    public Product getProduct(UUID uuid) {
        return find(allProducts(), uuid);
    }

    public List<Product> getProducts(Set<UUID> uuids) {
        return filter(allProducts(), uuids);
    }

    public Invoice getInvoice(UUID uuid) {
        return find(allInvoices(), uuid);
    }

    public List<Invoice> getInvoices(Set<UUID> uuids) {
        return filter(allInvoices(), uuids);
    }

    public Item getItem(UUID uuid) {
        return find(allItems(), uuid);
    }

    public List<Item> getItems(Set<UUID> uuids) {
        return filter(allItems(), uuids);
    }

    public Payment getPayment(UUID uuid) {
        return find(allPayments(), uuid);
    }

    public List<Payment> getPayments(Set<UUID> uuids) {
        return filter(allPayments(), uuids);
    }

    public RecurringInvoice getRecurringInvoice(UUID uuid) {
        return find(allRecurringInvoices(), uuid);
    }

    public List<RecurringInvoice> getRecurringInvoices(Set<UUID> uuids) {
        return filter(allRecurringInvoices(), uuids);
    }

    public RecurringInvoiceItem getRecurringInvoiceItem(UUID uuid) {
        return find(allRecurringInvoiceItems(), uuid);
    }

    public List<RecurringInvoiceItem> getRecurringInvoiceItems(Set<UUID> uuids) {
        return filter(allRecurringInvoiceItems(), uuids);
    }

    public Deposit getDeposit(UUID uuid) {
        return find(allDeposits(), uuid);
    }

    public List<Deposit> getDeposits(Set<UUID> uuids) {
        return filter(allDeposits(), uuids);
    }

    public Person getPerson(UUID uuid) {
        // People, taxes, groups, rates, catalog items and categories live in the business's own
        // sets, so these lookups scan one set.
        return find(people, uuid);
    }

    public List<Person> getPeople(Set<UUID> uuids) {
        return filter(people, uuids);
    }

    public Tax getTax(UUID uuid) {
        return find(taxes, uuid);
    }

    public List<Tax> getTaxes(Set<UUID> uuids) {
        return filter(taxes, uuids);
    }

    public TaxGroup getTaxGroup(UUID uuid) {
        return find(taxGroups, uuid);
    }

    public List<TaxGroup> getTaxGroups(Set<UUID> uuids) {
        return filter(taxGroups, uuids);
    }

    public TripRate getTripRate(UUID uuid) {
        return find(tripRates, uuid);
    }

    public List<TripRate> getTripRates(Set<UUID> uuids) {
        return filter(tripRates, uuids);
    }

    public CatalogItem getCatalogItem(UUID uuid) {
        return find(catalogItems, uuid);
    }

    public List<CatalogItem> getCatalogItems(Set<UUID> uuids) {
        return filter(catalogItems, uuids);
    }

    public TaskCategory getTaskCategory(UUID uuid) {
        return find(taskCategories, uuid);
    }

    public List<TaskCategory> getTaskCategories(Set<UUID> uuids) {
        return filter(taskCategories, uuids);
    }

    public ExpenseCategory getExpenseCategory(UUID uuid) {
        return find(expenseCategories, uuid);
    }

    public List<ExpenseCategory> getExpenseCategories(Set<UUID> uuids) {
        return filter(expenseCategories, uuids);
    }

    // Clients

    public Set<Client> getClients() {
        // Returns the live set. Adding or removing through it skips the setBusiness calls that
        // addClient and removeClient make.
        return clients;
    }

    public void setClients(Set<Client> clients) {
        // Replaces the set without setting each client's business, so callers passing new clients
        // must link them as well.
        this.clients = clients;
    }

    public List<Client> getClientsAsList() {
        // A snapshot in HashSet iteration order, which is not stable across changes.
        return new ArrayList<Client>(clients);
    }

    public void addClient(Client client) {
        // The set ignores a duplicate add, but setBusiness still runs again on the client.
        clients.add(client);
        client.setBusiness(this);
    }

    public void removeClient(Client client) {
        // The client is unlinked even when it was not in the set.
        clients.remove(client);
        client.setBusiness(null);
    }

    /**
     * @return the first client with the name, or null.
     */
    public Client findClient(String name) {
        // When names repeat, which client comes back depends on hash iteration order. A null name
        // matches nothing.
        for (Client client : clients) {
            if (client.getName().equals(name)) {
                return client;
            }
        }
        return null;
    }

    public Client getClientByExternalId(String externalId) {
        for (Client client : clients) {
            // A null externalId never matches, so every client is checked and null is returned.
            if (externalId != null && externalId.equals(client.getExternalId())) {
                return client;
            }
        }
        return null;
    }

    public List<Client> getActiveClients() {
        List<Client> active = new ArrayList<Client>();
        for (Client client : clients) {
            // Unlike getActiveBillableClients, this keeps inactive-state filtering only and
            // ignores billability.
            if (client.isActive()) {
                active.add(client);
            }
        }
        return active;
    }

    public List<Client> getActiveBillableClients() {
        List<Client> active = new ArrayList<Client>();
        for (Client client : clients) {
            if (client.isActive() && client.isBillable()) {
                active.add(client);
            }
        }
        return active;
    }

    public boolean hasBillableClients() {
        for (Client client : clients) {
            // Counts a billable client even when it is inactive, unlike getActiveBillableClients.
            if (client.isBillable()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasInvoices() {
        // Builds the full invoice list only to test whether it is empty. The has-methods below do
        // the same with their own lists.
        return !allInvoices().isEmpty();
    }

    public boolean hasRecurringInvoices() {
        return !allRecurringInvoices().isEmpty();
    }

    public boolean hasExpenses() {
        return !allExpenses().isEmpty();
    }

    public boolean hasTrips() {
        return !allTrips().isEmpty();
    }

    public boolean hasProducts() {
        return !allProducts().isEmpty();
    }

    // People

    public Set<Person> getPeople() {
        return people;
    }

    public void setPeople(Set<Person> people) {
        this.people = people;
    }

    public void addPerson(Person person) {
        // Sets the back-reference so the person points at this business, just as addClient does
        // for clients.
        people.add(person);
        person.setBusiness(this);
    }

    public void removePerson(Person person) {
        people.remove(person);
        person.setBusiness(null);
    }

    /**
     * @return the people whose account is active.
     */
    public List<Person> getPeopleActive() {
        // Builds a new list on each call, so callers may change it freely.
        List<Person> active = new ArrayList<Person>();
        for (Person person : people) {
            if (person.getActive()) {
                active.add(person);
            }
        }
        return active;
    }

    /**
     * @return the person with the username, or null.
     */
    public Person getPersonByUsername(String username) {
        for (Person person : people) {
            // The null guard skips people with no username, and a null argument matches no one.
            if (person.getUsername() != null && person.getUsername().equals(username)) {
                return person;
            }
        }
        return null;
    }

    /**
     * @return the person with the email address, ignoring case, or null.
     */
    public Person getPersonByEmail(String email) {
        for (Person person : people) {
            // equalsIgnoreCase returns false for a null argument, so a null email finds no one.
            if (person.getEmail() != null && person.getEmail().equalsIgnoreCase(email)) {
                return person;
            }
        }
        return null;
    }

    public Set<PersonInvitation> getInvitations() {
        return invitations;
    }

    public void setInvitations(Set<PersonInvitation> invitations) {
        this.invitations = invitations;
    }

    public void addPersonInvitation(PersonInvitation invitation) {
        // Links the invitation to this business in the same way addPerson links a person.
        invitations.add(invitation);
        invitation.setBusiness(this);
    }

    public void removePersonInvitation(PersonInvitation invitation) {
        invitations.remove(invitation);
        invitation.setBusiness(null);
    }

    public PersonInvitation getPersonInvitationByEmail(String email) {
        for (PersonInvitation invitation : invitations) {
            // Email matching ignores case, the same as getPersonByEmail.
            if (invitation.getEmail() != null && invitation.getEmail().equalsIgnoreCase(email)) {
                return invitation;
            }
        }
        return null;
    }

    public PersonInvitation getPersonInvitationByToken(String token) {
        for (PersonInvitation invitation : invitations) {
            // Token matching is exact and case-sensitive, unlike the email lookup above.
            if (invitation.getToken() != null && invitation.getToken().equals(token)) {
                return invitation;
            }
        }
        return null;
    }

    // Taxes, rates, catalog and categories

    public Set<Tax> getTaxes() {
        return taxes;
    }

    public void setTaxes(Set<Tax> taxes) {
        this.taxes = taxes;
    }

    public void addTax(Tax tax) {
        // Each add method below sets the member's business, and each remove method clears it even
        // when the member was absent.
        taxes.add(tax);
        tax.setBusiness(this);
    }

    public void removeTax(Tax tax) {
        taxes.remove(tax);
        tax.setBusiness(null);
    }

    public Set<TaxGroup> getTaxGroups() {
        return taxGroups;
    }

    public void setTaxGroups(Set<TaxGroup> taxGroups) {
        this.taxGroups = taxGroups;
    }

    public void addTaxGroup(TaxGroup taxGroup) {
        taxGroups.add(taxGroup);
        taxGroup.setBusiness(this);
    }

    public void removeTaxGroup(TaxGroup taxGroup) {
        taxGroups.remove(taxGroup);
        taxGroup.setBusiness(null);
    }

    public Set<TaxGroup> getEnabledTaxGroups() {
        // A new set built on each call. Disabled groups are left out, so getDefaultTaxGroup's
        // fallback never picks one.
        Set<TaxGroup> enabled = new HashSet<TaxGroup>();
        for (TaxGroup taxGroup : taxGroups) {
            if (taxGroup.getEnabled()) {
                enabled.add(taxGroup);
            }
        }
        return enabled;
    }

    public TaxGroup getDefaultTaxGroup() {
        // No dialog sets a default group: the enabled group made first (the tax wizard's) is it.
        if (defaultTaxGroup != null) {
            return defaultTaxGroup;
        }
        // The enabled group with the smallest getCreatedLong wins: with groups created at 100 and
        // 50, the one at 50 is returned. Equal times keep whichever came first in hash order, and
        // null is returned when no group is enabled.
        TaxGroup first = null;
        for (TaxGroup taxGroup : getEnabledTaxGroups()) {
            if (first == null || taxGroup.getCreatedLong() < first.getCreatedLong()) {
                first = taxGroup;
            }
        }
        return first;
    }

    public Set<TripRate> getTripRates() {
        return tripRates;
    }

    public void setTripRates(Set<TripRate> tripRates) {
        this.tripRates = tripRates;
    }

    public void addTripRate(TripRate tripRate) {
        tripRates.add(tripRate);
        tripRate.setBusiness(this);
    }

    public void removeTripRate(TripRate tripRate) {
        tripRates.remove(tripRate);
        tripRate.setBusiness(null);
    }

    /**
     * @return the enabled trip rates in the distance unit.
     */
    public List<TripRate> getTripRatesActive(DistanceUnit unit) {
        List<TripRate> active = new ArrayList<TripRate>();
        for (TripRate tripRate : tripRates) {
            // Both the enabled flag and an equal unit are needed. A null unit matches no rate.
            if (tripRate.getEnabled() && tripRate.getDistanceUnit().equals(unit)) {
                active.add(tripRate);
            }
        }
        return active;
    }

    public Set<CatalogItem> getCatalogItems() {
        return catalogItems;
    }

    public void setCatalogItems(Set<CatalogItem> catalogItems) {
        this.catalogItems = catalogItems;
    }

    public void addCatalogItem(CatalogItem item) {
        catalogItems.add(item);
        item.setBusiness(this);
    }

    public void removeCatalogItem(CatalogItem item) {
        catalogItems.remove(item);
        item.setBusiness(null);
    }

    public List<CatalogItem> getCatalogItemsActive() {
        List<CatalogItem> active = new ArrayList<CatalogItem>();
        for (CatalogItem item : catalogItems) {
            // Only enabled catalog items are kept; the category lists below filter in the same
            // way.
            if (item.getEnabled()) {
                active.add(item);
            }
        }
        return active;
    }

    public Set<TaskCategory> getTaskCategories() {
        return taskCategories;
    }

    public void setTaskCategories(Set<TaskCategory> taskCategories) {
        this.taskCategories = taskCategories;
    }

    public void addTaskCategory(TaskCategory category) {
        taskCategories.add(category);
        category.setBusiness(this);
    }

    public void removeTaskCategory(TaskCategory category) {
        taskCategories.remove(category);
        category.setBusiness(null);
    }

    public List<TaskCategory> getTaskCategoriesActive() {
        List<TaskCategory> active = new ArrayList<TaskCategory>();
        for (TaskCategory category : taskCategories) {
            if (category.getEnabled()) {
                active.add(category);
            }
        }
        return active;
    }

    public Set<ExpenseCategory> getExpenseCategories() {
        return expenseCategories;
    }

    public void setExpenseCategories(Set<ExpenseCategory> expenseCategories) {
        this.expenseCategories = expenseCategories;
    }

    public void addExpenseCategory(ExpenseCategory category) {
        expenseCategories.add(category);
        category.setBusiness(this);
    }

    public void removeExpenseCategory(ExpenseCategory category) {
        expenseCategories.remove(category);
        category.setBusiness(null);
    }

    public List<ExpenseCategory> getExpenseCategoriesActive() {
        List<ExpenseCategory> active = new ArrayList<ExpenseCategory>();
        for (ExpenseCategory category : expenseCategories) {
            if (category.getEnabled()) {
                active.add(category);
            }
        }
        return active;
    }

    // Currencies and settings

    public Set<Currency> getCurrencies() {
        return currencies;
    }

    public void setCurrencies(Set<Currency> currencies) {
        // Nothing checks that the new set holds the default currency.
        this.currencies = currencies;
    }

    public Currency getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(Currency defaultCurrency) {
        // The currency is not added to currencies; copySettings and copyFrom set the two
        // separately.
        this.defaultCurrency = defaultCurrency;
    }

    public DistanceUnit getDefaultDistanceUnit() {
        return defaultDistanceUnit;
    }

    public void setDefaultDistanceUnit(DistanceUnit defaultDistanceUnit) {
        this.defaultDistanceUnit = defaultDistanceUnit;
    }

    public TimeRoundingRule getTimeRoundingRule() {
        return timeRoundingRule;
    }

    public void setTimeRoundingRule(TimeRoundingRule timeRoundingRule) {
        this.timeRoundingRule = timeRoundingRule;
    }

    public RoundingMode getTaxesTotalRoundingMode() {
        return taxesTotalRoundingMode;
    }

    public void setTaxesTotalRoundingMode(RoundingMode taxesTotalRoundingMode) {
        this.taxesTotalRoundingMode = taxesTotalRoundingMode;
    }

    public CompleteTasksMode getCompleteTasksMode() {
        return completeTasksMode;
    }

    public void setCompleteTasksMode(CompleteTasksMode completeTasksMode) {
        this.completeTasksMode = completeTasksMode;
    }

    public Integer getDueDays() {
        return dueDays;
    }

    public void setDueDays(Integer dueDays) {
        this.dueDays = dueDays;
    }

    public Date getFinancialYearStartDate() {
        return financialYearStartDate;
    }

    public void setFinancialYearStartDate(Date financialYearStartDate) {
        // The value is stored as ObjectUtil.getPureUtilDate returns it, not as the caller passed
        // it.
        this.financialYearStartDate = ObjectUtil.getPureUtilDate(financialYearStartDate);
    }

    public boolean isBillingEnabled() {
        return billingEnabled;
    }

    public void setBillingEnabled(boolean billingEnabled) {
        this.billingEnabled = billingEnabled;
    }

    public boolean isTaxesEnabled() {
        return taxesEnabled;
    }

    public void setTaxesEnabled(boolean taxesEnabled) {
        this.taxesEnabled = taxesEnabled;
    }

    public boolean isExpensesEnabled() {
        return expensesEnabled;
    }

    public void setExpensesEnabled(boolean expensesEnabled) {
        this.expensesEnabled = expensesEnabled;
    }

    public boolean isTripsEnabled() {
        return tripsEnabled;
    }

    public void setTripsEnabled(boolean tripsEnabled) {
        this.tripsEnabled = tripsEnabled;
    }

    public boolean isProductsEnabled() {
        return productsEnabled;
    }

    public void setProductsEnabled(boolean productsEnabled) {
        this.productsEnabled = productsEnabled;
    }

    public boolean isRecurringInvoicesEnabled() {
        return recurringInvoicesEnabled;
    }

    public void setRecurringInvoicesEnabled(boolean recurringInvoicesEnabled) {
        this.recurringInvoicesEnabled = recurringInvoicesEnabled;
    }

    public boolean getBillableTimeExactPrecisionEnabled() {
        return billableTimeExactPrecisionEnabled;
    }

    public void setBillableTimeExactPrecisionEnabled(boolean billableTimeExactPrecisionEnabled) {
        this.billableTimeExactPrecisionEnabled = billableTimeExactPrecisionEnabled;
    }

    public boolean getInvoiceNumberingEnabled() {
        return invoiceNumberingEnabled;
    }

    public void setInvoiceNumberingEnabled(boolean invoiceNumberingEnabled) {
        this.invoiceNumberingEnabled = invoiceNumberingEnabled;
    }

    public boolean getInvoiceNumberingPerClientEnabled() {
        return invoiceNumberingPerClientEnabled;
    }

    public void setInvoiceNumberingPerClientEnabled(boolean invoiceNumberingPerClientEnabled) {
        this.invoiceNumberingPerClientEnabled = invoiceNumberingPerClientEnabled;
    }

    public Integer getInvoiceNumberingCounter() {
        return invoiceNumberingCounter;
    }

    public void setInvoiceNumberingCounter(Integer invoiceNumberingCounter) {
        // Stores any Integer, null included. The increment method then needs a non-null value to
        // unbox.
        this.invoiceNumberingCounter = invoiceNumberingCounter;
    }

    public String getInvoiceNumberingFormat() {
        return invoiceNumberingFormat;
    }

    public void setInvoiceNumberingFormat(String invoiceNumberingFormat) {
        this.invoiceNumberingFormat = invoiceNumberingFormat;
    }

    public boolean getProjectNumberingEnabled() {
        return projectNumberingEnabled;
    }

    public void setProjectNumberingEnabled(boolean projectNumberingEnabled) {
        this.projectNumberingEnabled = projectNumberingEnabled;
    }

    public Integer getProjectNumberingCounter() {
        return projectNumberingCounter;
    }

    public void setProjectNumberingCounter(Integer projectNumberingCounter) {
        // Same rule as the invoice counter: generateProjectNumber unboxes this value.
        this.projectNumberingCounter = projectNumberingCounter;
    }

    public String getProjectNumberingFormat() {
        return projectNumberingFormat;
    }

    public void setProjectNumberingFormat(String projectNumberingFormat) {
        this.projectNumberingFormat = projectNumberingFormat;
    }

    // Company details

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getOtherNumber() {
        return otherNumber;
    }

    public void setOtherNumber(String otherNumber) {
        this.otherNumber = otherNumber;
    }

    public String getBusinessNumber() {
        return businessNumber;
    }

    public void setBusinessNumber(String businessNumber) {
        this.businessNumber = businessNumber;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    @Override
    public String toString() {
        // Returns the name, so a new business prints as "".
        return name;
    }
}
