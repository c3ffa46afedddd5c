/*
 * Stores a QuantityType as an id attribute plus its toString text. When reading, the value is
 * looked up by id alone through QuantityType.getValue.
 */
package com.branolio.data.converter;

import com.branolio.data.QuantityType;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class QuantityTypeConverter implements Converter {

    /**
     * Only the id has to survive a round trip; the text written beside it is never read back by
     * unmarshal.
     */
    public void marshal(Object o, HierarchicalStreamWriter hierarchicalStreamWriter, MarshallingContext marshallingContext) {
        QuantityType obj = (QuantityType) o;
        // Write ID
        hierarchicalStreamWriter.addAttribute("id", obj.getId() + "");
        // Write Value
        hierarchicalStreamWriter.setValue(obj.toString());
    }

    /**
     * A missing or non-numeric id attribute makes Integer.parseInt throw NumberFormatException.
     */
    public Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext) {
        // Retrieve ID
        int id = Integer.parseInt(hierarchicalStreamReader.getAttribute("id"));
        // Return object
        return QuantityType.getValue(id);
    }

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class aClass) {
		return aClass.equals(QuantityType.class);
	}

}
