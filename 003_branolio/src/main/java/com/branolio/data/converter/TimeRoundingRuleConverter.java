/*
 * Stores a TimeRoundingRule as child elements. When the rule is enabled these are roundingMode,
 * roundingCalculation, roundingInterval and minimumInterval, with both intervals written as ISO
 * 8601 periods converted from seconds. A disabled rule is written as an empty element. On reading,
 * the presence of any child acts as the enabled flag, so enablement is never stored explicitly.
 */
package com.branolio.data.converter;

import com.branolio.data.TimeRoundingRule;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;

public class TimeRoundingRuleConverter implements Converter {

    public TimeRoundingRuleConverter() {
    }

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class classObject) {
        return classObject.equals(TimeRoundingRule.class);
	}
	
    public void marshal(Object o, HierarchicalStreamWriter hierarchicalStreamWriter, MarshallingContext marshallingContext) {
    	TimeRoundingRule rule = (TimeRoundingRule) o;
    	if (rule.isEnabled()) {
    		hierarchicalStreamWriter.startNode("roundingMode");
    		// Enum values are written with toString and read back with valueOf, so the written
    		// text must equal the constant's name or valueOf throws.
    		hierarchicalStreamWriter.setValue(rule.getRoundingMode().toString());
    		hierarchicalStreamWriter.endNode();
    		hierarchicalStreamWriter.startNode("roundingCalculation");
    		hierarchicalStreamWriter.setValue(rule.getRoundingCalculation().toString());
    		hierarchicalStreamWriter.endNode();
    		hierarchicalStreamWriter.startNode("roundingInterval");
    		// Multiplying by 1000 gives milliseconds; a period built from a duration uses hours,
    		// minutes and seconds, so 90 is written as PT1M30S.
    		Period period = new Period(rule.getRoundingInterval() * 1000);
    		String savedPeriod = period.toString();
		    hierarchicalStreamWriter.setValue(savedPeriod);
    		hierarchicalStreamWriter.endNode();
    		hierarchicalStreamWriter.startNode("minimumInterval");
    		period = new Period(rule.getMinimumInterval() * 1000);
    		savedPeriod = period.toString();
		    hierarchicalStreamWriter.setValue(savedPeriod);
    		hierarchicalStreamWriter.endNode();
		}
    }

    public Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext) {
    	TimeRoundingRule rule = new TimeRoundingRule();
    	rule.setEnabled(false);
    	// The rule starts disabled and is switched on by the first child element, whatever its
    	// name.
    	if (hierarchicalStreamReader.hasMoreChildren()) {
    		rule.setEnabled(true);
    		while (hierarchicalStreamReader.hasMoreChildren()) {
    			hierarchicalStreamReader.moveDown();
    			String nodeName = hierarchicalStreamReader.getNodeName();
    			// Names are matched ignoring case and unknown children are skipped; a field whose
    			// element is absent keeps the value the constructor set.
    			if ("roundingMode".equalsIgnoreCase(nodeName)) {
    				rule.setRoundingMode(TimeRoundingRule.RoundingMode.valueOf(hierarchicalStreamReader.getValue()));
    			} else if ("roundingCalculation".equalsIgnoreCase(nodeName)) {
    				rule.setRoundingCalculation(TimeRoundingRule.RoundingCalculation.valueOf(hierarchicalStreamReader.getValue()));
    			} else if ("roundingInterval".equalsIgnoreCase(nodeName)) {
		            rule.setRoundingInterval(ISOPeriodFormat.standard().parsePeriod(hierarchicalStreamReader.getValue()).toStandardSeconds().getSeconds());
    			} else if ("minimumInterval".equalsIgnoreCase(nodeName)) {
		            rule.setMinimumInterval(ISOPeriodFormat.standard().parsePeriod(hierarchicalStreamReader.getValue()).toStandardSeconds().getSeconds());
    			}
    			// Each moveDown needs this moveUp so that hasMoreChildren checks the next sibling
    			// rather than the inside of the current child.
    			hierarchicalStreamReader.moveUp();
    		}
    	}
        return rule;
    }
}
