package com.thoughtworks.xstream.hibernate.converter;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.TreeMapConverter;
import com.thoughtworks.xstream.hibernate.util.Hibernate;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Hibernate persistent sorted map converter for XStream.
 * 
 * The converter marshalls a Hibernate persistent sorted map.
 * 
 * The converter only marshalls the Hibernate map and unmarshal of those is not supported.
 */
public class HibernatePersistentSortedMapConverter extends TreeMapConverter {

	/**
	 * Writing, comparator included, is left to the inherited TreeMapConverter.
	 */
	public HibernatePersistentSortedMapConverter(final Mapper mapper) {
		super(mapper);
	}

	public boolean canConvert(final Class type) {
		// Exact class match only; subclasses and a null type are not accepted.
		return type != null && (type == Hibernate.PersistentSortedMap || type == Hibernate.EnversSortedMap);
	}

	/**
	 * Reading back always fails; this converter only writes.
	 */
	public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
		throw new ConversionException("Cannot deserialize Hibernate collection");
	}
}
