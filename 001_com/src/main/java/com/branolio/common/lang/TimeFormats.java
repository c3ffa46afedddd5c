/*
 * Formats elapsed times as localized text or as hour-and-minute clock strings, and tells whether a
 * date pattern shows seconds. A shared showSeconds flag sets what formatClockDefault uses.
 */
package com.branolio.common.lang;

import com.branolio.common.I18nSupport;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TimeFormats {

    private TimeFormats() {

    }

    private static boolean showSeconds;

    public static void setShowSeconds(boolean showSeconds) {
        TimeFormats.showSeconds = showSeconds;
    }

    public static boolean isShowSeconds() {
        return showSeconds;
    }

    public static String formatElapsed(long elapsedMillis) {
        // Both divisions truncate. For example, 119,999 ms gives 119 seconds and 1 minute, so it
        // reads as one minute.
        long elapsedSeconds = elapsedMillis / 1000;
        long minutes = elapsedSeconds / 60;

        if (minutes == 0) {
            return I18nSupport.getStringWithFormat("time.seconds", Long.toString(elapsedSeconds));
        } else if (minutes == 1) {
            return I18nSupport.getString("time.minute");
        } else if (minutes <= 59) {
            return I18nSupport.getStringWithFormat("time.minutes", Long.toString(minutes));
        } else {
            // From 60 minutes on, the text uses a clock without seconds; for example, 3,660,000 ms
            // gives "01:01".
            return I18nSupport.getStringWithFormat("time.hours", formatClock(elapsedSeconds, false));
        }
    }

    public static final String formatClock(long elapsedSeconds, boolean showSeconds) {
        if (showSeconds) {
            // Hours do not wrap at 24, so 90,061 seconds gives "25:01:01".
            return String.format("%02d:%02d:%02d", elapsedSeconds / 3600,
                    (elapsedSeconds % 3600) / 60, elapsedSeconds % 60);
        }
        return String.format("%02d:%02d", elapsedSeconds / 3600, (elapsedSeconds % 3600) / 60);
    }

    public static final String formatClockDefault(long elapsedSeconds) {
        return formatClock(elapsedSeconds, showSeconds);
    }

    public static boolean hasSecondsField(DateFormat formatter) {
        boolean result = false;
        // Only SimpleDateFormat exposes a pattern here; any other DateFormat is reported as having
        // no seconds.
        if (formatter instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat)formatter).toPattern();
            result = pattern.indexOf("ss") != -1;
        }

        return result;
    }
}
