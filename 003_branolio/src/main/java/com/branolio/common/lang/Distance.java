/*
 * Models a length as a Long count of a DistanceUnit, where a static, globally settable default
 * unit fills in when a constructor gets no unit. Equality needs the same value and unit, while
 * ordering compares meter equivalents, and toString and parseDistance share the "value code" text
 * form.
 */
package com.branolio.common.lang;

import java.util.Objects;

public class Distance implements Comparable<Distance> {
	
	private static DistanceUnit defaultUnit = DistanceUnit.KILOMETER;

	private Long value;
	private DistanceUnit unit;

	public Distance() {
		this(0L, defaultUnit);
	}

	public Distance(Long value) {
		this(value, defaultUnit);
	}

	public Distance(Long value, DistanceUnit unit) {
		this.value = value;
		this.unit = unit;
	}

	public static DistanceUnit getDefaultDistanceUnit() {
		return defaultUnit;
	}

	public static void setDefaultDistanceUnit(DistanceUnit unit) {
		defaultUnit = unit;
	}

	public Long getValue() {
		return value;
	}

	public void setValue(Long value) {
		this.value = value;
	}

	public DistanceUnit getUnit() {
		return unit;
	}

	public void setUnit(DistanceUnit unit) {
		this.unit = unit;
	}

	/**
	 * Multiplies the whole-unit count by the unit's meter factor, so 3 mi gives 3 * 1609.344 =
	 * 4828.032.
	 */
	public double toMeters() {
		return value * unit.getMeters();
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		else if (!(obj instanceof Distance))
			return false;

		Distance other = (Distance) obj;
		return Objects.equals(getValue(), other.getValue()) && getUnit().equals(other.getUnit());
	}

	public int hashCode() {
		int hash = 14;
		hash = 29 * hash + getValue().hashCode();
		hash = 29 * hash + getUnit().hashCode();
		return hash;
	}

	public int compareTo(Distance o) {
		if (o == null)
			return -1;
		// Ordering goes by meters, so 2 km (2000 m) sorts before 2 mi (3218.688 m).
		return Double.valueOf(toMeters()).compareTo(o.toMeters());
	}

	public String toString() {
		return value + " " + unit.getCode();
	}
	
	public static Distance parseDistance(String str) {
		// Splits at the last space, so "12 mi" yields code "mi" and value 12; an unknown code
		// makes getInstance throw IllegalArgumentException.
		DistanceUnit unit = DistanceUnit.getInstance(str.substring(str.lastIndexOf(' ') + 1));
		Long value = Long.parseLong(str.substring(0, str.lastIndexOf(' ')));
		return new Distance(value, unit);
	}

	/**
	 * Create a new Distance, adding both distances. If both values
	 * are not of the same unit, this method is invalid. 
	 */
	public Distance add(Distance distance) {
		// Only same-unit distances can be summed, because the sum keeps this distance's unit
		// without converting the other value.
		if (value == null || !unit.equals(distance.getUnit()))
			throw new IllegalArgumentException("Cannot add " + this + " to " + distance);
		
		return new Distance(getValue() + distance.getValue(), getUnit());
	}
}
