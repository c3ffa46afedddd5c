/*
 * Stores Tags as the text of toString and reads it back through Tags.valueOf, so the two must
 * round-trip the same text format.
 */
package com.branolio.data.converter;

import com.branolio.data.Tags;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class TagsConverter implements Converter {

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Tags t = (Tags) source;
        writer.setValue(t.toString());
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String st = reader.getValue();
        // An empty element passes its text straight to Tags.valueOf with no check here.
        return Tags.valueOf(st);
    }

    public boolean canConvert(Class cls) {
        return cls.equals(Tags.class);
    }
}
