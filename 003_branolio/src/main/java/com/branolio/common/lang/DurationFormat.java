package com.branolio.common.lang;

import com.branolio.common.I18nSupport;

import org.joda.time.Duration;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * A duration is localized depending on the context, for example in seconds, 1 minute, 12 minutes
 * or hours. Also sometimes a clocked duration is needed, appending hours and minutes,
 * like 00:34 (for 34 minutes) or 02:23 (for 2 hours and 23 minutes).
 */
public class DurationFormat {

	private DurationFormat() {
		// prevent instantiation
	}

	/**
	 * Formats a given time into a natural language duration string.
	 * Durations under a minute are described in seconds, under an hour in minutes,
	 * and longer ones as a clocked duration of hours and minutes.
	 * @param millis the time duration in milliseconds
	 * @return A natural language duration string
	 */
	public static String describe(long millis) {
		// Integer division truncates, so 59999 ms gives 59 seconds and 0 minutes. Anything under a
		// full minute is therefore reported in seconds.
		long seconds = millis / 1000;
		long minutes = seconds / 60;
		
		if (minutes == 0) {
			return I18nSupport.getStringWithFormat("time.seconds", Long.toString(seconds));
			
		} else if (minutes == 1) {
			return I18nSupport.getString("time.minute");
			
		} else if (minutes <= 59) {
			return I18nSupport.getStringWithFormat("time.minutes", Long.toString(minutes));
			
		} else { 
			return I18nSupport.getStringWithFormat("time.hours", formatClock(seconds, false));
		}		
	}
	
	/**
	 * printZeroAlways keeps zero hours visible, so 34 minutes prints as 00:34 and not as 34.
	 */
	private static PeriodFormatter clockFormatter = new PeriodFormatterBuilder().printZeroAlways()
			.minimumPrintedDigits(2).appendHours().appendSuffix(":").minimumPrintedDigits(2).appendMinutes().toFormatter();
	private static PeriodFormatter longClockFormatter = new PeriodFormatterBuilder().printZeroAlways()
			.minimumPrintedDigits(2).appendHours().appendSuffix(":").minimumPrintedDigits(2).appendMinutes().appendSuffix(":")
			.minimumPrintedDigits(2).appendSeconds().toFormatter();
	
	/**
	 * Formats the given seconds as clocked duration, appending hours and minutes. For example,
	 * given 6415 seconds, this method returns 01:46. If seconds are set to true, the result will follow
	 * the pattern HH:MM:SS. For example, 6415 seconds, this method returns 01:46:55.
	 */
	public static final String formatClock(long seconds, boolean showSeconds) {
		// toPeriod fills only hours, minutes and seconds, never days, so hours can exceed 23, e.g.
		// 90000 s gives 25:00.
		Duration dur = new Duration(seconds * 1000);
		if (showSeconds)
			return longClockFormatter.print(dur.toPeriod());
		else
			return clockFormatter.print(dur.toPeriod());
	}
}
