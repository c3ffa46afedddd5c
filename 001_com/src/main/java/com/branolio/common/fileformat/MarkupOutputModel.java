/*
 * FreeMarker markup output value that holds both a plain-text and a markup form of its content and
 * reports DocumentOutputFormat.MARKUP.
 */
package com.branolio.common.fileformat;

import freemarker.core.CommonTemplateMarkupOutputModel;

class MarkupOutputModel extends CommonTemplateMarkupOutputModel<MarkupOutputModel>
{
	MarkupOutputModel(String plainTextContent, String markupContent)
	{
		super(plainTextContent, markupContent);
	}

	@Override
	public DocumentOutputFormat getOutputFormat() {
		return DocumentOutputFormat.MARKUP;
	}
}
