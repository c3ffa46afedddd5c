/*
 * Converts a count of seconds held in a Long to an ISO 8601 period string and parses it back to
 * seconds. The converter accepts every Long, so XStreamFactory attaches it only as a local
 * converter on the fields that hold seconds.
 */
package com.branolio.data.converter;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;

public class SecondsPeriodConverter implements Converter {

    public SecondsPeriodConverter() {
    }

    public void marshal(Object o, HierarchicalStreamWriter hierarchicalStreamWriter, MarshallingContext marshallingContext) {
        Long value = (Long) o;
        // Seconds become milliseconds. A Joda Period built from a duration fills only hours,
        // minutes, seconds and millis, so 3700 is written as PT1H1M40S.
        Period p = new Period(value*1000L);
        String dateAsString = p.toString();
        hierarchicalStreamWriter.setValue(dateAsString);
    }

    public Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext) {
        String periodAsString = hierarchicalStreamReader.getValue();
        Period output = ISOPeriodFormat.standard().parsePeriod(periodAsString);
        // toStandardSeconds counts weeks and days as fixed lengths and throws for years or months;
        // the int result is widened back to long.
        return (long) output.toStandardSeconds().getSeconds();
    }

    @SuppressWarnings("rawtypes")
	public boolean canConvert(Class aClass) {
        return aClass.equals(Long.class);
    }
}
