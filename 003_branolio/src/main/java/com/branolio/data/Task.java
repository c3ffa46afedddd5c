/*
 * Models a schedulable, billable unit of work that owns time entries and invoice items, and turns
 * them into quantities and money totals. Time entries feed elapsed and billable time. Billable
 * time, or stored billable units when the quantity type is not HOUR, becomes the billable
 * quantity, which is then discounted and priced. Items hold what was already billed, and each
 * total is built by adding the still-billable part and the billed part in a MoneyBag. Many getters
 * replace a null field with a default, so callers rarely see null. The period-based overloads
 * repeat these calculations for entries and items that fall inside a DateRange.
 */
package com.branolio.data;

import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.repository.Repository;
import com.branolio.timing.Interval;
import com.branolio.util.sort.TimeEntryDateComparator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateMidnight;

public class Task extends BaseObject {
    private Project project;
    private String name;
    private String description;
    private Tags tags;
    private String reference;
    private String notes;
    private Date startDate;
    private Date dueDate;
    /**
     * Null is read as not completed by isCompleted, so unset tasks are never overdue by completion
     * state alone.
     */
    private Boolean completed;
    private Date completedDate;
    private Long estimatedTime;
    /**
     * Kept in step with each entry's back reference by addTimeEntry and removeTimeEntry;
     * setTimeEntries replaces the set without touching the entries.
     */
    private Set<TimeEntry> timeEntries = new HashSet<TimeEntry>();

    /**
     * Null is read as billable (TRUE) by isBillable, while createDefaultTask starts from FALSE
     * unless the project says otherwise.
     */
    private Boolean billable;
    private TaskCategory category;
    private TimeRoundingRule timeRoundingRule;

    /**
     * Only used as the billable quantity when the quantity type is not HOUR; null reads as zero.
     */
    private BigDecimal billableUnits;
    private QuantityDiscount billableQuantityDiscount;

    private QuantityType quantityType;
    private String unitOfMeasure;
    private MoneyDiscount priceDiscount;
    private Money regularPrice;
    private Boolean taxExempt;
    /**
     * A non-empty set is what isInvoiced treats as invoiced; attachItem and detachItem keep each
     * item's task reference in step.
     */
    private Set<Item> items = new HashSet<Item>();

    public Task() {
        this("", "");
    }

