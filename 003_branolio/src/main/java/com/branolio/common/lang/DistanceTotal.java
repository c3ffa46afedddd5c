package com.branolio.common.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a total of distances in localized units. The purpose of this class
 * is to being able to add several distances to get a total. 
 */
public class DistanceTotal implements Comparable<DistanceTotal> {

	/**
	 * Keeps one running total per unit. Units are never converted into each other, so km and mi
	 * stay apart until totalMeters.
	 */
	private Map<DistanceUnit, Distance> totals = new HashMap<DistanceUnit, Distance>();

	public DistanceTotal() {
		// Empty total
	}

	public DistanceTotal(Distance distance) {
		addDistance(distance);
	}

	public void addDistance(Distance distance) {
		// A zero total is seeded for a new unit, so add always gets an operand of the same unit.
		Distance total = totals.get(distance.getUnit());
		if (total == null) {
			total = new Distance(0L, distance.getUnit());
			totals.put(total.getUnit(), total);
		}

		try {
			Distance result = total.add(distance);
			totals.put(distance.getUnit(), result);
		} catch (Exception e) {
			// Silent exception should not happen
		}
	}
	
	/**
	 * Merge with another DistanceTotal, adding its value properly.
	 */
	public void addAll(DistanceTotal other) {
		for (Distance distance : other.totals.values()) {
			addDistance(distance);
		}
	}
	
	/**
	 * Returns total in meters
	 */
	public double totalMeters() {
		double result = 0;
		for (Distance distance : totals.values())
			result += distance.toMeters();

		return result;
	}
	
	@Override
	public int compareTo(DistanceTotal o) {
		// A null other sorts after this total.
		if (o == null)
			return -1;
		return Double.valueOf(totalMeters()).compareTo(o.totalMeters());
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		// Units are listed in HashMap order, which is not fixed.
		for (DistanceUnit unit : totals.keySet()) {
			Distance total = totals.get(unit);
			// Zero totals are skipped. If all are zero, a default-unit zero such as "0 km" is
			// printed.
			if (total.getValue().signum() != 0) {
				result.append(total);
				result.append(", ");
			}
		}
		
		// Drops the trailing ", " separator.
		if (result.length() >= 2)
			result.delete(result.length() - 2, result.length());
		if (result.length() > 0)
			return result.toString();
		else
			return new Distance().toString();
	}
}
