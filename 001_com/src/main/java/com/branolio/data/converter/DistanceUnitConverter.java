/*
 * Stores a DistanceUnit as the text of its code and turns that text back into an instance through
 * DistanceUnit.getInstance, so each written code must be one getInstance accepts on read.
 */
package com.branolio.data.converter;

import com.branolio.common.lang.DistanceUnit;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class DistanceUnitConverter implements Converter {

    public boolean canConvert(Class cls) {
        // Exact class match, so subclasses of DistanceUnit are not claimed by this converter.
        return cls.equals(DistanceUnit.class);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        DistanceUnit du = (DistanceUnit) source;
        writer.setValue(du.getCode());
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String st = reader.getValue();
        return DistanceUnit.getInstance(st);
    }
}
