/*
 * Defines the two fixed distance units, each with a code and its length in meters, and finds them
 * by code or by locale. The constructor is private and equals is not overridden, so equality means
 * identity with one of the two constants.
 */
package com.branolio.common.lang;

import com.branolio.data.Size;

import java.util.Locale;

public class DistanceUnit implements Comparable<DistanceUnit> {

    public static final DistanceUnit KILOMETER = new DistanceUnit("km", 1000);
    public static final DistanceUnit MILE = new DistanceUnit("mi", 1609.344);

    public static DistanceUnit[] UNITS = { KILOMETER, MILE };

    @Size(max = 2)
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

    @Override
    public int compareTo(DistanceUnit o) {
        if (o.equals(this)) {
            return 0;
        } else if (o.equals(MILE)) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Matches exactly and case-sensitively against "km" and "mi"; any other code throws
     * IllegalArgumentException.
     */
    public static DistanceUnit getInstance(String code) {
        for (int i = 0; i < UNITS.length; i++) {
            DistanceUnit unit = UNITS[i];

            if (unit.getCode().equals(code)) {
                return unit;
            }
        }

        throw new IllegalArgumentException("No distance unit called " + code + " is defined.");
    }

    public static DistanceUnit getInstance(Locale locale) {
        // Locale.equals is exact, so only en_US and en_GB map to miles; plain English or other
        // English-speaking regions get kilometers.
        if(locale.equals(Locale.US) || locale.equals(Locale.UK)) {
            return DistanceUnit.MILE;
        } else {
            return DistanceUnit.KILOMETER;
        }
    }

    @Override
    public String toString() {
        return getCode();
    }

}
