/*
 * Restlet converter that serializes with XStream streams from XStreamFactory. It picks a JSON
 * driver for media types compatible with application/json and an XPP XML driver for every other
 * type. ServerClient registers it before journal change calls. For any non-null class it
 * advertises four variants, so either format can be negotiated.
 */
package com.branolio.repository.rest;

import com.branolio.data.converter.XStreamFactory;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.engine.resource.VariantInfo;
import org.restlet.ext.xstream.XstreamConverter;
import org.restlet.ext.xstream.XstreamRepresentation;

public class CustomXstreamConverter extends XstreamConverter {

	/**
	 * Shared variant descriptors returned by getVariants; they are static and created once.
	 */
	private static final VariantInfo allXmlVariant = new VariantInfo(
			MediaType.APPLICATION_ALL_XML);

	private static final VariantInfo xmlVariant = new VariantInfo(
			MediaType.APPLICATION_XML);

	private static final VariantInfo jsonVariant = new VariantInfo(
			MediaType.APPLICATION_JSON);

	private static final VariantInfo textXmlVariant = new VariantInfo(
			MediaType.TEXT_XML);

	@Override
	protected <T> XstreamRepresentation<T> create(MediaType mediaType,
			T source) {
		XstreamRepresentation<T> result = new XstreamRepresentation<T>(
				mediaType, source);
		// The stream is chosen from the media type; the runtime class of source is passed along,
		// so a null source would fail here.
		result.setXstream(createXstream(mediaType, source.getClass()));
		return result;
	}

	@Override
	public <T> XStream createXstream(MediaType mediaType, Class<T> clazz) {
		// The clazz argument plays no part; only the media type decides between the JSON and XML
		// drivers.
		if (MediaType.APPLICATION_JSON.isCompatible(mediaType))
			return XStreamFactory.createStream(XStreamFactory.createJsonDriver());
		
		// by default use XML
		return XStreamFactory.createStream(new XppDriver());
	}

	@Override
	public List<VariantInfo> getVariants(Class<?> source) {
		// A null source yields a null list; otherwise the list holds XML, all-XML, text/XML and
		// JSON, in that order.
		List<VariantInfo> result = null;

		if (source != null) {
			result = addVariant(result, xmlVariant);
			result = addVariant(result, allXmlVariant);
			result = addVariant(result, textXmlVariant);
			result = addVariant(result, jsonVariant);
		}

		return result;
	}

}
