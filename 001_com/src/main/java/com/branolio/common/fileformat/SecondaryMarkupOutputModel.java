/*
 * Markup output model whose output format is the shared XmlOutputFormat instance, holding plain
 * text or already-escaped markup content.
 */
package com.branolio.common.fileformat;

import freemarker.core.CommonTemplateMarkupOutputModel;

class SecondaryMarkupOutputModel extends CommonTemplateMarkupOutputModel<SecondaryMarkupOutputModel> {
	SecondaryMarkupOutputModel(String plainTextContent, String markupContent) {
		super(plainTextContent, markupContent);
	}

	@Override
	public XmlOutputFormat getOutputFormat() {
		return XmlOutputFormat.INSTANCE;
	}
}
