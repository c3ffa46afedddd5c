/*
 * Stores a Distance as element text using its toString form and reads it back with
 * Distance.parseDistance, so those two must stay inverses for a round trip to give an equal value.
 */
package com.branolio.data.converter;

import com.branolio.common.lang.Distance;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class DistanceConverter implements Converter {

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class classObject) {
        // Exact class match, so subclasses of Distance are not handled by this converter.
        return classObject.equals(Distance.class);
    }

	public void marshal(Object obj, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		Distance distance = (Distance) obj;
		writer.setValue(distance.toString());
	}

	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		return Distance.parseDistance(reader.getValue());
	}
}
