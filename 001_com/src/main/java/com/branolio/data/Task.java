package com.branolio.data;

import com.branolio.common.lang.TimeFormats;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.repository.EntityCache;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.util.sort.TimeEntryDateComparator;
import com.branolio.util.sort.PersonNameComparator;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * A task optionally belongs to a project. It owns time entries, invoice items and assignments. The
 * add/remove/attach/detach methods keep both sides of each link in step, while the collection
 * setters replace sets without touching back-references. Billing figures are computed on demand
 * from these collections and the price, quantity and discount settings.
 */
public class Task extends BaseObject {
    private Project project;

    public static final int NAME_SIZE_MAX = 255;

    /** The name of this task. */
    @Size(max = NAME_SIZE_MAX)
    protected String name;

    public static final int DESCRIPTION_SIZE_MAX = 4000;

    /** The description of this task. */
    @Size(max = DESCRIPTION_SIZE_MAX)
    protected String description;

    public static final int TAGS_SIZE_MAX = 255;

    /** The tags for this task. */
    @Size(max = TAGS_SIZE_MAX)
    protected Tags tags;

    public static final int REFERENCE_SIZE_MAX = 100;

    /** The reference of this task. */
    @Size(max = REFERENCE_SIZE_MAX)
    protected String reference;

    public static final int NOTES_SIZE_MAX = 4000;

    /** The notes of this task. */
    @Size(max = NOTES_SIZE_MAX)
    protected String notes;

    /**
     * The start date of this task in epoch milliseconds.
     */
    private long startDateLong;

    /**
     * The due date of this task.
     */
    private Date dueDate;

    /** Indicates whether this task has been completed. */
    private boolean completed;

    /**
     * The date this task was finished or the <code>end</code> date of the last
     * time entry.
     */
    private Date completedDate;

    /** The estimated time to complete this task. */
    private int estimatedTime;

    /** The time entries related to this task. */
    private Set<TimeEntry> timeEntries = new HashSet<>();

    /** Indicates whether this task is billable or not. */
    private boolean billable;

    /** The category that this task belongs to. */
    private TaskCategory category;

    /** The time rounding rule of this task. */
    private TimeRoundingRule timeRoundingRule;

    /** The number of units of this task. */
    private BigDecimal units;

    /** The units discount of this task. */
    private QuantityDiscount quantityDiscount;

    /** The type of quantity used for this task. */
    private QuantityType quantityType;

    public static final int UNITOFMEASURE_SIZE_MAX = 50;

    /** The unit of measurement used for this task. */
    @Size(max = UNITOFMEASURE_SIZE_MAX)
    protected String unitOfMeasure;

    /** The price discount of this task. */
    private MoneyDiscount priceDiscount;

    /** The regular price per unit of this task. */
    private Money regularPrice;

    /** Indicates whether this task is tax group enabled or not. */
    private boolean taxGroupEnabled;

    /** The tax group used for this task. */
    private TaxGroup taxGroup;

    /** The invoice items assigned to this task. */
    private Set<Item> items = new HashSet<>();

    /** Indicates whether this task has been invoiced. */
    private boolean invoiced;

    /** The task assignments of this task. */
    private Set<TaskAssignment> assignments = new HashSet<>();

    /**
     * Creates a new empty task.
     */
    public Task() {
        // Empty strings, not nulls, so name and description start out usable. The start date stays
        // at the epoch until set.
        this("", "");
    }

    /**
     * Creates a new task with the given specifications.
     *
     * @param name The name of this task.
     * @param description The description of this task.
     */
    public Task(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * Starts from a full field copy, then resets identity and lifecycle so the copy reads as a
     * fresh, open, uninvoiced task. The project is not set, because copyFrom(Task) does not carry
     * it.
     */
    public Task makeCopy() {
        Task task = new Task();
        task.copyFrom(this);
        // A new UUID so the copy is never matched as the source by UUID lookups.
        task.setUuid(UUID.randomUUID());
        task.setCreated(new Date());
        task.setUpdated(null);
        // Midnight of today in the system default time zone, since ZonedDateTime.now() uses that
        // zone and truncatedTo(DAYS) clears the local time of day.
        task.setStartDate(
                Date.from(ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS).toInstant()));
        task.setDueDate(null);
        task.setCompleted(false);
        task.setCompletedDate(null);
        task.setReference("");
        task.setInvoiced(false);
        return task;
    }

    /**
     * Creates a copy of this task for the given person.
     *
     * @param person The person that will use this task copy.
     * @return A copy of this task.
     */
    @Override
    public Task makeCopyFor(Person person) {
        // Unlike makeCopy, identity and dates are kept and the project is carried over. Only
        // billing data may be withheld.
        Task task = new Task();
        task.copyFrom(this);
        task.setProject(getProject());

        // Reset the billing related values to default if the given person is
        // not an admin.
        if (!person.isAdmin()) {
            task.setBillable(false);
            task.setTimeRoundingRule(TimeRoundingRule.valueOf(
                    TimeRoundingRule.RoundingMode.UP,
                    TimeRoundingRule.RoundingCalculation.ALL, 900, 0, false));
            task.setUnits(BigDecimal.ZERO);
            task.setQuantityDiscount(QuantityDiscount.valueOf(false,
                    Discount.PERCENTAGE, BigDecimal.ZERO, BigDecimal.ZERO));
            task.setQuantityType(QuantityType.HOUR);
            task.setUnitOfMeasure(QuantityType.HOUR.toString());
            task.setPriceDiscount(MoneyDiscount.valueOf(false,
                    Discount.PERCENTAGE, BigDecimal.ZERO, Money.valueOf()));
            task.setRegularPrice(Money.valueOf());
            task.setTaxGroup(null);
            task.setTaxGroupEnabled(false);
        }
        return task;
    }

    /**
     * Field-by-field copy that shares references: tags, money, discounts, category and tax group
     * objects are the same instances as in the source. The project, time entries, items and
     * assignments are not copied.
     */
    public void copyFrom(Task task) {
        super.copyFrom(task);
        setName(task.getName());
        setDescription(task.getDescription());
        setTags(task.getTags());
        setReference(task.getReference());
        setNotes(task.getNotes());
        // getStartDate builds a new Date, so the copy does not share the source's start date
        // instance.
        setStartDate(task.getStartDate());
        setDueDate(task.getDueDate());
        setCompleted(task.isCompleted());
        setCompletedDate(task.getCompletedDate());
        setEstimatedTime(task.getEstimatedTime());
        setBillable(task.isBillable());
        setCategory(task.getCategory());
        setQuantityType(task.getQuantityType());
        setTimeRoundingRule(task.getTimeRoundingRule());
        setUnits(task.getUnits());
        setQuantityDiscount(task.getQuantityDiscount());
        setUnitOfMeasure(task.getUnitOfMeasure());
        setRegularPrice(task.getRegularPrice());
        setPriceDiscount(task.getPriceDiscount());
        setTaxGroup(task.getTaxGroup());
        setTaxGroupEnabled(task.isTaxGroupEnabled());
        setInvoiced(task.isInvoiced());
    }

