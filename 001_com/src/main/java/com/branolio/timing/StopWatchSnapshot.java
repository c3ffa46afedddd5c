package com.branolio.timing;

import java.util.Date;

/**
 * The state of a StopWatch at a moment, as StopWatchStorage writes it to disk and reads it back.
 */
public class StopWatchSnapshot
{
  private Date timestamp;
  private StopWatch stopWatch;

  public StopWatchSnapshot(Date timestamp, StopWatch stopWatch)
  {
    this.timestamp = timestamp;
    this.stopWatch = stopWatch;
  }

  public Date getTimestamp()
  {
    return this.timestamp;
  }

  public StopWatch getStopWatch()
  {
    return this.stopWatch;
  }
}
