/*
 * Writes a linked BaseObject as its uuid attribute plus its toString text, and reads it back as a
 * new, empty instance of one fixed class that carries only that uuid. XStreamFactory attaches one
 * instance to each relationship field, so a related entity appears as a stub rather than in full.
 */
package com.branolio.data.converter;

import com.branolio.data.BaseObject;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class BaseObjectConverter implements Converter {

    /**
     * Class that canConvert matches exactly and that unmarshal instantiates through its no-arg
     * constructor.
     */
    private Class<?> type;
    
    public BaseObjectConverter(Class<?> clazz) {
        this.type = clazz;
    }

    @SuppressWarnings("rawtypes")
	public boolean canConvert(Class aClass) {
        return aClass.equals(type);
    }

    public void marshal(Object o, HierarchicalStreamWriter hierarchicalStreamWriter, MarshallingContext marshallingContext) {
        BaseObject obj = (BaseObject) o;
        // UUID
        hierarchicalStreamWriter.addAttribute("uuid", obj.getUuid().toString());
        // Value
        hierarchicalStreamWriter.setValue(obj.toString());
    }

    public Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext) {
        try {
			BaseObject result = (BaseObject) type.newInstance();
			result.setUuid(java.util.UUID.fromString(hierarchicalStreamReader.getAttribute("uuid")));
			return result;
        } catch (Exception e) {
        	// Any failure yields null for the field, such as a missing uuid attribute, a malformed
        	// UUID or a class without an accessible no-arg constructor.
        	return null;
        }
    }
}
