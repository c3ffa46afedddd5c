package com.branolio.common.fileformat;

import java.util.HashMap;

/**
 * The XML format that rendered XML templates (e-invoices and other XML exports) name in their
 * header: plain XML escaping with no replacements.
 */
class XmlOutputFormat extends ReplacingMarkupOutputFormat<SecondaryMarkupOutputModel> {
	public static final XmlOutputFormat INSTANCE = new XmlOutputFormat();

	private XmlOutputFormat() {
		super(freemarker.core.XMLOutputFormat.INSTANCE, new HashMap<String, String>());
	}

	@Override
	protected SecondaryMarkupOutputModel newTemplateMarkupOutputModel(String plainTextContent, String markupContent) {
		return new SecondaryMarkupOutputModel(plainTextContent, markupContent);
	}
}
