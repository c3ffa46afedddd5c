package com.branolio.data;

import com.branolio.common.lang.TimeFormats;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.validation.constraints.Size;

/**
 * Unites a periode for a certain task.
 */
public class TimeEntry extends BaseObject implements Comparable<TimeEntry> {

	/* Persistent fields */

	/** A reference entity for a two systems. */
	@Size(max = 255)
	protected String externalId;

	/** Task. */
	private Task task;

	/** Description for the period. */
	public static final int DESCRIPTION_SIZE_MAX = 4000;

	@Size(max = DESCRIPTION_SIZE_MAX)
	protected String description;

	/** Tags. */
	public static final int TAGS_SIZE_MAX = 255;

	@Size(max = TAGS_SIZE_MAX)
	protected Tags tags;

	/** Elapsed time. */
	private int elapsedTime;

	/** Total of pause during this time. */
	private int pausedTime;

	/** Date de início. */
	private long dateLong;

	/** Quantity. */
	private Integer units;

	/** Señala si esta entrada es facturable o no. */
	private boolean billable;

	/** Explixit billable duration. */
	private Integer explicitBillableTime;

	/** On behalf of a person. */
	private Person onBehalfOf;

	/** Item of the billid. */
	private Item item;

	/** Facturado. */
	private boolean invoiced;

	//
	// CONSTRUCTORS
	//

	public TimeEntry() {
		// Starts now with zero elapsed time, an empty description, no tags, not billable, and 0
		// units.
		this(new Date(), 0);
	}

	public TimeEntry(final Date date, final int elapsedTime, final int pausedTime) {
		this(date, elapsedTime, pausedTime, "", Tags.valueOf(""), false, 0);
	}

	public TimeEntry(final Date date, final int elapsedTime) {
		this(date, elapsedTime, 0, "", Tags.valueOf(""), false, 0);
	}

	public TimeEntry(final Date date, final int elapsedTime, final int pausedTime, final String description) {
		this(date, elapsedTime, pausedTime, description, Tags.valueOf(""), false, 0);
	}

	public TimeEntry(final Date date, final int elapsedTime, final int pausedTime, final String description, final Tags tags, final boolean billable, final Integer units) {
		this.dateLong = date.getTime();
		this.elapsedTime = elapsedTime;
		this.pausedTime = pausedTime;
		this.description = description;
		this.tags = tags;
		this.units = units;
		this.billable = billable;
	}

	/**
	 * Creates a new time entry with the default price.
	 */
	public static TimeEntry createDefaultTimeEntry(final Task task) {
		final TimeEntry timeEntry = new TimeEntry();
		if (task != null) {
			timeEntry.setBillable(task.isBillable());
		}
		return timeEntry;
	}

	// GET AND SET

	/**
	 * @param description the description to set
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param tags the tags to set.
	 */
	public void setTags(final Tags tags) {
		this.tags = tags;
	}

	/**
	 * @return the tags
	 */
	public Tags getTags() {
		// Null tags are replaced with empty tags, so this getter never returns null.
		if (tags == null) {
			this.tags = Tags.valueOf("");
		}
		return tags;
	}

	/**
	 * @return the date represented in milliseconds
	 */
	public long getDateLong() {
		return dateLong;
	}

	/**
	 * @param dateLong the date in milliseconds to set
	 */
	public void setDateLong(final long dateLong) {
		this.dateLong = dateLong;
	}

