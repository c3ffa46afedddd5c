/*
 * Records one block of work on a task: a start date, elapsed and paused seconds, a description and
 * tags, with an end date kept in step. Every setter of the date, elapsed or paused time recomputes
 * the end date through one static Calendar that all instances share. Once linked to an item, an
 * entry counts as invoiced, and its rounded elapsed time then follows the item's rounding rule
 * instead of the task's. Static helpers turn seconds into decimal hours.
 */
package com.branolio.data;

import com.branolio.common.lang.DurationFormat;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeEntry extends BaseObject implements Comparable<TimeEntry> {

	private static final Calendar cal = Calendar.getInstance();
	
	public TimeEntry() {
		super();
	}

	public TimeEntry(Date date, Long elapsedTime, Long pausedTime) {
		this(date, elapsedTime, pausedTime, "", new Tags());
	}

	public TimeEntry(Date date, Long elapsedTime) {
		this(date, elapsedTime, new Long(0), "", new Tags());
	}
	
	public TimeEntry(Date date, Long elapsedTime, Long pausedTime, String description) {
		this(date, elapsedTime, pausedTime, description, new Tags());
	}

	protected TimeEntry(Date date, Long elapsedTime, Long pausedTime, String description, Tags tags) {
		super();
		this.date = ObjectUtil.getPureUtilDate(date);
		this.elapsedTime = elapsedTime;
		this.pausedTime = pausedTime;
		this.description = description;
		this.tags = tags;
		updateEndDate();
	}
	
	/**
	 * The end date is the start date plus elapsed plus paused seconds, each long cast to int
	 * before adding. It keeps its old value while the date or elapsed time is null.
	 */
	private void updateEndDate() {
		if (getDate() != null && getElapsedTime() != null && getPausedTime() != null) {
			cal.setTime(getDate());
			cal.add(Calendar.SECOND, (int) getElapsedTime().longValue());
			cal.add(Calendar.SECOND, (int) getPausedTime().longValue());
			endDate = cal.getTime();
		}
	}
	
	/* Task */
	
	private Task task;	
	public void setTask(Task task) {
		this.task = task;
	}
	public Task getTask() {
		return task;
	}	

	/* Information */
	
	private String description;
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	
	private Tags tags;
	public void setTags(Tags tags) {
		this.tags = tags;
	}
	public Tags getTags() {
		// Tags are created on first read, so callers always get an object.
		if (tags == null) {
			tags = new Tags();
		}		
		return tags;
	}	
	
	/* Time */
	
	private Date date;
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = ObjectUtil.getPureUtilDate(date);
		updateEndDate();
	}
	
	private Date endDate;
	public Date getEndDate() {
		return endDate;
	}	
	
	private Long pausedTime;
	public void setPausedTime(Long pausedTime) {
		this.pausedTime = pausedTime;
		updateEndDate();
	}
	public Long getPausedTime() {
		// An unset pause reads as zero here, and so also in toString and in the decimal form.
		if (pausedTime == null) {
			return new Long(0);
		}
		return pausedTime;
	}
	public String getPausedTimeAsHour() {
		return DurationFormat.formatClock(getPausedTime(), false);
	}	
	public BigDecimal getPausedTimeAsDecimal() {
		return getTimeAsDecimal(getPausedTime(), false);
	}
	
	private Long elapsedTime;
	public void setElapsedTime(Long elapsedTime) {
		this.elapsedTime = elapsedTime;
		updateEndDate();
	}
	public Long getElapsedTime() {
		return elapsedTime;
	}	
	public String getElapsedTimeAsHour() {
		return DurationFormat.formatClock(getElapsedTime(), false);
	}	
	public BigDecimal getElapsedTimeAsDecimal() {
		return getTimeAsDecimal(getElapsedTime(), false);
	}
	
	/* Item */
	
	private Item item;
	public void setItem(Item item) {
		this.item = item;
	}
	public Item getItem() {
		return item;
	}		
	
	/* Is */
	
	public boolean isBillable() {
		// Delegates to the task, so setTask must have been called.
		return task.isBillable();
	}

	public boolean isAttachable() {
		return task.isBillable() && item == null;
	}	

	public boolean isAttached() {
		return item != null;
	}	
	
	/**
	 * Uses the same test as isAttached: having an item is what marks the entry invoiced.
	 */
	public boolean isInvoiced() {
		return item != null;
	}	
	
	/* Others */
	
	@Override
	public String toString() {
		return "Date [" + getDate() + "], Duration [" + getElapsedTimeAsHour() + "], Pause [" + getPausedTimeAsHour() + "], Description [" + getDescription() + "]";
	}
	
	/* Utility */
	
	public static final BigDecimal getTimeAsDecimal(long time, boolean unscaled) {
		return getTimeAsDecimal(time, false, unscaled);
	}	
	
	/**
	 * Minutes and hours are whole divisions, leftover minutes become a fraction of an hour, and
	 * seconds count only when asked for. For 5430 seconds that is 90 minutes, 1 hour and 30
	 * minutes left, giving 1.5, or 1.50 once scaled. With seconds included, the 30 leftover
	 * seconds add 30/3600, giving 1.508333 before scaling and 1.51 after.
	 */
	public static final BigDecimal getTimeAsDecimal(long time, boolean includeSeconds, boolean unscaled) {
		long min = time / 60;
		double hrs = min / 60;
		double remain_mins = min % 60;
		double remain_secs = time % 60;
	    double dec_hours = hrs + remain_mins / 60.0;
	    if (includeSeconds) {
	    	dec_hours += remain_secs / 3600.0;
	    }
	    // Going through the double's string form keeps its short decimal, such as "1.5", rather
	    // than the exact binary value.
	    BigDecimal decimal = new BigDecimal(dec_hours + "");
		if (!unscaled) {
			decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
		}	    
	    return decimal;
	}	    
	
	/* Copy */
	
	public TimeEntry makeCopy() {
		TimeEntry newTimeEntry = new TimeEntry();
		newTimeEntry.copyFrom(this);
		newTimeEntry.setUuid(IdGenerator.createId());
		newTimeEntry.setCreated(new Date());
		newTimeEntry.setUpdated(null);
		
		return newTimeEntry;
	}	
	
	/**
	 * The task and item are not copied, and the tags end up as the same Tags object the source
	 * holds. Each time setter recomputes the end date, which is complete once all three are set.
	 */
	public void copyFrom(TimeEntry timeEntry) {
		super.copyFrom(timeEntry);
		setDate(timeEntry.getDate());
		setElapsedTime(timeEntry.getElapsedTime());
		setPausedTime(timeEntry.getPausedTime());
		setDescription(timeEntry.getDescription());
		setTags(timeEntry.getTags());
	}

	/* Sort */
	
	@Override
	public int compareTo(TimeEntry block) {
		// A null argument sorts after this entry; otherwise entries are ordered by start date
		// only.
		if (block == null) {
			return -1;
		}
    	return getDate().compareTo(block.getDate());
	}
	
	/* Utility */
	
	public static boolean hasInvoiced(List<TimeEntry> timeEntries) {
		// A null entry counts as invoiced, so any null in the list yields true.
		for (TimeEntry entry : timeEntries) {
			if (entry == null || entry.isInvoiced()) {
				return true;
			}
		}
		return false;
	}
	
	/* Time Rounding Rule */
	
	public Long getRoundedElapsedTime() {
		// Rounding applies only to hour-based quantities with an enabled rule. EACH rounds this
		// entry alone; otherwise the entry gets its share of the rounded total. For example, 1800
		// seconds on an item with elapsed time 3600 and billed time 5400 gives 0.5 times 5400,
		// which is 2700. An invoiced entry whose item rule is off does not fall through to the
		// task branch; it returns its raw elapsed time.
		if (isInvoiced() && item.getQuantityType().equals(QuantityType.HOUR)) {
			TimeRoundingRule timeRoundingRule = item.getTimeRoundingRule();
			if (timeRoundingRule.isEnabled()) {
				if (timeRoundingRule.getRoundingCalculation().equals(TimeRoundingRule.RoundingCalculation.EACH)) {
					return timeRoundingRule.round(Arrays.asList(this));
				} else {
					return Math.round((elapsedTime / (double) item.getElapsedTime()) * item.getBilledTime());
				}
			}
		}
		if (!isInvoiced() && task.getQuantityType().equals(QuantityType.HOUR)) {
			TimeRoundingRule timeRoundingRule = task.getTimeRoundingRule();
			if (timeRoundingRule.isEnabled()) {
				if (timeRoundingRule.getRoundingCalculation().equals(TimeRoundingRule.RoundingCalculation.EACH)) {
					return timeRoundingRule.round(Arrays.asList(this));
				} else {
					return Math.round((elapsedTime / (double) task.getElapsedTimeNotInvoiced()) * task.getBillableTime());
				}
			}			
		}
		return elapsedTime;
	}
	
	public String getRoundedElapsedTimeAsHour() {
		return DurationFormat.formatClock(getRoundedElapsedTime(), false);
	}	
	
	public BigDecimal getRoundedElapsedTimeAsDecimal() {
		return getTimeAsDecimal(getRoundedElapsedTime(), false);
	}	
}
