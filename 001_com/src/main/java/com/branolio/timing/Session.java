/*
 * Holds a timed work entry: a task, units, a description and an ordered list of Intervals whose
 * gaps are pauses and whose last entry is open while the session runs. StopWatch opens intervals
 * with addTimeInterval and closes them with setLastStopDate. Elapsed and paused time are sums over
 * these intervals cut off at a given moment.
 */
package com.branolio.timing;

import com.branolio.data.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session
{
  private Task task;
  private Integer units;
  private String description;
  private List<Interval> timeIntervals;

  public Session()
  {
    // Starts with no intervals, so it is not active and has no start date.
    this(null, Integer.valueOf(0), "", new ArrayList());
  }

  public Session(Task task, Integer units, String description, List<Interval> timeIntervals) {
    this.task = task;
    this.units = units;
    this.description = description;
    this.timeIntervals = timeIntervals;
  }

  public boolean isActive()
  {
    // Active means the last interval is still open.
    return (!this.timeIntervals.isEmpty()) && (getLastStopDate() == null);
  }

  public Session makeCopy()
  {
    // Copies the list but not the Interval objects, so both sessions share them and trimming one's
    // last interval also changes the other.
    ArrayList newIntervals = new ArrayList(this.timeIntervals);
    return new Session(this.task, this.units, this.description, newIntervals);
  }

  public Task getTask()
  {
    return this.task;
  }

  public void setTask(Task task)
  {
    this.task = task;
  }

  public Integer getUnits()
  {
    return this.units;
  }

  public void setUnits(Integer units)
  {
    this.units = units;
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void addTimeInterval(Date start, Date stop)
  {
    Interval interval = new Interval(start, stop);
    this.timeIntervals.add(interval);
  }

  public void setLastStopDate(Date stop) throws Exception
  {
    // Rejects a null stop or one before the last start, such as one second before it; a stop equal
    // to the start is allowed.
    if ((stop == null) || ((stop != null) && (getLastStartDate() != null) && (stop.before(getLastStartDate()))))
    {
      throw new Exception(new StringBuilder().append("Tried to interrupt the timer at an incorrect time ").append(stop).toString());
    }
    // Replaces the last interval with one that keeps its start; on a closed interval this moves
    // its stop. Fails on an empty list.
    Interval old = this.timeIntervals.remove(this.timeIntervals.size() - 1);
    this.timeIntervals.add(new Interval(old.getStart(), stop));
  }

  public Date getStartDate()
  {
    if (this.timeIntervals.isEmpty()) {
      return null;
    }
    return this.timeIntervals.get(0).getStart();
  }

  public Date getLastStartDate()
  {
    // This and getLastStopDate need at least one interval.
    return this.timeIntervals.get(this.timeIntervals.size() - 1).getStart();
  }

  public Date getLastStopDate()
  {
    return this.timeIntervals.get(this.timeIntervals.size() - 1).getStop();
  }

  public long getElapsedTime()
  {
    return getElapsedTime(System.currentTimeMillis());
  }

  public long getElapsedTime(long time)
  {
    return sumIntervals(this.timeIntervals, time);
  }

  public long getPausedTime()
  {
    return getPausedTime(System.currentTimeMillis());
  }

  public long getPausedTime(long time)
  {
    // the pauses are the gaps between consecutive intervals
    List pauseIntervals = new ArrayList();
    for (int i = 1; i < this.timeIntervals.size(); i++)
    {
      Interval prev = this.timeIntervals.get(i - 1);
      Interval curr = this.timeIntervals.get(i);

      // Intervals from minute 0 to 30 and from 45 to 60 add a 15 minute pause.
      pauseIntervals.add(new Interval(prev.getStop(), curr.getStart()));
    }

    if ((!this.timeIntervals.isEmpty()) && (getLastStopDate() != null))
    {
      // While paused, the time since the last stop counts as a pause, measured to the real clock
      // rather than to time.
      pauseIntervals.add(new Interval(getLastStopDate(), new Date()));
    }

    return sumIntervals(pauseIntervals, time);
  }

  private static long sumIntervals(List<Interval> intervals, long time)
  {
    long sum = 0L;
    Date now = new Date(time);

    for (Interval i : intervals)
    {
      // Closed spans that end before now, and open spans, add their full length; an open span's
      // length uses the current clock.
      if (i.before(now))
      {
        sum += i.getElapsedTime();
      }
      else
      {
        // A span holding the moment adds only its part up to it: minutes 0 to 60 at minute 20 add
        // 20. Spans that start later add nothing.
        if (!i.contains(now)) continue;
        sum += time - i.getStart().getTime();
      }
    }

    return sum;
  }

  public void discardLast(long milliseconds) {
    int size = this.timeIntervals.size();
    if (size == 0) {
      return;
    }
    Interval last = this.timeIntervals.get(size - 1);
    // Trims from the end: with last spans of 10 and 3 minutes, discarding 5 removes the 3-minute
    // span and recurses to cut 2 from the other, leaving 8. A span exactly as long as the
    // remainder is removed whole. The last span needs a stop, which StopWatch.discardLast gets by
    // pausing first.
    if (last.getElapsedTime() > milliseconds)
    {
      last.discardLast(milliseconds);
    }
    else
    {
      this.timeIntervals.remove(size - 1);
      discardLast(milliseconds - last.getElapsedTime());
    }
  }
}
