/*
 * Fixed set of three time input modes with the integer codes 0, 1 and 2. fromString turns a stored
 * string back into one of these constants, while equals and toString work on the code. A mode
 * therefore survives a round trip through its string form.
 */
package com.branolio.ui.timeentry;

public class TimeInputMode {

    public static final TimeInputMode DEFAULT = new TimeInputMode(0);
    public static final TimeInputMode SECONDARY = new TimeInputMode(1);
    public static final TimeInputMode TERTIARY = new TimeInputMode(2);

    public static final TimeInputMode[] VALUES = {
            DEFAULT, SECONDARY, TERTIARY
    };

    private static TimeInputMode defaultMode = DEFAULT;

    private Integer code;


    public TimeInputMode(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Input that is not numeric, or is null, falls back to the default mode's code. So "1" gives
     * SECONDARY, while "x" or "7" give DEFAULT.
     */
    public static TimeInputMode fromString(String v) {
        Integer code = null;
        try {
            code = Integer.valueOf(v);
        } catch (Exception ex) {
            code = defaultMode.getCode();
        }

        for (int i = 0; i < VALUES.length; ++i) {
            TimeInputMode mode = VALUES[i];
            if (mode.getCode().equals(code))
                return mode;
        }

        return defaultMode;
    }

    /**
     * Modes are equal when their codes match, so new TimeInputMode(1) equals SECONDARY.
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof TimeInputMode))
            return false;

        TimeInputMode other = (TimeInputMode) obj;

        return this.getCode().equals(other.getCode());
    }

    public String toString() {
        return code.toString();
    }

}
