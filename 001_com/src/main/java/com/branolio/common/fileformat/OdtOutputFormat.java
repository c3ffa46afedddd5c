/*
 * Provides one shared XML-based output format for ODF text documents, named ODT with the ODF text
 * MIME type. It maps space, tab and newline to the text:s, text:tab and text:line-break elements
 * and produces XmlMarkupModel values.
 */
package com.branolio.common.fileformat;

import freemarker.core.XMLOutputFormat;

import java.util.HashMap;
import java.util.Map;

/**
 * XML output format with whitespace entity replacements
 * allowing correct rendering of markup tags in an ODF text.
 *
 */
class OdtOutputFormat extends ReplacingMarkupOutputFormat<XmlMarkupModel> {

	public static final OdtOutputFormat INSTANCE = new OdtOutputFormat();

	/**
	 * The constructor is private, so INSTANCE is the only instance.
	 */
	private OdtOutputFormat() {
		super(XMLOutputFormat.INSTANCE, whitespaceEntities());
	}

	private static Map<String, String> whitespaceEntities() {
		Map<String, String> m = new HashMap<String, String>();
		m.put(" ", "<text:s/>");
		m.put("\t", "<text:tab/>");
		m.put("\n", "<text:line-break/>");
		return m;
	}

	@Override
	public String getName() {
		return "ODT";
	}

	@Override
	public String getMimeType() {
		return "application/vnd.oasis.opendocument.text";
	}

	@Override
	protected XmlMarkupModel newTemplateMarkupOutputModel(String plainTextContent, String markupContent) {
		return new XmlMarkupModel(plainTextContent, markupContent);
	}

}