	/**
	 * @return the start date
	 */
	public Date getDate() {
		// A new Date is built on each call, so callers cannot change the stored time.
		return new Date(dateLong);
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(final Date date) {
		this.dateLong = date.getTime();
	}

	/**
	 * End date = start date + elapsedTime + pausedTime.
	 * 
	 * @return the end date
	 */
	public Date getEndDate() {

		// Elapsed and paused times are in seconds. Example: 3600 elapsed plus 600 paused ends 70
		// minutes after the start.
		final Instant instant = Instant.ofEpochMilli(this.dateLong);

		final Instant instant1 = instant.plusSeconds(getElapsedTime());
		final Instant instant2 = instant1.plusSeconds(getPausedTime());

		return Date.from(instant2);
	}

	/**
	 * To have pause time.
	 */
	public void setPausedTime(final int pausedTime) {
		this.pausedTime = pausedTime;
	}

	/**
	 * @return the pause time
	 */
	public int getPausedTime() {
		return pausedTime;
	}

	/**
	 * @return the pause time in hours and minutes
	 */
	public String getPausedTimeAsHour() {
		return TimeFormats.formatClockDefault(getPausedTime());
	}

	/**
	 * @return pausedTime using a decimal format (hours and minutes).
	 */
	public BigDecimal getPausedTimeAsDecimal() {
		return getTimeAsDecimal(getPausedTime(), getBillableTimeExactPrecisionEnabled());
	}

	/**
	 * @param elapsedTime the total number of seconds for an entry.
	 */
	public void setElapsedTime(final int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	/**
	 * @return the elaspled time
	 */
	public int getElapsedTime() {
		return elapsedTime;
	}

	/**
	 * @return elapsedTime time in hours and minutes.
	 */
	public String getElapsedTimeAsHour() {
		return TimeFormats.formatClockDefault(getElapsedTime());
	}

	/**
	 * @return elapsedTime using a decimal format (hours and minutes).
	 */
	public BigDecimal getElapsedTimeAsDecimal() {
		return getTimeAsDecimal(getElapsedTime(), getBillableTimeExactPrecisionEnabled());
	}

	/**
	 * @param item the item to set
	 */
	public void setItem(final Item item) {
		this.item = item;
	}

	/**
	 * @return the item
	 */
	public Item getItem() {
		return item;
	}

	/**
	 * @param task the task to set.
	 */
	public void setTask(final Task task) {
		this.task = task;
	}

	/**
	 * @return the task
	 */
	public Task getTask() {
		return task;
	}

	/**
	 * Same as isBillable().
	 */
	public boolean getBillable() {
		return isBillable();
	}

	/**
	 * @return if the entry is registered as billale time.
	 */
	public boolean isBillable() {
		return billable;
	}

	/**
	 * @param billable the billable to set
	 */
	public void setBillable(final boolean billable) {
		this.billable = billable;
		// Clearing billable also drops the explicit time. This is why copies set billable before
		// the explicit time.
		if (!billable) {
			this.explicitBillableTime = null;
		}
	}

	/**
	 * @return the explicitBillableTime
	 */
	public Integer getExplicitBillableTime() {
		return explicitBillableTime;
	}

	/**
	 * @param explicitBillableTime the explicitBillableTime to set
	 */
	public void setExplicitBillableTime(final Integer explicitBillableTime) {
		this.explicitBillableTime = explicitBillableTime;
	}

	/**
	 * @return On behalf of person.
	 */
	public Person getOnBehalfOf() {
		return onBehalfOf;
	}

	/**
	 * @param onBehalfOf the on behalf person to set
	 */
	public void setOnBehalfOf(final Person onBehalfOf) {
		this.onBehalfOf = onBehalfOf;
	}

	public void setInvoiced(final boolean invoiced) {
		this.invoiced = invoiced;
	}

	public boolean isInvoiced() {
		return invoiced;
	}

	//
	// OTHER METHODS
	//

	public String toString() {
		return "Date [" + this.getDate() + "], Duration [" + getElapsedTimeAsHour() + "], Pause [" + getPausedTimeAsHour() + "], " + "Description [" + getDescription() + "]";
	}

	/**
	 * Converts a time in seconds to hours.
	 */
	public static final BigDecimal getTimeAsDecimal(final long seconds, final boolean useExactPrecision) {
		// Seconds become fractional hours through a double, then its decimal text. Example: 5400 →
		// 1.5. Example: 3661 → 1.0169444…, which rounds to 1.02 when exact precision is off.
		final long minutes = seconds / 60;
		final long hrs = minutes / 60;
		final long min = minutes % 60;
		final long sec = seconds % 60;

		final double decimal = hrs + ((double) min / 60) + ((double) sec / 3600);

		BigDecimal time = new BigDecimal(decimal + "");

		if (!useExactPrecision) {
			time = time.setScale(2, RoundingMode.HALF_UP);
		}
		return time;
	}


	/**
	 * copyFrom sets neither task nor item, so this copy has none. Its UUID, external id and
	 * invoiced flag are reset.
	 */
	public TimeEntry makeCopy() {
		final TimeEntry timeEntry = new TimeEntry();
		timeEntry.copyFrom(this);
		timeEntry.setUuid(UUID.randomUUID());
		timeEntry.setCreated(new Date());
		timeEntry.setUpdated(null);
		timeEntry.setExternalId(null);
		timeEntry.setInvoiced(false);
		return timeEntry;
	}

	/**
	 * Makes a copy for the given person. Billing information is only kept for admins.
	 */
	@Override
	public TimeEntry makeCopyFor(final Person person) {
		// Task and item are set here because copyFrom skips them. For non-admins, all billing data
		// is cleared after the copy.
		final TimeEntry timeEntry = new TimeEntry();
		timeEntry.copyFrom(this);

		timeEntry.setTask(this.getTask());
		timeEntry.setItem(this.getItem());

		if (!person.isAdmin()) {
			timeEntry.setBillable(false);
			timeEntry.setExplicitBillableTime(null);
			timeEntry.setItem(null);
		}
		return timeEntry;
	}

	/**
	 * Copies the information from another time entry.
	 */
	public void copyFrom(final TimeEntry object) {
		super.copyFrom(object);
		this.setExternalId(object.getExternalId());
		this.setDate(object.getDate());
		this.setElapsedTime(object.getElapsedTime());
		this.setPausedTime(object.getPausedTime());

		this.setUnits(object.getUnits());
		this.setDescription(object.getDescription());
		this.setTags(object.getTags());
		// This must come before the explicit time is set, or a non-billable source would wipe the
		// value just copied.
		this.setBillable(object.isBillable());
		this.setExplicitBillableTime(object.getExplicitBillableTime());
		this.setOnBehalfOf(object.getOnBehalfOf());
		this.setInvoiced(object.isInvoiced());
	}

	@Override
	public void copyFrom(final BaseObject object, final Person person, final DAOAccess dao) {
		// Billable and explicit time are copied only for admins; otherwise this entry keeps its
		// own values. Task and item are not copied.
		final TimeEntry timeEntry = (TimeEntry) object;
		super.copyFrom(timeEntry);
		this.setCreator(EntityCache.resolve(timeEntry.getCreator(), dao));
		this.setExternalId(timeEntry.getExternalId());
		this.setDate(timeEntry.getDate());
		this.setElapsedTime(timeEntry.getElapsedTime());
		this.setPausedTime(timeEntry.getPausedTime());
		this.setUnits(timeEntry.getUnits());
		this.setDescription(timeEntry.getDescription());
		this.setTags(timeEntry.getTags());
		this.setInvoiced(timeEntry.isInvoiced());
		this.setOnBehalfOf(EntityCache.resolve(timeEntry.getOnBehalfOf(), dao));
		if (person.isAdmin()) {
			this.setBillable(timeEntry.isBillable());
			this.setExplicitBillableTime(timeEntry.getExplicitBillableTime());
		}
	}

	@Override
	public BaseObject getParent() {
		return getTask();
	}

	public void setExternalId(final String externalId) {
		this.externalId = externalId;
	}

	public String getExternalId() {
		return this.externalId;
	}

	/**
	 * Entries are ordered by start date only, so entries with equal dates compare as 0. A null
	 * argument makes this entry sort first.
	 */
	public int compareTo(final TimeEntry timeEntry) {
		if (timeEntry == null) {
			return -1;
		}
		return this.getDate().compareTo(timeEntry.getDate());
	}

	/**
	 * Tell us if any of the entries in the collection has been billed (a null entry also counts).
	 */
	public static boolean hasInvoiced(final Collection<TimeEntry> timeEntries) {
		// An empty collection returns false.
		for (final TimeEntry timeEntry : timeEntries) {
			if (timeEntry == null || timeEntry.isInvoiced()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the total cost of the planning.
	 */
	public Money getTotal() {
		// Item price wins over task price, and a task is required when there is no item. A
		// non-hour quantity type yields price × 0, keeping the currency.
		if (!isBillable()) {
			return Money.valueOf();
		}

		Money amount;
		if (item == null) {
			amount = task.getPrice();
			if (task.getQuantityType().equals(QuantityType.HOUR)) {
				return amount.multiply(getBillableTimeAsDecimal());
			}
			return amount.multiply(BigDecimal.ZERO);
		}
		amount = item.getPrice();
		if (item.getQuantityType().equals(QuantityType.HOUR)) {
			return amount.multiply(getBillableTimeAsDecimal());
		}
		return amount.multiply(BigDecimal.ZERO);
	}

	/*
	 * Billable time methods
	 */

	/**
	 * Billable time for the time entry represents the time when the time entry can be billed.
	 */
	public int getBillableTime() {
		return calculateBillableTime(this, task, item);
	}

	/**
	 * Rules are checked in this order. A non-billable entry is 0. An item's settings win over the
	 * task's. ALL-rounding ignores any explicit time. An explicit time beats EACH-rounding and
	 * beats the raw elapsed time.
	 */
	public static int calculateBillableTime(final TimeEntry timeEntry, final Task _element, final Item _item) {

		if (!timeEntry.isBillable()) {
			return 0;
		}

		if (_item == null) {

			final TimeRoundingRule timeRoundingRule = _element.getTimeRoundingRule();
			final QuantityType quantityType = _element.getQuantityType();
			if (quantityType.equals(QuantityType.HOUR) && timeRoundingRule.isEnabled() && timeRoundingRule.getRoundingCalculation().equals(TimeRoundingRule.RoundingCalculation.ALL)) {
				// On a task, the group is the task's uninvoiced entries across all dates. On an
				// item, the group is all of the item's entries.
				return (calculateBillableTimeProportionally(timeEntry, _element.getUninvoicedTimeEntries(DateRange.ALL_DATES), timeRoundingRule));
			}
			else {
				// It has a manually defined billable time, if exists I use this value.
				if (timeEntry.getExplicitBillableTime() != null) {
					return timeEntry.getExplicitBillableTime();
				}

				if (quantityType.equals(QuantityType.HOUR) && timeRoundingRule.isEnabled() && timeRoundingRule.getRoundingCalculation().equals(TimeRoundingRule.RoundingCalculation.EACH)) {
					return (timeRoundingRule.round(Arrays.asList(timeEntry)));
				}
				else {
					return (timeEntry.getElapsedTime());
				}
			}
		}

		else {

			final TimeRoundingRule timeRoundingRule = _item.getTimeRoundingRule();
			final QuantityType quantityType = _item.getQuantityType();
			if (quantityType.equals(QuantityType.HOUR) && timeRoundingRule.isEnabled() && timeRoundingRule.getRoundingCalculation().equals(TimeRoundingRule.RoundingCalculation.ALL)) {
				return (calculateBillableTimeProportionally(timeEntry, _item.getTimeEntries(), timeRoundingRule));
			}
			else {
				if (timeEntry.getExplicitBillableTime() != null) {
					return timeEntry.getExplicitBillableTime();
				}

				if (quantityType.equals(QuantityType.HOUR) && timeRoundingRule.isEnabled() && timeRoundingRule.getRoundingCalculation().equals(TimeRoundingRule.RoundingCalculation.EACH)) {
					return (timeRoundingRule.round(Arrays.asList(timeEntry)));
				}
				else {
					return (timeEntry.getElapsedTime());
				}
			}
		}
	}

	/**
	 * Calculates the billable time in a proportional way, using the reference time entry and the rest of the elements in the same group.
	 */
	private static int calculateBillableTimeProportionally(final TimeEntry referenceTimeEntry, final Collection<TimeEntry> element, final TimeRoundingRule _timeRoundingRule) {

		// The reference entry is always counted once, even if it is not in the collection; other
		// entries with the same UUID are skipped.
		final List<TimeEntry> recipients = new ArrayList<TimeEntry>();
		recipients.add(referenceTimeEntry);

		for (final TimeEntry timeEntry : element) {
			if (!timeEntry.getUuid().equals(referenceTimeEntry.getUuid())) {
				recipients.add(timeEntry);
			}
		}

		// Example: entries of 1200 and 2400 s total 3600. If round gives 4500, the reference gets
		// 1200/3600 × 4500 = 1500. A zero total gives 0/0, NaN, which Math.round turns into 0.
		// Shares are rounded one by one, so they may not add up exactly to the rounded total.
		final float total = getElapsedTime(recipients);
		return Math.round(((float) referenceTimeEntry.getElapsedTime()) / total * _timeRoundingRule.round(recipients));
	}

	/**
	 * Billable time (in hours and minutes) for the time entry represents the time when the time entry ca be billed.
	 */
	public String getBillableTimeAsHour() {
		return TimeFormats.formatClockDefault(getBillableTime());
	}

	/**
	 * Billable time (in decimal) for the time ti entro represents the time when the time entry can be billed.
	 */
	public BigDecimal getBillableTimeAsDecimal() {
		return getTimeAsDecimal(getBillableTime(), getBillableTimeExactPrecisionEnabled());
	}

	public boolean getBillableTimeExactPrecisionEnabled() {
		// The item's setting wins; with no item, the task must be set.
		return item != null ? item.getBillableTimeExactPrecisionEnabled() : task.getBillableTimeExactPrecisionEnabled();
	}

	/**
	 * Same as getBillableTimeAsHour().
	 */
	public String getRoundedElapsedTimeAsHour() {
		return getBillableTimeAsHour();
	}

	/**
	 * Same as getBillableTimeAsDecimal().
	 */
	public BigDecimal getRoundedElapsedTimeAsDecimal() {
		return getBillableTimeAsDecimal();
	}


	/*
	 * METHODS TO RECEIVE AN ARRAY OF TIME ENTRIES
	 */

	/**
	 * Get total elapsed time in seconds for a set of time entries.
	 */
	public static int getElapsedTime(final Collection<TimeEntry> timeEntries) {
		int time = 0;

		for (final TimeEntry timeEntry : timeEntries) {
			time += timeEntry.getElapsedTime();
		}

		return time;
	}

	/**
	 * Elapsed time (hours and minutes) for a set of time entries.
	 */
	public static String getElapsedTimeAsHour(final Collection<TimeEntry> timeEntries) {
		return TimeFormats.formatClockDefault(getElapsedTime(timeEntries));
	}

	/**
	 * Elapsed time (decimal) for a set of time entries.
	 */
	public static BigDecimal getElapsedTimeAsDecimal(final Collection<TimeEntry> timeEntries) {
		// Entries are summed into two buckets before converting, so rounding to 2 places happens
		// once on the summed seconds, not per entry. Example: two non-exact entries of 1800 s each
		// give 3600 s, which converts to 1.00.
		long exactPrecision = 0;
		long normalPrecision = 0;

		for (final TimeEntry timeEntry : timeEntries) {
			if (timeEntry.getBillableTimeExactPrecisionEnabled()) {
				exactPrecision += timeEntry.getElapsedTime();
			}
			else {
				normalPrecision += timeEntry.getElapsedTime();
			}
		}

		return getTimeAsDecimal(exactPrecision, true).add(getTimeAsDecimal(normalPrecision, false));
	}

	/**
	 * Billable time in seconds for a set of time entries.
	 */
	public static int getBillableTime(final Collection<TimeEntry> timeEntries) {
		int time = 0;
		for (final TimeEntry timeEntry : timeEntries) {
			time += timeEntry.getBillableTime();
		}
		return time;
	}

	/**
	 * Billable time in (in hours and minutes) for a set of time entries.
	 */
	public static String getBillableTimeAsHour(final Collection<TimeEntry> timeEntries) {
		return TimeFormats.formatClockDefault(getBillableTime(timeEntries));
	}

	/**
	 * Billable time in (decimal) for a set of time entries.
	 */
	public static BigDecimal getBillableTimeAsDecimal(final Collection<TimeEntry> timeEntries) {
		long exactPrecision = 0;
		long normalPrecision = 0;

		for (final TimeEntry timeEntry : timeEntries) {
			if (timeEntry.getBillableTimeExactPrecisionEnabled()) {
				exactPrecision += timeEntry.getBillableTime();
			}
			else {
				normalPrecision += timeEntry.getBillableTime();
			}
		}

		return getTimeAsDecimal(exactPrecision, true).add(getTimeAsDecimal(normalPrecision, false));
	}

	/**
	 * Paused time in seconds for a set of time entries.
	 */
	public static int getPausedTime(final Collection<TimeEntry> timeEntries) {
		int time = 0;
		for (final TimeEntry timeEntry : timeEntries) {
			time += timeEntry.getPausedTime();
		}
		return time;
	}

	/**
	 * Paused time (in hours and minutes) for a set of time entries .
	 */
	public static String getPausedTimeAsHour(final Collection<TimeEntry> timeEntries) {
		return TimeFormats.formatClockDefault(getPausedTime(timeEntries));
	}

	/**
	 * Paused time (decimal) for a set of time entries.
	 */
	public static BigDecimal getPausedTimeAsDecimal(final Collection<TimeEntry> timeEntries) {
		long exactPrecision = 0;
		long normalPrecision = 0;

		for (final TimeEntry timeEntry : timeEntries) {

			if (timeEntry.getBillableTimeExactPrecisionEnabled()) {
				exactPrecision += timeEntry.getPausedTime();
			}
			else {
				normalPrecision += timeEntry.getPausedTime();
			}
		}

		return getTimeAsDecimal(exactPrecision, true).add(getTimeAsDecimal(normalPrecision, false));
	}

	/**
	 * Total time entry costs in a bag of money.
	 */
	public static MoneyBag getTotal(final Collection<TimeEntry> timeEntries) {
		final MoneyBag total = new MoneyBag();

		for (final TimeEntry timeEntry : timeEntries) {
			total.add(timeEntry.getTotal());
		}

		return total;
	}

	public Integer getUnits() {
		return units;
	}

	public void setUnits(final Integer units) {
		this.units = units;
	}

	/**
	 * @return number of units done (in total) per hour.
	 */
	public BigDecimal getUnitsPerHour() {
		// Returns null for zero elapsed time, and units must be non-null. Example: 30 units in
		// 5400 s gives 30 × 3600 / 5400 = 20.0. The product units × 3600 is int arithmetic and
		// overflows above about 596,000 units.
		if (elapsedTime == 0) {
			return null;
		}

		final Float value = (units.intValue() * 3600) / (float) elapsedTime;
		return BigDecimal.valueOf(value);
	}

	/**
	 * @return elapsed time necessary to make a unit.
	 */
	public Duration getTimePerUnit() {
		if (units.intValue() == 0) {
			return null;
		}

		// Integer division truncates. Example: 100 s for 3 units gives 33 s.
		return Duration.ofSeconds(elapsedTime / units.intValue());
	}

	/**
	 * @return elapsed time (en hh:mm) necessary to make a unit.
	 */
	public String getTimePerUnitAsHour() {
		if (units.intValue() == 0) {
			return null;
		}

		return TimeFormats.formatClock(elapsedTime / units.intValue(), true);
	}

	/**
	 * @return total number of units from a set of time entries.
	 */
	public static int getUnits(final Collection<TimeEntry> timeEntries) {
		int units = 0;
		for (final TimeEntry timeEntry : timeEntries) {
			// Every entry must have non-null units.
			units += timeEntry.getUnits().intValue();
		}
		return units;
	}

	/**
	 * @return number of units per hour from a set of time entries.
	 */
	public static BigDecimal getUnitsPerHour(final Collection<TimeEntry> timeEntries) {
		final int totalTime = getElapsedTime(timeEntries);
		final int totalUnits = getUnits(timeEntries);

		// Returns null when no time was recorded; the same int overflow limit on units × 3600
		// applies.
		if (totalTime == 0) {
			return null;
		}

		final Float value = (totalUnits * 3600) / (float) totalTime;

		return BigDecimal.valueOf(value);
	}

	/**
	 * @return elapsed time necessary to make a unit.
	 */
	public static Duration getTimePerUnit(final Collection<TimeEntry> timeEntries) {
		final int totalTime = getElapsedTime(timeEntries);
		final int totalUnits = getUnits(timeEntries);

		// Returns null when no units were recorded. The division truncates to whole seconds.
		if (totalUnits == 0) {
			return null;
		}

		return Duration.ofSeconds(totalTime / totalUnits);
	}
}
