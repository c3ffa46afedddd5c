/*
 * Stores an Integer count of seconds as an ISO-8601 duration string and reads it back. For
 * example, 3661 is written as PT1H1M1S and parsed back to 3661.
 */
package com.branolio.data.converter;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.time.Duration;

public class SecondsConverter implements Converter {

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        // source must be a non-null Integer, since it is unboxed before Duration sees it.
        Duration duration = Duration.ofSeconds((Integer) source);
        writer.setValue(duration.toString());
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Duration duration = Duration.parse(reader.getValue());
        // getSeconds drops any fraction of a second in the text, and the int cast wraps durations
        // longer than Integer.MAX_VALUE seconds.
        return (int) duration.getSeconds();
    }

    public boolean canConvert(Class type) {
        return type.equals(Integer.class);
    }


}
