/*
 * Keeps a customer's contact details, billing switches and per-client task defaults, and owns four
 * child sets: projects, invoices, recurring invoices and deposits. Each add and remove method
 * updates both the set and the child's back reference, so callers should use them rather than edit
 * the raw sets. Lookups by uuid scan the sets linearly, and the task, time entry, expense, trip
 * and product lookups search through every project. Several getters fall back to a default when
 * the field is unset: legal name to name, due days to the business, locale to the JVM default,
 * task price to zero. For that reason copyFields reads those fields directly.
 */
package com.branolio.data;

import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Client entity: a customer of the business with its contact details, billing switches, and the
 * projects, invoices, recurring invoices and deposits that belong to it.
 */
public class Client extends BaseObject {

    /**
     * Owning business; getParent returns it, and getDueDays uses it as the fallback when the
     * client has no due days of its own.
     */
    private Business business;

    public static final int NAME_SIZE_MAX = 255;
    @Size(max = NAME_SIZE_MAX)
    protected String name;

    @Size(max = NAME_SIZE_MAX)
    protected String legalName;

    public static final int CODE_SIZE_MAX = 50;
    @Size(max = CODE_SIZE_MAX)
    protected String code;

    /**
     * One length limit shared by all the contact and registration fields below it.
     */
    public static final int FIELD_SIZE_MAX = 255;
    @Size(max = FIELD_SIZE_MAX)
    protected String address;
    @Size(max = FIELD_SIZE_MAX)
    protected String city;
    @Size(max = FIELD_SIZE_MAX)
    protected String state;
    @Size(max = FIELD_SIZE_MAX)
    protected String zip;
    @Size(max = FIELD_SIZE_MAX)
    protected String country;
    @Size(max = FIELD_SIZE_MAX)
    protected String phone;
    @Size(max = FIELD_SIZE_MAX)
    protected String fax;
    @Size(max = FIELD_SIZE_MAX)
    protected String mobile;
    @Size(max = FIELD_SIZE_MAX)
    protected String email;
    @Size(max = FIELD_SIZE_MAX)
    protected String website;
    @Size(max = FIELD_SIZE_MAX)
    protected String attention;
    @Size(max = FIELD_SIZE_MAX)
    protected String other;
    @Size(max = FIELD_SIZE_MAX)
    protected String otherNumber;
    @Size(max = FIELD_SIZE_MAX)
    protected String businessNumber;
    @Size(max = FIELD_SIZE_MAX)
    protected String taxNumber;

    public static final int NOTES_SIZE_MAX = 4000;
    @Size(max = NOTES_SIZE_MAX)
    protected String notes;

    /**
     * No constructor assigns this field, so it stays null until setExternalId is called. The
     * no-argument constructor turns the other text fields into empty strings.
     */
    @Size(max = FIELD_SIZE_MAX)
    protected String externalId;

    /**
     * Starts true whichever constructor is used, since none of them assigns it; billable also
     * starts true, but the full constructor and createDefaultClient overwrite it.
     */
    private boolean active = true;

    private boolean billable = true;

    private boolean taxExempt;

    /**
     * Due days for this client's invoices; null means the business's due days.
     */
    private Integer dueDays;

    /**
     * Counter for per-client invoice numbering.
     */
    private Integer invoiceCounter = 1;

    /**
     * Locale of the client's documents; null means the default locale.
     */
    private Locale locale;

    /**
     * Defaults that new projects of this client take for their tasks.
     */
    private Boolean taskBillable = true;
    /**
     * The unit of measure defaults to the text form of QuantityType.HOUR so it matches this
     * default quantity type; taskPrice starts null and getTaskPrice turns that into zero.
     */
    private QuantityType taskQuantityType = QuantityType.HOUR;
    private Money taskPrice;
    private String taskUnitOfMeasure = QuantityType.HOUR.toString();
    private TimeRoundingRule taskTimeRoundingRule = TimeRoundingRule.DEFAULT_TIME_ROUNDING;

    /**
     * These are hash sets, so add and remove follow the children's equals and hashCode, and adding
     * an equal child a second time leaves the set unchanged.
     */
    private Set<Project> projects = new HashSet<Project>();

    private Set<Invoice> invoices = new HashSet<Invoice>();

    private Set<RecurringInvoice> recurringInvoices = new HashSet<RecurringInvoice>();

    private Set<Deposit> deposits = new HashSet<Deposit>();

    /**
     * Every text field except externalId becomes an empty string, so display and comparison code
     * never receives null for them on a fresh client.
     */
    public Client() {
        name = "";
        legalName = "";
        code = "";
        address = "";
        city = "";
        state = "";
        zip = "";
        country = "";
        phone = "";
        fax = "";
        mobile = "";
        email = "";
        website = "";
        attention = "";
        other = "";
        otherNumber = "";
        businessNumber = "";
        taxNumber = "";
        notes = "";
    }

