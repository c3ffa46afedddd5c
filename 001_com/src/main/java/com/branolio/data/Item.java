/*
 * Models one invoice line whose quantity, price and date come from whichever source record is
 * attached: a task with time entries, an expense, a product, a set of trips, or nothing for a
 * plain line. The static createItem factories seed name, quantity, price, discounts and tax
 * settings from a source. The attach and detach methods link that source both ways and flip its
 * invoiced flag. Totals flow from getRegularQuantity and getRegularPrice through the optional
 * quantity and price discounts into getTotal, which the tax methods and the date-range totals then
 * build on. Tax lookup and the date fallbacks read the parent invoice, so those calls need it set.
 */
package com.branolio.data;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;
import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.util.sort.TimeEntryDateComparator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Item extends BaseObject implements Comparable<Item> {
	/**
	 * Parent invoice, returned by getParent; calculateTaxTotal, getTaxesTotal, getDate and
	 * getTotalUnit read it, so it must be set before those are called.
	 */
	private Invoice invoice;
	/** max size of <code>name</code> attribute */
	public static final int NAME_SIZE_MAX = 255;
	@Size(max = NAME_SIZE_MAX)
	protected String name;

	private CatalogItem catalogItem;
	
	/** max size of <code>description</code> attribute */
	public static final int DESCRIPTION_SIZE_MAX = 4000;
	@Size(max = DESCRIPTION_SIZE_MAX)
	protected String description;

	// Tax Group
	private boolean taxGroupEnabled;
	private TaxGroup taxGroup;
	
	// Service
	private Task task;
	/**
	 * Time entries billed on this item; attachTimeEntry and detachTimeEntry keep each entry's item
	 * link and invoiced flag in step with this set.
	 */
	private Set<TimeEntry> timeEntries = new java.util.HashSet<>();
	// invoice timeRoundingRule
	private TimeRoundingRule timeRoundingRule;
	// precision
	private boolean billableTimeExactPrecisionEnabled;

	// Expense
	private Expense expense;

	// Product
	private Product product;

	// Mileage
	private Set<Trip> trips = new java.util.HashSet<>();

	/**
	 * Stored count; getUnits reads null as zero, and getRegularQuantity uses it only for lines
	 * that are neither hourly nor mileage.
	 */
	private java.math.BigDecimal units;
	private QuantityDiscount quantityDiscount;

	/**
	 * Null is read as HOUR by getQuantityType, so a line without a type is priced by its billable
	 * time.
	 */
	private QuantityType quantityType;
	/** max size of <code>unitOfMeasure</code> attribute */
	public static final int UNITOFMEASURE_SIZE_MAX = 50;
	@Size(max = UNITOFMEASURE_SIZE_MAX)
	protected String unitOfMeasure;

	private MoneyDiscount priceDiscount;
	/**
	 * Null is read by getRegularPrice as Money.valueOf() with no arguments.
	 */
	private Money regularPrice;

	public Item() {
		super();
	}

	public Item(String name, CatalogItem catalogItem, String description, java.math.BigDecimal units,
		QuantityType quantityType, String unitOfMeasure, Money regularPrice) {

		super();

		this.name = name;
		this.catalogItem = catalogItem;
		this.description = description;
		this.unitOfMeasure = unitOfMeasure;
		this.units = units;
		this.quantityType = quantityType;
		this.regularPrice = regularPrice;
	}

	/**
	 * Copies what copyFrom carries, then gives the copy a fresh random UUID, a new creation time
	 * and no update time; links to the invoice, task, expense, product, time entries and trips are
	 * not carried.
	 */
	public Item makeCopy() {
		Item copy = new Item();
		copy.copyFrom(this);
		copy.setUuid(java.util.UUID.randomUUID());
		copy.setCreated(new Date());
		copy.setUpdated(null);
		return copy;
	}

	@Override
	public Item makeCopyFor(Person person) {
		// Only admins get a copy and others get null; unlike makeCopy, the copy also links the
		// same invoice, task, expense and product, but not time entries or trips.
		if (!person.isAdmin()) {
			return null;
		}

		Item copy = new Item();
		copy.copyFrom(this);

		copy.setInvoice(getInvoice());
		copy.setTask(getTask());
		copy.setExpense(getExpense());
		copy.setProduct(getProduct());
		return copy;
	}

	/**
	 * Values pass through the getters, so a null discount, rounding rule, quantity type, units or
	 * price on the source arrives as the getter's default; discount and rule objects are shared,
	 * not cloned.
	 */
	public void copyFrom(Item item) {

		super.copyFrom(item);

		setName(item.getName());
		setDescription(item.getDescription());
		setCatalogItem(item.getCatalogItem());
		setQuantityType(item.getQuantityType());
		setTimeRoundingRule(item.getTimeRoundingRule());
		setBillableTimeExactPrecisionEnabled(item.getBillableTimeExactPrecisionEnabled());
		setUnits(item.getUnits());
		setQuantityDiscount(item.getQuantityDiscount());
		setUnitOfMeasure(item.getUnitOfMeasure());
		setRegularPrice(item.getRegularPrice());
		setPriceDiscount(item.getPriceDiscount());
		setTaxGroup(item.getTaxGroup());
		setTaxGroupEnabled(item.isTaxGroupEnabled());
	}

	@Override
	public void copyFrom(BaseObject element, Person person, DAOAccess dao) {
		// Throws ClassCastException unless the element is an Item. Creator, catalog item and tax
		// group are looked up again through EntityCache with the given dao, while the other values
		// are taken as they are, with getter defaults applied as in copyFrom(Item).
		Item copy = (Item) element;
		super.copyFrom(copy);

		setCreator(EntityCache.resolve(copy.getCreator(), dao));

		setName(copy.getName());
		setDescription(copy.getDescription());
		setCatalogItem(EntityCache.resolve(copy.getCatalogItem(), dao));
		setQuantityType(copy.getQuantityType());
		setTimeRoundingRule(copy.getTimeRoundingRule());
		setBillableTimeExactPrecisionEnabled(copy.getBillableTimeExactPrecisionEnabled());
		setUnits(copy.getUnits());
		setQuantityDiscount(copy.getQuantityDiscount());
		setUnitOfMeasure(copy.getUnitOfMeasure());
		setRegularPrice(copy.getRegularPrice());
		setPriceDiscount(copy.getPriceDiscount());
		setTaxGroup(EntityCache.resolve(copy.getTaxGroup(), dao));
		setTaxGroupEnabled(copy.isTaxGroupEnabled());
	}

	@Override
	public BaseObject getParent() {
		return invoice;
	}

	/**
	 * Builds a line from a task: the quantity is the task's uninvoiced units, and price,
	 * discounts, quantity type, unit, rounding rule, precision flag and tax settings are taken
	 * over; no catalog item is set and no time entries are attached.
	 */
	public static Item createItem(Task task) {
		String name = task.getName();
		String description = task.getDescription();
		java.math.BigDecimal quantity = task.getUninvoicedUnits();

		QuantityDiscount quantityDiscount = task.getQuantityDiscount();
		Money price = task.getRegularPrice();

		MoneyDiscount priceDiscount = task.getPriceDiscount();

		QuantityType quantityType = task.getQuantityType();
		String unitOfMeasure = task.getUnitOfMeasure();
		TimeRoundingRule timeRoundingRule = task.getTimeRoundingRule();

		TaxGroup taxGroup = task.getTaxGroup();
		boolean taxGroupEnabled = task.isTaxGroupEnabled();

		Item item = new Item(name, null, description, quantity, quantityType, unitOfMeasure, price);
		item.setTimeRoundingRule(timeRoundingRule);
		item.setBillableTimeExactPrecisionEnabled(task.getBillableTimeExactPrecisionEnabled());
		item.setPriceDiscount(priceDiscount);
		item.setQuantityDiscount(quantityDiscount);

		item.setTaxGroup(taxGroup);
		item.setTaxGroupEnabled(taxGroupEnabled);
		item.setCreated(new Date());

		return item;
	}

	/**
	 * Product lines are always UNIT lines using the product's regular quantity, so
	 * getRegularQuantity reads units rather than billable time.
	 */
	public static Item createItem(Product product) {
		String name = product.getName();
		String description = product.getDescription();
		java.math.BigDecimal quantity = product.getRegularQuantity();
		Money price = product.getRegularPrice();
		String unitOfMeasure = product.getUnitOfMeasure();
		QuantityDiscount quantityDiscount = product.getQuantityDiscount();
		MoneyDiscount priceDiscount = product.getPriceDiscount();

		Item item = new Item(name, null, description, quantity, QuantityType.UNIT, unitOfMeasure, price);
		item.setPriceDiscount(priceDiscount);
		item.setQuantityDiscount(quantityDiscount);

		item.setTaxGroup(product.getTaxGroup());
		item.setTaxGroupEnabled(product.isTaxGroupEnabled());
		item.setCreated(new Date());

		return item;
	}

	public static Item createItem(Expense expense) {
		// The localized label is kept as the name only when the expense has no category.
		String name = I18nSupport.getString("expense");

		ExpenseCategory category = expense.getCategory();
		if (category != null) {
			name = category.getName();
		}

		String description = expense.getDescription();
		// A quantity of one with the expense total as price makes the regular total equal that
		// total, e.g. 42.50 × 1 = 42.50.
		java.math.BigDecimal quantity = java.math.BigDecimal.ONE;
		String unitOfMeasure = QuantityType.UNIT.toString();
		Money price = expense.getTotal();

		Item item = new Item(name, null, description, quantity, QuantityType.UNIT, unitOfMeasure, price);

		item.setTaxGroup(expense.getTaxGroup());
		item.setTaxGroupEnabled(expense.isTaxGroupEnabled());
		item.setCreated(new Date());

		return item;
	}

	public static Item createItem(TripRate tripRate) {
		String name = tripRate.getName();
		String description = "";
		// Units start at zero because once trips are attached getRegularQuantity reads their
		// summed distance instead; no tax settings are copied from the rate.
		java.math.BigDecimal quantity = java.math.BigDecimal.ZERO;
		String unitOfMeasure = tripRate.getDistanceUnit().toString();
		Money price = tripRate.getPrice();

		Item item = new Item(name, null, description, quantity, QuantityType.UNIT, unitOfMeasure, price);
		item.setCreated(new Date());

		return item;
	}

	// Project
	public Project getProject() {
		// Sources are checked in the order service, expense, product, mileage, and the first
		// present one gives the project; for mileage it is the trip the set's iterator yields
		// first.
		if (isServiceItem()) {
			return getTask().getProject();
		} else if (isExpenseItem()) {
			return getExpense().getProject();
		} else if (isProductItem()) {
			return getProduct().getProject();
		} else if (isMileageItem()) {
			return ((Trip) getTrips().toArray()[0]).getProject();
		}

		return null;
	}

	// name
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	// catalog item
	public void setCatalogItem(CatalogItem catalogItem) {
		this.catalogItem = catalogItem;
	}

	public CatalogItem getCatalogItem() {
		return this.catalogItem;
	}

	// description
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	// date
	public Date getDate() {
		// Service lines date from their earliest time entry, falling back to the task start date
		// when there are none; mileage and plain lines use the invoice date.
		if (isServiceItem()) {
			// Set earliest time entry date
			Date date = getTask().getStartDate();
			if ((timeEntries != null) && (!timeEntries.isEmpty())) {
				date = java.util.Collections.min(timeEntries, new TimeEntryDateComparator()).getDate();
			}
			return date;
		}
		else if (isExpenseItem()) {
			return getExpense().getDate();
		}
		else if (isProductItem()) {
			return getProduct().getDate();
		}
		return getInvoice().getDate();
	}

	public boolean isExpenseItem() {
		return (expense != null);
	}

	public boolean isServiceItem() {
		return (task != null);
	}

	public boolean isProductItem() {
		return (product != null);
	}

	/**
	 * Unlike the other kinds, mileage is detected by a non-empty trip set, so a mileage line with
	 * every trip detached counts as a regular item.
	 */
	public boolean isMileageItem() {
		return ((trips != null) && (!trips.isEmpty()));
	}

	public boolean isRegularItem() {
		return (!isServiceItem() && !isExpenseItem() && !isProductItem() && !isMileageItem());
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroupEnabled(boolean taxGroupEnabled) {
		this.taxGroupEnabled = taxGroupEnabled;
	}

	public boolean isTaxGroupEnabled() {
		return this.taxGroupEnabled;
	}

	/**
	 * Enabled with no group means exempt; when the flag is off the line is still taxable, as
	 * calculateTaxTotal then falls back to the invoice's group.
	 */
	public boolean isTaxExempt() {
		return (this.taxGroupEnabled && (this.taxGroup == null));
	}

	public boolean isTaxable() {
		return (!this.taxGroupEnabled || (this.taxGroup != null));
	}

	public ProjectRecordTaxGroup getProjectRecordTaxGroup() {
		return new ProjectRecordTaxGroup(!taxGroupEnabled, this.taxGroup);
	}

	public Money calculateTaxTotal(Tax tax) {
		// The item's own group applies whenever the flag is on, even if it is null; otherwise the
		// invoice's group is used. Without a group, or without a rule for this tax, the result is
		// zero in the price currency.
		TaxGroup itemTaxGroup = (taxGroupEnabled ? this.taxGroup : invoice.getTaxGroup());
		if (itemTaxGroup == null) {
			return Money.valueOf(getPrice().getCurrency());
		}

		TaxRule taxRule = itemTaxGroup.getTaxRule(tax);
		if (taxRule != null) {
			Money taxTotal = taxRule.apply(getTotal(), getCatalogItem());

			// Non-additive rules give a negated amount, e.g. a rule yielding 8.00 on the line
			// total returns -8.00.
			return taxRule.isAdditive() ? (taxTotal) : taxTotal.multiply(java.math.BigDecimal.valueOf(-1L));
		}

		return Money.valueOf(getPrice().getCurrency());
	}

	public Money getTaxesTotal() {
		// Sums calculateTaxTotal over each tax of the invoice, starting from zero in the price
		// currency.
		Money taxesTotal = Money.valueOf(getPrice().getCurrency());

		for (Tax tax : invoice.getTaxes()) {
			try {
				taxesTotal = taxesTotal.add(calculateTaxTotal(tax));
			}
			catch (MismatchedCurrenciesException me) {
				// taxesTotal has the same currency as getPrice()
			}
		}

		return taxesTotal;
	}

	public Set<TimeEntry> getTimeEntriesByDate() {
		// Merges entries per calendar day into new TimeEntry objects, so the item's own entries
		// are not changed; the day key is the date formatted in the default time zone.
		java.text.DateFormat dateFormat = new java.text.SimpleDateFormat("yyyyMMdd");
		Map<String, TimeEntry> result = new HashMap<>();

		List<TimeEntry> timeEntryList = new ArrayList<>(getTimeEntries());
		// Sorting by date first makes merged descriptions join in date order, e.g. entries of 30
		// and 45 on one day become one entry of 75 with both descriptions on separate lines.
		java.util.Collections.sort(timeEntryList, new java.util.Comparator<TimeEntry>() {
			@Override
			public int compare(final TimeEntry element1, final TimeEntry element2) {
				return element1.getDate().compareTo(element2.getDate());
			}
		});

		for (TimeEntry timeEntry : timeEntryList) {
			String key = dateFormat.format(timeEntry.getDate());

			TimeEntry exist = result.get(key);
			if (exist == null) {
				TimeEntry item = new TimeEntry(timeEntry.getDate(), timeEntry.getElapsedTime());
				item.setDescription(timeEntry.getDescription());
				result.put(key, item);
			} else {
				int time = (exist.getElapsedTime() + timeEntry.getElapsedTime());
				exist.setElapsedTime(time);
				String description = (exist.getDescription() + System.getProperty("line.separator") + timeEntry.getDescription());
				exist.setDescription(description);
			}
		}

		// The result is a HashSet, so the merged days come back in no set order.
		return new java.util.HashSet<>(result.values());
	}

	public TimeEntry getTimeEntry(java.util.UUID uuid) {
		// Linear scan; returns null when no entry has the UUID.
		for (TimeEntry entry : timeEntries) {
			if (entry.getUuid().equals(uuid)) {
				return entry;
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

	public void attachTimeEntry(TimeEntry timeEntry) {
		// Adds the entry, points it back at this item and marks it invoiced; detachTimeEntry
		// undoes all three steps.
		timeEntries.add(timeEntry);
		timeEntry.setItem(this);
		timeEntry.setInvoiced(true);
	}

	public void detachTimeEntry(TimeEntry timeEntry) {
		timeEntries.remove(timeEntry);
		timeEntry.setItem(null);
		timeEntry.setInvoiced(false);
	}

	/** ********** Expense ********** */
	public Expense getExpense() {
		return expense;
	}

	public void setExpense(Expense expense) {
		this.expense = expense;
	}

	public void attachExpense(Expense expense) {
		// Replaces any expense already linked without resetting it, then links the new one back
		// and marks it invoiced.
		this.expense = expense;
		expense.setItem(this);
		expense.setInvoiced(true);
	}

	public void detachExpense(Expense expense) {
		// Clears this item's expense whatever it was, and resets only the given expense's link and
		// flag.
		this.expense = null;
		expense.setItem(null);
		expense.setInvoiced(false);
	}

	/** ********** Product ********** */
	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void attachProduct(Product product) {
		// Same two-way link and invoiced flag as attachExpense, for products.
		this.product = product;
		product.setItem(this);
		product.setInvoiced(true);
	}

	public void detachProduct(Product product) {
		this.product = null;
		product.setItem(null);
		product.setInvoiced(false);
	}

	/** ********** Mileage ********** */
	public Set<Trip> getTrips() {
		return trips;
	}

	public void setTrips(Set<Trip> trips) {
		this.trips = trips;
	}

	public void attachTrip(Trip trip) {
		// Trips gather in a set, so one line can bill several; the first one attached makes
		// isMileageItem true.
		trips.add(trip);
		trip.setItem(this);
		trip.setInvoiced(true);
	}

	public void detachTrip(Trip trip) {
		trips.remove(trip);
		trip.setItem(null);
		trip.setInvoiced(false);
	}

	/**
	 * Adds the raw distance values of all trips; with no trips the sum is zero.
	 */
	public java.math.BigDecimal getTotalDistance() {
		java.math.BigDecimal distance = java.math.BigDecimal.ZERO;
		for (Trip trip : trips) {
			distance = distance.add(trip.getDistance().getValue());
		}

		return distance;
	}

	public int getElapsedTime() {
		// Raw sum of entry times before any rounding, so getBillableTime may differ from it.
		int elapsedTime = 0;
		for (TimeEntry timeEntry : timeEntries) {
			elapsedTime += timeEntry.getElapsedTime();
		}

		return elapsedTime;
	}

	public String getElapsedTimeAsHour() {
		return com.branolio.common.lang.TimeFormats.formatClockDefault(getElapsedTime());
	}

	public java.math.BigDecimal getElapsedTimeAsDecimal() {
		return TimeEntry.getTimeAsDecimal(getElapsedTime(), billableTimeExactPrecisionEnabled);
	}

	public int getBillableTime() {
		Set<TimeEntry> rounded = getTimeEntries();

		// Rounds the entries as a whole only for hourly lines whose rule is enabled with the ALL
		// calculation; every other case defers to TimeEntry.getBillableTime.
		if (getQuantityType().equals(QuantityType.HOUR) && getTimeRoundingRule().isEnabled()
			&& getTimeRoundingRule().getRoundingCalculation().equals(TimeRoundingRule.RoundingCalculation.ALL)) {
			return getTimeRoundingRule().round(rounded);
		}

		return TimeEntry.getBillableTime(rounded);
	}

	/**
	 * Alias of getBillableTimeAsDecimal.
	 */
	public java.math.BigDecimal getBilledTimeAsDecimal() {
		return getBillableTimeAsDecimal();
	}

	public String getBilledTimeAsHour() {
		return getBillableTimeAsHour();
	}

	public java.math.BigDecimal getBillableTimeAsDecimal() {
		// The exact-precision flag is passed on to TimeEntry.getTimeAsDecimal along with the
		// billable time.
		return TimeEntry.getTimeAsDecimal(getBillableTime(), billableTimeExactPrecisionEnabled);
	}

	public String getBillableTimeAsHour() {
		return com.branolio.common.lang.TimeFormats.formatClockDefault(getBillableTime());
	}

	public void setTimeRoundingRule(TimeRoundingRule timeRoundingRule) {
		this.timeRoundingRule = timeRoundingRule;
	}

	public TimeRoundingRule getTimeRoundingRule() {
		// A missing rule reads as the default rule, so getBillableTime never sees null.
		if (timeRoundingRule == null) {
			return TimeRoundingRule.DEFAULT_TIME_ROUNDING;
		}

		return timeRoundingRule;
	}

	public void setBillableTimeExactPrecisionEnabled(boolean billableTimeExactPrecisionEnabled) {
		this.billableTimeExactPrecisionEnabled = billableTimeExactPrecisionEnabled;
	}

	public boolean getBillableTimeExactPrecisionEnabled() {
		return billableTimeExactPrecisionEnabled;
	}

	public void setUnits(java.math.BigDecimal units) {
		this.units = units;
	}

	public java.math.BigDecimal getUnits() {
		if (units == null) {
			return java.math.BigDecimal.ZERO;
		}

		return units;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}

	public String getUnitOfMeasure() {
		// Falls back to the quantity type's text, which is HOUR's text when the type is unset too.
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

	public java.math.BigDecimal getRegularQuantity() {
		// The quantity type wins over mileage: an hourly line uses billable time even with trips,
		// so only non-hourly mileage lines use distance, e.g. trips of 12 and 30 give 42.
		if (getQuantityType().equals(QuantityType.HOUR)) {
			return getBillableTimeAsDecimal();
		}
		else if (isMileageItem()) {
			return getTotalDistance();
		}

		return getUnits();
	}

	public QuantityDiscount getQuantityDiscount() {
		if (quantityDiscount == null) {
			return QuantityDiscount.DEFAULT_QUANTITY_DISCOUNT;
		}

		return quantityDiscount;
	}

	public void setQuantityDiscount(QuantityDiscount quantityDiscount) {
		this.quantityDiscount = quantityDiscount;
	}

	public boolean isQuantityDiscounted() {
    	return getQuantityDiscount().isEnabled();
	}

	public java.math.BigDecimal getQuantity() {
		// The quantity discount is applied to the regular quantity; getTotal uses this only when a
		// discount is enabled.
		return getQuantityDiscount().apply(getRegularQuantity());
	}

	public void setRegularPrice(Money regularPrice) {
		this.regularPrice = regularPrice;
	}

	public Money getRegularPrice() {
		if (regularPrice == null) {
			return Money.valueOf();
		}

		return regularPrice;
	}

	public com.branolio.data.MoneyDiscount getPriceDiscount() {
        if (priceDiscount == null) {
            return MoneyDiscount.DEFAULT_MONEY_DISCOUNT;
        }

        return priceDiscount;
    }

	public void setPriceDiscount(com.branolio.data.MoneyDiscount priceDiscount) {
        this.priceDiscount = priceDiscount;
    }

	public boolean isPriceDiscounted() {
    	return getPriceDiscount().isEnabled();
	}

	public Money getPrice() {
	    // The price discount is applied to the regular price; its currency also sets the zero
	    // value of the tax and range totals.
	    return getPriceDiscount().apply(getRegularPrice());
	}

	public Money getRegularTotal() {
		return getRegularPrice().multiply(getRegularQuantity());
	}

	public Money getTotal() {
		// If either discount is enabled, the discounted price and the discounted quantity are both
		// used; otherwise it is regular price times regular quantity, e.g. 50.00 × 4 = 200.00.
		if (isDiscounted()) {
			return getPrice().multiply(getQuantity());

		}	// Regular
		return getRegularTotal();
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

	@Override
	public int compareTo(Item element) {
		// A null argument sorts after this item; names equal when case is ignored are ordered by
		// ID_COMPARATOR, so distinct items do not compare equal.
		if (element == null) {
			return -1;
		}

		String label = getName().toLowerCase();
		String reference = element.getName().toLowerCase();

		if (label.equals(reference)) {
			return ID_COMPARATOR.compare(this, element);
		}

		return label.compareTo(reference);
	}

	@Override
	public String toString() {
		return getName();
	}

	public Money getTotal(DateRange range) {
		// Hourly lines are prorated by time and unit lines counted whole or not at all; any other
		// type gives zero in the price currency.
		if (getQuantityType().equals(QuantityType.HOUR)) {
			return getTotalHour(range);
		}
		else if (getQuantityType().equals(QuantityType.UNIT)) {
			return getTotalUnit(range);
		}

		return Money.valueOf(getPrice().getCurrency());
	}

	public Money getTotalHour(DateRange range) {
		// The share of elapsed time inside the range scales the full total, e.g. 90 of 120 gives
		// 0.75, so a total of 200.00 becomes 150.00; with no time at all the share stays zero.
		double totalElapsedTime = getElapsedTime();
		double elapsedTime = 0.0d; // time of the entries within the range

		for (TimeEntry timeEntry : getTimeEntries()) {
			if (range.contains(timeEntry.getDate())) {
				elapsedTime += timeEntry.getElapsedTime();
			}
		}

		BigDecimal percentage = BigDecimal.ZERO;
		if (totalElapsedTime != (double) 0) {
			percentage = BigDecimal.valueOf(elapsedTime / totalElapsedTime);
		}

		return getTotal().multiply(percentage);
	}

	/**
	 * Counts the whole total or nothing, depending on one date. That date is the latest time entry
	 * date, or the invoice date when there are no entries. It is then moved back to the task
	 * completion date if that is earlier, when the item has a task.
	 */
	public Money getTotalUnit(DateRange range) {
		java.time.LocalDate date = null;

		List<TimeEntry> timeEntries = new ArrayList<>(getTimeEntries());
		if (!timeEntries.isEmpty()) {
			date = DateRanges
				.toLocalDate(java.util.Collections.max(timeEntries, new TimeEntryDateComparator()).getDate());
		}

		if (date == null) {
			date = DateRanges.toAdjustedDate(getInvoice().getDate(), false);
		}

		java.time.LocalDate task = isServiceItem() ? DateRanges.toAdjustedDate(getTask().getCompletedDate(), false) : null;
		if (task != null) {
			if (task.isBefore(date)) {
				date = task;
			}
		}

		// E.g. entries on the 3rd and 20th with the task completed on the 10th use the 10th, and
		// the full total counts only if the range holds that day.
		return (range.contains(date) ? getTotal() : Money.valueOf(getPrice().getCurrency()));
	}
}
