package com.branolio.data.converter;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.BigDecimal;

/**
 * Writes a BigDecimal as plain text without an exponent, e.g. 100 rather than 1E+2, and reads it
 * back with its scale.
 */
public class DecimalConverter implements Converter {

    public boolean canConvert(Class cls) {
        return cls.equals(BigDecimal.class);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        writer.setValue(((BigDecimal) source).toPlainString());
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return new BigDecimal(reader.getValue());
    }
}
