/*
 * Rounds time amounts in seconds to a fixed interval. The amount is first raised to a minimum,
 * then rounded up, down or to the nearest multiple. round(Collection) picks how a group of time
 * entries is handled: sum them and round once (ALL), or round each one and sum (EACH). When the
 * rule is disabled, amounts pass through unchanged. Both enums store integer ids and resolve them
 * back with getValue.
 */
package com.branolio.data;

import java.util.Collection;

public class TimeRoundingRule {
    
    /**
     * Each mode carries an integer id, and getValue uses the id to turn a stored number back into
     * a constant.
     */
    public static enum RoundingMode {
        DOWN (-1),
        NEAREST (0),
        UP (1);
        
        private final int id;
        
        RoundingMode(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * An id that matches no constant gives NEAREST rather than null, for example getValue(5).
         */
        public static RoundingMode getValue(int id) {
            for (RoundingMode mode : RoundingMode.values()) {
                if (mode.getId() == id) {
                    return mode;
                }
            }

            return NEAREST;
        }
    };
    
    public static enum RoundingCalculation {
        ALL (0),
        EACH (1);
        
        private final int id;
        
        RoundingCalculation(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Falls back to ALL when no constant has the given id.
         */
        public static RoundingCalculation getValue(int id) {
            for (RoundingCalculation calculation : RoundingCalculation.values()) {
                if (calculation.getId() == id) {
                    return calculation;
                }
            }

            return ALL;
        }
    }
    
    /**
     * Rounds up to 15-minute steps (900 seconds) with no minimum, but the rule is created
     * disabled, so round returns amounts unchanged until it is enabled.
     */
    public static final TimeRoundingRule DEFAULT_TIME_ROUNDING = new TimeRoundingRule(RoundingMode.UP, RoundingCalculation.ALL, new Integer(60 * 15), 0, false);

    private RoundingMode roundingMode;
    
    private Integer roundingInterval;
    
    private Integer minimumInterval;
    
    private RoundingCalculation roundingCalculation;
    
    private Boolean enabled;
    
    /**
     * Uses the same settings as DEFAULT_TIME_ROUNDING but gives a separate instance that its
     * setters can change.
     */
    public TimeRoundingRule() {
        this(RoundingMode.UP, RoundingCalculation.ALL, new Integer(60 * 15), 0, false);
    }
    
    public TimeRoundingRule(RoundingMode roundingMode, RoundingCalculation roundingCalculation, Integer roundingInterval, Integer minimumInterval, Boolean enabled) {
        this.roundingMode = roundingMode;
        this.roundingCalculation = roundingCalculation;
        this.roundingInterval = roundingInterval;
        this.minimumInterval = minimumInterval;
        this.enabled = enabled;
    }
    
    public TimeRoundingRule makeCopy() {
        return new TimeRoundingRule(roundingMode, roundingCalculation, roundingInterval, minimumInterval, enabled);
    }
    
    /**
     * With ALL, three entries of 100 seconds sum to 300 and round once; with UP and a 900 interval
     * that gives 900. With EACH, every entry rounds to 900 on its own, giving 2700.
     */
    public long round(Collection<TimeEntry> timeEntries) {
        if (this.roundingCalculation.equals(RoundingCalculation.ALL)) {
            long seconds = 0;
            for (TimeEntry entry : timeEntries) {
                seconds = seconds + entry.getElapsedTime();
            }
            
            return round(seconds);
            
        } else if (this.roundingCalculation.equals(RoundingCalculation.EACH)) {
            
            long totalSeconds = 0;
            for (TimeEntry entry : timeEntries) {
                totalSeconds = totalSeconds + round(entry.getElapsedTime().longValue());
            }
            
            return totalSeconds;
        }
        
        return 0;
    }
    
    /**
     * Returns the input unchanged when the rule is disabled. Otherwise the minimum is applied
     * before rounding, so the minimum itself is also rounded to the interval.
     */
    private long round(long seconds) {
        if (!isEnabled()) {
            return seconds;
        }
        
        // Raises the amount to at least the minimum interval, for example 30 seconds with a
        // 60-second minimum becomes 60.
        seconds = Math.max(getMinimumInterval().intValue(), seconds);
        
        long division = (long) seconds / roundingInterval;
        long remainder = (long) seconds % roundingInterval;
        
        long roundedValue;
        // Exact multiples stay as they are in every mode. For 1000 seconds with a 900 interval,
        // division is 1 and remainder 100: UP gives 1800 and DOWN gives 900.
        if (remainder == 0) {
            roundedValue = seconds;
        } else if (RoundingMode.UP.equals(this.roundingMode)) {
            roundedValue = (division + 1) * roundingInterval;
        } else if (RoundingMode.DOWN.equals(this.roundingMode)) {
            roundedValue = division * roundingInterval;
        } else { // roundingMode == NEAREST
            // The halfway point uses integer division and a strict comparison, so an exact half
            // rounds down. With a 900 interval, a remainder of 450 rounds down and 451 rounds up.
            if (remainder > (roundingInterval / 2)) {
                roundedValue = (division + 1) * roundingInterval;
            } else {
                roundedValue = division * roundingInterval;
            }
        }
        
        return roundedValue;
    }
    
    /**
     * A null minimum is read as 0, so round needs no null check.
     */
    public Integer getMinimumInterval() {
        if (null == minimumInterval) {
            return 0;
        }

        return minimumInterval;
    }

    public void setMinimumInterval(Integer minimumInterval) {
        this.minimumInterval = minimumInterval;
    }

    public Integer getRoundingInterval() {
        return roundingInterval;
    }

    public void setRoundingInterval(Integer roundingInterval) {
        this.roundingInterval = roundingInterval;
    }


    public RoundingMode getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }


    public RoundingCalculation getRoundingCalculation() {
        return roundingCalculation;
    }

    public void setRoundingCalculation(RoundingCalculation roundingCalculation) {
        this.roundingCalculation = roundingCalculation;
    }


    public Boolean isEnabled() {
        return enabled;
    }


    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
