/*
 * Models one invoice line and computes its quantity, price and total. A line can be linked to a
 * task, an expense, a product or a set of trips. The createItem factories seed its name, quantity
 * and price from that source. The is...Item checks classify the line by which link is set, and
 * callers test the task first. Quantity comes from billed time, trip distance or stored units,
 * depending on quantity type, and the total combines it with optional price and quantity
 * discounts. getTotal(DateRange) splits that total across reporting periods.
 */
package com.branolio.data;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.Money;
import com.branolio.util.sort.TimeEntryDateComparator;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Item extends BaseObject implements Comparable<Item> {
    private Invoice invoice;
    private String name;
    private CatalogItem catalogItem;
    private String description;
    private Boolean taxExempt;

    private Task task;

    /**
     * Time entries billed on this line. attachTimeEntry and detachTimeEntry keep each entry's item
     * link in step with this set. Their summed elapsed time drives HOUR quantities.
     */
    private Set<TimeEntry> timeEntries = new HashSet<TimeEntry>();
    private TimeRoundingRule timeRoundingRule;
    /**
     * Passed to TimeEntry.getTimeAsDecimal whenever elapsed or billed time is turned into a
     * decimal quantity.
     */
    private Boolean billableTimeExactPrecisionEnabled;

    private Expense expense;
    private Product product;
    /**
     * A non-empty set marks a mileage item, whose quantity is the summed trip distance.
     */
    private Set<Trip> trips = new HashSet<Trip>();

    /**
     * Stored quantity, used by lines that are neither HOUR-typed nor mileage. It reads as 0.0 when
     * null.
     */
    private BigDecimal units;
    private QuantityDiscount quantityDiscount;
    private QuantityType quantityType;
    private String unitOfMeasure;

    private MoneyDiscount priceDiscount;
    private Money regularPrice;

    public Item() {
    }

    // standard item
    public Item(String name, CatalogItem catalogItem, String description, BigDecimal units,
            QuantityType quantityType, String unitOfMeasure, Money regularPrice) {
        this.name = name;
        this.catalogItem = catalogItem;
        this.description = description;
        this.unitOfMeasure = unitOfMeasure;
        this.units = units;
        this.quantityType = quantityType;
        this.regularPrice = regularPrice;
    }

    /**
     * Returns an item with this item's descriptive and pricing fields, plus a fresh id, a creation
     * time of now and no update time. Invoice, task, expense, product, trip and time entry links
     * are not carried over, so the copy is a regular item until something is attached.
     */
    public Item makeCopy() {
        final Item copy = new Item();
        copy.copyFrom(this);
        copy.setUuid(IdGenerator.createId());
        copy.setCreated(new Date());
        copy.setUpdated(null);

        return copy;
    }

    /**
     * Values are read through the getters and assigned by reference, so nulls arrive as their
     * defaults. For example, a null quantity type is stored as HOUR and a null tax flag as FALSE.
     */
    public void copyFrom(Item source) {
        super.copyFrom(source);
        setName(source.getName());
        setDescription(source.getDescription());
        setCatalogItem(source.getCatalogItem());
        setQuantityType(source.getQuantityType());
        setTimeRoundingRule(source.getTimeRoundingRule());
        setBillableTimeExactPrecisionEnabled(source.getBillableTimeExactPrecisionEnabled());
        setUnits(source.getUnits());
        setQuantityDiscount(source.getQuantityDiscount());
        setUnitOfMeasure(source.getUnitOfMeasure());
        setRegularPrice(source.getRegularPrice());
        setPriceDiscount(source.getPriceDiscount());
        setTaxExempt(source.getTaxExempt());
    }

    /**
     * Takes name, description, billable units, rounding rule, precision flag, both discounts,
     * quantity type and tax flag from the task. The catalog item stays null, and the task link
     * itself is not set here.
     */
    public static Item createItem(Task task) {
        final String name = task.getName();
        final String description = task.getDescription();
        final BigDecimal units = task.getBillableUnits();
        final QuantityDiscount quantityDiscount = task.getBillableQuantityDiscount();
        final Money regularPrice = task.getRegularPrice();
        final MoneyDiscount priceDiscount = task.getPriceDiscount();
        final QuantityType quantityType = task.getQuantityType();
        final String unitOfMeasure = task.getUnitOfMeasure();
        final TimeRoundingRule timeRoundingRule = task.getTimeRoundingRule();
        final boolean taxExempt = task.getTaxExempt();

        final Item item = new Item(name, null, description, units, quantityType, unitOfMeasure, regularPrice);
        item.setTimeRoundingRule(timeRoundingRule);
        item.setBillableTimeExactPrecisionEnabled(task.getBillableTimeExactPrecisionEnabled());
        item.setPriceDiscount(priceDiscount);
        item.setQuantityDiscount(quantityDiscount);
        item.setTaxExempt(taxExempt);
        item.setCreated(new Date());

        return item;
    }

    /**
     * The product's regular quantity becomes the stored units. The type is fixed to UNIT, so
     * getRegularQuantity reads those units rather than billed time. The product link is not set
     * here.
     */
    public static Item createItem(Product product) {
        final String name = product.getName();
        final String description = product.getDescription();
        final BigDecimal units = product.getRegularQuantity();
        final Money regularPrice = product.getRegularPrice();
        final String unitOfMeasure = product.getUnitOfMeasure();
        final QuantityDiscount quantityDiscount = product.getQuantityDiscount();
        final MoneyDiscount priceDiscount = product.getPriceDiscount();

        // assign default
        final QuantityType quantityType = QuantityType.UNIT;

        final Item item = new Item(name, null, description, units, quantityType, unitOfMeasure, regularPrice);
        item.setPriceDiscount(priceDiscount);
        item.setQuantityDiscount(quantityDiscount);
        item.setTaxExempt(product.getTaxExempt());
        item.setCreated(new Date());

        return item;
    }

    /**
     * Builds a one-unit line priced at the expense total, so without discounts the line total
     * equals the expense total. The name is the localized "expense" text unless the expense has a
     * category, whose name then wins.
     */
    public static Item createItem(Expense expense) {
        String name = I18nSupport.getString("expense");
        final ExpenseCategory category = expense.getCategory();
        if (category != null) {
            name = category.getName();
        }
        final String description = expense.getDescription();
        final BigDecimal units = new BigDecimal("1.0");
        final String unitOfMeasure = QuantityType.UNIT.toString();
        final Money regularPrice = expense.getTotal();
        final QuantityType quantityType = QuantityType.UNIT;

        final Item item = new Item(name, null, description, units, quantityType, unitOfMeasure, regularPrice);
        item.setTaxExempt(expense.getTaxExempt());
        item.setCreated(new Date());

        return item;
    }

    /**
     * Units start at 0.0 because a mileage line's quantity comes from its trips' total distance,
     * not from stored units. No tax flag is set, so getTaxExempt reads FALSE.
     */
    public static Item createItem(TripRate tripRate) {
        final String name = tripRate.getName();
        final String description = "";
        final BigDecimal units = new BigDecimal("0.0");
        final String unitOfMeasure = tripRate.getDistanceUnit().toString();
        final Money regularPrice = tripRate.getPrice();
        final QuantityType quantityType = QuantityType.UNIT;

        final Item item = new Item(name, null, description, units, quantityType, unitOfMeasure, regularPrice);
        item.setCreated(new Date());

        return item;
    }

    /**
     * Resolves the project through the first link found, in the order task, expense, product,
     * trips. For trips it uses the first trip in the set's iteration order. A regular item gets
     * null.
     */
    public Project getProject() {
        if (isServiceItem()) {
            return getTask().getProject();
        } else if (isExpenseItem()) {
            return getExpense().getProject();
        } else if (isProductItem()) {
            return getProduct().getProject();
        } else if (isMileageItem()) {
            return getTrips().toArray(new Trip[] {})[0].getProject();
        }
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setCatalogItem(CatalogItem catalogItem) {
        this.catalogItem = catalogItem;
    }

    public CatalogItem getCatalogItem() {
        return this.catalogItem;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Products, mileage and regular lines all fall through to the invoice date, so they need an
     * invoice set.
     */
    public Date getDate() {
        if (isServiceItem()) {
            return getTask().getStartDate();
        } else if (isExpenseItem()) {
            return getExpense().getDate();
        } else {
            return getInvoice().getDate();
        }
    }

    public boolean isExpenseItem() {
        return expense != null;
    }

    public boolean isServiceItem() {
        return task != null;
    }

    public boolean isProductItem() {
        return product != null;
    }

    public boolean isMileageItem() {
        // The null test matters because setTrips can replace the set with null.
        return trips != null && !trips.isEmpty();
    }

    public boolean isRegularItem() {
        return !isServiceItem() && !isExpenseItem() && !isProductItem() && !isMileageItem();
    }

    public void setTaxExempt(Boolean taxExempt) {
        this.taxExempt = taxExempt;
    }

    public Boolean getTaxExempt() {
        // A null flag reads as not exempt.
        if (this.taxExempt == null) {
            return Boolean.FALSE;
        } else {
            return this.taxExempt;
        }
    }

    /**
     * Merges time entries into one new entry per calendar day, keyed by a yyyyMMdd string in the
     * default time zone. Sorting first joins each day's descriptions in time order and sums its
     * elapsed values; entries of 30 and 45 on one day become one entry of 75. The result is an
     * unordered set, and the item's own entries are left untouched.
     */
    public Set<TimeEntry> getTimeEntriesByDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Map<String, TimeEntry> itemTimeEntries = new HashMap<String, TimeEntry>();

        List<TimeEntry> timeEntryList = new ArrayList<TimeEntry>(getTimeEntries());
        Collections.sort(timeEntryList, new Comparator<TimeEntry>() {
            @Override
            public int compare(TimeEntry te1, TimeEntry te2) {
                return te1.getDate().compareTo(te2.getDate());
            }
        });

        for (TimeEntry timeEntry : timeEntryList) {
            String key = format.format(timeEntry.getDate());
            TimeEntry tmp = itemTimeEntries.get(key);
            if (tmp == null) {
                // A new entry, not the original, so adding to its elapsed time below never alters
                // a real entry.
                tmp = new TimeEntry(timeEntry.getDate(), timeEntry.getElapsedTime());
                tmp.setDescription(timeEntry.getDescription());
                itemTimeEntries.put(key, tmp);
            } else {
                tmp.setElapsedTime(tmp.getElapsedTime() + timeEntry.getElapsedTime());
                tmp.setDescription(tmp.getDescription() + System.getProperty("line.separator")
                        + timeEntry.getDescription());
            }
        }

        Set<TimeEntry> result = new HashSet<TimeEntry>(itemTimeEntries.values());
        return result;
    }

    /**
     * Linear search by uuid; returns null when no entry matches.
     */
    public TimeEntry getTimeEntry(String uuid) {
        for (TimeEntry timeEntry : this.timeEntries) {
            if (timeEntry.getUuid().equals(uuid)) {
                return timeEntry;
            }
        }
        return null;
    }

    public Set<TimeEntry> getTimeEntries() {
        return this.timeEntries;
    }

    public void setTimeEntries(Set<TimeEntry> timeEntries) {
        this.timeEntries = timeEntries;
    }

    /**
     * Sets both sides of the link. setTimeEntries changes only this side.
     */
    public void attachTimeEntry(TimeEntry timeEntry) {
        this.timeEntries.add(timeEntry);
        timeEntry.setItem(this);
    }

    public void detachTimeEntry(TimeEntry timeEntry) {
        this.timeEntries.remove(timeEntry);
        timeEntry.setItem(null);
    }

    public Expense getExpense() {
        return this.expense;
    }

    public void setExpense(Expense expense) {
        this.expense = expense;
    }

    /**
     * Sets both sides of the link. detachExpense clears this item's expense whatever its argument,
     * and unlinks only the expense passed in.
     */
    public void attachExpense(Expense expense) {
        this.expense = expense;
        expense.setItem(this);
    }

    public void detachExpense(Expense expense) {
        this.expense = null;
        expense.setItem(null);
    }

    public Product getProduct() {
        return this.product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void attachProduct(Product product) {
        this.product = product;
        product.setItem(this);
    }

    public void detachProduct(Product product) {
        this.product = null;
        product.setItem(null);
    }

    public Set<Trip> getTrips() {
        return this.trips;
    }

    public void setTrips(Set<Trip> trips) {
        this.trips = trips;
    }

    public void attachTrip(Trip trip) {
        this.trips.add(trip);
        trip.setItem(this);
    }

    public void detachTrip(Trip trip) {
        this.trips.remove(trip);
        trip.setItem(null);
    }

    /**
     * Adds each trip's distance value as a raw number; an empty set gives 0.
     */
    public Long getTotalDistance() {
        long total = 0L;
        for (Trip trip : this.trips) {
            total += trip.getDistance().getValue();
        }

        return total;
    }

    /**
     * Sums every entry's elapsed time, ignoring the rounding rule; no entries gives 0.
     */
    public Long getElapsedTime() {
        Long total = new Long(0);
        for (TimeEntry timeDiff : this.timeEntries) {
            total = new Long(total.longValue() + timeDiff.getElapsedTime().longValue());
        }

        return total;
    }

    public String getElapsedTimeAsHour() {
        return DurationFormat.formatClock(getElapsedTime().longValue(), false);
    }

    public BigDecimal getElapsedTimeAsDecimal() {
        return TimeEntry.getTimeAsDecimal(getElapsedTime().longValue(), billableTimeExactPrecisionEnabled);
    }

    /**
     * UNIT lines bill no time. A disabled rounding rule bills the raw elapsed total. Otherwise the
     * rule rounds the entry set, and an empty set returns 0 first. Untyped lines read as HOUR, so
     * they take the time path.
     */
    public Long getBilledTime() {
        if (getQuantityType().equals(QuantityType.UNIT)) {
            return new Long(0);
        }

        final Set<TimeEntry> timeEntries = getTimeEntries();

        if (!getTimeRoundingRule().isEnabled()) {
            return getElapsedTime();
        } else if (timeEntries.isEmpty()) {
            return new Long(0);
        }

        return getTimeRoundingRule().round(getTimeEntries());
    }

    public BigDecimal getBilledTimeAsDecimal() {
        return TimeEntry.getTimeAsDecimal(getBilledTime().longValue(), billableTimeExactPrecisionEnabled);
    }

    public String getBilledTimeAsHour() {
        return DurationFormat.formatClock(getBilledTime().longValue(), false);
    }

    /**
     * Billable and billed time are the same value.
     */
    public BigDecimal getBillableTimeAsDecimal() {
        return getBilledTimeAsDecimal();
    }

    public String getBillableTimeAsHour() {
        return getBilledTimeAsHour();
    }

    public void setTimeRoundingRule(TimeRoundingRule timeRoundingRule) {
        this.timeRoundingRule = timeRoundingRule;
    }

    public TimeRoundingRule getTimeRoundingRule() {
        // Falls back to the shared default rule, so callers can call isEnabled and round with no
        // null check.
        if (this.timeRoundingRule == null) {
            return TimeRoundingRule.DEFAULT_TIME_ROUNDING;
        } else {
            return this.timeRoundingRule;
        }
    }

    public void setBillableTimeExactPrecisionEnabled(Boolean billableTimeExactPrecisionEnabled) {
        this.billableTimeExactPrecisionEnabled = billableTimeExactPrecisionEnabled;
    }

    public Boolean getBillableTimeExactPrecisionEnabled() {
        return this.billableTimeExactPrecisionEnabled;
    }

    public void setUnits(BigDecimal units) {
        this.units = units;
    }

    public BigDecimal getUnits() {
        if (this.units == null) {
            return new BigDecimal("0.0");
        } else {
            return this.units;
        }
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public String getUnitOfMeasure() {
        // An unset unit of measure shows the quantity type's name.
        if (this.unitOfMeasure == null) {
            return getQuantityType().toString();
        } else {
            return this.unitOfMeasure;
        }
    }

    public void setQuantityType(QuantityType quantityType) {
        this.quantityType = quantityType;
    }

    public QuantityType getQuantityType() {
        // Untyped lines count as HOUR, which sends them through billed time in getRegularQuantity
        // and getTotal(DateRange).
        if (this.quantityType == null) {
            return QuantityType.HOUR;
        } else {
            return this.quantityType;
        }
    }

    /**
     * Picks the undiscounted quantity. The HOUR test comes first, so a mileage item typed HOUR is
     * measured by billed time, not distance.
     */
    public BigDecimal getRegularQuantity() {
        if (getQuantityType().equals(QuantityType.HOUR)) {
            return getBilledTimeAsDecimal();
        } else if (isMileageItem()) {
            return new BigDecimal(getTotalDistance().longValue());
        } else {
            return getUnits();
        }
    }

    public QuantityDiscount getQuantityDiscount() {
        if (this.quantityDiscount == null) {
            return QuantityDiscount.DEFAULT_QUANTITY_DISCOUNT;
        } else {
            return this.quantityDiscount;
        }
    }

    public void setQuantityDiscount(QuantityDiscount quantityDiscount) {
        this.quantityDiscount = quantityDiscount;
    }

    public boolean isQuantityDiscounted() {
        return getQuantityDiscount().isEnabled();
    }

    public BigDecimal getQuantity() {
        QuantityDiscount quantityDiscount = getQuantityDiscount();
        return quantityDiscount.apply(getRegularQuantity());
    }

    public void setRegularPrice(Money regularPrice) {
        this.regularPrice = regularPrice;
    }

    public Money getRegularPrice() {
        // A null price reads as a new Money built by the no-argument constructor.
        if (this.regularPrice == null) {
            return new Money();
        } else {
            return this.regularPrice;
        }
    }

    public MoneyDiscount getPriceDiscount() {
        if (this.priceDiscount == null) {
            return MoneyDiscount.DEFAULT_MONEY_DISCOUNT;
        } else {
            return this.priceDiscount;
        }
    }

    public void setPriceDiscount(MoneyDiscount priceDiscount) {
        this.priceDiscount = priceDiscount;
    }

    public boolean isPriceDiscounted() {
        return getPriceDiscount().isEnabled();
    }

    public Money getPrice() {
        MoneyDiscount priceDiscount = getPriceDiscount();
        return priceDiscount.apply(getRegularPrice());
    }

    public Money getRegularTotal() {
        return getRegularPrice().multiply(getRegularQuantity());
    }

    /**
     * With either discount enabled, the total is discounted price times discounted quantity. For
     * example, a price of 100 with a 0.15 price discount and a quantity of 3 that its discount
     * leaves unchanged gives 85 × 3 = 255.
     */
    public Money getTotal() {
        if (isDiscounted()) {
            return getPrice().multiply(getQuantity());
        } else {
            return getRegularTotal();
        }
    }

    public boolean isDiscounted() {
        return (isPriceDiscounted() || isQuantityDiscounted());
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    /**
     * Orders by name ignoring case and uses the inherited ID_COMPARATOR when names match. A null
     * target gives -1, so this item sorts first. Both names must be non-null.
     */
    @Override
    public int compareTo(Item target) {
        if (target == null) {
            return -1;
        }

        final String name1 = getName().toLowerCase();
        final String name2 = target.getName().toLowerCase();

        if (name1.equals(name2)) {
            return ID_COMPARATOR.compare(this, target);
        } else {
            return name1.compareTo(name2);
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * HOUR lines are prorated by the time logged in the range. UNIT lines count wholly or not at
     * all. Any other type yields zero in the price's currency.
     */
    public Money getTotal(DateRange range) {
        if (getQuantityType().equals(QuantityType.HOUR)) {
            return getTotalHour(range);
        } else if (getQuantityType().equals(QuantityType.UNIT)) {
            return getTotalUnit(range);
        }

        return new Money(getPrice().getCurrency());
    }

    /**
     * Prorates the full total by the share of raw elapsed time whose entries fall in the range.
     * With 10 logged in all and 4 in range, a total of 500 gives 500 × 0.4 = 200. With no logged
     * time the fraction stays 0. The fraction uses raw time even though the total uses billed
     * time.
     */
    public Money getTotalHour(DateRange range) {
        double elapsedTime = getElapsedTime().longValue();

        double rangeElapsedTime = 0.00;
        for (TimeEntry timeEntry : getTimeEntries()) {
            if (range.contains(timeEntry.getDate())) {
                rangeElapsedTime += timeEntry.getElapsedTime().longValue();
            }
        }

        BigDecimal fraction = new BigDecimal(0.00);
        if (elapsedTime != 0.00) {
            fraction = new BigDecimal(rangeElapsedTime / elapsedTime);
        }

        return getTotal().multiply(fraction);
    }

    /**
     * Counts the whole total when the range holds the reference date, else returns zero. The
     * reference date is the latest time entry date, or the invoice date when there are no entries.
     * It moves earlier to the task's completion date when that comes first.
     */
    public Money getTotalUnit(DateRange range) {
        Date referenceDate = null;
        List<TimeEntry> timeEntryList = new ArrayList<TimeEntry>(getTimeEntries());
        if (!timeEntryList.isEmpty()) {
            referenceDate = Collections.max(timeEntryList, new TimeEntryDateComparator()).getDate();
        }

        if (referenceDate == null) {
            referenceDate = getInvoice().getDate();
        }

        final Date completedDate = isServiceItem() ? getTask().getCompletedDate() : null;
        if (completedDate != null) {
            if (completedDate.before(referenceDate)) {
                referenceDate = completedDate;
            }
        }

        if (range.contains(referenceDate)) {
            return getTotal();
        }

        return new Money(getPrice().getCurrency());
    }
}
