/*
 * Persists Money as one text value: marshal writes the toISOString output and unmarshal passes the
 * element text to Money.parseMoney, so those two must agree on format.
 */
package com.branolio.data.converter;

import com.branolio.common.money.Money;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class MoneyConverter implements Converter {

    public boolean canConvert(Class cls) {
        return cls.equals(Money.class);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Money m = (Money) source;
        // No child nodes or attributes are written; the whole amount lives in the element text.
        writer.setValue(m.toISOString());
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String st = reader.getValue();
        return Money.parseMoney(st);
    }
}