    @Override
    public void copyFrom(BaseObject object, Person person, DAOAccess daoAccess) {
        // Throws ClassCastException unless the object is a Task.
        Task task = (Task) object;
        super.copyFrom(task);
        // Creator, category and tax group are looked up through EntityCache, so this task refers
        // to instances resolved via daoAccess and not to the incoming object's references.
        setCreator(EntityCache.resolve(task.getCreator(), daoAccess));
        setName(task.getName());
        setDescription(task.getDescription());
        setTags(task.getTags());
        setReference(task.getReference());
        setNotes(task.getNotes());
        setStartDate(task.getStartDate());
        setDueDate(task.getDueDate());
        setCompleted(task.isCompleted());
        setCompletedDate(task.getCompletedDate());
        setEstimatedTime(task.getEstimatedTime());
        // The invoiced flag is taken from the source even for non-admins.
        setInvoiced(task.isInvoiced());
        setCategory(EntityCache.resolve(task.getCategory(), daoAccess));

        // If the given user is an admin, update the billing related info too.
        if (person.isAdmin()) {
            setBillable(task.isBillable());
            setQuantityType(task.getQuantityType());
            setTimeRoundingRule(task.getTimeRoundingRule());
            setUnits(task.getUnits());
            setQuantityDiscount(task.getQuantityDiscount());
            setUnitOfMeasure(task.getUnitOfMeasure());
            setRegularPrice(task.getRegularPrice());
            setPriceDiscount(task.getPriceDiscount());
            setTaxGroup(EntityCache.resolve(task.getTaxGroup(), daoAccess));
            setTaxGroupEnabled(task.isTaxGroupEnabled());
        }
    }

    /**
     * @return This task's parent object.
     */
    @Override
    public BaseObject getParent() {
        return project;
    }