    /**
     * Chains to the no-argument constructor first, so every other text field is still an empty
     * string.
     */
    public Client(String name) {
        this();
        this.name = name;
    }

    public Client(String name, String code, String notes, String address, String attention, String city,
            String state, String zip, String country, String phone, String mobile, String other, String fax,
            String email, String website, String legalName, String businessNumber, String otherNumber,
            String taxNumber, boolean billable, boolean taskBillable, QuantityType taskQuantityType,
            Money taskPrice, String taskUnitOfMeasure, TimeRoundingRule taskTimeRoundingRule) {
        // This constructor does not chain to the no-argument one; fields missing from its
        // parameters keep their initializers, so active is true, invoiceCounter is 1, and dueDays,
        // locale and externalId are null.
        this.name = name;
        this.code = code;
        this.notes = notes;
        this.address = address;
        this.attention = attention;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.country = country;
        this.phone = phone;
        this.mobile = mobile;
        this.other = other;
        this.fax = fax;
        this.email = email;
        this.website = website;
        this.legalName = legalName;
        this.businessNumber = businessNumber;
        this.otherNumber = otherNumber;
        this.taxNumber = taxNumber;
        this.billable = billable;
        this.taskBillable = taskBillable;
        this.taskQuantityType = taskQuantityType;
        this.taskPrice = taskPrice;
        this.taskUnitOfMeasure = taskUnitOfMeasure;
        this.taskTimeRoundingRule = taskTimeRoundingRule;
    }

    /**
     * A new client with the business's defaults: billable when billing is enabled, and the
     * business's due days. The client is not added to the business.
     */
    public static Client createDefaultClient(Business business) {
        Client client = new Client();
        // A business with billing disabled yields a non-billable client.
        client.setBillable(business.isBillingEnabled());
        // The business's value is stored in the client's own field, so later changes to the
        // business's due days no longer reach this client through the getDueDays fallback.
        client.setDueDays(business.getDueDays());
        client.setBusiness(business);
        return client;
    }

    /**
     * Copies the fields, not the children; the copy gets a new uuid and creation time.
     */
    public Client makeCopy() {
        Client copy = new Client();
        // copyFields leaves the child sets alone, so the copy keeps the empty sets created by its
        // own field initializers.
        copy.copyFrom(this);
        copy.setUuid(UUID.randomUUID());
        copy.setCreated(new Date());
        copy.setUpdated(null);
        return copy;
    }

    @Override
    public Client makeCopyFor(Person person) {
        Client copy = new Client();
        // Unlike makeCopy, the business reference is kept, so the copy belongs to the same parent
        // as the source.
        copy.copyFrom(this);
        copy.setBusiness(getBusiness());
        return copy;
    }

    /**
     * Copies the fields from another client. Id, business and children are not copied.
     */
    public void copyFrom(Client other) {
        super.copyFrom(other);
        copyFields(other);
    }

    @Override
    public void copyFrom(BaseObject object, Person person, DAOAccess dao) {
        // The cast throws ClassCastException for any other type; the creator is resolved through
        // EntityCache with the given dao instead of being shared with the source.
        Client source = (Client) object;
        super.copyFrom(source);
        setCreator(EntityCache.resolve(source.getCreator(), dao));
        copyFields(source);
    }

    private void copyFields(Client other) {
        setName(other.getName());
        // Read from the field because getLegalName falls back to name. Copying through the getter
        // would store the name as a legal name, and the copy would stop following later name
        // changes.
        this.legalName = other.legalName;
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
        setNotes(other.getNotes());
        setExternalId(other.getExternalId());
        setActive(other.isActive());
        setBillable(other.isBillable());
        setTaxExempt(other.isTaxExempt());
        // Copied from the field so that null, which means inherit from the business, stays null;
        // going through getDueDays would fix the business's current number in the copy.
        this.dueDays = other.dueDays;
        // The counter value is taken over, so the copy continues per-client numbering from the
        // source's current count.
        setInvoiceCounter(other.getInvoiceCounter());
        // Same reasoning for the locale and the task price: the raw fields keep null, while
        // getActualLocale and getTaskPrice would replace it with a concrete default.
        this.locale = other.locale;
        this.taskBillable = other.taskBillable;
        this.taskQuantityType = other.taskQuantityType;
        this.taskPrice = other.taskPrice;
        this.taskUnitOfMeasure = other.taskUnitOfMeasure;
        this.taskTimeRoundingRule = other.taskTimeRoundingRule;
    }

    @Override
    public BaseObject getParent() {
        return business;
    }

