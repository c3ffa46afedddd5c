/*
 * Checks Distance's value semantics. Addition is allowed only within one unit and returns a new
 * object. Comparison works across units by actual length. The ISO string form parses back, but
 * toString does not. Values that differ only in BigDecimal scale are equal and hash alike.
 */
package com.branolio.common.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DistanceTest {

    @Test
    void addsInOneUnitAndRefusesOthers() {
        Distance a = new Distance(new BigDecimal("1.5"), DistanceUnit.KILOMETER);
        Distance sum = a.add(new Distance(new BigDecimal("2.25"), DistanceUnit.KILOMETER));
        assertEquals(new Distance(new BigDecimal("3.75"), DistanceUnit.KILOMETER), sum);
        // add leaves the receiver at 1.5, so Distance behaves as an immutable value.
        assertEquals(new BigDecimal("1.5"), a.getValue());
        // Mixing kilometres and miles in add throws instead of converting.
        assertThrows(IllegalArgumentException.class, () -> a.add(new Distance(1, DistanceUnit.MILE)));
    }

    @Test
    void comparesAcrossUnitsByLengthAndReadsItsIsoForm() {
        // compareTo does convert units: one mile is longer than one kilometre.
        assertTrue(new Distance(1, DistanceUnit.MILE).compareTo(new Distance(1, DistanceUnit.KILOMETER)) > 0);
        Distance d = new Distance(new BigDecimal("1234.5"), DistanceUnit.KILOMETER);
        assertEquals(d, Distance.parseDistance(d.toISOString()));
        // Only the ISO form is parseable; the display string fails with NumberFormatException.
        assertThrows(NumberFormatException.class, () -> Distance.parseDistance(d.toString()));
    }

    @Test
    void distancesOfAnotherScaleAreOneValue() {
        Set<Distance> set = new HashSet<Distance>();
        set.add(new Distance(new BigDecimal("1"), DistanceUnit.KILOMETER));
        // 1 and 1.00 differ in scale but count as one element, so equals and hashCode must both
        // ignore scale.
        set.add(new Distance(new BigDecimal("1.00"), DistanceUnit.KILOMETER));
        assertEquals(1, set.size());
    }
}
