package com.thoughtworks.xstream.hibernate.converter;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.hibernate.util.Hibernate;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Hibernate persistent collection converter for XStream.
 * 
 * The converter marshalls a Hibernate persistent collection.
 * Supports both ordered and unordered collections.
 * 
 * The converter only marshalls the Hibernate collection and unmarshal of those is not supported.
 */
public class HibernatePersistentCollectionConverter extends CollectionConverter {

	/**
	 * Writing is inherited from CollectionConverter, so elements are written as for a plain
	 * collection.
	 */
	public HibernatePersistentCollectionConverter(final Mapper mapper) {
		super(mapper);
	}

	/**
	 * Only these exact classes match, not their subclasses. A null type is rejected before any
	 * comparison.
	 */
	public boolean canConvert(final Class type) {
		return type != null && (type == Hibernate.PersistentBag || type == Hibernate.PersistentList || type == Hibernate.PersistentSet
				|| type == Hibernate.EnversList || type == Hibernate.EnversSet);
	}

	/**
	 * Reading back always fails; this converter only writes.
	 */
	public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
		throw new ConversionException("Cannot deserialize Hibernate collection");
	}
}
