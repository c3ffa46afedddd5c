/*
 * Writes a BaseObject as a reference: its uuid as an attribute plus its toString text. On read it
 * builds a new, otherwise empty instance of the configured class that carries only that uuid. The
 * text written from toString is never read back.
 */
package com.branolio.data.converter;

import com.branolio.data.BaseObject;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.UUID;

public class ReferenceConverter implements Converter {

    /**
     * Class that is instantiated on read. It must be a BaseObject subclass with an accessible
     * no-argument constructor.
     */
    private Class<?> type;

    public ReferenceConverter(Class<?> type) {
        this.type = type;
    }

    public boolean canConvert(Class type) {
        return type.equals(this.type);
    }

    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        BaseObject object = (BaseObject) value;
        writer.addAttribute("uuid", object.getUuid().toString());
        if (object.toString() != null) {
            writer.setValue(object.toString());
        }
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        try {
            // Any failure here makes the field null instead of stopping the read. Examples are a
            // missing uuid attribute, a malformed uuid or a class that cannot be instantiated.
            BaseObject baseObject = (BaseObject) type.newInstance();
            baseObject.setUuid(UUID.fromString(reader.getAttribute("uuid")));
            return baseObject;
        } catch (Exception e) {
            return null;
        }
    }

}
