/*
 * Markup output model tied to the shared OdsOutputFormat instance, holding the plain text or ready
 * markup given to its constructor.
 */
package com.branolio.common.fileformat;

import freemarker.core.CommonTemplateMarkupOutputModel;

class CustomMarkupOutputModel extends CommonTemplateMarkupOutputModel<CustomMarkupOutputModel> {

	CustomMarkupOutputModel(String plainTextContent, String markupContent) {
		super(plainTextContent, markupContent);
	}

	@Override
	public OdsOutputFormat getOutputFormat() {
		return OdsOutputFormat.INSTANCE;
	}
}
