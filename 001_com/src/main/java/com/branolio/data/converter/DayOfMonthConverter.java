/*
 * Writes a threeten-extra DayOfMonth as its plain day number and reads it back through
 * DayOfMonth.of.
 */
package com.branolio.data.converter;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.threeten.extra.DayOfMonth;

public class DayOfMonthConverter implements Converter {

    public void marshal(Object value, HierarchicalStreamWriter hierarchicalStreamWriter, MarshallingContext marshallingContext) {
        // A day of 7 is written as "7", with no leading zero.
        hierarchicalStreamWriter.setValue(Integer.toString(((DayOfMonth) value).getValue()));
    }

    public Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext) {
        // Integer.valueOf throws NumberFormatException on non-numeric text, and DayOfMonth.of
        // rejects numbers outside 1 to 31.
        return DayOfMonth.of(Integer.valueOf(hierarchicalStreamReader.getValue()));
    }

    public boolean canConvert(Class type) {
        return type.equals(DayOfMonth.class);
    }
}
