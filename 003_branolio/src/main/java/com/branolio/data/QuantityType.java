package com.branolio.data;

import com.branolio.common.I18nSupport;

/**
 * Enumeration class that holds each possible quantity type
 *
 */
public class QuantityType implements Comparable<QuantityType> {

	/**
	 * Display names are read from I18nSupport only once, when the class loads.
	 */
	public static final QuantityType UNIT = new QuantityType(0,
			I18nSupport.getString("measure.unit"));

	public static final QuantityType HOUR = new QuantityType(1,
			I18nSupport.getString("measure.hour"));

	public static QuantityType[] TYPES = new QuantityType[] { UNIT, HOUR };

	private int id;
	private String name;

	private QuantityType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	@Override
	public int compareTo(QuantityType o) {
		// Only the two private instances exist, so the equals checks here act as identity checks.
		// HOUR sorts before UNIT.
		if (o.equals(this))
			return 0;
		else if (o.equals(HOUR))
			return 1;
		else
			return -1;
	}

	/**
	 * Returns the default quantity value type
	 * 
	 * @return The default quantity value type.
	 */
	public static QuantityType getDefaultValue() {
		return UNIT;
	}

	/**
	 * Returns the specified quantity value type associated with the specified
	 * id.
	 * 
	 * @param id
	 *            The id of the quantity type to retrieve.
	 * @return The quantity type associated with the specified id.
	 */
	public static QuantityType getValue(int id) {
		for (int i = 0; i < TYPES.length; i++) {
			QuantityType quantityType = TYPES[i];
			if (quantityType.getId() == id) {
				return quantityType;
			}
		}
		// An unknown id falls back to UNIT rather than returning null.
		return getDefaultValue();
	}

	@Override
	public String toString() {
		return name;
	}
}
