/*
 * Persists a TimeRoundingRule as four child elements, with both intervals written as ISO 8601
 * durations built from seconds. An enabled rule writes all four children; a disabled one writes an
 * empty element, which reads back as DEFAULT_TIME_ROUNDING. On read, values start from the default
 * rule and each child found overrides one.
 */
package com.branolio.data.converter;

import com.branolio.data.TimeRoundingRule;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.time.Duration;

/**
 * Converter for persistence
 */
public class TimeRoundingRuleConverter implements Converter {

    public boolean canConvert(Class cls) {
        return cls.equals(TimeRoundingRule.class);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        TimeRoundingRule trr = (TimeRoundingRule) source;
        if (trr.isEnabled()) {
            // marshal values
            writer.startNode("roundingMode");
            // RoundingMode.valueOf on read needs this text to be the constant's name.
            writer.setValue(trr.getRoundingMode().toString());
            writer.endNode();

            writer.startNode("roundingCalculation");
            writer.setValue(trr.getRoundingCalculation().toString());
            writer.endNode();

            writer.startNode("roundingInterval");
            // Seconds become ISO 8601 text, e.g. 900 gives "PT15M" and 90 gives "PT1M30S".
            writer.setValue(Duration.ofSeconds(trr.getRoundingInterval()).toString());
            writer.endNode();

            writer.startNode("minimumInterval");
            writer.setValue(Duration.ofSeconds(trr.getMinimumInterval()).toString());
            writer.endNode();
        }
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {

        // No children matches what marshal writes for a disabled rule, so the default is returned.
        if (reader.hasMoreChildren()) {

            TimeRoundingRule defaultRule = TimeRoundingRule.DEFAULT_TIME_ROUNDING;
            TimeRoundingRule.RoundingMode roundingMode = defaultRule.getRoundingMode();
            TimeRoundingRule.RoundingCalculation roundingCalculation = defaultRule.getRoundingCalculation();
            int roundingInterval = defaultRule.getRoundingInterval();
            int minimumInterval = defaultRule.getMinimumInterval();

            // Children may come in any order and any may be missing; a missing one keeps the
            // default's value, and names match ignoring case.
            while (reader.hasMoreChildren()) {
                reader.moveDown();

                String nodeName = reader.getNodeName();
                if ("roundingMode".equalsIgnoreCase(nodeName)) {
                    roundingMode = TimeRoundingRule.RoundingMode.valueOf(reader.getValue());
                } else if ("roundingCalculation".equalsIgnoreCase(nodeName)) {
                    roundingCalculation = TimeRoundingRule.RoundingCalculation.valueOf(reader.getValue());
                } else if ("roundingInterval".equalsIgnoreCase(nodeName)) {
                    // "PT15M" parses back to 900 seconds; the int cast drops high bits for
                    // durations beyond Integer.MAX_VALUE seconds.
                    roundingInterval = (int) Duration.parse(reader.getValue()).getSeconds();
                } else if ("minimumInterval".equalsIgnoreCase(nodeName)) {
                    minimumInterval = (int) Duration.parse(reader.getValue()).getSeconds();
                }

                // Each moveDown needs this moveUp, unrecognised names included, or the reader
                // stays inside the child.
                reader.moveUp();
            }

            // A rule read from children is always built enabled, since marshal writes children
            // only for enabled rules.
            return TimeRoundingRule.valueOf(roundingMode,
                    roundingCalculation,
                    roundingInterval,
                    minimumInterval,
                    true);
        } else {
            return TimeRoundingRule.DEFAULT_TIME_ROUNDING;
        }
    }
}