    public Business getBusiness() {
        return business;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the legal name, or the name when no legal name is set.
     */
    public String getLegalName() {
        // Null and empty both count as unset; for example, a legal name of "" and a name of
        // "Client A" returns "Client A".
        return legalName == null || legalName.isEmpty() ? name : legalName;
    }

    public void setLegalName(String legalName) {
        this.legalName = legalName;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void toggleActive() {
        active = !active;
    }

    public boolean isBillable() {
        return billable;
    }

    public void setBillable(boolean billable) {
        this.billable = billable;
    }

    public boolean isTaxExempt() {
        return taxExempt;
    }

    public void setTaxExempt(boolean taxExempt) {
        this.taxExempt = taxExempt;
    }

    /**
     * @return the client's due days, or the business's when the client has none.
     */
    public Integer getDueDays() {
        // With dueDays 14, 14 is returned whatever the business says; with null and a business set
        // to 30, 30 is returned; with null and no business, null is returned.
        if (dueDays == null && business != null) {
            return business.getDueDays();
        }
        return dueDays;
    }

    public void setDueDays(Integer dueDays) {
        this.dueDays = dueDays;
    }

    public Integer getInvoiceCounter() {
        return invoiceCounter;
    }

    public void setInvoiceCounter(Integer invoiceCounter) {
        this.invoiceCounter = invoiceCounter;
    }

    public void incrementInvoiceCounter() {
        // A null counter is treated as 1, so the next value is 2; otherwise the counter goes up by
        // one, for example 5 becomes 6.
        invoiceCounter = invoiceCounter == null ? 2 : invoiceCounter + 1;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * @return the client's locale, or the default locale when the client has none.
     */
    public Locale getActualLocale() {
        // The JVM default is read on every call, so a change to it takes effect for clients
        // without their own locale.
        return locale != null ? locale : Locale.getDefault();
    }

    public Boolean getTaskBillable() {
        return taskBillable;
    }

    public QuantityType getTaskQuantityType() {
        return taskQuantityType;
    }

    /**
     * @return the default task price, or zero in the default currency when none is set.
     */
    public Money getTaskPrice() {
        // A new zero Money is built on each call while the field itself stays null.
        return taskPrice != null ? taskPrice : Money.valueOf();
    }

    public String getTaskUnitOfMeasure() {
        return taskUnitOfMeasure;
    }

    public TimeRoundingRule getTaskTimeRoundingRule() {
        return taskTimeRoundingRule;
    }

    public Set<Project> getProjects() {
        return projects;
    }

    public void setProjects(Set<Project> projects) {
        this.projects = projects;
    }

    public List<Project> getProjectsAsList() {
        // The list is a snapshot: adding to or removing from it leaves the set unchanged, and its
        // order is the hash set's iteration order, which is not fixed.
        return new ArrayList<Project>(projects);
    }

    public Project getProject(UUID uuid) {
        for (Project project : projects) {
            // The first project with an equal uuid is returned; when none matches the result is
            // null.
            if (project.getUuid().equals(uuid)) {
                return project;
            }
        }
        return null;
    }

    public void addProject(Project project) {
        projects.add(project);
        // The back reference is set after the add, so both sides point at each other.
        project.setClient(this);
    }

    public void removeProject(Project project) {
        projects.remove(project);
        // The back reference is cleared even when the project was not in this set.
        project.setClient(null);
    }

    /**
     * @return the projects whose status allows work on them.
     */
    public List<Project> getWorkingProjects() {
        List<Project> working = new ArrayList<Project>();
        for (Project project : projects) {
            // Which statuses allow work is decided by the project's status object; this method
            // only filters on it.
            if (project.getStatus().isWorkAllowed()) {
                working.add(project);
            }
        }
        return working;
    }

    /**
     * @return the projects that are not finished.
     */
    public List<Project> getUnfinishedProjects() {
        List<Project> unfinished = new ArrayList<Project>();
        for (Project project : projects) {
            if (!project.isFinished()) {
                unfinished.add(project);
            }
        }
        return unfinished;
    }

    /**
     * Stops at the first billable project; a client without projects gives false.
     */
    public boolean hasBillableProjects() {
        for (Project project : projects) {
            if (project.isBillable()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasUninvoicedElements() {
        for (Project project : projects) {
            // True as soon as one project reports uninvoiced elements, and false for an empty set.
            if (project.hasUninvoicedElements()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the person is a member of one of this client's projects.
     */
    public boolean isMember(Person person) {
        for (Project project : projects) {
            // Membership is checked project by project, so the person only has to belong to one
            // project.
            if (project.isMember(person)) {
                return true;
            }
        }
        return false;
    }

    public Task getTask(UUID uuid) {
        for (Project project : projects) {
            // Each project is asked in turn and the first non-null task is returned; null means no
            // project holds it.
            Task task = project.getTask(uuid);
            if (task != null) {
                return task;
            }
        }
        return null;
    }

    public TimeEntry getTimeEntry(UUID uuid) {
        for (Project project : projects) {
            for (Task task : project.getTasks()) {
                // Unlike the other lookups, this one walks every task's time entries itself, so
                // its cost grows with the total number of entries across all projects.
                for (TimeEntry entry : task.getTimeEntries()) {
                    if (entry.getUuid().equals(uuid)) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    public Expense getExpense(UUID uuid) {
        for (Project project : projects) {
            Expense expense = project.getExpense(uuid);
            if (expense != null) {
                return expense;
            }
        }
        return null;
    }

    public Trip getTrip(UUID uuid) {
        for (Project project : projects) {
            Trip trip = project.getTrip(uuid);
            if (trip != null) {
                return trip;
            }
        }
        return null;
    }

    public Product getProduct(UUID uuid) {
        for (Project project : projects) {
            Product product = project.getProduct(uuid);
            if (product != null) {
                return product;
            }
        }
        return null;
    }

    public Set<Invoice> getInvoices() {
        return invoices;
    }

    public void setInvoices(Set<Invoice> invoices) {
        this.invoices = invoices;
    }

    public List<Invoice> getInvoicesAsList() {
        return new ArrayList<Invoice>(invoices);
    }

    public Invoice getInvoice(UUID uuid) {
        for (Invoice invoice : invoices) {
            if (invoice.getUuid().equals(uuid)) {
                return invoice;
            }
        }
        return null;
    }

    public void addInvoice(Invoice invoice) {
        invoices.add(invoice);
        // Both sides are linked, as with projects, so the invoice's client reference points back
        // here.
        invoice.setClient(this);
    }

    public void removeInvoice(Invoice invoice) {
        invoices.remove(invoice);
        // The invoice's client is set to null even when it was not in this set.
        invoice.setClient(null);
    }

    /**
     * @return the invoices that are neither paid nor cancelled.
     */
    public List<Invoice> getOpenInvoices() {
        List<Invoice> open = new ArrayList<Invoice>();
        for (Invoice invoice : invoices) {
            if (!invoice.isPaid() && !invoice.isCancelled()) {
                open.add(invoice);
            }
        }
        return open;
    }

    /**
     * @return the balance of the open invoices, per currency.
     */
    public MoneyBag getBalance() {
        // Only open invoices are passed on, so paid or cancelled ones add nothing; the
        // per-currency sum is worked out by Invoice.getBalance.
        return Invoice.getBalance(getOpenInvoices());
    }

    public Set<RecurringInvoice> getRecurringInvoices() {
        return recurringInvoices;
    }

    public void setRecurringInvoices(Set<RecurringInvoice> recurringInvoices) {
        this.recurringInvoices = recurringInvoices;
    }

    public List<RecurringInvoice> getRecurringInvoicesAsList() {
        return new ArrayList<RecurringInvoice>(recurringInvoices);
    }

    public RecurringInvoice getRecurringInvoice(UUID uuid) {
        for (RecurringInvoice recurringInvoice : recurringInvoices) {
            if (recurringInvoice.getUuid().equals(uuid)) {
                return recurringInvoice;
            }
        }
        return null;
    }

    public void addRecurringInvoice(RecurringInvoice recurringInvoice) {
        recurringInvoices.add(recurringInvoice);
        // The back reference is set after the add so both sides stay linked.
        recurringInvoice.setClient(this);
    }

    public void removeRecurringInvoice(RecurringInvoice recurringInvoice) {
        recurringInvoices.remove(recurringInvoice);
        // The client reference is cleared whether or not the set held the recurring invoice.
        recurringInvoice.setClient(null);
    }

    public Set<Deposit> getDeposits() {
        return deposits;
    }

    public void setDeposits(Set<Deposit> deposits) {
        this.deposits = deposits;
    }

    public Deposit getDeposit(UUID uuid) {
        for (Deposit deposit : deposits) {
            if (deposit.getUuid().equals(uuid)) {
                return deposit;
            }
        }
        return null;
    }

    public void addDeposit(Deposit deposit) {
        deposits.add(deposit);
        // The deposit's client is set after the add so both sides agree.
        deposit.setClient(this);
    }

    public void removeDeposit(Deposit deposit) {
        deposits.remove(deposit);
        // The deposit's client is cleared even when it was not in this set.
        deposit.setClient(null);
    }

    /**
     * @return the sum of all deposits per currency. A payment made from deposits is held as a
     *         negative deposit, so it lowers the balance.
     */
    public MoneyBag getDepositsBalance() {
        MoneyBag balance = new MoneyBag();
        for (Deposit deposit : deposits) {
            Money amount = deposit.getAmount();
            // Deposits with a null amount are skipped; with no deposits the result is an empty
            // bag.
            if (amount != null) {
                balance.add(amount);
            }
        }
        return balance;
    }

    @Override
    public String toString() {
        // Returns the name, which is an empty string for a client made with the no-argument
        // constructor and never named.
        return name;
    }
}