    public Task(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * Clones the task as a fresh, open task: identity and timestamps are new, notes and reference
     * are blank, it starts today at midnight, and due and completion data are cleared; project,
     * time entries and items are not copied by copyFrom.
     */
    public Task makeCopy() {
        Task copiedTask = new Task();
        copiedTask.copyFrom(this);
        copiedTask.setUuid(IdGenerator.createId());
        copiedTask.setCreated(new Date());
        copiedTask.setUpdated(null);
        copiedTask.setNotes("");
        copiedTask.setStartDate(new DateMidnight().toDate());
        copiedTask.setDueDate(null);
        copiedTask.setCompleted(false);
        copiedTask.setCompletedDate(null);
        copiedTask.setReference("");
        // For unit-priced tasks the copy's units become this task's full quantity, billable plus
        // billed, e.g. 2 discounted billable units plus items totalling 3 gives 5.
        if (getQuantityType().equals(QuantityType.UNIT)) {
            copiedTask.setBillableUnits(getQuantity());
        }
        return copiedTask;
    }

    /**
     * Copies the descriptive and pricing fields but not project, time entries or items;
     * object-valued fields such as tags, category, rounding rule, price and discounts end up
     * referenced by both tasks.
     */
    public void copyFrom(Task otherTask) {
        super.copyFrom(otherTask);
        setName(otherTask.getName());
        setDescription(otherTask.getDescription());
        // getTags creates an empty Tags on the source if it had none, so both tasks then hold the
        // same Tags object.
        setTags(otherTask.getTags());
        setReference(otherTask.getReference());
        setNotes(otherTask.getNotes());
        setStartDate(otherTask.getStartDate());
        setDueDate(otherTask.getDueDate());
        setCompleted(otherTask.isCompleted());
        setCompletedDate(otherTask.getCompletedDate());
        setEstimatedTime(otherTask.getEstimatedTime());
        setBillable(otherTask.isBillable());
        setCategory(otherTask.getCategory());
        setQuantityType(otherTask.getQuantityType());
        setTimeRoundingRule(otherTask.getTimeRoundingRule());
        setBillableUnits(otherTask.getBillableUnits());
        setBillableQuantityDiscount(otherTask.getBillableQuantityDiscount());
        setUnitOfMeasure(otherTask.getUnitOfMeasure());
        setRegularPrice(otherTask.getRegularPrice());
        setPriceDiscount(otherTask.getPriceDiscount());
        setTaxExempt(otherTask.getTaxExempt());
    }

    /**
     * Builds a new task whose billing settings come from the project when one is given, otherwise
     * from non-billable, hourly, empty-price defaults.
     */
    public static Task createDefaultTask(Project project) {
        String name = "";
        String description = "";
        String notes = "";
        String reference = "";
        Boolean billable = Boolean.FALSE;
        BigDecimal billableUnits = null;
        Money price = new Money();
        QuantityType quantityType = QuantityType.HOUR;
        String unitOfMeasure = QuantityType.HOUR.toString();
        TimeRoundingRule timeRoundingRule = null;

        if (project != null) {
            // The task is billable only when both the project itself and its task default are
            // billable.
            billable = project.isBillable() && project.getTaskBillable();
            quantityType = project.getTaskQuantityType();
            price = project.getTaskPrice();
            unitOfMeasure = project.getTaskUnitOfMeasure();
            if (quantityType.equals(QuantityType.HOUR)) {
                // Hourly tasks get their own copy of the project's rounding rule, so later edits
                // to one do not change the other; unit tasks keep null and read the default rule.
                timeRoundingRule = project.getTaskTimeRoundingRule().makeCopy();
            }
        }

        Task task = new Task(name, description);
        task.setNotes(notes);
        task.setReference(reference);
        task.setStartDate(new DateMidnight().toDate());
        task.setBillable(billable);
        task.setBillableUnits(billableUnits);
        task.setQuantityType(quantityType);
        task.setUnitOfMeasure(unitOfMeasure);
        task.setRegularPrice(price);
        task.setTimeRoundingRule(timeRoundingRule);
        return task;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setTags(Tags tags) {
        this.tags = tags;
    }

    /**
     * Lazily creates and stores an empty Tags, so this getter never returns null and may change
     * the object.
     */
    public Tags getTags() {
        if (tags == null) {
            tags = new Tags();
        }
        return tags;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Overdue means not completed, a due date is set, and that date is strictly before the current
     * moment.
     */
    public boolean isOverdue() {
        return !isCompleted() && getDueDate() != null && getDueDate().before(new Date());
    }

    public Boolean isCompleted() {
        if (completed == null) {
            return Boolean.FALSE;
        }
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    /**
     * Flips the completion flag and stamps the current time when it becomes completed, or clears
     * the date when reopened.
     */
    public void toggleCompleted() {
        setCompleted(!isCompleted());
        if (isCompleted()) {
            setCompletedDate(new Date());
        } else {
            setCompletedDate(null);
        }
    }

    /**
     * Picks a completion date from the best available evidence: the end date of the entry
     * TimeEntryDateComparator ranks highest, else the interval's stop, else now.
     */
    public static Date calculateCompletedDate(Task task, Interval interval) {
        if (!task.getTimeEntries().isEmpty()) {
            return Collections.max(task.getTimeEntries(), new TimeEntryDateComparator()).getEndDate();
        } else if (interval != null) {
            return interval.getStop();
        } else {
            return new Date();
        }
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = ObjectUtil.getPureUtilDate(startDate);
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = ObjectUtil.getPureUtilDate(dueDate);
    }

    public Date getCompletedDate() {
        return completedDate;
    }

    public void setCompletedDate(Date completedDate) {
        this.completedDate = ObjectUtil.getPureUtilDate(completedDate);
    }

    public Boolean getBillable() {
        return isBillable();
    }

    /**
     * Null counts as billable, so getBillable, totals and quantities treat an unset flag as true.
     */
    public Boolean isBillable() {
        if (billable == null) {
            return Boolean.TRUE;
        }
        return billable;
    }

    public void setBillable(Boolean billable) {
        this.billable = billable;
    }

    /**
     * Linear scan returning the first entry whose uuid equals the argument, or null when none
     * matches.
     */
    public TimeEntry getTimeEntry(String uuid) {

        for (TimeEntry timeEntry : timeEntries) {
            if (timeEntry.getUuid().equals(uuid)) {
                return timeEntry;
            }
        }
        return null;
    }

    public TimeEntry getTimeEntryByExternalId(String id) {

        for (TimeEntry timeEntry : timeEntries) {
            // Calls equals on the argument, so id must not be null; entries without an external id
            // are simply skipped.
            if (id.equals(timeEntry.getExternalId())) {
                return timeEntry;
            }
        }
        return null;
    }

    public Set<TimeEntry> getTimeEntries() {
        return timeEntries;
    }

    public void setTimeEntries(Set<TimeEntry> timeEntries) {
        this.timeEntries = timeEntries;
    }

    /**
     * Sums the elapsed time of every entry, invoiced or not; an empty set gives 0.
     */
    public Long getElapsedTime() {

        Long time = new Long(0);

        for (TimeEntry timeEntry : timeEntries) {
            time = new Long(time.longValue() + timeEntry.getElapsedTime());
        }

        return time;
    }

    public String getElapsedTimeAsHour() {
        return DurationFormat.formatClock(getElapsedTime(), false);
    }

    /**
     * Adds to the set and sets the entry's task, so both sides of the link agree.
     */
    public void addTimeEntry(TimeEntry timeEntry) {
        timeEntries.add(timeEntry);
        timeEntry.setTask(this);
    }

    public void removeTimeEntry(TimeEntry timeEntry) {
        timeEntries.remove(timeEntry);
        timeEntry.setTask(null);
    }

    public void setEstimatedTime(Long estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public Long getEstimatedTime() {
        if (estimatedTime == null) {
            return new Long(0);
        }
        return estimatedTime;
    }

    public String getEstimatedTimeAsHour() {
        return DurationFormat.formatClock(getEstimatedTime(), false);
    }

    /**
     * Clamps at zero when work overran, e.g. estimate 100 and elapsed 130 gives 0, while elapsed
     * 40 gives 60.
     */
    public Long getRemainingTime() {
        long estimatedTime = getEstimatedTime();
        long elapsedTime = getElapsedTime();
        if (elapsedTime > estimatedTime) {
            return new Long(0);
        }
        return new Long(estimatedTime - elapsedTime);
    }

    public String getRemainingTimeAsHour() {
        return DurationFormat.formatClock(getRemainingTime(), false);
    }

    public void setCategory(TaskCategory category) {
        this.category = category;
    }

    public TaskCategory getCategory() {
        return category;
    }

    public void setTaxExempt(Boolean taxExempt) {
        this.taxExempt = taxExempt;
    }

    public Boolean getTaxExempt() {
        if (taxExempt == null) {
            return Boolean.FALSE;
        }
        return taxExempt;
    }

    public void setTimeRoundingRule(TimeRoundingRule timeRoundingRule) {
        this.timeRoundingRule = timeRoundingRule;
    }

    public TimeRoundingRule getTimeRoundingRule() {
        if (timeRoundingRule == null) {
            return TimeRoundingRule.DEFAULT_TIME_ROUNDING;
        }
        return timeRoundingRule;
    }

    /**
     * units must be non-null; a null stored value starts from zero through getBillableUnits.
     */
    public void addBillableUnits(BigDecimal units) {
        this.billableUnits = getBillableUnits().add(units);
    }

    public void setBillableUnits(BigDecimal billableUnits) {
        this.billableUnits = billableUnits;
    }

    public BigDecimal getBillableUnits() {
        if (billableUnits == null) {
            return BigDecimal.ZERO;
        }
        return billableUnits;
    }

    /**
     * The undiscounted quantity still to bill: zero when not billable, rounded non-invoiced time
     * as decimal for HOUR, otherwise the stored units.
     */
    public BigDecimal getRegularBillableQuantity() {
        if (!isBillable()) {
            return BigDecimal.ZERO;
        }

        if (getQuantityType().equals(QuantityType.HOUR)) {
            return getBillableTimeAsDecimal();
        } else {
            return getBillableUnits();
        }
    }

    public Long getElapsedTimeNotInvoiced() {

        Long time = new Long(0);

        for (TimeEntry timeEntry : timeEntries) {
            if (!timeEntry.isInvoiced()) {
                time = new Long(time.longValue() + timeEntry.getElapsedTime());
            }
        }
        return time;
    }

    /**
     * Checks run in order: non-billable and unit-priced tasks give 0, a disabled rounding rule
     * gives raw non-invoiced time, and only then are non-invoiced entries rounded together.
     */
    public Long getBillableTime() {

        if (!isBillable()) {
            return new Long(0);

        } else if (getQuantityType().equals(QuantityType.UNIT)) {
            return new Long(0);

        } else if (!getTimeRoundingRule().isEnabled()) {
            return getElapsedTimeNotInvoiced();
        }

        List<TimeEntry> nonInvoicedTimeEntries = new ArrayList<TimeEntry>();
        for (TimeEntry timeEntry : timeEntries) {
            if (!timeEntry.isInvoiced()) {
                nonInvoicedTimeEntries.add(timeEntry);
            }
        }

        // Avoids asking the rounding rule to round an empty list; no non-invoiced entries means 0.
        if (nonInvoicedTimeEntries.isEmpty()) {
            return new Long(0);
        }
        return getTimeRoundingRule().round(nonInvoicedTimeEntries);
    }

    /*
      * use Business' exact precision
      */
    public boolean getBillableTimeExactPrecisionEnabled() {
        // Walks project, client and business, and falls back to the repository's global setting as
        // soon as any link is null.
        if (project != null) {
            Client client = project.getClient();
            if (client != null) {
                Business business = client.getBusiness();
                if (business != null) {
                    return business.getBillableTimeExactPrecisionEnabled();
                }
            }
        }
        return Repository.getInstance().getData().getBillableTimeExactPrecisionEnabled();
    }

    /**
     * Converts billable time to a decimal quantity using the business or global exact-precision
     * setting.
     */
    public BigDecimal getBillableTimeAsDecimal() {
        return TimeEntry.getTimeAsDecimal(getBillableTime(), getBillableTimeExactPrecisionEnabled());
    }

    public String getBillableTimeAsHour() {
        return DurationFormat.formatClock(getBillableTime(), false);
    }

    /**
     * Adds up billed time reported by the attached items; no items gives 0.
     */
    public Long getBilledTime() {

        Long time = new Long(0);

        for (Item item : items) {
            time = time + item.getBilledTime();
        }
        return time;
    }

    public BigDecimal getBilledTimeAsDecimal() {
        return TimeEntry.getTimeAsDecimal(getBilledTime(), getBillableTimeExactPrecisionEnabled());
    }

    public String getBilledTimeAsHour() {
        return DurationFormat.formatClock(getBilledTime(), false);
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public String getUnitOfMeasure() {
        if (unitOfMeasure == null) {
            return getQuantityType().toString();
        }
        return unitOfMeasure;
    }

    public void setQuantityType(QuantityType quantityType) {
        this.quantityType = quantityType;
    }

    public QuantityType getQuantityType() {
        if (quantityType == null) {
            return QuantityType.HOUR;
        }
        return quantityType;
    }

    public QuantityDiscount getBillableQuantityDiscount() {
        if (billableQuantityDiscount == null) {
            return QuantityDiscount.DEFAULT_QUANTITY_DISCOUNT;
        }
        return billableQuantityDiscount;
    }

    public void setBillableQuantityDiscount(QuantityDiscount billableQuantityDiscount) {
        this.billableQuantityDiscount = billableQuantityDiscount;
    }

    public boolean isBillableQuantityDiscounted() {
        return getBillableQuantityDiscount().isEnabled();
    }

    /**
     * Applies the billable quantity discount (a default one when none is set) to the regular
     * billable quantity.
     */
    public BigDecimal getBillableQuantity() {
        return getBillableQuantityDiscount().apply(getRegularBillableQuantity());
    }

    public boolean isBilledQuantityDiscounted() {
        for (Item item : items) {
            if (item.isQuantityDiscounted()) {
                return true;
            }
        }
        return false;
    }

    public BigDecimal getRegularBilledQuantity() {
        BigDecimal quantity = new BigDecimal(0);
        for (Item item : items) {
            quantity = quantity.add(item.getRegularQuantity());
        }
        return quantity;
    }

    public BigDecimal getBilledQuantity() {
        BigDecimal quantity = new BigDecimal(0);
        for (Item item : items) {
            quantity = quantity.add(item.getQuantity());
        }
        return quantity;
    }

    public boolean isQuantityDiscounted() {
        return isBilledQuantityDiscounted() || isBillableQuantityDiscounted();
    }

    public BigDecimal getRegularQuantity() {
        return getRegularBillableQuantity().add(getRegularBilledQuantity());
    }

    /**
     * Total quantity is the discounted billable part plus the quantities already on items.
     */
    public BigDecimal getQuantity() {
        return getBillableQuantity().add(getBilledQuantity());
    }

    public void setRegularPrice(Money regularPrice) {
        this.regularPrice = regularPrice;
    }

    public Money getRegularPrice() {
        if (regularPrice == null) {
            return new Money();
        }
        return regularPrice;
    }

    public MoneyDiscount getPriceDiscount() {
        if (priceDiscount == null) {
            return MoneyDiscount.DEFAULT_MONEY_DISCOUNT;
        }
        return priceDiscount;
    }

    public void setPriceDiscount(MoneyDiscount priceDiscount) {
        this.priceDiscount = priceDiscount;
    }

    public boolean isPriceDiscounted() {
        return getPriceDiscount().isEnabled();
    }

    /**
     * The regular price with the price discount applied, or with the default discount when none is
     * set.
     */
    public Money getPrice() {
        return getPriceDiscount().apply(getRegularPrice());
    }

    public boolean isInvoiced() {
        return !items.isEmpty();
    }

    /**
     * True for billable tasks that have no items yet, or that still have a non-zero regular
     * billable quantity, e.g. one item plus 1.5 unbilled hours; a billable task with items and
     * nothing left returns false.
     */
    public boolean isNotFullyInvoiced() {
        return isBillable() && (items.isEmpty() || getRegularBillableQuantity().compareTo(BigDecimal.ZERO) != 0);
    }

    /**
     * Null list elements are skipped; the scan stops at the first invoiced task.
     */
    public static boolean hasInvoiced(List<Task> tasks) {
        for (Task task : tasks) {
            if (task != null && task.isInvoiced()) {
                return true;
            }
        }
        return false;
    }

    public Set<Item> getItems() {
        return items;
    }

    public void setItems(Set<Item> items) {
        this.items = items;
    }

    /**
     * Sets the item's task before adding it, mirroring detachItem, which removes first and then
     * clears the link.
     */
    public void attachItem(Item item) {

        item.setTask(this);
        items.add(item);
    }

    public void detachItem(Item item) {

        items.remove(item);
        item.setTask(null);
    }

    public boolean isBilledTotalDiscounted() {
        for (Item item : items) {
            if (item.isDiscounted()) {
                return true;
            }
        }
        return false;
    }

    public MoneyBag getRegularBilledTotal() {
        // The bag is created in the currency of the task's price; each item's regular total is
        // added to it.
        MoneyBag total = new MoneyBag(getPrice().getCurrency());
        for (Item item : items) {
            total.add(item.getRegularTotal());
        }
        return total;
    }

    public MoneyBag getBilledTotal() {
        MoneyBag total = new MoneyBag(getPrice().getCurrency());
        for (Item item : items) {
            total.add(item.getTotal());
        }
        return total;
    }

    public boolean isBillableTotalDiscounted() {
        return isPriceDiscounted() || isBillableQuantityDiscounted();
    }

    /**
     * Undiscounted billable amount, regular price times regular quantity; when not billable, a
     * zero Money in the price currency.
     */
    public Money getRegularBillableTotal() {
        if (isBillable()) {
            return getRegularPrice().multiply(getRegularBillableQuantity());
        }
        return new Money(getPrice().getCurrency());
    }

    /**
     * Discounted billable amount: the discounted price times the discounted quantity, so both
     * discounts compound.
     */
    public Money getBillableTotal() {
        if (isBillable()) {
            return getPrice().multiply(getBillableQuantity());
        }
        return new Money(getPrice().getCurrency());
    }

    public boolean isTotalDiscounted() {
        return isBilledTotalDiscounted() || isBillableTotalDiscounted();
    }

    /**
     * Combines the unbilled and billed regular amounts in one bag seeded with the price currency.
     */
    public MoneyBag getRegularTotal() {
        MoneyBag total = new MoneyBag(getPrice().getCurrency());
        total.add(getRegularBillableTotal());
        total.add(getRegularBilledTotal());
        return total;
    }

    public MoneyBag getTotal() {
        MoneyBag total = new MoneyBag(getPrice().getCurrency());
        total.add(getBillableTotal());
        total.add(getBilledTotal());
        return total;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Filters by each entry's date, regardless of invoiced state; note the local list shadows the
     * field.
     */
    public List<TimeEntry> getTimeEntries(DateRange period) {

        List<TimeEntry> timeEntries = new ArrayList<TimeEntry>();
        for (TimeEntry timeEntry : getTimeEntries()) {
            if (period.contains(timeEntry.getDate())) {
                timeEntries.add(timeEntry);
            }
        }
        return timeEntries;
    }

    public Long getElapsedTime(DateRange period) {

        Long time = new Long(0);

        for (TimeEntry timeEntry : getTimeEntries()) {
            if (period.contains(timeEntry.getDate())) {
                time = new Long(time.longValue() + timeEntry.getElapsedTime());
            }
        }
        return time;
    }

    public MoneyBag getTotal(DateRange period) {
        MoneyBag total = new MoneyBag(getPrice().getCurrency());
        total.add(getBillableTotal(period));
        total.add(getBilledTotal(period));
        return total;
    }

    public Money getBillableTotal(DateRange period) {
        if (isBillable()) {
            return getPrice().multiply(getBillableQuantity(period));
        }
        return new Money(getPrice().getCurrency());
    }

    public BigDecimal getBillableQuantity(DateRange period) {
        return getBillableQuantityDiscount().apply(getRegularBillableQuantity(period));
    }

    public BigDecimal getRegularBillableQuantity(DateRange period) {
        if (!isBillable()) {
            return BigDecimal.ZERO;
        }

        if (getQuantityType().equals(QuantityType.HOUR)) {
            return getBillableHours(period);
        } else {
            return getBillableUnits(period);
        }
    }

    /**
     * Hours for the period from non-invoiced entries in it, raw when rounding is disabled, rounded
     * together otherwise; the decimal conversion always has exact precision switched off.
     */
    public BigDecimal getBillableHours(DateRange period) {
        List<TimeEntry> timeEntries = getNotInvoicedTimeEntries(period);
        if (!getTimeRoundingRule().isEnabled()) {
            Long time = getElapsedTimeNotInvoiced(period);
            return TimeEntry.getTimeAsDecimal(time.longValue(), false);
        } else if (timeEntries.isEmpty()) {
            return new BigDecimal(0);
        }
        return TimeEntry.getTimeAsDecimal(getTimeRoundingRule().round(timeEntries), false);
    }

    public List<TimeEntry> getNotInvoicedTimeEntries(DateRange period) {
        List<TimeEntry> timeEntries = new ArrayList<TimeEntry>();
        for (TimeEntry timeEntry : getTimeEntries()) {
            if (!timeEntry.isInvoiced() && period.contains(timeEntry.getDate())) {
                timeEntries.add(timeEntry);
            }
        }
        return timeEntries;
    }

    public Long getElapsedTimeNotInvoiced(DateRange period) {

        Long time = new Long(0);

        for (TimeEntry timeEntry : timeEntries) {
            if (!timeEntry.isInvoiced() && period.contains(timeEntry.getDate())) {
                time = new Long(time.longValue() + timeEntry.getElapsedTime());
            }
        }
        return time;
    }

    /**
     * All or nothing: if the period overlaps the span from start date to completion date, all
     * stored units count, otherwise zero.
     */
    public BigDecimal getBillableUnits(DateRange period) {
        DateRange range = DateRange.createDateRange(getStartDate(), getCompletedDate());
        if (period.isOverlapping(range)) {
            return getBillableUnits();
        }
        return BigDecimal.ZERO;
    }

    /**
     * Adds each item's total for the period to a zero amount in the price currency; any exception
     * from an item is rethrown wrapped in IllegalStateException.
     */
    public Money getBilledTotal(DateRange period) {
        Money billedTotal = new Money(getPrice().getCurrency());
        for (Item item : getItems()) {
            try {
                billedTotal = billedTotal.add(item.getTotal(period));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return billedTotal;
    }
}
