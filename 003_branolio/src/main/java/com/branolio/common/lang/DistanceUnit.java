package com.branolio.common.lang;

import java.util.Locale;

/**
 * The constructor is private, so only the constants below exist. Each holds its length in meters.
 */
public class DistanceUnit implements Comparable<DistanceUnit> {

	public static final DistanceUnit KILOMETER = new DistanceUnit("km", 1000);
	public static final DistanceUnit MILE = new DistanceUnit("mi", 1609.344);

	public static DistanceUnit[] UNITS = new DistanceUnit[] { KILOMETER, MILE };

	private String code;
	private double meters;

	private DistanceUnit(String code, double meters) {
		this.code = code;
		this.meters = meters;
	}

	public String getCode() {
		return code;
	}

	public double getMeters() {
		return meters;
	}

	public int compareTo(DistanceUnit o) {
		// Sorts MILE before KILOMETER.
		if (o.equals(this))
			return 0;
		else if (o.equals(MILE))
			return 1;
		else
			return -1;
	}

	/**
	 * Codes match exactly and case-sensitively. An unknown code throws instead of returning null.
	 */
	public static DistanceUnit getInstance(String code) {
		for (int i = 0; i < UNITS.length; i++) {
			DistanceUnit unit = UNITS[i];
			if (unit.getCode().equals(code))
				return unit;
		}
		
		throw new IllegalArgumentException("No distance unit called " + code + " is defined.");
	}
	
	/**
	 * Selects the {@link #getInstance(String) correct distance unit} (mile or km)
	 * depending on the given locale. Currently, {@link #MILE} is selected 
	 * for {@link Locale#US} and {@link Locale#UK}, and {@link #KILOMETER} 
	 * otherwise. 
	 */
	public static DistanceUnit getInstance(Locale locale) {
		// Locale.equals needs an exact match, so en_US and en_GB give miles but plain en or en_CA
		// give kilometers.
		if (locale.equals(Locale.US) || locale.equals(Locale.UK))
			return MILE;
		else
			return KILOMETER;
	}

	public String toString() {
		return getCode();
	}
}
