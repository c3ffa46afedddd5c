/*
 * Rounds elapsed times to a fixed interval in one of three directions, after first raising each
 * time to a minimum. The rule applies either to the sum of a collection of entries or to each
 * entry before summing. valueOf interns instances in a static list matched by equals, so equal
 * settings share one object. The fields are final, and equals and hashCode cover all five.
 */
package com.branolio.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class TimeRoundingRule {

  public static enum RoundingMode {

    DOWN(-1),
    NEAREST(0),
    UP(1);

    private final int id;

    private RoundingMode(int id) {
      this.id = id;
    }

    public int getId() {
      return id;
    }

    /**
     * Maps an unknown id to NEAREST rather than failing.
     */
    public static RoundingMode getValue(int id) {
      for (RoundingMode roundingMode : values()) {
        if (roundingMode.getId() == id) {
          return roundingMode;
        }
      }
      return RoundingMode.NEAREST;
    }

  }

  public static enum RoundingCalculation {

    ALL(0),
    EACH(1);

    private final int id;

    private RoundingCalculation(int id) {
      this.id = id;
    }

    public int getId() {
      return id;
    }

    /**
     * Unknown ids fall back to ALL.
     */
    public static RoundingCalculation getValue(int id) {
      for (RoundingCalculation roundingCalculation : values()) {
        if (roundingCalculation.getId() == id) {
          return roundingCalculation;
        }
      }
      return RoundingCalculation.ALL;
    }

  }

  /**
   * Disabled, so applying this default leaves times unchanged. Its settings are UP in 900-second
   * steps with no minimum.
   */
  public static final TimeRoundingRule DEFAULT_TIME_ROUNDING = new TimeRoundingRule(RoundingMode.UP,
      RoundingCalculation.ALL, 60 * 15, 0, false);

  private final RoundingMode roundingMode;
  private final int roundingInterval;
  private final int minimumInterval;
  private final RoundingCalculation roundingCalculation;
  private final boolean enabled;

  /**
   * Gains one element per distinct combination of settings and is searched linearly through
   * equals.
   */
  private static final List<TimeRoundingRule> cache = new ArrayList<TimeRoundingRule>();

  /**
   * Builds a candidate first so it can be compared with the cached rules. The candidate is stored
   * and returned only if no equal rule exists; otherwise the cached instance is returned.
   */
  public static TimeRoundingRule valueOf(RoundingMode roundingMode, RoundingCalculation roundingCalculation,
      int roundingInterval, int minimumInterval, boolean enabled) {
    TimeRoundingRule timeRoundingRule = new TimeRoundingRule(roundingMode, roundingCalculation, roundingInterval,
        minimumInterval, enabled);
    int index = cache.indexOf(timeRoundingRule);
    if (index == -1) {
      cache.add(timeRoundingRule);
      return timeRoundingRule;
    }
    return cache.get(index);
  }

  /**
   * For Hibernate, which sets the fields from the columns.
   */
  private TimeRoundingRule() {
    this(null, null, 0, 0, false);
  }

  private TimeRoundingRule(RoundingMode roundingMode, RoundingCalculation roundingCalculation, int roundingInterval,
      int minimumInterval, boolean enabled) {
    this.roundingMode = roundingMode;
    this.roundingCalculation = roundingCalculation;
    this.roundingInterval = roundingInterval;
    this.minimumInterval = minimumInterval;
    this.enabled = enabled;
  }

  /**
   * An empty collection gives 0 without consulting the settings. ALL rounds the total once, while
   * EACH rounds every entry and then sums. With UP in 900-second steps, two entries of 100 seconds
   * give 900 under ALL but 1800 under EACH.
   */
  public int round(Collection<TimeEntry> timeEntries) {
    if (timeEntries.isEmpty()) {
      return 0;
    }

    if (roundingCalculation.equals(RoundingCalculation.ALL)) {
      int elapsedTime = 0;
      for (TimeEntry timeEntry : timeEntries) {
        elapsedTime += timeEntry.getElapsedTime();
      }
      return round(elapsedTime);
    }
    if (roundingCalculation.equals(RoundingCalculation.EACH)) {
      int elapsedTime = 0;
      for (TimeEntry timeEntry : timeEntries) {
        elapsedTime += round(timeEntry.getElapsedTime());
      }
      return elapsedTime;
    }
    return 0;
  }

  /**
   * A disabled rule returns its input unchanged. Otherwise the time is raised to the minimum
   * interval and split into whole intervals plus a remainder, and an exact multiple is returned as
   * it is. A roundingInterval of zero throws ArithmeticException here.
   */
  private int round(int elapsedTime) {
    if (!isEnabled()) {
      return elapsedTime;
    }

    int minimumTimeEntryInterval = getMinimumInterval();
    int roundingTimeInterval = getRoundingInterval();

    int adjustedTime = Math.max(minimumTimeEntryInterval, elapsedTime);

    int intervalCount = 0;
    int excessTime = 0;

    intervalCount = adjustedTime / roundingTimeInterval;
    excessTime = adjustedTime % roundingTimeInterval;
    // UP adds one interval and DOWN drops the remainder. NEAREST rounds up only when the remainder
    // exceeds half the interval, so a tie rounds down: with 900-second steps, 1350 becomes 900 and
    // 1351 becomes 1800.
    if (excessTime != 0) {
      if (RoundingMode.UP.equals(roundingMode)) {
        return (intervalCount + 1) * roundingTimeInterval;
      } else if (RoundingMode.DOWN.equals(roundingMode)) {
        return intervalCount * roundingTimeInterval;
      }
      // must be NEAREST
      if (excessTime > roundingTimeInterval / 2) {
        return (intervalCount + 1) * roundingTimeInterval;
      }
      return intervalCount * roundingTimeInterval;
    }
    return adjustedTime;
  }

  public int getMinimumInterval() {
    return minimumInterval;
  }

  public int getRoundingInterval() {
    return roundingInterval;
  }

  public RoundingMode getRoundingMode() {
    return roundingMode;
  }

  public RoundingCalculation getRoundingCalculation() {
    return roundingCalculation;
  }

  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TimeRoundingRule that = (TimeRoundingRule) o;
    return roundingInterval == that.roundingInterval
        && minimumInterval == that.minimumInterval
        && enabled == that.enabled
        && roundingMode == that.roundingMode
        && roundingCalculation == that.roundingCalculation;
  }

  @Override
  public int hashCode() {
    return Objects.hash(roundingMode, roundingInterval, minimumInterval, roundingCalculation, enabled);
  }

}
