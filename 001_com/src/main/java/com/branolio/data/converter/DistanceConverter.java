/*
 * Lets XStream write a Distance as the text of its element using Distance.toISOString, and read it
 * back with Distance.parseDistance. Reading therefore works only for text in a form that
 * parseDistance accepts.
 */
package com.branolio.data.converter;

import com.branolio.common.lang.Distance;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class DistanceConverter implements Converter {
	
	
	/**
	 * Exact class match, so this converter does not handle subclasses of Distance.
	 */
	public boolean canConvert(Class type) {
		return type.equals(Distance.class);
	}

	public void marshal(Object target, HierarchicalStreamWriter writer, MarshallingContext context) {
		writer.setValue(((Distance)target).toISOString());
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		return Distance.parseDistance(reader.getValue());
	}

}
