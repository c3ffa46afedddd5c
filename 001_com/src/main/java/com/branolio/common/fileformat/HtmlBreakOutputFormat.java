/*
 * HTML output format that escapes text as FreeMarker's HTML format does, then turns each newline
 * into <br/>; for example, a<b, a newline and c print as a&lt;b<br/>c. Used through its single
 * shared instance.
 */
package com.branolio.common.fileformat;

import freemarker.core.HTMLOutputFormat;

import java.util.HashMap;
import java.util.Map;

class HtmlBreakOutputFormat extends ReplacingMarkupOutputFormat<HtmlMarkupModel> {
	public static final HtmlBreakOutputFormat INSTANCE = new HtmlBreakOutputFormat();

	private HtmlBreakOutputFormat() {
		super(HTMLOutputFormat.INSTANCE, defaultReplacements());
	}

	private static Map<String, String> defaultReplacements() {
		Map<String, String> replacements = new HashMap<>();
		replacements.put("\n", "<br/>");
		return replacements;
	}

	@Override
	protected HtmlMarkupModel newTemplateMarkupOutputModel(String plainTextContent, String markupContent) {
		return new HtmlMarkupModel(plainTextContent, markupContent);
	}
}
