/*
 * Pairs a BigDecimal amount with a DistanceUnit. Adding needs matching units and returns a new
 * Distance. compareTo converts both sides to meters, while equals needs the same unit and a
 * numerically equal value. toISOString writes a form that parseDistance can read back.
 */
package com.branolio.common.lang;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 *
 * Represents a distance value expressed in a distance unit.
 */
public class Distance implements Comparable<Distance> {

    public static final String FORMAT_PATTERN = "#,##0.00";
    /**
     * Constructors without a unit read this value when they run, so changing it affects only
     * Distances created afterwards.
     */
    private static DistanceUnit defaultUnit = DistanceUnit.KILOMETER;

    private BigDecimal value;
    private DistanceUnit unit;

    public Distance() {
        this(BigDecimal.ZERO, defaultUnit);
    }

    public Distance(long v) {
        this(BigDecimal.valueOf(v), defaultUnit);
    }

    public Distance(long v, DistanceUnit unit) {
        this(BigDecimal.valueOf(v), unit);
    }

    public Distance(BigDecimal v) {
        this(v, defaultUnit);
    }

    public Distance(BigDecimal v, DistanceUnit unit) {
        this.value = v;
        this.unit = unit;
    }

    public static DistanceUnit getDefaultDistanceUnit() {
        return defaultUnit;
    }

    public static void setDefaultDistanceUnit(DistanceUnit unit) {
        defaultUnit = unit;
    }

    /**
     * @return the value
     */
    public BigDecimal getValue() {
        return value;
    }

    /**
     * @param v value to set
     */
    public void setValue(BigDecimal v) {
        value = v;
    }

    /**
     * @return the unit
     */
    public DistanceUnit getUnit() {
        return unit;
    }

    /**
     * @param unit the unit to set
     */
    public void setUnit(DistanceUnit unit) {
        this.unit = unit;
    }

    /**
     * For example, 2 mi gives 2 × 1609.344 = 3218.688 meters; the product becomes a double only at
     * the end.
     */
    public double toMeters() {
        return value.multiply(BigDecimal.valueOf(unit.getMeters())).doubleValue();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof Distance)) {
            return false;
        }

        Distance ot = (Distance)obj;
        // The value comparison ignores scale, so 1.0 km equals 1.00 km, but a kilometer value
        // never equals a mile value.
        return getValue().compareTo(ot.getValue()) == 0 && getUnit().equals(ot.getUnit());
    }

    @Override
    public int hashCode() {
        int hash = 14;
        // Trailing zeros are stripped to agree with equals, and any zero maps to 0 so that zeros
        // of every scale hash alike.
        hash = 29 * hash + (getValue().signum() == 0 ? 0 : getValue().stripTrailingZeros().hashCode());
        hash = 29 * hash + getUnit().hashCode();
        return hash;
    }

    @Override
    public int compareTo(Distance d) {
        if (d == null) {
            return -1;
        } else {
            // Orders by meters, so 1 mi sorts after 1 km; a null argument gives -1.
            return Double.valueOf(toMeters()).compareTo(d.toMeters());
        }
    }

    public boolean isZero() {
        return getValue().compareTo(BigDecimal.ZERO) == 0;
    }

    @Override
    public String toString() {
        NumberFormat formatter = new DecimalFormat(FORMAT_PATTERN);
        // For example, 1234.5 km prints as "1,234.50 km" using the default locale's symbols;
        // parseDistance cannot read this grouped text back.
        String s = formatter.format(value.doubleValue());

        return s + " " + unit.getCode();
    }

    public String toISOString() {
        return value.doubleValue() + " " + unit.getCode();
    }

    public static Distance parseDistance(String distance) {
        // The input is split at its last space, so "1234.5 km" gives the value 1234.5 and the unit
        // KILOMETER. Input with no space, or with an unknown unit code, throws an exception.
        String unitCode = distance.substring(distance.lastIndexOf(' ') + 1);
        DistanceUnit unit = DistanceUnit.getInstance(unitCode);
        String valueCode = distance.substring(0, distance.lastIndexOf(' '));
        BigDecimal value = new BigDecimal(valueCode);

        return new Distance(value, unit);
    }

    public Distance add(Distance other) {
        // A null value or a different unit is refused rather than converted.
        if (this.value == null || !this.unit.equals(other.getUnit())) {
            throw new IllegalArgumentException("Cannot add " + this + " to " + other);
        }

        BigDecimal newValue = getValue().add(other.getValue());

        return new Distance(newValue, getUnit());
    }

}
