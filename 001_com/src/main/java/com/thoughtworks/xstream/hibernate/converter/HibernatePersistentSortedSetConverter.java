package com.thoughtworks.xstream.hibernate.converter;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.TreeSetConverter;
import com.thoughtworks.xstream.hibernate.util.Hibernate;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Hibernate persistent sorted set converter for XStream.
 * 
 * The converter marshalls a Hibernate persistent sorted set.
 * 
 * The converter only marshalls the Hibernate set and unmarshal of those is not supported.
 */
public class HibernatePersistentSortedSetConverter extends TreeSetConverter {

	/**
	 * Writing, comparator included, is left to the inherited TreeSetConverter.
	 */
	public HibernatePersistentSortedSetConverter(final Mapper mapper) {
		super(mapper);
	}

	public boolean canConvert(final Class type) {
		// Exact class match only; subclasses and a null type are not accepted.
		return type != null && (type == Hibernate.PersistentSortedSet || type == Hibernate.EnversSortedSet);
	}

	/**
	 * Reading back always fails; this converter only writes.
	 */
	public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
		throw new ConversionException("Cannot deserialize Hibernate collection");
	}
}
