/*
 * Stores a DistanceUnit as element text holding its code and maps that text back to a unit through
 * DistanceUnit.getInstance.
 */
package com.branolio.data.converter;

import com.branolio.common.lang.DistanceUnit;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class DistanceUnitConverter implements Converter {

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class classObject) {
        return classObject.equals(DistanceUnit.class);
    }

	public void marshal(Object obj, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		DistanceUnit distanceUnit = (DistanceUnit) obj;
		// Only the code is written, so getInstance must resolve each code a unit can return, or
		// reading gives back something other than the written unit.
		writer.setValue(distanceUnit.getCode());
	}

	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		return DistanceUnit.getInstance(reader.getValue());
	}
}
