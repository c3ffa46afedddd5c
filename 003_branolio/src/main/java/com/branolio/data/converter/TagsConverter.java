/*
 * Stores Tags as the element text given by toString and rebuilds them by passing that text to the
 * Tags constructor, so the constructor must accept whatever toString produces.
 */
package com.branolio.data.converter;

import com.branolio.data.Tags;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class TagsConverter implements Converter {

    public void marshal(Object o, HierarchicalStreamWriter hierarchicalStreamWriter, MarshallingContext marshallingContext) {
    	Tags tags = (Tags) o;
        String value = tags.toString();
        hierarchicalStreamWriter.setValue(value);
    }

    public Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext) {
        // Only the element's text is used; attributes on the element are not read.
        String value = hierarchicalStreamReader.getValue();
        Tags output = new Tags(value);
        return output;
    }


	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class aClass) {
		return aClass.equals(Tags.class);
	}
}
