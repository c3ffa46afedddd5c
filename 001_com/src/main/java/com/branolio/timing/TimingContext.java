/*
 * Lazily creates one shared holder of the timing objects: a StopWatch with its storage, an
 * IdleDetector, the start, resume and stop TimerActions, and an icon per stopwatch state. The idle
 * detector is created here but not started.
 */
package com.branolio.timing;

import com.branolio.common.swing.StopWatchIcon;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public class TimingContext
{
  private static TimingContext instance = null;
  private IdleDetector idleTimer;
  private StopWatchStorage storage;
  private TimerAction startAction;
  private TimerAction resumeAction;
  private TimerAction stopAction;
  /**
   * Set by the field initializer, which runs before the constructor body, so the storage below is
   * bound to this watch.
   */
  private StopWatch stopWatch = new StopWatch();
  private Map<StopWatch.State, Icon> icons;

  public static TimingContext getInstance()
  {
    if (instance == null)
    {
      instance = new TimingContext();
    }
    return instance;
  }

  private TimingContext()
  {
    this.idleTimer = new IdleDetector();

    this.storage = new StopWatchStorage(this.stopWatch);

    this.startAction = new TimerAction("start");
    this.resumeAction = new TimerAction("resume");
    this.stopAction = new TimerAction("stop");

    // Every state gets a default StopWatchIcon, which setIcon can replace.
    this.icons = new HashMap();
    this.icons.put(StopWatch.State.STOPPED, new StopWatchIcon(StopWatch.State.STOPPED));
    this.icons.put(StopWatch.State.RUNNING, new StopWatchIcon(StopWatch.State.RUNNING));
    this.icons.put(StopWatch.State.PAUSED, new StopWatchIcon(StopWatch.State.PAUSED));
  }

  public StopWatch getStopWatch()
  {
    return this.stopWatch;
  }

  public StopWatchStorage getStorage()
  {
    return this.storage;
  }

  public TimerAction getStartAction()
  {
    return this.startAction;
  }

  public TimerAction getResumeAction()
  {
    return this.resumeAction;
  }

  public TimerAction getStopAction()
  {
    return this.stopAction;
  }

  public IdleDetector getIdleTimer()
  {
    return this.idleTimer;
  }

  public void setIcon(StopWatch.State state, Icon icon)
  {
    this.icons.put(state, icon);
  }

  public Icon getIcon(StopWatch.State state)
  {
    return this.icons.get(state);
  }
}
