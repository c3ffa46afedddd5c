package com.thoughtworks.xstream.hibernate.converter;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.hibernate.proxy.HibernateProxy;

/**
 * Hibernate proxy converter for XStream.
 * 
 * The converter marshalls the proxied object it self, without any proxy related meta-information.
 * The converter only marshalls a proxy and unmarshal of those is not supported.
 */
public class HibernateProxyConverter implements Converter {

	public HibernateProxyConverter() {
		super();
	}

	public boolean canConvert(final Class type) {
		// Unlike the collection converters, this accepts any class implementing HibernateProxy.
		return type != null && HibernateProxy.class.isAssignableFrom(type);
	}

	public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
		// The real entity is written in place of the proxy. getImplementation loads an
		// uninitialized proxy, so its session must still be usable here.
		context.convertAnother(((HibernateProxy) source).getHibernateLazyInitializer().getImplementation());
	}

	public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
		// Reading back always fails; proxies are only ever written.
		throw new ConversionException("Cannot deserialize Hibernate proxy");
	}

}
