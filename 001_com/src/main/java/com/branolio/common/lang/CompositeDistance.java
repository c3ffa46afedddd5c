/*
 * Keeps a separate running total for each distance unit and never converts between units. For
 * example, 3 km and 2 mi stay as two entries. Only totalMeters converts, and compareTo orders by
 * that total.
 */
package com.branolio.common.lang;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Represents a composite distance. Arithmetic operations are done on same units.
 */
public class CompositeDistance implements Comparable<CompositeDistance> {

    public CompositeDistance() {

    }

    public CompositeDistance(Distance d) {
        add(d);
    }

    /**
     * Holds at most one Distance per unit; each add replaces that entry with a new summed
     * Distance.
     */
    private Map<DistanceUnit, Distance> distancesByUnit = new HashMap<DistanceUnit, Distance>();

    public void add(Distance distance) {
        Distance available = distancesByUnit.get(distance.getUnit());

        // A zero placeholder in the new unit lets the first distance of that unit go through the
        // same summing step. For example, adding 3 km and then 1 km leaves a single 4 km entry.
        if (available == null) {
            available = new Distance(0, distance.getUnit());
            distancesByUnit.put(available.getUnit(), available);
        }

        try {
            distancesByUnit.put(distance.getUnit(), available.add(distance));
        } catch (Exception e) {
		}
    }

    public void addAll(CompositeDistance diff) {
        for (Distance distance : diff.distancesByUnit.values()) {
            add(distance);
        }
    }

    /**
     * For example, 4 km plus 2 mi gives 4000 + 3218.688 = 7218.688 meters.
     */
    public double totalMeters() {
        double meters = 0;
        for (Distance distance : distancesByUnit.values()) {
            meters += distance.toMeters();
        }

        return meters;
    }

    @Override
    public int compareTo(CompositeDistance compositeDistance) {
        // A null argument returns -1, which places this before null.
        if (compositeDistance == null) {
            return -1;
        } else {
            return Double.valueOf(totalMeters()).compareTo(compositeDistance.totalMeters());
        }
    }

    public Set<Distance> distances() {
        Set<Distance> distances = new HashSet<Distance>();
        for (DistanceUnit unit : distancesByUnit.keySet()) {
            distances.add(distancesByUnit.get(unit));
        }

        return distances;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Zero entries are skipped, and entries appear in HashMap iteration order, which is not
        // fixed.
        for (DistanceUnit unit : distancesByUnit.keySet()) {
            Distance distance = distancesByUnit.get(unit);
            if (!distance.isZero()) {
                sb.append(distance);
                sb.append(", ");
            }
        }

        if (sb.length() >= 2) {
            sb.delete(sb.length() - 2, sb.length());
        }

        // When no entry is non-zero, the text is a zero Distance in the current default unit, such
        // as "0.00 km".
        return sb.length() > 0 ? sb.toString() : new Distance().toString();
    }

}
