package com.branolio.common.lang;

import java.time.LocalTime;

/**
 * Holds the time at which a working day starts (the start-of-day setting), as Main applies it at
 * start-up.
 */
public final class StartOfDayStore {

	private static LocalTime startOfDay = LocalTime.MIDNIGHT;

	private StartOfDayStore() {
	}

	public static void setStartOfDay(LocalTime time) {
		startOfDay = time;
	}
}
