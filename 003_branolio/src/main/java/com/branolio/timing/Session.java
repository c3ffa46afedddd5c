package com.branolio.timing;

import com.branolio.data.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores information about a single Session, such as its task, its description
 * and the time intervals during which it was running.
 */
public class Session {

	/// Task on which the work for this session was done
	private Task task;
	/// Description of work that was done during the session
	private String description;
	/// Time intervals during which the work was recorded
	private List<Interval> timeIntervals;
	
	/**
	 * Constructs a new session with a null task and an empty description
     */
	public Session() {
		// With no intervals, isActive is false and getStartDate returns null until one is added.
		this(null, "", new ArrayList<Interval>());
	}

	/**
	 * Constructs a session with the specified task, description and time intervals
	 * @param task task
	 * @param description description
	 * @param intervals time intervals
     */
	public Session(Task task, String description, List<Interval> intervals) {
		this.task = task;
		this.description = description;
		// The list is stored as passed, so the caller and this session share it.
		this.timeIntervals = intervals;
	}

	/**
	 * isEmpty must be checked first because getLastStopDate reads the last element.
	 */
	public boolean isActive() {
		return !timeIntervals.isEmpty() && (getLastStopDate() == null);
	}

	/**
	 * The list is new, but it holds the same Interval objects and the same task.
	 */
	public Session makeCopy() {
		ArrayList<Interval> intervalsCopy = new ArrayList<Interval>(timeIntervals);
		return new Session(task, description, intervalsCopy);
	}


	/**
	 * Returns the task for this Session
	 * @return task for this Session
     */
	public Task getTask() {
		return task;
	}

	/**
	 * Sets the task for this Session
	 * @param task task for this Session
     */
	public void setTask(Task task) {
		this.task = task;
	}

	/**
	 * Returns the current description for this Session
	 * @return description for this session
     */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description for this Session
	 * @param description description for this session
     */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Adds a time interval to this Session
	 * @param startDate time of the interval start
	 * @param stopDate time of the interval finish
     */
	public void addTimeInterval(Date startDate, Date stopDate) {
		Interval interval = new Interval(startDate, stopDate);
		timeIntervals.add(interval);
	}

	/**
	 * Updates the stop date field of the last interval.
	 * Throws an exception if the specified date is before the start date
	 * @param date stop date of the active session
	 * @throws Exception if the date is null or before the start date of the last interval
     */
	public void setLastStopDate(Date date) throws Exception {
		// Needs at least one interval: getLastStartDate reads the last element before anything
		// else.
		if(date == null || (getLastStartDate() != null && date.before(getLastStartDate()))) {
            // Throw an exception when time is in the past
            // (normally can't set the stop date before the start date)
            throw new Exception("Tried to interrupt the timer at an incorrect time " + date);
        }

		// The last interval is replaced, not changed in place, so a copy from makeCopy keeps its
		// own list with the old stop date.
		Interval last = timeIntervals.remove(timeIntervals.size() - 1);
		timeIntervals.add(new Interval(last.getStart(), date));

	}

	/**
	 * Returns the start date of the first interval (when the session actually began).
     * @return start date of the first interval, or null if there aren't any
     */
    public Date getStartDate() {
        if (timeIntervals.isEmpty()) return null;
        return timeIntervals.get(0).getStart();
    }


    /**
     * Unlike getStartDate there is no empty check, so this needs at least one interval.
     */
    public Date getLastStartDate() {
		return timeIntervals.get(timeIntervals.size() - 1).getStart();
	}

	public Date getLastStopDate() {
		return timeIntervals.get(timeIntervals.size() - 1).getStop();
	}

	/**
	 * Returns the elapsed time since start of the session
	 * @return elapsed time till now
     */
	public long getElapsedTime() {
		return getElapsedTime(System.currentTimeMillis());
	}

	/**
	 * Calculates the elapsed time since start of the session till the specified time label
	 * @param taken_time time till calculate the elapsed time
	 * @return elapsed time
     */
	public long getElapsedTime(long taken_time) {
		// Example: intervals 0-1000 and 2000-3000 with taken_time 2500 give 1000 + 500 = 1500.
		return sumIntervals(timeIntervals, taken_time);
	}

	/**
	 * Calculates the paused time since start of the session
     * @return paused time till now
     */
	public long getPausedTime() {
		return getPausedTime(System.currentTimeMillis());
	}

	/**
	 * Calculates the paused time since start of the session till the specified time label
     * @param taken_time time till calculate the paused time
     * @return paused time
     */
	public long getPausedTime(long taken_time) {
		// Gaps between consecutive intervals count as pauses, so a single interval has none. Needs
		// at least one interval because the last one is read below.
		List<Interval> pausedIntervals = new ArrayList<Interval>();
		//Fill the gaps between the intervals with the paused intervals
		for (int i=1; i<timeIntervals.size(); i++) {
			Interval previous = timeIntervals.get(i-1);
			Interval current = timeIntervals.get(i);
			pausedIntervals.add(new Interval(previous.getStop(), current.getStart()));
		}
		
		//If the last time interval was interrupted, add an interval with the pause 
		if( getLastStopDate() != null ) pausedIntervals.add(new Interval(getLastStopDate(), new Date()));
		
		return sumIntervals(pausedIntervals, taken_time);
	}


	private static long sumIntervals(List<Interval> timeIntervals, long taken_time) {
		long sum_elapsed_millis = 0;
		Date taken_time_date = new Date(taken_time);
		for( Interval interval : timeIntervals ) {
			// intervals that are before the given time count entirely
			if( interval.before(taken_time_date) )
				sum_elapsed_millis += interval.getElapsedTime();
			else // otherwise only the part up to the given time counts, if the interval contains it
				if( interval.contains(taken_time_date) )
					sum_elapsed_millis += taken_time - interval.getStart().getTime();
		}
		return sum_elapsed_millis;
	}
	
	/**
	 * Remove specified time at the end of the Session.
	 * @param discardTime time to be removed
     */
	public void discardLast(long discardTime) {
		// Time is taken from the end. If the last interval is longer than discardTime, only it is
		// shortened. Otherwise it is dropped and the rest comes from earlier intervals. Example:
		// intervals of 10 and 5 minutes with 8 to discard leave one interval of 7 minutes.
		int n = timeIntervals.size();
		// Ends the recursion. Discarding more than the total leaves no intervals at all.
		if( n == 0 ) return;
		
		Interval lastInterval = timeIntervals.get(n-1);
		
		if( lastInterval.getElapsedTime() > discardTime ) {
			Interval shortened = new Interval(lastInterval.getStart(), lastInterval.getStop());
			shortened.discardLast(discardTime);
			timeIntervals.set(n-1, shortened);
		} else {
			timeIntervals.remove(n-1);
			discardLast(discardTime - lastInterval.getElapsedTime());
		}	
	}

	
	
}
