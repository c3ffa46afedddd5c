package com.branolio.timing;

import com.branolio.data.ObjectUtil;

import java.util.Date;

/**
 * Interval represent a span of time between a start and a stop time.
 * <p>
 * Intervals are sortable by elapsed time. Stop may be null.
 */
public class Interval implements Comparable<Interval> {

	private Date start;

	private Date stop;

	/**
	 * Constructor.
	 * 
	 * @param start
	 *            Interval start time.
	 * @param elapsedTime
	 *            Time span.
	 */
	public Interval(Date start, long elapsedTime) {
		// e.g. start 10:00:00 and elapsedTime 90000 give stop 10:01:30.
		this(start, new Date(start.getTime() + elapsedTime));
	}

	public Interval(Date start, Date stop) {
		this.start = start;
		this.stop = stop;
	}

	/**
	 * Constructor.
	 * 
	 * Creates an instantaneous interval with the current date.
	 */
	public Interval() {
		// Start and stop are both the current time, so the length is zero.
		this(new Date(), 0);
	}

	/**
	 * Takes off the last time elapsed, moving the stop time backwards.
	 * 
	 * @param time
	 *            Time in milliseconds to remove from the stop time.
	 */
	public void discardLast(long time) {
		// Applied only when time is strictly shorter than the length, so stop stays after start.
		// For example, from 300000 ms, discarding 120000 moves stop back 2 min, while discarding
		// 300000 is ignored.
		if (time < getElapsedTime()) {
			stop = new Date(stop.getTime() - time);
		}
	}

	/**
	 * Gets the time length of this interval.
	 * 
	 * @return Time in milliseconds.
	 */
	public long getElapsedTime() {
		// An open interval is measured up to the current time.
		if (stop == null) {
			// the interval has not ended
			return System.currentTimeMillis() - start.getTime();
		} else {
			return stop.getTime() - start.getTime();
		}
	}

	/**
	 * Interval start time
	 */
	void setStart(Date start) {
		this.start = ObjectUtil.getPureUtilDate(start);
	}

	public Date getStart() {
		return start;
	}

	/**
	 * Interval stop time.
	 */
	void setStop(Date stop) {
		this.stop = ObjectUtil.getPureUtilDate(stop);
	}

	public Date getStop() {
		return stop;
	}

	/**
	 * Tells whether this interval lies before the specified date.
	 * 
	 * @param date
	 *            Reference date.
	 * @return true if this interval's stop time is null or before the
	 *         specified date.
	 */
	public boolean before(Date date) {
		// An open interval also counts as before any date.
		return stop == null || stop.before(date);
	}

	/**
	 * Tells whether the specified date lies within the interval limits.
	 * 
	 * @param date
	 *            Reference date.
	 * @return true if the specified date lies within interval;
	 */
	public boolean contains(Date date) {
		// Both ends are inclusive.
		return (start.before(date) || start.equals(date))
				&& (stop.after(date) || stop.equals(date));
	}

	@Override
	public String toString() {
		return "[" + start + " - " + stop + "]";
	}

	@Override
	public int compareTo(Interval interval) {
		// A null argument counts as greater, so it sorts last.
		if (interval == null) {
			return -1;
		}
		// Shorter intervals sort first.
		return (int) (this.getElapsedTime() - interval.getElapsedTime());
	}
}
