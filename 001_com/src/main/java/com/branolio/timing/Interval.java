/*
 * A span between two dates where a null stop means still open, measured up to the current clock;
 * Session builds its timeline from these.
 */
package com.branolio.timing;

import com.branolio.data.ObjectUtil;

import java.util.Date;

public class Interval
  implements Comparable<Interval>
{
  private Date start;
  private Date stop;

  private Interval(Date start, long elapsedTime)
  {
    this(start, new Date(start.getTime() + elapsedTime));
  }

  public Interval(Date start, Date stop) {
    this.start = start;
    this.stop = stop;
  }

  public Interval()
  {
    this(new Date(), 0L);
  }

  public void discardLast(long milliseconds) {
    // Moves the stop back only when less than the whole span is discarded: 5000 ms minus 2000
    // leaves 3000, while 5000 or more changes nothing. Needs a set stop.
    if (milliseconds < getElapsedTime())
      this.stop = new Date(this.stop.getTime() - milliseconds); 
  }

  public long getElapsedTime()
  {
    if (this.stop == null)
      return System.currentTimeMillis() - this.start.getTime();
    return this.stop.getTime() - this.start.getTime();
  }

  void setStart(Date start)
  {
    // Unlike the constructors, the setters pass the date through ObjectUtil.getPureUtilDate.
    this.start = ObjectUtil.getPureUtilDate(start);
  }

  public Date getStart()
  {
    return this.start;
  }

  void setStop(Date stop)
  {
    this.stop = ObjectUtil.getPureUtilDate(stop);
  }

  public Date getStop()
  {
    return this.stop;
  }

  public boolean before(Date date)
  {
    // An open span counts as before any date, so Session.sumIntervals adds it in full.
    return (this.stop == null) || (this.stop.before(date));
  }

  public boolean contains(Date date)
  {
    // Inclusive at both ends; needs a set stop.
    return ((this.start.before(date)) || (this.start.equals(date))) && ((this.stop.after(date)) || 
      (this.stop.equals(date)));
  }

  public String toString()
  {
    return new StringBuilder().append("[").append(this.start).append(" - ").append(this.stop).append("]").toString();
  }

  public int compareTo(Interval interval)
  {
    if (interval == null)
      return -1;
    // Positive when this span is longer; a null argument sorts after this one.
    return (int)(getElapsedTime() - interval.getElapsedTime());
  }
}
