/*
 * Detects when the user has been idle for a set time and when they come back, then fires a Swing
 * Action on their return. Detection runs in two phases on java.util.Timer threads. checkIdle reads
 * the idle time from IdleTime.getIdleTime and schedules a one-shot recheck for the moment the
 * threshold could be reached. Once it is reached, startPolling samples the idle time every few
 * milliseconds and counts each drop as a user event. Enough events close together end the idle
 * spell, record its end, fire the action and hand control back to checkIdle. start must be called
 * first, and stop cancels whichever timer is live.
 */
package com.branolio.timing;

import com.branolio.common.system.IdleTime;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdleDetector
{
  static Logger logger = LoggerFactory.getLogger(IdleDetector.class.getName());
  private boolean running = false;
  private Action action;
  /**
   * Idle threshold in milliseconds, ten minutes by default, compared with the value from
   * IdleTime.getIdleTime.
   */
  private static long defaultThreshold = 600000L;

  private long threshold = defaultThreshold;
  private Timer checkTimer;
  private long eventCount;
  private long eventLimit;
  /**
   * Number of idle-time drops that count as the user having returned.
   */
  private static long defaultEventLimit = 3L;

  /**
   * Reading the static default here works although it is declared below, because static fields are
   * set before any instance is built.
   */
  private long resetThreshold = defaultResetThreshold;
  /**
   * A quiet gap longer than this many milliseconds without a new drop resets the event count, so
   * isolated inputs spread over time don't add up to a return.
   */
  private static long defaultResetThreshold = 500L;
  private static long pollInterval = 10L;
  private Timer pollTimer;
  private long lastIdle;
  private Date idleStart;
  private Date idleEnd;

  public IdleDetector()
  {
    this.eventLimit = defaultEventLimit;
  }

  private void checkIdle()
  {
    long idleTime = IdleTime.getIdleTime();

    boolean idle = idleTime >= this.threshold;

    if (idle)
    {
      logger.debug(new StringBuilder().append("Idle threshold exceeded after ").append(idleTime).toString());

      if (this.checkTimer != null)
      {
        // Cancelling is allowed from the timer's own task, which is where this runs after the
        // first check.
        this.checkTimer.cancel();
      }
      this.checkTimer = null;
      startPolling();
    }
    else
    {
      if (this.checkTimer == null)
      {
        this.checkTimer = new Timer();
      }

      // Schedules the next check for when the idle time would reach the threshold if no input
      // arrives; a threshold of 600000 and an idle time of 150000 rechecks in 450000 milliseconds.
      // If input arrived meanwhile, that check just reschedules again.
      long recheckIn = this.threshold - idleTime;

      this.checkTimer.schedule(new TimerTask()
      {
        public void run()
        {
          IdleDetector.this.checkIdle();
        }
      }
      , recheckIn);

      logger.debug(new StringBuilder().append("No activity for ").append(idleTime).toString());
      logger.debug(new StringBuilder().append("Checking again in ").append(recheckIn).toString());
    }
  }

  private void startPolling()
  {
    // The idle time at the switch is the baseline that later samples are compared with.
    this.lastIdle = IdleTime.getIdleTime();

    this.eventCount = 0L;

    // Back-dates the start to the last input: an idle time of 600000 read at time T gives a start
    // of T minus 600000.
    this.idleStart = new Date(System.currentTimeMillis() - this.lastIdle);
    logger.debug(new StringBuilder().append("Idle started on ").append(this.idleStart).toString());

    this.pollTimer = new Timer();
    this.pollTimer.scheduleAtFixedRate(new TimerTask()
    {
      public void run()
      {
        long currentIdle = IdleTime.getIdleTime();

        // a drop in the idle time means the user did something since the last poll
        if (currentIdle < IdleDetector.this.lastIdle)
        {
          IdleDetector.this.eventCount += 1L;
          IdleDetector.logger.debug(new StringBuilder().append("Idle for ").append(currentIdle).append(" millis. ").append(IdleDetector.this.eventCount).append(" events.").toString());
        }
        else if ((currentIdle > IdleDetector.this.resetThreshold) && (IdleDetector.this.eventCount > 0L))
        {
          // Reached when no drop happened and the idle time has passed resetThreshold, so earlier
          // events are discarded; inputs 200 ms apart reach the default limit of 3, but a 600 ms
          // gap between them starts the count over.
          IdleDetector.this.eventCount = 0L;
          IdleDetector.logger.debug(new StringBuilder().append("Idle for ").append(currentIdle).append(" millis. ").append(IdleDetector.this.eventCount).append(" events.").toString());
        }

        // The user is treated as back only once eventCount reaches eventLimit; a limit of 0 or
        // less ends polling on the first sample.
        boolean realIdle = IdleDetector.this.eventCount >= IdleDetector.this.eventLimit;

        if (realIdle)
        {
          // Under the lock, the running and pollTimer checks let a stop() from another thread win
          // and make sure the spell is ended only once.
          synchronized (IdleDetector.this)
          {
            if (!IdleDetector.this.running || IdleDetector.this.pollTimer == null)
            {
              return;
            }
            IdleDetector.this.idleEnd = new Date();
            IdleDetector.this.pollTimer.cancel();
            IdleDetector.this.pollTimer = null;
          }
          // The action runs outside the lock, so start or stop on other threads isn't blocked
          // while it runs.
          IdleDetector.this.fireAction();
          synchronized (IdleDetector.this)
          {
            // Restarts the threshold check only if the detector is still running and the action
            // didn't already start a timer, for example by calling stop and then start.
            if (IdleDetector.this.running && IdleDetector.this.checkTimer == null && IdleDetector.this.pollTimer == null)
            {
              IdleDetector.this.checkIdle();
            }
          }
        }
        else {
          // Keeps the latest sample so the next run can spot a drop.
          IdleDetector.this.lastIdle = currentIdle;
        }
      }
    }
    , 0L, pollInterval);
  }

  private void fireAction()
  {
    // The action receives a null event.
    if (this.action != null)
      this.action.actionPerformed(null);
  }

  public void setAction(Action action)
  {
    this.action = action;
  }

  public void setThreshold(long threshold)
  {
    this.threshold = threshold;

    // Only a pending check is rescheduled with the new threshold; during polling it takes effect
    // on the next checkIdle.
    if (this.checkTimer != null)
    {
      this.checkTimer.cancel();
      this.checkTimer = null;
      checkIdle();
    }
  }

  public long getThreshold()
  {
    return this.threshold;
  }

  public void setEventLimit(long eventLimit)
  {
    this.eventLimit = eventLimit;
  }

  public long getEventLimit()
  {
    return this.eventLimit;
  }

  public void setResetThreshold(long resetThreshold)
  {
    this.resetThreshold = resetThreshold;
  }

  public long getResetThreshold()
  {
    return this.resetThreshold;
  }

  public void setEnabled(boolean enabled)
  {
    if (enabled)
      start(); else
      stop();
  }

  /**
   * Timer callbacks run on the timers' own threads; the poll callback takes this lock while it ends polling.
   */
  public synchronized void start()
  {
    // Repeated calls are ignored while running.
    if (!this.running)
    {
      this.running = true;

      logger.debug("Idle timer has been started.");

      // The first check runs at once on the calling thread.
      checkIdle();
    }
  }

  public synchronized void stop()
  {
    if (this.running)
    {
      if (this.checkTimer != null)
      {
        this.checkTimer.cancel();
        this.checkTimer = null;
      }

      if (this.pollTimer != null)
      {
        this.pollTimer.cancel();
        this.pollTimer = null;
      }

      logger.debug("Idle timer has been stopped.");

      this.running = false;
    }
  }

  public long getIdleTime()
  {
    // Length of the last finished idle spell; requires that one has ended, since idleEnd is only
    // set when polling fires the action.
    return this.idleEnd.getTime() - this.idleStart.getTime();
  }

  public Date getIdleStart()
  {
    return this.idleStart;
  }
}