    /**
     * Creates a new task with the default values.
     *
     * @param project The project to which this task belongs. Set to
     *            <code>null</code> if the task is not associated with any
     *            project.
     * @return A new default task.
     */
    public static Task createDefaultTask(Project project) {
        // Initialize the default values.
        String name = "";
        String description = "";
        String notes = "";
        String reference = "";
        boolean billable = false;
        BigDecimal units = BigDecimal.ZERO;
        Money regularPrice = Money.valueOf();
        QuantityType quantityType = QuantityType.HOUR;
        String unitOfMeasure = QuantityType.HOUR.toString();
        TimeRoundingRule timeRoundingRule = null;

        // If the given project is not null, then take its attributes as the
        // default values for the created task.
        if (project != null) {
            // Billable only when the project is billable and its task default is billable.
            billable = project.isBillable() && project.getTaskBillable();
            quantityType = project.getTaskQuantityType();
            regularPrice = project.getTaskPrice();
            unitOfMeasure = project.getTaskUnitOfMeasure();

            // A rounding rule only applies to hourly tasks. For other types it stays null and
            // getTimeRoundingRule() falls back to DEFAULT_TIME_ROUNDING.
            if (quantityType.equals(QuantityType.HOUR)) {
                timeRoundingRule = project.getTaskTimeRoundingRule();
            }
        }

        Task task = new Task(name, description);
        task.setNotes(notes);
        task.setReference(reference);
        // Same midnight-in-default-zone start date as in makeCopy.
        task.setStartDate(Date.from(
                ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS).toInstant()));
        task.setBillable(billable);
        task.setUnits(units);
        task.setQuantityType(quantityType);
        task.setUnitOfMeasure(unitOfMeasure);
        task.setRegularPrice(regularPrice);
        task.setTimeRoundingRule(timeRoundingRule);
        return task;
    }

    /**
     * Sets the project, to which this task belongs.
     * @param project The project.
     */
    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Returns the project, to which this task belongs.
     *
     * @return The project this task belongs to, or <code>null</code> if the
     *         task does not belong to any project.
     */
    public Project getProject() {
        return project;
    }

    /**
     * Sets the name of this task.
     *
     * @param name The new name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name of this task.
     *
     * @return The name of this task.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the description of this task.
     *
     * @param description The new description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the description of this task.
     *
     * @return The description of this task.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the tags of this task.
     *
     * @param tags The new tags.
     */
    public void setTags(Tags tags) {
        this.tags = tags;
    }

    /**
     * Returns the tags of this task.
     *
     * @return The tags of this task.
     */
    public Tags getTags() {
        // The getter stores an empty Tags on first access, so it never returns null and mutates
        // the field.
        if (tags == null) {
            tags = Tags.valueOf("");
        }
        return tags;
    }

    /**
     * Returns the reference of this task.
     *
     * @return The reference of this task.
     */
    public String getReference() {
        return reference;
    }

    /**
     * Sets the reference of this task.
     *
     * @param reference The new reference.
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Sets the notes of this task.
     *
     * @param notes The new notes.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Returns the notes for this task.
     *
     * @return The notes regarding this task.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * This method checks if the due date has passed and indicates whether the
     * task was completed on time.
     *
     * @return True if the task's time has run out and is not completed.
     * @see #getDueDate()
     */
    public boolean isOverdue() {
        // A completed task or one without a due date is never overdue. The due date is compared
        // against the current instant, not the current day.
        return !isCompleted() && ((getDueDate() != null) && getDueDate().before(new Date()));
    }

    /**
     * Returns <code>true</code> if this task was finished; returns
     * <code>false</code> otherwise.
     *
     * @return True if this task was finished; otherwise false.
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * Sets whether this task was finished or not.
     *
     * @param completed Completion status.
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Toggles completion status of this task.
     * @see #isCompleted()
     * @see #setCompleted(boolean)
     */
    public void toggleCompleted() {
        // Completing stamps the completed date with now and reopening clears it. setCompleted
        // alone leaves the completed date untouched.
        setCompleted(!isCompleted());

        if (isCompleted()) {
            setCompletedDate(new Date());
        } else {
            setCompletedDate(null);
        }
    }

    /**
     * Helper method to calculate the completed date.
     *
     * @param task The task whose completed date is requested.
     * @param dateConstraint Limits the completed date within the range of the
     *            given date range. Set to <code>null</code> to allow all dates.
     * @return The latest time entry end date relative to the given date
     *         constraint.
     */
    public static Date calculateCompletedDate(Task task,
            DateRange dateConstraint) {
        // The empty check is required because Collections.max throws NoSuchElementException on an
        // empty collection. When entries exist, dateConstraint is ignored and the end date of the
        // maximum entry under EntryDateComparator is returned.
        if (!task.getTimeEntries().isEmpty()) {
            return Collections
                    .max(task.getTimeEntries(), new TimeEntryDateComparator())
                    .getEndDate();
        } else {
            // With no entries, the constraint's stop date is used if there is one, else the
            // current time.
            if (dateConstraint != null
                    && dateConstraint.getStopDate() != null) {
                return dateConstraint.getStopDate();
            } else {
                return new Date();
            }
        }
    }

    /**
     * @return The start date of this task in epoch milliseconds.
     */
    public long getStartDateLong() {
        return startDateLong;
    }

    /**
     * @param date The start date of this task in epoch milliseconds.
     */
    public void setStartDateLong(long date) {
        startDateLong = date;
    }

    /**
     * Returns the start date of this task.
     *
     * @return The start date of this task.
     */
    public Date getStartDate() {
        // A new Date on every call, so mutating the returned value does not change the task. A
        // task whose start date was never set reports the epoch (1970-01-01 UTC).
        return new Date(startDateLong);
    }

    /**
     * Sets the start date of this task.
     *
     * @param date The new start date.
     */
    public void setStartDate(Date date) {
        // The start date is stored as epoch milliseconds. A null date throws NullPointerException.
        startDateLong = date.getTime();
    }

    /**
     * Returns the due date of this task.
     *
     * <p>
     * <strong>Note:</strong> The returned date can be <code>null</code>.
     * </p>
     *
     * @return The due date of this task.
     */
    public Date getDueDate() {
        return dueDate;
    }

    /**
     * Sets the due date of this task.
     *
     * <p>
     * <strong>Note:</strong> The given date can be <code>null</code>.
     * </p>
     *
     * @param date The new due date.
     */
    public void setDueDate(Date date) {
        dueDate = ObjectUtil.getPureUtilDate(date);
    }

    /**
     * Returns the completed date of this task.
     *
     * <p>
     * <strong>Note:</strong> The returned date can be <code>null</code>.
     * </p>
     *
     * @return The completed date of this task.
     */
    public Date getCompletedDate() {
        return completedDate;
    }

    /**
     * Sets the completed date of this task.
     *
     * <p>
     * <strong>Note:</strong> The given date can be <code>null</code>.
     * </p>
     *
     * @param date The the new completed date.
     */
    public void setCompletedDate(Date date) {
        completedDate = ObjectUtil.getPureUtilDate(date);
    }

    /**
     * Returns <code>true</code> if this task is billable; returns
     * <code>false</code> otherwise.
     *
     * @return True if this task is billable; otherwise false.
     */
    public boolean getBillable() {
        return isBillable();
    }

    /**
     * Returns <code>true</code> if this task is billable; returns
     * <code>false</code> otherwise.
     *
     * @return True if this task is billable; otherwise false.
     */
    public boolean isBillable() {
        return billable;
    }

    /**
     * Sets whether this task is billable or not.
     *
     * @param billable Billing status.
     */
    public void setBillable(boolean billable) {
        this.billable = billable;
    }

    /**
     * Returns the time entry with the given UUID.
     *
     * @param uuid Specifies which time entry to return.
     * @return The time entry, or <code>null</code> if none matches.
     */
    public TimeEntry getTimeEntry(UUID uuid) {
        Iterator<TimeEntry> iterator = timeEntries.iterator();
        while (iterator.hasNext()) {
            TimeEntry timeEntry = iterator.next();
            // Returns the first match. Set iteration order is unspecified if UUIDs repeat.
            if (timeEntry.getUuid().equals(uuid)) {
                return timeEntry;
            }
        }
        return null;
    }

    public TimeEntry getTimeEntryByExternalId(String id) {
        Iterator<TimeEntry> iterator = timeEntries.iterator();
        while (iterator.hasNext()) {
            TimeEntry timeEntry = iterator.next();
            // Calling equals on the argument means id must not be null. Entries without an
            // external id never match.
            if (id.equals(timeEntry.getExternalId())) {
                return timeEntry;
            }
        }
        return null;
    }

    /**
     * Returns the entire set of time entries used by this task.
     *
     * @return The time entries.
     */
    public Set<TimeEntry> getTimeEntries() {
        return timeEntries;
    }

    /**
     * Sets all the time entries for this task.
     *
     * @param timeEntries The time entries.
     */
    public void setTimeEntries(Set<TimeEntry> timeEntries) {
        this.timeEntries = timeEntries;
    }

    /**
     * Returns the total number of time worked on this task in seconds.
     *
     * @return The time spent in seconds.
     * @see TimeEntry
     */
    public int getElapsedTime() {
        return TimeEntry.getElapsedTime(timeEntries);
    }

    /**
     * @return The elapsed time in hours in HH:MM:SS format.
     */
    public String getElapsedTimeAsHour() {
        return TimeEntry.getElapsedTimeAsHour(timeEntries);
    }

    /**
     * Adds the given time entry to this task.
     *
     * @param timeEntry The new time entry.
     */
    public void addTimeEntry(TimeEntry timeEntry) {
        timeEntries.add(timeEntry);
        // Back-reference set here so both sides agree. setTimeEntries replaces the set without
        // touching the entries' task.
        timeEntry.setTask(this);
    }

    /**
     * Removes the given time entry.
     *
     * @param timeEntry The time entry to remove.
     */
    public void removeTimeEntry(TimeEntry timeEntry) {
        timeEntries.remove(timeEntry);
        // The removed entry is unlinked from this task as well as from the set.
        timeEntry.setTask(null);
    }

    /**
     * Sets the estimated time for this task.
     *
     * @param estimatedTime The time in seconds.
     */
    public void setEstimatedTime(int estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    /**
     * Returns the time estimated by the user to complete this task.
     *
     * @return The estimated time in seconds.
     */
    public int getEstimatedTime() {
        return estimatedTime;
    }

    /**
     * @return The estimated time in hours in HH:MM:SS format.
     */
    public String getEstimatedTimeAsHour() {
        return TimeFormats.formatClockDefault(getEstimatedTime());
    }

    /**
     * @return The estimated time in hours as decimal.
     */
    public BigDecimal getEstimatedTimeAsDecimal() {
        return TimeEntry.getTimeAsDecimal(getEstimatedTime(), getBillableTimeExactPrecisionEnabled());
    }

    /**
     * Returns the amount of time left for this task. The remaining time is
     * computed as the estimated time minus the elapsed time, and is zero if the
     * estimated time has been exceeded.
     *
     * @return The remaining time in seconds.
     */
    public int getRemainingTime() {
        // Clamped at zero. For example, 3600 s estimated and 5400 s elapsed gives 0, not -1800.
        int estimatedTime = getEstimatedTime();
        int elapsedTime = getElapsedTime();

        // If the estimated time is exceeded, then the remaining time is zero.
        if (elapsedTime > estimatedTime) {
            return 0;
        }

        return estimatedTime - elapsedTime;
    }

    /**
     * @return The remaining time in hours in HH:MM:SS format.
     */
    public String getRemainingTimeAsHour() {
        return TimeFormats.formatClockDefault(getRemainingTime());
    }

    /**
     * Returns the estimated derived amount based on the estimated time.
     *
     * @return The estimated total as <code>Money</code>
     */
    public Money getEstimatedTotal() {
        // For hourly tasks the estimate is the discounted price times the estimated hours. For
        // example, price 50 and 5400 s (1.5 hours) gives 75. For other quantity types there is no
        // time estimate, so the uninvoiced total is used.
        if (isBillable()) {
            if (getQuantityType().equals(QuantityType.HOUR)) {
                return getPrice().multiply(getEstimatedTimeAsDecimal());
            } else {
                return getUninvoicedTotal();
            }
        }
        // Non-billable tasks contribute a zero amount created without a currency, unlike the
        // uninvoiced totals, which use the price currency.
        return Money.valueOf();
    }

    /**
     * @param tasks The tasks.
     * @return The estimated total for all the given tasks.
     */
    public static MoneyBag getEstimatedTotal(List<Task> tasks) {
        MoneyBag total = new MoneyBag();
        for (Task task : tasks) {
            total.add(task.getEstimatedTotal());
        }
        return total;
    }

    /**
     * Sets the category of this task.
     *
     * @param category The new category.
     */
    public void setCategory(TaskCategory category) {
        this.category = category;
    }

    /**
     * Returns the category of this task.
     *
     * @return The category of this task, or <code>null</code> if this task does
     *         not belong to a category.
     */
    public TaskCategory getCategory() {
        return category;
    }

    /**
     * Sets the tax group for this task.
     *
     * @param taxGroup The new tax group.
     */
    public void setTaxGroup(TaxGroup taxGroup) {
        this.taxGroup = taxGroup;
    }

    /**
     * Returns the tax group currently in use by this task.
     *
     * @return The tax group.
     */
    public TaxGroup getTaxGroup() {
        return taxGroup;
    }

    /**
     * Sets whether this task is tax group enabled or not.
     * @param taxGroupEnabled The tax group status.
     */
    public void setTaxGroupEnabled(boolean taxGroupEnabled) {
        this.taxGroupEnabled = taxGroupEnabled;
    }

    /**
     * Returns the tax group status of this task.
     * @return True if this task is tax group enabled.
     * @see #setTaxGroupEnabled(boolean)
     */
    public boolean isTaxGroupEnabled() {
        return taxGroupEnabled;
    }

    /**
     * Returns <code>true</code> if this task is taxable based on its
     * <code>taxGroupEnabled</code> and <code>taxGroup</code> values.
     *
     * @return <code>true</code> if the task is taxable; <code>false</code>
     *         otherwise.
     */
    public boolean isTaxable() {
        // False only when tax groups are enabled and no group is chosen. A task with tax groups
        // disabled counts as taxable.
        return !taxGroupEnabled || (taxGroup != null);
    }

    /**
     * Returns the tax group status for project reports.
     *
     * @return The tax group status, or <code>null</code> if this task is not
     *         billable.
     */
    public ProjectRecordTaxGroup getProjectRecordTaxGroup() {
        // The first argument is the inverse of taxGroupEnabled. A non-billable task gets no record
        // at all.
        return billable ? new ProjectRecordTaxGroup(!taxGroupEnabled, taxGroup) : null;
    }

    /**
     * Sets the time rounding rule of this task.
     *
     * @param timeRoundingRule The time rounding rule.
     */
    public void setTimeRoundingRule(TimeRoundingRule timeRoundingRule) {
        this.timeRoundingRule = timeRoundingRule;
    }

    /**
     * Returns the time rounding rule of this task.
     *
     * @return The time rounding rule.
     */
    public TimeRoundingRule getTimeRoundingRule() {
        // A null rule is meaningful: it selects DEFAULT_TIME_ROUNDING, which is how
        // createDefaultTask leaves non-hourly tasks.
        if (timeRoundingRule == null) {
            return TimeRoundingRule.DEFAULT_TIME_ROUNDING;
        } else {
            return timeRoundingRule;
        }
    }

    /**
     * Sets the total units of this task.
     *
     * @param units Units value.
     */
    public void setUnits(BigDecimal units) {
        this.units = units;
    }

    /**
     * Returns the total units of this task.
     *
     * @return The units.
     * @see #getInvoicedUnits()
     */
    public BigDecimal getUnits() {
        // An unset units value reads as zero, so arithmetic on it never meets null.
        if (units == null) {
            return BigDecimal.ZERO;
        }
        return units;
    }

    /**
     * Sets the uninvoiced units of this task.
     *
     * @param uninvoicedUnits The uninvoiced units to set.
     */
    public void setUninvoicedUnits(BigDecimal uninvoicedUnits) {
        // The task keeps total units, not uninvoiced units, so the invoiced part is added back.
        // For example, with 3 units invoiced through UNIT items, setting 2 uninvoiced units stores
        // 5. A null argument throws before anything is stored.
        BigDecimal newUnits = uninvoicedUnits.add(getInvoicedUnits());
        // BigDecimal.equals also compares scale, so 5.0 replaces 5. A null field never equals the
        // new value, so it is always replaced.
        if (!newUnits.equals(units)) {
            units = newUnits;
        }
    }

    /**
     * Returns the total units of this task minus the invoiced units.
     *
     * @return The total units minus the invoiced units.
     * @see #getUnits()
     * @see #getInvoicedUnits()
     */
    public BigDecimal getUninvoicedUnits() {
        // Total units minus invoiced UNIT items, with no lower bound applied. For example, 10
        // units with 4 invoiced gives 6.
        return getUnits().subtract(getInvoicedUnits());
    }

    /**
     * @return The units that have been invoiced by this task.
     */
    public BigDecimal getInvoicedUnits() {
        BigDecimal invoicedUnits = BigDecimal.ZERO;
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            // Only UNIT items count as invoiced units. Invoiced time from HOUR items is counted
            // separately by getInvoicedTime().
            if (item.getQuantityType().equals(QuantityType.UNIT)) {
                invoicedUnits = invoicedUnits.add(item.getUnits());
            }
        }
        return invoicedUnits;
    }

    /**
     * Returns the uninvoiced quantity of this task. For hour quantity type, the
     * quantity value is equal to the billable time.
     *
     * @return The quantity of this task that has not been invoiced.
     * @see #getUninvoicedUnits()
     * @see #getBillableTime()
     */
    public BigDecimal getRegularUninvoicedQuantity() {
        // Non-billable tasks have nothing to invoice. For HOUR the quantity is uninvoiced time in
        // decimal hours, otherwise uninvoiced units.
        if (!isBillable()) {
            return BigDecimal.ZERO;
        }

        if (getQuantityType().equals(QuantityType.HOUR)) {
            return getUninvoicedTimeAsDecimal();
        } else {
            return getUninvoicedUnits();
        }
    }

    /**
     * Return the uninvoiced time of this task, which is the billable time of
     * its uninvoiced time entries.
     *
     * @return The uninvoiced billable time.
     * @see #getBillableTime()
     * @see #getInvoicedTime()
     */
    public int getUninvoicedTime() {
        return getUninvoicedTime(DateRange.ALL_DATES);
    }

    /**
     * Returns the uninvoiced time of this task for the given date range. The
     * returned value accounts for rounding if specified.
     *
     * @param dateRange Specifies the date range for which to get the uninvoiced
     *            time.
     * @return The uninvoiced time for the given date range.
     */
    public int getUninvoicedTime(DateRange dateRange) {
        // Non-billable tasks report zero uninvoiced time even when they have billable entries.
        if (!isBillable()) {
            return 0;
        }

        List<TimeEntry> uninvoicedTimeEntries = getUninvoicedTimeEntries(dateRange);
        // Rounding over the whole set happens only when all three conditions hold: HOUR type, an
        // enabled rule, and ALL calculation. In every other case the per-entry billable times are
        // summed as they are.
        if (getQuantityType().equals(QuantityType.HOUR)
                && getTimeRoundingRule().isEnabled()
                && getTimeRoundingRule().getRoundingCalculation().equals(TimeRoundingRule.RoundingCalculation.ALL)) {
            return getTimeRoundingRule().round(uninvoicedTimeEntries);
        }

        return TimeEntry.getBillableTime(uninvoicedTimeEntries);
    }

    /**
     * Uses the setting of the project's business if available, otherwise the
     * repository default.
     *
     * @return True if billable time is kept at exact precision.
     */
    public boolean getBillableTimeExactPrecisionEnabled() {
        // A business setting reached through project and client takes precedence. Any missing link
        // falls through to the repository-wide default.
        if (project != null) {
            Client client = project.getClient();
            if (client != null) {
                Business business = client.getBusiness();
                if (business != null) {
                    return business.getBillableTimeExactPrecisionEnabled();
                }
            }
        }
        // Relies on the Repository singleton having data loaded when no business is reachable.
        return Repository.getInstance().getData().getBillableTimeExactPrecisionEnabled();
    }

    /**
     * @return The uninvoiced time as decimal.
     */
    public BigDecimal getUninvoicedTimeAsDecimal() {
        return TimeEntry.getTimeAsDecimal(getUninvoicedTime(), getBillableTimeExactPrecisionEnabled());
    }

    /**
     * @return The uninvoiced time as hour.
     */
    public String getUninvoicedTimeAsHour() {
        return TimeFormats.formatClockDefault(getUninvoicedTime());
    }

    /**
     * Returns the invoiced time covered by this task. This is the sum of the
     * billable times of all the items assigned to this task.
     *
     * @return The invoiced time in seconds.
     * @see #getUninvoicedTime()
     * @see #getBillableTime()
     */
    public int getInvoicedTime() {
        int time = 0;
        for (Iterator<Item> iter = items.iterator(); iter.hasNext();) {
            Item item = iter.next();
            // Sums the billable time of every attached item, whatever the item's quantity type.
            time += item.getBillableTime();
        }
        return time;
    }

    /**
     * @return The invoiced time as decimal.
     */
    public BigDecimal getInvoicedTimeAsDecimal() {
        return TimeEntry.getTimeAsDecimal(getInvoicedTime(), getBillableTimeExactPrecisionEnabled());
    }

    /**
     * @return The invoiced time as hour.
     */
    public String getInvoicedTimeAsHour() {
        return TimeFormats.formatClockDefault(getInvoicedTime());
    }

    /**
     * Returns the total billable time of all the time entries assigned to this
     * task.
     *
     * @return The total billable time of all the time entries assigned to this
     *         task.
     * @see TimeEntry#getBillableTime(Set)
     */
    public int getBillableTime() {
        return TimeEntry.getBillableTime(timeEntries);
    }

    /**
     * @return The total billable time of all the time entries assigned to this
     *         task.
     * @see TimeEntry#getBillableTime(Set)
     */
    public BigDecimal getBillableTimeAsDecimal() {
        return TimeEntry.getBillableTimeAsDecimal(timeEntries);
    }

    /**
     * @return The total billable time as hour of all the time entries assigned
     *         to this task.
     * @see TimeEntry#getBillableTimeAsHour(Set)
     */
    public String getBillableTimeAsHour() {
        return TimeEntry.getBillableTimeAsHour(timeEntries);
    }

    /**
     * Sets the unit of measure for this task.
     *
     * @param unitOfMeasure The unit of measure.
     */
    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    /**
     * @return The unit of measure for this task.
     */
    public String getUnitOfMeasure() {
        // Without an explicit unit of measure, the quantity type's text is shown.
        if (unitOfMeasure == null) {
            return getQuantityType().toString();
        }
        return unitOfMeasure;
    }

    /**
     * Sets the quantity type for this task.
     * @param quantityType The quantity type.
     */
    public void setQuantityType(QuantityType quantityType) {
        this.quantityType = quantityType;
    }

    /**
     * @return The quantity type for this task.
     */
    public QuantityType getQuantityType() {
        // A null quantity type is treated as HOUR, so every HOUR branch in this class also covers
        // unset tasks.
        if (quantityType == null) {
            return QuantityType.HOUR;
        }
        return quantityType;
    }

    /**
     * @return The uninvoiced units discount of this task.
     */
    public QuantityDiscount getQuantityDiscount() {
        // An unset discount reads as the shared default discount object.
        if (quantityDiscount == null) {
            return QuantityDiscount.DEFAULT_QUANTITY_DISCOUNT;
        }
        return quantityDiscount;
    }

    /**
     * @param discount The units discount of this task to set.
     */
    public void setQuantityDiscount(QuantityDiscount discount) {
        quantityDiscount = discount;
    }

    /**
     * @return The uninvoiced quantity is discounted.
     */
    public boolean isUninvoicedQuantityDiscounted() {
        return getQuantityDiscount().isEnabled();
    }

    /**
     * @return The uninvoiced quantity of this task. For hour quantity type, the
     *         quantity value is equal to the billable time.
     * @see #getUninvoicedUnits()
     * @see #getBillableTime()
     */
    public BigDecimal getUninvoicedQuantity() {
        // The quantity discount is applied on top of the regular uninvoiced quantity, which is
        // already zero for non-billable tasks.
        return getQuantityDiscount().apply(getRegularUninvoicedQuantity());
    }

    /**
     * @return The invoiced quantity is discounted.
     */
    public boolean isInvoicedQuantityDiscounted() {
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            if (item.isQuantityDiscounted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return The regular total quantity of the items assigned to this task.
     */
    public BigDecimal getRegularInvoicedQuantity() {
        BigDecimal quantity = BigDecimal.ZERO;
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            quantity = quantity.add(item.getRegularQuantity());
        }
        return quantity;
    }

    /**
     * @return The discounted total quantity of the items assigned to this task.
     */
    public BigDecimal getInvoicedQuantity() {
        BigDecimal quantity = BigDecimal.ZERO;
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            quantity = quantity.add(item.getQuantity());
        }
        return quantity;
    }

    /**
     * @return The total quantity is discounted.
     */
    public boolean isQuantityDiscounted() {
        return isInvoicedQuantityDiscounted() || isUninvoicedQuantityDiscounted();
    }

    /**
     * @return The regular total quantity of this task.
     */
    public BigDecimal getRegularQuantity() {
        // Regular uninvoiced quantity plus the regular quantity of each attached item.
        return getRegularUninvoicedQuantity().add(getRegularInvoicedQuantity());
    }

    /**
     * @return The total quantity of this task.
     */
    public BigDecimal getQuantity() {
        // Discounted uninvoiced quantity plus each item's discounted quantity.
        return getUninvoicedQuantity().add(getInvoicedQuantity());
    }

    /**
     * Sets the regular price per unit of this task.
     * @param regularPrice The price.
     */
    public void setRegularPrice(Money regularPrice) {
        this.regularPrice = regularPrice;
    }

    /**
     * Returns the regular price per unit of this task.
     *
     * @return The price.
     */
    public Money getRegularPrice() {
        // An unset price reads as a zero amount created by Money.valueOf().
        if (regularPrice == null) {
            return Money.valueOf();
        }
        return regularPrice;
    }

    /**
     * @return The price discount.
     */
    public MoneyDiscount getPriceDiscount() {
        // An unset price discount reads as the shared default.
        if (priceDiscount == null) {
            return MoneyDiscount.DEFAULT_MONEY_DISCOUNT;
        }
        return priceDiscount;
    }

    /**
     * @param discount The price discount to set.
     */
    public void setPriceDiscount(MoneyDiscount discount) {
        priceDiscount = discount;
    }

    /**
     * @return The uninvoiced price is discounted.
     */
    public boolean isPriceDiscounted() {
        return getPriceDiscount().isEnabled();
    }

    /**
     * @return The price per unit of this task.
     */
    public Money getPrice() {
        // The effective price is the price discount applied to the regular price. All discounted
        // totals build on this.
        return getPriceDiscount().apply(getRegularPrice());
    }

    /**
     * Sets whether this task has been invoiced in one or more invoices.
     * @param invoiced The invoiced status.
     * @see #getItems()
     */
    public void setInvoiced(boolean invoiced) {
        this.invoiced = invoiced;
    }

    /**
     * @return True if this task has been invoiced at least once.
     * @see #setInvoiced(boolean)
     */
    public boolean isInvoiced() {
        return invoiced;
    }

    /**
     * Indicates whether this task is uninvoiced. A task is uninvoiced if it is
     * billable and there is an uninvoiced quantity, or there are uninvoiced
     * time entries.
     *
     * @param includeNotAssigned If true, this task is considered to be
     *            uninvoiced if it has not been assigned to any invoice.
     * @return True if uninvoiced, else false.
     */
    public boolean isUninvoiced(boolean includeNotAssigned) {
        // && binds tighter than ||, so this reads: billable AND (unassigned when
        // includeNotAssigned, OR a non-zero regular uninvoiced quantity, OR (HOUR type AND at
        // least one uninvoiced time entry)). A non-billable task is never uninvoiced, whatever the
        // other conditions are.
        return isBillable() && (includeNotAssigned && items.isEmpty()
                || getRegularUninvoicedQuantity().compareTo(BigDecimal.ZERO) != 0
                || getQuantityType().equals(QuantityType.HOUR)
                && getUninvoicedTimeEntries(DateRange.ALL_DATES).size() != 0);
    }

    /**
     * Static method allowing easy determination if a list of tasks has been
     * invoiced - i.e., if any of the tasks has been invoiced.
     * @param tasks The tasks.
     * @return True if any of the tasks have been set to <b>invoiced</b>.
     * @see #setInvoiced(boolean)
     */
    public static boolean hasInvoiced(List<Task> tasks) {
        for (Task task : tasks) {
            // Null elements in the list are skipped, not rejected.
            if (task != null && task.isInvoiced()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the invoice items assigned to this task.
     * @return The items.
     */
    public Set<Item> getItems() {
        return items;
    }

    /**
     * Sets all the items for this task.
     * @param items The items to set.
     */
    public void setItems(Set<Item> items) {
        this.items = items;
    }

    /**
     * Attaches the given item to this task.
     * @param item The item to attach.
     */
    public void attachItem(Item item) {
        // Keeps both sides of the item/task link consistent. Adding to the set alone would leave
        // the item pointing at no task or another task.
        item.setTask(this);
        items.add(item);
        // The invoiced flag is derived from the item set, so it stays in step with attach and
        // detach. setInvoiced and setItems bypass this.
        invoiced = !items.isEmpty();
    }

    /**
     * Detaches the given item from this task.
     * @param item The item to detach.
     */
    public void detachItem(Item item) {
        items.remove(item);
        item.setTask(null);
        // Detaching the last item clears the invoiced flag.
        invoiced = !items.isEmpty();
    }

    /**
     * @return True if the total is discounted.
     */
    public boolean isInvoicedTotalDiscounted() {
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            if (item.isDiscounted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return The regular total amount of the items assigned to this task.
     */
    public MoneyBag getRegularInvoicedTotal() {
        // The bag is created with this task's price currency and then receives every item's
        // regular total.
        MoneyBag total = new MoneyBag(getPrice().getCurrency());
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            total.add(item.getRegularTotal());
        }
        return total;
    }

    /**
     * @return The discounted total amount of the items assigned to this task.
     */
    public MoneyBag getInvoicedTotal() {
        MoneyBag total = new MoneyBag(getPrice().getCurrency());
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            total.add(item.getTotal());
        }
        return total;
    }

    /**
     * @return True if the total is discounted.
     */
    public boolean isUninvoicedTotalDiscounted() {
        return isPriceDiscounted() || isUninvoicedQuantityDiscounted();
    }

    /**
     * @return The regular uninvoiced total amount of this task.
     */
    public Money getRegularUninvoicedTotal() {
        if (isBillable()) {
            // The regular total multiplies undiscounted price by undiscounted quantity.
            // getUninvoicedTotal uses both discounted values.
            return getRegularPrice().multiply(getRegularUninvoicedQuantity());
        }
        // The zero amount carries the price currency so it can be added to this task's MoneyBag
        // totals.
        return Money.valueOf(getPrice().getCurrency());
    }

    /**
     * @return The discounted uninvoiced total amount of this task.
     */
    public Money getUninvoicedTotal() {
        if (isBillable()) {
            return getPrice().multiply(getUninvoicedQuantity());
        }
        return Money.valueOf(getPrice().getCurrency());
    }

    /**
     * @return True if the total is discounted.
     */
    public boolean isTotalDiscounted() {
        return isInvoicedTotalDiscounted() || isUninvoicedTotalDiscounted();
    }

    /**
     * @return The regular total amount of this task.
     */
    public MoneyBag getRegularTotal() {
        // The total is the uninvoiced part plus the invoiced items' part, both undiscounted.
        MoneyBag total = new MoneyBag(getPrice().getCurrency());
        total.add(getRegularUninvoicedTotal());
        total.add(getRegularInvoicedTotal());
        return total;
    }

    /**
     * @return The discounted total amount of this task.
     */
    public MoneyBag getTotal() {
        // The same split as getRegularTotal, but with discounted price and quantity.
        MoneyBag total = new MoneyBag(getPrice().getCurrency());
        total.add(getUninvoicedTotal());
        total.add(getInvoicedTotal());
        return total;
    }

    /**
     * Returns the task's name.
     */
    @Override
    public String toString() {
        // Returns the raw name, which is null if the task was constructed with a null name.
        return name;
    }

    /**
     * Returns a list of time entries for the given date range.
     * @param dateRange The date range.
     * @return The time entries.
     */
    public List<TimeEntry> getTimeEntries(DateRange dateRange) {
        List<TimeEntry> entries = new ArrayList<>();
        for (TimeEntry timeEntry : getTimeEntries()) {
            // Entries are filtered by their date only, without regard to billable or invoiced
            // state.
            if (dateRange.contains(timeEntry.getDate())) {
                entries.add(timeEntry);
            }
        }
        return entries;
    }

    /**
     * Returns the elapsed time for the given date range.
     * @param dateRange The date range.
     * @return The elapsed time in seconds.
     */
    public int getElapsedTime(DateRange dateRange) {
        int elapsedTime = 0;
        for (TimeEntry timeEntry : getTimeEntries()) {
            if (dateRange.contains(timeEntry.getDate())) {
                elapsedTime += timeEntry.getElapsedTime();
            }
        }
        return elapsedTime;
    }

    /**
     * Return the billable time for the given date range.
     * @param dateRange The date range.
     * @return The billable time in seconds.
     * @see #getBillableTime()
     */
    public int getBillableTime(DateRange dateRange) {
        int billableTime = 0;
        for (TimeEntry timeEntry : getTimeEntries()) {
            if (dateRange.contains(timeEntry.getDate())) {
                billableTime += timeEntry.getBillableTime();
            }
        }
        return billableTime;
    }

    /**
     * Returns the total money related to this task for the given date range.
     * @param dateRange The date range.
     * @return The total money.
     */
    public MoneyBag getTotal(DateRange dateRange) {
        MoneyBag total = new MoneyBag(getPrice().getCurrency());
        total.add(getUninvoicedTotal(dateRange));
        total.add(getInvoicedTotal(dateRange));
        return total;
    }

    /**
     * Returns the uninvoiced total amount of this task for the given date range.
     * @param dateRange The date range.
     * @return The uninvoiced total.
     */
    public Money getUninvoicedTotal(DateRange dateRange) {
        if (isBillable()) {
            return getPrice().multiply(getUninvoicedQuantity(dateRange));
        }
        return Money.valueOf(getPrice().getCurrency());
    }

    /**
     * Returns the uninvoiced quantity of this task for the given date range.
     * @param dateRange The date range.
     * @return The uninvoiced quantity.
     */
    public BigDecimal getUninvoicedQuantity(DateRange dateRange) {
        return getQuantityDiscount().apply(getRegularUninvoicedQuantity(dateRange));
    }

    /**
     * Returns the regular uninvoiced quantity of this task. For hour quantity
     * type, the quantity value is equal to the billable time.
     *
     * @param dateRange The date range.
     * @return The regular uninvoiced quantity.
     * @see #getUninvoicedUnits(DateRange)
     * @see #getBillableTime(DateRange)
     */
    public BigDecimal getRegularUninvoicedQuantity(DateRange dateRange) {
        if (!isBillable()) {
            return BigDecimal.ZERO;
        }

        if (getQuantityType().equals(QuantityType.HOUR)) {
            // Same HOUR-versus-units split as the no-argument version, limited to entries and task
            // span within the range.
            return TimeEntry.getTimeAsDecimal(getUninvoicedTime(dateRange), getBillableTimeExactPrecisionEnabled());
        } else {
            return getUninvoicedUnits(dateRange);
        }
    }

    /**
     * Returns a list of billable time entries that do not belong to any invoice
     * within the given date range.
     *
     * @param dateRange The date range.
     * @return Uninvoiced time entries.
     */
    public List<TimeEntry> getUninvoicedTimeEntries(DateRange dateRange) {
        List<TimeEntry> uninvoicedTimeEntries = new ArrayList<>();
        for (TimeEntry timeEntry : getTimeEntries()) {
            // An entry is uninvoiced only if it is itself billable, not yet invoiced, and dated
            // inside the range.
            if (timeEntry.isBillable() && !timeEntry.isInvoiced() && dateRange.contains(timeEntry.getDate())) {
                uninvoicedTimeEntries.add(timeEntry);
            }
        }
        return uninvoicedTimeEntries;
    }

    /**
     * Returns the uninvoiced units of this task for the given date range.
     *
     * @param dateRange The date range.
     * @return The uninvoiced units for the given date range.
     * @see #getUninvoicedUnits()
     */
    public BigDecimal getUninvoicedUnits(DateRange dateRange) {
        // Units have no dates of their own, so the task's span from start date to completed date
        // stands in for them. If that span overlaps the requested range, all uninvoiced units are
        // counted. Otherwise none are, and there is no proportional split.
        DateRange rangeToUse = DateRange.createDateRange(getStartDate(), getCompletedDate());
        if (dateRange.isOverlapping(rangeToUse)) {
            return getUninvoicedUnits();
        }
        return BigDecimal.ZERO;
    }

    /**
     * Returns the total amount from the invoiced items of this task for the
     * given date range.
     *
     * @param dateRange The date range.
     * @return The invoiced total for the given date range.
     */
    public MoneyBag getInvoicedTotal(DateRange dateRange) {
        MoneyBag total = new MoneyBag(getPrice().getCurrency());
        Iterator<Item> iterator = getItems().iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            total.add(item.getTotal(dateRange));
        }
        return total;
    }

    /**
     * Gets the overall progress of the given task list as a percentage value,
     * calculated as elapsed time/estimated time.
     *
     * <p>
     * <strong>Note:</strong> Returns "---" if the estimated time is zero.
     * </p>
     *
     * @param tasks The task list.
     * @return The overall progress (%) for the given task list.
     */
    public static String getProgress(List<Task> tasks) {
        // Calculate overall elapsed time.
        double elapsedTime = 0;
        for (Task task : tasks) {
            elapsedTime += task.getElapsedTime();
        }

        // Calculate overall estimated time.
        double estimatedTime = 0;
        for (Task task : tasks) {
            estimatedTime += task.getEstimatedTime();
        }

        // Calculate progress.
        Double progress = null;
        if (estimatedTime != 0) {
            progress = elapsedTime / estimatedTime;
        }

        // Format progress.
        return progress == null ? "---" : MessageFormat.format("{0,number,#%}",
                progress);
    }

    /**
     * Gets the total remaining time. The remaining time is computed as the
     * estimated time minus the elapsed time in hours in 'HH:MM:SS' format.
     *
     * @param tasks The task list.
     * @return The remaining time.
     */
    public static String getRemainingTimeAsHour(List<Task> tasks) {
        // The totals are summed across all tasks before clamping, so one task's overrun uses up
        // another task's remaining time. For example, task A with 3600 s estimated and 7200 s
        // elapsed and task B with 3600 s estimated and 0 s elapsed give 7200 - 7200 = 0 here.
        // Summing each task's getRemainingTime() would give 0 + 3600 = 3600 instead.
        int elapsedTime = 0;
        for (Task task : tasks) {
            elapsedTime += task.getElapsedTime();
        }

        int estimatedTime = 0;
        for (Task task : tasks) {
            estimatedTime += task.getEstimatedTime();
        }

        // If the estimated time is exceeded, then make the remaining time equal
        // to zero.
        int remainingTime = 0;
        if (elapsedTime <= estimatedTime) {
            remainingTime = estimatedTime - elapsedTime;
        }

        return TimeFormats.formatClockDefault(remainingTime);
    }

    /**
     * Gets the overall elapsed time as hours in 'HH:MM:SS' format.
     *
     * @param tasks The task list.
     * @return The elapsed time for the given task list (in HH:MM:SS format).
     */
    public static String getElapsedTimeAsHour(List<Task> tasks) {
        int elapsedTime = 0;
        Iterator<Task> taskIterator = tasks.iterator();
        while (taskIterator.hasNext()) {
            elapsedTime += taskIterator.next().getElapsedTime();
        }

        return TimeFormats.formatClockDefault(elapsedTime);
    }

    /**
     * Gets the overall estimated time in seconds.
     *
     * @param tasks The task list.
     * @return The estimated time in seconds.
     * @see #getEstimatedTime()
     */
    public static int getEstimatedTime(List<Task> tasks) {
        int estimatedTime = 0;
        for (Task task : tasks) {
            estimatedTime += task.getEstimatedTime();
        }

        return estimatedTime;
    }

    /**
     * Gets the overall estimated time as hours in 'HH:MM:SS' format.
     *
     * @param tasks The task list.
     * @return The estimated time as hours in 'HH:MM:SS' format.
     */
    public static String getEstimatedTimeAsHour(List<Task> tasks) {
        return TimeFormats.formatClockDefault(getEstimatedTime(tasks));
    }

    /**
     * @param tasks The task list.
     * @return The estimated time as hours as decimal.
     */
    public static BigDecimal getEstimatedTimeAsDecimal(List<Task> tasks) {
        // The precision flag comes from the first task only. An empty list uses false.
        return TimeEntry.getTimeAsDecimal(getEstimatedTime(tasks),
                tasks.isEmpty() ? false : tasks.get(0).getBillableTimeExactPrecisionEnabled());
    }

    /**
     * @param tasks The task list.
     * @return The uninvoiced time as hours in 'HH:MM:SS' format.
     * @see #getUninvoicedTime()
     */
    public static String getUninvoicedTimeAsHour(List<Task> tasks) {
        int totalTime = 0;
        for (Task task : tasks) {
            totalTime += task.getUninvoicedTime();
        }

        return TimeFormats.formatClockDefault(totalTime);
    }

    /**
     * @param tasks The task list.
     * @return The invoiced time in hours in 'HH:MM:SS' format.
     * @see #getInvoicedTime()
     */
    public static String getInvoicedTimeAsHour(List<Task> tasks) {
        int totalTime = 0;
        for (Task task : tasks) {
            totalTime += task.getInvoicedTime();
        }

        return TimeFormats.formatClockDefault(totalTime);
    }

    /**
     * @param tasks The task list.
     * @return The total billable time as hour in 'HH:MM:SS' format of the given
     *         tasks.
     * @see #getBillableTime()
     * @see #getBillableTimeAsHour()
     */
    public static String getBillableTimeAsHour(List<Task> tasks) {
        int totalTime = 0;
        for (Task task : tasks) {
            totalTime += task.getBillableTime();
        }

        return TimeFormats.formatClockDefault(totalTime);
    }

    /**
     * Gets the total uninvoiced amount of the given tasks.
     *
     * <p>
     * <strong>Note:</strong> The returned money can contain various currencies.
     * </p>
     *
     * @param tasks The tasks.
     * @return The total uninvoiced amount of the given task list.
     */
    public static MoneyBag getUninvoicedTotal(List<Task> tasks) {
        // The bag is created without a currency because tasks may bill in different currencies.
        MoneyBag total = new MoneyBag();
        Iterator<Task> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            Task task = iterator.next();
            total.add(task.getUninvoicedTotal());
        }
        return total;
    }

    /**
     * Gets the total invoiced amount of the given tasks.
     *
     * <p>
     * <strong>Note:</strong> The returned money can contain various currencies.
     * </p>
     *
     * @param tasks The tasks.
     * @return The total invoiced amount of the given task list.
     */
    public static MoneyBag getInvoicedTotal(List<Task> tasks) {
        MoneyBag total = new MoneyBag();
        Iterator<Task> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            Task task = iterator.next();
            total.add(task.getInvoicedTotal());
        }
        return total;
    }

    /**
     * Gets the total amount of the given tasks.
     *
     * <p>
     * <strong>Note:</strong> The returned money can contain various currencies.
     * </p>
     *
     * @param tasks The tasks.
     * @return The total amount of the given tasks.
     */
    public static MoneyBag getTotal(List<Task> tasks) {
        MoneyBag total = new MoneyBag();
        Iterator<Task> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            Task task = iterator.next();
            total.add(task.getTotal());
        }
        return total;
    }

    /**
     * @return True if the given person is an assignee of this task.
     */
    public boolean isAssignee(Person assignee) {
        return getAssignment(assignee) != null;
    }

    /**
     * @return The list of assigned people assigned to this task.
     */
    public List<Person> getAssignees() {
        List<Person> people = new ArrayList<>();
        Iterator<TaskAssignment> iterator = assignments.iterator();
        while (iterator.hasNext()) {
            TaskAssignment entry = iterator.next();
            people.add(entry.getPerson());
        }
        return people;
    }

    /**
     * @return The list of assigned people assigned to this task in a comma
     *         separated string.
     */
    public String getAssigneesAsString() {
        List<Person> people = getAssignees();
        // Sorts the fresh list from getAssignees, not the assignment set itself.
        Collections.sort(people, new PersonNameComparator());
        // Each person is rendered through its toString.
        return StringUtils.join(people, ", ");
    }

    /**
     * @return The list of project members not assigned to this task.
     */
    public List<Person> getUnassignedPeople() {
        List<Person> people = new ArrayList<>();
        if (project != null) {
            people.addAll(project.getMembers());
        }
        // Removal relies on Person.equals, while getAssignment matches people by UUID.
        people.removeAll(getAssignees());
        return people;
    }

    /**
     * @return The person's task assignment, or null if the person is not an
     *         assignee of this task.
     */
    public TaskAssignment getAssignment(Person assignee) {
        Iterator<TaskAssignment> iter = assignments.iterator();
        while (iter.hasNext()) {
            TaskAssignment entry = iter.next();
            // Matching by UUID finds the assignment even when a different Person instance for the
            // same person is passed.
            if (entry.getPerson().getUuid().equals(assignee.getUuid())) {
                return entry;
            }
        }
        return null;
    }

    public TaskAssignment getTaskAssignment(UUID uuid) {
        Iterator<TaskAssignment> iter = assignments.iterator();
        while (iter.hasNext()) {
            TaskAssignment assignment = iter.next();
            if (assignment.getUuid().equals(uuid)) {
                return assignment;
            }
        }
        return null;
    }

    /**
     * @return The entire set of assignments to this task.
     */
    public Set<TaskAssignment> getAssignments() {
        return assignments;
    }

    /**
     * Sets the assignments to this task.
     *
     * @param assignments The assignments.
     */
    public void setAssignments(Set<TaskAssignment> assignments) {
        this.assignments = assignments;
    }

    /**
     * Adds the given assignment to this task.
     *
     * @param assignment The assignment to add.
     */
    public void addAssignment(TaskAssignment assignment) {
        assignments.add(assignment);
        // Back-reference set so the assignment and task agree. setAssignments replaces the set
        // without updating the assignments.
        assignment.setTask(this);
    }

    /**
     * Removes the given assignment from this task.
     *
     * @param assignment The assignment to remove.
     */
    public void removeAssignment(TaskAssignment assignment) {
        assignments.remove(assignment);
        // The removed assignment is unlinked from this task as well as from the set.
        assignment.setTask(null);
    }
}
